/*
 * Spinner selection listener for the app language. The selected position is used as an index into
 * ["TR", "EN"]. The chosen code is saved under Util.LANGUAGE and the matching Locale is applied
 * through ProjectPreferences. The settings layout is then set again on the activity.
 */
package com.brarirel.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.brarirel.activity.R;
import com.brarirel.activity.SettingsActivity;
import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LangOnItemSelectedListener implements AdapterView.OnItemSelectedListener
{
	private List<String> langs;
	private Activity activity;
	/**
	 * Only the Activity constructor fills activity and langs, and onItemSelected uses both.
	 */
	public LangOnItemSelectedListener()
	{
		
	}
	
	public LangOnItemSelectedListener( Activity activity )
	{
		this.activity = activity;
		langs = new ArrayList<String>();
		langs.add("TR");
		langs.add("EN");
	}

	public void onItemSelected(AdapterView parent, View view, int pos, long id)
	{
		Toast.makeText(parent.getContext(), "Selected Country : " + parent.getItemAtPosition(pos).toString(),
				Toast.LENGTH_SHORT).show();

		// pos indexes langs directly, so only positions 0 and 1 are valid. The spinner's order
		// must match TR then EN.
		ProjectPreferences.SavePreferencesString(activity.getApplicationContext(), Util.LANGUAGE, langs.get(pos) );
		
		if( langs.get(pos).equals("EN"))
		{
			// "EN" maps to English with region US. The locale is applied to the base context and
			// also kept in the static ProjectPreferences.locale.
			Locale l = new Locale( "en", "US" );
			ProjectPreferences.setLocale(l, activity.getBaseContext() );
			ProjectPreferences.locale = l;
			
			// The settings layout is set again after the locale change so that its views are built
			// from the current resources.
			activity.setContentView(R.layout.settings);
	        new Intent(activity.getApplicationContext(),SettingsActivity.class);
		}
		else if( langs.get(pos).equals("TR"))
		{
			// "TR" maps to Turkish with region TR, following the same steps as the English branch.
			Locale l = new Locale( "tr", "TR" );
			ProjectPreferences.setLocale(l, activity.getBaseContext() );
			ProjectPreferences.locale = l;
			
        	activity.setContentView(R.layout.settings);
	        new Intent(activity.getApplicationContext(),SettingsActivity.class);
		}
	}
	
	public void onNothingSelected(AdapterView<?> arg0)
	{
	}
}
