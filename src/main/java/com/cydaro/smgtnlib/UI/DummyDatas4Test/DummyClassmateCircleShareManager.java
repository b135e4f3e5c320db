/*
 * Lazily created shared holder of two sample posts, each with a name, text, two praises and two
 * comments. One Time value is reused as the base: each post sets its own date fields. Every praise
 * and comment time is that base in milliseconds plus a fixed offset, so they fall in order after
 * it.
 */
package com.cydaro.smgtnlib.UI.DummyDatas4Test;

import android.text.format.Time;

import com.cydaro.smgtnlib.data.Comment;

import java.util.ArrayList;
import java.util.List;

public class DummyClassmateCircleShareManager 
{
    private static DummyClassmateCircleShareManager instance;
    public List<ClassmateCircleShareParam> shares = new ArrayList<ClassmateCircleShareParam>();

    public DummyClassmateCircleShareManager() {
        Time t = new Time();
        // id, avator, time and urls are never set here, so both posts keep 0 or null for them and
        // isShow stays false.
        ClassmateCircleShareParam item = new ClassmateCircleShareParam();
        item.name = "刘欣";
        item.mood = "今天遇到了一件怪事，如图：";
        t.year = 2014;
        t.month = 0;		//月份从0开始
        t.monthDay = 12;
        t.hour = 16;
        t.minute = 29;

        item.praises = new ArrayList<Praise>();
        Praise p = new Praise("梨花盛开", t.toMillis(false) + 1000);
        item.praises.add(p);
        Praise p1 = new Praise("伤感不再", t.toMillis(false) + 25000);
        item.praises.add(p1);

        item.commentaries = new ArrayList<Comment>();
        Comment c = new Comment("帅不用解释", "刘欣",
                "什么东东？看不懂啊！", t.toMillis(false) + 2000);
        item.commentaries.add(c);
        Comment c1 = new Comment("刘欣", "帅不用解释",
                "嗯，智商堪忧！", t.toMillis(false) + 8000);
        item.commentaries.add(c1);

        shares.add(item);

        ClassmateCircleShareParam item1 = new ClassmateCircleShareParam();
        item1.name = "杨晓芸";

        item1.mood = "今天被妈妈打了，好桑心！";
        // These fields overwrite the first post's base; second was never set, so it stays 0 for
        // both.
        t.year = 2014;
        t.month = 5;
        t.monthDay = 16;
        t.hour = 11;
        t.minute = 0;

        item1.praises = new ArrayList<Praise>();
        Praise p2 = new Praise("杨晓芸妈妈", t.toMillis(false) + 25000);
        item1.praises.add(p2);
        Praise p3 = new Praise("小妮妈妈", t.toMillis(false) + 85000);
        item1.praises.add(p3);

        item1.commentaries = new ArrayList<Comment>();
        Comment c2 = new Comment("杨晓芸妈妈", "杨晓芸",
                "桑心什么！不好好学习，打你算轻的！", t.toMillis(false) + 100000);
        item1.commentaries.add(c2);
        // This offset of 1,000,000 ms puts the reply about 16.7 minutes after the base, against
        // 100,000 ms for the first comment.
        Comment c3 = new Comment("小妮妈妈", "杨晓芸妈妈",
                "消消气啊！晓芸算乖的了", t.toMillis(false) + 1000000);
        item1.commentaries.add(c3);

        shares.add(item1);
    }

    public static DummyClassmateCircleShareManager getInstance() {
        if (instance == null) {
            instance = new DummyClassmateCircleShareManager();
        }

        return instance;
    }
}
