// Stands in for CefRequestHandlerAdapter of JCEF (Java Chromium Embedded Framework).
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.network.CefRequest;

public abstract class CefRequestHandlerAdapter {
	/** True cancels the navigation. */
	public boolean onBeforeBrowse(CefBrowser browser, CefFrame frame, CefRequest request, boolean userGesture, boolean isRedirect) {
		return false;
	}
}
