/*
 * Binds a list of Friend rows to the contact item layout, using a holder cached in each row's tag.
 * The one listener passed in serves the agree and refuse buttons of every row. Before each bind
 * the buttons get the row position as their tag, so the listener can tell which button was pressed
 * by its view id and which friend by the Integer tag. setItems swaps the whole list and asks the
 * view to redraw.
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
import com.cydaro.smgtnlib.data.Friend;
import com.cydaro.smgtnlib.data.UserType;

import java.util.List;

/**
 * The contacts list. Rows of friends who asked to be added (INVITED) show agree and refuse
 * buttons, which forward their clicks to the listener passed in, tagged with the row's position.
 */
public class MyContactsAdapter extends MyAdapter {
	private List<Friend> friends;
	private LayoutInflater mInflater;
	/**
	 * Attached once, when a row is inflated, since the same listener serves every row and every
	 * button.
	 */
	private View.OnClickListener mOnClickListener;

	public MyContactsAdapter(Context context, List<Friend> friends, View.OnClickListener btnListener) {
		this.friends = friends;
		this.mOnClickListener = btnListener;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItems(List<Friend> friends) {
		this.friends = friends;
		// Without this call the list would keep drawing the old data.
		notifyDataSetChanged();
	}

	public List<Friend> getItems() {
		return friends;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of throwing.
		return friends == null ? 0 : friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_garden_contact_list_item, null);
			mHolder = new ViewHolder();
			mHolder.portrait = convertView.findViewById(R.id.contact_portrait);
			mHolder.name = convertView.findViewById(R.id.contact_name);
			mHolder.agreeBtn = convertView.findViewById(R.id.agree_button);
			mHolder.refusalBtn = convertView.findViewById(R.id.refusal_button);
			mHolder.agreeBtn.setOnClickListener(mOnClickListener);
			mHolder.refusalBtn.setOnClickListener(mOnClickListener);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Reset on every bind because a recycled row still carries the previous position.
		mHolder.agreeBtn.setTag(position);
		mHolder.refusalBtn.setTag(position);

		Friend friend = friends.get(position);
		mHolder.name.setText(friend.getFriendName());
		// The comparison is written on the constant, so a null gender code counts as not "F" and
		// gives the male portrait.
		boolean female = "F".equals(friend.getGenderCode());
		int head;
		// UserType.PARENT picks the mom or dad portrait; every other user type picks a teacher
		// portrait.
		if (friend.getUserType() == UserType.PARENT)
			head = female ? R.drawable.head_mom : R.drawable.head_dad;
		else
			head = female ? R.drawable.head_teacher_female : R.drawable.head_teacher_male;
		// The default picture is used only when the friend has no omitPath.
		MyStudentsAdapter.showPortrait(mHolder.portrait, friend.getOmitPath(), head);

		// GONE rather than INVISIBLE, so rows without a pending request leave no empty space. The
		// value is set on every bind, so a recycled row cannot keep the buttons of an earlier
		// invited friend.
		int request = friend.getFriendStatCd() == Friend.FriendState.INVITED ? View.VISIBLE : View.GONE;
		mHolder.agreeBtn.setVisibility(request);
		mHolder.refusalBtn.setVisibility(request);
		return convertView;
	}

	private class ViewHolder {
		public ImageView portrait;
		public TextView name;
		public Button agreeBtn;
		public Button refusalBtn;
	}
}
