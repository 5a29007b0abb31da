// Stand-in for xUtils 2's HttpRequest (its HttpMethod), written for this app's callers; not the library.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		GET, POST
	}
}
