/*
 * Screen for finding other users by name and sending them friend requests, listing pending
 * invitations from the local friend database above the search results. onCreate loads invitations
 * into requestedUsers through getInviteFriends, then initView binds allUsers to the adapter. A
 * search fills searchedUsers from the server and posts MSG_NEW_SEARCHEDUSERS, and mHandler
 * rebuilds allUsers as invitations followed by search results. A request-button click skips users
 * already agreed in the database, otherwise calls addFriend. On success, updateMyFriends stores
 * the server friend list and posts MSG_UPDATE_FRIENDS_SUCCESS so invitations are reloaded.
 */
package com.cydaro.smgtnlib.UI.MyGarden;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Adapter.AddableContactsAdapter;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;
import com.cydaro.smgtnlib.common.SmGtnClientApplication;
import com.cydaro.smgtnlib.dao.FriendDaoHelper;
import com.cydaro.smgtnlib.data.Friend;
import com.cydaro.smgtnlib.data.SGBaseType;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AddFriend extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private HttpManager mHttpManager;
	private ConcurrentHttpEngineManager mCoHttpEgMgr;
	/**
	 * Set true when a search request is queued and cleared in both search callbacks; while true,
	 * searchFriends ignores new calls, so only one search runs at a time.
	 */
	private boolean isSearching = false;

	/**
	 * Message codes handled by mHandler; they only need to differ from each other.
	 */
	private static final int MSG_NEW_SEARCHEDUSERS = 0x01000001;
	private static final int MSG_UPDATE_FRIENDS_SUCCESS = 0x01000002;
	private EditText contact_search_text;
	private ListView contacts_list;
	private TextView list_empty_indicate;

	private AddableContactsAdapter mAdapter;
	private FriendDaoHelper mDBHelper;
	/**
	 * Parses through the shared Gson from SGBaseType, so JSON keys must match the SearchedUser
	 * field names.
	 */
	public static SearchedUser json2SearchedUser(String json) {
		return SGBaseType.getGson().fromJson(json, SearchedUser.class);
	}

	/**
	 * allUsers is the adapter's list and is always built as requestedUsers followed by
	 * searchedUsers, so click positions index into that combined order.
	 */
	private List<SearchedUser> requestedUsers = new ArrayList<SearchedUser>();
	private List<SearchedUser> searchedUsers = new ArrayList<SearchedUser>();
	private List<SearchedUser> allUsers = new ArrayList<SearchedUser>();

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NEW_SEARCHEDUSERS:
				// If a search leaves nothing, for example when the only match is the current user,
				// allUsers and the adapter keep the previous contents.
				if (searchedUsers.size() > 0) {
					allUsers.clear();
					allUsers.addAll(requestedUsers);
					allUsers.addAll(searchedUsers);
					
					mAdapter.setItems(allUsers);
				}
				break;
			case MSG_UPDATE_FRIENDS_SUCCESS:
				// getInviteFriends rebuilds allUsers only when invitations exist; otherwise the
				// adapter is handed the unchanged list again.
				getInviteFriends();
				mAdapter.setItems(allUsers);
				break;
			default:
				break;
			}
			// Recomputed after every message, so the empty indicator follows the list after each
			// search or friend reload.
			list_empty_indicate.setVisibility(isEmptyList(mAdapter.getItems()) ? View.VISIBLE : View.GONE);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_graden_add_contacts);

		this.mHttpManager = HttpManager.getInstance();
		this.mCoHttpEgMgr = (ConcurrentHttpEngineManager) this.mHttpManager
				.getConcurrentEngineManager();
		mDBHelper = new FriendDaoHelper("AddFriend");
		getInviteFriends();
		initView();
	}
	/**
	 * Converts each INVITE-state Friend row into a SearchedUser carrying only status, id and name;
	 * sexCd and userTypeCd stay null for these rows.
	 */
	private void getInviteFriends(){
		requestedUsers.clear();
		List<Friend> friends = mDBHelper.queryByState(Friend.FriendState.INVITE);
		if(friends != null && friends.size() > 0){
			for (int i = 0;i < friends.size();i++) {
				SearchedUser searchedUser = new SearchedUser();
				Friend friend = friends.get(i);
				searchedUser.friendStatCd = friend.getFriendStatCd();
				searchedUser.userId = friend.getFriendUserId();
				searchedUser.userName = friend.getFriendName();
				requestedUsers.add(searchedUser);
			}
		}

		// With no invitations allUsers is left alone, so an earlier combined list is not cleared
		// here.
		if(requestedUsers.size() > 0){
			allUsers.clear();
			allUsers.addAll(requestedUsers);
			allUsers.addAll(searchedUsers);
		}
	}
	private void updateMyFriends() {
		// Fetches the full friend list. Entries that fail to parse are skipped. An empty or
		// missing array stores nothing and posts no message, and onFail does nothing.
		SGHttpCommonPacket base = new SGHttpCommonPacket("/json/user/getMyFriends.json", Method.GET, null);
		mCoHttpEgMgr.putHttpEngine(base, this, new HttpCallback<SGHttpCommonPacket>() {
			@Override
			public void onSuccess(int tag, SGHttpCommonPacket packet) {
				if(packet.getResultCode() == (SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue())){
					JSONArray jArray = packet.getResponseJsonObj().optJSONArray("myFriends");
					if (jArray != null && jArray.length() > 0) {
						List<Friend> friends = new ArrayList<Friend>();
						for (int i = 0; i < jArray.length(); i++) {
							try {
								Friend friend = Friend.fromJson(jArray.get(i).toString());
								friends.add(friend);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// The parsed friends are written to the database before the reload
						// message, so getInviteFriends reads the updated states.
						mDBHelper.bulkInsert(friends);
						mHandler.obtainMessage(MSG_UPDATE_FRIENDS_SUCCESS).sendToTarget();
					}
				}
			}

			@Override
			public void onFail(int tag, SGHttpCommonPacket packet,
					SGHttpException exception) {
			}
		});
	}
	/**
	 * Sends the target id as a decimal string, for example userId 42 becomes "42". On success it
	 * refreshes friends and drops the user from searchedUsers; allUsers is not rebuilt until a
	 * later handler message.
	 */
	private void addFriend(final SearchedUser searchedUser) {
		HttpParameters headers = new HttpParameters();

		HashMap<String, String> body = new HashMap<String, String>();
		body.put("friendUserId", new StringBuilder().append(searchedUser.userId).toString());
		SGHttpCommonPacket base = new SGHttpCommonPacket("/json/user/createFriend.do", Method.POST, headers, null, body);
		mCoHttpEgMgr.putHttpEngine(base, this, new HttpCallback<SGHttpCommonPacket>() {
			@Override
			public void onSuccess(int tag, SGHttpCommonPacket packet) {
				if (packet.getResultCode() == (SGHttpBasePacket.HttpResponseResult.SUCCESS.getValue())) {
					AddFriend.this.updateMyFriends();
					AddFriend.this.searchedUsers.remove(searchedUser);
				}
			}

			@Override
			public void onFail(int tag, SGHttpCommonPacket packet,
					SGHttpException exception) {
			}
		});
	}

	public void searchFriends(String originalText) {
		if (!isSearching) {
			// Cleared before the request, so the previous results are dropped even though allUsers
			// still shows them until the next message.
			searchedUsers.clear();
			isSearching = true;
			HttpParameters params = new HttpParameters();
			params.put("userName", originalText);
			SGHttpCommonPacket base = new SGHttpCommonPacket(
					"/json/system/searchUserList.json", Method.GET, params);
			mCoHttpEgMgr.putHttpEngine(base, this,
					new HttpCallback<SGHttpCommonPacket>() {
						@Override
						public void onSuccess(int tag, SGHttpCommonPacket packet) {
							if (packet.getResultCode() == (SGHttpBasePacket.HttpResponseResult.SUCCESS
									.getValue())) {
								JSONArray jArray = packet.getResponseJsonObj()
										.optJSONArray("userList");
								if (jArray != null && jArray.length() > 0) {
									User user = SmGtnClientApplication.getCurrentUser();
									SearchedUser searchedUser;
									for (int i = 0; i < jArray.length(); i++) {
										try {
											searchedUser = json2SearchedUser(jArray.get(i).toString());
											// skip the current user in the search results
											if(searchedUser.userName != null){
												// The current user is filtered by comparing user
												// names, and entries with a null name are dropped as
												// well.
												if(!searchedUser.userName.equals(user.getUserName()))
													searchedUsers.add(searchedUser);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									// Posted only when the server returned a non-empty array, so
									// an empty result leaves the displayed list unchanged.
									mHandler.obtainMessage(MSG_NEW_SEARCHEDUSERS).sendToTarget();
								}
							}
							// Reset whatever the result code, so a failed server answer still
							// allows a new search.
							isSearching = false;
						}

						@Override
						public void onFail(int tag, SGHttpCommonPacket packet,
								SGHttpException exception) {
							isSearching = false;
						}
					});
		}
	}
	private void initView() {
		contact_search_text = findViewById(R.id.contact_search_text);
		contacts_list = findViewById(R.id.contacts_list);
		list_empty_indicate = findViewById(R.id.list_empty_indicate);
		mAdapter = new AddableContactsAdapter(this, allUsers, this);
		contacts_list.setAdapter(mAdapter);
		contacts_list.setOnItemClickListener(this);
		// Decided here from the invitations loaded in onCreate; the handler updates it after each reload.
		if (isEmptyList(mAdapter.getItems()))
			list_empty_indicate.setVisibility(View.VISIBLE);
		else
			list_empty_indicate.setVisibility(View.GONE);
	}
	public void onTitleBackClick(View v) {
		finish();
	}
	public void onSearchBtnClick(View v) {
		String originalText = contact_search_text.getText().toString().trim();
		// Input is trimmed first, so whitespace-only text counts as empty and starts no search.
		if (originalText == null || originalText.equals(""))
			return;
		searchFriends(originalText);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.request_button) {
			// The button's tag is read as an index into allUsers.
			Object tagObj = v.getTag();
			if (tagObj != null && tagObj instanceof Integer) {
				int position = (Integer) tagObj;
				if (allUsers.size() > (position - 1)) {
					SearchedUser searchedUser = allUsers.get(position);
					// users who already agreed are not requested again
					List<Friend> friends = mDBHelper.queryByState(Friend.FriendState.AGREE);
					if(friends != null && friends.size() > 0){
						for(Friend friend : friends){
							// An agreed friend is matched by user id, and a toast replaces the
							// request.
							if(friend.getFriendUserId() == searchedUser.userId){
								Toast.makeText(this, searchedUser.userName + getString(R.string.add_friend_hasagreed), Toast.LENGTH_LONG).show();;
								return;
							}
						}
					}
					// Reached when no agreed friend has this id, including when the agreed list is
					// empty or null.
					addFriend(searchedUser);
				}
			}
		} else if (id == R.id.contact_search_button) {
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions map straight into allUsers. Invitation rows pass a null user_type because
		// getInviteFriends never sets userTypeCd.
		SearchedUser searchedUser = allUsers.get(position);
		Intent intent = new Intent(AddFriend.this, PersonalInformation.class);
		intent.putExtra("user_id",  searchedUser.userId);
		intent.putExtra("user_type", searchedUser.userTypeCd);
		startActivity(intent);
	}
	/**
	 * An inner class, so each instance holds a reference to its AddFriend; toString leaves out
	 * friendStatCd.
	 */
	public class SearchedUser extends SGBaseType {
		public String userName;
		public long userId;
		public String sexCd;
		public UserType userTypeCd;
		/**
		 * Set from the database for invitation rows; search results keep null unless their JSON
		 * supplies a value.
		 */
		public Friend.FriendState friendStatCd = null;
		@Override
		public String toString() {
			return "SearchedUser [userName=" + userName + ",userId=" + userId
					+ ",sexCd="+sexCd+",userTypeCd=" + userTypeCd + "]";
		}
	}
}
