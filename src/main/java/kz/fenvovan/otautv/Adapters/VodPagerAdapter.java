/*
 * Builds carousel pages as VodFragment instances, with paging, wrapping and skew all handled by
 * CarouselPagerAdapter.
 */
package kz.fenvovan.otautv.Adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import kz.fenvovan.otautv.Model.Cover.Cover;
import kz.fenvovan.otautv.UI.Carousel.AbstractFragment;
import kz.fenvovan.otautv.UI.Carousel.VodFragment;

public class VodPagerAdapter extends CarouselPagerAdapter {
	public VodPagerAdapter(Context context, FragmentManager fm,
			int pagerId) {
		super(context, fm, pagerId);
	}

	protected AbstractFragment newInstance(Context context, float skewFactor,
			Cover data, int position) {
		return (AbstractFragment) VodFragment.newInstance(context, skewFactor,
				data, position);
	}
}
