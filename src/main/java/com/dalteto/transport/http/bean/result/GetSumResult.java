/*
 * Extends Result with an array of Sum records in data; the array stays null until set.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.Result;
import com.dalteto.transport.http.bean.Sum;

public class GetSumResult extends Result {
    private Sum[] data;

    public Sum[] getData() {
        return data;
    }

    public void setData(Sum[] data) {
        this.data = data;
    }
}
