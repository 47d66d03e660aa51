/*
 * Builds carousel fragments for channel covers. newInstance packs the tilt, the cover and the
 * pager index into the arguments that AbstractFragment.onCreateView reads, and the overrides give
 * a square cover with no border that opens the channel info page.
 */
package kz.fenvovan.otautv.UI.Carousel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import kz.fenvovan.otautv.Model.Cover.Cover;
import kz.fenvovan.otautv.UI.Helpers.Size;
import kz.fenvovan.otautv.UI.InfoPages.ChannelInfo;

public class ChannelFragment extends AbstractFragment {

    /**
     * Static, so the first size computed is shared by every channel fragment. It is built from
     * metrics, which onCreateView sets before it calls getSize.
     */
    private static Size size = null;

    public static Fragment newInstance(Context context, float deg, Cover cover, int positionOnDisplay) {

        ChannelFragment nf = (ChannelFragment) Fragment.instantiate(context, ChannelFragment.class.getName());

        Bundle args = new Bundle();
        args.putFloat("deg", deg);
        args.putSerializable("cover", cover);
        args.putInt("posOnDisp", positionOnDisplay);
        nf.setArguments(args);

        return nf;
    }

    @Override
    Class<ChannelInfo> getInfoPageClass() {
        return ChannelInfo.class;
    }

    @Override
    Size getSize() {
        if (size == null) {
            // The integer division runs first: a work space height of 605 gives 605/12 = 50, times
            // 5 = 250, so the cover is 250 by 250.
            size = new Size(metrics.getWorkSpaceHeight() / 12*5, metrics.getWorkSpaceHeight() / 12*5);
        }
        return size;
    }

    @Override
    Drawable getBorderDrawable() {
        return null;
    }
}
