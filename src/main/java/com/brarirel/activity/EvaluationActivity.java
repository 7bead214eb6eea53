/*
 * Shows one service chosen on an earlier screen for the selected flight and lets the member rate
 * it nice or bad. The rating goes to WS on a background task, and a shared Facebook or Twitter
 * post is then recorded with a second task. onCreate reads the member details JSON and share
 * preferences, init binds the views, and setLayoutParam sizes them from the screen, in that order.
 * The click listener, both tasks and the share callbacks share the fields satisfy, surveyId,
 * pdialog, popupDialog and the share flags. The last server reply is kept in the static
 * EVALUATE_RESPONSE.
 */
package com.brarirel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.brarirel.model.EvaluateResponse;
import com.brarirel.model.Flight;
import com.brarirel.model.Service;
import com.brarirel.model.WsResponse;
import com.brarirel.service.WS;
import com.brarirel.slidingmenu.SlidingMenu;
import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.StringUtil;
import com.brarirel.util.Util;
import com.twitter.android.TwDialog;
import com.twitter.android.Twitter;
import com.twitter.android.TwitterError;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class EvaluationActivity extends Activity {
	RelativeLayout imgHeader, rlFlipper;
	ImageButton btnUser, btnNice, btnBad;
	ImageView imgAdv;
	TextView txtName, txtServiceName, txtDetailSurvey, txtFbShare, txtTwShare;
	LinearLayout llS;
	Typeface font;
	/**
	 * h is the screen height minus the status bar and w the full width, both in pixels, set in
	 * onCreate before setLayoutParam uses them as the base of every computed size.
	 */
	int h, w, areaHeight, statuHeight;
	SlidingMenu menu;
	Dialog dialog;
	Activity activity;

	WS ws;
	private Handler handleEvent = null;
	private Context context;

	Facebook facebook;

	Twitter twitter;
	String CONSUMER_KEY = "";
	String CONSUMER_SECRET = "";

	JSONObject json = null;

	/**
	 * Static, so it outlives this screen: onCreate presets it from the service's stored verdict,
	 * the nice and bad buttons overwrite it, and AsyncEvaluate sends it and uses it to mark the
	 * chosen button.
	 */
	public static Boolean satisfy = false;

	String memberType = "";

	public Service service;
	private Flight flight;
	/**
	 * Reset to an empty EvaluateResponse on each onCreate and replaced by the server reply
	 * whenever AsyncEvaluate gets a non-null result.
	 */
	public static EvaluateResponse EVALUATE_RESPONSE;
	Boolean menuOpen = false;
	/**
	 * Each global flag is ANDed with its local one in onCreate, so a share channel is offered only
	 * when both preferences are true.
	 */
	Boolean faceBookShare = false;
	Boolean twitterShare = false;
	Boolean localFaceBookShare = false;
	Boolean localTwitterShare = false;
	String USER_TYPE = "", USERNAME = "", USERNAME_WITHOUT_TITLE = "",
			D_OUT_FFID = "";
	/**
	 * Sent by AsyncUpdateShare to name the survey a share belongs to; stays "-1" unless the
	 * service already has a survey id or a new rating succeeds.
	 */
	String surveyId="-1";
	ProgressDialog pdialog;
	/**
	 * Holds the result popup after a successful rating, so the back key, the popup's own share
	 * links and AsyncUpdateShare can close it.
	 */
	Dialog popupDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.evaluation);
		font = Typeface.createFromAsset(getAssets(), "Aller.ttf");

		facebook = new Facebook(getString(R.string.app_id));
		CONSUMER_KEY = getString(R.string.consumer_key);
		CONSUMER_SECRET = getString(R.string.consumer_secret);
		
		activity = this;
		
		ws = new WS();
		flight = Util.SELECTED_FLIGHT;

		// Flight and service come from static selections made on earlier screens; with no service
		// there is nothing to rate, so the screen closes before any view is bound.
		service = ServiceActivity.SELECTED_SERVICE;
		if (service == null) {
			finish();
			return;
		} else {
			if (service.getSurveyId()!=null) {
				surveyId=service.getSurveyId()+"";	
			}
			if (service.getPositive() != null)
				satisfy = service.getPositive();
		}

		EVALUATE_RESPONSE = new EvaluateResponse();

		Display display = getWindowManager().getDefaultDisplay();
		h = display.getHeight();
		w = display.getWidth();
		statuHeight = getStatusBarHeight();
		// Removing the status bar leaves the usable height, e.g. 1280 - 50 = 1230 px on a 720x1280
		// screen whose status bar is 50 px.
		h = h - statuHeight;


		String memberDetail = ProjectPreferences.LoadPreferencesString(
				getApplicationContext(), Util.MEMBER_DETAILS);
		// All whitespace is stripped before parsing, including any inside values such as names. A
		// missing preference reads as "", which does not parse; then the names stay "" and both
		// share flags stay false.
		try {
			JSONObject jsonObject = new JSONObject(
					memberDetail.replaceAll("\\s", ""));
			USER_TYPE = jsonObject.getString("D_OUT_CARD_TYPE");

			USERNAME = jsonObject.getString("D_OUT_TITLE") + " "
					+ jsonObject.getString("D_OUT_NAME") + " "
					+ jsonObject.getString("D_OUT_SURNAME");

			USERNAME_WITHOUT_TITLE = jsonObject.getString("D_OUT_NAME") + " "
					+ jsonObject.getString("D_OUT_SURNAME");
			

			D_OUT_FFID = jsonObject.getString("D_OUT_FFID");

			memberType = jsonObject.getString("D_OUT_CARD_TYPE");

			faceBookShare = ProjectPreferences.LoadPreferencesBoolean(
					this.getApplicationContext(), Util.FACEBOOK_SHARE);
			twitterShare = ProjectPreferences.LoadPreferencesBoolean(
					this.getApplicationContext(), Util.TWITTER_SHARE);
			localFaceBookShare = ProjectPreferences.LoadPreferencesBoolean(
					this.getApplicationContext(), Util.LOCAL_FACEBOOK_SHARE);
			localTwitterShare = ProjectPreferences.LoadPreferencesBoolean(
					this.getApplicationContext(), Util.LOCAL_TWITTER_SHARE);

			faceBookShare = faceBookShare && localFaceBookShare;

			twitterShare = twitterShare && localTwitterShare;

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// init must run first: setLayoutParam and the setText calls below use the views it binds,
		// which would still be null otherwise.
		init();
		setLayoutParam();
		menu = ProjectPreferences.setSlidingMenu(activity);

		txtName.setText(USERNAME);
		txtServiceName.setText(service.getName());

		// A service that can no longer be rated shows its earlier verdict on disabled buttons plus
		// the survey-detail link; a share link appears only when sharing is allowed and that
		// channel has not yet been used for this service.
		if (!service.getEvaluable()) {
			btnNice.setEnabled(false);
			btnBad.setEnabled(false);

			if (service.getPositive()) {
				btnNice.setSelected(true);
			} else {
				btnBad.setSelected(true);
			}

			txtDetailSurvey.setVisibility(View.VISIBLE);
			if (faceBookShare && !service.getFacebookShare()) {
				txtFbShare.setVisibility(View.VISIBLE);
			} else {
				txtFbShare.setVisibility(View.GONE);
			}

			if (twitterShare && !service.getTwitterShare()) {
				txtTwShare.setVisibility(View.VISIBLE);
			} else {
				txtTwShare.setVisibility(View.GONE);
			}

		} else {
			// A rateable service gets live buttons and no detail link; the share links keep the
			// visibility the layout gives them until a rating succeeds.
			btnNice.setEnabled(true);
			btnBad.setEnabled(true);
			txtDetailSurvey.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds each view by id, applies the Aller font to the texts and attaches the one shared
	 * listener to every clickable view.
	 */
	public void init() {

		btnUser = (ImageButton) findViewById(R.id.btnUser);
		btnUser.setOnClickListener(listener);

		imgAdv = (ImageView) findViewById(R.id.imgAdv);

		imgHeader = (RelativeLayout) findViewById(R.id.imgHeader);
		txtName = (TextView) findViewById(R.id.txtName);
		txtName.setTypeface(font);
		rlFlipper = (RelativeLayout) findViewById(R.id.rlFlipper);

		txtServiceName = (TextView) findViewById(R.id.txtServiceName);
		txtServiceName.setTypeface(font);

		txtDetailSurvey = (TextView) findViewById(R.id.txtDetailSurvey);
		txtDetailSurvey.setTypeface(font);
		txtDetailSurvey.setOnClickListener(listener);

		txtFbShare = (TextView) findViewById(R.id.txtFbShare);
		txtFbShare.setTypeface(font);
		txtFbShare.setOnClickListener(listener);

		txtTwShare = (TextView) findViewById(R.id.txtTwShare);
		txtTwShare.setTypeface(font);
		txtTwShare.setOnClickListener(listener);

		llS = (LinearLayout) findViewById(R.id.llS);
		btnNice = (ImageButton) findViewById(R.id.btnNice);
		btnBad = (ImageButton) findViewById(R.id.btnBad);
		btnNice.setOnClickListener(listener);
		btnBad.setOnClickListener(listener);

	}

	/**
	 * Sizes follow a 640x960 reference design with integer division from left to right. With h =
	 * 1230 and w = 720: header 82*1230/960 = 105 px, banner 260*720/640 = 292 px.
	 */
	public void setLayoutParam() {

		LinearLayout.LayoutParams lpImgHeader = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpImgHeader.height = 82 * h / 960;

		imgHeader.setLayoutParams(lpImgHeader);

		RelativeLayout.LayoutParams lpBtnUser = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The user button is half the header height and keeps a 50:39 shape; with h = 1230: height
		// 105/2 = 52, width 52*50/39 = 66, right margin (105/4)*50/39 = 26*50/39 = 33.
		lpBtnUser.height = 82 * h / 960 / 2;
		lpBtnUser.width = (82 * h / 960 / 2) * 50 / 39;
		lpBtnUser.rightMargin = ((82 * h / 960 / 4) * 50 / 39);
		lpBtnUser.addRule(RelativeLayout.CENTER_VERTICAL);
		lpBtnUser.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnUser.setLayoutParams(lpBtnUser);

		// imgAdv gets RelativeLayout params and rlFlipper LinearLayout params, both 260/640 of the
		// width; the params class has to match each view's parent layout.
		RelativeLayout.LayoutParams lpFlipper = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpFlipper.height = 260 * w / 640;
		imgAdv.setLayoutParams(lpFlipper);

		LinearLayout.LayoutParams lpFlipper2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpFlipper2.height = 260 * w / 640;
		rlFlipper.setLayoutParams(lpFlipper2);

		LinearLayout.LayoutParams lpVote1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Both vote buttons share one square params object, 5/12 of the width: 720*5/12 = 300 px.
		lpVote1.height = w * 5 / 12;
		lpVote1.width = w * 5 / 12;

		btnNice.setLayoutParams(lpVote1);
		btnBad.setLayoutParams(lpVote1);

		LinearLayout.LayoutParams lpTxtDetail = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Link height is vote size * 154/265 * 3/5; with w = 720: 300*154/265 = 174, *3/5 = 104
		// px. The 20 px top margin is not scaled with the screen.
		lpTxtDetail.height = w * 5 / 12 * 154 / 265 * 3 / 5;
		lpTxtDetail.width = w * 10 / 12;
		lpTxtDetail.topMargin = 20;

		txtDetailSurvey.setLayoutParams(lpTxtDetail);

		LinearLayout.LayoutParams lpTxtFbShare = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpTxtFbShare.height = w * 5 / 12 * 154 / 265 * 3 / 5;
		// Share links keep a 241:97 shape from that height: 104*241/97 = 258 px wide.
		lpTxtFbShare.width = w * 5 / 12 * 154 / 265 * 3 / 5 * 241 / 97;
		lpTxtFbShare.topMargin = 20;

		txtFbShare.setLayoutParams(lpTxtFbShare);
		// Left padding is 3/8 of the link width, 258*3/8 = 96 px in the example, so the text
		// starts right of that area.
		txtFbShare.setPadding(
				(w * 5 / 12 * 154 / 265 * 3 / 5 * 241 / 97 * 3 / 8), 0, 0, 0);

		LinearLayout.LayoutParams lpTxtTwShare = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpTxtTwShare.height = w * 5 / 12 * 154 / 265 * 3 / 5;
		lpTxtTwShare.width = w * 5 / 12 * 154 / 265 * 3 / 5 * 241 / 97;
		lpTxtTwShare.topMargin = 20;

		txtTwShare.setLayoutParams(lpTxtTwShare);
		txtTwShare.setPadding(
				(w * 5 / 12 * 154 / 265 * 3 / 5 * 241 / 97 * 3 / 8), 0, 0, 0);
	}

	/**
	 * One listener serves every clickable view and dispatches on the view id.
	 */
	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btnUser:
				// menuOpen tracks the menu only through this button: the first tap shows the menu,
				// the next toggles it shut.
				if (menuOpen) {
					menu.toggle();
					menuOpen = false;
				} else {
					menu.showMenu();
					menuOpen = true;
				}
				break;

			case R.id.btnNice:
				// Each tap starts a new AsyncEvaluate; the buttons are disabled only after
				// success, while the non-cancelable progress dialog covers the screen during the
				// request.
				satisfy = true;
				new AsyncEvaluate().execute();
				break;

			case R.id.btnBad:
				satisfy = false;
				new AsyncEvaluate().execute();
				break;

			case R.id.txtFbShare:
				postToFacebookWall();
				break;

			case R.id.txtTwShare:
				postToTwitterWall();
				break;

			case R.id.txtDetailSurvey:
				startActivity(new Intent(getApplicationContext(), SurveyDetailActivity.class));
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The dialog is kept in pdialog, which each task's onPostExecute dismisses; it cannot be
	 * cancelled, so back cannot close it mid-request.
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
	 * Sends the current rating and, on success, turns the screen into its rated state and shows
	 * the result popup.
	 */
	public class AsyncEvaluate extends AsyncTask<Void, Void, EvaluateResponse> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// onPreExecute already runs on the main thread, so the Runnable runs at once and the
			// dialog is up before doInBackground starts.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialogShow(getString(R.string.sending_survey));
				}
			});

		}

		@Override
		protected EvaluateResponse doInBackground(Void... params) {
			// Needs Util.SELECTED_FLIGHT to be set. The language argument is unused (WS sends the
			// stored Util.LANGUAGE instead), and date and time are joined with one space.
			return ws
					.evaluateSurvey(
							getApplicationContext(),
							ProjectPreferences.LoadPreferencesString(getApplicationContext(),
									Util.SESSION_ID),
							Locale.getDefault().getLanguage().toUpperCase(),
							ProjectPreferences.LoadPreferencesString(getApplicationContext(), "DEVICE"),
							ProjectPreferences.LoadPreferencesString(getApplicationContext(), "API"),
							ProjectPreferences.LoadPreferencesString(getApplicationContext(), "MODEL"),
							ProjectPreferences.LoadPreferencesString(getApplicationContext(), "VERSION"),
							memberType,
							flight.getFlightNumber(),
							flight.getDestination(),
							flight.getOrigin(),
							flight.getActivityDate() + " " + flight.getActivityTime(),
							service.getCode(), satisfy,
							false, false, Util.IS_FREE_FLIGHT, USERNAME_WITHOUT_TITLE);
		}

		@Override
		protected void onPostExecute(EvaluateResponse result) {
			super.onPostExecute(result);
			// The dialog closes whatever the outcome; a null result does nothing more and shows no
			// message.
			pdialog.dismiss();

			if (result != null) {
				EVALUATE_RESPONSE = result;

				// "00" means success, "01" opens the timeout dialog, and any other code, or none
				// when the service could not be reached, shows a generic error toast.
				if ("00".equals(EVALUATE_RESPONSE.getResultCode())) {
					Resources res = getResources();
					String text;
					// The miles text is used only when miles were won and their count is non-zero;
					// otherwise a generic thank-you.
					if (EVALUATE_RESPONSE.getWinMil()
							&& EVALUATE_RESPONSE.getMil().longValue() != 0) {
						text = EVALUATE_RESPONSE.getMilText();
					} else {
						text = res.getString(R.string.mes_ty_for_evaluate);
					}
					// The popup offers only the channels whose flags are set; each of its links
					// closes it before starting the same share flow as the screen's links.
					popupDialog = ProjectPreferences.showEvaluateResult(activity,
							text, twitterShare, faceBookShare, w, h);
					popupDialog.setCancelable(true);
					
					TextView txtFbShareP = (TextView) popupDialog.findViewById(R.id.txtFbShareP);
					txtFbShareP.setOnClickListener(new OnClickListener () {
						public void onClick (View v) {
							if (popupDialog != null && popupDialog.isShowing()) {
								popupDialog.dismiss();  
							}
							postToFacebookWall();
						}
					});
					
					TextView txtTwShareP = (TextView) popupDialog.findViewById(R.id.txtTwShareP);
					txtTwShareP.setOnClickListener(new OnClickListener () {
						public void onClick (View v) {
							if (popupDialog != null && popupDialog.isShowing()) {
								popupDialog.dismiss();  
							}
							postToTwitterWall();
						}
					});
					
					// After success the screen matches the rated state onCreate shows for
					// non-evaluable services, except that the share links follow only the flags,
					// since nothing has been shared for this rating yet.
					txtDetailSurvey.setVisibility(View.VISIBLE);
					if (faceBookShare) {
						txtFbShare.setVisibility(View.VISIBLE);
					} else {
						txtFbShare.setVisibility(View.GONE);
					}

					if (twitterShare) {
						txtTwShare.setVisibility(View.VISIBLE);
					} else {
						txtTwShare.setVisibility(View.GONE);
					}

					btnNice.setEnabled(false);
					btnBad.setEnabled(false);

					if (satisfy) {
						btnNice.setSelected(true);
						btnBad.setSelected(false);
					} else {
						btnNice.setSelected(false);
						btnBad.setSelected(true);
					}

					// The new survey id is kept so a later share is recorded against this rating.
					surveyId=EVALUATE_RESPONSE.getSurveyId()+"";
					
				}
				else if ("01".equals(EVALUATE_RESPONSE.getResultCode())){
					ProjectPreferences.showTimeoutDialog(activity);	
					
				}
				else {
					Toast toast = Toast.makeText(
							getApplicationContext(),
							getString(R.string.general_error),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}
			}
		}
	}

	/**
	 * Records on the server that the survey was shared; the single parameter names the channel,
	 * "F" or "T", and is kept in type for onPostExecute.
	 */
	public class AsyncUpdateShare extends AsyncTask<String, Void, WsResponse> {

		String type = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialogShow(getString(R.string.loading));
				}
			});
		}

		@Override
		protected WsResponse doInBackground(String... params) {
			type = params[0];
			return ws.updateSurveyShare(
					getApplicationContext(),
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), Util.SESSION_ID),
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), "DEVICE"),
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), "API"),
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), "MODEL"),
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), "VERSION"),
					surveyId,
					params[0]);
		}

		@Override
		protected void onPostExecute(WsResponse result) {
			super.onPostExecute(result);
			pdialog.dismiss();
			if (result != null) {

				if ("00".equals(result.getResultCode())) {
					// On success the link for the shared channel is hidden, so it is not offered
					// again on this screen.
					if (type.equals("F")) {
						txtFbShare.setVisibility(View.GONE);
					}

					if (type.equals("T")) {
						txtTwShare.setVisibility(View.GONE);
					}

				}
				else if ("01".equals(result.getResultCode())){
					ProjectPreferences.showTimeoutDialog(activity);	
					
				}
				else {
					Toast toast = Toast.makeText(
							getApplicationContext(),
							getString(R.string.general_error),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}

			}
			
			// The result popup is closed in every case, including a null result.
			if (popupDialog != null) {
				popupDialog.dismiss();
			}
		}
	}

	/**
	 * Reads the platform's "status_bar_height" dimension; returns 0 when the resource is not
	 * found, leaving h at the full height.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Back closes any result popup and finishes with a slide animation; every key, back included,
	 * is still passed to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			if (popupDialog != null && popupDialog.isShowing()) {
				popupDialog.dismiss();
			}
			finish();
			overridePendingTransition(R.anim.right_out, R.anim.left_in);
			break;
		}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens the Facebook feed dialog with fixed picture, text, name and link. Only a completion
	 * carrying a non-empty post_id counts as a share and starts AsyncUpdateShare("F"); errors and
	 * cancel are ignored.
	 */
	private void postToFacebookWall() {
		Bundle parameters = new Bundle();
		parameters.putString("picture", Util.ICON_URL);
		parameters.putString("description", getString(R.string.mes_share));
		parameters.putString("name", "FLY&RATE");
		parameters.putString("link", "https://play.google.com/store/apps/details?id=com.brarirel.activity");

		facebook.dialog(EvaluationActivity.this, "feed", parameters,
				new DialogListener() {

					@Override
					public void onFacebookError(FacebookError e) {

					}

					@Override
					public void onError(DialogError e) {

					}

					@Override
					public void onComplete(Bundle values) {
						String postId = values.getString("post_id");
						if (!StringUtil.isEmpty(postId)) {
							new AsyncUpdateShare().execute("F");
						}
					}

					@Override
					public void onCancel() {

					}
				});
	}

	/**
	 * Each call creates a new Handler and Twitter object and runs authorization; only onComplete
	 * acts, and error or cancel leave the screen unchanged.
	 */
	public void postToTwitterWall() {
		handleEvent = new Handler();
		context = this;
		twitter = new Twitter(R.drawable.twitter_icon);
		twitter.authorize(context, handleEvent, CONSUMER_KEY, CONSUMER_SECRET,
				new Twitter.TweetDialogListener() {
					public void onTwitterError(TwitterError e) {

					}

					@SuppressWarnings("static-access")
					public void onComplete(Bundle values) {
						twitter4j.Twitter twitterClient;
						AccessToken accessToken;
						// The tokens from authorization go into TwDialog's static fields and then
						// into the AccessToken that twitter4j signs the post with, together with
						// the consumer key and secret.
						TwDialog.access_key = twitter.getAccessToken();
						TwDialog.access_secret = twitter.getSecretToken();

						twitterClient = new TwitterFactory().getInstance();
						accessToken = new AccessToken(TwDialog.access_key,
								TwDialog.access_secret);
						twitterClient.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
						twitterClient.setOAuthAccessToken(accessToken);
						try {
							twitterClient.updateStatus(getString(R.string.mes_share));
							// The share is recorded only when updateStatus returned.
							new AsyncUpdateShare().execute("T");
						} catch (TwitterException e) {
							e.printStackTrace();
						}
					}

					public void onCancel() {

					}

					@Override
					public void onError(com.twitter.android.DialogError e) {

					}
				});
	}

	/**
	 * Passes every result to the superclass and handles none itself.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
