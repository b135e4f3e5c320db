/*
 * Binds a list of Comment objects to rows of R.layout.comment_item for an adapter view, using the
 * recycled-view and ViewHolder pattern. Each row shows the sender's photo, the sender's name put
 * into a format string, how long ago the comment was made and its text. The list is read only on
 * demand, so a list swapped in through setItems is shown once the caller triggers a redraw. One
 * itemEnable flag, fixed in the constructor, makes every row clickable or none of them.
 */
package com.cydaro.smgtnlib.UI.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.common.SmGtnConfiguration;
import com.cydaro.smgtnlib.data.Comment;
import com.cydaro.smgtnlib.util.ImageLoadingHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;

public class CommentAdapter extends MyAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<Comment> comments;

    /**
     * Returned by both areAllItemsEnabled and isEnabled, so rows cannot be enabled one at a time.
     */
    private boolean itemEnable;

    public CommentAdapter(Context context, List<Comment> comments, boolean enable) {
        this.mContext = context;
        this.comments = comments;
        itemEnable = enable;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for a row.
        return comments == null ? 0 : comments.size();
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must do that for the list view to pick up
     * the new rows.
     */
    public void setItems(List<Comment> comments) {
        this.comments = comments;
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
        // Positions at or past the end, or a null list, yield null instead of throwing.
        if ((comments == null) || (comments.size() <= position)) {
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
            mHolder.personPhoto = convertView.findViewById(R.id.personPhoto);
            mHolder.personName = convertView.findViewById(R.id.personName);
            mHolder.release_time = convertView.findViewById(R.id.release_time);
            mHolder.comment = convertView.findViewById(R.id.comment_content);

            // The holder rides on the row as its tag, so a recycled row skips the four
            // findViewById lookups.
            convertView.setTag(mHolder);
        } else {
            mHolder = (ContentHolder) convertView.getTag();
        }

        // Relies on getCount having kept position inside the list.
        Comment item = comments.get(position);
        String omitPath = item.getOmitPath();
        // The photo URL is only built when the comment has a path. For example, "a/b.jpg" becomes
        // "/a/b.jpg" on the fixed host and port over http. Without a path, a recycled row shows
        // the default avatar again, not the photo of the comment it showed before.
        if (omitPath != null)
        {
            String url = "";
            try {
                url = new URL( "http",SmGtnConfiguration.HOST,SmGtnConfiguration.PORT,"/"+omitPath).toString();
            } catch (MalformedURLException e) {
                // If building the URL fails, url stays the empty string and is still passed to
                // displayImage.
                e.printStackTrace();
            }

            ImageLoadingHelper.displayImage(url, mHolder.personPhoto);
        }
        else
            mHolder.personPhoto.setImageResource(R.drawable.icon_avatar_32);
        String name =  mContext.getString(R.string.comment_name_format);
        // quoteReplacement keeps a '$' or '\' in the sender's name from being read as a regex
        // group reference; after that, the first "to" in the result is removed.
        name = name.replaceFirst("from", Matcher.quoteReplacement(item.getFromName()));
        name = name.replaceFirst("to", "");
        mHolder.personName.setText(name);

        // genDeltaTimeString comes from MyAdapter and turns the creation time into the relative
        // time text.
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
