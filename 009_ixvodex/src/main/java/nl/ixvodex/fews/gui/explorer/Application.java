/*
 * Starts the desktop explorer client and restarts it. A static initializer sets JVM-wide system
 * properties before logging and JDBC start up. main then either creates a shortcut, hands off to
 * config management, or runs the normal startup in main2. main2 validates the region directory,
 * shows a splash screen, picks a database connection, refreshes the root config and possibly
 * switches build, then initializes the instance. Loading continues on a separate thread through
 * init and run, which build the environment and create the explorer window on the event dispatch
 * thread. Restarts arrive either as a RestartInterruption caught in main or through restartOrExit;
 * both spawn a new process through launchNewInstance with properties from getRestartProperties.
 */
package nl.ixvodex.fews.gui.explorer;

import Delft.FEWS;

import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.ptr.IntByReference;
import com.sun.management.OperatingSystemMXBean;

import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.time.Instant;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.ToolTipManager;

import nl.ixvodex.fews.castor.SynchProfileComplexType;
import nl.ixvodex.fews.common.basebuilds.BaseBuild;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.config.ResolveEnvXMLStreamReaderWrapper;
import nl.ixvodex.fews.common.security.truststore.TrustStoreHandler;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.common.sql.FewsHttpsProxyDataSource;
import nl.ixvodex.fews.common.sql.FewsRemoteDatabaseServerTime;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.fews.common.sql.SynchProfile;
import nl.ixvodex.fews.common.sql.SynchProfileCastorUtils;
import nl.ixvodex.fews.common.tables.BaseBuildFileSetsTable;
import nl.ixvodex.fews.common.util.CanceledByUserInterruption;
import nl.ixvodex.fews.common.util.ExitInterruption;
import nl.ixvodex.fews.common.util.MessageResourceBundle;
import nl.ixvodex.fews.common.util.RestartInterruption;
import nl.ixvodex.fews.configmanagement.ConfigManagementApplication;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.login.DirectSyncProfileComplexType;
import nl.ixvodex.fews.gui.login.LoginDialog;
import nl.ixvodex.fews.gui.login.SynchProfilesDialog;
import nl.ixvodex.fews.gui.startup.FewsShortcutUtils;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.RootConfig;
import nl.ixvodex.fews.system.RootConfigUtils;
import nl.ixvodex.fews.system.TempDirUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.util.FewsLookAndFeel;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.RegionDirChooser;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.SQLLoginCanceledByUserException;
import nl.ixvodex.sql.SQLUnknownHostException;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ErrorDisplayer;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SpeedMonitor;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.WindowsDecimalFormatSymbolsProvider;
import nl.ixvodex.util.WindowsSignOutDetector;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.MonitorInputStream;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.selector.BasicContextSelector;

import ucar.nc2.grib.GribIndexCache;
import ucar.nc2.util.DiskCache2;

import static java.lang.Math.max;
import static java.lang.String.format;
import static java.nio.charset.StandardCharsets.UTF_8;
import static nl.ixvodex.fews.common.basebuilds.BaseBuildUtils.getFewsExecutable;
import static nl.ixvodex.fews.common.basebuilds.BaseBuildUtils.getNativeLibraryDir;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.SYNCHRONIZED_MC_OC_TABLES;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.getDatabaseUrlProperty;
import static nl.ixvodex.fews.common.util.MessageResourceBundle.getLocale;
import static nl.ixvodex.fews.gui.Messages.get;
import static nl.ixvodex.fews.system.RootConfigUtils.getJvmOptions;
import static nl.ixvodex.fews.system.RootConfigUtils.tryParseLogConfig;
import static nl.ixvodex.fews.util.FewsUtils.getVjdbcDecoratedDatabaseType;
import static nl.ixvodex.util.ChecksumUtils.toSha256BinHex;
import static nl.ixvodex.util.Clasz.strings;
import static nl.ixvodex.util.CollectionUtils.extend;
import static nl.ixvodex.util.ConfigFile.NONE;
import static nl.ixvodex.util.DateUtils.formatTimeSpanMillis;
import static nl.ixvodex.util.ExceptionUtils.getDeepestCause;
import static nl.ixvodex.util.ExceptionUtils.getMessage;
import static nl.ixvodex.util.ExceptionUtils.messageContains;
import static nl.ixvodex.util.FileUtils.createFileIfAbsent;
import static nl.ixvodex.util.FileUtils.deleteIfExists;
import static nl.ixvodex.util.FileUtils.ensureDirExists;
import static nl.ixvodex.util.FileUtils.listFiles;
import static nl.ixvodex.util.FileUtils.toConfigFile;
import static nl.ixvodex.util.FileUtils.writeBytes;
import static nl.ixvodex.util.FileUtils.writeText;
import static nl.ixvodex.util.LogUtils.logAndDeleteJvmErrorFileWhenExists;
import static nl.ixvodex.util.MathUtils.round;
import static nl.ixvodex.util.ObjectArrayUtils.forEachWhere;
import static nl.ixvodex.util.ObjectArrayUtils.getFirst;
import static nl.ixvodex.util.ObjectUtils.defaultIfNull;
import static nl.ixvodex.util.ObjectUtils.requireNonNull;
import static nl.ixvodex.util.SystemUtils.getCurrentProcessHandle;
import static nl.ixvodex.util.SystemUtils.protectUserSecret;
import static nl.ixvodex.util.SystemUtils.setUserDisplayName;
import static nl.ixvodex.util.SystemUtils.setUserEmailAddress;
import static nl.ixvodex.util.SystemUtils.setUserName;
import static nl.ixvodex.util.TextUtils.join;
import static nl.ixvodex.util.TextUtils.leftFrom;
import static nl.ixvodex.util.UrlUserPassword.create;
import static nl.ixvodex.util.XmlUtils.parse;

/**
 * Holds only static state and static methods; the private constructor prevents instances.
 */
public final class Application {
	/**
	 * Milliseconds between the operating-system process start and the moment the static
	 * initializer ran, reported as the first entry of the load-times summary; e.g. process start
	 * at 1000 and initializer at 1800 gives 800; when the start instant is unknown EPOCH is used,
	 * so the value becomes the full current epoch time.
	 */
	private static final long JVM_START_UP_MILLIS;
	private static final Logger log;

	/**
	 * Written by init() on the loading thread just before run() passes it to the environment.
	 */
	private static String userId;
	/**
	 * Extracted from the command-line arguments in main2, appended to every relaunch command line,
	 * executed once the explorer is visible and then emptied so later restarts do not replay them.
	 */
	private static String[] rmiCommands;
	/**
	 * The chosen database connection shared by all startup steps; NONE means no connection, and it
	 * is replaced by the login dialog, the schema choice or the schema property.
	 */
	private static UrlUserPassword selectedUrlUserPassword;
	/**
	 * Reset at the start of each root config update and set only after a successful one; a restart
	 * passes it on as the configRevision property.
	 */
	private static String rootConfigRevisionId;

	static {
		// Taken before any other initialization so JVM_START_UP_MILLIS ends here.
		final long jvmStartUpMillis = System.currentTimeMillis();
		// Placing installed SPI locale providers before the JRE ones must happen before any
		// locale-sensitive class is used.
		if (System.getProperty("os.name").startsWith("Windows"))
			System.setProperty("java.locale.providers", "SPI,JRE");
		System.setProperty("flatlaf.useJetBrainsCustomDecorations", "false");
		System.setProperty("jna.nounpack", "true");
		System.setProperty("jna.nosys", "false");
		// Keeps an explicit choice from the command line and only defaults to the system proxy
		// settings.
		if (System.getProperty("java.net.useSystemProxies") == null)
			System.setProperty("java.net.useSystemProxies", "true");

		// fix the Java2D UI scale at 1
		System.setProperty("sun.java2d.uiScale.enabled", "true");
		System.setProperty("sun.java2d.uiScale", "1");
		System.setProperty("sun.java2d.win.uiScaleX", "1");
		System.setProperty("sun.java2d.win.uiScaleY", "1");
		// Must be set before the first LogManager call below, because Log4j reads the context
		// selector when the logger context is created.
		System.setProperty("Log4jContextSelector", BasicContextSelector.class.getName());
		LogUtils.initConsole();
		XmlUtils.setFactoryProperties();
		SystemUtils.fixDpiAwareness();
		FewsSqlUtils.initJdbc();
		// Falls back to EPOCH when the operating system does not report a start instant.
		final Instant start = SystemUtils.getCurrentProcessHandle().info().startInstant().orElse(Instant.EPOCH);
		JVM_START_UP_MILLIS = jvmStartUpMillis - start.toEpochMilli();
		log = LogManager.getLogger();
		// Empty until main2 extracts commands from the arguments.
		rmiCommands = strings.emptyArray();
		selectedUrlUserPassword = UrlUserPassword.NONE;
	}

	private Application() {
	}

	/**
	 * Cleanup on every failure path clears the shutdown listener so it cannot stop the main
	 * thread, and removes the running file before exiting.
	 */
	public static void main(final String[] args) {
		ThreadUtils.registerThread();
		if (!SystemUtils.isReleaseMode(Application.class))
			SystemUtils.fixWslLibraryPath();
		// With jsonBase64Command set, the process only creates a shortcut, logs any failure and
		// returns without showing any UI.
		final String jsonBase64Command = System.getProperty("jsonBase64Command");
		if (jsonBase64Command != null) {
			try {
				FewsShortcutUtils.createShortcutFromJsonBase64String(jsonBase64Command);
			} catch (final Exception e) {
				log.error(e.getMessage());
			}
			return;
		}
		// A realized but never shown window gets a native peer, so the display scale can be read
		// before the look and feel and any real window are created.
		final JWindow dummy = new JWindow();
		dummy.addNotify();
		SwingUtils.setDisplayScalingPercentage(WindowUtils.getDisplayScalePercentage(dummy));
		dummy.dispose();
		FewsLookAndFeel.init();
		// Returns the arguments unchanged, or an empty array once the developer chooser has
		// consumed them.
		final String[] args2 = showDevelopersRegionDirChooser(args);

		// A database.url property without a client config name routes the whole run to the config
		// management application.
		if (FewsSqlUtils.getDatabaseUrlProperty() != null && System.getProperty("client.config.name") == null) {
			ConfigManagementApplication.main(args2);
			return;
		}
		try {
			// The inner try handles only restarts; the outer one catches failures from both main2
			// and the relaunch.
			try {
				main2(args2);
			} catch (final RestartInterruption r) {
				// Relies on region.home, which main2 has validated by the time any
				// RestartInterruption is thrown; the patch jar and VM options travel with the
				// interruption.
				launchNewInstance(r.getBinDir(), r.getPatch(), new File(System.getProperty("region.home")),
						true, getRestartProperties(r.getPatch()), r.getVmOptions());
				// In non-release mode main just returns instead of exiting after the relaunch.
				if (!SystemUtils.isReleaseMode(Application.class))
					return;
				SystemUtils.exit(0);
			}
		} catch (SQLLoginCanceledByUserException | Interruption e) {
			FewsInstance.setShutdownListener(null);
			FewsInstance.disposeRunningFile();
			SystemUtils.exit(-1);
		} catch (final ThreadDeath e) {
			FewsInstance.setShutdownListener(null);
			FewsInstance.disposeRunningFile();
			SystemUtils.exit(-1);
			// Rethrown after the same cleanup so the thread still terminates as a ThreadDeath.
			throw e;
		} catch (final SQLTimeoutException | SQLUnknownHostException e) {
			log.error(e.getMessage());
			// The dialog shows the deepest cause only when a network is available; otherwise it
			// reports that no network is available.
			if (SystemUtils.isNetworkAvailable())
				JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), getMessage(getDeepestCause(e)), "Direct database connection", JOptionPane.INFORMATION_MESSAGE);
			else
				JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), "No network available", "Direct database connection", JOptionPane.INFORMATION_MESSAGE);
			FewsInstance.setShutdownListener(null);
			FewsInstance.disposeRunningFile();
			SystemUtils.exit(-1);
		} catch (final Throwable e) {
			Throwable t = e;
			// When the message points at the database.url property, the property is read again; if
			// that read throws, the error shown is replaced by a hint about a truncated encrypted
			// shortcut target.
			if (messageContains(t, "Failed to connect to database.url property")) try {
				getDatabaseUrlProperty(false);
			} catch (final Exception ignored) {
				t = NONE.error("Failed to decrypt database.url. Don't use the windows lnk properties editor because this will truncate the target to 128 characters");
			}
			log.error(t);
			final String message = t.getMessage();
			// Starts a new line after each ". " so long messages wrap per sentence, e.g. "A
			// failed. Retry." becomes "A failed.\nRetry."; a null message shows as empty text.
			final String messageWithLineBreaks = message == null ? "" : message.replaceAll("\\. ", ".\n");
			final String copyToClipboardMessage = "The full message is written to the log file and has been copied to the clipboard.\n" +
					"Please use the log message on the clipboard (or log file) for communications with Delft-FEWS Support.\n\n";
			final JTextArea textArea = new JTextArea(14, 100);
			textArea.setText(messageWithLineBreaks + "\n\n" + copyToClipboardMessage);
			textArea.setEditable(false);
			final JScrollPane scrollPane = new JScrollPane(textArea);
			JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), scrollPane, "ERROR!", JOptionPane.ERROR_MESSAGE);
			FewsInstance.setShutdownListener(null);
			FewsInstance.disposeRunningFile();
			SystemUtils.exit(0);
		}
	}

	/**
	 * Used under WSL after spawning a new process; polls the running file in the region home every
	 * 10 seconds. Because the sleep is longer than the 5-second creation window, the loop ends at
	 * the first check where the file is absent. It also ends when the file's modification time
	 * stays unchanged over two consecutive checks, since each change restarts the 20-second
	 * window.
	 */
	private static void waitForRunningFile() {
		Timeout timeout = Timeout.start(20 * 1000);
		Timeout timeOutToWaitForRunningFileCreation = Timeout.start(5 * 1000);
		final File runningFile = new File(System.getProperty("region.home"), "running");
		long time = runningFile.lastModified();
		while (timeout.isTimeLeft() && timeOutToWaitForRunningFileCreation.isTimeLeft()) {
			ThreadUtils.sleep(10 * 1000);
			final long newTime = runningFile.lastModified();
			// A modification time of 0 means the file does not exist, so only an existing file
			// restarts the creation window.
			if (newTime != 0)
				timeOutToWaitForRunningFileCreation = Timeout.start(5 * 1000);
			if (time == newTime)
				continue;
			time = newTime;
			timeout = Timeout.start(20 * 1000); // reset timeout
		}
	}

	private static void main2(final String[] args) throws Exception {
		// Manifest information comes from the patch jar when one is loaded, otherwise from the
		// main jar of the loaded bin directory.
		App.setManifestJarFile((File) ObjectUtils.defaultIfNull(SystemUtils.getPatchJar(), BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir())));
		final boolean patched = SystemUtils.isPatched();
		final boolean restart = System.getProperty("oldPID") != null;
		// Clamped to 0 so a missing process start instant or clock skew cannot produce a negative
		// duration.
		final long startTime = max(0, System.currentTimeMillis() - SystemUtils.getCurrentProcessHandle().info().startInstant().orElse(Instant.EPOCH).toEpochMilli());

		if (patched)
			log.info("Patch loaded (%s)", TimeSpan.formatTimeSpanLazy(startTime));
		else if (restart)
			log.info("Restarted (%s)", TimeSpan.formatTimeSpanLazy(startTime));
		else
			log.info("Boot from %s %s (%s)", BaseBuildUtils.getBootBinDir(), App.getManifest(), TimeSpan.formatTimeSpanLazy(startTime));

		// Appends ".xml" when it is missing, e.g. "TestclientConfig" becomes
		// "TestclientConfig.xml"; getClientConfigFile later requires the name to end with
		// clientConfig.xml.
		if (SystemUtils.getProperty("client.config.name") != null) {
			String clientConfigName = SystemUtils.getProperty("client.config.name");
			if (!TextUtils.endsWithIgnoreCase(clientConfigName, ".xml"))
				System.setProperty("client.config.name", clientConfigName + ".xml");
		}

		File regionDir = null;
		final String regionDirName = SystemUtils.getProperty("region.home");
		// The region home is accepted when it is not the parent of the boot bin directory, or when
		// it does contain a client config; otherwise regionDir stays null and startup stops with
		// the launcher hint.
		if (regionDirName != null && (!new File(regionDirName).equals(BaseBuildUtils.getBootBinDir().getParentFile()) || getClientConfigFile(new File(regionDirName)) != null))
			regionDir = FewsUtils.validateRegionDir();

		if (regionDir == null) throw NONE.error("Please run %s to create a new FEWS launcher", getShortcutsExe());

		// Captured before the splash screen appears so focus can be handed back to the window the
		// user was working in.
		final WinDef.HWND foreground = getNonFewsForegroundWindowHandle();
		final LoggingSplashScreen splashScreen = new LoggingSplashScreen(BaseBuildUtils.getSplashFile(regionDir), regionDir.getName());
		WindowUtils.setWindowTaskBarGroupNameAndRelaunchCommand(splashScreen, regionDir.getName(), getRelaunchCommand(regionDir));
		App.setMainWindow(splashScreen);
		splashScreen.setVisible(true);
		// Any value other than "false" kills an older instance; restarts under WSL pass "false"
		// through getRestartProperties.
		if (!"false".equals(SystemUtils.getProperty("kill.old.instance"))) FewsUtils.killOldFewsInstance();
		if (foreground != null)
			User32.INSTANCE.SetForegroundWindow(foreground);
		// The commands are extracted before the single-instance check, which receives them.
		rmiCommands = ExplorerRmiService.extractRmiCommands(args);
		FewsInstance.ensureSingleInstance(regionDir, rmiCommands);

		if (BaseBuildUtils.isDelftFewsConsoleExeUsed())
			System.setProperty("log.debug", "true");

		// Runs after the single-instance check and reads log settings from the region's client
		// config.
		initLogging(restart, regionDir);

		// Attached only after initLogging has configured logging.
		splashScreen.addAppender();
		logAndDeleteJvmErrorFileWhenExists(log, new File(regionDir, "jvm-error.txt"));
		FewsUtils.excludeLoggingForCertainThirdPartyClasses();
		BaseBuildUtils.validateLibraryPath();
		ensureDirExists(new File(regionDir, "temp/cache"));
		final File tempDir = TempDirUtils.getTempDir(regionDir);
		SystemUtils.initTempDir(tempDir);
		SystemUtils.setCurrentDirectory(tempDir);
		TempDirUtils.cleanTempDir(SystemUtils.getTempDir(), false);
		// In release mode on Windows, a first launch with a missing or invalid launcher.lst
		// restarts with a 512 MB heap. launchNewInstance, with no patch jar, then finds neither
		// launcher.jsa nor launcher.lst valid and passes launcher.lst as the class list to write.
		// The !restart condition prevents a restart loop.
		if (SystemUtils.isReleaseMode(Application.class) && SystemUtils.IS_MS_WINDOWS && !restart && !BaseBuildUtils.isClassArchiveFileValid(new File(regionDir, "temp/cache/launcher.lst"), BaseBuildUtils.getBootBinDir(), null)) {
			log.debug("Restart to create new temp/cache/launcher.lst");
			throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, "-Xmx512m");
		}
		// Points the NetCDF-Java and GRIB index caches at the region temp directory, always using
		// the disk cache.
		System.setProperty("nj22.cache", SystemUtils.getTempDir() + "/.unidata/cache");
		System.setProperty("nj22.cachePolicy", "true");
		final DiskCache2 diskCache = DiskCache2.getDefault();
		diskCache.setAlwaysUseCache(true);
		GribIndexCache.setDiskCache2(diskCache);

		// Must run before updateRootConfig opens any https connection.
		TrustStoreHandler.initOnlyTrustedHostNames();
		// Candidate connections from the shortcut property and the client config, with the
		// shortcut's match first.
		final UrlUserPassword[] urlUserPasswords = getDatabaseUrlsUsersPasswords(regionDir);

		showLoginDialogIfNeeded(urlUserPasswords);
		// A schema property replaces only the schema of the selected connection, keeping its URL,
		// credentials and label.
		final String schema = SystemUtils.getProperty("schema");
		if (schema != null)
			selectedUrlUserPassword = create(selectedUrlUserPassword.getUrl(), schema, selectedUrlUserPassword.getUserPassword(), selectedUrlUserPassword.getLabel());
		// Only an unpatched process refreshes the root config and switches builds; a process
		// started with a patch jar skips this block.
		if (SystemUtils.isUnpatched()) {

			// Any answer other than Yes, including closing the dialog, cancels startup for a plain
			// http connection.
			if (!selectedUrlUserPassword.isNone() && selectedUrlUserPassword.getUrl().contains("http://") && JOptionPane.showConfirmDialog(App.getMainWindow(), "A http database connection instead of a secure https connection is used\nDo you want to continue?", "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != 0)
				throw new CanceledByUserInterruption();
			// Filled through the consumer passed to the root config update; stays empty when no
			// update took place.
			final AtomicReference<BaseBuild[]> baseBuilds = new AtomicReference<>(BaseBuild.clasz.emptyArray());
			final XManifest patchManifest = updateRootConfigShowLoginDialogAgainIfNeeded(regionDir, urlUserPasswords, baseBuilds::set);
			// Receives the patch manifest and available builds from the update so the build can be
			// switched and downloaded with user interaction.
			BaseBuildUtils.switchAndDownloadBuildWithUserInteraction(regionDir, selectedUrlUserPassword, getJvmOptions(regionDir), patchManifest, baseBuilds.get(), true);
		}
		final boolean askEmail = "true".equalsIgnoreCase(System.getProperty("askEmail"));
		if (askEmail) askEmail(splashScreen);
		// Runs before FewsInstance.init connects to the database again.
		preventTwoTimesInvalidCertificateWarning();
		final Thread mainThread = Thread.currentThread();
		// A shutdown started from another thread stops the main thread within a 15-second timeout;
		// a shutdown on the main thread itself does nothing here. main clears this listener on its
		// failure paths.
		FewsInstance.setShutdownListener((application) -> {
			if (Thread.currentThread() != mainThread)
				ThreadUtils.stop(Timeout.start(15000), mainThread);
		});

		// selectSynchProfile is passed as the callback that chooses a synchronization profile.
		FewsInstance.init(regionDir, false, false, Application::selectSynchProfile, rmiCommands, selectedUrlUserPassword, System.getProperty("configRevision"));
		// The client type is known only after init, so the askEmail option is rejected for OC
		// clients here.
		if (FewsInstance.getClientType() == ClientType.OC && askEmail) {
			JOptionPane.showMessageDialog(splashScreen, "-DaskEmail=true not allowed for OC", "Delft-FEWS", JOptionPane.ERROR_MESSAGE);
			throw new ExitInterruption();
		}
		App.setProduct("FEWS " + FewsInstance.getClientType());
		FileUtils.setSpeedMonitor(new SpeedMonitor(10 * 1000));
		ErrorDisplayer.init();
		// The rest of the load runs on a new thread; main2 and main then return on the main
		// thread.
		ThreadUtils.newThread(Application::loadFewsRunnable, "_Load Fews").start();
	}

	/**
	 * Prefills the input with the address saved in the user's home directory. For input of the
	 * form name@domain the user name becomes name; a canceled dialog, or a null or empty name such
	 * as for input starting with '@', cancels startup. The accepted address is saved back for the
	 * next start.
	 */
	private static void askEmail(final LoggingSplashScreen splashScreen) throws IOException {
		final File emailFile = new File(System.getProperty("user.home"), ".fews/email.txt");
		final String email = (String) JOptionPane.showInputDialog(splashScreen, "Enter your email address", "Delft-FEWS", JOptionPane.QUESTION_MESSAGE, null, null, emailFile.exists() ? FileUtils.readText(emailFile) : "");
		if (email == null) {
			throw new CanceledByUserInterruption();
		}
		final String userName = leftFrom(email, '@');
		if (userName == null || userName.isEmpty())
			throw new CanceledByUserInterruption();
		setUserEmailAddress(email);
		setUserDisplayName(userName);
		setUserName(userName);
		writeText(emailFile, email);
	}

	/**
	 * Builds the command line used as the taskbar relaunch command: the boot executable followed
	 * by its arguments, with the client config name and database URL property carried over, quoted
	 * where needed and joined with spaces.
	 */
	static String getRelaunchCommand(final File regionDir) throws Exception {
		final File exe = getFewsExecutable(BaseBuildUtils.getBootBinDir(), false);

		final LinkedHashMap<String, String> extraProperties = new LinkedHashMap<>();
		BaseBuildUtils.copyPropertyIfExists("client.config.name", extraProperties);
		BaseBuildUtils.copyDatabaseUrlProperty(extraProperties);

		final File splashFile = BaseBuildUtils.getSplashFile(regionDir);
		final String[] arguments = BaseBuildUtils.getArguments(BaseBuildUtils.getBootBinDir(), BaseBuildUtils.getBootBinDir(), exe, "region.home", regionDir, null, "launcher.jsa", null, FEWS.class, strings.emptyArray(), splashFile, extraProperties);
		final String[] commands = strings.join(new String[]{exe.getPath()}, arguments);
		return TextUtils.join(commands, ' ', '"');
	}

	/**
	 * Does nothing once a schema is chosen. Schemas containing the ConfigRevisionSets table are
	 * listed: none raises an SQLException; exactly one is set only when the table is not already
	 * visible without a schema; several make the user choose.
	 */
	private static void showSchemaDialogIfNeeded(final ExtendedDataSource dataSource) throws SQLException {
		if (selectedUrlUserPassword.getSchema() != null) return;
		final String[] schemas = dataSource.tryExecute(connection -> SqlUtils.getSchemasWithTable((ExtendedConnection) connection, "ConfigRevisionSets"));
		if (schemas.length == 0) throw new SQLException("ConfigRevisionSets table not found");
		if (schemas.length == 1) {
			if (!dataSource.tableExists("ConfigRevisionSets")) dataSource.setSchema(schemas[0]);
			return;
		}
		showSchemaDialog(schemas);
		dataSource.setSchema(selectedUrlUserPassword.getSchema());
	}

	/**
	 * The choice is also stored as the schema system property so getRestartProperties carries it
	 * to a restarted process; canceling throws CanceledByUserInterruption.
	 */
	private static void showSchemaDialog(final String[] schemas) {
		final String selected = (String) JOptionPane.showInputDialog(App.getMainWindow(), "Select Project", "Delft-FEWS", JOptionPane.INFORMATION_MESSAGE, null, schemas, schemas[0]);
		if (selected == null) throw new CanceledByUserInterruption();
		System.setProperty("schema", selected);
		selectedUrlUserPassword = selectedUrlUserPassword.withSchema(selected);
	}

	/**
	 * Returns the foreground window only on Windows and only when it belongs to neither this
	 * process nor the predecessor named in oldPID. oldPID has the form pid_startMillis, so
	 * "1234_5678" gives 1234 and the default "0_0" gives 0.
	 */
	private static WinDef.HWND getNonFewsForegroundWindowHandle() {
		if (!SystemUtils.IS_MS_WINDOWS) return null;
		final WinDef.HWND foreground = User32.INSTANCE.GetForegroundWindow();
		if (foreground == null) return null;
		final IntByReference pid = new IntByReference();
		User32.INSTANCE.GetWindowThreadProcessId(foreground, pid);
		if (getCurrentProcessHandle().pid() == pid.getValue())
			return null;
		final long oldPID = Long.parseLong(Objects.requireNonNull(leftFrom(System.getProperty("oldPID", "0_0"), '_')));
		if (pid.getValue() == oldPID)
			return null;
		return foreground;
	}

	/**
	 * Prevents the invalid certificate warning from being shown twice.
	 */
	private static void preventTwoTimesInvalidCertificateWarning() {
		if (selectedUrlUserPassword == UrlUserPassword.NONE) return;
		if (System.getProperty("configRevision") == null) return;
		if (!TextUtils.equals(System.getProperty("database.id"), selectedUrlUserPassword.getLabel())) return;
		if (!selectedUrlUserPassword.getUrl().startsWith("jdbc:vjdbc:servlet:")) return;
		try {
			final String url = selectedUrlUserPassword.getUrl().substring("jdbc:vjdbc:servlet:".length());
			TrustStoreHandler.addAlwaysTrustedHostName(new URL(url).getHost());
		} catch (final Exception e) {
			log.error(e);
		}
	}

	/**
	 * The configFile argument is the region directory. Level 1 and disabled debug are kept when
	 * the client config is missing or unreadable; parse failures are logged only at debug level.
	 * The log file is log.txt in that directory.
	 */
	private static void initLogging(final boolean restart, final File configFile) {
		final AtomicInteger logLevel = new AtomicInteger(1); // default option
		final AtomicBoolean debugEnabled = new AtomicBoolean(false);
		try {
			tryParseLogConfig(getClientConfigFile(configFile), logLevel::set, debugEnabled::set);
		} catch (final Exception e) {
			log.debug(e);
		}
		if (debugEnabled.get()) LogUtils.setRootLevel(Level.DEBUG);
		LogUtils.init(new File(configFile, "log.txt"), logLevel.get(), restart, BaseBuildUtils.isDelftFewsConsoleExeUsed());
	}

	/**
	 * Chooses class-sharing files named launcher without a patch and explorer with one. A valid
	 * .jsa is passed as the archive. When neither the .jsa nor the .lst is valid, the .lst is
	 * passed as the class list to write and startup.cls is deleted. A valid .lst with an invalid
	 * .jsa passes neither. The RMI commands are appended to the arguments.
	 */
	private static void launchNewInstance(final File binDir, final File patchJar, final File regionHome, final boolean useClassArchiveFile, final LinkedHashMap<String, String> extraProperties, final String... vmOptions) throws Exception {
		if (patchJar == null)
			log.info("Reboot from " + binDir + " " + BaseBuildUtils.getBaseBuildManifest(binDir));
		else
			log.info("Restart with patch " + SystemUtils.getManifest(patchJar) + " and base build " + binDir + " " + BaseBuildUtils.getBaseBuildManifest(binDir));
		// When class-list dumping is enabled, the text the class list is validated against is
		// written next to it.
		if (BaseBuildUtils.isDumpClassListEnabled() && SystemUtils.isUnpatched())
			writeText(new File(regionHome, "temp/cache/launcher.lst.build"), BaseBuildUtils.getClassArchiveFileBuildText(BaseBuildUtils.getBootBinDir(), null));
		final File exe = BaseBuildUtils.getFewsExecutable(binDir, BaseBuildUtils.isDelftFewsConsoleExeUsed());
		final String cacheName = patchJar == null ? "launcher" : "explorer";
		final boolean classArchiveFileValid = BaseBuildUtils.isClassArchiveFileValid(new File(regionHome, "temp/cache/" + cacheName + ".jsa"), binDir, patchJar);
		final boolean classListFileValid = BaseBuildUtils.isClassArchiveFileValid(new File(regionHome, "temp/cache/" + cacheName + ".lst"), binDir, patchJar);
		final String classArchiveFileName = classArchiveFileValid && useClassArchiveFile ? cacheName + ".jsa" : null;
		final String classListFileName = !classArchiveFileValid && !classListFileValid && useClassArchiveFile ? cacheName + ".lst" : null;
		if (classListFileName != null) deleteIfExists(new File(regionHome, "temp/cache/startup.cls"));
		final String[] arguments = strings.join(BaseBuildUtils.getArguments(binDir, exe, "region.home", regionHome, patchJar, classArchiveFileName, classListFileName, FEWS.class, vmOptions, null, extraProperties), rmiCommands);
		final String[] envp = BaseBuildUtils.getEnvp(binDir);
		LogUtils.initConsole();
		final boolean release = SystemUtils.isReleaseMode(Application.class);
		// Non-release runs clear stored user settings before relaunching.
		if (!release) UserSettings.clearSettings();
		ThreadUtils.waitFor(SystemUtils.exec(exe, arguments, envp, ensureDirExists(new File(regionHome, "temp/session")), LogUtils.getRootLevel() == Level.DEBUG, !release, false));
		// Under WSL the relaunch also waits on the new instance's running file.
		if (SystemUtils.isWsl()) waitForRunningFile();
	}

	/**
	 * Collects the system properties a relaunched process needs, in insertion order. oldPID
	 * identifies this process as pid_startMillis, which the new process uses to detect a restart
	 * and to ignore this process's windows. database.id lets showLoginDialogIfNeeded pick the same
	 * connection without a dialog, and start.time keeps load times measured from the original
	 * start.
	 */
	private static LinkedHashMap<String, String> getRestartProperties(final File patchJar) {
		final LinkedHashMap<String, String> result = new LinkedHashMap<>();
		final ProcessHandle processHandle = SystemUtils.getCurrentProcessHandle();
		extend(result, "oldPID", processHandle.pid() + "_" + processHandle.info().startInstant().orElse(Instant.EPOCH).toEpochMilli());
		// On the first restart under WSL the new process must not kill this one.
		if (System.getProperty("oldPID") == null && SystemUtils.isWsl())
			extend(result, "kill.old.instance", "false");
		BaseBuildUtils.copyPropertyIfExists("log.debug", result);
		BaseBuildUtils.copyPropertyIfExists("autoRollingBarrel", result);
		BaseBuildUtils.copyPropertyIfExists("database.upgrade.disabled", result);
		BaseBuildUtils.copyPropertyIfExists("scenarioScriptDatabasePath", result);
		BaseBuildUtils.copyPropertyIfExists("waterCoachDataStart", result);
		BaseBuildUtils.copyPropertyIfExists("waterCoachDataEnd", result);
		BaseBuildUtils.copyPropertyIfExists("parentRegionHome", result);
		BaseBuildUtils.copyPropertyIfExists("FEWS_USER_GROUPS_FOR_CURRENT_USER", result);
		BaseBuildUtils.copyPropertyIfExists("schema", result);
		// Forwarded only for relaunches without a patch jar.
		if (patchJar == null && "true".equals(System.getProperty("extendedDataSource.logUnclosedConnectionStackTrace")))
			extend(result, "extendedDataSource.logUnclosedConnectionStackTrace", "true");
		if (SystemUtils.IS_MS_WINDOWS)
			extend(result, "java.locale.providers", "SPI,JRE");
		if (!selectedUrlUserPassword.isNone())
			extend(result, "database.id", selectedUrlUserPassword.getLabel());
		if (rootConfigRevisionId != null)
			extend(result, "configRevision", rootConfigRevisionId);
		extend(result, "start.time", Long.toString(getApplicationStartTime()));
		BaseBuildUtils.copyPropertyIfExists("client.config.name", result);
		BaseBuildUtils.copyDatabaseUrlProperty(result);
		return result;
	}

	/**
	 * Repeats the root config update while it changes the connection choice. The method returns
	 * when no config file changed, when the candidate list is unchanged, or when the user picks
	 * the same URL again. database.id is cleared first so the previous label does not reselect a
	 * connection without asking. A different URL loops to download the root config from the new
	 * connection.
	 */
	private static XManifest updateRootConfigShowLoginDialogAgainIfNeeded(final File regionDir, final UrlUserPassword[] urlUserPasswords, final Consumer<BaseBuild[], Error> buildsConsumer) throws Exception {
		final AtomicBoolean rootConfigChanged = new AtomicBoolean();
		UrlUserPassword[] currentUrlUserPasswords = urlUserPasswords;
		while (true) {
			final XManifest patchManifest = updateRootConfig(regionDir, () -> rootConfigChanged.set(true), buildsConsumer);
			if (!rootConfigChanged.get())
				return patchManifest;
			final UrlUserPassword[] newUrlUserPasswords = getDatabaseUrlsUsersPasswords(regionDir);
			if (Arrays.equals(currentUrlUserPasswords, newUrlUserPasswords))
				return patchManifest;
			final String selectedUrlBeforeRootConfigUpdate = selectedUrlUserPassword.getUrl();
			System.clearProperty("database.id");
			showLoginDialogIfNeeded(newUrlUserPasswords);
			if (TextUtils.equals(selectedUrlBeforeRootConfigUpdate, selectedUrlUserPassword.getUrl()))
				return patchManifest; // selected url has not changed
			currentUrlUserPasswords = newUrlUserPasswords;
		}
	}

	/**
	 * @param buildsConsumer receives the available base builds
	 * @return patch manifest of the root config, or null when the root config is not updated
	 */
	private static XManifest updateRootConfig(final File regionDir, final nl.ixvodex.util.function.Runnable<Error> fileChangedListener, final Consumer<BaseBuild[], Error> buildsConsumer) throws Exception {
		// There is nothing to download without a connection, and RMI connections are skipped.
		if (selectedUrlUserPassword == UrlUserPassword.NONE) return null;
		if (selectedUrlUserPassword.getUrl().startsWith("jdbc:vjdbc:rmi"))
			return null; // do not download root config on fews rmi server
		final File clientConfigFile = requireNonNull(getClientConfigFile(regionDir), NONE.message("No client config file found in %s", regionDir));
		log.info("Update root config");
		// Cleared so a failed or skipped update cannot leave the revision of an earlier attempt.
		rootConfigRevisionId = null;
		// A schema of "?" makes the user pick from the schemas listed by the https proxy.
		if (TextUtils.equals(selectedUrlUserPassword.getSchema(), "?")) {
			assert selectedUrlUserPassword.getUrl().startsWith("jdbc:vjdbc:servlet:");
			showSchemaDialog(FewsHttpsProxyDataSource.getSchemas(selectedUrlUserPassword.getUrl()));
		}
		// try-with-resources closes the temporary OC data source after the update.
		try (ExtendedDataSource dataSource = DataSourceCastorUtils.createDataSource(ClientType.OC.getName(), SystemUtils.getUserDisplayName(), SystemUtils.HOST_NAME, 1, true, false, true, new FewsTableModificationTimes(), new FewsRemoteDatabaseServerTime(), true, new FewsSqlPreprocessor(),  null, NONE, selectedUrlUserPassword, false)) {
			try {
				dataSource.testConnection();
			} catch (final SQLLoginCanceledByUserException e) {
				throw e;
			} catch (final Exception e) {
				// A failed connection test is tolerated only when a client config exists and
				// defines a synchronization profile; startup then continues without an update and
				// returns null. A login canceled by the user is always rethrown.
				if (!clientConfigFile.exists()) throw e;
				if (!parse(clientConfigFile, reader -> DataSourceCastorUtils.containsAnySynchProfile(new ResolveEnvXMLStreamReaderWrapper(reader)))) throw e;
				log.info("Can not connect to %s", selectedUrlUserPassword);
				return null;
			}
			showSchemaDialogIfNeeded(dataSource);
			final RootConfig rootConfig = new RootConfig(dataSource, regionDir, clientConfigFile.getName(), ClientType.OC, true);
			try {
				rootConfig.run();
				rootConfig.updateRootConfig();
				// The listener fires only when the update changed files on disk, which makes the
				// caller re-read the candidate connections.
				if (rootConfig.isFileChanged()) fileChangedListener.run();
				rootConfigRevisionId = rootConfig.getRevisionId();
				buildsConsumer.accept(new BaseBuildFileSetsTable(dataSource).getAvailableBuilds());
				return rootConfig.getPatchManifest();
			} catch (final Exception e) {
				if (!clientConfigFile.exists()) throw e;
				// A failed download lets the user continue without root config files, returning
				// null; declining cancels startup. Without a client config the failure is
				// rethrown.
				if (JOptionPane.showConfirmDialog(App.getMainWindow(), format("%s%nRoot config files will NOT be downloaded%nDo you want to continue for testing purposes?", e.getMessage()), "Failed to download root config", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) return null;
				throw new CanceledByUserInterruption();
			}
		}
	}

	/**
	 * No candidates leaves the selection unchanged, and one candidate is taken without asking.
	 * Otherwise a candidate whose label equals the database.id property is taken, and only then is
	 * the login dialog shown; canceling it throws.
	 */
	private static void showLoginDialogIfNeeded(final UrlUserPassword[] candidates) throws Exception {
		if (candidates.length == 0) return;
		if (candidates.length == 1) {
			selectedUrlUserPassword = candidates[0];
			return;
		}
		final String databaseId = System.getProperty("database.id");
		final UrlUserPassword idCandidate = getFirst(candidates, c -> c.getLabel().equals(databaseId));
		if (idCandidate != null) {
			selectedUrlUserPassword = idCandidate;
			return;
		}
		final LoginDialog dialog = new LoginDialog(candidates);
		dialog.pack();
		WindowUtils.centerToScreen(dialog);
		dialog.setVisible(true);
		if (dialog.isCanceled())
			throw new CanceledByUserInterruption();
		selectedUrlUserPassword = dialog.getSelectedConnection();
	}

	/**
	 * Orders the candidates so the shortcut's database.url comes first. A client-config entry
	 * whose URL matches it, already given the shortcut's credentials, takes first place; otherwise
	 * the shortcut entry itself does, and the other entries follow in file order. E.g. file
	 * entries A and B with the shortcut matching B give B', A. Without a client config the result
	 * is the shortcut entry alone, or empty when the property is absent.
	 */
	private static UrlUserPassword[] getDatabaseUrlsUsersPasswords(final File regionDir) throws Exception {
		final String databaseUrlProperty = FewsSqlUtils.getDatabaseUrlProperty();
		final File clientConfigFile = getClientConfigFile(regionDir);
		final UrlUserPassword shortcutUrlUserPassword = databaseUrlProperty == null ? UrlUserPassword.NONE : SqlUtils.parse(databaseUrlProperty).withLabel("database.url property");
		if (clientConfigFile != null && clientConfigFile.exists()) {
			final UrlUserPassword[] allUrlUserPasswords = parse(clientConfigFile, reader -> DataSourceCastorUtils.parseDatabaseUrlUserPasswords(new ResolveEnvXMLStreamReaderWrapper(reader), toConfigFile(clientConfigFile)));
			overruleClientConfigCredentialsWithShortcutCredentials(allUrlUserPasswords, shortcutUrlUserPassword);
			final UrlUserPassword urlUserPassword = (UrlUserPassword) defaultIfNull(getFirst(allUrlUserPasswords, c2 -> c2.urlEqualsIgnoreDifferenceBetweenSlashesAndColons(shortcutUrlUserPassword)), shortcutUrlUserPassword);
			final ArrayBuilder<UrlUserPassword> buildersWithFirstEntryFirst = UrlUserPassword.clasz.newArrayBuilder();
			if (!urlUserPassword.isNone()) buildersWithFirstEntryFirst.add(urlUserPassword);
			forEachWhere(allUrlUserPasswords, c -> c != urlUserPassword, buildersWithFirstEntryFirst::add);
			return buildersWithFirstEntryFirst.build();
		} else if (shortcutUrlUserPassword == UrlUserPassword.NONE) {
			return UrlUserPassword.clasz.emptyArray();
		} else {
			return new UrlUserPassword[]{shortcutUrlUserPassword};
		}
	}

	/**
	 * Replaces each entry in place whose URL matches the shortcut URL with the shortcut entry,
	 * keeping the entry's label. When the shortcut has no credentials but the entry has some, they
	 * are written once as a protected secret to a file named by the SHA-256 hex of the URL. A
	 * write failure is only logged as a warning.
	 */
	private static void overruleClientConfigCredentialsWithShortcutCredentials(final UrlUserPassword[] clientConfigFileUrlUserPasswords, final UrlUserPassword shortcutUrlUserPassword) {
		if (shortcutUrlUserPassword == UrlUserPassword.NONE) return;
		for (int i = 0; i < clientConfigFileUrlUserPasswords.length; i++) {
			final UrlUserPassword urlUserPassword = clientConfigFileUrlUserPasswords[i];
			if (!urlUserPassword.urlEqualsIgnoreDifferenceBetweenSlashesAndColons(shortcutUrlUserPassword)) continue;
			clientConfigFileUrlUserPasswords[i] = shortcutUrlUserPassword.withLabel(urlUserPassword.getLabel());
			if (shortcutUrlUserPassword.getUserPassword() != UserPassword.NONE) continue;
			if (urlUserPassword.getUserPassword() == UserPassword.NONE) continue;
			try {
				final File file = new File(System.getProperty("user.home"), ".fews/secrets/" + toSha256BinHex(urlUserPassword.getUrl()));
				if (!file.exists()) {
					ensureDirExists(file.getParent());
					writeBytes(file, protectUserSecret((urlUserPassword.getUser() + "\n" + urlUserPassword.getPassword()).getBytes(UTF_8)));
				}
			} catch (final IOException e) {
				log.warn(e);
			}
		}
	}

	/**
	 * The client.config.name property must end with clientConfig.xml, ignoring case, e.g.
	 * "TestclientConfig.xml"; otherwise the single matching file in the directory is looked up.
	 */
	private static File getClientConfigFile(final File configDir) throws Exception {
		final String clientConfigName = System.getProperty("client.config.name");
		if (clientConfigName != null) {
			if (!TextUtils.endsWithIgnoreCase(clientConfigName, "clientConfig.xml"))
				throw new Exception(format("-Dclient.config.name=%s, name should match *clientConfig.xml", clientConfigName));
			return new File(configDir, clientConfigName);
		} else {
			return RootConfigUtils.getSingleRootConfigFile(listFiles(configDir), "clientConfig.xml");
		}
	}

	/**
	 * Applies only in non-release mode and when region.home is not set. The loop repeats while the
	 * user picks the "Create New Shortcut..." entry: the shortcut tool runs, errors are shown and
	 * the chooser reopens, while interruptions still propagate. A chosen directory becomes
	 * region.home; any other file is applied as shortcut properties.
	 */
	private static String[] showDevelopersRegionDirChooser(final String[] args) {
		if (System.getProperty("region.home") != null) return args;
		if (SystemUtils.isReleaseMode(Application.class)) return args;

		final File[] regionDirParents = FewsGuiUtil.getRegionDirParents(args);
		File file;
		while (true) {
			final RegionDirChooser chooser = new RegionDirChooser(regionDirParents);
			chooser.setVisible(true);
			file = chooser.getSelected();
			chooser.dispose();
			if (file == null)
				throw new CanceledByUserInterruption();
			if (!file.getName().equals("Create New Shortcut..."))
				break;
			try {
				FewsShortcutUtils.runWithoutExit(strings.emptyArray());
			} catch (final Interruption | ThreadDeath e) {
				throw e;
			} catch (final Throwable e) {
				JOptionPane.showMessageDialog(App.getMainWindow(), ExceptionUtils.getMessage(e));
			}
		}
		if (file.isDirectory())
			System.setProperty("region.home", file.getPath());
		else
			FewsShortcutUtils.putLnkProperties(file);
		// Time spent in the chooser is excluded from the reported startup time, and empty
		// arguments are returned because the original ones only served to find region parents.
		resetApplicationStartTime();
		return strings.emptyArray();
	}

	/**
	 * A single profile is converted without a dialog. Otherwise the locale from the global
	 * properties is set first so the dialog uses the configured language. The dialog is widened by
	 * 50 pixels and clipped to the screen work area. The direct-sync choice maps to
	 * SynchProfile.NONE, and time spent choosing is excluded from startup time.
	 */
	private static SynchProfile selectSynchProfile(final SynchProfileComplexType[] profiles) throws Exception {
		assert profiles.length > 0;

		if (profiles.length == 1)
			return SynchProfileCastorUtils.createFromCastor(profiles[0], SYNCHRONIZED_MC_OC_TABLES);

		final Properties guiProperties = new Properties();
		final File globalProperties = FewsInstance.getGlobalPropertiesFile();
		if (globalProperties != null)
			try (final MonitorInputStream inputStream = FileUtils.newInputStream(globalProperties)) {
				guiProperties.load(inputStream);
			}

		MessageResourceBundle.initLocale(getLocale(guiProperties.getProperty("LANGUAGE"), guiProperties.getProperty("COUNTRY"), guiProperties.getProperty("VARIANT"), false));

		final SynchProfilesDialog dialog = new SynchProfilesDialog(profiles);
		dialog.pack();
		WindowUtils.centerToScreen(dialog);
		final Rectangle bounds = dialog.getBounds();
		bounds.setSize(bounds.width + 50, bounds.height);
		dialog.setBounds(WindowUtils.getWorkArea(dialog).intersection(bounds));
		dialog.collapseProfileEditor();
		dialog.pack();

		dialog.setVisible(true);
		if (dialog.isCanceled())
			throw new CanceledByUserInterruption();
		resetApplicationStartTime();
		final SynchProfileComplexType selectedProfile = dialog.getSelectedProfile();
		assert selectedProfile != null;
		if (selectedProfile instanceof DirectSyncProfileComplexType)
			return SynchProfile.NONE;
		return SynchProfileCastorUtils.createFromCastor(selectedProfile, SYNCHRONIZED_MC_OC_TABLES);
	}

	private static void loadFewsRunnable() {
		init();
		run();
	}

	/**
	 * Prefers start.time, which restarts and the choosers set, over the operating-system process
	 * start.
	 */
	static long getApplicationStartTime() {
		final String startTime = System.getProperty("start.time");
		if (startTime != null)
			return Long.parseLong(startTime);

		return SystemUtils.getCurrentProcessHandle().info().startInstant().orElse(Instant.EPOCH).toEpochMilli();
	}

	private static void resetApplicationStartTime() {
		System.setProperty("start.time", Long.toString(System.currentTimeMillis()));
	}

	/**
	 * Runs on the loading thread. It sets button texts and builds the environment, wrapping
	 * checked exceptions in a RuntimeException while passing runtime exceptions through unchanged.
	 * Window creation is handed to the event dispatch thread.
	 */
	private static void run() {
		ToolTipManager.sharedInstance().setDismissDelay(100000);

		JButtonPanel.setApplyText(get("Global.Apply"));
		JButtonPanel.setCloseText(get("Global.Close"));
		JButtonPanel.setHelpText(get("Global.Help"));
		JButtonPanel.setSaveText(get("Global.Save"));

		final FewsExplorerEnvironment environment;
		try {
			environment = new FewsExplorerEnvironment(userId, FewsInstance.getClientType(), FewsInstance.getDataStore(), FewsInstance.getSynchronizer());
			FewsInstance.setEnvironment(environment);
		} catch (final RuntimeException e) {
			throw e;
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
		final String language = GlobalProperties.get("LANGUAGE", "EN");
		// Accepts both "th" and "TH" as the language code.
		if (SystemUtils.IS_MS_WINDOWS && Set.of("th", "TH").contains(language))
			SwingUtils.setAllFonts("Tahoma"); // font for the Thai language

		EventQueue.invokeLater(() -> run(environment));

		// keep this thread alive
		ThreadUtils.sleep();
	}

	/**
	 * The main window switches from the splash screen to the explorer before the splash is
	 * disposed. The RMI commands run once after the explorer is shown and are then cleared, so a
	 * later restartOrExit does not forward them again. startupFinished is set only after these
	 * steps.
	 */
	private static void run(final FewsExplorerEnvironment environment) {
		assert ThreadUtils.isEventDispatchThread();
		final FewsExplorer explorer;
		try {
			explorer = new FewsExplorer(environment);
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
		final Window splashScreen = App.getMainWindow();
		App.setMainWindow(explorer);
		if (splashScreen != null)
			splashScreen.dispose();
		explorer.setVisible(true);
		WindowsSignOutDetector.register(explorer);
		explorer.requestFocus();
		log.info("Application.Startup.Finished: %s %s", get("ApplicationEventType.3"), loadTimes(explorer));
		ErrorDisplayer.setContinueAllowed(true);
		FewsInstance.markStartupCompleted();
		environment.askUserToLoadLatestArchivedConfig();
		environment.askUserToLoadLatestLocalDataStore();
		environment.executeRmiCommands(rmiCommands);
		rmiCommands = strings.emptyArray();
		System.setProperty("startupFinished", "true");
		checkConsistencyOfWindowsNumberAndCurrencySeparators();
	}

	/**
	 * Shows a dialog only on Windows and only when the provider reports an inconsistency.
	 */
	private static void checkConsistencyOfWindowsNumberAndCurrencySeparators() {
		if (!SystemUtils.IS_MS_WINDOWS) return;
		final String inconsistencyMessage = WindowsDecimalFormatSymbolsProvider.getInconsistencyMessage();
		if (inconsistencyMessage == null) return;
		JOptionPane.showMessageDialog(App.getMainWindow(), inconsistencyMessage, "Inconsistent Windows Region Settings", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Converts nanosecond timings to milliseconds by dividing by 1,000,000. CPU share is process
	 * CPU nanoseconds divided by run milliseconds times 1,000,000, times 100; e.g. 30 s of CPU
	 * over a 60 s run gives 50%. The run time is clamped to at least 1 ms to avoid dividing by
	 * zero.
	 */
	private static String loadTimes(final FewsExplorer fewsExplorer) {
		final Box[] loadTimes = fewsExplorer.getExplorerPluginLauncher().getLoadTimes();

		final ArrayBuilder<String> timeSpans = strings.newArrayBuilder();
		addLoadTime("Startup Java Runtime", Application.JVM_START_UP_MILLIS, timeSpans);
		addLoadTime("Acquire region home lock", FewsInstance.getAcquireRegionHomeLockNanos() / 1000000, timeSpans);
		final ExtendedDataSource dataSource = FewsInstance.getDataSource();
		addLoadTime(format("Connecting to %s database", getVjdbcDecoratedDatabaseType(dataSource)), FewsInstance.getOpenLocalDatabaseTimeSpend(), timeSpans);
		addLoadTime(format("Update %s database schema", getVjdbcDecoratedDatabaseType(dataSource)), FewsInstance.getUpdateSchemaTimeSpend(), timeSpans);
		if (!dataSource.isEmbedded())
			addLoadTime("Connecting to database server", dataSource.getConnectingToServerNanos() / 1000000, timeSpans);
		final DataStore dataStore = FewsInstance.getDataStore();
		addLoadTime(format("Scan %d config files", dataStore.getConfig().getFileCount()), dataStore.getConfig().getInitialRefreshNanos() / 1000000, timeSpans);
		addLoadTime("Unmarshall region config", fewsExplorer.getRegionConfig().getUnmarshalNanos() / 1000000, timeSpans);
		addLoadTime("Unmarshall display groups", DisplayGroups.getLastUnmarshalNanos() / 1000000, timeSpans);
		for (final Box loadTime : loadTimes)
			addLoadTime((String) loadTime.getObject0(), (Long) loadTime.getObject1() / 1000000, timeSpans);
		final OperatingSystemMXBean osmBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		final long runTime = max(1, System.currentTimeMillis() - getApplicationStartTime());
		return "(" + formatTimeSpanMillis(runTime) + ";" + join(timeSpans.build(), ';') + ";cpu " + round(osmBean.getProcessCpuTime() / (runTime * 1000000d) * 100) + "%)";
		// the real percentage can be lower when multiple CPU's are available (parallel load)
	}

	/**
	 * Drops entries under half a second, e.g. 499 ms is omitted and 500 ms is listed.
	 */
	private static void addLoadTime(final String text, final long millis, final ArrayBuilder<String> timeSpans) {
		if (millis < 500) return;
		timeSpans.add(text + " " + TimeSpan.formatTimeSpan(millis));
	}

	/**
	 * Waits for maintenance mode to end before logging instance info; userId must be set here
	 * before run() builds the environment.
	 */
	private static void init() {
		FewsInstance.waitWhileMaintenanceMode();
		log.info("Application.Info: " + FewsInstance.getInfo());
		if (log.isDebugEnabled()) // detect issues at system level
			log.debug("Testing log file for diacritics and other Unicode characters: \u00df\ufffd\ufffd\ufffd\u00a9\u00c6.");
		userId = FewsSqlUtils.getTruncatedUserId();
		initLanguage();
	}

	private static void initLanguage() {
		FewsUtils.correctDefaultLocaleDecimalNumberSymbols();
		SwingUtils.registerDefaultLocaleLanguageResourceBundle();
	}

	/**
	 * Index snapshots are deleted before shutdown for a rebuild. deleteRegionHomeOnExit is read
	 * first and then disabled for any choice other than exit, so shutdown keeps the region home;
	 * the flag is passed to the new process instead. The chosen action runs after shutdown. For
	 * anything but exit, the running file and start.time are renewed and a new instance is
	 * launched from the boot bin directory without a patch. Only release mode exits afterwards,
	 * and launch failures are shown in a dialog.
	 */
	public static void restartOrExit(final RestartChoice restartChoice) {
		if (restartChoice == RestartChoice.REBUILD_INDICES_AND_CACHES)
			ExceptionUtils.logOnError(FewsInstance::deleteIndexFileSnapShots);
		final boolean deleteRegionHomeOnExit = "true".equalsIgnoreCase(SystemUtils.getProperty("deleteRegionHomeOnExit"));
		if (restartChoice != RestartChoice.EXIT) System.setProperty("deleteRegionHomeOnExit", "false");
		FewsInstance.shutdown(false);
		// A shutdown error is shown only when the process is not already exiting, and continuing
		// is disabled first.
		if (!SystemUtils.isExiting() && FewsInstance.getShutdownException() != null) {
			ErrorDisplayer.setContinueAllowed(false);
			ErrorDisplayer.showErrorMessage(FewsInstance.getShutdownException());
		}
		executeRestartChoice(restartChoice);
		LogUtils.initConsole();
		XmlUtils.setFactoryProperties();
		FewsInstance.disposeRunningFile();
		if (restartChoice == RestartChoice.EXIT) {
			SystemUtils.exit(0);
			return;
		}
		try {
			final File configDir = new File(System.getProperty("region.home"));
			if (SystemUtils.isReleaseMode(Application.class)) {
				final LoggingSplashScreen splashScreen = new LoggingSplashScreen(BaseBuildUtils.getSplashFile(configDir), configDir.getName());
				WindowUtils.setWindowTaskBarGroupNameAndRelaunchCommand(splashScreen, configDir.getName(), getRelaunchCommand(configDir));
				splashScreen.setVisible(true);
			}
			createFileIfAbsent(configDir, "running");
			System.setProperty("start.time", Long.toString(System.currentTimeMillis()));
			final LinkedHashMap<String, String> properties = getRestartProperties(null);
			if (deleteRegionHomeOnExit) properties.put("deleteRegionHomeOnExit", "true");
			launchNewInstance(BaseBuildUtils.getBootBinDir(), null, configDir, true, properties);
			if (SystemUtils.isReleaseMode(Application.class))
				SystemUtils.exit(0);
		} catch (final Exception e) {
			JOptionPane.showMessageDialog(App.getMainWindow(), e.getMessage());
		}
	}

	/**
	 * EXIT and RESTART need no extra action; every other action except deleting the data store
	 * logs its errors instead of throwing.
	 */
	private static void executeRestartChoice(final RestartChoice restartChoice) {
		switch (restartChoice) {
		case EXIT:
		case RESTART:
			break;
		case DELETE_LOCAL_DATASTORE:
			FewsInstance.deleteDataStore();
			break;
		case REBUILD_INDICES_AND_CACHES:
			ExceptionUtils.logOnError(FewsInstance::deleteIndexFilesAndCachesDataStore);
			break;
		case SWITCH_TO_DOWNLOADED_CONFIG_ZIP:
			ExceptionUtils.logOnError(FewsInstance::switchToDownloadedConfigZip);
			break;
		case SWITCH_TO_ANOTHER_LOCAL_DATASTORE:
			ExceptionUtils.logOnError(FewsInstance::switchToWaterCoachDataStore);
			break;
		case SWITCH_TO_WATER_COACH_DATA_STORE_AND_CONFIG_ZIP:
			ExceptionUtils.logOnError(FewsInstance::switchToWaterCoachDataStore);
			ExceptionUtils.logOnError(FewsInstance::switchToDownloadedConfigZip);
			break;
		}
	}

	/**
	 * Returns null when the native library directory cannot be resolved.
	 */
	private static File getShortcutsExe() {
		try {
			return new File(getNativeLibraryDir(BaseBuildUtils.getBootBinDir()), "createShortCuts");
		} catch (final Exception ignored) {
		}
		return null;

	}
}
