// Stand-in for xUtils 2 in this project (no registry serves xUtils): only what the app calls.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	/** The app sends every request as POST. */
	public enum HttpMethod {
		/**
		 * xUtils also has GET, PUT, DELETE.
		 */
		POST
	}
}
