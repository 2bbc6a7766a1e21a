/*
 * Result subclass whose data is a list of Domain entries for choosing a site.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.Domain;
import com.dalteto.transport.http.bean.Result;

import java.util.List;

public class GetDomainResult extends Result {
	private List<Domain> data;

	public List<Domain> getData() {
		return data;
	}
}
