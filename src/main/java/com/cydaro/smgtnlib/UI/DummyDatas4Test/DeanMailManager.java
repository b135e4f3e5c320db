/*
 * Lazily created shared holder of four sample mails, each a title, a body and a send time set back
 * from the moment the instance is built.
 */
package com.cydaro.smgtnlib.UI.DummyDatas4Test;

import java.util.ArrayList;
import java.util.List;

public class DeanMailManager
{
	private static DeanMailManager instance;
	private List<DeanMailInfo> mails = new ArrayList<DeanMailInfo>();
	
	public DeanMailManager()
	{
		// The offsets are int arithmetic; the oldest, 21 days, is 1,814,400,000 ms, still under
		// the int limit, so no long suffix is needed for these four.
		DeanMailInfo item = new DeanMailInfo(
				"android:ellipsize意义", 
				"TextView及其子类，当字符内容太长显示不下时可以省略号代替未显示的字符；省略号可以在显示区域的起始，中间，结束位置，或者以跑马灯的方式显示文字", 
				System.currentTimeMillis() - 1000*60*60*24*7);
		mails.add(item);
		DeanMailInfo item1 = new DeanMailInfo(
				"动作剧情《华沙谍战》简介", 
				"一个男人挑战苏联帝国的真实故事。虽然规划的华沙条约部队的演习，波兰军队上校雷沙德雷Kuklinski先后获得国家最高机密。他得到要知道，对 苏联军队，美国的核反击计划在波兰领土上执行。多亏了他的决心，他开始与美国中央情报局长，孤独，心理疲惫合作。从这个时候他的家人和他自己的生活是在不 断的危险为一个不慎，酿成悲剧。", 
				System.currentTimeMillis() - 1000*60*60*24*15);
		mails.add(item1);
		DeanMailInfo item2 = new DeanMailInfo(
				"请教一个问题", 
				"孩子年纪有点小，能否下学期继续留读小班呢？", 
				System.currentTimeMillis() - 1000*60*60*24*20);
		mails.add(item2);
		DeanMailInfo item3 = new DeanMailInfo(
				"园长生日快乐", 
				"从孩子那里得知今天是园长生日，感谢园长一直以来对我孩子的照顾，祝您生日快乐，健康长寿！", 
				System.currentTimeMillis() - 1000*60*60*24*21);
		mails.add(item3);
	}
	
	public static DeanMailManager getInstance()
	{
		if(instance == null)
		{
			instance = new DeanMailManager();
		}
		
		return instance;
	}
	
	public List<DeanMailInfo> getMails()
	{
		// Returns the live list shared by every caller of getInstance.
		return mails;
	}
}
