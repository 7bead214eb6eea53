/*
 * Tests the past-flights screen and its ratings screen against the stub service. Ratings are
 * created directly through WS, and then the screens are opened through Robolectric and their list
 * rows are checked. Each screen is started from the intent its predecessor recorded. Rows are
 * built one at a time through the adapter and read for text, visibility and the face drawable. Two
 * tests check failure paths: an expired session must give the timeout dialog on both screens, and
 * recreating a screen while it loads must leave no progress dialog of the old instance showing.
 */
package com.brarirel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarirel.model.EvaluateResponse;
import com.brarirel.service.WS;
import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PastFlightJobTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Each test starts from the stub service that TestSupport.service() sets up, so ratings
		// from other tests do not leak in.
		TestSupport.service();
	}

	@Test
	public void ratedFlightShowsItsRatingsWithFacesReasonsAndMiles() {
		FlightActivity home = TestSupport.home();
		// Both ratings are on the same flight and date, so the past-flights list later shows a
		// single flight row.
		EvaluateResponse good = rate("TK1980", "02-12-2026 08:45", "CAB001", true, false);
		EvaluateResponse bad = rate("TK1980", "02-12-2026 08:45", "CTR001", false, false);
		// The reason codes go as one comma-separated string; the ratings row later shows them
		// resolved and joined with a comma and a space.
		assertEquals("00", new WS().sendSurveyDetail(app, session(), "EN", String.valueOf(bad.getSurveyId()),
				"B301,B302", "", "", "", "").getResultCode());

		home.findViewById(R.id.llPastFeed).performClick();
		// Robolectric only records the started intent, so the screen is started here from that
		// intent.
		PastFlightActivity past = TestSupport.start(PastFlightActivity.class, shadowOf(home).getNextStartedActivity());
		ListView flights = list(past);
		assertEquals(1, flights.getAdapter().getCount());
		// The row text is the flight number, the route, the day of the month and the localized
		// month string.
		assertEquals("TK1980 IST-LHR 2 " + past.getString(R.string.aralik), text(row(flights, 0), R.id.txtFlight));

		ListView ratings = ratingsOfFirst(past);
		assertEquals(2, ratings.getAdapter().getCount());
		View first = row(ratings, 0), second = row(ratings, 1);
		assertEquals("02-12-2026", text(first, R.id.txtActivityDate));
		assertEquals("Seat comfort", text(first, R.id.txtService));
		// face compares the resource id the background drawable was created from, not the drawable
		// object.
		assertEquals(R.drawable.nice, face(first));
		// The good rating won miles, so txtMil is shown with the exact value the service returned.
		assertEquals(View.VISIBLE, first.findViewById(R.id.txtMil).getVisibility());
		assertEquals(String.valueOf(good.getMil()), text(first, R.id.txtMil));
		assertEquals("Meal", text(second, R.id.txtService));
		assertEquals("Cold meal, Small portion", text(second, R.id.txtCause));
		assertEquals(R.drawable.bad, face(second));

		past.findViewById(R.id.txtNewFeedback).performClick();
		assertEquals(FlightActivity.class.getName(),
				shadowOf(past).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anotherFlightsRatingWinsNoMiles() {
		TestSupport.login("123456789", "1234");
		// A rating with the last flag set returns zero mil, and its row hides txtMil entirely
		// instead of showing 0.
		assertEquals(Long.valueOf(0), rate("TK1985", "20-12-2026 08:30", "ENT", true, true).getMil());
		PastFlightActivity past = TestSupport.start(PastFlightActivity.class, null);
		View only = row(ratingsOfFirst(past), 0);
		assertEquals(R.drawable.nice, face(only));
		assertEquals(View.GONE, only.findViewById(R.id.txtMil).getVisibility());
	}

	@Test
	public void anExpiredSessionShowsTheTimeoutDialog() {
		TestSupport.login("123456789", "1234");
		// Replacing the stored session id means the next request carries a session the stub treats
		// as expired.
		ProjectPreferences.SavePreferencesString(app, Util.SESSION_ID, "expired");
		PastFlightActivity past = TestSupport.start(PastFlightActivity.class, null);
		// The latest dialog is read only after the progress dialog closes, because until then the
		// latest dialog is the progress one.
		TestSupport.waitUntil(() -> !past.pdialog.isShowing());
		assertTimeoutShown(past);

		PastEvaluationActivity evaluations = TestSupport.start(PastEvaluationActivity.class, null);
		TestSupport.waitUntil(() -> !evaluations.pdialog.isShowing());
		assertTimeoutShown(evaluations);
	}

	@Test
	public void turningTheScreensWhileTheyLoadLeavesNoDialogOfTheOldOnes() {
		TestSupport.login("123456789", "1234");
		rate("TK1980", "02-12-2026 08:45", "CAB001", true, false);
		// the requests wait until runAll, so the screens turn while they load
		PausedExecutorService requests = new PausedExecutorService();
		// AsyncTasks now queue on this executor until runAll, so the screen is still loading when
		// it is recreated.
		ShadowPausedAsyncTask.overrideExecutor(requests);
		ActivityController<PastFlightActivity> flights = Robolectric.buildActivity(PastFlightActivity.class).setup();
		PastFlightActivity before = flights.get();
		// recreate replaces the instance while its request is still queued; the old instance's
		// pdialog must not stay showing.
		flights.recreate();
		assertFalse(before.pdialog.isShowing());
		// This runs the queued requests, including the one the new instance started.
		requests.runAll();

		// After recreate, flights.get() returns the new instance, whose list holds the loaded
		// flight.
		list(flights.get()).performItemClick(null, 0, 0);
		ActivityController<PastEvaluationActivity> ratings = Robolectric.buildActivity(
				PastEvaluationActivity.class, shadowOf(flights.get()).getNextStartedActivity()).setup();
		PastEvaluationActivity old = ratings.get();
		ratings.recreate();
		assertFalse(old.pdialog.isShowing());
		requests.runAll();
		// Only the single rating made above exists, so the recreated ratings screen lists one row.
		assertEquals(1, list(ratings.get()).getAdapter().getCount());
	}

	private EvaluateResponse rate(String flight, String date, String service, boolean good, boolean freeFlight) {
		// This sends one rating with the stored session. good sets the vote and freeFlight fills a
		// later flag; the response carries the survey id and mil.
		return new WS().evaluateSurvey(app, session(), "EN", "", "", "", "", "EC", flight, null, null, date,
				service, good, false, false, freeFlight, "Ayse Yilmaz");
	}

	private String session() {
		return ProjectPreferences.LoadPreferencesString(app, Util.SESSION_ID);
	}

	private static ListView list(Activity activity) {
		ListView lst = (ListView) activity.findViewById(R.id.lst);
		// The adapter is set only after the screen's request finishes, so callers wait until it is
		// non-null.
		TestSupport.waitUntil(() -> lst.getAdapter() != null);
		return lst;
	}

	/** Taps the first past flight and returns the list of its ratings. */
	private static ListView ratingsOfFirst(PastFlightActivity past) {
		list(past).performItemClick(null, 0, 0);
		Intent next = shadowOf(past).getNextStartedActivity();
		return list(TestSupport.start(PastEvaluationActivity.class, next));
	}

	private static View row(ListView lst, int position) {
		// A null convertView makes the adapter inflate a fresh row, so the row can be checked
		// without laying out the ListView.
		return lst.getAdapter().getView(position, null, lst);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int face(View row) {
		return shadowOf(row.findViewById(R.id.imgFace).getBackground()).getCreatedFromResId();
	}

	private static void assertTimeoutShown(Activity activity) {
		// Both screens show their messages in a dialog whose txtContSurvey holds the text.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.sesion_timaout),
				((TextView) dialog.findViewById(R.id.txtContSurvey)).getText().toString());
	}
}
