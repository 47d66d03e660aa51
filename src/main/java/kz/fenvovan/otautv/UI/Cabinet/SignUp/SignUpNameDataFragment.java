/*
 * Builds the second sign-up screen, where surname, name and patronymic are entered, and prefills
 * each field from values passed to the constructor. Every label, field and button gets a pixel
 * text size of 1.5 times the app-wide metrics text size, and the back and next buttons get their
 * widths from the same metrics helper. Navigation belongs to the hosting SignUpActivity. Pressing
 * Done in the patronymic field passes the next button to the activity's onButtonClick and then
 * hides the keyboard, so parent must be set before the view is used.
 */
package kz.fenvovan.otautv.UI.Cabinet.SignUp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

/**
 * The lint check is suppressed because the fragment takes constructor arguments. Re-creation
 * through the empty constructor leaves parent and the prefill strings null.
 */
@SuppressLint("ValidFragment")
public class SignUpNameDataFragment extends Fragment {
    /**
     * Host activity, used for onButtonClick and to fetch the input-method service.
     */
    SignUpActivity parent;
    /**
     * Prefill values copied into the fields in onCreateView. A null or empty value leaves that
     * field as the layout defines it.
     */
    String surname;
    String name;
    String patr;
    EditText surnameEditText;
    EditText nameEditText;
    EditText patrEditText;

    TextView surnameText;
    TextView surnameSpacer;
    TextView surnameAsterisk;

    TextView nameText;
    TextView nameSpacer;
    TextView nameAsterisk;

    TextView patrText;

    Button backButton;
    Button nextButton;

    public SignUpNameDataFragment() {}

    public SignUpNameDataFragment(SignUpActivity parent) {
        this.parent = parent;
    }

    /**
     * An empty patronymic is not stored, so patr stays null. Surname and name are stored as given
     * and filtered when the view is built.
     */
    public SignUpNameDataFragment(SignUpActivity parent, String surname, String name, @Nullable String patr) {
        this.parent = parent;
        this.surname = surname;
        this.name = name;
        if (patr != null && patr.length() > 0)
            this.patr = patr;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sign_up_name_data, container, false);

        surnameText = root.findViewById(R.id.surname_text);
        // The size is in raw pixels: the metrics text size times 1.5, rounded. For example, 20
        // becomes 30 px. The same formula is repeated for every view below.
        surnameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));

        surnameSpacer = root.findViewById(R.id.sign_up_spacer_surname);
        surnameSpacer.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));

        surnameAsterisk = root.findViewById(R.id.asterisk2_surname);
        surnameAsterisk.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));

        surnameEditText = root.findViewById(R.id.surname_line);
        surnameEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
        if (surname != null && surname.length() > 0)
            surnameEditText.setText(surname);

        nameText = root.findViewById(R.id.name_text);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));

        nameSpacer = root.findViewById(R.id.sign_up_spacer_name);
        nameSpacer.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));

        nameAsterisk = root.findViewById(R.id.asterisk2_name);
        nameAsterisk.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));

        nameEditText = root.findViewById(R.id.name_line);
        nameEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
        if (name != null && name.length() > 0)
            nameEditText.setText(name);

        patrText = root.findViewById(R.id.patr_text);
        patrText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));

        patrEditText = root.findViewById(R.id.patr_line);
        patrEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
        patrEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on this last field acts like the
                // Next button and then hides the keyboard. Returning true consumes the action;
                // other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Passing nextButton lets the activity treat this exactly as a click on Next.
                    // nextButton is assigned further down in this method, before any editor action
                    // can fire.
                    parent.onButtonClick(nextButton);
                    final InputMethodManager imm = (InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(patrEditText.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        if (patr != null && patr.length() > 0)
            patrEditText.setText(patr);

        backButton = (Button) root.findViewById(R.id.back2_button);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));

        nextButton = (Button) root.findViewById(R.id.next2_button);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));

        // The cast requires the button's parent in the layout to be a RelativeLayout, otherwise a
        // ClassCastException is thrown. Back and next both get the same 0.25 width factor.
        RelativeLayout.LayoutParams nextParams = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();
        nextParams.width = OtauTV.getContext().getMetrics().getProportionalWidth(0.25f);
        nextButton.setLayoutParams(nextParams);

        RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        backParams.width = OtauTV.getContext().getMetrics().getProportionalWidth(0.25f);
        backButton.setLayoutParams(backParams);

        return root;
    }
}
