/*
 * Shows the about screen. onCreate inflates the layout, shows the shared title bar's back button
 * and wires it to close the activity, sets the title, and fills the version line from a label
 * string plus getVersionName.
 */
package com.cydaro.smgtnlib.UI.Settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;

public class AboutUs extends BaseActivity{

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedBd) {
		super.onCreate(savedBd);
		setContentView(R.layout.smart_garden_settings_about_us);
		
		Button title_back_btn = findViewById(R.id.title_btn_back);
		
		title_back_btn.setVisibility(View.VISIBLE);
		title_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutUs.this.finish();
			}
		});
		
		TextView title_text = findViewById(R.id.title_text);
		title_text.setText(R.string.settings_label_about_us);
		
		TextView version_text = findViewById(R.id.version_text);
		// The label and the inherited getVersionName result are joined with a single space.
		version_text.setText(getString(R.string.system_settings_about_us_version) + " " + getVersionName());
		
	}
}
