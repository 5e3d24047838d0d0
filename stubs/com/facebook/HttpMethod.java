// Stand-in for the Facebook SDK (see README).
package com.facebook;

public enum HttpMethod {
	GET
}
