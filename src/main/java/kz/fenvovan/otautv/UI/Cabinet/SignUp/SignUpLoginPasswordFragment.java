/*
 * Shows the first sign-up step, where the user enters a password twice. Labels, fields and the
 * next button are sized from the shared metrics, and the keyboard's Done action on the confirm
 * field acts like the next button. A password passed to the constructor is put back into both
 * fields.
 */
package kz.fenvovan.otautv.UI.Cabinet.SignUp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kz.fenvovan.otautv.OtauTV;
import kz.fenvovan.otautv.R;

@SuppressLint("ValidFragment")
public class SignUpLoginPasswordFragment extends Fragment {

    TextView passText, passSpacer, passAsterisk;
    EditText passEditText;
    TextView confPassText, confPassSpacer, confPassAsterisk;
    EditText confPassEditText;
    Button nextButton;

    /**
     * The hosting activity; it receives the next-button click and supplies the input method
     * service.
     */
    SignUpActivity parent;
    /**
     * The password to restore, or null; the fragment never copies the fields back into it.
     */
    String password;

    @SuppressLint("ValidFragment")
    public SignUpLoginPasswordFragment() {}

    public SignUpLoginPasswordFragment(SignUpActivity parent) {
        this.parent = parent;
    }

    @SuppressLint("ValidFragment")
    public SignUpLoginPasswordFragment(SignUpActivity parent, String password) {
        this.parent = parent;
        this.password = password;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sign_up_login_password, container, false);

        passText = (TextView) root.findViewById(R.id.pass_text);
        // Each text is 1.5 times the base size in pixels, rounded, so a base of 16 px gives 24 px.
        passText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
        passSpacer = (TextView) root.findViewById(R.id.sign_up_spacer_pass);
        passSpacer.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
        passAsterisk = (TextView) root.findViewById(R.id.asterisk1_pass);
        passAsterisk.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
        passEditText = (EditText) root.findViewById(R.id.pass_line);
        passEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));

        confPassText = (TextView) root.findViewById(R.id.conf_pass_text);
        confPassText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
        confPassSpacer = (TextView) root.findViewById(R.id.sign_up_spacer_conf_pass);
        confPassSpacer.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
        confPassAsterisk = (TextView) root.findViewById(R.id.asterisk1_conf_pass);
        confPassAsterisk.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
        confPassEditText = (EditText) root.findViewById(R.id.conf_pass_line);
        confPassEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
        // Done on the confirm field passes the next button to the parent and then hides the
        // keyboard. Other actions return false, so they are not consumed and the default handling
        // still runs.
        confPassEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // nextButton is read only when the action fires, and by then onCreateView has
                    // assigned it further down.
                    parent.onButtonClick(nextButton);

                    InputMethodManager imm = (InputMethodManager)parent.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(confPassEditText.getWindowToken(), 0);

                    handled = true;
                }
                return handled;
            }
        });

        // Both fields get the same text, so a restored password already matches its confirmation;
        // an empty string counts as no password.
        if (password != null && password.length() > 0) {
            passEditText.setText(password);
            confPassEditText.setText(password);
        }

        nextButton = (Button) root.findViewById(R.id.next1_button);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
        // The next button is given a quarter of the width from the metrics, replacing the width
        // set in the layout.
        RelativeLayout.LayoutParams nextParams = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();
        nextParams.width = OtauTV.getContext().getMetrics().getProportionalWidth(0.25f);
        nextButton.setLayoutParams(nextParams);

        return root;
    }
}
