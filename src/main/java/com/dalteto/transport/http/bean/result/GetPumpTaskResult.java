/*
 * Extends Result with an array of PumpTask entries in data; the array stays null until set.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.PumpTask;
import com.dalteto.transport.http.bean.Result;

public class GetPumpTaskResult extends Result {
	private PumpTask[] data;

	public PumpTask[] getData() {
		return data;
	}

	public void setData(PumpTask[] data) {
		this.data = data;
	}
}
