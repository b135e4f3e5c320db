/*
 * Holds one class row of the selector, with its checked and expanded flags, id, name and student
 * TargetInfo list, and passes it between activities as a Parcelable.
 */
package com.cydaro.smgtnlib.UI.Selector;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TargetsInfos implements Parcelable {

	private boolean selected;
	private boolean expanded;
	private String id;
	private String name;
	private List<TargetInfo> targets;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The order written here must match the Parcel constructor: the two flags as ints, then
		// id, name and the child count, then for each child its selected flag, selectInd, id and
		// name. omitPath and gender are not written.
		parcel.writeInt(selected?1:0);
		parcel.writeInt(expanded?1:0);
		parcel.writeString(id);
		parcel.writeString(name);
		// A null child list is written as zero children and reads back as an empty list.
		if (targets == null)
			parcel.writeInt(0);
		else {
			int n = targets.size();
			parcel.writeInt(n);
			for (TargetInfo info : targets) {
				if (info != null) {
					parcel.writeInt(info.getSelected()?1:0);
					parcel.writeInt(info.getSelectInd()?1:0);
					parcel.writeString(info.getId());
					parcel.writeString(info.getName());
				} else {
					// A null child still takes a slot, so the count stays right; it reads back as
					// unchecked with empty id and name.
					parcel.writeInt(0);
					parcel.writeInt(0);
					parcel.writeString("");
					parcel.writeString("");
				}
			}
		}
	}

	public static final Parcelable.Creator<TargetsInfos> CREATOR = new Parcelable.Creator<TargetsInfos>() {
		public TargetsInfos createFromParcel(Parcel in) {
			return new TargetsInfos(in);
		}

		public TargetsInfos[] newArray(int size) {
			return new TargetsInfos[size];
		}
	};

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getSelected() {
		return selected;
	}

	public boolean getExpanded() {
		return expanded;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setChildTarget(List<TargetInfo> targets) {
		this.targets = targets;
	}

	public List<TargetInfo> getChildTargets() {
		return targets;
	}

	public TargetsInfos() {

	}

	private TargetsInfos(Parcel in) {
		// Any positive int reads as true, matching the 1 or 0 that was written.
		selected = in.readInt()>0;
		expanded = in.readInt()>0;
		id = in.readString();
		name = in.readString();
		int n=in.readInt();
		targets = new ArrayList<TargetInfo>();
		for (int i=0;i<n; ++i) {
			TargetInfo info = new TargetInfo(in.readInt()>0, in.readInt()>0, in.readString(), in.readString());
			targets.add(info);
		}
	}
}
