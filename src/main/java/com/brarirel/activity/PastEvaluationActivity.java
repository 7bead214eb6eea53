/*
 * Shows the past evaluations for the flight chosen on PastFlightActivity, read from its static
 * SELECTED_PAST_FLIGHT. onCreate reads the signed-in member's title, name and surname from the
 * stored member details for the header and lays out the views. If a flight is selected, it starts
 * AsyncPastSurveys, which calls WS.getPastEvaluations with the session id and the flight's number,
 * date and time. A result code of "01" opens the timeout dialog, and any other code fills the list
 * through PastSurveyAdapter. The header button opens or closes the sliding menu, and
 * txtNewFeedback moves to FlightActivity.
 */
package com.brarirel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarirel.adapter.PastSurveyAdapter;
import com.brarirel.model.Flight;
import com.brarirel.model.PastSurvey;
import com.brarirel.model.WSPastSurveyResponse;
import com.brarirel.service.WS;
import com.brarirel.slidingmenu.SlidingMenu;
import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PastEvaluationActivity extends Activity {
	
	//[DEFINITION]
	WS ws;
	Typeface font;
	Activity activity;
	ProgressDialog pdialog;
	/**
	 * Starts as an empty list and is replaced by the service's list on any non-"01" result.
	 */
	private List<PastSurvey> surveys;
	String USERNAME, USER_TYPE, D_OUT_FFID;
	Flight selectedFlight;
	RelativeLayout rlFlipper, rlHeader;
	/**
	 * Static, so all instances share one pair, and each onCreate overwrites it with the current
	 * display size.
	 */
	public static int w,h; 
	//header
	ImageButton btnUser;
	TextView txtName;
	//------
	ListView lst;
	SlidingMenu menu;
	/**
	 * Only the btnUser branch of listener changes this, so it records what the last tap did.
	 */
	Boolean menuOpen = false;
	TextView txtNewFeedback;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.past_evaluation);
		
		//initialization
		activity = this;
		
    	ws = new WS();
    	
    	
    	//data
    	surveys = new ArrayList<PastSurvey>();
    	// Read once here. The task starts only when it is non-null, and doInBackground reads its
    	// number, date and time.
    	selectedFlight = PastFlightActivity.SELECTED_PAST_FLIGHT;
    	
		//screen settings
		Display display = (getWindowManager()).getDefaultDisplay();
		// h here still includes the status bar height.
		h = display.getHeight();
		w = display.getWidth();
		font = Typeface.createFromAsset(getAssets(), "Aller.ttf");
		
		//obtaining sign in user information
		String memberDetail = ProjectPreferences.LoadPreferencesString(getApplicationContext(), Util.MEMBER_DETAILS);
		try {
			JSONObject jsonObject = new JSONObject(memberDetail);
			USER_TYPE = jsonObject.getString("D_OUT_CARD_TYPE");
			// Parts are joined with single spaces, e.g. title "X", name "Y", surname "Z" give "X Y
			// Z". getString throws on a missing key, so every field assigned after it stays null.
			USERNAME = jsonObject.getString("D_OUT_TITLE") + " " + jsonObject.getString("D_OUT_NAME") + " " + jsonObject.getString("D_OUT_SURNAME");
			//ffid
			D_OUT_FFID = jsonObject.getString("D_OUT_FFID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//settings on the main gui
		init();
		// init must run first, because setLayoutParams and the setText below use the views it
		// looks up.
		setLayoutParams();
    	
    	if( selectedFlight != null )
    		new AsyncPastSurveys().execute();
    	
    	//menu
		menu = ProjectPreferences.setSlidingMenu(activity);
		
		//set user name
		txtName.setText(USERNAME);
	}
	
	
	//Initializing
	public void init() {
		//imgHeader
		rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);
		
		//button menu
		btnUser = (ImageButton) findViewById(R.id.btnUser);
		btnUser.setOnClickListener(listener);
		
		//Flipper
		rlFlipper = (RelativeLayout) findViewById(R.id.rlFlipper);
		
		//txtName
		txtName = (TextView) findViewById(R.id.txtName);
		txtName.setTypeface(font);
		
		//txtNewFeedback
		txtNewFeedback = (TextView) findViewById(R.id.txtNewFeedback);
		txtNewFeedback.setTypeface(font);
		txtNewFeedback.setOnClickListener(listener);
		
		//lst
		lst = (ListView) findViewById(R.id.lst);
		// A transparent cache colour hint keeps the list from painting a solid background behind
		// rows while scrolling.
		lst.setCacheColorHint(Color.TRANSPARENT);
	}
	
	
	//Parametric Settings
		public void setLayoutParams() {
			//rlHeader
			LinearLayout.LayoutParams lpRlHeader = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lpRlHeader.height = h * 82 / 960;
			rlHeader.setLayoutParams(lpRlHeader);
			
			//btnUser
			RelativeLayout.LayoutParams lpBtnUser = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// For h = 1280: header 1280*82/960 = 109, button height 109/2 = 54, width 54*50/39 =
			// 69, right margin 109/4*50/39 = 34, all by integer division left to right.
			lpBtnUser.height = h * 82 / 960 / 2;
			lpBtnUser.width = h * 82 / 960 / 2 * 50 / 39;
			lpBtnUser.rightMargin = h * 82 / 960 / 4 * 50 / 39;
			lpBtnUser.addRule(RelativeLayout.CENTER_VERTICAL);
			lpBtnUser.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			btnUser.setLayoutParams(lpBtnUser);
			
			//imgFlipper
			RelativeLayout.LayoutParams lpFlipper = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lpFlipper.height = w * 260 / 640;
			rlFlipper.setLayoutParams(lpFlipper);
			//Flipper
			LinearLayout.LayoutParams lpFlipper2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lpFlipper2.height = w * 260 / 640;
			// Replaces the parameters set just above. Both give the same height, e.g. w = 720
			// gives 292.
			rlFlipper.setLayoutParams(lpFlipper2);
			
			//lst
			LinearLayout.LayoutParams lpLst = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// For w = 720 the list is 720*534/640 = 600 wide with a 720*52/640 = 58 left margin,
			// the same width and margin as txtNewFeedback below.
			lpLst.width = w * 534 / 640;
			lpLst.topMargin = 15;
			lpLst.leftMargin = w * 52 / 640;
			lst.setLayoutParams(lpLst);
			
			//txtNewFeedback
			LinearLayout.LayoutParams lpTxtNewFeedback = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpTxtNewFeedback.width = w * 534 / 640;
			lpTxtNewFeedback.height = w * 99 / 640;
			lpTxtNewFeedback.topMargin = 25;
			lpTxtNewFeedback.leftMargin = w * 52 / 640;
			txtNewFeedback.setLayoutParams(lpTxtNewFeedback);
			// Text starts 171/640 of the width in, e.g. 192 pixels for w = 720, and is centred
			// vertically in the 111-pixel-high view.
			txtNewFeedback.setPadding(171 * w / 640, 0, 0, 0);
			txtNewFeedback.setGravity(Gravity.CENTER_VERTICAL);
			
		}
	
	
	//Loading Window
		public void dialogShow(String title, String message) {
			pdialog = ProgressDialog.show(this, title, message);
			// Not cancellable, and onPostExecute or onDestroy (a rotation while loading)
			// dismisses it.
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
	
	//service call for getting past surveys
	private class AsyncPastSurveys extends AsyncTask<Void, Void, WSPastSurveyResponse> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogShow(getString(R.string.loading_past_surveys), getString(R.string.please_wait));
		}
		@Override
		protected WSPastSurveyResponse doInBackground(Void... params) {
			// The language is the device locale's in upper case, and the selected flight's number,
			// date and time say which evaluations to return.
			return ws.getPastEvaluations(getApplicationContext(), ProjectPreferences.LoadPreferencesString(getApplicationContext(), Util.SESSION_ID), Locale.getDefault().getLanguage().toUpperCase(), ProjectPreferences.LoadPreferencesString(getApplicationContext(), "DEVICE"), ProjectPreferences.LoadPreferencesString(getApplicationContext(), "API"), 
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), "MODEL"), ProjectPreferences.LoadPreferencesString(getApplicationContext(), "VERSION"),  selectedFlight.getFlightNumber(), selectedFlight.getFlightDate() , selectedFlight.getFlightTime());
		}
		@Override
		protected void onPostExecute(WSPastSurveyResponse result) {
			super.onPostExecute(result);
			if ( result != null && result.getResultCode() != null ) {
				// Only "01" is treated as a timeout. A null result or code leaves the list with no
				// adapter, and the dialog is dismissed in every case.
				if( result.getResultCode().equals("01") )
					ProjectPreferences.showTimeoutDialog(activity);
				else {
					surveys = result.getPastSurveys();
					lst.setAdapter( new PastSurveyAdapter(activity, surveys) );
				}
			}
			pdialog.dismiss();
		}
	}
	
	//[ CLICK EVENT ]
	OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnUser:
					// An open menu is closed with toggle and a closed one opened with showMenu,
					// and menuOpen flips to match.
					if( menuOpen ) {
						menu.toggle();
						menuOpen = false;
					}
					else {
						menu.showMenu();
						menuOpen = true;
					}
				break;
				case R.id.txtNewFeedback:
					// Goes to FlightActivity with the same right_in/left_out slide that
					// NewMember3Activity uses.
					ProjectPreferences.redirectPage(activity, FlightActivity.class);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				break;
			}
		}
	};
}
