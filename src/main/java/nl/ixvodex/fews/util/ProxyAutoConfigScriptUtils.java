/*
 * Turns a PAC script into java.net.Proxy lists using the com.btr.proxy PAC classes. validateScript
 * checks the text, createPacScriptSource wraps it, and getScriptParser builds a parser while
 * routing the library's logging to log4j. findProxies then runs the script for a URI and converts
 * each semicolon-separated result entry. Evaluation errors are logged and fall back to NO_PROXY,
 * or to null for an unbuildable parser.
 */
package nl.ixvodex.fews.util;

import com.btr.proxy.selector.pac.JavaxPacScriptParser;
import com.btr.proxy.selector.pac.PacScriptSource;
import com.btr.proxy.selector.pac.ProxyEvaluationException;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ProxyAutoConfigScriptUtils {

    private static final Logger log = LogManager.getLogger();
    /**
     * PAC results list alternatives separated by semicolons.
     */
    private static final Pattern SPLIT_PATTERN = Pattern.compile("[;]");

    private ProxyAutoConfigScriptUtils() {
    }

    /**
     * Calls the script with the full URI and its host. Example: "PROXY a:8080; DIRECT" yields
     * [HTTP a:8080, NO_PROXY]. Blank entries are skipped, so an empty result gives an empty list,
     * while a result of only semicolons splits to nothing and gives NO_PROXY.
     */
    public static List<Proxy> findProxies(URI uri, JavaxPacScriptParser scriptParser) {
        try {
            String findProxyForURL = scriptParser.evaluate(uri.toString(), uri.getHost());
            if (log.isDebugEnabled()) log.debug("PAC script result " + findProxyForURL);
            String[] proxyArray = SPLIT_PATTERN.split(findProxyForURL);
            if (proxyArray.length == 0) return Collections.singletonList(Proxy.NO_PROXY);
            List<Proxy> proxyList = new ArrayList<Proxy>(proxyArray.length);
            for (String proxyString : proxyArray) {
                if (!proxyString.trim().isEmpty()) proxyList.add(buildProxyFromPacResult(proxyString));
            }
            return proxyList;
        } catch (ProxyEvaluationException e) {
            log.error("PAC resolving error. %s", e);
            return Collections.singletonList(Proxy.NO_PROXY);
        }
    }

    /**
     * Parses a single PAC result entry such as "PROXY host:port", "SOCKS host:port" or "DIRECT".
     * When no port is given, port 80 is used.
     *
     * @param proxyString the entry to parse
     * @return The parsed corresponding java.net.Proxy object. Returns {@link
     * java.net.Proxy#NO_PROXY} for DIRECT or when <code>proxyString</code>
     * is null or shorter than six characters.
     */
    private static Proxy buildProxyFromPacResult(String proxyString) {
        if (proxyString == null || proxyString.trim().length() < 6) {
            return Proxy.NO_PROXY;
        }

        proxyString = proxyString.trim();
        // The prefix test ignores case, so "direct" also means no proxy.
        if (proxyString.toUpperCase().startsWith("DIRECT")) return Proxy.NO_PROXY;

        Proxy.Type proxyType = Proxy.Type.HTTP;
        if (proxyString.toUpperCase().startsWith("SOCKS")) {
            proxyType = Proxy.Type.SOCKS;
        }
        // Drops the six-character prefix ("PROXY " or "SOCKS "). For "PROXY host:8080" this leaves
        // "host:8080", which becomes host "host" and port 8080. A non-numeric port throws
        // NumberFormatException.
        proxyString = proxyString.substring(6);

        int port = 80;
        int colon = proxyString.indexOf(':');
        if (colon == -1) {
            // no port specified -- assume default
        } else {
            port = Integer.parseInt(proxyString.substring(colon + 1).trim());
            proxyString = proxyString.substring(0, colon).trim();
        }

        // An unresolved address means no DNS lookup happens here.
        return new Proxy(proxyType, InetSocketAddress.createUnresolved(proxyString, port));
    }

    /**
     * Always reports the script as valid; checking the text is left to validateScript.
     */
    public static PacScriptSource createPacScriptSource(final String script) {
        return new PacScriptSource() {
            @Override
            public String getScriptContent() {
                return script;
            }

            @Override
            public boolean isScriptValid() {
                return true;
            }
        };
    }

    /**
     * location only appears in the log messages; it never affects the result.
     */
    public static boolean validateScript(String script, String location) {
        if (script == null || script.trim().isEmpty()) {
            log.error("Config.Error: PAC script is empty. Skipping script!\n" + location);
            return false;
        }
        if (!script.contains("FindProxyForURL")) {
            log.error("Config.Error: PAC script entry point FindProxyForURL not found. Skipping script!\n" + location);
            return false;
        }
        return true;
    }

    public static JavaxPacScriptParser getScriptParser(PacScriptSource scriptSource) {
        // route the proxy library's logging to log4j
        com.btr.proxy.util.Logger.setBackend(new com.btr.proxy.util.Logger.LogBackEnd() {

            @Override
            public void log(Class<?> logClass, com.btr.proxy.util.Logger.LogLevel logLevel, String msg, Object... args) {
                Logger logger = ProxyAutoConfigScriptUtils.log;
                logger.log(ProxyAutoConfigScriptUtils.toLog4JLevel(logLevel), formatMessage(msg, args));
            }

            @Override
            public boolean isLogginEnabled(com.btr.proxy.util.Logger.LogLevel logLevel) {
                return log.isEnabled(ProxyAutoConfigScriptUtils.toLog4JLevel(logLevel));
            }

        });
        try {
            Thread currentThread = Thread.currentThread();
            ClassLoader oldContextClassLoader = currentThread.getContextClassLoader();
            // The system class loader is the context loader only while the parser is built, so
            // lookups through the context loader during construction see the system class path.
            // The finally block restores the caller's loader even when construction throws.
            currentThread.setContextClassLoader(ClassLoader.getSystemClassLoader());
            try {
                return new JavaxPacScriptParser(scriptSource);
            } finally {
                currentThread.setContextClassLoader(oldContextClassLoader);
            }
        } catch (ProxyEvaluationException e) {
            log.error("Config.Error: Invalid PAC script specified in " + GlobalProperties.getConfigFile() + " " + e.getMessage());
            // Callers get null for a script that fails to load and must check for it.
            return null;
        }
    }

    /**
     * Replaces each {n} tag with args[n].toString(), e.g. "Found {0}" with ["x"] gives "Found x".
     * A non-numeric tag, an index out of range or a null argument makes the whole message fall
     * back to msg followed by the space-joined args.
     */
    private static String formatMessage(String msg, Object[] args) {
        try {
            return TextUtils.replaceTags(msg, '{', '}', tag -> {
                try {
                    return args[Integer.parseInt(tag)].toString();
                } catch (Exception e) {
                    throw new ParseException("", 0);
                }
            });
        } catch (ParseException e) {
            return msg + " " + TextUtils.join(args, ' ');
        }
    }

    private static Level toLog4JLevel(com.btr.proxy.util.Logger.LogLevel logLevel) {
        switch (logLevel) {
            case ERROR:
                return Level.ERROR;
            case WARNING:
                return Level.WARN;
            case INFO:
                // INFO is lowered to DEBUG along with TRACE, so library info messages show only
                // when debug logging is on.
                return Level.DEBUG;
            case TRACE:
                return Level.DEBUG;
            case DEBUG:
                return Level.DEBUG;
            default:
                throw new RuntimeException("unknown switch " + logLevel);
        }
    }

}
