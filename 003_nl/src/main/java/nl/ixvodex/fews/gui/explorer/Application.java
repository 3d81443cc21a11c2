/*
 * Starts the desktop client: it prepares the JVM, selects a region home and a database connection,
 * refreshes root config and builds, then loads the explorer window on a background thread. The
 * chosen connection (`selectedUrlUserPassword`), the RMI commands and the root config revision
 * live in static fields. They are set during startup and read again by `getRestartProperties` and
 * `launchNewInstance` when the process relaunches itself. Relaunching is the common exit path: a
 * `RestartInterruption` from `main2`, a WSL display fallback, or a user's restart choice each
 * start a new process with the current properties and then exit in release mode.
 */
package nl.ixvodex.fews.gui.explorer;

import Delft.FEWS;

import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef.HWND;
import com.sun.jna.ptr.IntByReference;
import com.sun.management.OperatingSystemMXBean;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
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
import nl.ixvodex.fews.common.config.ResolveEnvXMLStreamReaderWrapper;
import nl.ixvodex.fews.common.security.truststore.TrustStoreHandler;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.common.sql.FewsRemoteDatabaseServerTime;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.fews.common.sql.SynchProfile;
import nl.ixvodex.fews.common.sql.SynchProfileCastorUtils;
import nl.ixvodex.fews.common.tables.BaseBuildFileSetsTable;
import nl.ixvodex.fews.common.util.CanceledByUserInterruption;
import nl.ixvodex.fews.common.util.RestartInterruption;
import nl.ixvodex.fews.configmanagement.ConfigManagementApplication;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.login.LoginDialog;
import nl.ixvodex.fews.gui.login.SynchProfilesDialog;
import nl.ixvodex.fews.gui.startup.FewsShortcutUtils;
import nl.ixvodex.fews.system.AheadClassLoader;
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
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.SQLLoginCanceledByUserException;
import nl.ixvodex.sql.SQLTimeOutException;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ChecksumUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.ErrorDisplayer;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SpeedMonitor;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.selector.BasicContextSelector;

import ucar.nc2.grib.GribIndexCache;
import ucar.nc2.util.DiskCache2;

import static java.lang.Long.parseLong;
import static java.lang.String.format;
import static java.nio.charset.StandardCharsets.UTF_8;
import static nl.ixvodex.fews.common.config.GlobalProperties.get;
import static nl.ixvodex.sql.SqlUtils.parse;
import static nl.ixvodex.util.Clasz.strings;
import static nl.ixvodex.util.CollectionUtils.extend;
import static nl.ixvodex.util.DateUtils.formatTimeSpanMillis;
import static nl.ixvodex.util.ExceptionUtils.getMessage;
import static nl.ixvodex.util.ExceptionUtils.logOnError;
import static nl.ixvodex.util.FileUtils.toConfigFile;
import static nl.ixvodex.util.MathUtils.round;
import static nl.ixvodex.util.ObjectArrayUtils.forEachWhere;
import static nl.ixvodex.util.ObjectUtils.defaultIfNull;
import static nl.ixvodex.util.SystemUtils.IS_LINUX;
import static nl.ixvodex.util.SystemUtils.IS_MS_WINDOWS;
import static nl.ixvodex.util.SystemUtils.isNetworkAvailable;
import static nl.ixvodex.util.SystemUtils.isReleaseMode;
import static nl.ixvodex.util.SystemUtils.isWsl;
import static nl.ixvodex.util.TextUtils.endsWithIgnoreCase;
import static nl.ixvodex.util.TextUtils.join;
import static nl.ixvodex.util.TimeSpan.formatTimeSpan;
import static nl.ixvodex.util.WindowUtils.findTopWindow;
import static nl.ixvodex.util.XmlUtils.parse;

public final class Application {
	private static final long JVM_START_UP_MILLIS;
	private static final Logger log;

	static {
		// Captured first, so `JVM_START_UP_MILLIS` measures the time from process start up to this
		// class initializer. If the start instant is unknown, `Instant.EPOCH` is used and the
		// measured span becomes very large.
		final long currentTimeMillis = System.currentTimeMillis();
		if (System.getProperty("os.name").startsWith("Windows"))
			System.setProperty("java.locale.providers", "SPI,JRE");

		System.setProperty("flatlaf.useJetBrainsCustomDecorations", "false");

		System.setProperty("jna.nounpack", "true");
		System.setProperty("jna.nosys", "false");
		System.setProperty("sun.java2d.uiScale.enabled","true");
		// These properties fix UI scaling at 1. `fixDpiAwareness` and the display scale percentage
		// measured in `main` are applied on top of that.
		System.setProperty("sun.java2d.uiScale", "1");
		System.setProperty("sun.java2d.win.uiScaleX", "1");
		System.setProperty("sun.java2d.win.uiScaleY", "1");
		System.setProperty("Log4jContextSelector", BasicContextSelector.class.getName());
		if (isWsl())
			System.setProperty("awt.useSystemAAFontSettings", "on");
		LogUtils.initConsole();
		XmlUtils.setFactoryProperties();
		SystemUtils.fixDpiAwareness();
		JVM_START_UP_MILLIS = currentTimeMillis - SystemUtils.getCurrentProcessHandle().info().startInstant().orElse(Instant.EPOCH).toEpochMilli();
		log = LogManager.getLogger();
	}

    /**
     * Truncated SQL user id. It is set by `init` on the loader thread and passed to the explorer
     * environment by `run`.
     */
    private static String userId = null;
	/**
	 * RMI commands taken from the startup arguments. They are appended to every relaunch command
	 * line until `run(environment)` has executed them and cleared this field.
	 */
	private static String[] rmiCommands = strings.emptyArray();
	/**
	 * Database connection chosen by `showLoginDialogIfNeeded`. It stays `NONE` when neither the
	 * `database.url` property nor the client config yields a connection.
	 */
	private static UrlUserPassword selectedUrlUserPassword = UrlUserPassword.NONE;
	/**
	 * Revision id of the last root config download. A relaunch passes it on as the
	 * `configRevision` property.
	 */
	private static String rootConfigRevisionId = null;

	private Application() {
	}

	/**
	 * Entry point. A `jsonBase64Command` property only creates a shortcut and returns. A
	 * `database.url` property without `client.config.name` hands over to the config management
	 * application. Otherwise `main2` runs, and every exception escaping it ends the process here.
	 */
	public static void main(String[] args) {
		ThreadUtils.registerThread();
		if (!SystemUtils.isReleaseMode(Application.class))
			SystemUtils.fixWslLibraryPath();

		 String jsonBase64Command = System.getProperty("jsonBase64Command");
		 if (jsonBase64Command != null) {
			 try {
				 FewsShortcutUtils.createShortcutFromJsonBase64String(jsonBase64Command);
			 } catch (Exception e) {
	      log.error(e.getMessage());
      }
			 return;
		 }
		setX11WslDisplay();
		// A throwaway window is made displayable only so the display scale percentage can be
		// measured. It is then disposed.
		JWindow window = new JWindow();
		window.addNotify();
		SwingUtils.setDisplayScalingPercentage(WindowUtils.getDisplayScalePercentage(window));
		window.dispose();

		FewsLookAndFeel.init();
		// May open a region chooser in development mode. It then returns empty arguments, which
		// replace the command line arguments.
		args = showDevelopersRegionDirChooser(args);
		if (FewsSqlUtils.getDatabaseUrlProperty() != null && System.getProperty("client.config.name") == null) {
			ConfigManagementApplication.main(args);
			return;
		}
		try {
			try {
				main2(args);
			} catch (RestartInterruption e) {
				// `main2` asked for a new process, for example a different bin dir, a patch, or a
				// rebuilt class list. The replacement is started with the current restart
				// properties, and this process exits only in release mode.
				launchNewInstance(e.getBinDir(), e.getPatch(), new File(System.getProperty("region.home")), true, getRestartProperties(), e.getVmOptions());
        if (SystemUtils.isReleaseMode(Application.class)) {
					FewsInstance.setShutdownListener(null);
					SystemUtils.exit(0);
				}
			}
		} catch (SQLLoginCanceledByUserException | nl.ixvodex.util.Interruption | ThreadDeath ignore) {
			// User cancellations and interruptions end the process with status -1 and show no
			// message.
			FewsInstance.setShutdownListener(null);
			FewsInstance.disposeRunningFile();
			SystemUtils.exit(-1);
		} catch (SQLTimeOutException e) {
			log.error(e);
			// A timeout is reported as a network problem when no network is available, and
			// otherwise with the timeout's own message.
			if (isNetworkAvailable())
				JOptionPane.showMessageDialog(findTopWindow(), ExceptionUtils.getMessage(e), "Direct database connection", JOptionPane.INFORMATION_MESSAGE);
			else
				JOptionPane.showMessageDialog(findTopWindow(), "No network available", "Direct database connection", JOptionPane.INFORMATION_MESSAGE);
			FewsInstance.setShutdownListener(null);
			FewsInstance.disposeRunningFile();
			SystemUtils.exit(-1);
		} catch (Throwable e) {
			// A failed `database.url` connection is checked again by decoding the property. If
			// that decoding throws, the reported error becomes a decryption hint instead of the
			// connection error.
			if (ExceptionUtils.messageContains(e, "Failed to connect to database.url property")) {
				try {
					FewsSqlUtils.getDatabaseUrlProperty(false);
				} catch (Exception e2) {
					e = ConfigFile.NONE.error("Failed to decrypt database.url. " +
						"Don't use the windows lnk properties editor because this will truncate the target to 128 characters");
				}
			}
			log.error(e);
			String message = e.getMessage();
			if (message == null)
				message = "";
			// Puts each sentence on its own line for the dialog. For example, `"Login failed.
			// Retry later"` becomes two lines.
			message = message.replaceAll("\\. ", ".\n");
			String text = "The full message is written to the log file" +
				" and has been copied to the clipboard.\n" +
				"Please use the log message on the clipboard (or log file) for communications with Delft-FEWS Support.\n" +
				"\n";
			final JTextArea textArea = new JTextArea(14, 100);
			textArea.setText(message + "\n\n" + text);
			textArea.setEditable(false);
			JScrollPane scrollPane = new JScrollPane(textArea);
			JOptionPane.showMessageDialog(findTopWindow(), scrollPane, "ERROR!", JOptionPane.ERROR_MESSAGE);
			FewsInstance.setShutdownListener(null);
			FewsInstance.disposeRunningFile();
			SystemUtils.exit(0);
		}
	}

	/**
	 * Only acts on WSL when `DISPLAY` is unset. Outside release mode it just sets the X11 display.
	 * In release mode it first probes for a screen, and if the JVM is headless it starts a new
	 * process with the display set, waits for it and exits.
	 */
	private static void setX11WslDisplay() {
		if (!isWsl())
			return;
		if (SystemUtils.getenv("DISPLAY") != null)
			return;
		if (!SystemUtils.isReleaseMode(FewsShortcutUtils.class)) {
			FewsUtils.setX11WslDisplay();
			return;
		}
		try {
			// Throws `HeadlessException` when no display is reachable. That is the only case that
			// leads to the relaunch below.
			GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		} catch (HeadlessException e) {
			FewsUtils.setX11WslDisplay();
			try {
				File binDir = BaseBuildUtils.getBootBinDir();
				File regionHome = new File(SystemUtils.getProperty("region.home")).getAbsoluteFile();
				File splashJpgFile = getSplashFile(regionHome);
				File exe = BaseBuildUtils.getFewsExecutable(binDir, true, false);
				// Builds the same command line a restart would use, including the restart
				// properties and any RMI commands, so the child process continues with this
				// process's state.
				String[] args = Clasz.strings.join(BaseBuildUtils.getArguments(binDir, exe, "region.home", regionHome, null, null, null,
								FEWS.class, strings.emptyArray(), splashJpgFile, getRestartProperties()),
						rmiCommands);
				log.info("This window is automatically closed when %s is closed\nTo KILL " +
						"FEWS close this window.", regionHome);
				// Blocks until the child process ends. Because the child may itself relaunch,
				// `waitForRunningFile` then keeps this process alive while the region's `running`
				// file is still maintained.
				ThreadUtils.waitFor(SystemUtils.exec(exe, args, null, regionHome,
						LogUtils.getRootLevel() == Level.DEBUG, false, false));
				waitForRunningFile();
			} catch (Exception e2) {
				log.error(e2);
      }
			FewsInstance.setShutdownListener(null);
			// `System.exit` is reached whether or not the child launch succeeded, so a headless
			// process never continues into the normal startup.
			System.exit(0);
		}
	}

	/**
	 * Returns once the `running` file has disappeared or has stopped changing for about 20 s. Each
	 * pass sleeps 10 s, which always outlasts the 5 s timer. So the next pass breaks unless
	 * `lastModified` was non-zero, which means the file existed, and the timer was restarted.
	 */
	private static void waitForRunningFile() {
		Timeout timeout = Timeout.start(20000);
		Timeout timeout5s = Timeout.start(5000);
		File runningFile = new File(System.getProperty("region.home"), "running");
		long runningLastModified = runningFile.lastModified();
		// keep waiting as long as the running file exists and keeps being touched
		while (timeout.isTimeLeft()) {
			if (!timeout5s.isTimeLeft())
				break;
			ThreadUtils.sleep(10000);
			long newLastModified = runningFile.lastModified();
			if (newLastModified != 0)
				timeout5s = Timeout.start(5000);
			if (runningLastModified == newLastModified)
				continue;
			runningLastModified = newLastModified;
			// A changed modification time counts as activity and restarts the 20 s window. Two
			// passes of 10 s without any change use it up.
			timeout = Timeout.start(20000);
		}
	}

	/**
	 * Startup sequence on the main thread. The order matters: region validation and splash first,
	 * then single instance checks, logging, temp dirs, the login and root config, and finally
	 * `FewsInstance.init`. Each step depends on the ones before it, and the explorer itself is
	 * loaded on a separate thread.
	 */
	private static void main2(String[] args) throws Exception {
		// The manifest comes from the patch jar when one is loaded, and otherwise from the main
		// jar in the loaded bin dir.
		App.setManifestJarFile(ObjectUtils.defaultIfNull(SystemUtils.getPatchJar(), BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir())));
		// `oldPID` is only set on relaunches, through `getRestartProperties`.
		boolean restarted = System.getProperty("oldPID") != null;
		if (SystemUtils.isPatched())
			log.info("Patch loaded");
		else if (restarted)
			log.info("Restarted");
		else
			log.info("Boot from " + BaseBuildUtils.getBootBinDir() + " " + App.getManifest());

		String clientConfigName = SystemUtils.getProperty("client.config.name");
		// Normalizes the property. A name without the `.xml` suffix gets one, which
		// `getClientConfigFile` then requires to end in `clientConfig.xml`.
		if (clientConfigName != null && !endsWithIgnoreCase(clientConfigName, ".xml"))
			System.setProperty("client.config.name", clientConfigName + ".xml");
		String regionHomeProperty = SystemUtils.getProperty("region.home");
		// Because `&&` binds tighter than `||`, this fails when `region.home` is missing. It also
		// fails when `region.home` is the boot bin dir's parent and that directory holds no client
		// config.
		if (regionHomeProperty == null || new File(regionHomeProperty).equals(BaseBuildUtils.getBootBinDir().getParentFile()) && getClientConfigFile(new File(regionHomeProperty)) == null)
			throw ConfigFile.NONE.error("Please run %s to create a new FEWS launcher", getShortcutsExe());

		final File regionHomeDir = FewsUtils.validateRegionDir();
		// The foreground window is captured before the splash appears. Focus can then be handed
		// back to another application after an old instance has been killed.
		HWND nonFewsForegroundHwnd = getNonFewsForegroundWindowHandle();
		LoggingSplashScreen loggingSplashScreen = new LoggingSplashScreen(getSplashFile(regionHomeDir), regionHomeDir.getName());
		App.setMainWindow(loggingSplashScreen);
		loggingSplashScreen.setVisible(true);

		// The old instance is killed unless the property is exactly `"false"`.
		// `getRestartProperties` sets that value on a first WSL relaunch.
		if (!"false".equals(SystemUtils.getProperty("kill.old.instance")))
			FewsUtils.killOldFewsInstance();
		if (nonFewsForegroundHwnd != null)
			User32.INSTANCE.SetForegroundWindow(nonFewsForegroundHwnd);
		rmiCommands = ExplorerRmiService.extractRmiCommands(args);
		// Must come after the RMI commands are extracted: the single instance check receives them
		// as well.
		FewsInstance.ensureSingleInstance(regionHomeDir, rmiCommands);
		if (BaseBuildUtils.isDelftFewsConsoleExeUsed())
			System.setProperty("log.debug", "true");
		initLogging(restarted, regionHomeDir);
		// The splash screen is attached as a log appender only after `initLogging` has configured
		// logging.
		loggingSplashScreen.addAppender();

		LogUtils.logAndDeleteJvmErrorFileWhenExists(log, new File(regionHomeDir, "jvm-error.txt"));
		FewsUtils.excludeLoggingForCertainThirdPartyClasses();

		BaseBuildUtils.validateLibraryPath();

		FileUtils.ensureDirExists(new File(regionHomeDir,"temp/cache"));
		File tempDir = TempDirUtils.getTempDir(regionHomeDir);
		SystemUtils.initTempDir(tempDir);
		// The temp dir also becomes the working directory, so relative paths used later resolve
		// inside it. The temp dir is cleaned right afterwards.
		SystemUtils.setCurrentDirectory(tempDir);
		TempDirUtils.cleanTempDir(SystemUtils.getTempDir(), false);

		// On a fresh release start under Windows, an outdated `launcher.lst` triggers a relaunch
		// from the boot bin dir with a 512 MB heap. `main` handles that relaunch.
		if (SystemUtils.isReleaseMode(Application.class) && IS_MS_WINDOWS && !restarted && !BaseBuildUtils.isClassArchiveFileValid(new File(regionHomeDir,"temp/cache/launcher.lst"), BaseBuildUtils.getBootBinDir(), null))
			throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, "-Xmx512m");
		System.setProperty("nj22.cache", SystemUtils.getTempDir() + "/.unidata/cache");
		System.setProperty("nj22.cachePolicy", "true");
		// The netCDF/GRIB disk cache is pointed at the temp dir and always used, so index files
		// are written there and not beside the data files.
		DiskCache2 diskDache2 = DiskCache2.getDefault();
		diskDache2.setAlwaysUseCache(true);
		GribIndexCache.setDiskCache2(diskDache2);

		TrustStoreHandler.initOnlyTrustedHostNames();

		UrlUserPassword[] databaseUrlsUsersPasswords = getDatabaseUrlsUsersPasswords(regionHomeDir);
		// Picks the connection from the candidates. With no candidates, `selectedUrlUserPassword`
		// stays `NONE`.
		showLoginDialogIfNeeded(databaseUrlsUsersPasswords);

		// The http warning, the root config refresh and the build switch run only without a loaded
		// patch.
		if (SystemUtils.isUnpatched()) {
			if (selectedUrlUserPassword != UrlUserPassword.NONE &&
			    selectedUrlUserPassword.getUrl().contains("http://") &&
			    JOptionPane.showConfirmDialog(App.getMainWindow(), "A http database connection instead of a secure https connection is used\nDo you want to continue?", "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
				throw new CanceledByUserInterruption();
			// Receives the available builds from the callback inside `updateRootConfig`. It stays
			// empty when no root config was downloaded.
			AtomicReference<BaseBuild[]> availableBuilds = new AtomicReference<>(BaseBuild.clasz.emptyArray());
			XManifest rootConfigPatchManifest = updateRootConfigShowLoginDialogAgainIfNeeded(regionHomeDir, databaseUrlsUsersPasswords, availableBuilds::set);
			BaseBuildUtils.switchAndDownloadBuildWithUserInteraction(regionHomeDir, selectedUrlUserPassword, RootConfigUtils.getJvmOptions(regionHomeDir), rootConfigPatchManifest, availableBuilds.get(), true);
		}

		preventTwoTimesInvalidCertificateWarning();
		final Thread mainThread = Thread.currentThread();
		// A shutdown started on another thread stops the main thread, allowing up to 15 s. A
		// shutdown on the main thread itself leaves it alone.
		FewsInstance.setShutdownListener(dispose -> {
			if (Thread.currentThread() != mainThread)
				ThreadUtils.stop(Timeout.start(15000), mainThread);
		});
		// `selectSynchProfile` is passed as the callback for choosing a synchronization profile.
		// The `configRevision` property comes from a previous relaunch, if there was one.
		FewsInstance.init(regionHomeDir, false, false, Application::selectSynchProfile, rmiCommands, selectedUrlUserPassword, System.getProperty("configRevision"));
		FewsGuiUtil.initHelpFile();
		App.setProduct("FEWS " + FewsInstance.getClientType());
		FileUtils.setSpeedMonitor(new SpeedMonitor(10000));
		ErrorDisplayer.init();
		// Loading and showing the explorer run on their own thread, so `main2` returns after
		// starting it.
		ThreadUtils.newThread(Application::loadFewsRunnable, "_Load Fews").start();
	}

	/**
	 * Returns the foreground window only if it belongs neither to this process nor to the previous
	 * instance. Otherwise it returns null, and no foreground switch happens.
	 */
	private static HWND getNonFewsForegroundWindowHandle() {
		if (!IS_MS_WINDOWS)
			return null;
    HWND foregroundWindowHandle = User32.INSTANCE.GetForegroundWindow();
    if (foregroundWindowHandle == null)
      return null;
    IntByReference foregroundProcessId = new IntByReference();
    User32.INSTANCE.GetWindowThreadProcessId(foregroundWindowHandle, foregroundProcessId);
    if (SystemUtils.getCurrentProcessHandle().pid() == foregroundProcessId.getValue())
      return null;
    // `oldPID` has the form `pid_startMillis`, and only the part before `_` is compared. The
    // default `"0_0"` gives pid 0, which matches no real window owner.
    String oldPidString = System.getProperty("oldPID", "0_0");
    long oldPid = Long.parseLong(Objects.requireNonNull(TextUtils.leftFrom(oldPidString, '_')));
    if (foregroundProcessId.getValue() == oldPid)
      return null;
    return foregroundWindowHandle;
	}

	/**
	 * Applies only to a relaunch that carries both `configRevision` and the same `database.id` as
	 * the selected connection. The host of a `jdbc:vjdbc:servlet:` URL is then added to the always
	 * trusted host names.
	 */
	private static void preventTwoTimesInvalidCertificateWarning() {
		if (selectedUrlUserPassword == UrlUserPassword.NONE)
			return;
    if (System.getProperty("configRevision") == null)
			return;
		if (!TextUtils.equals(System.getProperty("database.id"), selectedUrlUserPassword.getLabel()))
			return;
		if (!selectedUrlUserPassword.getUrl().startsWith("jdbc:vjdbc:servlet:"))
			return;
		try {
			// Removing the `jdbc:vjdbc:servlet:` prefix leaves an ordinary URL, whose host is
			// extracted.
			String databaseHost = new URL(selectedUrlUserPassword.getUrl().substring("jdbc:vjdbc:servlet:".length())).getHost();
			TrustStoreHandler.addAlwaysTrustedHostName(databaseHost);
		}
		catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * Reads the log level and the debug flag from the client config. Parse failures are only
	 * logged at debug level, so the defaults (level 1, no debug) apply instead of stopping
	 * startup.
	 */
	private static void initLogging(boolean restarted, File regionHomeDir) {
		AtomicInteger level = new AtomicInteger(1);
    AtomicBoolean debug = new AtomicBoolean(false);
		File clientConfigFile = null;
		try {
			clientConfigFile = getClientConfigFile(regionHomeDir);
			RootConfigUtils.tryParseLogConfig(clientConfigFile, level::set, debug::set);
		} catch(Exception e) {
			log.debug(e);
		}
		if (debug.get())
			LogUtils.setRootLevel(Level.DEBUG);
		LogUtils.init(new File(regionHomeDir, "log.txt"), level.get(), restarted, BaseBuildUtils.isDelftFewsConsoleExeUsed());
	}

	/**
	 * Starts a new process from `binDir`, optionally with a patch, and waits for it to exit. Class
	 * data sharing options are chosen from the cached `.jsa` and `.lst` files in `temp/cache`.
	 */
	private static void launchNewInstance(File binDir, File patch, File regionHomeDir, boolean cds,
	                                      LinkedHashMap<String, String> restartProperties, String... vmOptions) throws Exception {
		if (patch == null)
			log.info("Reboot from " + binDir + " " + BaseBuildUtils.getBaseBuildManifest(binDir));
		else
			log.info("Restart with patch " + SystemUtils.getManifest(patch) + " and base build " + binDir + " " + BaseBuildUtils.getBaseBuildManifest(binDir));

		// With class list dumping enabled, this writes the build text that goes with the launcher
		// class list, so later validity checks can compare against it.
		if (BaseBuildUtils.isDumpClassListEnabled() && SystemUtils.isUnpatched()) {
			FileUtils.writeText(new File(regionHomeDir, "temp/cache/launcher.lst.build"), BaseBuildUtils.getClassArchiveFileBuildText(BaseBuildUtils.getBootBinDir(), null));
		}
		File exe = BaseBuildUtils.getFewsExecutable(binDir, BaseBuildUtils.isDelftFewsConsoleExeUsed(), patch != null);
		BaseBuildUtils.writeExeUsedByRegionHomeFile(exe, regionHomeDir);

		// A patched start uses the `explorer` cache files, and an unpatched start uses the
		// `launcher` cache files.
		String cacheName = patch == null ? "launcher" : "explorer";
		boolean createClassArchiveFile = BaseBuildUtils.isClassArchiveFileValid(new File(regionHomeDir,"temp/cache/" + cacheName + ".jsa"), binDir, patch);
		boolean createClassListFile = BaseBuildUtils.isClassArchiveFileValid(new File(regionHomeDir,"temp/cache/" + cacheName + ".lst"), binDir, patch);
		// A valid `.jsa` is passed as the shared archive. The `.lst` name is passed only when
		// neither file is valid. With `cds` false, neither option is passed.
		String sharedArchiveOptions = !cds || !createClassArchiveFile ? null : cacheName + ".jsa";
		String auditerOptions = !cds || createClassArchiveFile || createClassListFile ? null : cacheName + ".lst";
    String[] parameters = Clasz.strings.join(BaseBuildUtils.getArguments(binDir, exe, "region.home", regionHomeDir,
            patch, sharedArchiveOptions, auditerOptions, FEWS.class, vmOptions, null, restartProperties), rmiCommands);
		String[] envp = getEnvp(binDir);
		LogUtils.initConsole();
		boolean releaseMode = SystemUtils.isReleaseMode(Application.class);
		if (!releaseMode)
			UserSettings.clearSettings();
		// The child runs in `temp/session`, and its console output follows the debug setting.
		// Outside release mode the second flag passed to `exec` is set. This process blocks until
		// the child ends.
		ThreadUtils.waitFor(SystemUtils.exec(exe, parameters, envp, FileUtils.ensureDirExists(new File(regionHomeDir, "temp/session")), LogUtils.getRootLevel() == Level.DEBUG, !releaseMode, false));
	}

	/**
	 * Collects the system properties a relaunched process needs, in insertion order. This includes
	 * the identity of this process, the chosen database label, the root config revision and the
	 * start time.
	 */
	private static LinkedHashMap<String, String> getRestartProperties() {
		LinkedHashMap<String, String> properties = new LinkedHashMap<>();
		ProcessHandle currentProcessHandle = SystemUtils.getCurrentProcessHandle();
		// Identifies this process as `pid_startMillis`. For example, pid 4321 with an unknown
		// start time gives `"4321_0"`.
		extend(properties, "oldPID", currentProcessHandle.pid() + "_" + currentProcessHandle.info().startInstant().orElse(Instant.EPOCH).toEpochMilli());
		// Only on the first relaunch under WSL does the child skip killing the old instance.
		if (System.getProperty("oldPID") == null && SystemUtils.isWsl())
			extend(properties, "kill.old.instance", "false");
		BaseBuildUtils.copyPropertyIfExists("log.debug", properties);
		BaseBuildUtils.copyPropertyIfExists("autoRollingBarrel", properties);
		BaseBuildUtils.copyPropertyIfExists("database.upgrade.disabled", properties);
		BaseBuildUtils.copyPropertyIfExists("parentRegionHome", properties);
		BaseBuildUtils.copyPropertyIfExists("FEWS_USER_GROUPS_FOR_CURRENT_USER", properties);
		if (IS_MS_WINDOWS)
			extend(properties, "java.locale.providers", "SPI,JRE");
		if (selectedUrlUserPassword != UrlUserPassword.NONE)
			extend(properties, "database.id", selectedUrlUserPassword.getLabel());
		if (rootConfigRevisionId != null)
			extend(properties, "configRevision", rootConfigRevisionId);
		// Passes on the start time, so load times in the child are measured from the original
		// start.
		extend(properties, "start.time", Long.toString(getApplicationStartTime()));
		BaseBuildUtils.copyPropertyIfExists("client.config.name", properties);
		BaseBuildUtils.copyDatabaseUrlProperty(properties);
		return properties;
	}

	private static File getSplashFile(File regionHomeDir) {
		// The order of `listFiles` is unspecified, so with several matching files the choice among
		// them is arbitrary. `listFiles` returns null for an unreadable directory.
		File[] splashFiles = regionHomeDir.listFiles((dir, name) -> endsWithIgnoreCase(name, "splash.jpg"));
		if (splashFiles != null && splashFiles.length > 0)
			return splashFiles[0];
		return new File(BaseBuildUtils.getBootBinDir(), "fews-splash.jpg");
	}

	/**
	 * On Linux, the bin dir's native library directory is put at the front of `LD_LIBRARY_PATH`
	 * unless it is already there. In every other case no extra environment entry is passed.
	 */
	private static String[] getEnvp(File binDir) {
		if (!IS_LINUX)
			return strings.emptyArray();
		String ldLibraryPath = SystemUtils.getenv("LD_LIBRARY_PATH");
		if (ldLibraryPath == null)
			return strings.emptyArray();
		if (ldLibraryPath.startsWith(BaseBuildUtils.getNativeLibraryDir(binDir).getPath()))
			return strings.emptyArray();
		return new String[]{"LD_LIBRARY_PATH=" + BaseBuildUtils.getNativeLibraryDir(binDir) + ":" + ldLibraryPath};
	}

	/**
	 * Refreshes the root config and then checks whether the refresh changed the list of database
	 * connections. If it did, the login dialog is shown again, and the loop repeats until the list
	 * or the chosen URL stays the same.
	 */
	private static XManifest updateRootConfigShowLoginDialogAgainIfNeeded(File regionHomeDir, UrlUserPassword[] databaseUrlsUsersPasswords, Consumer<BaseBuild[], Error> availableBuildsConsumer) throws Exception {
		AtomicBoolean rootFilesChanged = new AtomicBoolean();
		UrlUserPassword[] databaseUrlsUsersPasswordsAtStart = databaseUrlsUsersPasswords;
		for (;;) {
			// The callback sets `rootFilesChanged` when the refresh reports changed files. Nothing
			// in this loop resets the flag, so after one change every further pass also re-reads
			// the connection list.
			XManifest patchManifest = updateRootConfig(regionHomeDir, selectedUrlUserPassword, () -> rootFilesChanged.set(true), availableBuildsConsumer);
			if (!rootFilesChanged.get())
				return patchManifest;
			databaseUrlsUsersPasswords = getDatabaseUrlsUsersPasswords(regionHomeDir);
			if (Arrays.equals(databaseUrlsUsersPasswordsAtStart, databaseUrlsUsersPasswords))
				return patchManifest;
			String databaseUrlForPreviousLoginDialog = selectedUrlUserPassword.getUrl();
			// Clearing `database.id` stops `showLoginDialogIfNeeded` from silently choosing the
			// old label again. With two or more connections the user chooses again.
			System.clearProperty("database.id");
			showLoginDialogIfNeeded(databaseUrlsUsersPasswords);
			databaseUrlsUsersPasswordsAtStart = databaseUrlsUsersPasswords;
			// Choosing the same URL as before ends the loop, and the root config just downloaded
			// stays in use.
			if (TextUtils.equals(databaseUrlForPreviousLoginDialog, selectedUrlUserPassword.getUrl()))
				return patchManifest;
		}
	}

	/**
	 * Downloads the root config through the selected connection and returns the patch manifest
	 * found there. It returns null for no connection, for RMI connections, for an unreachable
	 * database that is configured for synchronization, and when the user continues after a failed
	 * download.
	 */
	private static XManifest updateRootConfig(File regionHomeDir, UrlUserPassword selectedUrlUserPassword, nl.ixvodex.util.function.Runnable<Error> rootFilesChangedCallback, Consumer<BaseBuild[], Error> availableBuildsConsumer) throws Exception {
		if (selectedUrlUserPassword == UrlUserPassword.NONE)
			return null;
		if (selectedUrlUserPassword.getUrl().startsWith("jdbc:vjdbc:rmi"))
			return null;
		File clientConfigFile = ObjectUtils.requireNonNull(getClientConfigFile(regionHomeDir), ConfigFile.NONE.message("No client config file found in %s", regionHomeDir));
		log.info("Update root config");
		// Cleared first, so a failed or skipped download never leaves an old revision id behind
		// for `getRestartProperties`.
		rootConfigRevisionId = null;
		try (ExtendedDataSource dataSource = DataSourceCastorUtils.createDataSource(ClientType.OC.getName(), 1, false, true,
						new FewsTableModificationTimes(), new FewsRemoteDatabaseServerTime(), true, new FewsSqlPreprocessor(), null, ConfigFile.NONE, selectedUrlUserPassword, false)) {
			try {
				dataSource.testConnection();
			} catch (SQLLoginCanceledByUserException e) {
				// A cancelled login is rethrown so `main` ends quietly. Other connection failures
				// are tolerated only if the client config uses synchronization for this
				// connection's label.
				throw e;
			} catch (Exception e) {
				if (!clientConfigFile.exists())
					throw e;
				if (!parse(clientConfigFile, reader ->
				                DataSourceCastorUtils.isConnectionUsingSynchronization(new ResolveEnvXMLStreamReaderWrapper(reader), selectedUrlUserPassword.getLabel())
				                ))
					throw e;
				log.info("Can not connect to %s", selectedUrlUserPassword);
				// Returning null here lets startup continue offline with the existing root config
				// files.
				return null;
			}
			RootConfig rootConfig = new RootConfig(dataSource, regionHomeDir, clientConfigFile.getName(), ClientType.OC, true);
			try {
				rootConfig.run();
				rootConfig.updateRootConfig();
				if (rootConfig.isFileChanged())
					rootFilesChangedCallback.run();
				rootConfigRevisionId = rootConfig.getRevisionId();
				availableBuildsConsumer.accept(new BaseBuildFileSetsTable(dataSource).getAvailableBuilds());
				return rootConfig.getPatchManifest();
			} catch (Exception e) {
				if (!clientConfigFile.exists())
					throw e;
				// After a download failure the user may continue without a root config update.
				// Answering no ends startup with a cancellation.
				if (JOptionPane.showConfirmDialog(App.getMainWindow(), String.format("%s%nRoot config files will NOT be downloaded%nDo you want to continue for testing purposes?", e.getMessage()), "Failed to download root config", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
					throw new CanceledByUserInterruption();
				return null;
			}
		}
	}

	/**
	 * Chooses the connection: nothing to do with no candidates, automatic with one, the entry
	 * whose label equals `database.id` if present, and otherwise the user's choice in the login
	 * dialog. Cancelling the dialog throws `CanceledByUserInterruption`.
	 */
	private static void showLoginDialogIfNeeded(UrlUserPassword[] databaseUrlsUsersPasswords) throws Exception {
		if (databaseUrlsUsersPasswords.length == 0)
			return;
		if (databaseUrlsUsersPasswords.length == 1) {
			selectedUrlUserPassword = databaseUrlsUsersPasswords[0];
			return;
		}
		String selectDatabase = System.getProperty("database.id");
		UrlUserPassword selectUrlUserPassword = ObjectArrayUtils.getFirst(databaseUrlsUsersPasswords, u -> u.getLabel().equals(selectDatabase));
		if (selectUrlUserPassword != null) {
			selectedUrlUserPassword = selectUrlUserPassword;
			return;
		}
		LoginDialog loginDialog = new LoginDialog(databaseUrlsUsersPasswords);
		loginDialog.pack();
		WindowUtils.centerToScreen(loginDialog);
		loginDialog.setVisible(true);
		if (loginDialog.isCanceled())
			throw new CanceledByUserInterruption();
		else
			selectedUrlUserPassword = loginDialog.getSelectedConnection();
	}

	/**
	 * Builds the candidate connections. The `database.url` property comes first, or the client
	 * config entry with the same URL when there is one, followed by the other client config
	 * entries. Without a client config the result is just the property, or empty.
	 */
	private static UrlUserPassword[] getDatabaseUrlsUsersPasswords(File regionHomeDir) throws Exception {
		String databaseUrlProperty = FewsSqlUtils.getDatabaseUrlProperty();
		File clientConfigFile = getClientConfigFile(regionHomeDir);
		UrlUserPassword databaseUrlPropertySingle = databaseUrlProperty == null ? UrlUserPassword.NONE : parse(databaseUrlProperty).withLabel("database.url property");
		if (clientConfigFile == null || !clientConfigFile.exists())
			return databaseUrlPropertySingle == UrlUserPassword.NONE ? UrlUserPassword.clasz.<UrlUserPassword>emptyArray() : new UrlUserPassword[]{databaseUrlPropertySingle};
		var databaseUrlsUsersPasswords = parse(clientConfigFile, reader ->
						DataSourceCastorUtils.parseDatabaseUrlUserPasswords(new ResolveEnvXMLStreamReaderWrapper(reader), toConfigFile(clientConfigFile)));
		overruleClientConfigCredentialsWithShortcutCredentials(databaseUrlsUsersPasswords, databaseUrlPropertySingle);
		// URLs are matched while ignoring differences between slashes and colons. Because
		// `overrule...` has already replaced the matching entry, this finds that entry, which
		// keeps its client config label.
		UrlUserPassword databaseUrlPropertyOrClientConfig = defaultIfNull(ObjectArrayUtils.getFirst(databaseUrlsUsersPasswords, u -> u.urlEqualsIgnoreDifferenceBetweenSlashesAndColons(databaseUrlPropertySingle)), databaseUrlPropertySingle);
		ArrayBuilder<UrlUserPassword> builder = UrlUserPassword.clasz.newArrayBuilder();
		if (databaseUrlPropertyOrClientConfig != UrlUserPassword.NONE)
			builder.add(databaseUrlPropertyOrClientConfig);
		// Compares by identity, so only the entry that was put first is skipped. An equal but
		// distinct entry is still added.
		forEachWhere(databaseUrlsUsersPasswords, u -> u != databaseUrlPropertyOrClientConfig, builder::add);
		return builder.build();
	}

	/**
	 * Replaces each client config entry whose URL matches the `database.url` property with the
	 * property's connection, keeping the client config label. It does this in place in the passed
	 * array.
	 */
	private static void overruleClientConfigCredentialsWithShortcutCredentials(UrlUserPassword[] clientConfigUrlsUsersPasswords, UrlUserPassword databaseUrlPropertySingle) {
		if (databaseUrlPropertySingle == UrlUserPassword.NONE)
			return;
		for (int i = 0; i < clientConfigUrlsUsersPasswords.length; i++) {
			UrlUserPassword clientConfigUrlUserPassword = clientConfigUrlsUsersPasswords[i];
			if (clientConfigUrlUserPassword.urlEqualsIgnoreDifferenceBetweenSlashesAndColons(databaseUrlPropertySingle)) {
				clientConfigUrlsUsersPasswords[i] = databaseUrlPropertySingle.withLabel(clientConfigUrlUserPassword.getLabel());
				// When only the client config holds credentials, it stores them once as user and
				// password on two lines. They are protected by `protectUserSecret` and written to
				// a file in the user's home, named by the SHA-256 hex of the URL.
				if (databaseUrlPropertySingle.getUserPassword() == UserPassword.NONE && clientConfigUrlUserPassword.getUserPassword() != UserPassword.NONE) {
					try {
						File credentialsFile = new File(System.getProperty("user.home"), ".fews/secrets/" + ChecksumUtils.toSha256BinHex(clientConfigUrlUserPassword.getUrl()));
						if (!credentialsFile.exists()) {
							FileUtils.ensureDirExists(credentialsFile.getParent());
							FileUtils.writeBytes(credentialsFile, SystemUtils.protectUserSecret((clientConfigUrlUserPassword.getUser() + "\n" + clientConfigUrlUserPassword.getPassword()).getBytes(UTF_8)));
						}
					} catch (IOException e) {
						log.warn(e);
					}
				}
			}
		}
	}

	/**
	 * The `client.config.name` property wins and must end in `clientConfig.xml`. Otherwise the
	 * single matching root config file in the region dir is returned, or null when
	 * `getSingleRootConfigFile` finds none.
	 */
	private static File getClientConfigFile(File regionHomeDir) throws Exception {
		String clientConfigNameProperty = System.getProperty("client.config.name");
		if (clientConfigNameProperty != null) {
			if (!endsWithIgnoreCase(clientConfigNameProperty, "clientConfig.xml"))
				throw new Exception(String.format("-Dclient.config.name=%s, name should match *clientConfig.xml", clientConfigNameProperty));
			return new File(regionHomeDir, clientConfigNameProperty);
		}
		File[] regionFiles = FileUtils.listFiles(regionHomeDir);
		return RootConfigUtils.getSingleRootConfigFile(regionFiles, "clientConfig.xml");
	}

	/**
	 * Development mode only, and only when `region.home` is unset. It shows a chooser until the
	 * user picks a region dir or a shortcut, and returns empty arguments so the original ones are
	 * dropped.
	 */
	private static String[] showDevelopersRegionDirChooser(String[] args) {
		if (System.getProperty("region.home") != null)
			return args;
		if (isReleaseMode(Application.class))
			return args;
		File[] regionHomeDirs = FewsGuiUtil.getRegionDirParents(args);
		File selectedRegionHomeDirOrShortCut;
		for (;;) {
			RegionDirChooser regionDirChooser = new RegionDirChooser(regionHomeDirs);
			regionDirChooser.setVisible(true);
			selectedRegionHomeDirOrShortCut = regionDirChooser.getSelected();
			regionDirChooser.dispose();
			if (selectedRegionHomeDirOrShortCut == null)
				throw new CanceledByUserInterruption();
			// The `Create New Shortcut...` entry runs the shortcut tool and then shows the chooser
			// again. Any error other than an interruption is shown and the loop continues.
			if (!selectedRegionHomeDirOrShortCut.getName().equals("Create New Shortcut..."))
				break;
			try {
				FewsShortcutUtils.runWithoutExit(strings.emptyArray());
			} catch (nl.ixvodex.util.Interruption | ThreadDeath e) {
				throw e;
			} catch (Throwable e) {
				JOptionPane.showMessageDialog(App.getMainWindow(), getMessage(e));
			}
		}
		// A directory becomes `region.home` directly. Any other selection is treated as a shortcut
		// file, and its properties are applied instead.
		if (selectedRegionHomeDirOrShortCut.isDirectory())
			System.setProperty("region.home", selectedRegionHomeDirOrShortCut.getPath());
		else
			FewsShortcutUtils.putLnkProperties(selectedRegionHomeDirOrShortCut);
		// The time spent in the chooser is excluded from the startup time reported later.
		resetApplicationStartTime();
		return strings.emptyArray();
	}

    /**
     * Callback for `FewsInstance.init`. A single profile is used without a dialog. Otherwise the
     * dialog is made 50 px wider, clipped to the work area, and its choice is returned, or
     * `SynchProfile.NONE` when nothing is selected.
     */
    private static SynchProfile selectSynchProfile(SynchProfileComplexType[] synchProfileCastors) {
        assert synchProfileCastors.length > 0;
        if (synchProfileCastors.length == 1)
			return SynchProfileCastorUtils.createFromCastor(synchProfileCastors[0], false);
        SynchProfilesDialog synchProfilesDialog = new SynchProfilesDialog(synchProfileCastors);
        synchProfilesDialog.pack();
        WindowUtils.centerToScreen(synchProfilesDialog);
        Rectangle rectangle = synchProfilesDialog.getBounds();
        rectangle.setSize(rectangle.width + 50, rectangle.height);
        synchProfilesDialog.setBounds(WindowUtils.getWorkArea(synchProfilesDialog).intersection(rectangle));
        synchProfilesDialog.collapseProfileEditor();
        synchProfilesDialog.pack();
        synchProfilesDialog.setVisible(true);
        if (synchProfilesDialog.isCanceled())
            throw new CanceledByUserInterruption();
		// Resets the start time so the time the user spends in the dialog is not counted as load
		// time.
		resetApplicationStartTime();
		SynchProfileComplexType synchProfileComplexType = synchProfilesDialog.getSelectedProfile();
		if (synchProfileComplexType == null)
			return SynchProfile.NONE;
		return SynchProfileCastorUtils.createFromCastor(synchProfileComplexType, false);
    }

	private static void loadFewsRunnable() {
		init();
		run();
	}
	/**
	 * Uses `start.time` when it is set by a relaunch or by a reset after a dialog, and otherwise
	 * the process start instant. It returns 0 when that instant is unknown.
	 */
	static long getApplicationStartTime() {
		String startTimeProperty = System.getProperty("start.time");
		if (startTimeProperty != null)
			return parseLong(startTimeProperty);
		return SystemUtils.getCurrentProcessHandle().info().startInstant().orElse(Instant.EPOCH).toEpochMilli();
	}

	private static void resetApplicationStartTime() {
		System.setProperty("start.time", Long.toString(System.currentTimeMillis()));
	}

	/**
	 * Runs on the loader thread. It creates the explorer environment, publishes it through
	 * `FewsInstance`, and hands window creation to the event dispatch thread.
	 */
	private static void run() {
		ToolTipManager.sharedInstance().setDismissDelay(100000);
		JButtonPanel.setApplyText(Messages.get("Global.Apply"));
		JButtonPanel.setCloseText(Messages.get("Global.Close"));
		JButtonPanel.setHelpText(Messages.get("Global.Help"));
		JButtonPanel.setSaveText(Messages.get("Global.Save"));

		final FewsExplorerEnvironment environment;
		try {
			environment = new FewsExplorerEnvironment(userId, FewsInstance.getClientType(), FewsInstance.getDataStore(), FewsInstance.getSynchronizer());
			FewsInstance.setEnvironment(environment);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		String language = get("LANGUAGE", "EN");
		if (IS_MS_WINDOWS) {
			// For a Thai `LANGUAGE` setting on Windows, all fonts are switched to Tahoma.
			if (Set.of("th", "TH").contains(language)) {
				SwingUtils.setAllFonts("Tahoma");
			}
		}
		EventQueue.invokeLater(() -> run(environment));
		ThreadUtils.sleep();
	}

	/**
	 * Replaces the splash screen with the explorer as the main window. It then finishes startup:
	 * load times are logged, the user is offered to load the archived config and local data store,
	 * and pending RMI commands are executed.
	 */
	private static void run(FewsExplorerEnvironment environment) {
		assert ThreadUtils.isEventDispatchThread();
		FewsExplorer fewsExplorer;
		try {
			fewsExplorer = new FewsExplorer(environment);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Window mainWindow = App.getMainWindow();
		// The new main window is set before the splash is disposed, so `App.getMainWindow()`
		// always refers to a live window.
		App.setMainWindow(fewsExplorer);
		if (mainWindow != null)
			mainWindow.dispose();

		fewsExplorer.setVisible(true);
		fewsExplorer.requestFocus();
		log.info("Application.Startup.Finished: %s %s", Messages.get("ApplicationEventType.3"), loadTimes(fewsExplorer));
		ErrorDisplayer.setContinueAllowed(true);

		environment.askUserToLoadLatestArchivedConfig();
		environment.askUserToLoadLatestLocalDataStore();

		environment.executeRmiCommands(rmiCommands);
		// Cleared after executing, so a later relaunch does not pass the same commands again.
		rmiCommands = strings.emptyArray();

		System.setProperty("startupFinished", "true");
		FewsInstance.shutdownAheadClassLoader();

		if (BaseBuildUtils.isDumpClassListEnabled())
			AheadClassLoader.saveClassList(new File(FewsInstance.getCacheDir(), "startup.cls" ), BaseBuildUtils.getClasses( FewsInstance.getRegionDir(), "explorer.lst" ));
	}

	/**
	 * Returns a summary like `(total;part time;...;cpu N%)`. CPU is process CPU time divided by
	 * elapsed time. For example, 30 s of CPU over 20 s gives 150%, which can exceed 100 on several
	 * cores.
	 */
	private static String loadTimes(FewsExplorer fewsExplorer) {
		Box<String, Long>[] loadTimes = fewsExplorer.getExplorerPluginLauncher().getLoadTimes();
		List<String> loadTimeStrings = new ArrayList<>();
		addLoadTime("Startup Java Runtime", JVM_START_UP_MILLIS, loadTimeStrings);
		addLoadTime("Acquire region home lock", FewsInstance.getAcquireRegionHomeLockNanos() / 1000000, loadTimeStrings);
		ExtendedDataSource dataSource = FewsInstance.getDataSource();
		addLoadTime(String.format("Connecting to %s database", dataSource.getLocal().getDatabaseTypeName()), FewsInstance.getOpenLocalDatabaseTimeSpend(), loadTimeStrings);
		addLoadTime(String.format("Update %s database schema", dataSource.getLocal().getDatabaseTypeName()), FewsInstance.getUpdateSchemaTimeSpend(), loadTimeStrings);
		if (!dataSource.isEmbedded())
			addLoadTime("Connecting to database server", dataSource.getConnectingToServerNanos() / 1000000, loadTimeStrings);
		DataStore dataStore = FewsInstance.getDataStore();
		addLoadTime(format("Scan %d config files", dataStore.getConfig().getFileCount()), dataStore.getConfig().getInitialRefreshNanos() / 1000000, loadTimeStrings);
		addLoadTime("Unmarshall region config", fewsExplorer.getRegionConfig().getUnmarshalNanos() / 1000000, loadTimeStrings);
		addLoadTime("Unmarshall display groups", DisplayGroups.getLastUnmarshalNanos() / 1000000, loadTimeStrings);
		for (Box<String, Long> loadTime : loadTimes)
			addLoadTime(loadTime.getObject0(), loadTime.getObject1() / 1000000, loadTimeStrings);
		OperatingSystemMXBean mxBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		// At least 1 ms, so the CPU percentage never divides by zero.
		long javaStartupTime = Math.max(1, System.currentTimeMillis() - getApplicationStartTime());
		return "(" + formatTimeSpanMillis(javaStartupTime) + ";" + join(loadTimeStrings, ';') + ";cpu " + round((double) mxBean.getProcessCpuTime() / (javaStartupTime * 1000000L) * 100.0) + "%)";
	}

	/**
	 * Parts under 500 ms are left out of the summary, so only noticeable steps are listed.
	 */
	private static void addLoadTime(String className, long loadTimeMillis, List<String> loadTimeStrings) {
		if (loadTimeMillis < 500)
			return;
		loadTimeStrings.add(className + " " + formatTimeSpan(loadTimeMillis));
	}

	/**
	 * Waits until maintenance mode ends before logging instance info, reading the user id and
	 * setting up language resources for the explorer.
	 */
	private static void init() {
		FewsInstance.waitWhileMaintenanceMode();
		log.info("Application.Info: " + FewsInstance.getInfo());
		if (log.isDebugEnabled())
			log.debug("Testing log file for diacritics and other Unicode characters: \u00df\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00a9\u00c6.");
		userId = FewsSqlUtils.getTruncatedUserId();
		initLanguage();
	}

	private static void initLanguage() {
		FewsUtils.correctDefaultLocaleDecimalNumberSymbols();
		SwingUtils.registerDefaultLocaleLanguageResourceBundle();
	}

	/**
	 * Shuts the instance down, applies the chosen cleanup, and then either exits or starts a new
	 * process from the boot bin dir.
	 */
	public static void restartOrExit(final RestartChoice restartChoice) {
		if (restartChoice == RestartChoice.REBUILD_INDICES_AND_CACHES)
			logOnError(FewsInstance::deleteIndexFileSnapShots);
		// Read before the override below. A restart then still passes `deleteRegionHomeOnExit` to
		// the new process, while this process keeps the region home.
		boolean deleteRegionHomeOnExit = "true".equalsIgnoreCase(SystemUtils.getProperty("deleteRegionHomeOnExit"));
		if (restartChoice != RestartChoice.EXIT)
			System.setProperty("deleteRegionHomeOnExit", "false");
		FewsInstance.shutdown(false);
		// A shutdown error is shown, with continuing disabled, unless the process is already
		// exiting.
		if (!SystemUtils.isExiting() && FewsInstance.getShutdownException() != null) {
			ErrorDisplayer.setContinueAllowed(false);
			ErrorDisplayer.showErrorMessage(FewsInstance.getShutdownException());
		}
		executeRestartChoice(restartChoice);
		// Logging and XML factory setup are redone after the shutdown, before the relaunch is
		// prepared.
		LogUtils.initConsole();
		XmlUtils.setFactoryProperties();
		FewsInstance.disposeRunningFile();
		if (restartChoice == RestartChoice.EXIT) {
			SystemUtils.exit(0);
			return;
		}
		try {
			File regionHomeDir = new File(System.getProperty("region.home"));
			if (isReleaseMode(Application.class))
				new LoggingSplashScreen(getSplashFile(regionHomeDir), regionHomeDir.getName()).setVisible(true);
			// Recreates the `running` file that was just disposed, and sets a new start time,
			// before the replacement process is launched.
			FileUtils.createFileIfAbsent(regionHomeDir, "running");
			System.setProperty("start.time", Long.toString(System.currentTimeMillis()));
			LinkedHashMap<String,String> properties = getRestartProperties();
			if (deleteRegionHomeOnExit)
				properties.put("deleteRegionHomeOnExit", "true");
			launchNewInstance(BaseBuildUtils.getBootBinDir(), null, regionHomeDir, true, properties, strings.emptyArray());
			if (isReleaseMode(Application.class))
				SystemUtils.exit(0);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(App.getMainWindow(), e.getMessage());
		}
	}

	/**
	 * Performs the cleanup for the chosen restart before relaunch. Plain exit and restart need
	 * none. The last case runs both of its `logOnError` calls in order.
	 */
	private static void executeRestartChoice(RestartChoice restartChoice) {
		switch (restartChoice) {
			case EXIT:
			case RESTART:
				return;
			case DELETE_LOCAL_DATASTORE:
				FewsInstance.deleteDataStore();
				return;
			case REBUILD_INDICES_AND_CACHES:
				logOnError(FewsInstance::deleteIndexFilesAndCachesDataStore);
				return;
			case SWITCH_TO_DOWNLOADED_CONFIG_ZIP:
				logOnError(FewsInstance::switchToDownloadedConfigZip);
				return;
			case SWITCH_TO_ANOTHER_LOCAL_DATASTORE:
				logOnError(FewsInstance::switchToWaterCoachDataStore);
				return;
			case SWITCH_TO_WATER_COACH_DATA_STORE_AND_CONFIG_ZIP:
				logOnError(FewsInstance::switchToWaterCoachDataStore);
				logOnError(FewsInstance::switchToDownloadedConfigZip);
		}
	}

	/**
	 * Builds the path to the shortcut creation tool for the current platform. If the boot bin dir
	 * cannot be determined, it falls back to a relative `bin` directory, but interruptions and
	 * `ThreadDeath` are rethrown.
	 */
	private static File getShortcutsExe() {
		String exeName = IS_MS_WINDOWS ? "windows" : "linux";
		String binDirPath;
		try {
			binDirPath = BaseBuildUtils.getBootBinDir().getPath();
		} catch (nl.ixvodex.util.Interruption | ThreadDeath e) {
			throw e;
		} catch (Throwable e) {
			binDirPath = "bin";
		}
		return new File(binDirPath,exeName + "/createShortCuts");
	}
}
