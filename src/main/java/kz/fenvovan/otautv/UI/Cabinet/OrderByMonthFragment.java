/*
 * Shows the orders of one month. onCreateView reads the month from the arguments, titles the page
 * from the app-wide month list and calls initFragment. initFragment shows the progress view and
 * sends an OrderHistoryByMonthRequest. The callback turns each JSON order into a row for
 * OrderItemsAdapter, or shows the "none" text if the month has no orders. showProgress cross-fades
 * between the list and the progress view.
 */
package kz.fenvovan.otautv.UI.Cabinet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import kz.fenvovan.otautv.Adapters.OrderItemsAdapter;
import kz.fenvovan.otautv.Networking.Api.OrderHistoryByMonthRequest;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;
import kz.fenvovan.otautv.OtauTV;
import kz.fenvovan.otautv.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderByMonthFragment extends Fragment {

    Context context;
    int month;

    private View progressThingyView;
    ListView ordersList;
    /**
     * Each row holds two strings: [0] is the order name and [1] is "member - price currency-symbol
     * - dd.MM.yyyy".
     */
    ArrayList<String[]> data;
    OrderItemsAdapter adapter;

    TextView ordersNone;
    TextView ordersMonth;

    public OrderByMonthFragment() {}

    /**
     * month is 1-based: onCreateView reads getMonths() at month - 1. It is kept in the arguments,
     * so a fragment that the system recreates shows the same month.
     */
    public static OrderByMonthFragment newInstance(Context context, int month) {
        OrderByMonthFragment fragment = new OrderByMonthFragment();
        fragment.context = context;
        fragment.month = month;
        Bundle args = new Bundle();
        args.putInt("month", month);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        month = getArguments().getInt("month");
        RelativeLayout root = (RelativeLayout) inflater.inflate(
                R.layout.fragment_order_by_month, container, false);

        progressThingyView = root.findViewById(R.id.orders_progress);
        ordersList = (ListView) root.findViewById(R.id.orders_list);

        ordersMonth = (TextView) root.findViewById(R.id.orders_month);
        // The title is drawn at twice the base text size and the "none" text at 1.5 times, both
        // rounded to whole pixels.
        ordersMonth.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                Math.round(OtauTV.getContext().getMetrics().getTextSize() * 2));
        // The month is 1-based, so month 3 reads entry 2. Element [1] of that entry is the
        // displayed month name.
        ordersMonth.setText(OtauTV.getContext()
                .getMonths().get(month - 1)[1]);

        ordersNone = (TextView)root.findViewById(R.id.orders_none);
        ordersNone.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5f));

        initFragment();

        return root;
    }

    void initFragment() {
        showProgress(true);
        // getResult holds the JSONArray delivered by the request; run is called with it once the
        // request completes.
        ValuedRunnable<JSONArray> runnable = new ValuedRunnable<JSONArray>() {
            @Override
            public void run() {
                // the user left the month before its orders came
                if (!isAdded()) return;
                if (getResult().length() > 0) {
                    data = new ArrayList<String[]>();

                    String tmp[];

                    JSONObject tmpObj;

                    Calendar calendar = Calendar.getInstance();
                    TimeZone tz = TimeZone.getDefault();
                    SimpleDateFormat sdf
                            = new SimpleDateFormat("dd.MM.yyyy");
                    // the instant is shifted to local time below, so it is formatted as UTC
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date localDate;

                    // An order that fails to parse is logged and skipped, so the other orders
                    // still appear.
                    for (int i = 0; i < getResult().length(); i++){
                        try {
                            tmpObj = (JSONObject)getResult().get(i);
                            tmp = new String[2];
                            calendar.setTimeInMillis(tmpObj.getLong("commitDate"));
                            // Adding the zone offset and then formatting as UTC gives the local
                            // calendar date. For example, in a zone 6 hours ahead of UTC, an order
                            // at 20:00 UTC gets the next day's date.
                            calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
                            localDate = calendar.getTime();
                            tmp[0] = tmpObj.getString("name");
                            tmp[1] = tmpObj.getString("memberName") + " - " +
                                    String.valueOf(tmpObj.getInt("price")) + " " +
                                    context.getString(R.string.tg_symbol) + " - " +
                                    sdf.format(localDate);
                            data.add(tmp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A new adapter is built on each load from the rows parsed above.
                    adapter = new OrderItemsAdapter(context, R.layout.order_item, data);
                    ordersList.setAdapter(adapter);

                    showProgress(false);
                } else {
                    showProgress(false);
                    ordersList.setVisibility(View.GONE);
                    ordersNone.setVisibility(View.VISIBLE);
                }
            }
        };

        // The Handler is bound to the UI thread running onCreateView, together with the month and
        // the context the request needs.
        new OrderHistoryByMonthRequest(new Handler(), runnable, month, context).execute();
    }

    /**
     * Visibility is set at once and again when each fade ends, so the final state holds even if an
     * animation is cut short. The list fades out while the progress view fades in, and the reverse
     * when show is false.
     */
    public void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        ordersList.setVisibility(show ? View.GONE : View.VISIBLE);
        ordersList.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ordersList.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        progressThingyView.setVisibility(show ? View.VISIBLE : View.GONE);
        progressThingyView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressThingyView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }
}
