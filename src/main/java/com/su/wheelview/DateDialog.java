/*
 * A platform Dialog that can hold a DateWheelDialog and passes year, month and day reads on to it,
 * giving 0 for each when none is held.
 */
package com.su.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class DateDialog extends Dialog {

	private DateWheelDialog root;
	
	public DateDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Only this constructor sets root, so dialogs built any other way return 0 from all three
	 * getters.
	 */
	public DateDialog(Context context, int theme, DateWheelDialog root) {
		this(context, theme);
		this.root = root;
	}
	
	protected DateDialog(Context context, boolean cancelable, 
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public DateDialog(Context context) {
		super(context);
	}

	public DateWheelDialog getRoot() {
		return root;
	}
	
	public int getYear() {
		return root != null ? root.getYear() : 0;
	}

	public int getMonth() {
		return root != null ? root.getMonth() : 0;
	}

	public int getDay() {
		return root != null ? root.getDay() : 0;
	}
}
