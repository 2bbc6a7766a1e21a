package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.Result;

public class GetPhoneResult extends Result {
	private String data;

	public String getData() {
		return data;
	}
}
