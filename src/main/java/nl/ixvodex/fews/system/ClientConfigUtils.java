/*
 * Applies settings from the parsed client configuration to the running process: a JVM-wide proxy
 * selector driven by a proxy auto-config script, an optional system event log appender, the time
 * series cache size, and the cold and warm states directories. Every method accepts a null
 * configuration and then changes nothing, or returns its default or null.
 */
package nl.ixvodex.fews.system;

import com.btr.proxy.selector.pac.JavaxPacScriptParser;
import com.btr.proxy.selector.pac.PacScriptSource;
import com.btr.proxy.selector.pac.UrlPacScriptSource;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import nl.ixvodex.fews.castor.ClientConfigComplexType;
import nl.ixvodex.fews.castor.LoggingComplexType;
import nl.ixvodex.fews.castor.ProxyAutoConfigChoice;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.system.log.EventLogAppender;
import nl.ixvodex.fews.util.ProxyAutoConfigScriptUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ClientConfigUtils
{
	private static final Logger log = LogManager.getLogger();

	private ClientConfigUtils(){}

	/**
	 * Replaces the JVM-wide default ProxySelector only when a validated script source and a parser
	 * are both available; otherwise the existing selector stays in place.
	 */
	public static void initProxyAutoConfigScript(ClientConfigComplexType clientConfig, ConfigFile clientConfigFile)
	{
		PacScriptSource pacScriptSource = getPacScriptSource(clientConfig, clientConfigFile);
		if(pacScriptSource == null)
			return;
		final JavaxPacScriptParser parser = ProxyAutoConfigScriptUtils.getScriptParser(pacScriptSource);
		if(parser == null)
			return;
		ProxySelector ps = new ProxySelector()
		{
			@Override
			public List<Proxy> select(URI uri)
			{
				// Every URI the JVM connects to is evaluated by the PAC script at connection time.
				return ProxyAutoConfigScriptUtils.findProxies(uri, parser);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e)
			{
				log.debug("Connection failed:url " + uri +
						" socket " + address +
						" " + e.getMessage());
			}
		};
		ProxySelector.setDefault(ps);
	}

	private static PacScriptSource getPacScriptSource(ClientConfigComplexType clientConfig, ConfigFile clientConfigFile)
	{
		// The deprecated global property is used only when the client configuration gives no
		// script URL: a URL in clientConfig always overrides it.
		String pacScriptUrl = GlobalProperties.get("proxyAutoConfigScriptUrl");
		if(pacScriptUrl != null)
			log.warn("Config.Warn. proxyAutoConfigScriptUrl is deprecated. proxyAutoConfigScriptUrl should be configured in clientConfig.xml");
		ProxyAutoConfigChoice proxyAutoConfigChoice = clientConfig == null ? null : clientConfig.getProxyAutoConfigChoice();
		if(proxyAutoConfigChoice != null && proxyAutoConfigChoice.getProxyAutoConfigScriptUrl() != null)
			pacScriptUrl = proxyAutoConfigChoice.getProxyAutoConfigScriptUrl();
		// With neither a URL nor a choice there is nothing to configure; with a choice but no URL
		// from either place, the script content embedded in the configuration is used.
		if(pacScriptUrl == null && proxyAutoConfigChoice == null)
			return null;

		PacScriptSource pacScriptSource = pacScriptUrl == null ?
				ProxyAutoConfigScriptUtils.createPacScriptSource(proxyAutoConfigChoice.getProxyAutoConfigScriptContent()) :
				new UrlPacScriptSource(pacScriptUrl);

		//Validate script (test function calling)
		try
		{
			// The name reported during validation is the URL, or the configuration file's text
			// form for inline scripts. A script that fails validation or cannot be read yields
			// null, so no proxy selector is installed.
			return ProxyAutoConfigScriptUtils.validateScript(pacScriptSource.getScriptContent(), TextUtils.defaultIfNull(pacScriptUrl, String.valueOf(clientConfigFile))) ? pacScriptSource : null;
		}
		catch(IOException e)
		{
			log.error("Pac script error %s %s", pacScriptUrl, e);
			return null;
		}
	}

	public static void initEventLogAppender(ClientConfigComplexType clientConfig)
	{
		if (clientConfig ==null)
			return;
		LoggingComplexType loggingConfig = clientConfig.getLogging();
		if(loggingConfig==null)
			return;
		// On Windows the explicit enable flag decides; elsewhere a configured syslog facility
		// alone turns event logging on.
		boolean useEventLog = SystemUtils.IS_MS_WINDOWS ? loggingConfig.getWindowsEventLogEnabled() :
				loggingConfig.getLinuxSyslogFacility() != null;
		if (!useEventLog)
			return;
		EventLogAppender.createAppender();
		LogUtils.addAppender(new EventLogAppender());
	}

	public static long getTimeSeriesByteCacheSize(ClientConfigComplexType clientConfig)
	{
		// The default is 512 MiB, 536870912 bytes, which still fits in an int.
		if (clientConfig == null)
			return 512 * 1024 * 1024;
		if (!clientConfig.hasLocalCacheSizeMB())
			return 512 * 1024 * 1024;
		// The cast to long comes before multiplying, so 4096 MB gives 4294967296 instead of
		// overflowing int arithmetic.
		return (long)clientConfig.getLocalCacheSizeMB() * 1024 * 1024;
	}

	/**
	 * Returns null when no directory is configured, but throws an error tied to the configuration
	 * file when a configured path does not exist.
	 */
	public static File getColdStatesDir(final ClientConfigComplexType clientConfig,
			final ConfigFile fewsClientResourceDir) throws Exception
	{
		if (clientConfig == null)
			return null;
		final String coldStatesDirectory = clientConfig.getColdStatesDirectory();
		if (coldStatesDirectory == null)
			return null;
		File dir = new File(coldStatesDirectory);
		if (dir.exists())
			return dir;
		throw fewsClientResourceDir.error("Can not find cold states dir %s", coldStatesDirectory);
	}

	/**
	 * Same rules as the cold states directory: null when unset, the directory when it exists,
	 * otherwise an error tied to the configuration file.
	 */
	public static File getWarmStatesDir(ClientConfigComplexType clientConfig, ConfigFile fewsClientResourceDir)
			throws Exception
	{
		if (clientConfig == null)
			return null;
		String warmStatesDirectory = clientConfig.getWarmStatesDirectory();
		if (warmStatesDirectory == null)
			return null;
		File dir = new File(warmStatesDirectory);
		if (dir.exists())
			return dir;
		throw fewsClientResourceDir.error("Can not find warm states dir %s", warmStatesDirectory);
	}
}
