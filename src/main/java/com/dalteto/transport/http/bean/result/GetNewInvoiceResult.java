/*
 * Result subclass whose data is one Invoice rather than an array.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.Invoice;
import com.dalteto.transport.http.bean.Result;

public class GetNewInvoiceResult extends Result {
	private Invoice data;

	public Invoice getData() {
		return data;
	}
}
