/*
 * Drives the sign-up screens under Robolectric against the stub service. Helpers fill NewMember1,
 * 2 and 3 and part of NewMember4, each opened from the intent the previous screen queued, and send
 * taps the become-a-member button and returns the answer dialog. The draft is kept encrypted in
 * preferences under create_member, so draft decrypts it with R.string.crypto_seed to check what
 * each screen saved. member reads back what the stub stored, and choose, type, text, assertRefused
 * and next are shared with UpdateMemberJobTest.
 */
package com.brarirel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brarirel.stubservice.FeedbackService;
import com.brarirel.util.Crypto;
import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** A new user becomes a member through NewMember1..4 and FfProgramActivity. */
@RunWith(RobolectricTestRunner.class)
public class NewMemberJobTest {

	@Before
	public void setUp() {
		TestSupport.service();
	}

	@Test
	public void newUserFillsTheFourScreensChoosesTwoProgrammesAndLogsIn() throws Exception {
		// An empty number field leaves the new number to the service, whose answer carries it.
		NewMember4Activity nm4 = fillFourScreens("");
		// the seat saved by the back key, then chosen anew before the programmes, is the new one
		back(nm4);
		// Row 0 replaces the seat picked from row 1 in fillFourScreens; the stored seat code must
		// be the row-0 one.
		choose(nm4.findViewById(R.id.txtSeatPreference), 0);
		nm4.findViewById(R.id.txtFfPrograms).performClick();
		FfProgramActivity ff = next(nm4, FfProgramActivity.class);
		TestSupport.waitUntil(() -> !ff.pdialog.isShowing());
		// The first programme group's first two children are ticked in order; the stored list is
		// their codes, each followed by a comma.
		ViewGroup starAlliance = (ViewGroup) ff.llParent.getChildAt(0).findViewById(R.id.llChilds);
		starAlliance.getChildAt(0).findViewById(R.id.ck).performClick();
		starAlliance.getChildAt(1).findViewById(R.id.ck).performClick();
		ff.findViewById(R.id.txtContinue).performClick();
		assertTrue(ff.isFinishing());
		// FfProgramActivity finishing does not resume nm4 here, so onResume is called directly to
		// pick up the chosen programmes.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(nm4);

		Dialog answer = send(nm4);
		String message = ((TextView) answer.findViewById(R.id.txtContSurvey)).getText().toString();
		// The new number is whatever follows the eight characters of "TK No : " in the answer,
		// trimmed.
		String tkNo = message.substring(message.indexOf("TK No : ") + 8).trim();
		answer.findViewById(R.id.txtOk).performClick();
		// OK on the success dialog leads to Login.
		assertEquals(Login.class.getName(), shadowOf(nm4).getNextStartedActivity().getComponent().getClassName());

		JSONObject member = member(tkNo);
		JSONObject details = member.getJSONObject("details");
		assertEquals("Kaya", details.getString("D_OUT_SURNAME"));
		// The stub holds the birth date as day.month.year, though the screen showed
		// year-month-day.
		assertEquals("12.05.1990", details.getString("D_OUT_BIRTH_DATE"));
		assertEquals("KDK", details.getString("D_OUT_PRIMARY_DISTRICT"));
		assertEquals("W", details.getString("D_OUT_SEAT_PREF"));
		assertEquals("deniz@example.com", details.getString("D_OUT_PRIMARY_EMAIL_ADDR"));
		assertEquals("LON", details.getString("D_OUT_ PRIMARY_CITY1"));
		assertEquals("LH,UA,", member.getJSONObject("profile").getString("ffpPrograms"));

		// Logs in with the number less its first two characters and the PIN chosen on the first
		// screen.
		PersonalInfoActivity info = UpdateMemberJobTest.personalInfo(tkNo.substring(2), "246810");
		assertTrue(ProjectPreferences.LoadPreferencesString(info, Util.MEMBER_DETAILS).contains("Kaya"));
		// the SMS "Yes" of NewMember2 shows on the update's second screen
		UpdateMember2Activity um2 = UpdateMemberJobTest.secondScreen(info, "246810");
		assertEquals(um2.getString(R.string.yes), text(um2, R.id.txtWantSms));
	}

	@Test
	public void theDraftIsKeptEncryptedAndRestoredWhenGoingBack() throws Exception {
		NewMember4Activity nm4 = fillFourScreens("");
		// The stored draft is not plain JSON text, since it does not begin with "{".
		assertFalse(ProjectPreferences.LoadPreferencesString(nm4, "create_member").startsWith("{"));
		JSONObject draft = draft(nm4);
		// With an empty number field, the draft's memberId is only the two-letter prefix.
		assertEquals("TK", draft.getString("memberId"));
		assertEquals("IST", draft.getString("city"));
		assertEquals("T", draft.getString("want_mail_for_ms_news"));

		// Starting NewMember2 with no intent restores its fields from the draft.
		NewMember2Activity back2 = TestSupport.start(NewMember2Activity.class, null);
		assertEquals("deniz@example.com", text(back2, R.id.edEmail));
		assertEquals("Istanbul", text(back2, R.id.txtCity));
		// going on from the restored screen keeps the restored choices
		back2.findViewById(R.id.txtContinue).performClick();
		// Continuing without changes writes the same draft again.
		assertEquals(draft.toString(), draft(back2).toString());
		NewMember3Activity back3 = TestSupport.start(NewMember3Activity.class, null);
		// ckMsNews was ticked in fillFourScreens and ckMsCampaign never was.
		assertTrue(back3.ckMsNews.isChecked());
		assertFalse(back3.ckMsCampaign.isChecked());

		// the back key saves the fourth screen, and a restored one saves the same again
		back(nm4);
		draft = draft(nm4);
		// favoriteCities holds the code of the city picked from row 1.
		assertEquals("LON", draft.getString("favoriteCities"));
		assertFalse(draft.getString("seatPreferanceCode").isEmpty());
		NewMember4Activity back4 = TestSupport.start(NewMember4Activity.class, null);
		back(back4);
		// A restored NewMember4 saved again leaves the draft unchanged.
		assertEquals(draft.toString(), draft(back4).toString());
	}

	@Test
	public void withoutTheFirstScreensListsTheCountryPickersOpenNothing() {
		// the first screen's lists failed to load
		NewMember1Activity.MAP = new HashMap<String, Object>();
		// With MAP emptied, tapping either country field shows no dialog.
		NewMember2Activity nm2 = TestSupport.start(NewMember2Activity.class, null);
		nm2.findViewById(R.id.txtCountry).performClick();
		nm2.findViewById(R.id.txtGsmCountry).performClick();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void theScreensRefuseMissingOrWrongFieldsAndSendNothing() {
		NewMember1Activity nm1 = openFirstScreen();
		// With everything empty the title is refused first, but a wrong non-empty number such as
		// "1234" is refused before the still-missing title.
		assertRefused(nm1, R.string.mes_enter_title);
		type(nm1, R.id.edTkNo, "1234");
		assertRefused(nm1, R.string.mes_enter_tkno);
		type(nm1, R.id.edTkNo, "");
		// With the number cleared, the filled screen is refused only for the identity number once
		// that is blanked.
		fillFirstScreen(nm1, "");
		type(nm1, R.id.edIdentityNo, "");
		assertRefused(nm1, R.string.mes_enter_identity_no);
		type(nm1, R.id.edIdentityNo, "34567890123");
		// A four-digit PIN is refused; six digits that differ from the repeat field get the
		// same-PIN message.
		type(nm1, R.id.edPinCode, "2468");
		assertRefused(nm1, R.string.mes_enter_pin_code);
		type(nm1, R.id.edPinCode, "246811");
		assertRefused(nm1, R.string.mes_enter_same_pincode);

		NewMember2Activity nm2 = TestSupport.start(NewMember2Activity.class, null);
		// In a fresh test there is no draft, so the empty address type is the first check.
		assertRefused(nm2, R.string.mes_enter_address_type);
		fillSecondScreen(nm2);
		// Text without @ fails EmailValidator's pattern; a valid address that differs from the
		// repeat field fails the match check.
		type(nm2, R.id.edEmail, "deniz.example.com");
		assertRefused(nm2, R.string.not_valid_email);
		type(nm2, R.id.edEmail, "deniz@example.org");
		assertRefused(nm2, R.string.mes_email_must_same);
		// Choosing another country reloads and empties the city list, so the city check comes
		// back.
		choose(nm2.findViewById(R.id.txtCountry), 1);
		TestSupport.waitUntil(() -> !nm2.pdialog.isShowing());
		assertEquals("", text(nm2, R.id.txtCity));
		assertRefused(nm2, R.string.mes_enter_city);
		// Nothing carrying the entered first name reached the stub.
		assertFalse(FeedbackService.startShared().state().contains("Deniz"));
	}

	@Test
	public void aNumberAlreadyTakenIsRefusedByTheService() throws Exception {
		// The stub's existing member number is refused by the service.
		NewMember4Activity nm4 = fillFourScreens("123456789");
		Dialog answer = send(nm4);
		answer.findViewById(R.id.txtOk).performClick();
		assertFalse(answer.isShowing());
		// OK on the refusal only closes the dialog, and no screen starts.
		assertNull(shadowOf(nm4).getNextStartedActivity());
		assertFalse(FeedbackService.startShared().state().contains("Deniz"));
	}

	// --- the user's steps ---

	private static NewMember1Activity openFirstScreen() {
		Login login = TestSupport.start(Login.class, null);
		login.findViewById(R.id.btnNewMember).performClick();
		NewMember1Activity nm1 = next(login, NewMember1Activity.class);
		// NewMember1 loads its lists on opening, so fields are filled only after its progress
		// dialog closes.
		TestSupport.waitUntil(() -> !nm1.pdialog.isShowing());
		return nm1;
	}

	private static void fillFirstScreen(NewMember1Activity nm1, String number) {
		type(nm1, R.id.edTkNo, number);
		choose(nm1.findViewById(R.id.txtTitle), 0);
		type(nm1, R.id.edFirstName, "Deniz");
		type(nm1, R.id.edSurname, "Kaya");
		nm1.findViewById(R.id.txtBirthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from 0, so month 4 shows as 05 in the field.
		picker.updateDate(1990, 4, 12);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1990-05-12", text(nm1, R.id.txtBirthday));
		choose(nm1.findViewById(R.id.txtIsTcMember), 0);
		// Row 0 of txtIsTcMember makes the identity number field visible.
		assertEquals(View.VISIBLE, nm1.findViewById(R.id.edIdentityNo).getVisibility());
		type(nm1, R.id.edIdentityNo, "34567890123");
		choose(nm1.findViewById(R.id.txtLang), 1);
		type(nm1, R.id.edPinCode, "246810");
		type(nm1, R.id.edPinCodeAgain, "246810");
		type(nm1, R.id.edSecQuestion, "Favourite colour?");
		type(nm1, R.id.edSecAnswer, "Blue");
	}

	private static void fillSecondScreen(NewMember2Activity nm2) {
		choose(nm2.findViewById(R.id.txtAddressType), 0);
		type(nm2, R.id.edAddress, "Moda Cad. No: 1");
		type(nm2, R.id.edZipCode, "34710");
		choose(nm2.findViewById(R.id.txtCountry), 0);
		// Each country or city choice loads the next list; the waits let the city list, then the
		// district list, arrive.
		TestSupport.waitUntil(() -> !nm2.pdialog.isShowing());
		choose(nm2.findViewById(R.id.txtCity), 0);
		TestSupport.waitUntil(() -> !nm2.pdialog.isShowing());
		choose(nm2.findViewById(R.id.txtDistrict), 0);
		choose(nm2.findViewById(R.id.txtTelCountry), 0);
		type(nm2, R.id.edTelCode, "216");
		type(nm2, R.id.edTel, "5550303");
		choose(nm2.findViewById(R.id.txtGsmCountry), 0);
		type(nm2, R.id.edGsmCode, "532");
		type(nm2, R.id.edGsm, "5550304");
		choose(nm2.findViewById(R.id.txtWantSms), 0);
		type(nm2, R.id.edEmail, "deniz@example.com");
		type(nm2, R.id.edEmailAgain, "deniz@example.com");
	}

	/** Fills NewMember1..3 and the seat and a favourite city on NewMember4, which it returns. */
	private static NewMember4Activity fillFourScreens(String number) {
		NewMember1Activity nm1 = openFirstScreen();
		fillFirstScreen(nm1, number);
		nm1.findViewById(R.id.txtContinue).performClick();
		NewMember2Activity nm2 = next(nm1, NewMember2Activity.class);
		fillSecondScreen(nm2);
		nm2.findViewById(R.id.txtContinue).performClick();
		NewMember3Activity nm3 = next(nm2, NewMember3Activity.class);
		nm3.ckMsNews.performClick();
		nm3.findViewById(R.id.txtContinue).performClick();
		NewMember4Activity nm4 = next(nm3, NewMember4Activity.class);
		choose(nm4.findViewById(R.id.txtSeatPreference), 1);
		choose(nm4.findViewById(R.id.txtCity1), 1);
		return nm4;
	}

	/** Taps Become a member and returns the dialog with the service's answer. */
	private static Dialog send(NewMember4Activity nm4) {
		nm4.findViewById(R.id.txtBeMember).performClick();
		// The answer dialog is read only after the call ends, which closes pdialog.
		TestSupport.waitUntil(() -> !nm4.pdialog.isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static void back(Activity activity) {
		// Calls onKeyDown directly, so only the key-down event reaches the screen, which saves the
		// draft.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static JSONObject draft(Activity activity) throws Exception {
		// A draft written with another seed makes decrypt throw.
		return new JSONObject(Crypto.decrypt(activity.getString(R.string.crypto_seed),
				ProjectPreferences.LoadPreferencesString(activity, "create_member")));
	}

	/** The member the stub service holds under that number, or null. */
	static JSONObject member(String tkNo) throws Exception {
		// Parses the stub's whole state on each call and matches D_OUT_FFID against the full
		// number, prefix included.
		JSONArray all = new JSONObject(FeedbackService.startShared().state()).getJSONArray("members");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getJSONObject("details").getString("D_OUT_FFID").equals(tkNo)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	// --- small helpers, also used by UpdateMemberJobTest ---

	/** Taps the field, ticks the given row of the choice dialog it opens and presses OK. */
	static void choose(View field, int row) {
		field.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Ticks the row, presses OK, then idles the looper so the field shows the choice before
		// returning.
		dialog.getListView().setItemChecked(row, true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the screen's continue button: the toast names the missing field and no screen opens. */
	static void assertRefused(Activity activity, int message) {
		activity.findViewById(R.id.txtContinue).performClick();
		assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity also consumes any queued start, and there must be none.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Consumes the queued intent, checks its target class and starts that activity with the
		// same intent so its extras arrive.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return TestSupport.start(type, intent);
	}
}
