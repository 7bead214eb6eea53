/*
 * Collects the first page of a membership sign-up (membership number, names, title, birth date,
 * nationality, language, PIN and security question), checks it, and moves to NewMember2Activity. A
 * draft is kept as a JSON object, encrypted with a seed from the resources and stored in
 * preferences under "create_member". onCreate and onResume decrypt that draft into json, so keys
 * already stored survive when this screen writes its own. Dropdown choices come from a web service
 * call in a background task. setInitialParams turns that result into parallel name arrays and
 * object lists that the single-choice dialogs read. Each dialog stores the picked GeneralObject,
 * whose code is later written into the draft.
 */
package com.brarirel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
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
import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.StringUtil;
import com.brarirel.util.Util;
import com.brarirel.view.CustomDatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMember1Activity extends Activity {

	Typeface font;
	WS ws;
	TextView txtContinue, txtBeOurMember, txtMemberNo, txtPersInfo,txtBeforeTaken1,txtTitle,txtAcademicTitle,txtBirthday,txtIsTcMember,txtLang,txtBeforeTaken2;
	EditText edTkNo,edTkNoString, edFirstName, edSecondName,edSurname,edPinCode,edPinCodeAgain,edSecQuestion,edSecAnswer,edIdentityNo;
	RelativeLayout imgHeader;
	ProgressDialog pdialog;
	

	
	/**
	 * Pixel sizes of the display. h has the status bar height subtracted, so the layout
	 * proportions in setLayoutParam are taken from the usable height.
	 */
	int h, w, statuHeight;
	
	ScrollView scr;
	
	Toast toast;
	Activity activity;
	
	private Crypto crypto;
	
	/**
	 * The decrypted draft. It is replaced in every onCreate and onResume, except when parsing
	 * throws, in which case it keeps its earlier value (null on first creation).
	 */
	JSONObject json;
	
	int areaHeight;
	
	int mYear;
	int mMonth;
	int mDay;
	
	Dialog dialog;
	
	/**
	 * Dropdown data keyed by list name. Being static, it is shared by all instances. onCreate
	 * resets it to an empty map, and it is replaced only when the service returns a non-null
	 * result.
	 */
	public static Map<String, Object> MAP;
	
	/**
	 * Each itemsX array below is built from the matching list in the same order, so itemsX[i] is
	 * the name of xList.get(i). The dialogs rely on this index match to map a checked position
	 * back to an object. The arrays stay null until a successful load.
	 */
	List<String> titleListStr;
	List<GeneralObject> titleList;
	List<String> academicTitleListStr;
	List<GeneralObject> academicTitleList;
	List<String> tclistStr;
	List<GeneralObject> tcList;
	List<String> langListStr;
	List<GeneralObject> langList;
	CharSequence[] itemsTitle;
	CharSequence[] itemsAcademicTitle;
	CharSequence[] itemsTc;
	CharSequence[] itemsLang;
	/**
	 * The selections start as empty GeneralObjects, so getCode() can be called on them before the
	 * user picks anything. Their codes may still be null, which parameterTransferToMemory replaces
	 * with "".
	 */
	GeneralObject SELECTED_TITLE;
	GeneralObject SELECTED_ACADEMIC_TITLE;
	GeneralObject SELECTED_TC;
	GeneralObject SELECTED_LANGUAGE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_member1);
		
		activity = this;
		crypto = new Crypto();
		// If nothing is stored or decryption throws, sJson stays null and an empty JSONObject is
		// used as the draft.
		String sJson = null;
		try {
			sJson = Crypto
					.decrypt(
							activity.getString(R.string.crypto_seed),
							ProjectPreferences.LoadPreferencesString(
									getApplicationContext(), "create_member"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			if (!StringUtil.isEmpty(sJson)) {
				json = new JSONObject(sJson);
			} else {
				json = new JSONObject();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The font must be loaded before init(), because init() applies it to every field and
		// label.
		font = Typeface.createFromAsset(getAssets(), "Aller.ttf");

		ws = new WS();
		
		MAP = new HashMap<String, Object>();

		SELECTED_TITLE = new GeneralObject();
		SELECTED_ACADEMIC_TITLE = new GeneralObject();
		SELECTED_TC = new GeneralObject();
		SELECTED_LANGUAGE = new GeneralObject();

		// Example: a 1280 px tall display with a 50 px status bar gives h = 1230.
		Display display = getWindowManager().getDefaultDisplay();
		h = display.getHeight();
		w = display.getWidth();
		statuHeight = getStatusBarHeight();
		h -= statuHeight;

		// init() must run before setLayoutParam(), which resizes imgHeader, scr and txtContinue,
		// the views init() looks up.
		init();

		setLayoutParam();
		
		// Started only after the views exist. onPreExecute shows pdialog on the UI thread while
		// the list loads.
		new AsyncGetDropDownList().execute();
	}
	
	@Override
	protected void onResume() {
		// Runs after onCreate as well as on every return to the foreground, so json always
		// reflects whatever draft is currently stored in preferences.
		super.onResume();

		String sJson = "";
		try {
			sJson = Crypto
					.decrypt(
							activity.getString(R.string.crypto_seed),
							ProjectPreferences.LoadPreferencesString(
									getApplicationContext(), "create_member"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			if (!StringUtil.isEmpty(sJson)) {
				json = new JSONObject(sJson);
			} else {
				json = new JSONObject();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//***WS***
	private class AsyncGetDropDownList extends
	AsyncTask<Void, Void, Map<String, Object>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogShow();
		}
		
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// Runs off the UI thread. Any exception from the service is only logged, and null is
			// returned.
			Map<String, Object> dropdowns = null;
			try {
				dropdowns = ws.getDropdownList(getApplicationContext(),
						ProjectPreferences.LoadPreferencesString(
								getApplicationContext(), Util.LANGUAGE),
						ProjectPreferences.LoadPreferencesString(
								getApplicationContext(), "DEVICE"),
						ProjectPreferences.LoadPreferencesString(
								getApplicationContext(), "API"),
						ProjectPreferences.LoadPreferencesString(
								getApplicationContext(), "MODEL"),
						ProjectPreferences.LoadPreferencesString(
								getApplicationContext(), "VERSION"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return dropdowns;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// On a null result, MAP stays the empty map set in onCreate and the item arrays are
			// not built. The progress dialog is dismissed either way.
			if (result != null) {
				MAP = result;
				setInitialParams();				
			}
			pdialog.dismiss();
		}
	}

	/**
	 * Looks up every view and applies the font. The five labels that act as buttons all share the
	 * single listener field.
	 */
	public void init() {
		imgHeader = (RelativeLayout) findViewById(R.id.imgHeader);
		scr = (ScrollView) findViewById(R.id.scr);
		
		edTkNo = (EditText) findViewById(R.id.edTkNo);
		edTkNo.setTypeface(font);
		// Opens a numeric keypad for the membership number. inputvalidation accepts it empty, or
		// else only at 9 or more characters.
		edTkNo.setInputType(InputType.TYPE_CLASS_NUMBER);
		edTkNo.invalidate();
		
		edTkNoString = (EditText) findViewById(R.id.edTkNoString);
		edTkNoString.setTypeface(font);
		
		edFirstName = (EditText) findViewById(R.id.edFirstName);
		edFirstName.setTypeface(font);
		edSecondName = (EditText) findViewById(R.id.edSecondName);
		edSecondName.setTypeface(font);
		edSurname = (EditText) findViewById(R.id.edSurname);
		edSurname.setTypeface(font);
		
		edPinCode = (EditText) findViewById(R.id.edPinCode);
		edPinCode.setTypeface(font);
		// Both PIN fields mask their input. Validation requires at least 6 characters in each and
		// equal values.
		edPinCode.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		edPinCodeAgain = (EditText) findViewById(R.id.edPinCodeAgain);
		edPinCodeAgain.setTypeface(font);
		edPinCodeAgain.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		edSecQuestion = (EditText) findViewById(R.id.edSecQuestion);
		edSecQuestion.setTypeface(font);
		
		edSecAnswer = (EditText) findViewById(R.id.edSecAnswer);
		edSecAnswer.setTypeface(font);
		
		edIdentityNo = (EditText) findViewById(R.id.edIdentityNo);
		edIdentityNo.setTypeface(font);

		txtBeOurMember = (TextView) findViewById(R.id.txtBeOurMember);
		txtBeOurMember.setTypeface(font);
		
		txtMemberNo = (TextView) findViewById(R.id.txtMemberNo);
		txtMemberNo.setTypeface(font);
		
		txtPersInfo = (TextView) findViewById(R.id.txtPersInfo);
		txtPersInfo.setTypeface(font);
		
		txtBeforeTaken1 = (TextView) findViewById(R.id.txtBeforeTaken1);
		txtBeforeTaken1.setTypeface(font);
		// The label shows the resource text followed by ";".
		txtBeforeTaken1.setText(getResources().getString(R.string.mes_before_taken_tkno1) + ";");
		
		txtBeforeTaken2 = (TextView) findViewById(R.id.txtBeforeTaken2);
		txtBeforeTaken2.setTypeface(font);
		
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setTypeface(font);
		txtTitle.setOnClickListener(listener);
		
		txtAcademicTitle = (TextView) findViewById(R.id.txtAcademicTitle);
		txtAcademicTitle.setTypeface(font);
		txtAcademicTitle.setOnClickListener(listener);
		
		txtBirthday = (TextView) findViewById(R.id.txtBirthday);
		txtBirthday.setTypeface(font);
		txtBirthday.setOnClickListener(listener);
		
		txtIsTcMember = (TextView) findViewById(R.id.txtIsTcMember);
		txtIsTcMember.setTypeface(font);
		txtIsTcMember.setOnClickListener(listener);
		
		txtLang = (TextView) findViewById(R.id.txtLang);
		txtLang.setTypeface(font);
		txtLang.setOnClickListener(listener);
		
		txtContinue = (TextView) findViewById(R.id.txtContinue);
		txtContinue.setTypeface(font);
		txtContinue.setOnClickListener(listener);
	}

	/**
	 * Sizes are fractions of the screen, and multiplication comes before integer division to keep
	 * precision. Example: at h = 960 the header is 960*82/960 = 82 px. At w = 720 the scroll view
	 * is 630 px wide with a 45 px left margin, which centres it (45+630+45 = 720).
	 */
	public void setLayoutParam() {

		LinearLayout.LayoutParams lpImgHeader = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpImgHeader.height = h * 82 / 960;
		imgHeader.setLayoutParams(lpImgHeader);

		LinearLayout.LayoutParams lpScr = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpScr.width = w * 7 / 8;
		lpScr.topMargin = 15;
		lpScr.leftMargin = w / 16;
		scr.setLayoutParams(lpScr);
		
		LinearLayout.LayoutParams lpTxtContinue = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpTxtContinue.width = w * 7 / 8;
		lpTxtContinue.topMargin = 15;
		lpTxtContinue.bottomMargin = 25;
		// The height comes from 3/4 of the width: at w = 720, 540*45/221 = 109 px, because integer
		// division truncates 109.95.
		lpTxtContinue.height = (w * 3 / 4) * 45 / 221;
		txtContinue.setLayoutParams(lpTxtContinue);

	}
	
	/**
	 * The unchecked casts assume each value in MAP is a List<GeneralObject>. If a key is missing,
	 * the list is null, its name list stays empty, and its item array keeps its earlier value.
	 */
	public void setInitialParams(){
		
		titleList = (List<GeneralObject>) MAP.get("titleList");
		titleListStr = new ArrayList<String>();
		if(titleList != null){
			for(GeneralObject item : titleList){
				titleListStr.add(item.getName());
			}
			
			itemsTitle=titleListStr.toArray(new CharSequence[titleListStr.size()]);
		}
		
		academicTitleList = (List<GeneralObject>) MAP.get("academicTitleList");
		academicTitleListStr = new ArrayList<String>();
		if(academicTitleList != null){
			for(GeneralObject item : academicTitleList){
				academicTitleListStr.add(item.getName());
			}
			
			itemsAcademicTitle=academicTitleListStr.toArray(new CharSequence[academicTitleListStr.size()]);
		}
		
		tcList = (List<GeneralObject>) MAP.get("tcList");
		tclistStr = new ArrayList<String>();
		if(tcList != null){
			for(GeneralObject item : tcList){
				tclistStr.add(item.getName());
			}
			
			itemsTc=tclistStr.toArray(new CharSequence[tclistStr.size()]);
		}
		
		langList = (List<GeneralObject>) MAP.get("langList");
		langListStr = new ArrayList<String>();
		if(langList != null){
			for(GeneralObject item : langList){
				langListStr.add(item.getName());
			}
			
			itemsLang=langListStr.toArray(new CharSequence[langListStr.size()]);
		}
		
		
	}
	
	/**
	 * Because it is not cancelable, Back cannot close it; only onPostExecute or onDestroy
	 * dismisses it.
	 */
	public void dialogShow() {
		pdialog = ProgressDialog.show(activity, getString(R.string.loading),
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
	 * Looks up the platform's status_bar_height dimension by name. When it is not found the id is
	 * 0, so 0 is returned and h is left unchanged.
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
	 * This field is initialised when the instance is constructed, before onCreate runs, so init()
	 * can attach it to the labels.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.txtContinue:
            	// The draft is written to preferences before the next activity is started. If
            	// validation fails, a toast is shown and the screen stays put.
            	if(inputvalidation()){
            		parameterTransferToMemory();
            		startActivity(new Intent(getApplicationContext(), NewMember2Activity.class));
            		// Slides the new screen in from the right.
            		overridePendingTransition(R.anim.right_in, R.anim.left_out);
            	}
            		
                break;
            case R.id.txtTitle:
            	showTitleDialog();
            	break;
            case R.id.txtAcademicTitle:
            	showAcademicTitleDialog();
            	break;
            case R.id.txtBirthday:
            	showDatePicker();
            	break;
            case R.id.txtIsTcMember:
            	showTcDialog();
            	break;
            case R.id.txtLang:
            	showLangDialog();
            	break;
                
            }
        }
	};
	
	/**
	 * Opens with nothing preselected (-1) and no item click handler. The choice is read only when
	 * OK is pressed, from the list's checked position.
	 */
	public void showTitleDialog(){
		new AlertDialog.Builder(this)
		.setSingleChoiceItems(itemsTitle, -1, null)
		.setTitle(getString(R.string.title))
		.setPositiveButton(R.string.ok,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (((AlertDialog)dialog).getListView() != null) {
					int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
					// If nothing was checked, the earlier label text and SELECTED_TITLE stay
					// unchanged.
					if (selectedPosition != ListView.INVALID_POSITION) {
						txtTitle.setText(itemsTitle[selectedPosition].toString());
						SELECTED_TITLE = titleList.get(selectedPosition);
					}
				}					
			}
		}).show();
	}
	
	/**
	 * Same pattern as showTitleDialog, mapping the position into academicTitleList.
	 */
	public void showAcademicTitleDialog(){
		new AlertDialog.Builder(this)
		.setSingleChoiceItems(itemsAcademicTitle, -1, null)
		.setTitle(getString(R.string.academic_title))
		.setPositiveButton(R.string.ok,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (((AlertDialog)dialog).getListView() != null) {
					int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
					if (selectedPosition != ListView.INVALID_POSITION) {
						txtAcademicTitle.setText(itemsAcademicTitle[selectedPosition].toString());
						SELECTED_ACADEMIC_TITLE = academicTitleList.get(selectedPosition);
					}
				}					
			}
		}).show();
	}
	
	/**
	 * Same single-choice pattern, and the chosen nationality also decides whether the identity
	 * number field is shown.
	 */
	public void showTcDialog(){
		new AlertDialog.Builder(this)
		.setSingleChoiceItems(itemsTc, -1, null)
		.setTitle(getString(R.string.tc_member))
		.setPositiveButton(R.string.ok,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (((AlertDialog)dialog).getListView() != null) {
					int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
					if (selectedPosition != ListView.INVALID_POSITION) {
						txtIsTcMember.setText(itemsTc[selectedPosition].toString());
						SELECTED_TC = tcList.get(selectedPosition);
						// Only code "TR" shows the identity number field, and inputvalidation
						// requires that field only for "TR". Any other code hides it, but text
						// already typed in it is still saved.
						if(SELECTED_TC.getCode().equals("TR")){
							edIdentityNo.setVisibility(View.VISIBLE);
						} else {
							edIdentityNo.setVisibility(View.GONE);
						}
					}
				}					
			}
		}).show();
	}
	
	/**
	 * Same pattern, mapping the position into langList for the correspondence language.
	 */
	public void showLangDialog(){
		new AlertDialog.Builder(this)
		.setSingleChoiceItems(itemsLang, -1, null)
		.setTitle(getString(R.string.choose_lang))
		.setPositiveButton(R.string.ok,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (((AlertDialog)dialog).getListView() != null) {
					int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
					if (selectedPosition != ListView.INVALID_POSITION) {
						txtLang.setText(itemsLang[selectedPosition].toString());
						SELECTED_LANGUAGE = langList.get(selectedPosition);
					}
				}					
			}
		}).show();
	}
	
	/**
	 * The mYear, mMonth and mDay fields are refreshed to the current date on every call, so the
	 * range bounds move with the clock.
	 */
	public void showDatePicker() {
	    // Process to get Current Date
		 final Calendar c = Calendar.getInstance();
	        mYear = c.get(Calendar.YEAR);
	        mMonth = c.get(Calendar.MONTH);
	        mDay = c.get(Calendar.DAY_OF_MONTH);

	        // Date range: from 100 years ago up to today
	        CustomDatePickerDialog mDatePicker = new CustomDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
	            public void onDateSet(DatePicker datepicker, int selectedYear,
	                    int selectedMonth, int selectedDay) {
	            	try {
	            		// Calendar months are zero-based, so 1 is added: March arrives as 2 and is
	            		// shown as month 3. parameterTransferToMemory splits this text only when
	            		// it is exactly 10 characters long. Any exception here leaves the label
	            		// unchanged.
	            		txtBirthday.setText(selectedYear + "-"
	            				+ ProjectPreferences.fixDayOrMonth(String.valueOf((selectedMonth + 1))) + "-"
	            				+ ProjectPreferences.fixDayOrMonth(String.valueOf((selectedDay))));
	            	} catch (Exception e) {
	            	}
	            }
	        }, (mYear - 100), mMonth, mDay, mYear, mMonth, mDay);

	        mDatePicker.setTitle(getString(R.string.date_hint));
	        mDatePicker.show();
	        
	}
	
	/**
	 * Checks the rules in a fixed order and shows a toast for the first one that fails. It returns
	 * true only when every rule passes. The title, birthday and nationality are checked through
	 * their label text, which the dialogs fill. The second name, academic title and language are
	 * not checked.
	 */
	public boolean inputvalidation(){

		boolean valid = false;
		
		// Example: "12345678" (8 digits) is rejected, while an empty field passes.
		if(!StringUtil.isEmpty(edTkNo.getText().toString()) && edTkNo.getText().toString().length() < 9)
		{
			toast = Toast.makeText(getApplicationContext(),
					getString(R.string.mes_enter_tkno), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();	
		}
		else if(StringUtil.isEmpty(txtTitle.getText().toString()))
		{
			toast = Toast.makeText(getApplicationContext(),
					getString(R.string.mes_enter_title), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();	
		}
		else if(StringUtil.isEmpty(edFirstName.getText().toString()))
		{
			toast = Toast.makeText(getApplicationContext(),
					getString(R.string.mes_enter_first_name), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();	
		}
		else if(StringUtil.isEmpty(edSurname.getText().toString()))
		{
			toast = Toast.makeText(getApplicationContext(),
					getString(R.string.mes_enter_surname), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();	
		}
		else if(StringUtil.isEmpty(txtBirthday.getText().toString()))
		{
			toast = Toast.makeText(getApplicationContext(),
					getString(R.string.mes_enter_birthday), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();	
		}
		else if(StringUtil.isEmpty(txtIsTcMember.getText().toString()))
		{
			toast = Toast.makeText(getApplicationContext(),
					getString(R.string.mes_enter_is_tc_member), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();	
		}
		else if(StringUtil.isEmpty(edPinCode.getText().toString()) || edPinCode.getText().toString().length() < 6)
		{
			toast = Toast.makeText(getApplicationContext(),
					getString(R.string.mes_enter_pin_code), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();	
		}
		else if(StringUtil.isEmpty(edPinCodeAgain.getText().toString()) || edPinCodeAgain.getText().toString().length() < 6)
		{
			toast = Toast.makeText(getApplicationContext(),
					getString(R.string.mes_enter_pincode_again), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();	
		}
		else if(!edPinCode.getText().toString().equals(edPinCodeAgain.getText().toString()))
		{
			toast = Toast.makeText(getApplicationContext(),
					getString(R.string.mes_enter_same_pincode), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();	
		}
		else if(StringUtil.isEmpty(edSecQuestion.getText().toString()))
		{
			toast = Toast.makeText(getApplicationContext(),
					getString(R.string.mes_enter_security_question), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();	
		}
		else if(StringUtil.isEmpty(edSecAnswer.getText().toString()))
		{
			toast = Toast.makeText(getApplicationContext(),
					getString(R.string.mes_enter_security_answer2), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();	
		}
		else if(SELECTED_TC.getCode().equals("TR") && StringUtil.isEmpty(edIdentityNo.getText().toString()))
		{
			toast = Toast.makeText(getApplicationContext(),
					getString(R.string.mes_enter_identity_no), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();	
		}
		else
		{
			valid = true;
		}
		
		return valid;
	}

	/**
	 * Writes this screen's values into json, overwriting these keys and leaving any others in
	 * place. It then encrypts the whole JSON text and stores it under "create_member".
	 */
	public void parameterTransferToMemory() {
		try {
			// The membership number is prefixed with "TK", so an empty field is stored as "TK".
			json.put("memberId", "TK" + edTkNo.getText().toString());
			// The chosen title's code is stored as "gender", and the "title" key is always set to
			// "". Null codes become "".
			json.put("gender", SELECTED_TITLE.getCode()!=null ? SELECTED_TITLE.getCode() : "");
			json.put("academic_title", SELECTED_ACADEMIC_TITLE.getCode()!=null ? SELECTED_ACADEMIC_TITLE.getCode() : "");
			json.put("name", edFirstName.getText().toString());
			json.put("middleName", edSecondName.getText().toString());
			json.put("surname", edSurname.getText().toString());
			
			// Splits a "yyyy-MM-dd" label. Example: "1985-03-07" gives year "1985", month "03" and
			// day "07". Any other length stores three empty strings.
			if(txtBirthday.getText().toString().length() == 10){
				json.put("dateOfBirthDay", txtBirthday.getText().toString().substring(8));
				json.put("dateOfBirthMonth", txtBirthday.getText().toString().substring(5, 7));
				json.put("dateOfBirthYear", txtBirthday.getText().toString().substring(0, 4));
			} else {
				json.put("dateOfBirthDay", "");
				json.put("dateOfBirthMonth", "");
				json.put("dateOfBirthYear", "");
			}
			
			
			
			json.put("corrspondanceLanguage", SELECTED_LANGUAGE.getCode()!=null ? SELECTED_LANGUAGE.getCode() : "");
			json.put("nationality", SELECTED_TC.getCode()!=null ? SELECTED_TC.getCode() : "");
			json.put("pinNumber", edPinCode.getText().toString());
			json.put("securityQuestion", edSecQuestion.getText().toString());
			json.put("securityAnswer", edSecAnswer.getText().toString());
			json.put("identityCardNo", edIdentityNo.getText().toString());
			
			json.put("title", "");
		
			// An encryption or save failure is only logged, and the caller still starts the next
			// screen.
			try {
				ProjectPreferences.SavePreferencesString(
						getApplicationContext(), "create_member", Crypto
								.encrypt(activity
										.getString(R.string.crypto_seed), json
										.toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
