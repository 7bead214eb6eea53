/*
 * Third screen of a member-update flow. On creation it reads the stored member details and a draft
 * JSON saved under "update_member", which it decrypts with the crypto_seed string resource. The
 * draft's nationality decides whether ckShopAndMiles is shown. Tapping continue writes each
 * checkbox into the draft as "T" or "F", encrypts and saves it again, and opens
 * UpdateMember4Activity. The draft object json is shared by onCreate, init and
 * parameterTransferToMemory, so it must be set before init runs.
 */
package com.brarirel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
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
import com.brarirel.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMember3Activity extends Activity {

	RelativeLayout imgHeader;
	ScrollView scr;
	LinearLayout llParent;
	TextView txtContinue, txtBeOurMember, txtContact;
	CheckBox ckMsCampaign, ckMsEkstre, ckMsNews, ckMsProgramPartner, ckThyNews, ckShopAndMiles;

	int h, w, statuHeight, areaHeight;
	Typeface font;
	ProgressDialog pdialog;
	Toast toast;
	WS ws;
	String memberDetail = "";
	/**
	 * jsonObject holds the parsed member details. json is the draft carried between steps and is
	 * null only if a non-empty decrypted text fails to parse.
	 */
	JSONObject jsonObject = null, json;
	private Crypto crypto;
	Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_member3);
		
		crypto = new Crypto();
		
		ws = new WS();
		activity = this;
		
		memberDetail = ProjectPreferences.LoadPreferencesString(getApplicationContext(), Util.MEMBER_DETAILS);

		try {
			jsonObject = new JSONObject(memberDetail);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String jsonStr = null;
		
		try {
			// If decryption throws, jsonStr stays null and the code below starts an empty draft.
			jsonStr = crypto.decrypt(activity.getString(R.string.crypto_seed), ProjectPreferences.LoadPreferencesString(getApplicationContext(), "update_member"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// A null or empty decrypted text gives a fresh empty object instead of a parse error.
			if( !StringUtil.isEmpty(jsonStr) )
				json = new JSONObject( jsonStr );
			else
				json = new JSONObject();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		font = Typeface.createFromAsset(getAssets(), "Aller.ttf");
		
		Display display = getWindowManager().getDefaultDisplay();
		h = display.getHeight();
		w = display.getWidth();
	
		statuHeight = getStatusBarHeight();
		// The status bar height is taken off so that the header scales with the usable height
		// only.
		h = h - statuHeight;
		// init must run before setLayoutParam, which sizes the views that init looks up. init
		// itself needs font and json, which are set above.
		init();
		setLayoutParam();
	}
	
	public void init()
	{
		imgHeader = (RelativeLayout)findViewById(R.id.imgHeader);
		scr = (ScrollView)findViewById(R.id.scr);
		llParent = (LinearLayout)findViewById(R.id.llParent);
		
		txtContinue = (TextView)findViewById(R.id.txtContinue);
		txtContinue.setTypeface(font);
		txtContinue.setOnClickListener(listener);
		
		txtBeOurMember = (TextView)findViewById(R.id.txtBeOurMember);
		txtBeOurMember.setTypeface(font);
		txtContact = (TextView)findViewById(R.id.txtContact);
		txtContact.setTypeface(font);
		
		ckMsCampaign = (CheckBox)findViewById(R.id.ckMsCampaign);
		ckMsCampaign.setTypeface(font);
		
		ckMsEkstre = (CheckBox)findViewById(R.id.ckMsEkstre);
		ckMsEkstre.setTypeface(font);
		
		ckMsNews = (CheckBox)findViewById(R.id.ckMsNews);
		ckMsNews.setTypeface(font);
		
		ckMsProgramPartner = (CheckBox)findViewById(R.id.ckMsProgramPartner);
		ckMsProgramPartner.setTypeface(font);
		
		ckThyNews = (CheckBox)findViewById(R.id.ckThyNews);
		ckThyNews.setTypeface(font);
		
		ckShopAndMiles = (CheckBox)findViewById(R.id.ckShopAndMiles);
		ckShopAndMiles.setTypeface(font);
		
		try {
			// If "nationality" is missing, getString throws and the catch leaves the box visible.
			// A hidden box is also unchecked, so it is saved as "F".
			if( json != null  && !"TR".equals(json.getString("nationality") ) )
			{
				ckShopAndMiles.setChecked(false);
				ckShopAndMiles.setVisibility( View.GONE );
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setLayoutParam()
	{
		LinearLayout.LayoutParams lpImgHeader = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The header is 82/960 of the usable height. For example, h = 1920 gives 164 px.
		lpImgHeader.height = (82 * h) / 960;
		imgHeader.setLayoutParams(lpImgHeader);
		
		LinearLayout.LayoutParams lpScr = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Width 7/8 with a left margin of w/16 centres the view. For example, w = 1080 gives width
		// 945 and margin 67 after integer division.
		lpScr.width = (7 * w) / 8;
		lpScr.topMargin = 15;
		lpScr.leftMargin = w / 16;
		scr.setLayoutParams(lpScr);
		
		LinearLayout.LayoutParams lpTxtContinue = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpTxtContinue.width = (7 * w) / 8;
		lpTxtContinue.topMargin = 15;
		lpTxtContinue.bottomMargin = 25;
		// The height keeps a 221:45 ratio against three quarters of the width. For example, w =
		// 1080 gives 810 * 45 / 221 = 164.
		lpTxtContinue.height = ( (w * 3 / 4) * 45 / 221);
		txtContinue.setLayoutParams(lpTxtContinue);
		
		llParent.setPadding(15, 15, 15, 15);
	}
	
	View.OnClickListener listener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// The choices are saved before the next screen starts, so the stored draft already
			// holds them.
			parameterTransferToMemory();
			startActivity(new Intent(getApplicationContext(),UpdateMember4Activity.class));
			overridePendingTransition(R.anim.right_in,R.anim.left_out);
		}
	};
	
	public void dialogShow() {
		// This is a modal progress dialog that cannot be cancelled, kept in pdialog so it can be
		// closed later.
		pdialog = ProgressDialog.show(UpdateMember3Activity.this,
				getString(R.string.loading), getString(R.string.please_wait));
		pdialog.setCancelable(false);
		pdialog.show();
	}
	
	public int getStatusBarHeight() {
		int result = 0;
		// The status bar height is looked up from the platform dimen resource. It stays 0 when the
		// resource id is not found.
		int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
    }
	
	/**
	 * Each checkbox becomes a "T"/"F" flag in the draft. Any exception, including one from
	 * encryption, is only logged, and the stored draft then stays as it was.
	 */
	public void parameterTransferToMemory()
	{
		try 
		{
			json.put("want_mail_for_ms_news", ckMsNews.isChecked() ? "T" : "F" );
			json.put("want_mail_for_thy_news", ckThyNews.isChecked() ? "T" : "F" );
				
			json.put("want_mail_for_mile_earn", ckMsEkstre.isChecked() ? "T" : "F" );
			
			json.put("want_mail_for_partner_promo", ckMsProgramPartner.isChecked() ? "T" : "F" );
			json.put("want_shopandmiles", ckShopAndMiles.isChecked() ? "T" : "F" );
					
			json.put("wantPromotionalMail", ckMsCampaign.isChecked() ? "T" : "F" );
			
			// The same seed is used as in onCreate, so decrypting with it gives back this JSON
			// text.
			ProjectPreferences.SavePreferencesString(getApplicationContext(), "update_member", crypto.encrypt(activity.getString(R.string.crypto_seed), json.toString()));
			 
		} catch (JSONException e) 
		{
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
