/*
 * Static shortcuts that hand text or a string resource ID to the shared ToastView, whose init must
 * have run before any of them is called.
 */
package com.dalteto.transport.widgets;

import android.widget.Toast;

public class ShowToast {


    /**
     * Both overloads pass Toast.LENGTH_LONG as the duration to the shared ToastView.
     */
    public static void show(String msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }
    public static void show(int msg){
        showToast(msg, Toast.LENGTH_LONG);
    }

    public static void showToast(String msg,int time) {
        ToastView.getInstance().display(msg, time);
    }

    public static void showToast(int msg,int time){
        ToastView.getInstance().display(msg,time);
    }

    public static void cancel() {
        ToastView.getInstance().dismiss();
    }
}
