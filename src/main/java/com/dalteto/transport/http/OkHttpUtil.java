/*
 * Wraps one OkHttpClient, created at class load, that every request here reuses. The enqueue
 * overloads send a GET or POST and pass the response to the caller's Callback on OkHttp's worker
 * threads. execute blocks the calling thread until the reply arrives.
 */
package com.dalteto.transport.http;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;

/**
 * 全局共用一个OkHttpClient
 */
public final class OkHttpUtil {

    private static final OkHttpClient sClient = new OkHttpClient();

    private OkHttpUtil() {
    }

    /**
     * 异步GET
     */
    public static void enqueue(String url, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        sClient.newCall(request).enqueue(callback);
    }

    /**
     * 异步POST
     */
    public static void enqueue(String url, RequestBody body, Callback callback) {
        Request request = new Request.Builder().url(url).post(body).build();
        sClient.newCall(request).enqueue(callback);
    }

    /**
     * 同步GET，返回响应内容，失败返回null
     */
    public static String execute(String url) {
        Request request = new Request.Builder().url(url).build();
        try (Response response = sClient.newCall(request).execute()) {
            // Only an IOException gives null; an error status still returns its body text, and
            // try-with-resources closes the Response to release its connection.
            return response.body() == null ? null : response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
