/*
 * Extends Result with an array of Process entries in data; the array stays null until set.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.Process;
import com.dalteto.transport.http.bean.Result;

public class GetProcessResult extends Result {
	private Process[] data;

	public Process[] getData() {
		return data;
	}

	public void setData(Process[] data) {
		this.data = data;
	}
}
