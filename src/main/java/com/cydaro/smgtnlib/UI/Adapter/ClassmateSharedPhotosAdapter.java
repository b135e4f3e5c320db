/*
 * Feeds a list of photo records into an AdapterView, one ImageView per photo, each sized to the
 * width and height passed in. Each view loads its picture from a server URL built from the photo's
 * path. The ImagesPath entry at the same index, if any, is passed as an extra argument to the
 * image helper. Touching a photo dims it, and releasing it calls the root AdapterView's item click
 * listener with the position stored in the view's tag. setContents replaces the photos, cache
 * names, root and size together, and itemEnable enables or disables all items at once.
 */
package com.cydaro.smgtnlib.UI.Adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.common.SmGtnConfiguration;
import com.cydaro.smgtnlib.data.ImagesPath;
import com.cydaro.smgtnlib.data.TopicImgInfo;
import com.cydaro.smgtnlib.util.ImageLoadingHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class ClassmateSharedPhotosAdapter extends MyAdapter
        implements View.OnTouchListener, View.OnClickListener
{
	private List<TopicImgInfo> photos;
	/**
	 * Matches photos by index. It may be null or shorter than photos, in which case getCacheNames
	 * returns null.
	 */
	private List<ImagesPath> photosCacheNames;
	private LayoutInflater mInflater;

	private Context mContext;
	private boolean itemEnable;
	
	private int itemWidth;
	private int itemHeight;
	/**
	 * AdapterView whose OnItemClickListener receives the releases from onTouch. It must be set
	 * before any photo is touched.
	 */
	private AdapterView<?> root; 

	public ClassmateSharedPhotosAdapter(Context context, List<TopicImgInfo> photos, List<ImagesPath> imagesCacheNames ,
			boolean enable , int w, int h ,AdapterView<?> root)
	{
		super();
		this.mContext = context;
		this.photos = photos;
		this.photosCacheNames = imagesCacheNames;
		this.itemEnable = enable;
		this.itemWidth = w;
		this.itemHeight = h;
		this.root = root;
		
		mInflater = (LayoutInflater) this.mContext
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return (photos == null) ? 0 : photos.size();
	}

	public void setContents(List<TopicImgInfo> photos,List<ImagesPath> imagesCacheNames, AdapterView<?> root,
			int w , int h, boolean noti)
	{
		this.photos = photos;
		this.photosCacheNames = imagesCacheNames;
		this.root = root;
		
		this.itemWidth = w ; 
		this.itemHeight = h ; 
		
		if (noti)
			notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return itemEnable;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return itemEnable;
	}

	@Override
	public Object getItem(int position)
	{
		return (photos != null && photos.size() > position) ? photos
		        .get(position) : null;
	}

	/**
	 * Returns null when the list is null or has no entry at this position.
	 */
	private ImagesPath getCacheNames(int position)
	{
		return (photosCacheNames != null && photosCacheNames.size() > position) ? photosCacheNames
		        .get(position) : null;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (null == convertView)
		{
			// Inflating against parent without attaching gives the view the layout params that the
			// sizing below changes. The layout's root must be an ImageView for the cast to
			// succeed.
			convertView = mInflater.inflate(R.layout.shared_photos, parent, false);
		}
		
		ImageView imageView = (ImageView) convertView ;
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		// The size is reset on every bind because a recycled view may come from a call with other
		// dimensions.
		lp.width = itemWidth;
		lp.height = itemHeight;
		imageView.setLayoutParams(lp);

		TopicImgInfo imginfo = (TopicImgInfo) getItem(position);
		ImagesPath cacheNames = getCacheNames(position);
		
		{
			// 处理发表的图片
			String uri = "";
			try
			{
				uri = new URL("http", SmGtnConfiguration.HOST, SmGtnConfiguration.PORT,
				        "/" + imginfo.getOmitPath()).toString();
			} catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			ImageLoadingHelper.displayImage(uri, cacheNames == null ? null : cacheNames.getOmitImage() , imageView);
			
			imageView.setOnTouchListener(this);
			// onTouch reads this tag back as the clicked item's position.
			imageView.setTag(position);
		}
		
		return convertView;
	}

	
	@Override
	public void onClick(View v)
	{
		
		
	}

	/**
	 * DOWN darkens the photo by 80, and CANCEL restores it. UP restores it and calls root's item
	 * click listener with the tagged position and the view id as the row id. Returning true
	 * consumes each event, so this handler is what reports the click.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event)   {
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
					AdapterView.OnItemClickListener listener = root.getOnItemClickListener();
					if(listener != null)
					{
						// 标签中保存的是条目位置
						listener.onItemClick(root, view, (Integer) view.getTag(), view.getId());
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
		// Adds brightness to the red, green and blue offsets, keeping alpha; 0 gives the identity
		// matrix.
		ColorMatrix matrix = new ColorMatrix();
		matrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0,
				brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });
		imageview.setColorFilter(new ColorMatrixColorFilter(matrix));
	}
	
}
