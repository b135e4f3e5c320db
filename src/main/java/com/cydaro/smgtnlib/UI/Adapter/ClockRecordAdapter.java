/*
 * Shows a list of millisecond timestamps, one formatted line per record, in the order they were
 * added. addTime appends and clearTime empties the list without notifying the view, so callers
 * must call notifyDataSetChanged afterwards. getView reuses a holder kept in the row's tag.
 */
package com.cydaro.smgtnlib.UI.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ClockRecordAdapter extends BaseAdapter
{
	
	private List<Long> mRecord;
	
	private Context mContext;
	
	public ClockRecordAdapter(Context context)
	{
		mRecord = new ArrayList<Long>();
		mContext = context;
	}
	
	public void addTime(long l)
	{
		mRecord.add(l);
	}
	
	public void clearTime()
	{
		mRecord.clear();
	}

	@Override
	public int getCount()
	{
		return mRecord.size();
	}

	@Override
	public Object getItem(int position)
	{
		// No item objects or ids are exposed. Rows depend only on their position in mRecord.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent)
	{
		ClockRecordItemHolder holder;
		if(view == null){
			
			// The row is inflated without a parent, so it takes the list's default layout params.
			view = LayoutInflater.from(mContext).inflate( R.layout.clock_inout_record_item , null);
			
			TextView mText = view.findViewById(R.id.clock_record_item_time);
			
			holder = new ClockRecordItemHolder();
			holder.mTextTime = mText;
		}
		else
		{
			holder = (ClockRecordItemHolder) view.getTag();
		}		
		
		long l = mRecord.get(pos);
		holder.mTextTime.setText(getTime(l));
		
		// The tag is set after every bind, so a fresh row has its holder stored before it can be
		// recycled.
		view.setTag(holder);
		
		return view;
	}
	
	private String getTime(long l)
	{
		Date d = new Date(l); 
		// Formats in the default time zone as a four-digit year, two-digit month and day, and a
		// 24-hour hour and minute, each followed by its Chinese unit character. A new formatter is
		// built on each call.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日  HH时mm分",Locale.CHINA);
		return sf.format(d);
	}
	
	private class ClockRecordItemHolder
	{
		public TextView mTextTime;
		public ImageView mImgIcon;
	}

}
