/*
 * Shows a new-version prompt built from the launching intent's "version", "isForce" and "content"
 * extras, then closes with a result code that tells the caller whether the user chose to update or
 * ignore. onCreate must set the layout before initView, because initView looks up the title and
 * description views in it. Every exit path returns the launching intent itself as the result data.
 */
package com.cydaro.smgtnlib.UI.Version;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;

public class VersionUpdate extends BaseActivity{
	private TextView new_version_title, new_version_description;
	/**
	 * Result codes passed to setResult: the update button returns SELECT_UPDATE, and every other
	 * exit returns SELECT_IGNORE.
	 */
	public static final int SELECT_IGNORE = 2;
	public static final int SELECT_UPDATE = 1;
	public static final int REQUEST_UPDATE_REMIND = 0;
	private Intent mIntent;
	@Override
	public void onCreate(Bundle savedBd) {
		super.onCreate(savedBd);
		setContentView(R.layout.smart_garden_version_update);
		
		initView();
	}
	
	public void initView() {
		mIntent = getIntent();
		new_version_title = findViewById(R.id.new_version_title);
		new_version_description = findViewById(R.id.new_version_description);
		String version = mIntent.getStringExtra("version");
		boolean isForce = mIntent.getBooleanExtra("isForce", false);
		String content = mIntent.getStringExtra("content");
		// For example, version "1.2" gives the available-version text followed by "v1.2".
		String title =  getString(R.string.app_new_version_available)+  "v" +version;
		// A forced update only appends an extra notice to the title.
		if (isForce) {
			title += getString(R.string.app_new_version_forceupdate );
		}
		new_version_title.setText(title);
		new_version_description.setText(getString(R.string.app_new_version_note) + content);
	}
	
	public void onTitleBackClick(View v) {
		setResult(SELECT_IGNORE, mIntent);
		finish();
	}
	
	public void onUpdateClick(View v) {
		setResult(SELECT_UPDATE, mIntent);
		finish();
	}
	
	public void onGiveupClick(View v) {
		setResult(SELECT_IGNORE, mIntent);
		finish();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware back key counts as ignoring, as the title back and give-up buttons do, and
		// the event still goes on to super.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(SELECT_IGNORE, mIntent);
			finish();
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	

}
