package com.cydaro.smgtnlib.UI.DummyDatas4Test;

public class DeanMailInfo
{
	public String title;
	public String content;
	public long time;
	
	public DeanMailInfo(String title, String content, long time)
	{
		this.title = title;
		this.content = content;
		this.time = time;
	}
}
