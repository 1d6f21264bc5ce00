// Stand-in for the Facebook Android SDK 3.x HttpMethod (not served here).
package com.facebook;

public enum HttpMethod {
	GET, POST
}
