/*
 * Second step of a member-details update form: it collects address, landline, mobile, SMS
 * preference and email, prefills them from the saved member details, and on Continue validates
 * them, writes them into an encrypted draft and opens the next step. The pick lists for address
 * type, country and phone codes come from a map filled by UpdateMember1Activity. City and district
 * lists are fetched in the background, one after the other, each behind a progress dialog. Each
 * pick is kept twice: as label text, which validation checks, and as a SELECTED_ object, whose
 * code or region the draft stores. onCreate must build the lists, bind the views, size them and
 * then prefill, in that order.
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
import android.view.View;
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
import com.brarirel.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMember2Activity extends Activity {

	/**
	 * Same object as this, used where an inner listener or task needs the Activity as a Context.
	 */
	Activity activity;
	/**
	 * Screen height (status bar already subtracted) and width in pixels; every size in
	 * setLayoutParam is derived from these.
	 */
	int h, w;
	
	/**
	 * Decrypted draft shared across the update steps; read back in onCreate and onResume, and
	 * written by parameterTransferToMemory under the same preference key.
	 */
	JSONObject json;
	private Crypto crypto;
	EmailValidator emailValidator;
	Dialog dialog;
	int statuHeight, areaHeight;
	String memberDetail = "";
	/**
	 * Saved member details, used only to prefill, keyed by the D_OUT_ names and the phone keys
	 * read in setInitParams.
	 */
	JSONObject jsonObject = null;
	Typeface font;
	Toast toast;
	
	RelativeLayout imgHeader;
	ScrollView scr;
	LinearLayout llParent;
	TextView txtBeOurMember, txtContinue, txtContact, txtTelCountry, txtGsmCountry;
	TextView txtAddressType, txtCountry, txtCity, txtDistrict, txtTel, txtGsm, txtWantSms;
	EditText edAddress, edZipCode, edTelCode, edTel, edGsm, edGsmCode, edEmail, edEmailAgain, edTelCountryCode;
	
	/**
	 * Label arrays given to the single-choice dialogs; each is parallel to its GeneralObject list,
	 * so a checked position indexes both.
	 */
	CharSequence[] itemsAddressType, itemsCountry;
	CharSequence[] itemsCity, itemsDistrict, itemsCountryCode, itemsYesNo;
	ProgressDialog pdialog;
	
	WS ws;
	
	List<GeneralObject> addressTypeList, countryList;
	List<GeneralObject> cityList, countryCodeList, yesNoList;
	List<GeneralObject> districtList;
	
	List<String> addressTypeListStr, countryListStr;
	List<String> cityListStr, countryCodeListStr, yesNoListStr;
	List<String> districtListStr;
	
	/**
	 * Current picks; they start as empty GeneralObjects so parameterTransferToMemory can read them
	 * before the user picks anything, and writes "" for a null code or region.
	 */
	GeneralObject SELECTED_ADDRESSTYPE, SELECTED_COUNTRY, SELECTED_DISTRICT;
	GeneralObject SELECTED_CITY, SELECTED_TEL_CODE, SELECTED_GSM_CODE, SELECTED_WANTSMS;
	
	/**
	 * Shared map from the previous step; the keys read are "addressList", "countryList" and
	 * "countryCodeList".
	 */
	Map<String, Object> map;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_member2);
		
		crypto = new Crypto();
		emailValidator = new EmailValidator();
		ws = new WS();
		
		activity = this;
		
		// jsonObject holds the member's saved details. If the stored string is not valid JSON, the
		// exception is printed and jsonObject starts empty, so the form starts blank.
		memberDetail = ProjectPreferences.LoadPreferencesString(getApplicationContext(), Util.MEMBER_DETAILS);
		try {
			jsonObject = new JSONObject(memberDetail);
		} catch (JSONException e) {
			jsonObject = new JSONObject();
			e.printStackTrace();
		}
		
		// The draft is stored encrypted under "update_member" with the crypto_seed resource; if
		// decryption throws, jsonStr stays null and the draft starts as an empty object.
		String jsonStr = null;
		try {
			jsonStr = Crypto.decrypt(activity.getString(R.string.crypto_seed), ProjectPreferences.LoadPreferencesString(getApplicationContext(), "update_member"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		try {
			if(!StringUtil.isEmpty(jsonStr))
				json = new JSONObject(jsonStr);
			else
				json = new JSONObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		font = Typeface.createFromAsset(getAssets(), "Aller.ttf");
		
		// Must be set before setInitialParams, which builds every pick list from this map.
		map = UpdateMember1Activity.MAP;
		
		// Empty placeholders, so later getCode or getRegion calls have an object to read even
		// before any pick.
		SELECTED_COUNTRY = new GeneralObject();
		SELECTED_CITY = new GeneralObject();
		SELECTED_DISTRICT = new GeneralObject();
		SELECTED_TEL_CODE = new GeneralObject();
		SELECTED_GSM_CODE = new GeneralObject();
		SELECTED_WANTSMS = new GeneralObject();
		SELECTED_ADDRESSTYPE = new GeneralObject();
		
		cityListStr = new ArrayList<String>();
		addressTypeListStr = new ArrayList<String>();
		countryListStr = new ArrayList<String>();
		districtListStr = new ArrayList<String>();
		countryCodeListStr = new ArrayList<String>();
		yesNoListStr = new ArrayList<String>();
		
		// Builds the lists before the views exist; setInitParams later relies on yesNoList and the
		// map lists being ready.
		setInitialParams();
		
		Display display = getWindowManager().getDefaultDisplay();
		h = display.getHeight();
		w = display.getWidth();
		
		// Example: a 1280-pixel display with a 48-pixel status bar gives h = 1232, the height used
		// for the header.
		statuHeight = getStatusBarHeight();
		h = h - statuHeight;
		
		// init binds views and attaches the listener, setLayoutParam sizes them from h and w, and
		// only then can setInitParams write saved values into them.
		init();
		setLayoutParam();
		setInitParams();
	}
	
	/**
	 * onResume runs after onCreate, so a saved draft's address type replaces the one set from the
	 * member details. Matching uses an exact code comparison.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Guarded by addressTypeList, which is null when the map had no "addressList" entry.
			if(json.has("addressPreferance") && addressTypeList != null )  {
				for (GeneralObject obj : addressTypeList)  {
					if(obj.getCode().equals(json.getString("addressPreferance")))  {
						SELECTED_ADDRESSTYPE = obj;
						txtAddressType.setText(obj.getName());
						break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Looks up every view, applies the Aller font and wires the pickers and Continue to the shared
	 * listener; it must run before any method that sets text on these fields.
	 */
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
	
	/**
	 * Sizes the views from screen dimensions instead of fixed layout values; all arithmetic is
	 * integer, so each result is truncated.
	 */
	public void setLayoutParam() {
		
		LinearLayout.LayoutParams lpImgHeader = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Header height is 82/960 of the usable height; with h = 1232, 1232 * 82 / 960 = 105
		// pixels.
		lpImgHeader.height = h * 82 / 960;
		imgHeader.setLayoutParams(lpImgHeader);
		
		LinearLayout.LayoutParams lpScr = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The scroll area takes 7/8 of the width and is centred by a 1/16 left margin; with w =
		// 720 that is 630 wide and 45 in.
		lpScr.width = w * 7 /8;
		lpScr.topMargin = 15;
		lpScr.leftMargin = w / 16;
		scr.setLayoutParams(lpScr);
		
		LinearLayout.LayoutParams lpTxtContinue = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpTxtContinue.width = w * 7 / 8;
		lpTxtContinue.topMargin = 15;
		lpTxtContinue.bottomMargin = 25;
		// Height follows a 221:45 ratio of three quarters of the width; with w = 720 that is 540 *
		// 45 / 221 = 109.
		lpTxtContinue.height = (w * 3 / 4) * (45) / (221);
		txtContinue.setLayoutParams(lpTxtContinue);
		
		llParent.setPadding(15, 15, 15, 15);
		
		LinearLayout.LayoutParams lpTxt = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The 30 matches the 15-pixel padding on each side of llParent; with w = 720, (630 - 30) /
		// 4 = 150 for the phone labels.
		lpTxt.width = (w * 7 / 8 - 30) / 4;
		txtTel.setLayoutParams(lpTxt);
		txtGsm.setLayoutParams(lpTxt);
		
		LinearLayout.LayoutParams lpTxtCountry = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpTxtCountry.width = (w * 7 / 8 - 30) / 4;
		txtTelCountry.setLayoutParams(lpTxtCountry);
		txtGsmCountry.setLayoutParams(lpTxtCountry);
		
		LinearLayout.LayoutParams lpEdCode = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Area-code fields get 3/16 of the same 600-pixel inner width: 1800 / 16 = 112.
		lpEdCode.width = ((w * 7 / 8 - 30) * 3) / 16;
		edTelCode.setLayoutParams(lpEdCode);
		edGsmCode.setLayoutParams(lpEdCode);
		
		LinearLayout.LayoutParams lpEdNumber = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Number fields get 5/16: 3000 / 16 = 187, so label, country, code and number together
		// fill the row.
		lpEdNumber.width = ((w * 7 / 8 - 30) * 5) / 16;
		edTel.setLayoutParams(lpEdNumber);
		edGsm.setLayoutParams(lpEdNumber);
		
	}
	
	/**
	 * Prefills every field from the saved member details; a missing key leaves its field blank,
	 * and a JSONException on any key stops the prefill at that point.
	 */
	public void setInitParams() {
		try {
			if (jsonObject.has("D_OUT_PRIMARY_ADDRESS_TYPE")) {
				addressTypeList = (List<GeneralObject>) map.get("addressList");
				String val = jsonObject.getString("D_OUT_PRIMARY_ADDRESS_TYPE");
				if(addressTypeList != null)  {
					for(int i = 0; i < addressTypeList.size(); i++) {
						// Matching is case-insensitive and by substring: the first address-type
						// code that contains the saved value, in list order, is chosen.
						if(addressTypeList.get(i).getCode().toUpperCase().contains(val.toUpperCase()))  {
							SELECTED_ADDRESSTYPE = addressTypeList.get(i);
							txtAddressType.setText(SELECTED_ADDRESSTYPE.getName());
							break;
						}
					}
				}
			}
			if(jsonObject.has("D_OUT_PRIMARY_ADDRESS"))
				edAddress.setText(jsonObject.getString("D_OUT_PRIMARY_ADDRESS"));
			
			// The phone codes are kept as the region they show, which is what the pickers keep.
			if(jsonObject.has("telCountryCode"))  {
				SELECTED_TEL_CODE.setRegion(jsonObject.getString("telCountryCode"));
				txtTelCountry.setText(jsonObject.getString("telCountryCode"));
			}
			if(jsonObject.has("telAreaCode"))
				edTelCode.setText(jsonObject.getString("telAreaCode"));
			if(jsonObject.has("tel"))
				edTel.setText(jsonObject.getString("tel"));
			
			if(jsonObject.has("gsmCountryCode"))  {
				SELECTED_GSM_CODE.setRegion(jsonObject.getString("gsmCountryCode"));
				txtGsmCountry.setText(jsonObject.getString("gsmCountryCode"));
			}
			if(jsonObject.has("gsmAreaCode"))
				edGsmCode.setText(jsonObject.getString("gsmAreaCode"));
			if(jsonObject.has("gsm"))
				edGsm.setText(jsonObject.getString("gsm"));
			
			if(jsonObject.has("D_OUT_PRIMARY_ZIP_CODE"))
				edZipCode.setText(jsonObject.getString("D_OUT_PRIMARY_ZIP_CODE"));
			
			// Country matching is an exact code comparison; on a match the city list for that
			// country is fetched at once.
			if(jsonObject.has("D_OUT_PRIMARY_COUNTRY"))  {
				countryList = (List<GeneralObject>) map.get("countryList");
				String val = jsonObject.getString("D_OUT_PRIMARY_COUNTRY");
				if(countryList != null)  {
					for(int i = 0; i < countryList.size(); i++) {
						if(countryList.get(i).getCode().equals(val)) {
							SELECTED_COUNTRY = countryList.get(i);
							txtCountry.setText(SELECTED_COUNTRY.getName());
							// The city task's onPostExecute then selects the saved city and goes
							// on to load its districts, so the saved address fills in step by
							// step.
							new AsyncGetCityByCountry().execute(SELECTED_COUNTRY.getCode());
							break;
						}
					}
				}
			}
			// Both email fields get the saved address so the "must match" check passes when the
			// user leaves them unchanged.
			if(jsonObject.has("D_OUT_PRIMARY_EMAIL_ADDR"))  {
				edEmail.setText(jsonObject.getString("D_OUT_PRIMARY_EMAIL_ADDR"));
				edEmailAgain.setText(jsonObject.getString("D_OUT_PRIMARY_EMAIL_ADDR"));
			}
			// Compared with the "T"/"F" codes of yesNoList, which setInitialParams has already
			// built.
			if(jsonObject.has("D_OUT_WANT_SMS")) {
				String val = jsonObject.getString("D_OUT_WANT_SMS");
				if(yesNoList != null)  {
					for(int i = 0; i < yesNoList.size(); i++) {
						if(yesNoList.get(i).getCode().equals(val)) {
							SELECTED_WANTSMS = yesNoList.get(i);
							txtWantSms.setText(SELECTED_WANTSMS.getName());
							break;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the label arrays shown by the pickers. Each items array is parallel to its list, so a
	 * dialog position indexes both. A missing key leaves the items array null; without a map the
	 * address types stay null and the country lists stay empty.
	 */
	public void setInitialParams() {
		
		if(map != null)
			addressTypeList = (List<GeneralObject>) map.get("addressList");
		
		if(addressTypeList != null)  {
			addressTypeListStr = new ArrayList<String>();
			for(GeneralObject obj : addressTypeList)
				addressTypeListStr.add(obj.getName());
			itemsAddressType = addressTypeListStr.toArray(new CharSequence[addressTypeListStr.size()]);
		}
		
		// The yes/no choice is built locally; its codes "T" and "F" are what the draft stores as
		// wantSms.
		yesNoList = new ArrayList<GeneralObject>();
		yesNoListStr = new ArrayList<String>();
		
		GeneralObject yesObject = new GeneralObject();
		yesObject.setName(getString(R.string.yes));
		yesObject.setCode("T");
		GeneralObject noObject = new GeneralObject();
		noObject.setName(getString(R.string.no));
		noObject.setCode("F");
		
		yesNoList.add(yesObject);
		yesNoList.add(noObject);
		
		for (GeneralObject obj : yesNoList)
			yesNoListStr.add(obj.getName());
		itemsYesNo = yesNoListStr.toArray(new CharSequence[yesNoListStr.size()]);
		
		countryList = new ArrayList<GeneralObject>();
		countryListStr = new ArrayList<String>();
		
		if(map != null)
			countryList = (List<GeneralObject>) map.get("countryList");
		if(countryList != null)  {
			for(GeneralObject obj : countryList)
				countryListStr.add(obj.getName());
			itemsCountry = countryListStr.toArray(new CharSequence[countryListStr.size()]);
		}
		
		countryCodeList = new ArrayList<GeneralObject>();
		countryCodeListStr = new ArrayList<String>();
		
		if(map != null)
			countryCodeList = (List<GeneralObject>) map.get("countryCodeList");
		if(countryCodeList != null)  {
			for(GeneralObject obj : countryCodeList)
				countryCodeListStr.add(obj.getName());
			itemsCountryCode = countryCodeListStr.toArray(new CharSequence[countryCodeListStr.size()]);
		}
		
	}
	
	/**
	 * The progress dialog cannot be cancelled by the user. The async tasks' onPostExecute dismiss
	 * it through the pdialog field, and onDestroy one still showing.
	 */
	public void dialogShow() {
		// Each call replaces pdialog, so only the most recent loading dialog can be dismissed
		// through the field.
		pdialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.please_wait));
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
	 * Returns 0 when the platform has no status_bar_height dimen, since getIdentifier returns 0
	 * for a missing resource.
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
	 * Shows the address types with nothing preselected; only OK with a checked row changes the
	 * pick.
	 */
	public void showAddressTypeDialog()  {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setSingleChoiceItems(itemsAddressType, -1, null)
				.setTitle(getString(R.string.address_type))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// getCheckedItemPosition is INVALID_POSITION when the user pressed OK
						// without choosing, which leaves the current pick unchanged.
						if (((AlertDialog) dialog).getListView() != null) {
						int selectedPosition = ((AlertDialog) dialog)
								.getListView().getCheckedItemPosition();
							if(selectedPosition != ListView.INVALID_POSITION) {
								txtAddressType.setText(itemsAddressType[selectedPosition].toString());
								SELECTED_ADDRESSTYPE = addressTypeList.get(selectedPosition);
							}
						}
					}
				});
		
		builder.show();
	}
	
	/**
	 * A new country invalidates the city and district, so both are cleared before the city list is
	 * refetched.
	 */
	public void showCountryDialog()  {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setSingleChoiceItems(itemsCountry, -1, null)
				.setTitle(getString(R.string.country))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (((AlertDialog) dialog).getListView() != null) {
						int selectedPosition = ((AlertDialog) dialog)
								.getListView().getCheckedItemPosition();
							if(selectedPosition != ListView.INVALID_POSITION) {
								txtCountry.setText(itemsCountry[selectedPosition].toString());
								SELECTED_COUNTRY = countryList.get(selectedPosition);
								SELECTED_CITY = new GeneralObject();
								SELECTED_DISTRICT = new GeneralObject();
								
								txtCity.setText("");
								txtDistrict.setText("");
								
								// The lists are reset here because AsyncGetCityByCountry appends
								// names to cityListStr rather than replacing it.
								if(SELECTED_COUNTRY != null)  {
									cityList = new ArrayList<GeneralObject>();
									cityListStr = new ArrayList<String>();
									new AsyncGetCityByCountry().execute(SELECTED_COUNTRY.getCode());
								}
								
							}
						}
					}
				});
		
		builder.show();
	}
	
	/**
	 * Picking a city clears the district and fetches that city's districts; itemsCity comes from
	 * the last finished city load.
	 */
	public void showCityDialog()  {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setSingleChoiceItems(itemsCity, -1, null)
				.setTitle(getString(R.string.city))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (((AlertDialog) dialog).getListView() != null) {
						int selectedPosition = ((AlertDialog) dialog)
								.getListView().getCheckedItemPosition();
							if(selectedPosition != ListView.INVALID_POSITION) {
								txtCity.setText(itemsCity[selectedPosition].toString());
								SELECTED_CITY = cityList.get(selectedPosition);
								SELECTED_DISTRICT = new GeneralObject();
								txtDistrict.setText("");
								
								if(SELECTED_CITY != null)  {
									districtList = new ArrayList<GeneralObject>();
									districtListStr = new ArrayList<String>();
									new AsyncGetDistrictByCity().execute(SELECTED_CITY.getCode());
								}
							}
						}
					}
				});
		
		builder.show();
	}
	
	/**
	 * Only sets the district; nothing depends on it further down the chain.
	 */
	public void showDistrictDialog()  {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setSingleChoiceItems(itemsDistrict, -1, null)
				.setTitle(getString(R.string.district))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (((AlertDialog) dialog).getListView() != null) {
						int selectedPosition = ((AlertDialog) dialog)
								.getListView().getCheckedItemPosition();
							if(selectedPosition != ListView.INVALID_POSITION) {
								txtDistrict.setText(itemsDistrict[selectedPosition].toString());
								SELECTED_DISTRICT = districtList.get(selectedPosition);
							}
						}
					}
				});
		
		builder.show();
	}
	
	/**
	 * Uses the shared country-code list; the label shows the entry's region, not the name shown in
	 * the dialog.
	 */
	public void showCountryCodeDialog()  {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setSingleChoiceItems(itemsCountryCode, -1, null)
				.setTitle(getString(R.string.country))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (((AlertDialog) dialog).getListView() != null) {
						int selectedPosition = ((AlertDialog) dialog)
								.getListView().getCheckedItemPosition();
							if(selectedPosition != ListView.INVALID_POSITION) {
								SELECTED_TEL_CODE = countryCodeList.get(selectedPosition);
								txtTelCountry.setText(SELECTED_TEL_CODE.getRegion());
							}
						}
					}
				});
		
		builder.show();
	}
	
	/**
	 * Same list and labels as the landline picker, but the result is kept separately in
	 * SELECTED_GSM_CODE.
	 */
	public void showGsmCodeDialog()  {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setSingleChoiceItems(itemsCountryCode, -1, null)
				.setTitle(getString(R.string.country))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (((AlertDialog) dialog).getListView() != null) {
						int selectedPosition = ((AlertDialog) dialog)
								.getListView().getCheckedItemPosition();
							if(selectedPosition != ListView.INVALID_POSITION) {
								SELECTED_GSM_CODE = countryCodeList.get(selectedPosition);
								txtGsmCountry.setText(SELECTED_GSM_CODE.getRegion());
							}
						}
					}
				});
		
		builder.show();
	}
	
	/**
	 * The stored pick is a yesNoList entry, so the draft receives "T" or "F".
	 */
	public void showWantSmsDialog()  {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setSingleChoiceItems(itemsYesNo, -1, null)
				.setTitle(getString(R.string.want_sms_inform))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (((AlertDialog) dialog).getListView() != null) {
						int selectedPosition = ((AlertDialog) dialog)
								.getListView().getCheckedItemPosition();
							if(selectedPosition != ListView.INVALID_POSITION) {
								txtWantSms.setText(itemsYesNo[selectedPosition].toString());
								SELECTED_WANTSMS = yesNoList.get(selectedPosition);
							}
						}
					}
				});
		
		builder.show();
		
	}
	
	/**
	 * Initialised as a field, so it already exists when init attaches it to the views.
	 */
	View.OnClickListener listener = new View.OnClickListener()  {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.txtContinue : 
					// A failed check shows its own toast and keeps the user on this screen.
					if (!inputvalidation()) break;
					parameterTransferToMemory();
					// The draft is saved first so the next step can read it from preferences.
					startActivity(new Intent(getApplicationContext(), UpdateMember3Activity.class));
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
					break;
				
				case R.id.txtAddressType :
					showAddressTypeDialog();
					break;
				
				case R.id.txtCountry : 
					showCountryDialog();
					break;
				
				case R.id.txtCity : 
					showCityDialog();
					break;
					
				case R.id.txtDistrict : 
					showDistrictDialog();
					break;
					
				case R.id.txtTelCountry : 
					showCountryCodeDialog();
					break;
					
				case R.id.txtGsmCountry : 
					showGsmCodeDialog();
					break;
					
				case R.id.txtWantSms : 
					showWantSmsDialog();
					break;
			}
		}
	};
	
	/**
	 * Checks fields in screen order and reports only the first problem as a toast, returning true
	 * only when every check passes. It tests the label and field text, not the SELECTED_ objects.
	 * The zip code is not checked.
	 */
	public boolean inputvalidation() {
		
		boolean result = false;
		
		if(StringUtil.isEmpty(txtAddressType.getText().toString()))  {
			toast = Toast.makeText(getApplicationContext(), getString(R.string.mes_enter_address_type), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}else if(StringUtil.isEmpty(edAddress.getText().toString()))  {
			toast = Toast.makeText(getApplicationContext(), getString(R.string.mes_enter_address), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}else if(StringUtil.isEmpty(txtCountry.getText().toString()))  {
			toast = Toast.makeText(getApplicationContext(), getString(R.string.mes_enter_country), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}else if(StringUtil.isEmpty(txtCity.getText().toString()))  {
			toast = Toast.makeText(getApplicationContext(), getString(R.string.mes_enter_city), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}else if(StringUtil.isEmpty(txtDistrict.getText().toString()))  {
			toast = Toast.makeText(getApplicationContext(), getString(R.string.mes_enter_district), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}else if(StringUtil.isEmpty(txtTelCountry.getText().toString()))  {
			toast = Toast.makeText(getApplicationContext(), getString(R.string.mes_enter_tel_country), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}else if(StringUtil.isEmpty(edTelCode.getText().toString()))  {
			toast = Toast.makeText(getApplicationContext(), getString(R.string.mes_enter_tel_area), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}else if(StringUtil.isEmpty(edTel.getText().toString()))  {
			toast = Toast.makeText(getApplicationContext(), getString(R.string.mes_enter_tel), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}else if(StringUtil.isEmpty(txtGsmCountry.getText().toString()))  {
			toast = Toast.makeText(getApplicationContext(), getString(R.string.mes_enter_mobile_country), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}else if(StringUtil.isEmpty(edGsmCode.getText().toString()))  {
			toast = Toast.makeText(getApplicationContext(), getString(R.string.mes_enter_mobile_area), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}else if(StringUtil.isEmpty(edGsm.getText().toString()))  {
			toast = Toast.makeText(getApplicationContext(), getString(R.string.mes_enter_mobile), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}else if(StringUtil.isEmpty(txtWantSms.getText().toString()))  {
			toast = Toast.makeText(getApplicationContext(), getString(R.string.mes_enter_want_sms), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}else if(StringUtil.isEmpty(edEmail.getText().toString()))  {
			toast = Toast.makeText(getApplicationContext(), getString(R.string.mes_enter_email), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}else if(!emailValidator.validate(edEmail.getText().toString()))  {
			toast = Toast.makeText(getApplicationContext(), getString(R.string.not_valid_email), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}else if(StringUtil.isEmpty(edEmailAgain.getText().toString()))  {
			toast = Toast.makeText(getApplicationContext(), getString(R.string.mes_enter_re_email), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}else if(!edEmail.getText().toString().equals(edEmailAgain.getText().toString()))  {
			toast = Toast.makeText(getApplicationContext(), getString(R.string.mes_email_must_same), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}else
			result = true;
		
		return result;
	}
	
	/**
	 * Copies the form into the draft under its own key names (address, city, district_code and so
	 * on), then encrypts the whole draft and saves it under "update_member", where onCreate reads
	 * it back. Picks store codes, except the phone codes, which store regions.
	 */
	public void parameterTransferToMemory()  {
		try {
			json.put("addressPreferance", SELECTED_ADDRESSTYPE.getCode() != null ? SELECTED_ADDRESSTYPE.getCode() : "");
			json.put("address", edAddress.getText().toString());
			json.put("zipCode", edZipCode.getText().toString());
			json.put("country", SELECTED_COUNTRY.getCode() != null ? SELECTED_COUNTRY.getCode() : "");
			json.put("city", SELECTED_CITY.getCode() != null ? SELECTED_CITY.getCode() : "");
			json.put("district_code", SELECTED_DISTRICT.getCode() != null ? SELECTED_DISTRICT.getCode() : "");
			json.put("telCountry", SELECTED_TEL_CODE.getRegion() != null ? SELECTED_TEL_CODE.getRegion() : "");
			json.put("telArea", edTelCode.getText().toString());
			json.put("tel", edTel.getText().toString());
			json.put("mobileTelCountry", SELECTED_GSM_CODE.getRegion() != null ? SELECTED_GSM_CODE.getRegion() : "");
			json.put("mobileTelArea", edGsmCode.getText().toString());
			json.put("mobileTel", edGsm.getText().toString());
			json.put("wantSms", SELECTED_WANTSMS.getCode() != null ? SELECTED_WANTSMS.getCode() : "");
			json.put("emailAddress", edEmail.getText().toString());
			// If encryption or saving throws, the exception is caught below and the draft is not
			// updated.
			ProjectPreferences.SavePreferencesString(getApplicationContext(), "update_member", Crypto.encrypt(activity.getString(R.string.crypto_seed), json.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the cities of one country code off the UI thread; the progress dialog blocks input
	 * until onPostExecute.
	 */
	private class AsyncGetCityByCountry extends AsyncTask<String, Void, List<GeneralObject>> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogShow();
		}
		
		@Override
		protected List<GeneralObject> doInBackground(String... str) {
			// The language argument is unused (WS sends the stored Util.LANGUAGE instead). Device
			// details are read from preferences on every call.
			return ws.getCityListByCountry(getApplicationContext(), Locale.getDefault().getLanguage().toUpperCase(), 
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), "DEVICE"), 
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), "API"), 
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), "MODEL"), 
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), "VERSION"), 
					str[0]
				);
		}

		@Override
		protected void onPostExecute(List<GeneralObject> list) {
			super.onPostExecute(list);
			// A null result leaves cityList and itemsCity as they were, and only the dialog is
			// dismissed.
			if(list != null)  {
				cityList = list;
				for(GeneralObject obj : cityList)
					cityListStr.add(obj.getName());
				
				itemsCity = cityListStr.toArray(new CharSequence[cityListStr.size()]);
				
				// Dismissed before a district load may start, because that load's dialogShow
				// replaces pdialog.
				pdialog.dismiss();
				
				// Preselect the member's saved city, then load its districts
				if(jsonObject != null && jsonObject.has("D_OUT_PRIMARY_CITY"))  {
					String val = "";
					try {
						val = jsonObject.getString("D_OUT_PRIMARY_CITY");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(cityList != null)  {
						for (int i = 0; i < cityList.size(); i++) {
							// Matching ignores case. This runs after every city load, including
							// ones started from the country picker, so a saved city whose code is
							// in the new list is selected again.
							if(cityList.get(i).getCode().toUpperCase().equals(val.toUpperCase()))  {
								SELECTED_CITY = cityList.get(i);
								txtCity.setText(SELECTED_CITY.getName());
								// Fresh names, as AsyncGetDistrictByCity appends to them.
								districtListStr = new ArrayList<String>();
								new AsyncGetDistrictByCity().execute(SELECTED_CITY.getCode());
								break;
							}
						}
					}
				}
			} else
				pdialog.dismiss();
		}
	}
	
	/**
	 * Fetches the districts of one city code off the UI thread; callers reset districtListStr
	 * first because onPostExecute appends to it.
	 */
	private class AsyncGetDistrictByCity extends AsyncTask<String, Void, List<GeneralObject>> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogShow();
		}
		
		@Override
		protected List<GeneralObject> doInBackground(String... str) {
			return ws.getDistrictListByCity(getApplicationContext(), Locale.getDefault().getLanguage().toUpperCase(), 
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), "DEVICE"), 
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), "API"), 
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), "MODEL"), 
					ProjectPreferences.LoadPreferencesString(getApplicationContext(), "VERSION"), 
					str[0]
				);
		}

		@Override
		protected void onPostExecute(List<GeneralObject> list) {
			super.onPostExecute(list);
			// Assigned even when null; in that case itemsDistrict keeps its last value.
			districtList = list;
			if(districtList != null)  {
				for(GeneralObject obj : districtList)
					districtListStr.add(obj.getName());
				
				itemsDistrict = districtListStr.toArray(new CharSequence[districtListStr.size()]);
			}
			
			// Dismissed in both outcomes, so the screen is never left blocked after a district
			// load.
			pdialog.dismiss();
		}
	}
	
}
