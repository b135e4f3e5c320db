/*
 * Login screen that prefills saved credentials, checks that both fields are non-empty, hashes the
 * password and hands the name and hash to LoadingActivity with startActivityForResult.
 * onActivityResult then either saves the user name, clears the saved password and opens
 * GardenMain, or turns the returned code into a toast. OnResize keeps the form in view when the
 * layout gets shorter. mUserName and mPwd are set by login_mainsmgtn and read later by
 * popupLoginProgress and onActivityResult.
 */
package com.cydaro.smgtnlib.UI.Login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;
import com.cydaro.smgtnlib.UI.Customer.ResizeLayout;
import com.cydaro.smgtnlib.UI.Main.GardenMain;
import com.cydaro.smgtnlib.common.SmGtnClientApplication;
import com.cydaro.smgtnlib.data.ShP.UserPrefs;
import com.cydaro.smgtnlib.data.UserType;
import com.cydaro.smgtnlib.network.SGHttpBasePacket;
import com.cydaro.smgtnlib.util.Encode;
import com.cydaro.smgtnlib.util.SGAppLog;

import java.security.NoSuchAlgorithmException;

public class SmartGardenLogin extends BaseActivity implements
		ResizeLayout.OnResizeListener {

	private EditText mUser;
	private EditText mPassword;
	
	private ScrollView loginscroll;
	private int resizeScrollTo;
	/**
	 * The request code and the success result are both 1; onActivityResult compares them against
	 * different arguments, so the equal values do not clash.
	 */
	public static final int SMGNT_LOGINREQUEST_PROGRESS = 1;
	public static final int SMGNT_LOGIN_SUCCESS = 1;
	
	/**
	 * Hold the trimmed entries of the last attempt; onActivityResult saves mUserName from here,
	 * not from the text field.
	 */
	private String mUserName = null;
	private String mPwd = null;
	private ResizeLayout loginresizelayout;
	private View login_error_show;
	private TextView version_name;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SGAppLog.d("SmartGardenLogin", "onCreate");
		setContentView(R.layout.login);
		
		initView();
		
		UserPrefs userPrefs = UserPrefs.getInstance();
		mUserName = userPrefs.getUserName();
		mPwd = userPrefs.getPassword();
		// Each field is prefilled only when UserPrefs holds a value for it.
		if(mUserName != null)
		{
			mUser.setText(mUserName);
			defaultTextCursorEnd(mUser);
		}
		
		if(mPwd != null)
		{
			mPassword.setText(mPwd);
			defaultTextCursorEnd(mPassword);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		SGAppLog.d("SmartGardenLogin", "onDestory");
	}

	private void initView()
	{
		login_error_show = this.findViewById(R.id.login_error_show);
		version_name = this.findViewById(R.id.version_name);
		
		mUser = this.findViewById(R.id.login_user_edit);
		mPassword = this.findViewById(R.id.login_passwd_edit);
		
		loginresizelayout = this.findViewById(R.id.login_resizelayout);
		loginscroll = this.findViewById(R.id.login_scroll);
		
		loginresizelayout.setOnResizeListener(this);
		
		defaultTextCursorEnd(mUser);
		defaultTextCursorEnd(mPassword);
		
		UserType uType = SmGtnClientApplication.getUserType();
		// Every user type other than PARENT gets the teacher version label.
		switch(uType)
		{
		case PARENT:
			version_name.setText(R.string.app_VersionForParent);
			break;
		default:
			version_name.setText(R.string.app_VersionForTeacher);
			break;
		}
		
	}

	private void popupLoginProgress() {
		Intent intent = new Intent();
		intent.setClass(this, LoadingActivity.class);
		intent.putExtra("userName", mUserName);
		try {
			// The password is hashed and the hash is hashed again; LoadingActivity sends this
			// value as it is. If the algorithm is missing, no activity starts and the screen stays
			// as it was.
			String md5pwd = Encode.toMD5(mPwd);
			md5pwd = Encode.toMD5(md5pwd);
			intent.putExtra("password", md5pwd);
			startActivityForResult(intent, SMGNT_LOGINREQUEST_PROGRESS);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	public void close_login_error(View v)
	{
		login_error_show.setVisibility(View.GONE);
	}
	
	public void login_mainsmgtn(View v) {

		mUserName = mUser.getText().toString().trim();
		mPwd = mPassword.getText().toString().trim();

		// Both trimmed entries must be non-empty; otherwise a dialog reports the missing account
		// or password.
		if(!"".equals(mUserName) && !"".equals(mPwd))
		{
			if (mUserName != null && mPwd != null) {
				popupLoginProgress();
			} else {
				new AlertDialog.Builder(this)
						.setIcon(
								this.getResources().getDrawable(
										R.drawable.login_error_icon))
						.setTitle(R.string.login_failed)
						.setMessage(R.string.accountorpwd_error).create()
						.show();
			}
		}
		else
		{
			new AlertDialog.Builder(this)
			.setIcon(this.getResources().getDrawable(R.drawable.login_error_icon))
			.setTitle(R.string.login_error)
			.setMessage(R.string.accountorpwd_null)
			.create().show();
		}
	}

	public void login_back(View v) {
		finish();
	}

	public void login_pw(View v) {
		Intent intent = new Intent(this,ForgetPassword.class);
		startActivity(intent);
	}

	@Override
	public void OnResize(int w, int h, int oldw, int oldh) {

		// An old height of 0 means the first layout, with nothing to scroll back from.
		if (oldh == 0) {
			return;
		}

		// When the layout shrinks, the form scrolls by the lost height: going from 800 to 500
		// pixels tall scrolls to y 300. Growing back scrolls to the top.
		if (oldh > h) {

			resizeScrollTo = oldh - h;
			// Posted with a 50 ms delay so the scroll runs after the new size has been laid out.
			loginscroll.postDelayed(new Runnable() {
				public void run() {
					loginscroll.scrollTo(0, resizeScrollTo);
				}
			}, 50);

		} else {

			loginscroll.postDelayed(new Runnable() {
				public void run() {
					loginscroll.scrollTo(0, 0);
				}
			}, 50);

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SGAppLog.d("LoginResult", requestCode + "  " + resultCode);
		if (SMGNT_LOGINREQUEST_PROGRESS == requestCode) {
			if (resultCode == SMGNT_LOGIN_SUCCESS) {
				UserPrefs userPrefs = UserPrefs.getInstance();
				userPrefs.setUserName(mUserName);
				// The password is not kept: the login screen fills in only the user name.
				userPrefs.setPassword(null);
				
				Intent intent = new Intent(SmartGardenLogin.this, GardenMain.class);
				startActivity(intent);
				// The login screen finishes once GardenMain starts, so going back does not return
				// to it.
				finish();
				SGAppLog.d("Login", "finished");

			} else if (resultCode != RESULT_CANCELED) {
				// login not successful (a locked or wrong-type user gets no result: LoadingActivity
				// shows its own message)
				int errInfo = 0;
				// -2 is the code LoadingActivity returns after running out of retries.
				if(resultCode == -2)
				{
					errInfo = R.string.login_failed;
					
				}
				else if(resultCode == SGHttpBasePacket.HttpResponseResult.NAME_OR_PASSWORD_INVALID.getValue())
				{
					errInfo = R.string.accountorpwd_error;
				}
				else {
					// getStatusCode maps any other code to a string resource id, because
					// Toast.makeText takes errInfo as a resource id.
					errInfo = SGHttpBasePacket.HttpResponseResult.getStatusCode(resultCode);
				}
				Toast.makeText(this, errInfo, Toast.LENGTH_LONG).show();
			}
		}

	}

}
