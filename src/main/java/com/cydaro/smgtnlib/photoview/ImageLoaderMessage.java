/*
 * Plain holder for an image-load result: a result code, a message and a list of
 * ClassmateCircleShareParam entries, all public and mutable.
 */
package com.cydaro.smgtnlib.photoview;

import com.cydaro.smgtnlib.UI.DummyDatas4Test.ClassmateCircleShareParam;

import java.util.ArrayList;

/**
 * 图片消息回调Message对象的结构设计，
 * 包含结果码、结果消息和结果列表
 */
public class ImageLoaderMessage {
    // 结果码
    public int code;
    // msg表示请求结果的消息提示
    public String msg;
    // 请求到的结果列表
    public ArrayList<ClassmateCircleShareParam> list;

    @Override
    public String toString() {
        // The list prints through ArrayList.toString, so a null list shows as "null".
        return "ImageLoaderMessage [code=" + code + ", msg=" + msg + ", list=" + list + "]";
    }
}
