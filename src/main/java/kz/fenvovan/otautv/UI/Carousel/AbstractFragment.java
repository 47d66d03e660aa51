package kz.fenvovan.otautv.UI.Carousel;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import kz.fenvovan.otautv.Model.Cover.ChannelCover;
import kz.fenvovan.otautv.Model.Cover.Cover;
import kz.fenvovan.otautv.OtauTV;
import kz.fenvovan.otautv.R;
import kz.fenvovan.otautv.UI.Helpers.Metrics;
import kz.fenvovan.otautv.UI.Helpers.Size;

/**
 * One cover in the carousel: an image, a caption and an optional price marker, all tilted by the
 * "deg" argument. Subclasses supply the border, the size and the info page to open. posOnDisp is
 * this cover's pager index, which newInstance keeps in the arguments.
 */
abstract public class AbstractFragment extends Fragment {

    int posOnDisp;
    int txtSize;
    Metrics metrics;
    Size size = null;

    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // With no parent container the fragment has no view to show.
        if (container == null) {
            return null;
        }
        LinearLayout root = (LinearLayout)inflater.inflate(
                R.layout.cover_item, container, false);

        metrics = OtauTV.getContext().getMetrics();
        final CoverImageView image = (CoverImageView) root.findViewById(R.id.content);
        final MyStroke caption = (MyStroke)root.findViewById(R.id.text);
        SkewableLinearLayout wrapper = (SkewableLinearLayout) root.findViewById(R.id.wrapper);
        FrameLayout content_border = (FrameLayout) root.findViewById(R.id.content_border);
        if (getBorderDrawable() != null) {
            content_border.setBackgroundDrawable(getBorderDrawable());
        } else {
            content_border.setBackgroundDrawable(null);
        }

        // The arguments must hold "cover", "deg" and "posOnDisp" as newInstance puts them.
        final Cover cover = (Cover) getArguments().getSerializable("cover");
        posOnDisp = getArguments().getInt("posOnDisp");
        wrapper.reDraw(getArguments().getFloat("deg"));

        image.config(getSize(), cover.getImageURL());
        caption.setText(cover.getName());

        // The price marker is shown only on channels a logged-in user has not subscribed to
        MyStroke marker = (MyStroke) root.findViewById(R.id.tenge_marker);
        // The cast is reached only when getType() is 0, so covers of type 0 must be ChannelCover
        // instances.
        if (cover.getType() != 0 || ((ChannelCover)cover).isSubscribed || !OtauTV.getContext().getUser_2().isLoggedIn()){
            content_border.removeView(marker);
        }

        // The caption never grows wider than the cover image.
        caption.setMaxWidth(getSize().getWidth());

        // The click handler casts container to ViewPager, so these fragments must live inside a
        // pager.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the cover currently centred in the pager opens its info page
                if (posOnDisp == ((ViewPager)container).getCurrentItem()) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), getInfoPageClass());
                    intent.putExtra("cover", cover);
                    startActivity(intent);
                }
            }
        });

        return root;
    }

    abstract Drawable getBorderDrawable();
    abstract Class getInfoPageClass();
    abstract Size getSize();

}
