package kz.fenvovan.otautv;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import kz.fenvovan.otautv.Adapters.HelpPagerAdapter;

/**
 * The help pages, one image each; tapping the last one closes this activity (HelpFragment).
 */
public class HelpActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        ViewPager pager = (ViewPager) findViewById(R.id.help_pager);
        pager.setAdapter(new HelpPagerAdapter(getSupportFragmentManager(), this));
    }
}
