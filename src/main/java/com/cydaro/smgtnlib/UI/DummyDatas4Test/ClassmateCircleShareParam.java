/*
 * Plain data for one shared post: author, avatar link, text, send time, photo links, and lists of
 * praises and comments, plus an isShow flag that starts false. toString joins every field into one
 * bracketed line.
 */
package com.cydaro.smgtnlib.UI.DummyDatas4Test;

import com.cydaro.smgtnlib.data.Comment;

import java.util.List;

public class ClassmateCircleShareParam
{
	public int id;
	public String avator;  //url
	public String name;
	public String mood;
	public String time;  //发送心情的时间
	public String[] urls;
	public List<Praise> praises; //点赞列表
	public List<Comment> commentaries; //评论列表
	public boolean isShow = false;

    @Override
    public String toString() {
        return "ClassmateCircleShareParam [" +
                "id=" + id +
                ", avator=" + avator +
                ", name=" + name +
                ", mood=" + mood +
                ", time=" + time +
                ", urls=" + urls +
                ", praises=" + praises +
                ", commentaries=" + commentaries +
                ", isShow=" + isShow +
                "]";
    }
}
