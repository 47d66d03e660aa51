/*
 * Lists the twelve months ending with the current one, newest first, taken from the shared months
 * table. Each entry holds a month value at index 0, which getMonth returns, and a string resource
 * id at index 1, which is shown as the label.
 */
package kz.fenvovan.otautv.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import kz.fenvovan.otautv.OtauTV;

public class OrderMonthsAdapter extends ArrayAdapter<Integer[]> {
    Context context;
    int viewResource, monthIndex;
    ArrayList<Integer[]> data;

    public OrderMonthsAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        this.viewResource = resource;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // Calendar.MONTH counts from 0, so January is 0.
        monthIndex = c.get(Calendar.MONTH);
        data = new ArrayList<>();
        // i runs from monthIndex down to monthIndex-11; in March (2) it goes 2, 1, 0, -1 and on to
        // -9, so the months table is read with keys from -11 to 11.
        for (int i=monthIndex; i>monthIndex-12; i--){
            data.add(OtauTV.getContext().getMonths().get(i));
            Log.v("!!!monthAdapterInit", data.get(data.size() - 1)[0]+": "+context.getString(data.get(data.size() - 1)[1]));
        }
    }

    /**
     * Returns the index 0 value of the entry at this position, not the position itself.
     */
    public int getMonth(int position) {
        return data.get(position)[0];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.v("!!!monthAdapter", data.get(position)[0]+": "+context.getString(data.get(position)[1]));
        LayoutInflater lInf = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView v = (TextView) lInf.inflate(viewResource, null);
        v.setText(context.getString(data.get(position)[1]));
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)Math.round(OtauTV.getContext().getMetrics().getTextSize()*1.5));
        v.setTextColor(Color.WHITE);
        v.setTypeface(Typeface.DEFAULT_BOLD);
        return v;
    }

    @Override
    public int getCount() {
        // Fixed at 12, the number of entries the constructor loop adds.
        return 12;
    }

    @Override
    public Integer[] getItem(int position) {
        return  data.get(position);
    }
}
