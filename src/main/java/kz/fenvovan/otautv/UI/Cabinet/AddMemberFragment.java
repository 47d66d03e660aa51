package kz.fenvovan.otautv.UI.Cabinet;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import kz.fenvovan.otautv.AccountActivity;
import kz.fenvovan.otautv.Model.Member;
import kz.fenvovan.otautv.Networking.Api.AddMemberRequest;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;
import kz.fenvovan.otautv.OtauTV;
import kz.fenvovan.otautv.R;

/**
 * Dialog for adding a family member: name, PIN, spend limit and parental-control level. The
 * fields follow the rules of MemberFragment.editMember; a saved member is added to OtauTV's user
 * and the cabinet's member list is refreshed.
 */
public class AddMemberFragment extends DialogFragment {

    Context context;

    EditText memberName;
    EditText memberPin;
    EditText memberLimit;
    Spinner parentalControlSpinner;

    public AddMemberFragment() {}

    /**
     * The context must be the AccountActivity, because setMember casts it to that type. The
     * dialog always edits a new member, so the flag changes nothing.
     */
    public AddMemberFragment newInstance(boolean edit, Context context) {
        AddMemberFragment fragment = new AddMemberFragment();
        fragment.context = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_add_member, container, false);

        memberName = (EditText) root.findViewById(R.id.add_member_name);
        memberPin = (EditText) root.findViewById(R.id.add_member_pin);
        memberLimit = (EditText) root.findViewById(R.id.add_member_limit);
        // As in MemberFragment, the parent_all label stands for a spend limit of -1.
        memberLimit.setText(getResources().getString(R.string.parent_all));

        parentalControlSpinner = (Spinner) root.findViewById(R.id.add_member_parental_control_level);
        MemberFragment.setLevels(context, parentalControlSpinner);

        // The listeners are set here, since android:onClick inside a dialog may not reach
        // AccountActivity.onButtonClick.
        Button okButton = (Button) root.findViewById(R.id.add_member_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMember();
            }
        });
        Button cancelButton = (Button) root.findViewById(R.id.add_member_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFragment();
            }
        });

        return root;
    }

    /**
     * The PIN must be exactly 4 characters and must not equal any member's PIN, and the name must
     * not be empty; each failure shows a toast and nothing is sent.
     */
    public void setMember() {
        final AccountActivity accountActivity = (AccountActivity) context;
        String pin = memberPin.getText().toString();
        String name = memberName.getText().toString();
        String limit = memberLimit.getText().toString();

        if (pin.length() != 4) {
            Toast.makeText(accountActivity,
                    context.getResources().getString(R.string.short_pin),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        for (int i=0; i<OtauTV.getContext().getUser_2().getMembers().size(); i++){
            if (pin.equals(OtauTV.getContext().getUser_2().getMembers().get(i).getPin())){
                Toast.makeText(accountActivity,
                        context.getResources().getString(R.string.same_pin),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (name.length() == 0) {
            Toast.makeText(accountActivity,
                    context.getResources().getString(R.string.empty_name),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        int newLimit;
        if (limit.length() == 0 || limit.equals(getResources().getString(R.string.parent_all))) {
            newLimit = -1;
        } else {
            newLimit = Integer.parseInt(limit);
        }

        int newParentalControl = MemberFragment.level(parentalControlSpinner.getSelectedItemPosition());

        new AddMemberRequest(new Handler(), new ValuedRunnable<Member>() {
            @Override
            public void run() {
                OtauTV.getContext().getUser_2().addMember(getResult());
                accountActivity.membersDatasetChanged();
                dismissFragment();
            }
        },
                pin,
                name,
                String.valueOf(newLimit),
                String.valueOf(newParentalControl))
                .execute();
    }

    public void dismissFragment() {
        dismiss();
    }
}
