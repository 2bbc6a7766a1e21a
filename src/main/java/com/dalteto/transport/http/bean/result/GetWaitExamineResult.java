/*
 * Result subclass carrying an ExamineInvoice array and a total count, which can differ from the
 * array length.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.ExamineInvoice;
import com.dalteto.transport.http.bean.Result;

public class GetWaitExamineResult extends Result {
	private ExamineInvoice[] data;
	private int total;

	public ExamineInvoice[] getData() {
		return data;
	}

	public int getTotal() {
		return total;
	}
}
