/*
 * Binds Comment objects to the same R.layout.comment_item rows as the general comment list. Each
 * row shows the sender name in a format string, the comment's age and its text, and sets no photo.
 * One itemEnable flag from the constructor enables or disables all rows. The list can be swapped
 * with setItems, but only redraws when the caller asks.
 */
package com.cydaro.smgtnlib.UI.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.data.Comment;

import java.util.List;
import java.util.regex.Matcher;

public class HomeworkCommentAdapter extends MyAdapter {
    private Context mContext;
    private LayoutInflater mInflater;

    private List<Comment> comments;

    /**
     * Drives both areAllItemsEnabled and isEnabled, so every row shares one enabled state.
     */
    private boolean itemEnable;

    public HomeworkCommentAdapter(Context context, List<Comment> comments, boolean enable) {
        this.mContext = context;
        this.comments = comments;
        itemEnable = enable;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }


    /**
     * No notifyDataSetChanged here, so the new list shows only after the caller triggers a redraw.
     */
    public void setItems(List<Comment> comments) {
        this.comments=comments;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return itemEnable;
    }

    @Override
    public boolean isEnabled(int position) {
        return itemEnable;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions and a null list give null instead of an exception.
        if ((comments == null)||(comments.size() <= position)) {
            return null;
        }

        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentHolder mHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.comment_item, null);

            mHolder = new ContentHolder();
            // personPhoto is looked up but never set during binding, so it shows whatever the
            // layout defines.
            mHolder.personPhoto = convertView.findViewById(R.id.personPhoto);
            mHolder.personName = convertView.findViewById(R.id.personName);
            mHolder.release_time = convertView.findViewById(R.id.release_time);
            mHolder.comment = convertView.findViewById(R.id.comment_content);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ContentHolder) convertView.getTag();
        }

        // position is assumed to be in range; getCount bounds it.
        Comment item = comments.get(position);
        String name =  mContext.getString(R.string.comment_name_format);
        // quoteReplacement stops '$' or '\' in the name from acting as replacement syntax; the
        // first "to" left afterwards is then removed.
        name = name.replaceFirst("from", Matcher.quoteReplacement(item.getFromName()));
        name = name.replaceFirst("to", "");
        mHolder.personName.setText(name);

        mHolder.release_time.setText(genDeltaTimeString(mContext, item.getCreateTime()));
        mHolder.comment.setText(item.getCommentText());

        return convertView;
    }

    private class ContentHolder {
        public ImageView personPhoto;
        public TextView personName;
        public TextView release_time;
        public TextView comment;
    }
}
