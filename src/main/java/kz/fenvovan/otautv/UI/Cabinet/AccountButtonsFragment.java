package kz.fenvovan.otautv.UI.Cabinet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kz.fenvovan.otautv.R;

/**
 * The cabinet's buttons (logout, subscriptions, purchase history, payment). It is declared as a
 * static fragment in activity_account, so AccountActivity finds the buttons right after
 * setContentView; their clicks go to AccountActivity.onButtonClick.
 */
public class AccountButtonsFragment extends Fragment {

    public AccountButtonsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_buttons, container, false);
    }
}
