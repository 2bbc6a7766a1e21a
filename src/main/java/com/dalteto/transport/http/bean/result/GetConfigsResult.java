/*
 * Extends Result with an array of Config entries in data; the array stays null until set.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.Config;
import com.dalteto.transport.http.bean.Result;

public class GetConfigsResult extends Result {
	private Config[] data;

	public Config[] getData() {
		return data;
	}

	public void setData(Config[] data) {
		this.data = data;
	}
}
