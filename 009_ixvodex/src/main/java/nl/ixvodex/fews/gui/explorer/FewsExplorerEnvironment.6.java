/*
 * Holds the runtime environment shared by the explorer window: the time zone and date format, the
 * current system time, the data store, the local task dispatcher and the shutdown sequence. Most
 * queries go to the attached FewsExplorer once one has been set, and fall back to defaults before
 * that. Exiting runs in stages. exit waits for any IFD run save, saves and closes plugins, and
 * then hands off to a shutdown thread. A second thread watches that one and can end the process if
 * shutdown stalls in release mode. The shutdown thread releases resources in a fixed order, may
 * check for leaked listeners, threads, windows and connections, and finally restarts or exits the
 * application.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.JOptionPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.Synchronizer;
import nl.ixvodex.fews.gui.InteractiveTimeSeriesExporter;
import nl.ixvodex.fews.gui.plugin.selection.LocalRunSaver;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.gui.plugin.systemmonitor.ShowLogFileUtils;
import nl.ixvodex.fews.system.AheadClassLoader;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.util.FewsCalendar;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.RemappingColorFactory;
import nl.ixvodex.geomap.DownloadQueue;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.Disposables;
import nl.ixvodex.util.ErrorDisplayer;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.ExtendedThreadGroup;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.batik.util.HaltingThread;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Fields marked final are set at construction; the others change through initDateTime,
 * setFewsExplorer, the system time methods and shutdown.
 */
public final class FewsExplorerEnvironment implements FewsEnvironment {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Threads in this group are exempt from the leak check in checkGlobalReferences. The shutdown
	 * thread, its watchdog and the backup-save thread are created here so they are not reported.
	 */
	private final ExtendedThreadGroup keepsRunningThreadGroup = new ExtendedThreadGroup("#FewsExplorerEnvironment");
	private final Disposables disposables = new Disposables();

	private final ClientType clientType;
	private final Thread constructorThread;

	private final Synchronizer synchronizer;
	private Thread fewsWebServicesThread = null;
	private Object fewsWebServicesInstance = null;
	private ProgressMonitorPlus shutDownProgressMonitor = null;
	/**
	 * Set only while checkGlobalReferences runs. While it is set, the watchdog in exit keeps
	 * waiting instead of ending the process, because the check can block on modal dialogs.
	 */
	private final AutoOff checkingGlobalReferences = ObjectUtils.ignoreCloseable(new AutoOff());
	private SegmentSelection segmentSelection = SegmentSelection.NONE;
	private final ExtendedDataSource dataSource;
	private final DataStore dataStore;
	private final ExplorerRollingBarrel rollingBarrel;
	private ExplorerDataStoreRepairCompactAndDefrag datastoreRepairAndDefrag = null;
	private ExplorerComplexType activeExplorerConfig = null;
	private final LocalTaskDispatcher localTaskDispatcher;

	private FastDateFormat dateFormat = null;
	private TimeZone defaultTimeZone = null;
	private TimeStep timeStep = null;
	/**
	 * The initial value is snapped with the hourly step, independent of the configured timeStep,
	 * which only initDateTime sets. It is volatile so a change made on one thread is seen by
	 * others without locking.
	 */
	private volatile long currentSystemTime = SimpleEquidistantTimeStep.HOUR.previousTime(VirtualTime.currentTimeMillis());
	private volatile FewsExplorer fewsExplorer = null;
	private boolean adjustSystemTimeAutomatically = false;
	private boolean allowSystemTimePausing = false;
	private volatile boolean systemTimePaused = false;
	/**
	 * Compared with the snapped current time in needsSystemTimeAdjusting. When adjusting
	 * automatically, only a time later than this value calls for adjustment.
	 */
	private long latestTriggeredSystemTime;

	//region DateTime formats
	@Override
	public TimeZone getTimeZone() {
		// Null until initDateTime has run.
		return defaultTimeZone;
	}


	/**
	 * Must run before setSystemTime or needsSystemTimeAdjusting, both of which dereference
	 * timeStep.
	 */
	private void initDateTime(final TimeZone defaultTimeZone, String dateTimePattern, final TimeStep timeStep) {
		this.defaultTimeZone = defaultTimeZone;
		// Sets the JVM-wide default, so every later TimeZone.getDefault() caller, including the
		// format built below, uses the configured zone.
		TimeZone.setDefault(defaultTimeZone);

		dateFormat = FastDateFormat.getInstance(dateTimePattern, TimeZone.getDefault(), Locale.getDefault(), null);
		// The format gets a FewsCalendar in the configured zone in place of its own calendar.
		dateFormat.setCalendar(new FewsCalendar(this.defaultTimeZone));

		// Parsing becomes lenient only when the pattern contains a day-of-week field; all other
		// patterns stay strict.
		dateFormat.setLenient(dateFormat.containsDayOfWeek());

		// Passes the pattern's K-part flag on to the shared spinner date setting.
		SwingUtils.setSpinnerDatePatternContainsK(dateFormat.isContainsKPart());

		// Sets the default again on the event dispatch thread once queued events run. It reads the
		// field, so it applies whatever zone the field holds when the task runs.
		SwingUtilities.invokeLater(() -> TimeZone.setDefault(this.defaultTimeZone));

		this.timeStep = timeStep;
	}
	//endregion

	void exportTimeSeriesMenuItemListener(final ActionEvent e) {
		// Runs the interactive exporter on the calling thread. A false result means the user
		// aborted, and any exception is logged rather than propagated to the menu action.
		final InteractiveTimeSeriesExporter interactiveTimeSeriesExporter = new InteractiveTimeSeriesExporter(this);
		try {
			if (interactiveTimeSeriesExporter.run())
				log.info("Export completed");
			else
				log.info("Export aborted");
		} catch (Exception ex) {
			log.error(ex);
		}
	}

	@Override
	public LabelGenerator getQualifierLabelGenerator() {
		// Before setFewsExplorer is called, the default generator is returned.
		return fewsExplorer == null ? LabelGenerator.DEFAULT : fewsExplorer.getQualifierLabelGenerator();
	}

	@Override
	public String getIdNameDescription(final String id, final String name, final String description) {
		// Without an explorer only the name is used; the id and the description are ignored.
		return fewsExplorer != null ? fewsExplorer.getIdNameDescription(id, name, description) : name;
	}


	/**
	 * Rejects null, so once set, the explorer field is not cleared again by this class.
	 */
	void setFewsExplorer(FewsExplorer fewsExplorer) {
		if (fewsExplorer == null)
			throw new IllegalArgumentException("fewsExplorer == null");
		this.fewsExplorer = fewsExplorer;
	}

	//region Exit
	public void exit(final RestartChoice restartChoice) {
		// Abandons the exit if the user cancelled the wait for an IFD run save.
		if ( !waitForSaveIfdRun())
			return;

		// Save preloads
		if (fewsExplorer != null && ThreadUtils.isEventDispatchThread())
			fewsExplorer.getExplorerPluginLauncher().saveOpenAtStartup();
		else if (fewsExplorer != null)
			SwingUtils.invokeAndWait(fewsExplorer.getExplorerPluginLauncher()::saveOpenAtStartup);

		// Close all plugins
		if (fewsExplorer != null && !fewsExplorer.closeAndRemovePlugins())
			return;

		// Only a standalone client with an explorer stores the current system time as T0, and only
		// when the time is not adjusted automatically. WaterCoach settings are dropped unless its
		// GUI was reinitialised.
		if (fewsExplorer != null && clientType.isStandAlone()) {
			if ( !adjustSystemTimeAutomatically)
				UserSettings.setTime("FewsExplorer", "T0", currentSystemTime);
			// Cleanup User Settings for WaterCoach
			if ( !UserSettings.getBoolean("WaterCoach", "guiReinitialized", false))
				UserSettings.deleteSubject("WaterCoach");
		}

		if (restartChoice == RestartChoice.EXIT)
			log.info("FewsExplorer: exiting ... ");
		else
			log.info("FewsExplorer: restarting ... ");

		// Clearing these listeners detaches this environment from further shutdown and
		// exit-request callbacks before the shutdown thread starts.
		FewsInstance.setShutdownListener(null);
		ErrorDisplayer.setExitRequestedListener(null);

		// The shutdown work runs on its own thread, so exit returns without waiting unless the JVM
		// is already exiting.
		final ExtendedThread shutDownThread = ThreadUtils.newThread(keepsRunningThreadGroup, () -> shutDownRunnable(restartChoice), "_shutdown"
		);

		// Check if shutdown thread is still alive
		final ExtendedThread killShutDownThread = ThreadUtils.newThread(keepsRunningThreadGroup, () -> {
			// Watchdog loop. In release mode it waits 30 seconds at a time, otherwise
			// indefinitely. If the shutdown thread is still alive and no reference check is
			// running, it logs the stuck thread's stack and ends the process with -1.
			while (true) {
				ThreadUtils.join(shutDownThread, SystemUtils.isReleaseMode(FewsExplorerEnvironment.class) ? Timeout.start(30000) : Timeout.INFINITE);
				if ( !shutDownThread.isAlive())
					break;
				// Keep waiting while the global references are being checked
				if (checkingGlobalReferences.isSet())
					continue;
				// The exception carries the shutdown thread's stack trace, so the log shows where
				// shutdown was stuck rather than where the watchdog is.
				final Exception e = new RuntimeException("Shutdown timed-out after 30 seconds");
				e.setStackTrace(shutDownThread.getStackTrace());
				log.error(e);
				// The running file is removed before the forced exit.
				FewsInstance.disposeRunningFile();
				SystemUtils.exit(-1);
				break;
			}
		}, "_killShutdown");

		shutDownThread.start();
		killShutDownThread.start();

		// Wait for the shutdown when the JVM is exiting
		if (SystemUtils.isExiting())
			ThreadUtils.join(killShutDownThread);
	}

	/**
	 * Returns true when there is no local run saver, when none is running, or when the JVM is
	 * already exiting. Otherwise it shows a modal indeterminate dialog until the save ends or the
	 * user cancels, and returns false on cancel.
	 */
	private boolean waitForSaveIfdRun() {
		final LocalRunSaver localRunSaver = segmentSelection.getLocalRunSaver();
		if (localRunSaver == null)
			return true;
		if ( !localRunSaver.isRunning())
			return true;
		if (SystemUtils.isExiting())
			return true;
		final ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "FEWS");
		progressMonitor.setModal(true);
		progressMonitor.setBlock(true);
		progressMonitor.setIndeterminate(true);
		progressMonitor.setNote("Saving IFD run...");
		progressMonitor.setOkButtonVisible(false);
		progressMonitor.setCancelable(true);
		progressMonitor.setFocusable(false);
		// Polls every 100 ms and closes the dialog when the save finishes, which lets the blocking
		// show below return.
		final ExtendedThread thread = ThreadUtils.newThread("_wait for saving ifd run", () -> {
			while (localRunSaver.isRunning())
				ThreadUtils.sleep(100);
			progressMonitor.close();
		});
		thread.start();
		progressMonitor.show();
		// After show returns, whether by completion or by cancel, the polling thread is stopped so
		// it does not outlive a cancelled wait.
		ThreadUtils.stop(new Thread[]{thread});
		return !progressMonitor.isCanceled();
	}

	private void shutDownRunnable(final RestartChoice restartChoice) {
		// The time series backup is saved on its own thread, in parallel with the rest of
		// shutdown, and joined near the end. Without an explorer, a dead placeholder thread is
		// joined instead.
		final ExtendedThread saveTimeSeriesGuiSettingsThread = fewsExplorer == null ? ThreadUtils.DEAD_THREAD : ThreadUtils.newThread(
				keepsRunningThreadGroup,
				fewsExplorer::saveTimeSeriesInfosBackup,
				"_saveTimeSeriesInfosBackup"
		);

		if (fewsExplorer != null)
			saveTimeSeriesGuiSettingsThread.start();

		shutDownProgressMonitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "FEWS");
		shutDownProgressMonitor.setModal(true);
		shutDownProgressMonitor.setIndeterminate(true);
		shutDownProgressMonitor.setNote("Exiting...");
		shutDownProgressMonitor.setOkButtonVisible(false);
		shutDownProgressMonitor.setCancelable(false);
		shutDownProgressMonitor.setFocusable(false);
		// No dialog is shown when the JVM is already exiting.
		if ( !SystemUtils.isExiting())
			shutDownProgressMonitor.show();

		if (rollingBarrel != null)
			rollingBarrel.onShutdown();
		if (datastoreRepairAndDefrag != null)
			datastoreRepairAndDefrag.onShutDown();

		if (fewsExplorer != null)
			fewsExplorer.disposeChildren();

		ShowLogFileUtils.disposeLogWindows();

		// The constructor thread gets up to 10 seconds to stop.
		ThreadUtils.stop(Timeout.start(10000), new Thread[]{constructorThread});

		stopFewsWebServices();

		try {
			// Cleanup temporary runs
			if (dataStore != null) {
				// Temporary IFD runs are removed from the data store before this environment is
				// disposed.
				final Runs runs = dataStore.getRuns();
				runs.deleteTemporaryRuns(runs.getTaskRunDescriptors().getTemporaryIfdRuns());
			}
		} catch (Exception e) {
			// A failure here is logged; dispose and restart still follow.
			log.error(e);
		}

		// dispose ends the registered activities before the synchronizer is disposed and static
		// caches are cleared.
		dispose();

		if (SystemUtils.isReleaseMode(getClass()))
			DownloadQueue.shutdown();

		if (synchronizer != null)
			synchronizer.dispose();

		clearStaticCaches();

		// The leak check runs only when the JVM is not already exiting. It runs with
		// checkingGlobalReferences set, so the watchdog waits for it.
		if ( !SystemUtils.isExiting())
			checkingGlobalReferences.runOn(this::checkGlobalReferences);

		// Joined before the explorer is disposed, because the backup runs against the explorer.
		ThreadUtils.join(saveTimeSeriesGuiSettingsThread);

		if ( !SystemUtils.isExiting())
			shutDownProgressMonitor.close();
		if (fewsExplorer != null)
			fewsExplorer.dispose();

		// Last step: restarts or exits according to restartChoice.
		Application.restartOrExit(restartChoice);
	}

	private static void clearStaticCaches() {
		RemappingColorFactory.clearCache();
	}

	//endregion

	//region FEWS Web services
	private void stopFewsWebServices() {
		// Waits with no timeout for the web services thread, then calls stop on the server
		// instance through reflection, so this class has no compile-time link to the server class.
		// Reflection failures are only logged.
		if (fewsWebServicesThread != null) {
			log.info("Stopping FewsWebServices");
			ThreadUtils.join(fewsWebServicesThread);
		}
		try {
			if (fewsWebServicesInstance != null)
				Class.forName("nl.ixvodex.webservice.embeddedtomcat.FewsWebServicesEmbeddedTomcatServer").getDeclaredMethod("stop").invoke(fewsWebServicesInstance);
		} catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			log.error(e);
		}
	}
	//endregion

	//region System time handling

	public void setTimeZero() {
		setSystemTime(VirtualTime.currentTimeMillis());
	}

	@Override
	public void setSystemTime(long systemTime) {
		// When automatic adjustment runs with pausing allowed and the user has paused, every
		// update is ignored.
		if (adjustSystemTimeAutomatically && allowSystemTimePausing && systemTimePaused)
			return;

		// A time that is off the configured step is replaced by timeStep.previousTime before the
		// comparison, so the stored value comes from the step.
		if ( !timeStep.isValidTime(systemTime)) {
			systemTime = timeStep.previousTime(systemTime);
		}
		// An unchanged time returns here and does not notify the explorer.
		if (currentSystemTime == systemTime)
			return;

		currentSystemTime = systemTime;

		if (fewsExplorer != null)
			fewsExplorer.onSystemTimeChange();
	}

	/**
	 * Snaps the current virtual time the same way setSystemTime does. For example, with automatic
	 * adjustment and latestTriggeredSystemTime at T, a snapped time equal to T returns false and
	 * one later than T returns true. In manual mode, any difference from currentSystemTime returns
	 * true.
	 */
	boolean needsSystemTimeAdjusting() {
		long systemTime = VirtualTime.currentTimeMillis();
		if ( !timeStep.isValidTime(systemTime)) {
			systemTime = timeStep.previousTime(systemTime);
		}
		if (currentSystemTime == systemTime)
			return false;
		return !adjustSystemTimeAutomatically || systemTime > latestTriggeredSystemTime;
	}
	//endregion

	private void setAllApprovedTimesToTime0PlusWaterCoachDelay() {
		// Does nothing unless the database is of the 201702 layout or newer and is embedded. Any
		// exception is logged and swallowed.
		try {
			if ( !FewsSqlUtils.is201702OrNewerDatabase(dataSource))
				return;
			if ( !dataSource.isEmbedded())
				return;

			// Both passes over the same descriptors share this map, so the second pass sees every
			// entry the first pass put in it.
			final HashMap<TaskRunDescriptor, Long> waterCoachApprovedTimeMap = new HashMap<>();
			CollectionUtils.forEach(dataStore.getRuns().getTaskRunDescriptors(), runDescriptor -> _lambda$setAllApprovedTimesToTime0PlusWaterCoachDelay$41(waterCoachApprovedTimeMap, runDescriptor));
			CollectionUtils.forEach(dataStore.getRuns().getTaskRunDescriptors(), runDescriptor -> _lambda$setAllApprovedTimesToTime0PlusWaterCoachDelay$42(waterCoachApprovedTimeMap, runDescriptor));
		} catch (Exception e) {
			log.error(e);
		}
	}

	//region State checks
	@Override
	public boolean isLocalTaskRunning() {
		// A running IFD save counts as a running local task even when there is no dispatcher.
		final LocalRunSaver localRunSaver = segmentSelection.getLocalRunSaver();
		if (localRunSaver != null && localRunSaver.isRunning())
			return true;
		if (localTaskDispatcher == null)
			return false;
		return localTaskDispatcher.isTaskRunning();
	}

	@Override
	public boolean isNotificationEnabled() {
		// A missing config and a missing notification element both mean notifications are
		// disabled.
		if (activeExplorerConfig == null)
			return false;

		if (activeExplorerConfig.getNotification() == null)
			return false;

		return activeExplorerConfig.getNotification().getEnabled();
	}

	boolean isRollingBarrelRunningOrRunningSoon() {
		// A null rolling barrel means it is neither running nor scheduled.
		if (rollingBarrel == null)
			return false;
		return rollingBarrel.isRunningOrRunningSoon();
	}

	private boolean isRollingBarrelRunning() {
		if (rollingBarrel == null)
			return false;
		return rollingBarrel.isRunning();
	}
	//endregion

	//region Clean-up checks
	private void dispose() {
		// Later calls return here without disposing again.
		if (disposables.isDisposed())
			return;

		// End activities
		disposables.dispose();

		// Dispose resources
		ExceptionUtils.dispose(segmentSelection);
	}

	/**
	 * Reports anything still attached after shutdown: data store and dispatcher listeners, focus
	 * manager hooks, menu listeners, running Swing timers, background threads, open windows, time
	 * series blob references and open database connections. Listener, hook, timer, thread and
	 * window findings are logged, and in development or unknown builds the first three are also
	 * shown as dialogs.
	 */
	private void checkGlobalReferences() {

		// The whole check is skipped while an error dialog is showing.
		if (ErrorDisplayer.isErrorDisplayed())
			return;

		boolean debug;
		{
			final String buildType = App.getManifest().getBuildType();
			// A missing build type counts as a development build.
			debug = buildType == null || TextUtils.equals(buildType, "development");
		}
		// count-- > 0 holds for 3, 2 and 1, so the first three findings get a dialog and later
		// ones are only logged. The counter only moves when debug is true.
		int count = 3; // Show this number of dialogs max.

		// Listener
		for (Listener listener : Listeners.getEventListenersInObjectHierarchy(dataStore)) {
			final String message = "Program error:Datastore listener not removed:" + listener.getClass().getName();
			if (debug && count-- > 0)
				JOptionPane.showMessageDialog(fewsExplorer, message);
			log.error(message);
		}
		if (localTaskDispatcher != null)
			for (Listener listener : Listeners.getEventListenersInObjectHierarchy(localTaskDispatcher)) {
				final String message = "Program error:Local task dispatcher listener not removed:" + listener.getClass().getName();
				if (debug && count-- > 0)
					JOptionPane.showMessageDialog(fewsExplorer, message);
				log.error(message);
			}
		// Known hooks installed by the docking and look-and-feel libraries are expected, so they
		// are skipped.
		for (Object hook : SwingUtils.getKeyboardFocusManagerHooks()) {
			final String name = hook.getClass().getName();
			if (TextUtils.equals(name, "org.branofen.xing.mydoggy.plaf.ui.cmp.event.ShortcutProcessor")
					|| TextUtils.equals(name, "com.formdev.flatlaf.MnemonicHandler"))
				continue;

			final String message = "Program error:Keyboard focus manager hook not removed:" + name;
			if (debug && count-- > 0)
				JOptionPane.showMessageDialog(fewsExplorer, message);
			log.error(message);
		}
		for (ChangeListener listener : MenuSelectionManager.defaultManager().getChangeListeners()) {
			final String name = listener.getClass().getName();
			// Listeners from the standard Swing look-and-feel packages and two FlatLaf helpers are
			// expected, so they are skipped.
			if (name.startsWith("javax.swing.plaf.")
					|| name.startsWith("com.sun.java.swing.plaf.")
					|| TextUtils.equals(name, "com.formdev.flatlaf.MnemonicHandler")
					|| TextUtils.equals(name, "com.formdev.flatlaf.SubMenuUsabilityHelper"))
				continue;

			final String message = "Program error:Menu selection manager listener not removed:" + name;
			if (debug && count-- > 0)
				JOptionPane.showMessageDialog(fewsExplorer, message);
			log.error(message);
		}
		for (ActionListener listener : SwingUtils.getRunningTimerListeners()) {
			// Popup frames and two named library listeners may keep their timers running.
			if (listener instanceof PopupFrame)
				continue;
			if (TextUtils.equals(listener.getClass().getName(), "org.branofen.xing.mydoggy.plaf.ui.FloatingContainer$FloatingAnimation"))
				continue;
			if (TextUtils.equals(listener.getClass().getName(), "com.xduke.xswing.DataTipManager$1"))
				continue;
			final String message = "Program error: Swing timer is still running:" + listener.getClass().getName();
			if (debug && count-- > 0)
				JOptionPane.showMessageDialog(fewsExplorer, message);
			log.error(message);
		}

		// Threads
		for (final Thread thread : ThreadUtils.getNonSystemThreads()) {
			// A thread is reported unless it belongs to one of the listed long-lived groups, has a
			// name containing both HttpClient and SelectorManager, belongs to the shutdown dialog,
			// has already failed to stop, or is a daemon HaltingThread.
			if (!ThreadUtils.hasThreadGroup(thread, Set.of(
					LogEntriesTableLogAppender.THREAD_GROUP,
					keepsRunningThreadGroup,
					DataStore.THREAD_GROUP,
					AheadClassLoader.THREAD_GROUP,
					DefaultExtendedDataSource.MONITOR_THREAD_GROUP)
			) && (!thread.getName().contains("HttpClient") || !thread.getName().contains("SelectorManager"))
					&& (shutDownProgressMonitor == null || !shutDownProgressMonitor.hasThread(thread))
					&& !(thread instanceof ExtendedThread && ((ExtendedThread) thread).isFailedToStop())
					&& ! (thread instanceof HaltingThread && thread.isDaemon()))
			{
				final String message = "Program error:Background thread is still alive:" + ThreadUtils.toString(thread);
				if (debug && count-- > 0)
					JOptionPane.showMessageDialog(fewsExplorer, message);
				log.error(message);
			}
		}

		// Windows
		for (final Window window : Window.getWindows()) {
			// Non-displayable windows are skipped. The empty branches below list the windows that
			// may remain open.
			if ( !window.isDisplayable())
				continue;
			if (window == fewsExplorer)
				continue;
			if (shutDownProgressMonitor != null && shutDownProgressMonitor.hasWindow(window))
				;
			else if (TextUtils.equals(window.getClass().getName(), "javax.swing.SwingUtilities$SharedOwnerFrame"))
				;
			else if (TextUtils.equals(window.getClass().getName(), "javax.swing.Popup$HeavyWeightWindow"))
				;
			else if (window instanceof PopupFrame)
				;
			else if (window instanceof JDisposableDialog && ((JDisposableDialog) window).isDisposed())
				;
			else {
				final String message = "Program error:Window not disposed "
						+ window.getClass().getName() + " "
						+ WindowUtils.getTitle(window) + " "
						+ WindowUtils.getTitle(window.getOwner());
				if (debug && count-- > 0)
					JOptionPane.showMessageDialog(fewsExplorer, message);
				log.error(message);
			}
		}

		// Time series blobs
		final TimeSeriesBlobs timeSeriesBlobs = dataStore.getRuns().getTimeSeriesBlobs();
		// References are counted only if clearing the caches succeeds. logReferences writes the
		// details to the log, and the total is shown as one dialog outside the three-dialog limit.
		final int visibleReferenceCount = timeSeriesBlobs.tryClearCaches() ? timeSeriesBlobs.logReferences() : 0;
		if (visibleReferenceCount > 0) {
			final String message = String.format(
					"Program error:%d references to time series blobs not released, see log file for more information",
					visibleReferenceCount
			);
			if (debug)
				JOptionPane.showMessageDialog(fewsExplorer, message);
		}

		// Database
		if ((synchronizer == null || synchronizer.isDisposed()) && dataSource.getOpenConnectionCount() > 0) {
			final String message = "Program error:" + dataSource.getOpenConnectionCount() + " connections to database not closed, see log file for more information";
			if (debug)
				JOptionPane.showMessageDialog(fewsExplorer, message);
		}
	}

	private static void memoryUsageActionListener(final ActionEvent e) {
		// Logs the used memory after the last GC in whole megabytes; for example, 536870912 bytes
		// / 1048576 gives 512 MB. Nothing is computed unless debug logging is on.
		if (log.isDebugEnabled())
			log.debug("Used memory " + Math.round(MemoryManager.getUsedMemoryAfterLastGC() / ((double) 1024 * 1024)) + " MB");
	}
	//endregion
}
