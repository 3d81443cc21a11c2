package nl.ixvodex.fews.gui.explorer;

import nl.ixvodex.fews.system.ClientType;
import java.awt.Frame;
import java.text.DateFormat;
import java.util.TimeZone;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.system.session.SessionManager;
import nl.ixvodex.fews.system.synch.SynchManager;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Shared services and state handed to each plugin through FewsExplorerPlugin.run, so everything
 * listed here is reachable from any plugin.
 */
public interface FewsEnvironment {
    String getUserId();
    String getClientTypeId();
    boolean isAdjustSystemTimeAutomatically();

    ExtendedDataSource getDataSource();
    SessionManager getSessionManager();
    SynchManager getSynchManager();
    TaskDispatcher getTaskDispatcher();
    LocalTaskDispatcher getLocalTaskDispatcher();
    boolean isLocalTaskRunning();
    DataStore getDataStore();

    void exit();

    TimeStep getSimpleEquidistantTimeStep();
    SystemActivityDescriptor getSystemActivityDescriptor();
    DateFormat getDateFormat();
    /**
     * The three status bar formats are separate so GMT, local and system time can each be
     * formatted differently.
     */
    DateFormat getStatusBarGmtDateFormat();
    DateFormat getStatusBarLocalDateFormat();
    DateFormat getStatusBarSystemTimeDateFormat();
    String getGlobalDatum();
    long getTimeZero();

    boolean isCompacting();

    void setUnacknLogLevel(int level);

    FewsExplorerSelection getSelection();

    void showExplorerLocationDisplay(String name);

    void openTaskRuns(TaskRunDescriptors descriptors);
    void clearOpenedTaskRuns();
    Frame getExplorerFrame();

    /** The user-defined dashboard of this id was deleted: the explorer drops it from its dashboards menu. */
    default void deleteDashboard(int intId) {
    }
    BufferedMapBeanx getMapBean();

    /**
     * Listeners registered here receive the loggingIn, loggedOut, sessionConnected,
     * unacknowledgedMessageChanged and synchronisationFinished events.
     */
    void addChangeListener(FewsEnvironmentListener listener);
    void removeChangeListener(FewsEnvironmentListener listener);
    String getIdNameDescription(String id, String name, String description);
    void exportTimeSeries();
    SegmentSelection getSegmentSelection();
    /**
     * The parameter name differs from the method name; it receives the segment selection.
     */
    void setSegmentSelection(SegmentSelection pictureSelection);

    /**
     * The time series copied in the displays, for pasting.
     */
    FewsExplorerClipBoard getFewsExplorerClipBoard();

    default ClientType getClientType() {
        return ClientType.getByName(getClientTypeId());
    }

    /**
     * In water coach mode the explorer follows the water coach's clock: a yellow border, the
     * system time adjusted automatically.
     */
    void setWaterCoachMode(boolean waterCoachMode);

    /**
     * The RMI registry port of this explorer's VJDBC server, 0 while it has not been started.
     */
    int getVJDBCPort(boolean startUpServerIfNotYetDone);

    default RegionConfig getRegionConfig() {
        return getDataStore().getConfig().getDefaultRegionConfig();
    }

    /**
     * The explorer's system time, which is its time zero.
     */
    default long getSystemTime() {
        return getTimeZero();
    }

    /**
     * The explorer sets its configured time zone as the default one.
     */
    default TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    default TimeSeriesView createTimeSeriesView(long systemTime) throws DataStoreException {
        return getDataStore().createTimeSeriesView(getSystemActivityDescriptor(), systemTime);
    }

    default TimeSeriesView createTimeSeriesView() throws DataStoreException {
        return createTimeSeriesView(getSystemTime());
    }

    /**
     * Whether the local data store is being compacted (repaired and defragmented) now.
     */
    default boolean isRepairAndDefragRunning() {
        return isCompacting();
    }

    /**
     * Whether the rolling barrel runs now; an environment without one never runs it.
     */
    default boolean isRollingBarrelRunning() {
        return false;
    }

    /**
     * Explorer option; off unless configured.
     */
    default boolean isShowLocationsOutsideVisibilityPeriod() {
        return false;
    }

    /**
     * Explorer option; off unless configured.
     */
    default boolean isSomeSeriesCompletelyMissingIconVisible() {
        return false;
    }

    /**
     * The explorer's time series views show values in display units.
     */
    default boolean isDisplayUnitsUsed() {
        return true;
    }

    /**
     * Whether the first synchronisation of this session has finished; environments that do not
     * synchronise have nothing to wait for.
     */
    default boolean isInitialSynchCompleted() {
        return true;
    }

    /**
     * The docking window of the explorer; null before it is set up or without one.
     */
    default Displays getDockingDisplays() {
        ExplorerPluginLauncher launcher = FewsInstance.getLauncher();
        return launcher == null ? null : launcher.getDisplays();
    }

    /**
     * Ends table cell editing in all docked displays; false when an editor refuses.
     */
    default boolean stopEditingInAllPanels() {
        return FewsGuiUtil.stopEditingInAllPanels(getDockingDisplays());
    }

	/**
	 * Reads the region's configuration again; the default does nothing.
	 */
	default void refreshConfig() {}
}
