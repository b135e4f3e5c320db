/*
 * Collects free-text feedback and posts it to the server. onCreate binds the title bar and text
 * field and fetches the shared concurrent HTTP engine manager. The send handler checks the text,
 * then sendFeedback builds a POST packet and queues it with a callback. The callback never touches
 * the UI directly: it posts a success or failure message to mHandler, which shows a toast and
 * closes the screen only on success.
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
import com.cydaro.smgtnlib.network.ConcurrentHttpEngineManager;
import com.cydaro.smgtnlib.network.HttpCallback;
import com.cydaro.smgtnlib.network.HttpManager;
import com.cydaro.smgtnlib.network.HttpParameters;
import com.cydaro.smgtnlib.network.Method;
import com.cydaro.smgtnlib.network.SGHttpBasePacket;
import com.cydaro.smgtnlib.network.SGHttpCommonPacket;
import com.cydaro.smgtnlib.network.SGHttpException;

import java.util.HashMap;

public class GiveFeedback extends BaseActivity implements View.OnClickListener{
	
	private ConcurrentHttpEngineManager mCoHttpEgMgr;
    private HttpManager mHttpManager;	
    
	private static final int MSG_GIVEFEEDBACK_SUCCESS = 0x01000001;
	private static final int MSG_GIVEFEEDBACK_FAILED = 0x01000002;
	
    /**
     * It is created as a field, so it is bound to the thread that constructs the activity. The
     * HTTP callbacks send messages here so that the toast and finish run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case MSG_GIVEFEEDBACK_SUCCESS:
            	Toast.makeText(GiveFeedback.this, R.string.settings_label_feedback_success, Toast.LENGTH_LONG).show();
            	finish();
            	break;
            // On failure the activity stays open, so the typed text is kept and can be sent again.
            case MSG_GIVEFEEDBACK_FAILED:
            	Toast.makeText(GiveFeedback.this, R.string.settings_label_feedback_failed, Toast.LENGTH_LONG).show();
            	break;
            }
        	
        } 
    };
	 
	private EditText feedback_content;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedBd) {
		super.onCreate(savedBd);
		setContentView(R.layout.smart_garden_settings_give_feedback);
		
		Button title_back_btn = findViewById(R.id.title_btn_back);
		
		title_back_btn.setVisibility(View.VISIBLE);
		title_back_btn.setOnClickListener(this);
		
		TextView title_text = findViewById(R.id.title_text);
		title_text.setText(R.string.settings_label_give_feedback);
		
		feedback_content = findViewById(R.id.feedback_content);
		
		mHttpManager = HttpManager.getInstance();
		mCoHttpEgMgr = (ConcurrentHttpEngineManager) mHttpManager.getConcurrentEngineManager();
		
	}
	
	/**
	 * Text that isEmptyStr rejects only shows a toast, and no request is made.
	 */
	public void onSendClick(View v) {
		
		String feedbackText = feedback_content.getText().toString();
		
		if(isEmptyStr(feedbackText)) {
			showToast(R.string.feedback_text_empty);
		} else {
			sendFeedback(feedbackText);
		}
	}
	
	private void sendFeedback(String feedbackText) {
		HttpParameters params = new HttpParameters();
		HashMap<String, String> content = new HashMap<String, String>();
		content.put("feedbackText", feedbackText);
		
		// The text goes in the content map under "feedbackText"; the parameters object is left
		// empty.
		SGHttpCommonPacket settingFeedbackReq = new SGHttpCommonPacket("/json/system/saveSystemFeedback.do", Method.POST, params, null, content);
		mCoHttpEgMgr = (ConcurrentHttpEngineManager) mHttpManager.getConcurrentEngineManager();
		mCoHttpEgMgr.putHttpEngine(settingFeedbackReq, GiveFeedback.this, new HttpCallback<SGHttpCommonPacket>() {
			
			@Override
			public void onSuccess(int id, SGHttpCommonPacket packet) {
				if(packet.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue()) {
					// Success needs both a success result code and a nonzero "id" in the response
					// JSON. optInt gives 0 when the key is missing, so a response without an id
					// counts as a failure.
					int status = packet.getResponseJsonObj().optInt("id");
					if(status != 0) {
						mHandler.obtainMessage(MSG_GIVEFEEDBACK_SUCCESS).sendToTarget();
						return;
					}	
					
				} 
				mHandler.obtainMessage(MSG_GIVEFEEDBACK_FAILED).sendToTarget();
			}
			
			@Override
			public void onFail(int id, SGHttpCommonPacket packet, SGHttpException e) {
				// Transport errors end in the same failure toast as a rejected reply.
				mHandler.obtainMessage(MSG_GIVEFEEDBACK_FAILED).sendToTarget();
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.title_btn_back) {
			finish();
		}
	}
}
