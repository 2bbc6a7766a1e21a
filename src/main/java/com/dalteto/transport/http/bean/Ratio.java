/*
 * Ratio made of an Item list, exposed through a getter and setter with no copying.
 */
package com.dalteto.transport.http.bean;

import java.util.List;

/**
 * 配比
 */
public class Ratio {
    private List<Item> itemList;

    public List<Item> getItemList() {
        return itemList;
    }

    public void setItemList(List<Item> itemList) {
        this.itemList = itemList;
    }
}
