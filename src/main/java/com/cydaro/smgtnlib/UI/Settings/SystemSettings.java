/*
 * Shows the system settings screen: three reminder checkboxes and the current notification sound.
 * onCreate reads the saved ringtone name and falls back to the follow-system label when it is
 * empty, then initView loads each checkbox from SettingsPrefs. Every checkbox change is written
 * straight to SettingsPrefs through onCheckedChanged. Tapping the ringtone row starts
 * SelectRingTone for a result, and onActivityResult refreshes the label from the returned name.
 */
package com.cydaro.smgtnlib.UI.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;
import com.cydaro.smgtnlib.UI.Notification.MessageNotification;
import com.cydaro.smgtnlib.data.ShP.SettingsPrefs;

public class SystemSettings extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	
	/**
	 * This request code is passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int SELECT_RINGTONE_REQUEST = 0;
	
	private CheckBox admission_reminder_checkbox;
	private CheckBox new_comment_reminder_checkbox;
	
	private CheckBox prevent_disturb_checkbox;
	private TextView current_ringtone;
	
	private String curSelectRingtoneName;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedBd) {
		super.onCreate(savedBd);
		setContentView(R.layout.smart_garden_settings_system_settings);
		
		Button title_back_btn = findViewById(R.id.title_btn_back);
		
		title_back_btn.setVisibility(View.VISIBLE);
		title_back_btn.setOnClickListener(this);
		
		TextView title_text = findViewById(R.id.title_text);
		title_text.setText(R.string.settings_label_system_settings);
		
		// 获取当前存储的铃声
		curSelectRingtoneName = SettingsPrefs.getInstance().getRingtoneName();
		if(isEmptyStr(curSelectRingtoneName)) {
			curSelectRingtoneName = getString(R.string.system_settings_ringtone_follow_system);
		}
		
		initView();
		
	}
	
	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.title_btn_back) {
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a confirmed pick changes the label. Cancel or back from SelectRingTone returns
		// another result code and leaves the label alone.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case SELECT_RINGTONE_REQUEST:
					String newName = data.getStringExtra(SelectRingTone.SELECT_RINGTONE_NAME);
					
					// An empty name is what SelectRingTone returns for its follow-system row, so
					// it maps to the follow-system label.
					if(!isEmptyStr(newName)) {
						curSelectRingtoneName = newName;
					} else {
						curSelectRingtoneName = getString(R.string.system_settings_ringtone_follow_system);
					}
					current_ringtone.setText(curSelectRingtoneName);
					break;
				default:
					break;
			} 
		}
	}
	
	private void initView() {
		
		SettingsPrefs settings = SettingsPrefs.getInstance();
		boolean admission_reminder_default = settings.getAdmissionReminder();
		boolean new_comment_reminder_default = settings.getNewMessageReminder();
		boolean prevent_disturb_default = settings.getPreventDisturb();
		
		admission_reminder_checkbox = findViewById(R.id.admission_reminder_checkbox);
		new_comment_reminder_checkbox = findViewById(R.id.new_comment_reminder_checkbox);
		prevent_disturb_checkbox = findViewById(R.id.prevent_disturb_checkbox);
		current_ringtone = findViewById(R.id.current_ringtone);
		
		// The checkboxes are set from prefs before their listeners are attached, so this initial
		// setChecked does not write the same values back.
		admission_reminder_checkbox.setChecked(admission_reminder_default);
		new_comment_reminder_checkbox.setChecked(new_comment_reminder_default);
		prevent_disturb_checkbox.setChecked(prevent_disturb_default);
		admission_reminder_checkbox.setOnCheckedChangeListener(this);
		new_comment_reminder_checkbox.setOnCheckedChangeListener(this);
		prevent_disturb_checkbox.setOnCheckedChangeListener(this);
		
		current_ringtone.setText(curSelectRingtoneName);
	}
	
	/**
	 * Returns the name that MessageNotification.getRingtoneName derives from the stored ringtone
	 * setting.
	 */
	public String getCurRingtoneName(){
		return MessageNotification.getRingtoneName(SettingsPrefs.getInstance().getRingtone());
	}
	
	public void onSelectRingtoneClick(View v) {
		Intent selectRingtoneIntent = new Intent(SystemSettings.this, SelectRingTone.class);
		startActivityForResult(selectRingtoneIntent, SELECT_RINGTONE_REQUEST);
		
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The changed box is identified by reference. Each change is saved at once, with no
		// separate save step.
		if(buttonView == admission_reminder_checkbox) {
			SettingsPrefs.getInstance().setAdmissionReminder(isChecked);
		} else if(buttonView == prevent_disturb_checkbox) {
			SettingsPrefs.getInstance().setPreventDisturb(isChecked);
		} else if(buttonView == new_comment_reminder_checkbox) {
			SettingsPrefs.getInstance().setNewMessageReminder(isChecked);
		}
	}

}
