/*
 * Shows an advertising image, stored as a Base64 string in preferences, for two seconds and then
 * opens the Login screen with a slide transition; when the preference flag is off it opens Login
 * at once. The Starter runnable is called directly on the main thread and creates the shared timer
 * field, which both the timer task and onDestroy cancel.
 */
package com.brarirel.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;

import com.brarirel.util.ProjectPreferences;

import java.util.Timer;
import java.util.TimerTask;

public class AdvertisingActivity extends Activity {

	ImageView img;
	Timer timer;
	private Starter starter;
	/**
	 * Delay in seconds, multiplied by 1000 when scheduling, so 2 gives a 2000 ms delay.
	 */
	private int     PLAY_SEC = 2;
            
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advertising);
		img= (ImageView)findViewById(R.id.img);

		if(ProjectPreferences.LoadPreferencesBoolean(getApplicationContext(), "haveAdvertising")){
			byte[] decodedString = Base64.decode(ProjectPreferences.LoadPreferencesString(getApplicationContext(), "advertising"), Base64.DEFAULT);
			Bitmap bmp  = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			img.setImageBitmap(bmp);
			starter = new Starter();
			starter.run();
		}else
			startActivity(new Intent(getApplicationContext(), Login.class));
	}

	@Override
	protected void onDestroy() {
		// Leaving while the advertising shows opens no Login.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	
	class Starter implements Runnable {
        public void run() {
        	timer = new Timer();
        	timer.schedule(new OpenLoginTask(), PLAY_SEC * 1000);
        }
    }

    class OpenLoginTask extends TimerTask {
        public void run() {
        	// Cancelling from inside its own task stops the timer's thread after this single run.
        	timer.cancel();
        	startActivity(new Intent(getApplicationContext(), Login.class));
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

}
