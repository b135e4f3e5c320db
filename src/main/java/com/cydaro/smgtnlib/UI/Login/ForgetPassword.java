/*
 * Shows the forgotten-password notice, whose visible back button closes the screen. onHotlineClick
 * places a phone call straight away through an ACTION_CALL intent rather than opening the dialer.
 */
package com.cydaro.smgtnlib.UI.Login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;

public class ForgetPassword extends BaseActivity{


	@Override
	public void onCreate(Bundle savedBd) {
		super.onCreate(savedBd);
		
		setContentView(R.layout.forget_password_notice);
		
		Button title_back_btn = findViewById(R.id.title_btn_back);
		title_back_btn.setVisibility(View.VISIBLE);
		title_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView title_text = findViewById(R.id.title_text);
		title_text.setText(R.string.forget_password_title);
		
		TextView view_hotline = findViewById(R.id.hotline_number);
		
		

	}
	
	/**
	 * Public and taking a View, which is the shape a layout's onClick attribute needs; onCreate
	 * attaches no listener to the hotline view itself.
	 */
	public void onHotlineClick(View v)
	{
		Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:4001234567"));
	    startActivity(intent);
	}
	
	
	
}
