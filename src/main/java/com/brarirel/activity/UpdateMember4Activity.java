/*
 * Runs one step of a member-profile update: travel and lifestyle preferences such as seat, meal,
 * hobbies, music, cities, marital status, wedding anniversary, profession and job sector. onCreate
 * builds the dialog item lists from the lookup map shared by UpdateMember1Activity, binds the
 * views, sizes them from the screen and then preselects the values stored in the member-details
 * preference. Each picker dialog writes its choice into a static SELECTED_* field and the matching
 * text view. On submit, parameterTransferToMemory merges those choices into the encrypted
 * "update_member" draft and saves it back. The click handler then decrypts the draft again and
 * AsyncUpdateMember sends it through WS.updateMember, showing a progress dialog until the result
 * dialog appears.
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
import android.view.View;
import android.view.Window;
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
import com.brarirel.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMember4Activity extends Activity{
	Activity activity;
	RelativeLayout imgHeader;
	ScrollView scr;
	LinearLayout llParent;
	Typeface font;
	private Crypto crypto;
	WS ws;
	/**
	 * Screen size in pixels, read in onCreate; h has the status bar height subtracted, and
	 * setLayoutParam scales views from both values.
	 */
	int h,w,areaHeight; 
	int statuHeight;
	
	TextView txtBeMember,txtBeOurMember,txtGeneralInfo,txtSeatPreference,txtFoodPreference,txtHobbies,txtHobby1,txtHobby2,txtHobby3;
	TextView txtMusicPreference,txtMusic1,txtMusic2,txtMusic3,txtCityPreference,txtCity1,txtCity2,txtCity3,txtMaritalStatus;
	TextView txtWeddingAnniversary,txtProfession,txtJobSector,txtFfPrograms;
	Toast toast;
	
	ProgressDialog pdialog;
	
	
	/**
	 * Each *ListStr holds the display names of the GeneralObject list beside it, in the same
	 * order, so a dialog position indexes straight into the object list.
	 */
	List<String> seatListStr,foodListStr,hobbyListStr,musicListStr,cityListStr,maritalStatusListStr,jobListStr,jobSectorListStr;
	List<GeneralObject> seatList,foodList,hobbyList,musicList,cityList,maritalStatusList,jobList,jobSectorList;
	/**
	 * Current picks, one per field; onCreate replaces each with a fresh GeneralObject so choices
	 * from an earlier visit do not carry over, and parameterTransferToMemory reads them on submit.
	 */
	public static GeneralObject SELECTED_SEAT,SELECTED_FOOD,SELECTED_HOBBY1,SELECTED_HOBBY2,SELECTED_HOBBY3,SELECTED_MUSIC1,SELECTED_MUSIC2;
	public static GeneralObject SELECTED_MUSIC3,SELECTED_CITY1,SELECTED_CITY2,SELECTED_CITY3,SELECTED_MARITAL_STATUS,SELECTED_JOB,SELECTED_JOB_SECTOR;
	
	/**
	 * Dialog item arrays built by setInitialParams; an array stays null when its lookup list is
	 * missing from the map.
	 */
	CharSequence[] itemsSeat,itemsFood,itemsHobby,itemsMusic,itemsCity,itemsMaritalStatus,itemsJob,itemsJobSector;
	
	/**
	 * Set to today's date each time the anniversary picker opens; they are the picker's starting
	 * date.
	 */
	int mYear;
    int mMonth;
    int mDay;
    
    /**
     * This is the source for preselection in setInitParams. If the stored text is not valid JSON,
     * jsonObject is empty and nothing is preselected.
     */
    String memberDetail = "";
    JSONObject jsonObject = null;
	
	/**
	 * The same lookup map object that UpdateMember1Activity.MAP refers to, keyed by "seatList",
	 * "mealList", "hobbyList", "musicList", "cityList", "maritalStatusList", "jobList" and
	 * "industryList".
	 */
	Map<String, Object> map;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// requestWindowFeature has to run before setContentView, or the platform rejects the
    	// request.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_member4);
        
        
        crypto = new Crypto();
        ws = new WS();
        activity = this;
        
        memberDetail = ProjectPreferences.LoadPreferencesString(this.getApplicationContext(), Util.MEMBER_DETAILS);
		try {
			jsonObject = new JSONObject(memberDetail);
		} catch (JSONException e) {
			jsonObject = new JSONObject();
			e.printStackTrace();
		}
        
		// Decrypts the shared draft of the whole update form; if decryption throws, userInfo stays
		// null and json becomes an empty object below.
		String userInfo = null;
		try {
			userInfo = Crypto.decrypt(activity.getString(R.string.crypto_seed),
		               ProjectPreferences.LoadPreferencesString(getApplicationContext(), "update_member"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Nothing reads json before parameterTransferToMemory replaces it with a fresh decrypt
		// before each submit.
		try {
			if(!StringUtil.isEmpty(userInfo))
				json = new JSONObject(userInfo);
			else
				json = new JSONObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	       
        // Every text view set up in init uses this font, so it has to be loaded before init runs.
        font=Typeface.createFromAsset(getAssets(), "Aller.ttf");
        
        // Needs UpdateMember1Activity to have filled MAP; when it is null, setInitialParams leaves
        // every list empty.
        map = UpdateMember1Activity.MAP;
       
        
        // The selection fields are static and outlive this instance, so they are reset on every
        // creation; an unpicked field keeps its new object, and its code is sent as an empty
        // string when it is null.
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
        
        
        // Full display size; the status bar height is removed from h below so layout ratios apply
        // to the usable area.
        Display display = getWindowManager().getDefaultDisplay(); 
	    h = display.getHeight();
	    w = display.getWidth();
	    
	    statuHeight = getStatusBarHeight();
	    h -=  statuHeight;
        
	    // Order matters: item lists first, then view lookup, then sizing, and preselection last
	    // because it writes into the text views that init finds.
	    setInitialParams();
	    init();
        setLayoutParam();
        setInitParams();
    }
	
	// Preselects the member's stored choices from the member details.
	public void setInitParams(){
		// Each block runs only when the member details contain that key, matches the stored code
		// against the lookup list and, on a hit, sets both the selection field and its text view.
		try {
			if(jsonObject.has("D_OUT_SEAT_PREF")){
				seatList = (List<GeneralObject>) map.get("seatList");
				String code = jsonObject.getString("D_OUT_SEAT_PREF");
				if(seatList!=null){
					for(int i=0;i<seatList.size();i++){
						// Seat codes match by prefix, unlike the exact matches below: a stored
						// "W1" selects an entry coded "W". The first entry in list order that
						// matches wins.
						if(code.startsWith(seatList.get(i).getCode())){
							SELECTED_SEAT = seatList.get(i);
							txtSeatPreference.setText(SELECTED_SEAT.getName());
							break;
						}
					}
				}
			}
			
			if(jsonObject.has("D_OUT_ MEAL_PREF")){
				foodList = (List<GeneralObject>) map.get("mealList");
				String code = jsonObject.getString("D_OUT_ MEAL_PREF");
				if(foodList!=null){
					for(int i=0;i<foodList.size();i++){
						if(code.equals(foodList.get(i).getCode())){
							SELECTED_FOOD = foodList.get(i);
							txtFoodPreference.setText(SELECTED_FOOD.getName());
							break;
						}
					}
				}
			}
			
			if(jsonObject.has("D_OUT_HOBBY1")){
				hobbyList = (List<GeneralObject>) map.get("hobbyList");
				String code = jsonObject.getString("D_OUT_HOBBY1");
				if(hobbyList!=null){
					for(int i=0;i<hobbyList.size();i++){
						if(hobbyList.get(i).getCode().equals(code)){
							SELECTED_HOBBY1 = hobbyList.get(i);
							txtHobby1.setText(SELECTED_HOBBY1.getName());
							break;
						}
					}
				}
			}
			// No fresh map lookup here: hobbyList keeps the list from setInitialParams or from the
			// HOBBY1 block above.
			if(jsonObject.has("D_OUT_HOBBY2")){
				String code = jsonObject.getString("D_OUT_HOBBY2");
				if(hobbyList!=null){
					for(int i=0;i<hobbyList.size();i++){
						if(hobbyList.get(i).getCode().equals(code)){
							SELECTED_HOBBY2 = hobbyList.get(i);
							txtHobby2.setText(SELECTED_HOBBY2.getName());
							break;
						}
					}
				}
			}
			if(jsonObject.has("D_OUT_HOBBY3")){
				String code = jsonObject.getString("D_OUT_HOBBY3");
				if(hobbyList!=null){
					for(int i=0;i<hobbyList.size();i++){
						if(hobbyList.get(i).getCode().equals(code)){
							SELECTED_HOBBY3 = hobbyList.get(i);
							txtHobby3.setText(SELECTED_HOBBY3.getName());
							break;
						}
					}
				}
			}
			
			if(jsonObject.has("D_OUT_MUSIC_PREF1")){
				musicList = (List<GeneralObject>) map.get("musicList");
				String code = jsonObject.getString("D_OUT_MUSIC_PREF1");
				if(musicList!=null){
					for(int i=0;i<musicList.size();i++){
						if(musicList.get(i).getCode().equals(code)){
							SELECTED_MUSIC1 = musicList.get(i);
							txtMusic1.setText(SELECTED_MUSIC1.getName());
							break;
						}
					}
				}
			}
			if(jsonObject.has("D_OUT_MUSIC_PREF2")){
				musicList = (List<GeneralObject>) map.get("musicList");
				String code = jsonObject.getString("D_OUT_MUSIC_PREF2");
				if(musicList!=null){
					for(int i=0;i<musicList.size();i++){
						if(musicList.get(i).getCode().equals(code)){
							SELECTED_MUSIC2 = musicList.get(i);
							txtMusic2.setText(SELECTED_MUSIC2.getName());
							break;
						}
					}
				}
			}
			if(jsonObject.has("D_OUT_MUSIC_PREF3")){
				musicList = (List<GeneralObject>) map.get("musicList");
				String code = jsonObject.getString("D_OUT_MUSIC_PREF3");
				if(musicList!=null){
					for(int i=0;i<musicList.size();i++){
						if(musicList.get(i).getCode().equals(code)){
							SELECTED_MUSIC3 = musicList.get(i);
							txtMusic3.setText(SELECTED_MUSIC3.getName());
							break;
						}
					}
				}
			}
			
			// City keys fill the three city slots in order; parameterTransferToMemory later joins
			// them into one comma-separated value.
			if(jsonObject.has("D_OUT_ PRIMARY_CITY1")){
				cityList = (List<GeneralObject>) map.get("cityList");
				String code = jsonObject.getString("D_OUT_ PRIMARY_CITY1");
				if(cityList!=null){
					for(int i=0;i<cityList.size();i++){
						if(cityList.get(i).getCode().equals(code)){
							SELECTED_CITY1 = cityList.get(i);
							txtCity1.setText(SELECTED_CITY1.getName());
							break;
						}
					}
				}
			}
			if(jsonObject.has("D_OUT_ PRIMARY_CITY2")){
				cityList = (List<GeneralObject>) map.get("cityList");
				String code = jsonObject.getString("D_OUT_ PRIMARY_CITY2");
				if(cityList!=null){
					for(int i=0;i<cityList.size();i++){
						if(cityList.get(i).getCode().equals(code)){
							SELECTED_CITY2 = cityList.get(i);
							txtCity2.setText(SELECTED_CITY2.getName());
							break;
						}
					}
				}
			}
			if(jsonObject.has("D_OUT_ PRIMARY_CITY3")){
				cityList = (List<GeneralObject>) map.get("cityList");
				String code = jsonObject.getString("D_OUT_ PRIMARY_CITY3");
				if(cityList!=null){
					for(int i=0;i<cityList.size();i++){
						if(cityList.get(i).getCode().equals(code)){
							SELECTED_CITY3 = cityList.get(i);
							txtCity3.setText(SELECTED_CITY3.getName());
							break;
						}
					}
				}
			}
			
			if(jsonObject.has("D_OUT_IS_MARRIED")){
				maritalStatusList = (List<GeneralObject>) map.get("maritalStatusList");
				String code = jsonObject.getString("D_OUT_IS_MARRIED");
				if(maritalStatusList!=null){
					for(int i=0;i<maritalStatusList.size();i++){
						if(maritalStatusList.get(i).getCode().equals(code)){
							SELECTED_MARITAL_STATUS = maritalStatusList.get(i);
							txtMaritalStatus.setText(SELECTED_MARITAL_STATUS.getName());
							break;
						}
					}
				}
			}
			
			// The job sector reads the "industryList" lookup; the profession list has no block
			// here, so it starts unselected.
			if(jsonObject.has("D_OUT_JOB_INDUSTRY_CODE")){
				jobSectorList = (List<GeneralObject>) map.get("industryList");
				String code = jsonObject.getString("D_OUT_JOB_INDUSTRY_CODE");
				if(jobSectorList!=null){
					for(int i=0;i<jobSectorList.size();i++){
						if(jobSectorList.get(i).getCode().equals(code)){
							SELECTED_JOB_SECTOR = jobSectorList.get(i);
							txtJobSector.setText(SELECTED_JOB_SECTOR.getName());
							break;
						}
					}
				}
				
			}
		} catch (JSONException e) {
			// A JSONException in any block skips all the blocks after it, leaving those fields at
			// their reset values.
			e.printStackTrace();
		}
		
		
	}
	
	// Builds the dialog item lists from the shared lookup map.
	public void setInitialParams(){
		// Each group repeats one pattern: start from empty lists, take the map's list when a map
		// exists, and copy the names in order into the dialog array.
		seatList = new ArrayList<GeneralObject>();
		seatListStr = new ArrayList<String>();
		// A missing key leaves the list and its items array null; without a map both stay empty.
		// That list's dialog then has nothing to show.
		if(map!=null){
			seatList = (List<GeneralObject>) map.get("seatList");
		}
		if(seatList!=null){
			for(GeneralObject key : seatList){
	        	seatListStr.add(key.getName());
	        }
			// The array is built only when the list exists, so itemsSeat keeps its old value or
			// stays null otherwise.
			itemsSeat = seatListStr.toArray(new CharSequence[seatListStr.size()]);
		}
		
		foodList = new ArrayList<GeneralObject>();
		foodListStr = new ArrayList<String>();
		if(map!=null){
			foodList = (List<GeneralObject>) map.get("mealList");
		}
		if(foodList!=null){
			for(GeneralObject key : foodList){
	        	foodListStr.add(key.getName());
	        }
			itemsFood = foodListStr.toArray(new CharSequence[foodListStr.size()]);
		}
		
		hobbyList = new ArrayList<GeneralObject>();
		hobbyListStr = new ArrayList<String>();
		if(map!=null){
			hobbyList = (List<GeneralObject>) map.get("hobbyList");
		}
		if(hobbyList!=null){
			for(GeneralObject key : hobbyList){
	        	hobbyListStr.add(key.getName());
	        }
			itemsHobby = hobbyListStr.toArray(new CharSequence[hobbyListStr.size()]);
		}
		
		musicList = new ArrayList<GeneralObject>();
		musicListStr = new ArrayList<String>();
		if(map!=null){
			musicList = (List<GeneralObject>) map.get("musicList");
		}
		if(musicList!=null){
			for(GeneralObject key : musicList){
	        	musicListStr.add(key.getName());
	        }
			itemsMusic = musicListStr.toArray(new CharSequence[musicListStr.size()]);
		}
		
		cityList = new ArrayList<GeneralObject>();
		cityListStr = new ArrayList<String>();
		if(map!=null){
			cityList = (List<GeneralObject>) map.get("cityList");
		}
		if(cityList!=null){
			for(GeneralObject key : cityList){
	        	cityListStr.add(key.getName());
	        }
			itemsCity = cityListStr.toArray(new CharSequence[cityListStr.size()]);
		}
		
		maritalStatusList = new ArrayList<GeneralObject>();
		maritalStatusListStr = new ArrayList<String>();
		if(map!=null){
			maritalStatusList = (List<GeneralObject>) map.get("maritalStatusList");
		}
		if(maritalStatusList!=null){
			for(GeneralObject key : maritalStatusList){
	        	maritalStatusListStr.add(key.getName());
	        }
			itemsMaritalStatus = maritalStatusListStr.toArray(new CharSequence[maritalStatusListStr.size()]);
		}
		
		jobList = new ArrayList<GeneralObject>();
		jobListStr = new ArrayList<String>();
		if(map!=null){
			jobList = (List<GeneralObject>) map.get("jobList");
		}
		if(jobList!=null){
			for(GeneralObject key : jobList){
	        	jobListStr.add(key.getName());
	        }
			itemsJob = jobListStr.toArray(new CharSequence[jobListStr.size()]);
		}
		
		jobSectorList = new ArrayList<GeneralObject>();
		jobSectorListStr = new ArrayList<String>();
		if(map!=null){
			jobSectorList = (List<GeneralObject>) map.get("industryList");
		}
		if(jobSectorList!=null){
			for(GeneralObject key : jobSectorList){
	        	jobSectorListStr.add(key.getName());
	        }
			itemsJobSector = jobSectorListStr.toArray(new CharSequence[jobSectorListStr.size()]);
		}
		
	}
    
	/**
	 * Binds each view, applies the shared font and routes clicks to the one listener; section
	 * headers such as txtHobbies also get the listener, but the switch has no case for them, so
	 * their clicks do nothing.
	 */
	public void init(){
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
	
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches by view id: picker fields open their dialog, the anniversary field opens
			// a date picker, the programmes field opens another screen, and txtBeMember submits.
			switch(v.getId()){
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
				// overridePendingTransition has to follow startActivity directly to apply the
				// slide animation to this transition.
				// The programmes chosen there go into this update's draft.
				startActivity(new Intent(getApplicationContext(), FfProgramActivity.class).putExtra("draft", "update_member"));
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
				break;
			case R.id.txtBeMember:
				// Writes the current choices into the stored draft first, so the decrypt on the
				// next line sends them; if the merge fails, the older draft is sent unchanged.
				parameterTransferToMemory();
				
				
				try {
					// The draft is decrypted again here and passed as the task's only parameter; a
					// decryption failure is caught, and then no request is made and no progress
					// dialog appears.
					new AsyncUpdateMember().execute(Crypto.decrypt(activity.getString(R.string.crypto_seed),	ProjectPreferences.LoadPreferencesString(getApplicationContext(), "update_member")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			}
		}
	};
	
	public void setLayoutParam(){
		LinearLayout.LayoutParams lpImgHeader = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Header height is 82/960 of the usable height; for example, h = 1824 gives 149568 / 960 =
        // 155 px after integer division.
        lpImgHeader.height = h  * 82 / 960;
        imgHeader.setLayoutParams(lpImgHeader);
        
        
        LinearLayout.LayoutParams lpScr = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Scroll area is 7/8 of the width with a 1/16 left margin, which centres it; with w = 1080
        // that is 945 px wide and 67 px in.
        lpScr.width = w  * 7 / 8;
        lpScr.topMargin = 15;
        lpScr.leftMargin = w/16;
        scr.setLayoutParams(lpScr);
        
        LinearLayout.LayoutParams lpTxtBeMember = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpTxtBeMember.width = w  * 7/8;
        lpTxtBeMember.topMargin = 15;
        lpTxtBeMember.bottomMargin = 25;
        // Submit button height keeps a 45:221 ratio to three quarters of the width: w = 1080 gives
        // 810 * 45 / 221 = 164 px.
        lpTxtBeMember.height = ((w* 3/4) * 45) / 221;
        txtBeMember.setLayoutParams(lpTxtBeMember);
        
        llParent.setPadding(15, 15, 15, 15);
	}
	
	public void dialogShow(){
    	// Kept in pdialog so onPostExecute and onDestroy can dismiss it; it is not cancelable, so
    	// the user cannot close it while the request runs.
    	pdialog = ProgressDialog.show(this, getString(R.string.progress), getString(R.string.please_wait));
    	pdialog.setCancelable(false);
		pdialog.show();
    }
	
	public int getStatusBarHeight() { 
	      int result = 0;
	      // Looks up the platform's status-bar dimension by name; if it is not found, the id is 0
	      // and the height counts as 0.
	      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) {
	          result = getResources().getDimensionPixelSize(resourceId);
	      } 
	      return result;
	}

	@Override
	protected void onDestroy() {
		// A loading dialog still showing goes with the screen (a rotation while loading).
		if (pdialog != null)
			pdialog.dismiss();
		super.onDestroy();
	}
	
	public void showSeatListDialog(){
		// No item starts checked (-1), and the null item listener means a tap only checks a row;
		// OK reads the checked row, and cancelling keeps the earlier choice.
		new AlertDialog.Builder(this).setSingleChoiceItems(itemsSeat, -1, null)
	    .setTitle(getString(R.string.seat_preference))
	    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            if (((AlertDialog) dialog).getListView() != null) {
	                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
	                if (selectedPosition != ListView.INVALID_POSITION) {
	                	// itemsSeat was built from seatList in the same order, so the same
	                	// position gives both the name and the object.
	                	txtSeatPreference.setText(itemsSeat[selectedPosition].toString());
	                	SELECTED_SEAT = seatList.get(selectedPosition);
	                }
	            }
	                
	        }
	    }).show();
	}
	
	public void showFoodListDialog(){
		// Same pattern as the seat dialog, over the meal list.
		new AlertDialog.Builder(this).setSingleChoiceItems(itemsFood, -1, null)
	    .setTitle(getString(R.string.food_preference))
	    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            if (((AlertDialog) dialog).getListView() != null) {
	                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
	                if (selectedPosition != ListView.INVALID_POSITION) {
	                	txtFoodPreference.setText(itemsFood[selectedPosition].toString());
	                	SELECTED_FOOD = foodList.get(selectedPosition);
	                }
	            }
	                
	        }
	    }).show();
	}
	
	
	public void showHobbyList1Dialog(){
		// The three hobby dialogs share itemsHobby and differ only in which slot and text view
		// they fill; nothing stops the same hobby from being picked in several slots.
		new AlertDialog.Builder(this).setSingleChoiceItems(itemsHobby, -1, null)
	    .setTitle(getString(R.string.interests))
	    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            if (((AlertDialog) dialog).getListView() != null) {
	                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
	                if (selectedPosition != ListView.INVALID_POSITION) {
	                	txtHobby1.setText(itemsHobby[selectedPosition].toString());
	                	SELECTED_HOBBY1 = hobbyList.get(selectedPosition);
	                }
	            }
	                
	        }
	    }).show();
	}
	
	public void showHobbyList2Dialog(){
		new AlertDialog.Builder(this).setSingleChoiceItems(itemsHobby, -1, null)
	    .setTitle(getString(R.string.interests))
	    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            if (((AlertDialog) dialog).getListView() != null) {
	                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
	                if (selectedPosition != ListView.INVALID_POSITION) {
	                	txtHobby2.setText(itemsHobby[selectedPosition].toString());
	                	SELECTED_HOBBY2 = hobbyList.get(selectedPosition);
	                }
	            }
	                
	        }
	    }).show();
	}
	
	public void showHobbyList3Dialog(){
		new AlertDialog.Builder(this).setSingleChoiceItems(itemsHobby, -1, null)
	    .setTitle(getString(R.string.interests))
	    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            if (((AlertDialog) dialog).getListView() != null) {
	                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
	                if (selectedPosition != ListView.INVALID_POSITION) {
	                	txtHobby3.setText(itemsHobby[selectedPosition].toString());
	                	SELECTED_HOBBY3 = hobbyList.get(selectedPosition);
	                }
	            }
	                
	        }
	    }).show();
	}
	
	public void showMusicList1Dialog(){
		// The three music dialogs share itemsMusic and each fills its own slot.
		new AlertDialog.Builder(this).setSingleChoiceItems(itemsMusic, -1, null)
	    .setTitle(getString(R.string.music_preference))
	    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            if (((AlertDialog) dialog).getListView() != null) {
	                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
	                if (selectedPosition != ListView.INVALID_POSITION) {
	                	txtMusic1.setText(itemsMusic[selectedPosition].toString());
	                	SELECTED_MUSIC1 = musicList.get(selectedPosition);
	                }
	            }
	                
	        }
	    }).show();
	}
	
	public void showMusicList2Dialog(){
		new AlertDialog.Builder(this).setSingleChoiceItems(itemsMusic, -1, null)
	    .setTitle(getString(R.string.music_preference))
	    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            if (((AlertDialog) dialog).getListView() != null) {
	                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
	                if (selectedPosition != ListView.INVALID_POSITION) {
	                	txtMusic2.setText(itemsMusic[selectedPosition].toString());
	                	SELECTED_MUSIC2 = musicList.get(selectedPosition);
	                }
	            }
	                
	        }
	    }).show();
	}
	
	public void showMusicList3Dialog(){
		new AlertDialog.Builder(this).setSingleChoiceItems(itemsMusic, -1, null)
	    .setTitle(getString(R.string.music_preference))
	    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            if (((AlertDialog) dialog).getListView() != null) {
	                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
	                if (selectedPosition != ListView.INVALID_POSITION) {
	                	txtMusic3.setText(itemsMusic[selectedPosition].toString());
	                	SELECTED_MUSIC3 = musicList.get(selectedPosition);
	                }
	            }
	                
	        }
	    }).show();
	}
	
	public void showCityList1Dialog(){
		// The three city dialogs share itemsCity; an empty slot is left out of the comma-joined
		// city value on submit.
		new AlertDialog.Builder(this).setSingleChoiceItems(itemsCity, -1, null)
	    .setTitle(getString(R.string.city_preference))
	    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            if (((AlertDialog) dialog).getListView() != null) {
	                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
	                if (selectedPosition != ListView.INVALID_POSITION) {
	                	txtCity1.setText(itemsCity[selectedPosition].toString());
	                	SELECTED_CITY1 = cityList.get(selectedPosition);
	                }
	            }
	                
	        }
	    }).show();
	}
	
	public void showCityList2Dialog(){
		new AlertDialog.Builder(this).setSingleChoiceItems(itemsCity, -1, null)
	    .setTitle(getString(R.string.city_preference))
	    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            if (((AlertDialog) dialog).getListView() != null) {
	                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
	                if (selectedPosition != ListView.INVALID_POSITION) {
	                	txtCity2.setText(itemsCity[selectedPosition].toString());
	                	SELECTED_CITY2 = cityList.get(selectedPosition);
	                }
	            }
	                
	        }
	    }).show();
	}
	
	public void showCityList3Dialog(){
		new AlertDialog.Builder(this).setSingleChoiceItems(itemsCity, -1, null)
	    .setTitle(getString(R.string.city_preference))
	    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            if (((AlertDialog) dialog).getListView() != null) {
	                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
	                if (selectedPosition != ListView.INVALID_POSITION) {
	                	txtCity3.setText(itemsCity[selectedPosition].toString());
	                	SELECTED_CITY3 = cityList.get(selectedPosition);
	                }
	            }
	                
	        }
	    }).show();
	}
	
	public void showDatePicker(){
		// The picker opens on today's date each time, not on any date already shown.
		final Calendar mcurrentDate = Calendar.getInstance();
        mYear = mcurrentDate.get(Calendar.YEAR);
        mMonth = mcurrentDate.get(Calendar.MONTH);
        mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datepicker, int selectedyear,
					int selectedmonth, int selectedday) {
				
				// DatePicker months are zero-based, hence the +1; the text is later read by
				// position only when its length is 10, so it must keep the year-month-day shape
				// with dashes.
				txtWeddingAnniversary.setText(selectedyear + "-" + ProjectPreferences.fixDayOrMonth(String.valueOf(selectedmonth+1)) + "-" + ProjectPreferences.fixDayOrMonth(String.valueOf(selectedday)));
			}
		}, mYear, mMonth, mDay);
		mDatePicker.setTitle(getString(R.string.date_hint));
		mDatePicker.show();
	}
	
	// show marital status dialog
	public void showMaritalStatusDialog(){
		// Same single-choice pattern over the marital status list; the chosen code is sent as
		// "isMarried".
		new AlertDialog.Builder(this).setSingleChoiceItems(itemsMaritalStatus, -1, null)
	    .setTitle(getString(R.string.marital_status))
	    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            if (((AlertDialog) dialog).getListView() != null) {
	                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
	                if (selectedPosition != ListView.INVALID_POSITION) {
	                	txtMaritalStatus.setText(itemsMaritalStatus[selectedPosition].toString());
	                	SELECTED_MARITAL_STATUS = maritalStatusList.get(selectedPosition);
	                }
	            }
	                
	        }
	    }).show();
	}
	
	public void showJobDialog(){
		// Profession choices come from the "jobList" lookup and are sent as "jobTitleCode".
		new AlertDialog.Builder(this).setSingleChoiceItems(itemsJob, -1, null)
	    .setTitle(getString(R.string.profession))
	    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            if (((AlertDialog) dialog).getListView() != null) {
	                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
	                if (selectedPosition != ListView.INVALID_POSITION) {
	                	txtProfession.setText(itemsJob[selectedPosition].toString());
	                	SELECTED_JOB = jobList.get(selectedPosition);
	                }
	            }
	                
	        }
	    }).show();
	}
	
	public void showJobSectorDialog(){
		// Job sector choices come from the "industryList" lookup and are sent as "industryCode".
		new AlertDialog.Builder(this).setSingleChoiceItems(itemsJobSector, -1, null)
	    .setTitle(getString(R.string.job_sector))
	    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            if (((AlertDialog) dialog).getListView() != null) {
	                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
	                if (selectedPosition != ListView.INVALID_POSITION) {
	                	txtJobSector.setText(itemsJobSector[selectedPosition].toString());
	                	SELECTED_JOB_SECTOR = jobSectorList.get(selectedPosition);
	                }
	            }
	                
	        }
	    }).show();
	}
	
	/**
	 * Sends the decrypted update draft on a background thread; the progress dialog opens before
	 * the call, and onPostExecute closes it after choosing the result dialog.
	 */
	private class AsyncUpdateMember extends AsyncTask<String, Void, WsResponse>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogShow();
		}


		
		@Override
		protected WsResponse doInBackground(String... params) {
			WsResponse response = null;
			try {
				// Session id and device details come from preferences and go with the draft string
				// (params[0]); any exception leaves response null.
				response = ws.updateMember(getApplicationContext(), ProjectPreferences.LoadPreferencesString(getApplicationContext(), Util.SESSION_ID),
						ProjectPreferences.LoadPreferencesString(getApplicationContext(), "DEVICE"),
						ProjectPreferences.LoadPreferencesString(getApplicationContext(), "API"),
						ProjectPreferences.LoadPreferencesString(getApplicationContext(), "MODEL"),
						ProjectPreferences.LoadPreferencesString(getApplicationContext(), "VERSION"), params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return response;
		}
		
		@Override
		protected void onPostExecute(WsResponse result) {
			super.onPostExecute(result);
			
			
			// A null response or an empty result message shows the general error; code "00" shows
			// the success response; any other non-empty code shows the server's message; a message
			// with an empty code falls to the general error.
			if(result==null || StringUtil.isEmpty(result.getResultMessage())){
				ProjectPreferences.showMessageDialog(activity, getString(R.string.general_error), false);
			}
			
			else if(!StringUtil.isEmpty(result.getResultCode()) && result.getResultCode().equals("00")){
				ProjectPreferences.showCreateMemberResponse(activity, result.getResultMessage(), result.getResultCode());
			}
			else if(!StringUtil.isEmpty(result.getResultCode()) && !result.getResultCode().equals("00")){
				ProjectPreferences.showMessageDialog(activity, result.getResultMessage(), false);
			}
			else{
				ProjectPreferences.showMessageDialog(activity, getString(R.string.general_error), false);
			}
			
			// Dismissed after the result dialog is shown; pdialog is the one created in
			// onPreExecute for this request.
			pdialog.dismiss();
		}
		
	}
	
	/**
	 * The working copy of the update draft; parameterTransferToMemory rebuilds it from preferences
	 * on every submit.
	 */
	JSONObject json;
	

	/**
	 * Reads the encrypted draft, writes this step's fields into it and saves it encrypted under
	 * the same key, so the other steps' fields in the draft are kept.
	 */
	public void parameterTransferToMemory(){
		try {
			json = new JSONObject(Crypto.decrypt(activity.getString(R.string.crypto_seed),
		               ProjectPreferences.LoadPreferencesString(this.getApplicationContext(), "update_member")));
		
		
			String favoriteCities = "";
			// Joins the non-empty city codes with commas, skipping gaps: picks "A", none, "C" give
			// "A,C".
			if(SELECTED_CITY1!=null && !StringUtil.isEmpty(SELECTED_CITY1.getCode())){
				favoriteCities += SELECTED_CITY1.getCode() + ",";
			}
			if(SELECTED_CITY2!=null && !StringUtil.isEmpty(SELECTED_CITY2.getCode())){
				favoriteCities += SELECTED_CITY2.getCode() + ",";
			}
			if(SELECTED_CITY3!=null && !StringUtil.isEmpty(SELECTED_CITY3.getCode())){
				favoriteCities += SELECTED_CITY3.getCode();
			}
			// Only a trailing comma can be left, for example "A,B," when the third slot is empty,
			// which becomes "A,B".
			if(favoriteCities.endsWith(",")){
				favoriteCities = favoriteCities.substring(0, favoriteCities.lastIndexOf(","));
			}
			
			// A selection that was never set has a fresh object, and a null code is written as an
			// empty string.
			json.put("seatPreferanceCode", SELECTED_SEAT.getCode()!=null ? SELECTED_SEAT.getCode() : "");
			json.put("mealPreferanceCode", SELECTED_FOOD.getCode()!=null ? SELECTED_FOOD.getCode() : "");
			
			json.put("hobbyCode1", SELECTED_HOBBY1.getCode()!=null ? SELECTED_HOBBY1.getCode() : "");
			json.put("hobbyCode2", SELECTED_HOBBY2.getCode()!=null ? SELECTED_HOBBY2.getCode() : "");
			json.put("hobbyCode3", SELECTED_HOBBY3.getCode()!=null ? SELECTED_HOBBY3.getCode() : "");
			
			json.put("musicPreferanceCode1", SELECTED_MUSIC1.getCode()!=null ? SELECTED_MUSIC1.getCode() : "");
			json.put("musicPreferanceCode2", SELECTED_MUSIC2.getCode()!=null ? SELECTED_MUSIC2.getCode() : "");
			json.put("musicPreferanceCode3", SELECTED_MUSIC3.getCode()!=null ? SELECTED_MUSIC3.getCode() : "");
			
			json.put("favoriteCities", favoriteCities);
			json.put("isMarried", SELECTED_MARITAL_STATUS.getCode()!=null? SELECTED_MARITAL_STATUS.getCode() : "");
			
			// Date is "yyyy-MM-dd"; the substrings skip the "-" separators.
			if(txtWeddingAnniversary.getText().toString().length()==10){
				// For "yyyy-MM-dd", substring(8) is the day, 5 to 7 the month and 0 to 4 the year.
				json.put("weddingAnniversaryDay", txtWeddingAnniversary.getText().toString().substring(8));
				json.put("weddingAnniversaryMonth", txtWeddingAnniversary.getText().toString().substring(5,7));
				json.put("weddingAnniversaryYear", txtWeddingAnniversary.getText().toString().substring(0, 4));
			}
			// If date is not selected then send empty values.
			else{
				json.put("weddingAnniversaryDay", "");
				json.put("weddingAnniversaryMonth", "");
				json.put("weddingAnniversaryYear", "");
			}
			
			// These two test the object rather than its code, and onCreate has always set the
			// objects, so a null code goes straight to put; in org.json that removes the key
			// instead of writing an empty string.
			json.put("jobTitleCode", SELECTED_JOB!=null ? SELECTED_JOB.getCode() : "");
			json.put("industryCode", SELECTED_JOB_SECTOR!=null ? SELECTED_JOB_SECTOR.getCode() : "");
			
			
			// Fixed values that overwrite whatever the draft held for these keys.
			json.put("childCount", "");
			json.put("educationCode", "");
			json.put("shareMembersData", "false");
			
			
			// Saved encrypted under "update_member"; the submit click decrypts this key right
			// afterwards to build the request.
			ProjectPreferences.SavePreferencesString(this.getApplicationContext(), 
		               "update_member",
		               Crypto.encrypt(activity.getString(R.string.crypto_seed), json.toString()));
			
		} catch (JSONException e) {
			// On any failure the stored draft is left as it was, so the submit sends the previous
			// draft.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
}
