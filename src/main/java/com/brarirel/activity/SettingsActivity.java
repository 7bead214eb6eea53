/*
 * Lets the user choose the app language and switch the remember-me, Facebook and Twitter options,
 * each stored in preferences through ProjectPreferences as soon as it changes. onCreate looks up
 * the views, sizes them from the screen, then restores the checkboxes, version label, member name
 * and current language before attaching the change listeners. Picking a language in the dialog
 * stores "TR" or "EN", applies a matching Locale and calls redirectPage with this class.
 */
package com.brarirel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarirel.service.WS;
import com.brarirel.slidingmenu.SlidingMenu;
import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends Activity{

	Typeface font;
	
	TextView txtName, txtVersionLabel, txtChooseLang, txtLang, txtRememberMe, txtConTwitter, txtConFacebook;
	
	WS ws;
	
	ImageButton btnUser;
	RelativeLayout imgHeader, rlFlipper;
	ImageView imgAdv;
	
	JSONObject json = null;
	
	Activity activity;
	
	/**
	 * Records whether btnUser opened the sliding menu, so the next tap toggles it closed.
	 */
	Boolean menuOpen = false;
	
	SlidingMenu menu;
	
	ScrollView scr;
	
	ProgressDialog pdialog;
	
	CheckBox checkRememberMe, checkConFacebook, checkConTwitter;
    
    RelativeLayout rlTw, rlFb;
	
    int w,h,statuHeight;
    int areaHeight;
    
    /**
     * Row preselected in the language dialog; onCreate sets it from the stored language.
     */
    int selPos = 0;
    
    String appLang = "";

    private List<String> langs;
    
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
    	
    	setContentView(R.layout.settings);
    	    	
    	font = Typeface.createFromAsset(getAssets(), "Aller.ttf");

    	ws = new WS();
    	
    	activity = this;
    	
    	langs = new ArrayList<String>();
    	
    	// The order must match the dialog items in showLanguageDialog and selPos: 0 is TR, 1 is EN.
    	langs.add("TR");
		langs.add("EN");
		
		Display display = getWindowManager().getDefaultDisplay();
	    h = display.getHeight();
	    w = display.getWidth();
	
	    // The status bar is subtracted so that h is the usable height the header sizes depend on.
	    statuHeight = getStatusBarHeight();
	    h = h - statuHeight;
    
        // init runs before setLayoutParam and before the checkbox calls below, since both use the
        // views it looks up.
        init();
        setLayoutParam();
        
        menu = ProjectPreferences.setSlidingMenu(activity);
        
        // The version text comes from the "VERSION" preference, the same key sent with the
        // services request.
        txtVersionLabel.setText(getString(R.string.verion) + " " + ProjectPreferences.LoadPreferencesString(getApplicationContext(), "VERSION"));
        
        // The checkboxes are restored before their listeners are attached below, so restoring the
        // saved state writes nothing back to preferences.
        checkRememberMe.setChecked(ProjectPreferences.LoadPreferencesBoolean(getApplicationContext(), Util.REMEMBER_ME));
        
        checkConFacebook.setChecked(ProjectPreferences.LoadPreferencesBoolean(getApplicationContext(), Util.LOCAL_FACEBOOK_SHARE));
        
        checkConTwitter.setChecked(ProjectPreferences.LoadPreferencesBoolean(getApplicationContext(), Util.LOCAL_TWITTER_SHARE));
        
        String memberDetail = ProjectPreferences.LoadPreferencesString(getApplicationContext(), Util.MEMBER_DETAILS);
        
        // A malformed member JSON or a missing key throws JSONException, which is only printed, so
        // txtName keeps its layout text.
        try {
			json = new JSONObject(memberDetail);
		
			if(json != null){
				txtName.setText(json.getString("D_OUT_TITLE") + " " + json.getString(Util.D_OUT_NAME) + " " + json.getString(Util.D_OUT_SURNAME));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
       
        // Any stored value other than "TR", an empty one included, is shown as English with selPos
        // 1.
        if(ProjectPreferences.LoadPreferencesString(getApplicationContext(), Util.LANGUAGE).equals("TR")){
        	txtLang.setText(getString(R.string.turkish));
        	selPos = 0;
        }else{
        	txtLang.setText(getString(R.string.english));
        	selPos = 1;
        }
        
        // Each listener saves on every toggle, with no confirm step.
        checkRememberMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					ProjectPreferences.SavePreferencesBoolean(getApplicationContext(), Util.REMEMBER_ME, true);
				}else{
					// Unchecking also clears the stored member id and PIN code, not only the flag.
					ProjectPreferences.SavePreferencesString(getApplicationContext(), Util.MEMBER_ID, "");
					ProjectPreferences.SavePreferencesString(getApplicationContext(), Util.PIN_CODE, "");
					ProjectPreferences.SavePreferencesBoolean(getApplicationContext(), Util.REMEMBER_ME, false);
				}
        	}
        });
        
        // Stores the user's choice under LOCAL_FACEBOOK_SHARE; whether this row is shown at all is
        // decided in init from FACEBOOK_SHARE.
        checkConFacebook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					ProjectPreferences.SavePreferencesBoolean(getApplicationContext(), Util.LOCAL_FACEBOOK_SHARE, true);
				}else{
					ProjectPreferences.SavePreferencesBoolean(getApplicationContext(), Util.LOCAL_FACEBOOK_SHARE, false);
				}
        	}
        });
        
        // Stores the user's choice under LOCAL_TWITTER_SHARE; the row's visibility comes from
        // TWITTER_SHARE in init.
        checkConTwitter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					ProjectPreferences.SavePreferencesBoolean(getApplicationContext(), Util.LOCAL_TWITTER_SHARE, true);
				}else{
					ProjectPreferences.SavePreferencesBoolean(getApplicationContext(), Util.LOCAL_TWITTER_SHARE, false);
				}
        	}
        });
        
    }

    public void init(){
    	
    	txtVersionLabel = (TextView)findViewById(R.id.txtVersionLabel);
    	txtVersionLabel.setTypeface(font);
    	
    	txtRememberMe = (TextView)findViewById(R.id.txtRememberMe);
    	txtRememberMe.setTypeface(font);
    	
    	txtConTwitter = (TextView)findViewById(R.id.txtConTwitter);
    	txtConTwitter.setTypeface(font);
    	
    	txtConFacebook = (TextView)findViewById(R.id.txtConFacebook);
    	txtConFacebook.setTypeface(font);
    	
    	txtChooseLang = (TextView)findViewById(R.id.txtChooseLang);
    	txtChooseLang.setTypeface(font);
    	
    	checkRememberMe = (CheckBox)findViewById(R.id.checkRememberMe);
    	
    	checkConFacebook = (CheckBox)findViewById(R.id.checkConFacebook);
    	
    	checkConTwitter = (CheckBox)findViewById(R.id.checkConTwitter);
    	
    	imgAdv = (ImageView)findViewById(R.id.imgAdv);
    	
    	imgHeader = (RelativeLayout)findViewById(R.id.imgHeader);
       
    	rlFlipper = (RelativeLayout)findViewById(R.id.rlFlipper);
    		
    	rlTw = (RelativeLayout)findViewById(R.id.rlTw);
    	rlFb = (RelativeLayout)findViewById(R.id.rlFb);
    	
    	txtName = (TextView)findViewById(R.id.txtName);       
        txtName.setTypeface(font);
        
        btnUser = (ImageButton)findViewById(R.id.btnUser);
    	btnUser.setOnClickListener(listener);
    	
        scr = (ScrollView)findViewById(R.id.scr);
        
        txtLang = (TextView)findViewById(R.id.txtLang);
        // Tapping the current language text opens the picker.
        txtLang.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showLanguageDialog();
			}
		});
        
        // The Facebook and Twitter rows are hidden unless FACEBOOK_SHARE or TWITTER_SHARE is true;
        // these keys differ from the LOCAL_ keys the checkboxes write.
        if(!ProjectPreferences.LoadPreferencesBoolean(getApplicationContext(), Util.FACEBOOK_SHARE))
        	rlFb.setVisibility(View.GONE);
        else
        	rlFb.setVisibility(View.VISIBLE);
        
        if(!ProjectPreferences.LoadPreferencesBoolean(getApplicationContext(), Util.TWITTER_SHARE))
        	rlTw.setVisibility(View.GONE);
        else
        	rlTw.setVisibility(View.VISIBLE);
       
    }
    
    public void setLayoutParam(){
    	
    	LinearLayout.LayoutParams lpImgHeader;
    	lpImgHeader = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          
    	// The header is 82/960 of the usable height; with h = 1230 that is 105 pixels.
    	lpImgHeader.height =(h*(82)) /960;
          
    	imgHeader.setLayoutParams(lpImgHeader);
    	 
    	RelativeLayout.LayoutParams lpBtnUser;
    	lpBtnUser = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
           
    	// Half the header high and 50/39 as wide: a 105-pixel header gives a 52 by 66 button with
    	// a 33-pixel right margin.
    	lpBtnUser.height =(h*(82)) /960/2;
           lpBtnUser.width = (((h*(82)) /960)/2)*50/39;
           lpBtnUser.rightMargin = (((h*(82)) /960)/4)*50/39;
           lpBtnUser.addRule(RelativeLayout.CENTER_VERTICAL);
           lpBtnUser.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      
           btnUser.setLayoutParams(lpBtnUser);
       	
           
           
       	RelativeLayout.LayoutParams lpFlipper;
       	lpFlipper = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
           
       	// Banner height keeps a 260:640 ratio to the width; 720 pixels gives 292.
       	lpFlipper.height =(w*(260)) /640;
          
       	
       	imgAdv.setLayoutParams(lpFlipper);
       	
       	
       	LinearLayout.LayoutParams lpFlipper2;
       	lpFlipper2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
           
       	lpFlipper2.height =(w*(260)) /640;
          
       	rlFlipper.setLayoutParams(lpFlipper2);
	   		
	   	LinearLayout.LayoutParams lpScr;
	   	
	   	lpScr = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	   	
	   	// The scroll area is 7/8 of the width and centred by a w/16 left margin; on a 720-pixel
	   	// screen it is 630 wide with 45 pixels on each side.
	   	lpScr.width = w*7/8;
	   	
	   	lpScr.topMargin = 25;
	   	
	   	lpScr.leftMargin = w/16;
    	
	   	scr.setLayoutParams(lpScr);
       	
    }
	    
    /**
     * Returns Status Bar Height
     * 
     * @return int height
     */
    public int getStatusBarHeight() {
        // Looks up the platform status_bar_height dimension; 0 is returned when it is not found.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    
    /**
     * Show dialog
     */
    
    public void showLanguageDialog(){
    	  
	    // The item order must stay Turkish, then English, to match selPos and the index check
	    // below.
	    CharSequence[] items = {getString(R.string.turkish), getString(R.string.english)};

    	// The choice listener is null, so picking a row only marks it; nothing is saved until OK.
    	// Closing the dialog any other way changes nothing.
    	new AlertDialog.Builder(this)
    	  .setSingleChoiceItems(items, selPos, null)
    	  .setTitle(getString(R.string.choose_lang))
    	  .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int whichButton) {
    	      dialog.dismiss();
    	      // Reads the checked row from the dialog's list: 0 means Turkish, and any other
    	      // position means English.
    	      int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
    	      if(selectedPosition == 0){
    	    	  ProjectPreferences.SavePreferencesString(getApplicationContext(), Util.LANGUAGE, langs.get(0));
    	    	  // The Locale is applied to the base context and kept in the static
    	    	  // ProjectPreferences.locale before redirectPage is called with this class.
    	    	  Locale l = new Locale("tr", "TR");
    	    	  ProjectPreferences.setLocale(l, getBaseContext());
    	    	  ProjectPreferences.locale = l;
    	    	  ProjectPreferences.redirectPage(activity, SettingsActivity.class);
    	    	}else{
      	    	  ProjectPreferences.SavePreferencesString(getApplicationContext(), Util.LANGUAGE, langs.get(1));
      	    	  Locale l = new Locale("en", "US");
    	    	  ProjectPreferences.setLocale(l, getBaseContext());
    	    	  ProjectPreferences.locale = l;
    	    	  ProjectPreferences.redirectPage(activity, SettingsActivity.class);
    	    	}
    	    }
    	  })
    	.show();
  	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 
		    boolean result = false;
		    switch( keyCode ) {
		    
		    // back key is swallowed on this screen
		    case KeyEvent.KEYCODE_BACK:
		        // Returning false without calling super keeps the default back handling, which
		        // would finish the activity, from running.
		        result = false;
		        break;
		    default:
		        // All other keys get the default handling.
		        result = super.onKeyDown( keyCode, event );
		        break;
		    }
		 
		    return result;
    }

}
