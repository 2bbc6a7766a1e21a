/*
 * Result subclass whose Organization list starts empty, so getData does not return null unless the
 * field is overwritten.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.Organization;
import com.dalteto.transport.http.bean.Result;

import java.util.ArrayList;
import java.util.List;

public class Result_Organization extends Result {
	private List<Organization> data = new ArrayList<Organization>();

	public List<Organization> getData() {
		return data;
	}
}
