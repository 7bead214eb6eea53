/*
 * Tests the two ways to get a new PIN and checks each one by logging in. The e-mail path goes from
 * Login through PinCodeActivity to NewPinCodeActivity; the question path goes through the two
 * ResetPinWithSQ screens. next() starts each screen from the intent its predecessor recorded, and
 * message() reads what the service answered from the latest dialog. newPin() pulls the issued PIN
 * out of the stub service's state text. The refusal test checks local toasts and service messages,
 * then confirms both seeded PINs still work.
 */
package com.brarirel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarirel.stubservice.FeedbackService;

import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A new PIN by e-mail or with the security question. */
@RunWith(RobolectricTestRunner.class)
public class PinJobTest {

	FeedbackService service;

	@Before
	public void setUp() {
		// The service is kept so that newPin can read its state.
		service = TestSupport.service();
	}

	@Test
	public void newPinByEmailLogsIn() {
		Login login = TestSupport.start(Login.class, null);
		EditText pin = (EditText) login.findViewById(R.id.edPinCode);
		long now = SystemClock.uptimeMillis();
		// A synthetic ACTION_UP at the right edge of the PIN field is the tap that makes Login
		// start the PIN choice screen.
		pin.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, pin.getWidth() - 1, 1, 0));
		PinCodeActivity choice = (PinCodeActivity) next(login);

		NewPinCodeActivity byMail = (NewPinCodeActivity) open(choice, R.id.txtWantPinCode);
		// The supplier reads pdialog lazily, because that field is still null until Send is
		// tapped.
		String message = send(byMail, "123456789", "ayse@example.com", () -> byMail.pdialog);
		assertTrue(message, message.contains("ayse@example.com"));
		assertLogsIn("123456789", newPin());
	}

	@Test
	public void newPinWithTheSecurityQuestionLogsIn() {
		PinCodeActivity choice = TestSupport.start(PinCodeActivity.class, null);
		ResetPinWithSQ1Activity sq1 = (ResetPinWithSQ1Activity) open(choice, R.id.txtForgotPinCode);
		text(sq1, R.id.edTkNo, "987654321");
		sq1.findViewById(R.id.txtContinue).performClick();
		// The wait ends when the lookup has started the next screen; peek leaves the intent for
		// next() to consume.
		TestSupport.waitUntil(() -> shadowOf(sq1).peekNextStartedActivity() != null);

		ResetPinWithSQ2Activity sq2 = (ResetPinWithSQ2Activity) next(sq1);
		// A null value makes text() only read the field, here the question the service supplied.
		assertEquals("City of your birth?", text(sq2, R.id.edQuestion, null));
		String message = answer(sq2, "Izmir");
		assertTrue(message, message.contains("mehmet@example.com"));
		assertLogsIn("987654321", newPin());
	}

	@Test
	public void refusalsKeepTheOldPin() {
		NewPinCodeActivity byMail = TestSupport.start(NewPinCodeActivity.class, null);
		// Both an empty number and an eight-digit number are refused locally with the same toast.
		for (String number : new String[] {"", "12345678"}) {
			text(byMail, R.id.edTkNo, number);
			byMail.findViewById(R.id.txtSend).performClick();
			assertEquals(byMail.getString(R.string.mes_enter_tkno), ShadowToast.getTextOfLatestToast());
		}
		text(byMail, R.id.edTkNo, "123456789");
		text(byMail, R.id.edMail, "ayse@example");
		byMail.findViewById(R.id.txtSend).performClick();
		assertEquals(byMail.getString(R.string.not_valid_email), ShadowToast.getTextOfLatestToast());
		// pdialog is still null, so no request was sent for any of the refusals above.
		assertNull(byMail.pdialog);

		// The address belongs to the other member, so the service refuses it with its own message.
		assertEquals("This e-mail address is not the member's.",
				send(byMail, "123456789", "mehmet@example.com", () -> byMail.pdialog));

		ResetPinWithSQ1Activity sq1 = TestSupport.start(ResetPinWithSQ1Activity.class, null);
		text(sq1, R.id.edTkNo, "98765432");
		sq1.findViewById(R.id.txtContinue).performClick();
		assertEquals(sq1.getString(R.string.mes_enter_tkno), ShadowToast.getTextOfLatestToast());
		text(sq1, R.id.edTkNo, "111111111");
		sq1.findViewById(R.id.txtContinue).performClick();
		TestSupport.waitUntil(() -> !sq1.pdialog.isShowing());
		assertEquals("No member was found with this number.", message());
		// After the refusal no next screen was started.
		assertNull(shadowOf(sq1).getNextStartedActivity());

		text(sq1, R.id.edTkNo, "987654321");
		sq1.findViewById(R.id.txtContinue).performClick();
		TestSupport.waitUntil(() -> shadowOf(sq1).peekNextStartedActivity() != null);
		ResetPinWithSQ2Activity sq2 = (ResetPinWithSQ2Activity) next(sq1);
		// An empty answer is refused locally before any request is made.
		sq2.findViewById(R.id.txtContinue).performClick();
		assertEquals(sq2.getString(R.string.mes_enter_security_answer), ShadowToast.getTextOfLatestToast());
		assertEquals("The answer to the security question is wrong.", answer(sq2, "Ankara"));

		// Every refusal left the old PINs in place, so both seeded members still log in with them.
		assertLogsIn("123456789", "1234");
		assertLogsIn("987654321", "4321");
	}

	/** Types the number and e-mail, taps Send and returns the service's message. */
	private static String send(Activity screen, String number, String mail, Supplier<Dialog> progress) {
		text(screen, R.id.edTkNo, number);
		text(screen, R.id.edMail, mail);
		screen.findViewById(R.id.txtSend).performClick();
		// The progress dialog closing marks the end of the request, and only then does the message
		// dialog hold the answer.
		TestSupport.waitUntil(() -> !progress.get().isShowing());
		return message();
	}

	private static String answer(ResetPinWithSQ2Activity sq2, String answer) {
		text(sq2, R.id.edAnswer, answer);
		sq2.findViewById(R.id.txtContinue).performClick();
		TestSupport.waitUntil(() -> !sq2.pdialog.isShowing());
		return message();
	}

	/** The text of the message dialog the screen shows last. */
	private static String message() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtContSurvey)).getText().toString();
	}

	/** The PIN in the last mail the service would send. */
	private String newPin() {
		// The loop keeps the last match, so when several mails are in the state the newest PIN
		// wins; with no match the result is null.
		Matcher m = Pattern.compile("new PIN is (\\d+)").matcher(service.state());
		String pin = null;
		while (m.find()) {
			pin = m.group(1);
		}
		return pin;
	}

	private static void assertLogsIn(String number, String pin) {
		Login login = TestSupport.login(number, pin);
		Intent next = shadowOf(login).getNextStartedActivity();
		// The assert message carries number/pin to tell cases apart, and a missing intent compares
		// as null instead of throwing.
		assertEquals(number + "/" + pin, FlightActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
	}

	private static String text(Activity screen, int id, String value) {
		EditText field = (EditText) screen.findViewById(id);
		// A null value skips setText, so the method doubles as a reader.
		if (value != null) {
			field.setText(value);
		}
		return field.getText().toString();
	}

	private static Activity open(Activity screen, int id) {
		View row = screen.findViewById(id);
		row.performClick();
		return next(screen);
	}

	@SuppressWarnings("unchecked")
	private static Activity next(Activity screen) {
		Intent intent = shadowOf(screen).getNextStartedActivity();
		try {
			return TestSupport.start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
