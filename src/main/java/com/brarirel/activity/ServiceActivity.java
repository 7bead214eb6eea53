/*
 * Shows a two-column picker of services fetched from the web service and opens EvaluationActivity
 * for the service the user picks. Each time the screen resumes, AsyncGetServices empties both
 * lists and shows a blocking progress dialog. It then calls WS.getServices with the session,
 * device and flight values, and on result code "00" hands the returned list to setServicePanel.
 * The first column holds codes of one length; tapping one either opens the evaluation screen at
 * once or fills the second column with its children. The picked service and row travel through the
 * static SELECTED_SERVICE and SELECTED_INDEX fields, since the Intent carries no extras.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarirel.adapter.ServiceAdapter1;
import com.brarirel.adapter.ServiceAdapter2;
import com.brarirel.model.Service;
import com.brarirel.model.WSServiceResponse;
import com.brarirel.service.WS;
import com.brarirel.slidingmenu.SlidingMenu;
import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.StringUtil;
import com.brarirel.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceActivity extends Activity{

	// services
	public static int SELECTED_INDEX = 0;
	/**
	 * Service read by EvaluationActivity; it is assigned just before each startActivity call.
	 */
	public static Service SELECTED_SERVICE;
	
	Typeface font, fontBold;
	
	TextView txtName;
	
	WS ws;
	
	ImageButton btnUser;
	RelativeLayout rlFlipper, imgHeader;
	ImageView imgAdv;
	
	JSONObject json = null;
	
	Activity activity;
	
	/**
	 * Records whether btnUser opened the sliding menu, so the next tap toggles it closed instead
	 * of opening it again.
	 */
	Boolean menuOpen = false;
	
	SlidingMenu menu;
	
	ListView lst1, lst2;
	
	ProgressDialog pdialog;

    /**
     * Display size in pixels, filled in onCreate; h has the status bar subtracted and drives every
     * height set in setLayoutParam.
     */
    int w,h,statuHeight;
    int areaHeight;
    
    /**
     * Flight values copied from Util once in onCreate and sent with every services request.
     */
    String flightNumber = "";
    String activityDate = "";
    String destination = "";
    String origin = "";

    ListAdapter adapter;
    
    /**
     * Full list from the last successful response; both columns are filtered from it.
     */
    List<Service> services;
    
    View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch(v.getId()){	
			case R.id.btnUser:
				if(menuOpen){
					menu.toggle();
					menuOpen = false;
				}else{
					menu.showMenu();
					menuOpen = true;
				}
				break;
			}
		}
	};
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	setContentView(R.layout.services);
    	    	
    	// Fonts are loaded before init, because init applies font to txtName.
    	font = Typeface.createFromAsset(getAssets(), "Aller.ttf");
    	fontBold = Typeface.createFromAsset(getAssets(), "Aller Bold.ttf");

    	activity = this;
    	
    	ws = new WS();
    	
    	services = new ArrayList<Service>();

    	// Copied once, so values stored in Util after this screen is created are not sent until it
    	// is created again.
    	flightNumber = Util.FLIGHT_NUMBER;
        activityDate = Util.ACTIVITY_DATE;
        destination = Util.DESTINATION;
        origin = Util.ORIGIN;
    	
    	Display display = getWindowManager().getDefaultDisplay();
        h = display.getHeight();
        w = display.getWidth();

        // Subtracting the status bar leaves the usable window height; a 1280-pixel display with a
        // 50-pixel bar gives h = 1230.
        statuHeight = getStatusBarHeight();
        h = h - statuHeight;
        
        String memberDetail = ProjectPreferences.LoadPreferencesString(getApplicationContext(), Util.MEMBER_DETAILS);
        
        // init must run first, since setLayoutParam works on the views it looks up.
        init();
        setLayoutParam();
        
        menu = ProjectPreferences.setSlidingMenu(activity);
        
        // Shows title, name and surname from the stored member JSON; a malformed string or a
        // missing key throws JSONException, which is only printed, so txtName keeps its layout
        // text.
        try {
			json = new JSONObject(memberDetail);
			
			if(json != null){
				txtName.setText(json.getString("D_OUT_TITLE") + " " + json.getString(Util.D_OUT_NAME) + " " + json.getString(Util.D_OUT_SURNAME));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

    }
	
	@Override
    protected void onResume() {
    	super.onResume();
    	
    	// Both lists are emptied before every fetch, so coming back from EvaluationActivity
    	// reloads the services and drops any second-column list.
    	lst1.setAdapter(null);
    	lst2.setAdapter(null);
    	
    	new AsyncGetServices().execute();
    }
    
    public void init(){
    	
    	btnUser = (ImageButton)findViewById(R.id.btnUser);
    	btnUser.setOnClickListener(listener);
    	
    	imgAdv = (ImageView)findViewById(R.id.imgAdv);
    	
    	imgHeader = (RelativeLayout)findViewById(R.id.imgHeader);
    	
    	txtName = (TextView)findViewById(R.id.txtName);       
        txtName.setTypeface(font);
        
        rlFlipper = (RelativeLayout)findViewById(R.id.rlFlipper);
        
        lst1 = (ListView)findViewById(R.id.lst1);
       
        lst2 = (ListView)findViewById(R.id.lst2);
    }
    
    public void setLayoutParam(){
    	  	
    	LinearLayout.LayoutParams lpImgHeader;
    	lpImgHeader = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
       
    	// The header is 82/960 of the usable height: with h = 1230 that is 100860/960 = 105 pixels
    	// after integer division.
    	lpImgHeader.height =(h*(82)) /960;
       
    	imgHeader.setLayoutParams(lpImgHeader);
    	 
    	RelativeLayout.LayoutParams lpBtnUser;
    	lpBtnUser = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
    	// The user button is half the header high and 50/39 as wide as high; a 105-pixel header
    	// gives height 52, width 52*50/39 = 66 and right margin 26*50/39 = 33.
    	lpBtnUser.height =(h*(82)) /960/2;
        lpBtnUser.width = (((h*(82)) /960)/2)*50/39;
        lpBtnUser.rightMargin = (((h*(82)) /960)/4)*50/39;
        lpBtnUser.addRule(RelativeLayout.CENTER_VERTICAL);
        lpBtnUser.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
   
        btnUser.setLayoutParams(lpBtnUser);
    	
        
        
    	RelativeLayout.LayoutParams lpFlipper;
    	lpFlipper = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
    	// Banner height keeps a 260:640 ratio to the width; a 720-pixel screen gives 187200/640 =
    	// 292.
    	lpFlipper.height =(w*(260)) /640;
       
    	imgAdv.setLayoutParams(lpFlipper);
    	
    	
    	LinearLayout.LayoutParams lpFlipper2;
    	lpFlipper2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
    	lpFlipper2.height =(w*(260)) /640;
       
    	rlFlipper.setLayoutParams(lpFlipper2);
    	
    	
    	RelativeLayout.LayoutParams lp;
        
    	lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
         
    	// The two lists split the width left after 20 pixels of outer margin; on a 720-pixel
    	// screen each is 350 wide, and lst1 spans 10 to 360.
    	lp.width = (w-20) / 2;
    	lp.leftMargin = 10;
    	lp.bottomMargin = 10;
    	lp.topMargin = 10;
     	
    	lst1.setLayoutParams(lp);
    	 
       	RelativeLayout.LayoutParams lp2;
        
    	lp2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
         
    	lp2.width = (w-20) / 2;
    	// lst2 starts where lst1 ends, at 350 + 10 = 360, so it covers 360 to 710 and leaves a
    	// 10-pixel right margin.
    	lp2.leftMargin = (w-20) / 2 + 10;
    	lp2.rightMargin = 10;
    	lp2.bottomMargin = 10;
    	lp2.topMargin = 10;
     	
    	lst2.setLayoutParams(lp2);
    }
    
    /**
     * Dialog show
     */
    public void dialogShow(){
        // ProgressDialog.show already displays the dialog; making it non-cancelable keeps the user
        // from dismissing it with back while the request runs.
        pdialog = ProgressDialog.show(this, getString(R.string.loading),
                getString(R.string.please_wait));
        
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
     * Returns Status Bar Height
     * 
     * @return int height
     */
    public int getStatusBarHeight() {
        // Looks up the platform status_bar_height dimension; if the identifier is not found the
        // method returns 0 and h stays the full display height.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    
    /**
     * Async tasks
     */
    
    private class AsyncGetServices extends AsyncTask<Void, Void, WSServiceResponse>{
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		// The dialog appears on the UI thread before doInBackground starts; onPostExecute
    		// dismisses it.
    		dialogShow();
    	}

    	@Override
    	protected WSServiceResponse doInBackground(Void... params) {
    		
    		// Runs off the UI thread. The language argument is unused (WS sends the stored
    		// Util.LANGUAGE instead).
    		return ws.getServices(getApplicationContext(),
    				 ProjectPreferences.LoadPreferencesString(getApplicationContext(), Util.SESSION_ID),
    				 Locale.getDefault().getLanguage().toUpperCase(),
    				 ProjectPreferences.LoadPreferencesString(getApplicationContext(), "DEVICE"),
    				 ProjectPreferences.LoadPreferencesString(getApplicationContext(), "API"),
    				 ProjectPreferences.LoadPreferencesString(getApplicationContext(), "MODEL"),
    				 ProjectPreferences.LoadPreferencesString(getApplicationContext(), "VERSION"),
    				 flightNumber,
    				 activityDate,
    				 destination,
    				 origin
    				 );
    	}
    	
    	@Override
    	protected void onPostExecute(WSServiceResponse result) {
    		super.onPostExecute(result);
    		
    		// A null response or an empty result code is handled like any unknown code: a long
    		// general-error toast at the bottom of the screen.
    		if(result != null && !StringUtil.isEmpty(result.getResultCode())){
    			
    			// Only "00" replaces services; on "01" or an error the old list stays in the
    			// field, but both lists remain empty from onResume.
    			if(result.getResultCode().equals("00")){
    				
    				services = result.getServices();
    				
    				// 3 is the code length of first-column entries, so second-column entries carry
    				// 6-character codes.
    				setServicePanel(services, 3);
    			}else if(result.getResultCode().equals("01")){
    				ProjectPreferences.showTimeoutDialog(activity);
    			}else{
   				 Toast toast=Toast.makeText(getApplicationContext(), getString(R.string.general_error), Toast.LENGTH_LONG);
		    		 toast.setGravity(Gravity.BOTTOM|Gravity.CENTER, 0, 0);
					 toast.show();
    			}
    			
    		}else{
				 Toast toast=Toast.makeText(getApplicationContext(), getString(R.string.general_error), Toast.LENGTH_LONG);
	    		 toast.setGravity(Gravity.BOTTOM|Gravity.CENTER, 0, 0);
				 toast.show();
    		}
    		// Dismissed after every branch, errors included, so the dialog closes whatever the
    		// outcome.
    		pdialog.dismiss();
    	}
    	
    }

    // Services method [SERViCES - LINE - LOCATIONS]
    
    public void setServicePanel(final List<Service> tempServices, final int codeLength){
    	
    	// tempServices and codeLength are final because the click listeners below read them after
    	// this method returns.
    	final List<Service> tempList1 = new ArrayList<Service>();
    	
    	for(Service s : tempServices){
    		// Only services whose code length equals codeLength go into the first column.
    		if(s.getCode().length() == codeLength)
    			tempList1.add(s);
    	}
    	
	   	adapter  = new ServiceAdapter1(activity, tempList1);
	   	lst1.setAdapter(adapter); 
	   	
	   	lst1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	 			
		   @Override
		   public void onItemClick(AdapterView<?> parent, View view,
	 					int position, long id) {
	 				
		   	// position indexes tempList1, the same list the adapter was built from, so rows and
		   	// services line up.
		   	final Service s = tempList1.get(position);
		   	
		   	// A service not marked last opens a second column of its children, whose codes are
		   	// exactly three characters longer and begin with the tapped code. For code "101",
		   	// "101002" qualifies, but "1010" and "102003" do not.
		   	if(!s.getLast()){
		   		
			   	final List<Service> tempList2 = new ArrayList<Service>();
		    	
		    	for(Service s2 : tempServices){
		    		if(s2.getCode().length() == codeLength + 3){
		    			if(s2.getCode().startsWith(s.getCode()))
		    				tempList2.add(s2);
		    		}
		    	}
		    		
			   	lst2.setAdapter(new ServiceAdapter2(activity, tempList2)); 
				  	
			   	// Only second-column services marked last open the evaluation screen; tapping any
			   	// other row does nothing.
			   	lst2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		 					
				   @Override
				   public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			   		Service service = tempList2.get(position);
				   	if(service.getLast()){
				   		SELECTED_SERVICE = service;
				   		startActivity(new Intent(getApplicationContext(), EvaluationActivity.class));
		   		    	overridePendingTransition(R.anim.right_out, R.anim.left_in);
				   	}
		   		}
		   	});
		   		
		   	}else{
			   	// A last service in the first column opens the evaluation directly, and the second
			   	// column is cleared so that no children of an earlier pick remain.
			   	SELECTED_SERVICE = s;
			   	lst2.setAdapter(null);
			   	startActivity(new Intent(getApplicationContext(), EvaluationActivity.class));
	    		overridePendingTransition(R.anim.right_out, R.anim.left_in);
		   	}
		  		
		   	// Recorded in both branches; setting the same adapter again makes lst1 rebuild its
		   	// rows after SELECTED_INDEX has changed.
		   	SELECTED_INDEX = position;
		    lst1.setAdapter(adapter);
		   	}
		 	});
	   	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 
		    switch( keyCode ) {
		    
		        case KeyEvent.KEYCODE_BACK:
		        	// Back finishes the screen with the same slide animation used when opening
		        	// evaluations, and the key is still passed to the default handler.
		        	finish();
		        	overridePendingTransition(R.anim.right_out, R.anim.left_in);
		        	break;
		 
		    }
		
		    return super.onKeyDown( keyCode, event );
    }

}
