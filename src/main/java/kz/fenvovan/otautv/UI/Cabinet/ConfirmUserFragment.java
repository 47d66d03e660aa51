package kz.fenvovan.otautv.UI.Cabinet;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import kz.fenvovan.otautv.AccountActivity;
import kz.fenvovan.otautv.Model.Member;
import kz.fenvovan.otautv.OtauTV;
import kz.fenvovan.otautv.R;
import kz.fenvovan.otautv.SubscriptionsActivity;

/**
 * Asks for the account password before a protected action of the cabinet. The mode is one of
 * OtauTV's ADD_MEMBER, EDIT_MEMBER, SHOW_SUBSCRIPTIONS, SHOW_PAYMENT and SHOW_ORDER_HISTORY;
 * member is used by EDIT_MEMBER only.
 */
public class ConfirmUserFragment extends DialogFragment {

    public EditText password;

    AccountActivity activity;
    int mode;
    Member member;

    public ConfirmUserFragment() {}

    public ConfirmUserFragment(AccountActivity activity, int mode, Member member) {
        this.activity = activity;
        this.mode = mode;
        this.member = member;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_confirm_user, container, false);

        password = (EditText) root.findViewById(R.id.confirm_password);

        // The listener is set here, since android:onClick inside a dialog may not reach the
        // activity. AccountActivity.onButtonClick checks the password and sets authToEdit.
        Button confirmButton = (Button) root.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onButtonClick(v);
                if (OtauTV.getContext().getUser_2().getAuthToEdit()) {
                    dismiss();
                    goOn();
                } else {
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.wrong_username_or_password_error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        return root;
    }

    // Continues to the action the mode names.
    void goOn() {
        switch (mode) {
            case OtauTV.ADD_MEMBER:
                activity.setAddMemberFragment();
                break;
            case OtauTV.EDIT_MEMBER:
                activity.setMemberFragment(member);
                break;
            case OtauTV.SHOW_SUBSCRIPTIONS:
                activity.startActivity(new Intent(activity, SubscriptionsActivity.class));
                break;
            case OtauTV.SHOW_PAYMENT:
                new PaymentFragment().show(activity.getFragmentManager(), "PaymentFragment");
                break;
            case OtauTV.SHOW_ORDER_HISTORY:
                activity.startActivity(new Intent(activity, OrderHistoryActivity.class));
                break;
        }
    }
}
