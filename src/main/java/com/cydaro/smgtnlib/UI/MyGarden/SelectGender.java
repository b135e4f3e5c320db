/*
 * Lets the user pick male or female and returns the code "M" or "F" under KEY_GENDER. The incoming
 * extra is the displayed label, not a code. An empty or unknown label starts as male. Only confirm
 * returns RESULT_OK; back and cancel just finish, so the caller makes no change.
 */
package com.cydaro.smgtnlib.UI.MyGarden;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;

public class SelectGender extends BaseActivity {
	public static final String KEY_GENDER = "SelectGender.key_gender";
	private RadioButton male_radio;
	private RadioButton female_radio;
	private String gender;
	private String female;
	private String male;
	private String genderCode;

	@Override
	public void onCreate(Bundle savedBd) {
		super.onCreate(savedBd);
		setContentView(R.layout.my_garden_select_gender);
		male_radio = findViewById(R.id.male_radio);
		female_radio = findViewById(R.id.female_radio);
		Intent intent = getIntent();
		gender = intent.getStringExtra(KEY_GENDER);
		male = getString(R.string.my_baby_gender_male);
		female = getString(R.string.my_baby_gender_female);
		// An empty label, or one that matches neither string resource, falls back to male.
		if (isEmptyStr(gender)) {
			gender = male;
		} else {
			if (gender.equals(male) || gender.equals(female)) {

			} else {
				gender = male;
			}
		}
		// genderCode must stay in step with gender, since only the code is returned.
		if (gender.equals(male)) {
			genderCode = "M";
		} else {
			genderCode = "F";
		}
		male_radio.setChecked(gender.equals(male));
		female_radio.setChecked(gender.equals(female));
	}

	public void onTitleBackClick(final View view) {
		finish();
	}

	public void onMaleClick(View v) {
		gender = male;
		genderCode = "M";
		male_radio.setChecked(true);
		female_radio.setChecked(false);
	}

	public void onFemaleClick(View v) {
		gender = female;
		genderCode = "F";
		male_radio.setChecked(false);
		female_radio.setChecked(true);
	}

	public void onCancelClick(View v) {
		finish();
	}

	/**
	 * Sends the code, not the label, which is why the caller compares it with its stored gender
	 * code.
	 */
	public void onConfirmClick(View v) {
		Intent intent = new Intent();
		intent.putExtra(KEY_GENDER, genderCode);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
