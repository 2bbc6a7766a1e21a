/*
 * Read-only message record holding an id, content, creation time, site and type. Implementing
 * Serializable lets a message be carried in a Bundle or Intent extra.
 */
package com.dalteto.transport.http.bean;

import java.io.Serializable;

/**
 * 消息
 */
public class News implements Serializable {
    private String newid;
    private String content;
    private long createtime;
    private String site;
    private int type;

    public String getNewid() {
        return newid;
    }

    public String getContent() {
        return content;
    }

    public long getCreatetime() {
        return createtime;
    }

    public String getSite() {
        return site;
    }

    public int getType() {
        return type;
    }
}
