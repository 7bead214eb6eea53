/*
 * Shows the security question found by ResetPinWithSQ1Activity, takes the member's answer and
 * sends it with the member id to the web service to reset the PIN. onCreate copies the static
 * MEMBER_ID and MEMBER_QUESTION from the first screen into its own fields, binds and sizes the
 * views, and then fills edQuestion. Tapping continue checks that the answer is not empty and runs
 * AsyncResetPinWithSQ. That task shows a non-cancelable progress dialog, calls WS off the main
 * thread, shows the service message and dismisses the dialog. This screen opens no further screen
 * for any result.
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
import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.StringUtil;

import java.util.Locale;

public class ResetPinWithSQ2Activity extends Activity {

	Activity activity;

	TextView txtContinue;

	EditText edQuestion, edAnswer;

	ImageView imgAdv, imgHeader;

	TextView txtNewPinCodeLabel;

	/**
	 * Local copy of the first screen's id, read once in onCreate; it stays "" if that value was
	 * empty.
	 */
	private String MEMBER_ID = "";
	private String MEMBER_QUESTION = "";

	Dialog dialog;
	WS ws;

	ProgressDialog pdialog;

	int w, h, statuHeight,
			areaHeight;

	Typeface font;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reset_pin_sq2);

		font = Typeface.createFromAsset(getAssets(), "Aller.ttf");

		// Copied once here; later changes to the static fields while this screen is open do not
		// reach its request.
		if (!StringUtil.isEmpty(ResetPinWithSQ1Activity.MEMBER_ID))
			MEMBER_ID = ResetPinWithSQ1Activity.MEMBER_ID;

		if (!StringUtil.isEmpty(ResetPinWithSQ1Activity.MEMBER_QUESTION))
			MEMBER_QUESTION = ResetPinWithSQ1Activity.MEMBER_QUESTION;

		ws = new WS();

		activity = ResetPinWithSQ2Activity.this;

		Display display = getWindowManager().getDefaultDisplay();
		h = display.getHeight();
		w = display.getWidth();
		statuHeight = getStatusBarHeight();
		h = h - statuHeight;

		init();
		setLayoutParam();

		// Must run after init, which binds edQuestion; before that the field would still be null.
		edQuestion.setText(MEMBER_QUESTION);

	}

	public void init() {

		txtContinue = (TextView) findViewById(R.id.txtContinue);
		txtContinue.setTypeface(font);
		txtContinue.setOnClickListener(listener);

		imgAdv = (ImageView) findViewById(R.id.imgAdv);
		imgHeader = (ImageView) findViewById(R.id.imgHeader);

		edQuestion = (EditText) findViewById(R.id.edQuestion);
		edQuestion.setTypeface(font);

		edAnswer = (EditText) findViewById(R.id.edAnswer);
		edAnswer.setTypeface(font);

		txtNewPinCodeLabel = (TextView) findViewById(R.id.txtNewPinCodeLabel);
		txtNewPinCodeLabel.setTypeface(font);

	}

	/**
	 * Same scaling as the first screen, with the question and answer fields stacked. Both are
	 * w*3/4 wide and w*3/4*45/221 high, e.g. 540 by 109 at w = 720, with a w/8 left margin that
	 * centers them.
	 */
	public void setLayoutParam() {

		LinearLayout.LayoutParams lpImgHeader = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lpImgHeader.height = h * 82 / 960;
		imgHeader.setLayoutParams(lpImgHeader);

		LinearLayout.LayoutParams lpFlipper = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		lpFlipper.height = w * 260 / 640;
		imgAdv.setLayoutParams(lpFlipper);

		LinearLayout.LayoutParams lpEdQuestion = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		lpEdQuestion.width = w * 3 / 4;
		lpEdQuestion.height = w * 3 / 4 * 45 / 221;
		lpEdQuestion.topMargin = 15;
		lpEdQuestion.leftMargin = w / 8;
		edQuestion.setLayoutParams(lpEdQuestion);

		LinearLayout.LayoutParams lpEdAnswer = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		lpEdAnswer.width = w * 3 / 4;
		lpEdAnswer.height = w * 3 / 4 * 45 / 221;
		// Only 1 pixel above the answer so it sits directly under the question, compared with 15
		// above the question and 25 above the button.
		lpEdAnswer.topMargin = 1;
		lpEdAnswer.leftMargin = w / 8;
		edAnswer.setLayoutParams(lpEdAnswer);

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

				resetPinWithSecurityAnswer();

				break;
			default:
				break;

			}
		}
	};

	public void resetPinWithSecurityAnswer() {
		// Only the answer is checked; an empty answer shows a toast and sends nothing.
		if (!StringUtil.isEmpty(edAnswer.getText().toString()))
			new AsyncResetPinWithSQ().execute();
		else
			Toast.makeText(getApplicationContext(),
					getString(R.string.mes_enter_security_answer),
					Toast.LENGTH_LONG).show();

	}

	private class AsyncResetPinWithSQ extends
			AsyncTask<Void, Void, WsResponse> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialogShow();
		}

		@Override
		protected WsResponse doInBackground(Void... params) {

			// The answer is read from the field on the background thread at the time of the call
			// and sent with the id copied in onCreate.
			return ws.resetPinWithSQ(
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
					MEMBER_ID, edAnswer.getText().toString());

		}

		@Override
		protected void onPostExecute(WsResponse wsResult) {
			super.onPostExecute(wsResult);

			// Any result code shows the service's message in a dialog, while a null reply or an
			// empty message shows nothing; the screen stays open either way.
			if (wsResult != null
					&& !StringUtil.isEmpty(wsResult.getResultMessage())) {

				ProjectPreferences.showMessageDialog(activity,
						wsResult.getResultMessage(), false);

			}

			// Dismissed after the message dialog is requested, on both paths through this method.
			pdialog.dismiss();

		}
	}

	/**
	 * ProgressDialog.show already displays the dialog; making it non-cancelable keeps the back key
	 * from closing it during the request.
	 */
	public void dialogShow() {
		pdialog = ProgressDialog.show(this,
				getString(R.string.request_sending),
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

	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		// A missing status_bar_height resource leaves 0, so h keeps the full display height.
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

}
