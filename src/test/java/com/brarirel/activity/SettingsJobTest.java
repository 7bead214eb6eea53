/*
 * Robolectric tests of the settings screen, run against the stub service that
 * TestSupport.service() reseeds before each test. The first test logs the seeded member in and
 * opens settings from the home screen. It then switches language through chooseLanguage, which
 * taps OK and follows the started intent to a fresh SettingsActivity. Each switch is checked in
 * four places: the stored LANGUAGE preference, the screen's own texts, the titles NewMember1 loads
 * from the service, and the Login error toast. The other tests check that rows and boxes follow
 * stored preferences, and that the spinner listener stores the language and sets the default
 * locale.
 */
package com.brarirel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.brarirel.adapter.LangOnItemSelectedListener;
import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.Util;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	/**
	 * Reseeds the service before every test, so sessions or changes made by one test are never
	 * seen by the next.
	 */
	@Before
	public void setUp() {
		TestSupport.service();
	}

	@Test
	public void languageRememberMeAndFacebookShare() {
		Activity app = TestSupport.start(Login.class, null);
		// Stored before home() logs in; the checked remember-me box and the kept MEMBER_ID
		// asserted further down rest on it.
		ProjectPreferences.SavePreferencesBoolean(app, Util.REMEMBER_ME, true);
		FlightActivity home = TestSupport.home();
		home.findViewById(R.id.llSettings).performClick();
		// next asserts that the click started SettingsActivity and builds that activity from the
		// same intent.
		SettingsActivity settings = (SettingsActivity) next(home);
		assertEquals("MS Ayse Yilmaz", text(settings, R.id.txtName));
		assertTrue(text(settings, R.id.txtVersionLabel).startsWith(settings.getString(R.string.verion)));
		// This member sees both social rows, while the second test's member sees them hidden until
		// FACEBOOK_SHARE is stored.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.rlFb).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.rlTw).getVisibility());
		assertEquals(settings.getString(R.string.english), text(settings, R.id.txtLang));

		// Türkçe: the app's own texts and the language sent to the service are Turkish
		settings = chooseLanguage(settings, 0);
		// Dialog position 0 stores "TR"; from here on the checks use the reopened screen that
		// chooseLanguage returns.
		assertEquals("TR", ProjectPreferences.LoadPreferencesString(settings, Util.LANGUAGE));
		assertEquals(settings.getString(R.string.turkish), text(settings, R.id.txtLang));
		assertEquals("Dil seçin", text(settings, R.id.txtChooseLang));
		// firstTitle loads the title list from the service, so a Turkish first entry shows that
		// the service answered in the language the app sent.
		assertEquals("Bay", firstTitle());
		// PIN 0000 is not this member's (home() logs in with 1234), so the service's refusal shows
		// as a toast in the chosen language.
		TestSupport.login("123456789", "0000");
		assertEquals("Üye numaranız veya PIN kodunuz hatalı.", ShadowToast.getTextOfLatestToast());

		// Position 1 switches back to "EN", and the same three checks now expect English.
		settings = chooseLanguage(settings, 1);
		assertEquals("EN", ProjectPreferences.LoadPreferencesString(settings, Util.LANGUAGE));
		assertEquals("Choose language", text(settings, R.id.txtChooseLang));
		assertEquals("Mr.", firstTitle());
		TestSupport.login("123456789", "0000");
		assertEquals("Your member number or PIN is wrong.", ShadowToast.getTextOfLatestToast());

		CheckBox remember = (CheckBox) settings.findViewById(R.id.checkRememberMe);
		assertTrue(remember.isChecked());
		assertEquals("123456789", ProjectPreferences.LoadPreferencesString(settings, Util.MEMBER_ID));
		// Unchecking clears REMEMBER_ME, so a Login started afterwards leaves its member number
		// field empty.
		remember.performClick();
		assertFalse(ProjectPreferences.LoadPreferencesBoolean(settings, Util.REMEMBER_ME));
		assertEquals("", text(TestSupport.start(Login.class, null), R.id.edTkNo));

		CheckBox facebook = (CheckBox) settings.findViewById(R.id.checkConFacebook);
		// Each click toggles LOCAL_FACEBOOK_SHARE: the first makes it true, the second false
		// again.
		facebook.performClick();
		assertTrue(ProjectPreferences.LoadPreferencesBoolean(settings, Util.LOCAL_FACEBOOK_SHARE));
		facebook.performClick();
		assertFalse(ProjectPreferences.LoadPreferencesBoolean(settings, Util.LOCAL_FACEBOOK_SHARE));
	}

	@Test
	public void rowsFollowTheMembersFlagsAndStoredChoices() {
		// Logs in the second seeded member; REMEMBER_ME is never stored in this test, so its box
		// starts unchecked.
		TestSupport.login("987654321", "4321");
		SettingsActivity settings = TestSupport.start(SettingsActivity.class, null);
		assertEquals(View.GONE, settings.findViewById(R.id.rlFb).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.rlTw).getVisibility());
		assertFalse(((CheckBox) settings.findViewById(R.id.checkRememberMe)).isChecked());

		// Written straight to the preferences and read by a newly started screen: FACEBOOK_SHARE
		// shows the Facebook row, LOCAL_TWITTER_SHARE only checks the Twitter box while its row
		// stays hidden, and "TR" shows Turkish.
		ProjectPreferences.SavePreferencesBoolean(settings, Util.FACEBOOK_SHARE, true);
		ProjectPreferences.SavePreferencesBoolean(settings, Util.LOCAL_TWITTER_SHARE, true);
		ProjectPreferences.SavePreferencesString(settings, Util.LANGUAGE, "TR");
		settings = TestSupport.start(SettingsActivity.class, null);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.rlFb).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.rlTw).getVisibility());
		assertTrue(((CheckBox) settings.findViewById(R.id.checkConTwitter)).isChecked());
		assertEquals(settings.getString(R.string.turkish), text(settings, R.id.txtLang));

		// the dialog preselects the stored language; closing it without OK changes nothing
		settings.findViewById(R.id.txtLang).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog opens with position 0, Turkish, checked, to match the stored "TR".
		assertEquals(0, dialog.getListView().getCheckedItemPosition());
		// English is picked but the dialog is dismissed without OK, so LANGUAGE keeps "TR".
		shadowOf(dialog).clickOnItem(1);
		dialog.dismiss();
		assertEquals("TR", ProjectPreferences.LoadPreferencesString(settings, Util.LANGUAGE));

		// Back does not close this screen: onKeyDown returns false and the activity is not
		// finishing.
		assertFalse(settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(settings.isFinishing());
	}

	@Test
	public void languageSpinnerSelection() {
		// Drives LangOnItemSelectedListener directly with a spinner built on lang_arrays, whose
		// position 0 is Turkish and position 1 English.
		SettingsActivity settings = TestSupport.start(SettingsActivity.class, null);
		Spinner spinner = new Spinner(settings);
		spinner.setAdapter(ArrayAdapter.createFromResource(settings, R.array.lang_arrays,
				android.R.layout.simple_spinner_item));
		LangOnItemSelectedListener listener = new LangOnItemSelectedListener(settings);

		// Position 0 toasts the chosen item, stores "TR" and sets the JVM default locale to
		// Turkish, which is why Locale.getDefault() is checked.
		listener.onItemSelected(spinner, null, 0, 0);
		assertEquals("Selected Country : " + settings.getString(R.string.turkish), ShadowToast.getTextOfLatestToast());
		assertEquals("TR", ProjectPreferences.LoadPreferencesString(settings, Util.LANGUAGE));
		assertEquals("tr", Locale.getDefault().getLanguage());

		listener.onItemSelected(spinner, null, 1, 1);
		assertEquals("EN", ProjectPreferences.LoadPreferencesString(settings, Util.LANGUAGE));
		assertEquals("en", Locale.getDefault().getLanguage());
		// The activity handed to the listener still holds its language row after both switches.
		assertTrue(settings.findViewById(R.id.txtLang) != null);
	}

	/** Picks a language in the dialog, taps OK and opens the screen that OK reopens. */
	private static SettingsActivity chooseLanguage(SettingsActivity settings, int position) {
		settings.findViewById(R.id.txtLang).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(position);
		// OK must follow the item click for the choice to be stored; idling the main looper then
		// runs work the click queued before the started intent is fetched.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (SettingsActivity) next(settings);
	}

	/** The first title of NewMember1's list, which the service sends in the language the app sends. */
	private static String firstTitle() {
		// Waits for the progress dialog to close so the title list has loaded, then picks item 0
		// with NewMemberJobTest.choose and reads the label back.
		NewMember1Activity nm1 = TestSupport.start(NewMember1Activity.class, null);
		TestSupport.waitUntil(() -> !nm1.pdialog.isShowing());
		NewMemberJobTest.choose(nm1.findViewById(R.id.txtTitle), 0);
		return text(nm1, R.id.txtTitle);
	}

	private static String text(Activity screen, int id) {
		// Fails with ClassCastException unless the view is a TextView; EditText and CheckBox pass
		// because both extend it.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static Activity next(Activity screen) {
		// getNextStartedActivity consumes the intent, so a later call on the same screen gets the
		// next one or null; handing the intent to the new activity passes its extras on.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		return TestSupport.start(SettingsActivity.class, intent);
	}
}
