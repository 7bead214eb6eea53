/*
 * Gathers app-wide helpers used from activities: typed reads and writes against one private
 * SharedPreferences file, a connectivity check, intent jumps to Login or any Activity, a
 * right-side SlidingMenu filled from the stored member JSON, several full-width non-cancelable
 * dialogs, RSA encryption, and loading an X.509 certificate from a Base64 string resource. Most
 * members are static, and the static currentActivity links them: setSlidingMenu sets it, and
 * dialogShow and the logout task read it. Logging out runs in a fixed order. A menu tap copies
 * stored session and device values into a map, and a fresh instance executes AsyncLogout.
 * onPreExecute then creates the WS and shows a progress dialog, doInBackground calls ws.logout off
 * the UI thread, and onPostExecute dismisses the dialog and returns to Login on success. Screen
 * sizes come from scaling 640-pixel design values to the display width.
 */
package com.brarirel.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarirel.activity.FlightActivity;
import com.brarirel.activity.Login;
import com.brarirel.activity.PastFlightActivity;
import com.brarirel.activity.PersonalInfoActivity;
import com.brarirel.activity.R;
import com.brarirel.activity.SettingsActivity;
import com.brarirel.activity.SurveyDetailActivity;
import com.brarirel.enums.ExceptionCode;
import com.brarirel.service.WS;
import com.brarirel.slidingmenu.SlidingMenu;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most members are static. An instance is made in the menu's Logout handler so that the inner
 * AsyncLogout task has an outer object whose ws and pdialog it can use.
 */
public class ProjectPreferences {

	Context con;
	ContextWrapper wrapper;
	public static Locale locale;
	/**
	 * Set by dialogShow and dismissed in AsyncLogout.onPostExecute. It belongs to the instance, so
	 * each logout's own instance holds its own dialog.
	 */
	ProgressDialog pdialog;
	/**
	 * Static, so it outlives any single menu or instance and always points at the Activity that
	 * last built a menu or tapped Logout.
	 */
	static Activity currentActivity;
	/**
	 * Created in AsyncLogout.onPreExecute on the UI thread, then used from doInBackground on the
	 * worker thread.
	 */
	WS ws;

	/**
	 * Changes the JVM default locale and then the resources of ctx, so later getString calls on
	 * that context resolve against l. The fresh Configuration carries only the locale, and the
	 * display metrics are passed back unchanged.
	 */
	public static void setLocale(Locale l, Context ctx) {
		Locale.setDefault(l);
		Configuration config = new Configuration();
		config.locale = l;
		ctx.getResources().updateConfiguration(config,
				ctx.getResources().getDisplayMetrics());
	}

	/**
	 * Every helper here uses the file named by R.string.filename, private to the app. A missing string key returns an empty string, never null.
	 */
	public static String LoadPreferencesString(Context con, String key) {
		SharedPreferences sharedPreferences = con.getSharedPreferences(con
				.getString(R.string.filename), Context.MODE_PRIVATE);
		// The empty-string default is returned only when the key is absent. A key stored as
		// another type makes getString throw ClassCastException.
		return sharedPreferences.getString(key, "");
	}

	public static void SavePreferencesString(Context con, String key,
			String value) {
		SharedPreferences sharedPreferences = con.getSharedPreferences(con
				.getString(R.string.filename), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread before returning, so a Load right
		// after it sees the new value.
		editor.commit();
	}

	public static int LoadPreferencesInt(Context con, String key) {
		SharedPreferences sharedPreferences = con.getSharedPreferences(con
				.getString(R.string.filename), Context.MODE_PRIVATE);
		// Returns 0 both for a stored 0 and for an absent key, so callers can't tell the two
		// apart.
		return sharedPreferences.getInt(key, 0);
	}

	public static void SavePreferencesInt(Context con, String key, int value) {
		SharedPreferences sharedPreferences = con.getSharedPreferences(con
				.getString(R.string.filename), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static Boolean LoadPreferencesBoolean(Context con, String key) {
		SharedPreferences sharedPreferences = con.getSharedPreferences(con
				.getString(R.string.filename), Context.MODE_PRIVATE);
		// Returns false when the key is absent. The result is boxed into a Boolean.
		return sharedPreferences.getBoolean(key, false);
	}

	public static void SavePreferencesBoolean(Context con, String key,
			Boolean value) {
		SharedPreferences sharedPreferences = con.getSharedPreferences(con
				.getString(R.string.filename), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// value is unboxed to a primitive here, so passing null throws NullPointerException.
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static Boolean IsInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network. Both checks must
		// pass, so a network that exists but is still connecting counts as offline.
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * With CLEAR_TOP, if Login is already in the task, every activity above it is finished instead
	 * of stacking a second Login. NEW_TASK lets the same call work from any context.
	 */
	public static void redirectHome(Activity activity) {
		Intent i = new Intent(activity, Login.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(i);
	}

	/**
	 * Same flags as redirectHome, but the target is any Activity class.
	 */
	public static void redirectPage(Activity activity, Class<?> clazz) {
		Intent i = new Intent(activity, clazz);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(i);
	}

	/**
	 * Left-pads a single character with one zero: "7" becomes "07", while "12" and "" are returned
	 * as is. A null argument throws NullPointerException on length().
	 */
	public static String fixDayOrMonth(String str) {
		if (str.length() == 1) {
			str = "0" + str;
		}
		return str;
	}

	public static SlidingMenu setSlidingMenu(final Activity activity) {
		// Logout and dialogShow read this static field, so the menu must be built before either
		// one runs. Logout sets it again to the Activity whose menu was tapped.
		currentActivity = activity;
		String USER_TYPE = "", USERNAME = "", D_OUT_FFID = "";
		Display display = activity.getWindowManager().getDefaultDisplay();
		// Raw pixel width, used as the scale base for every size below. Each design value d, taken
		// from a 640-pixel-wide layout, becomes w*d/640, and integer division truncates the
		// result.
		int w = display.getWidth();

		Typeface font = Typeface.createFromAsset(activity.getAssets(),
				"Aller.ttf");
		// The member details are stored as a JSON string. An absent entry, or any missing key,
		// throws JSONException, which is caught below. Fields read before the failing key keep
		// their values and the rest stay empty. For example, if only D_OUT_FFID is missing, the
		// name shows but the number is blank.
		String memberDetail = ProjectPreferences.LoadPreferencesString(activity
				.getApplicationContext(), Util.MEMBER_DETAILS);
		try {
			JSONObject jsonObject = new JSONObject(memberDetail);
			USER_TYPE = jsonObject.getString("D_OUT_CARD_TYPE");
			USERNAME = jsonObject.getString("D_OUT_NAME") + " "
					+ jsonObject.getString("D_OUT_SURNAME");
			D_OUT_FFID = jsonObject.getString("D_OUT_FFID");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Attach and setMenu must come before the findViewById calls below, because the menu's
		// views exist only once R.layout.menu has been inflated into the SlidingMenu.
		SlidingMenu menu = new SlidingMenu(activity);
		menu.setMode(SlidingMenu.RIGHT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadowright);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu);

		TextView txtUser = (TextView) menu.findViewById(R.id.txtUser);
		txtUser.setTypeface(font);
		TextView txtNo = (TextView) menu.findViewById(R.id.txtTkNo);
		txtNo.setTypeface(font);

		txtUser.setText(USERNAME);
		txtNo.setText(D_OUT_FFID);

		RelativeLayout rlUser = ((RelativeLayout) menu.findViewById(R.id.rlUser));
		// USER_TYPE is compared with the toString of each UserType constant in turn. No match,
		// including an empty USER_TYPE, leaves rlUser with the layout's own background.
		if (USER_TYPE.equals(UserType.CC.toString())) {
			rlUser.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.kirmizi_thy));
		} else if (USER_TYPE.equals(UserType.CP.toString())) {
			rlUser.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.gri_thy));
		} else if (USER_TYPE.equals(UserType.EC.toString())) {
			rlUser.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.sari_thy));
		} else if (USER_TYPE.equals(UserType.EP.toString())) {
			rlUser.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.siyah_thy));
		}

		LayoutParams lpRlUser = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lpRlUser.topMargin = 20;
		lpRlUser.width = (w * 426) / 640;
		lpRlUser.height = (w * 269) / 640;
		lpRlUser.gravity = Gravity.CENTER_HORIZONTAL;
		rlUser.setLayoutParams(lpRlUser);

		LinearLayout llNewFeed = (LinearLayout) menu.findViewById(R.id.llNewFeed);
		// Each menu item starts its Activity with no flags, so it stacks on top of the current
		// one, with the same right-in/left-out animation.
		llNewFeed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, FlightActivity.class));
				activity.overridePendingTransition(R.anim.right_in,
						R.anim.left_out);
			}
		});

		LinearLayout llPastFeed = (LinearLayout) menu.findViewById(R.id.llPastFeed);
		llPastFeed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, PastFlightActivity.class));
				activity.overridePendingTransition(R.anim.right_in,
						R.anim.left_out);
			}
		});

		LinearLayout llPersInfo = (LinearLayout) menu.findViewById(R.id.llPersInfo);
		llPersInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity,
						PersonalInfoActivity.class));
				activity.overridePendingTransition(R.anim.right_in,
						R.anim.left_out);
			}
		});

		LinearLayout llSettings = (LinearLayout) menu.findViewById(R.id.llSettings);
		llSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, SettingsActivity.class));
				activity.overridePendingTransition(R.anim.right_in,
						R.anim.left_out);
			}
		});

		LinearLayout llLogout = (LinearLayout) menu.findViewById(R.id.llLogout);
		llLogout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentActivity = activity;
				// The keys put here must match the ones doInBackground reads back. Each value is
				// the stored preference, or an empty string when the key is absent.
				HashMap<String, String> map = new HashMap<String, String>();
				map
						.put("sessionId", ProjectPreferences
								.LoadPreferencesString(activity,
										Util.SESSION_ID));
				map.put("lang", ProjectPreferences.LoadPreferencesString(
						activity, Util.LANGUAGE));
				map.put("device", ProjectPreferences.LoadPreferencesString(
						activity, "DEVICE"));
				map.put("api", ProjectPreferences.LoadPreferencesString(
						activity, "API"));
				map.put("model", ProjectPreferences.LoadPreferencesString(
						activity, "MODEL"));
				map.put("appVersion", ProjectPreferences.LoadPreferencesString(
						activity, "VERSION"));
				ProjectPreferences pp = new ProjectPreferences();
				// execute runs onPreExecute on the UI thread at once, then hands the map to
				// doInBackground on a worker thread.
				pp.new AsyncLogout().execute(map);
			}
		});

		ImageView imgNewFeed = (ImageView) menu.findViewById(R.id.imgNewFeed);
		ImageView imgPastFeed = (ImageView) menu.findViewById(R.id.imgPastFeed);
		ImageView imgPersInfo = (ImageView) menu.findViewById(R.id.imgPersInfo);
		ImageView imgSettings = (ImageView) menu.findViewById(R.id.imgSettings);
		ImageView imgLogout = (ImageView) menu.findViewById(R.id.imgLogout);

		TextView txtNewFeed = (TextView) menu.findViewById(R.id.txtNewFeed);
		txtNewFeed.setTypeface(font);
		TextView txtPastFeed = (TextView) menu.findViewById(R.id.txtPastFeed);
		txtPastFeed.setTypeface(font);
		TextView txtPersInfo = (TextView) menu.findViewById(R.id.txtPersInfo);
		txtPersInfo.setTypeface(font);
		TextView txtSettings = (TextView) menu.findViewById(R.id.txtSettings);
		txtSettings.setTypeface(font);
		TextView txtLogout = (TextView) menu.findViewById(R.id.txtLogout);
		txtLogout.setTypeface(font);

		LayoutParams lpImgNewFeed = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Icon sizes scale the same way as the card. With w = 1080, this icon is 108 by 102 pixels
		// (64*1080/640 and 61*1080/640).
		lpImgNewFeed.width = (w * 64) / 640;
		lpImgNewFeed.height = (w * 61) / 640;
		imgNewFeed.setLayoutParams(lpImgNewFeed);

		LayoutParams lpImgPastFeed = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpImgPastFeed.width = (w * 56) / 640;
		lpImgPastFeed.height = (w * 57) / 640;
		imgPastFeed.setLayoutParams(lpImgPastFeed);

		LayoutParams lpImgPersInfo = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpImgPersInfo.width = (w * 63) / 640;
		lpImgPersInfo.height = (w * 66) / 640;
		imgPersInfo.setLayoutParams(lpImgPersInfo);

		LayoutParams lpImgSettings = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpImgSettings.width = (w * 64) / 640;
		lpImgSettings.height = (w * 64) / 640;
		imgSettings.setLayoutParams(lpImgSettings);

		LayoutParams lpImgLogout = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lpImgLogout.width = (w * 64) / 640;
		lpImgLogout.height = (w * 64) / 640;
		imgLogout.setLayoutParams(lpImgLogout);

		// One LayoutParams object is shared by all five menu rows, so every row gets the same
		// margins, and any later change to it affects all of them. With w = 1080, the left margin
		// is 96 and the top margin is 67.
		LayoutParams lpLlNewFeed = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpLlNewFeed.leftMargin = (w * 57) / 640;
		lpLlNewFeed.topMargin = (w * 40) / 640;

		llNewFeed.setLayoutParams(lpLlNewFeed);
		llPastFeed.setLayoutParams(lpLlNewFeed);
		llPersInfo.setLayoutParams(lpLlNewFeed);
		llSettings.setLayoutParams(lpLlNewFeed);
		llLogout.setLayoutParams(lpLlNewFeed);

		return menu;
	}

	/**
	 * This is an inner, non-static task, so it needs a ProjectPreferences instance. It reads that
	 * instance's ws and pdialog, but the Activity comes from the static currentActivity, the one
	 * whose menu's Logout was tapped.
	 */
	private class AsyncLogout extends
			AsyncTask<HashMap<String, String>, Void, HashMap<String, String>> {

		/**
		 * Starts as an empty map in onPreExecute and is replaced by the caller's map in
		 * doInBackground.
		 */
		HashMap<String, String> map;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			map = new HashMap<String, String>();
			// WS is created here, before the task leaves the UI thread, so doInBackground can use
			// it directly. dialogShow reads currentActivity, which must already be set.
			ws = new WS();
			dialogShow();
		}

		@Override
		protected HashMap<String, String> doInBackground(
				HashMap<String, String>... params) {
			// params[0] is the single map passed to execute by the Logout handler.
			map = params[0];
			// Blocking network call on the worker thread. Its returned map, or null, goes to
			// onPostExecute.
			return ws.logout(
					currentActivity, map.get("sessionId"), map
							.get("lang"), map.get("device"), map.get("api"),
					map.get("model"), map.get("appVersion"));
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			super.onPostExecute(result);
			// The progress dialog is dismissed on every outcome before the result is checked.
			pdialog.dismiss();
			// Only a non-null result whose resultCode equals the SUCCESS code navigates to Login.
			// Any other outcome leaves the user on the current screen with no message.
			if (result != null
					&& result.get("resultCode").equals(
							ExceptionCode.SUCCESS.getCode())) {
				redirectHome(currentActivity);
				currentActivity.overridePendingTransition(R.anim.right_in,
						R.anim.left_out);
			}
		}
	}

	/**
	 * Shows the progress dialog on the static currentActivity, not on an argument, so
	 * setSlidingMenu or the Logout tap must have set it first. setCancelable(false) keeps the back
	 * key from closing it, so only the dismiss in onPostExecute ends it.
	 */
	public void dialogShow() {
		pdialog = ProgressDialog.show(currentActivity, currentActivity
				.getString(R.string.pb_login), currentActivity
				.getString(R.string.please_wait));
		pdialog.setCancelable(false);
		pdialog.show();
	}

	/**
	 * setCancelable(false) means the back key doesn't close it; only the Ok text does. With
	 * isFinish true, Ok dismisses and returns to Login; otherwise it only dismisses.
	 */
	public static Dialog showMessageDialog(
			final Activity activity, String mes, final boolean isFinish) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int w = display.getWidth();

		Typeface font = Typeface.createFromAsset(activity.getAssets(),
				"Aller.ttf");

		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.popup_session_timeout);
		// A transparent window background, so only the layout's own background is drawn.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.setCancelable(false);

		TextView txtOk = (TextView) dialog.findViewById(R.id.txtOk);
		txtOk.setTypeface(font);
		TextView txtContSurvey = (TextView) dialog
				.findViewById(R.id.txtContSurvey);
		txtContSurvey.setTypeface(font);
		txtContSurvey.setText(mes);
		txtOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFinish) {
					dialog.dismiss();
					redirectHome(activity);
				} else {
					dialog.dismiss();
				}
			}
		});

		// Copies the dialog window's current attributes so that only the width changes. Setting it
		// to the full display width in pixels makes the dialog span the screen.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = w;

		dialog.getWindow().setAttributes(lp);
		dialog.show();
		return dialog;
	}

	/**
	 * Reuses the session-timeout layout but sets no text, so txtContSurvey keeps whatever text the
	 * layout inflates with. Ok always dismisses and returns to Login.
	 */
	public static Dialog showTimeoutDialog(
			final Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int w = display.getWidth();

		Typeface font = Typeface.createFromAsset(activity.getAssets(),
				"Aller.ttf");

		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.popup_session_timeout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.setCancelable(false);

		TextView txtOk = (TextView) dialog.findViewById(R.id.txtOk);
		txtOk.setTypeface(font);
		TextView txtContSurvey = (TextView) dialog
				.findViewById(R.id.txtContSurvey);
		txtContSurvey.setTypeface(font);
		txtOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				redirectHome(activity);
			}
		});

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = w;

		dialog.getWindow().setAttributes(lp);
		dialog.show();
		return dialog;
	}

	/**
	 * Loads a local HTML terms page into the WebView, full-width and non-cancelable like the other
	 * dialogs.
	 */
	public static Dialog showTermsDialog(
			final Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int w = display.getWidth();

		Typeface font = Typeface.createFromAsset(activity.getAssets(),
				"Aller.ttf");

		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.popup_terms);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.setCancelable(false);

		Button button = (Button) dialog.findViewById(R.id.btnAccept);
		Button button1 = (Button) dialog.findViewById(R.id.btnReject);
		WebView webview = (WebView) dialog.findViewById(R.id.webviewTerms);
		// The stored language is upper-cased and searched for "TR". For example, "tr" or "tr-TR"
		// loads terms_tr.html, while "en" or an absent value loads terms_en.html.
		if (ProjectPreferences.LoadPreferencesString(activity
				.getApplicationContext(), Util.LANGUAGE).toUpperCase().contains(
				"TR")) {
			webview.loadUrl("file:///android_asset/terms_tr.html");
		} else {
			webview.loadUrl("file:///android_asset/terms_en.html");
		}

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = w;

		dialog.getWindow().setAttributes(lp);
		dialog.show();
		return dialog;
	}

	/**
	 * Shows the mes_no_flight string. Ok finishes the owning Activity instead of only dismissing
	 * the dialog.
	 */
	public static Dialog showNoFlightDialog(
			final Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int w = display.getWidth();

		Typeface font = Typeface.createFromAsset(activity.getAssets(),
				"Aller.ttf");

		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.popup_session_timeout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.setCancelable(false);

		TextView txtOk = (TextView) dialog.findViewById(R.id.txtOk);
		txtOk.setTypeface(font);
		TextView txtContSurvey = (TextView) dialog
				.findViewById(R.id.txtContSurvey);
		txtContSurvey.setTypeface(font);
		txtContSurvey.setText(activity.getString(R.string.mes_no_flight));
		txtOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = w;

		dialog.getWindow().setAttributes(lp);
		dialog.show();
		return dialog;
	}

	/**
	 * Same as showNoFlightDialog but with the caller's message: Ok finishes the Activity.
	 */
	public static Dialog showNoData(
			final Activity activity, String mes) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int w = display.getWidth();

		Typeface font = Typeface.createFromAsset(activity.getAssets(),
				"Aller.ttf");

		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.popup_session_timeout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.setCancelable(false);

		TextView txtOk = (TextView) dialog.findViewById(R.id.txtOk);
		txtOk.setTypeface(font);
		TextView txtContSurvey = (TextView) dialog
				.findViewById(R.id.txtContSurvey);
		txtContSurvey.setTypeface(font);
		txtContSurvey.setText(mes);
		txtOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = w;

		dialog.getWindow().setAttributes(lp);
		dialog.show();
		return dialog;
	}

	/**
	 * Shows the server message. Ok with resultCode "00" opens Login through redirectPage, with
	 * CLEAR_TOP and NEW_TASK, without dismissing first. Any other code only dismisses, leaving the
	 * user on the form.
	 */
	public static Dialog showCreateMemberResponse(
			final Activity activity, String mes, final String resultCode) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int w = display.getWidth();

		Typeface font = Typeface.createFromAsset(activity.getAssets(),
				"Aller.ttf");

		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.popup_session_timeout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.setCancelable(false);

		TextView txtOk = (TextView) dialog.findViewById(R.id.txtOk);
		txtOk.setTypeface(font);
		TextView txtContSurvey = (TextView) dialog
				.findViewById(R.id.txtContSurvey);
		txtContSurvey.setTypeface(font);
		txtContSurvey.setText(mes);
		txtOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtil.isEmpty(resultCode) && resultCode.equals("00")) {
					redirectPage(activity, Login.class);
				} else {
					dialog.dismiss();
				}
			}
		});

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = w;

		dialog.getWindow().setAttributes(lp);
		dialog.show();
		return dialog;
	}

	/**
	 * visFb and visTw are unboxed in the if tests, so both must be non-null. Each one shows or
	 * removes its share label; GONE also frees the label's space in the panel.
	 */
	public static Dialog showEvaluateResult(
			final Activity activity, String mes, Boolean visTw, Boolean visFb,
			int width, int height) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int w = display.getWidth();

		Typeface font = Typeface.createFromAsset(activity.getAssets(),
				"Aller.ttf");

		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.popup_evaluate_result);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.setCancelable(false);

		final LinearLayout llPanel = (LinearLayout) dialog.findViewById(R.id.llPanel);
		final TextView txtFbShareP = (TextView) dialog.findViewById(R.id.txtFbShareP);
		if (visFb)
			txtFbShareP.setVisibility(View.VISIBLE);
		else
			txtFbShareP.setVisibility(View.GONE);

		final TextView txtTwShareP = (TextView) dialog.findViewById(R.id.txtTwShareP);
		if (visTw)
			txtTwShareP.setVisibility(View.VISIBLE);
		else
			txtTwShareP.setVisibility(View.GONE);

		TextView txtDetailSurvey = (TextView) dialog.findViewById(R.id.txtDetailSurvey);
		txtDetailSurvey.setTypeface(font);

		TextView txtCongratulation = (TextView) dialog.findViewById(R.id.txtCongratulation); 
		txtCongratulation.setTypeface(font);
		
		TextView txtCongMes = (TextView) dialog.findViewById(R.id.txtCongMes); 
		txtCongMes.setTypeface(font);
		txtCongMes.setText(mes);
		// Detail dismisses the dialog and then opens SurveyDetailActivity on top of the current
		// Activity.
		txtDetailSurvey.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.startActivity(new Intent(activity
						.getApplicationContext(), SurveyDetailActivity.class));
			}
		});

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = w;

		dialog.getWindow().setAttributes(lp);
		
		// The panel's width is known only after layout, so the two share labels are sized here at
		// half of it. A 600-pixel panel gives each label 300. The listener runs once: setting the
		// labels' sizes lays the panel out again.
		llPanel.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				llPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // One params object is shared by both labels, so they always get the same width.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                param.width=llPanel.getWidth()/2;
                txtFbShareP.setLayoutParams(param);
                txtTwShareP.setLayoutParams(param);
            }
		});
		
		// The layout listener is registered before show, so the dialog's first layout pass
		// triggers it.
		dialog.show();
		return dialog;
	}

	/**
	 * getBytes uses the platform default charset. PKCS#1 v1.5 padding limits the input to the
	 * key's byte length minus 11: a 2048-bit key takes at most 245 bytes and yields 256. Longer
	 * input throws IllegalBlockSizeException. With RSA, ECB just means a single block.
	 */
	public static byte[] encrypt(Key publicKey, String data)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		byte[] byteData = data.getBytes();
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return cipher.doFinal(byteData);
	}

	/**
	 * Decodes the Base64 text of the ssl_cert string resource and parses it as an X.509
	 * certificate. Any exception, such as malformed Base64 or a parse error, leaves the result
	 * null, so callers must check for null.
	 */
	public static X509Certificate getCert(Context cntx) {
		X509Certificate certificate = null;
		try {
			String certString = cntx.getString(R.string.ssl_cert);
			ByteArrayInputStream input = new ByteArrayInputStream(Base64
					.decode(certString, Base64.DEFAULT));
			CertificateFactory factory = CertificateFactory
					.getInstance("X.509");
			certificate = (X509Certificate) factory.generateCertificate(input);
		} catch (Exception e) {
		}

		return certificate;
	}
}
