/*
 * Drives FlightActivity and the screens it opens under Robolectric, against the stub service that
 * TestSupport starts. The tests cover a member's own flights, a search for another flight through
 * AirportActivity, the date picker and FreeFlightActivity, the side menu and logout, refused
 * searches, a member with no flights, and an expired session. The tests share static state on
 * FlightActivity and Util, so setUp clears it before each test. Background loads are awaited with
 * TestSupport.waitUntil. Small helpers read rows and texts and consume the next started activity.
 */
package com.brarirel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarirel.service.WS;
import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlightJobTest {

	@Before
	public void setUp() {
		TestSupport.service();
		// A stale airports list left by an earlier test would satisfy the waits on airports !=
		// null before this test's own load.
		FlightActivity.airports = null;
		// The first test asserts the flag false after a member's own flight, so it must start
		// false.
		Util.IS_FREE_FLIGHT = false;
	}

	@Test
	public void memberPicksOwnOrAnotherFlightAndLogsOutFromTheMenu() {
		// Login's queued intent is replayed so that FlightActivity gets its extras, such as flmes.
		Intent fromLogin = shadowOf(TestSupport.login("123456789", "1234")).getNextStartedActivity();
		ActivityController<FlightActivity> controller = Robolectric.buildActivity(FlightActivity.class, fromLogin).setup();
		FlightActivity home = controller.get();
		// The flmes message must appear in one of the shown message dialogs.
		assertTrue(shownMessages().contains(fromLogin.getStringExtra("flmes")));
		ListView lst = (ListView) home.findViewById(R.id.lst);
		// The list adapter and the static airports list both come from background loads, and the
		// search steps below need the airports.
		TestSupport.waitUntil(() -> lst.getAdapter() != null && FlightActivity.airports != null);
		assertEquals(3, lst.getAdapter().getCount());
		// A row reads flight number, origin-destination, day number, then the R.string.aralik
		// text.
		assertEquals("TK1980 IST-LHR 2 " + home.getString(R.string.aralik), row(lst, 0));

		// one of the member's own flights
		lst.performItemClick(null, 0, 0);
		// Tapping one of the member's own rows opens ServiceActivity, sets the static flight
		// number and leaves the free-flight flag false.
		assertStarted(home, ServiceActivity.class);
		assertEquals("TK1980", Util.FLIGHT_NUMBER);
		assertEquals(false, Util.IS_FREE_FLIGHT);

		// another flight: origin and destination from AirportActivity, then the date
		// a typed lower-case "i" is upper-cased as the airports' names are
		pickAirport(home, R.id.txtOrigin, "ist", 2);
		// The origin search text matches two airports; this one matches one.
		pickAirport(home, R.id.txtDestination, "heath", 1);
		// The chosen airports are checked only after a pause and resume, the point at which the
		// screen shows them.
		controller.pause().resume();
		assertEquals("Istanbul Airport", text(home, R.id.txtOrigin));
		assertEquals("Heathrow", text(home, R.id.txtDestination));
		home.findViewById(R.id.txtDate).performClick();
		// updateDate counts months from 0, so month 11 comes back as 12 in the activityDate extra,
		// in day-month-year order.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2026, 11, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the date callback queued by OK before the search is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.btnInfo).performClick();
		// The search intent is kept so that FreeFlightActivity can be opened from it by hand.
		Intent search = shadowOf(home).getNextStartedActivity();
		assertEquals("20-12-2026", search.getStringExtra("activityDate"));

		ActivityController<FreeFlightActivity> freeScreen = Robolectric.buildActivity(FreeFlightActivity.class, search).setup();
		FreeFlightActivity free = freeScreen.get();
		ListView found = (ListView) free.findViewById(R.id.lst);
		// Search results also load in the background.
		TestSupport.waitUntil(() -> found.getAdapter() != null);
		assertEquals(2, found.getAdapter().getCount());
		// Row 0 is another flight on the same route; row 1 is the one tapped below.
		assertEquals("TK1985 IST-LHR 20 " + home.getString(R.string.aralik), row(found, 0));
		found.performItemClick(null, 1, 0);
		assertStarted(free, ServiceActivity.class);
		assertEquals("TK1971", Util.FLIGHT_NUMBER);
		// A flight chosen from a search sets the free-flight flag, unlike a member's own flight.
		assertEquals(true, Util.IS_FREE_FLIGHT);
		free.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The result screen is torn down so that the side-menu steps act on home alone.
		freeScreen.pause().stop().destroy();

		// the side menu: the member, its rows, and logout
		home.findViewById(R.id.btnUser).performClick();
		// btnUser opens the side menu, and its logout row being visible shows that the menu is
		// open.
		assertEquals(View.VISIBLE, home.findViewById(R.id.llLogout).getVisibility());
		assertEquals("Ayse Yilmaz", text(home, R.id.txtUser));
		assertEquals("TK123456789", text(home, R.id.txtTkNo));
		home.findViewById(R.id.llPastFeed).performClick();
		assertStarted(home, PastFlightActivity.class);
		// The session id is read before logout so that afterwards the test can check the service
		// no longer accepts it.
		String session = ProjectPreferences.LoadPreferencesString(home, Util.SESSION_ID);
		home.findViewById(R.id.llLogout).performClick();
		// the logout runs on the screen whose menu was used, not on the closed search result
		assertSame(home, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		// Logout reaches Login only after its background call ends.
		TestSupport.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertStarted(home, Login.class);
		// Reusing the saved session after logout gets result code "01" from the stub.
		assertEquals("01", new WS().getMemberFlights(home, session, "EN", "", "", "", "").getResultCode());
	}

	@Test
	public void searchRefusesAMissingOriginDestinationOrDate() {
		// An airport can be set as origin only once the airports have loaded.
		FlightActivity home = TestSupport.home();
		TestSupport.waitUntil(() -> FlightActivity.airports != null);
		home.findViewById(R.id.btnInfo).performClick();
		assertEquals(home.getString(R.string.mes_enter_origin), ShadowToast.getTextOfLatestToast());
		// Origin and destination are set straight on FlightActivity's static fields, without
		// AirportActivity; each tap toasts the first missing input, in the order origin,
		// destination, date.
		FlightActivity.originAirport = FlightActivity.airports.get(0);
		home.findViewById(R.id.btnInfo).performClick();
		assertEquals(home.getString(R.string.mes_enter_dest), ShadowToast.getTextOfLatestToast());
		FlightActivity.destinationAirport = FlightActivity.airports.get(5);
		home.findViewById(R.id.btnInfo).performClick();
		assertEquals(home.getString(R.string.mes_enter_flight_date), ShadowToast.getTextOfLatestToast());
		// None of the three taps starts a screen.
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void noFlightsOfTheMemberOrOnTheSearchedDay() {
		// This stub member has no flights, and the no-flight text shows once the load ends.
		Intent fromLogin = shadowOf(TestSupport.login("987654321", "4321")).getNextStartedActivity();
		FlightActivity home = TestSupport.start(FlightActivity.class, fromLogin);
		TextView none = (TextView) home.findViewById(R.id.txtNoAccrualFlight);
		TestSupport.waitUntil(() -> none.getVisibility() == View.VISIBLE);
		// this member's freeFlight flag is off: no search for another flight
		assertEquals(View.GONE, home.findViewById(R.id.llOther).getVisibility());

		// Built by hand with the three extras the search reads, for a day on which the stub has no
		// flights.
		Intent search = new Intent(home, FreeFlightActivity.class).putExtra("origin", "IST")
				.putExtra("destination", "LHR").putExtra("activityDate", "21-12-2026");
		FreeFlightActivity free = TestSupport.start(FreeFlightActivity.class, search);
		// Waiting for pdialog to close means the search reply has arrived.
		TestSupport.waitUntil(() -> !free.pdialog.isShowing());
		Dialog noFlight = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.mes_no_flight), shownMessage(noFlight));
		// OK on the no-flight dialog closes the search screen.
		noFlight.findViewById(R.id.txtOk).performClick();
		assertTrue(free.isFinishing());
	}

	@Test
	public void anExpiredSessionLeadsThroughTheTimeoutDialogToLogin() {
		TestSupport.login("123456789", "1234");
		// The login stores the member's data, then the session id is overwritten with one the stub
		// rejects.
		ProjectPreferences.SavePreferencesString(RuntimeEnvironment.getApplication(), Util.SESSION_ID, "expired");
		// An empty intent: the session used is the one in preferences, not one passed in extras.
		FlightActivity home = TestSupport.start(FlightActivity.class, new Intent());
		TestSupport.waitUntil(() -> !home.pdialog.isShowing());
		Dialog timeout = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.sesion_timaout), shownMessage(timeout));
		timeout.findViewById(R.id.txtOk).performClick();
		assertStarted(home, Login.class);
	}

	/**
	 * Opens AirportActivity from the field's queued intent, filters it by the typed text, checks
	 * the match count and taps the first row, which must finish the picker.
	 */
	private static void pickAirport(FlightActivity home, int field, String typed, int matches) {
		home.findViewById(field).performClick();
		AirportActivity airports = TestSupport.start(AirportActivity.class, shadowOf(home).getNextStartedActivity());
		((EditText) airports.findViewById(R.id.edSearch)).setText(typed);
		ListView lst = (ListView) airports.findViewById(R.id.lst);
		assertEquals(matches, lst.getAdapter().getCount());
		lst.performItemClick(null, 0, 0);
		assertTrue(airports.isFinishing());
	}

	private static String row(ListView lst, int position) {
		// The row view is built through the adapter itself, so its text is checked without laying
		// out the list.
		return ((TextView) lst.getAdapter().getView(position, null, lst).findViewById(R.id.txtFlight)).getText().toString();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String shownMessage(Dialog dialog) {
		assertNotNull(dialog);
		// Message dialogs use a custom layout whose text sits in txtContSurvey.
		return ((TextView) dialog.findViewById(R.id.txtContSurvey)).getText().toString();
	}

	/**
	 * Collects every shown dialog's message, skipping dialogs without that view, such as the date
	 * picker.
	 */
	private static List<String> shownMessages() {
		List<String> texts = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.findViewById(R.id.txtContSurvey) != null) {
				texts.add(shownMessage(dialog));
			}
		}
		return texts;
	}

	private static void assertStarted(android.app.Activity from, Class<?> type) {
		// Consumes the next started intent, so two asserts in a row check two different starts.
		assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}
}
