package kz.fenvovan.otautv.UI.About;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kz.fenvovan.otautv.R;

/**
 * The about page of Settings. Its views vk, fb, site and oferta_button call Settings.openSite and
 * its mail view calls Settings.sendMail through android:onClick.
 */
public class AboutProgramFragment extends Fragment {

    public AboutProgramFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_program, container, false);
    }
}
