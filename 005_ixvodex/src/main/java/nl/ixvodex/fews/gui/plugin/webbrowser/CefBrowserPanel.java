/*
 * Hosts a Chromium browser (through the JCEF library) inside a Swing component, for use behind the
 * CefBrowserInterface calls. The constructor locates and loads the native libraries under the
 * region home, and it checks the Chromium major version. It then registers request, focus, load,
 * download and keyboard handlers on one client and creates the browser for the start URL. If any
 * setup step fails, the constructor logs the error and returns early, leaving cefBrowser null. In
 * that case every public method does nothing and getComponent returns null. The two load counters
 * are shared between loadUrl and the load handlers to derive the progress percentage.
 */
package nl.ixvodex.fews.gui.plugin.webbrowser;

import java.awt.Component;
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
import org.cef.callback.CefDownloadItemCallback;
import org.cef.handler.CefDownloadHandlerAdapter;
import org.cef.handler.CefFocusHandler;
import org.cef.handler.CefFocusHandlerAdapter;
import org.cef.handler.CefKeyboardHandler;
import org.cef.handler.CefKeyboardHandlerAdapter;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.handler.CefRequestHandlerAdapter;
import org.cef.misc.BoolRef;
import org.cef.network.CefRequest;

@SuppressWarnings("ALL")
public class CefBrowserPanel implements CefBrowserInterface {

    /**
     * Both counters start at 1, so the first page loaded by the constructor reports 1/2 = 50% on
     * start and 2/2 = 100% on end. loadUrl resets both counters to 0.
     */
    private int itemsLoading = 1;
    private int itemsLoaded = 1;
    /**
     * These three stay null when construction stops early. Every public method checks cefBrowser
     * before use.
     */
    private CefClient cefClient;
	private CefBrowser cefBrowser;
    private Component cefBrowserUI;

    private final FewsEnvironment environment;

    private static final String JCEF_PATH = "Modules/jcef";

    private static final String JCEF_MODULE =
            "The JCEF Module (Chromium Embedded Framework for Java)";

    private static final String JCEF_HELP =
            "Instructions for installation of JCEF (Java Chromium Embedded Framework) are provided" +
            " in the FEWS WIKI: https://wiki.example/x/xQtHBw";
    
    /**
     * Oldest accepted Chromium major version; checkVersion rejects anything lower.
     */
    private static final int MINIMAL_CHROMIUM_VERSION = 80;

    /**
     * Remote debugging port, opened only while debug logging is enabled.
     */
    private static final int DEBUG_PORT = 9222;

    private static final Logger log = LogManager.getLogger();

    @SuppressWarnings("PMD.AvoidPrintStackTrace")
    public CefBrowserPanel(final BiPredicate<String, Boolean, Error> acceptUrl, final IntConsumer<Error> progressListener,
                           final String url, final WebBrowserOptions options, FewsEnvironment environment) {

        final CefSettings settings = new CefSettings();
        this.environment = environment;

        settings.windowless_rendering_enabled = false;
        settings.log_file = new File(SystemUtils.getTempDir(), "cef.log").getPath();

        if (log.isDebugEnabled()) settings.remote_debugging_port = DEBUG_PORT;

        log.debug("Loading Chromium embedded browser, using log file: %s", settings.log_file);

        CefApp cefInstance = null;
        // A FileNotFoundException comes from getCefInstance when the directory or library is
        // missing. A NumberFormatException from a malformed version string falls into the generic
        // Exception branch.
        try {
            cefInstance = getCefInstance(settings);
            if (!checkVersion(cefInstance)) return;
        } catch (FileNotFoundException ex) {
            log.error("Config.Error: Failed to open the Web Browser window (%s) \n %s", ex.getMessage(), JCEF_HELP);
            return;
        } catch (UnsatisfiedLinkError err) {
            log.error("System error opening the Web Browser window (%s) \n The Chromium Embedded Framework (JCEF) package" +
                    " may not be supported by your Operating System", err.getMessage());
            return;
        } catch (Exception ex) {
            log.error("Unexpected error opening the Web Browser window (%s) \n %s", ex.getMessage(), JCEF_HELP);
            return;
        }

        cefClient = cefInstance.createClient();

        // Returning true from onBeforeBrowse cancels the navigation in CEF, so every URL that
        // acceptUrl rejects is blocked, including redirects.
        cefClient.addRequestHandler(new CefRequestHandlerAdapter() {
            @Override
            public boolean onBeforeBrowse(CefBrowser browser, CefFrame frame, CefRequest request, boolean user_gesture, boolean is_redirect) {
                return !acceptUrl.test(request.getURL(), user_gesture);
            }
        });

        // Returns true only for navigation-sourced focus while itemsLoaded is 0, which is after
        // loadUrl has reset the counters and before the first load ends.
        cefClient.addFocusHandler(new CefFocusHandlerAdapter() {
            @Override
            public boolean onSetFocus(CefBrowser browser, CefFocusHandler.FocusSource source) {
                // Fix focus from FEWS plugin to JCEF, handle only browser focus on startup (the first loadUrl)
                return (source==CefFocusHandler.FocusSource.FOCUS_SOURCE_NAVIGATION) && (itemsLoaded==0);
            }
        });

        cefClient.addLoadHandler(new CefLoadHandlerAdapter() {
            @Override
            public void onLoadingStateChange(CefBrowser browser, boolean isLoading, boolean canGoBack, boolean canGoForward) {
                // Reports coarse 0/100 progress whenever the overall loading state flips. The
                // per-frame handlers below report finer ratios.
                progressListener.accept(isLoading ? 0 : 100);
            }
            @Override
            public void onLoadStart(CefBrowser browser, CefFrame frame, CefRequest.TransitionType transitionType) {
                // Each frame start raises the denominator. Example after loadUrl: the first start
                // gives 100*0/1 = 0, a second frame gives 100*0/2 = 0, and the two ends give 50
                // and then 100.
                itemsLoading++;
                progressListener.accept(100 * itemsLoaded / itemsLoading);
            }
            @Override
            public void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStableCode) {
                // Guards against dividing by zero when a load end arrives after loadUrl reset the
                // counters but before any load start.
                if (itemsLoading == 0) return;
                itemsLoaded++;
                progressListener.accept(100 * itemsLoaded / itemsLoading);
            }
        });

        cefClient.addDownloadHandler(new CefDownloadHandlerAdapter() {
            @Override
            public void onBeforeDownload(CefBrowser browser, CefDownloadItem item, String suggestedName, CefBeforeDownloadCallback callback) {
                // With an existing download directory, the file is saved there under its suggested
                // name without a dialog. Otherwise the suggested name is passed with the save
                // dialog shown, so the user picks the location.
                String downloadDir = options.getDownloadDir();
                if (downloadDir != null && new File(downloadDir).exists()) {
                   callback.Continue(new File(new File(downloadDir), suggestedName).getAbsolutePath(), false);
                } else {
                   callback.Continue(suggestedName, true);
                }
            }
            @Override
            public void onDownloadUpdated(CefBrowser browser, CefDownloadItem item, CefDownloadItemCallback callback) {
                super.onDownloadUpdated(browser, item, callback);
            }
        });

        cefClient.addKeyboardHandler(new CefKeyboardHandlerAdapter() {
            @Override
            public boolean onPreKeyEvent(CefBrowser browser, CefKeyboardHandler.CefKeyEvent event, BoolRef is_keyboard_shortcut) {
                return super.onPreKeyEvent(browser, event, is_keyboard_shortcut);
            }
            @Override
            public boolean onKeyEvent(CefBrowser browser, CefKeyboardHandler.CefKeyEvent event) {
                // Consumes F5 by returning true, so the browser's own key handling does not also
                // run. Every other key falls through to the default handling.
                if (event.windows_key_code==116) { // F5 Reload without browser cache
                    handleRefresh();
                    return true;
                }
                return super.onKeyEvent(browser, event);
            }
        });

        // Creates a windowed (not offscreen) and non-transparent browser. createImmediately forces
        // the native browser to exist before its UI component is taken and returned by
        // getComponent.
        cefBrowser = cefClient.createBrowser(url, settings.windowless_rendering_enabled, false);
        cefBrowser.createImmediately();
        cefBrowserUI = cefBrowser.getUIComponent();
    }

    /**
     * Requires the system property region.home to point at a directory containing the module
     * folder and the platform-specific jcef library. If either is missing, it throws
     * FileNotFoundException before any native loading happens.
     */
    private static CefApp getCefInstance(CefSettings settings) throws Exception {
        final File jcefPath = new File(System.getProperty("region.home"), JCEF_PATH);
        if (!jcefPath.exists()) throw new FileNotFoundException("Missing directory " + JCEF_PATH);
        final File jcefLib = new File(jcefPath, System.mapLibraryName("jcef"));
        if (!jcefLib.exists()) throw new FileNotFoundException("Missing library " + jcefLib);
        // On Linux the jcef library is loaded explicitly before CEF starts. The loader below then
        // resolves later library requests.
        if (OS.isLinux()) System.load(jcefLib.getPath());
        // Every native library CEF asks for is loaded from the module directory, except jawt,
        // which comes from the Java runtime's own library path.
        SystemBootstrap.setLoader(libraryName -> {
                if (libraryName.equals("jawt")) {
                    System.loadLibrary(libraryName);
                } else {
                    System.load(new File(jcefPath, System.mapLibraryName(libraryName)).getPath());
                }
            });
        System.setProperty("jcef.library.path", jcefPath.getAbsolutePath());
        // If the settings cannot be applied, the instance falls back to CefApp.getInstance()
        // without settings. In that case the log file and debugging port chosen in the constructor
        // do not take effect.
        try { // fall back to the default instance when it cannot be created with these settings
            return CefApp.getInstance(settings );
        } catch (Exception ex) {
            return CefApp.getInstance();
        }
    }

    private static boolean checkVersion(CefApp  cefInstance) throws Exception {
        CefApp.CefVersion version = cefInstance.getVersion();
        // Only the first dot-separated part counts. For example, "79.0.3945" gives 79 and is
        // rejected, "85.1" gives 85 and is accepted, and a null version becomes "0" and is
        // rejected.
        String chromium = (version != null) ? version.getChromeVersion() : "0";
		Integer major_version = Integer.parseInt(chromium.split("\\.")[0]);
        if (major_version < MINIMAL_CHROMIUM_VERSION) {
            log.warn(JCEF_MODULE + " is outdated and needs to be updated ! \n" + JCEF_HELP);
            return false;
        }
        return true;
    }

    @Override
    public void loadUrl(final String urlString) {
        if (cefBrowser == null) return;
        log.debug("Chromium embedded browser is loading url: %s", urlString);
        // Resetting both counters to 0 makes the focus handler accept navigation focus for this
        // load. It also makes onLoadEnd ignore ends until a new start arrives.
        itemsLoading = 0;
        itemsLoaded = 0;
        cefBrowser.loadURL(urlString);
    }

    @Override
    public void reloadIgnoreCache() {
        if (cefBrowser == null) return;
        cefBrowser.reloadIgnoreCache();
    }

    @Override
    public Component getComponent() {
        return cefBrowserUI ;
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
        cefBrowser.stopLoad();
        // Stops any pending load first, then force-closes the browser.
        cefBrowser.close(true);
    }

    /**
     * Reloads the environment configuration before the cache-bypassing reload, so the page is
     * fetched again after the new configuration is in place.
     */
    private void handleRefresh() {
        environment.refreshConfig();
        reloadIgnoreCache();
    }
}
