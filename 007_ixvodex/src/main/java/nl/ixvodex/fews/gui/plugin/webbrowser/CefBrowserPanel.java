/*
 * Hosts one embedded Chromium browser through JCEF behind the CefBrowserInterface methods. The
 * constructor finds and loads the native library under the region.home directory and warns when
 * the Chromium version is below the minimum. It then creates a client whose request handler asks
 * the caller's acceptUrl predicate about every navigation and resource request, and whose load
 * handler reports percentages to the progress listener. If startup fails, the error is logged and
 * the browser and its component stay null, so getComponent returns null and every other method
 * does nothing.
 */
package nl.ixvodex.fews.gui.plugin.webbrowser;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;

import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.function.BiPredicate;
import nl.ixvodex.util.function.IntConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.cef.CefApp;
import org.cef.CefClient;
import org.cef.CefSettings;
import org.cef.OS;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.handler.CefRequestHandlerAdapter;
import org.cef.network.CefRequest;

public class CefBrowserPanel implements CefBrowserInterface {
	/**
	 * Count load starts and load ends since the last loadUrl; their ratio gives the percentage
	 * sent to the progress listener.
	 */
	private int itemsLoading = 0;
	private int itemsLoaded = 0;
	private CefApp cefApp;
	private CefBrowser cefBrowser;
	private Component cefBrowserUI;
	private CefClient cefClient;
	private static final String JCEF_PATH = "Modules/jcef";
	private static final String JCEF_HELP = "Instructions for installation of JCEF (Java Chromium Embedded Framework) are provided in the FEWS WIKI: https://wiki.example/x/xQtHBw";
	private static final Logger log = LogManager.getLogger();
	private static final float MINIMAL_CHROMIUM_VERSION = 73.0f;

	public CefBrowserPanel(
			BiPredicate<String, Boolean, Error> acceptUrl,
			IntConsumer<Error> progressListener,
			String url) {

			// CEF App standard settings.
			final CefSettings settings = new CefSettings();
			settings.windowless_rendering_enabled = false;
			settings.log_file = new File(SystemUtils.getTempDir(), "cef.log").getPath();

			// Each catch returns early and leaves cefBrowser and cefBrowserUI null, so callers
			// detect the failure through getComponent returning null.
			try {
				cefApp = getCefInstance(settings);
			} catch (FileNotFoundException e) {
				log.error("Config.Error: Failed to open the Web Browser window (" + e.getMessage() + ") \n" + JCEF_HELP);
				return;
			} catch(UnsatisfiedLinkError e) {
				log.error("System error opening the Web Browser window (" + e.getMessage() + ") \nThe Chromium Embedded Framework (JCEF) package may not be supported by your Operating System");
				return;
			} catch(Exception e) {
				log.error("Unexpected error opening the Web Browser window (" + e.getMessage() + ") \n" + JCEF_HELP);
				return;
			}
			
			final String version = cefApp.getVersion().getChromeVersion();
			checkVersion(version);

			cefClient = cefApp.createClient();
			cefClient.addRequestHandler(new CefRequestHandlerAdapter() {
				@Override
				public boolean onBeforeBrowse(CefBrowser browser, CefFrame frame, CefRequest request, boolean user_gesture, boolean is_redirect) {
					// CEF cancels the navigation when this returns true, hence the negation: a URL
					// refused by acceptUrl is blocked. The user_gesture flag lets the predicate
					// treat clicks differently from scripted or redirected loads.
					return !acceptUrl.test(request.getURL(), user_gesture);
				}
				@Override
				public boolean onBeforeResourceLoad(CefBrowser browser, CefFrame frame, CefRequest request) {
					// Sub-resource requests go through the same predicate with false as the
					// gesture, so a refused resource is never treated as a user click.
					return !acceptUrl.test(request.getURL(), false);
				}
			});					
			cefClient.addLoadHandler(new CefLoadHandlerAdapter() {
				@Override
				public void onLoadingStateChange(
						CefBrowser browser, boolean isLoading, boolean canGoBack, boolean canGoForward) {
					// Reports 0 when loading begins and 100 when it stops, overriding the
					// per-frame ratio below.
					progressListener.accept(isLoading ? 0 : 100);
				}
				@Override
				public void onLoadStart(CefBrowser browser, CefFrame frame, CefRequest.TransitionType transitionType) {
					// Each frame load start raises the denominator. For example, 3 starts and 2
					// ends give 100 * 2 / 3 = 66 after integer division.
					itemsLoading++;
					progressListener.accept(100 * itemsLoaded / itemsLoading);
				}
				@Override
				public void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode) {
					itemsLoaded++;
					progressListener.accept(100 * itemsLoaded / itemsLoading);
				}
			});
			// windowless_rendering_enabled is false, so the browser renders into a native window
			// component rather than offscreen.
			cefBrowser = cefClient.createBrowser(url, settings.windowless_rendering_enabled, false);
			cefBrowserUI = cefBrowser.getUIComponent();
	}

	/**
	 * Throws FileNotFoundException when the Modules/jcef folder under the region.home property is
	 * missing, or when the platform library file named by System.mapLibraryName (libjcef.so on
	 * Linux, jcef.dll on Windows) is missing. jcef.library.path is pointed at that folder before
	 * CefApp is created, and on Linux the library is loaded explicitly first.
	 */
	private static CefApp getCefInstance(CefSettings settings) throws Exception {
		File jcefPath = new File(System.getProperty("region.home"), JCEF_PATH);
		if (!jcefPath.exists())
			throw new FileNotFoundException("Missing directory " + JCEF_PATH);
		File file = new File(jcefPath, System.mapLibraryName("jcef"));
		if (!file.exists())
			throw new FileNotFoundException("Missing library " + file);
		System.setProperty("jcef.library.path", jcefPath.getPath());
		if (OS.isLinux()) System.load(file.toString());

		// If getInstance with settings throws, the no-argument call is used instead, so these
		// settings are not applied by that call.
		try {
			return CefApp.getInstance(settings);
		} catch (Exception e) {
			return CefApp.getInstance();
		}
	}
	
	/**
	 * Reads the first two dot-separated components as one decimal number: "73.0.3683.75" gives
	 * 73.0 and passes, while "72.1.0" gives 72.1 and logs the warnings. The second component is
	 * read as a fraction, so "73.10" counts as 73.1.
	 */
	private static void checkVersion(String chromeVersion) {
		final String[] parts = chromeVersion.split("\\.");
		final float version = Float.valueOf(parts[0] + "." + parts[1]);
		if(version < MINIMAL_CHROMIUM_VERSION) {
			log.warn("Your version of the JCEF Module (Chromium Embedded Framework for Java) is outdated and needs to be updated !");
            log.warn(JCEF_HELP);
		}
	}

	
	@Override
	public void loadUrl(String url) {
		if (cefBrowser == null) return;
		// The counters restart so the progress ratio reflects only the new page.
		itemsLoading = 0;
		itemsLoaded = 0;
		cefBrowser.loadURL(url);
	}

	@Override
	public void reloadIgnoreCache() {
		if (cefBrowser == null) return;
		cefBrowser.reloadIgnoreCache();
	}

	@Override
	public Component getComponent() {
		return cefBrowserUI;
	}

	@Override
	public void print() {
		if (cefBrowser == null) return;
		cefBrowser.print();
	}

	@Override
	public void goBack() {
		if (cefBrowser == null) return;
		cefBrowser.goBack();
	}

	@Override
	public void dispose() {
		if (cefBrowser == null) return;
		// Loading is stopped first, then close(true) forces the browser closed without waiting on
		// the page.
		cefBrowser.stopLoad();
		cefBrowser.close(true);
	}

	
}
