/*
 * Result subclass whose data is a Stuff array, with no total.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.Result;
import com.dalteto.transport.http.bean.Stuff;

public class GetStuffResult extends Result {
	private Stuff[] data;

	public Stuff[] getData() {
		return data;
	}
}
