/*
 * Binds a list of FamilyMember rows to the family item layout. It keeps no view holder, so each
 * bind looks up the name, gender and portrait views again. The portrait is a server image when the
 * member has an omitPath, and otherwise a default chosen by gender code.
 */
package com.cydaro.smgtnlib.UI.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.data.FamilyMember;

import java.util.List;

/**
 * The family list: each member's portrait, name and gender.
 */
public class MyFamilyMemberAdapter extends MyAdapter {
	private List<FamilyMember> members;
	private LayoutInflater mInflater;

	public MyFamilyMemberAdapter(Context context, List<FamilyMember> members) {
		this.members = members;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Only replaces the list. The view picks up the new data when the list is next redrawn or when
	 * notifyDataSetChanged is called.
	 */
	public void setItems(List<FamilyMember> members) {
		this.members = members;
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return members == null ? 0 : members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_garden_my_family_item, null);
		}
		FamilyMember member = members.get(position);
		((TextView) convertView.findViewById(R.id.person_name)).setText(member.getName());
		((TextView) convertView.findViewById(R.id.gender)).setText(member.getGender());
		MyStudentsAdapter.showPortrait((ImageView) convertView.findViewById(R.id.portrait), member.getOmitPath(),
				"F".equals(member.getGenderCode()) ? R.drawable.head_mom : R.drawable.head_dad);
		return convertView;
	}
}
