/*
 * Tests rating a flight's services against the stub service, and then checks what the service
 * recorded in its JSON state. services() logs in, sets both share preferences and builds
 * ServiceActivity for the first flight. open() walks lst1 and lst2 to start EvaluationActivity.
 * Tests tap Good or Bad, the share links and the reasons screen, and then read "surveys" and
 * "tweets" from the state. detail() sets the static EvaluationActivity.satisfy and
 * ServiceActivity.SELECTED_SERVICE to open the reasons screen without that walk. Other tests cover
 * a stopped service, an already rated service and an expired session.
 */
package com.brarirel.activity;

import static com.brarirel.activity.TestSupport.start;
import static com.brarirel.activity.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarirel.model.EvaluationCause;
import com.brarirel.model.Service;
import com.brarirel.stubservice.FeedbackService;
import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Rating a flight's services Good or Bad, sharing on Facebook and Twitter and giving reasons, against the stub
 * service, as the seeded member TK123456789 on the first of her flights (TK1980).
 */
@RunWith(RobolectricTestRunner.class)
public class RateJobTest {

	FeedbackService service;

	@Before
	public void setUp() {
		// The service is kept for state() and stop().
		service = TestSupport.service();
	}

	@Test
	public void rateGoodAndBadShareOnFacebookAndGiveReasons() throws Exception {
		// With shares on, both share links are offered on the rating screen.
		ServiceActivity services = services(true).get();

		EvaluationActivity good = open(services, "Cabin", "Seat comfort");
		good.findViewById(R.id.btnNice).performClick();
		// popupDialog is assigned only when the rating response arrives, so its non-null value
		// marks the request done.
		waitUntil(() -> good.popupDialog != null);
		assertEquals("Thank you! You have won 250 miles for rating flight TK1980.",
				text(good.popupDialog, R.id.txtCongMes));
		// After a vote the chosen button is selected and both buttons are disabled, so a second
		// vote cannot be sent.
		assertTrue(good.btnNice.isSelected() && !good.btnNice.isEnabled() && !good.btnBad.isEnabled());
		good.popupDialog.dismiss();
		good.findViewById(R.id.txtFbShare).performClick();
		// The share link hides only once the share was recorded.
		waitUntil(() -> good.txtFbShare.getVisibility() == View.GONE);

		EvaluationActivity bad = open(services, "Catering", "Meal");
		bad.findViewById(R.id.btnBad).performClick();
		waitUntil(() -> bad.popupDialog != null);
		// A bad vote earns no miles, so the popup shows the plain thank-you string.
		assertEquals(bad.getString(R.string.mes_ty_for_evaluate), text(bad.popupDialog, R.id.txtCongMes));
		bad.popupDialog.findViewById(R.id.txtDetailSurvey).performClick();
		SurveyDetailActivity detail = start(SurveyDetailActivity.class, shadowOf(bad).getNextStartedActivity());
		waitUntil(() -> detail.lst.getAdapter() != null);
		// Items are EvaluationCause objects; "Cold meal" first is the cause the service records as
		// B301.
		assertEquals("Cold meal", ((EvaluationCause) detail.lst.getItemAtPosition(0)).getCause());
		detail.lst.performItemClick(null, 0, 0);
		((EditText) detail.findViewById(R.id.edOther)).setText("No vegetarian option");
		detail.findViewById(R.id.txtSend).performClick();
		waitUntil(() -> detail.popupDialog != null);
		detail.popupDialog.findViewById(R.id.txtHome).performClick();
		assertEquals(FlightActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// The surveys are listed in the order of the ratings: the good rating, then the bad one.
		JSONArray surveys = new JSONObject(service.state()).getJSONArray("surveys");
		assertEquals(2, surveys.length());
		JSONObject first = surveys.getJSONObject(0), second = surveys.getJSONObject(1);
		// The good rating records the Facebook share and the same 250 mil the popup announced.
		assertEquals("CAB001 true true 250", first.getString("serviceCode") + " " + first.getBoolean("positive")
				+ " " + first.getBoolean("facebookShare") + " " + first.getInt("mil"));
		// The bad rating records 0 mil, the single chosen cause code and the typed free text.
		assertEquals("CTR001 false 0 [\"B301\"] No vegetarian option", second.getString("serviceCode") + " "
				+ second.getBoolean("positive") + " " + second.getInt("mil") + " " + second.getJSONArray("causes")
				+ " " + second.getString("freeText"));
	}

	@Test
	public void aRatingTheServiceCannotTakeShowsTheGeneralErrorAndStaysOpen() {
		EvaluationActivity rating = open(services(true).get(), "Cabin", "Seat comfort");
		// The service is stopped after the screen opened, so only the vote's request fails.
		service.stop();
		rating.findViewById(R.id.btnNice).performClick();
		waitUntil(() -> !rating.pdialog.isShowing());
		assertEquals(rating.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
		// On failure both buttons stay enabled, so the vote can be retried.
		assertTrue(rating.btnNice.isEnabled() && rating.btnBad.isEnabled());
	}

	@Test
	public void aRatedServiceReopensLockedWithItsVoteAndWithoutTheShareMade() {
		ActivityController<ServiceActivity> controller = services(true);
		// Baggage delivery has no children, so tapping it in lst1 starts the rating screen
		// directly.
		EvaluationActivity rating = open(controller.get(), "Baggage delivery", null);
		rating.findViewById(R.id.btnBad).performClick();
		waitUntil(() -> rating.popupDialog != null);
		rating.popupDialog.dismiss();
		rating.findViewById(R.id.txtFbShare).performClick();
		waitUntil(() -> rating.txtFbShare.getVisibility() == View.GONE);

		// Pausing and resuming reloads the service list, so the reopened screen reflects the
		// recorded vote.
		controller.pause().resume();
		EvaluationActivity again = open(controller.get(), "Baggage delivery", null);
		// The reopened screen is locked with Bad selected. The reasons link is shown, Facebook is
		// gone because it was shared, and Twitter is still offered.
		assertFalse(again.btnNice.isEnabled() || again.btnBad.isEnabled() || again.btnNice.isSelected());
		assertTrue(again.btnBad.isSelected());
		assertEquals(View.VISIBLE, again.txtDetailSurvey.getVisibility());
		assertEquals(View.GONE, again.txtFbShare.getVisibility());
		assertEquals(View.VISIBLE, again.txtTwShare.getVisibility());
	}

	@Test
	public void aTweetIsRecordedOnlyWhenTwitterTookIt() throws Exception {
		EvaluationActivity rating = open(services(true).get(), "Cabin", "Seat comfort");
		rating.findViewById(R.id.btnNice).performClick();
		waitUntil(() -> rating.popupDialog != null);
		rating.popupDialog.dismiss();

		// a tweet that Twitter refuses (not signed for the app) records nothing
		rating.CONSUMER_KEY = "another app";
		rating.findViewById(R.id.txtTwShare).performClick();
		waitUntil(() -> !rating.pdialog.isShowing());
		JSONObject state = new JSONObject(service.state());
		assertEquals(0, state.getJSONArray("tweets").length());
		assertFalse(state.getJSONArray("surveys").getJSONObject(0).getBoolean("twitterShare"));
		// The link stays visible after the refusal so the share can be retried.
		assertEquals(View.VISIBLE, rating.txtTwShare.getVisibility());

		// Restoring the key from resources lets the retry go through.
		rating.CONSUMER_KEY = rating.getString(R.string.consumer_key);
		rating.findViewById(R.id.txtTwShare).performClick();
		waitUntil(() -> rating.txtTwShare.getVisibility() == View.GONE);
		state = new JSONObject(service.state());
		assertEquals(rating.getString(R.string.mes_share), state.getJSONArray("tweets").getJSONObject(0).getString("text"));
		assertTrue(state.getJSONArray("surveys").getJSONObject(0).getBoolean("twitterShare"));
	}

	@Test
	public void reasonsMustBeChosenAndAServiceWithoutReasonsSaysSo() {
		// Only the login and selected flight are needed here; shares stay off.
		services(false);
		// satisfy is a static flag, set here as the rating screen would leave it before opening
		// reasons.
		EvaluationActivity.satisfy = false;
		SurveyDetailActivity detail = detail("CAB001");
		waitUntil(() -> detail.lst.getAdapter() != null);
		// Sending with no reason selected is refused with a toast, and no request starts.
		detail.findViewById(R.id.txtSend).performClick();
		assertEquals(detail.getString(R.string.pls_select_survey_detail), ShadowToast.getTextOfLatestToast());
		assertFalse(detail.pdialog.isShowing());

		EvaluationActivity.satisfy = true;
		// ENT has no reasons, so the screen says so and its OK button finishes the screen.
		SurveyDetailActivity none = detail("ENT");
		waitUntil(() -> !none.pdialog.isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(none.getString(R.string.mes_no_survey_detail), text(dialog, R.id.txtContSurvey));
		dialog.findViewById(R.id.txtOk).performClick();
		assertTrue(none.isFinishing());
	}

	@Test
	public void anExpiredSessionGivesTheTimeoutDialog() {
		ActivityController<ServiceActivity> services = services(false);
		EvaluationActivity rating = open(services.get(), "Baggage delivery", null);
		// The session expires after the screens are open, so each one's next request meets the
		// timeout.
		ProjectPreferences.SavePreferencesString(rating, Util.SESSION_ID, "expired");

		// Resuming makes the services screen request again, which gives the first timeout dialog.
		services.pause().resume();
		assertTimeout(services.get());
		rating.findViewById(R.id.btnNice).performClick();
		assertTimeout(rating);
		assertTimeout(detail("BAG"));
	}

	/** Logs in, ticks (or not) the Facebook and Twitter shares as Settings keeps them, and picks the flight TK1980. */
	private static ActivityController<ServiceActivity> services(boolean shares) {
		FlightActivity home = TestSupport.home();
		// The share flags are written to the same preferences Settings uses, before the flight is
		// picked.
		ProjectPreferences.SavePreferencesBoolean(home, Util.LOCAL_FACEBOOK_SHARE, shares);
		ProjectPreferences.SavePreferencesBoolean(home, Util.LOCAL_TWITTER_SHARE, shares);
		ListView flights = (ListView) home.findViewById(R.id.lst);
		// The flight list loads asynchronously, so the wait lasts until it has at least one row.
		waitUntil(() -> flights.getAdapter() != null && flights.getAdapter().getCount() > 0);
		flights.performItemClick(null, 0, 0);
		ActivityController<ServiceActivity> controller = Robolectric
				.buildActivity(ServiceActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		waitUntil(() -> controller.get().lst1.getAdapter() != null);
		return controller;
	}

	/** Taps the service named top in lst1 and then, when given, its child named leaf in lst2. */
	private static EvaluationActivity open(ServiceActivity services, String top, String leaf) {
		waitUntil(() -> services.lst1.getAdapter() != null);
		// Items are found by name, so the test does not depend on list order.
		services.lst1.performItemClick(null, position(services.lst1.getAdapter(), top), 0);
		if (leaf != null) {
			services.lst2.performItemClick(null, position(services.lst2.getAdapter(), leaf), 0);
		}
		return start(EvaluationActivity.class, shadowOf(services).getNextStartedActivity());
	}

	private static int position(ListAdapter adapter, String name) {
		// This is a linear search returning the first item whose Service name matches; no match
		// fails the test with the name.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((Service) adapter.getItem(i)).getName().equals(name)) {
				return i;
			}
		}
		throw new AssertionError("no service " + name);
	}

	/** The reasons screen for the service with this code, as its rating's screen opens it. */
	private static SurveyDetailActivity detail(String code) {
		// The code doubles as the name, because only the code decides which reasons the screen
		// requests.
		Service s = new Service();
		s.setCode(code);
		s.setName(code);
		// SELECTED_SERVICE is static, so the reasons screen can be started with no intent.
		ServiceActivity.SELECTED_SERVICE = s;
		return start(SurveyDetailActivity.class, null);
	}

	private static void assertTimeout(Activity screen) {
		// The wait ends on a showing dialog that has txtOk, not on whichever dialog was created
		// last.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.txtOk) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.sesion_timaout), text(dialog, R.id.txtContSurvey));
		dialog.findViewById(R.id.txtOk).performClick();
		// The timeout dialog's OK sends the user back to Login.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		// Dismissing the dialog means a later assertTimeout cannot mistake it for its own dialog.
		dialog.dismiss();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
