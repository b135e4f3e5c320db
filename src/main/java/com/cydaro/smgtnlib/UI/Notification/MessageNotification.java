package com.cydaro.smgtnlib.UI.Notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Main.GardenMain;
import com.cydaro.smgtnlib.common.SmGtnClientApplication;
import com.cydaro.smgtnlib.data.ShP.SettingsPrefs;
import com.cydaro.smgtnlib.data.ShP.UnReadPushMsgCountPrefs;
import com.cydaro.smgtnlib.data.UserType;
import com.cydaro.smgtnlib.network.Module;
import com.cydaro.smgtnlib.util.RingtoneUtil;

public class MessageNotification {
    private NotificationManager mNotifMgr = null;
    private Intent mIntent = null;
    private PendingIntent mPIntent = null;
    private int stringId;
    private int notifNum;
    private static final int MAIL_NOTIF_ID = 0x00080000;
    private static final int TOPIC_NOTIF_ID = 0x00200000;
    private static final int HOMEWORK_NOTIF_ID = 0x00040000;
    private static final int EVALUATE_NOTIF_ID = 0x00010000;
    private static final int NOTICE_NOTIF_ID = 0x00100000;
    private static final int FEEDBACK_NOTIF_ID = 0x00020000;
    public static final String NEW_MESSAGE_MODULE_KEY = "message_module";
    public static final String ACTION_NEW_MESSAGE = "com.cydaro.smgtnlib.UI.Notification.NEW_MESSAGE";

    public static String getRingtoneName(int ring) {
        String result = "";
        switch (ring) {
            default:
                result = "ringtone_1.mp3";
                break;
            case 1:
                result = "ringtone_2.mp3";
                break;
            case 2:
                result = "ringtone_3.mp3";
                break;
        }
        return result;
    }

    public static void cancelNotification(Context context, Module module) {
        if(module == Module.TOPIC ||module == Module.TOPIC_COMMENT){
            NotificationManager mNotifMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifMgr.cancel(TOPIC_NOTIF_ID);
        }
    }
    
    public void addmissionReminder(Context context) {
        mNotifMgr = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
    }

    public void newMessage(Context context,Class<?> cls,Module module) {
        mNotifMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        UnReadPushMsgCountPrefs unReadCountPrefs = UnReadPushMsgCountPrefs.getInstance();
        UserType userType = SmGtnClientApplication.getClientType();
        int appType = (userType == UserType.PARENT) ? R.string.app_VersionForParent : R.string.app_VersionForTeacher;
        int icon_id = R.drawable.icon_logo2;
        String msgcontent = "";
        switch (module) {
            case TOPIC:
            case TOPIC_COMMENT:
                notifNum = TOPIC_NOTIF_ID;
                msgcontent = context.getString(R.string.message_has);
                msgcontent += unReadCountPrefs.getUnReadTopicCount();
                msgcontent += context.getString(R.string.message_topic);
                icon_id = R.drawable.list_icon_the_circle_of_students;

                break;
            case MAIL:
                notifNum = MAIL_NOTIF_ID;
                msgcontent = context.getString(R.string.message_has);
                msgcontent += unReadCountPrefs.getUnReadMailCount();
                msgcontent += context.getString(R.string.message_mail);
                icon_id = R.drawable.list_icon_the_director_mailbox;
                break;
            case HOMEWORK:
            case HOMEWORK_COMMENT:
                notifNum = HOMEWORK_NOTIF_ID;
                stringId = (userType == UserType.PARENT) ? R.string.mail_list_parenting_homework : R.string.mail_list_homework_assign;
                msgcontent = context.getString(stringId);
                msgcontent += context.getString(R.string.message_has);
                msgcontent += unReadCountPrefs.getUnReadHomeworkCount();
                msgcontent += context.getString(R.string.message_msg);
                icon_id = R.drawable.list_icon_parenting_homework;
                break;
            case EVALUATE:
            case EVALUATE_COMMENT:
                notifNum = EVALUATE_NOTIF_ID;
                msgcontent = context.getString(R.string.mail_list_home_contact_list);
                msgcontent += context.getString(R.string.message_has);
                msgcontent += unReadCountPrefs.getUnReadEvaluateCount();
                msgcontent += context.getString(R.string.message_msg);
                icon_id = R.drawable.list_icon_home_contact_list;
                break;
            case FEEDBACK:
            case FEEDBACK_COMMENT:
                notifNum = FEEDBACK_NOTIF_ID;
                stringId = (userType == UserType.PARENT) ? R.string.mail_list_through_headmaster : R.string.mail_list_parentint_feedback;
                msgcontent = context.getString(stringId);
                msgcontent += context.getString(R.string.message_has);
                msgcontent += unReadCountPrefs.getUnReadFeedbackCount();
                msgcontent += context.getString(R.string.message_msg);
                icon_id = R.drawable.list_icon_through_headmaster;
                break;
            case NOTICE:
                notifNum = NOTICE_NOTIF_ID;
                msgcontent = context.getString(R.string.message_has);
                msgcontent += unReadCountPrefs.getUnReadNoticeCount();
                msgcontent += context.getString(R.string.message_notice);
                icon_id = R.drawable.list_icon_garden_announcement;
                break;
        }
        mIntent = new Intent(context, GardenMain.class);
        mIntent.putExtra("go_activity", cls);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mPIntent = PendingIntent.getActivity(context, notifNum, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String uriStr = SettingsPrefs.getInstance().getRingtoneUri();
        Uri ringtoneUri;
        if (uriStr != null && uriStr.length() > 0) {
            ringtoneUri = Uri.parse(uriStr);
        } else {
            ringtoneUri = RingtoneUtil.getInstance(context).getDefaultRingtoneUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        NotificationCompat.Builder msgBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon_id)
                .setContentTitle(context.getString(appType))
                .setContentText(msgcontent)
                .setContentIntent(mPIntent);
        if (SettingsPrefs.getInstance().getNewMessageReminder()) {
            if(!SettingsPrefs.getInstance().getPreventDisturb()){
                msgBuilder.setSound(ringtoneUri);
            } else {
                Time time = new Time();
                time.setToNow();//方法的作用就是用当前的系统时间来设置这个Time的
                if(time.hour >= 8 && time.hour < 23){
                    msgBuilder.setSound(ringtoneUri);
                }
            }
        }
        Notification notif = msgBuilder.getNotification();

        notif.flags = Notification.FLAG_AUTO_CANCEL;

        notif.contentView = new RemoteViews(context.getPackageName(), R.layout.new_message_notification);
        notif.contentView.setTextViewText(R.id.notificationTitle, context.getString(appType));
        notif.contentView.setTextViewText(R.id.notificationMessage, msgcontent);
        notif.contentView.setImageViewResource(R.id.notificationImage, icon_id);

        mNotifMgr.notify(notifNum, notif);
    }

}
