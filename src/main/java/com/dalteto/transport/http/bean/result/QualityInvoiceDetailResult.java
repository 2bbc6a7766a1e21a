/*
 * Extends Result with a single QualityInvoiceDetail payload held in data, which stays null until
 * set.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.QualityInvoiceDetail;
import com.dalteto.transport.http.bean.Result;

public class QualityInvoiceDetailResult extends Result {
	private QualityInvoiceDetail data;

	public QualityInvoiceDetail getData() {
		return data;
	}

	public void setData(QualityInvoiceDetail data) {
		this.data = data;
	}

}
