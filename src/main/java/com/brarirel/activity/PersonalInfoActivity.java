/*
 * Shows the signed-in member's personal details (name, member number, birth date, identity number,
 * e-mail) from the member JSON stored in preferences, and links to the update screens. onCreate
 * sets every value to an empty string and fills each only when its key is present. Then init finds
 * and styles the views, setLayoutParams sizes them from the screen, the sliding menu is attached
 * and the values are written into the text views. The header button opens or closes the menu; the
 * update link clears a stored "update_member" value before opening UpdateMember1Activity.
 */
package com.brarirel.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarirel.service.WS;
import com.brarirel.slidingmenu.SlidingMenu;
import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends Activity {

	Activity activity;
	
	/**
	 * Display values read from the member JSON; each stays an empty string when its key is absent.
	 */
	String USERNAME, USER_TYPE, USERNAME_BIG, D_OUT_FFID, 
	D_OUT_BIRTH_DATE, D_OUT_IDENTITY_CARD_NO, D_OUT_PRIMARY_EMAIL_ADDR;
	
	RelativeLayout rlHeader, rlFlipper;
	
	/**
	 * Screen height and width in pixels set in onCreate; static, so they hold the values of the
	 * most recently created instance.
	 */
	public static int h, w;
	
	ImageButton btnUser;
	SlidingMenu menu;
	Boolean menuOpen = false;
	
	TextView txtName, txtNameBig, txtMemberNoLabel, txtMemberNo, txtBirthdayLabel, txtBirthday,
	txtTCNoLabel, txtTCNo,txtEmailLabel, txtEmail, txtUpdateInfo;
	Typeface font;
	
	WS ws;
	
	ScrollView scr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.personal_info);
	    
		activity = this;
		
		// Empty defaults mean a missing key, or text that fails to parse, shows blank text instead
		// of null.
		USER_TYPE = "";
		USERNAME = "";
		USERNAME_BIG = "";
		D_OUT_FFID = "";
		D_OUT_BIRTH_DATE = "";
		D_OUT_IDENTITY_CARD_NO = "";
		D_OUT_PRIMARY_EMAIL_ADDR = "";
		
		Display display = getWindowManager().getDefaultDisplay(); 
		h = display.getHeight();
		w = display.getWidth();
		  
		font = Typeface.createFromAsset(getAssets(), "Aller.ttf");
		
		String memberDetail = ProjectPreferences.LoadPreferencesString(
				getApplicationContext(), Util.MEMBER_DETAILS);

		try {
			// Text that is not valid JSON throws here and is caught below, leaving every default
			// in place.
			JSONObject jo = new JSONObject(memberDetail);

			if(jo.has("D_OUT_CARD_TYPE")){
				USER_TYPE = jo.getString("D_OUT_CARD_TYPE");
			}
			
			// The full name is built only when all three keys exist; without a title USERNAME
			// stays blank, while USERNAME_BIG can still be filled from name and surname.
			if(jo.has("D_OUT_TITLE") && jo.has("D_OUT_NAME") && jo.has("D_OUT_SURNAME")){
				USERNAME = jo.getString("D_OUT_TITLE") + " "
					+ jo.getString("D_OUT_NAME") + " "
					+ jo.getString("D_OUT_SURNAME");
			}
			
			if(jo.has("D_OUT_NAME") && jo.has("D_OUT_SURNAME")){
				USERNAME_BIG = jo.getString("D_OUT_NAME") + " "
					+ jo.getString("D_OUT_SURNAME");
			}
			
			if(jo.has("D_OUT_FFID")){
				D_OUT_FFID = jo.getString("D_OUT_FFID");
			}
			
			if(jo.has("D_OUT_BIRTH_DATE")){
				D_OUT_BIRTH_DATE = jo.getString("D_OUT_BIRTH_DATE");
			}
			
			if(jo.has("D_OUT_IDENTITY_CARD_NO")){
				D_OUT_IDENTITY_CARD_NO = jo.getString("D_OUT_IDENTITY_CARD_NO");
			}
			
			if(jo.has("D_OUT_PRIMARY_EMAIL_ADDR")){
				D_OUT_PRIMARY_EMAIL_ADDR = jo.getString("D_OUT_PRIMARY_EMAIL_ADDR");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// init must come before setLayoutParams and the setText calls below, since both use the
		// view fields it fills.
		init();
		setLayoutParams();
		
		menu = ProjectPreferences.setSlidingMenu(activity);
		
		txtName.setText(USERNAME);
		txtNameBig.setText(USERNAME_BIG);
		txtMemberNo.setText(D_OUT_FFID);
		txtBirthday.setText(D_OUT_BIRTH_DATE);
		txtTCNo.setText(D_OUT_IDENTITY_CARD_NO);
		txtEmail.setText(D_OUT_PRIMARY_EMAIL_ADDR);
	}
	
	public void init(){
		
		rlHeader = (RelativeLayout)findViewById(R.id.rlHeader);
		
		btnUser = (ImageButton)findViewById(R.id.btnUser);
		btnUser.setOnClickListener(listener);
		
		rlFlipper = (RelativeLayout)findViewById(R.id.rlFlipper);
		
		txtName = (TextView)findViewById(R.id.txtName);
		txtName.setTypeface(font);
		
		txtNameBig = (TextView)findViewById(R.id.txtNameBig);
		txtNameBig.setTypeface(font);
		
		scr = (ScrollView)findViewById(R.id.scr);
		
		txtMemberNo = (TextView)findViewById(R.id.txtMemberNo);
		txtMemberNo.setTypeface(font);
		
		txtMemberNoLabel = (TextView)findViewById(R.id.txtMemberNoLabel);
		txtMemberNoLabel.setTypeface(font);

		txtBirthday = (TextView)findViewById(R.id.txtBirthDay);
		txtBirthday.setTypeface(font);
		
		txtBirthdayLabel = (TextView)findViewById(R.id.txtBirthDayLabel);
		txtBirthdayLabel.setTypeface(font);
		
		txtTCNo = (TextView)findViewById(R.id.txtTCNo);
		txtTCNo.setTypeface(font);
		
		txtTCNoLabel = (TextView)findViewById(R.id.txtTCNoLabel);
		txtTCNoLabel.setTypeface(font);
		
		txtEmail = (TextView)findViewById(R.id.txtEmail);
		txtEmail.setTypeface(font);
		
		txtEmailLabel = (TextView)findViewById(R.id.txtEmailLabel);
		txtEmailLabel.setTypeface(font);
		
		txtUpdateInfo = (TextView)findViewById(R.id.txtUpdateInfo);
		txtUpdateInfo.setTypeface(font);
		txtUpdateInfo.setOnClickListener(listener);
	}
	
	public void setLayoutParams(){
		LayoutParams lpRlHeader = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Same scaling as the header on the past flights screen: for h = 1920 the header is 164 px
		// and the button 82 px high and 105 px wide.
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
		// The later LinearLayout params of the same height replace these RelativeLayout params, so
		// those are the ones kept.
		lpFlipper.height = w*260/640;
		rlFlipper.setLayoutParams(lpFlipper);
		LayoutParams lpFlipper2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lpFlipper2.height = w*260/640;
		rlFlipper.setLayoutParams(lpFlipper2);
		
		LayoutParams lpScr = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// For w = 1080 the scroll area is 901 px wide with an 87 px left margin and fixed 15 px
		// margins above and below.
		lpScr.width = w*534/640;
		lpScr.topMargin = 15;
		lpScr.bottomMargin = 15;
		lpScr.leftMargin = w*52/640;
		scr.setLayoutParams(lpScr);
	}
	
	OnClickListener listener = new OnClickListener(){

		@Override
		public void onClick(View v) {

			switch(v.getId()){
				
			case R.id.btnUser:
				// menuOpen records the last action of this button and picks toggle to close or
				// showMenu to open.
				if (menuOpen) {
					menu.toggle();
					menuOpen = false;
				} else {
					menu.showMenu();
					menuOpen = true;
				}
				break;
				
			case R.id.txtUpdateInfo:
				
				// Stores an empty "update_member" value before the first update screen opens,
				// replacing whatever was saved there earlier.
				ProjectPreferences.SavePreferencesString(getApplicationContext(), "update_member", "");
				
				startActivity(new Intent(getApplicationContext(),UpdateMember1Activity.class));
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
			}
		}
	};
	
}
