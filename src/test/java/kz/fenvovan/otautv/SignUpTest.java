/*
 * Drives the sign-up wizard under Robolectric: from the home screen to login, then through the
 * password, name, contact-and-gender, birth-date and town-with-offer steps, by filling fields and
 * pressing each step's Next. Every helper reads the wizard activity kept in signUp, so openSignUp
 * has to run first in each test. The click helper runs the main looper after each press so the
 * next step's views exist before they are looked up. Steps that wait on the server (email check,
 * towns, account creation) answer later, so the tests poll with waitFor for a view or dialog.
 * Holding the lock on servers while clicking lets a step be left before its answer arrives.
 */
package kz.fenvovan.otautv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Calendar;

import kz.fenvovan.otautv.UI.Cabinet.Login.LoginActivity;
import kz.fenvovan.otautv.UI.Cabinet.SignUp.SignUpActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 9: the sign-up wizard, reached from login, against the account service stand-in. */
public class SignUpTest extends AppTest {

	/**
	 * Set by openSignUp; view, field, error and string all resolve through it.
	 */
	private SignUpActivity signUp;

	@Test
	public void signUpCreatesAnAccountThatLogsIn() throws Exception {
		// The same email and password typed in the wizard are typed again on the login screen
		// below, so the account made here is the one that must log in.
		openSignUp();
		passwordAndName("pass123");             // 7 characters: the shortest password taken
		emailPhoneGender("new.user@mail.kz");
		// The birth-date step opens only once the server has accepted the email, so the picker is
		// polled for rather than read right after the click.
		waitFor(() -> view(R.id.birthdate_picker) != null);
		((DatePicker) view(R.id.birthdate_picker)).updateDate(1990, 4, 17);
		click(R.id.next4_button);
		// The offer checkbox is on the last step, which the test reaches only after the town list
		// has arrived.
		townsLoaded();
		((CheckBox) view(R.id.sign_up_oferta_checkbox)).setChecked(true);
		click(R.id.sign_up_done_button);
		// The success dialog appears only after the server answers, so it too is waited for.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog created = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.account_created_success), shadowOf(created).getTitle().toString());
		created.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		LoginActivity login = follow(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_field)).setText("new.user@mail.kz");
		((EditText) login.findViewById(R.id.password_field)).setText("pass123");
		login.findViewById(R.id.login_button).performClick();
		// A successful login passes through StartActivity and then MainActivity, in that order,
		// before the user is checked.
		follow(StartActivity.class);
		follow(MainActivity.class);
		assertTrue(OtauTV.getContext().getUser_2().isLoggedIn());
		// the account's main member bears the first name as typed
		assertEquals("Иван", OtauTV.getContext().getUser_2().getMembers().get(0).getName());
	}

	@Test
	public void emailIsCheckedOnTheServerOnlyWhenWellFormedAndAgainWhenChanged() throws Exception {
		openSignUp();
		passwordAndName("abc12345");
		emailPhoneGender("new.user@mail");
		assertEquals(string(R.string.wrong_email_format), error(R.id.email_line));
		// Even after pending work has run, step 4 must not have opened for the malformed address.
		settle();
		assertNull("a malformed email passed step 3", view(R.id.birthdate_picker));

		assertEquals(string(R.string.double_email_error), nextWithEmail("demo@example.com"));
		assertNull(nextWithEmail("new.user@mail.kz"));

		// Back from step 4 keeps the typed email; changing it to the taken address must send a
		// fresh check instead of reusing the earlier pass.
		click(R.id.back4_button);
		assertEquals("new.user@mail.kz", field(R.id.email_line).getText().toString());
		assertEquals("a changed email was not checked again",
				string(R.string.double_email_error), nextWithEmail("demo@example.com"));
	}

	@Test
	public void eachStepRefusesWhatItsRulesDo() throws Exception {
		openSignUp();
		// abc1234 is sent with a different confirmation and gets passes_do_not_match. abc123 has 6
		// characters and abcdefg12345678 has 15, and both get short_pass. abcdefgh (letters only),
		// abc-1234 (hyphen) and абвгд1234 (Cyrillic) all get chars_do_not_match.
		String[] passwords = {"abc1234", "abc123", "abcdefg12345678", "abcdefgh", "abc-1234", "абвгд1234"};
		int[] errors = {R.string.passes_do_not_match, R.string.short_pass, R.string.short_pass,
				R.string.chars_do_not_match, R.string.chars_do_not_match, R.string.chars_do_not_match};
		for (int i = 0; i < passwords.length; i++) {
			// Clearing the error first stops the previous case's message from passing this case's
			// assertion.
			field(R.id.pass_line).setError(null);
			type(R.id.pass_line, passwords[i]);
			type(R.id.conf_pass_line, i == 0 ? "abc1235" : passwords[i]);
			click(R.id.next1_button);
			// The password is the assertion message, so a failure names the case that broke.
			assertEquals(passwords[i], string(errors[i]), error(R.id.pass_line));
		}
		type(R.id.pass_line, "abcdefg1234567");  // 14 characters: the longest taken
		type(R.id.conf_pass_line, "abcdefg1234567");
		click(R.id.next1_button);

		// Both empty fields are flagged in one press.
		click(R.id.next2_button);
		assertEquals(string(R.string.empty_name), error(R.id.name_line));
		assertEquals(string(R.string.empty_surname), error(R.id.surname_line));
		type(R.id.name_line, "Иван");
		type(R.id.surname_line, "Петров");
		click(R.id.next2_button);            // the patronymic may stay empty

		// Gender has no text field, so its error comes as a toast while email and phone show field
		// errors.
		click(R.id.next3_button);
		assertEquals(string(R.string.empty_email), error(R.id.email_line));
		assertEquals(string(R.string.empty_phone), error(R.id.phone_line));
		assertEquals(string(R.string.empty_gender), ShadowToast.getTextOfLatestToast());
		// Six digits make a phone too short for the mask, and wrong_phone_format is expected. The
		// email a@b is typed but its error is not checked here.
		typePhone("701234");
		type(R.id.email_line, "a@b");
		click(R.id.next3_button);
		assertEquals(string(R.string.wrong_phone_format), error(R.id.phone_line));
		// Clearing the field lets the mask start again from the first key typed.
		field(R.id.phone_line).setText("");
		typePhone("70123456789");            // one digit too many: cut at 18 characters
		// typePhone sends the keys 870123456789. The 8 becomes "+7 (", the next ten digits fill
		// the mask to 18 characters, and the last 9 is dropped.
		assertEquals("+7 (701) 234 56 78", field(R.id.phone_line).getText().toString());
		type(R.id.email_line, "new.user@mail.kz");
		// The female button is used here and the male one in emailPhoneGender; either completes
		// step 3.
		click(R.id.f_button);
		click(R.id.next3_button);
		waitFor(() -> view(R.id.birthdate_picker) != null);

		// With the current year Y, 1 January of Y−3 is refused with wrong_birthdate and the picker
		// stays shown, while 1 January of Y−4 is accepted.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		DatePicker picker = (DatePicker) view(R.id.birthdate_picker);
		picker.updateDate(year - 3, 0, 1);
		click(R.id.next4_button);
		assertEquals(string(R.string.wrong_birthdate), ShadowToast.getTextOfLatestToast());
		assertNotNull(view(R.id.birthdate_picker));
		picker.updateDate(year - 4, 0, 1);
		click(R.id.next4_button);

		townsLoaded();
		// Finishing without ticking the offer box gives only a toast. No dialog appears even after
		// settling, so no account is created.
		click(R.id.sign_up_done_button);
		assertEquals(string(R.string.oferta_agree_error), ShadowToast.getTextOfLatestToast());
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void stepsLeftBeforeTheirAnswersDoNotStopTheWizard() throws Exception {
		openSignUp();
		passwordAndName("abc12345");
		// Back while the email is checked on the server
		synchronized (servers) {
			// While the lock is held the email answer cannot arrive, so Back is pressed with the
			// check still pending.
			emailPhoneGender("new.user@mail.kz");
			click(R.id.back3_button);
		}
		// Once the late answer is delivered, the wizard must still show step 2 (the name field)
		// rather than jump ahead.
		settle();
		assertNotNull(view(R.id.name_line));
		click(R.id.next2_button);
		emailPhoneGender("new.user@mail.kz");
		waitFor(() -> view(R.id.birthdate_picker) != null);
		((DatePicker) view(R.id.birthdate_picker)).updateDate(1990, 4, 17);
		// the system recreates the wizard, with its steps on the back stack, while the areas load
		// (the stand-in answers once its lock is free)
		synchronized (servers) {
			// The test has no assertion here; it passes if the wizard, recreated while the town
			// request is pending, takes the late answer without throwing.
			click(R.id.next4_button);
			signUp.recreate();
		}
		settle();
	}

	private void openSignUp() throws Exception {
		// The news menu item on the home screen leads to the login screen here, and its register
		// button opens the wizard.
		startApp().findViewById(R.id.menu_news).performClick();
		follow(LoginActivity.class).findViewById(R.id.register_button).performClick();
		signUp = follow(SignUpActivity.class);
		// Lets the first step lay out before any field is typed into.
		idle();
	}

	/**
	 * Fills steps 1 and 2 with the name Иван Петров; the first test checks the first name on the
	 * logged-in account.
	 */
	private void passwordAndName(String password) {
		type(R.id.pass_line, password);
		type(R.id.conf_pass_line, password);
		click(R.id.next1_button);
		type(R.id.name_line, "Иван");
		type(R.id.surname_line, "Петров");
		click(R.id.next2_button);
	}

	/**
	 * Fills step 3 with a full ten-digit phone and the male button. The Next press leaves a server
	 * email check pending, so callers wait for step 4.
	 */
	private void emailPhoneGender(String email) {
		type(R.id.email_line, email);
		typePhone("7012345678");
		click(R.id.m_button);
		click(R.id.next3_button);
	}

	/** Presses Next on step 3 with that email; returns the email field's error, or null once step 4 opens. */
	private String nextWithEmail(String email) throws Exception {
		// Clears any earlier error so a message from a previous attempt is not taken as this
		// answer.
		field(R.id.email_line).setError(null);
		type(R.id.email_line, email);
		click(R.id.next3_button);
		// The || reads the email error only while the picker is absent.
		waitFor(() -> view(R.id.birthdate_picker) != null || error(R.id.email_line) != null);
		// The picker is tested first, so the email field is consulted only when step 4 has not
		// opened.
		return view(R.id.birthdate_picker) != null ? null : error(R.id.email_line);
	}

	/** Types a key and then the digits, as a user does: the first key becomes the "+7 (" mask. */
	private void typePhone(String digits) {
		// Appending one character at a time gives the field one key at a time, unlike type, which
		// replaces the whole text at once.
		for (char c : ("8" + digits).toCharArray()) field(R.id.phone_line).append(String.valueOf(c));
	}

	private void townsLoaded() throws Exception {
		// The spinner may exist before its adapter is set, so both are required.
		waitFor(() -> view(R.id.town_spinner) != null && ((Spinner) view(R.id.town_spinner)).getAdapter() != null);
	}

	private android.view.View view(int id) {
		return signUp.findViewById(id);
	}

	private EditText field(int id) {
		return (EditText) view(id);
	}

	private void type(int id, String text) {
		// Replaces the field's whole text; it does not append.
		field(id).setText(text);
	}

	private void click(int id) {
		// Idling after each press runs the main-looper work it posts, such as a step change,
		// before the next lookup; answers from the server still need waitFor.
		view(id).performClick();
		idle();
	}

	private String error(int id) {
		CharSequence e = field(id).getError();
		// Null when the field shows no error, so callers can assertNull.
		return e == null ? null : e.toString();
	}

	private String string(int id) {
		return signUp.getString(id);
	}

	private static void idle() {
		// Runs the main-looper tasks due now without moving the clock, so delayed tasks stay
		// queued.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
