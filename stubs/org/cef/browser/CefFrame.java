// Stands in for CefFrame of JCEF (Java Chromium Embedded Framework): the (main) frame of a page.
package org.cef.browser;

public class CefFrame {
}
