/*
 * Collects a member's nine-character number, asks the web service for that member's security
 * question, and on success opens ResetPinWithSQ2Activity. onCreate measures the screen, binds the
 * views in init and then sizes them in setLayoutParam, which needs the views bound first. Tapping
 * continue builds MEMBER_ID, checks the input and runs AsyncGetMemberSQ. That task shows a
 * non-cancelable progress dialog, calls WS off the main thread and dismisses the dialog when the
 * reply arrives. MEMBER_ID and MEMBER_QUESTION are static so the second screen can read them in
 * its own onCreate.
 */
package com.brarirel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.StringUtil;

import java.util.Locale;

public class ResetPinWithSQ1Activity extends Activity {

	Activity activity;

	TextView txtContinue;

	LinearLayout llTkNo;
	EditText edTkNo, edTkNoString;

	ImageView imgAdv, imgHeader;

	TextView txtNewPinCodeLabel;

	/**
	 * Static so ResetPinWithSQ2Activity can read it after this screen starts it; it holds "TK"
	 * plus the typed number, so "123456789" becomes "TK123456789".
	 */
	public static String MEMBER_ID;
	/**
	 * Set only from a "00" reply, just before the next screen is started, so that screen finds it
	 * filled in its onCreate.
	 */
	public static String MEMBER_QUESTION;

	Dialog dialog;
	WS ws;

	ProgressDialog pdialog;

	int w, h, statuHeight,
	areaHeight;

	Typeface font;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reset_pin_sq1);

		// Cleared each time this screen is created so an earlier attempt's member and question are
		// not carried over.
		MEMBER_ID = "";
		MEMBER_QUESTION = "";

		font = Typeface.createFromAsset(getAssets(), "Aller.ttf");

		ws = new WS();

		activity = ResetPinWithSQ1Activity.this;

		Display display = getWindowManager().getDefaultDisplay();
		h = display.getHeight();
		w = display.getWidth();
		statuHeight = getStatusBarHeight();
		// h is the height below the status bar; setLayoutParam scales only the header from h,
		// while the other views scale from w.
		h = h - statuHeight;

		init();
		setLayoutParam();
	}

	public void init() {

		txtContinue = (TextView) findViewById(R.id.txtContinue);
		txtContinue.setTypeface(font);
		txtContinue.setOnClickListener(listener);

		llTkNo = (LinearLayout) findViewById(R.id.llTkNo);

		imgAdv = (ImageView) findViewById(R.id.imgAdv);
		imgHeader = (ImageView) findViewById(R.id.imgHeader);

		edTkNo = (EditText) findViewById(R.id.edTkNo);
		edTkNo.setTypeface(font);

		edTkNoString = (EditText) findViewById(R.id.edTkNoString);
		edTkNoString.setTypeface(font);

		txtNewPinCodeLabel = (TextView) findViewById(R.id.txtNewPinCodeLabel);
		txtNewPinCodeLabel.setTypeface(font);

	}

	/**
	 * Sizes views in pixels as fixed fractions of the screen, using integer division that rounds
	 * down. With w = 720 the banner is 720*260/640 = 292 high. The input row and the button are
	 * 540 wide and 540*45/221 = 109 high. The left margin of 90 centers them, since 90 + 540 + 90
	 * = 720.
	 */
	public void setLayoutParam() {

		LinearLayout.LayoutParams lpImgHeader = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// With h = 1200 the header is 1200*82/960 = 102 pixels high (102.5 rounded down).
		lpImgHeader.height = h * 82 / 960;
		imgHeader.setLayoutParams(lpImgHeader);

		LinearLayout.LayoutParams lpFlipper = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		lpFlipper.height = w * 260 / 640;
		imgAdv.setLayoutParams(lpFlipper);

		LinearLayout.LayoutParams lpEdTkNo = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		edTkNo.setLayoutParams(lpEdTkNo);

		LinearLayout.LayoutParams lpEdTkNoStr = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		edTkNoString.setLayoutParams(lpEdTkNoStr);

		LinearLayout.LayoutParams lpLlTkNo = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		lpLlTkNo.width = w * 3 / 4;
		lpLlTkNo.height = w * 3 / 4 * 45 / 221;
		lpLlTkNo.topMargin = 15;
		lpLlTkNo.leftMargin = w / 8;
		llTkNo.setLayoutParams(lpLlTkNo);

		LinearLayout.LayoutParams lpTxtContinue = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		lpTxtContinue.width = w * 3 / 4;
		lpTxtContinue.topMargin = 25;
		lpTxtContinue.leftMargin = w / 8;
		lpTxtContinue.height = w * 3 / 4 * 45 / 221;

		txtContinue.setLayoutParams(lpTxtContinue);

	}

	View.OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.txtContinue:

				// Set before the input is checked, so MEMBER_ID changes even when the input is
				// then rejected; an empty field gives just "TK".
				MEMBER_ID = "TK" + edTkNo.getText().toString();
				getMemberSecurityQuestion();

				break;
			default:
				break;

			}
		}
	};

	public void getMemberSecurityQuestion() {
		// Only input of exactly nine characters starts the request; anything else, empty included,
		// shows a toast and makes no service call.
		if (!StringUtil.isEmpty(edTkNo.getText().toString())
				&& edTkNo.getText().toString().length() == 9)
			new AsyncGetMemberSQ().execute();
		else
			Toast.makeText(getApplicationContext(),
					getString(R.string.mes_enter_tkno), Toast.LENGTH_LONG)
					.show();

	}

	private class AsyncGetMemberSQ extends AsyncTask<Void, Void, WsResponse> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialogShow();
		}

		@Override
		protected WsResponse doInBackground(Void... params) {

			// Sends the device details saved in preferences. The language argument is unused (WS
			// sends the stored Util.LANGUAGE instead).
			return ws.getMemberSQ(
					getApplicationContext(),
					Locale.getDefault().getLanguage().toUpperCase(),
					ProjectPreferences.LoadPreferencesString(
							getApplicationContext(), "DEVICE"),
					ProjectPreferences.LoadPreferencesString(
							getApplicationContext(), "API"),
					ProjectPreferences.LoadPreferencesString(
							getApplicationContext(), "MODEL"),
					ProjectPreferences.LoadPreferencesString(
							getApplicationContext(), "VERSION"),
					MEMBER_ID);

		}

		@Override
		protected void onPostExecute(WsResponse wsResult) {
			super.onPostExecute(wsResult);

			// A null reply or one with an empty message leads to no dialog and no navigation; only
			// the progress dialog is dismissed.
			if (wsResult != null
					&& !StringUtil.isEmpty(wsResult.getResultMessage())) {

				// Only result code "00" stores the question and moves on, and the question is
				// stored before startActivity so the next screen can read it. Any other code shows
				// the service message in a dialog and stays on this screen.
				if (wsResult.getResultCode().equals("00")) {
					MEMBER_QUESTION = wsResult.getQuestion();
					startActivity(new Intent(getApplicationContext(),
							ResetPinWithSQ2Activity.class));
					overridePendingTransition(R.anim.right_in, R.anim.left_out);

				} else {
					ProjectPreferences
							.showMessageDialog(activity,
									wsResult.getResultMessage(), false);
				}

			}

			// Runs after either branch, so the dialog opened in onPreExecute closes once the call
			// returns.
			pdialog.dismiss();

		}
	}

	public void dialogShow() {
		pdialog = ProgressDialog.show(this,
				getString(R.string.request_sending),
				getString(R.string.please_wait));
		// Not cancelable, so the back key cannot close it while the request is running.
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

	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		// getIdentifier returns 0 when the platform has no such dimen; the height then stays 0 and
		// h keeps the full display height.
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
}
