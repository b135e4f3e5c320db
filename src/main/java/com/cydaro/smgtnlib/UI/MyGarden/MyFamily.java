/*
 * Shows the user's family members in a list: the list first shows whatever mDBHelper.queryAll()
 * returns, then a GET request to the server fetches a fresh list. The request's success callback
 * parses the "myFamily" array into members, and mHandler then hands that list to the adapter and
 * redraws it. The fetched list replaces members in memory only; nothing here writes it to
 * mDBHelper.
 */
package com.cydaro.smgtnlib.UI.MyGarden;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Adapter.MyFamilyMemberAdapter;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;
import com.cydaro.smgtnlib.dao.FamilyMemberDaoHelper;
import com.cydaro.smgtnlib.data.FamilyMember;
import com.cydaro.smgtnlib.network.ConcurrentHttpEngineManager;
import com.cydaro.smgtnlib.network.HttpCallback;
import com.cydaro.smgtnlib.network.HttpManager;
import com.cydaro.smgtnlib.network.Method;
import com.cydaro.smgtnlib.network.SGHttpBasePacket;
import com.cydaro.smgtnlib.network.SGHttpCommonPacket;
import com.cydaro.smgtnlib.network.SGHttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyFamily extends BaseActivity {
	
	private static final int MSG_MYFAMILY_UPDATE = 0x1000001;
	private ListView mList;
	private List<FamilyMember>	members;
	private MyFamilyMemberAdapter mAdapter;
	private ConcurrentHttpEngineManager mCoHttpEgMgr;
	private HttpManager mHttpManager;
	private FamilyMemberDaoHelper	mDBHelper;
	/**
	 * Handler() binds to the looper of the thread that builds the activity, so the adapter is
	 * changed there rather than on whatever thread runs the HTTP callback.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_MYFAMILY_UPDATE:
				mAdapter.setItems(members);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	private void updateMyFamily(){
		SGHttpCommonPacket pa = new SGHttpCommonPacket("/json/user/getMyFamily.json",
				Method.GET, null);
		mCoHttpEgMgr.putHttpEngine(pa, MyFamily.this, new HttpCallback<SGHttpCommonPacket>(){

			public void onSuccess(int id, SGHttpCommonPacket packet) {
				// Only a SUCCESS result code changes the list. A missing or empty "myFamily" array
				// returns early, so the members loaded from the database stay on screen.
				if (packet.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue()){
					JSONArray  jArray = packet.getResponseJsonObj().optJSONArray("myFamily");
					if (jArray == null || jArray.length() <= 0)
						return;
					List<FamilyMember> memberlist = new ArrayList<FamilyMember>();
					for (int i=0;i<jArray.length();i++){
						try {
							// An entry that fails to parse is skipped and the loop goes on, so
							// three entries with one bad one give a list of two.
							FamilyMember member = FamilyMember.fromJson(jArray.get(i).toString());
							memberlist.add(member);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The field is replaced with a whole new list before the message is sent, so
					// the handler reads a complete list.
					members = memberlist;
					mHandler.obtainMessage(MSG_MYFAMILY_UPDATE).sendToTarget();
				}
			}

			public void onFail(int id, SGHttpCommonPacket packet,
					SGHttpException e) {
				
			}});
	}
	
	private void getMyFamilyMembers(){
		members = mDBHelper.queryAll();
	}
	
	@Override
	public void onCreate(Bundle savedBd) {
		super.onCreate(savedBd);
		setContentView(R.layout.my_garden_my_family);
		mList =  this.findViewById(R.id.my_family_list);
		mHttpManager = HttpManager.getInstance();
		mCoHttpEgMgr = (ConcurrentHttpEngineManager)mHttpManager.getConcurrentEngineManager();
		mDBHelper = new FamilyMemberDaoHelper("MyFamily");
		// Must run before the adapter is built, because the adapter takes members as its starting
		// items.
		getMyFamilyMembers();
		mAdapter = new MyFamilyMemberAdapter(this, members);
		mList.setAdapter(mAdapter);
		updateMyFamily();
	}
	
	public void onTitleBackClick(View v) {
		finish();
	}
}
