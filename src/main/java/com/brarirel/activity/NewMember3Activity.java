/*
 * Third step of new-member sign-up: a screen of opt-in check boxes whose state lives in an
 * encrypted JSON string stored under the preference key "create_member". onCreate decrypts that
 * string once so init can hide the ShopAndMiles box when the stored nationality is not "TR".
 * onResume decrypts it again and sets each box from its "T"/"F" flag. parameterTransferToMemory
 * writes every box back as "T" or "F", re-encrypts the whole object and stores it under the same
 * key, so fields from other steps are kept. It runs both before moving on to NewMember4Activity
 * and when Back is pressed.
 */
package com.brarirel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarirel.service.WS;
import com.brarirel.util.Crypto;
import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMember3Activity extends Activity {
	
	//[DEFINITION]
	WS ws;
	Crypto crypto = null;
	Toast toast;
	Typeface font;
	/**
	 * Decrypted member object shared by init, onResume and parameterTransferToMemory. It stays
	 * null if the decryption or parse in onCreate fails.
	 */
	JSONObject json = null;
	ProgressDialog pdialog;
	Activity activity;
	int w,h,statuHeight, areaHeight;
	LinearLayout llParent;
	RelativeLayout imgHeader;
	ScrollView scr;
	TextView txtContinue, txtBeOurMember, txtContact;
	CheckBox ckMsNews, ckMsCampaign, ckMsEkstre, ckMsProgramPartner, ckThyNews, ckShopAndMiles;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_member3);
		
    	ws = new WS();
    	
		//initialization
		activity = this;
		crypto = new Crypto();
		try {
			// Crypto gets the resource string crypto_seed together with the stored text, the same
			// seed parameterTransferToMemory encrypts with. A failure here leaves json null, which
			// init checks before reading nationality.
			json = new JSONObject(crypto.decrypt(activity.getString(R.string.crypto_seed), ProjectPreferences.LoadPreferencesString(getApplicationContext(), "create_member")));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		font = Typeface.createFromAsset(getAssets(), "Aller.ttf");
		Display display = (getWindowManager()).getDefaultDisplay();
		h = display.getHeight();
		w = display.getWidth();
		statuHeight = getStatusBarHeight();
		// Usable height leaves out the status bar, e.g. an 800x1280 display with a 50-pixel bar
		// gives h = 1230, which setLayoutParam scales from.
		h = h - statuHeight;
		
		//settings on the main gui
		init();
		setLayoutParam(); 
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		//set member parameters
		String member = "";
		try {
			// Decrypted again on every resume, so the boxes show what parameterTransferToMemory
			// last saved. A failure leaves member empty.
			member = crypto.decrypt(activity.getString(R.string.crypto_seed), ProjectPreferences.LoadPreferencesString(getApplicationContext(), "create_member"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			// An empty string yields an empty object, whose first getString throws, so no box is
			// touched. Text that is not valid JSON makes the constructor throw, and json keeps its
			// earlier value.
			if(!StringUtil.isEmpty(member))
				json = new JSONObject(member);
			else
				json = new JSONObject();
			
			// All reads share one try block, and getString throws on the first missing key, so
			// every box handled after it keeps its previous state. Any value other than exactly
			// "T" clears the box.
			if(json.getString("want_mail_for_ms_news").equals("T"))
				ckMsNews.setChecked(true);
			else
				ckMsNews.setChecked(false);
			
			if(json.getString("wantPromotionalMail").equals("T"))
				ckMsCampaign.setChecked(true);
			else
				ckMsCampaign.setChecked(false);
			
			if(json.getString("want_mail_for_mile_earn").equals("T"))
				ckMsEkstre.setChecked(true);
			else
				ckMsEkstre.setChecked(false);
			
			if(json.getString("want_mail_for_partner_promo").equals("T"))
				ckMsProgramPartner.setChecked(true);
			else
				ckMsProgramPartner.setChecked(false);
			
			// The box init hid for a nationality other than "TR" stays clear.
			if(json.getString("want_shopandmiles").equals("T") && ckShopAndMiles.getVisibility() == View.VISIBLE)
				ckShopAndMiles.setChecked(true);
			else
				ckShopAndMiles.setChecked(false);
			
			if(json.getString("want_mail_for_thy_news").equals("T"))
				ckThyNews.setChecked(true);
			else
				ckThyNews.setChecked(false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	//Initializing
	public void init() {
		imgHeader = (RelativeLayout) findViewById(R.id.imgHeader);
		scr = (ScrollView) findViewById(R.id.scr);
		llParent = (LinearLayout) findViewById(R.id.llParent);
	
		txtContinue = (TextView) findViewById(R.id.txtContinue);
		txtContinue.setTypeface(font);
		txtContinue.setOnClickListener(listener);
		
		txtBeOurMember = (TextView) findViewById(R.id.txtBeOurMember);
		txtBeOurMember.setTypeface(font);
		txtContact = (TextView) findViewById(R.id.txtContact);
		txtContact.setTypeface(font);
		
		ckMsCampaign = (CheckBox) findViewById(R.id.ckMsCampaign);
		ckMsCampaign.setTypeface(font);
		
		ckMsEkstre = (CheckBox) findViewById(R.id.ckMsEkstre);
		ckMsEkstre.setTypeface(font);
		
		ckMsNews = (CheckBox) findViewById(R.id.ckMsNews);
		ckMsNews.setTypeface(font);
		
		ckMsProgramPartner = (CheckBox) findViewById(R.id.ckMsProgramPartner);
		ckMsProgramPartner.setTypeface(font);
		
		ckThyNews = (CheckBox) findViewById(R.id.ckThyNews);
		ckThyNews.setTypeface(font);
		
		ckShopAndMiles = (CheckBox) findViewById(R.id.ckShopAndMiles);
		ckShopAndMiles.setTypeface(font);
		try {
			// A missing nationality key throws and leaves the box shown. A null json skips the
			// check.
			if(json != null && !"TR".equals(json.getString("nationality"))){
				ckShopAndMiles.setChecked(false);
				ckShopAndMiles.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	//Parametric Settings
	public void setLayoutParam() {
		//imgHeader
		LinearLayout.LayoutParams lpImgHeader = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Heights scale against a 960-pixel reference, e.g. h = 1230 gives 1230*82/960 = 105 after
		// integer division.
		lpImgHeader.height = h * 82 / 960;
		imgHeader.setLayoutParams(lpImgHeader);
		
		//Scroll view
		LinearLayout.LayoutParams lpScr = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	// Seven eighths of the width with a one-sixteenth left margin, e.g. w = 800 gives 700 wide
    	// and 50 in from the left.
    	lpScr.width = 7*w/8;
    	lpScr.topMargin = 15;
    	lpScr.leftMargin = w/16;
    	scr.setLayoutParams(lpScr); 
		
		//txtContinue
		LinearLayout.LayoutParams lpTxtContinue = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpTxtContinue.width = 7*w/8;
		lpTxtContinue.topMargin = 15;
		lpTxtContinue.bottomMargin = 25;
		// Worked left to right in integer arithmetic: for w = 800, 3*800/4 = 600, 600*45 = 27000,
		// 27000/221 = 122 pixels.
		lpTxtContinue.height = 3 * w / 4 * 45 / 221;
    	txtContinue.setLayoutParams(lpTxtContinue);
		
		//llParent
		llParent.setPadding(15, 15, 15, 15);
	}
	
	//Loading Window
	public void dialogShow() {
		pdialog = ProgressDialog.show(this, getString(R.string.loading),
				getString(R.string.please_wait));
		pdialog.setCancelable(false);
		pdialog.show();
	}
	
	//Obtaining Status bar height
	public int getStatusBarHeight() {
		int result = 0;
		// getIdentifier returns 0 when the platform has no such dimension, so the method then
		// returns 0 and h keeps the full display height.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
		
	
	//Saves the checkbox choices into the encrypted member data
	public void parameterTransferToMemory(){
		try {
			// Each flag is written as "T" or "F", the strings onResume tests for, and put replaces
			// any earlier value under the key.
			json.put("want_mail_for_ms_news", ckMsNews.isChecked() ? "T" : "F");
			json.put("want_mail_for_thy_news", ckThyNews.isChecked() ? "T" : "F");
			json.put("want_mail_for_mile_earn", ckMsEkstre.isChecked() ? "T" : "F");
			json.put("want_mail_for_partner_promo", ckMsProgramPartner.isChecked() ? "T" : "F");
			// A box hidden by init is unchecked, so it is saved as "F".
			json.put("want_shopandmiles", ckShopAndMiles.isChecked() ? "T" : "F");
			json.put("wantPromotionalMail", ckMsCampaign.isChecked() ? "T" : "F");
			// The whole object is re-encrypted with crypto_seed and overwrites create_member. If
			// json is still null, put throws a NullPointerException that the generic catch takes,
			// and nothing is stored.
			ProjectPreferences.SavePreferencesString(getApplicationContext(), "create_member",crypto.encrypt(activity.getString(R.string.crypto_seed), json.toString()));
		}catch(JSONException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	//[ CLICK EVENT ]
	OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.txtContinue:
					// Saving first lets the next screen, and a later onResume here, read the
					// current choices.
					parameterTransferToMemory();
					startActivity( new Intent(getApplicationContext(), NewMember4Activity.class) );
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				break;
			}
		}
	};
	
	//Saves the choices when going back
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		switch (keyCode) {
			// Saves before calling super, whose result is returned so Back keeps its default
			// behaviour.
			case KeyEvent.KEYCODE_BACK: parameterTransferToMemory(); break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
