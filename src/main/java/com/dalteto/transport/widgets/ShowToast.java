package com.dalteto.transport.widgets;

public class ShowToast {


    /**
     * Both overloads pass 5000 as the duration to the shared ToastView.
     */
    public static void show(String msg) {
        showToast(msg, 5000);
    }
    public static void show(int msg){
        showToast(msg, 5000);
    }

    public static void showToast(String msg,int time) {
        ToastView.getInstance().display(msg, time);
    }

    public static void showToast(int msg,int time){
        ToastView.getInstance().display(msg,time);
    }

    /**
     * Hides whatever toast is currently showing.
     */
    public static void cancel() {
        ToastView.getInstance().dismiss();
    }
}
