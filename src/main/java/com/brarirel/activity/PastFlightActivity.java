/*
 * Shows the signed-in member's past flights in a list and opens the evaluation screen for the one
 * tapped. onCreate reads the member JSON saved in preferences for the header name, init finds and
 * styles the views, and setLayoutParams sizes them from the screen size. It then starts
 * AsyncPastFlights, which shows a blocking progress dialog, fetches the flights through WS off the
 * main thread and hands them to a FlightAdapter. The flights field is shared by that task and the
 * list click handler, so a tapped position indexes the same list the adapter shows. The header
 * button opens or closes the sliding menu, and the feedback text leads to FlightActivity.
 */
package com.brarirel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarirel.adapter.FlightAdapter;
import com.brarirel.model.Flight;
import com.brarirel.model.WSFlightResponse;
import com.brarirel.service.WS;
import com.brarirel.slidingmenu.SlidingMenu;
import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PastFlightActivity extends Activity {

	Activity activity;
	
	/**
	 * Filled from the stored member JSON in onCreate; getString throws at the first missing key,
	 * so that field and every one read after it stay null.
	 */
	String USERNAME, USER_TYPE, D_OUT_FFID;
	
	RelativeLayout rlHeader, rlFlipper;
	
	/**
	 * Screen height and width in pixels, set in onCreate and used as the base for every size in
	 * setLayoutParams; being static, they hold the values of the most recently created instance.
	 */
	public static int h, w;
	
	ImageButton btnUser;
	SlidingMenu menu;
	/**
	 * Records whether the header button last opened or closed the menu, which decides between
	 * showMenu and toggle.
	 */
	Boolean menuOpen = false;
	
	/**
	 * Starts empty and is replaced by the service's list once loading succeeds; the item click
	 * handler reads it by position.
	 */
	private List<Flight> flights;
	/**
	 * Reset to an empty Flight on each onCreate and set to the tapped flight just before
	 * PastEvaluationActivity starts.
	 */
	public static Flight SELECTED_PAST_FLIGHT;
	
	TextView txtName, txtNewFeedback;
	Typeface font;
	
	ListView lst;
	
	WS ws;
	ProgressDialog pdialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.past_flight);
	    
		activity = this;
		
		ws = new WS();
		
		SELECTED_PAST_FLIGHT = new Flight();
		
		flights = new ArrayList<Flight>();
		
		Display display = getWindowManager().getDefaultDisplay(); 
		h = display.getHeight();
		w = display.getWidth();
		  
		// The font has to exist before init, which applies it to the text views.
		font = Typeface.createFromAsset(getAssets(), "Aller.ttf");
		
		String memberDetail = ProjectPreferences.LoadPreferencesString(
				getApplicationContext(), Util.MEMBER_DETAILS);

		try {
			JSONObject jo = new JSONObject(memberDetail);

			USER_TYPE = jo.getString("D_OUT_CARD_TYPE");
			USERNAME = jo.getString("D_OUT_TITLE") + " "
					+ jo.getString("D_OUT_NAME") + " "
					+ jo.getString("D_OUT_SURNAME");
			D_OUT_FFID = jo.getString("D_OUT_FFID");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// init must run before setLayoutParams and before txtName.setText, because both use the
		// view fields it fills.
		init();
		setLayoutParams();
		
		// execute runs onPreExecute, and with it the progress dialog, on the main thread at once;
		// the fetch then continues while onCreate finishes.
		new AsyncPastFlights().execute();
		
		menu = ProjectPreferences.setSlidingMenu(activity);
		
		txtName.setText(USERNAME);
	}
	
	public void init(){

		rlHeader = (RelativeLayout)findViewById(R.id.rlHeader);
		
		btnUser = (ImageButton)findViewById(R.id.btnUser);
		btnUser.setOnClickListener(listener);
		
		rlFlipper = (RelativeLayout)findViewById(R.id.rlFlipper);
		
		txtName = (TextView)findViewById(R.id.txtName);
		txtName.setTypeface(font);
		
		txtNewFeedback = (TextView)findViewById(R.id.txtNewFeedback);
		txtNewFeedback.setTypeface(font);
		txtNewFeedback.setOnClickListener(listener);
		
		lst = (ListView)findViewById(R.id.lst);
		lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Until loading finishes the list has no adapter and nothing to tap; afterwards
                // the position indexes the list the adapter was built from.
                SELECTED_PAST_FLIGHT = flights.get(position);
                
				startActivity(new Intent(getApplicationContext(), PastEvaluationActivity.class));
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
	}
	
	public void setLayoutParams(){
		LayoutParams lpRlHeader = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Header is 82/960 of the screen height; for h = 1920 it is 164 px, the button 82 px high,
		// 82*50/39 = 105 px wide, with a right margin of (164/4)*50/39 = 52 px after integer
		// division.
		lpRlHeader.height = h*82/960;
		rlHeader.setLayoutParams(lpRlHeader);
		
		RelativeLayout.LayoutParams lpBtnUser = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpBtnUser.height = (h*82/960)/2;
		lpBtnUser.width = (((h*82/960)/2)*50/39); 
		lpBtnUser.rightMargin = (((h*82/960)/4)*50/39);
		lpBtnUser.addRule(RelativeLayout.CENTER_VERTICAL);
		lpBtnUser.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnUser.setLayoutParams(lpBtnUser);
		
		RelativeLayout.LayoutParams lpFlipper = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpFlipper.height = w*260/640;
		rlFlipper.setLayoutParams(lpFlipper);
		// This second call replaces the RelativeLayout params set just above, so these
		// LinearLayout params of the same height are the ones kept.
		LayoutParams lpFlipper2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lpFlipper2.height = w*260/640;
		rlFlipper.setLayoutParams(lpFlipper2);
		
		LayoutParams lpLst = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Widths scale from a 640 base; for w = 1080 the list is 1080*534/640 = 901 px wide with
		// an 87 px left margin.
		lpLst.width = w*534/640;
		lpLst.topMargin = 15;
		lpLst.leftMargin = w*52/640;
		lst.setLayoutParams(lpLst);
		
		LayoutParams lpTxtNewFeedback = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpTxtNewFeedback.width = w*534/640;
		lpTxtNewFeedback.height = w*99/640;
		lpTxtNewFeedback.topMargin = 25;
		lpTxtNewFeedback.leftMargin = w*52/640;
		txtNewFeedback.setLayoutParams(lpTxtNewFeedback);
		// The left padding keeps the text clear of the view's left side; for w = 1080 it is
		// 1080*171/640 = 288 px.
		txtNewFeedback.setPadding(w*171/640,0,0,0);
		txtNewFeedback.setGravity(Gravity.CENTER_VERTICAL);
	}

	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves both btnUser and txtNewFeedback, told apart by view id.
			switch (v.getId()) {
			case R.id.btnUser:
				if (menuOpen) {
					menu.toggle();
					menuOpen = false;
				} else {
					menu.showMenu();
					menuOpen = true;
				}
				break;
			case R.id.txtNewFeedback:
				
				ProjectPreferences.redirectPage(activity,FlightActivity.class);
				// Replaces the default screen transition with a slide from the right.
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
				break;
			}
		}
	};
	
	/**
	 * The dialog cannot be cancelled, so it blocks the screen until onPostExecute dismisses it, or
	 * until the screen is destroyed (a rotation while loading).
	 */
	public void dialogShow(String title, String message) {
		pdialog = ProgressDialog.show(PastFlightActivity.this, title, message);
		pdialog.setCancelable(false);
		pdialog.show();
	}

	@Override
	protected void onDestroy() {
		// A loading dialog still showing goes with the screen (a rotation while loading).
		if (pdialog != null)
			pdialog.dismiss();
		super.onDestroy();
	}

	private class AsyncPastFlights extends AsyncTask<Void, Void, WSFlightResponse> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			dialogShow(getString(R.string.loading_past_flights), getString(R.string.please_wait));
		}

		@Override
		protected WSFlightResponse doInBackground(Void... params) {

			// The language argument is unused (WS sends the stored Util.LANGUAGE instead). The
			// device fields are passed exactly as stored in preferences.
			return ws.getPastFlights(getApplicationContext(),ProjectPreferences.LoadPreferencesString(
					getApplicationContext(), Util.SESSION_ID),Locale.getDefault().getLanguage().toUpperCase(), 
					ProjectPreferences.LoadPreferencesString(getApplicationContext(),"DEVICE"),
					ProjectPreferences.LoadPreferencesString(getApplicationContext(),"API"),
					ProjectPreferences.LoadPreferencesString(getApplicationContext(),"MODEL"),
					ProjectPreferences.LoadPreferencesString(getApplicationContext(),"VERSION"));
		}

		@Override
		protected void onPostExecute(WSFlightResponse result) {
			super.onPostExecute(result);
			
			// A null result, or one with a null result code, leaves the list as it was.
			if (result != null) {
				if(result.getResultCode() != null)
				{
					// Code "01" shows the timeout dialog and leaves the list unchanged; any other
					// code is taken as success and replaces the list.
					if(result.getResultCode().equals("01"))
					{
						ProjectPreferences.showTimeoutDialog(activity);
					}
					else
					{
						flights = result.getFlights();
						
						lst.setAdapter(new FlightAdapter(activity, flights));
					}
				}
			}

			// Reached on every path, including a null result, so the blocking dialog always goes
			// once the task completes.
			pdialog.dismiss();
		}
	}
}
