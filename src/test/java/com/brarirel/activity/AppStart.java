/*
 * Runs the app from its launcher screen under Robolectric, with TestSupport starting the stub
 * service and each activity. Every screen's next start is read from its shadow's started-activity
 * queue and opened in turn, and the Login window's view tree is then printed.
 */
package com.brarirel.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not part of the test run): starts the stub service, launches
 * Splash as the launcher intent does, follows the screens it opens to Login and prints what
 * Login shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		TestSupport.service();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), Splash.class.getName());
		Activity screen = TestSupport.start(Splash.class, launcher);
		// Each pass waits for the current screen to queue a start, then opens that intent as the
		// new current screen.
		while (!(screen instanceof Login)) {
			// A final copy, so the lambda can capture it while screen itself is reassigned.
			final Activity current = screen;
			TestSupport.waitUntil(() -> shadowOf(current).peekNextStartedActivity() != null);
			// get removes the intent that peek only looked at, so the same start is not opened
			// twice.
			Intent next = shadowOf(current).getNextStartedActivity();
			System.out.println("started " + next.getComponent().getShortClassName());
			screen = open(next);
		}
		System.out.println("== " + screen.getClass().getSimpleName() + " shows:");
		print(screen.getWindow().getDecorView());
	}

	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) {
		try {
			// The class is loaded from the intent's component name; a name that resolves to no
			// class stops the run with IllegalStateException.
			return TestSupport.start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(View view) {
		// A hidden or gone view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint in brackets instead, so blank inputs still show what
			// they ask for.
			String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
			System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
