/*
 * Second step of a multi-screen member sign-up form, collecting address type, address, country,
 * city, district, phone and mobile numbers, SMS preference and email. Address types, countries and
 * phone codes come from the static map read from NewMember1Activity.MAP. Cities and districts are
 * fetched from the WS service by AsyncTasks once a country or city is picked. Form data lives as
 * an encrypted JSON string in preferences under "create_member": onResume decrypts it and refills
 * the views, and the continue button validates, merges the fields into that JSON, re-encrypts and
 * saves it, then opens NewMember3Activity. Each picker is a single-choice dialog whose confirmed
 * position indexes both a name array and a parallel GeneralObject list, so those must stay in the
 * same order.
 */
package com.brarirel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarirel.model.GeneralObject;
import com.brarirel.service.WS;
import com.brarirel.util.Crypto;
import com.brarirel.util.EmailValidator;
import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMember2Activity extends Activity {

	/**
	 * Reference to this activity, used inside the listeners and inner tasks to reach getString.
	 */
	Activity activity;

	RelativeLayout imgHeader;
	ScrollView scr;
	LinearLayout llParent;

	TextView txtContinue, txtBeOurMember, txtContact, txtAddressType,
			txtCountry, txtCity, txtDistrict, txtTel, txtGsm, txtWantSms,
			txtTelCountry, txtGsmCountry;

	EditText edAddress, edZipCode, edTelCode, edTel, edGsm, edGsmCode, edEmail,
			edEmailAgain;

	WS ws;
	Typeface font;

	/**
	 * Display size in pixels; h has the status bar height subtracted in onCreate, and
	 * setLayoutParam derives every size from these two.
	 */
	int w, h;
	int statuHeight;
	Toast toast;

	CharSequence[] itemsCountryCode; // tel & gsm code için
	/**
	 * Each items array holds display names built from the matching GeneralObject list in the same
	 * order, so a dialog position is also an index into that list.
	 */
	CharSequence[] itemsAddressType;
	CharSequence[] itemsCountry;
	CharSequence[] itemsCity;
	CharSequence[] itemsDistrict;

	List<GeneralObject> addressTypeList;
	List<String> addressTypeListStr;

	List<GeneralObject> yesNoList;
	List<String> yesNoListStr;

	List<GeneralObject> countryCodeList;
	List<String> countryCodeListStr;
	CharSequence[] itemsYesNo;

	List<GeneralObject> countryList;
	List<String> countryListStr;

	List<GeneralObject> cityList;
	List<String> cityListStr;

	List<GeneralObject> districtList;
	List<String> districtListStr;

	/**
	 * Current picker choices. onCreate fills each with an empty GeneralObject so
	 * parameterTransferToMemory can call getters before the user picks anything; an unpicked code
	 * or region is null and is written as "".
	 */
	GeneralObject SELECTED_COUNTRY, SELECTED_CITY, SELECTED_DISTRICT,
			SELECTED_TEL_CODE, SELECTED_GSM_CODE, SELECTED_WANTSMS,
			SELECTED_ADDRESSTYPE;

	/**
	 * Holds the most recent dialog from dialogShow; the city and district tasks dismiss whatever
	 * it holds when they finish.
	 */
	ProgressDialog pdialog;
	/**
	 * Accumulated sign-up data shared with the other steps. Loaded in onCreate, reloaded in
	 * onResume, and extended and written back by parameterTransferToMemory.
	 */
	JSONObject json;
	EmailValidator emailValidator;
	Crypto crypto;

	public void dialogShow() {
		// Not cancelable, so the user cannot use the form while a city or district list is
		// loading.
		pdialog = ProgressDialog.show(this, getString(R.string.loading),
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
	 * Lists handed over by the previous step under the keys "addressList", "countryList" and
	 * "countryCodeList", each cast to List<GeneralObject>.
	 */
	Map<String, Object> map;

	Dialog dialog;

	int areaHeight;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.new_member2);

		activity = this;
		crypto = new Crypto();

		try {
			// Decrypts the stored form with the crypto_seed resource key. On any failure the error
			// is logged and json keeps its prior value; onResume, which always follows onCreate,
			// builds it again.
			json = new JSONObject(
					Crypto.decrypt(
							activity.getString(R.string.crypto_seed),
							ProjectPreferences.LoadPreferencesString(
									getApplicationContext(), "create_member")));
		} catch (JSONException e2) {
			e2.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		font = Typeface.createFromAsset(getAssets(), "Aller.ttf");
		emailValidator = new EmailValidator(); // email validatori
		ws = new WS();

		// Must be assigned before setInitialParams, which reads map to build the picker arrays.
		map = NewMember1Activity.MAP;
		SELECTED_COUNTRY = new GeneralObject();
		SELECTED_CITY = new GeneralObject();
		SELECTED_DISTRICT = new GeneralObject();
		SELECTED_TEL_CODE = new GeneralObject();
		SELECTED_GSM_CODE = new GeneralObject();
		SELECTED_WANTSMS = new GeneralObject();
		SELECTED_ADDRESSTYPE = new GeneralObject();

		setInitialParams();

		// getHeight and getWidth are deprecated, hence the annotation. Example: a 720x1280 display
		// with a 50 px status bar gives w = 720 and h = 1230.
		Display mDisplay = getWindowManager().getDefaultDisplay();
		h = mDisplay.getHeight();
		w = mDisplay.getWidth();
		statuHeight = getStatusBarHeight();
		h = h - statuHeight;

		// init must run before setLayoutParam and before the restores below, because both use the
		// views it looks up.
		init();
		setLayoutParam();

		// daha önce kaydedilmiş ülke, şehir ve ilçe seçimleri geri yükleniyor
		if (!StringUtil.isEmpty(ProjectPreferences.LoadPreferencesString(
				getApplicationContext(), "country.code"))
				&& !StringUtil.isEmpty(ProjectPreferences
						.LoadPreferencesString(getApplicationContext(),
								"country.name"))) {
			SELECTED_COUNTRY.setName(ProjectPreferences
					.LoadPreferencesString(getApplicationContext(),
							"country.name"));
			SELECTED_COUNTRY.setCode(ProjectPreferences
					.LoadPreferencesString(getApplicationContext(),
							"country.code"));
			txtCountry
					.setText(SELECTED_COUNTRY.getName());
		}

		// City and district are restored only from these preferences, since onResume does not read
		// them from the JSON. Only the text and selection come back; the city and district lists
		// stay empty until a country is picked again here.
		if (!StringUtil.isEmpty(ProjectPreferences.LoadPreferencesString(
				getApplicationContext(), "city.code"))
				&& !StringUtil.isEmpty(ProjectPreferences
						.LoadPreferencesString(getApplicationContext(),
								"city.name"))) {
			SELECTED_CITY.setName(ProjectPreferences
					.LoadPreferencesString(getApplicationContext(),
							"city.name"));
			SELECTED_CITY.setCode(ProjectPreferences
					.LoadPreferencesString(getApplicationContext(),
							"city.code"));
			txtCity.setText(SELECTED_CITY.getName());
		}

		if (!StringUtil.isEmpty(ProjectPreferences.LoadPreferencesString(
				getApplicationContext(), "district.code"))
				&& !StringUtil.isEmpty(ProjectPreferences
						.LoadPreferencesString(getApplicationContext(),
								"district.name"))) {
			SELECTED_DISTRICT.setName(ProjectPreferences
					.LoadPreferencesString(getApplicationContext(),
							"district.name"));
			SELECTED_DISTRICT.setCode(ProjectPreferences
					.LoadPreferencesString(getApplicationContext(),
							"district.code"));
			txtDistrict.setText(SELECTED_DISTRICT
					.getName());
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// An empty string, or a failed decrypt, leads to a fresh empty JSONObject below, so json
		// is never left unset after this method.
		String jsonStr = "";
		try {
			// Decrypt
			jsonStr = Crypto.decrypt(
					activity.getString(R.string.crypto_seed),
					ProjectPreferences.LoadPreferencesString(
							getApplicationContext(), "create_member"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// JSON init
			if (!StringUtil.isEmpty(jsonStr))
				json = new JSONObject(jsonStr);
			else
				json = new JSONObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// bir önceki aşamada json'a kaydedilmiş değerler yeniden set ediliyor
		try {
			// Stored codes are turned back into the chosen list entries and their display names. A
			// code that is not in the list leaves the choice and the text as they were.
			if (addressTypeList != null && json.has("addressPreferance")) {
				for (GeneralObject object : addressTypeList)
					if (object.getCode().equals(json.getString("addressPreferance"))) {
						SELECTED_ADDRESSTYPE = object;
						txtAddressType.setText(object.getName());
						break;
					}
			}

			// getString throws JSONException when the key is absent. On a first visit the JSON holds
			// only the first screen's keys, so the catch below is reached here and none of the
			// later fields are set.
			// These keys must match the ones written in parameterTransferToMemory.
			edAddress.setText(json.getString("address"));
			edZipCode.setText(json.getString("zipCode"));

			// Ülke
			if (countryList != null && json.has("country")) {
				for (GeneralObject object : countryList)
					if (object.getCode().equals(json.getString("country"))) {
						SELECTED_COUNTRY = new GeneralObject();
						SELECTED_COUNTRY.setCode(json.getString("country"));
						SELECTED_COUNTRY.setName(object.getName());
						txtCountry.setText(object
								.getName());
						break;
					}
			}

			// The phone codes are kept as the region they show, which is what the pickers keep.
			SELECTED_TEL_CODE = new GeneralObject();
			SELECTED_TEL_CODE.setRegion(json.getString("telCountry"));
			txtTelCountry.setText(json.getString("telCountry"));
			edTelCode.setText(json.getString("telArea"));
			edTel.setText(json.getString("tel"));
			SELECTED_GSM_CODE = new GeneralObject();
			SELECTED_GSM_CODE.setRegion(json.getString("mobileTelCountry"));
			txtGsmCountry.setText(json.getString("mobileTelCountry"));
			edGsmCode.setText(json.getString("mobileTelArea"));
			edGsm.setText(json.getString("mobileTel"));

			// sms istiyor mu ?
			if (yesNoList != null && json.has("wantSms")) {
				for (GeneralObject object : yesNoList)
					if (object.getCode().equals(json.getString("wantSms"))) {
						SELECTED_WANTSMS = object;
						txtWantSms.setText(object.getName());
						break;
					}
			}
			// Both email fields get the stored address, so the match check in inputvalidation
			// passes until the user edits one.
			edEmail.setText(json.getString("emailAddress"));
			edEmailAgain.setText(json.getString("emailAddress"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// parametre ve ui komponentlerinin init edildiği yer
	public void init() {

		// RelativeLayout
		imgHeader = (RelativeLayout) findViewById(R.id.imgHeader);
		scr = (ScrollView) findViewById(R.id.scr);

		// LinearLayout
		llParent = (LinearLayout) findViewById(R.id.llParent);

		// Buttons
		txtContinue = (TextView) findViewById(R.id.txtContinue);
		// The listener field is initialised when the object is constructed, so it is already set
		// when onCreate calls init.
		txtContinue.setTypeface(font);
		txtContinue.setOnClickListener(listener);

		// TextView
		txtBeOurMember = (TextView) findViewById(R.id.txtBeOurMember);
		txtBeOurMember.setTypeface(font);
		txtContact = (TextView) findViewById(R.id.txtContact);
		txtContact.setTypeface(font);

		txtAddressType = (TextView) findViewById(R.id.txtAddressType);
		txtAddressType.setTypeface(font);
		txtAddressType.setOnClickListener(listener);

		txtCountry = (TextView) findViewById(R.id.txtCountry);
		txtCountry.setTypeface(font);
		txtCountry.setOnClickListener(listener);

		txtCity = (TextView) findViewById(R.id.txtCity);
		txtCity.setTypeface(font);
		txtCity.setOnClickListener(listener);

		txtDistrict = (TextView) findViewById(R.id.txtDistrict);
		txtDistrict.setTypeface(font);
		txtDistrict.setOnClickListener(listener);

		txtTel = (TextView) findViewById(R.id.txtTel);
		txtTel.setTypeface(font);
		txtGsm = (TextView) findViewById(R.id.txtGsm);
		txtGsm.setTypeface(font);

		txtWantSms = (TextView) findViewById(R.id.txtWantSms);
		txtWantSms.setTypeface(font);
		txtWantSms.setOnClickListener(listener);

		txtTelCountry = (TextView) findViewById(R.id.txtTelCountry);
		txtTelCountry.setTypeface(font);
		txtTelCountry.setOnClickListener(listener);

		txtGsmCountry = (TextView) findViewById(R.id.txtGsmCountry);
		txtGsmCountry.setTypeface(font);
		txtGsmCountry.setOnClickListener(listener);

		// Edit Text
		edAddress = (EditText) findViewById(R.id.edAddress);
		edAddress.setTypeface(font);
		edZipCode = (EditText) findViewById(R.id.edZipCode);
		edZipCode.setTypeface(font);
		edTelCode = (EditText) findViewById(R.id.edTelCode);
		edTelCode.setTypeface(font);
		edTel = (EditText) findViewById(R.id.edTel);
		edTel.setTypeface(font);
		edGsm = (EditText) findViewById(R.id.edGsm);
		edGsm.setTypeface(font);
		edGsmCode = (EditText) findViewById(R.id.edGsmCode);
		edGsmCode.setTypeface(font);
		edEmail = (EditText) findViewById(R.id.edEmail);
		edEmail.setTypeface(font);
		edEmailAgain = (EditText) findViewById(R.id.edEmailAgain);
		edEmailAgain.setTypeface(font);

	}

	// komponentlerin boyutlandırıldığı yer
	public void setLayoutParam() {

		// Header height is h * 82 / 960; for h = 1230 that is 100860 / 960 = 105 px after integer
		// division.
		LinearLayout.LayoutParams lpImgHeader = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpImgHeader.height = h * 82 / 960;
		imgHeader.setLayoutParams(lpImgHeader);

		LinearLayout.LayoutParams lpScr = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Scroll area width is 7/8 of the screen with a left margin of w/16; for w = 720 that is
		// 630 px plus 45 px on the left, leaving 45 px on the right so it sits centred.
		lpScr.width = w * 7 / 8;
		lpScr.topMargin = 15;
		lpScr.leftMargin = w / 16;
		scr.setLayoutParams(lpScr);

		LinearLayout.LayoutParams lpTxtContinue = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpTxtContinue.width = w * 7 / 8;
		lpTxtContinue.topMargin = 15;
		lpTxtContinue.bottomMargin = 25;
		// Evaluated left to right in integers: for w = 720, 720 * 3 / 4 = 540, then 540 * 45 =
		// 24300, then 24300 / 221 = 109 px.
		lpTxtContinue.height = w * 3 / 4 * 45 / 221;
		txtContinue.setLayoutParams(lpTxtContinue);

		// The 30 subtracted in the row widths below is this padding of 15 px on each side.
		llParent.setPadding(15, 15, 15, 15);

		LinearLayout.LayoutParams lpTxt = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Each phone row splits (w * 7 / 8 - 30) into a 1/4 label, a 1/4 country picker, a 3/16
		// area code and a 5/16 number, which add to the whole row. For w = 720 the 600 px row
		// gives 150, 150, 112 and 187, which is 599 after rounding down.
		lpTxt.width = (w * 7 / 8 - 30) / 4;
		// One LayoutParams object is shared by both views, so a later change to it moves both.
		txtTel.setLayoutParams(lpTxt);
		txtGsm.setLayoutParams(lpTxt);

		LinearLayout.LayoutParams lpTxtCountry = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpTxtCountry.width = (w * 7 / 8 - 30) / 4;
		txtTelCountry.setLayoutParams(lpTxtCountry);
		txtGsmCountry.setLayoutParams(lpTxtCountry);

		LinearLayout.LayoutParams lpEdCode = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpEdCode.width = (w * 7 / 8 - 30) * 3 / 16;
		edTelCode.setLayoutParams(lpEdCode);
		edGsmCode.setLayoutParams(lpEdCode);

		LinearLayout.LayoutParams lpEdNumber = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpEdNumber.width = (w * 7 / 8 - 30) * 5 / 16;
		edTel.setLayoutParams(lpEdNumber);
		edGsm.setLayoutParams(lpEdNumber);

	}

	// parametrelerin ilk önce yüklendiği method
	public void setInitialParams() {

		// A key missing from map leaves its list and items array null. Without a map the address
		// types stay null, and the country and phone-code lists stay empty.
		if (map != null)
			addressTypeList = (List<GeneralObject>) map.get("addressList");
		if (addressTypeList != null) {
			addressTypeListStr = new ArrayList<String>();
			for (GeneralObject object : addressTypeList)
				addressTypeListStr.add(object.getName());
			itemsAddressType = addressTypeListStr
					.toArray(new CharSequence[addressTypeListStr.size()]);
		}

		// The yes/no codes are the strings "true" and "false"; onResume matches them against the
		// stored "wantSms", and their order fixes yes at position 0 and no at 1.
		yesNoList = new ArrayList<GeneralObject>();
		yesNoListStr = new ArrayList<String>();

		GeneralObject yesObject = new GeneralObject();
		yesObject.setName(getString(R.string.yes));
		yesObject.setCode("true");

		GeneralObject noObject = new GeneralObject();
		noObject.setName(getString(R.string.no));
		noObject.setCode("false");

		yesNoList.add(yesObject);
		yesNoList.add(noObject);

		for (GeneralObject object : yesNoList)
			yesNoListStr.add(object.getName());

		itemsYesNo = yesNoListStr
				.toArray(new CharSequence[yesNoListStr.size()]);

		// Starts empty but is replaced by whatever the map holds, which may be null when the key
		// is missing; only a non-null list fills itemsCountry.
		countryList = new ArrayList<GeneralObject>();
		countryListStr = new ArrayList<String>();

		// Country
		if (map != null)
			countryList = (List<GeneralObject>) map.get("countryList");
		if (countryList != null) {
			for (GeneralObject object : countryList)
				countryListStr.add(object.getName());
			itemsCountry = countryListStr
					.toArray(new CharSequence[countryListStr.size()]);
		}

		// Country Code
		countryCodeList = new ArrayList<GeneralObject>();
		countryCodeListStr = new ArrayList<String>();
		if (map != null)
			countryCodeList = (List<GeneralObject>) map
					.get("countryCodeList");
		if (countryCodeList != null) {
			for (GeneralObject object : countryCodeList)
				countryCodeListStr.add(object.getName());
			itemsCountryCode = countryCodeListStr
					.toArray(new CharSequence[countryCodeListStr.size()]);
		}

	}

	// onclick işlevlerinin olduğu methodlar
	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// Saving runs before startActivity so the stored JSON already holds this step's values
			// when the next screen opens. On failed validation a toast has been shown and nothing
			// is saved.
			case R.id.txtContinue:
				if (inputvalidation()) {
					parameterTransferToMemory();
					startActivity(new Intent(getApplicationContext(),
							NewMember3Activity.class));
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
				break;
			case R.id.txtAddressType:
				showAddressTypeDialog();
				break;
			case R.id.txtCountry:
				showCountryDialog();
				break;
			case R.id.txtCity:
				showCityDialog();
				break;
			case R.id.txtDistrict:
				showDistrictDialog();
				break;
			case R.id.txtTelCountry:
				showCountryCodeDialog();
				break;
			case R.id.txtGsmCountry:
				showGsmCodeDialog();
				break;
			case R.id.txtWantSms:
				showWantSmsDialog();
				break;
			}

		}

	};

	// statusbar için
	public int getStatusBarHeight() {
		int result = 0;
		// Looks up the platform dimension "status_bar_height"; if it is not found the result stays
		// 0 and h is the full display height.
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	// adres tipi listesini göstermek için
	public void showAddressTypeDialog() {
		new AlertDialog.Builder(this)
				.setSingleChoiceItems(itemsAddressType, -1, null)
				.setTitle(getString(R.string.address_type))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (((AlertDialog) dialog).getListView() != null) {
									int selectedPosition = ((AlertDialog) dialog)
											.getListView()
											.getCheckedItemPosition();
									if (selectedPosition != ListView.INVALID_POSITION) {
										txtAddressType
												.setText(itemsAddressType[selectedPosition]
														.toString());
										SELECTED_ADDRESSTYPE = addressTypeList
												.get(selectedPosition);
									}
								}

							}
						}).show();
	}

	// Country
	public void showCountryDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setSingleChoiceItems(itemsCountry, -1, null)
				.setTitle(getString(R.string.country))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (((AlertDialog) dialog).getListView() != null) {
									int selectedPosition = ((AlertDialog) dialog)
											.getListView()
											.getCheckedItemPosition();
									if (selectedPosition != ListView.INVALID_POSITION) {
										txtCountry.setText(itemsCountry[selectedPosition]
												.toString());
										SELECTED_COUNTRY = countryList
												.get(selectedPosition);

										// SELECTED field'leri boşaltılıyor
										// object'ler new'leniyor
										SELECTED_CITY = new GeneralObject();
										SELECTED_DISTRICT = new GeneralObject();
										txtCity.setText("");
										txtDistrict.setText("");

										if (SELECTED_COUNTRY != null) {
											// Fresh lists are created before the task starts,
											// because onPostExecute appends names to cityListStr.
											cityList = new ArrayList<GeneralObject>();
											cityListStr = new ArrayList<String>();
											new AsyncGetCityByCountry()
													.execute(SELECTED_COUNTRY
															.getCode());
										}

									}
								}

							}
						});

		AlertDialog dial = builder.create();
		if (dial != null && dial.getListView() != null) {
			dial.getListView().setFastScrollEnabled(true);
			dial.show();
		}

	}

	/**
	 * Loads the cities of the country code given to execute. The two UI-thread callbacks show and
	 * dismiss the progress dialog, while the service call runs in the background.
	 */
	private class AsyncGetCityByCountry extends
			AsyncTask<String, Void, List<GeneralObject>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialogShow();

		}

		@Override
		protected List<GeneralObject> doInBackground(String... params) {

			// Passes the device language upper-cased (for example "en" becomes "EN"), the device
			// details stored in preferences under DEVICE, API, MODEL and VERSION, and the country
			// code from params[0].
			return ws.getCityListByCountry(getApplicationContext(), Locale
					.getDefault().getLanguage().toUpperCase(),
					ProjectPreferences.LoadPreferencesString(
							getApplicationContext(), "DEVICE"),
					ProjectPreferences.LoadPreferencesString(
							getApplicationContext(), "API"),
					ProjectPreferences.LoadPreferencesString(
							getApplicationContext(), "MODEL"),
					ProjectPreferences.LoadPreferencesString(
							getApplicationContext(), "VERSION"), params[0]);
		}

		@Override
		protected void onPostExecute(List<GeneralObject> result) {
			super.onPostExecute(result);

			// Replaces the list created in showCountryDialog with the service result and rebuilds
			// itemsCity from it in the same order, so the next city dialog shows the new country's
			// cities.
			cityList = result;
			for (GeneralObject object : cityList) {
				cityListStr.add(object.getName());
			}
			itemsCity = cityListStr
					.toArray(new CharSequence[cityListStr.size()]);

			pdialog.dismiss();
		}

	}

	// City
	public void showCityDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setSingleChoiceItems(itemsCity, -1, null)
				.setTitle(getString(R.string.city))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (((AlertDialog) dialog).getListView() != null) {
									int selectedPosition = ((AlertDialog) dialog)
											.getListView()
											.getCheckedItemPosition();
									if (selectedPosition != ListView.INVALID_POSITION) {
										txtCity.setText(itemsCity[selectedPosition]
												.toString());
										SELECTED_CITY = cityList
												.get(selectedPosition);

										// Choosing a city clears the district before the district
										// list for that city is fetched, in the same way a country
										// choice clears both.
										SELECTED_DISTRICT = new GeneralObject();
										txtDistrict.setText("");

										if (SELECTED_CITY != null) {
											districtList = new ArrayList<GeneralObject>();
											districtListStr = new ArrayList<String>();
											new AsyncGetDistrictByCity()
													.execute(SELECTED_CITY
															.getCode());
										}

									}
								}
							}
						});

		AlertDialog dial = builder.create();

		if (dial != null && dial.getListView() != null) {
			dial.getListView().setFastScrollEnabled(true);
			dial.show();
		}

	}

	/**
	 * Loads the districts of the city code given to execute, in the same way AsyncGetCityByCountry
	 * loads cities.
	 */
	private class AsyncGetDistrictByCity extends
			AsyncTask<String, Void, List<GeneralObject>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialogShow();

		}

		@Override
		protected List<GeneralObject> doInBackground(String... params) {

			return ws.getDistrictListByCity(getApplicationContext(), Locale
					.getDefault().getLanguage().toUpperCase(),
					ProjectPreferences.LoadPreferencesString(
							getApplicationContext(), "DEVICE"),
					ProjectPreferences.LoadPreferencesString(
							getApplicationContext(), "API"),
					ProjectPreferences.LoadPreferencesString(
							getApplicationContext(), "MODEL"),
					ProjectPreferences.LoadPreferencesString(
							getApplicationContext(), "VERSION"), params[0]);
		}

		@Override
		protected void onPostExecute(List<GeneralObject> result) {
			super.onPostExecute(result);

			// Rebuilds itemsDistrict from the new result, appending to the districtListStr created
			// in showCityDialog.
			districtList = result;
			for (GeneralObject object : districtList) {
				districtListStr.add(object.getName());
			}
			itemsDistrict = districtListStr
					.toArray(new CharSequence[districtListStr.size()]);

			pdialog.dismiss();

		}

	}

	// District
	public void showDistrictDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setSingleChoiceItems(itemsDistrict, -1, null)
				.setTitle(getString(R.string.district))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (((AlertDialog) dialog).getListView() != null) {
									int selectedPosition = ((AlertDialog) dialog)
											.getListView()
											.getCheckedItemPosition();
									if (selectedPosition != ListView.INVALID_POSITION) {
										txtDistrict
												.setText(itemsDistrict[selectedPosition]
														.toString());
										SELECTED_DISTRICT = districtList
												.get(selectedPosition);
									}
								}
							}
						});
		AlertDialog dial = builder.create();

		if (dial != null && dial.getListView() != null) {
			dial.getListView().setFastScrollEnabled(true);
			dial.show();
		}

	}

	// Tel Ülke Kodu
	public void showCountryCodeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setSingleChoiceItems(itemsCountryCode, -1, null)
				.setTitle(getString(R.string.country))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (((AlertDialog) dialog).getListView() != null) {
									int selectedPosition = ((AlertDialog) dialog)
											.getListView()
											.getCheckedItemPosition();
									if (selectedPosition != ListView.INVALID_POSITION) {
										// The whole country-code entry is kept, but the text shows
										// its region rather than the name listed in the dialog;
										// that region is also what gets saved and restored.
										SELECTED_TEL_CODE = countryCodeList
												.get(selectedPosition);
										txtTelCountry
												.setText(SELECTED_TEL_CODE
														.getRegion());
									}
								}

							}
						});

		AlertDialog dial = builder.create();
		if (dial != null && dial.getListView() != null) {
			dial.getListView().setFastScrollEnabled(true);
			dial.show();
		}

	}

	// Gsm Ülke Kodu
	public void showGsmCodeDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this)

				.setSingleChoiceItems(itemsCountryCode, -1, null)
				.setTitle(getString(R.string.country))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (((AlertDialog) dialog).getListView() != null) {
									int selectedPosition = ((AlertDialog) dialog)
											.getListView()
											.getCheckedItemPosition();
									if (selectedPosition != ListView.INVALID_POSITION) {
										// Same as the phone picker but for the mobile number,
										// drawing on the same itemsCountryCode and
										// countryCodeList.
										SELECTED_GSM_CODE = countryCodeList
												.get(selectedPosition);
										txtGsmCountry
												.setText(SELECTED_GSM_CODE
														.getRegion());
									}
								}

							}
						});

		AlertDialog dial = builder.create();
		if (dial != null && dial.getListView() != null) {
			dial.getListView().setFastScrollEnabled(true);
			dial.show();
		}
	}

	// Sms istiyor mu ?
	public void showWantSmsDialog() {
		new AlertDialog.Builder(this)
				.setSingleChoiceItems(itemsYesNo, -1, null)
				.setTitle(getString(R.string.want_sms_inform))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (((AlertDialog) dialog).getListView() != null) {
									int selectedPosition = ((AlertDialog) dialog)
											.getListView()
											.getCheckedItemPosition();
									if (selectedPosition != ListView.INVALID_POSITION) {
										txtWantSms
												.setText(itemsYesNo[selectedPosition]
														.toString());
										// The code of the chosen entry, "true" or "false", is what
										// parameterTransferToMemory stores under "wantSms".
										SELECTED_WANTSMS = yesNoList
												.get(selectedPosition);
									}
								}
							}
						}).show();

	}

	// validation
	public boolean inputvalidation() {

		// Checks run in a fixed order and stop at the first failure, which shows a long toast at
		// the bottom. They test the text on screen, not the SELECTED_* objects, so text restored
		// in onCreate or onResume counts as chosen. The zip code is not checked.
		boolean valid = false;

		if (StringUtil.isEmpty(txtAddressType.getText().toString())) {
			toast = Toast.makeText(getApplicationContext(),
					getString(R.string.mes_enter_address_type),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		} else if (StringUtil.isEmpty(edAddress.getText().toString())) {
			toast = Toast.makeText(getApplicationContext(),
					getString(R.string.mes_enter_address),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		} else if (StringUtil.isEmpty(txtCountry.getText().toString())) {
			toast = Toast.makeText(getApplicationContext(),
					getString(R.string.mes_enter_country),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		} else if (StringUtil.isEmpty(txtCity.getText().toString())) {
			toast = Toast.makeText(getApplicationContext(),
					getString(R.string.mes_enter_city),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		} else if (StringUtil.isEmpty(txtDistrict.getText().toString())) {
			toast = Toast.makeText(getApplicationContext(),
					getString(R.string.mes_enter_district),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		} else if (StringUtil.isEmpty(txtTelCountry.getText().toString())) {
			toast = Toast.makeText(getApplicationContext(),
					getString(R.string.mes_enter_tel_country),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		} else if (StringUtil.isEmpty(edTelCode.getText().toString())) {
			toast = Toast.makeText(getApplicationContext(),
					getString(R.string.mes_enter_tel_area),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		} else if (StringUtil.isEmpty(edTel.getText().toString())) {
			toast = Toast.makeText(getApplicationContext(),
					getString(R.string.mes_enter_tel),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		} else if (StringUtil.isEmpty(txtGsmCountry.getText().toString())) {
			toast = Toast.makeText(getApplicationContext(),
					getString(R.string.mes_enter_mobile_country),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		} else if (StringUtil.isEmpty(edGsmCode.getText().toString())) {
			toast = Toast.makeText(getApplicationContext(),
					getString(R.string.mes_enter_mobile_area),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		} else if (StringUtil.isEmpty(edGsm.getText().toString())) {
			toast = Toast.makeText(getApplicationContext(),
					getString(R.string.mes_enter_mobile),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		} else if (StringUtil.isEmpty(txtWantSms.getText().toString())) {
			toast = Toast.makeText(getApplicationContext(),
					getString(R.string.mes_enter_want_sms),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		} else if (StringUtil.isEmpty(edEmail.getText().toString())) {
			toast = Toast.makeText(getApplicationContext(),
					getString(R.string.mes_enter_email),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		} else if (!emailValidator.validate(edEmail.getText().toString())) {
			toast = Toast.makeText(getApplicationContext(),
					getString(R.string.not_valid_email),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		} else if (StringUtil.isEmpty(edEmailAgain.getText().toString())) {
			toast = Toast.makeText(getApplicationContext(),
					getString(R.string.mes_enter_re_email),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		} else if (!edEmail.getText().toString()
				.equals(edEmailAgain.getText().toString())) {
			toast = Toast.makeText(getApplicationContext(),
					getString(R.string.mes_email_must_same),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		} else
			valid = true;

		return valid;

	}

	// bir sonraki aşamaya geçmeden önce değerlerimiz kaydediliyor
	public void parameterTransferToMemory() {

		try {
			// Values go into the same JSON loaded earlier, so keys stored by other steps stay in
			// place. These keys must match the ones onResume reads, and the district is stored
			// under "district_code".
			json.put("addressPreferance", SELECTED_ADDRESSTYPE.getCode() != null ? SELECTED_ADDRESSTYPE.getCode() : "");
			json.put("address", edAddress.getText().toString());
			json.put("zipCode", edZipCode.getText().toString());
			json.put("country", SELECTED_COUNTRY.getCode() != null ? SELECTED_COUNTRY.getCode() : "");
			json.put("city", SELECTED_CITY.getCode() != null ? SELECTED_CITY.getCode() : "");
			json.put("district_code", SELECTED_DISTRICT.getCode() != null ? SELECTED_DISTRICT.getCode() : "");
			// Phone codes are stored as their region, matching what the pickers show and what
			// onResume restores.
			json.put("telCountry", SELECTED_TEL_CODE.getRegion() != null ? SELECTED_TEL_CODE.getRegion() : "");
			json.put("telArea", edTelCode.getText().toString());
			json.put("tel", edTel.getText().toString());
			json.put("mobileTelCountry", SELECTED_GSM_CODE.getRegion() != null ? SELECTED_GSM_CODE.getRegion() : "");
			json.put("mobileTelArea", edGsmCode.getText().toString());
			json.put("mobileTel", edGsm.getText().toString());
			json.put("wantSms", SELECTED_WANTSMS.getCode() != null ? SELECTED_WANTSMS.getCode() : "");
			json.put("emailAddress", edEmail.getText().toString());

			// Encrypt
			ProjectPreferences.SavePreferencesString(getApplicationContext(), "create_member",
					Crypto.encrypt(activity.getString(R.string.crypto_seed), json.toString()));

			// ülke, şehir ve ilçe seçimleri sayfaya geri dönünce set edilmek üzere SharedPreference'da tutuluyor
			ProjectPreferences.SavePreferencesString(getApplicationContext(), "country.code", SELECTED_COUNTRY.getCode() != null ? SELECTED_COUNTRY.getCode() : "");
			// These separate code and name pairs are what onCreate reads back to refill country,
			// city and district.
			ProjectPreferences.SavePreferencesString(getApplicationContext(), "country.name", SELECTED_COUNTRY.getName() != null ? SELECTED_COUNTRY.getName() : "");
			ProjectPreferences.SavePreferencesString(getApplicationContext(), "city.code", SELECTED_CITY.getCode() != null ? SELECTED_CITY.getCode() : "");
			ProjectPreferences.SavePreferencesString(getApplicationContext(), "city.name", SELECTED_CITY.getName() != null ? SELECTED_CITY.getName() : "");
			ProjectPreferences.SavePreferencesString(getApplicationContext(), "district.code", SELECTED_DISTRICT.getCode() != null ? SELECTED_DISTRICT.getCode() : "");
			ProjectPreferences.SavePreferencesString(getApplicationContext(), "district.name", SELECTED_DISTRICT.getName() != null ? SELECTED_DISTRICT.getName() : "");


		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Every key goes to the default handling, so Back closes this screen as usual.
		switch (keyCode) {
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

}
