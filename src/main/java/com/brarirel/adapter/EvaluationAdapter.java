/*
 * List adapter that shows each EvaluationCause's cause text in a cell_evaluation row. The text
 * uses the regular Aller font, and a row passed in by the list is reused.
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
import com.brarirel.model.EvaluationCause;

import java.util.List;

public class EvaluationAdapter extends BaseAdapter {
	/**
	 * The inflater is static and is replaced by the latest constructor call for all instances.
	 */
	private static LayoutInflater inflater = null;
	Activity activity;
	List<EvaluationCause> data;
	Display display;
	int height, width;
	Typeface font, fontBold;

	public EvaluationAdapter(Activity context, List<EvaluationCause> data) {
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
		EvaluationCause obj = data.get(position);
		View myrow = convertView;
		// A row is inflated only without a recycled view. Text and font are set each time, so
		// reused rows stay correct.
		if (convertView == null) {
			myrow = inflater.inflate(R.layout.cell_evaluation, null);
		}

		TextView txtName = (TextView) myrow.findViewById(R.id.txtName);
		// The font is reapplied on every bind, so a recycled row always shows the regular
		// typeface.
		txtName.setText(obj.getCause());
		txtName.setTypeface(font);

		return myrow;
	}
}
