/*
 * Result subclass whose data payload is a single string.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.Result;

public class StringResult extends Result {
	private String data;

	public String getData() {
		return data;
	}
}
