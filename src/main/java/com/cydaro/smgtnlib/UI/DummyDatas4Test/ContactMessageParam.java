/*
 * One message and its optional reply, with a millisecond timestamp; the sample data passes null
 * for both reply fields when no reply exists.
 */
package com.cydaro.smgtnlib.UI.DummyDatas4Test;

public class ContactMessageParam
{
	public long time;
	public String messageFrom;
	public String messageContent;
	public String replyFrom;
	public String replyContent;
	
	public ContactMessageParam(String from, String content, String replyFrom, String replyContent, long time)
	{
		this.messageFrom = from;
		this.messageContent = content;
		this.replyFrom = replyFrom;
		this.replyContent = replyContent;
		this.time = time;
	}
}
