/*
 * Result subclass carrying a Task array and a total count, which can exceed the array length.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.Result;
import com.dalteto.transport.http.bean.Task;

public class GetTaskResult extends Result {
	private Task[] data;
	private int total;

	public Task[] getData() {
		return data;
	}

	public int getTotal() {
		return total;
	}
}
