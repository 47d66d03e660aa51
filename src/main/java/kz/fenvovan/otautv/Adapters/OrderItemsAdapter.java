/*
 * Shows order entries as two-line rows, name from index 0 and detail from index 1. The layout
 * passed to the constructor must be a LinearLayout holding order_name and order_detail TextViews.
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

public class OrderItemsAdapter extends ArrayAdapter<String[]> {

	Context context;
	int viewResource;
	ArrayList<String[]> data;

	public OrderItemsAdapter(Context context, int resource,
			ArrayList<String[]> objects) {
		super(context, resource, objects);
		this.context = context;
		this.viewResource = resource;
		this.data = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater lInf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the root's layout params from the XML are not applied;
		// convertView is never reused.
		LinearLayout v = (LinearLayout) lInf.inflate(viewResource, null);
		TextView name = (TextView) v.findViewById(R.id.order_name);
		TextView detail = (TextView) v.findViewById(R.id.order_detail);
		// The name is drawn at 1.5 times the base text size, the detail at the base size.
		name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)Math.round(OtauTV.getContext().getMetrics().getTextSize()*1.5));
		detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, OtauTV.getContext().getMetrics().getTextSize());
		name.setText(data.get(position)[0]);
		detail.setText(data.get(position)[1]);
		return v;
	}

}
