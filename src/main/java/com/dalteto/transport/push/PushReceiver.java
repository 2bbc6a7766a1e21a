/*
 * Handles broadcasts from the JPush SDK: each intent's extras are read up front, logged through
 * LogUtils, and then one branch is chosen by the intent action. Only two actions do more than log:
 * a received notification posts a NotificationRefreshEvent on the default EventBus, and an opened
 * notification starts PushActivity with the same extras. Registration, custom message, rich-push
 * callback and connection-change actions, and any unknown action, are only logged.
 */
package com.dalteto.transport.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.dalteto.transport.event.NotificationRefreshEvent;
import com.dalteto.transport.module.ui.common.PushActivity;
import com.dalteto.transport.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description: push receiver
 */
public class PushReceiver extends BroadcastReceiver {

    /**
     * Tag for every log line below. LogUtils drops all of them unless its logging has been switched
     * on.
     */
    private static final String TAG = "PushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        String msgRegisterId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
        String title = bundle.getString(JPushInterface.EXTRA_TITLE);
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        // getInt yields 0 when the bundle holds no notification ID, so a 0 in the log can mean the
        // extra was absent.
        int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
        // Read from the intent rather than the bundle; it defaults to false when the extra is
        // missing, so it only carries meaning for ACTION_CONNECTION_CHANGE broadcasts.
        boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
        LogUtils.d(TAG, "action: " + action + "\nregistrationId: " + msgRegisterId + "\ntitle: " + title + "\nextra_message: "
                + message + "\nextra_extra: " + extra + "\nnotificationId: " + notifactionId + "\nconnected: " +
                connected);

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

            LogUtils.w(TAG, "接收到Registration ID" + msgRegisterId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

            LogUtils.w(TAG, "接收到自定义消息: " + message);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

            LogUtils.w(TAG, " 接收到通知的ID: " + notifactionId);
            // The event carries no data; it only tells subscribers on the default bus that a
            // notification arrived.
            EventBus.getDefault().post(new NotificationRefreshEvent());

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {

            LogUtils.d(TAG, "用户点击打开了通知 +　ID:" + notifactionId);

            Intent pushIntent = new Intent(context, PushActivity.class);
            // Copying every extra lets PushActivity read the title, message, extra string and
            // notification ID itself.
            pushIntent.putExtras(bundle);
            // NEW_TASK is needed because a receiver's context is not an Activity; CLEAR_TOP brings
            // an existing PushActivity in the task to the top by closing the activities above it.
            pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(pushIntent);

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {

            LogUtils.w(TAG, "用户收到到RICH PUSH CALLBACK: " + extra);

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {

            if (connected) {
                LogUtils.w(TAG, "极光推送PUSH SERVICE: 成功连接。");
            } else {
                LogUtils.w(TAG, "极光推送PUSH SERVICE: 失去连接。");
            }
        } else {
            LogUtils.w(TAG, "Unhandled intent, action:  " + action);
        }

    }
}
