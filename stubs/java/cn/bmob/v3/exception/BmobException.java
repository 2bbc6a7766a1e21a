// Stand-in for the Bmob SDK (not served by any registry): a failed Bmob request.
package cn.bmob.v3.exception;

public class BmobException extends Exception {
    public BmobException(int errorCode, String message) {
        super(errorCode + ": " + message);
    }
}
