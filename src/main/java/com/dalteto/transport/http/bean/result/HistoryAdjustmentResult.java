/*
 * Result subclass carrying a HistoryAdjustment array and a total count, which can differ from the
 * array length.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.HistoryAdjustment;
import com.dalteto.transport.http.bean.Result;

public class HistoryAdjustmentResult extends Result {
	private HistoryAdjustment[] data;
	private int total;

	public HistoryAdjustment[] getData() {
		return data;
	}

	public int getTotal() {
		return total;
	}
}
