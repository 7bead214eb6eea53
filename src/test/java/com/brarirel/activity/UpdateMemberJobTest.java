/*
 * Robolectric tests of the update-member flow, run against the stub service reseeded before each
 * test. personalInfo logs a seeded member in and opens PersonalInfoActivity from the home screen's
 * side menu. secondScreen passes UpdateMember1 with the PIN and a security question and waits for
 * the districts to load. send taps the last screen's button and returns the dialog holding the
 * service's answer. The first test walks all four screens and FfProgramActivity, then logs in
 * again to see the changes; the other two check field refusals and an update refused for a spoiled
 * session.
 */
package com.brarirel.activity;

import static com.brarirel.activity.NewMemberJobTest.assertRefused;
import static com.brarirel.activity.NewMemberJobTest.choose;
import static com.brarirel.activity.NewMemberJobTest.next;
import static com.brarirel.activity.NewMemberJobTest.text;
import static com.brarirel.activity.NewMemberJobTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarirel.stubservice.FeedbackService;
import com.brarirel.util.Crypto;
import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A member sees the personal details and updates them through UpdateMember1..4. */
@RunWith(RobolectricTestRunner.class)
public class UpdateMemberJobTest {

	@Before
	public void setUp() {
		TestSupport.service();
	}

	@Test
	public void memberChangesEmailAndCityAndSeesTheNewEmailAfterLoggingInAgain() throws Exception {
		PersonalInfoActivity info = personalInfo();
		assertEquals("mehmet@example.com", text(info, R.id.txtEmail));
		assertEquals("Mehmet Demir", text(info, R.id.txtNameBig));

		// The private secondScreen also asserts that the member's city starts as Ankara.
		UpdateMember2Activity um2 = secondScreen(info);
		// the member's own country again lists its city's districts once
		choose(um2.findViewById(R.id.txtCountry), 0);
		// Choosing the country reloads the lists through the service, so each choice waits for the
		// progress dialog before the next step.
		TestSupport.waitUntil(() -> !um2.pdialog.isShowing());
		um2.findViewById(R.id.txtDistrict).performClick();
		AlertDialog districts = (AlertDialog) ShadowDialog.getLatestDialog();
		// Exactly two districts: choosing the country again lists the city's districts once, not
		// twice.
		assertEquals(2, districts.getListView().getCount());
		districts.dismiss();
		type(um2, R.id.edEmail, "mehmet.demir@example.com");
		type(um2, R.id.edEmailAgain, "mehmet.demir@example.com");
		// City 0 and district 1 come back after the next login as IST and BSK in MEMBER_DETAILS.
		choose(um2.findViewById(R.id.txtCity), 0);
		TestSupport.waitUntil(() -> !um2.pdialog.isShowing());
		choose(um2.findViewById(R.id.txtDistrict), 1);
		// Continuing stores the draft as the encrypted update_member preference, which the test
		// decrypts with the app's crypto_seed string.
		um2.findViewById(R.id.txtContinue).performClick();
		// the phone codes the member did not pick again are sent as shown
		JSONObject draft = new JSONObject(Crypto.decrypt(um2.getString(R.string.crypto_seed),
				ProjectPreferences.LoadPreferencesString(um2, "update_member")));
		assertEquals("+90", draft.getString("telCountry"));
		assertEquals("+90", draft.getString("mobileTelCountry"));
		UpdateMember3Activity um3 = next(um2, UpdateMember3Activity.class);
		// The third screen is passed unchanged; the fourth shows the stored seat preference,
		// Aisle.
		um3.findViewById(R.id.txtContinue).performClick();
		UpdateMember4Activity um4 = next(um3, UpdateMember4Activity.class);
		assertEquals("Aisle", text(um4, R.id.txtSeatPreference));
		um4.findViewById(R.id.txtFfPrograms).performClick();
		FfProgramActivity ff = next(um4, FfProgramActivity.class);
		// Waits for the programme list, then ticks the second child of the first group's llChilds;
		// the service later stores that choice as "UA,".
		TestSupport.waitUntil(() -> !ff.pdialog.isShowing());
		((ViewGroup) ff.llParent.getChildAt(0).findViewById(R.id.llChilds)).getChildAt(1).findViewById(R.id.ck).performClick();
		ff.findViewById(R.id.txtContinue).performClick();

		Dialog answer = send(um4);
		answer.findViewById(R.id.txtOk).performClick();
		// OK on the answer opens Login, so the member must log in again before the new details can
		// be read.
		assertEquals(Login.class.getName(), shadowOf(um4).getNextStartedActivity().getComponent().getClassName());

		PersonalInfoActivity again = personalInfo();
		assertEquals("mehmet.demir@example.com", text(again, R.id.txtEmail));
		JSONObject details = new JSONObject(ProjectPreferences.LoadPreferencesString(again, Util.MEMBER_DETAILS));
		assertEquals("IST", details.getString("D_OUT_PRIMARY_CITY"));
		assertEquals("BSK", details.getString("D_OUT_PRIMARY_DISTRICT"));
		// the favourite city shown on the fourth screen goes back unchanged
		assertEquals("IST", details.getString("D_OUT_ PRIMARY_CITY1"));
		// The service keeps the ticked programme codes as one string, each code followed by a
		// comma.
		assertEquals("UA,", NewMemberJobTest.member("TK987654321").getJSONObject("profile").getString("ffpPrograms"));
	}

	@Test
	public void theScreensRefuseMissingOrWrongFields() {
		PersonalInfoActivity info = personalInfo();
		info.findViewById(R.id.txtUpdateInfo).performClick();
		UpdateMember1Activity um1 = next(info, UpdateMember1Activity.class);
		TestSupport.waitUntil(() -> !um1.pdialog.isShowing());
		assertEquals("Mr.", text(um1, R.id.txtTitle));
		assertEquals("1978-09-03", text(um1, R.id.txtBirthday));
		// assertRefused expects the named message when continuing: first with no PIN, then with
		// the mismatched PINs 4321 and 4320.
		assertRefused(um1, R.string.mes_enter_pin_code);
		type(um1, R.id.edPinCode, "4321");
		type(um1, R.id.edPinCodeAgain, "4320");
		assertRefused(um1, R.string.mes_enter_same_pincode);

		// A fresh login gives a clean second screen; with no district chosen, that refusal comes
		// first, so the district is set before the email checks.
		UpdateMember2Activity um2 = secondScreen(personalInfo());
		assertRefused(um2, R.string.mes_enter_district);
		choose(um2.findViewById(R.id.txtDistrict), 0);
		type(um2, R.id.edEmail, "");
		assertRefused(um2, R.string.mes_enter_email);
		type(um2, R.id.edEmail, "mehmet@example");
		// An address with no dot in its domain part is refused as not valid, and matching
		// addresses are required after that.
		assertRefused(um2, R.string.not_valid_email);
		type(um2, R.id.edEmail, "mehmet@example.com");
		type(um2, R.id.edEmailAgain, "demir@example.com");
		assertRefused(um2, R.string.mes_email_must_same);
	}

	@Test
	public void anUpdateTheServiceRefusesShowsItsMessage() {
		UpdateMember2Activity um2 = secondScreen(personalInfo());
		choose(um2.findViewById(R.id.txtDistrict), 0);
		type(um2, R.id.edEmail, "mehmet.demir@example.com");
		type(um2, R.id.edEmailAgain, "mehmet.demir@example.com");
		um2.findViewById(R.id.txtContinue).performClick();
		UpdateMember3Activity um3 = next(um2, UpdateMember3Activity.class);
		um3.findViewById(R.id.txtContinue).performClick();
		UpdateMember4Activity um4 = next(um3, UpdateMember4Activity.class);
		// Overwriting SESSION_ID makes the service refuse the update; the dialog must then show
		// the service's own message, not general_error.
		ProjectPreferences.SavePreferencesString(um4, Util.SESSION_ID, "expired");

		Dialog answer = send(um4);
		String message = ((TextView) answer.findViewById(R.id.txtContSurvey)).getText().toString();
		assertFalse(message.isEmpty() || message.equals(um4.getString(R.string.general_error)));
		answer.findViewById(R.id.txtOk).performClick();
		assertFalse(answer.isShowing());
		// After OK nothing is started, and the service state holds none of the new address.
		assertNull(shadowOf(um4).getNextStartedActivity());
		assertFalse(FeedbackService.startShared().state().contains("mehmet.demir"));
	}

	/** Logs the seeded member TK987654321 in and opens the side menu's personal information row. */
	private static PersonalInfoActivity personalInfo() {
		return personalInfo("987654321", "4321");
	}

	/** Logs the member in and opens the side menu's personal information row. */
	static PersonalInfoActivity personalInfo(String number, String pin) {
		Login login = TestSupport.login(number, pin);
		FlightActivity home = next(login, FlightActivity.class);
		// The side menu is used only once the home screen's progress dialog has closed.
		TestSupport.waitUntil(() -> !home.pdialog.isShowing());
		home.menu.findViewById(R.id.llPersInfo).performClick();
		return next(home, PersonalInfoActivity.class);
	}

	private static UpdateMember2Activity secondScreen(PersonalInfoActivity info) {
		UpdateMember2Activity um2 = secondScreen(info, "4321");
		assertEquals("Ankara", text(um2, R.id.txtCity));
		return um2;
	}

	/** From personal information, passes the first update screen with the member's PIN. */
	static UpdateMember2Activity secondScreen(PersonalInfoActivity info, String pin) {
		info.findViewById(R.id.txtUpdateInfo).performClick();
		UpdateMember1Activity um1 = next(info, UpdateMember1Activity.class);
		TestSupport.waitUntil(() -> !um1.pdialog.isShowing());
		type(um1, R.id.edPinCode, pin);
		type(um1, R.id.edPinCodeAgain, pin);
		type(um1, R.id.edSecQuestion, "City of your birth?");
		type(um1, R.id.edSecAnswer, "Izmir");
		um1.findViewById(R.id.txtContinue).performClick();
		UpdateMember2Activity um2 = next(um1, UpdateMember2Activity.class);
		// Waits for districtList as well as the dialog, because the district checks need the
		// loaded list.
		TestSupport.waitUntil(() -> um2.districtList != null && !um2.pdialog.isShowing());
		return um2;
	}

	private static Dialog send(UpdateMember4Activity um4) {
		um4.findViewById(R.id.txtBeMember).performClick();
		// pdialog is null until the send begins, hence the null check; the latest dialog is then
		// the service's answer.
		TestSupport.waitUntil(() -> um4.pdialog != null && !um4.pdialog.isShowing());
		return ShadowDialog.getLatestDialog();
	}
}
