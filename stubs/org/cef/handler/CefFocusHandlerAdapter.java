// Stands in for CefFocusHandlerAdapter of JCEF (Java Chromium Embedded Framework).
package org.cef.handler;

import org.cef.browser.CefBrowser;

public abstract class CefFocusHandlerAdapter {
	public enum FocusSource {
		FOCUS_SOURCE_NAVIGATION, FOCUS_SOURCE_SYSTEM
	}

	/** True cancels the focus change. */
	public boolean onSetFocus(CefBrowser browser, FocusSource source) {
		return false;
	}
}
