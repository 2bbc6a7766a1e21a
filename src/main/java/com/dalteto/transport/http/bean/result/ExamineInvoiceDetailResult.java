/*
 * Extends the shared Result type with a single ExamineInvoiceDetail payload held in data, which
 * stays null until set.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.ExamineInvoiceDetail;
import com.dalteto.transport.http.bean.Result;

public class ExamineInvoiceDetailResult extends Result {
	private ExamineInvoiceDetail data;

	public ExamineInvoiceDetail getData() {
		return data;
	}

	public void setData(ExamineInvoiceDetail data) {
		this.data = data;
	}

}
