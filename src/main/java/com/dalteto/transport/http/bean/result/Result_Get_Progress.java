/*
 * Result subclass whose Progress list starts empty, so getData does not return null unless the
 * field is overwritten.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.Progress;
import com.dalteto.transport.http.bean.Result;

import java.util.ArrayList;
import java.util.List;

public class Result_Get_Progress extends Result {
	private List<Progress> data = new ArrayList<Progress>();

	public List<Progress> getData() {
		return data;
	}
}
