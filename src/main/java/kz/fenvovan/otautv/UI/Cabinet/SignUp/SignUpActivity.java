/*
 * Runs a five-step account sign-up wizard inside one activity, swapping the step fragment shown in
 * the sign_up_detail container. Every button of every step goes to onButtonClick. It casts
 * activeFrag to the current step's fragment, validates its fields and copies accepted values into
 * the activity's fields. It then builds the next or previous step's fragment, refilled from those
 * fields when they are set. The steps run password, name, phone/email/gender, birthdate and
 * address; leaving the phone step first asks the server whether the account and login name are
 * taken, and the final step posts every collected field to the CreateAccount service. The
 * activity's fields are the only record of the answers, and a step fragment is created anew each
 * time the user moves back or forth.
 */
package kz.fenvovan.otautv.UI.Cabinet.SignUp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import kz.fenvovan.otautv.Networking.Api.CheckLoginExistsRequest;
import kz.fenvovan.otautv.Networking.Api.CreateAccountRequest;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;
import kz.fenvovan.otautv.OtauTV;
import kz.fenvovan.otautv.R;
import kz.fenvovan.otautv.UI.Alerts;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SignUpActivity extends FragmentActivity
{
	/**
	 * Holds this activity; the click handler and the request callbacks use it for resources and
	 * cast it back to SignUpActivity when building fragments.
	 */
	Context context;
	/**
	 * Birth date accepted by the birthdate step, or null until then; a value equal to today's date
	 * is treated like an unset one when that step is refilled.
	 */
	Calendar birthDate;
	/**
	 * Fragment of the current step; each click case casts it to the fragment type of the step that
	 * owns the button, so it must match the step on screen.
	 */
	Fragment activeFrag;
	FragmentTransaction ft;
	/**
	 * Fixed value sent as AddressState and handed to the address step; it never comes from user
	 * input.
	 */
	final String country="000002V";
	/**
	 * Answers collected so far. Each is written only when its step accepts it and is kept when the
	 * user walks back, so earlier steps can be refilled. gender holds "1" or "2".
	 */
	String name, surname, email, gender, patronim, phone, password, area, town;
	Fragment detail;
	TextView title, text, spacer, asterisk;
	/**
	 * True once the server has reported both the account and the login name free for the stored
	 * email; it goes false whenever the email field no longer equals the stored email, which
	 * forces a new check.
	 */
	boolean checked = false;
	/**
	 * Last state of the agreement checkbox in the address step, saved so that returning to that
	 * step restores it.
	 */
	boolean agree = false;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		context = this;
		OtauTV.getContext().setCurrentActivity(this);
		title = (TextView) findViewById(R.id.sign_up_title);
		// The title is twice the app's base text size and the other labels one and a half times,
		// in pixels; a base of 20 px gives 40 px and 30 px.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(OtauTV.getContext().getMetrics().getTextSize()*2));
		text = (TextView) findViewById(R.id.sign_up_text);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)Math.round(OtauTV.getContext().getMetrics().getTextSize()*1.5));
		spacer = (TextView) findViewById(R.id.sign_up_spacer);
		spacer.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)Math.round(OtauTV.getContext().getMetrics().getTextSize()*1.5));
		asterisk = (TextView) findViewById(R.id.sign_up_asterisk);
		asterisk.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)Math.round(OtauTV.getContext().getMetrics().getTextSize()*1.5));
		detail = getSupportFragmentManager().findFragmentById(R.id.sign_up_detail);
		// The first step is only created here; it appears once onResumeFragments calls
		// replaceFragment.
		activeFrag = new SignUpLoginPasswordFragment((SignUpActivity) context);
	}
	
	@Override	
	public void onBackPressed()
	{
	    super.onBackPressed();
	    // The default back handling runs first; moveTaskToBack(true) then sends the whole task to
	    // the background.
	    moveTaskToBack(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
      // Shows activeFrag on every resume, so returning to the activity puts back the step the user
      // was on; each call also commits another transaction and back-stack entry.
      replaceFragment();
	}
	
	/**
	 * Single click handler for all steps, dispatched on the view id. cal holds the current date in
	 * the default time zone; it tells a stored birth date apart from today and bounds the birth
	 * year.
	 */
	public void onButtonClick(View v) {
		final Calendar cal = Calendar.getInstance();
		String timezoneID = TimeZone.getDefault().getID();
		cal.setTimeZone(TimeZone.getTimeZone(timezoneID));
		switch (v.getId()) {
		// Back from the address step: only the checkbox state is saved; area and town picked here
		// are stored only by the done button.
		case R.id.back5_button:
			agree = ((SignUpAddressFragment)activeFrag).checkBox.isChecked();
			// Refill the birthdate step only with a stored date that differs from today in year,
			// month or day; otherwise open it blank.
			if (birthDate!=null && 
					(birthDate.get(Calendar.YEAR)!=cal.get(Calendar.YEAR) || 
					birthDate.get(Calendar.MONTH)!=cal.get(Calendar.MONTH) || 
					birthDate.get(Calendar.DAY_OF_MONTH)!=cal.get(Calendar.DAY_OF_MONTH)))
				activeFrag = new SignUpBirthdateFragment((SignUpActivity)context, birthDate);
			else
				activeFrag = new SignUpBirthdateFragment((SignUpActivity)context);
			replaceFragment();
			break;
		// Finish: the checkbox must be ticked and the address step must supply non-empty area and
		// town codes; all three are checked before anything is sent.
		case R.id.sign_up_done_button:
			boolean ok=true;
			agree = ((SignUpAddressFragment)activeFrag).checkBox.isChecked();
			if (!agree) {
				ok=false;
				Toast.makeText(context, R.string.oferta_agree_error, Toast.LENGTH_LONG).show();
			}
			if (((SignUpAddressFragment)activeFrag).areaCode!=null && ((SignUpAddressFragment)activeFrag).areaCode.length()>0) {
				area = ((SignUpAddressFragment)activeFrag).areaCode;
			} else {
				Log.v("!!!something fucked up", "no area code");
				ok=false;
			}
			
			if (((SignUpAddressFragment)activeFrag).townCode!=null && ((SignUpAddressFragment)activeFrag).townCode.length()>0)
				town = ((SignUpAddressFragment)activeFrag).townCode;
			else {
				Log.v("!!!something fucked up", "no town code");
				ok=false;
			}
				
			// The request is built only when all three pass; otherwise a missing area or town with
			// the box ticked shows error alert 9999, while an unticked box shows just the toast
			// above.
			if (ok) {
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair("UserName", email));
			params.add(new BasicNameValuePair("Password", password));
			params.add(new BasicNameValuePair("TypeId", "1"));
			params.add(new BasicNameValuePair("FirstName", name));
			params.add(new BasicNameValuePair("UserSex", gender));
			params.add(new BasicNameValuePair("LastName", surname));
			// The middle name is optional and sent only when a non-empty one is stored.
			if (patronim!=null && patronim.length()>0) params.add(new BasicNameValuePair("MiddleName", patronim));
			params.add(new BasicNameValuePair("Email", email));
			params.add(new BasicNameValuePair("PhoneNumber", phone));
			params.add(new BasicNameValuePair("AddressState", country));
			params.add(new BasicNameValuePair("RegionId", area));
			params.add(new BasicNameValuePair("AddressCity", town));
			// Calendar.MONTH is zero-based
			params.add(new BasicNameValuePair("BirthDate", String.valueOf(birthDate.get(Calendar.DAY_OF_MONTH))+"."+String.valueOf(birthDate.get(Calendar.MONTH)+1)+"."+String.valueOf(birthDate.get(Calendar.YEAR)) ));
		
			// The birth date goes as day.month.year without zero padding: DAY_OF_MONTH 5 and MONTH
			// 2 give "5.3." followed by the year.
			new CreateAccountRequest (new Handler(), new ValuedRunnable<String>() {

				@Override
				public void run() {
					Log.v("!!!onUserCreate", getResult());
					// The reply counts as success only when it contains an errorCode of 0 right
					// after the opening Response tag; any other reply shows alert 9999.
					if(getResult().contains("<Response><errorCode>0"))
						Alerts.userCreatedAlert();
					else
						Alerts.errorAlert((SignUpActivity) context, 9999);
				}
				
			}, context, "https://" + OtauTV.getContext().getAppConstants().getString("serviceAddr") + "/webservices/Api/AccountService/CreateAccount", params).execute();
			} else if (!ok && agree)
				Alerts.errorAlert((SignUpActivity) context, 9999);
			break;
		// Opens the offer's address through a chooser, so the user picks the app that views it.
		case R.id.sign_up_oferta_text2:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.oferta_www)));
			startActivity(Intent.createChooser(browserIntent, getString(R.string.oferta)));
			break;
		// Back from the birthdate step: the picker value is not saved. The phone step is refilled
		// when phone and email are stored, with gender passed along as stored.
		case R.id.back4_button:
			if (phone!=null && phone.length()>0 && email!=null && email.length()>0)
				activeFrag = new SignUpPhoneEmailGenderFragment((SignUpActivity)context, email, phone, gender);
			else
				activeFrag = new SignUpPhoneEmailGenderFragment((SignUpActivity)context);
			replaceFragment();
			break;
		// Birthdate step: the picker year is checked, then the address step opens.
		case R.id.next4_button:
			boolean okay=true;
			// Rejects birth years within three of the current year: with current year Y, any year
			// from Y-3 upward fails and Y-4 passes.
			if (((SignUpBirthdateFragment)activeFrag).birthdatePicker.getYear()>=(cal.get(Calendar.YEAR)-3)) {
				((SignUpBirthdateFragment)activeFrag).birthdateText.setError(context.getResources().getString(R.string.wrong_birthdate));
				((SignUpBirthdateFragment)activeFrag).birthdateText.requestFocus();
				Toast.makeText(context, context.getResources().getString(R.string.wrong_birthdate), Toast.LENGTH_SHORT).show();
				okay = false;
			} else {
				// A fresh Calendar keeps the current time of day; only year, month and day are
				// replaced from the picker.
				birthDate = Calendar.getInstance();
				birthDate.set(((SignUpBirthdateFragment)activeFrag).birthdatePicker.getYear(),
				((SignUpBirthdateFragment)activeFrag).birthdatePicker.getMonth(),
				((SignUpBirthdateFragment)activeFrag).birthdatePicker.getDayOfMonth());
			}
			if (okay) {
				// Area, town and the agreement state are restored only when both codes were stored
				// by an earlier press of done; otherwise only the country is passed.
				if (country!=null && country.length()>0 && area!=null && area.length()>0 && town!=null && town.length()>0)
					activeFrag = new SignUpAddressFragment((SignUpActivity)context, country, area, town, agree);
				else
					activeFrag = new SignUpAddressFragment((SignUpActivity)context, country);
				replaceFragment();
			}
			break;
		// Password step: both entries must match, be 7 to 14 characters long and contain only
		// ASCII letters and digits, with at least one of each.
		case R.id.next1_button:
			boolean pwd=true;
			if (!((SignUpLoginPasswordFragment)activeFrag).passEditText.getText().toString().equals(((SignUpLoginPasswordFragment)activeFrag).confPassEditText.getText().toString()) || ((SignUpLoginPasswordFragment)activeFrag).passEditText.getText().toString().length()<=6 || ((SignUpLoginPasswordFragment)activeFrag).passEditText.getText().toString().length()>=15 || !((SignUpLoginPasswordFragment)activeFrag).passEditText.getText().toString().matches("^(?=.*[A-Za-z])(?=.*[0-9])[A-Za-z0-9]+$")) {
				// Any failure of the combined test lands in one of the branches below, because the
				// uppercase-only pattern is stricter than the one above; they report the first
				// failed rule in the order match, length, characters. Example: "abcdef1" (7
				// characters) passes, "abc123" fails on length.
				if (!((SignUpLoginPasswordFragment)activeFrag).passEditText.getText().toString().equals(((SignUpLoginPasswordFragment)activeFrag).confPassEditText.getText().toString())) {
					((SignUpLoginPasswordFragment)activeFrag).passEditText.setError(context.getResources().getString(R.string.passes_do_not_match));
					((SignUpLoginPasswordFragment)activeFrag).passEditText.requestFocus();
					pwd=false;
				} else if (((SignUpLoginPasswordFragment)activeFrag).passEditText.getText().toString().length()<=6 || ((SignUpLoginPasswordFragment)activeFrag).passEditText.getText().toString().length()>=15) {
					((SignUpLoginPasswordFragment)activeFrag).passEditText.setError(context.getResources().getString(R.string.short_pass));
					((SignUpLoginPasswordFragment)activeFrag).passEditText.requestFocus();
					pwd=false;
				} else if (!((SignUpLoginPasswordFragment)activeFrag).passEditText.getText().toString().matches("^(?=.*[A-Z])(?=.*[0-9])[A-Z0-9]+$")) {
					((SignUpLoginPasswordFragment)activeFrag).passEditText.setError(context.getResources().getString(R.string.chars_do_not_match));
					((SignUpLoginPasswordFragment)activeFrag).passEditText.requestFocus();
					pwd=false;
				}
			}	else
				password = ((SignUpLoginPasswordFragment)activeFrag).passEditText.getText().toString();
			// On success the name step opens, refilled when name and surname are stored; the
			// middle name is passed as null when none is stored.
			if (pwd) {
				if (name!=null && name.length()>0 && surname!=null && surname.length()>0) {
					if (patronim!=null && patronim.length()>0)
							activeFrag = new SignUpNameDataFragment((SignUpActivity)context, surname, name, patronim);
					else
							activeFrag = new SignUpNameDataFragment((SignUpActivity)context, surname, name, null);
				} else
					activeFrag = new SignUpNameDataFragment((SignUpActivity)context);
				replaceFragment();
			}
			break;
		// Back from the name step: the names typed there are not saved; the password step gets the
		// stored password when there is one.
		case R.id.back2_button:
			if (password!=null && password.length()>0)
				activeFrag = new SignUpLoginPasswordFragment((SignUpActivity)context, password);
			else
				activeFrag = new SignUpLoginPasswordFragment((SignUpActivity)context);
			replaceFragment();
			break;
		// Name step: name and surname must be non-empty, and each is stored as soon as it passes,
		// even if the other fails.
		case R.id.next2_button:
			boolean nameSurname=true;
			if (((SignUpNameDataFragment)activeFrag).nameEditText.getText().toString().length()>0)
				name = ((SignUpNameDataFragment)activeFrag).nameEditText.getText().toString();
			else {
				((SignUpNameDataFragment)activeFrag).nameEditText.setError(context.getResources().getString(R.string.empty_name));
				((SignUpNameDataFragment)activeFrag).nameEditText.requestFocus();
				nameSurname=false;
			}
			
			if (((SignUpNameDataFragment)activeFrag).surnameEditText.getText().toString().length()>0)
				surname = ((SignUpNameDataFragment)activeFrag).surnameEditText.getText().toString();
			else {
				((SignUpNameDataFragment)activeFrag).surnameEditText.setError(context.getResources().getString(R.string.empty_surname));
				((SignUpNameDataFragment)activeFrag).surnameEditText.requestFocus();
				nameSurname=false;
			}
				
			// An empty middle-name field leaves any middle name stored earlier in place.
			if (((SignUpNameDataFragment)activeFrag).patrEditText.getText().toString().length()>0)
				patronim = ((SignUpNameDataFragment)activeFrag).patrEditText.getText().toString();
			if (nameSurname)	{
				// The phone step is refilled only when gender, phone and email are all stored.
				if (gender!=null && gender.length()>0 && phone!=null && phone.length()>0 && email!=null && email.length()>0)
					activeFrag = new SignUpPhoneEmailGenderFragment((SignUpActivity)context, email, phone, gender);
				else
					activeFrag = new SignUpPhoneEmailGenderFragment((SignUpActivity)context);
				replaceFragment();
			}
			break;
		// Male choice: stores gender "1" and marks this button as selected by swapping the two
		// buttons' colors.
		case R.id.m_button:
			this.gender="1";
			((SignUpPhoneEmailGenderFragment)activeFrag).mButton.setBackgroundColor(Color.WHITE);
			((SignUpPhoneEmailGenderFragment)activeFrag).mButton.setTextColor(Color.BLACK);
			((SignUpPhoneEmailGenderFragment)activeFrag).fButton.setBackgroundColor(Color.BLACK);
			((SignUpPhoneEmailGenderFragment)activeFrag).fButton.setTextColor(Color.WHITE);
			break;
			
		// Female choice, the mirror of the case above with gender "2".
		case R.id.f_button:
			this.gender="2";
			((SignUpPhoneEmailGenderFragment)activeFrag).fButton.setBackgroundColor(Color.WHITE);
			((SignUpPhoneEmailGenderFragment)activeFrag).fButton.setTextColor(Color.BLACK);
			((SignUpPhoneEmailGenderFragment)activeFrag).mButton.setBackgroundColor(Color.BLACK);
			((SignUpPhoneEmailGenderFragment)activeFrag).mButton.setTextColor(Color.WHITE);
			break;
		// Back from the phone step: nothing typed there is saved; the name step is refilled as
		// after next2.
		case R.id.back3_button:
			if (name!=null && name.length()>0 && surname!=null && surname.length()>0) {
				if (patronim!=null && patronim.length()>0)
						activeFrag = new SignUpNameDataFragment((SignUpActivity)context, surname, name, patronim);
				else
						activeFrag = new SignUpNameDataFragment((SignUpActivity)context, surname, name, null);
			} else
				activeFrag = new SignUpNameDataFragment((SignUpActivity)context);
			replaceFragment();
			break;
		// Phone step. The email is checked first. If it passes but is not yet confirmed free, the
		// server checks run and the other checks move into their callbacks. Otherwise the phone
		// and gender checks run below at once.
		case R.id.next3_button:
			boolean phoneEmailGender=true;
			checked = checked && ((SignUpPhoneEmailGenderFragment)activeFrag).emailEditText.getText().toString().equals(email);
			if (((SignUpPhoneEmailGenderFragment)activeFrag).emailEditText.getText().toString().length()>0) {
				if (((SignUpPhoneEmailGenderFragment)activeFrag).emailEditText.getText().toString().matches("^[_A-Za-z0-9\\.\\-]+@[_A-Za-z0-9\\.\\-]+\\.[A-Za-z\\.]+$"))
					email = ((SignUpPhoneEmailGenderFragment)activeFrag).emailEditText.getText().toString();
				else {
					((SignUpPhoneEmailGenderFragment)activeFrag).emailEditText.setError(context.getResources().getString(R.string.wrong_email_format));
					((SignUpPhoneEmailGenderFragment)activeFrag).emailEditText.requestFocus();
					phoneEmailGender=false;
				}
			} else {
				((SignUpPhoneEmailGenderFragment)activeFrag).emailEditText.setError(context.getResources().getString(R.string.empty_email));
				((SignUpPhoneEmailGenderFragment)activeFrag).emailEditText.requestFocus();
				phoneEmailGender=false;
			}
			
			// Until the account and the login name are confirmed free on the server, the rest is checked in the callbacks
			if (phoneEmailGender && !checked) {
				// The first request sends the login and the stored password to the account service
				// on the thread pool executor. The break after it skips the direct checks below;
				// the inner callback repeats them.
				new CheckLoginExistsRequest (new Handler(), new ValuedRunnable<String>() {
	
					@Override
					public void run() {
						// the user left the step before the answer came: it no longer applies
						if (!(activeFrag instanceof SignUpPhoneEmailGenderFragment)) return;
						Log.v("!!!check here", getResult());
						// A nil Household element in the reply is read as no existing account, and
						// only then is the login name itself checked; any other reply shows the
						// duplicate-email error.
						if (getResult().contains("<Household p1:nil"))
							new CheckLoginExistsRequest (new Handler(), new ValuedRunnable<String>() {
	
								@Override
								public void run() {
									// the user left the step before the answer came: it no longer applies
									if (!(activeFrag instanceof SignUpPhoneEmailGenderFragment)) return;
									Log.v("!!!login check here", getResult());
									// A reply containing False is read as the login name being
									// free; any other reply leaves checked false and shows the
									// duplicate-email error.
									if (getResult().contains("False"))
										checked = true;
									else checked = false;
									// The same phone, gender and birthdate-refill rules as in the
									// direct path below, using a Calendar taken when the reply
									// arrives.
									if (checked) {
										boolean phoneAndGender=true;
										final Calendar cal = Calendar.getInstance();
										String timezoneID = TimeZone.getDefault().getID();
										cal.setTimeZone(TimeZone.getTimeZone(timezoneID));
										if (((SignUpPhoneEmailGenderFragment)activeFrag).phoneEditText.getText().toString().length()>0) {
											Log.v("!!!phone", ((SignUpPhoneEmailGenderFragment)activeFrag).phoneEditText.getText().toString());
											// The phone must have exactly the form "+7 (123) 456
											// 78 90": the code +7, three digits in brackets, then
											// groups of 3, 2 and 2 digits, each part separated by
											// one whitespace character.
											if (((SignUpPhoneEmailGenderFragment)activeFrag).phoneEditText.getText().toString().matches("^\\+7\\s\\(\\d{3}\\)\\s\\d{3}\\s\\d{2}\\s\\d{2}$"))
												phone = ((SignUpPhoneEmailGenderFragment)activeFrag).phoneEditText.getText().toString();
											 else {
												 ((SignUpPhoneEmailGenderFragment)activeFrag).phoneEditText.setError(context.getResources().getString(R.string.wrong_phone_format));
												 ((SignUpPhoneEmailGenderFragment)activeFrag).phoneEditText.requestFocus();
												 phoneAndGender=false;
											 }
										} else  {
											((SignUpPhoneEmailGenderFragment)activeFrag).phoneEditText.setError(context.getResources().getString(R.string.empty_phone));
											((SignUpPhoneEmailGenderFragment)activeFrag).phoneEditText.requestFocus();
											phoneAndGender=false;
										}
										// Gender is valid only as "1" or "2", as set by the m and
										// f buttons; null means neither button was pressed.
										if (gender==null || !gender.matches("^(1|2)$")) {
											((SignUpPhoneEmailGenderFragment)activeFrag).genderText.setError(context.getResources().getString(R.string.empty_gender));
											((SignUpPhoneEmailGenderFragment)activeFrag).genderText.requestFocus();
											Toast.makeText(context, context.getResources().getString(R.string.empty_gender), Toast.LENGTH_SHORT).show();
											phoneAndGender=false;
										}
										if (phoneAndGender) {
											if (birthDate != null && 
												(birthDate.get(Calendar.YEAR)!=cal.get(Calendar.YEAR) || 
												birthDate.get(Calendar.MONTH)!=cal.get(Calendar.MONTH) || 
												birthDate.get(Calendar.DAY_OF_MONTH)!=cal.get(Calendar.DAY_OF_MONTH))	)
												activeFrag = new SignUpBirthdateFragment((SignUpActivity)context, birthDate);
											else
												activeFrag = new SignUpBirthdateFragment((SignUpActivity)context);
											replaceFragment();
										}
									} else {
										((SignUpPhoneEmailGenderFragment)activeFrag).emailEditText.setError(context.getResources().getString(R.string.double_email_error));
										((SignUpPhoneEmailGenderFragment)activeFrag).emailEditText.requestFocus();
									}
									
								}
								
							}, context, "http://" + OtauTV.getContext().getAppConstants().getString("serviceAddr") + "/Galamtv/home/ValidateLoginName?login="+email).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
						else {
							// With checked false, the next press repeats both server checks.
							checked=false;
							((SignUpPhoneEmailGenderFragment)activeFrag).emailEditText.setError(context.getResources().getString(R.string.double_email_error));
							((SignUpPhoneEmailGenderFragment)activeFrag).emailEditText.requestFocus(); 
						}
					}
					
				}, context, "https://" + OtauTV.getContext().getAppConstants().getString("serviceAddr") + "/webservices/Api/AccountService/CheckAccount?login="+email+"&password="+password).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
				break;
			}
			// Direct path, reached when the email failed or was already confirmed: phone and
			// gender are still checked, so all field errors show at once.
			if (((SignUpPhoneEmailGenderFragment)activeFrag).phoneEditText.getText().toString().length()>0) {
				Log.v("!!!phone", ((SignUpPhoneEmailGenderFragment)activeFrag).phoneEditText.getText().toString());
				if (((SignUpPhoneEmailGenderFragment)activeFrag).phoneEditText.getText().toString().matches("^\\+7\\s\\(\\d{3}\\)\\s\\d{3}\\s\\d{2}\\s\\d{2}$"))
					phone = ((SignUpPhoneEmailGenderFragment)activeFrag).phoneEditText.getText().toString();
				 else {
					 ((SignUpPhoneEmailGenderFragment)activeFrag).phoneEditText.setError(context.getResources().getString(R.string.wrong_phone_format));
					 ((SignUpPhoneEmailGenderFragment)activeFrag).phoneEditText.requestFocus();
					 phoneEmailGender=false;
				 }
			} else  {
				((SignUpPhoneEmailGenderFragment)activeFrag).phoneEditText.setError(context.getResources().getString(R.string.empty_phone));
				((SignUpPhoneEmailGenderFragment)activeFrag).phoneEditText.requestFocus();
				phoneEmailGender=false;
			}
			if (gender==null || !gender.matches("^(1|2)$")) {
				((SignUpPhoneEmailGenderFragment)activeFrag).genderText.setError(context.getResources().getString(R.string.empty_gender));
				((SignUpPhoneEmailGenderFragment)activeFrag).genderText.requestFocus();
				Toast.makeText(context, context.getResources().getString(R.string.empty_gender), Toast.LENGTH_SHORT).show();
				phoneEmailGender=false;
			}
			// Moves to the birthdate step only when email, phone and gender all passed.
			if (phoneEmailGender) {
				if (birthDate!=null && 
					(birthDate.get(Calendar.YEAR)!=cal.get(Calendar.YEAR) || 
					birthDate.get(Calendar.MONTH)!=cal.get(Calendar.MONTH) || 
					birthDate.get(Calendar.DAY_OF_MONTH)!=cal.get(Calendar.DAY_OF_MONTH)))
					activeFrag = new SignUpBirthdateFragment((SignUpActivity)context, birthDate);
				else
					activeFrag = new SignUpBirthdateFragment((SignUpActivity)context);
				replaceFragment();
			}
			break;
		}
	}

	
	/**
	 * Puts activeFrag into the sign_up_detail container with the open transition and records the
	 * change on the back stack; commit() schedules the change and does not apply it at once.
	 */
	public void replaceFragment() {
		ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.sign_up_detail, activeFrag);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
	}
}
