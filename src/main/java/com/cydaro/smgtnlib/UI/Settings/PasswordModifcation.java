/*
 * Lets a signed-in user change their password. onSaveClick validates the three fields in order,
 * hashes the old and new passwords, and hands them to changePassword, which POSTs them through the
 * shared concurrent HTTP engine manager. On a positive reply, the returned token replaces the
 * current one in both HttpManager and UserPrefs. Every outcome is reported through mHandler, which
 * shows a toast and closes the screen only on success.
 */
package com.cydaro.smgtnlib.UI.Settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;
import com.cydaro.smgtnlib.data.ShP.UserPrefs;
import com.cydaro.smgtnlib.network.ConcurrentHttpEngineManager;
import com.cydaro.smgtnlib.network.HttpCallback;
import com.cydaro.smgtnlib.network.HttpManager;
import com.cydaro.smgtnlib.network.HttpParameters;
import com.cydaro.smgtnlib.network.Method;
import com.cydaro.smgtnlib.network.SGHttpBasePacket;
import com.cydaro.smgtnlib.network.SGHttpCommonPacket;
import com.cydaro.smgtnlib.network.SGHttpException;
import com.cydaro.smgtnlib.util.Encode;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONObject;

public class PasswordModifcation extends BaseActivity implements View.OnClickListener{
	
	private ConcurrentHttpEngineManager mCoHttpEgMgr;
    private HttpManager mHttpManager;
    
    private static final int MSG_PASSWORD_CHG_SUCCESS = 0x01000001;
	private static final int MSG_PASSWORD_CHG_FAILED = 0x01000002;
	
    /**
     * Messages from the HTTP callback arrive here, on the thread that built the activity, so the
     * toasts and finish run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case MSG_PASSWORD_CHG_SUCCESS:
            	Toast.makeText(PasswordModifcation.this, R.string.password_modification_password_success, Toast.LENGTH_LONG).show();
            	finish();
            	break;
            case MSG_PASSWORD_CHG_FAILED:
            	Toast.makeText(PasswordModifcation.this, R.string.password_modification_password_failed, Toast.LENGTH_LONG).show();
            	break;
            }
        	
        } 
    };
	 
	private EditText old_password_input;
	private EditText new_password_input;
	private EditText confirm_password_input;
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedBd) {
		super.onCreate(savedBd);
		setContentView(R.layout.smart_garden_settings_password_modification);
		
		Button title_back_btn = findViewById(R.id.title_btn_back);
		
		title_back_btn.setVisibility(View.VISIBLE);
		title_back_btn.setOnClickListener(this);
		
		TextView title_text = findViewById(R.id.title_text);
		title_text.setText(R.string.settings_label_password_modification);
		
		old_password_input = findViewById(R.id.old_password_input);
		new_password_input = findViewById(R.id.new_password_input);
		confirm_password_input = findViewById(R.id.confirm_password_input);
		
		mHttpManager = HttpManager.getInstance();
		mCoHttpEgMgr = (ConcurrentHttpEngineManager) mHttpManager.getConcurrentEngineManager();
		
	}
	
	/**
	 * The checks run in a fixed order and stop at the first problem, each with its own toast: an
	 * empty old password, then an empty new password, then a confirmation that is empty or differs
	 * from the new password.
	 */
	public void onSaveClick(View v) {
				
		String oldPassword_str = old_password_input.getText().toString();
		if(!isEmptyStr(oldPassword_str)) {
			
			String newPassword_str = new_password_input.getText().toString();
			if(isEmptyStr(newPassword_str)) {
				showToast(R.string.password_modification_need_new_password);
			} else {
				String confirmPassword_str = confirm_password_input.getText().toString();
				
				if(isEmptyStr(confirmPassword_str) || !newPassword_str.equals(confirmPassword_str)) {
					showToast(R.string.password_modification_need_same_new_password);
				} else {	// 提交修改的密码
					try {
						// Each password is passed through Encode.toMD5 twice, and the server
						// receives only these results.
						oldPassword_str = Encode.toMD5(oldPassword_str);
						oldPassword_str = Encode.toMD5(oldPassword_str);
						// The new value is taken from the confirmation field, which the check
						// above has shown to equal the new password.
						newPassword_str = Encode.toMD5(confirmPassword_str);
						newPassword_str = Encode.toMD5(newPassword_str);
						
						changePassword(oldPassword_str, newPassword_str);
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
				}
				
			}
		} else {
			showToast(R.string.password_modification_need_old_password);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.title_btn_back) {
			finish();
		}
	}
	
	private void changePassword(String oldPassword, String newPassword) {
		HttpParameters params = new HttpParameters();
		HashMap<String, String> content = new HashMap<String, String>();
		content.put("oldPassword", oldPassword);
		content.put("newPassword", newPassword);
		
		// Both digests travel in the POST body under "oldPassword" and "newPassword".
		SGHttpCommonPacket changePasswordReq = new SGHttpCommonPacket("/json/user/changePassword.do",Method.POST, params, null, content);
		
		mCoHttpEgMgr.putHttpEngine(changePasswordReq, PasswordModifcation.this, new HttpCallback<SGHttpCommonPacket>() {
			@Override
			public void onSuccess(int id, SGHttpCommonPacket packet) {
				if(packet.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue()) {
					
					JSONObject json = packet.getResponseJsonObj();
					// optBoolean returns false when "result" is missing, so only an explicit true
					// counts as success.
					boolean result = json.optBoolean("result");
					if(result) {
						String newToken = json.optString("newToken");
						// The new token is handed to HttpManager and saved in UserPrefs before the
						// success message is posted. optString gives an empty string if "newToken"
						// is missing.
						mHttpManager.setAuth(newToken);
						UserPrefs.getInstance().setToken(newToken);
						mHandler.obtainMessage(MSG_PASSWORD_CHG_SUCCESS).sendToTarget();
						
						return;
					}
				} 
				mHandler.obtainMessage(MSG_PASSWORD_CHG_FAILED).sendToTarget();
			}
			
			@Override
			public void onFail(int id, SGHttpCommonPacket packet, SGHttpException e) {
				// Transport failures show the same failure toast and leave the fields filled in.
				mHandler.obtainMessage(MSG_PASSWORD_CHG_FAILED).sendToTarget();
			}
		});
	}
}
