/*
 * Lets the user pick an origin or destination airport from the list held in FlightActivity, and
 * filters that list as the search text changes. The intent's "origin" extra decides which
 * FlightActivity field receives the tapped airport before the screen closes with a bottom slide.
 * The header height is scaled from the screen height minus the status bar. For this reason init
 * must run before setLayoutParams, and both must run before the list and listeners use the views.
 */
package com.brarirel.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brarirel.adapter.AirportAdapter;
import com.brarirel.model.Airport;

import java.util.ArrayList;
import java.util.List;

public class AirportActivity extends Activity {
	
	Activity activity;
	ListView lst;
	EditText edSearch;
	RelativeLayout imgHeader;
	List<Airport> airports;
	List<Airport> tempAirports;
	Boolean isOrigin=true;
	
	
	int statuHeight;
	int areaHeight;
	int screenHeight;
	int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.airport);// Establish layout to be placed in the activity

		activity = this;

		Display display = getWindowManager().getDefaultDisplay();
		screenHeight=display.getHeight();
		screenWidth=display.getWidth();
		statuHeight=getStatusBarHeight();
		// The status bar height is subtracted so proportional sizes use only the area below it;
		// getStatusBarHeight returns 0 when the platform resource is absent.
		screenHeight-=statuHeight;


		airports = new ArrayList<Airport>();
		tempAirports = new ArrayList<Airport>();
		// getExtras() is dereferenced directly, so the starting intent must carry extras; a
		// missing "origin" key reads as false and selects the destination.
		isOrigin = getIntent().getExtras().getBoolean("origin");
		init();
		setLayoutParams();

		if(FlightActivity.airports != null){
			airports = FlightActivity.airports;
			// Both fields refer to the same list; the search listener later replaces tempAirports
			// with a new list rather than changing this one.
			tempAirports = FlightActivity.airports;
			lst.setAdapter(new AirportAdapter(activity, tempAirports));
		}
		closeKeyboard(edSearch);
		edSearch.addTextChangedListener(new TextWatcher() {
			
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            String text = s.toString();
	            // The list is rebuilt on every change, and an empty query matches every airport
	            // because any string contains the empty string. The query is upper-cased with
	            // the same rules as each airport's name, code and city.
	            tempAirports = new ArrayList<Airport>();

	    		    
	    		    for (Airport airport : airports){	    		    	
	    		    	   if(airport.getName().toUpperCase().contains(text.toUpperCase()) || airport.getCode().toUpperCase().contains(text.toUpperCase()) || airport.getCityName().toUpperCase().contains(text.toUpperCase())){
	    		    		   tempAirports.add(airport);
	    		    	   }
	    		    }
	    		    lst.setAdapter(new AirportAdapter(activity, tempAirports));
	        }  
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	        public void afterTextChanged(Editable s) {}  
	    });
		
		lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes tempAirports, the list last given to the adapter, so a tap maps
				// to the filtered row actually shown.
				if(tempAirports != null){
					if(isOrigin){
						FlightActivity.originAirport = tempAirports.get(position);
						finish();
						overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
					}
					if(!isOrigin){
						FlightActivity.destinationAirport = tempAirports.get(position);
						finish();
						overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
					}
				}
					
			}
		});

		
	}

	public void init(){
		lst = (ListView)findViewById(R.id.lst);
		lst.setCacheColorHint(Color.TRANSPARENT);
		edSearch = (EditText)findViewById(R.id.edSearch);
		imgHeader = (RelativeLayout)findViewById(R.id.imgHeader);
		
	}

	public void setLayoutParams(){
		LinearLayout.LayoutParams lpImgHeader = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The header takes 82/960 of the usable height; for a 1280 screen with a 48 status bar,
		// (1232*82)/960 gives 105 px after integer division.
		lpImgHeader.height=((screenHeight*82)/960);
		imgHeader.setLayoutParams(lpImgHeader);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){

		switch(keyCode){
		// Back closes the screen with the same bottom slide as a selection, and the event is still
		// passed to the superclass.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
			break;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	private void closeKeyboard(EditText edit){
		InputMethodManager inputManager = (InputMethodManager)    
		getSystemService(Context.INPUT_METHOD_SERVICE);          
    
		// HIDE_NOT_ALWAYS hides the keyboard only when it was not forced open.
		inputManager.hideSoftInputFromWindow(edit.getApplicationWindowToken(),
		        InputMethodManager.HIDE_NOT_ALWAYS); 
		
	}
	
	public int getStatusBarHeight() { 
	      int result = 0;
	      // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was
	      // not found.
	      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) {
	          result = getResources().getDimensionPixelSize(resourceId);
	      } 
	      return result;
	}

}
