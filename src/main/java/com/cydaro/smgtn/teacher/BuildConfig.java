package com.cydaro.smgtn.teacher;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
