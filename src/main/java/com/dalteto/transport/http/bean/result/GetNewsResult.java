/*
 * Result subclass carrying a News array and a total count, which can differ from the array length.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.News;
import com.dalteto.transport.http.bean.Result;

public class GetNewsResult extends Result {
	private News[] data;
	private int total;

	public News[] getData() {
		return data;
	}

	public int getTotal() {
		return total;
	}
}
