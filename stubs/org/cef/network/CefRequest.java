// Stands in for CefRequest of JCEF (Java Chromium Embedded Framework): the address a browser is
// about to show.
package org.cef.network;

public class CefRequest {
	public enum TransitionType {
		TT_LINK, TT_EXPLICIT
	}

	private final String url;

	public CefRequest(String url) {
		this.url = url;
	}

	public String getURL() {
		return url;
	}
}
