/*
 * Static helpers that apply the client configuration at startup. initProxyAutoConfigScript chooses
 * a PAC script source, validates it and installs a JVM-wide default ProxySelector. That selector
 * evaluates the script for each URI and turns the result into Proxy objects. The URL from the
 * client config wins over the deprecated global-properties URL, and inline script content is used
 * when neither gives a URL. initEventLogAppender adds the event log appender when the
 * platform-specific logging setting asks for it. The remaining methods derive the cache size in
 * bytes and resolve the warm states directory, and each returns a default when the config is null.
 */
package nl.ixvodex.fews.system;

import com.btr.proxy.selector.pac.JavaxPacScriptParser;
import com.btr.proxy.selector.pac.PacScriptSource;
import com.btr.proxy.selector.pac.UrlPacScriptSource;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.ixvodex.fews.castor.ClientConfigComplexType;
import nl.ixvodex.fews.castor.LoggingComplexType;
import nl.ixvodex.fews.castor.ProxyAutoConfigChoice;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.system.log.EventLogAppender;
import nl.ixvodex.fews.util.ProxyAutoConfigScriptUtils;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ClientConfigUtils {
    private static final Logger log = LogManager.getLogger();

    private ClientConfigUtils() {
    }

    public static void initProxyAutoConfigScript(ClientConfigComplexType clientConfigComplexType, File regionHome) {
        // When no script is configured or it fails validation, the current default selector is
        // left unchanged.
        PacScriptSource script = getPacScriptSource(clientConfigComplexType, regionHome);
        if (script == null) return;
        JavaxPacScriptParser pacScriptParser = ProxyAutoConfigScriptUtils.getScriptParser(script);
        if (pacScriptParser == null) return;
        // Replaces the process-wide default selector, so every later lookup through
        // ProxySelector.getDefault is answered by the script.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                try {
                    List<Proxy> proxyList = new ArrayList<>();
                    // Passes the full URI and its host to the script's evaluation.
                    String pacResult = pacScriptParser.evaluate(uri.toString(), uri.getHost());
                    if (pacResult != null) {
                        // entries like "PROXY host:port; SOCKS host:port; DIRECT"
                        for (String entry : pacResult.split(";")) {
                            // Splits one entry into keyword and address; "DIRECT" has one part and
                            // is skipped, so a result of only DIRECT ends as NO_PROXY.
                            String[] parts = entry.trim().split("\\s+");
                            if (parts.length < 2) continue;
                            // The last colon separates the port; e.g. "PROXY h:8080" gives host
                            // "h" and port 8080.
                            int colon = parts[1].lastIndexOf(':');
                            if (colon < 0) continue;
                            String host = parts[1].substring(0, colon);
                            // A non-numeric port throws NumberFormatException, which the catch
                            // below turns into NO_PROXY for the whole URI.
                            int port = Integer.parseInt(parts[1].substring(colon + 1));
                            // Any keyword that does not start with SOCKS, in any case, is treated
                            // as HTTP.
                            Proxy.Type type = parts[0].toUpperCase().startsWith("SOCKS") ? Proxy.Type.SOCKS : Proxy.Type.HTTP;
                            // createUnresolved performs no name lookup here; resolution is left to
                            // the connecting code.
                            proxyList.add(new Proxy(type, InetSocketAddress.createUnresolved(host, port)));
                        }
                    }
                    // An empty result becomes a direct connection rather than an empty list.
                    if (proxyList.isEmpty()) proxyList.add(Proxy.NO_PROXY);
                    return proxyList;
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                // Only logs; a failed proxy is not removed from later results.
                log.error("Connection failed uri=" + uri + " sa=" + sa + " ioe=" + ioe);
            }
        });
    }

    private static PacScriptSource getPacScriptSource(final ClientConfigComplexType clientConfigComplexType, final File regionHome) {
        PacScriptSource script;
        // The global-properties value is only the fallback; a URL in the client config overwrites
        // it below.
        String proxyAutoConfigScriptUrlFromGlobalPropertiesFile = GlobalProperties.get("proxyAutoConfigScriptUrl");
        if ( proxyAutoConfigScriptUrlFromGlobalPropertiesFile != null ) {
            log.warn("Config.Warn. proxyAutoConfigScriptUrl is deprecated. proxyAutoConfigScriptUrl should be configured in clientConfig.xml");
        }
        ProxyAutoConfigChoice proxyAutoConfigChoice = ( clientConfigComplexType == null ) ? null : clientConfigComplexType.getProxyAutoConfigChoice();
        if (proxyAutoConfigChoice != null && proxyAutoConfigChoice.getProxyAutoConfigScriptUrl() != null )
            proxyAutoConfigScriptUrlFromGlobalPropertiesFile = proxyAutoConfigChoice.getProxyAutoConfigScriptUrl();
        // Returns null only when neither source configures anything; a choice that has no URL
        // selects the inline content.
        if (proxyAutoConfigScriptUrlFromGlobalPropertiesFile == null && proxyAutoConfigChoice == null)
            return null;

        script = proxyAutoConfigScriptUrlFromGlobalPropertiesFile == null ? ProxyAutoConfigScriptUtils.createPacScriptSource(proxyAutoConfigChoice.getProxyAutoConfigScriptContent() ) : new UrlPacScriptSource(proxyAutoConfigScriptUrlFromGlobalPropertiesFile);
        try {
            // The label passed with the content is the URL, or the region home path for inline
            // scripts; a failed check or read error yields null.
            if (!ProxyAutoConfigScriptUtils.validateScript(script.getScriptContent(), TextUtils.defaultIfNull(proxyAutoConfigScriptUrlFromGlobalPropertiesFile, String.valueOf(regionHome)))) script = null;
        } catch (IOException e) {
            log.error("Pac script error " + proxyAutoConfigScriptUrlFromGlobalPropertiesFile + " " + e.getMessage(), e);
            script = null;
        }
        return script;
    }

    public static void initEventLogAppender(ClientConfigComplexType composition) {
        if (composition == null) return;
        LoggingComplexType logging = composition.getLogging();
        if ( logging == null ) return;
        // On Windows the boolean flag decides; elsewhere a configured syslog facility does.
        if (SystemUtils.IS_MS_WINDOWS ? !logging.getWindowsEventLogEnabled() : logging.getLinuxSyslogFacility() == null) return;
        EventLogAppender.createAppender();
        LogUtils.addAppender(new EventLogAppender());// Add the Eventlog appender programmatically after config is read
    }

    public static long getTimeSeriesByteCacheSize(final ClientConfigComplexType clientConfigComplexType) {
        // 512L << 20 is 512 * 1,048,576 = 536,870,912 bytes.
        if (clientConfigComplexType == null) return 512L << 20; //512MB
        if (!clientConfigComplexType.hasLocalCacheSizeMB()) return 512L << 20; //512MB
        // Multiplies as long; e.g. 256 MB gives 268,435,456 bytes.
        return  clientConfigComplexType.getLocalCacheSizeMB() * (1024L * 1024L);
    }

    public static File getWarmStatesDir(final ClientConfigComplexType clientConfigComplexType, final File regionHome) throws Exception {
        if (clientConfigComplexType == null)
            return null;
        final String warmStatesDirectory = clientConfigComplexType.getWarmStatesDirectory();
        if (warmStatesDirectory == null)
            return null;
        // A relative path resolves against the working directory; regionHome appears only in the
        // error message.
        final File warmStatesDir = new File(warmStatesDirectory);
        if (warmStatesDir.exists())
            return warmStatesDir;
        throw new Exception("Can not find warm states dir " + warmStatesDirectory + " " +  regionHome);//TODO Different exception
    }
}
