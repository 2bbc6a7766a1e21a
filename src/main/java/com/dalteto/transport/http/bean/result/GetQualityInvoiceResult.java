/*
 * Result subclass carrying a QualityInvoice array and a total count, which can differ from the
 * array length.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.QualityInvoice;
import com.dalteto.transport.http.bean.Result;

public class GetQualityInvoiceResult extends Result {
	private QualityInvoice[] data;
	private int total;

	public QualityInvoice[] getData() {
		return data;
	}

	public int getTotal() {
		return total;
	}
}
