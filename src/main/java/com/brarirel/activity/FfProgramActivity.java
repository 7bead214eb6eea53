/*
 * Builds a screen of program groups, each a header that shows or hides its own checkboxes, from
 * data fetched in the background, and on Continue writes the checked codes into a stored draft
 * before closing. onCreate measures the screen, finds and sizes the views, then starts
 * AsyncFfPrograms, which shows a blocking dialog, calls the web service off the main thread,
 * groups the returned details under their parents into ffParents and hands them to setExpList to
 * build the rows. Checkbox listeners keep selectedFfPrograms current, and the Continue click reads
 * it in parameterTransferToMemory.
 */
package com.brarirel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarirel.model.FfParent;
import com.brarirel.model.FfProgram;
import com.brarirel.model.GeneralObject;
import com.brarirel.service.WS;
import com.brarirel.util.Crypto;
import com.brarirel.util.ProjectPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class FfProgramActivity extends Activity {

	WS ws;
	ScrollView scr;
	LinearLayout llParent;
	TextView txtContinue, txtBeOurMember;
	ProgressDialog pdialog;
	Map<String, Object> map;
	Typeface font;
	Activity activity;
	List<FfParent> ffParents;
	JSONObject json;
	/**
	 * h ends up as the display height minus the status bar, and w as the display width;
	 * setLayoutParam sizes every view from these.
	 */
	int w, h, areaHeight, statuHeight;
	RelativeLayout imgHeader;
	/**
	 * Starts empty, so Continue with nothing checked stores an empty string.
	 */
	String selectedFfPrograms = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ff_program);
		font = Typeface.createFromAsset(getAssets(), "Aller.ttf");
		ws = new WS();
		activity = this;
		map = new HashMap<String, Object>();
		ffParents = new ArrayList<FfParent>();
		Display display = getWindowManager().getDefaultDisplay();
		h = display.getHeight();
		w = display.getWidth();
		statuHeight = getStatusBarHeight();
		// Sizing uses only the usable height, e.g. 1280 - 50 = 1230.
		h = h - statuHeight;
		// init must come first, since setLayoutParam sets params on the views it finds. The task
		// starts last, because its result fills llParent.
		init();
		setLayoutParam();
		new AsyncFfPrograms().execute();
	}

	public void init() {
		imgHeader = (RelativeLayout) findViewById(R.id.imgHeader);
		scr = (ScrollView) findViewById(R.id.scr);
		llParent = (LinearLayout) findViewById(R.id.llParent);
		txtContinue = (TextView) findViewById(R.id.txtContinue);
		txtContinue.setTypeface(font);
		txtContinue.setOnClickListener(listener);
		txtBeOurMember = (TextView) findViewById(R.id.txtBeOurMember);
		txtBeOurMember.setTypeface(font);
	}

	public void setLayoutParam() {

		LinearLayout.LayoutParams lpImgHeader = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Header height scales by 82/960 with integer division, e.g. h = 1230 gives 100860 / 960 =
		// 105.
		lpImgHeader.height = h * 82 / 960;
		imgHeader.setLayoutParams(lpImgHeader);

		LinearLayout.LayoutParams lpScr = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpScr.width = w * 7 / 8;
		lpScr.topMargin = 15;
		// The scroll view takes 7/8 of the width with a w/16 left margin, which centres it: w =
		// 720 gives 630 wide with 45 on each side.
		lpScr.leftMargin = w / 16;
		scr.setLayoutParams(lpScr);

		LinearLayout.LayoutParams lpTxtContinue = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpTxtContinue.width = w * 7 / 8;
		lpTxtContinue.topMargin = 15;
		lpTxtContinue.bottomMargin = 25;
		// This is evaluated left to right in integers, e.g. w = 720 gives 2160 / 4 = 540, then 540
		// * 45 = 24300, then 24300 / 221 = 109.
		lpTxtContinue.height = w * 3 / 4 * 45 / 221;
		txtContinue.setLayoutParams(lpTxtContinue);
		llParent.setPadding(15, 15, 15, 15);

	}

	public void setExpList() {

		// Each call appends rows to llParent without clearing it, so it is called once, after
		// loading.
		if (ffParents != null) {

			for (int i = 0; i < ffParents.size(); i++) {

				final FfParent parent = ffParents.get(i);

				View parentView = getLayoutInflater().inflate(R.layout.grouprow,
								null);

				TextView txtParent = (TextView) parentView.findViewById(R.id.txtParent);

				txtParent.setTypeface(font);

				txtParent.setText(parent.getName());

				final LinearLayout llChilds = (LinearLayout) parentView.findViewById(R.id.llChilds);

				// A parent whose program list is null still gets a header, with no checkboxes
				// under it.
				if (parent.getFfPrograms() != null) {

					for (int j = 0; j < parent.getFfPrograms().size(); j++) {

						final FfProgram program = parent.getFfPrograms().get(j);

						View childView = getLayoutInflater().inflate(R.layout.childrow, null);
						CheckBox ck = (CheckBox) childView.findViewById(R.id.ck);
						ck.setTypeface(font);
						ck.setText(program.getName());
						llChilds.addView(childView);
						
						// The selected list holds codes, each followed by a comma. Checking A then
						// B gives "A,B,". Unchecking removes that whole code, and no code that
						// merely ends with it.
						ck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								
								if(isChecked) {
									selectedFfPrograms = selectedFfPrograms + program.getCode() + ",";
								}
								else {
									selectedFfPrograms = ("," + selectedFfPrograms).replace("," + program.getCode() + ",", ",").substring(1);
								}
							}
						});
					}
				}

				txtParent.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Tapping a header only toggles its own child list. Other groups keep
						// their state.
						if (llChilds.getVisibility() == View.VISIBLE) {
							llChilds.setVisibility(View.GONE);
						} else {
							llChilds.setVisibility(View.VISIBLE);
						}
					}
				});

				llParent.addView(parentView);
			}
		}
	}

	private class AsyncFfPrograms extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogShow();
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {

			// Any exception from the call becomes a null result, which onPostExecute treats as no
			// data.
			Map<String, Object> programs = null;

			try {
				// The language is sent upper-cased, e.g. "en" becomes "EN", with the device
				// details read from preferences.
				programs = ws.getFfPrograms(getApplicationContext(),
						Locale.getDefault().getLanguage().toUpperCase(),
						ProjectPreferences.LoadPreferencesString(getApplicationContext(), "DEVICE"),
						ProjectPreferences.LoadPreferencesString(getApplicationContext(), "API"),
						ProjectPreferences.LoadPreferencesString(getApplicationContext(), "MODEL"),
						ProjectPreferences.LoadPreferencesString(getApplicationContext(), "VERSION"));
			} catch (Exception e) {
				e.printStackTrace();
				programs = null;
			}

			return programs;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);

			// On a null result no rows are built, but Continue still works and saves the empty
			// selection.
			if (result != null) {

				map = result;

				List<GeneralObject> ffProgramParents = (List<GeneralObject>) map.get("ffPrograms");
				List<FfProgram> ffProgramsDetails = (List<FfProgram>) map.get("ffProgramsDetail");

				// If either list is missing, ffParents stays empty and setExpList adds nothing.
				if (ffProgramParents != null && ffProgramsDetails != null) {

					// Details are matched to each parent by code, keeping their order. For
					// example, parents A and B with details x(A), y(B), z(A) give A: x, z and B:
					// y. A detail whose code matches no parent is not shown.
					for (int i = 0; i < ffProgramParents.size(); i++) {

						FfParent ffParent = new FfParent();
						ffParent.setCode(ffProgramParents.get(i).getCode());
						ffParent.setName(ffProgramParents.get(i).getName());

						List<FfProgram> ffList = new ArrayList<FfProgram>();

						for (int j = 0; j < ffProgramsDetails.size(); j++) {

							if (ffProgramsDetails.get(j).getFfpProgramsCode().equals(ffProgramParents.get(i).getCode())) {
								ffList.add(ffProgramsDetails.get(j));
							}

						}

						ffParent.setFfPrograms(ffList);
						ffParents.add(ffParent);
					}
				}

				setExpList();
			}

			// The dialog is dismissed whether or not loading succeeded. It cannot be cancelled, so
			// it closes only here or in onDestroy.
			pdialog.dismiss();
		}
	}

	public void dialogShow() {
		// ProgressDialog.show already displays the dialog. The later show call leaves it showing.
		pdialog = ProgressDialog.show(FfProgramActivity.this, getString(R.string.loading), getString(R.string.please_wait));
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
	 * The platform's status_bar_height dimen is looked up by name. If it is absent, 0 is returned
	 * and h stays the full display height.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only txtContinue is given this listener, so the default case does nothing.
			switch (v.getId()) {

			case R.id.txtContinue:
				// The selection reaches later screens only through preferences, so it must be
				// written before finish. No result is set on the intent.
				parameterTransferToMemory();
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	public void parameterTransferToMemory() {

		try {
			// This merges ffpPrograms into the stored draft JSON, create_member unless the caller
			// names another, kept encrypted like the other steps keep it, and keeps its other keys.
			// If the stored draft fails to decrypt or parse, nothing is saved, and the screen still
			// closes.
			String draft = getIntent().hasExtra("draft") ? getIntent().getStringExtra("draft") : "create_member";
			// The same crypto_seed string is used to decrypt here and to encrypt below, so the
			// next step that reads the draft can decrypt it.
			json = new JSONObject(Crypto.decrypt(getString(R.string.crypto_seed), ProjectPreferences.LoadPreferencesString(getApplicationContext(), draft)));
			// put replaces any earlier ffpPrograms value, so visiting this screen again overwrites
			// the previous choice rather than adding to it.
			json.put("ffpPrograms",selectedFfPrograms);
			ProjectPreferences.SavePreferencesString(getApplicationContext(), draft, Crypto.encrypt(getString(R.string.crypto_seed), json.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
