/*
 * Drives a two-level checkbox list whose groups are TargetsInfos and whose children are TargetInfo
 * entries shown as student rows with portrait and selection indicator. Rows only display the
 * selected flags held by the data; the adapter never changes them itself. A checkbox change is
 * turned back into group and child positions, read from a "group.child" string in the checkbox tag
 * with -1 as child for a group row, and handed to the OnItemCheckedChangeListener. The accessor
 * methods catch every exception and fall back to zero or null.
 */
package com.cydaro.smgtnlib.UI.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Selector.TargetInfo;
import com.cydaro.smgtnlib.UI.Selector.TargetsInfos;
import com.cydaro.smgtnlib.common.SmGtnConfiguration;
import com.cydaro.smgtnlib.util.ImageLoadingHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class SelectStudentsAdapter extends BaseExpandableListAdapter implements CompoundButton.OnCheckedChangeListener {

    private Context mContext = null;
    private LayoutInflater mInflater = null;
    /**
     * May be null; the count and lookup methods then return 0 or null through their catch blocks.
     */
    private List<TargetsInfos> mTargets = null;

    private OnItemCheckedChangeListener mOnItemCheckedChangeListener = null;

    private class ParentHolder {
        CheckBox checked;
        ImageView expansion;
        TextView name;
    }

    private class ChildHolder {
        CheckBox checked;
        ImageView portrait;
        TextView name;
        ImageView img_select_ind;
    }

    public interface OnItemCheckedChangeListener {
        void onItemCheckedChanged(boolean isChecked, int parentPosition, int childPosition);
    }

    public SelectStudentsAdapter(Context context, List<TargetsInfos> mTargets, OnItemCheckedChangeListener listener) {
        this.mTargets = mTargets;
        this.mContext = context;
        this.mOnItemCheckedChangeListener = listener;
        this.mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Replaces the data and refreshes at once, so the list redraws from the new targets.
     */
    public void setItems(List<TargetsInfos> targets) {
        this.mTargets = targets;
        notifyDataSetChanged();
    }

    public List<TargetsInfos> getItems() {
        return mTargets;
    }

    public void setOnItemCheckedChangeListener(OnItemCheckedChangeListener mOnItemCheckedChangeListener) {
        this.mOnItemCheckedChangeListener = mOnItemCheckedChangeListener;
    }

    /**
     * A null list throws inside the try and yields 0 groups.
     */
    @Override
    public int getGroupCount() {
        int size = 0;
        try {
            size = mTargets.size();
        } catch (Exception e) {

        }
        return size;
    }

    /**
     * A null list, a bad group index or a null child list all yield 0.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int size = 0;
        try {
            size = mTargets.get(groupPosition).getChildTargets().size();
        } catch (Exception e) {

        }
        return size;
    }

    @Override
    public Object getGroup(int groupPosition) {
        Object o = null;
        try {
            o = mTargets.get(groupPosition);
        } catch (Exception e) {

        }
        return o;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object o = null;
        try {
            o = mTargets.get(groupPosition).getChildTargets().get(childPosition);
        } catch (Exception e) {

        }
        return o;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Encodes both positions in one number, e.g. group 2 and child 5 give 2005.
        return (groupPosition) * 1000 + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are built from positions, so they change whenever the data is reordered.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ParentHolder mHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.select_students_class_item, null);
            mHolder = new ParentHolder();
            mHolder.checked = convertView.findViewById(R.id.select);
            mHolder.name = convertView.findViewById(R.id.class_name);
            mHolder.expansion = convertView.findViewById(R.id.class_expansion);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ParentHolder)convertView.getTag();
        }
        // The listener is detached first so setting a recycled checkbox to this row's state does
        // not fire onCheckedChanged with the old row's tag.
        mHolder.checked.setOnCheckedChangeListener(null);
        try {
            // Any failure while reading this group leaves the row unchecked with an empty name.
            mHolder.checked.setChecked(mTargets.get(groupPosition).getSelected());
            mHolder.name.setText(mTargets.get(groupPosition).getName());
        } catch (Exception e) {
            mHolder.checked.setChecked(false);
            mHolder.name.setText("");
        }
        mHolder.expansion.setImageResource(isExpanded ? R.drawable.icon_expansion_open : R.drawable.icon_expansion_close);

        // Tag format "group.child"; -1 as child marks the group row itself
        mHolder.checked.setTag(new StringBuilder(String.valueOf(groupPosition)).append(".").append(-1).toString());
        mHolder.checked.setOnCheckedChangeListener(this);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        ChildHolder mHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.select_students_student_item, null);
            mHolder = new ChildHolder();
            mHolder.checked = convertView.findViewById(R.id.select);
            mHolder.portrait = convertView.findViewById(R.id.student_portrait);
            mHolder.name = convertView.findViewById(R.id.student_name);
            mHolder.img_select_ind = convertView.findViewById(R.id.img_select_ind);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ChildHolder)convertView.getTag();
        }

        mHolder.checked.setOnCheckedChangeListener(null);
        // Positions must be valid here; unlike the accessors, this lookup is outside any try
        // block.
        TargetInfo mTargetInfo = mTargets.get(groupPosition).getChildTargets().get(childPosition);
        String omitPath = mTargetInfo.getOmitPath();
        if (omitPath != null) {
            String imgUrl = "";
            try {
                imgUrl = new URL("http", SmGtnConfiguration.HOST, SmGtnConfiguration.PORT, "/"+omitPath).toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            ImageLoadingHelper.displayImage(imgUrl, mHolder.portrait);
        } else {
            int photoResId;
            // Only the gender "F" picks the girl head; null or any other value gives the boy head.
            if (mTargetInfo.getGender() != null && mTargetInfo.getGender().equals("F"))
                photoResId = R.drawable.head_girl;
            else
                photoResId = R.drawable.head_boy;
            mHolder.portrait.setImageResource(photoResId);
        }

        try {
            mHolder.checked.setChecked(mTargetInfo.getSelected());
            mHolder.name.setText(mTargetInfo.getName());
        } catch (Exception e) {
            mHolder.checked.setChecked(false);
            mHolder.name.setText("");
        }

        // GONE rather than INVISIBLE, so the indicator takes no space when getSelectInd is false.
        mHolder.img_select_ind.setVisibility(mTargetInfo.getSelectInd() ? View.VISIBLE : View.GONE);

        // The tag reads, for example, "1.3" for group 1, child 3.
        mHolder.checked.setTag(new StringBuilder(String.valueOf(groupPosition)).append(".").append(childPosition)
                .toString());
        mHolder.checked.setOnCheckedChangeListener(this);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            String tag = (String)buttonView.getTag();
            String grp = tag.substring(0, tag.indexOf("."));
            int groupPosition = Integer.parseInt(grp);
            String child = tag.substring(tag.indexOf(".") + 1, tag.length());
            int childPosition = Integer.parseInt(child);
            if (null != mOnItemCheckedChangeListener) {
                mOnItemCheckedChangeListener.onItemCheckedChanged(isChecked, groupPosition, childPosition);
            }
        } catch (Exception e) {
            buttonView.setChecked(false);
        }
    }
}
