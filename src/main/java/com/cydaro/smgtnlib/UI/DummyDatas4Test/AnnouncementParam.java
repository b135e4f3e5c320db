package com.cydaro.smgtnlib.UI.DummyDatas4Test;

public class AnnouncementParam
{
	public long time;
	public String title;
	public String content;
	
	public AnnouncementParam(long time, String title, String content)
	{
		this.time = time;
		this.title = title;
		this.content = content;
	}
}
