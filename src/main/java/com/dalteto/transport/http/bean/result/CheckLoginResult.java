/*
 * Result subclass whose data is the logged-in User.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.db.User;
import com.dalteto.transport.http.bean.Result;

public class CheckLoginResult extends Result {
	private User data;

	public User getData() {
		return data;
	}
}
