/*
 * Lays out order history in two panes. The left list of months is 33% of the screen width and the
 * right detail frame is 61%. Tapping a month replaces the detail pane with an OrderByMonthFragment
 * for that month, and the adapter's first month is shown on start. The activity registers itself
 * as the app's current activity when it is created.
 */
package kz.fenvovan.otautv.UI.Cabinet;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import kz.fenvovan.otautv.Adapters.OrderMonthsAdapter;
import kz.fenvovan.otautv.OtauTV;
import kz.fenvovan.otautv.R;

public class OrderHistoryActivity extends FragmentActivity{

    Context context;
    ListView monthsList;
    OrderMonthsAdapter monthsAdapter;

    FrameLayout monthDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_history);
        context = this;
        OtauTV.getContext().setCurrentActivity(this);

        monthsList = (ListView) findViewById(R.id.months_list);
        RelativeLayout.LayoutParams
                mListParams = (RelativeLayout.LayoutParams)monthsList.getLayoutParams();
        // Widths come from fractions of the screen width supplied by the app-wide metrics rather
        // than from the layout file.
        mListParams.width = OtauTV.getContext().getMetrics().getProportionalWidth(0.33f);
        monthsList.setLayoutParams(mListParams);

        monthsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setMonthFrag(context, monthsAdapter.getMonth(position));
            }
        });

        monthsAdapter = new OrderMonthsAdapter(context, R.layout.spinner_item);
        monthsList.setAdapter(monthsAdapter);

        monthDetail = (FrameLayout) findViewById(R.id.month_detail);
        RelativeLayout.LayoutParams
                detailParams = (RelativeLayout.LayoutParams)monthDetail.getLayoutParams();
        detailParams.width = OtauTV.getContext().getMetrics().getProportionalWidth(0.61f);

        setMonthFrag(context, monthsAdapter.getMonth(0));
    }

    /**
     * A new fragment is built on every call, even for the month already shown, so its orders are
     * requested again.
     */
    void setMonthFrag(Context context, int month) {
        OrderByMonthFragment fragment = OrderByMonthFragment.newInstance(context, month);
        getSupportFragmentManager().findFragmentById(R.id.month_detail);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.month_detail, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Each month shown after the first is pushed onto the back stack, so Back steps through
        // earlier months before leaving the activity, and leaves it from the first.
        if (getSupportFragmentManager().findFragmentById(R.id.month_detail) != null)
            ft.addToBackStack(null);
        ft.commit();
    }
}
