// Stand-in for OkGo 2.x (not served by any registry): a callback saving the body to
// destFileDir/destFileName, reporting downloadProgress (progress 0..1) on the main thread.
package com.lzy.okgo.callback;

import android.os.SystemClock;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public abstract class FileCallback extends AbsCallback<File> {
    private final String mDestFileDir;
    private final String mDestFileName;

    public FileCallback(String destFileDir, String destFileName) {
        mDestFileDir = destFileDir;
        mDestFileName = destFileName;
    }

    @Override
    public File convertSuccess(Response response) throws Exception {
        // The folder and name are used exactly as given, with no fallback. OkGo's own FileCallback
        // uses a download folder and a name taken from the response when they are left empty.
        File dir = new File(mDestFileDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, mDestFileName);
        final long total = response.body().contentLength();
        long sum = 0;
        long start = SystemClock.elapsedRealtime();
        long lastRefresh = 0;
        byte[] buf = new byte[2048];
        InputStream is = response.body().byteStream();
        FileOutputStream fos = new FileOutputStream(file);
        try {
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                long now = SystemClock.elapsedRealtime();
                if (now - lastRefresh >= OkGo.REFRESH_TIME || sum == total) {
                    lastRefresh = now;
                    long elapsed = Math.max(1, now - start);
                    postProgress(sum, total, total > 0 ? sum * 1.0f / total : 0, sum * 1000 / elapsed);
                }
            }
            fos.flush();
        } finally {
            fos.close();
            is.close();
        }
        return file;
    }

    private void postProgress(final long current, final long total, final float progress, final long speed) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                downloadProgress(current, total, progress, speed);
            }
        });
    }
}
