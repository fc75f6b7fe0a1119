// Stand-in for xUtils 2 in this project (no registry serves xUtils): only what the app calls.
package com.lidroid.xutils.http;

/** Result of a successful request: the body as a String (send) or the written File (download). */
public class ResponseInfo<T> {
	/**
	 * xUtils' ResponseInfo also holds statusCode.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
