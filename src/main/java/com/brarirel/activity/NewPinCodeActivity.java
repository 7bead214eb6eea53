/*
 * Asks for a nine-character number and an e-mail address and requests a new PIN for them. Tapping
 * txtSend runs sendPinCode, which checks the number length and then the e-mail format and shows a
 * toast for the first check that fails. Only when both pass does AsyncResetPinWithEmail show a
 * blocking progress dialog and call WS.resetPinWithEmail off the UI thread, passing device details
 * read from preferences. On return it shows the service's message and closes the dialog. View
 * sizes are set in code as fractions of the screen size, mostly the width.
 */
package com.brarirel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarirel.model.WsResponse;
import com.brarirel.service.WS;
import com.brarirel.util.EmailValidator;
import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.StringUtil;

import java.util.Locale;

public class NewPinCodeActivity extends Activity {
	
	//[DEFINITION]
	WS ws;
	Typeface font;
	ProgressDialog pdialog;
	Dialog dialog;
	Activity activity;
	EmailValidator emailValidator;
	/**
	 * onCreate reduces h by the status bar height. w drives every size in setLayoutParam except
	 * the header height.
	 */
	int w,h,statuHeight, areaHeight;
	ImageView imgHeader, imgAdv;
	EditText edTkNo, edMail, edTkNoString;
	TextView txtSend, txtNewPinCodeLabel;
	LinearLayout llTkNo;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_pin_code);
		
		//initialization
		font = Typeface.createFromAsset(getAssets(), "Aller.ttf");
		emailValidator = new EmailValidator();
		
    	ws = new WS();
    	
		//initialization
		activity = this;
		Display display = (getWindowManager()).getDefaultDisplay();
		h = display.getHeight();
		w = display.getWidth();
		statuHeight = getStatusBarHeight();
		h = h - statuHeight;
		
		//initialization of the panel view
		init();
		setLayoutParam();
	}
	
	//Initializing
	public void init() {
		//txtSend
		txtSend = (TextView) findViewById(R.id.txtSend);
		txtSend.setTypeface(font);
		txtSend.setOnClickListener(listener);
		
		llTkNo = (LinearLayout) findViewById(R.id.llTkNo);
		
		//Flipper
		imgAdv = (ImageView) findViewById(R.id.imgAdv);
		
		//imgHeader
		imgHeader = (ImageView) findViewById(R.id.imgHeader);
		
		//edTkNo
		edTkNo = (EditText) findViewById(R.id.edTkNo);
		edTkNo.setTypeface(font);
		
		//edTkNoString
		edTkNoString = (EditText) findViewById(R.id.edTkNoString);
		edTkNoString.setTypeface(font);
		
		//edMail
		edMail = (EditText) findViewById(R.id.edMail);
		edMail.setTypeface(font);
		
		
		//txtNewPinCodeLabel
		txtNewPinCodeLabel = (TextView) findViewById(R.id.txtNewPinCodeLabel);
		txtNewPinCodeLabel.setTypeface(font);
	}
	
	//Parametric Settings
	public void setLayoutParam() {
		//imgHeader
		LinearLayout.LayoutParams lpImgHeader = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Header height scales with h against a 960-pixel reference, e.g. h = 1230 gives 105.
		lpImgHeader.height = h * 82 / 960;
		imgHeader.setLayoutParams(lpImgHeader);
		
		//Flipper
		LinearLayout.LayoutParams lpFlipper = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The banner keeps a 640:260 shape, e.g. w = 720 gives 720*260/640 = 292 after integer
		// division.
		lpFlipper.height = w * 260 / 640;
		imgAdv.setLayoutParams(lpFlipper);
		
		//edTkNo
		LinearLayout.LayoutParams lpEdTkNo = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		edTkNo.setLayoutParams(lpEdTkNo);
		
		//edTkNoString
		LinearLayout.LayoutParams lpEdTkNoStr = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Wrap-content width with match-parent height makes this field take the full height of its
		// parent.
		edTkNoString.setLayoutParams(lpEdTkNoStr);
		
		//llTkNo
		LinearLayout.LayoutParams lpLlTkNo = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpLlTkNo.width = 3 * w / 4;
		// Integer math left to right: for w = 720, 3*720/4 = 540 and 540*45/221 = 109. With
		// leftMargin w/8 = 90, the 540-wide row is centred (90 + 540 + 90 = 720).
		lpLlTkNo.height = 3 * w / 4 * 45 / 221;
		lpLlTkNo.topMargin = 15;
		lpLlTkNo.leftMargin = w/8;
		llTkNo.setLayoutParams(lpLlTkNo);
		
		//edMail
		LinearLayout.LayoutParams lpEdMail = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpEdMail.width = 3 * w / 4;
		lpEdMail.height = 3 * w / 4 * 45 / 221;
		// A 1-pixel top margin puts the e-mail field right under the number row, and it shares
		// that row's width, height and left margin.
		lpEdMail.topMargin = 1;
		lpEdMail.leftMargin = w/8;
		edMail.setLayoutParams(lpEdMail);
		//txtSend
		LinearLayout.LayoutParams lpTxtSend = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpTxtSend.width = 3 * w / 4;
		lpTxtSend.topMargin = 25;
		lpTxtSend.leftMargin = w/8;
		// The button matches the fields' width and height, with a larger 25-pixel gap above it.
		lpTxtSend.height = 3 * w / 4 * 45 / 221;
    	txtSend.setLayoutParams(lpTxtSend);
		
	}
	
	public void sendPinCode() {
		// isEmpty is tested first. Any text whose length is not exactly 9 is rejected, e.g.
		// "12345678" shows mes_enter_tkno and the e-mail is not checked.
		if( StringUtil.isEmpty(edTkNo.getText().toString()) || edTkNo.getText().toString().length() != 9 )
			Toast.makeText(getApplicationContext(), getString(R.string.mes_enter_tkno), Toast.LENGTH_LONG).show();
		else {
			if(emailValidator.validate(edMail.getText().toString())) {
				// A new task instance is created for each request, since an AsyncTask can be
				// executed only once.
				new AsyncResetPinWithEmail().execute();
			}else 
				Toast.makeText(getApplicationContext(), getString(R.string.not_valid_email), Toast.LENGTH_LONG).show();
		}
	}
	
	
	//Loading Window
	public void dialogShow() {
		pdialog = ProgressDialog.show(this, getString(R.string.request_sending),
				getString(R.string.please_wait));
		// Not cancellable, so only onPostExecute, or onDestroy while loading, closes it.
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
	
	//Obtaining Status bar height
	public int getStatusBarHeight() {
		int result = 0;
		// getIdentifier returns 0 when the dimension is absent, and then the method returns 0 so h
		// is not reduced.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	//Service Call
	private class AsyncResetPinWithEmail extends AsyncTask<Void, Void, WsResponse> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground and sets pdialog, which onPostExecute
			// and onDestroy dismiss.
			dialogShow();
		}
		@Override
		protected WsResponse doInBackground(Void... params) {
			// The number is sent with a "TK" prefix, e.g. "123456789" becomes "TK123456789". The
			// language argument is unused (WS sends the stored Util.LANGUAGE instead).
			return ws.resetPinWithEmail(getApplicationContext(), Locale.getDefault().getLanguage().toUpperCase(), ProjectPreferences.LoadPreferencesString(getApplicationContext(), "DEVICE"), ProjectPreferences.LoadPreferencesString(getApplicationContext(), "API"), 
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), "MODEL"), ProjectPreferences.LoadPreferencesString(getApplicationContext(), "VERSION"), "TK" + edTkNo.getText().toString(), edMail.getText().toString());
		}
		@Override
		protected void onPostExecute(WsResponse result) {
			super.onPostExecute(result);
			// A null response or an empty message shows nothing. The dialog is dismissed either
			// way.
			if( result != null && !StringUtil.isEmpty( result.getResultMessage() ) )
				ProjectPreferences.showMessageDialog(activity, result.getResultMessage(), false);
			pdialog.dismiss();
		}
	}
	
	
	//[ CLICK EVENT ]
	OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.txtSend:
					// txtSend is the only view given this listener in init.
					sendPinCode();
				break;
				
			}
		}
	};
}
