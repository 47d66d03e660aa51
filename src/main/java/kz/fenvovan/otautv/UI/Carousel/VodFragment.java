/*
 * Builds carousel fragments for video covers. newInstance packs the tilt, the cover and the pager
 * index into arguments for AbstractFragment.onCreateView, and the overrides give a wide cover, a
 * border chosen by cover type and the video info page.
 */
package kz.fenvovan.otautv.UI.Carousel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import kz.fenvovan.otautv.Model.Cover.Cover;
import kz.fenvovan.otautv.R;
import kz.fenvovan.otautv.UI.Helpers.Size;
import kz.fenvovan.otautv.UI.InfoPages.VideoInfo;

public class VodFragment extends AbstractFragment {

    /**
     * Held per instance, unlike the static size in ChannelFragment, so each fragment computes its
     * own.
     */
    Size size = null;

    public static Fragment newInstance(Context context, float deg, Cover cover, int positionOnDisplay) {

        VodFragment nf = (VodFragment) Fragment.instantiate(context, VodFragment.class.getName());

        Bundle args = new Bundle();
        args.putFloat("deg", deg);
        args.putSerializable("cover", cover);
        args.putInt("posOnDisp", positionOnDisplay);
        nf.setArguments(args);

        return nf;
    }


    @Override
    Class<VideoInfo> getInfoPageClass() {
        return VideoInfo.class;
    }

    @Override
    Size getSize() {
        if (size == null) {
            // Width to height is 7 to 5: a work space height of 600 gives 600/12 = 50, so the
            // cover is 350 by 250.
            size = new Size(metrics.getWorkSpaceHeight() / 12*7, metrics.getWorkSpaceHeight()/ 12*5);
        }
        return size;
    }

    @Override
    Drawable getBorderDrawable() {
        // Reads the cover from the arguments, so it needs the arguments set by newInstance and an
        // attached activity. SVOD covers get the red border.
        if (((Cover)getArguments().getSerializable("cover")).getType() == Cover.SVOD) {
            return getActivity().getResources().getDrawable(R.drawable.border_red);
        } else {
            return getActivity().getResources().getDrawable(R.drawable.border);
        }
    }
}
