/*
 * Wires three NumberPicker wheels inside a DateDialog so a date can be picked within a year range
 * and read back. Create must run first: it looks up the wheels and seeds them from the
 * constructor's year, month and day, and until then the getters have no wheels to read. A change
 * to the year or month rereads both wheels and resets the day wheel's upper bound to that month's
 * length. The two buttons only forward to the caller's listeners, passing the positive or negative
 * button code.
 */
package com.su.wheelview;

import java.util.Calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.pelmero.time.R;

/**
 * Builds a DateDialog with year, month and day wheels. The month is 0-based, as in Time.month;
 * the day is the day of the month. The listeners get the dialog and dismiss it themselves.
 */
public class DateWheelDialog {

	private Context context;
	private int startYear, endYear;
	/**
	 * The starting date only, with month 0-based; after Create the wheels hold the current choice
	 * and these fields are never updated.
	 */
	private int year, month, day;
	/**
	 * Set by Create and null before it, so getYear, getMonth, getDay and updateDays all need
	 * Create to have run.
	 */
	private NumberPicker yearWheel, monthWheel, dayWheel;

	public DateWheelDialog(Context context, int startYear, int endYear, int year, int month, int day) {
		this.context = context;
		this.startYear = startYear;
		this.endYear = endYear;
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public DateDialog Create(String title, String okText, final DialogInterface.OnClickListener ok,
			String cancelText, final DialogInterface.OnClickListener cancel) {
		final DateDialog dialog = new DateDialog(context, R.style.Dialog, this);
		dialog.setContentView(R.layout.orders_selecttimedialog);
		dialog.setTitle(title);

		yearWheel = dialog.findViewById(R.id.year);
		monthWheel = dialog.findViewById(R.id.month);
		dayWheel = dialog.findViewById(R.id.day);
		yearWheel.setMinValue(startYear);
		yearWheel.setMaxValue(endYear);
		yearWheel.setValue(year);
		// The month wheel shows 1 to 12; getMonth gives it back 0-based.
		monthWheel.setMinValue(1);
		monthWheel.setMaxValue(12);
		monthWheel.setValue(month + 1);
		dayWheel.setMinValue(1);
		// Sets the day range from the seeded year and month before the day is set, so
		// setValue(day) is bounded by that month's length.
		updateDays();
		dayWheel.setValue(day);

		// Shared by the year and month wheels; the day wheel gets no listener because picking a
		// day cannot change the month's length.
		NumberPicker.OnValueChangeListener dateChanged = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		yearWheel.setOnValueChangedListener(dateChanged);
		monthWheel.setOnValueChangedListener(dateChanged);

		Button sure = dialog.findViewById(R.id.buttonsure);
		Button cancelButton = dialog.findViewById(R.id.buttoncancle);
		// A null text keeps whatever the layout gives the button.
		if (okText != null)
			sure.setText(okText);
		if (cancelText != null)
			cancelButton.setText(cancelText);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener the button does nothing at all, and does not even dismiss
				// the dialog, since only the listeners dismiss it.
				if (ok != null)
					ok.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancel != null)
					cancel.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
			}
		});
		return dialog;
	}

	/** Limits the day wheel to the length of the chosen month. */
	private void updateDays() {
		// clear() drops the current time fields so that only the year, the month and day 1 count.
		// Example: month wheel 2 gives getMonth 1, February, so the maximum is 28 or 29 depending
		// on the year.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(getYear(), getMonth(), 1);
		dayWheel.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public int getYear() {
		return yearWheel.getValue();
	}

	public int getMonth() {
		// Maps the wheel's 1 to 12 back to Calendar's 0 to 11.
		return monthWheel.getValue() - 1;
	}

	public int getDay() {
		return dayWheel.getValue();
	}
}
