/*
 * Embeds a Chromium browser through JCEF behind CefBrowserInterface. The constructor finds and
 * loads the native JCEF libraries, checks the Chromium version and creates a client. It then
 * registers handlers that pass each navigation to the acceptUrl predicate, report load progress
 * from 0 to 100 and route downloads. Another handler catches key code 116 to refresh the
 * environment's configuration and reload. When getCefClient returns null, the browser and
 * component stay null; the interface methods then do nothing and getComponent returns null. The
 * two load counters are shared by the load handler, the focus handler and loadUrl.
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
import org.cef.handler.CefDownloadHandlerAdapter;
import org.cef.handler.CefFocusHandlerAdapter;
import org.cef.handler.CefKeyboardHandlerAdapter;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.handler.CefRequestHandlerAdapter;
import org.cef.network.CefRequest;

public class CefBrowserPanel implements CefBrowserInterface {
    /**
     * Both counters start at 1, so the constructor's first page reports 50 when it starts and 100
     * when it ends. It also keeps the focus handler, which blocks only while itemsLoaded is 0, out
     * of that first load; loadUrl resets both counters to 0.
     */
    private int itemsLoading = 1;
    private int itemsLoaded = 1;
    private CefBrowser cefBrowser;
    private CefClient cefClient;
    private Component cefBrowserUI;
    private final FewsEnvironment environment;

    /**
     * Resolved against the region.home system property when the options name no JCEF folder; also
     * named in the missing-directory message.
     */
    private static final String JCEF_PATH = "Modules/jcef"; //NON-NLS
    private static final String JCEF_MODULE = "The JCEF Module (Chromium Embedded Framework for Java)"; //NON-NLS
    private static final String JCEF_HELP = "Instructions for installation of JCEF (Java Chromium Embedded Framework) are provided in the FEWS WIKI: https://wiki.example/x/xQtHBw"; //NON-NLS
    /**
     * A major Chromium version below 80 makes checkVersion refuse the module; versions from 80 to
     * 99 load with a warning.
     */
    private static final int MINIMAL_CHROMIUM_VERSION = 80;
    private static final int WARN_CHROMIUM_VERSION = 100;
    /**
     * Set as the remote debugging port only when debug logging is enabled.
     */
    private static final int DEBUG_PORT = 9222;

    private static final Logger log = LogManager.getLogger();

    /**
     * Handlers are added before createBrowser, so the first load of url already passes through
     * them; acceptUrl receives each URL with its user-gesture flag.
     */
    public CefBrowserPanel(BiPredicate<String, Boolean, Error> acceptUrl,
            IntConsumer<Error> progressListener, String url, WebBrowserOptions options, FewsEnvironment environment) {
        this.environment = environment;
        final CefSettings settings = new CefSettings();
        settings.windowless_rendering_enabled = false;
        // Chromium writes its log to cef.log in the system temp directory.
        settings.log_file = new File(SystemUtils.getTempDir(),"cef.log").getPath();

        if (log.isDebugEnabled())
            settings.remote_debugging_port = DEBUG_PORT;
        log.debug("Loading Chromium embedded browser, using log file: %s", settings.log_file); // NON-NLS
        cefClient = getCefClient(options, settings);
        // The failure has already been logged; cefBrowser stays null, which every public method
        // checks.
        if (cefClient == null)
            return;

        cefClient.addRequestHandler(new CefRequestHandlerAdapter() {
            @Override
            public boolean onBeforeBrowse(CefBrowser browser, CefFrame frame, CefRequest request, boolean userGesture, boolean isRedirect) {
                // JCEF cancels a navigation when this returns true, so a URL, redirects included,
                // is loaded only when acceptUrl accepts it.
                return !acceptUrl.test(request.getURL(), userGesture);
            }
        });

        cefClient.addFocusHandler(new CefFocusHandlerAdapter() {
            @Override
            public boolean onSetFocus(CefBrowser browser, FocusSource source) {
                // Returning true cancels the focus change, so between loadUrl and the first
                // finished frame, while itemsLoaded is 0, a navigation cannot take the keyboard
                // focus.
                return source == FocusSource.FOCUS_SOURCE_NAVIGATION && itemsLoaded == 0;
            }
        });

        cefClient.addLoadHandler(new CefLoadHandlerAdapter() {
            @Override
            public void onLoadingStateChange(CefBrowser browser, boolean isLoading, boolean canGoBack, boolean canGoForward) {
                // Sends 0 while loading and 100 when done, separately from the per-frame ratio
                // below.
                progressListener.accept(isLoading ? 0 : 100);
            }

            @Override
            public void onLoadStart(CefBrowser browser, CefFrame frame, CefRequest.TransitionType type) {
                // Each frame start raises the denominator: after loadUrl, two frames starting
                // report 0 and 0, then their ends report 50 and 100.
                itemsLoading++;
                progressListener.accept(Math.min(100, 100 * itemsLoaded / itemsLoading));
            }

            @Override
            public void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode) {
                itemsLoaded++;
                // The guard avoids a division by zero when an end arrives after loadUrl has reset
                // the counters but before any new start; Math.min caps the value at 100 when ends
                // outnumber starts.
                if (itemsLoading > 0)
                    progressListener.accept(Math.min(100, 100 * itemsLoaded / itemsLoading));
            }

        });

        cefClient.addDownloadHandler(new CefDownloadHandlerAdapter() {
            @Override
            public void onBeforeDownload(
                    CefBrowser browser,
                    CefDownloadItem item,
                    String suggestedName,
                    CefBeforeDownloadCallback callback) {
                // An existing configured folder receives the file under its suggested name with no
                // dialog; otherwise Chromium shows its save dialog with the suggested name.
                String downloadDir = options.getDownloadDir();
                if (downloadDir != null && new File(downloadDir).exists()) {
                    callback.Continue(new File(new File(downloadDir), suggestedName).getAbsolutePath(), false);
                } else {
                    callback.Continue(suggestedName, true);
                }
            }
        });

        cefClient.addKeyboardHandler(new CefKeyboardHandlerAdapter() {
            @Override
            public boolean onKeyEvent(CefBrowser browser, CefKeyEvent event) {
                // Key code 116 is consumed for every event type so Chromium never handles it, but
                // only the raw key-down calls handleRefresh, so one press refreshes once.
                if (event.windows_key_code == 116) {
                    if (event.type == CefKeyEvent.EventType.KEYEVENT_RAWKEYDOWN)
                        handleRefresh();
                    return true;
                }
                return super.onKeyEvent(browser, event);
            }
        });

        // Creates a non-transparent browser in the rendering mode set in the settings;
        // createImmediately starts the native browser now rather than when the component is first
        // shown.
        cefBrowser = cefClient.createBrowser(url, settings.windowless_rendering_enabled, false);
        cefBrowser.createImmediately();
        cefBrowserUI = cefBrowser.getUIComponent();
    }

    /**
     * Returns a client from the shared CefApp, or null after logging. That happens when the folder
     * or library is missing, a native library cannot be linked, the version is too old or any
     * other exception occurs, including a version string that does not parse.
     */
    private static CefClient getCefClient(WebBrowserOptions options, CefSettings settings) {
        File file;
        // A configured relative folder is resolved against region.home; an absolute one is used as
        // given.
        if (options.getJcefBinDir() == null) {
            file = new File(System.getProperty("region.home"), JCEF_PATH);
        } else {
            file = new File(options.getJcefBinDir());
            if (!file.isAbsolute()) {
                file = new File(System.getProperty("region.home"), options.getJcefBinDir());
            }
            log.debug("Loading jcef from user configured folder: %s", file);
        }

        CefApp cefInstance = null;
        try {
            cefInstance = getCefInstance(settings, file);

            if (!checkVersion(cefInstance))
                return null;
        } catch (FileNotFoundException e) {
            log.error("Config.Error: Failed to open the Web Browser window (%s) %n %s", e.getMessage(), JCEF_HELP); //NON-NLS
            return null;
        } catch (UnsatisfiedLinkError e) {
            log.error("System error opening the Web Browser window (%s) %n The Chromium Embedded Framework (JCEF) package may not be supported by your Operating System", e.getMessage()); //NON-NLS
            return null;
        }catch (Exception e) {
            log.error("Unexpected error opening the Web Browser window (%s) %n %s", e.getMessage(), JCEF_HELP); //NON-NLS
            return null;
        }

        return cefInstance.createClient();
    }

    /**
     * The folder and the platform-named jcef library must both exist, otherwise a
     * FileNotFoundException names what is missing.
     */
    private static CefApp getCefInstance(CefSettings settings, File jcefDir) throws Exception {
        if (!jcefDir.exists())
            throw new FileNotFoundException("Missing directory " + JCEF_PATH); //NON-NLS

        // mapLibraryName gives the platform file name, for example libjcef.so on Linux or jcef.dll
        // on Windows.
        final File libraryFile = new File(jcefDir, System.mapLibraryName("jcef")); //NON-NLS
        if (!libraryFile.exists())
            throw new FileNotFoundException("Missing library " + libraryFile); //NON-NLS

        // On Linux the jcef library is loaded here by full path before the bootstrap loader is
        // installed.
        if (OS.isLinux())
            System.load(libraryFile.getPath());

        // Libraries that JCEF requests are loaded from jcefDir, except jawt, which is searched for
        // on java.library.path.
        SystemBootstrap.setLoader(libraryName -> {
            if(libraryName.equals("jawt")) {
                System.loadLibrary(libraryName);
            }
            else {
                System.load(new File(jcefDir, System.mapLibraryName(libraryName)).getPath());
            }
        });
        System.setProperty("jcef.library.path", jcefDir.getAbsolutePath());

        // In the fallback case the settings built in the constructor, including the log file and
        // debug port, are not applied.
        try {
            return CefApp.getInstance(settings);
        } catch (Exception e) {
            // fall back to the already existing instance
            return CefApp.getInstance();
        }
    }

    /**
     * Uses the number before the first dot, so a major version of 99 passes with a warning and 79
     * fails. A missing version counts as 0 and fails; a non-numeric major part throws
     * NumberFormatException, which getCefClient catches.
     */
    private static boolean checkVersion(CefApp cefInstance) {
        final CefApp.CefVersion version = cefInstance.getVersion();
        final String chromeVersion = version != null ? version.getChromeVersion() : "0"; //NON-NLS
        final int majorVersion = Integer.parseInt(chromeVersion.split("\\.")[0]); //NON-NLS

        if (majorVersion < MINIMAL_CHROMIUM_VERSION) {
            log.error(JCEF_MODULE + "version (%s) is outdated and needs to be updated to enable the Web Browser Display ! \n %s", chromeVersion, JCEF_HELP); // NON-NLS
            return false;
        }

        if (majorVersion < WARN_CHROMIUM_VERSION) {
            log.warn(JCEF_MODULE + " version (%s) is outdated, for security reasons it is strongly recommended that you update the JCEF module ! \n %s", chromeVersion, JCEF_HELP); //NON-NLS
        }
        return true;
    }

    /**
     * Resets both counters to 0, so progress for the new page starts at 0 and the focus handler
     * blocks navigation focus until a frame finishes.
     */
    @Override
    public void loadUrl(String url){
        if(cefBrowser == null)
            return;
        log.debug("Chromium embedded browser is loading url: %s", url); //NON-NLS
        itemsLoading = 0;
        itemsLoaded= 0;
        cefBrowser.loadURL(url);
    }
    @Override
    public void reloadIgnoreCache(){
        if(cefBrowser == null)
            return;
        cefBrowser.reloadIgnoreCache();
    }
    @Override
    public Component getComponent(){
        return cefBrowserUI;
    }
    @Override
    public void print(){
        if(cefBrowser == null)
            return;
        cefBrowser.print();
    }
    @Override
    public void goBack(){
        if(cefBrowser == null)
            return;
        cefBrowser.goBack();
    }
    /**
     * Stops loading, force-closes the browser, then disposes the client it was created from; does
     * nothing when setup failed.
     */
    @Override
    public void dispose() {
        if(cefBrowser == null)
            return;
        cefBrowser.stopLoad();
        cefBrowser.close(true);
        cefClient.dispose();
    }

    /**
     * Refreshes the environment's configuration first, then reloads the page bypassing the cache;
     * called from the key handler.
     */
    private void handleRefresh() {
        environment.refreshConfig();
        reloadIgnoreCache();
    }
}
