/*
 * Result subclass whose data is an UpdateInfo describing the newer version.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.Result;
import com.dalteto.transport.http.bean.UpdateInfo;

public class GetApkResult extends Result {
	private UpdateInfo data;

	public UpdateInfo getData() {
		return data;
	}
}
