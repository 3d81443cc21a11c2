// Stands in for OS of JCEF (Java Chromium Embedded Framework). The stand-in browser has no native
// library, so it reports no platform on which JCEF's library must be loaded by hand first.
package org.cef;

public class OS {
	public static boolean isLinux() {
		return false;
	}
}
