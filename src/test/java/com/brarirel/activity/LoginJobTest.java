/*
 * Drives the app's entry path under Robolectric against the stub service: Splash, the advertising
 * screen and Login, a splash left early, a login after the terms dialog, refused input and a
 * refused login, and remember-me. setUp gets a fresh stub from TestSupport.service, and the field
 * keeps it so that the push-registration check can read the service's state.
 */
package com.brarirel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gcm.GCMRegistrar;

import com.brarirel.stubservice.FeedbackService;
import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.Util;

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
public class LoginJobTest {

	private FeedbackService service;

	@Before
	public void setUp() {
		service = TestSupport.service();
	}

	@Test
	public void launcherShowsTheAdvertisingThenLogin() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), Splash.class.getName());
		Splash splash = TestSupport.start(Splash.class, launcher);
		// Splash opens the next screen only after a delay, which this wait covers.
		TestSupport.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(AdvertisingActivity.class.getName(), next.getComponent().getClassName());
		// Splash records in preferences that an advertisement exists.
		assertTrue(ProjectPreferences.LoadPreferencesBoolean(splash, "haveAdvertising"));

		AdvertisingActivity advertising = TestSupport.start(AdvertisingActivity.class, next);
		ImageView img = (ImageView) advertising.findViewById(R.id.img);
		// The advert's image must have been decoded into a bitmap.
		assertNotNull(((BitmapDrawable) img.getDrawable()).getBitmap());
		// The advertising screen moves on to Login by itself.
		TestSupport.waitUntil(() -> shadowOf(advertising).peekNextStartedActivity() != null);
		assertEquals(Login.class.getName(),
				shadowOf(advertising).getNextStartedActivity().getComponent().getClassName());

		// a later start sends the kept push registration id to the service
		String regId = GCMRegistrar.getRegistrationId(splash);
		// The first start must already hold a registration id for the second start to send.
		assertFalse(regId.isEmpty());
		TestSupport.start(Splash.class, launcher);
		// The second start sends the id, and the stub's state text must then contain it.
		TestSupport.waitUntil(() -> service.state().contains(regId));
	}

	@Test
	public void leavingTheSplashBeforeItsTimeOpensNothing() throws InterruptedException {
		// setup runs the splash through create, start and resume; it is then destroyed at once.
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		splash.pause().stop().destroy();
		// Waits 2.5 s of real time so that any pending start would be due, then runs the main
		// looper's queued tasks.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		// A destroyed splash must start nothing.
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void memberLogsInAfterAcceptingTheTerms() {
		Login login = TestSupport.login("123456789", "1234");
		Intent next = shadowOf(login).getNextStartedActivity();
		// The stub's member with flights logs in, and Login queues FlightActivity.
		assertEquals(FlightActivity.class.getName(), next.getComponent().getClassName());
		// the member's first login wins miles: the service's message goes on as "flmes"
		assertNotNull(next.getStringExtra("flmes"));
		// Login keeps the member's details, a true flag stored under the number itself, and a
		// non-empty session id in preferences.
		assertTrue(ProjectPreferences.LoadPreferencesString(login, Util.MEMBER_DETAILS).contains("Ayse"));
		assertTrue(ProjectPreferences.LoadPreferencesBoolean(login, "123456789"));
		assertFalse(ProjectPreferences.LoadPreferencesString(login, Util.SESSION_ID).isEmpty());
	}

	@Test
	public void refusedInputAndARefusedLoginStayOnLogin() {
		// A bare Login with no intent, so each refusal can be checked by its toast.
		Login login = TestSupport.start(Login.class, null);
		EditText number = (EditText) login.findViewById(R.id.edTkNo);
		EditText pin = (EditText) login.findViewById(R.id.edPinCode);

		// An eight-digit number gets the number toast; the nine-digit numbers below pass that
		// check.
		number.setText("12345678");
		pin.setText("1234");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(login.getString(R.string.mes_enter_tkno), ShadowToast.getTextOfLatestToast());

		number.setText("987654321");
		pin.setText("");
		login.findViewById(R.id.btnLogin).performClick();
		// An empty PIN gets its own toast.
		assertEquals(login.getString(R.string.mes_enter_pin_code), ShadowToast.getTextOfLatestToast());

		// Reject closes the terms and starts no login
		pin.setText("9999");
		// Valid input opens the terms dialog before any call to the service.
		login.findViewById(R.id.btnLogin).performClick();
		Dialog terms = ShadowDialog.getLatestDialog();
		terms.findViewById(R.id.btnReject).performClick();
		assertFalse(terms.isShowing());
		// pdialog stays null because no login call was started.
		assertNull(login.pdialog);

		// The stub refuses this PIN: Login stays, and its toast is not one of the input-check
		// messages.
		Login refused = TestSupport.login("987654321", "9999");
		assertNull(shadowOf(refused).getNextStartedActivity());
		assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
		assertFalse(ShadowToast.getTextOfLatestToast().equals(login.getString(R.string.mes_enter_pin_code)));
	}

	@Test
	public void rememberMeKeepsTheNumberForTheNextStart() {
		Login login = TestSupport.start(Login.class, null);
		((android.widget.CheckBox) login.findViewById(R.id.checkRememberMe)).setChecked(true);
		((EditText) login.findViewById(R.id.edTkNo)).setText("987654321");
		((EditText) login.findViewById(R.id.edPinCode)).setText("4321");
		login.findViewById(R.id.btnLogin).performClick();
		// Accepting the terms starts the login; the wait ends when Login queues the next screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept).performClick();
		TestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

		Login again = TestSupport.start(Login.class, null);
		// A fresh Login fills in the remembered number.
		assertEquals("987654321", ((EditText) again.findViewById(R.id.edTkNo)).getText().toString());
	}
}
