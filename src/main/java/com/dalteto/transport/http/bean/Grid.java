/*
 * Grid entry made of an int id and a name string, with a getter and setter for each and no checks.
 */
package com.dalteto.transport.http.bean;

/**
 * 网格
 */
public class Grid {
    private int id;
    private String grid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGrid() {
        return grid;
    }

    public void setGrid(String grid) {
        this.grid = grid;
    }
}
