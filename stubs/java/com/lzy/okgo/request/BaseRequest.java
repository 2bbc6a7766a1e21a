// Stand-in for OkGo 2.x (not served by any registry): common part of a request (url, tag, params)
// and its execution on OkHttp with the callback's methods run on the main thread.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest<R extends BaseRequest> {
    protected String url;
    protected Object tag;
    protected LinkedHashMap<String, List<String>> params = new LinkedHashMap<>();

    public BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value, boolean... isReplace) {
        boolean replace = isReplace.length > 0 ? isReplace[0] : true;
        List<String> values = params.get(key);
        if (values == null) {
            values = new ArrayList<>();
            params.put(key, values);
        }
        if (replace) {
            values.clear();
        }
        values.add(value == null ? "" : value);
        return (R) this;
    }

    protected abstract Request generateRequest();

    /**
     * The call is only enqueued. No cache lookup runs, and there are no onBefore or onAfter hooks,
     * while OkGo's execute calls onBefore first and onAfter after success or error.
     */
    public <T> void execute(final AbsCallback<T> callback) {
        Request request = generateRequest().newBuilder().tag(tag).build();
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(callback, call, null, e);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                if (!response.isSuccessful()) {
                    sendError(callback, call, response, new IllegalStateException("服务器数据异常! code " + response.code()));
                    response.close();
                    return;
                }
                try {
                    final T data = callback.convertSuccess(response);
                    OkGo.getInstance().getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(data, call, response);
                        }
                    });
                } catch (Exception e) {
                    sendError(callback, call, response, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void sendError(final AbsCallback<T> callback, final Call call, final Response response, final Exception e) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, response, e);
            }
        });
    }
}
