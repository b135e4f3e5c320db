package com.cydaro.smgtnlib.UI.DummyDatas4Test;

public class Commentary {
	public String from;
	public String to;
	public String content;
	public long time;

	/**
	 * time is in milliseconds, in the same unit as ParentingHomeworkParam.time.
	 */
	public Commentary(String from, String to, String content, long time) {
		this.from = from;
		this.to = to;
		this.content = content;
		this.time = time;
	}
}
