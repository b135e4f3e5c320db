package com.cydaro.smgtnlib.UI.Customer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;

/**
 * The class circle's pull-to-refresh list: its header carries the back wall, the user's name and
 * photo and the progress of a back-wall upload under the pull part.
 */
public class ClassmateCircleListView extends PullToRefreshListView
{
	public interface IPullToRefreshListViewListener extends PullToRefreshListView.IPullToRefreshListViewListener
	{
	}

	/** Sees every touch first; returning true consumes it, false lets the list handle it. */
	public interface OnTouchEventEx
	{
		boolean onTouchEvent(MotionEvent ev);
	}

	public ImageView userPhoto;
	public ImageView backWall;
	public ProgressBar progbar;
	private TextView userName;
	private OnTouchEventEx mOnTouchEventEx;

	public ClassmateCircleListView(Context context, AttributeSet attrs)
	{
		super(context, attrs, R.layout.classmate_circle_header);
		userPhoto = mHeaderView.findViewById(R.id.user_photo);
		backWall = mHeaderView.findViewById(R.id.my_background);
		progbar = mHeaderView.findViewById(R.id.progressBar_savealbum);
		userName = mHeaderView.findViewById(R.id.user_name);
	}

	public void setUserName(String name)
	{
		userName.setText(name);
	}

	public void setBackWall(Bitmap bitmap)
	{
		backWall.setImageBitmap(bitmap);
	}

	public void setBackWallClickListener(View.OnClickListener l)
	{
		backWall.setOnClickListener(l);
	}

	public void setUserPhotoClickListener(View.OnClickListener l)
	{
		userPhoto.setOnClickListener(l);
	}

	public void setOnTouchEventEx(OnTouchEventEx l)
	{
		mOnTouchEventEx = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (mOnTouchEventEx != null && mOnTouchEventEx.onTouchEvent(ev))
			return true;
		return super.onTouchEvent(ev);
	}
}
