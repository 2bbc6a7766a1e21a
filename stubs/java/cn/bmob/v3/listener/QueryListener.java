// Stand-in for the Bmob SDK (not served by any registry): result of a single-object query.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class QueryListener<T> {
    public abstract void done(T result, BmobException e);
}
