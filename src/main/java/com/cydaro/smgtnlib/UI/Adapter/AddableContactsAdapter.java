/*
 * Binds a list of searched users to rows that show a name and either a request button or a
 * waiting-for-confirmation label. Each request button carries its row position as its tag and
 * sends its click through this adapter to the listener given to the constructor, so that listener
 * can use the tag to find which user was tapped. setItems swaps the list and redraws it.
 */
package com.cydaro.smgtnlib.UI.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.MyGarden.AddFriend;
import com.cydaro.smgtnlib.data.Friend;

import java.util.List;

public class AddableContactsAdapter extends MyAdapter implements View.OnClickListener{
	private Context mContext;
	private List<AddFriend.SearchedUser> contacts;
	private LayoutInflater mInflater;
	private View.OnClickListener mOnClickListener;

	public AddableContactsAdapter(Context context, List<AddFriend.SearchedUser> relationships, View.OnClickListener btnListener) {
		this.mContext = context;
		this.contacts = relationships;
		this.mOnClickListener = btnListener;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setItems(List<AddFriend.SearchedUser> relationships){
		this.contacts = relationships;
		notifyDataSetChanged();
	}
	
	public List<AddFriend.SearchedUser> getItems(){
		return contacts;
	}

	@Override
	public int getCount() {
		// A null list makes size() throw; the exception is caught, so the count is 0.
		int count = 0;
		try{
			count = contacts.size();
			return count;
		}catch(Exception e){
			count = 0;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or a position out of range instead of throwing.
		try{
			return contacts.get(position);
		}catch(Exception e){
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_garden_addable_contact_list_item, null);
			mHolder = new ViewHolder();
			mHolder.portrait = convertView
					.findViewById(R.id.contact_portrait);
			mHolder.name = convertView
					.findViewById(R.id.contact_name);
			mHolder.requestBtn = convertView.findViewById(R.id.request_button);
			mHolder.wait_confirm = convertView.findViewById(R.id.wait_confirm);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// The tag is set on every bind because a recycled row would otherwise keep the position of
		// the user it showed before.
		mHolder.requestBtn.setTag(position);
		mHolder.requestBtn.setOnClickListener(this);
		
		// Stays false if the item can't be read, so the name is cleared and the request button
		// shown; users whose status is INVITE get the waiting label instead of the button.
		boolean added = false;
		try{
			AddFriend.SearchedUser item = contacts.get(position);
			mHolder.name.setText(item.userName);
			if(item.friendStatCd == Friend.FriendState.INVITE) added = true;
		} catch (Exception e) {
			mHolder.name.setText("");
		}
		mHolder.requestBtn.setVisibility(added?View.GONE:View.VISIBLE);
		mHolder.wait_confirm.setVisibility(added?View.VISIBLE:View.GONE);
		return convertView;
	}

	private class ViewHolder {
		public ImageView portrait;
		public TextView name;
		public Button requestBtn;
		public TextView wait_confirm;
	}

	@Override
	public void onClick(View v) {
		// Forwards the button click, with its position tag, to the outside listener; with no
		// listener the click is dropped.
		if(mOnClickListener != null) mOnClickListener.onClick(v);
	}
}
