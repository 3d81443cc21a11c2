// Stands in for SystemBootstrap of JCEF (Java Chromium Embedded Framework): keeps the loader of
// native libraries; the stand-in browser loads none.
package org.cef;

public class SystemBootstrap {
	public interface Loader {
		void loadLibrary(String libname);
	}

	private static Loader loader = System::loadLibrary;

	public static void setLoader(Loader loader) {
		SystemBootstrap.loader = loader;
	}
}
