/*
 * Result subclass with two payloads: a Sum array in data and a separate Invoice array in invoices.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.Invoice;
import com.dalteto.transport.http.bean.Result;
import com.dalteto.transport.http.bean.Sum;

public class GetPumpSumResult extends Result {
	private Sum[] data;
	private Invoice[] invoices;

	public Sum[] getData() {
		return data;
	}

	public Invoice[] getInvoices() {
		return invoices;
	}
}
