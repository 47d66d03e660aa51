/*
 * Serves a ViewPager from a list of ready-made EpisodeFragment objects by index. addEp appends a
 * fragment and notifies the pager. setEps swaps the list without notifying, so the caller has to
 * trigger the refresh.
 */
package kz.fenvovan.otautv.Adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import kz.fenvovan.otautv.UI.InfoPages.EpisodeFragment;

public class EpisodesPagerAdapter extends FragmentPagerAdapter {

	private FragmentManager fm;
	ArrayList<EpisodeFragment> episodesList = new ArrayList<>();
	private Context context;
	public int position;
	private int pagerId;

	public EpisodesPagerAdapter(Context context, FragmentManager fm,
			int pagerId) {
		super(fm);
		this.fm = fm;
		this.context = context;
		this.pagerId = pagerId;
	}

	@Override
	public Fragment getItem(int position) {
		return episodesList.get(position);
	}

	@Override
	public int getCount() {
		// A null list, which setEps can leave behind, gives 0 pages instead of throwing.
		return episodesList != null && !episodesList.isEmpty() ? episodesList.size() : 0;
	}

	public void addEp(EpisodeFragment ef) {
		episodesList.add(ef);
		notifyDataSetChanged();
	}

	public void setEps(ArrayList<EpisodeFragment> eps) {
		// Keeps the caller's list itself, so later changes to it show through.
		episodesList = eps;
	}

	private String getFragmentTag(int position) {
		return "android:switcher:" + pagerId + ":" + position;
	}

	public EpisodeFragment getData(int position) {
		return episodesList.get(position);
	}

}
