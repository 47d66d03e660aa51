/*
 * Shows rental options for a video, each an Integer array with the price at index 1 and the rental
 * period in hours at index 2. The texts are joined with the tenge and hour strings.
 * getDropDownView reuses getView and adds a drawable background.
 */
package kz.fenvovan.otautv.Adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kz.fenvovan.otautv.OtauTV;
import kz.fenvovan.otautv.R;

public class VodPricingAdapter<T> extends ArrayAdapter {
	Context context;
	LayoutInflater inflater;
    ArrayList<Integer[]> objects;

	@SuppressWarnings("unchecked")
	public VodPricingAdapter(Context context, int resource,
			ArrayList objects) {
		super(context, resource, objects);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
        this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Unlike the other adapters, this one reuses convertView, inflating against the parent
		// without attaching it.
		if (null == v)v = inflater.inflate(R.layout.vod_pricing_item, parent, false);
		v.findViewById(R.id.vod_pricing);
		TextView priceTextView = (TextView) v.findViewById(R.id.vod_price);
		TextView periodTextView = (TextView) v.findViewById(R.id.vod_rental_period);
		priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)Math.round(OtauTV.getContext().getMetrics().getTextSize()*1.5));
		periodTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)Math.round(OtauTV.getContext().getMetrics().getTextSize()*1.5));
		// An entry whose index 1 is 500 and index 2 is 24 shows 500 followed by the tenge string,
		// and 24 followed by the hour string.
		priceTextView.setText(objects.get(position)[1] + " "
				+ context.getString(R.string.tenge));
		periodTextView.setText(objects.get(position)[2] + " "
				+ context.getString(R.string.hour));
		return v;
	}
	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		View container = getView(position, convertView, parent);
		// Sets the background on every drop-down call, including on views reused from earlier
		// calls.
		container.setBackground(context.getResources().getDrawable(R.drawable.malevich));
		return container;
	}
}
