/*
 * Gates android.util.Log behind one static switch that stays off until openLog(true, tag) is
 * called; the one-argument methods log under the tag given to openLog, the two-argument ones under
 * their own.
 */
package com.dalteto.transport.utils;

import android.util.Log;

/**
 * @Description: log util
 */

public class LogUtils {

    private static boolean OPEN_LOG = false;

    private static String TAG = "Log1";

    public static void  openLog(boolean open,String tag){
        OPEN_LOG = open;
        // Changing the tag only affects the one-argument methods, because the parameter named TAG
        // in the two-argument methods hides this field.
        TAG = tag;
    }

    public static void d(String msg) {
        if (OPEN_LOG)
            d(TAG, msg);
    }

    public static void i(String msg) {
        if (OPEN_LOG)
            i(TAG, msg);
    }

    public static void w(String msg) {
        if (OPEN_LOG)
            w(TAG, msg);
    }

    public static void e(String msg) {
         if (OPEN_LOG)
            e(TAG, msg);
    }

    public static void d(String TAG,String msg){
        if (OPEN_LOG)
            Log.d(TAG, msg);
    }

    public static void i(String TAG,String msg){
        if (OPEN_LOG)
            Log.i(TAG, msg);
    }

    public static void w(String TAG,String msg){
        if (OPEN_LOG)
            Log.w(TAG, msg);
    }
    public static void e(String TAG,String msg){
        if (OPEN_LOG)
            Log.e(TAG, msg);
    }
}
