/*
 * Builds carousel pages as ChannelFragment instances, leaving page count, index wrapping and skew
 * to CarouselPagerAdapter.
 */
package kz.fenvovan.otautv.Adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import kz.fenvovan.otautv.Model.Cover.Cover;
import kz.fenvovan.otautv.UI.Carousel.AbstractFragment;
import kz.fenvovan.otautv.UI.Carousel.ChannelFragment;

public class ChannelPagerAdapter extends CarouselPagerAdapter {
	public ChannelPagerAdapter(Context context, FragmentManager fm,
			int pagerId) {
		super(context, fm, pagerId);
	}

	protected AbstractFragment newInstance(Context context, float skewFactor,
			Cover data, int position) {
		return (AbstractFragment) ChannelFragment.newInstance(context, skewFactor,
				data, position);
	}
}
