/*
 * Shows the logged-in member's own flights and, when the stored freeFlight flag is set, a form to
 * search for another flight. onCreate reads the member's name and the flag from preferences,
 * builds the views and starts AsyncGetMemberFlights. When that task succeeds and freeFlight is
 * set, it starts AsyncGetAirports, which fills the static airports list. Origin and destination
 * come back from AirportActivity through the static originAirport and destinationAirport fields,
 * which onResume reads, and the date comes from a DatePickerDialog into activityDate. A tapped
 * flight is copied into Util's static fields before ServiceActivity opens, while searchFlight
 * passes the two airport codes and the date to FreeFlightActivity.
 */
package com.brarirel.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarirel.adapter.FlightAdapter;
import com.brarirel.model.Airport;
import com.brarirel.model.Flight;
import com.brarirel.model.WSFlightResponse;
import com.brarirel.service.WS;
import com.brarirel.slidingmenu.SlidingMenu;
import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member's home after login: the member's flights to rate and, when the member's freeFlight
 * flag is on, the search for another flight by origin, destination and date.
 */
public class FlightActivity extends Activity{
	
	/**
	 * Holds this screen so the anonymous listeners and the tasks can hand the Activity to the
	 * ProjectPreferences helpers.
	 */
	Activity activity;
	RelativeLayout imgHeader, rlFlipper, rlAccuralFlight;
	ImageView imgAdv;
	/**
	 * The current loading dialog: dialogShow sets it, and the task that showed it or onDestroy
	 * dismisses it.
	 */
	ProgressDialog pdialog;
	/**
	 * Static, so AirportActivity can list them and hand back the chosen airports.
	 */
	public static ArrayList<Airport> airports;
	/**
	 * Cleared in onCreate, set by AirportActivity, shown by onResume and checked first by
	 * searchFlight.
	 */
	public static Airport originAirport;
	public static Airport destinationAirport;
	/**
	 * Screen height and width in pixels, read once in onCreate and used only for sizing in
	 * setLayoutParam.
	 */
	int h, w;
	SlidingMenu menu;
	ImageButton btnUser, btnInfoAccuralFlight, btnInfo;
	/**
	 * Title, name and surname from the stored member details; it stays empty if the JSON fails to
	 * parse or lacks a key.
	 */
	String USERNAME = "";
	TextView txtName, txtAccuralFlight, txtNoAccrualFlight, txtOther, txtOrigin, txtDestination, txtDate;
	LinearLayout llOther;
	ListView lst;
	/**
	 * Backs the list: it is replaced by the service reply and handed to the adapter, so a row's
	 * position indexes straight into it.
	 */
	List<Flight> flights;
	/**
	 * Today's date, reset each time the picker opens and used as its starting day.
	 */
	int mDay;
	int mMonth;
	int mYear;
	
	/**
	 * The chosen flight date as "dd-MM-yyyy", the form of a flight's activityDate; "" until one is
	 * picked.
	 */
	String activityDate = "";
	/**
	 * Loaded in onCreate; it decides both whether the search section shows and whether airports
	 * are downloaded.
	 */
	Boolean freeFlight = false;
	WS ws;
	
	//Fonts
	Typeface font,fontBold;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android refuses it
		// once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.flight);
		
		//Get Fonts
		font = Typeface.createFromAsset(getAssets(), "Aller.ttf");
		fontBold = Typeface.createFromAsset(getAssets(), "Aller Bold.ttf");

		activity = this;
		
		ws = new WS();
		flights = new ArrayList<Flight>();
		// A new screen starts with no airports chosen.
		originAirport = null;
		destinationAirport = null;
		
		//Get Screen Size
		Display display = getWindowManager().getDefaultDisplay();
	    // Raw display size in pixels, the base for every size set in setLayoutParam.
	    h = display.getHeight(); 
	    w = display.getWidth(); 

	    // Member details are stored as one JSON string; a parse error is only logged and leaves
	    // USERNAME empty.
	    String memberDetail = ProjectPreferences.LoadPreferencesString(getApplicationContext(), Util.MEMBER_DETAILS);
		try {
			JSONObject jsonObject = new JSONObject(memberDetail);
			USERNAME = jsonObject.getString("D_OUT_TITLE")+" "+jsonObject.getString("D_OUT_NAME")
					+" "+jsonObject.getString("D_OUT_SURNAME");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		freeFlight = ProjectPreferences.LoadPreferencesBoolean(getApplicationContext(), Util.FREE_FLIGHT);
		
		// init must run first, because setLayoutParam sizes the views that init looks up.
		init();
		setLayoutParam();
		menu = ProjectPreferences.setSlidingMenu(activity);
		txtName.setText(USERNAME);
		
		// The search for another flight is offered only to members whose freeFlight flag is set.
		llOther.setVisibility(freeFlight ? View.VISIBLE : View.GONE);
		
		// Loads the member's flights in the background behind a non-cancellable loading dialog.
		new AsyncGetMemberFlights().execute();
		
		// Login passes the service's message as "flmes" when the member won miles.
		String flmes = getIntent().getStringExtra("flmes");
		if(flmes != null){
			ProjectPreferences.showMessageDialog(activity, flmes, false);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Shows what AirportActivity left in the static fields.
		if(originAirport != null){
			txtOrigin.setText(originAirport.getName());
		}
		if(destinationAirport != null){
			txtDestination.setText(destinationAirport.getName());
		}
	}
	
	/**
	 * Looks up each view, sets its font and attaches the shared click listener; txtNoAccrualFlight
	 * starts hidden until the flights reply says the list is empty.
	 */
	public void init(){
		btnUser = (ImageButton)findViewById(R.id.btnUser);
		btnUser.setOnClickListener(listener);
		
		imgAdv = (ImageView)findViewById(R.id.imgAdv);
		imgHeader = (RelativeLayout)findViewById(R.id.imgHeader);
		
		txtName = (TextView)findViewById(R.id.txtName);
		txtName.setTypeface(font);
		
		rlFlipper = (RelativeLayout)findViewById(R.id.rlFlipper);
		
		rlAccuralFlight = (RelativeLayout)findViewById(R.id.rlAccuralFlight);
		txtAccuralFlight = (TextView)findViewById(R.id.txtAccuralFlight);
		txtAccuralFlight.setTypeface(fontBold);
		btnInfoAccuralFlight = (ImageButton)findViewById(R.id.btnInfoAccuralFlight);
		btnInfoAccuralFlight.setOnClickListener(listener);
		
		txtNoAccrualFlight = (TextView)findViewById(R.id.txtNoAccrualFlight);
		txtNoAccrualFlight.setTypeface(font);
		txtNoAccrualFlight.setVisibility(View.GONE);
		
		llOther = (LinearLayout)findViewById(R.id.llOther);
		txtOther = (TextView)findViewById(R.id.txtOther);
		txtOther.setTypeface(fontBold);
		btnInfo = (ImageButton)findViewById(R.id.btnInfo);
		btnInfo.setOnClickListener(listener);
		
		txtOrigin = (TextView)findViewById(R.id.txtOrigin);
		txtOrigin.setTypeface(font);
		txtOrigin.setOnClickListener(listener);
		txtDestination = (TextView)findViewById(R.id.txtDestination);
		txtDestination.setTypeface(font);
		txtDestination.setOnClickListener(listener);
		txtDate = (TextView)findViewById(R.id.txtDate);
		txtDate.setTypeface(font);
		txtDate.setOnClickListener(listener);
		
		lst = (ListView)findViewById(R.id.lst);
		lst.setCacheColorHint(Color.TRANSPARENT);
		lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes flights, the same list given to FlightAdapter, so the row
				// and the item match.
				Flight item = flights.get(position);
				// SurveyDetailActivity later reads the chosen flight back from
				// Util.SELECTED_FLIGHT.
				Util.SELECTED_FLIGHT = item;
				
				// One of the member's own flights, not one found by the search.
				Util.IS_FREE_FLIGHT = false;
				
				Intent i = new Intent(getApplicationContext(),ServiceActivity.class);
				Util.FLIGHT_NUMBER = item.getFlightNumber();
				// Date and time are joined with a single space into one string.
				Util.ACTIVITY_DATE = item.getActivityDate()+" "+item.getActivityTime();
				Util.DESTINATION = item.getDestination();
				Util.ORIGIN = item.getOrigin();
				startActivity(i);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
		
	}
	
	/**
	 * Sizes are computed with integer arithmetic that truncates. On a 480x800 screen the header is
	 * 800*82/960 = 68 px, and the user button is 68/2 = 34 px high and 34*50/39 = 43 px wide, with
	 * a right margin of 68/4 = 17, then 17*50/39 = 21 px.
	 */
	public void setLayoutParam() {

		LinearLayout.LayoutParams lpImgHeader = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Sizes are scaled from a 640x960 reference layout, as on FreeFlightActivity.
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
		// The banner keeps a 260:640 ratio to the width; a 480 px wide screen gives 480*260/640 =
		// 195 px.
		lpFlipper.height = w * 260/640;
		imgAdv.setLayoutParams(lpFlipper);
		
		LinearLayout.LayoutParams lpFlipper2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpFlipper2.height = w * 260/640;
		rlFlipper.setLayoutParams(lpFlipper2);
		
		LinearLayout.LayoutParams lpLst = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// On a 480 px screen this gives 480*534/640 = 400 px of width and a 39 px left margin;
		// topMargin 15 is raw pixels and is not scaled.
		lpLst.width = w * 534/640;
		lpLst.topMargin = 15;
		lpLst.leftMargin = w * 52/640;
		// The list gives way when the screen is full, so the search below it stays in view.
		lpLst.weight = 1;
		lst.setLayoutParams(lpLst);
		
		// The two section bars line up with the list.
		LinearLayout.LayoutParams lpAccuralFlight = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpAccuralFlight.width = w * 534/640;
		lpAccuralFlight.topMargin = 15;
		lpAccuralFlight.leftMargin = w * 52/640;
		rlAccuralFlight.setLayoutParams(lpAccuralFlight);
		
		LinearLayout.LayoutParams lpOther = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpOther.width = w * 534/640;
		lpOther.topMargin = 15;
		lpOther.leftMargin = w * 52/640;
		llOther.setLayoutParams(lpOther);
	}
	
	/**
	 * Shows a loading dialog that the member cannot dismiss and keeps it in pdialog, so the
	 * calling task can dismiss it.
	 */
	public void dialogShow(){
		pdialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.please_wait));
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
	 * Tracks whether btnUser last opened the menu: one tap opens it with showMenu, and the next
	 * closes it with toggle.
	 */
	Boolean menuOpen = false;
	/**
	 * One listener serves every clickable view set up in init, and the view id picks the action;
	 * btnInfo starts the search.
	 */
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
			case R.id.btnInfoAccuralFlight:
				ProjectPreferences.showMessageDialog(activity, getString(R.string.info_accural_flight), false);
				break;
			case R.id.txtOrigin:
				showAirports(true);
				break;
			case R.id.txtDestination:
				showAirports(false);
				break;
			case R.id.txtDate:
				showDatePicker();
				break;
			case R.id.btnInfo:
				searchFlight();
				break;
			}
		}
	};
	
	/**
	 * AirportActivity fills originAirport when isOrigin is true, else destinationAirport.
	 */
	public void showAirports(boolean isOrigin){
		// Starts AirportActivity without waiting for a result; the chosen airport comes back
		// through the static fields, which onResume shows.
		Intent i = new Intent(getApplicationContext(), AirportActivity.class);
		i.putExtra("origin", isOrigin);
		startActivity(i);
		overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
	}
	
	public void showDatePicker(){
		// The picker opens on today's date every time, not on a date chosen earlier.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		
		DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datepicker, int selectedyear,
					int selectedmonth, int selectedday) {
				// DatePicker months start at 0, hence the +1.
				activityDate = ProjectPreferences.fixDayOrMonth(String.valueOf(selectedday)) + "-"
						+ ProjectPreferences.fixDayOrMonth(String.valueOf(selectedmonth + 1)) + "-" + selectedyear;
				txtDate.setText(activityDate);
			}
		}, mYear, mMonth, mDay);
		mDatePicker.setTitle(getString(R.string.mes_search_date));
		mDatePicker.show();
	}
	
	/**
	 * Checks origin, destination and date in that order and shows the first one missing;
	 * otherwise FreeFlightActivity lists the timetable's flights for them.
	 */
	public void searchFlight(){
		if(originAirport == null){
			Toast.makeText(getApplicationContext(), getString(R.string.mes_enter_origin), Toast.LENGTH_LONG).show();
		}
		else if(destinationAirport == null){
			Toast.makeText(getApplicationContext(), getString(R.string.mes_enter_dest), Toast.LENGTH_LONG).show();
		}
		else if(activityDate.equals("")){
			Toast.makeText(getApplicationContext(), getString(R.string.mes_enter_flight_date), Toast.LENGTH_LONG).show();
		}
		else{
			// Only the two airports' codes and the date string are passed as extras, not the
			// Airport objects.
			Intent i = new Intent(getApplicationContext(), FreeFlightActivity.class);
			i.putExtra("origin", originAirport.getCode());
			i.putExtra("destination", destinationAirport.getCode());
			i.putExtra("activityDate", activityDate);
			startActivity(i);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
	}
	
	/**
	 * Fetches the member's flights using the session id, language and device fields kept in
	 * preferences. doInBackground runs off the UI thread, while the dialog is shown and dismissed
	 * on the UI thread.
	 */
	private class AsyncGetMemberFlights extends AsyncTask<Void, Void, WSFlightResponse> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogShow();
		}

		@Override
		protected WSFlightResponse doInBackground(Void... params) {
			return ws.getMemberFlights(getApplicationContext(),
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), Util.SESSION_ID)
					,ProjectPreferences.LoadPreferencesString(getApplicationContext(), Util.LANGUAGE)
					,ProjectPreferences.LoadPreferencesString(getApplicationContext(), "DEVICE")
					,ProjectPreferences.LoadPreferencesString(getApplicationContext(), "API")
					,ProjectPreferences.LoadPreferencesString(getApplicationContext(), "MODEL")
					,ProjectPreferences.LoadPreferencesString(getApplicationContext(), "VERSION")); 
		}

		@Override
		protected void onPostExecute(WSFlightResponse result) {
			super.onPostExecute(result);
			// The dialog is dismissed before any check, so it closes whatever the reply is.
			pdialog.dismiss();
			if(result!=null && result.getResultCode()!=null){
				// Result code "01" opens the timeout dialog; any other non-null code is treated as
				// success and its flights are shown.
				if(result.getResultCode().equals("01")){
					ProjectPreferences.showTimeoutDialog(activity);
				}
				else{
					flights = result.getFlights();
					
					// With no flights, no adapter is set and the notice shows in place of the
					// list.
					if(flights.size()==0) {
						txtNoAccrualFlight.setVisibility(View.VISIBLE);
					}
					else{
						txtNoAccrualFlight.setVisibility(View.GONE);
						lst.setAdapter(new FlightAdapter(activity, flights));
					}
					
					// Run after this task, so the two progress dialogs never overlap.
					if(freeFlight){
						new AsyncGetAirports().execute();
					}
				}
			}
		}

	}
	
	/**
	 * Fills the static airports list that AirportActivity lists; the result is stored exactly as
	 * returned.
	 */
	private class AsyncGetAirports extends AsyncTask<Void, Void, ArrayList<Airport>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogShow();
		}

		@Override
		protected ArrayList<Airport> doInBackground(Void... params) {
			return ws.getAirports(getApplicationContext(),
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), Util.SESSION_ID)
					,ProjectPreferences.LoadPreferencesString(getApplicationContext(), Util.LANGUAGE)
					,ProjectPreferences.LoadPreferencesString(getApplicationContext(), "DEVICE")
					,ProjectPreferences.LoadPreferencesString(getApplicationContext(), "API")
					,ProjectPreferences.LoadPreferencesString(getApplicationContext(), "MODEL")
					,ProjectPreferences.LoadPreferencesString(getApplicationContext(), "VERSION"));
		}

		@Override
		protected void onPostExecute(ArrayList<Airport> result) {
			super.onPostExecute(result);
			airports = result;
			pdialog.dismiss();
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// On back, the screen finishes with the reverse slide animation; other keys fall
			// straight through to the default handling.
			finish();
			overridePendingTransition(R.anim.right_out, R.anim.left_in);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
