/*
 * Result subclass carrying a RelationInvoice array and a total count, which can differ from the
 * array length.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.RelationInvoice;
import com.dalteto.transport.http.bean.Result;

public class RelationInvoiceResult extends Result {
	private RelationInvoice[] data;
	private int total;

	public RelationInvoice[] getData() {
		return data;
	}

	public int getTotal() {
		return total;
	}
}
