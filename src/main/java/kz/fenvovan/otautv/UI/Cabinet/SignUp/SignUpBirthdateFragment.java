/*
 * Shows the birth-date step of sign-up: a date picker capped at the current moment, with its
 * labels and back and next buttons sized from the shared metrics. A date passed to the constructor
 * is put back into the picker when the view is built.
 */
package kz.fenvovan.otautv.UI.Cabinet.SignUp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import kz.fenvovan.otautv.OtauTV;
import kz.fenvovan.otautv.R;

@SuppressLint("ValidFragment")
public class SignUpBirthdateFragment extends Fragment {

    TextView birthdateText, birthdateSpacer, birthdateAsterisk;
    DatePicker birthdatePicker;
    Button nextButton, backButton;

    SignUpActivity parent;

    /**
     * The date to restore, or null on a first visit; the picked date is never written back here.
     */
    Calendar birthdate;

    public SignUpBirthdateFragment() {}

    public SignUpBirthdateFragment(SignUpActivity parent) {
        this.parent = parent;
    }

    public SignUpBirthdateFragment(SignUpActivity parent, Calendar birthdate) {
        this.parent = parent;
        this.birthdate = birthdate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sign_up_birthdate, container, false);

        // cal holds the current moment in the default time zone. It serves both as the picker's
        // upper limit and for the year test below.
        Calendar cal = Calendar.getInstance();
        String timezoneID = TimeZone.getDefault().getID();
        cal.setTimeZone(TimeZone.getTimeZone(timezoneID));

        birthdateText = (TextView) root.findViewById(R.id.birthdate_text);
        birthdateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
        birthdateSpacer = (TextView) root.findViewById(R.id.sign_up_spacer_birthdate);
        birthdateSpacer.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
        birthdateAsterisk = (TextView) root.findViewById(R.id.asterisk4_birthdate);
        birthdateAsterisk.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
        birthdatePicker = (DatePicker) root.findViewById(R.id.birthdate_picker);
        // Dates after the present moment cannot be picked.
        birthdatePicker.setMaxDate(cal.getTimeInMillis());

        if (birthdate != null) {
            // A saved date is applied only when its year differs from the current one, so a saved
            // date in this year leaves the picker on its default, which is today.
            if (birthdate.get(Calendar.YEAR) != cal.get(Calendar.YEAR)) {
                birthdatePicker.updateDate(birthdate.get(Calendar.YEAR), birthdate.get(Calendar.MONTH), birthdate.get(Calendar.DAY_OF_MONTH));

            }
        }

        backButton = (Button) root.findViewById(R.id.back4_button);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
        nextButton = (Button) root.findViewById(R.id.next4_button);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
        // Both buttons are given a quarter of the width from the metrics, replacing the width set
        // in the layout.
        RelativeLayout.LayoutParams nextParams = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();
        nextParams.width =  OtauTV.getContext().getMetrics().getProportionalWidth(0.25f);
        nextButton.setLayoutParams(nextParams);
        RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        backParams.width = OtauTV.getContext().getMetrics().getProportionalWidth(0.25f);
        backButton.setLayoutParams(backParams);

        return root;
    }
}
