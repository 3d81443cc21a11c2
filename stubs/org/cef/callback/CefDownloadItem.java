// Stands in for CefDownloadItem of JCEF (Java Chromium Embedded Framework).
package org.cef.callback;

public interface CefDownloadItem {
}
