// Stands in for CefDownloadHandlerAdapter of JCEF (Java Chromium Embedded Framework).
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.callback.CefBeforeDownloadCallback;
import org.cef.callback.CefDownloadItem;

public abstract class CefDownloadHandlerAdapter {
	public void onBeforeDownload(CefBrowser browser, CefDownloadItem downloadItem, String suggestedName, CefBeforeDownloadCallback callback) {
	}
}
