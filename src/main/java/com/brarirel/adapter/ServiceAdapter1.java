/*
 * List adapter for the first tab that shows each Service name in a cell_tab1 row. It highlights
 * the row whose position equals the static ServiceActivity.SELECTED_INDEX.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarirel.activity.R;
import com.brarirel.activity.ServiceActivity;
import com.brarirel.model.Service;

import java.util.List;

public class ServiceAdapter1 extends BaseAdapter {
	/**
	 * The inflater is static and shared by every instance, and the newest constructor call
	 * replaces it.
	 */
	private static LayoutInflater inflater = null;
	Activity activity;
	List<Service> data;
	Display display;
	int height, width, selectedIndex = 0;
	Typeface font, fontBold;

	public ServiceAdapter1(Activity context, List<Service> data) {
		this.activity = context;
		this.data = data;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		display = context.getWindowManager().getDefaultDisplay();
		height = display.getHeight();
		width = display.getWidth();
		font = Typeface.createFromAsset(context.getAssets(), "Aller.ttf");
		fontBold = Typeface.createFromAsset(context.getAssets(), "Aller Bold.ttf");
	}

	@Override
	public int getCount() {
		// data must not be null, since size is read directly.
		return data.size();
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
		Service obj = data.get(position);
		View myrow = convertView;
		if (convertView == null) {
			myrow = inflater.inflate(R.layout.cell_tab1, null);
		}

		TextView txtName = (TextView) myrow.findViewById(R.id.txtName);
		txtName.setTypeface(font);
		txtName.setText(obj.getName());
		
		RelativeLayout rl = (RelativeLayout) myrow.findViewById(R.id.rl);
		// The highlight comes from the static ServiceActivity.SELECTED_INDEX, and a new value
		// shows only when getView runs again. Both branches set the background, so a recycled row
		// never keeps an old highlight.
		if( position == ServiceActivity.SELECTED_INDEX)
			rl.setBackgroundResource( R.drawable.btn_tab1_over );
		else
			rl.setBackgroundResource( R.drawable.selector_btn_tab1 );
		
		return myrow;
	}
}
