/*
 * Binds one topic's comments to rows with an avatar, the author's name placed into a format
 * string, the time and the text. Avatars load from the server when the comment has an image path
 * and otherwise come from a bundled drawable chosen by gender and user type. Comments written by
 * the user whose id was given to the constructor get a delete control tagged with both the parent
 * topic's position and the comment's position, so one shared click listener can tell them apart.
 * setContents reuses the adapter for another topic's comments.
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
import com.cydaro.smgtnlib.data.UserType;
import com.cydaro.smgtnlib.util.ImageLoadingHelper;
import com.cydaro.smgtnlib.util.SGAppLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;

public class ClassmateCircleCommentAdapter extends MyAdapter {
	private Context mContext;
	private List<Comment> comments;
	private LayoutInflater mInflater;
	private View.OnClickListener btnClickListener;
	/**
	 * One flag covers every row: when false, the list reports all rows as disabled, so none of
	 * them responds to item clicks.
	 */
	private boolean itemEnable;
	private long myId;
	/**
	 * Position of the topic that owns these comments in the outer list; it becomes the first half
	 * of each delete tag.
	 */
	private int parentPosition;

	public ClassmateCircleCommentAdapter(Context context,
			List<Comment> comments, int parentPosition, View.OnClickListener btnListener, boolean itemEnable, long myId) {
		mContext = context;
		this.comments = comments;
		this.parentPosition = parentPosition;
		this.btnClickListener = btnListener;
		this.itemEnable = itemEnable;
		this.myId = myId;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return (comments != null) ? comments.size() : 0;
	}
	
	/**
	 * With notify false the list and parent position change but the view is not told, so rows show
	 * the new data only on the next redraw.
	 */
	public void setContents(List<Comment> comments, int parentPosition, boolean notify){
		this.comments = comments;
		this.parentPosition = parentPosition;
		if(notify)notifyDataSetChanged();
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
		return (comments != null && comments.size() > position) ? comments
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are not stable across setContents calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContentHolder mHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.classmate_circle_comment_item, null);
			mHolder = new ContentHolder();
			mHolder.personPhoto = convertView.findViewById(R.id.personPhoto);
			mHolder.personName = convertView.findViewById(R.id.personName);
			mHolder.release_time = convertView.findViewById(R.id.release_time);
			mHolder.comment = convertView.findViewById(R.id.comment_content);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ContentHolder) convertView.getTag();
		}

		Comment item = comments.get(position);
		String name =  mContext.getString(R.string.comment_name_format);
		// Replaces the first "from" and the first "to" in the format string, leaving the reply
		// target empty; the name is quoted, so '$' and '\' in it stay as they are. A "to"
		// inside the name is removed before a later placeholder.
		name = name.replaceFirst("from", Matcher.quoteReplacement(item.getFromName())).replaceFirst("to", "");
		String omitPath = item.getOmitPath();
		SGAppLog.d("Topic comment head loading",  omitPath +"");
		if(omitPath != null){
			String url = "";
			try {
				url = new URL("http", SmGtnConfiguration.HOST, SmGtnConfiguration.PORT, "/"+omitPath).toString();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			ImageLoadingHelper.displayImage(url, mHolder.personPhoto);
		}else{
			int headRes;
			// Only gender code "F" picks a female picture; null or any other code falls to the
			// male one. Within each, only UserType.PARENT gets the parent picture and every other
			// type gets the teacher picture.
			if(item.getGenderCode() != null && item.getGenderCode().equals("F")) {
				if(item.getUserTypeCode() == UserType.PARENT) headRes = R.drawable.head_mom;
				else headRes = R.drawable.head_teacher_female;
			}else {
				if(item.getUserTypeCode() == UserType.PARENT) headRes = R.drawable.head_dad;
				else headRes = R.drawable.head_teacher_male;
			}
			mHolder.personPhoto.setImageResource(headRes);
		}
		mHolder.personName.setText(name);
		mHolder.release_time.setText(genDeltaTimeString(mContext, item.getCreateTime()));
		mHolder.comment.setText(item.getCommentText());
		// Only the author of a comment gets the delete control; its tag joins both positions, e.g.
		// "3.1" for comment 1 of topic 3.
		if(myId == item.getUserId())
		{
			mHolder.classmate_circle_comment_item_delete.setTag(parentPosition+"."+position);
			mHolder.classmate_circle_comment_item_delete.setOnClickListener(btnClickListener);
			mHolder.classmate_circle_comment_item_delete.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the row layout the same as for the author's own
			// comments.
			mHolder.classmate_circle_comment_item_delete.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class ContentHolder {
		public ImageView personPhoto;
		public TextView personName;
		public TextView release_time;
		public TextView comment;
		public TextView classmate_circle_comment_item_delete;
	}

}
