/*
 * Binds class-circle topics to rows with the author's avatar and name, the text, the time, praise
 * and comment counts, a photo grid and the topic's comments. Every button in a row is tagged with
 * the row position and reports to the one click listener given to the constructor, while photo
 * taps go to a separate item-click listener, and both can find the topic through the tag. Comments
 * for each topic are read from the local topic-comment store on every bind, not from the Topic
 * object, and built into the row as text views. Photos go to a nested grid adapter that is created
 * once per recycled row and refilled afterwards.
 */
package com.cydaro.smgtnlib.UI.Adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Customer.NoScrollGridView;
import com.cydaro.smgtnlib.common.SmGtnConfiguration;
import com.cydaro.smgtnlib.dao.TopicCommentDaoHelper;
import com.cydaro.smgtnlib.data.Comment;
import com.cydaro.smgtnlib.data.Comments;
import com.cydaro.smgtnlib.data.ImagesPath;
import com.cydaro.smgtnlib.data.Topic;
import com.cydaro.smgtnlib.data.TopicImgInfo;
import com.cydaro.smgtnlib.data.UserType;
import com.cydaro.smgtnlib.util.ImageLoadingHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class ClassmateCircleShareAdapter extends MyAdapter implements View.OnTouchListener{
	private Context mContext;
	private List<Topic> topics;
	private View.OnClickListener btnClickListener;
	private AdapterView.OnItemClickListener childListItemClickListener;
	private LayoutInflater mInflater;
	private UserType mUserType;
	private long myId;
	private ClassmatePhotosGridSize mGridParam;
   	/**
   	 * Created with a caller label; queried once per getView call for the bound topic's comments.
   	 */
   	private	TopicCommentDaoHelper mDBHelper;
   	

	public ClassmateCircleShareAdapter(Context context, ClassmatePhotosGridSize gridParam,
			List<Topic> topiclist, View.OnClickListener btnClickListener, AdapterView.OnItemClickListener childListItemClickListener
			, UserType uType, long myId) {
		this.mContext = context;
		this.topics = topiclist;
		this.btnClickListener = btnClickListener;
		this.childListItemClickListener = childListItemClickListener;
		this.mUserType = uType;
		this.myId = myId;
		this.mGridParam = gridParam;
		mDBHelper = new TopicCommentDaoHelper("ClassmateCircleShareAdapter");
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * With notify false the list is swapped but the view is not told to redraw.
	 */
	public void setContentList(List<Topic> shares, boolean notify) {
		this.topics = shares;
		if (notify)
			notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (topics != null) ? topics.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (topics != null && topics.size() > position) ? topics.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.classmate_circle_list_item, null);
			mHolder.owner_photo = convertView
					.findViewById(R.id.owner_photo);
			mHolder.owner_name = convertView
					.findViewById(R.id.owner_name);
			mHolder.classmate_circle_item_delete = convertView
					.findViewById(R.id.classmate_circle_item_delete);
			mHolder.shared_mood = convertView
					.findViewById(R.id.shared_mood);
			mHolder.shared_photos = convertView
					.findViewById(R.id.shared_photos);
			mHolder.release_time = convertView
					.findViewById(R.id.release_time);
			mHolder.praise_counter = convertView
					.findViewById(R.id.praise_counter);
			mHolder.comment_counter = convertView
					.findViewById(R.id.comment_counter);
			mHolder.comment_detail_list = convertView
					.findViewById(R.id.comment_detail_list);
			mHolder.praise_button = convertView
					.findViewById(R.id.praise_button);
			mHolder.comment_button = convertView
					.findViewById(R.id.comment_button);
			// A transparent selector, so tapping a photo shows no highlight.
			mHolder.shared_photos.setSelector(new ColorDrawable(0));
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// Tags are reset on every bind so recycled rows report the position they show now.
		mHolder.praise_button.setTag(Integer.valueOf(position));
		mHolder.comment_detail_list.setTag(Integer.valueOf(position));	
		mHolder.comment_button.setTag(Integer.valueOf(position));

		Topic item = topics.get(position);
		// deny delete other parent topic
		if (mUserType == UserType.PARENT && myId != item.getUserId()) {
			mHolder.classmate_circle_item_delete.setVisibility(View.INVISIBLE);
		} else {
			mHolder.classmate_circle_item_delete.setVisibility(View.VISIBLE);
			mHolder.classmate_circle_item_delete.setTag(position);
		}
		
		String omitPath = item.getOmitPath();
		if(omitPath != null){
			String url = "";
			try {
				// http URL on the configured host and port with the path after a slash; on
				// MalformedURLException an empty URL still goes to the loader, together with the
				// topic's cache name.
				url = new URL("http", SmGtnConfiguration.HOST, SmGtnConfiguration.PORT, "/"+ omitPath).toString();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			ImageLoadingHelper.displayImage(url, item.getOmitPathCacheName(), mHolder.owner_photo);
		}else{
			int headRes;
			if(item.getGenderCode() != null && item.getGenderCode().equals("F")) {
				if(item.getUserTypeCode() == UserType.PARENT) headRes = R.drawable.head_mom;
				else headRes = R.drawable.head_teacher_female;
			}else {
				if(item.getUserTypeCode() == UserType.PARENT) headRes = R.drawable.head_dad;
				else headRes = R.drawable.head_teacher_male;
			}
			mHolder.owner_photo.setImageResource(headRes);
		}
		mHolder.owner_name.setText(item.getUserName());
		mHolder.shared_mood.setText(item.getTopicText());
		// Shows the create time as year-month-day hours:minutes:seconds in the device's time zone.
		Time time = new Time();
		time.set(item.getCreateTime());
		mHolder.release_time.setText(time.format("%F %T"));
		long praiseCount = item.getPraiseCount();
		mHolder.praise_counter.setText(praiseCount+"");
		mHolder.classmate_circle_item_delete.setOnClickListener(btnClickListener);
		mHolder.comment_button.setOnClickListener(btnClickListener);
				
		if (item.getMyPraiseStatus()) {
			mHolder.praise_button
					.setBackgroundResource(R.drawable.icon_good_highlight);
		} else {
			mHolder.praise_button
					.setBackgroundResource(R.drawable.icon_good);
		}
		mHolder.praise_button.setOnClickListener(btnClickListener);

		List<TopicImgInfo> topicImages = item.getImagesInfo();
		List<ImagesPath> imagesCacheNames = item.getTopicImagesCacheName();
		if(topicImages != null && topicImages.size()>0){	
			int count = topicImages.size();
			// Rows are the ceiling of count over columns: if the grid parameters pick 3 columns
			// for 5 images, 5/3 gives 1 with remainder 2, so one more row makes 2.
			int col = mGridParam.getGridColByItemCount(count);
			int row = count/col;
			row += count%col > 0 ? 1:0; 
			// Each photo cell is square, with its side taken from the column count.
			int size = (int) mGridParam.getItemSize(col);
			// A recycled row keeps its grid adapter, which is refilled with this topic's images
			// rather than replaced.
			ClassmateSharedPhotosAdapter mAdapter = (ClassmateSharedPhotosAdapter) mHolder.shared_photos.getAdapter();
			if(mAdapter == null){
				mHolder.shared_photos.setAdapter(new ClassmateSharedPhotosAdapter(mContext, topicImages, imagesCacheNames,true,size,size,mHolder.shared_photos));
			}else{
				mAdapter.setContents(topicImages, imagesCacheNames, mHolder.shared_photos,size,size,true);
			}
			mHolder.shared_photos.setNumColumns(col);
			// The cast requires the grid's parent to be a RelativeLayout; width and height are
			// computed from the column and row counts so the grid fits all its photos.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mHolder.shared_photos.getLayoutParams();
			lp.width = (int) mGridParam.getGridWidth(col);
			lp.height = (int) mGridParam.getGridHeight(col, row);
			mHolder.shared_photos.setLayoutParams(lp);
			// The tag lets the item-click listener find which topic the tapped photo belongs to.
			mHolder.shared_photos.setTag(Integer.valueOf(position));
			mHolder.shared_photos.setOnItemClickListener(childListItemClickListener);
			mHolder.shared_photos.setVisibility(View.VISIBLE);
		}else{
			mHolder.shared_photos.setVisibility(View.GONE);
		}
		// A null result or an empty comment list shows a count of 0 and hides the comment area.
		Comments comments = mDBHelper.query(item.getTopicId());
		
		if ((comments != null) && comments.getComments() != null
				&& comments.getComments().size()>0) {
			// Old comment views are cleared first, since a recycled row would otherwise still hold
			// the previous topic's comments.
			mHolder.comment_detail_list.removeAllViews();
			int commentNum = comments.getComments().size();
			mHolder.comment_counter.setText(""+commentNum);
			for (int i = 0; i < commentNum; i++) {
				Comment comment = comments.getComments().get(i);
				// Inflated with attachToRoot false so the result is the item itself, which the
				// layout's root must make a TextView, and can be added by hand.
				TextView comment_text = (TextView) mInflater.inflate(R.layout.classmate_circle_comment_item, mHolder.comment_detail_list, false);
				// The tag joins topic and comment positions, e.g. "2.0" for the first comment of
				// topic 2; clicks go to the same listener as the buttons.
				comment_text.setTag(position+"."+i);
				// The text joins author, reply target and comment through the inherited
				// genCommentString.
				comment_text.setText(genCommentString(mContext, comment.getFromName(), comment.getReplyToUserName(), comment.getCommentText()));
				comment_text.setOnClickListener(btnClickListener);
				mHolder.comment_detail_list.addView(comment_text);
			}
			mHolder.comment_detail_list.setVisibility(View.VISIBLE);
		}else{
			mHolder.comment_counter.setText("0");
			mHolder.comment_detail_list.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	private static class ViewHolder {
		public ImageView owner_photo;
		public TextView owner_name;
		public TextView classmate_circle_item_delete;
		public TextView shared_mood;
		public NoScrollGridView shared_photos;
		public TextView release_time;
		public TextView praise_counter;
		public TextView comment_counter;
		public Button praise_button;
		public LinearLayout comment_detail_list;
		public Button comment_button;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if(view instanceof ImageView) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				changeLight((ImageView)view, -80);
				break;
			case MotionEvent.ACTION_UP:
				changeLight((ImageView)view, 0);
				if(btnClickListener != null)btnClickListener.onClick(view);;
				break;
			case MotionEvent.ACTION_CANCEL:
				changeLight((ImageView)view, 0);
				break;
			}
		}
		return true;
	}
	
	/**
	 * 图片变亮度
	 * @param imageView
	 * @param brightness
	 */
	private void changeLight(ImageView imageView ,int brightness) {
		// Adds the brightness to the red, green and blue of each pixel and leaves alpha alone; -80
		// lowers each channel by 80 out of 255, and 0 gives the identity matrix, which removes the
		// effect.
		ColorMatrix matrix = new ColorMatrix();
		matrix.set(new float[] { 1, 0, 0, 0, brightness, 
				0, 1, 0, 0, brightness, 
				0, 0, 1, 0, brightness, 
				0, 0, 0, 1, 0 });
		imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
		}
}
