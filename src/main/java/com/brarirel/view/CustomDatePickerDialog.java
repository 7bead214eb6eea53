package com.brarirel.view;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

/**
 * A DatePickerDialog that opens on the latest date and lets no date before the earliest or after
 * the latest be picked (both days included). Months count from 0, as in Calendar.
 */
public class CustomDatePickerDialog extends DatePickerDialog {

	public CustomDatePickerDialog(Context context, OnDateSetListener callBack,
			int minYear, int minMonth, int minDay,
			int maxYear, int maxMonth, int maxDay) {
		super(context, callBack, maxYear, maxMonth, maxDay);

		Calendar min = Calendar.getInstance();
		min.clear();
		min.set(minYear, minMonth, minDay, 0, 0, 0);

		Calendar max = Calendar.getInstance();
		max.clear();
		max.set(maxYear, maxMonth, maxDay, 23, 59, 59);

		getDatePicker().setMinDate(min.getTimeInMillis());
		getDatePicker().setMaxDate(max.getTimeInMillis());
	}

}
