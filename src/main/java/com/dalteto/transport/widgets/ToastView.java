/*
 * Holds one app-wide Toast, created lazily through the holder class and made usable by init; each
 * display call rewrites that same Toast's text and duration before showing it.
 */
package com.dalteto.transport.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastView {

    public static ToastView getInstance() {
        return BDKToastHolder.INSTANCE;
    }

    private static class BDKToastHolder {
        private static final ToastView INSTANCE = new ToastView();
    }

    /**
     * Stays null until init runs, so display and dismiss need init to have been called first.
     */
    private Toast toast;

    public void init(Context context) {
        toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
    }


    public void display(CharSequence msg, int time) {
        if (!TextUtils.isEmpty(msg)) {
            toast.setText(msg);
            toast.setDuration(time);
            toast.show();
        }
    }


    /**
     * The int is a string resource ID; unlike the CharSequence form, nothing is skipped here.
     */
    public void display(int msg, int time) {
        toast.setText(msg);
        toast.setDuration(time);
        toast.show();
    }


    public void dismiss() {
        toast.cancel();
    }

}
