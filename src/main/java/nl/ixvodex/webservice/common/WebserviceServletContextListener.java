/*
 * Starts and stops the web service with the servlet context. A static block sets the Log4j context
 * selector and headless mode before the first logger is obtained, so they apply from the start. On
 * startup it checks that the temp directory is writable, logs version info, loads the
 * WebserviceInstance either from a "dataStore" context attribute or from the environment prefix,
 * and registers the web.xml configuration; any failure becomes an IllegalStateException. On
 * shutdown it disposes an initialized instance with interrupts suspended.
 */
package nl.ixvodex.webservice.common;

import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletContextEvent;
import jakarta.servlet.ServletContextListener;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadDecoration;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UncheckedAutoCloseable;
import nl.ixvodex.util.logging.FastLayout;
import nl.ixvodex.webservice.common.utils.WebserviceRequestUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.selector.BasicContextSelector;

public class WebserviceServletContextListener implements ServletContextListener {

    private static final Logger log;

    static {
        System.setProperty("Log4jContextSelector", BasicContextSelector.class.getName());
        System.setProperty("java.awt.headless", "true");

        if (!LogUtils.isInitialized()) LogUtils.initConsole();
        log = LogManager.getLogger();
    }

    /**
     * Uses the ENV_PREFIX init parameter when present; a null context or missing parameter yields
     * "FEWS_WS_".
     */
    private static String getEnvPrefix(ServletContext servletContext) {
        String prefix = servletContext == null ? null : servletContext.getInitParameter("ENV_PREFIX");
        if (prefix == null) prefix = "FEWS_WS_";
        return prefix;
    }

    public void contextInitialized(ServletContextEvent servletContextEvent) {
        // Runs first, so an unwritable temp directory aborts startup before any instance is
        // loaded.
        ensureTempDirIsWritable();

        ServletContext servletContext = servletContextEvent.getServletContext();

        String envPrefix = getEnvPrefix(servletContext);
        // Only a non-default prefix is logged.
        if (!TextUtils.equals("FEWS_WS_", envPrefix))
            log.info("Initializing servlet context with ENV prefix: %s", envPrefix);

        try {
            final String versionInfo = WebserviceRequestUtils.getVersionInfo(servletContext);
            if (!versionInfo.isEmpty()) log.info(versionInfo);
            FastLayout.setApplicationInfo(() -> versionInfo);
        } catch (IOException e) {
            log.warn("Could not determine version info");
        }
        // Paired with unregisterThread in finally so the thread is unregistered on both success
        // and failure.
        ThreadUtils.registerThread();
        try {
            Object attribute = servletContext.getAttribute("dataStore");
            // A preset DataStore attribute is used directly; a non-DataStore attribute throws
            // ClassCastException, which the catch wraps.
            DataStore dataStore = attribute == null ? null : (DataStore)attribute;
            if(dataStore == null){
                WebserviceInstance.loadInstance(servletContext,envPrefix);
            }
            else{
                WebserviceInstance.loadInstance(dataStore);
            }
            WebXmlConfiguration.registerWebXml(servletContext);
        } catch (Exception | ExceptionInInitializerError e) {
            ThreadUtils.checkInterrupted();
            log.error(e);
            throw new IllegalStateException(e);
        } finally {
            ThreadUtils.unregisterThread();
        }
    }

    public void contextDestroyed(ServletContextEvent servletContextEvent) {
        try (ThreadDecoration ignoreThreadRegistered = ThreadUtils.registerThread()) {
            // Skips disposal when loading never completed.
            if (WebserviceInstance.isInitialized()) {
                // Disposal must complete even if the thread gets interrupted
                try (UncheckedAutoCloseable ignore = ThreadUtils.uninterruptible()) {
                    WebserviceInstance.disposeInstance();
                }
            }
        }
    }

    private void ensureTempDirIsWritable() {
        String tempDirString = System.getProperty("java.io.tmpdir");
        // With no java.io.tmpdir property the check is skipped.
        if (tempDirString != null) {
            try {
                final UUID uuid = UUID.randomUUID();
                final String uuidAsString = uuid.toString();
                // Name uses the random UUID's hash, which may be negative, for example
                // write-test--1234.txt, to avoid clashing with existing files.
                final File tempFile = new File(tempDirString, String.format("write-test-%d.txt", uuidAsString.hashCode()));
                if (!FileUtils.ensureWritable(tempFile)) {
                    log.error("Temp directory %s is not writable", tempDirString);
                    throw new IllegalStateException(String.format("Error while checking if tempdir '%s' is writable", tempDirString));
                }
            } catch (IOException e) {
                log.error("Error while checking if tempdir '%s' is writable. %s", tempDirString, e);
                throw new IllegalStateException(String.format("Error while checking if tempdir '%s' is writable.%s", tempDirString, e));
            }
        }
    }
}
