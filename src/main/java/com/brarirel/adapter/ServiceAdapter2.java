/*
 * List adapter for the second tab that shows each Service name in a cell_tab2 row. The row
 * background depends on the item's last flag: selector_btn_tab2 when it is set, selector_btn_tab1
 * otherwise.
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
import com.brarirel.model.Service;

import java.util.List;

public class ServiceAdapter2 extends BaseAdapter {
	/**
	 * The inflater is static, so every instance uses the one from the latest constructor call.
	 */
	private static LayoutInflater inflater = null;
	Activity activity;
	List<Service> data;
	Display display;
	int height, width;
	Typeface font, fontBold;

	public ServiceAdapter2(Activity context, List<Service> data) {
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
		// The list must be non-null, since size and get are called on it directly.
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
		// A row is inflated only when none is recycled. Name, font and background are set on every
		// call.
		if (convertView == null) {
			myrow = inflater.inflate(R.layout.cell_tab2, null);
		}

		TextView txtName = (TextView) myrow.findViewById(R.id.txtName);
		txtName.setText(obj.getName());
		txtName.setTypeface(font);
		
		RelativeLayout rl = (RelativeLayout) myrow.findViewById(R.id.rl);
		// Both branches set a background, so a reused row never keeps the previous item's style.
		if( obj.getLast() )
			rl.setBackgroundResource( R.drawable.selector_btn_tab2 );
		else
			rl.setBackgroundResource( R.drawable.selector_btn_tab1 );
		
		return myrow;
	}
}
