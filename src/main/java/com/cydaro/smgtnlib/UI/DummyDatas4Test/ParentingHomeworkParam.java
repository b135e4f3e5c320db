/*
 * Carries one homework post: plain text fields, a millisecond timestamp, a display flag starting
 * false, and praise and comment lists that stay null until the creator assigns them.
 */
package com.cydaro.smgtnlib.UI.DummyDatas4Test;

import java.util.List;

public class ParentingHomeworkParam {
	/**
	 * 老师
	 */
	public String teacher;
	
	/**
	 * 给谁的
	 * 
	 */
	public String atTarget;
	
	/**
	 * 家庭作业
	 */
	public String task;
	
	/**
	 * 时间
	 */
	public long time;
	
	/**
	 * 当前详细是否显示
	 */
	public boolean isShow = false;
	
	/**
	 * 表扬
	 */
	public List<Praise> praises;
	
	/**
	 * 评论
	 */
	public List<Commentary> commentaries;
	
}
