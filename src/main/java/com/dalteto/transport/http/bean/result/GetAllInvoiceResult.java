/*
 * Result subclass carrying an Invoice array plus a total count, which can differ from the array
 * length.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.Invoice;
import com.dalteto.transport.http.bean.Result;

public class GetAllInvoiceResult extends Result {
	private Invoice[] data;
	private int total;

	public Invoice[] getData() {
		return data;
	}

	public int getTotal() {
		return total;
	}
}
