/*
 * Collects a member's preferences (seat, meal, three hobby, music and city slots, marital status,
 * wedding anniversary, job title and sector) from lists that an earlier step left in a static map,
 * and stores them in an encrypted JSON draft kept in preferences. onCreate turns each list into an
 * array of display names, binds the views and sizes the layout. onResume then decrypts the draft
 * and maps its stored codes back to list items. Each picker dialog sets both a text field and a
 * public static SELECTED_ object. parameterTransferToMemory merges those objects into the draft
 * and re-encrypts it, and the submit view sends the whole draft to the service on a background
 * task.
 */
package com.brarirel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarirel.model.GeneralObject;
import com.brarirel.model.WsResponse;
import com.brarirel.service.WS;
import com.brarirel.util.Crypto;
import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMember4Activity extends Activity {

	/**
	 * h and w are the screen height minus the status bar and the screen width, in pixels;
	 * setLayoutParam scales the header, scroll view and submit view from them.
	 */
	int h,w,areaHeight;

	Activity activity;
	/**
	 * The decrypted draft. onResume and parameterTransferToMemory each replace it with a fresh
	 * parse of the stored string, so it never carries edits between those calls on its own.
	 */
	JSONObject json;
	private Crypto crypto;

	WS ws;
	Typeface font;
	Toast toast;
	/**
	 * Assigned only by dialogShow, so it stays null until the first submit; onPostExecute and
	 * onDestroy dismiss it.
	 */
	ProgressDialog pdialog;
	/**
	 * Set to today's date each time the date picker opens, and used as the picker's starting date.
	 */
	int mYear, mMonth, mDay;

	RelativeLayout imgHeader;
	ScrollView scr;
	LinearLayout llParent;
	TextView txtBeMember,
	txtBeOurMember,
	txtGeneralInfo,
	txtSeatPreference,
	txtFoodPreference,
	txtHobbies,
	txtHobby1,
	txtHobby2,
	txtHobby3,
	txtMusicPreference,
	txtMusic1,
	txtMusic2,
	txtMusic3,
	txtCityPreference,
	txtCity1,
	txtCity2,
	txtCity3,
	txtMaritalStatus,
	txtWeddingAnniversary,
	txtProfession,
	txtJobSector,
	txtFfPrograms;

	/**
	 * Display names in the same order as the matching GeneralObject list, so index i here names
	 * list.get(i); the dialogs rely on that to turn a checked row back into an object. An array
	 * stays null when its list is null.
	 */
	CharSequence[] itemsSeat,
	itemsFood,
	itemsHobby,
	itemsMusic,
	itemsCity,
	itemsMaritalStatus,
	itemsJob,
	itemsJobSector;

	/**
	 * Static, so they outlive this instance and other classes can read them. Each onCreate
	 * replaces all fourteen with new objects, onResume may swap in matched list items, and
	 * parameterTransferToMemory reads their codes. A new instance therefore starts blank until the
	 * draft is restored.
	 */
	public static GeneralObject
	SELECTED_SEAT,
	SELECTED_FOOD,
	SELECTED_HOBBY1,
	SELECTED_HOBBY2,
	SELECTED_HOBBY3,
	SELECTED_MUSIC1,
	SELECTED_MUSIC2,
	SELECTED_MUSIC3,
	SELECTED_CITY1,
	SELECTED_CITY2,
	SELECTED_CITY3,
	SELECTED_MARITAL_STATUS,
	SELECTED_JOB,
	SELECTED_JOB_SECTOR;

	/**
	 * Each ...ListStr list only holds the names that are turned into the matching items array in
	 * setInitialParams.
	 */
	List<String> seatListStr;
	List<GeneralObject> seatList;

	List<String> foodListStr;
	List<GeneralObject> foodList;

	List<String> hobbyListStr;
	List<GeneralObject> hobbyList;

	List<String> musicListStr;
	List<GeneralObject> musicList;

	List<String> cityListStr;
	List<GeneralObject> cityList;

	List<String> maritalStatusListStr;
	List<GeneralObject> maritalStatusList;

	List<String> jobListStr;
	List<GeneralObject> jobList;

	List<String> jobSectorListStr;
	List<GeneralObject> jobSectorList;

	/**
	 * Keyed by list name; setInitialParams reads eight of its entries.
	 */
	Map<String,Object> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_member4);
		font = Typeface.createFromAsset(getAssets(), "Aller.ttf");

		ws = new WS();
		activity = this;
		crypto = new Crypto();

		// Shared map from the first step. When it is null, every list below stays empty and the
		// dialogs show no choices.
		map = NewMember1Activity.MAP;

		SELECTED_SEAT = new GeneralObject();
		SELECTED_FOOD = new GeneralObject();
		SELECTED_HOBBY1 = new GeneralObject();
		SELECTED_HOBBY2 = new GeneralObject();
		SELECTED_HOBBY3 = new GeneralObject();
		SELECTED_MUSIC1 = new GeneralObject();
		SELECTED_MUSIC2 = new GeneralObject();
		SELECTED_MUSIC3 = new GeneralObject();
		SELECTED_CITY1 = new GeneralObject();
		SELECTED_CITY2 = new GeneralObject();
		SELECTED_CITY3 = new GeneralObject();
		SELECTED_MARITAL_STATUS = new GeneralObject();
		SELECTED_JOB = new GeneralObject();
		SELECTED_JOB_SECTOR = new GeneralObject();

		// The display size is in raw pixels, and h has the status bar removed so proportions apply
		// to the usable height.
		Display display = getWindowManager().getDefaultDisplay();

		h = display.getHeight();
		w = display.getWidth();

		// Zero when the platform has no status bar dimension, leaving h as the full display
		// height.
		statuHeight = getStatusBarHeight();

		h = h - statuHeight;

		// The order matters: setInitialParams fills the lists and name arrays, init binds the
		// views, and setLayoutParam needs those views to exist. onResume, which runs next, needs
		// both the lists and the views.
		setInitialParams();

		init();

		setLayoutParam();

	}

	/**
	 * Repeats one pattern for eight categories: fetch a list from the map under its key, collect
	 * each item's name, and turn the names into a CharSequence array. With a map holding three
	 * seat items, itemsSeat gets length 3 with the names in list order. A null map keeps the empty
	 * ArrayList, so the array has length 0; a missing key makes the list null and leaves the array
	 * null.
	 */
	@SuppressWarnings("unchecked")
	public void setInitialParams(){

		seatList = new ArrayList<GeneralObject>();
		seatListStr = new ArrayList<String>();

		if(map != null){
			// The list is the same object stored in the map, not a copy, so the dialogs' positions
			// match whatever the map holds.
			seatList = (List<GeneralObject>) map.get("seatList");
		}

		if(seatList != null){
			for(GeneralObject item: seatList){
				seatListStr.add(item.getName());
			}
		}

		// Only a non-null list gets an array; otherwise itemsSeat keeps its prior value, which is
		// null on a fresh instance.
		if(seatList != null){
			itemsSeat = seatListStr.toArray(new CharSequence[seatListStr.size()]);
		}

		foodList = new ArrayList<GeneralObject>();
		foodListStr = new ArrayList<String>();

		if(map != null){
			// Meal choices are stored under the key mealList even though the fields here are named
			// food.
			foodList = (List<GeneralObject>) map.get("mealList");
		}

		if(foodList != null){
			for(GeneralObject item: foodList){
				foodListStr.add(item.getName());
			}
		}

		if(foodList != null){
			itemsFood = foodListStr.toArray(new CharSequence[foodListStr.size()]);
		}

		hobbyList = new ArrayList<GeneralObject>();
		hobbyListStr = new ArrayList<String>();

		if(map != null){
			hobbyList = (List<GeneralObject>) map.get("hobbyList");
		}

		if(hobbyList != null){
			for(GeneralObject item: hobbyList){
				hobbyListStr.add(item.getName());
			}
		}

		if(hobbyList != null){
			itemsHobby = hobbyListStr.toArray(new CharSequence[hobbyListStr.size()]);
		}

		musicList = new ArrayList<GeneralObject>();
		musicListStr = new ArrayList<String>();

		if(map != null){
			musicList = (List<GeneralObject>) map.get("musicList");
		}

		if(musicList != null){
			for(GeneralObject item: musicList){
				musicListStr.add(item.getName());
			}
		}

		if(musicList != null){
			itemsMusic = musicListStr.toArray(new CharSequence[musicListStr.size()]);
		}

		cityList = new ArrayList<GeneralObject>();
		cityListStr = new ArrayList<String>();

		if(map != null){
			cityList = (List<GeneralObject>) map.get("cityList");
		}

		if(cityList != null){
			for(GeneralObject item: cityList){
				cityListStr.add(item.getName());
			}
		}

		if(cityList != null){
			itemsCity = cityListStr.toArray(new CharSequence[cityListStr.size()]);
		}

		maritalStatusList = new ArrayList<GeneralObject>();
		maritalStatusListStr = new ArrayList<String>();

		if(map != null){
			maritalStatusList = (List<GeneralObject>) map.get("maritalStatusList");
		}

		if(maritalStatusList != null){
			for(GeneralObject item: maritalStatusList){
				maritalStatusListStr.add(item.getName());
			}
		}

		if(maritalStatusList != null){
			itemsMaritalStatus = maritalStatusListStr.toArray(new CharSequence[maritalStatusListStr.size()]);
		}

		jobList = new ArrayList<GeneralObject>();
		jobListStr = new ArrayList<String>();

		if(map != null){
			jobList = (List<GeneralObject>) map.get("jobList");
		}

		if(jobList != null){
			for(GeneralObject item: jobList){
				jobListStr.add(item.getName());
			}
		}

		if(jobList != null){
			itemsJob = jobListStr.toArray(new CharSequence[jobListStr.size()]);
		}

		jobSectorList = new ArrayList<GeneralObject>();
		jobSectorListStr = new ArrayList<String>();

		if(map != null){
			// Job sectors come from the key industryList.
			jobSectorList = (List<GeneralObject>) map.get("industryList");
		}

		if(jobSectorList != null){
			for(GeneralObject item: jobSectorList){
				jobSectorListStr.add(item.getName());
			}
		}

		if(jobSectorList != null){
			itemsJobSector = jobSectorListStr.toArray(new CharSequence[jobSectorListStr.size()]);
		}
	}


	/**
	 * Runs after onCreate and again whenever the user returns from another screen. It reloads the
	 * saved draft, picks the stored codes again and shows them as names in the fields.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		try{

			// The draft lives under the preference key create_member, encrypted with a seed taken
			// from a string resource; parameterTransferToMemory writes it with the same key and
			// seed.
			String jsonStr = Crypto.decrypt(activity.getString(R.string.crypto_seed), ProjectPreferences.LoadPreferencesString(getApplicationContext(), "create_member"));

			// A missing draft makes decrypt throw, which skips the whole restore. A blank one starts
			// an empty object; every getString below then throws, and the rest is skipped.
			if(!StringUtil.isEmpty(jsonStr)){
				json = new JSONObject(jsonStr);
			}else{
				json = new JSONObject();
			}


			// The first item whose code equals the stored code wins and fills both the field and
			// SELECTED_SEAT. With no match, both keep the values they had. The lookups run in a
			// fixed order, so a throw here leaves every later field unrestored.
			if(seatList != null){
				for(GeneralObject item: seatList){
					if(item.getCode().equals(json.getString("seatPreferanceCode"))){
						SELECTED_SEAT = item;
						txtSeatPreference.setText(item.getName());
						break;
					}
				}
			}

			if(foodList != null){
				for(GeneralObject item: foodList){
					if(item.getCode().equals(json.getString("mealPreferanceCode"))){
						SELECTED_FOOD = item;
						txtFoodPreference.setText(item.getName());
						break;
					}
				}
			}

			// The three hobby slots search the same hobbyList independently, so one hobby can be
			// restored into more than one slot.
			if(hobbyList != null){
				for(GeneralObject item: hobbyList){
					if(item.getCode().equals(json.getString("hobbyCode1"))){
						SELECTED_HOBBY1 = item;
						txtHobby1.setText(item.getName());
						break;
					}
				}
			}

			if(hobbyList != null){
				for(GeneralObject item: hobbyList){
					if(item.getCode().equals(json.getString("hobbyCode2"))){
						SELECTED_HOBBY2 = item;
						txtHobby2.setText(item.getName());
						break;
					}
				}
			}

			if(hobbyList != null){
				for(GeneralObject item: hobbyList){
					if(item.getCode().equals(json.getString("hobbyCode3"))){
						SELECTED_HOBBY3 = item;
						txtHobby3.setText(item.getName());
						break;
					}
				}
			}


			if(musicList != null){
				for(GeneralObject item: musicList){
					if(item.getCode().equals(json.getString("musicPreferanceCode1"))){
						SELECTED_MUSIC1 = item;
						txtMusic1.setText(item.getName());
						break;
					}
				}
			}

			if(musicList != null){
				for(GeneralObject item: musicList){
					if(item.getCode().equals(json.getString("musicPreferanceCode2"))){
						SELECTED_MUSIC2 = item;
						txtMusic2.setText(item.getName());
						break;
					}
				}
			}

			if(musicList != null){
				for(GeneralObject item: musicList){
					if(item.getCode().equals(json.getString("musicPreferanceCode3"))){
						SELECTED_MUSIC3 = item;
						txtMusic3.setText(item.getName());
						break;
					}
				}
			}

			if(maritalStatusList != null){
				for(GeneralObject item: maritalStatusList){
					// The marital status code is stored under the key isMarried.
					if(item.getCode().equals(json.getString("isMarried"))){
						SELECTED_MARITAL_STATUS = item;
						txtMaritalStatus.setText(item.getName());
						break;
					}
				}
			}

			// Rebuilds the date as year-month-day from three stored strings. When all three are
			// empty, which is what parameterTransferToMemory writes without a date, the text
			// becomes "--". That is 2 characters rather than 10, so the next save writes empty
			// parts again.
			txtWeddingAnniversary.setText(json.getString("weddingAnniversaryYear") + "-" + json.getString("weddingAnniversaryMonth") + "-" + json.getString("weddingAnniversaryDay"));


			if(jobList != null){
				for(GeneralObject item: jobList){
					if(item.getCode().equals(json.getString("jobTitleCode"))){
						SELECTED_JOB = item;
						txtProfession.setText(item.getName());
						break;
					}
				}
			}

			if(jobSectorList != null){
				for(GeneralObject item: jobSectorList){
					if(item.getCode().equals(json.getString("industryCode"))){
						SELECTED_JOB_SECTOR = item;
						txtJobSector.setText(item.getName());
						break;
					}
				}
			}

			// "?" marks a city slot with no stored code; only slots that differ from it are looked
			// up below.
			String fav1= "?", fav2= "?", fav3= "?";


			if(json.has("favoriteCities")){
				// The pattern splits on runs of commas, so "A,,B" gives two tokens, A and B.
				// Tokens after the third are ignored. An empty string gives one empty token, so
				// fav1 becomes "" and matches only an item whose code is empty.
				String delims = "[,]+";
				String[] tokens = json.getString("favoriteCities").split(delims);

				if(tokens != null){
					for(int i =0;i<tokens.length;i++){
						if(i == 0){
							fav1 = tokens[0];
						}else if(i == 1){
							fav2 = tokens[1];
						}else if(i == 2){
							fav3 = tokens[2];
						}
					}
				}
			}


			// Each city slot takes the token at its own position, so the slots fill in the order
			// the codes were saved.
			if(!fav1.equals("?")){
				if(cityList != null){
					for(GeneralObject item: cityList){
						if(item.getCode().equals(fav1)){
							SELECTED_CITY1 = item;
							txtCity1.setText(item.getName());
							break;
						}
					}
				}
			}

			if(!fav2.equals("?")){
				if(cityList != null){
					for(GeneralObject item: cityList){
						if(item.getCode().equals(fav2)){
							SELECTED_CITY2 = item;
							txtCity2.setText(item.getName());
							break;
						}
					}
				}
			}

			if(!fav3.equals("?")){
				if(cityList != null){
					for(GeneralObject item: cityList){
						if(item.getCode().equals(fav3)){
							SELECTED_CITY3 = item;
							txtCity3.setText(item.getName());
							break;
						}
					}
				}
			}

		}catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Binds every view, applies the Aller font and attaches the shared click listener.
	 * txtBeOurMember and txtGeneralInfo get no listener. txtHobbies, txtMusicPreference and
	 * txtCityPreference do get it, but the listener has no case for their ids, so clicking them
	 * does nothing.
	 */
	public void init() {
		imgHeader = (RelativeLayout) findViewById(R.id.imgHeader);
		scr = (ScrollView) findViewById(R.id.scr);
		llParent = (LinearLayout) findViewById(R.id.llParent);

		txtBeMember = (TextView) findViewById(R.id.txtBeMember);
		txtBeMember.setTypeface(font);
		txtBeMember.setOnClickListener(listener);

		txtBeOurMember = (TextView) findViewById(R.id.txtBeOurMember);
		txtBeOurMember.setTypeface(font);

		txtGeneralInfo = (TextView) findViewById(R.id.txtGeneralInfo);
		txtGeneralInfo.setTypeface(font);

		txtSeatPreference = (TextView) findViewById(R.id.txtSeatPreference);
		txtSeatPreference.setTypeface(font);
		txtSeatPreference.setOnClickListener(listener);

		txtFoodPreference = (TextView) findViewById(R.id.txtFoodPreference);
		txtFoodPreference.setTypeface(font);
		txtFoodPreference.setOnClickListener(listener);

		txtHobbies = (TextView) findViewById(R.id.txtHobbies);
		txtHobbies.setTypeface(font);
		txtHobbies.setOnClickListener(listener);

		txtHobby1 = (TextView) findViewById(R.id.txtHobby1);
		txtHobby1.setTypeface(font);
		txtHobby1.setOnClickListener(listener);

		txtHobby2 = (TextView) findViewById(R.id.txtHobby2);
		txtHobby2.setTypeface(font);
		txtHobby2.setOnClickListener(listener);

		txtHobby3 = (TextView) findViewById(R.id.txtHobby3);
		txtHobby3.setTypeface(font);
		txtHobby3.setOnClickListener(listener);

		txtMusicPreference = (TextView) findViewById(R.id.txtMusicPreference);
		txtMusicPreference.setTypeface(font);
		txtMusicPreference.setOnClickListener(listener);

		txtMusic1 = (TextView) findViewById(R.id.txtMusic1);
		txtMusic1.setTypeface(font);
		txtMusic1.setOnClickListener(listener);

		txtMusic2 = (TextView) findViewById(R.id.txtMusic2);
		txtMusic2.setTypeface(font);
		txtMusic2.setOnClickListener(listener);

		txtMusic3 = (TextView) findViewById(R.id.txtMusic3);
		txtMusic3.setTypeface(font);
		txtMusic3.setOnClickListener(listener);

		txtCityPreference = (TextView) findViewById(R.id.txtCityPreference);
		txtCityPreference.setTypeface(font);
		txtCityPreference.setOnClickListener(listener);

		txtCity1 = (TextView) findViewById(R.id.txtCity1);
		txtCity1.setTypeface(font);
		txtCity1.setOnClickListener(listener);

		txtCity2 = (TextView) findViewById(R.id.txtCity2);
		txtCity2.setTypeface(font);
		txtCity2.setOnClickListener(listener);

		txtCity3 = (TextView) findViewById(R.id.txtCity3);
		txtCity3.setTypeface(font);
		txtCity3.setOnClickListener(listener);

		txtMaritalStatus = (TextView) findViewById(R.id.txtMaritalStatus);
		txtMaritalStatus.setTypeface(font);
		txtMaritalStatus.setOnClickListener(listener);

		txtWeddingAnniversary = (TextView) findViewById(R.id.txtWeddingAnniversary);
		txtWeddingAnniversary.setTypeface(font);
		txtWeddingAnniversary.setOnClickListener(listener);

		txtProfession = (TextView) findViewById(R.id.txtProfession);
		txtProfession.setTypeface(font);
		txtProfession.setOnClickListener(listener);

		txtJobSector = (TextView) findViewById(R.id.txtJobSector);
		txtJobSector.setTypeface(font);
		txtJobSector.setOnClickListener(listener);

		txtFfPrograms = (TextView) findViewById(R.id.txtFfPrograms);
		txtFfPrograms.setTypeface(font);
		txtFfPrograms.setOnClickListener(listener);
	}

	/**
	 * Sizes views in proportion to the screen using integer math evaluated left to right. With
	 * w=720 and h=1280, the header is 1280*82/960 = 109 px. The scroll view is 720*7/8 = 630 px
	 * wide with a left margin of 720/16 = 45, which centres it (45+630+45 = 720). The submit view
	 * is 720*3/4*45/221 = 24300/221 = 109 px tall. The 15 and 25 margins and the padding are raw
	 * pixels, so they do not scale with density.
	 */
	public void setLayoutParam() {
		LinearLayout.LayoutParams lpImgHeader = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lpImgHeader.height = h * 82 / 960;
		imgHeader.setLayoutParams(lpImgHeader);

		LinearLayout.LayoutParams lpScr = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpScr.width = w * 7 / 8;
		lpScr.topMargin = 15;
		lpScr.leftMargin = w / 16;
		scr.setLayoutParams(lpScr);

		LinearLayout.LayoutParams lpTxtBeMember = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpTxtBeMember.width = w * 7 / 8;
		lpTxtBeMember.topMargin = 15;
		lpTxtBeMember.bottomMargin = 25;
		lpTxtBeMember.height = w * 3 / 4 * 45 / 221;
		txtBeMember.setLayoutParams(lpTxtBeMember);

		llParent.setPadding(15, 15, 15, 15);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id. Each picker case opens the dialog that writes
			// to that same view.
			switch (v.getId()) {
			case R.id.txtSeatPreference:
				showSeatListDialog();
				break;
			case R.id.txtFoodPreference:
				showFoodListDialog();
				break;
			case R.id.txtHobby1:
				showHobbyList1Dialog();
				break;
			case R.id.txtHobby2:
				showHobbyList2Dialog();
				break;
			case R.id.txtHobby3:
				showHobbyList3Dialog();
				break;
			case R.id.txtMusic1:
				showMusicList1Dialog();
				break;
			case R.id.txtMusic2:
				showMusicList2Dialog();
				break;
			case R.id.txtMusic3:
				showMusicList3Dialog();
				break;
			case R.id.txtCity1:
				showCityList1Dialog();
				break;
			case R.id.txtCity2:
				showCityList2Dialog();
				break;
			case R.id.txtCity3:
				showCityList3Dialog();
				break;
			case R.id.txtMaritalStatus:
				showMaritalStatusDialog();
				break;
			case R.id.txtWeddingAnniversary:
				showDatePicker();
				break;
			case R.id.txtProfession:
				showJobDialog();
				break;
			case R.id.txtJobSector:
				showJobSectorDialog();
				break;
			case R.id.txtFfPrograms:
				// Saved first, as onResume restores the draft on the way back.
				parameterTransferToMemory();
				startActivity(new Intent(getApplicationContext(),FfProgramActivity.class));
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
				break;
			case R.id.txtBeMember:

				// Saving first puts this page's choices into the stored draft, which is then read
				// back and sent.
				parameterTransferToMemory();

				try {
					// The draft is decrypted again and passed as the task's single String
					// parameter. If decryption throws, the task never starts and no progress
					// dialog appears.
					new AsyncCreateMember().execute(Crypto.decrypt(activity.getString(R.string.crypto_seed), ProjectPreferences.LoadPreferencesString(getApplicationContext(), "create_member")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			default:
				break;
			}
		}
	};

	/**
	 *Tk uyelik icin gerekli islem servisi
	 */
	private class AsyncCreateMember extends AsyncTask<String, Void, WsResponse> {
		/**
		 * Runs on the UI thread before the request, so the blocking progress dialog is up before
		 * any network work begins.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogShow();
		}

		/**
		 * Sends four device values read from preferences (DEVICE, API, MODEL, VERSION) together
		 * with the draft JSON string in param[0].
		 */
		@Override
		protected WsResponse doInBackground(String... param) {
			try {
				return ws.createMember(
						getApplicationContext(),
						ProjectPreferences.LoadPreferencesString(getApplicationContext(), "DEVICE"),
						ProjectPreferences.LoadPreferencesString(getApplicationContext(), "API"),
						ProjectPreferences.LoadPreferencesString(getApplicationContext(), "MODEL"),
						ProjectPreferences.LoadPreferencesString(getApplicationContext(), "VERSION"),
						param[0]
								);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure becomes a null result. onPostExecute then shows the general error and
				// closes the progress dialog.
				return null;
			}
		}

		/**
		 * Runs on the UI thread after doInBackground, so it may touch dialogs and views.
		 */
		@Override
		protected void onPostExecute(WsResponse result) {
			super.onPostExecute(result);

			// The service's message is shown when it returned a non-empty one, with the membership
			// number appended when present; otherwise the general error.
			if(result != null && !StringUtil.isEmpty(result.getResultMessage())){
				String mes = result.getResultMessage();
				if(!StringUtil.isEmpty(result.getTkNo())){
					mes += "\n TK No : " + result.getTkNo();
				}
				// The service's result code is passed along with the message, so
				// showCreateMemberResponse can react differently to success and failure.
				ProjectPreferences.showCreateMemberResponse(activity, mes, result.getResultCode());
			}else
				ProjectPreferences.showMessageDialog(activity, getString(R.string.general_error), false);


			// Dismissed on both paths. That is valid because onPreExecute always created pdialog
			// for this task.
			pdialog.dismiss();
		}
	}

	/**
	 * setCancelable(false) stops the back key from closing the dialog while the request runs; only
	 * onPostExecute or onDestroy remove it.
	 */
	public void dialogShow(){
		pdialog = ProgressDialog.show(this, getString(R.string.progress), getString(R.string.please_wait));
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
	 * Status bar height in pixels, as returned by getStatusBarHeight during onCreate.
	 */
	int statuHeight;
	/**
	 * Looks up the platform dimension status_bar_height by name. getIdentifier returns 0 when the
	 * name is unknown, so the method then returns 0.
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
	 * koltuk tercihi listesi dialog
	 */
	public void showSeatListDialog(){
		// No row is preselected (-1). The null item listener means a tap only moves the check
		// mark, and the choice is read from the list view's checked position when OK is pressed.
		// Dismissing or cancelling leaves the field and SELECTED_SEAT as they were.
		new AlertDialog.Builder(NewMember4Activity.this)

		.setSingleChoiceItems(itemsSeat, -1, null)
		.setTitle(getString(R.string.seat_preference))

		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (((AlertDialog) dialog).getListView() != null) {
					int selectedPosition = ((AlertDialog) dialog)
							.getListView().getCheckedItemPosition();
					// The position indexes both itemsSeat and seatList, which is valid because the
					// names were built from seatList in the same order.
					if (selectedPosition != ListView.INVALID_POSITION) {

						txtSeatPreference.setText(itemsSeat[selectedPosition].toString());
						SELECTED_SEAT = seatList.get(selectedPosition);
					}
				}

			}
		})
		.show();
	}

	/**
	 * yemek tercihi listesi dialog
	 */
	public void showFoodListDialog(){
		// Same flow as the seat dialog, over itemsFood and foodList, writing txtFoodPreference and
		// SELECTED_FOOD.
		new AlertDialog.Builder(NewMember4Activity.this)

		.setSingleChoiceItems(itemsFood, -1, null)
		.setTitle(getString(R.string.food_preference))

		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (((AlertDialog) dialog).getListView() != null) {
					int selectedPosition = ((AlertDialog) dialog)
							.getListView().getCheckedItemPosition();
					if (selectedPosition != ListView.INVALID_POSITION) {

						txtFoodPreference.setText(itemsFood[selectedPosition].toString());
						SELECTED_FOOD = foodList.get(selectedPosition);
					}
				}

			}
		})
		.show();
	}

	/**
	 * ilgi alanı listesi dialog(hobi1)
	 */
	public void showHobbyList1Dialog(){
		// The three hobby dialogs share itemsHobby and hobbyList and differ only in the field and
		// static they write, so the same hobby can be chosen in several slots.
		new AlertDialog.Builder(NewMember4Activity.this)

		.setSingleChoiceItems(itemsHobby, -1, null)
		.setTitle(getString(R.string.interests))

		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (((AlertDialog) dialog).getListView() != null) {
					int selectedPosition = ((AlertDialog) dialog)
							.getListView().getCheckedItemPosition();
					if (selectedPosition != ListView.INVALID_POSITION) {

						txtHobby1.setText(itemsHobby[selectedPosition].toString());
						SELECTED_HOBBY1 = hobbyList.get(selectedPosition);
					}
				}

			}
		})
		.show();
	}

	/**
	 * ilgi alanı listesi dialog(hobi2)
	 */
	public void showHobbyList2Dialog(){
		// Second hobby slot. A choice here replaces only SELECTED_HOBBY2.
		new AlertDialog.Builder(NewMember4Activity.this)

		.setSingleChoiceItems(itemsHobby, -1, null)
		.setTitle(getString(R.string.interests))

		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (((AlertDialog) dialog).getListView() != null) {
					int selectedPosition = ((AlertDialog) dialog)
							.getListView().getCheckedItemPosition();
					if (selectedPosition != ListView.INVALID_POSITION) {

						txtHobby2.setText(itemsHobby[selectedPosition].toString());
						SELECTED_HOBBY2 = hobbyList.get(selectedPosition);
					}
				}

			}
		})
		.show();
	}

	/**
	 * ilgi alanı listesi dialog(hobi3)
	 */
	public void showHobbyList3Dialog(){
		// Third hobby slot. A choice here replaces only SELECTED_HOBBY3.
		new AlertDialog.Builder(NewMember4Activity.this)

		.setSingleChoiceItems(itemsHobby, -1, null)
		.setTitle(getString(R.string.interests))

		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (((AlertDialog) dialog).getListView() != null) {
					int selectedPosition = ((AlertDialog) dialog)
							.getListView().getCheckedItemPosition();
					if (selectedPosition != ListView.INVALID_POSITION) {

						txtHobby3.setText(itemsHobby[selectedPosition].toString());
						SELECTED_HOBBY3 = hobbyList.get(selectedPosition);
					}
				}

			}
		})
		.show();
	}

	/**
	 * muzik tercihi listesi dialog(muzik1)
	 */
	public void showMusicList1Dialog(){
		// The three music dialogs share itemsMusic and musicList. As with hobbies, nothing stops a
		// duplicate across slots.
		new AlertDialog.Builder(NewMember4Activity.this)

		.setSingleChoiceItems(itemsMusic, -1, null)
		.setTitle(getString(R.string.music_preference))

		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (((AlertDialog) dialog).getListView() != null) {
					int selectedPosition = ((AlertDialog) dialog)
							.getListView().getCheckedItemPosition();
					if (selectedPosition != ListView.INVALID_POSITION) {

						txtMusic1.setText(itemsMusic[selectedPosition].toString());
						SELECTED_MUSIC1 = musicList.get(selectedPosition);
					}
				}

			}
		})

		.show();
	}

	/**
	 * muzik tercihi listesi dialog(muzik2)
	 */
	public void showMusicList2Dialog(){
		// Second music slot, writing txtMusic2 and SELECTED_MUSIC2.
		new AlertDialog.Builder(NewMember4Activity.this)

		.setSingleChoiceItems(itemsMusic, -1, null)
		.setTitle(getString(R.string.music_preference))

		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (((AlertDialog) dialog).getListView() != null) {
					int selectedPosition = ((AlertDialog) dialog)
							.getListView().getCheckedItemPosition();
					if (selectedPosition != ListView.INVALID_POSITION) {

						txtMusic2.setText(itemsMusic[selectedPosition].toString());
						SELECTED_MUSIC2 = musicList.get(selectedPosition);
					}
				}

			}
		})

		.show();
	}

	/**
	 * muzik tercihi listesi dialog(muzik3)
	 */
	public void showMusicList3Dialog(){
		// Third music slot, writing txtMusic3 and SELECTED_MUSIC3.
		new AlertDialog.Builder(NewMember4Activity.this)

		.setSingleChoiceItems(itemsMusic, -1, null)
		.setTitle(getString(R.string.music_preference))

		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (((AlertDialog) dialog).getListView() != null) {
					int selectedPosition = ((AlertDialog) dialog)
							.getListView().getCheckedItemPosition();
					if (selectedPosition != ListView.INVALID_POSITION) {

						txtMusic3.setText(itemsMusic[selectedPosition].toString());
						SELECTED_MUSIC3 = musicList.get(selectedPosition);
					}
				}

			}
		})

		.show();
	}

	/**
	 * sehir tercihi listesi dialog(city1)
	 */
	public void showCityList1Dialog(){
		// The three city dialogs share itemsCity and cityList. The slot a city is picked in does
		// not survive saving exactly, because empty slots are dropped when the codes are joined.
		new AlertDialog.Builder(NewMember4Activity.this)

		.setSingleChoiceItems(itemsCity, -1, null)
		.setTitle(getString(R.string.city_preference))

		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (((AlertDialog) dialog).getListView() != null) {
					int selectedPosition = ((AlertDialog) dialog)
							.getListView().getCheckedItemPosition();
					if (selectedPosition != ListView.INVALID_POSITION) {

						txtCity1.setText(itemsCity[selectedPosition].toString());
						SELECTED_CITY1 = cityList.get(selectedPosition);
					}
				}

			}
		})

		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		})

		.show();
	}
	/**
	 * sehir tercihi listesi dialog(city2)
	 */
	public void showCityList2Dialog(){
		// Second city slot, writing txtCity2 and SELECTED_CITY2.
		new AlertDialog.Builder(NewMember4Activity.this)

		.setSingleChoiceItems(itemsCity, -1, null)
		.setTitle(getString(R.string.city_preference))

		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (((AlertDialog) dialog).getListView() != null) {
					int selectedPosition = ((AlertDialog) dialog)
							.getListView().getCheckedItemPosition();
					if (selectedPosition != ListView.INVALID_POSITION) {

						txtCity2.setText(itemsCity[selectedPosition].toString());
						SELECTED_CITY2 = cityList.get(selectedPosition);
					}
				}

			}
		})

		.show();
	}
	/**
	 * sehir tercihi listesi dialog(city3)
	 */
	public void showCityList3Dialog(){
		// Third city slot, writing txtCity3 and SELECTED_CITY3.
		new AlertDialog.Builder(NewMember4Activity.this)

		.setSingleChoiceItems(itemsCity, -1, null)
		.setTitle(getString(R.string.city_preference))

		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (((AlertDialog) dialog).getListView() != null) {
					int selectedPosition = ((AlertDialog) dialog)
							.getListView().getCheckedItemPosition();
					if (selectedPosition != ListView.INVALID_POSITION) {

						txtCity3.setText(itemsCity[selectedPosition].toString());
						SELECTED_CITY3 = cityList.get(selectedPosition);
					}
				}

			}
		})

		.show();
	}

	/**
	 * evlilik yildonumu tarih secimi dialog
	 */
	public void showDatePicker() {
		// The picker always opens at the current date, not at the date already shown in the field.
		Calendar mcurrentDate = Calendar.getInstance();
		mYear = mcurrentDate.get(Calendar.YEAR);
		mMonth = mcurrentDate.get(Calendar.MONTH);
		mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog mDatePicker = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datepicker,
					int selectedyear, int selectedmonth,
					int selectedday) {

				// DatePicker months run 0 to 11, hence the +1. parameterTransferToMemory keeps the
				// date only when this text is exactly 10 characters (a 4-digit year, two
				// 2-character parts and two hyphens), then cuts it at fixed positions.
				txtWeddingAnniversary.setText(selectedyear + "-" + ProjectPreferences.fixDayOrMonth(String.valueOf(selectedmonth + 1)) + "-" + ProjectPreferences.fixDayOrMonth(String.valueOf(selectedday)));
			}
		}, mYear, mMonth, mDay);
		mDatePicker.setTitle(getString(R.string.date_hint));

		mDatePicker.show();
	}

	/**
	 * medeni durum dialog
	 */
	public void showMaritalStatusDialog(){
		// Same flow as the other pickers; the chosen status's code is later saved under isMarried.
		new AlertDialog.Builder(NewMember4Activity.this)

		.setSingleChoiceItems(itemsMaritalStatus, -1, null)
		.setTitle(getString(R.string.marital_status))

		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (((AlertDialog) dialog).getListView() != null) {
					int selectedPosition = ((AlertDialog) dialog)
							.getListView().getCheckedItemPosition();
					if (selectedPosition != ListView.INVALID_POSITION) {

						txtMaritalStatus.setText(itemsMaritalStatus[selectedPosition].toString());
						SELECTED_MARITAL_STATUS = maritalStatusList.get(selectedPosition);
					}
				}

			}
		})

		.show();
	}

	/**
	 * meslek dialog
	 */
	public void showJobDialog(){
		// Writes txtProfession and SELECTED_JOB, whose code is saved under jobTitleCode.
		new AlertDialog.Builder(NewMember4Activity.this)

		.setSingleChoiceItems(itemsJob, -1, null)
		.setTitle(getString(R.string.profession))

		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (((AlertDialog) dialog).getListView() != null) {
					int selectedPosition = ((AlertDialog) dialog)
							.getListView().getCheckedItemPosition();
					if (selectedPosition != ListView.INVALID_POSITION) {

						txtProfession.setText(itemsJob[selectedPosition].toString());
						SELECTED_JOB = jobList.get(selectedPosition);
					}
				}

			}
		})

		.show();
	}

	/**
	 * meslek sektorü dialog
	 */
	public void showJobSectorDialog(){
		// Writes txtJobSector and SELECTED_JOB_SECTOR, whose code is saved under industryCode.
		new AlertDialog.Builder(NewMember4Activity.this)

		.setSingleChoiceItems(itemsJobSector, -1, null)
		.setTitle(getString(R.string.job_sector))

		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (((AlertDialog) dialog).getListView() != null) {
					int selectedPosition = ((AlertDialog) dialog)
							.getListView().getCheckedItemPosition();
					if (selectedPosition != ListView.INVALID_POSITION) {

						txtJobSector.setText(itemsJobSector[selectedPosition].toString());
						SELECTED_JOB_SECTOR = jobSectorList.get(selectedPosition);
					}
				}

			}
		})

		.show();
	}

	/**
	 * sayfadaki parametreleri bir sonraki servisin uretmi ile gerekli alan
	 * activity shared pref
	 */
	public void parameterTransferToMemory(){
		// Decrypts the stored draft, overlays this page's fields and stores it again encrypted, so
		// keys written by other steps are kept. If decryption, parsing or encryption throws, the
		// catch blocks swallow it and the stored draft stays unchanged.
		try{
			json = new JSONObject(Crypto.decrypt(activity.getString(R.string.crypto_seed), ProjectPreferences.LoadPreferencesString(getApplicationContext(), "create_member")));

			// Joins up to three city codes with commas, skipping empty slots. For codes A, (none),
			// C the string is "A," + "C" = "A,C". For A, B, (none) it is "A,B,", and the trailing
			// comma is cut to "A,B". A skipped slot shifts later codes left, so on restore C lands
			// in the second city field.
			String favoriteCities = "";

			if(SELECTED_CITY1 != null && !StringUtil.isEmpty(SELECTED_CITY1.getCode())){
				favoriteCities += SELECTED_CITY1.getCode() + ",";
			}

			if(SELECTED_CITY2 != null && !StringUtil.isEmpty(SELECTED_CITY2.getCode())){
				favoriteCities += SELECTED_CITY2.getCode() + ",";
			}

			if(SELECTED_CITY3 != null && !StringUtil.isEmpty(SELECTED_CITY3.getCode())){
				favoriteCities += SELECTED_CITY3.getCode();
			}

			if(favoriteCities.endsWith(",")){
				favoriteCities = favoriteCities.substring(0, favoriteCities.lastIndexOf(","));
			}

			// These lines call getCode on every SELECTED_ object and rely on onCreate having
			// created each one. A null code is written as "", so every key is present in the
			// draft.
			json.put("seatPreferanceCode", SELECTED_SEAT.getCode() != null ? SELECTED_SEAT.getCode() : "");
			json.put("mealPreferanceCode", SELECTED_FOOD.getCode() != null ? SELECTED_FOOD.getCode() : "");
			json.put("hobbyCode1", SELECTED_HOBBY1.getCode() != null ? SELECTED_HOBBY1.getCode() : "");
			json.put("hobbyCode2", SELECTED_HOBBY2.getCode() != null ? SELECTED_HOBBY2.getCode() : "");
			json.put("hobbyCode3", SELECTED_HOBBY3.getCode() != null ? SELECTED_HOBBY3.getCode() : "");
			json.put("musicPreferanceCode1", SELECTED_MUSIC1.getCode() != null ? SELECTED_MUSIC1.getCode() : "");
			json.put("musicPreferanceCode2", SELECTED_MUSIC2.getCode() != null ? SELECTED_MUSIC2.getCode() : "");
			json.put("musicPreferanceCode3", SELECTED_MUSIC3.getCode() != null ? SELECTED_MUSIC3.getCode() : "");
			json.put("favoriteCities", favoriteCities);
			json.put("isMarried", SELECTED_MARITAL_STATUS.getCode() != null ? SELECTED_MARITAL_STATUS.getCode() : "");

			// Splits yyyy-MM-dd at fixed offsets: year 0-4, month 5-7, day from 8. Any other
			// length, such as the "--" onResume builds from empty parts, stores three empty
			// strings.
			if(txtWeddingAnniversary.getText().toString().length() == 10){
				json.put("weddingAnniversaryDay", txtWeddingAnniversary.getText().toString().substring(8));
				json.put("weddingAnniversaryMonth", txtWeddingAnniversary.getText().toString().substring(5,7));
				json.put("weddingAnniversaryYear", txtWeddingAnniversary.getText().toString().substring(0,4));
			}else{
				json.put("weddingAnniversaryDay", "");
				json.put("weddingAnniversaryMonth", "");
				json.put("weddingAnniversaryYear", "");
			}

			// Unlike the fields above, an empty code is also written as "", and a null
			// SELECTED_JOB is tolerated.
			if(SELECTED_JOB!= null && !StringUtil.isEmpty(SELECTED_JOB.getCode())){
				json.put("jobTitleCode", SELECTED_JOB.getCode());
			}else{
				json.put("jobTitleCode", "");
			}

			if(SELECTED_JOB_SECTOR != null && !StringUtil.isEmpty(SELECTED_JOB_SECTOR.getCode())){
				json.put("industryCode", SELECTED_JOB_SECTOR.getCode());
			}else{
				json.put("industryCode", "");
			}

			// Written on every save, so these three keys always hold these fixed values, whatever
			// an earlier step stored.
			json.put("childCount", "");
			json.put("educationCode", "");
			json.put("shareMembersData", "false");

			// Encrypted with the same resource seed and key that onResume and the submit path read
			// back.
			ProjectPreferences.SavePreferencesString(getApplicationContext(), "create_member", Crypto.encrypt(activity.getString(R.string.crypto_seed), json.toString()));
		}catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The back key saves the draft before the default handling runs, so choices made here are
	 * stored when the user leaves this way.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			parameterTransferToMemory();

			break;
		default:
			break;
		}

		// Returning super's result keeps the platform's normal back behaviour after the save.
		return super.onKeyDown(keyCode, event);
	}
}
