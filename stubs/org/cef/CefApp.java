// Stands in for CefApp of JCEF (Java Chromium Embedded Framework): the one application per process
// that makes the browser clients. The stand-in browser shows pages in Swing (see CefBrowser).
package org.cef;

public class CefApp {
	public static class CefVersion {
		// the Chromium version of the JCEF release the stand-in takes the place of
		public String getChromeVersion() {
			return "120.0.6099.109";
		}
	}

	private static CefApp instance = null;

	private final CefSettings settings;

	private CefApp(CefSettings settings) {
		this.settings = settings;
	}

	/**
	 * As JCEF: settings are taken when the instance is made; a second call with settings fails.
	 */
	public static synchronized CefApp getInstance(CefSettings settings) {
		if (instance != null)
			throw new IllegalStateException("Settings can only be passed to CEF before createClient is called the first time.");
		instance = new CefApp(settings);
		return instance;
	}

	public static synchronized CefApp getInstance() {
		if (instance == null)
			instance = new CefApp(new CefSettings());
		return instance;
	}

	public CefVersion getVersion() {
		return new CefVersion();
	}

	public CefClient createClient() {
		return new CefClient();
	}
}
