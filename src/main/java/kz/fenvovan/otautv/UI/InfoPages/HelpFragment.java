/*
 * Shows one help image per fragment. When the image is the androidhelp08 drawable, tapping it
 * finishes the activity passed to newInstance. The image id and that activity are kept only in
 * fields, not in arguments.
 */
package kz.fenvovan.otautv.UI.InfoPages;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import kz.fenvovan.otautv.R;

public class HelpFragment extends Fragment {
    int resource;
    Activity parent;
    public static Fragment newInstance(int resource, Activity parent) {
        HelpFragment nf = new HelpFragment();
        nf.resource=resource;
        nf.parent = parent;
        return nf;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RelativeLayout rootView = container == null ? null
                : (RelativeLayout) inflater.inflate(
                R.layout.help_item, container, false);
        if (rootView == null) return null;
        ImageView img = (ImageView) rootView.findViewById(R.id.help_item);
        img.setImageResource(resource);
        // Only this drawable gets a click listener; all other help images ignore taps.
        if(resource== R.drawable.androidhelp08) {
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   parent.finish();
                }
            });
        }
        return rootView;
    }

}
