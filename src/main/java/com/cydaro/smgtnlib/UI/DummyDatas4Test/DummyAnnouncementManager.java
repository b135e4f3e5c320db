/*
 * Lazily created shared holder of two sample announcements, each a millisecond time, a title and a
 * body, exposed through the public announcements list.
 */
package com.cydaro.smgtnlib.UI.DummyDatas4Test;

import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;

public class DummyAnnouncementManager
{
	private static DummyAnnouncementManager instance;
	public List<AnnouncementParam> announcements = new ArrayList<AnnouncementParam>();
	
	public DummyAnnouncementManager()
	{
		Time t = new Time();
		t.year = 2014;
		t.month = 5;		//月份从0开始
		t.monthDay = 24;
		t.hour = 12;
		t.minute = 34;
		t.second = 22;
		AnnouncementParam item = new AnnouncementParam(t.toMillis(false), "紧急通知", "明天下午，学校将进行为期30分钟的消防演习，请家长们配合提前作好准备！");
		announcements.add(item);

		// t keeps the year set above, and only the month, day and clock fields change; month 3 is
		// the fourth month because Time counts months from 0.
		t.month = 3;
		t.monthDay = 11;
		t.hour = 13;
		t.minute = 14;
		t.second = 2;		
		AnnouncementParam item1 = new AnnouncementParam(t.toMillis(false), "表扬通报", "本园小朋友贺振轩今天下午拾到钱包一只，立即上交老师并配合寻到失主，特此通告表扬贺振轩小朋友的拾金不昧行为！");
		announcements.add(item1);
	}
	
	public static DummyAnnouncementManager getInstance()
	{
		if(instance == null)
		{
			instance = new DummyAnnouncementManager();
		}

		return instance;
	}
}
