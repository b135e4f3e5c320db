/*
 * Photo entry holding a link, a drawable id and a download percentage; the constructor leaves url
 * null.
 */
package com.cydaro.smgtnlib.UI.DummyDatas4Test;

public class ClassmateCirclePhotoParam
{
    public String url; //http图片链接
    public int resId; //R.drawable.res_name
    public int loadRate; //百分比，下载进度

    public ClassmateCirclePhotoParam(int loadRate, int resId)
    {
        this.loadRate = loadRate;
        this.resId = resId;
    }
}
