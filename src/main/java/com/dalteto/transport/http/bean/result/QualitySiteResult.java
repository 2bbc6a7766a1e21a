/*
 * Result subclass carrying a QualitySite array and a total count, which can differ from the array
 * length.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.QualitySite;
import com.dalteto.transport.http.bean.Result;

public class QualitySiteResult extends Result {
	private QualitySite[] data;
	private int total;

	public QualitySite[] getData() {
		return data;
	}

	public int getTotal() {
		return total;
	}
}
