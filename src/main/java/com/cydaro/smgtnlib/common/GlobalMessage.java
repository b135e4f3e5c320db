package com.cydaro.smgtnlib.common;

/**
 * MSG_ codes run sequentially from zero, so a new code needs the next unused value to stay
 * distinct.
 */
public class GlobalMessage {

	/**
	 * 定义Handler中传输消息常量
	 * */
	//用于各级列表之间的消息传递
	// 刷新完成
	public static final int MSG_REFRESH_DONE = 0x00000000;
	// 加载完成一页
	public static final int MSG_LOADING_DONE = 0x00000001;
	// 更新完成
	public static final int MSG_UPDATE_DONE = 0x00000002;
	// 更新失败
	public static final int MSG_UPDATE_FAILED = 0x00000003;
	// 当前异步任务执行完成
	public static final int MSG_AYSN_TASK_EXECED = 0x00000004;
	// 图片包下载完成
	public static final int MSG_PAK_DOWNLOAD_COMPLETE = 0x00000005;
	// 图片包下载失败
	public static final int MSG_PAK_DOWNLOAD_FAIL = 0x00000006;
	// 图片包加载请求
	public static final int MSG_LOAD_PHOTOS_REQUEST = 0x00000007;
	// 评论加载请求
	public static final int MSG_LOAD_COMMENT_REQUEST = 0x00000008;


	//Handler消息Number
	// update new directory
	public static final int ARG_UPDATE_DIR_NEW = 0x20000000;
	// update old directory
	public static final int ARG_UPDATE_DIR_OLD = 0x20000001;
	// update durat directory
	public static final int ARG_UPDATE_DIR_DURAT = 0x20000002;

	
	/**
	 * Lies above every MSG_ code here and below the ARG_ range.
	 */
	public static final int MSG_DEF_BASE = 0x01000000;
}
