/*
 * Runs the first screen of a member update form. onCreate reads the stored member details and the
 * decrypted form saved earlier, binds and sizes the views, then starts AsyncGetDropDownList, which
 * fetches the dropdown lists off the main thread while a progress dialog shows. When the lists
 * arrive, onPostExecute stores them in MAP, setInitialParams builds the dialog item arrays, and
 * setInitParams fills and locks fields from the member details. Until that finishes, the lists and
 * item arrays behind the four choice dialogs are still unset. Continue validates the form, saves
 * it encrypted under "update_member" and opens UpdateMember2Activity.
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
import android.view.ViewGroup.LayoutParams;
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
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMember1Activity extends Activity {
    /**
     * The activity itself, set in onCreate. onCreate and parameterTransferToMemory use it to read
     * the crypto seed string resource.
     */
    Activity activity;
    ProgressDialog pdialog;
    /**
     * Screen size in pixels: after onCreate, h is the display height minus the status bar and w is
     * the display width. setLayoutParam sizes views from these, and showDatePicker overwrites
     * mYear, mMonth and mDay with today's date on each call.
     */
    int h, w, statuHeight, mYear, mMonth, mDay, areaHeight;
    Dialog dialog;
    Typeface font;
    Toast toast;

    /**
     * Each GeneralObject list comes from MAP, and its String list holds the names in the same
     * order. A position picked in a dialog therefore indexes both the items array and the object
     * list.
     */
    List<GeneralObject> titleList;
    List<String> titleListStr;

    List<GeneralObject> academicTitleList;
    List<String> academicTitleListStr;

    List<GeneralObject> tcList;
    List<String> tclistStr;

    List<GeneralObject> langList;
    List<String> langListStr;

    /**
     * Each starts as an empty GeneralObject in onCreate. It is replaced by a dialog pick or by a
     * code match in setInitParams, and parameterTransferToMemory sends its code, or "" when the
     * code is null.
     */
    GeneralObject SELECTED_TITLE, SELECTED_ACADEMIC_TITLE, SELECTED_TC, SELECTED_LANGUAGE;
    /**
     * Dialog item arrays built by setInitialParams. Each stays null until a load brings the
     * matching list.
     */
    CharSequence[] itemsTitle;
    CharSequence[] itemsAcademicTitle;
    CharSequence[] itemsTc;
    CharSequence[] itemsLang;
    WS ws;
    /**
     * Raw member-details text read from preferences under Util.MEMBER_DETAILS.
     */
    String memberDetail = "";
    JSONObject jsonObject = null;

    EditText edTkNo, edTkNoString, edFirstName, edSecondName, edSurname, edIdentityNo, edPinCode, edPinCodeAgain, edSecQuestion, edSecAnswer;
    TextView txtBeOurMember, txtMemberNo, txtPersInfo, txtAcademicTitle, txtTitle, txtBirthday, txtIsTcMember, txtLang, txtContinue;
    /**
     * Holds the dropdown lists under their names, such as titleList, academicTitleList, tcList and
     * langList; the next update screens read theirs from it too.
     * It is static, and each successful load replaces it as a whole.
     */
    public static Map<String, Object> MAP;

    RelativeLayout imgHeader;
    ScrollView scr;
    private Crypto crypto;
    /**
     * Form data decrypted from preferences in onCreate. parameterTransferToMemory writes this
     * screen's keys into it and saves the whole object back, so keys this screen never writes are
     * kept.
     */
    JSONObject json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_member1);
        crypto = new Crypto();
        ws = new WS();
        activity = this;

        memberDetail = ProjectPreferences.LoadPreferencesString(getApplicationContext(), Util.MEMBER_DETAILS);
        try {
            // jsonObject holds the stored member details that setInitParams reads. It is empty
            // if the stored text is not valid JSON, so the form then starts blank.
            jsonObject = new JSONObject(memberDetail);
        } catch (JSONException e) {
            jsonObject = new JSONObject();
            e.printStackTrace();
        }


        // Restore the previously saved form data, or start with an empty one
        String jsonStr = null;
        try {
            // The saved form is decrypted with the crypto_seed string resource. If decryption
            // throws, jsonStr stays null and the empty-object branch below is taken.
            jsonStr = Crypto.decrypt(activity.getString(R.string.crypto_seed), ProjectPreferences.LoadPreferencesString(getApplicationContext(), "update_member"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            if (!StringUtil.isEmpty(jsonStr)) {
                json = new JSONObject(jsonStr);
            } else {
                json = new JSONObject();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The font must be loaded before init, because init applies it to every view.
        font = Typeface.createFromAsset(getAssets(), "Aller.ttf");
        // The static map is emptied before the load, so any screen reading it sees no lists until
        // onPostExecute replaces it.
        MAP = new HashMap<String, Object>();
        // Empty placeholders let inputvalidation and parameterTransferToMemory call getCode before
        // the user has picked anything.
        SELECTED_TITLE = new GeneralObject();
        SELECTED_ACADEMIC_TITLE = new GeneralObject();
        SELECTED_TC = new GeneralObject();
        SELECTED_LANGUAGE = new GeneralObject();
        Display display = getWindowManager().getDefaultDisplay();
        h = display.getHeight();
        w = display.getWidth();
        statuHeight = getStatusBarHeight();
        // The status bar is removed from the height, so screen-based sizes are taken from the area
        // below it.
        h = h - statuHeight;

        // Order matters: init binds the views that setLayoutParam resizes, and the task starts
        // last so onPostExecute finds the views bound.
        init();
        setLayoutParam();
        new AsyncGetDropDownList().execute();

    }

    /**
     * Fills the form from the member details and disables the fields it sets, so those values
     * cannot be edited. It matches codes against the lists in MAP, so it only works after a load
     * has stored them. Any key that is absent leaves its field as it was and editable.
     */
    public void setInitParams() {

        String val;
        try {
            if(jsonObject.has("D_OUT_FFID")){
                String tkno=jsonObject.getString("D_OUT_FFID");
                // The stored ID loses its first two characters. For example, "TK12345" shows
                // "12345", and parameterTransferToMemory puts "TK" in front again. A value of two
                // characters or fewer leaves the field empty and editable.
                if(tkno.length()>2){
                    edTkNo.setText(tkno.substring(2));
                    edTkNo.setEnabled(false);
                }
            }
            if(jsonObject.has("D_OUT_NAME"))
            {
                edFirstName.setText(jsonObject.getString("D_OUT_NAME"));
                edFirstName.setEnabled(false);
            }
            if(jsonObject.has("D_OUT_SURNAME"))
            {
                edSurname.setText(jsonObject.getString("D_OUT_SURNAME"));
                edSurname.setEnabled(false);
            }
            if(jsonObject.has("D_OUT_BIRTH_DATE"))
            {
                val=jsonObject.getString("D_OUT_BIRTH_DATE");
                // With returnDelims set to true, each "." is a token of its own, so every second
                // token is skipped. For "05.03.1980" the tokens are 05, ., 03, ., 1980, and the
                // text becomes "1980-03-05". A value with fewer parts gives a short result, such
                // as "--1980" for "1980".
                StringTokenizer tok=new StringTokenizer(val,".",true);
                String day="";
                String month="";
                String year="";

                if (tok.hasMoreTokens()){day=tok.nextToken();}
                if (tok.hasMoreTokens()){tok.nextToken();}
                if (tok.hasMoreTokens()){month=tok.nextToken();}
                if (tok.hasMoreTokens()){tok.nextToken();}
                if (tok.hasMoreTokens()){year=tok.nextToken();}
                txtBirthday.setText(year+"-"+month+"-"+day);
                txtBirthday.setEnabled(false);
            }
            if(jsonObject.has("D_OUT_SEX"))
            {
                titleList = (List<GeneralObject>) MAP.get("titleList");
                val=jsonObject.getString("D_OUT_SEX");

                // The first item whose code equals the stored value is selected. If nothing
                // matches, the previous selection and text stay. This field is not disabled, so
                // the user can still change it.
                if(titleList != null )
                {
                    for(int i=0; i<titleList.size(); i++){
                        if(titleList.get(i).getCode().equals(val)){
                            SELECTED_TITLE = titleList.get(i);
                            txtTitle.setText(SELECTED_TITLE.getName());
                            break;
                        }

                    }
                }
            }
            if(jsonObject.has("D_OUT_NATIONALITY"))
            {
                tcList = (List<GeneralObject>) MAP.get("tcList");
                val=jsonObject.getString("D_OUT_NATIONALITY");
                // Only "TR" shows the identity number field here. For other values the field keeps
                // whatever visibility it already had.
                if(val.equals("TR"))
                {
                    edIdentityNo.setVisibility(View.VISIBLE);
                }
                if(tcList != null )
                {
                    for(int i=0; i<tcList.size(); i++){
                        if(tcList.get(i).getCode().equals(val)){
                            SELECTED_TC = tcList.get(i);
                            txtIsTcMember.setText(SELECTED_TC.getName());
                            break;
                        }

                    }
                }
            }
            if(jsonObject.has("D_OUT_IDENTITY_CARD_NO"))
            {
                // The identity number is filled in even when its field stays hidden.
                edIdentityNo.setText(jsonObject.getString("D_OUT_IDENTITY_CARD_NO"));
            }
            if(jsonObject.has("D_OUT_COMMUNICATION_LANG"))
            {
                langList = (List<GeneralObject>) MAP.get("langList");
                val=jsonObject.getString("D_OUT_COMMUNICATION_LANG");
                if(langList != null )
                {
                    for(int i=0; i<langList.size(); i++){
                        if(langList.get(i).getCode().equals(val)){
                            SELECTED_LANGUAGE = langList.get(i);
                            txtLang.setText(SELECTED_LANGUAGE.getName());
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
     * Binds each view, applies the font, and wires the shared listener to the five text views that
     * open pickers or continue. The second name field is always disabled here.
     */
    public void init() {

        imgHeader = (RelativeLayout) findViewById(R.id.imgHeader);
        scr = (ScrollView) findViewById(R.id.scr);
        edTkNo = (EditText) findViewById(R.id.edTkNo);
        edTkNo.setTypeface(font);


        // Set the Input Type
        edTkNo.setInputType(InputType.TYPE_CLASS_NUMBER);
        edTkNo.invalidate();

        edTkNoString = (EditText) findViewById(R.id.edTkNoString);
        edTkNoString.setTypeface(font);
        edFirstName = (EditText) findViewById(R.id.edFirstName);
        edFirstName.setTypeface(font);
        edSecondName = (EditText) findViewById(R.id.edSecondName);
        edSecondName.setTypeface(font);
        edSecondName.setEnabled(false);
        edSurname = (EditText) findViewById(R.id.edSurname);
        edSurname.setTypeface(font);
        edPinCode = (EditText) findViewById(R.id.edPinCode);
        edPinCode.setTypeface(font);
        // Both PIN fields mask what is typed. inputvalidation requires the two to be equal.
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
     * Sizes the header, scroll area and Continue button from the screen size, using integer
     * division, which truncates.
     */
    public void setLayoutParam() {
        LinearLayout.LayoutParams lpImgHeader = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The header is 82/960 of the usable height. For example, h = 1800 gives 147600 / 960 =
        // 153 px.
        lpImgHeader.height = (h * 82) / 960;
        imgHeader.setLayoutParams(lpImgHeader);

        LinearLayout.LayoutParams lpScr = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 7/8 of the width plus a w/16 left margin leaves w/16 on the right too, so the area is
        // centred. For example, w = 1080 gives width 945 and margin 67.
        lpScr.width = w * 7 / 8;
        lpScr.topMargin = 15;
        lpScr.leftMargin = w / 16;
        scr.setLayoutParams(lpScr);

        LinearLayout.LayoutParams lpTxtContinue = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpTxtContinue.width = w * 7 / 8;
        lpTxtContinue.topMargin = 15;
        lpTxtContinue.bottomMargin = 25;
        // The button height keeps a 221:45 ratio to three quarters of the width. For example, w =
        // 1080 gives 810 * 45 / 221 = 164 px. The margins are fixed pixel values.
        lpTxtContinue.height = (w * 3 / 4 * 45) / 221;
        txtContinue.setLayoutParams(lpTxtContinue);
    }


    /**
     * Rebuilds each name list and items array from MAP. If a key is missing, that items array
     * keeps its previous value, which is null on the first load.
     */
    public void setInitialParams() {
        titleList = (List<GeneralObject>) MAP.get("titleList");
        titleListStr = new ArrayList<String>();

        if (titleList != null) {
            for (GeneralObject object : titleList) {
                titleListStr.add(object.getName());
            }
            itemsTitle = titleListStr.toArray(new CharSequence[titleListStr.size()]);
        }

        academicTitleList = (List<GeneralObject>) MAP.get("academicTitleList");
        academicTitleListStr = new ArrayList<String>();

        if (academicTitleList != null) {
            for (GeneralObject object : academicTitleList) {
                academicTitleListStr.add(object.getName());
            }
            itemsAcademicTitle = academicTitleListStr.toArray(new CharSequence[academicTitleListStr.size()]);
        }

        tcList = (List<GeneralObject>) MAP.get("tcList");
        tclistStr = new ArrayList<String>();

        if (tcList != null) {
            for (GeneralObject object : tcList) {
                tclistStr.add(object.getName());
            }
            itemsTc = tclistStr.toArray(new CharSequence[tclistStr.size()]);
        }

        langList = (List<GeneralObject>) MAP.get("langList");
        langListStr = new ArrayList<String>();

        if (langList != null) {
            for (GeneralObject object : langList) {
                langListStr.add(object.getName());
            }
            itemsLang = langListStr.toArray(new CharSequence[langListStr.size()]);
        }
    }


    /**
     * Shows a progress dialog that cannot be cancelled. onPostExecute dismisses it, or onDestroy
     * does if the screen goes first.
     */
    public void dialogShow() {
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
     * Looks up the platform's status_bar_height dimension. It returns 0 when the resource is not
     * found, which leaves h at the full display height.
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

    View.OnClickListener listener = new View.OnClickListener() {

        public void onClick(View v) {
            // Dispatches on the id of the view that was tapped.
            switch (v.getId()) {

                case R.id.txtContinue:
                    // Only a valid form is saved, before the next screen starts, so a later visit
                    // to this screen reads it back in onCreate.
                    if (!inputvalidation()) break;
                    parameterTransferToMemory();

                    startActivity(new Intent(getApplicationContext(),
                            UpdateMember2Activity.class));
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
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
     * Nothing is checked when the dialog opens (-1), and the null item listener means a tap only
     * checks a row. The choice is applied on OK. Closing without OK, or with no row checked,
     * leaves the previous title.
     */
    public void showTitleDialog() {
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(itemsTitle, -1, null)
                .setTitle(getString(R.string.title))
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                if (((AlertDialog) dialog).getListView() != null) {
                                    int selectedPosition = ((AlertDialog) dialog)
                                            .getListView()
                                            .getCheckedItemPosition();

                                    if (selectedPosition != ListView.INVALID_POSITION) {
                                        txtTitle.setText(itemsTitle[selectedPosition]
                                                .toString());
                                        // The position indexes both itemsTitle and titleList,
                                        // which setInitialParams built in the same order.
                                        SELECTED_TITLE = titleList
                                                .get(selectedPosition);
                                    }
                                }
                            }
                        }).show();
    }

    /**
     * Works like showTitleDialog, but for the academic title. inputvalidation does not require
     * this choice.
     */
    public void showAcademicTitleDialog() {
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(itemsAcademicTitle, -1, null)
                .setTitle(getString(R.string.academic_title))
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                if (((AlertDialog) dialog).getListView() != null) {
                                    int selectedPosition = ((AlertDialog) dialog)
                                            .getListView()
                                            .getCheckedItemPosition();

                                    if (selectedPosition != ListView.INVALID_POSITION) {
                                        txtAcademicTitle
                                                .setText(itemsAcademicTitle[selectedPosition]
                                                        .toString());
                                        SELECTED_ACADEMIC_TITLE = academicTitleList
                                                .get(selectedPosition);
                                    }
                                }
                            }
                        }).show();
    }

    /**
     * Works like showTitleDialog, and also toggles the identity number field according to the
     * chosen nationality code.
     */
    public void showTcDialog() {
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(itemsTc, -1, null)
                .setTitle(getString(R.string.tc_member))
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                if (((AlertDialog) dialog).getListView() != null) {
                                    int selectedPosition = ((AlertDialog) dialog)
                                            .getListView()
                                            .getCheckedItemPosition();

                                    if (selectedPosition != ListView.INVALID_POSITION) {
                                        txtIsTcMember
                                                .setText(itemsTc[selectedPosition]
                                                        .toString());
                                        SELECTED_TC = tcList
                                                .get(selectedPosition);
                                        // Only "TR" shows the field and any other code hides it.
                                        // This matches inputvalidation, which requires an identity
                                        // number only for "TR".
                                        if (SELECTED_TC.getCode().equals("TR"))
                                            edIdentityNo.setVisibility(View.VISIBLE);
                                        else
                                            edIdentityNo.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }).show();
    }

    /**
     * Works like showTitleDialog, but for the correspondence language. inputvalidation does not
     * require this choice.
     */
    public void showLangDialog() {
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(itemsLang, -1, null)
                .setTitle(getString(R.string.choose_lang))
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                if (((AlertDialog) dialog).getListView() != null) {
                                    int selectedPosition = ((AlertDialog) dialog)
                                            .getListView()
                                            .getCheckedItemPosition();

                                    if (selectedPosition != ListView.INVALID_POSITION) {
                                        txtLang.setText(itemsLang[selectedPosition]
                                                .toString());
                                        SELECTED_LANGUAGE = langList
                                                .get(selectedPosition);
                                    }
                                }
                            }
                        }).show();
    }

    /**
     * Opens CustomDatePickerDialog with today's date and the date 100 years earlier, and writes
     * the pick into txtBirthday.
     */
    public void showDatePicker() {
        // Process to get Current Date
        final Calendar mcurrentDate = Calendar.getInstance();
        mYear = mcurrentDate.get(Calendar.YEAR);
        mMonth = mcurrentDate.get(Calendar.MONTH);
        mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        // Launch Date Picker Dialog
        CustomDatePickerDialog mDatePicker = new CustomDatePickerDialog(
                this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                try {
                    // parameterTransferToMemory splits this text only when it is exactly 10
                    // characters long, as in "1980-03-05". Any exception here leaves the previous
                    // text.
                    txtBirthday.setText(year + "-"

                            //Add one to the month to get the correct month
                            + ProjectPreferences.fixDayOrMonth(String.valueOf(monthOfYear + 1)) + "-"
                            + ProjectPreferences.fixDayOrMonth(String.valueOf(dayOfMonth)));

                } catch (Exception e) {
                }
            }
        }, mYear - 100, mMonth, mDay, mYear, mMonth, mDay);
        mDatePicker.setTitle(getString(R.string.date_hint));
        mDatePicker.show();

    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing one toast for it.
     * It returns true only when every check passes. The title check reads the shown text, not
     * SELECTED_TITLE.
     */
    public boolean inputvalidation() {
        boolean inputcontrol = true;
        if (StringUtil.isEmpty(txtTitle.getText().toString())) {
            toast = Toast.makeText(getApplicationContext(),
                    getString(R.string.mes_enter_title), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
            toast.show();
            inputcontrol = false;
        } else if (StringUtil.isEmpty(edFirstName.getText().toString())) {
            toast = Toast.makeText(getApplicationContext(),
                    getString(R.string.mes_enter_first_name), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
            toast.show();
            inputcontrol = false;
        } else if (StringUtil.isEmpty(edSurname.getText().toString())) {
            toast = Toast.makeText(getApplicationContext(),
                    getString(R.string.mes_enter_surname), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
            toast.show();
            inputcontrol = false;
        } else if (StringUtil.isEmpty(txtBirthday.getText().toString())) {
            toast = Toast.makeText(getApplicationContext(),
                    getString(R.string.mes_enter_birthday), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
            toast.show();
            inputcontrol = false;
        } else if (StringUtil.isEmpty(txtIsTcMember.getText().toString())) {
            toast = Toast.makeText(getApplicationContext(),
                    getString(R.string.mes_enter_is_tc_member), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
            toast.show();
            inputcontrol = false;
        } else if (StringUtil.isEmpty(edPinCode.getText().toString())) {
            toast = Toast.makeText(getApplicationContext(),
                    getString(R.string.mes_enter_pin_code), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
            toast.show();
            inputcontrol = false;
        } else if (StringUtil.isEmpty(edPinCodeAgain.getText().toString())) {
            toast = Toast.makeText(getApplicationContext(),
                    getString(R.string.mes_enter_pincode_again), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
            toast.show();
            inputcontrol = false;
        } else if (!edPinCode.getText().toString().equals(edPinCodeAgain.getText().toString())) {
            toast = Toast.makeText(getApplicationContext(),
                    getString(R.string.mes_enter_same_pincode), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
            toast.show();
            inputcontrol = false;
        } else if (StringUtil.isEmpty(edSecQuestion.getText().toString())) {
            toast = Toast.makeText(getApplicationContext(),
                    getString(R.string.mes_enter_security_question), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
            toast.show();
            inputcontrol = false;
        } else if (StringUtil.isEmpty(edSecAnswer.getText().toString())) {
            toast = Toast.makeText(getApplicationContext(),
                    getString(R.string.mes_enter_security_answer2), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
            toast.show();
            inputcontrol = false;
        } else if (SELECTED_TC.getCode().equals("TR") && StringUtil.isEmpty(edIdentityNo.getText().toString())) {
            toast = Toast.makeText(getApplicationContext(),
                    getString(R.string.mes_enter_identity_no), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
            toast.show();
            inputcontrol = false;
        }
        return inputcontrol;
    }

    /**
     * Copies the form into json, with null codes written as "", then encrypts it with the
     * crypto_seed string and saves it under "update_member", the key onCreate reads. If anything
     * throws, the save is skipped, and the listener still opens the next screen.
     */
    public void parameterTransferToMemory() {
        try {
            // The prefix that setInitParams stripped is added back, so "12345" is stored as
            // "TK12345".
            json.put("memberId", "TK"+edTkNo.getText().toString());
            json.put("gender", SELECTED_TITLE.getCode() != null ? SELECTED_TITLE.getCode() : "");
            json.put("academic_title", SELECTED_ACADEMIC_TITLE.getCode() != null ? SELECTED_ACADEMIC_TITLE.getCode() : "");
            json.put("name", edFirstName.getText().toString());
            json.put("middleName", edSecondName.getText().toString());
            json.put("surname", edSurname.getText().toString());
            // Only text of exactly 10 characters is split. "1980-03-05" gives day "05" (from 8),
            // month "03" (5 to 7) and year "1980" (0 to 4). Any other length stores three empty
            // strings.
            if (txtBirthday.getText().toString().length() == 10) {
                json.put("dateOfBirthDay", txtBirthday.getText().toString().substring(8));
                json.put("dateOfBirthMonth", txtBirthday.getText().toString().substring(5, 7));
                json.put("dateOfBirthYear", txtBirthday.getText().toString().substring(0, 4));
            } else {
                json.put("dateOfBirthDay", "");
                json.put("dateOfBirthMonth", "");
                json.put("dateOfBirthYear", "");
            }

            json.put("corrspondanceLanguage", SELECTED_LANGUAGE.getCode() != null ? SELECTED_LANGUAGE.getCode() : "");
            json.put("nationality", SELECTED_TC.getCode() != null ? SELECTED_TC.getCode() : "");
            json.put("pinNumber", edPinCode.getText().toString());
            json.put("securityQuestion", edSecQuestion.getText().toString());
            json.put("securityAnswer", edSecAnswer.getText().toString());
            json.put("identityCardNo", edIdentityNo.getText().toString());
            // The title code travels under "gender", and "title" is always sent empty.
            json.put("title", "");

            ProjectPreferences.SavePreferencesString(getApplicationContext(), "update_member", Crypto.encrypt(activity.getString(R.string.crypto_seed), json.toString()));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the dropdown lists through WS on a background thread and hands the result to the main
     * thread in onPostExecute.
     */
    private class AsyncGetDropDownList extends
            AsyncTask<Void, Void, Map<String, Object>> {

        protected void onPreExecute() {
            super.onPreExecute();
            dialogShow();
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            // Stays null if the call throws, and onPostExecute then leaves MAP and the form
            // untouched.
            Map<String, Object> result = null;
            try {
                // The request carries the stored language and the DEVICE, API, MODEL and VERSION
                // values read from preferences.
                result = ws
                        .getDropdownList(
                                getApplicationContext(),
                                ProjectPreferences.LoadPreferencesString(
                                        getApplicationContext(),
                                        Util.LANGUAGE),
                                ProjectPreferences.LoadPreferencesString(getApplicationContext(), "DEVICE"),
                                ProjectPreferences.LoadPreferencesString(getApplicationContext(), "API"),
                                ProjectPreferences.LoadPreferencesString(getApplicationContext(), "MODEL"),
                                ProjectPreferences.LoadPreferencesString(getApplicationContext(), "VERSION"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * MAP is replaced whenever a result arrives; a failed request gives an empty or partial
         * map. Only a null result leaves the form unfilled and the dialogs with their earlier items.
         */
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            if (result != null) {
                MAP = result;
                // setInitialParams runs first so the dialog items exist, and setInitParams then
                // matches the stored codes against the new lists.
                setInitialParams();

                setInitParams();
            }
            // The progress dialog is dismissed whether or not a result arrived.
            pdialog.dismiss();
        }
    }
}
