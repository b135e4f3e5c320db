package com.cydaro.smgtnlib.data;

/**
 * 抽象类，推送消息需要继承此类
 *
 */
public abstract class PushMessage extends SGBaseType{

	/**
	 * 判断此Push信息是否有回复
	 * @return
	 */
	public abstract boolean hasReply();

	/**
	 * 获取回复的时间
	 * @return
	 */
	public abstract long getReplyTime();

	/**
	 * 获取回复的作者
	 * @return
	 */
	public abstract String getReplyFromName();

	/**
	 * 获取消息回复
	 * @return
	 */
	public abstract String getReplyText();

	/**
	 * 获取消息文本
	 * @return
	 */
	public abstract String getMessageText();

	/**
	 * 获取消息的创建时间
	 * @return
	 */
	public abstract long getCreateTime();

	/**
	 * 获取消息的发送者姓名
	 * @return
	 */
	public abstract String getFromName();

	/**
	 * 获取消息接收者的姓名
	 * @return
	 */
	public abstract String getToName();

}
