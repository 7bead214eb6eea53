/*
 * List adapter that fills a cell_airport row for each Airport with its city name and airport name.
 * It reuses the recycled row when the list passes one in.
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
import android.widget.TextView;

import com.brarirel.activity.R;
import com.brarirel.model.Airport;

import java.util.List;

public class AirportAdapter extends BaseAdapter {
	/**
	 * The inflater is static, so each new adapter overwrites the one used by every instance.
	 */
	private static LayoutInflater inflater = null;
	Activity activity;
	List<Airport> data;
	Typeface font;
	Display display;
	int height, width;

	public AirportAdapter(Activity context, List<Airport> data) {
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
		// data must not be null here, or in getItem and getView.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Airport obj = data.get(position);
		View myrow = convertView;
		// A row is inflated only when none is recycled. Both texts are set on every call, so a
		// reused row shows the current airport.
		if (convertView == null) {
			myrow = inflater.inflate(R.layout.cell_airport, null);
		}

		TextView txtCity = (TextView) myrow.findViewById(R.id.txtCity);
		txtCity.setText(obj.getCityName());

		TextView txtAirport = (TextView) myrow.findViewById(R.id.txtAirport);
		txtAirport.setText(obj.getName());

		return myrow;
	}
}
