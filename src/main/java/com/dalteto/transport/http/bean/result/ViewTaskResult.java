/*
 * Extends Result with one PumpTask in data, unlike GetPumpTaskResult, which holds an array; it
 * stays null until set.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.PumpTask;
import com.dalteto.transport.http.bean.Result;

public class ViewTaskResult extends Result {
	private PumpTask data;

	public PumpTask getData() {
		return data;
	}

	public void setData(PumpTask data) {
		this.data = data;
	}
}
