/*
 * Wraps JPush calls that use the application context from SKApp: binding the current user ID as
 * the push alias, and pausing or resuming push delivery.
 */
package com.dalteto.transport.push;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dalteto.transport.SKApp;
import com.dalteto.transport.utils.LogUtils;

import java.util.Set;

/**
 * @Description: push util
 */
public class PushUtils {

    public static final String TAG = "[PushUtils]";

    public static void setJPushAlias(final String userId) {
        LogUtils.i(TAG, "设置推送userId：" + userId);
        // A null or empty ID is logged and then ignored, so no alias is set or cleared.
        if (TextUtils.isEmpty(userId)) return;
        // setAlias reports back asynchronously; code 0 means success, and any other code triggers
        // exactly one retry with the same ID, whose failure is only logged.
        JPushInterface.setAlias(SKApp.getContext(), userId, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                if (code == 0) {
                    LogUtils.i(TAG, "  极光 success !");
                } else {
                    LogUtils.e(TAG, " 极光 fail, try again !");
                    JPushInterface.setAlias(SKApp.getContext(), userId, new TagAliasCallback() {
                        @Override
                        public void gotResult(int code, String alias, Set<String> tags) {
                            if (code == 0) {
                                LogUtils.i(TAG, " 极光 try again success !");
                            } else {
                                LogUtils.i(TAG, " 极光 fail again !");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * resumePush turns delivery back on after stopPush; neither call takes any user data.
     */
    public static void resumePush() {
        JPushInterface.resumePush(SKApp.getContext());
    }

    public static void stopPush() {
        JPushInterface.stopPush(SKApp.getContext());
    }

}
