/*
 * Runs the login request for the user name and hashed password passed in the starting intent,
 * while showing only a loading layout. login sends the request. Its callback either accepts the
 * user or posts MSG_LOGIN_FAILED to mHandler. mHandler then either ends the activity with an error
 * result or starts a thread that waits 500 ms and calls login again, with retryCounter capping the
 * attempts. The caller gets the outcome through setResult: SmartGardenLogin.SMGNT_LOGIN_SUCCESS,
 * the server's error code, or -2 when the retries run out.
 */
package com.cydaro.smgtnlib.UI.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.common.SmGtnClientApplication;
import com.cydaro.smgtnlib.data.ShP.UserPrefs;
import com.cydaro.smgtnlib.data.User;
import com.cydaro.smgtnlib.data.UserType;
import com.cydaro.smgtnlib.network.ConcurrentHttpEngineManager;
import com.cydaro.smgtnlib.network.HttpCallback;
import com.cydaro.smgtnlib.network.HttpManager;
import com.cydaro.smgtnlib.network.HttpParameters;
import com.cydaro.smgtnlib.network.Method;
import com.cydaro.smgtnlib.network.SGHttpBasePacket;
import com.cydaro.smgtnlib.network.SGHttpCommonPacket;
import com.cydaro.smgtnlib.network.SGHttpException;
import com.cydaro.smgtnlib.util.SGAppLog;

import org.json.JSONObject;

public class LoadingActivity extends Activity
{
	
	private static final int MSG_LOGIN_FAILED = 0x1000001;
	private String mUserName;
	private String mPassword;
	/**
	 * Counts requests made by login; it is reset only when the retries are given up.
	 */
	private int retryCounter = 0;
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == MSG_LOGIN_FAILED)
			{
				// Only failures that carry the server's status code reach the switch; network
				// failures and an empty token send no obj and go straight to the retry logic.
				if(msg.obj != null && msg.obj instanceof Integer)
				{
					int errcode = ((Integer)msg.obj).intValue();
					SGHttpBasePacket.HttpResponseResult errRet = SGHttpBasePacket.HttpResponseResult.valueOf(errcode);
					//login err,cancel retry
					switch (errRet)
					{
					// These codes are final, so the activity ends with the code as its result
					// instead of retrying; every other status code is retried.
					case NAME_OR_PASSWORD_INVALID:
					case INVALID_PARA:
					case BAD_REQ:
					case UNKNOWN:
						loginFailed(errcode);
						return;
					default:
						break;
					}
				}
				
				// login raises the counter before each request, so the first request plus five
				// retries run, and the failure seen with the counter at 6 ends with -2.
				if(retryCounter > 5)
				{
					loginFailed(-2);
					retryCounter = 0;
				}
				else
				{
					//retry after 500 ms
					Thread reloginThread = new Thread()
					{
						public void run()
						{
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// login runs here on the retry thread, not on the main thread.
							login();
						}
					};
					reloginThread.start();
				}
			}
				
		}
	};
	
	private void login()
	{
		retryCounter ++;
		HttpManager mHttpManager = HttpManager.getInstance();
		HttpParameters parameters = new HttpParameters();
		
		parameters.put("userName", mUserName);
		parameters.put("password", mPassword);
		SGHttpCommonPacket packet = new SGHttpCommonPacket(
				"/json/login.json", Method.GET,
				parameters);
		ConcurrentHttpEngineManager mCoHttpEgMgr = (ConcurrentHttpEngineManager) mHttpManager
				.getConcurrentEngineManager();
		mCoHttpEgMgr.putHttpEngine(packet, this,
				new HttpCallback<SGHttpCommonPacket>() {

					@Override
					public void onSuccess(int id,
							SGHttpCommonPacket packet) {
						
						int statusCode = packet.getResultCode();
						
						if(statusCode == SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue()) 
						{

							JSONObject json = packet.getResponseJsonObj();
							
							String token = json.optString("token");
							
							JSONObject userJson = json.optJSONObject("user");
						
							User user = userJson == null ? null : User.fromJson(userJson.toString());
							SGAppLog.d("Login", String.valueOf(user));
							if(token != null && !token.equals(""))
							{
								//allow Teacher login as Kindergarten
								if(user != null && (SmGtnClientApplication.getClientType()== user.getUserType()
										||(SmGtnClientApplication.getClientType() == UserType.TEACHER && user.getUserType() == UserType.KINDERGARTEN)))
								{
									// A locked user ends the activity without setResult, so this
									// toast is the only message shown for it.
									if(user.getUserStatus() == com.cydaro.smgtnlib.data.User.UserStatus.LOCKED)
									{
										Toast.makeText(getApplicationContext(), R.string.userstatus_lockedr,Toast.LENGTH_SHORT).show();
										finish();
									}
									else
									{
										// The user is kept on the application as well as being
										// saved by loginSuccess.
										SmGtnClientApplication.setUser(user);
										loginSuccess(user,mUserName,mPassword,token);
									}
								}
								else
								{
									//not match
									Toast.makeText(getApplicationContext(), R.string.usertype_error, Toast.LENGTH_SHORT).show();
									finish();
								}
								
							}
							else 
							{
								//token null or empty,retry again
								mHandler.obtainMessage(MSG_LOGIN_FAILED).sendToTarget();
							}
						}
						else
						{
							// statusCode is boxed to an Integer as msg.obj, which is the type
							// handleMessage checks for before reading it as an error code.
							mHandler.obtainMessage(MSG_LOGIN_FAILED,statusCode).sendToTarget();
						}
					}

					@Override
					public void onFail(int id,
							SGHttpCommonPacket packet,
							SGHttpException e) {
						mHandler.obtainMessage(MSG_LOGIN_FAILED).sendToTarget();
					}

				});
	}
	
	private void loginFailed(int errcode)
	{
		// The error code itself becomes the activity result, which SmartGardenLogin maps to a
		// message.
		setResult(errcode);
		finish();
	}
	
	private void loginSuccess(User user,String username,String password,String token) {
		//save user
		UserPrefs userPrefs = UserPrefs.getInstance();
		userPrefs.setToken(token);
		userPrefs.saveUser(user.toJson());//save user object;
		setResult(SmartGardenLogin.SMGNT_LOGIN_SUCCESS);
		finish();
		// The toast uses the application context, so it still shows after finish.
		Toast.makeText(getApplicationContext(), R.string.login_success,Toast.LENGTH_SHORT).show();
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		Intent intent = getIntent();
		// Both extras are read before login, which sends them unchanged; the password arrives
		// already hashed by SmartGardenLogin.
		mUserName = intent.getStringExtra("userName");
		mPassword = intent.getStringExtra("password");
		
		login();
	}
	

}
