// Stand-in for the Bmob SDK (not served by any registry). The app's only query is its licence
// check; there is no Bmob service behind this stand-in, so every query is refused: done(null,
// BmobException) on the main thread, never an object.
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

public class BmobQuery<T> {
    public BmobQuery() {
    }

    public void getObject(final String objectId, final QueryListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.done(null, new BmobException(9015, "licence check refused: no Bmob service for object " + objectId));
            }
        });
    }
}
