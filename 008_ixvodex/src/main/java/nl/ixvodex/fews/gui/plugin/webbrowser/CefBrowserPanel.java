/*
 * Embeds a native Chromium browser through JCEF and exposes it as an AWT component behind
 * CefBrowserInterface. The constructor finds and loads the native library under the directory
 * named by the region.home system property, then checks the Chromium version. It then creates a
 * client whose request handler asks the caller's acceptUrl predicate before each navigation, and
 * whose load handler turns frame load events into percentages for the progress listener. If any
 * setup step fails, the constructor only logs and returns, leaving the browser and its component
 * null, so every public method first checks for that.
 */
package nl.ixvodex.fews.gui.plugin.webbrowser;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import nl.ixvodex.util.FileUtils;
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
     * Counts frames whose load has started, plus one. Starting at 1 keeps the progress division
     * from dividing by zero, and loadUrl resets it to 1.
     */
    private int itemsLoading = 1;
    /**
     * Frames whose load has finished since the last loadUrl.
     */
    private int itemsLoaded = 0;
    private CefApp cefApp = null;
    private CefBrowser cefBrowser;
    private Component cefBrowserUI;
    private CefClient cefClient = null;

    private static final String JCEF_PATH = "Modules/jcef";
    private static final String JCEF_MODULE = "The JCEF Module (Chromium Embedded Framework for Java)";
    private static final String JCEF_HELP =
            "Instructions for installation of JCEF (Java Chromium Embedded Framework) are provided in the FEWS WIKI: https://wiki.example/x/jcef-install";
    /**
     * Accepted range of major.minor Chromium versions used in checkVersion: a version below the
     * minimum only warns, and one above the maximum is refused.
     */
    private static final float MINIMAL_CHROMIUM_VERSION = 78.0f;
    private static final float MAXIMAL_CHROMIUM_VERSION = 79.9f;

    private static final Logger log = LogManager.getLogger();

    public CefBrowserPanel(BiPredicate<String, Boolean, Error> acceptUrl, IntConsumer<Error> progressListener, String startUrl) {

        CefSettings settings = new CefSettings();
        // The same flag is passed to createBrowser below, so the settings and the browser agree on
        // windowed rendering.
        settings.windowless_rendering_enabled = false;

        File cefLog = new File(SystemUtils.getTempDir(), "cef.log");
        settings.log_file = cefLog.getPath();
        log.debug("Loading Chromium embedded browser, using log file: " + settings.log_file);

        // Catch order matters: missing files, native load failures and the version refusal from
        // checkVersion each get their own message before the general catch.
        try {
            cefApp = getCefInstance(settings);
            checkVersion(cefApp);
        } catch (FileNotFoundException e) {
            log.error("Config.Error: Failed to open the Web Browser window (" + e.getMessage() + ") \n" + JCEF_HELP);
            return;
        } catch (UnsatisfiedLinkError e) {
            log.error("System error opening the Web Browser window (" + e.getMessage() + ") \n" +
                    "The Chromium Embedded Framework (JCEF) package may not be supported by your Operating System");
            return;
        } catch (UnsupportedOperationException e) {
            log.error(e.getMessage());
            return;
        } catch (Exception e) {
            log.error("Unexpected error opening the Web Browser window (" + e.getMessage() + ") \n" + JCEF_HELP);
            return;
        }

        cefClient = cefApp.createClient();

        cefClient.addRequestHandler(new CefRequestHandlerAdapter() {
            @Override
            public boolean onBeforeBrowse(
                CefBrowser browser, CefFrame frame, CefRequest request, boolean userGesture, boolean isRedirect
            ) {
                // Returning true from onBeforeBrowse cancels the navigation in CEF, so the
                // predicate's answer is negated. userGesture goes in as the second argument, which
                // lets the caller act only on navigations the user started.
                return !acceptUrl.test(request.getURL(), userGesture);
            }
        });

        cefClient.addLoadHandler(new CefLoadHandlerAdapter() {
            @Override
            public void onLoadingStateChange(CefBrowser browser, boolean isLoading, boolean canGoBack, boolean canGoForward) {
                // Sends 0 when the browser starts loading and 100 when it stops, bracketing the
                // per-frame values below.
                progressListener.accept(isLoading ? 0 : 100);
            }

            @Override
            public void onLoadStart(CefBrowser browser, CefFrame frame, CefRequest.TransitionType transitionType) {
                // Worked example after loadUrl: the first onLoadStart makes itemsLoading 2 and
                // reports 100*0/2 = 0. Its onLoadEnd then makes itemsLoaded 1 and reports 100*1/2
                // = 50.
                itemsLoading++;
                progressListener.accept(100 * itemsLoaded / itemsLoading);
            }

            @Override
            public void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode) {
                itemsLoaded++;
                progressListener.accept(100 * itemsLoaded / itemsLoading);
            }
        });

        // Created only after both handlers are registered, so the first navigation to startUrl
        // already passes through them.
        cefBrowser = cefClient.createBrowser(startUrl, settings.windowless_rendering_enabled, false);
        cefBrowserUI = cefBrowser.getUIComponent();
    }

    /**
     * Builds the library path from region.home plus Modules/jcef and the platform file name from
     * System.mapLibraryName. It throws FileNotFoundException when the directory or the library is
     * absent, so the constructor can log the installation hint.
     */
    private static CefApp getCefInstance(CefSettings settings) throws Exception {
        String regionPath = System.getProperty("region.home");
        File jcefDir = new File(regionPath, JCEF_PATH);
        if (!jcefDir.exists()) {
            throw new FileNotFoundException("Missing directory " + JCEF_PATH);
        }
        File libraryFile = new File(jcefDir, System.mapLibraryName("jcef"));
        if (!libraryFile.exists())
            throw new FileNotFoundException("Missing library " + libraryFile);
        // Tells JCEF where its native files live. On Linux the library is also loaded explicitly
        // by its path before the app is obtained.
        System.setProperty("jcef.library.path", jcefDir.getPath());
        if (OS.isLinux())
            System.load(libraryFile.toString());
        // If getting the app with these settings throws, the instance is fetched without settings
        // instead.
        try {
            return CefApp.getInstance(settings);
        } catch (Exception e) {
            return CefApp.getInstance();
        }
    }

    /**
     * Reads the Chrome version from the running app, or from version.txt when the app gives none
     * or throws, and cuts it to major.minor: "79.0.3945.130" splits into "79" and "0", giving
     * 79.0f. Without a version object from the app, a value below 78.0 only warns and any other
     * value throws. With one, a value below 78.0 warns, one above 79.9 throws, and 78.0 to 79.9
     * passes silently.
     */
    private static void checkVersion(CefApp app) throws Exception {
        String versionStr;
        CefApp.CefVersion version;
        try {
            version = app.getVersion();
            versionStr = version != null ? version.getChromeVersion() : getVersionTxt();
        } catch (Exception e) {
            version = null;
            versionStr = getVersionTxt();
        }

        String[] versionParts = versionStr.split("\\.");
        float shortVersion = Float.parseFloat(versionParts[0] + "." + versionParts[1]);

        if (version == null) {
            if (shortVersion < MINIMAL_CHROMIUM_VERSION) {
                log.warn(JCEF_MODULE + " in this configuration is not fully compatible with this version of FEWS, an update is recommended !" + " \n" + JCEF_HELP);
            } else {
                throw new UnsupportedOperationException(JCEF_MODULE + " in this configuration is not supported by this version of FEWS, please install the latest FEWS patch.");
            }
        } else if (shortVersion < MINIMAL_CHROMIUM_VERSION) {
            log.warn(JCEF_MODULE + " is outdated and needs to be updated !" + " \n" + JCEF_HELP);
        } else if (shortVersion > MAXIMAL_CHROMIUM_VERSION) {
            throw new UnsupportedOperationException(JCEF_MODULE + " version " + versionStr + " is not supported by this version of FEWS, " + "This configuration requires a more recent FEWS release.");
        }
    }

    /**
     * Returns "0.0" when version.txt is absent, which checkVersion parses as 0.0. Otherwise it
     * returns the text between the first and second colon of the file's first line, trimmed.
     */
    private static String getVersionTxt() throws IOException {
        File jcefDir = new File(System.getProperty("region.home"), JCEF_PATH);
        File versionTxt = new File(jcefDir, "version.txt");
        if (!versionTxt.exists()) return "0.0";
        String[] lines = FileUtils.readAllLines(versionTxt);
        String firstRow = lines[0];
        return firstRow.split(":")[1].trim();
    }

    @Override
    public void loadUrl(String url) {
        if (cefBrowser == null) {
            return;
        }
        log.debug("Chromium embedded browser is loading url: " + url);
        // The counters restart for each new page, so the progress percentages refer to this load
        // only.
        itemsLoading = 1;
        itemsLoaded = 0;
        cefBrowser.loadURL(url);
    }

    @Override
    public void reloadIgnoreCache() {
        if (cefBrowser == null) {
            return;
        }
        cefBrowser.reloadIgnoreCache();
    }

    @Override
    public Component getComponent() {
        return cefBrowserUI;
    }

    @Override
    public void print() {
        if (cefBrowser == null) {
            return;
        }
        cefBrowser.print();
    }

    @Override
    public void goBack() {
        if (cefBrowser == null) {
            return;
        }
        cefBrowser.goBack();
    }

    @Override
    public void dispose() {
        if (cefBrowser == null) {
            return;
        }
        // Stops loading before forcing the close, then disposes the client that owns the handlers.
        cefBrowser.stopLoad();
        cefBrowser.close(true);
        cefClient.dispose();
    }
}
