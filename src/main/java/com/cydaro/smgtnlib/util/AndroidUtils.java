/*
 * Asks ActivityManager for the top running task to decide whether this app or a given activity is
 * in front, logs that task's activities, and formats the installed version name. Each check reads
 * only the first entry of getRunningTasks(1) and compares package or class names. Logging goes
 * through SGAppLog, so these debug lines also reach its debug text file. isTopApp and
 * isTopActivity take their context from SmGtnClientApplication, while the other methods use the
 * caller's context.
 */
package com.cydaro.smgtnlib.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cydaro.smgtnlib.common.SmGtnClientApplication;

import java.util.List;

public class AndroidUtils {


    /**
     * 判断当前应用程序处于前台还是后台
     */
    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Reads index 0 without a size check, so the caller relies on at least one task being
        // returned.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        // True only when the top activity's package is non-empty and equals this context's
        // package; any other app in front gives false.
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())) {
            return true;
        }

        return false;
    }


    /**
     * 判断当前应用程序处于前台还是后台
     */
    public static boolean isRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Same top-task package comparison as isRunningForeground.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())) {
            return true;
        }

        return false;
    }


    /**
     * log the activities of the top running task
     */
    public static void dumpRunningComponents(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
        SGAppLog.d("Running Info", "baseActivity:" + info.baseActivity.getClassName() + " topActivity:" + info.topActivity.getClassName());
        // numActivities and numRunning describe the same top task whose base and top activities
        // were logged above.
        SGAppLog.d("Running Info", "activities: " + info.numActivities + "  " + info.numRunning);
    }

    /**
     * check this application is running on top
     */
    public static boolean isTopApp() {
        Context context = SmGtnClientApplication.getContext();
        String packageName = context.getPackageName();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        // An empty task list falls through to false instead of reading index 0.
        if (tasksInfo.size() > 0) {
            // 应用程序位于堆栈的顶层
            SGAppLog.d("Top App PackageName", tasksInfo.get(0).topActivity.getPackageName());
            SGAppLog.d("This App PackageName", packageName);
            if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * check desired activity is running on top
     */
    public static boolean isTopActivity(Class<?> activityclass) {
        ActivityManager activityManager = (ActivityManager) SmGtnClientApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            SGAppLog.d("Top Activity Name", tasksInfo.get(0).topActivity.getClassName());
            SGAppLog.d("This Activity Name", activityclass.getName());
            // Compares fully qualified names, so an activity with the same simple name in another
            // package does not match.
            if (tasksInfo.get(0).topActivity.getClassName().equals(activityclass.getName())) {
                // 应用程序位于堆栈的顶层
                SGAppLog.d("isTopActivity", "the same acitvity");
                return true;
            }
        }
        SGAppLog.d("isTopActivity", "diffrent acitvity");
        return false;
    }


    public static String getVersion(Context context)//获取版本号
    {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // Prefixes the version name, e.g. versionName 2.1 yields v2.1; null is returned when
            // the package lookup fails.
            return "v" + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

}
