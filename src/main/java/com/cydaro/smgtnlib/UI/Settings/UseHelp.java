/*
 * Shows the usage help screen from its layout, makes the title bar's back button visible so that
 * tapping it closes this activity, and sets the title text to the use help label.
 */
package com.cydaro.smgtnlib.UI.Settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;

public class UseHelp extends BaseActivity {
	@Override
	public void onCreate(Bundle savedBd) {
		super.onCreate(savedBd);
		setContentView(R.layout.smart_garden_settings_use_help);
		
		//设置返回按钮
		Button title_back_btn = findViewById(R.id.title_btn_back);
		title_back_btn.setVisibility(View.VISIBLE);
		title_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UseHelp.this.finish();
			}
		});
		
		//设置标题栏的标题
		TextView title_text = findViewById(R.id.title_text);
		title_text.setText(R.string.settings_label_use_help);
	}
}
