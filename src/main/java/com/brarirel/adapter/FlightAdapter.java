/*
 * List adapter for flights. Each cell_flight row gets two images and one text line made of flight
 * number, origin-destination and a date formatted by Converter. All three views are sized as
 * fractions of a 640-unit-wide design scaled to the screen width read in the constructor.
 */
package com.brarirel.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarirel.activity.R;
import com.brarirel.model.Flight;
import com.brarirel.util.Converter;

import java.util.List;

public class FlightAdapter extends BaseAdapter {
	private static LayoutInflater inflater = null;
	Activity activity;
	List<Flight> data;
	Display display;
	Typeface font;
	int height, width;

	public FlightAdapter(Activity context, List<Flight> data) {
		this.activity = context;
		this.data = data;
		font = Typeface.createFromAsset(context.getAssets(), "Aller.ttf");
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		display = context.getWindowManager().getDefaultDisplay();
		height = display.getHeight();
		width = display.getWidth();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getItem and getView are then never asked for a
		// position.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Flight obj = data.get(position);
		View myrow = convertView;
		if (convertView == null) {
			myrow = inflater.inflate(R.layout.cell_flight, null);
		}

		ImageView img1 = (ImageView) myrow.findViewById(R.id.img1);
		ImageView img2 = (ImageView) myrow.findViewById(R.id.img2);
		TextView txtFlight = (TextView) myrow.findViewById(R.id.txtFlight);
		
		txtFlight.setTypeface(font);
		// The text reads "<number> <origin>-<destination> <formatted date>", with single spaces
		// and a hyphen between the airports.
		txtFlight.setText(obj.getFlightNumber() + " " + obj.getOrigin() + "-" + obj.getDestination() + " " + Converter.formatFlightDate( activity, obj.getActivityDate() ) );
		
		LinearLayout.LayoutParams lpImg1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The widths 88, 70 and 376 add up to 534 of 640 units, and all three heights are 99
		// units. For w = 1080 the widths come to 148, 118 and 634 and the height to 167.
		// Multiplying before dividing keeps integer rounding to the last step.
		lpImg1.width = (88 * width / 640);
		lpImg1.height = (99 * width / 640);
		img1.setLayoutParams(lpImg1);
		
		LinearLayout.LayoutParams lpImg2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpImg2.width = (70 * width / 640);
		lpImg2.height = (99 * width / 640);
		img2.setLayoutParams(lpImg2);
		
		LinearLayout.LayoutParams lpTxt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpTxt.width = (376 * width / 640);
		lpTxt.height = (99 * width / 640);
		txtFlight.setLayoutParams(lpTxt);
		
		return myrow;
	}
}
