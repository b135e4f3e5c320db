/*
 * Holds a class period's start and end as two strings.
 */
package com.cydaro.smgtnlib.UI.DummyDatas4Test;

public class DummyClassTime
{
	public String start;
	public String end;
	public DummyClassTime(String start, String end)
	{
		this.start = start;
		this.end = end;
	}
}
