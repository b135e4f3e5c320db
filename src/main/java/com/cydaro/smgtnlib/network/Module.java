/*
 * Enumerates request modules. getValue returns a string identical to each constant's name, so
 * either can be used.
 */
package com.cydaro.smgtnlib.network;

public enum Module {
	HOMEWORK("HOMEWORK"),//作业
	HOMEWORK_COMMENT("HOMEWORK_COMMENT"),
	FEEDBACK("FEEDBACK"),//联系簿
	FEEDBACK_COMMENT("FEEDBACK_COMMENT"),
	EVALUATE("EVALUATE"),//评价
	EVALUATE_COMMENT("EVALUATE_COMMENT"),
	NOTICE("NOTICE"),//通知
	MAIL("MAIL"),//校园短信
	TOPIC("TOPIC"),//校园社区
	TOPIC_COMMENT("TOPIC_COMMENT");
	
	private String value;
	
	private Module(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
}
