// Stands in for CefLoadHandlerAdapter of JCEF (Java Chromium Embedded Framework).
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.network.CefRequest;

/**
 * Empty load callbacks; handlers override those they need.
 */
public abstract class CefLoadHandlerAdapter {
	public void onLoadingStateChange(CefBrowser browser, boolean isLoading, boolean canGoBack, boolean canGoForward) {
	}

	public void onLoadStart(CefBrowser browser, CefFrame frame, CefRequest.TransitionType transitionType) {
	}

	public void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode) {
	}
}
