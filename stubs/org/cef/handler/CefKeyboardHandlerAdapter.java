// Stands in for CefKeyboardHandlerAdapter of JCEF (Java Chromium Embedded Framework).
package org.cef.handler;

import org.cef.browser.CefBrowser;

public abstract class CefKeyboardHandlerAdapter {
	public static class CefKeyEvent {
		public enum EventType { KEYEVENT_RAWKEYDOWN, KEYEVENT_KEYDOWN, KEYEVENT_KEYUP, KEYEVENT_CHAR }

		public EventType type;
		public int windows_key_code;
	}

	/** True when the key was handled. */
	public boolean onKeyEvent(CefBrowser browser, CefKeyEvent event) {
		return false;
	}
}
