/*
 * Result subclass carrying a Record array and a total count, which can differ from the array
 * length.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.Record;
import com.dalteto.transport.http.bean.Result;

public class RecordResult extends Result {
	private Record[] data;
	private int total;

	public Record[] getData() {
		return data;
	}

	public int getTotal() {
		return total;
	}
}
