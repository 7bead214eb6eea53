/*
 * Shows a splash screen. On creation it exits the process when launched with a true EXIT extra,
 * picks the app language, stores version and device details in preferences, and starts a
 * background fetch of advertising settings that reads those details back. It also schedules a
 * timer that opens AdvertisingActivity after two seconds and registers the device for GCM push
 * messages. The timer field is created by Starter and cancelled both by the task it fires and by
 * onDestroy.
 */
package com.brarirel.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.google.android.gcm.GCMRegistrar;
import com.brarirel.model.Advertising;
import com.brarirel.service.WS;
import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.StringUtil;
import com.brarirel.util.Util;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Splash extends Activity {

	private Starter starter;
	Timer timer;
	/**
	 * Delay in seconds before the advertising screen opens; Starter multiplies it by 1000 for
	 * Timer.schedule.
	 */
	private int PLAY_SEC = 2;
	
	WS ws = new WS();
	Advertising advertising = new Advertising();
	
	AsyncTask<Void, Void, Void> mRegisterTask;
	
	Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		activity = this;
		
		// Each null check is needed because a launch intent may carry no extras; only an EXIT
		// value of true ends the process.
		if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("EXIT") ) {
			if( getIntent().getExtras().getBoolean("EXIT") ) {
				moveTaskToBack(true);
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
			}
		}
		
		//Language
		String appLang = ProjectPreferences.LoadPreferencesString(getApplicationContext(), Util.LANGUAGE);
		// On first launch nothing is stored, so the device language is used and uppercased (for
		// example "tr" becomes "TR"), then saved so later launches reuse it.
		if(StringUtil.isEmpty(appLang)){
			appLang = Locale.getDefault().getLanguage().toUpperCase();
			ProjectPreferences.SavePreferencesString(getApplicationContext(), Util.LANGUAGE, appLang);
		}
		
		// Only "TR" selects Turkish; any other code, such as "DE", falls back to en_US.
		if(appLang.equals("TR")){
			Locale l = new Locale("tr", "TR");
			ProjectPreferences.setLocale(l, getBaseContext());
			ProjectPreferences.locale = l;
		} else {
			Locale l = new Locale("en", "US");
			ProjectPreferences.setLocale(l, getBaseContext());
			ProjectPreferences.locale = l;
		}
		
				
		setContentView(R.layout.splash);
		
		try {
			// On lookup failure an empty VERSION is saved, so the key is always written before the
			// advertising request reads it.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(),0);
			String version = pInfo.versionName;
			ProjectPreferences.SavePreferencesString(getApplicationContext(), "VERSION", version);
		} catch (PackageManager.NameNotFoundException e) {
			ProjectPreferences.SavePreferencesString(getApplicationContext(), "VERSION", "");
			e.printStackTrace();
		}
		// These keys are saved before AsyncGetAdvertising is executed, because its background
		// method loads them from preferences.
		ProjectPreferences.SavePreferencesString(getApplicationContext(), "DEVICE", Util.DEVICE);
		ProjectPreferences.SavePreferencesString(getApplicationContext(), "API", Build.VERSION.RELEASE);
		ProjectPreferences.SavePreferencesString(getApplicationContext(), "MODEL", Build.MODEL );
	
		// Reklam al.
		new AsyncGetAdvertising().execute();
	
		// Thread baslat.
		starter = new Starter();
		// run() is called directly on the main thread. It only schedules the Timer, whose own
		// thread fires OpenAdvertisingTask after PLAY_SEC * 1000 ms, which is 2000 ms.
		starter.run();

		checkNotNull(getString(R.string.host) + getString(R.string.ws_reg_url), "SERVER_URL");
		checkNotNull(getString(R.string.gcm_sender_id), "SENDER_ID");
		// Google play servis kaydı başlasın.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		setContentView(R.layout.splash);
		registerReceiver(mHandleMessageReceiver, new IntentFilter("com.google.android.gcm.demo.app.DISPLAY_MESSAGE"));
		final String regId = GCMRegistrar.getRegistrationId(this);
		// An empty id means GCM has no registration yet, so one is requested; otherwise the
		// existing id is sent to the server in the background, and the device is unregistered from
		// GCM if that fails.
		if (regId.equals("")) {
			GCMRegistrar.register(this, getString(R.string.gcm_sender_id));
		} else {
			final Context context = this;
			mRegisterTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					boolean registered = ServerUtilities.register(context, regId);
					if(!registered){
						GCMRegistrar.unregister(context);
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					// Clearing the field tells onDestroy there is no running task left to cancel.
					mRegisterTask = null;
				}
			};
			mRegisterTask.execute(null, null, null);
		}
	
	}	

	@Override
	protected void onDestroy() {
		// Leaving before the timer fires opens no advertising screen.
		timer.cancel();
		if(mRegisterTask != null){
			mRegisterTask.cancel(true);
		}
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mHandleMessageReceiver);
		GCMRegistrar.onDestroy(getApplicationContext());
		super.onDestroy();
	}
	
	/**
	 * Throws a NullPointerException whose message is the error_config string formatted with the
	 * given name.
	 */
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(getString(R.string.error_config, name));
		}
	}
	
	/**
	 * doInBackground runs off the main thread and sends the stored DEVICE, API, MODEL and VERSION
	 * values; onPostExecute runs on the main thread.
	 */
	private class AsyncGetAdvertising extends AsyncTask<Void, Void, Advertising> {

		@Override
		protected Advertising doInBackground(Void... params) {
			return ws.getAdvertising(getApplicationContext(),
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), "DEVICE"),
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), "API"),
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), "MODEL"),
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), "VERSION"));
		}
		
		@Override
		protected void onPostExecute(Advertising result) {
			super.onPostExecute(result);
			
			if( result != null ) {
				advertising = result;
				
				// "00" saves haveAdvertising as false and "01" saves it as true; a null result or
				// any other code leaves preferences unchanged.
				if("00".equals(advertising.getAdvertising())) {
					ProjectPreferences.SavePreferencesBoolean(getApplicationContext(), "haveAdvertising", false);
				} else if ("01".equals(advertising.getAdvertising())) {
					ProjectPreferences.SavePreferencesBoolean(getApplicationContext(), "haveAdvertising", true);
					// The image is written only when it differs from the stored one; the "" prefix
					// makes a null image compare as the text "null".
					if(!ProjectPreferences.LoadPreferencesString(getApplicationContext(), "advertising").equals(""+advertising.getImage())){
						ProjectPreferences.SavePreferencesString(getApplicationContext(), "advertising", advertising.getImage());
					}
				}
			}
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// A restart closes the splash instead of showing it again.
		finish();
	}
	
	class Starter implements Runnable {
		public void run() {
			// A new Timer is created each time run is called, and the field is replaced.
			timer = new Timer(); // At this line a new Thread will be created
			timer.schedule(new OpenAdvertisingTask(), PLAY_SEC * 1000); // delay in milliseconds
		}
	} // End of class Starter
	
	class OpenAdvertisingTask extends TimerTask {

		@Override
		public void run() {
			// Cancelling from inside its own task makes this run the Timer's last, so its thread
			// ends after the one-shot launch.
			timer.cancel();
			
			Intent intent = new Intent(getApplicationContext(), AdvertisingActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			
		}

	} // End of class OpenAdvertisingTask

	/**
	 * Receiving push messages
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String push_result = intent.getExtras().getString("message");
		}
	};  
}
