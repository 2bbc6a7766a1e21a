/*
 * Base reply type: an int flag, a message and an error boolean. The result subclasses add a data
 * payload on top.
 */
package com.dalteto.transport.http.bean;

/**
 * 接口返回：flag为1表示成功
 */
public class Result {
    private int flag;
    private String msg;
    private boolean error;

    public int getFlag() {
        return flag;
    }

    public String getMsg() {
        return msg;
    }

    public boolean getError() {
        return error;
    }
}
