/*
 * Binds each Topic in the list to a reusable row showing the poster's avatar, name, text, time,
 * praise and comment counts, up to nine photos, and the comments read from the local comment
 * store. getView inflates a row only when none is recycled, keeps its child views in a ViewHolder
 * stored as the row's tag, and refills every field on each call. Clickable children carry the row
 * position, or "row.index", in their tag, so the single btnClickListener passed in can tell which
 * topic and item was hit. The static mask table chooses which photo slots are shown. Shown slots
 * use this adapter as touch listener, which dims a photo while it is pressed and reports the
 * release to btnClickListener.
 */
package com.cydaro.smgtnlib.UI.Adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.common.SmGtnConfiguration;
import com.cydaro.smgtnlib.dao.TopicCommentDaoHelper;
import com.cydaro.smgtnlib.data.Comment;
import com.cydaro.smgtnlib.data.Comments;
import com.cydaro.smgtnlib.data.Topic;
import com.cydaro.smgtnlib.data.TopicImgInfo;
import com.cydaro.smgtnlib.data.UserType;
import com.cydaro.smgtnlib.util.ImageLoadingHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class ClassmateCircleShareExAdapter extends MyAdapter
            implements View.OnTouchListener
{
	/**
	 * Current rows. A null list counts as empty in getCount, and setContentList replaces it as a
	 * whole.
	 */
	private List<Topic> topics;
	private LayoutInflater mInflater;

	private Context mContext;

	private View.OnClickListener btnClickListener;

	private AdapterView.OnItemClickListener childListItemClickListener;

	private UserType mUserType;

	/**
	 * Id of the viewing user. It is compared with each topic's user id to decide whether a parent
	 * sees the delete control.
	 */
	private long myId;

	/**
	 * Source of each topic's comments. getView queries it by topic id on every call.
	 */
	private TopicCommentDaoHelper mDBHelper;
	
	private ClassmatePhotosGridSize mGridParam;
	
	private final static int MAX_PHOTOS = 9 ; 
	
	/**
	 * mask[n][s] tells whether grid slot s (row*3+col in the 3x3 grid) shows a photo when a topic
	 * has n photos. Row 0 stays all false, so a topic without photos shows no slot.
	 */
	private static boolean[][] mask = new boolean[MAX_PHOTOS+1][MAX_PHOTOS]; 
	static
	{
		// By default n photos fill the first n slots in reading order.
		for(int i=1; i<=MAX_PHOTOS; i++)
		{
			for(int j=0; j<i; j++)
				mask[i][j] = true;
		}
		// 3张和4张图片时按两列排布：占用第0、1、3、4格
		mask[3][2] = false;
		// For 3 photos the row becomes {T,T,F,T,F,F,F,F,F}, so the photos land in slots 0, 1 and
		// 3. Each row still has exactly n true entries.
		mask[3][3] = true;
		mask[4][2] = false;
		mask[4][4] = true;
	}

	/**
	 * Child views looked up once per inflated row. The nine photo views are named by their row and
	 * column in the 3x3 grid.
	 */
	private static class ViewHolder
	{
		public Button praise_button;
		public Button comment_button;
		public TextView praise_counter;
		public TextView comment_counter;
		public TextView classmate_circle_item_delete;
		public LinearLayout comment_detail_list;
		public TextView shared_mood; // 心情正文
		public TextView owner_name; // 发布人名字
		public ImageView owner_photo; // 发布人头像
		public TextView release_time; // 发布时间
		public ImageView classmate_circle_photo_0_0;
		public ImageView classmate_circle_photo_0_1;
		public ImageView classmate_circle_photo_0_2;
		public ImageView classmate_circle_photo_1_0;
		public ImageView classmate_circle_photo_1_1;
		public ImageView classmate_circle_photo_1_2;
		public ImageView classmate_circle_photo_2_0;
		public ImageView classmate_circle_photo_2_1;
		public ImageView classmate_circle_photo_2_2;
	}

	/**
	 * gridParam supplies the column sizing, and uType and id decide delete visibility. listener
	 * receives clicks on the praise, comment and delete controls, on each comment line and on each
	 * photo.
	 */
	public ClassmateCircleShareExAdapter(Context context,  ClassmatePhotosGridSize gridParam,List<Topic> topiclist,
	        View.OnClickListener listener, AdapterView.OnItemClickListener childListItemClickListener,
            UserType uType, long id)
	{
		super();
		mContext = context;
		topics = topiclist;
		btnClickListener = listener;
		this.childListItemClickListener = childListItemClickListener;
		mUserType = uType;
		myId = id;
		mGridParam = gridParam;
		mDBHelper = new TopicCommentDaoHelper("ClassmateCircleShareAdapter");

		mInflater = (LayoutInflater) mContext
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the topic list. With noti false, the view is not refreshed until
	 * notifyDataSetChanged is called.
	 */
	public void setContentList(List<Topic> shares, boolean noti)
	{
		topics = shares;
		if (noti) notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return (topics == null) ? 0 : topics.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns null for a null list or for an index at or past the end.
		return (topics == null || topics.size() <= position) ? null : topics
		        .get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Child lookups happen only for a fresh row. A recycled row reuses the holder kept in its
		// tag.
		if (null == convertView)
		{
			ViewHolder mHolder = new ViewHolder();
			convertView = mInflater.inflate(
			        R.layout.classmate_circle_list_item_force, null);
			mHolder.owner_photo = convertView
			        .findViewById(R.id.owner_photo);
			mHolder.owner_name = convertView
			        .findViewById(R.id.owner_name);
			mHolder.classmate_circle_item_delete = convertView
			        .findViewById(R.id.classmate_circle_item_delete);
			mHolder.shared_mood = convertView
			        .findViewById(R.id.shared_mood);
			mHolder.classmate_circle_photo_0_0 = convertView
			        .findViewById(R.id.classmate_circle_photo_0_0);
			mHolder.classmate_circle_photo_0_1 = convertView
			        .findViewById(R.id.classmate_circle_photo_0_1);
			mHolder.classmate_circle_photo_0_2 = convertView
			        .findViewById(R.id.classmate_circle_photo_0_2);
			mHolder.classmate_circle_photo_1_0 = convertView
			        .findViewById(R.id.classmate_circle_photo_1_0);
			mHolder.classmate_circle_photo_1_1 = convertView
			        .findViewById(R.id.classmate_circle_photo_1_1);
			mHolder.classmate_circle_photo_1_2 = convertView
			        .findViewById(R.id.classmate_circle_photo_1_2);
			mHolder.classmate_circle_photo_2_0 = convertView
			        .findViewById(R.id.classmate_circle_photo_2_0);
			mHolder.classmate_circle_photo_2_1 = convertView
			        .findViewById(R.id.classmate_circle_photo_2_1);
			mHolder.classmate_circle_photo_2_2 = convertView
			        .findViewById(R.id.classmate_circle_photo_2_2);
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
			convertView.setTag(mHolder);
		}

		final ViewHolder holder = (ViewHolder) convertView.getTag();

		// 处理列表的每一项中的点赞评论按钮
		holder.praise_button.setTag(position);
		// Positions in the tags let the shared click listener map a tapped control back to its
		// topic. They are rewritten on every bind because a recycled row can move to another
		// position.
		holder.comment_detail_list.setTag(position);
		holder.comment_button.setTag(position);

		Topic share = topics.get(position);

		// Delete is hidden only for a parent viewing someone else's topic. INVISIBLE keeps the
		// control's space in the layout. Everyone else sees it, with the position in its tag.
		if (mUserType == UserType.PARENT && myId != share.getUserId())
			holder.classmate_circle_item_delete.setVisibility(View.INVISIBLE);
		else
		{
			holder.classmate_circle_item_delete.setVisibility(View.VISIBLE);
			holder.classmate_circle_item_delete.setTag(position);
		}

		// 发布人头像
		String image_omitPath = share.getOmitPath();

		if (image_omitPath != null)
		{
			String uri = "";
			try
			{
				uri = new URL("http", SmGtnConfiguration.HOST, SmGtnConfiguration.PORT,
				        "/" + image_omitPath).toString();
			} catch (MalformedURLException e)
			{
				e.printStackTrace();
			}

			ImageLoadingHelper.displayImage(uri,  holder.owner_photo);

		} else
		{
			// Without an avatar path, a default picture is picked. Gender code "F" gives the
			// mother image for a parent or the female teacher image otherwise. Any other code,
			// including null, gives the father or male teacher image.
			int id;
			String gender = share.getGenderCode();
			if (gender != null && gender.equals("F"))
			{
				if (share.getUserTypeCode() == UserType.PARENT)
				{
					id = R.drawable.head_mom;
				} else
				{
					id = R.drawable.head_teacher_female;
				}
			} else
			{
				if (share.getUserTypeCode() == UserType.PARENT)
				{
					id = R.drawable.head_dad;
				} else
				{
					id = R.drawable.head_teacher_male;
				}
			}
			holder.owner_photo.setImageResource(id);
		}

		holder.owner_name.setText(share.getUserName());
		holder.shared_mood.setText(share.getTopicText());
		Time time = new Time();
		time.set(share.getCreateTime());
		// "%F %T" prints the creation time as year-month-day hour:minute:second in the device's
		// default time zone.
		holder.release_time.setText(time.format("%F %T"));
		CharSequence text = "";
		
		long praiseCount = share.getPraiseCount();
		long commentaryCount = share.getCommentCount();

		holder.praise_counter.setText(praiseCount + "");
		// Praise, delete and comment all share btnClickListener, which must tell them apart by the
		// view and its position tag.
		holder.praise_button.setOnClickListener(btnClickListener);

		holder.classmate_circle_item_delete
		        .setOnClickListener(btnClickListener);
		holder.comment_button.setOnClickListener(btnClickListener);

		if (share.getMyPraiseStatus())
		{
			// 已经点赞
			holder.praise_button
			        .setBackgroundResource(R.drawable.icon_good_highlight);
		} else
		{
			// 未点赞
			holder.praise_button.setBackgroundResource(R.drawable.icon_good);
		}
		holder.comment_counter.setText(commentaryCount + "");

		int photoCount = 0;
		List<TopicImgInfo> photos = share.getImagesInfo();
		if (photos != null)
			photoCount = photos.size();

		// Capping at nine keeps mask[photoCount] in range and limits the photos read to the number
		// of slots.
		if (photoCount > MAX_PHOTOS)
			photoCount = MAX_PHOTOS;

		// Column count for this many photos: for example, 4 photos give 2 columns and the
		// two-column item size.
		int new_grid_col =  mGridParam.getGridColByItemCount(photoCount);
		int newWidth  = (int)mGridParam.getItemSize(new_grid_col);

		{
			// 处理发表的图片
			String uri = "";
			// Slot views in row-major order, so index i matches column i of a mask row.
			ImageView[] imgs = new ImageView[MAX_PHOTOS];
			imgs[0] = holder.classmate_circle_photo_0_0;
			imgs[1] = holder.classmate_circle_photo_0_1;
			imgs[2] = holder.classmate_circle_photo_0_2;
			imgs[3] = holder.classmate_circle_photo_1_0;
			imgs[4] = holder.classmate_circle_photo_1_1;
			imgs[5] = holder.classmate_circle_photo_1_2;
			imgs[6] = holder.classmate_circle_photo_2_0;
			imgs[7] = holder.classmate_circle_photo_2_1;
			imgs[8] = holder.classmate_circle_photo_2_2;
			
			int idx = 0;
			// Example with 3 photos: slots 0, 1 and 3 are shown and receive photos 0, 1 and 2 in
			// turn through idx. Every other slot is set to GONE.
			boolean[] slotShown = mask[photoCount];
			
			for(int i=0; i<imgs.length; i++)
			{
				ImageView img = imgs[i];
				
				if(slotShown[i] == true)
				{
					img.setVisibility(View.VISIBLE);
					// The tag has the form "row.photo", e.g. "5.2" for the third photo of row 5.
					// onTouch hands this view to the click listener.
					img.setTag(position +"." + idx);
					img.setOnTouchListener(this);
					
					// idx advances only on shown slots, and mask[photoCount] has exactly
					// photoCount true entries, so idx stays below photos.size(). With a null list
					// photoCount is 0 and no slot is shown.
					TopicImgInfo photoInfo = photos.get(idx++);
					
					try
					{
						// Uses the same HOST/PORT scheme as the avatar. If building the URL
						// throws, uri keeps its previous value, or "" for the first photo.
						uri = new URL("http", SmGtnConfiguration.HOST, SmGtnConfiguration.PORT,
						        "/" + photoInfo.getOmitPath()).toString();
					} catch (MalformedURLException e)
					{
						e.printStackTrace();
					}
					
					ImageLoader.getInstance().displayImage(uri, img);
				}
				else
				{
					// GONE takes the slot out of the layout, so a recycled row shows no leftover
					// photo there.
					img.setVisibility(View.GONE);
				}
			}
		}

		// 下面开始处理评论相关的内容
		Comments commentary = mDBHelper.query(share.getTopicId());
		// The comment area is hidden when the store has nothing for this topic or its comment list
		// is empty.
		if (commentary == null
		        || commentary.getComments() == null || commentary.getComments().size()<=0)
		{
			holder.comment_detail_list.setVisibility(View.GONE);
		} else
		{
			// Removes the lines left from the topic this recycled row showed before. One line is
			// then added per comment.
			holder.comment_detail_list.removeAllViews();

			Comment commentaryItem = null;
			TextView commentary_item;
			
			int n = commentary.getComments().size();
			
			for (int k = 0; k < n; k++)
			{	
					// The line is inflated with the list as parent but not attached, so it gets
					// the list's layout params. addView attaches it.
					commentary_item = (TextView) mInflater.inflate(
					        R.layout.classmate_circle_comment_item,
					        holder.comment_detail_list, false);
					// The tag has the form "row.comment", e.g. "3.0" for the first comment on row
					// 3.
					commentary_item.setTag(position + "." + k);

					// 处理fromName
					commentaryItem = commentary.getComments().get(k);
					// The inherited genCommentString builds the line from the sender name, an
					// empty second name and the comment text.
					text = genCommentString(mContext, commentaryItem.getFromName(), "",
					        commentaryItem.getCommentText());

					commentary_item.setText(text);
					commentary_item.setOnClickListener(btnClickListener);
					holder.comment_detail_list.addView(commentary_item);
			}

			holder.comment_detail_list.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Handles press feedback and click dispatch for the photo slots. DOWN darkens the photo, UP
	 * restores it and passes the view to btnClickListener as a click, and CANCEL only restores it.
	 * Returning true consumes every event, for any view, so the forwarded UP is the only click a
	 * photo produces.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		ImageView img;
		if(view instanceof ImageView)
		{
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				img = (ImageView) view;
				changeLight(img, -80);
				break;

			case MotionEvent.ACTION_UP:
				img = (ImageView) view;
				changeLight(img, 0);
				if(btnClickListener != null)
				{
					btnClickListener.onClick(view);
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				img = (ImageView) view;
				changeLight(img, 0);
				break;

			default:
				break;
			}
		}
		return true;
	}

	/*** 调整图片亮度，用于点击反馈 ***/
	private void changeLight(ImageView imageview, int brightness) {
		// The colour matrix adds brightness to the red, green and blue offsets and leaves alpha
		// unchanged. A value of -80 lowers each channel by 80 out of 255, and 0 gives the identity
		// matrix, which clears the dimming.
		ColorMatrix matrix = new ColorMatrix();
		matrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0,
				brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });
		imageview.setColorFilter(new ColorMatrixColorFilter(matrix));
	}

}
