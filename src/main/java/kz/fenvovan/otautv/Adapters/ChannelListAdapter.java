/*
 * Renders each channel as a row from a String pair, with the name at index 0 and the description
 * at index 1. Text sizes come from the app-wide metrics text size.
 */
package kz.fenvovan.otautv.Adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kz.fenvovan.otautv.OtauTV;
import kz.fenvovan.otautv.R;

public class ChannelListAdapter extends ArrayAdapter<String[]> {
	Context context;
	int viewResource;
	ArrayList<String[]> data;

	public ChannelListAdapter(Context context, int resource,
			ArrayList<String[]> objects) {
		super(context, resource, objects);
		data = objects;
		this.context = context;
		this.viewResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so a new row is inflated on every call.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout viewLayout = (LinearLayout) inflater.inflate(
				R.layout.channel_list_item, parent, false);
		TextView chanName = (TextView) viewLayout.findViewById(R.id.ch_name);
		TextView chanDescr = (TextView) viewLayout.findViewById(R.id.ch_descr);
		// The name is 1.5 times the base size, rounded to whole pixels; a base of 13 px gives 20
		// px.
		chanName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)Math.round(OtauTV.getContext().getMetrics().getTextSize()*1.5));
		chanDescr.setTextSize(TypedValue.COMPLEX_UNIT_PX, OtauTV.getContext().getMetrics().getTextSize());
		chanName.setText(data.get(position)[0]);
		chanDescr.setText(data.get(position)[1]);
		// A description shorter than two characters is hidden, and the name gets weight 1 so it
		// fills the freed space.
		if (data.get(position)[1].length()<2){
			LinearLayout.LayoutParams chNameParams = (LinearLayout.LayoutParams) chanName.getLayoutParams();
			chNameParams.weight=1;
			chanName.setLayoutParams(chNameParams);
			chanDescr.setVisibility(View.GONE);
		}
		return viewLayout;
	}

}
