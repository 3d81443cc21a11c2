// Stands in for CefBeforeDownloadCallback of JCEF (Java Chromium Embedded Framework).
package org.cef.callback;

public interface CefBeforeDownloadCallback {
	void Continue(String downloadPath, boolean showDialog);
}
