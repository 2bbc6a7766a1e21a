/*
 * Result subclass that adds an int status and a single CarGps record.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.CarGps;
import com.dalteto.transport.http.bean.Result;

public class CarGpsResult extends Result {
	private int status;
	private CarGps result;

	public int getStatus() {
		return status;
	}

	public CarGps getResult() {
		return result;
	}
}
