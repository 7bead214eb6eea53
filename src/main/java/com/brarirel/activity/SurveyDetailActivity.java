/*
 * Lists the reasons for the rating of the service chosen on ServiceActivity and sends the ones the
 * member ticks. onCreate takes the flight from Util.SELECTED_FLIGHT and the service from
 * ServiceActivity.SELECTED_SERVICE, and reads the card type and name from the stored member
 * details. AsyncGetEvaluationCause then loads the reasons for that service, for
 * EvaluationActivity.satisfy and for the flight's route, and adds a free-text footer when the
 * reply allows it. Tapping txtSend joins the ticks and the text in sendSurveyDetail, and
 * AsyncSendSurveyDetail posts them. On "00", a thank-you popup leads back to FlightActivity.
 */
package com.brarirel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarirel.adapter.EvaluationAdapter;
import com.brarirel.model.EvaluationCause;
import com.brarirel.model.EvaluationCauseResponse;
import com.brarirel.model.Flight;
import com.brarirel.model.Service;
import com.brarirel.model.WsResponse;
import com.brarirel.service.WS;
import com.brarirel.slidingmenu.SlidingMenu;
import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reasons for the rating just given (or given before) to the service chosen on
 * ServiceActivity. The member picks one or more and, where the service allows it, writes free
 * text; they are sent with the survey id of the rating.
 */
public class SurveyDetailActivity extends Activity {
	RelativeLayout imgHeader;
	ImageButton btnUser;
	TextView txtName, txtServiceName, txtSend;
	/**
	 * Set only when a reply with freeFormat true adds the footer; otherwise it stays null, which
	 * sendSurveyDetail checks for.
	 */
	EditText edOther;
	ListView lst;
	Typeface font, fontBold;
	int h, w;
	SlidingMenu menu;
	Boolean menuOpen = false;
	Activity activity;
	ProgressDialog pdialog;
	/**
	 * The thank-you popup; onKeyDown closes it if it is showing.
	 */
	Dialog popupDialog;

	WS ws;
	Service service;
	Flight flight;
	/**
	 * Replaced by the reply's list; rows 0 to size-1 are these causes, and the footer comes after
	 * them.
	 */
	List<EvaluationCause> causes;
	/**
	 * The card type sent with the cause request; it stays empty if the member details fail to
	 * parse.
	 */
	String USERNAME = "", memberType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.survey_detail);
		font = Typeface.createFromAsset(getAssets(), "Aller.ttf");
		fontBold = Typeface.createFromAsset(getAssets(), "Aller Bold.ttf");

		activity = this;

		ws = new WS();
		// Both selections are static values left by earlier screens, not Intent extras.
		flight = Util.SELECTED_FLIGHT;
		service = ServiceActivity.SELECTED_SERVICE;
		// As on EvaluationActivity, there is nothing to give reasons for without a service.
		if (service == null) {
			finish();
			// The return stops onCreate, so nothing below reaches the null service.
			return;
		}
		causes = new ArrayList<EvaluationCause>();

		Display display = getWindowManager().getDefaultDisplay();
		h = display.getHeight();
		w = display.getWidth();

		String memberDetail = ProjectPreferences.LoadPreferencesString(
				getApplicationContext(), Util.MEMBER_DETAILS);
		try {
			JSONObject jsonObject = new JSONObject(memberDetail);
			// The card type is read before the name, so a missing name key still leaves memberType
			// set, while a missing card type leaves both empty.
			memberType = jsonObject.getString("D_OUT_CARD_TYPE");
			USERNAME = jsonObject.getString("D_OUT_TITLE") + " "
					+ jsonObject.getString("D_OUT_NAME") + " "
					+ jsonObject.getString("D_OUT_SURNAME");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		init();
		setLayoutParam();
		menu = ProjectPreferences.setSlidingMenu(activity);

		txtName.setText(USERNAME);
		txtServiceName.setText(service.getName());

		// The reasons load in the background behind a loading dialog.
		new AsyncGetEvaluationCause().execute();
	}

	public void init() {
		btnUser = (ImageButton) findViewById(R.id.btnUser);
		btnUser.setOnClickListener(listener);

		imgHeader = (RelativeLayout) findViewById(R.id.imgHeader);
		txtName = (TextView) findViewById(R.id.txtName);
		txtName.setTypeface(font);

		txtServiceName = (TextView) findViewById(R.id.txtServiceName);
		txtServiceName.setTypeface(fontBold);

		txtSend = (TextView) findViewById(R.id.txtSend);
		txtSend.setTypeface(fontBold);
		txtSend.setOnClickListener(listener);

		lst = (ListView) findViewById(R.id.lst);
		lst.setCacheColorHint(Color.TRANSPARENT);
		// A tap ticks or unticks a reason; the list keeps the ticks.
		lst.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	/**
	 * Uses the same scaling as FlightActivity: on a 480x800 screen the header is 68 px and the
	 * list is 400 px wide with a 39 px inset.
	 */
	public void setLayoutParam() {
		LinearLayout.LayoutParams lpImgHeader = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpImgHeader.height = h * 82 / 960;
		imgHeader.setLayoutParams(lpImgHeader);

		RelativeLayout.LayoutParams lpBtnUser = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpBtnUser.height = (h * 82 / 960) / 2;
		lpBtnUser.width = ((h * 82 / 960) / 2 * 50 / 39);
		lpBtnUser.rightMargin = ((h * 82 / 960) / 4 * 50 / 39);
		lpBtnUser.addRule(RelativeLayout.CENTER_VERTICAL);
		lpBtnUser.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnUser.setLayoutParams(lpBtnUser);

		LinearLayout.LayoutParams lpLst = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpLst.width = w * 534 / 640;
		lpLst.topMargin = 15;
		lpLst.leftMargin = w * 52 / 640;
		// The list gives way when the screen is full, so txtSend below it stays in view.
		lpLst.weight = 1;
		lst.setLayoutParams(lpLst);
	}

	/**
	 * The listener is shared by btnUser and txtSend; btnUser alternates between opening and
	 * closing the menu through menuOpen.
	 */
	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btnUser:
				if (menuOpen) {
					menu.toggle();
					menuOpen = false;
				} else {
					menu.showMenu();
					menuOpen = true;
				}
				break;

			case R.id.txtSend:
				sendSurveyDetail();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The ticked causes' codes joined with ",", the free text (when there is any) as the last item.
	 */
	public void sendSurveyDetail() {
		StringBuilder sb = new StringBuilder();
		// Ticks are kept by row position, and the loop stops at causes.size(), so the footer row
		// is never read as a cause.
		SparseBooleanArray checked = lst.getCheckedItemPositions();
		for (int i = 0; i < causes.size(); i++) {
			// SparseBooleanArray returns false for rows that were never ticked.
			if (checked.get(i)) {
				// A comma goes before every item except the first; for example, ticks on codes A
				// and C plus the text "late" give "A,C,late".
				if (sb.length() > 0)
					sb.append(",");
				sb.append(causes.get(i).getCode());
			}
		}
		// The text is trimmed, so input made only of spaces adds nothing.
		if (edOther != null && edOther.getText().toString().trim().length() > 0) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append(edOther.getText().toString().trim());
		}

		// With nothing ticked and no text, the member sees a notice and no request is sent.
		if (sb.length() == 0) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.pls_select_survey_detail), Toast.LENGTH_LONG).show();
			return;
		}

		// The rating just given on EvaluationActivity has its own survey id; an earlier rating's
		// comes with the service.
		String id;
		if (EvaluationActivity.EVALUATE_RESPONSE != null
				&& EvaluationActivity.EVALUATE_RESPONSE.getSurveyId() != null) {
			// Appending "" turns the survey id into a string.
			id = EvaluationActivity.EVALUATE_RESPONSE.getSurveyId() + "";
		} else {
			id = service.getSurveyId() + "";
		}

		// The map is the task's single parameter; doInBackground reads the same two keys back.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("evaluationCauses", sb.toString());
		new AsyncSendSurveyDetail().execute(map);
	}

	/**
	 * Only the title changes: loading for the reasons, and sending_survey_detail for the send.
	 */
	public void dialogShow(String message) {
		pdialog = ProgressDialog.show(this, message,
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
	 * Shown at the bottom centre for a null reply, a null code, or any code other than "00" and
	 * "01".
	 */
	private void showGeneralError() {
		Toast toast = Toast.makeText(getApplicationContext(),
				getString(R.string.general_error), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}

	/**
	 * Asks for the reasons that match the service code, the satisfaction value from
	 * EvaluationActivity, the route (destination first, then origin) and the card type.
	 */
	private class AsyncGetEvaluationCause extends AsyncTask<Void, Void, EvaluationCauseResponse> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogShow(getString(R.string.loading));
		}

		@Override
		protected EvaluationCauseResponse doInBackground(Void... params) {
			return ws.getEvaluationCause(getApplicationContext(),
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), Util.SESSION_ID),
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), Util.LANGUAGE),
					service.getCode(), EvaluationActivity.satisfy,
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), "DEVICE"),
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), "API"),
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), "MODEL"),
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), "VERSION"),
					flight.getDestination(), flight.getOrigin(), memberType);
		}

		@Override
		protected void onPostExecute(EvaluationCauseResponse result) {
			super.onPostExecute(result);
			// The dialog is dismissed first, so every outcome closes it.
			pdialog.dismiss();

			if (result != null && result.getResultCode() != null) {
				if (result.getResultCode().equals("00")) {
					causes = result.getCauses();
					// Boolean.TRUE.equals treats a null freeFormat as false.
					boolean freeFormat = Boolean.TRUE.equals(result.getFreeFormat());

					// The no-data notice appears only when there are neither causes nor free text;
					// with free text alone, the list shows just the footer.
					if (causes.size() == 0 && !freeFormat) {
						ProjectPreferences.showNoData(activity, getString(R.string.mes_no_survey_detail));
					} else {
						// The free-text field follows the reasons, as the last row of the list.
						if (freeFormat) {
							View footer = getLayoutInflater().inflate(R.layout.footer_free_text, null);
							edOther = (EditText) footer.findViewById(R.id.edOther);
							edOther.setTypeface(font);
							// The footer is added before setAdapter, which ListView requires for
							// footers on older Android versions; isSelectable false keeps the
							// footer row from being ticked.
							lst.addFooterView(footer, null, false);
						}
						lst.setAdapter(new EvaluationAdapter(activity, causes));
					}
				} else if (result.getResultCode().equals("01")) {
					ProjectPreferences.showTimeoutDialog(activity);
				} else {
					showGeneralError();
				}
			} else {
				showGeneralError();
			}
		}
	}

	/**
	 * params[0] holds "id" (the survey id) and "evaluationCauses".
	 */
	private class AsyncSendSurveyDetail extends
			AsyncTask<HashMap<String, String>, Void, WsResponse> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogShow(getString(R.string.sending_survey_detail));
		}

		@Override
		protected WsResponse doInBackground(HashMap<String, String>... params) {
			// Only the first map passed to execute is read.
			HashMap<String, String> map = params[0];
			return ws.sendSurveyDetail(getApplicationContext(),
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), Util.SESSION_ID),
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), Util.LANGUAGE),
					map.get("id"), map.get("evaluationCauses"),
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), "DEVICE"),
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), "API"),
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), "MODEL"),
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), "VERSION"));
		}

		@Override
		protected void onPostExecute(WsResponse result) {
			super.onPostExecute(result);
			pdialog.dismiss();

			if (result != null && result.getResultCode() != null) {
				if (result.getResultCode().equals("00")) {
					showSurveyResult();
				} else if (result.getResultCode().equals("01")) {
					ProjectPreferences.showTimeoutDialog(activity);
				} else {
					showGeneralError();
				}
			} else {
				showGeneralError();
			}
		}
	}

	/**
	 * The thank-you; its txtHome goes back to FlightActivity.
	 */
	public void showSurveyResult() {
		// The popup is not cancellable, so the back key does not dismiss it by itself; txtHome
		// closes it and opens FlightActivity.
		popupDialog = new Dialog(activity);
		popupDialog.setContentView(R.layout.popup_survey_result);
		// The transparent window background lets the layout's own background show.
		popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupDialog.setCancelable(false);

		TextView txtDearUser = (TextView) popupDialog.findViewById(R.id.txtDearUser);
		txtDearUser.setTypeface(fontBold);
		txtDearUser.setText(getString(R.string.dear) + " " + USERNAME);

		TextView txtThankForJoin = (TextView) popupDialog.findViewById(R.id.txtThankForJoin);
		txtThankForJoin.setTypeface(font);

		TextView txtHome = (TextView) popupDialog.findViewById(R.id.txtHome);
		txtHome.setTypeface(fontBold);
		txtHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupDialog.dismiss();
				ProjectPreferences.redirectPage(activity, FlightActivity.class);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});

		// Copies the dialog window's current attributes and widens the window to the full screen
		// width w.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(popupDialog.getWindow().getAttributes());
		lp.width = w;
		popupDialog.getWindow().setAttributes(lp);
		popupDialog.show();
	}

	/**
	 * On back, the thank-you popup closes if it is showing, then the screen finishes with the
	 * reverse slide.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (popupDialog != null && popupDialog.isShowing()) {
				popupDialog.dismiss();
			}
			finish();
			overridePendingTransition(R.anim.right_out, R.anim.left_in);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
