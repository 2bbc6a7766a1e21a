/*
 * Extends Result with two payloads: a list of DriverInvoice entries in data and one DriverTask in
 * task. Both stay null until set, and setting one never touches the other.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.DriverInvoice;
import com.dalteto.transport.http.bean.DriverTask;
import com.dalteto.transport.http.bean.Result;

import java.util.List;

public class GetDriverSumResult extends Result {
	private List<DriverInvoice> data;
	private DriverTask task;

	public List<DriverInvoice> getData() {
		return data;
	}

	public void setData(List<DriverInvoice> data) {
		this.data = data;
	}

	public DriverTask getTask() {
		return task;
	}

	public void setTask(DriverTask task) {
		this.task = task;
	}
}
