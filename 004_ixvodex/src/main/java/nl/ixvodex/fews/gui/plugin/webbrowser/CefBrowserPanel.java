/*
 * Embeds a Chromium browser through JCEF as a Swing component. The constructor loads the native
 * JCEF libraries from the module folder under the region home, checks the Chromium version, and
 * then registers handlers. These send navigation decisions to the acceptUrl predicate, report load
 * progress to progressListener, choose where downloads go, and turn F5 into a configuration
 * refresh plus a reload that bypasses the cache. If loading or the version check fails, the
 * constructor returns early and the browser stays null, so each public operation first checks for
 * null. The two load counters are shared between loadUrl and the load and focus handlers.
 */
package nl.ixvodex.fews.gui.plugin.webbrowser;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.function.BiPredicate;
import nl.ixvodex.util.function.IntConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.cef.CefApp;
import org.cef.CefClient;
import org.cef.CefSettings;
import org.cef.OS;
import org.cef.SystemBootstrap;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefBeforeDownloadCallback;
import org.cef.callback.CefDownloadItem;
import org.cef.handler.CefDownloadHandlerAdapter;
import org.cef.handler.CefFocusHandler;
import org.cef.handler.CefFocusHandlerAdapter;
import org.cef.handler.CefKeyboardHandler;
import org.cef.handler.CefKeyboardHandlerAdapter;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.handler.CefRequestHandlerAdapter;
import org.cef.network.CefRequest;

public class CefBrowserPanel implements CefBrowserInterface {

	/**
	 * Counts frame loads started since the last loadUrl and is the denominator of the progress
	 * percentage.
	 */
	private int itemsLoading = 0;
	/**
	 * Counts frame loads finished; it starts at 1 and is reset to 0 by loadUrl, which is the value
	 * the focus handler tests.
	 */
	private int itemsLoaded = 1;
	private CefBrowser cefBrowser;
	private Component cefBrowserUI;

	private final FewsEnvironment environment;

	public CefBrowserPanel(final BiPredicate<String, Boolean, Error> acceptUrl, IntConsumer<Error> progressListener,
			String url, WebBrowserOptions options, FewsEnvironment environment) {

		this.environment = environment;

		// prepare the settings for the Chromium Embedded Framework
		CefSettings settings = new CefSettings();
		settings.windowless_rendering_enabled = false;
		settings.log_file = new File(SystemUtils.getTempDir(), "cef.log").getPath();
		if (LOG.isDebugEnabled())
			settings.remote_debugging_port = DEBUG_PORT; // open a remote debugging port for debugging the cef render program

		LOG.debug("Loading Chromium embedded browser, using log file: %s", settings.log_file);

		// create the Chromium client -----------------------------------------------------------------------------------
		CefClient cefClient = getCefClient(settings); // can be null 
		// A null client means the libraries or version were rejected, so the browser and its UI
		// component stay null and getComponent returns null.
		if (cefClient == null)
			return;

		// add the required handlers ------------------------------------------------------------------------------------
		cefClient.addRequestHandler(new CefRequestHandlerAdapter() {
			// this handler will listen for navigation actions like: link clicked, button clicked, redirect...
			@Override
			public boolean onBeforeBrowse(CefBrowser browser, CefFrame frame, CefRequest request, boolean user_gesture, boolean is_redirect) {
				String url = request.getURL();
				// In JCEF, returning true from onBeforeBrowse cancels the navigation, so a URL is
				// blocked exactly when acceptUrl rejects it.
				return !acceptUrl.test(url, user_gesture);
			}
		});

		cefClient.addFocusHandler(new CefFocusHandlerAdapter() {
			@Override
			public boolean onSetFocus(CefBrowser browser, FocusSource source) {
				// Returning true cancels the focus change, so after loadUrl a navigation will not
				// take keyboard focus until the first frame has finished loading.
				return source == CefFocusHandler.FocusSource.FOCUS_SOURCE_NAVIGATION && itemsLoaded == 0;
			}
		});

		cefClient.addLoadHandler(new CefLoadHandlerAdapter() {
			@Override
			public void onLoadingStateChange(CefBrowser browser, boolean isLoading, boolean canGoBack, boolean canGoForward) {
				progressListener.accept(isLoading ? 0 : 100);
			}

			@Override
			public void onLoadStart(CefBrowser browser, CefFrame frame, CefRequest.TransitionType transitionType) {
				itemsLoading++;
				// With a fresh panel the first start gives 100 * 1 / 1 = 100; after loadUrl resets
				// both counters it gives 100 * 0 / 1 = 0.
				progressListener.accept(100 * itemsLoaded / itemsLoading);
			}

			@Override
			public void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode) {
				itemsLoaded++;
				// The guard avoids dividing by zero when a load ends before any start was counted
				// since loadUrl; for example, 2 ends out of 4 starts reports 50.
				if (itemsLoading > 0)
					progressListener.accept(100 * itemsLoaded / itemsLoading);
			}
		});

		cefClient.addDownloadHandler(new CefDownloadHandlerAdapter() {
			@Override
			public void onBeforeDownload(CefBrowser browser, CefDownloadItem downloadItem, String suggestedName, CefBeforeDownloadCallback callback) {
				String downloadDir = options.getDownloadDir();
				// Without a configured directory that exists, the user picks the location in a
				// save dialog.
				if (downloadDir == null || !new File(downloadDir).exists())
					callback.Continue(suggestedName, true); // show the save dialogue and ask where to store the download
				else
					callback.Continue(new File(new File(downloadDir), suggestedName).getAbsolutePath(), false);
					// set the default path without showing the save dialogue
			}
		});

		cefClient.addKeyboardHandler(new CefKeyboardHandlerAdapter() {
			
			@Override
			public boolean onKeyEvent(CefBrowser browser, CefKeyboardHandler.CefKeyEvent event) {
				// Both the key-down and character events for F5 trigger the refresh, and the event
				// is consumed so Chromium does not reload on its own.
				if (event.windows_key_code == KeyEvent.VK_F5
						&& event.type != CefKeyboardHandler.CefKeyEvent.EventType.KEYEVENT_KEYUP) {
					handleRefresh();
					return true;
				} else {
					// allows the user to navigate html page with keys
					return super.onKeyEvent(browser, event);
				}
			}
		});

		// create the CefBrowser and get the UI of this panel
		cefBrowser = cefClient.createBrowser(url, settings.windowless_rendering_enabled, false);
		// Creating the browser immediately makes sure the UI component exists before it is read on
		// the next line.
		cefBrowser.createImmediately();
		cefBrowserUI = cefBrowser.getUIComponent();
	}


	private static CefClient getCefClient(CefSettings settings) {

		// If region.home is unset, the parent is null and the path resolves against the working
		// directory.
		File file = new File(System.getProperty("region.home"), JCEF_PATH);

		CefApp cefInstance = null;
		try {
			// load the native libraries and check the Chromium version
			cefInstance = getCefInstance(settings, file);
			if (!checkVersion(cefInstance))
				return null;
		} catch (FileNotFoundException e) {
			LOG.error("Config.Error: Failed to open the Web Browser window (%s) %n %s", e.getMessage(), JCEF_HELP);
			return null;
		} catch (UnsatisfiedLinkError e) {
			// a link error can occur when the JCEF package is not supported on the Operating System
			LOG.error("System error opening the Web Browser window (%s) %n The Chromium Embedded Framework (JCEF) package may not be " +
					"supported by your Operating System", e.getMessage());
			return null;
		} catch (Exception e) {
			LOG.error("Unexpected error opening the Web Browser window (%s) %n %s", e.getMessage(), JCEF_HELP);
			return null;
		}
		// This is reached only after the libraries loaded and the version check passed.
		return cefInstance.createClient();
	}

	/**
	 * The checks and loader must run before CefApp.getInstance, because that call triggers the
	 * native library loading through SystemBootstrap.
	 */
	private static CefApp getCefInstance(CefSettings settings, File file) throws Exception {
		if (!file.exists())
			throw new FileNotFoundException("Missing directory " + JCEF_PATH);
		// check if the library file exists
		File libraryFile = new File(file, System.mapLibraryName("jcef"));
		if (!libraryFile.exists())
			throw new FileNotFoundException("Missing library " + libraryFile);
		// on Linux the library is loaded explicitly
		if (OS.isLinux())
			System.load(libraryFile.getPath());
		// set the application specific loader
		SystemBootstrap.setLoader(libraryName -> {
			// "jawt" comes from the Java runtime, all other libraries from the JCEF module directory
			if (libraryName.equals("jawt"))
				System.loadLibrary(libraryName);
			else
				System.load(new File(file, System.mapLibraryName(libraryName)).getPath());
		});
		// This property points JCEF at the same folder that the loader reads its libraries from.
		System.setProperty("jcef.library.path", file.getAbsolutePath());
		// fall back to the instance without settings when the settings are rejected
		try {
			return CefApp.getInstance(settings);
		} catch (Exception e) {
			// Falls back to the instance without settings, so the log file and debug port settings
			// may then not apply.
			return CefApp.getInstance();
		}
	}

	private static boolean checkVersion(CefApp app) {

		// get version
		CefApp.CefVersion version = app.getVersion();
		// A missing version becomes "0", which parses to major version 0 and is therefore always
		// rejected.
		String vs = version != null ? version.getChromeVersion() : "0";

		// Only the part before the first dot counts; for "95.0.4638.69" the major version is 95,
		// which passes with a warning, and a value that is not a number throws, which getCefClient
		// catches.
		int majorVersion = Integer.parseInt(vs.split("\\.")[0]);
		if (majorVersion < MINIMAL_CHROMIUM_VERSION) {
			LOG.error("The JCEF Module (Chromium Embedded Framework for Java)version (%s) " +
					"is outdated and needs to be updated to enable the Web Browser Display ! \n %s", vs, JCEF_HELP);
			return false;
		} else if (majorVersion < WARN_CHROMIUM_VERSION) {
			LOG.warn("The JCEF Module (Chromium Embedded Framework for Java) version (%s) " +
					"is outdated, for security reasons it is strongly recommended that you update the JCEF module ! \n %s", vs, JCEF_HELP);
		}
		return true;
	}

	@Override
	public void loadUrl(String url) {
		if (cefBrowser == null)
			return;
		LOG.debug("Chromium embedded browser is loading url: %s", url);

		// Resetting both counters starts progress for the new page at zero and arms the focus
		// handler's check that itemsLoaded is 0.
		this.itemsLoading = 0;
		this.itemsLoaded = 0;
		cefBrowser.loadURL(url);
	}

	@Override
	public void reloadIgnoreCache() {
		if (cefBrowser == null)
			return;
		cefBrowser.reloadIgnoreCache();
	}

	@Override
	public Component getComponent() {
		return cefBrowserUI;
	}

	@Override
	public void print() {
		if (cefBrowser == null)
			return;
		cefBrowser.print();
	}

	@Override
	public void goBack() {
		if (cefBrowser == null)
			return;
		cefBrowser.goBack();
	}

	@Override
	public void dispose() {
		if (cefBrowser == null)
			return;
		cefBrowser.stopLoad();
		// Passing true forces the browser to close without waiting for page unload handlers.
		cefBrowser.close(true);
	}


	private void handleRefresh() {
		// The configuration is refreshed first, so the reload that follows shows the refreshed
		// state.
		environment.refreshConfig();
		reloadIgnoreCache();
	}

	private static final String JCEF_PATH = "Modules/jcef";
	private static final String JCEF_MODULE = "The JCEF Module (Chromium Embedded Framework for Java)";
	private static final String JCEF_HELP = "Instructions for installation of JCEF (Java Chromium Embedded Framework) " +
			"are provided in the FEWS WIKI: https://wiki.example/x/jcef";
	private static final int MINIMAL_CHROMIUM_VERSION = 80;
	private static final int WARN_CHROMIUM_VERSION = 100;
	/**
	 * This port is opened only when debug logging is enabled.
	 */
	private static final int DEBUG_PORT = 9222;
	
	private static final Logger LOG = LogManager.getLogger();
}
