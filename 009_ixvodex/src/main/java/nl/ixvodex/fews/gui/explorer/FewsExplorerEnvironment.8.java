/*
 * Holds the explorer client's runtime state (data source, data store, both task dispatchers,
 * region configuration, date formats, datum and unit labels, and the current system time) and
 * hands it out through the FewsEnvironment getters. Many GUI requests are passed on to the
 * FewsExplorer frame held in a volatile field, and most of them do nothing when no frame is set.
 * Incoming command strings are parsed into task runs and sent to the local or the regular
 * dispatcher. A background check moves the system time forward to the latest forecast time of the
 * configured triggering series. Further helpers prompt about uncommitted modifiers and start a
 * JDBC server on the data store.
 */
package nl.ixvodex.fews.gui.explorer;
import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.PortRangeComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.mc.FssGroups;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.sql.Synchronizer;
import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.plugin.consumers.StopEditingConsumer;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Disposables;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("UseOfSystemOutOrSystemErr")
public final class FewsExplorerEnvironment implements FewsEnvironment {
	private static final Logger log = LogManager.getLogger();

	/**
	 * isAlive reports true until these disposables are disposed.
	 */
	private final Disposables disposables = new Disposables();

	/**
	 * These three formats start as null, so their getters return null if read before they are
	 * assigned.
	 */
	private FastDateFormat statusBarLocalDateFormat = null;
	private FastDateFormat statusBarGmtDateFormat = null;
	private FastDateFormat statusBarSystemTimeDateFormat = null;
	private String globalDatumName;
	private String localDatumName;
	private String systemUnitsLabel;
	private String displayUnitsLabel;
	private boolean displayUnitsUsed;
	private final ClientType clientType;
	private final Synchronizer synchronizer;
	private Displays dockingDisplays  = null;
	/**
	 * Static, so it is shared by every instance; 0 means no JDBC server port has been recorded,
	 * and startVJDBCServer asserts this before starting and stores the bound port afterwards.
	 */
	private static volatile int vjdbcPort = 0;
	/**
	 * When null, getInitialTimeZone falls back to defaultTimeZone.
	 */
	private TimeZone initialTimeZone = null;
	private final MasterControllersTable masterControllersTable;
	private final FssGroupsTable fssGroupsTable;
	private final ForecastingShellsTable forecastingShellsTable;
	private boolean initialSynchCompleted = false;
	/**
	 * Volatile so a session replaced on one thread is seen by getSession on any other; it starts
	 * as NONE rather than null.
	 */
	private volatile SystemActivityDescriptor session = SystemActivityDescriptor.NONE;
	private final FewsExplorerClipBoard fewsExplorerClipBoard;
	/**
	 * Only raised by refreshUnacknowledgedLogLevel; atomic so it can be set from any thread.
	 */
	private final AtomicBoolean logMessageDirty = new AtomicBoolean();
	private final ExtendedDataSource dataSource;
	private final DataStore dataStore;
	private ExplorerDataStoreRepairCompactAndDefrag datastoreRepairAndDefrag = null;
	private volatile RegionConfig regionConfig;
	private ExplorerComplexType activeExplorerConfig  = null;
	private final TaskDispatcher taskDispatcher;
	private final LocalTaskDispatcher localTaskDispatcher;

	private String firstUserGroupName;

	private FastDateFormat dateFormat = null;
	private TimeZone defaultTimeZone  = null;
	private TimeStep timeStep         = null;

	/**
	 * Starts from the virtual clock passed through the hourly step's previousTime, so the initial
	 * value lies on an hour boundary; volatile because
	 * detectUpdateSystemTimeToLastForecastTimeRequired writes it off the event thread.
	 */
	private volatile long currentSystemTime
			= SimpleEquidistantTimeStep.HOUR.previousTime(VirtualTime.currentTimeMillis());
	/**
	 * Null until a frame is attached, which is why the forwarding methods below check it before
	 * use.
	 */
	private volatile FewsExplorer fewsExplorer = null;
	private boolean adjustSystemTimeAutomatically = false;
	private boolean allowSystemTimePausing = false;
	private volatile boolean systemTimePaused = false;
	private boolean showSystemTimePausedDialog = true;
	/**
	 * When both triggering sets are null, the system time is never moved to a forecast time (see
	 * systemTimeToLastForecastTimeEnabled).
	 */
	private TimeSeriesSets triggeringExternalForecastTimeSeries = null;
	private TimeSeriesSets triggeringSimulatedForecastTimeSeries = null;
	/**
	 * Replaced as a whole rather than changed in place, so readers of the volatile field always
	 * see a complete list.
	 */
	private volatile UnmodifiableList<TimeSeriesGroup> systemTimeToLastForecastTimeTimeSeriesGroups = TimeSeriesGroup.clasz.emptyList();
	/**
	 * Created lazily on the first trigger check, together with the trigger groups.
	 */
	private TimeSeriesView systemTimeTriggerTimeSeriesView = null;
	/**
	 * The highest forecast time already applied to the system time; a forecast time is applied
	 * only if it is later than this.
	 */
	private long latestTriggeredSystemTime;

	/**
	 * Returns without asking unless snapshot loading is allowed and a newer file exists. The
	 * dialog names the directory that holds the snapshot file, and only an explicit yes loads it,
	 * because closing the dialog is treated like no.
	 */
	void askUserToLoadLatestLocalDataStore() {
		if (!loadSnapshotAllowed()) return;
		if (!FewsGuiUtil.isNewerFdbAvailable(activeExplorerConfig.getLocalDataStoreSnapshotDownload().getFile())) return;

		final int answer = JOptionPane.showConfirmDialog(fewsExplorer,
				MessageFormat.format(Messages.get("FewsExplorer.NewLocalDataStoreSnapshot"),
						new File(activeExplorerConfig.getLocalDataStoreSnapshotDownload().getFile()).getParent()),
				"LocalDataStore update", JOptionPane.YES_NO_OPTION);
		if (answer == JOptionPane.CLOSED_OPTION) return;
		if (answer == JOptionPane.NO_OPTION) return;
		loadLatestSnapshot();
	}

	boolean isAllowSystemTimePausing() {
		return allowSystemTimePausing;
	}

	@Override
	public boolean isSystemTimePaused() {
		return systemTimePaused;
	}

	public void markTimeSeriesInfosDirty() {
		fewsExplorer.markTimeSeriesInfosDirty();
	}

	public boolean isDatabaseTimeSeriesSnapshotUsed() {
		return fewsExplorer.isDatabaseTimeSeriesSnapshotUsed();
	}

	public void setDatabaseTimeSeriesSnapshotUsed(boolean used) {
		fewsExplorer.setDatabaseTimeSeriesSnapshotUsed(used);
	}

	@Override
	public void executeRmiCommands(String[] commands) {
		// Each command has the form NAME=argument and is split at the first '='; for example
		// "runTask=/tasks/a.xml" gives runTask with argument "/tasks/a.xml". Splitting and valueOf
		// happen outside the try, so an unknown name or a missing '=' throws out of the loop and
		// skips the rest; errors during execution are only logged, and the loop continues.
		for (String command : commands) {
			final int p = command.indexOf('=');
			final ExplorerRmi.RmiCommand c = ExplorerRmi.RmiCommand.valueOf(command.substring(0, p));
			final String a = command.substring(p + 1);
			try {
				// Property tags in the argument are resolved before the command sees it.
				executeRmiCommand(c, GlobalProperties.resolvePropertyTags(a));
			} catch (Exception e) {
				log.error(e);
			}
		}
	}

	/**
	 * Reports false while no frame is attached.
	 */
	public boolean isForecastPaneAvailable(){
		if ( fewsExplorer == null) {
			return false;
		}
        return fewsExplorer.isForecastPaneAvailable();
    }

	/**
	 * Builds one entry per master controller, in the order of the table's values, looking up each
	 * controller's groups including deleted ones and reading their shells. Any exception is logged
	 * and yields an empty array, so a failure looks the same as having no controllers.
	 */
	public FssDescriptors[] getFssDescriptors() {
		try {
			final McDescriptor[] mcDescriptors =
					(McDescriptor[]) McDescriptor.clasz.newArrayFrom(masterControllersTable.getAll().values());
			final FssDescriptors[] result = new FssDescriptors[mcDescriptors.length];
			for (int i = 0; i < result.length; i++) {
				final FssGroups fssIds = fssGroupsTable.getFssGroupsIncludeDeleted(mcDescriptors[i]);
				result[i] = forecastingShellsTable.read(fssIds);
			}
			return result;
		} catch (Exception e) {
			log.error(e);
			return (FssDescriptors[]) FssDescriptors.clasz.emptyArray();
		}
	}

	public McDescriptor[] getMcDescriptors() {
		try {
			return (McDescriptor[]) McDescriptor.clasz.newArrayFrom(masterControllersTable.getAll().values());
		} catch (Exception e) {
			log.error(e);
			return (McDescriptor[]) McDescriptor.clasz.emptyArray();
		}
	}

	/**
	 * runTask uses the regular dispatcher, the two Ifd variants use the local one, and only the
	 * auto-save variant sets auto-save. requestFocus acts only on the exact argument "true" and
	 * only when a frame exists.
	 */
	private void executeRmiCommand(ExplorerRmi.RmiCommand command, String arg) throws Exception {
		switch (command) {
			case runTask:
				startRun(arg, false, false);
				break;
			case runIfdTask:
				startRun(arg, true, false);
				break;
			case runIfdTaskAutoSaveToServer:
				startRun(arg, true, true);
				break;
			case requestFocus:
				if (arg.equals("true")) {
					final Frame frame = getExplorerFrame();
					if (frame != null) {
						frame.requestFocus();
					}
				}
				break;
		}
	}

	/**
	 * Every %TIME0% in the file is replaced by the current system time in GMT; for a system time
	 * of 0 this gives "1970-01-01T00:00:00.000+00:00". The text is schema-validated before it is
	 * parsed, so a file that is not valid throws to the caller before anything is dispatched.
	 */
	private void startRun(String filePath, boolean ifd, boolean autoSaveToServerAfterRun) throws Exception {
		final File file = new File(filePath);
		final String text = TextUtils.replaceAll(FileUtils.readText(file),"%TIME0%",
				FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSS'+00:00'", TimeZoneUtils.GMT,
						Locale.US, null).format(currentSystemTime));
		XmlUtils.validate(file.getPath(),text, CastorUtils.SCHEMA_FACTORY);
		final TaskProperties taskProperties = TaskProperties.createFromXmlText(text, WhatIfScenarioDescriptor.NONE);
		taskProperties.setAutoSaveToServerAfterLocalRun(autoSaveToServerAfterRun);
		(ifd ? localTaskDispatcher : taskDispatcher).dispatch(taskProperties, ifd ? SystemActivityType.IFD : null, regionConfig);
	}

	void setSystemTimePaused(boolean systemTimePaused) {
		this.systemTimePaused = systemTimePaused;
	}

	public boolean showSystemTimePausedDialog() {
		return showSystemTimePausedDialog;
	}

	public void setShowSystemTimePausedDialog(boolean showDialog) {
		showSystemTimePausedDialog = showDialog;
	}

	String getFirstUserGroupName() {
		return firstUserGroupName;
	}

	@Override
	public ClientType getClientType() {
		return clientType;
	}

	@Override
	public boolean isAdjustSystemTimeAutomatically() {
		return adjustSystemTimeAutomatically;
	}

	@Override
	public ExtendedDataSource getDataSource() {
		return dataSource;
	}

	@Override
	public TaskDispatcher getTaskDispatcher() {
		return taskDispatcher;
	}

	@Override
	public LocalTaskDispatcher getLocalTaskDispatcher() {
		return localTaskDispatcher;
	}

	@Override
	public RegionConfig getRegionConfig() {
		return regionConfig;
	}

	@Override
	public DataStore getDataStore() {
		return dataStore;
	}

	@Override
	public Synchronizer getSynchronizer() {
		return synchronizer;
	}

	/**
	 * Prefers the explicitly set initial zone and otherwise returns defaultTimeZone, which may
	 * also be null.
	 */
	public TimeZone getInitialTimeZone() {
		return initialTimeZone != null ? initialTimeZone : defaultTimeZone;
	}

	public void exit() {
		exit(RestartChoice.EXIT);
	}

	@Override
	public TimeStep getSimpleEquidistantTimeStep() {
		return timeStep;
	}

	@Override
	public SystemActivityDescriptor getSession() {
		return session;
	}

	@Override
	public FastDateFormat getDateFormat() {
		return dateFormat;
	}

	public FastDateFormat getStatusBarGmtDateFormat() {
		return statusBarGmtDateFormat;
	}

	public FastDateFormat getStatusBarLocalDateFormat() {
		return statusBarLocalDateFormat;
	}

	@Override
	public FastDateFormat getStatusBarSystemTimeDateFormat() {
		return statusBarSystemTimeDateFormat;
	}

	@Override
	public String getGlobalDatum() {
		return globalDatumName;
	}

	@Override
	public String getLocalDatum() {
		return localDatumName;
	}

	public String getSystemUnitsLabel() {
		return systemUnitsLabel;
	}

	public String getDisplayUnitsLabel() {
		return displayUnitsLabel;
	}

	@Override
	public boolean isDisplayUnitsUsed() {
		return displayUnitsUsed;
	}

	@Override
	public void setDisplayUnitsUsed(boolean use) {
		this.displayUnitsUsed = use;
	}

	@Override
	public long getSystemTime() {
		return currentSystemTime;
	}

	@Override
	public boolean isRepairAndDefragRunning() {
		// False when no repair and defrag job has been created.
		if ( datastoreRepairAndDefrag == null) {
			return false;
		}
		return datastoreRepairAndDefrag.isRunning();
	}

	@Override
	public boolean isInitialSynchCompleted() {
		return initialSynchCompleted;
	}

	public boolean isAlive() {
		return !disposables.isDisposed();
	}

	public void refreshUnacknowledgedLogLevel() {
		// Only raises the flag; no refresh is done in this call.
		logMessageDirty.set(true);
	}

	/**
	 * Create new opened task run panes for given task runs.
	 *
	 * @param selection the task runs to be opened.
	 */
	public void openTaskRuns(TaskRunDescriptorSelection selection) {
		if (fewsExplorer != null) {
			fewsExplorer.addTaskRuns(selection);
		}
	}

	@Override
	public void updateWhatIfTaskRunSelection() {
		if (fewsExplorer != null) {
			fewsExplorer.updateWhatIfTaskRunSelection();
		}
	}

	public void clearOpenedTaskRuns() {
		if (fewsExplorer != null) {
			fewsExplorer.clearTaskRuns();
		}
	}

	@Override
	public boolean isSomeSeriesCompletelyMissingIconVisible() {
		return activeExplorerConfig.getSomeSeriesCompletelyMissingIconVisible();
	}

	@Override
	public FewsExplorerClipBoard getFewsExplorerClipBoard() {
		return fewsExplorerClipBoard;
	}

	@Override
	public FewsExplorerSelection getSelection() {
		// The volatile field is read once into a local, so the null check and the call use the
		// same frame.
		final FewsExplorer explorer = fewsExplorer;
		if (explorer == null) return null;
		return explorer.getSelection();
	}

	public void showExplorerLocationDisplay(final String id) {
		if (fewsExplorer != null) fewsExplorer.showExplorerLocationDisplay(id);
	}

	/**
	 * The explorer itself is the frame, so this is null exactly when no explorer is attached.
	 */
	@Override
	public Frame getExplorerFrame() {
		if (fewsExplorer != null) {
			return fewsExplorer;
		} else {
			return null;
		}

	}

	@Override
	public BufferedMapBeanx getMapBean() {
		if (fewsExplorer != null) {
			// Hands out the frame's own map bean field.
			return fewsExplorer.bufferedMapBean;
		} else {
			return null;
		}
	}

	private void startVJDBCServer() {
		assert vjdbcPort == 0;
		try {
			final FewsExplorerJdbcServer server = new FewsExplorerJdbcServer();
			// For an embedded local database the connection-issued check is turned off; the cast
			// expects the data source to be a DefaultExtendedDataSource.
			if (dataSource.getLocal().isEmbedded())
				((DefaultExtendedDataSource) dataSource).setConnectionIssuedCheckDisabled(true);
			final PortRangeComplexType portRange = activeExplorerConfig.getVjdbcServicePortRange();
			// Without a configured range the server uses ports 2000 to 3000. A configured start or
			// end that cannot be parsed falls back on its own; for example start "abc" and end
			// "2500" give 2000 to 2500.
			if (portRange == null)
				server.setPortRange(2000, 3000);
			else
				server.setPortRange(
						TextUtils.tryParseInt(portRange.getStart(), 2000),
						TextUtils.tryParseInt(portRange.getEnd(), 3000));
			server.setDataStore(dataStore);
			server.start();
			vjdbcPort = server.getPort();
		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * Deletes uncommitted, non-visible modifiers.
	 *
	 * @param mods uncommitted modifiers
	 * @return true, iff there are any uncommitted, visible modifiers
	 */
	private boolean deleteUncommittedInvisibleMods(ModifierDescriptor[] mods) {
		// Splits the modifiers into visible and invisible ones; for example, three modifiers with
		// one visible delete the other two and return true. The delete is called even when the
		// invisible list is empty, and a failed delete is only logged without changing the result.
		final ArrayBuilder invisibleMods = ModifierDescriptor.clasz.newArrayBuilder();
		boolean anyMods = false;
		for (final ModifierDescriptor m : mods) {
			if (m.isVisible())
				anyMods = true;
			else
				invisibleMods.add(m);
		}
		try {
			dataStore.getRuns().delete((ModifierDescriptor[]) invisibleMods.build());
		} catch (DataStoreException e) {
			log.error(e);
		}
		return anyMods;
	}

	/**
	 * Returns true without asking when the runs have not finished their first refresh or no
	 * visible uncommitted modifiers remain. Otherwise the message depends on
	 * beforeLoadStartupComplete. Closing the dialog returns false, yes keeps the modifiers, and no
	 * deletes the whole array read at synch level 98; both yes and no return true.
	 */
	boolean askToKeepUncommittedModifierChanges(boolean beforeLoadStartupComplete) {
		if (!dataStore.getRuns().isInitialRefreshFinished()) return true;
		final Runs runs = dataStore.getRuns();
		// synch level of the uncommitted modifiers
		final ModifierDescriptor[] mods = runs.getModifierDescriptors().getBySynchLevel(98);
		if (!deleteUncommittedInvisibleMods(mods)) return true;

		final String message = beforeLoadStartupComplete ?
				Messages.get("FewsExplorer.saveModifiersAtStartUp") :
				Messages.get("FewsExplorer.saveModifiers");
		switch (JOptionPane.showConfirmDialog(fewsExplorer, message, "", JOptionPane.YES_NO_OPTION)) {
			case JOptionPane.CLOSED_OPTION:
				return false;
			case JOptionPane.YES_OPTION:
				return true;
			case JOptionPane.NO_OPTION:
				try {
					runs.delete(mods);
				} catch (DataStoreException e) {
					log.error(e);
				}
				break;
		}
		return true;
	}

	/**
	 * Unions the groups of the external and simulated triggering headers into one list. A
	 * DataStoreException is logged and gives an empty list instead.
	 */
	private UnmodifiableList<TimeSeriesGroup> initSystemTimeTriggeringTimeSeriesGroups() {
		try {
			final FewsTimeSeriesHeaders externalHeaders = systemTimeTriggerTimeSeriesView.createTimeSeriesHeaders(
					triggeringExternalForecastTimeSeries);
			final FewsTimeSeriesHeaders simulatedHeaders = systemTimeTriggerTimeSeriesView.createTimeSeriesHeaders(
					triggeringSimulatedForecastTimeSeries);
			final Set<TimeSeriesGroup> timeSeriesGroups = externalHeaders.getTimeSeriesGroups();
			timeSeriesGroups.addAll(simulatedHeaders.getTimeSeriesGroups());
			return TimeSeriesGroup.clasz.list(timeSeriesGroups);
		} catch (DataStoreException e) {
			log.error("System time will be not with forecast time: %s", e);
		}
		return TimeSeriesGroup.clasz.emptyList();
	}


	boolean systemTimeToLastForecastTimeEnabled() {
		return triggeringExternalForecastTimeSeries != null || triggeringSimulatedForecastTimeSeries != null;
	}

	/**
	 * When checkForGroups is set and any stored group passes isSystemTimeTriggerGroup, every group
	 * is mapped to its instance in the runs' blob groups and the field is replaced, so later calls
	 * return the mapped list.
	 */
	UnmodifiableList<TimeSeriesGroup> getSystemTimeToLastForecastTimeTimeSeriesGroups(boolean checkForGroups) {
		if (checkForGroups && systemTimeToLastForecastTimeTimeSeriesGroups.anyMatch(
				systemTimeTriggerGroup -> isSystemTimeTriggerGroup(systemTimeTriggerGroup))) {
			// Replace the groups with the instances known to the time series blobs.
			final TimeSeriesGroups areaGroups = dataStore.getRuns().getTimeSeriesBlobs().getTimeSeriesGroups();
			systemTimeToLastForecastTimeTimeSeriesGroups = TimeSeriesGroup.clasz.listUnsafe(
					(TimeSeriesGroup[]) TimeSeriesGroup.clasz.newArrayFromMapped(systemTimeToLastForecastTimeTimeSeriesGroups,
							systemTimeTriggerGroup -> areaGroups.get(systemTimeTriggerGroup)));
		}

		return systemTimeToLastForecastTimeTimeSeriesGroups;
	}

	/** Checks if last forecast time has advanced and updates system time.*/
	void detectUpdateSystemTimeToLastForecastTimeRequired() {
		assert !ThreadUtils.isEventDispatchThread();

		// Don't check when paused.
		if (allowSystemTimePausing && systemTimePaused) return;

		if ( triggeringExternalForecastTimeSeries == null && triggeringSimulatedForecastTimeSeries == null) return;

		try {
			// The view and the trigger groups are created together on the first check and reused
			// after that.
			if (systemTimeTriggerTimeSeriesView == null){
				systemTimeTriggerTimeSeriesView = createTimeSeriesView();
				systemTimeToLastForecastTimeTimeSeriesGroups = initSystemTimeTriggeringTimeSeriesGroups();
			}

			// Headers of both triggering sets are merged, so the latest forecast time is taken
			// over external and simulated series together.
			final FewsTimeSeriesHeaders timeSeriesHeaders = systemTimeTriggerTimeSeriesView.createTimeSeriesHeaders(
					triggeringExternalForecastTimeSeries);

			timeSeriesHeaders.add(systemTimeTriggerTimeSeriesView.createTimeSeriesHeaders(
					triggeringSimulatedForecastTimeSeries));

			final long latestForecastTime = timeSeriesHeaders.getLatestForecastTime();
			// MIN_VALUE means the headers hold no forecast time, and the system time is left as it
			// is.
			if (latestForecastTime == Long.MIN_VALUE) {
				return;
			}

			// The system time only moves forward: with system time 10:00, last triggered 09:00 and
			// forecast 12:00, both become 12:00; a second check that still finds 12:00 returns
			// here. The following check keeps a forecast time that was already applied from being
			// applied again after the system time is set lower.
			if (currentSystemTime >= latestForecastTime) return;
			if (latestForecastTime <= latestTriggeredSystemTime) {
				return;
			}
			latestTriggeredSystemTime = latestForecastTime;
			currentSystemTime = latestTriggeredSystemTime;
			log.info("***  SYSTEM TIME UPDATED with last forecast time " + dateFormat.format(latestTriggeredSystemTime) + " of the triggering forecast ***"); // NON-NLS
		} catch (Exception e) {
			log.error("System time cannot be update with forecast time: %s", e);
		}

	}

	public void setCoordinatesInStatusBar(GeoPoint location) {
		fewsExplorer.setCoordinatesInStatusBar(location);
	}


	@Override
	public boolean isShowLocationsOutsideVisibilityPeriod() {
		return activeExplorerConfig.getShowLocationsOutsideVisibilityPeriod();
	}

	/**
	 * Stops all editing.
	 */
	public boolean stopEditingInAllPanels() {
		// Panels are asked in display order, and the first one that refuses stops the loop with
		// false, so later panels are not asked. With no docking displays, editing counts as
		// stopped.
		assert ThreadUtils.isEventDispatchThread();
		if (dockingDisplays == null) {
			return true;
		} else {
			final List<Component> panes = getAllDisplays();
			for (int i = 0; i < panes.size(); i++)
				if ((panes.get(i) instanceof StopEditingConsumer) && !((StopEditingConsumer)panes.get(i)).stopEditing())
					return false;
			return true;
		}
	}

	@Override
	public void hideDataViewer() {
		if (fewsExplorer != null) fewsExplorer.hideDataViewer();
	}

	public void showDataViewer() {
		if (fewsExplorer != null) fewsExplorer.showDataViewer();
	}

	@Override
	public void hideOpenToolWindows() {
		if (fewsExplorer != null) fewsExplorer.hideToolWindows();
	}

	public void showHiddenToolWindows() {
		if (fewsExplorer != null) fewsExplorer.showToolWindows();
	}

	@Override
	public boolean isArchiveConnected() {
			// A cancelled OpenID Connect login for the archive counts as not connected before the
			// frame is asked; without a frame the result is also false.
			if(isArchiveOpenIdConnectLoginCanceled()) {
				return false;
			} else if (fewsExplorer != null) {
				return fewsExplorer.isArchiveConnected();
			}
	return false;
	}

}
