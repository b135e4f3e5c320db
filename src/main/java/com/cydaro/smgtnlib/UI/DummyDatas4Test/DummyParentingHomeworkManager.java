/*
 * Builds a list of two homework entries once for the lazily created instance. Each entry has a
 * teacher, a target, a task, a millisecond time, and attached praises and comments. The
 * constructor fills one shared Time field by field for each entry. It then derives every praise
 * and comment time as an offset from that entry's time.
 */
package com.cydaro.smgtnlib.UI.DummyDatas4Test;

import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;

public class DummyParentingHomeworkManager {
	private static DummyParentingHomeworkManager instance;
	public List<ParentingHomeworkParam> homework;
	
	public DummyParentingHomeworkManager(){
		homework = new ArrayList<ParentingHomeworkParam>();
		// One Time is reused for both entries; only year, month, day, hour and minute are
		// overwritten, so any other field keeps whatever it held before.
		Time t = new Time();
		{
			ParentingHomeworkParam item = new ParentingHomeworkParam();
			item.teacher = "张三丰掌门";
			item.atTarget = "张无忌";
			item.task = "修习乾坤大挪移心法第三重";
			t.year = 2014;
			// Time months count from 0, so 0 here is January and 5 in the second entry is June.
			t.month = 0;
			t.monthDay = 12;
			t.hour = 16;
			t.minute = 29;
			item.time = t.toMillis(false);
			item.praises = new ArrayList<Praise>();
			// Offsets are in milliseconds: +1000 is one second after the entry time, and +25000 is
			// twenty-five seconds after it.
			Praise p = new Praise("张翠山", t.toMillis(false) + 1000);
			item.praises.add(p);
			Praise p2 = new Praise("金毛狮王", t.toMillis(false) + 25000);
			item.praises.add(p2);
			item.commentaries = new ArrayList<Commentary>();
			Commentary c = new Commentary("灭绝师太", "张三丰",
					"什么时候来找我？我一个人太寂寞了。。。",  t.toMillis(false) + 2000);
			item.commentaries.add(c);
			c = new Commentary("张三丰", "灭绝师太",
					"就今晚！你等着！", t.toMillis(false) + 8000);
			item.commentaries.add(c);
			homework.add(item);
		}
		{
			ParentingHomeworkParam item2 = new ParentingHomeworkParam();
			item2.teacher = "黎小娟";
			item2.atTarget = "杨晓芸";
			item2.task = "请完成第二课课后第1、2、3题";
			t.year = 2014;
			t.month = 5;
			t.monthDay = 16;
			t.hour = 11;
			t.minute = 0;
			item2.time = t.toMillis(false);
			item2.praises = new ArrayList<Praise>();
			Praise p = new Praise("杨晓芸", t.toMillis(false) + 1000);
			item2.praises.add(p);
			Praise p2 = new Praise("杨晓芸妈妈", t.toMillis(false) + 25000);
			item2.praises.add(p2);
			Praise p3 = new Praise("小妮妈妈", t.toMillis(false) + 85000);
			item2.praises.add(p3);
			item2.commentaries = new ArrayList<Commentary>();
			Commentary c = new Commentary("杨晓芸妈妈", "黎小娟",
					"多谢老师！愿老师身体健康，万事顺利！",  t.toMillis(false) + 100000);
			item2.commentaries.add(c);
			Commentary c2 = new Commentary("黎小娟", "杨晓芸妈妈",
					"您太客气了！晓芸最近表现不错！",t.toMillis(false) + 1000000);
			item2.commentaries.add(c2);
			homework.add(item2);
		}

	}
	
	public static DummyParentingHomeworkManager getInstance(){
		if(instance==null){
			instance = new DummyParentingHomeworkManager();
		}
		return instance;
	}
}
