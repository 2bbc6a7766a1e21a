/*
 * Routes messages, including pretty-printed JSON and XML, to the Logger library, but only after
 * openLog(true, ...) has switched the static flag on.
 */
package com.dalteto.transport.utils;

import com.orhanobut.logger.Logger;

/**
 * @Description:  log util on Logger
 */
public class LoggerUtils {

    private static boolean OPEN_LOG = false;

    public static void  openLog(boolean open,String tag,int methodCount){
        OPEN_LOG = open;
        // Logger.init runs whatever open is; methodCount is how many call-stack lines Logger
        // prints with each message, and thread info is hidden.
        Logger.init(tag)
                .methodCount(methodCount)
                .hideThreadInfo();
    }

    public static void d(String msg){
        if (OPEN_LOG)
            Logger.d(msg);
    }

    public static void i(String msg){
        if (OPEN_LOG)
            Logger.i(msg);
    }

    public static void w(String msg){
        if (OPEN_LOG)
            Logger.w(msg);
    }

    public static void e(String msg){
        if (OPEN_LOG)
            Logger.e(msg);
    }

    public static void json(String msg){
        if (OPEN_LOG)
            Logger.json(msg);
    }

    public static void xml(String msg){
        if (OPEN_LOG)
            Logger.xml(msg);
    }

}
