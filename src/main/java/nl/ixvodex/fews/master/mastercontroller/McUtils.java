package nl.ixvodex.fews.master.mastercontroller;

import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Pattern;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import nl.ixvodex.fews.castor.MCComplexType;
import nl.ixvodex.fews.castor.RemoteMCComplexType;
import nl.ixvodex.fews.common.mc.TaskRun;
import nl.ixvodex.fews.common.mc.config.McConfig;
import nl.ixvodex.fews.common.security.truststore.TrustStoreHandler;
import nl.ixvodex.fews.common.sql.UpsertExecutor;
import nl.ixvodex.fews.common.util.JVMMemory;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.master.common.logging.McEventLogAppender;
import nl.ixvodex.fews.master.common.requestcontext.LoginHandler;
import nl.ixvodex.fews.master.mastercontroller.mcsynchronization.McSynchProfileFactory;
import nl.ixvodex.fews.master.mastercontroller.mcsynchronization.McSynchronizer;
import nl.ixvodex.fews.master.mc.common.util.MCManifest;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.net.Facility;

public final class McUtils {

	private static final Logger log = LogManager.getLogger();

	private static final Pattern COMPILE_PATTERN = Pattern.compile("[MS:]");

	private McUtils() {
	}

	/**
	 * Gets manifest information of the jar file that this class resides in. If the jar manifest cannot be obtained for
	 * any reason, then an empty manifest will be returned. This empty manifest stores all information as unspecified
	 */
	public static MCManifest getManifest() {
		File jarFile = SystemUtils.getJarFile(McUtils.class);
		if (jarFile == null) {
			return new MCManifest();
		}

		// Any failure to open or read the jar yields an empty manifest instead of an exception.
		try {
			// try-with-resources closes the jar even when building the manifest throws.
			try (JarFile jar = new JarFile(jarFile)) {
				Manifest manifest = jar.getManifest();
				if (manifest != null) {
					return new MCManifest(manifest);
				} else {
					return new MCManifest();
				}
			}
		} catch (Exception e) {
			return new MCManifest();
		}
	}

	/**
	 * @return runtime information of this process
	 */
	public static String getMCRuntimeInformation() {
		MCManifest manifest = getManifest();
		// Long.MAX_VALUE means no maximum heap was set and is shown as "unspecified".
		long mx = JVMMemory.getMXSetting();
		String loggingComponent = McEventLogAppender.getLoggingComponent();
		// This component name stands for a synchroniser without its own id, so it is reported as
		// such.
		if ("MasterControllerSynchroniserFactory".equals(loggingComponent)) {
			loggingComponent = "unspecified fssId";
		}
		if (loggingComponent == null) {
			loggingComponent = "unknown component";
		}
		return loggingComponent + " : " +
			   manifest +
			   ", jre" + System.getProperty("java.version") +
			   ", os: " + System.getProperty("os.name") +
			   ", dir " + System.getProperty("user.dir") +
			   ", processors: " + Runtime.getRuntime().availableProcessors() +
			   ", mx: " + (mx == Long.MAX_VALUE ? "unspecified" : ByteSize.toString(mx));
	}

	public static void initLogging(McConfig config) {
		// The appender is configured before the platform branches so both use the same settings.
		McEventLogAppender.createAppender(config.getLinuxSysLogFacility() != null, config.isWindowsSysLoggerEnabled());
		if (SystemUtils.IS_MS_WINDOWS) {
			if (config.isWindowsSysLoggerEnabled()) {
				// Checked first so that calling this again does not register a second event log
				// appender.
				if (LogUtils.getAppender(McEventLogAppender.class) == null) {
					LogUtils.addAppender(new McEventLogAppender());
				}
			}
		}
		else if (SystemUtils.IS_LINUX) {
			String linuxSysLogFacility = config.getLinuxSysLogFacility();
			if (linuxSysLogFacility != null) {
				// An unknown facility name is rejected; failing here stops startup before any
				// syslog appender is added.
				Facility facility = null;
				try {
					facility = Facility.toFacility(linuxSysLogFacility);
				} catch (IllegalArgumentException e) {
					// unknown name, reported below
				}
				if (facility == null || facility.getCode() == -1) {
					log.error("Unsupported logging.linuxSyslogFacility " + linuxSysLogFacility);
					throw new RuntimeException("Unsupported logging.linuxSyslogFacility " + linuxSysLogFacility);
				}
				LogUtils.addAppender(new McEventLogAppender());
				McEventLogAppender.setFacility(Facility.toFacility(linuxSysLogFacility));
			}
		}
	}

	public static String[] getTaskIds(List<TaskRun> taskRuns) {
		// TreeSet removes duplicate task ids and returns them sorted; an empty list gives an empty
		// array.
		TreeSet<String> taskIds = new TreeSet<String>();
		CollectionUtils.forEach(taskRuns, taskRun -> taskIds.add(taskRun.getTaskId()));
		return Clasz.strings.newArrayFrom(taskIds);
	}

	public static void setHttpProxyAuthentication() {
		String httpProxyUser = null;
		if (System.getProperty("http.proxyUser") != null) {
			httpProxyUser = System.getProperty("http.proxyUser");
		}
		// When both are set the https value wins because it is read last; the password follows the
		// same rule.
		if (System.getProperty("https.proxyUser") != null) {
			httpProxyUser = System.getProperty("https.proxyUser");
		}
		// Try both http- and https-settings?!
		String httpProxyPassword = null;
		if (System.getProperty("http.proxyPassword") != null) {
			httpProxyPassword = System.getProperty("http.proxyPassword");
		}
		if (System.getProperty("https.proxyPassword") != null) {
			httpProxyPassword = System.getProperty("https.proxyPassword");
		}
		if (log.isDebugEnabled()) {
			if (httpProxyUser != null) {
				log.debug("Using http(s) proxy user: " + httpProxyUser);
			}
			if (httpProxyPassword != null) {
				log.debug("Using http(s) proxy password: ********");
			}
		}
		// Proxy authentication needs a user, a password and a JAAS login config; if any is missing
		// only a warning is logged.
		if (httpProxyUser != null) {
			if (httpProxyPassword != null) {
				if (System.getProperty("java.security.auth.login.config") != null) {
					// The authenticator supplies the proxy credentials to proxy authentication requests
					if (log.isDebugEnabled()) {
						String config = System.getProperty("java.security.auth.login.config");
						log.debug(
								"Using JAAS Login Configuration file as configured by the system property java.security.auth.login.config: " +
								config
						);
					}
					// local variables referenced from an inner class must be final or effectively final
					final String finalHttpProxyUser = httpProxyUser;
					final String finalHttpProxyPassword = httpProxyPassword;
					// Installs a JVM-wide default, so every proxy authentication request in the process
					// receives these proxy credentials.
					Authenticator.setDefault(new Authenticator() {
						@Override
						public PasswordAuthentication getPasswordAuthentication() {
							if (getRequestorType() != Authenticator.RequestorType.PROXY) {
								return null;
							}
							if (log.isDebugEnabled()) {
							log.debug("getPasswordAuthentication() called with user '%s'", finalHttpProxyUser);
							}
							return new PasswordAuthentication(finalHttpProxyUser, finalHttpProxyPassword.toCharArray());
						}
					});
					LoginHandler handler = new LoginHandler(httpProxyUser, httpProxyPassword);
					try {
						LoginContext lc = new LoginContext("client-http-invoker", handler);
						lc.login();
					} catch (LoginException e) {
						log.error("Error logging in for the client-http-invoker %s", e);
					}
				} else {
					log.warn(
							"JAAS Login Configuration file not specified by the system property java.security.auth.login.config. " +
							"Will not use proxy authentication."
					);
				}
			} else {
				log.warn(
						"http(s).proxyUser was specified (" + httpProxyUser +
						") but no proxyPassword. Will not use proxy authentication."
				);
			}
		}
	}

	public static void initSecurity() {
		TrustStoreHandler.initializeTrustStoreHandler(null, null);
		McUtils.setHttpProxyAuthentication();
	}

	private static File getJarFile(Class<?> cls) {
		String className = cls.getName();
		if (className == null) {
			return null;
		}

		int lastDotIndex = className.lastIndexOf('.');
		// A class in the default package has no dot and yields null here.
		if (lastDotIndex == -1) {
			return null;
		}

		// The resource is looked up by simple name relative to the class's own package, so it
		// resolves to this class's .class entry.
		URL url = cls.getResource(className.substring(lastDotIndex + 1) + ".class");
		if (url == null) {
			return null;
		}

		return getJarFile(url);
	}

	private static File getJarFile(URL location) {
		String urlStr = location.toString();

		if (!urlStr.startsWith("jar:file:")) {
			return null;
		}

		// The search is on a lower-cased copy so "JAR!/" also matches, but the indices still apply
		// to the original string.
		int indexOfExclamationMark = urlStr.toLowerCase().indexOf("jar!/");
		// Keeps the text between "jar:file:" and the end of ".jar", e.g.
		// "jar:file:/opt/mc/mc.jar!/nl/..." gives "/opt/mc/mc.jar".
		String jarFilePath = urlStr.substring("jar:file:".length(), indexOfExclamationMark + "jar".length());
		// Decoding turns escapes such as %20 back into characters so the File points at the real
		// path.
		return new File(URLDecoder.decode(jarFilePath.replace("+", "%2B"), StandardCharsets.UTF_8));
	}

	private static Manifest getManifest(File jarFile) throws IOException {
		//noinspection resource
		JarFile jin = new JarFile(jarFile);
		// The jar is closed in finally whether or not reading the manifest succeeds.
		try {
			return jin.getManifest();
		} finally {
			jin.close();
		}
	}

	/**
	 * Gets version information of the jar file that this class resides in. If the jar file, its manifest or the
	 * implementation version cannot be found, then an "error" version number will be returned instead.
	 */
	public static String getVersion() throws IOException {
		// Fallback returned when the jar, its manifest or Implementation-Version is missing; an
		// exception reading the jar still propagates.
		final String version = "MasterController:" + "0000.00 (00000)";

		File jarFile = getJarFile(McUtils.class);
		if (jarFile == null) {
			return version;
		}

		Manifest manifest = getManifest(jarFile);
		if (manifest == null) {
			return version;
		}

		String implementationVersion = manifest.getMainAttributes().getValue("Implementation-Version");
		if (implementationVersion == null) {
			return version;
		}

		String sourcesVersion = manifest.getMainAttributes().getValue("Sources-Version");
		// Only the part before the first 'M', 'S' or ':' is kept, e.g. "12345M" gives "12345" and
		// "1234:1240" gives "1234".
		return implementationVersion + " (" + (sourcesVersion == null ? "000000" : COMPILE_PATTERN.split(sourcesVersion)[0]) + ")";
	}

	public static String getErrorMessage(Throwable t) {
		// Timestamp is always in GMT with US locale, so messages from different hosts line up.
		FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
		String datetime = dateFormat.format(System.currentTimeMillis());

		Throwable deepestCause = ExceptionUtils.getDeepestCause(t);
		return datetime + " ERROR - " +
			   (deepestCause == null ? "" : deepestCause.getMessage()) + " " +
			   ExceptionUtils.getStackTrace(t);
	}

	/*
	 * Measures the speed of SecureRandom.nextInt() in a background thread. A slow random generator can slow down the
	 * authentication of connections.
	 *
	 * A JVM option -Djava.security.egd=file:/dev/./urandom can be used to make a faster nextInt().
	 *
	 * If we detect a slow nextInt() we will set the appropriate java.security.egd property if on Linux.
	 */
	public static void detectSlowRandomGenerator() {
		Thread randomGeneratorDetect = new Thread(() -> {
			long t0 = System.nanoTime();
			SecureRandom random = new SecureRandom();
			// 0x400000 is 4,194,304 nextInt() calls, timed against the 1.5 second threshold below.
			final int n = 0x400000;
			for (int i = 0; i < n; i++) {
				random.nextInt();
			}
			long t1 = System.nanoTime();
			long dt = t1 - t0;
			//Log a warning if generating the numbers took longer than 1.5 seconds
			if (dt > 1_500_000_000L) {
				log.warn("Slow random generator detected " +
						 DateUtils.formatTimeSpanNanos(dt) +
						 " which could lead to slow authentication of connections");
				if (SystemUtils.IS_LINUX) {
					log.warn("Consider specifying -Djava.security.egd=file:/dev/./urandom, currently " + System.getProperty("java.security.egd"));
					// Only the system property is changed, and only on Linux; on other platforms
					// just the warning is logged.
					System.setProperty("java.security.egd", "file:/dev/./urandom");
				}
			}
		}, "_detectSlowRandomGenerator");
		// Daemon so this measurement never keeps the JVM alive at shutdown.
		randomGeneratorDetect.setDaemon(true);
		randomGeneratorDetect.start();
	}

	static McSynchronizer[] createRemoteMcSynchronizers(McConfig mcConfig, ArrayBuilder<ExtendedDataSource> dataSources,
														UpsertExecutor upsertExecutor, RowIdSet deletedRowIds, long lastSyncedTime) throws Exception {
		ArrayBuilder<McSynchronizer> synchronizers = Clasz.get(McSynchronizer.class).newArrayBuilder();

		MCComplexType mcComplexType = mcConfig.newBuilder().getMcComplexType();
		if (mcComplexType.getSynch() == null) {
			// Without a synch section no remote synchronizers exist and an empty array is
			// returned.
			return synchronizers.build(); // No synchronization info specified
		}

		IntSet localmcIds = new IntSet();
		// Only this MC's own database id is put in the local id set passed to every profile
		// factory.
		localmcIds.add(TextUtils.parseInt(mcComplexType.getDatabaseIntId()));

		for (RemoteMCComplexType remoteMc : mcComplexType.getSynch().getRemoteMCs().getRemoteMC()) {
			McSynchronizer synchronizer = new McSynchProfileFactory(mcConfig, dataSources, mcComplexType.getSynch(), remoteMc,
					upsertExecutor, deletedRowIds, localmcIds, lastSyncedTime
			).build();
			// The factory may return null for a remote MC; those are skipped.
			if (synchronizer != null) {
				synchronizers.add(synchronizer);
			}
		}

		return synchronizers.build();
	}

	/**
	 * Gets SQL expression from which the column size can be inferred.
	 *
	 * @param tableName  table name, case insensitive
	 * @param columnName column name, case insensitive
	 * @return column size expression without the AS clause
	 */
	public static String getColumnSizeSql(String tableName, String columnName) {
		//The timeseries blob size also includes the sizes of the columns a to z
		if (tableName.equalsIgnoreCase("TimeSeries") && columnName.equalsIgnoreCase("blob")) {
			// Counter starts at 'a' and is advanced once per slot, so the 26 slots produce columns
			// a to z in order.
			AtomicInteger counter = new AtomicInteger('a');
			String[] slotSqls = new String[26];
			// COALESCE makes a null slot column count as 0 instead of turning the whole sum into
			// NULL.
			String s = TextUtils.join(slotSqls, slot -> "COALESCE(OCTET_LENGTH(" + Character.toString(counter.getAndIncrement()) + "), 0)", '+', '\'');
			return "OCTET_LENGTH(blob) + " + s;
		} else {
			return "OCTET_LENGTH(" + columnName + ")";
		}
	}

	public static File getMcRunningFile(File mcWorkDir) {
		return FileUtils.getFile(mcWorkDir, "mcRunning");
	}

	/**
	 * @return {@code mcId.txt} file within {@code mcWorkDir}
	 */
	static File getMcIdFile(File mcWorkDir) {
		return new File(mcWorkDir, "mcId.txt");
	}

	/**
	 * @return {@code shutdown} file within {@code mcWorkDir}
	 */
	static File getShutdownFile(File mcWorkDir) {
		return FileUtils.getFile(mcWorkDir, "shutdown");
	}

	/**
	 * @return {@code restartContainer} file within {@code mcWorkDir}
	 */
	static File getRestartContainerFile(File mcWorkDir) {
		return FileUtils.getFile(mcWorkDir, "restartContainer");
	}

	/**
	 * @return {@code error.txt} file within {@code mcWorkDir}
	 */
	static File getErrorFile(File mcWorkDir) {
		return FileUtils.getFile(mcWorkDir, "error.txt");
	}

	/**
	 * @return {@code unloggedError.txt} file within {@code mcWorkDir}
	 */
	static File getUnloggedErrorFile(File mcWorkDir) {
		return FileUtils.getFile(mcWorkDir, "unloggedError.txt");
	}
}
