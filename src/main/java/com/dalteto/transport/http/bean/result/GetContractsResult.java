/*
 * Extends Result with an array of Contract entries in data; the array stays null until set.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.Contract;
import com.dalteto.transport.http.bean.Result;

public class GetContractsResult extends Result {
	private Contract[] data;

	public Contract[] getData() {
		return data;
	}

	public void setData(Contract[] data) {
		this.data = data;
	}
}
