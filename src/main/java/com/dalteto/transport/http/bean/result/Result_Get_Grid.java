/*
 * Extends Result with a list of Grid entries that starts as an empty ArrayList, but setData may
 * replace it with any list or null.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.Grid;
import com.dalteto.transport.http.bean.Result;

import java.util.ArrayList;
import java.util.List;

public class Result_Get_Grid extends Result {
	private List<Grid> data = new ArrayList<Grid>();

	public List<Grid> getData() {
		return data;
	}

	public void setData(List<Grid> data) {
		this.data = data;
	}

}
