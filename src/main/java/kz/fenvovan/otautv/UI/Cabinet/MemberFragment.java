/*
 * Shows a dialog that edits one member of the user's account: name, four-character PIN, spending
 * limit and parental-control level. onCreateView finds the member by the id in the arguments and
 * fills and sizes the fields. The OK button runs editMember, which checks the input, falls back to
 * the member's current values for empty fields and sends an EditMemberRequest. Its callback writes
 * the values into the cached member, has AccountActivity refresh its list and reloads the fields.
 * setLevels and level hold the spinner's index-to-level scheme.
 */
package kz.fenvovan.otautv.UI.Cabinet;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import kz.fenvovan.otautv.AccountActivity;
import kz.fenvovan.otautv.Model.Member;
import kz.fenvovan.otautv.Networking.Api.EditMemberRequest;
import kz.fenvovan.otautv.OtauTV;
import kz.fenvovan.otautv.R;

public class MemberFragment extends DialogFragment {

    /**
     * The hosting activity; editMember casts it to AccountActivity for toasts and for the
     * member-list refresh.
     */
    Context context;
    /**
     * After onCreateView and after each save, this points at the entry in the cached member list,
     * so setter calls on it change the shared list.
     */
    Member member;
    TextView pinText;
    EditText memberPin;
    TextView limitText;
    EditText memberLimit;
    Button okButton;
    Button cancelButton;

    EditText changeMemberNameText;

    Spinner parentalControlSpinner;

    /**
     * The member's raw level (-1, 6, 12, 16 or 18); savedLevelIndex is derived from it.
     */
    int parentalControl;

    int savedLevelIndex;

    public MemberFragment() {}

    /**
     * The member's id is kept in the arguments, so a dialog that the system recreates finds the
     * member again in the user's list. The context must be the AccountActivity, because editMember
     * casts it to that type; onCreateView takes it from the activity the dialog is attached to.
     */
    public MemberFragment newInstance(Context context, Member member) {
        MemberFragment fragment = new MemberFragment();
        fragment.context = context;
        fragment.member = member;
        Bundle args = new Bundle();
        args.putInt("member", member.getId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(
                R.layout.fragment_member, container, false);
        // A dialog the system recreates has no context from newInstance, so it is taken from the
        // attached activity each time the view is built.
        context = getActivity();
        // Matches by the id kept in the arguments, so the dialog edits the object held in the
        // user's cached list rather than a separate copy.
        for (Member m : OtauTV.getContext().getUser_2().getMembers())
            if (m.getId() == getArguments().getInt("member")) member = m;

        // All three edit fields share this listener: gaining focus shows the soft keyboard, losing
        // it hides the keyboard for that field's window.
        View.OnFocusChangeListener editTextFocus = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    try {
                        InputMethodManager imm = (InputMethodManager) context
                                .getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    } catch (NullPointerException e) {
                    }
                }
            }
        };

        pinText = (TextView) root.findViewById(R.id.member_pin_text);
        // Every text in the dialog is sized in pixels from the app-wide metrics, so the dialog
        // scales with the screen the same way the rest of the app does.
        pinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, OtauTV.getContext()
                .getMetrics()
                .getTextSize());
        memberPin = (EditText) root.findViewById(R.id.member_pin);
        memberPin.setText(member.getPin());
        memberPin.setTextSize(TypedValue.COMPLEX_UNIT_PX, OtauTV.getContext()
                .getMetrics()
                .getTextSize());
        memberPin.setOnFocusChangeListener(editTextFocus);

        limitText = (TextView) root.findViewById(R.id.member_limit_text);
        limitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, OtauTV.getContext()
                .getMetrics()
                .getTextSize());
        memberLimit = (EditText) root.findViewById(R.id.member_limit);
        memberLimit.setTextSize(TypedValue.COMPLEX_UNIT_PX, OtauTV
                .getContext().getMetrics().getTextSize());
        // A limit of -1 means no limit and is shown as the parent_all text; editMember turns that
        // same text back into -1.
        if (member.getSpendLimit() != -1) {
            memberLimit.setText(String.valueOf(member.getSpendLimit()));
        } else {
            memberLimit.setText(getResources().getString(R.string.parent_all));
        }
        memberLimit.setOnFocusChangeListener(editTextFocus);

        okButton = (Button) root.findViewById(R.id.member_ok_button);
        cancelButton = (Button) root.findViewById(R.id.member_cancel_button);
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, OtauTV.getContext()
                .getMetrics()
                .getTextSize());
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, OtauTV
                .getContext().getMetrics().getTextSize());

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editMember();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        changeMemberNameText = (EditText) root.findViewById(R.id.change_member_name_field);
        changeMemberNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, OtauTV
                        .getContext()
                        .getMetrics()
                        .getTextSize()
        );
        changeMemberNameText.setText(member.getName());
        changeMemberNameText.setOnFocusChangeListener(editTextFocus);

        parentalControlSpinner = (Spinner)root.findViewById(R.id.member_parental_control_level);
        setLevels(context, parentalControlSpinner);
        parentalControl = member.getParentControl();
        // Any level other than -1, 6, 12 or 16 lands on index 4, so both 18 and an unexpected 21
        // select the last entry. savedLevelIndex keeps this starting index so editMember can tell whether
        // the selection changed.
        savedLevelIndex = parentalControl == -1 ? 0 :
                parentalControl == 6 ? 1 :
                        parentalControl == 12 ? 2 :
                                parentalControl == 16 ? 3 :
                                        4;
        parentalControlSpinner.setSelection(savedLevelIndex);

        LinearLayout.LayoutParams spinnerParams
                = (LinearLayout.LayoutParams)parentalControlSpinner.getLayoutParams();
        // The spinner is made twice the base text size tall so the larger text fits.
        spinnerParams.height = OtauTV.getContext().getMetrics().getTextSize() * 2;
        parentalControlSpinner.setLayoutParams(spinnerParams);

        // Both callbacks are empty; the selection is read only when editMember runs.
        parentalControlSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {}

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        pinText.requestFocus();

        return root;
    }

    /**
     * Fills a parental-control spinner. The order of these entries is the index scheme used by
     * savedLevelIndex, editMember and AddMemberFragment: 0 = -1 (all), 1 = 6, 2 = 12, 3 = 16, 4 = 18.
     */
    static void setLevels(Context context, Spinner spinner) {
        ArrayList<String> prControlList = new ArrayList<String>();
        prControlList.add(context.getResources().getString(R.string.parent_all));
        prControlList.add(context.getResources().getString(R.string.parent_6));
        prControlList.add(context.getResources().getString(R.string.parent_12));
        prControlList.add(context.getResources().getString(R.string.parent_16));
        prControlList.add(context.getResources().getString(R.string.parent_18));

        ArrayAdapter<String> spinnerAdapter
                = new ArrayAdapter<String>(context, R.layout.pr_control_spinner_item, prControlList);
        spinnerAdapter.setDropDownViewResource(R.layout.pr_control_spinner_dropdown);
        spinner.setAdapter(spinnerAdapter);
    }

    /** The level at a spinner index of setLevels. */
    static int level(int position) {
        // Any position past 3 maps to 18, in the same way savedLevelIndex sends any unlisted level
        // to index 4. For example, position 2 gives 12 and position 4 gives 18.
        if (position == 0) return -1;
        else if (position == 1) return 6;
        else if (position == 2) return 12;
        else if (position == 3) return 16;
        else return 18;
    }

    /**
     * With edit false, the PIN and limit fields take no typed input (TYPE_NULL), the spinner can't
     * be opened and the PIN is cleared from view. An empty PIN field then makes editMember keep
     * the member's current PIN. With edit true, both fields take digits and the PIN is shown
     * again.
     */
    public void updateMember(boolean edit) {
        if (edit) {
            memberPin.setInputType(InputType.TYPE_CLASS_NUMBER);
            memberLimit.setInputType(InputType.TYPE_CLASS_NUMBER);
            parentalControlSpinner.setClickable(true);
            parentalControlSpinner.setFocusable(true);
            memberPin.setText(member.getPin());
        } else {
            memberPin.setInputType(InputType.TYPE_NULL);
            memberLimit.setInputType(InputType.TYPE_NULL);
            parentalControlSpinner.setClickable(false);
            parentalControlSpinner.setFocusable(false);
            memberPin.setText("");
        }
    }

    /**
     * Only makes the name field visible. editMember reads the field whether it is shown or not,
     * and it starts out holding the member's current name.
     */
    public void changeMemberName() {
        changeMemberNameText.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the new values field by field: a PIN is taken only if it passes both checks, the
     * limit text becomes a number or -1, an empty name keeps the old one, and the level changes
     * only if the spinner moved. Any failed check shows a toast and sends nothing, leaving the
     * dialog open for correction.
     */
    public void editMember() {
        AccountActivity accountActivity = (AccountActivity) context;
        int newLimit;
        String newPin, newName;
        int newParentalControl;
        // The request is made only if some field has text or the level changed. With all three
        // fields empty and the level unchanged, the dialog simply closes.
        if (memberPin.getText().toString() != null &&
                memberPin.getText().toString().length() != 0 ||
                memberLimit.getText().toString() != null &&
                        memberLimit.getText().toString().length() != 0 ||
                changeMemberNameText.getText().toString() != null &&
                        changeMemberNameText.getText().toString().length() != 0 ||
                savedLevelIndex != parentalControlSpinner.getSelectedItemPosition()
                ) {

            boolean allOk = true;
            if (memberPin.getText().toString() != null &&
                    memberPin.getText().toString().length() != 0){
                // A PIN must be exactly 4 characters and must not equal another member's PIN in
                // the user's member list. Either failure shows a toast, and allOk then blocks the
                // request.
                if (memberPin.getText().toString().length() == 4){
                    // The member's own entry is skipped by the id test, so saving an unchanged PIN
                    // is allowed. For example, "1234" fails only if a different member already has
                    // "1234", and "12" fails the length check before this loop runs.
                    boolean samePin = false;
                    for (int i=0; i<OtauTV.getContext().getUser_2().getMembers().size(); i++){
                        if (memberPin.getText().toString()
                                .equals(OtauTV.getContext().getUser_2().getMembers().get(i).getPin())
                                && !member.getId().equals(OtauTV.getContext().getUser_2().getMembers().get(i).getId())){
                            Toast.makeText(accountActivity,
                                    context.getResources().getString(R.string.same_pin),
                                    Toast.LENGTH_SHORT).show();
                            samePin = true;
                            allOk = false;
                            break;
                        }
                    }
                    if (!samePin) {
                        newPin = memberPin.getText().toString();
                    } else {
                        newPin = member.getPin();
                    }
                } else {
                    Toast.makeText(accountActivity,
                            context.getResources().getString(R.string.short_pin),
                            Toast.LENGTH_SHORT).show();
                    newPin = member.getPin();
                    allOk = false;
                }
            } else {
                newPin = member.getPin();
            }
            if (memberLimit.getText().toString() != null &&
                    memberLimit.getText().toString().length() != 0){
                // For example, the text "500" gives 500, and the parent_all text gives -1, the
                // no-limit value.
                if (!memberLimit.getText().toString().equals(
                        getResources().getString(R.string.parent_all))) {
                    newLimit = Integer.parseInt(memberLimit.getText().toString());
                } else newLimit = -1;
            } else {
                newLimit = member.getSpendLimit();
            }
            if (changeMemberNameText.getText().toString() != null &&
                    changeMemberNameText.getText().toString().length() != 0){
                newName = changeMemberNameText.getText().toString();
            } else {
                newName = member.getName();
            }
            // This index-to-level map is the reverse of the one for savedLevelIndex. An unchanged
            // selection keeps the member's own value, even a level that is not in the list.
            if (savedLevelIndex != parentalControlSpinner.getSelectedItemPosition()) {
                newParentalControl = level(parentalControlSpinner.getSelectedItemPosition());
            } else {
                newParentalControl = member.getParentControl();
            }

            // The values are copied into final locals so the anonymous callback can capture them.
            // The dialog is not dismissed on success; it stays open showing the saved values.
            if (allOk) {
                final String fNewPin = newPin;
                final String fNewName = newName;
                final int fNewLimit = newLimit;
                final int fNewParentalControl = newParentalControl;
                // The Handler is created on the thread that runs editMember, which is the UI
                // thread for a click, so it is bound to that thread's looper.
                new EditMemberRequest(new Handler(), new Runnable() {
                    @Override
                    public void run() {
                        // Members are matched by id. The cached entry is updated, the list adapter
                        // is notified, and the dialog fields are reloaded from it. Resetting
                        // savedLevelIndex makes the new level the baseline for the next save.
                        for (int i=0; i<OtauTV.getContext().getUser_2().getMembers().size(); i++){
                            if (OtauTV.getContext().getUser_2().getMembers().get(i).getId()
                                    == member.getId()){
                                OtauTV.getContext().getUser_2().getMembers().get(i)
                                        .setPin(fNewPin);
                                OtauTV.getContext().getUser_2().getMembers().get(i)
                                        .setName(fNewName);
                                OtauTV.getContext().getUser_2().getMembers().get(i)
                                        .setSpendLimit(fNewLimit);
                                OtauTV.getContext().getUser_2().getMembers().get(i)
                                        .setParentControl(fNewParentalControl);
                                // The account screen's member list is refreshed only after all
                                // four fields of the cached entry have been updated.
                                accountActivity.membersDatasetChanged();
                                member = OtauTV.getContext().getUser_2()
                                        .getMembers().get(i);
                                changeMemberNameText.setText(member.getName());
                                memberPin.setText(member.getPin());
                                if (member.getSpendLimit() != -1) {
                                    memberLimit.setText(String.valueOf(member.getSpendLimit()));
                                } else {
                                    memberLimit.setText(getResources()
                                            .getString(R.string.parent_all));
                                }
                                parentalControl = member.getParentControl();
                                savedLevelIndex = parentalControl == -1 ? 0 :
                                        parentalControl == 6 ? 1 :
                                                parentalControl == 12 ? 2 :
                                                        parentalControl == 16 ? 3 :
                                                                4;
                                parentalControlSpinner.setSelection(savedLevelIndex);
                                break;
                            }
                        }
                        // The success toast is shown after the loop whether or not an entry with
                        // the member's id was found.
                        Toast.makeText(accountActivity,
                                context.getResources()
                                        .getString(R.string.member_edit_success),
                                Toast.LENGTH_SHORT).show();
                    }
                },
                        member.getId(),
                        newPin,
                        newName,
                        newLimit,
                        newParentalControl)
                        .execute();
            }
        } else {
            dismiss();
        }
    }

    /**
     * Public entry point so other classes can close the dialog.
     */
    public void dismissFragment() {
        dismiss();
    }
}
