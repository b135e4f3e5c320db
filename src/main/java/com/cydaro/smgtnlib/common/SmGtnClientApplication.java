/*
 * Abstract Application base that keeps process-wide static state: the application context, screen
 * size and density, the client and user types, a cached current user, adapter parameters
 * registered per tab name, and a list of open activities. onCreate must run before
 * startHeartBeatAlarm, cancelHeartBeatAlarm or setComponentEnableSetting, because they all read
 * mContext. setClientType calls initLog, which derives APP_DIR and APPLOG_BASETAG from the client
 * type, so getRootDir and getAppLogFTag return null until then. The static activity helpers
 * forward to the instance set at the end of onCreate and do nothing before it exists.
 */
package com.cydaro.smgtnlib.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.cydaro.smgtnlib.UI.Adapter.MainListAdapterParam;
import com.cydaro.smgtnlib.data.ShP.UserPrefs;
import com.cydaro.smgtnlib.data.User;
import com.cydaro.smgtnlib.data.UserType;
import com.cydaro.smgtnlib.util.DisplayUtil;
import com.cydaro.smgtnlib.util.SGAppLog;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class SmGtnClientApplication extends Application{

    private static SmGtnClientApplication instance;
    /**
     * Created lazily by the first addActivity2ListEx call; the remove and finish methods skip
     * their work while it is still null.
     */
    private List<Activity> activityList;

    public static String APP_DIR = null;
    public static String APPLOG_BASETAG = null;
    public static int ScreenWidth = 0;
    public static int ScreenHeight = 0;
    /**
     * Pixels for one dip, from DisplayUtil.dip2px(context, 1.0f) in onCreate; stays 0 until
     * onCreate runs.
     */
    public static float pxPerDip = 0;

    private static Context mContext = null;
    private static UserType mClientType = null;
    private static UserType mUserType = null;

    private static User mUser;

    public static final String USERTYPE_KEY = "smgtn_usertype";

    public static final String UI_FEEDBACK="smgtn_feedback";
    public static final String UI_HOMEWORK="smgtn_homework";
    public static final String UI_EVALUATE="smgtn_evaluate";
    public static final String UI_PREFERENCE="smgtn_preference";
    /**
     * Keyed by tab name, such as the UI_ constants above; registering the same name again replaces
     * the earlier parameter.
     */
    private static HashMap<String, MainListAdapterParam> mUIParams = new HashMap<>();

    public static void setClientType(UserType type) {
        mClientType = type;
        // initLog reads mClientType, so the field must be assigned before this call.
        initLog();
    }

    public static void setUserType(UserType type) {
        mUserType = type;
    }

    public static User getCurrentUser() {
        // Loaded lazily from the JSON kept in UserPrefs on the first call, then served from the
        // cache until setUser replaces it; setUser(null) makes the next call reload from prefs.
        if (mUser == null)
            mUser = User.fromJson(UserPrefs.getInstance().getUser());
        return mUser;
    }

    public static void setUser(User user) {
        mUser = user;
    }

    public static void uiRegister(String tabname, MainListAdapterParam param){
        mUIParams.put(tabname, param);
    }
    public MainListAdapterParam getUIPara(String tabname){
        return mUIParams.get(tabname);
    }

    public static UserType getUserType() {
        // Falls back to the client type when no user type has been set.
        return mUserType != null ? mUserType : mClientType;
    }

    public static UserType getClientType() {
        return mClientType;
    }

    public static String getRootDir() {
        return APP_DIR;
    }
    public static String getAppLogFTag(){
        return APPLOG_BASETAG;
    }
    public static final String ACTION_HEARTBEAT_FIRE = "com.cydaro.smgtnlib.common.ACTION_HEARTBEAT_FIRE";
    public static void startHeartBeatAlarm() {
        AlarmManager almgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mContext, SGReceiver.class);
        // The client type's string form is appended to the action, so each client type gets its
        // own PendingIntent; cancelHeartBeatAlarm must build the identical intent for the cancel
        // to match.
        intent.setAction(ACTION_HEARTBEAT_FIRE + "_" + mClientType);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // First fire 5000 ms after now on the elapsed-realtime clock, waking the device, then
        // every 1000*60 = 60000 ms.
        almgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5000,
                1000*60 , alarmIntent);
        SGAppLog.d(SmGtnClientApplication.class.getSimpleName(),"shedule repeating alarm "+intent);
    }

    public static void cancelHeartBeatAlarm() {
        AlarmManager almgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mContext, SGReceiver.class);
        // Same component, action and request code 0 as in startHeartBeatAlarm, so getBroadcast
        // resolves to the alarm's PendingIntent and cancel removes it.
        intent.setAction(ACTION_HEARTBEAT_FIRE + "_" + mClientType);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        almgr.cancel(alarmIntent);
    }

    public static void setComponentEnableSetting(int status) {
        ComponentName receiver = new ComponentName(mContext, SGReceiver.class);
        PackageManager pm = mContext.getPackageManager();
        // DONT_KILL_APP keeps the running process alive while the receiver's enabled state
        // changes.
        pm.setComponentEnabledSetting(receiver, status,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because setComponentEnableSetting and initImageLoader below both use it.
        mContext = getApplicationContext();
        ScreenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        ScreenHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        pxPerDip = DisplayUtil.dip2px(mContext,1.0f);

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(mContext);
        /** 启动广播监听 */
        setComponentEnableSetting(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);

        initImageLoader(mContext);
        // Assigned last, so the static activity helpers are no-ops while onCreate itself is still
        // running.
        instance = this;
    }
    public static SmGtnClientApplication getInstance() {
        return instance;
    }

    /** 添加Activity到容器中 */
    public void addActivity2ListEx(Activity item) {
        if (activityList == null) {
            activityList = new ArrayList<Activity>();
        }
        activityList.add(item);
    }

    /** 添加Activity到容器中 */
    public static void addActivity2List(Activity item) {
        if (instance!=null) {
            instance.addActivity2ListEx(item);
        }
    }

    public void removeActivityFromListEx(Activity item) {
        if (activityList!=null) {
            activityList.remove(item);
        }
    }

    public static void removeActivityFromList(Activity item) {
        if (instance!=null) {
            instance.removeActivityFromListEx(item);
        }
    }

    public void finishActivityExceptClassEx(Activity[] except) {
        if (activityList!=null) {
            Iterator<Activity> iterator = activityList.iterator();
            while (iterator.hasNext()) {
                Activity item = iterator.next();
                boolean finishIt = true;
                if (except!=null) {
                    for (Activity classItem: except) {
                        // Matches by class name, so any tracked activity whose class equals the
                        // class of some element of except is kept; the instances in except only
                        // supply their classes.
                        if (item.getClass().toString().equals(classItem.getClass().toString())) {
                            finishIt = false;
                            break;
                        }
                    }
                }
                if (finishIt) {
                    // finish does not take the entry out of activityList; it stays listed until
                    // removeActivityFromList is called for it.
                    item.finish();
                }
            }
        }
    }

    public static void finishActivityExceptClass(Activity[] except) {
        if (instance!=null) {
            instance.finishActivityExceptClassEx(except);
        }
    }

    public void finishActivityExceptActivityEx(Activity[] except) {
        if (activityList!=null) {
            Iterator<Activity> iterator = activityList.iterator();
            while (iterator.hasNext()) {
                Activity item = iterator.next();
                boolean finishIt = true;
                if (except!=null) {
                    for (Activity classItem: except) {
                        // Identity comparison: only the exact instances passed in survive, even
                        // when other instances share their class.
                        if (item == classItem) {
                            finishIt = false;
                            break;
                        }
                    }
                }
                if (finishIt) {
                    item.finish();
                }
            }
        }
    }

    public static void finishActivityExceptActivity(Activity[] except) {
        if (instance!=null) {
            instance.finishActivityExceptActivityEx(except);
        }
    }


    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you
        // may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs() // Remove
                // for
                // release
                // app
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }


    public static Context getContext(){
        return mContext;
    }

    public static void initLog() {
        // Any type other than PARENT, null included, selects the teacher directory; PARENT gives
        // EXTERNAL_STORAGE_DIR + "/smgtnClient/parent" and the log tag "Parent ".
        if (mClientType==UserType.PARENT) {
            APP_DIR = SmGtnConfiguration.EXTERNAL_STORAGE_DIR + "/smgtnClient/parent";
            APPLOG_BASETAG = "Parent ";
        } else {
            APP_DIR = SmGtnConfiguration.EXTERNAL_STORAGE_DIR + "/smgtnClient/teacher";
            APPLOG_BASETAG = "Teacher ";
        }
    }
}
