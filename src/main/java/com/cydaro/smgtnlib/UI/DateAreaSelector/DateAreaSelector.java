/*
 * Lets the user pick a date range in one of two ways: tapping a preset span, which ends the range
 * now and returns at once, or editing the start and end dates in a wheel dialog and then
 * confirming. The range comes in and goes out as two millisecond extras. onCreate reads them
 * through checkInitDateArea before initView formats them, and backWithOKResult sends them back
 * with RESULT_OK. date_area_start and date_area_end are the shared state written by the list
 * click, the dialog callback and the confirm button.
 */
package com.cydaro.smgtnlib.UI.DateAreaSelector;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Adapter.CommonDateAreaAdapter;
import com.cydaro.smgtnlib.UI.Adapter.MyAdapter;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;
import com.su.wheelview.DateDialog;
import com.su.wheelview.DateWheelDialog;

/*
 * 
 * 日期区域选择器：
 * 
 * 1. 可以通过常用日期区域选择, 具体为常用4类日期间隔：7天，15天，30天，90天
 * 2. 可以通过选择自定义的日期区域：开始日期到结束日期
 * 3. 以上两种方式可以互相覆盖，当前选择内容通过TextView显示
 */
public class DateAreaSelector extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener
{
	private TextView start_date_text, end_date_text;
	private Button date_area_confirm_btn;
	private ListView common_date_area_list;
	/**
	 * True while the open dialog edits the start date and false for the end date; the dialog's
	 * confirm callback reads it to pick the field to update.
	 */
	private boolean startEdit;
	private String[] common_date_list_string;
	private CommonDateAreaAdapter mAdapter;
	
	/**
	 * Extra keys used both for the incoming range and for the result Intent, each holding
	 * milliseconds since the epoch.
	 */
	public static final String DATE_AREA_START = "date_area_start";
	public static final String DATE_AREA_END = "date_area_end";
	
	private long date_area_start = 0, date_area_end = 0; 
	/**
	 * Indexes match the first rows of common_date_area_array; onItemClick ignores rows past the
	 * fourth.
	 */
	private int[] areas = {7, 15, 30, 90};	//常用区间的天数
	
	private DateDialog mDateEditDialog;
	/**
	 * Lower bound of the year wheel; the upper bound is the current year, read again on each tap.
	 */
	private static final int DEFAULT_START_YEAR = 2000;

	@Override
	public void onCreate(Bundle savedBd)
	{
		super.onCreate(savedBd);
		setContentView(R.layout.date_area_selector);
		
		// 初始化TitleBar
		Button title_back_btn = findViewById(R.id.title_btn_back);
		title_back_btn.setVisibility(View.VISIBLE);
		title_back_btn.setOnClickListener(this);

		TextView title_text = findViewById(R.id.title_text);
		title_text.setText(R.string.date_area_selector_title);

		checkInitDateArea();
		initView();
	}
	
	//onCreate函数中调用，负责默认初始化时区间的显示，当Intent包含有效的初始化值时，使用参数值，否则就采用默认值
	public void checkInitDateArea()
	{
		Intent in = getIntent();
		
		// -1 marks a missing extra, which the check below treats as invalid.
		date_area_start = in.getLongExtra(DATE_AREA_START, -1);
		date_area_end = in.getLongExtra(DATE_AREA_END, -1);

		// Falls back to the seven days ending now when either value is missing or negative, or
		// when the end comes before the start; areas[0] is 7, giving 604,800,000 ms, which still
		// fits in an int.
		if(date_area_start < 0 || date_area_end < 0 || date_area_end < date_area_start)
		{
			Time curT = new Time();
			curT.setToNow();
			date_area_end = curT.toMillis(true);
			date_area_start = date_area_end - areas[0] * 24*3600*1000;
		}
	}
	
	private String dateFormatString(Time t)
	{
		// Time.month counts from 0, so month 0 prints as 01; the year is zero-padded to four
		// digits.
		return String.format("%04d-%02d-%02d", t.year, t.month+1, t.monthDay);
	}
	
	public void initView()
	{
		start_date_text = findViewById(R.id.start_date_text);
		end_date_text = findViewById(R.id.end_date_text);
		date_area_confirm_btn = findViewById(R.id.date_area_confirm_btn);
		common_date_area_list = findViewById(R.id.common_date_area_list);

		Time initTick = new Time();
		
		initTick.set(date_area_start);
		start_date_text.setText(dateFormatString(initTick));
		
		initTick.set(date_area_end);
		end_date_text.setText(dateFormatString(initTick));
		
		start_date_text.setOnClickListener(this);
		end_date_text.setOnClickListener(this);
		date_area_confirm_btn.setOnClickListener(this);
		
		common_date_list_string = getResources().getStringArray(R.array.common_date_area_array);
		mAdapter = new CommonDateAreaAdapter(this, common_date_list_string);
		common_date_area_list.setAdapter(mAdapter);
		common_date_area_list.setOnItemClickListener(this);
		MyAdapter.setListViewHeightBasedOnChildren(common_date_area_list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Rows beyond areas.length have no span and do nothing.
		if(position < areas.length)
		{
			Time curT = new Time();
			curT.setToNow();
			date_area_end = curT.toMillis(false);
			int deltaDay = areas[position];
			// The long suffixes keep the product from overflowing: 90 days is 7,776,000,000 ms,
			// past the int limit.
			date_area_start = date_area_end - deltaDay * 24L * 3600L * 1000L;
			
			backWithOKResult();
		}
	}

	public void backWithOKResult()
	{
		Intent result = new Intent();
		
		result.putExtra(DATE_AREA_START, date_area_start);
		result.putExtra(DATE_AREA_END, date_area_end);
		
		setResult(RESULT_OK, result);
		finish();
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if(id == R.id.title_btn_back)
		{
			// Finishing without setResult returns RESULT_CANCELED, so the caller keeps its old
			// range.
			finish();
		}
		else if(id == R.id.start_date_text)
		{
			Time curt = new Time();
			curt.setToNow();
			ShowDateEditDialog(true, DEFAULT_START_YEAR, curt.year, date_area_start);
		}
		else if(id == R.id.end_date_text)
		{
			Time curt = new Time();
			curt.setToNow();
			ShowDateEditDialog(false, DEFAULT_START_YEAR, curt.year, date_area_end);
		}
		else if(id == R.id.date_area_confirm_btn)
		{
			// Equal start and end pass; only a reversed range is rejected, and the screen stays
			// open.
			if(date_area_end < date_area_start)
			{
				showToast(R.string.date_area_invalid);
			}
			else
			{
				backWithOKResult();
			}
		}
	}
	
	private void ShowDateEditDialog(boolean startOrEndSet, int startYear, int endYear, long initTick)
	{
		// Only one dialog is kept: any earlier one is closed before the new one replaces the
		// reference.
		if(mDateEditDialog != null)
		{
			mDateEditDialog.dismiss();
		}

		startEdit = startOrEndSet;

		Time initT = new Time();
		initT.set(initTick);
		mDateEditDialog = new DateWheelDialog(this, startYear, endYear, initT.year, initT.month, initT.monthDay).Create(
				getString(R.string.select_date_label),
				getString(R.string.date_area_confirm),
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Only the date fields are set, so hour, minute and second stay 0 and the
						// stored value is that day's midnight.
						Time editTime = new Time();
						editTime.year = mDateEditDialog.getYear();
						editTime.month = mDateEditDialog.getMonth();
						editTime.monthDay = mDateEditDialog.getDay();
						
						if(startEdit)
						{
							date_area_start = editTime.toMillis(true);
							start_date_text.setText(dateFormatString(editTime));
						}
						else
						{
							date_area_end = editTime.toMillis(true);
							end_date_text.setText(dateFormatString(editTime));
						}
						
						dialog.dismiss();
						// Clearing the reference stops the next ShowDateEditDialog call from
						// dismissing a dialog that is already gone.
						mDateEditDialog = null;
					}
				}, getString(R.string.date_area_cancel),
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						mDateEditDialog = null;
					}

				});
		mDateEditDialog.show();
	}
}
