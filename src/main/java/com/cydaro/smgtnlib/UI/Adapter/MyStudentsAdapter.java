/*
 * Shows a two-level list: each ClassStudentsInfo is a group, labelled by its name, and the entries
 * in its students list are its children. The count and item getters catch every exception and
 * answer 0 or null, so a missing list, a bad index or a null students list looks like empty data.
 * The views reuse holders stored in each row's tag. showPortrait is a static helper that the
 * contact and family adapters also call; it turns a server path into an image request or falls
 * back to a bundled drawable.
 */
package com.cydaro.smgtnlib.UI.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.common.SmGtnConfiguration;
import com.cydaro.smgtnlib.data.ClassStudentsInfo;
import com.cydaro.smgtnlib.data.Student;
import com.cydaro.smgtnlib.util.ImageLoadingHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Expandable list of classes, each with its students as children.
 */
public class MyStudentsAdapter extends BaseExpandableListAdapter {

    private Context mContext = null;
    private LayoutInflater mInflater = null;
    /**
     * Not copied: later changes to this list show up the next time the view asks for counts or
     * rows.
     */
    private List<ClassStudentsInfo> mClasses = null;

    private class ParentHolder {
        ImageView expansion;
        TextView name;
    }

    private class ChildHolder {
        ImageView portrait;
        TextView name;
    }

    public MyStudentsAdapter(Context context, List<ClassStudentsInfo> classes) {
        this.mClasses = classes;
        this.mContext = context;
        this.mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Any failure, including a null list, gives 0 instead of throwing.
     */
    @Override
    public int getGroupCount() {
        int size = 0;
        try {
            size = mClasses.size();
        } catch (Exception e) {

        }
        return size;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int size = 0;
        try {
            // Any failure gives 0 children: a null class list, a group index out of range, or a
            // null students list.
            size = mClasses.get(groupPosition).students.size();
        } catch (Exception e) {

        }
        return size;
    }

    @Override
    public Object getGroup(int groupPosition) {
        Object o = null;
        try {
            // An out-of-range position or a null list gives null here, not an exception.
            o = mClasses.get(groupPosition);
        } catch (Exception e) {

        }
        return o;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object o = null;
        try {
            o = mClasses.get(groupPosition).students.get(childPosition);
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
        // Group 2, child 5 gives 2005.
        return (groupPosition) * 1000 + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from positions, so they change whenever the data moves and cannot be declared
        // stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ParentHolder mHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.my_students_class_item, null);
            mHolder = new ParentHolder();
            mHolder.name = convertView.findViewById(R.id.class_name);
            mHolder.expansion = convertView.findViewById(R.id.class_expansion);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ParentHolder)convertView.getTag();
        }
        try {
            // A class missing at this position shows a blank name instead of failing the bind.
            mHolder.name.setText(mClasses.get(groupPosition).name);
        } catch (Exception e) {
            mHolder.name.setText("");
        }
        // Set on every bind, because recycled group rows are shared between expanded and collapsed
        // groups.
        mHolder.expansion.setImageResource(isExpanded ? R.drawable.icon_expansion_open : R.drawable.icon_expansion_close);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        ChildHolder mHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.my_students_student_item, null);
            mHolder = new ChildHolder();
            mHolder.portrait = convertView.findViewById(R.id.student_portrait);
            mHolder.name = convertView.findViewById(R.id.student_name);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ChildHolder)convertView.getTag();
        }

        // Unlike the getters, this has no try guard. It relies on being asked only for positions
        // inside getChildrenCount.
        Student student = mClasses.get(groupPosition).students.get(childPosition);
        showPortrait(mHolder.portrait, student.getOmitPath(),
                "F".equals(student.getGenderCode()) ? R.drawable.head_girl : R.drawable.head_boy);
        mHolder.name.setText(student.getStudentName());
        return convertView;
    }

    /**
     * Loads the server image at omitPath into the view, or shows defaultResId when there is none.
     * Shared by the adapters of the my-garden screens.
     */
    static void showPortrait(ImageView view, String omitPath, int defaultResId) {
        if (omitPath != null) {
            String imgUrl = "";
            try {
                imgUrl = new URL("http", SmGtnConfiguration.HOST, SmGtnConfiguration.PORT, "/"+omitPath).toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // Loading and showing the image are handed to ImageLoadingHelper.
            ImageLoadingHelper.displayImage(imgUrl, view);
        } else {
            // Reached only for a null omitPath. An empty path still goes through the URL branch.
            view.setImageResource(defaultResId);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets taps on a student reach the list's child click listener.
        return true;
    }
}
