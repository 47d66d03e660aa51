/*
 * Feeds a ViewPager with a wrapping carousel of Cover pages built by a subclass through
 * newInstance. When the dataset holds more items than MainActivity.OFFSCREEN_PAGE_LIMIT, the pager
 * gets that many extra pages on each side, and page indices are mapped back into the dataset
 * modulo its size. The public position field holds the selected page and sets each page's skew.
 * redraw and redrawArea find live fragments in the FragmentManager by tag and re-skew their
 * wrapper layout. setData must be called before the pager asks for a count or an item, since
 * dataset starts as null.
 */
package kz.fenvovan.otautv.Adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

import kz.fenvovan.otautv.MainActivity;
import kz.fenvovan.otautv.Model.Cover.Cover;
import kz.fenvovan.otautv.R;
import kz.fenvovan.otautv.UI.Carousel.AbstractFragment;
import kz.fenvovan.otautv.UI.Carousel.SkewableLinearLayout;

public abstract class CarouselPagerAdapter extends FragmentPagerAdapter {

	private FragmentManager fm;
	private ArrayList<Cover> dataset = null;
	private Context context;
	public int position;
	private int pagerId;

	public CarouselPagerAdapter(Context context, FragmentManager fm, int pagerId) {
		super(fm);
		this.fm = fm;
		this.context = context;
		this.pagerId = pagerId;
	}

	@Override
	public Fragment getItem(int position) {
		// Pages left of the selected one lean 45, pages right lean -45, and the selected page gets
		// 0.
		float skew = 0;
		if (position < this.position)
			skew = 45;
		else if (position > this.position)
			skew = -45;
		
		// pages are padded on both sides, map the page back into the dataset
		int dataPosition = position;
		if (dataset.size() > MainActivity.OFFSCREEN_PAGE_LIMIT) {
			// With limit 2 and 5 covers, page 0 gives (0-2)%5 = -2, which wraps to 3, and page 8
			// gives 6%5 = 1.
			int k = (position - MainActivity.OFFSCREEN_PAGE_LIMIT)
					% dataset.size();
			dataPosition = k < 0 ? k + dataset.size() : k;
		}
		return newInstance(context, skew, getData(dataPosition), position);
	}

	protected abstract AbstractFragment newInstance(Context context,
			float skewFactor, Cover data, int position);

	@Override
	public int getCount() {
		// With limit 2 and 5 covers there are 9 pages; with 2 or fewer covers there is no padding.
		if (dataset.size() > MainActivity.OFFSCREEN_PAGE_LIMIT)
			return dataset.size() + MainActivity.OFFSCREEN_PAGE_LIMIT * 2;
		else
			return dataset.size();
	}

	public void redraw(int pos, float skewFactor) {
		// A page whose fragment isn't in the manager or has no view yet throws here through
		// getRootView and is skipped.
		try {
			LinearLayout parent = getRootView(pos);
			((SkewableLinearLayout) parent.findViewById(R.id.wrapper))
					.reDraw(skewFactor);
		} catch (NullPointerException e) {
		}
	}

	public void redrawArea() {
		// i runs from -limit to limit-1, so with limit 2 it touches pages position-2 to
		// position+1, skewing left pages 45, the centre 0 and right pages -45.
		for (int i = -MainActivity.OFFSCREEN_PAGE_LIMIT; i < MainActivity.OFFSCREEN_PAGE_LIMIT; i++) {
			try {
				redraw(position + i, -Integer.signum(i) * 45);
			} catch (NullPointerException e) {
			}
		}
	}

	private LinearLayout getRootView(int position) {
		return (LinearLayout) fm.findFragmentByTag(getFragmentTag(position))
				.getView().findViewById(R.id.root);
	}

	private String getFragmentTag(int position) {
		// Rebuilds the tag that FragmentPagerAdapter gives the fragments it adds, so pages can be
		// found again after creation.
		return "android:switcher:" + pagerId + ":" + position;
	}

	public int getSelectedItemPosition() {
		return position;
	}

	/**
	 * Maps the selected page into the dataset as getItem does. With limit 2 and 5 covers, page 3
	 * gives 1 and page 7 gives 0.
	 */
	public int getSelectedItemRealPosition() {
		return dataset.size() > MainActivity.OFFSCREEN_PAGE_LIMIT ? (position
				- MainActivity.OFFSCREEN_PAGE_LIMIT + dataset.size()) % dataset.size() : position;
	}

	/**
	 * Takes a dataset index, not a page index; callers map pages first.
	 */
	public Cover getData(int position) {
		return dataset.get(position);
	}

	public int getRealCount() {
		return dataset.size();
	}

	public void setData(ArrayList<Cover> dataset) {
		// Stores the list reference without calling notifyDataSetChanged.
		this.dataset = dataset;
	}

}
