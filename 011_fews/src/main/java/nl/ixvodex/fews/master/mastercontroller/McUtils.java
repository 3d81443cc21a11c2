/*
 * Utility methods for a master controller process, grouped by concern. Some read build metadata
 * from the manifest of the jar holding this class. Others set up logging, keystores, JAAS login
 * and proxy credentials through JVM system properties, which initSecurity sets before
 * setHttpProxyAuthentication reads them. The rest parse task run ids, locate the root config file
 * and marker files, and build a synchronizer for each remote controller that has synchronization
 * enabled.
 */
package nl.ixvodex.fews.master.mastercontroller;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Set;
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
import nl.ixvodex.fews.master.common.requestcontext.McLoginHandler;
import nl.ixvodex.fews.master.common.root.McFatalException;
import nl.ixvodex.fews.master.common.util.io.McLockFile;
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
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.net.Facility;

/**
 * MasterController Utility Methods
 */
public class McUtils
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * Matches any single 'M', 'S' or ':' character; getVersion keeps only the text before the
	 * first such character, so a Sources-Version of "12345M" becomes "12345".
	 */
	private static final Pattern COMPILE_PATTERN = Pattern.compile("[MS:]");

	/**
	 * Returns an empty MCManifest when no jar is found or the jar cannot be read, but null when
	 * the jar opens and has no manifest.
	 */
	public static MCManifest getManifest() {
		final File jarFile = SystemUtils.getJarFile(McUtils.class);
		if (jarFile == null)
			return new MCManifest();
		try(final JarFile jar = new JarFile(jarFile)) {
			final Manifest manifest = jar.getManifest();
			if (manifest != null)
				return new MCManifest(manifest);
			return null;
		}
		catch (Exception e) {
			// ignore
		}

		return new MCManifest();
	}


	/**
	 * Builds one line such as "component : manifest, jre..., os: ..., dir ..., processors: 4, mx:
	 * ..." for logging at startup.
	 */
	public static String getMCRuntimeInformation() {
		MCManifest manifest = getManifest();

		// Long.MAX_VALUE is treated as "no -Xmx given" and printed as "unspecified".
		final long mxSetting = JVMMemory.getMXSetting();
		String component = McEventLogAppender.getLoggingComponent();
		if ("MasterControllerSynchroniserFactory".equals(component))
			component = "unspecified fssId";
		if (component == null)
			component = "unknown component";
		return component + " : " + manifest
				+ ", jre"+ System.getProperty("java.version")
				+ ", os: " + System.getProperty("os.name")
				+ ", dir " + System.getProperty("user.dir")
				+ ", processors: " + Runtime.getRuntime().availableProcessors()
				+ ", mx: " + (mxSetting == Long.MAX_VALUE ? "unspecified" : ByteSize.toString(mxSetting));
	}

	/**
	 * The appender is created before LogUtils.init so that it already exists when logging starts;
	 * the platform branches below then attach it according to the config.
	 */
	public static void initLogging(McConfig config, File errorLogFile) {
		// Force a McEventLogAppender early
		McEventLogAppender.createAppender(config.getLinuxSysLogFacility() != null,
			config.isWindowsSysLoggerEnabled());

		// Either the LOG4J_DEBUG system property (any case of "true") or the config flag enables
		// root DEBUG level.
		if ("true".equalsIgnoreCase(System.getProperty("LOG4J_DEBUG")) || config.isLogDebugEnabled())
			LogUtils.setRootLevel(Level.DEBUG);

		LogUtils.init(errorLogFile, config.getLoggingRollingTotalSizeMb(), true, true);

		// configure McEventLogAppender
		if (SystemUtils.IS_MS_WINDOWS) {
			if (config.isWindowsSysLoggerEnabled()) {
				// Adds the appender only when none of that class is registered yet, so a second
				// call does not add a duplicate.
				if (LogUtils.getAppender(McEventLogAppender.class) == null)
					LogUtils.addAppender(new McEventLogAppender());
			}
		}
		else if (SystemUtils.IS_LINUX) {
			final String linuxSysLogFacility = config.getLinuxSysLogFacility();
			if (linuxSysLogFacility != null) {
				// A facility name that log4j does not recognise maps to code -1; startup is
				// aborted rather than logging with the wrong facility.
				if (Facility.toFacility(linuxSysLogFacility).getCode() == -1) {
					log.error("Unsupported logging.linuxSyslogFacility " + linuxSysLogFacility);
					throw new RuntimeException("Unsupported logging.linuxSyslogFacility " + linuxSysLogFacility);
				}
				LogUtils.addAppender(new McEventLogAppender());
				McEventLogAppender.setFacility(Facility.toFacility(linuxSysLogFacility));
			}
		}
	}

	public static boolean isEnsembleTaskRun(final String taskRunId) {
		// True only for ids ending in "$" followed by three digits, "/" and three digits, e.g.
		// "run$002/010".
		return taskRunId.matches(".*\\$\\d{3}/\\d{3}\\z");
	}

	public static String getBaseTaskRunId(String taskRunId) throws IOException {
		// An id made only of '$' characters splits to a zero-length array and so reaches the
		// exception; an id with no '$' returns unchanged.
		String[] parts = taskRunId.split("\\$");
		if (parts.length > 0) {
			return parts[0];
		}
		else {
			throw new IOException("Unable to determine base taskRunId of the following taskRunId String: " + taskRunId);
		}
	}

	/**
	 * Reads the digits between the last '$' and the last '/', so "run$002/010" gives 2; -1 when
	 * either character is absent, and non-numeric text there throws NumberFormatException.
	 */
	public static int getPartition(String taskRunId) {
		int fromIndex = taskRunId.lastIndexOf('$');
		int toIndex = taskRunId.lastIndexOf('/');
		if (fromIndex != -1 && toIndex != -1) {
			return Integer.parseInt(taskRunId.substring(fromIndex + 1, toIndex));
		}
		return -1;
	}

	public static String[] getTaskIds(final List<TaskRun> taskRuns) {
		// The TreeSet drops duplicate task ids and returns them in sorted order.
		final Set<String> taskIds = new TreeSet<>();
		CollectionUtils.forEach(taskRuns, taskRun -> taskIds.add(taskRun.getTaskId()));
		return Clasz.strings.newArrayFrom(taskIds);
	}

	public static McLockFile ensureSingleInstance(final File tempDir) throws McFatalException {
		try {
			return new McLockFile(tempDir);
		}
		catch (IOException e) {
			// The lock file constructor failing with IOException is read as another instance
			// holding the directory, and is raised as fatal.
			throw new McFatalException("LockFile already running in directory " + tempDir.getParent(), e);
		}
	}

	public static void setHttpProxyAuthentication() {
		String proxyUser = null;
		String proxyPassword = null;
		Object proxyAuthScheme = null;
		if (System.getProperty("http.proxyUser") != null) {
		   proxyUser = System.getProperty("http.proxyUser");
		}
		// The https.* properties are read after the http.* ones, so when both are set the https
		// values win.
		if (System.getProperty("https.proxyUser") != null) {
		   proxyUser = System.getProperty("https.proxyUser");
		}
		if (System.getProperty("http.proxyPassword") != null) {
		   proxyPassword = System.getProperty("http.proxyPassword");
		}
		if (System.getProperty("https.proxyPassword") != null) {
			proxyPassword = System.getProperty("https.proxyPassword");
		}

		if (log.isDebugEnabled()) {
			if (proxyUser != null) {
				log.debug("Using http(s) proxy user: " + proxyUser);
			}
			if (proxyPassword != null) {
				log.debug("Using http(s) proxy password: ********");
			}
		}

		if (proxyUser == null) {
			return; // No proxyauthentication required
		}

		// A user without a password disables proxy authentication with only a warning.
		if (proxyPassword == null) {
			log.warn("http(s).proxyUser was specified (" + proxyUser + ") but no proxyPassword. Will not use proxy authentication.");
			return;
		}

		if (System.getProperty("java.security.auth.login.config") != null)
		{
			final String jaasLoginConfig = System.getProperty("java.security.auth.login.config");
			if (log.isDebugEnabled()) {
				log.debug("Using JAAS Login Configuration file as configured by the system property java.security.auth.login.config: " + jaasLoginConfig);
			}
			final String user = proxyUser;
			final String password = proxyPassword;
			// The default Authenticator is installed before the JAAS login, so HTTP connections
			// get the credentials even if the login below fails.
			Authenticator.setDefault(new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(user, password.toCharArray());
				}
			});
			try {
				final McLoginHandler loginHandler = new McLoginHandler(proxyUser, proxyPassword);
				final LoginContext lc = new LoginContext("client-http-invoker", loginHandler);
				// A failed login is only logged; callers are not told.
				lc.login();
			}
			catch (LoginException e) {
				log.error("Error logging in for the client-http-invoker", e);
			}
		}
		else {
			log.warn("JAAS Login Configuration file not specified by the system property java.security.auth.login.config. Will not use proxy authentication.");
		}
	}

	/**
	 * Initialize the client keystore, client truststore and config files.
	 */
	public static void initSecurity() {
		final File keyStoreFile= new File("./client.keystore");
		final File trustStoreFile= new File("./client.truststore");
		final File configFile= new File("./auth.conf");

		TrustStoreHandler.setHttpsSessionProperties(keyStoreFile, trustStoreFile);

		// An existing java.security.auth.login.config property is never overwritten; ./auth.conf
		// is used only when the property is unset and the file is readable.
		if(System.getProperty("java.security.auth.login.config")==null  && configFile.exists() && configFile.canRead()) {
			// if login config file exists then add to environment
			try {
				System.setProperty("java.security.auth.login.config", configFile.getCanonicalPath());
			}
			catch (IOException ignore) {
				// ignore
			}
		}

		// Check and set http proxy authentication
		setHttpProxyAuthentication();
	}

	/**
	 * Searches only the top level of rootDir, skipping directories and names starting with "copy
	 * of" (case-sensitive). Returns the single file whose name ends with rootFileName ignoring
	 * case, null when none matches, and throws when two match.
	 */
	public static File getRootConfigFile(final File rootDir, final String rootFileName) throws McFatalException {
		File rootConfigFile = null;

		File[] rootConfigFiles;
		try {
			rootConfigFiles = FileUtils.walkFileTree(rootDir, 1,
					(p, a) -> !a.isDirectory() && !p.getName().startsWith("copy of"));
		}
		catch (IOException e) {
			throw new McFatalException("Error scanning root configuration files: " + e.getMessage(), e);
		}
		for (File rootConfigFileCandidate : rootConfigFiles) {
			if (TextUtils.endsWithIgnoreCase(rootConfigFileCandidate.getName(), rootFileName)) {
				if (rootConfigFile != null) {
					throw new McFatalException("Only one root config file allowed with the name  *" + rootFileName + "\n" + rootConfigFile + "\n" + rootConfigFileCandidate);
				}
				rootConfigFile = rootConfigFileCandidate;
			}
		}
		return rootConfigFile;
	}

	/**
	 * Looks up this class's own .class resource by its simple name; classes in the default package
	 * are not handled and yield null.
	 */
	private static File getJarFile(final Class<?> clazz) {
		String className = clazz.getName();
		if (className == null)
			return  null;
		int index = className.lastIndexOf('.');
		if (index == -1)
			return null; // Class in the default package
		// For a class loaded from a jar the URL looks like
		// "jar:file:/dir/mc.jar!/nl/.../McUtils.class"; from a directory it is a "file:" URL, and
		// the next method returns null for it.
		final URL url = clazz.getResource(className.substring(index + 1) + ".class");
		if (url == null)
			return null;
		return getJarFile(url);
	}

	private static File getJarFile(final URL url) {
		final String jarPrefix = "file:";
		final String jarSuffix = "jar";
		final String jarClassDelimiter = "jar!/";

		final String string = url.toString();
		if (!string.startsWith("jar:" + jarPrefix))
			return null;
		// Example: "jar:file:/opt/my%20mc/mc.jar!/x.class" has "jar!/" at index 25, so the
		// substring runs from 9 to 28 and yields "/opt/my%20mc/mc.jar", decoded to "/opt/my
		// mc/mc.jar".
		int jarSuffixIndex = string.toLowerCase().indexOf(jarClassDelimiter);
		final String file = string.substring("jar:".length() + jarPrefix.length(), jarSuffixIndex + jarSuffix.length());
		try {
			return new File(URLDecoder.decode(file, "UTF-8")); // must decode spaces encoded as %20
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Unlike the public getManifest, an unreadable jar here throws IOException to the caller.
	 */
	private static Manifest getManifest(final File jarFile) throws IOException {
		try(final JarFile jar = new JarFile(jarFile)) {
			return jar.getManifest();
		}
	}

	public static String getMajorVersion() throws IOException {
		// Returned when not running from a jar, or when the manifest, Implementation-Version or
		// its '_' is missing.
		final String noVersion = "0000.00";
		final File jarFile = getJarFile(McUtils.class);
		if (jarFile == null)
			return noVersion;

		final Manifest manifest = getManifest(jarFile);
		if (manifest == null)
			return noVersion;

		final String implementationVersion = manifest.getMainAttributes().getValue("Implementation-Version");
		if (implementationVersion == null)
			return noVersion;

		int index = implementationVersion.indexOf('_');
		if (index < 0)
			return noVersion;

		// The result drops the leading underscore: "x_1.2" gives "1.2".
		return implementationVersion.substring(index + 1);
	}

	public static String getVersion() throws IOException {
		// Fallback used only when the jar, manifest or Implementation-Version is missing; a
		// missing Sources-Version alone still returns the real version with "000000".
		final String noVersion = "MasterController:0000.00 (00000)";
		final File jarFile = getJarFile(McUtils.class);
		if (jarFile == null)
			return noVersion;

		final Manifest manifest = getManifest(jarFile);
		if (manifest == null)
			return noVersion;

		final String implementationVersion = manifest.getMainAttributes().getValue("Implementation-Version");
		if (implementationVersion == null)
			return noVersion;
		final String sourcesVersion = manifest.getMainAttributes().getValue("Sources-Version");
		// Example: Implementation-Version "x_1.2" and Sources-Version "4567M" give "x_1.2 (4567)".
		return implementationVersion + " (" + (sourcesVersion == null ? "000000" : COMPILE_PATTERN.split(sourcesVersion)[0]) + ")";
	}

	public static String getErrorMessage(final Throwable e) {
		// A new SimpleDateFormat is built on each call, so threads never share one.
		String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
		Throwable cause = ExceptionUtils.getDeepestCause(e);

		// The message comes from the deepest cause, while the stack trace is that of the throwable
		// passed in; a null deepest cause leaves the message part empty.
		return dateTime + " ERROR - " + (cause == null ? "" : cause.getMessage()) + " " + ExceptionUtils.getStackTrace(e);
	}

	public static void detectSlowRandomGenerator() {
		// Times 2048 * 2048 = 4,194,304 nextInt calls on a background thread so that startup does
		// not wait for the measurement.
		Thread thread = new Thread(() -> {
			long start = System.nanoTime();
			SecureRandom secureRandom = new SecureRandom();
			final int iterations = 2048 * 2048;
			for (int i = 0; i < iterations; i++) {
				secureRandom.nextInt();
			}
			long interval = System.nanoTime() - start;

			// The threshold is 1.5 seconds expressed in nanoseconds.
			if (interval > 1500000000) {
				log.warn("Slow random generator detected " + DateUtils.formatTimeSpanNanos(interval) + " which could lead to slow authentication of connections");
				if (SystemUtils.IS_LINUX) {
					log.warn("Consider specifying -Djava.security.egd=file:/dev/./urandom, currently " + System.getProperty("java.security.egd"));
					// Sets the property in this JVM as well as advising it, so code that reads
					// java.security.egd afterwards sees the urandom source.
					System.setProperty("java.security.egd", "file:/dev/./urandom");
				}
			}
		}, "_detectSlowRandomGenerator");

		// A daemon thread does not keep the JVM alive if the process shuts down before the timing
		// finishes.
		thread.setDaemon(true);
		thread.start();
	}

	static McSynchronizer[] createRemoteMcSynchronizers(
		final McConfig mcConfig,
		final ArrayBuilder<ExtendedDataSource> dataSourcesBuilder,
		final UpsertExecutor upsertExecutor, final RowIdSet rowIdSet,
		final long configTimeStamp) throws Exception
	{
		final ArrayBuilder<McSynchronizer> mcSynchronizerBuilders = Clasz.get(McSynchronizer.class).newArrayBuilder();
		//for RemoteMCs
		final MCComplexType mcComplexType = mcConfig.newBuilder().getMcComplexType();
		// Without a synch element the result is an empty array, not null.
		if(mcComplexType.getSynch() == null) // test SynchMC existence
			return mcSynchronizerBuilders.build();
		// The set holds only the local database int id; it is passed to every profile factory
		// built below.
		final IntSet localDatabaseIntIds = new IntSet();
        localDatabaseIntIds.add(TextUtils.parseInt(mcComplexType.getDatabaseIntId()));

        for (RemoteMCComplexType remoteMCComplexType: mcComplexType.getSynch().getRemoteMCs().getRemoteMC()) {
			// Remote controllers with synchronization disabled are skipped, and a factory that
			// builds nothing (null) adds no entry.
			if (remoteMCComplexType.getSynchEnabled()) {
				final McSynchronizer mcSynchronizer = new McSynchProfileFactory(mcConfig, dataSourcesBuilder,
						mcComplexType.getSynch(), remoteMCComplexType, upsertExecutor, rowIdSet, localDatabaseIntIds, configTimeStamp).build();
				if (mcSynchronizer != null)
					mcSynchronizerBuilders.add(mcSynchronizer);
			}
		}
		return mcSynchronizerBuilders.build();
	}

	/**
	 * The table and column names are compared ignoring case; for any other pair the table name is
	 * unused and the column name is placed into the SQL as given.
	 */
	public static String getColumnSizeSql(final String tableName, String columnName) {
		if (tableName.equalsIgnoreCase("TimeSeries") && columnName.equalsIgnoreCase("blob")) {
			// The counter starts at 'a' and advances once per mapped element; the 26 null array
			// entries serve only as a count, so the mapped parts run from OCTET_LENGTH(a) to
			// OCTET_LENGTH(z).
			final AtomicInteger ch = new AtomicInteger('a');
			return "OCTET_LENGTH(blob) + "
				+ TextUtils.join(new String[26], s->"OCTET_LENGTH(" + Character.toString(ch.getAndIncrement()) + ")", '+', '\'');
		}
		else {
			return "OCTET_LENGTH(" + columnName + ")";
		}
	}

	/**
	 * Marker files named here live in the working directory; those further down live in the temp
	 * directory.
	 */
	public static File getMcRunningFile(final File workingDir) {
		return FileUtils.getFile(workingDir, "mcRunning");
	}

	public static File getLauncherRunningFile(final File workingDir) {
		return FileUtils.getFile(workingDir, "launcherRunning");
	}

	/**
	 * Unlike its neighbours this builds the File directly rather than through FileUtils.getFile.
	 */
	static File getMcIdFile(final File workingDir) {
		return new File(workingDir, "mcId.txt");
	}

	static File getShutdownFile(final File tempDir) {
		return FileUtils.getFile(tempDir, "shutdown");
	}

	static File getRestartContainerFile(final File tempDir) {
		return FileUtils.getFile(tempDir, "restartContainer");
	}

	static File getErrorFile(final File tempDir) {
		return FileUtils.getFile(tempDir, "error.txt");
	}

	static File getUnloggedErrorFile(final File tempDir) {
		return FileUtils.getFile(tempDir, "unloggedError.txt");
	}
}
