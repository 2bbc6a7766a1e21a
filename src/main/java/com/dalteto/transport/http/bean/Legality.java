/*
 * Cloud table row extending BmobObject that carries a boolean flag and an interval count in
 * seconds.
 */
package com.dalteto.transport.http.bean;

import cn.bmob.v3.BmobObject;

/**
 * 合法性检测（Bmob云端表）
 */
public class Legality extends BmobObject {
    private boolean flag;
    private int second;

    public boolean isFlag() {
        return flag;
    }

    public int getSecond() {
        return second;
    }
}
