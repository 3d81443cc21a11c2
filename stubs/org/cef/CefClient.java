// Stands in for CefClient of JCEF (Java Chromium Embedded Framework): the handlers told about what
// its browsers do, and the browsers it makes.
package org.cef;

import java.util.ArrayList;
import java.util.List;

import org.cef.browser.CefBrowser;
import org.cef.handler.CefDownloadHandlerAdapter;
import org.cef.handler.CefFocusHandlerAdapter;
import org.cef.handler.CefKeyboardHandlerAdapter;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.handler.CefRequestHandlerAdapter;

public class CefClient {
	public final List<CefRequestHandlerAdapter> requestHandlers = new ArrayList<>();
	public final List<CefLoadHandlerAdapter> loadHandlers = new ArrayList<>();

	CefClient() {
	}

	public CefClient addRequestHandler(CefRequestHandlerAdapter handler) {
		requestHandlers.add(handler);
		return this;
	}

	public CefClient addLoadHandler(CefLoadHandlerAdapter handler) {
		loadHandlers.add(handler);
		return this;
	}

	// focus, download and key events do not occur in the stand-in browser
	public CefClient addFocusHandler(CefFocusHandlerAdapter handler) {
		return this;
	}

	public CefClient addDownloadHandler(CefDownloadHandlerAdapter handler) {
		return this;
	}

	public CefClient addKeyboardHandler(CefKeyboardHandlerAdapter handler) {
		return this;
	}

	public CefBrowser createBrowser(String url, boolean isOffscreenRendered, boolean isTransparent) {
		return new CefBrowser(this, url);
	}

	public void dispose() {
		requestHandlers.clear();
		loadHandlers.clear();
	}
}
