/*
 * Lists the user's friends, shows only those whose name starts with the typed search text, and
 * sends agree or refuse answers to friend requests. The list always comes from FriendDaoHelper:
 * getFriends reads invited and agreed friends from the database. onCreate shows them at once and
 * then fetches "myFriends" from the server, which bulk-inserts into the same database. Agree and
 * refuse requests change the stored state of one friend after the server reports success. Each
 * network success posts a message to mHandler, which reloads from the database and reapplies any
 * typed search before redrawing.
 */
package com.cydaro.smgtnlib.UI.MyGarden;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Adapter.MyContactsAdapter;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;
import com.cydaro.smgtnlib.UI.Base.Slog;
import com.cydaro.smgtnlib.dao.FriendDaoHelper;
import com.cydaro.smgtnlib.data.Friend;
import com.cydaro.smgtnlib.network.ConcurrentHttpEngineManager;
import com.cydaro.smgtnlib.network.HttpCallback;
import com.cydaro.smgtnlib.network.HttpManager;
import com.cydaro.smgtnlib.network.HttpParameters;
import com.cydaro.smgtnlib.network.Method;
import com.cydaro.smgtnlib.network.SGHttpBasePacket;
import com.cydaro.smgtnlib.network.SGHttpCommonPacket;
import com.cydaro.smgtnlib.network.SGHttpException;
import com.cydaro.smgtnlib.util.SGAppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyGardenContacts extends BaseActivity implements View.OnClickListener,
		TextWatcher, AdapterView.OnItemClickListener {

	private EditText contact_search_text;

	private ListView contacts_list;

	private TextView list_empty_indicate;

	private MyContactsAdapter mAdapter;
	
	private ConcurrentHttpEngineManager mCoHttpEgMgr;
	
	private HttpManager mHttpManager;
	
	private FriendDaoHelper	mDBHelper;
	
	/**
	 * Rebuilt by each getFriends call, so it holds the database state from the last reload and
	 * never the raw server response.
	 */
	private List<Friend>  friends;
	
	private static final int MSG_FRIENDS_UPDATE = 0x1000001;
	private static final int MSG_FRIENDS_REFUSE = 0x1000002;
	private static final int MSG_FRIENDS_AGREE  = 0x1000003;
	
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
			// All three message codes lead to the same reload. After an agree or a refuse, the
			// changed friend is read back with its new state rather than being edited in the
			// adapter.
			case MSG_FRIENDS_AGREE:
			case MSG_FRIENDS_REFUSE:
			case MSG_FRIENDS_UPDATE:
				getFriends();
				// A reload while a search is typed in shows only the search's matches again.
				String searchText = contact_search_text.getText().toString();
				mAdapter.setItems(isEmptyStr(searchText) ? friends : getSearchResult(searchText));
				mAdapter.notifyDataSetChanged();
				list_empty_indicate.setVisibility(isEmptyList(mAdapter.getItems()) ? View.VISIBLE : View.GONE);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedBd) {
		super.onCreate(savedBd);
		setContentView(R.layout.my_graden_contacts);
		mHttpManager = HttpManager.getInstance();
		mCoHttpEgMgr = (ConcurrentHttpEngineManager)mHttpManager.getConcurrentEngineManager();
		mDBHelper = new FriendDaoHelper("MyGardenContacts");
		initView();
		updateMyFriends();
	}
	/**
	 * Invited friends come first, then agreed ones. Friends in any other state, such as REFUSE,
	 * are left out, so a refused request drops out of the list on the next reload. A null or empty
	 * query result adds nothing.
	 */
	private void getFriends(){
		friends = new ArrayList<Friend>();
		List<Friend> friendlist;
		friendlist = mDBHelper.queryByState(Friend.FriendState.INVITED);		
		if (friendlist !=null && friendlist.size()>0)
			friends.addAll(friendlist);
		friendlist = mDBHelper.queryByState(Friend.FriendState.AGREE);
		if (friendlist !=null && friendlist.size()>0)
			friends.addAll(friendlist);
		for (int i=0;i<friends.size();i++)
			SGAppLog.d("friends", friends.toString());
	}
	
	/**
	 * Changes only the local row for friendUserId. If no row exists, the state change is logged
	 * and dropped, and the next reload shows no change.
	 */
	private void updateFriendState(long friendUserId, Friend.FriendState state){
		Friend friend = mDBHelper.query(friendUserId);
		if (friend !=null){
			friend.setFriendState(state);
			mDBHelper.update(friend);
		}else{
			SGAppLog.d("updateFriend", friendUserId+" not found!");
		}
	}
	
	/**
	 * friendId goes to the server in the POST body, while friendUserId finds the local row. The
	 * local state becomes AGREE only after a SUCCESS result code, so a failed request leaves the
	 * list as it was.
	 */
	public void agreeFriendRequest(final long friendId, final long friendUserId){
		HttpParameters parameters = new HttpParameters();
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("friendId", friendId+"");
		SGHttpCommonPacket pa = new SGHttpCommonPacket(
				"/json/user/agreeFriend.do", Method.POST, parameters, null,
				body);
		mCoHttpEgMgr.putHttpEngine(pa, MyGardenContacts.this, new HttpCallback<SGHttpCommonPacket>(){

			@Override
			public void onSuccess(int id, SGHttpCommonPacket packet) {
				if (packet.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue()){
					updateFriendState(friendUserId, Friend.FriendState.AGREE);
					mHandler.obtainMessage(MSG_FRIENDS_AGREE).sendToTarget();
				}
			}

			@Override
			public void onFail(int id, SGHttpCommonPacket packet,
					SGHttpException e) {
			}
			
		});
	}

	/**
	 * Mirrors agreeFriendRequest but posts to the refuse endpoint and stores REFUSE, which
	 * getFriends then leaves out.
	 */
	public void refuseFriendRequest(final long friendId, final long friendUserId){
		HttpParameters parameters = new HttpParameters();
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("friendId", friendId+"");
		SGHttpCommonPacket pa = new SGHttpCommonPacket(
				"/json/user/refuseFriend.do", Method.POST, parameters, null,
				body);
		mCoHttpEgMgr.putHttpEngine(pa, MyGardenContacts.this, new HttpCallback<SGHttpCommonPacket>(){

			@Override
			public void onSuccess(int id, SGHttpCommonPacket packet) {
				if (packet.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue()){
					updateFriendState(friendUserId, Friend.FriendState.REFUSE);
					mHandler.obtainMessage(MSG_FRIENDS_REFUSE).sendToTarget();
				}
			}

			@Override
			public void onFail(int id, SGHttpCommonPacket packet,
					SGHttpException e) {
			}
			
		});
	}
	/**
	 * The parsed friends are bulk-inserted into the database instead of being handed to the
	 * adapter. The handler's reload then reads them back through getFriends. A missing or empty
	 * "myFriends" array returns early, with no insert and no redraw.
	 */
	private void updateMyFriends(){
		SGHttpCommonPacket pa = new SGHttpCommonPacket("/json/user/getMyFriends.json",
				Method.GET, null);
		mCoHttpEgMgr.putHttpEngine(pa, MyGardenContacts.this, new HttpCallback<SGHttpCommonPacket>(){

			public void onSuccess(int id, SGHttpCommonPacket packet) {
				if (packet.getResultCode() == SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue()){
					JSONArray  jArray = packet.getResponseJsonObj().optJSONArray("myFriends");
					if (jArray == null || jArray.length() <= 0)
						return;
					// This local list shadows the friends field; only the database sees it.
					List<Friend> friends = new ArrayList<Friend>();
					for (int i=0;i<jArray.length();i++){
						try {
							Friend friend = Friend.fromJson(jArray.get(i).toString());
							friends.add(friend);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					mDBHelper.bulkInsert(friends);
					mHandler.obtainMessage(MSG_FRIENDS_UPDATE).sendToTarget();
				}
			}

			public void onFail(int id, SGHttpCommonPacket packet,
					SGHttpException e) {
				
			}});
	}

	/**
	 * Fills the list from the database before the network request in onCreate starts, so stored
	 * friends show at once and the empty indicator matches them.
	 */
	private void initView() {
		contact_search_text = findViewById(R.id.contact_search_text);
		contacts_list = findViewById(R.id.contacts_list);
		list_empty_indicate = findViewById(R.id.list_empty_indicate);
		getFriends();
		// Set for UI
		mAdapter = new MyContactsAdapter(this, friends, this);
		contacts_list.setAdapter(mAdapter);
		contacts_list.setOnItemClickListener(this);
		contact_search_text.addTextChangedListener(this);

		if (isEmptyList(mAdapter.getItems())) {
			list_empty_indicate.setVisibility(View.VISIBLE);
		} else {
			list_empty_indicate.setVisibility(View.GONE);
		}
	}

	public void onTitleBackClick(View v) {
		finish();
	}

	public void onAddContactClick(View v) {
		Intent addIntent = new Intent(MyGardenContacts.this, AddFriend.class);
		startActivity(addIntent);
	}

	/**
	 * One list instance, reused: each getSearchResult call clears and refills it and returns the
	 * same object, so the adapter's items change on the next search.
	 */
	private List<Friend> searchedContacts;

	@SuppressLint("DefaultLocale")
	private List<Friend> getSearchResult(String searchText) {
		if (searchedContacts == null) {
			searchedContacts = new ArrayList<Friend>();
		}
		searchedContacts.clear();
		try {
			getFriends();
			List<Friend> allItems = friends;
			for (Friend item : allItems) {
				if (!isEmptyStr(item.getFriendName())) {
					// The searchText is empty, It will add all item to
					// searchedContacts
					if (isEmptyStr(searchText)) {
						searchedContacts.add(item);
						continue;
					}

					// The name is cut to the length of the search text and compared whole:
					// "Alexander" with "al" becomes "Al" and matches. "Al" with "alex" stays "Al"
					// and does not match.
					String name = item.getFriendName();
					if (name.length() > searchText.length()) {
						name = name.substring(0, searchText.length());
					}

					if (searchText.compareToIgnoreCase(name) == 0) {
						searchedContacts.add(item);
					}
				}
			}

		} catch (Exception e) {
			Slog.d("SmartGarden", "getSearchResult Exception:" + e.toString());
		}

		return searchedContacts;
	}

	@Override
	public void onClick(View v) {
		// Expects the button's tag to be an Integer position into the shown (possibly searched)
		// list. Any other tag is ignored.
		if (v.getId() == R.id.agree_button) {
			Object obj = v.getTag();
			if (obj != null && obj instanceof Integer) {
				int position = ((Integer) obj).intValue();
				// The tag indexes mAdapter.getItems(), which may be a filtered search result, so
				// the friend is taken from the shown list and not from friends.
				if (mAdapter.getItems().size() > position){
					Friend friend = mAdapter.getItems().get(position);
					agreeFriendRequest(friend.getFriendId(), friend.getFriendUserId());
				}
			}
		}
		if (v.getId() == R.id.refusal_button) {
			Object obj = v.getTag();
			if (obj != null && obj instanceof Integer) {
				int position = ((Integer) obj).intValue();
				if (mAdapter.getItems().size() > position){
					Friend friend = mAdapter.getItems().get(position);
					refuseFriendRequest(friend.getFriendId(), friend.getFriendUserId());
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Each keystroke reruns the database query and the prefix filter. An empty text shows every
	 * friend with a non-empty name.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Slog.d("SmartGarden", "onTextChanged:" + s);
		mAdapter.setItems(getSearchResult(s.toString()));
		if (mAdapter.getItems() == null || mAdapter.getItems().size() == 0) {
			list_empty_indicate.setVisibility(View.VISIBLE);
		} else {
			list_empty_indicate.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the shown list, so a filtered search opens the right friend's page.
		Friend friend = mAdapter.getItems().get(position);
		Intent intent = new Intent(this, PersonalInformation.class);
		intent.putExtra("user_id",friend.getFriendUserId());
		intent.putExtra("user_type", friend.getUserType());
		startActivity(intent);
	}

}
