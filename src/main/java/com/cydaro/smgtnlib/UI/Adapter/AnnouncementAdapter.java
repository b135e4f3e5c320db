/*
 * Binds a list of notices to rows that show the release time, title and text, reusing rows through
 * a ViewHolder kept in the view's tag. The release time is the text the inherited
 * genDeltaTimeString builds from each notice's create time.
 */
package com.cydaro.smgtnlib.UI.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.data.Notice;
import com.cydaro.smgtnlib.util.SGAppLog;

import java.util.List;

public class AnnouncementAdapter extends MyAdapter {
	private Context mContext;
	private List<Notice> announcements;
	private LayoutInflater mInflater;

	public AnnouncementAdapter(Context context, List<Notice> announcements) {
		this.mContext = context;
		this.announcements = announcements;
		SGAppLog.d("Announcement", announcements.size()+" fuck");
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setContentList(List<Notice> announcements) {
		// Replaces the list without calling notifyDataSetChanged, so the caller must notify the
		// adapter for the list view to redraw.
		this.announcements = announcements;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never reached for it.
		return (announcements != null) ? announcements.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Null comes back for a null list or a position at or past the end.
		return (announcements != null && announcements.size() > position) ? announcements
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.announcement_list_item,
					null);
			mHolder = new ViewHolder();
			mHolder.releaseTime = convertView
					.findViewById(R.id.release_time);
			mHolder.title = convertView
					.findViewById(R.id.announcement_title);
			mHolder.content = convertView
					.findViewById(R.id.announcement_content);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// Unlike getItem there is no bounds check here; the position comes from the list view,
		// which keeps it below getCount.
		Notice item = announcements.get(position);
		mHolder.releaseTime.setText(genDeltaTimeString(mContext, item.getCreateTime()));
		mHolder.title.setText(item.getNoticeTitle());
		mHolder.content.setText(item.getNoticeText());
		return convertView;
	}

	private class ViewHolder {
		public TextView releaseTime;
		public TextView title;
		public TextView content;
	}
}
