/*
 * Login screen that takes a nine-digit member number and a pin, remembers the number on request,
 * and runs the login call off the main thread. onCreate empties the stored address and
 * member-creation preferences and measures the screen into h and w. It then calls init, which
 * binds views and listeners, and setLayoutParam, which sizes those views from h and w, so init has
 * to run first. Pressing login checks both fields and asks once per member number for terms
 * acceptance. It then starts AsyncLogin, which shows the progress dialog, calls login() in the
 * background and, on result code "00", stores the session data and opens FlightActivity.
 */
package com.brarirel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarirel.service.WS;
import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.StringUtil;
import com.brarirel.util.Util;
import com.brarirel.view.CustomEditText;
import com.brarirel.view.DrawableClickListener;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity{

	// view
	TextView btnLogin,txtRememberMe;
	/**
	 * Created in onCreate; login() calls it from AsyncLogin's background thread.
	 */
	WS ws;
	EditText edTkNo,edTkNoString;
	RelativeLayout rlRememberMe;
	Activity activity;
	CheckBox checkRememberMe;
	ImageView imgAdv,imgHeader;
	Typeface font;
	TextView btnNewMember;
	LinearLayout llTkNo;
	CustomEditText edPinCode;
	/**
	 * h is the display height minus the status bar and w the display width, both in pixels;
	 * setLayoutParam and loadPhoto size views from them, so they must be set before either runs.
	 */
	int h,w,statuHeight,areaHeight;
	/**
	 * Created by dialogShow and dismissed by AsyncLogin on each outcome, or by onDestroy if the
	 * screen goes first.
	 */
	ProgressDialog pdialog;
	/**
	 * Kept as a field so the accept and reject listeners, created inside the click handler, can
	 * dismiss it.
	 */
	Dialog termsDialog;
	Dialog dialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		font  = Typeface.createFromAsset(getAssets(), "Aller.ttf");
		ws 	  = new WS();

		activity = this;

		// Each time the screen is created these keys are overwritten with empty strings, so values
		// left by an earlier pass through member creation or country/city/district selection are
		// cleared.
		ProjectPreferences.SavePreferencesString(getApplicationContext(), "create_member","");
		ProjectPreferences.SavePreferencesString(getApplicationContext(), "country.code","");
		ProjectPreferences.SavePreferencesString(getApplicationContext(), "country.name","");
		ProjectPreferences.SavePreferencesString(getApplicationContext(), "city.code","");
		ProjectPreferences.SavePreferencesString(getApplicationContext(), "city.name","");
		ProjectPreferences.SavePreferencesString(getApplicationContext(), "district.code","");
		ProjectPreferences.SavePreferencesString(getApplicationContext(), "district.name","");

		Display display = getWindowManager().getDefaultDisplay(); 
		h = display.getHeight();  

		w = display.getWidth();  

		// Example: a 1920-pixel display with a 75-pixel status bar leaves h = 1845 for the layout
		// math.
		statuHeight = getStatusBarHeight();
		h = h - statuHeight;

		// Order matters: setLayoutParam dereferences the view fields that init fills in.
		init();
		setLayoutParam();

		// login() stores the number only when remember-me was checked and stores an empty string
		// otherwise, so an empty value here means nothing is prefilled.
		if(!StringUtil.isEmpty(ProjectPreferences.LoadPreferencesString(getApplicationContext(), Util.MEMBER_ID)))
			edTkNo.setText(ProjectPreferences.LoadPreferencesString(getApplicationContext(), Util.MEMBER_ID));

		checkRememberMe.setChecked(ProjectPreferences.LoadPreferencesBoolean(getApplicationContext(), Util.REMEMBER_ME));

	}

	public void init() {

		txtRememberMe	 = (TextView) findViewById(R.id.txtRememberMe);
		txtRememberMe.setTypeface(font);
		txtRememberMe.setOnClickListener(listener);

		checkRememberMe = (CheckBox) findViewById(R.id.checkRememberMe);
		btnNewMember 	= (TextView) findViewById(R.id.btnNewMember);
		btnNewMember.setTypeface(font);
		btnNewMember.setOnClickListener(listener);
		// OR-ing in the flag keeps the paint flags already set and adds underlining.
		btnNewMember.setPaintFlags(btnNewMember.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);

		btnLogin 	= (TextView)findViewById(R.id.btnLogin);
		btnLogin.setTypeface(font);
		btnLogin.setOnClickListener(listener);

		llTkNo = (LinearLayout) findViewById(R.id.llTkNo);

		imgAdv  	= (ImageView) findViewById(R.id.imgAdv);
		imgHeader	= (ImageView) findViewById(R.id.imgHeader);

		edTkNo 		= (EditText)findViewById(R.id.edTkNo);
		edTkNo.setTypeface(font);
		// Limits the field to the numeric keyboard, matching the nine-digit check in the login
		// click handler.
		edTkNo.setInputType(InputType.TYPE_CLASS_NUMBER);
		edTkNo.invalidate();

		edTkNoString 		= (EditText)findViewById(R.id.edTkNoString);

		rlRememberMe = (RelativeLayout) findViewById(R.id.rlRememberMe);

		edPinCode 	= (CustomEditText)findViewById(R.id.edPinCode);
		edPinCode.setTypeface(font);
		edPinCode.setTransformationMethod(PasswordTransformationMethod.getInstance());
		edPinCode.setDrawableClickListener(new DrawableClickListener() {

			@Override
			public void onClick(DrawablePosition target) {
				// the right-hand drawable opens the pin code screen
				switch (target) {
				case RIGHT:
					startActivity(new Intent(getApplicationContext(), PinCodeActivity.class));
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
					break;
				default:
					break;
				}
			}
		});

		// The check is an exact length of 9, so a longer entry does not move focus; returning
		// false leaves the key to default handling, so the key press itself is still processed.
		edTkNo.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// jump to the pin field once the 9-digit member number is complete
				if(edTkNo.getText().length() == 9)
					edPinCode.requestFocus();

				return false;
			}
		});

		// The checkbox state is only read when login() runs, so nothing happens on toggle.
		checkRememberMe.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			}
		});

	}

	/**
	 * Sizes the views from w and h with integer division. With w = 1080, each 3/4-width box is 810
	 * wide, 810 * 45 / 221 = 164 high, and has a left margin of 1080 / 8 = 135. That margin equals
	 * (1080 - 810) / 2, which centres the box.
	 */
	public void setLayoutParam() {

		LinearLayout.LayoutParams lpImgHeader = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Example: h = 1845 gives 1845 * 82 / 960 = 157 pixels of header.
		lpImgHeader.height = h * 82 / 960;
		imgHeader.setLayoutParams(lpImgHeader);

		LinearLayout.LayoutParams lpFlipper= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Keeps a 640:260 proportion to the width; w = 1080 gives 438.
		lpFlipper.height =  w * 260 / 640;
		imgAdv.setLayoutParams(lpFlipper);

		LinearLayout.LayoutParams lpEdTkNo= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		edTkNo.setLayoutParams(lpEdTkNo);


		LinearLayout.LayoutParams lpEdTkNoStr= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		edTkNoString.setLayoutParams(lpEdTkNoStr);

		LinearLayout.LayoutParams lpLlTkNo = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpLlTkNo.width 				= ((w * 3/4));
		lpLlTkNo.height 			=  ((w * 3/4) * (45)/ 221); // 221:45 width to height
		lpLlTkNo.topMargin 			= 15;
		lpLlTkNo.leftMargin 		= w / 8;
		llTkNo.setLayoutParams(lpLlTkNo);

		LinearLayout.LayoutParams lpEdPinCode = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpEdPinCode.width 	  = ((w * 3/4));
		lpEdPinCode.height 	  =  ((w * 3/4) * (45)/ 221); // 221:45 width to height
		// A 1-pixel top margin puts the pin field right under the member-number box.
		lpEdPinCode.topMargin = 1;
		lpEdPinCode.leftMargin = w / 8;
		edPinCode.setLayoutParams(lpEdPinCode);


		LinearLayout.LayoutParams lpBtnLogin = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpBtnLogin.width 	  = ((w * 3/4));
		lpBtnLogin.topMargin  = 15;
		lpBtnLogin.leftMargin = w / 8;
		lpBtnLogin.height =  ((w * 3/4) * (45)/ 221); // 221:45 width to height
		btnLogin.setLayoutParams(lpBtnLogin);


		// No height is set, so this button keeps WRAP_CONTENT while the others use the 221:45
		// height.
		LinearLayout.LayoutParams lpBtnNewMember = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpBtnNewMember.width 	  = ((w * 3/4));
		lpBtnNewMember.topMargin  = 15;
		lpBtnNewMember.leftMargin = w / 8;

		btnNewMember.setLayoutParams(lpBtnNewMember);

		LinearLayout.LayoutParams lpRlRememberMe = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpRlRememberMe.width 	  = ((w * 3/4));
		lpRlRememberMe.topMargin  = 15;
		lpRlRememberMe.leftMargin = w / 8;
		rlRememberMe.setLayoutParams(lpRlRememberMe);

	}

	/**
	 * Runs on AsyncLogin's background thread and returns the raw response string, or null, for
	 * onPostExecute to parse. The remember-me choice is saved before the call, so the next
	 * onCreate prefills or clears the number whatever the call returns. Device, API, model and
	 * version come from stored preferences, not from the device at call time.
	 */
	public String login(){

		if(checkRememberMe.isChecked()){
			ProjectPreferences.SavePreferencesString(getApplicationContext(), Util.MEMBER_ID, edTkNo.getText().toString());
			ProjectPreferences.SavePreferencesBoolean(getApplicationContext(), Util.REMEMBER_ME, true);
		}else{
			ProjectPreferences.SavePreferencesString(getApplicationContext(), Util.MEMBER_ID, "");
			ProjectPreferences.SavePreferencesBoolean(getApplicationContext(), Util.REMEMBER_ME, false);
		}

		// The member number is sent with a "TK" prefix. The language argument is unused (WS sends
		// the stored Util.LANGUAGE instead).
		return ws.login(getApplicationContext(), 
				"TK" + edTkNo.getText().toString(),
				edPinCode.getText().toString(),
				Locale.getDefault().getLanguage().toUpperCase(),
				ProjectPreferences.LoadPreferencesString(getApplicationContext(), "DEVICE"),
				ProjectPreferences.LoadPreferencesString(getApplicationContext(), "API"),
				ProjectPreferences.LoadPreferencesString(getApplicationContext(), "MODEL"),
				ProjectPreferences.LoadPreferencesString(getApplicationContext(), "VERSION"));
	}

	/**
	 * Shows the progress dialog for a login call; it is made non-cancelable so the back key cannot
	 * close it, and it stays up until AsyncLogin or onDestroy dismisses it.
	 */
	public void dialogShow (){

		pdialog = ProgressDialog.show(this, getString(R.string.pb_login), getString(R.string.please_wait));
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
	 * Looks up the platform's status_bar_height dimension; if the identifier is not found it
	 * returns 0, and h then keeps the full display height.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	} 

	/**
	 * Shared by the views that init registers it on and dispatched on the clicked view's id.
	 */
	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btnNewMember:

				startActivity(new Intent(getApplicationContext(), NewMember1Activity.class));
				overridePendingTransition(R.anim.right_in, R.anim.left_out);

				break;

			case R.id.btnLogin:

				// Needs at least 9 characters: an 8-digit entry such as 12345678 shows the prompt,
				// while 9 or more digits pass on to the pin check.
				if(StringUtil.isEmpty(edTkNo.getText().toString()) 
						|| edTkNo.getText().toString().length() < 9){
					Toast.makeText(getApplicationContext(), getString(R.string.mes_enter_tkno), Toast.LENGTH_LONG).show();
				}else if(StringUtil.isEmpty(edPinCode.getText().toString())){
					Toast.makeText(getApplicationContext(), getString(R.string.mes_enter_pin_code), Toast.LENGTH_LONG).show();
				}else {

					// terms must be accepted once per member number before logging in
					if(!ProjectPreferences.LoadPreferencesBoolean(getApplicationContext(), edTkNo.getText().toString())){

						// Accepting stores the flag and logs in; rejecting only closes the dialog,
						// so the next login press shows the terms again.
						termsDialog = ProjectPreferences.showTermsDialog(activity);

						Button    btnAccept = (Button) termsDialog.findViewById(R.id.btnAccept);
						Button    btnReject = (Button) termsDialog.findViewById(R.id.btnReject);

						btnAccept.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The acceptance flag is stored under the bare member number,
								// without the "TK" prefix that login() adds.
								ProjectPreferences.SavePreferencesBoolean(getApplicationContext(), edTkNo.getText().toString(), true);
								termsDialog.dismiss();
								new AsyncLogin().execute();
							}
						});

						btnReject.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								termsDialog.dismiss();
							}
						});

					}else {
						new AsyncLogin().execute();
					}
				}

				break;

			}
		}
	};

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
	 * so the dialog is up before the network call and the views are touched again only after it
	 * returns.
	 */
	private class AsyncLogin extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogShow();
		}

		@Override
		protected String doInBackground(Void... params) {
			return login();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A null response just closes the dialog and shows no message.
			if (result != null) {

				JSONObject json;
				try {
					json = new JSONObject(result);

					// Any code other than "00" shows the server's message. A missing key throws
					// JSONException and ends in the general error toast, with no preferences saved
					// past that point.
					if("00".equals(json.getString(Util.RESULT_CODE))){

						ProjectPreferences.SavePreferencesString(getApplicationContext(), Util.MEMBER_DETAILS, json.getString(Util.MEMBER_DETAILS));
						ProjectPreferences.SavePreferencesBoolean(getApplicationContext(), Util.FACEBOOK_SHARE, json.getBoolean(Util.FACEBOOK_SHARE));
						ProjectPreferences.SavePreferencesBoolean(getApplicationContext(), Util.TWITTER_SHARE, json.getBoolean(Util.TWITTER_SHARE));
						ProjectPreferences.SavePreferencesBoolean(getApplicationContext(), Util.FREE_FLIGHT, json.getBoolean(Util.FREE_FLIGHT));
						ProjectPreferences.SavePreferencesString(getApplicationContext(), Util.SESSION_ID, json.getString(Util.SESSION_ID));

						Intent i = new Intent(getApplicationContext(), FlightActivity.class);

						// "winMil" must be present or the JSONException path runs; when it is
						// true, the result message goes to FlightActivity as the "flmes" extra.
						if(json.getBoolean("winMil")){
							i.putExtra("flmes", json.getString(Util.RESULT_MESSAGE));

						}

						// The dialog is dismissed before the next screen starts, so it does not
						// stay attached to this window.
						pdialog.dismiss();
						startActivity(i);

						overridePendingTransition(R.anim.right_in, R.anim.left_out);

					}else {
						Toast.makeText(getApplicationContext(), json.getString(Util.RESULT_MESSAGE), Toast.LENGTH_LONG).show();
						pdialog.dismiss();
					}

				} catch (JSONException e) {
					pdialog.dismiss();
					Toast.makeText(getApplicationContext(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
					e.printStackTrace();


				}

			} else {
				pdialog.dismiss();

			}

		}

	}

	/**
	 * Decodes the Base64 image stored under "advertising" and shows it in a transparent-background
	 * dialog sized w by h, with 20-pixel margins around the image. It returns the dialog, which is
	 * also kept in the dialog field.
	 */
	private Dialog loadPhoto() {

		byte[] decodedString = Base64.decode(ProjectPreferences.LoadPreferencesString(getApplicationContext(), "advertising"), Base64.DEFAULT);
		Bitmap bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

		dialog = new Dialog(activity);
		dialog.setContentView(R.layout.custom_fullimage_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		ImageView image = (ImageView) dialog.findViewById(R.id.fullimage);

		image.setImageBitmap(bmp);

		LinearLayout.LayoutParams lpAdv = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lpAdv.bottomMargin 	= 20;
		lpAdv.topMargin 	= 20;
		lpAdv.leftMargin    = 20;
		lpAdv.rightMargin	= 20;

		image.setLayoutParams(lpAdv);

		// copyFrom keeps the window's existing attributes, so only width and height are
		// overridden.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = w;
		lp.height = h;
		dialog.getWindow().setAttributes(lp);
		dialog.show();


		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		// Back opens Splash with FLAG_ACTIVITY_CLEAR_TOP and an EXIT extra set to true, then still
		// passes the key to the default handling below.
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(this, Splash.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("EXIT",true);
			startActivity(intent);

			break;				
		}

		return super.onKeyDown(keyCode, event);
	}

}
