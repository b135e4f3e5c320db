/*
 * Wraps RingtoneManager to list the device's ringtones of one type, read their URIs and fetch the
 * default ringtone. Each instance holds only the application context, so it does not keep an
 * activity alive.
 */
package com.cydaro.smgtnlib.util;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's ringtones through RingtoneManager.
 */
public class RingtoneUtil {
    private Context mContext;

    private RingtoneUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Holds nothing but the application context, so each call may build its own.
     */
    public static RingtoneUtil getInstance(Context context) {
        return new RingtoneUtil(context);
    }

    /**
     * A new list on each call; callers add to it.
     */
    public List<Ringtone> getRingtoneList(int type) {
        List<Ringtone> result = new ArrayList<Ringtone>();
        RingtoneManager manager = new RingtoneManager(mContext);
        // type is a RingtoneManager type constant such as TYPE_NOTIFICATION, and it is set before
        // getCursor reads that type's ringtones.
        manager.setType(type);
        Cursor cursor = manager.getCursor();
        // A null cursor counts as no ringtones and gives an empty list.
        int count = cursor == null ? 0 : cursor.getCount();
        for (int i = 0; i < count; i++) {
            Ringtone ringtone = manager.getRingtone(i);
            // Positions whose ringtone cannot be built are skipped, so list indexes need not match
            // cursor positions.
            if (ringtone != null) {
                result.add(ringtone);
            }
        }
        return result;
    }

    public Uri getRingtoneUri(Ringtone ringtone) {
        return ringtone.getUri();
    }

    public Uri getDefaultRingtoneUri(int type) {
        return RingtoneManager.getDefaultUri(type);
    }

    public Ringtone getDefaultRingtone(int type) {
        // Resolves the default URI for the type, so the result follows whatever the user chose in
        // system settings.
        return RingtoneManager.getRingtone(mContext, getDefaultRingtoneUri(type));
    }
}
