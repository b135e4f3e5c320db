/*
 * Lazily created shared holder of two sample messages timed relative to now: one answered, and one
 * with null reply fields.
 */
package com.cydaro.smgtnlib.UI.DummyDatas4Test;

import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;

public class DummyContactMessageManager
{
	private static DummyContactMessageManager instance;
	public List<ContactMessageParam> contactMessages = new ArrayList<ContactMessageParam>();
	
	public DummyContactMessageManager()
	{
		Time t = new Time();
		t.setToNow();

		// 1000*60*60*26 is 93,600,000 ms, placing this message 26 hours ago; the next uses 960,000
		// ms, which is 16 minutes ago.
		ContactMessageParam item = new ContactMessageParam("杨晓芸妈妈", "老师，晓芸生病，需要请假一天", "黎小娟", "好的，请好好休息！", t.toMillis(false) - 1000*60*60*26);
		contactMessages.add(item);
		ContactMessageParam item1 = new ContactMessageParam("杨晓芸妈妈", "老师，晓芸已康复，明天去学校", null, null, t.toMillis(false) - 1000*60*16);
		contactMessages.add(item1);
	}
	
	public static DummyContactMessageManager getInstance()
	{
		if(instance == null)
		{
			instance = new DummyContactMessageManager();
		}

		return instance;
	}
}
