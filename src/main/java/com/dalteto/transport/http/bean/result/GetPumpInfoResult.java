/*
 * Extends Result with a single PumpInfo payload in data, which stays null until set.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.PumpInfo;
import com.dalteto.transport.http.bean.Result;

public class GetPumpInfoResult extends Result {
	private PumpInfo data;

	public PumpInfo getData() {
		return data;
	}

	public void setData(PumpInfo data) {
		this.data = data;
	}

}
