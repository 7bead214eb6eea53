/*
 * Shows the free flights for the origin, destination and date passed in the launching Intent,
 * fetched from a web service in the background. onCreate reads the extras, fonts, screen size and
 * stored member details. It then calls init to bind views, then setLayoutParam to size them from
 * the screen, and starts AsyncGetFreeFlights under a non-cancelable progress dialog. Tapping a row
 * copies that flight into static fields on Util and opens ServiceActivity. The public static size
 * and airport fields hold the values set by whichever instance last ran onCreate.
 */
package com.brarirel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarirel.adapter.FlightAdapter;
import com.brarirel.model.Airport;
import com.brarirel.model.Flight;
import com.brarirel.model.WSFlightResponse;
import com.brarirel.service.WS;
import com.brarirel.slidingmenu.SlidingMenu;
import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeFlightActivity extends Activity{
	
	Activity activity;
	RelativeLayout imgHeader;
	ImageView imgAdv;
	ProgressDialog pdialog;
	/**
	 * Replaced with a new empty list on every onCreate.
	 */
	public static ArrayList<Airport> airports;
	public static int h;
	public static int w;
	public static int areaHeight;
	public static int statuHeight;
	SlidingMenu menu;
	ImageButton btnUser;
	JSONObject json = null;
	String USER_TYPE = "";
	String USERNAME = "";
	String D_OUT_FFID = "";
	RelativeLayout rlFlipper;
	TextView txtName;
	ListView lst;
	/**
	 * Starts empty and is swapped for the service's list. Row clicks index into it, so it must
	 * stay the same list the adapter shows.
	 */
	List<Flight> flights;
	int mDay;
	int mMonth;
	int mYear;
	
	String destination = "";
	String origin = "";
	String activityDate = "";
	WS ws;
	
	//Fonts
	Typeface font,fontBold;
	
	Animation alphaAnimDisplay, alphaAnimHide;
	Animation animUp;
	Animation animDown;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; the platform rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.free_flight);
		
		//Get Intent extras
		origin = getIntent().getExtras().getString("origin");
		// This line and the one above read from the Intent's extras, so the launcher must supply a
		// bundle. A missing key leaves the field null, and that null is sent to the service.
		destination = getIntent().getExtras().getString("destination");
		activityDate = getIntent().getExtras().getString("activityDate");
		
		//Get Fonts
		font = Typeface.createFromAsset(getAssets(), "Aller.ttf");
		fontBold = Typeface.createFromAsset(getAssets(), "Aller Bold.ttf");

		activity = this;
		
		ws = new WS();
		flights = new ArrayList<Flight>();
		airports = new ArrayList<Airport>();
		
		//Get Screen Size
		Display display = getWindowManager().getDefaultDisplay();

	    h = display.getHeight(); 
	    w = display.getWidth(); 

	    alphaAnimDisplay = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_in);
		alphaAnimHide = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_out);
		
		// Slides in from 500 pixels below over 350 ms; animDown is the reverse.
		animUp = new TranslateAnimation(0, 0, 500, 0);
		animUp.setDuration(350);
		animDown = new TranslateAnimation(0, 0, 0, 500);
		animDown.setDuration(350);

	    statuHeight = getStatusBarHeight();
		
	    String memberDetail = ProjectPreferences.LoadPreferencesString(getApplicationContext(), Util.MEMBER_DETAILS);
		// getString throws on a missing key, so fields read before it keep their values and later
		// ones stay empty. For example, with no D_OUT_NAME, USER_TYPE is set but USERNAME and
		// D_OUT_FFID stay blank.
		try {
			JSONObject jsonObject = new JSONObject(memberDetail);
			USER_TYPE = jsonObject.getString("D_OUT_CARD_TYPE");
			USERNAME = jsonObject.getString("D_OUT_TITLE")+" "+jsonObject.getString("D_OUT_NAME")
					+" "+jsonObject.getString("D_OUT_SURNAME");
			D_OUT_FFID = jsonObject.getString("D_OUT_FFID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Views are found in init, so it must run before setLayoutParam and before txtName is
		// filled in.
		init();
		setLayoutParam();
		menu = ProjectPreferences.setSlidingMenu(activity);
		new AsyncGetFreeFlights().execute();
		txtName.setText(USERNAME);
	}
	
	public void init(){
		btnUser = (ImageButton)findViewById(R.id.btnUser);
		btnUser.setOnClickListener(listener);
		
		imgAdv = (ImageView)findViewById(R.id.imgAdv);
		imgHeader = (RelativeLayout)findViewById(R.id.imgHeader);
		
		txtName = (TextView)findViewById(R.id.txtName);
		txtName.setTypeface(font);
		
		rlFlipper = (RelativeLayout)findViewById(R.id.rlFlipper);
		
		lst = (ListView)findViewById(R.id.lst);
		lst.setCacheColorHint(Color.TRANSPARENT);
		lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each click overwrites the shared Util fields before ServiceActivity starts, so
				// that screen reads the last tapped flight.
				Flight item = flights.get(position);
				Util.SELECTED_FLIGHT = item;
				 
				Util.IS_FREE_FLIGHT = true;
				
				Intent i = new Intent(getApplicationContext(),ServiceActivity.class);
				Util.FLIGHT_NUMBER = item.getFlightNumber();
				// Date and time are joined with one space, for example a date, a space, then the
				// time.
				Util.ACTIVITY_DATE = item.getActivityDate()+" "+item.getActivityTime();
				Util.DESTINATION = item.getDestination();
				Util.ORIGIN = item.getOrigin();
				startActivity(i);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
		
	}
	
	public void setLayoutParam() {

		LinearLayout.LayoutParams lpImgHeader = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The header takes 82/960 of the screen height, and each step uses integer division. With
		// h = 1920 the header is 164, the button 82 high and 82*50/39 = 105 wide, and the right
		// margin is 164/4*50/39 = 52.
		lpImgHeader.height = h * 82/960;
		imgHeader.setLayoutParams(lpImgHeader);
		
		RelativeLayout.LayoutParams lpBtnUser = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpBtnUser.height = (h * 82/960)/2;
		lpBtnUser.width = ((h * 82/960)/2*50/39);
		lpBtnUser.rightMargin=((h * 82/960)/4*50/39);
		lpBtnUser.addRule(RelativeLayout.CENTER_VERTICAL);
	    lpBtnUser.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
	    btnUser.setLayoutParams(lpBtnUser);
		
	    RelativeLayout.LayoutParams lpFlipper = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The banner keeps a 260:640 ratio to screen width; w = 1080 gives 438 after truncation.
		lpFlipper.height = w * 260/640;
		imgAdv.setLayoutParams(lpFlipper);
		
		LinearLayout.LayoutParams lpFlipper2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpFlipper2.height = w * 260/640;
		rlFlipper.setLayoutParams(lpFlipper2);
		
		LinearLayout.LayoutParams lpLst = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The list is 534/640 of the width with a 52/640 left margin, which leaves 54/640 on the
		// right. With w = 1080 that is 901 wide with 87 on the left.
		lpLst.width = w * 534/640;
		// A raw pixel value that does not scale with the screen, unlike the other sizes here.
		lpLst.topMargin = 15;
		lpLst.leftMargin = w * 52/640;
		lst.setLayoutParams(lpLst);
	}
	
	public void dialogShow(){
		pdialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.please_wait));
		// Non-cancelable, so the user cannot back out of the dialog while the request runs;
		// onPostExecute always closes it.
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

	/**
	 * Tracks only what this button did; if the menu is opened or closed another way, the next tap
	 * may toggle it the wrong way.
	 */
	Boolean menuOpen = false;
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch(v.getId()) {
			case R.id.btnUser:
				if(menuOpen){
					menu.toggle();
					menuOpen = false;
				}
				else{
					menu.showMenu();
					menuOpen = true;
				}
				break;
			}
		}
	};
	
	private class AsyncGetFreeFlights extends AsyncTask<Void, Void, WSFlightResponse> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogShow();
		}

		@Override
		protected WSFlightResponse doInBackground(Void... params) {
			return ws.getFreeFlights(getApplicationContext(),
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), Util.SESSION_ID)
					,ProjectPreferences.LoadPreferencesString(getApplicationContext(), Util.LANGUAGE)
					, destination, origin, activityDate
					,ProjectPreferences.LoadPreferencesString(getApplicationContext(), "DEVICE")
					,ProjectPreferences.LoadPreferencesString(getApplicationContext(), "API")
					,ProjectPreferences.LoadPreferencesString(getApplicationContext(), "MODEL")
					,ProjectPreferences.LoadPreferencesString(getApplicationContext(), "VERSION")); 
		}

		@Override
		protected void onPostExecute(WSFlightResponse result) {
			super.onPostExecute(result);
			// A null result or null code changes nothing on screen, and the dialog is still
			// dismissed below.
			if(result!=null && result.getResultCode()!=null){
				// Code "01" shows the timeout dialog instead of a list.
				if(result.getResultCode().equals("01")){
					ProjectPreferences.showTimeoutDialog(activity);
				}
				else{
					
					flights = result.getFlights();
					 
					// An empty list shows the no-flight dialog and leaves the list with no
					// adapter.
					if(flights.size()==0) {
						ProjectPreferences.showNoFlightDialog(activity);
					}
					
					else{
						
						lst.setAdapter(new FlightAdapter(activity, flights));
					}
				}
			}
			// Runs on every path, so the non-cancelable dialog is always closed.
			pdialog.dismiss();
		}

	}
	
	public int getStatusBarHeight() {
	      int result = 0;
	      // Looks up the platform's status bar dimension by name; if it is not found, the method
	      // returns 0.
	      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) {
	          result = getResources().getDimensionPixelSize(resourceId);
	      }
	      return result;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the reverse slide animation, and the key event is still passed on to
		// super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.right_out, R.anim.left_in);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
