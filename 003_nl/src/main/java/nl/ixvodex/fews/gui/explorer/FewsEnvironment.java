/*
 * Describes the services the explorer user interface needs from its running environment: displays,
 * data source, data store, task dispatchers, session, system time, date formats, unit labels,
 * clipboard, map and spatial modifier state. It extends TimeZeroProvider. Its default methods are
 * built on the abstract ones, so createTimeSeriesView and getRegionConfig work only when
 * getDataStore, getSession and getSystemTime do. Many optional features have default methods that
 * do nothing or return false, null, empty values or fixed strings, so an implementation overrides
 * only what it supports.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Component;
import java.awt.Frame;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.sql.Synchronizer;
import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZeroProvider;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeStep;

public interface FewsEnvironment extends TimeZeroProvider
{
	List<Component> getAllDisplays();

    Displays getDockingDisplays();

	ClientType getClientType();

	boolean isAdjustSystemTimeAutomatically();

	ExtendedDataSource getDataSource();

	TaskDispatcher getTaskDispatcher();

	LocalTaskDispatcher getLocalTaskDispatcher();

	boolean isLocalTaskRunning();

	boolean isNotificationEnabled();

	DataStore getDataStore();

	/**
	 * Defaults to null, so callers must handle an environment without a synchronizer.
	 */
	default Synchronizer getSynchronizer() { return null; }

	/**
	 * Opens a view on the data store for the current session and region configuration, anchored at
	 * getSystemTime().
	 */
	default TimeSeriesView createTimeSeriesView() throws DataStoreException
	{
		return getDataStore().createTimeSeriesView(getSession(), getRegionConfig(), getSystemTime());
	}

	/**
	 * Works like the no-argument form but uses the given time in place of the system time.
	 */
	default TimeSeriesView createTimeSeriesView(long fromTime) throws DataStoreException
	{
		return getDataStore().createTimeSeriesView(getSession(), getRegionConfig(), fromTime);
	}

	/**
	 * Unmarshals the region configuration from the data store's config on every call; no result is
	 * kept here.
	 */
	default RegionConfig getRegionConfig()
	{
		return getDataStore().getConfig().unmarshalRegionConfig();
	}

	void exit();

	TimeStep getSimpleEquidistantTimeStep();

	SystemActivityDescriptor getSession();

	FastDateFormat getDateFormat();

	FastDateFormat getStatusBarGmtDateFormat();

	FastDateFormat getStatusBarLocalDateFormat();

	FastDateFormat getStatusBarSystemTimeDateFormat();

	String getGlobalDatum();

	/**
	 * Null by default, so callers must accept a missing local datum.
	 */
	default String getLocalDatum() { return null; }

	String getSystemUnitsLabel();

	String getDisplayUnitsLabel();

	/**
	 * The default ignores the flag, so isDisplayUnitsUsed keeps whatever value the implementation
	 * reports.
	 */
	default void setDisplayUnitsUsed(boolean displayUnitsUsed) {}

	boolean isDisplayUnitsUsed();

	long getSystemTime();

	void setSystemTime(long systemTime);

	boolean isRepairAndDefragRunning();

	boolean isInitialSynchCompleted();

	void refreshUnacknowledgedLogLevel();

	@Deprecated
	FewsExplorerSelection getSelection();

	FewsExplorerClipBoard getFewsExplorerClipBoard();

	void showExplorerLocationDisplay(String path);

	/**
	 * Takes a TaskRunDescriptorSelection, such as the sorted one built by
	 * ExplorerTaskRuns.getTaskRunDescriptors.
	 */
	void openTaskRuns(TaskRunDescriptorSelection taskRuns);

	default void updateSelectedTaskRunConsumers() {}

	void clearOpenedTaskRuns();

	boolean isSomeSeriesCompletelyMissingIconVisible();

	Frame getExplorerFrame();

	BufferedMapBeanx getMapBean();

    LabelGenerator getQualifierLabelGenerator();

	String getIdNameDescription(String id, String name, String description);

	SegmentSelection getSegmentSelection();

	void setWaterCoachMode(boolean waterCoachMode);

	int getVJDBCPort(boolean secure);

	HostCredentials getHostCredentials(String hostname);

	default boolean isShowLocationsOutsideVisibilityPeriod() { return false; }

	boolean stopEditingInAllPanels();

	/**
	 * Defaults to the JVM's default time zone.
	 */
	default TimeZone getTimeZone() { return TimeZone.getDefault(); }

	default void hideDataViewer() {}

	default void showDataViewer() {}

	default void hideOpenToolWindows() {}

	default void showHiddenToolWindows() {}

	default boolean isSystemTimePaused() { return false; }

	default void markTimeSeriesInfosDirty() { }

	default void executeRmiCommands(String[] commands) {}

	default boolean isForecastPaneAvailable() { return true; }

	/**
	 * Both descriptor getters default to empty arrays rather than null.
	 */
	default FssDescriptors[] getFssDescriptors() { return FssDescriptors.clasz.emptyArray(); }

	default McDescriptor[] getMcDescriptors() { return McDescriptor.clasz.emptyArray(); }

	default boolean isArchiveConnected() { return true; }

	/**
	 * Reports the fixed string "none" unless overridden.
	 */
	default String getArchiveVersion() { return "none"; }

	default boolean isDatabaseTimeSeriesSnapshotUsed() { return false; }

	default void setDatabaseTimeSeriesSnapshotUsed(boolean databaseTimeSeriesSnapshotUsed) {}

	/**
	 * The default discards all its arguments, so the modifier getters below keep returning their
	 * empty or null defaults unless an implementation overrides both sides.
	 */
	default void enterSpatialModifierMode(String gridPlotId, String gridPlotName, ParameterGroup parameterGroup, Geometry pasteGeometry, Map<String, TimeSeriesSets> spatialModifiableTimeSeriesSets) {}

	default void exitSpatialModifierMode() {}

	default boolean isInSpatialModifierMode() { return false; }

	default Map<String, TimeSeriesSets> getSpatialModifiableTimeSeriesSets() { return Collections.emptyMap(); }

	default String getModifierGridPlotId() { return null; }

	default String getModifierGridPlotName(){ return null; }

	default ParameterGroup getModifierParameterGroup() { return null; }

	default Geometry getModifierPasteGeometry() { return null; }

	default void deleteDashboard(int i) {}

	default void unhideSegmentSelectionMenuItems() {}

	default boolean isLoadingTimeSeriesInfos() { return false; }

	default void refreshConfig() {}

	default boolean isIfdIconLoaderRunning() { return false; }

	default void setIfdIconLoaderRunning(boolean b) {}

	/**
	 * Dashboards made by the user are allowed unless an implementation returns false.
	 */
	default boolean isUserDashboardAllowed() { return true; }
}
