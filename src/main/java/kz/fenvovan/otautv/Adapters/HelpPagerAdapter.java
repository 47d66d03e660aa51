/*
 * Pages through a fixed run of eight help images, one HelpFragment per drawable, in the order they
 * are added.
 */
package kz.fenvovan.otautv.Adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import kz.fenvovan.otautv.R;
import kz.fenvovan.otautv.UI.InfoPages.HelpFragment;

public class HelpPagerAdapter extends FragmentPagerAdapter {
	ArrayList<Integer> resources;
	FragmentManager fm;
	Activity parent;

	public HelpPagerAdapter(FragmentManager fm, Activity parent) {
		super(fm);
		this.fm = fm;
		this.parent = parent;
		resources = new ArrayList<>();
		// The order of these adds sets the page order, and getCount reads the list size, so one
		// more drawable here adds one more page.
		resources.add(R.drawable.androidhelp01);
		resources.add(R.drawable.androidhelp02);
		resources.add(R.drawable.androidhelp03);
		resources.add(R.drawable.androidhelp04);
		resources.add(R.drawable.androidhelp05);
		resources.add(R.drawable.androidhelp06);
		resources.add(R.drawable.androidhelp07);
		resources.add(R.drawable.androidhelp08);
	}

	@Override
	public int getCount() {
		return resources.size();
	}

	@Override
	public Fragment getItem(int position) {
		return HelpFragment.newInstance(resources.get(position), parent);
	}

}
