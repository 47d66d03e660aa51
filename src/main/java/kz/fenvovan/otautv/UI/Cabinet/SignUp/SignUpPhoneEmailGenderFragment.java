/*
 * Builds the third sign-up screen, which collects email, phone and a two-way gender choice,
 * prefilled from values given to the constructor. Text sizes follow the same 1.5 times metrics
 * rule. Widths come from the metrics helper: 0.2 for the gender buttons and 0.25 for back and
 * next. The phone field carries a TextWatcher that inserts a mask prefix and separators as the
 * number grows and caps it at 18 characters. The gender highlighting here only reflects the
 * constructor value, and pressing Done on the phone field advances through the host activity only
 * when the activity's own gender field holds 1 or 2.
 */
package kz.fenvovan.otautv.UI.Cabinet.SignUp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kz.fenvovan.otautv.OtauTV;
import kz.fenvovan.otautv.R;

/**
 * Constructor arguments trigger this lint check. Re-creation through the empty constructor leaves
 * parent and the prefill strings null.
 */
@SuppressLint("ValidFragment")
public class SignUpPhoneEmailGenderFragment extends Fragment {
    SignUpActivity parent;

    String email;
    String phone;
    /**
     * Expected as "1" or "2". Any other value, including null, leaves both gender buttons with
     * their layout styling.
     */
    String gender;

    EditText emailEditText;
    EditText phoneEditText;

    TextView emailText;
    TextView emailSpacer;
    TextView emailAsterisk;

    TextView phoneText;
    TextView phoneSpacer;
    TextView phoneAsterisk;

    TextView genderText;
    TextView genderSpacer;
    TextView genderAsterisk;

    Button mButton;
    Button fButton;

    Button backButton;
    Button nextButton;

    public SignUpPhoneEmailGenderFragment() {}

    public SignUpPhoneEmailGenderFragment(SignUpActivity parent) {
        this.parent = parent;
    }

    public SignUpPhoneEmailGenderFragment(SignUpActivity parent, String email, String phone, String gender) {
        this.parent = parent;
        this.email = email;
        this.phone = phone;
        this.gender = gender;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sign_up_phone_email_gender, container, false);

        emailText = root.findViewById(R.id.email_text);
        emailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));

        emailSpacer = root.findViewById(R.id.sign_up_spacer_email);
        emailSpacer.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));

        emailAsterisk = root.findViewById(R.id.asterisk3_email);
        emailAsterisk.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));

        emailEditText = root.findViewById(R.id.email_line);
        emailEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
        if (email != null && email.length() > 0)
            emailEditText.setText(email);

        phoneText = root.findViewById(R.id.phone_text);
        phoneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));

        phoneSpacer = root.findViewById(R.id.sign_up_spacer_phone);
        phoneSpacer.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));

        phoneAsterisk = root.findViewById(R.id.asterisk3_phone);
        phoneAsterisk.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));

        phoneEditText = root.findViewById(R.id.phone_line);
        phoneEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
        if (phone != null && phone.length() > 0)
            phoneEditText.setText(phone);

        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This checks parent.gender, not this fragment's gender field, so the choice
                // recorded on the activity decides whether Next fires. The keyboard is hidden and
                // the action consumed either way.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (parent.gender != null && parent.gender.matches("^(1|2)$"))
                        parent.onButtonClick(nextButton);
                    final InputMethodManager imm = (InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        // Inserts the mask prefix and separators while the phone number is typed
        TextWatcher phoneMask = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires when the field goes from empty to one character. That character is cleared
                // and replaced by the whole mask string from resources, so the typed character
                // itself does not remain.
                if (s.length() == 1) {
                    s.clear();
                    s.append(parent.getString(R.string.sign_up_phone_mask));
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before <= count means text was added or replaced rather than deleted, so
                // separators are only inserted while typing forward. Worked example: at 7
                // characters ") " is appended, giving 9; at 12 a space gives 13; at 15 a space
                // gives 16; the cursor moves to the end each time. Because s is reassigned
                // locally, a later check in the same call sees the longer length and does not
                // match.
                if (s.length() == 7 && before <= count) {
                    s = s + ") ";
                    phoneEditText.setText(s);
                    phoneEditText.setSelection(s.length());
                }
                if (s.length() == 12 && before <= count) {
                    s = s + " ";
                    phoneEditText.setText(s);
                    phoneEditText.setSelection(s.length());
                }
                if (s.length() == 15 && before <= count) {
                    s = s + " ";
                    phoneEditText.setText(s);
                    phoneEditText.setSelection(s.length());
                }
                // This runs in either direction: anything past 18 characters, such as a paste, is
                // cut back to the first 18. Each setText here and above re-enters this watcher
                // with the new text.
                if (s.length() > 18) {
                    s = s.toString().substring(0, 18);
                    phoneEditText.setText(s);
                    phoneEditText.setSelection(s.length());
                }
            }
        };

        // The watcher is attached after the prefill setText, so a prefilled phone number is not
        // passed through the mask.
        phoneEditText.addTextChangedListener(phoneMask);

        genderText = root.findViewById(R.id.gender_text);
        genderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));

        genderSpacer = root.findViewById(R.id.sign_up_spacer_gender);
        genderSpacer.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));

        genderAsterisk = root.findViewById(R.id.asterisk3_gender);
        genderAsterisk.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));

        mButton = root.findViewById(R.id.m_button);
        mButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));

        fButton = root.findViewById(R.id.f_button);
        fButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));

        // These casts assume the gender buttons sit in a LinearLayout, while back and next sit in
        // a RelativeLayout. A different parent type throws ClassCastException.
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mButton.getLayoutParams();
        mParams.width = OtauTV.getContext().getMetrics().getProportionalWidth(0.2f);
        mButton.setLayoutParams(mParams);

        LinearLayout.LayoutParams fParams = (LinearLayout.LayoutParams) fButton.getLayoutParams();
        fParams.width = OtauTV.getContext().getMetrics().getProportionalWidth(0.2f);
        fButton.setLayoutParams(fParams);

        if (gender != null && gender.matches("^(1|2)$")) {
            // matches requires the whole string to equal "1", and the outer check already limits
            // gender to "1" or "2", so the else branch means "2". The selected button gets the
            // white_rect drawable with black text, and the other gets the border drawable with
            // white text.
            if (gender.matches("1")) {
                mButton.setBackground(parent.getResources().getDrawable(R.drawable.white_rect));
                mButton.setTextColor(Color.BLACK);
                fButton.setBackground(parent.getResources().getDrawable(R.drawable.border));
                fButton.setTextColor(Color.WHITE);
            } else {
                fButton.setBackground(parent.getResources().getDrawable(R.drawable.white_rect));
                fButton.setTextColor(Color.BLACK);
                mButton.setBackground(parent.getResources().getDrawable(R.drawable.border));
                mButton.setTextColor(Color.WHITE);
            }
        }

        backButton = (Button) root.findViewById(R.id.back3_button);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));

        nextButton = (Button) root.findViewById(R.id.next3_button);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));

        RelativeLayout.LayoutParams nextParams = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();
        nextParams.width = OtauTV.getContext().getMetrics().getProportionalWidth(0.25f);
        nextButton.setLayoutParams(nextParams);

        RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        backParams.width = OtauTV.getContext().getMetrics().getProportionalWidth(0.25f);
        backButton.setLayoutParams(backParams);

        return root;
    }
}
