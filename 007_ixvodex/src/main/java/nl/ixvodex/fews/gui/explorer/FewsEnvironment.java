/*
 * Defines what explorer components can ask of the running client: its data store and data source,
 * task dispatchers, system time and date formats, region configuration, displays and windows, and
 * several UI hooks. Time series views are built by combining the data store with the current
 * session, the region configuration and the system time. Much optional behaviour is given as
 * default methods that do nothing or return a fixed value, so an implementation overrides only
 * what it supports.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Component;
import java.awt.Frame;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.sql.Synchronizer;
import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZeroProvider;
import nl.ixvodex.util.timeseries.TimeStep;

public interface FewsEnvironment extends TimeZeroProvider {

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
     * By default there is no synchronizer, so callers must handle a null result.
     */
    default Synchronizer getSynchronizer(){ return null; };

    /**
     * Opens a view for the current session and region at getSystemTime(). Each call unmarshals the
     * region configuration again through getRegionConfig().
     */
    default TimeSeriesView createTimeSeriesView() throws DataStoreException {
        return getDataStore().createTimeSeriesView(getSession(), getRegionConfig(), getSystemTime());
    }

    /**
     * Same as the method above, except that the caller supplies the system time instead of
     * getSystemTime().
     */
    default TimeSeriesView createTimeSeriesView(long systemTime) throws DataStoreException {
        return getDataStore().createTimeSeriesView(getSession(), getRegionConfig(), systemTime);
    }

    /**
     * Reads the region configuration from the data store's config on every call and does not hold
     * on to the result.
     */
    default RegionConfig getRegionConfig() {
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

    String getSystemUnitsLabel();

    String getDisplayUnitsLabel();

    /**
     * By default the flag is ignored, so what isDisplayUnitsUsed() returns is left entirely to the
     * implementation.
     */
    default void setDisplayUnitsUsed(boolean displayUnitsUsed){}

    boolean isDisplayUnitsUsed();

    long getSystemTime();

    void setSystemTime(long systemTime);

    boolean isRepairAndDefragRunning();

    boolean isInitialSynchCompleted();

    void refreshUnacknowledgedLogLevel();

    /**
     * Still part of the contract despite the deprecation, so every implementation must provide it.
     */
    @Deprecated
    FewsExplorerSelection getSelection();

    FewsExplorerClipBoard getFewsExplorerClipBoard();

    void showExplorerLocationDisplay(String locationId);

    void openTaskRuns(TaskRunDescriptorSelection selection);

    void clearOpenedTaskRuns();

    boolean isSomeSeriesCompletelyMissingIconVisible();

    Frame getExplorerFrame();

    BufferedMapBeanx getMapBean();

    LabelGenerator getQualifierLabelGenerator();

    String getIdNameDescription(String id, String name, String description);

    SegmentSelection getSegmentSelection();

    void setWaterCoachMode(boolean waterCoachMode);

    int getVJDBCPort(boolean secure);

    HostCredentials getHostCredentials(String host);

    /**
     * Hidden by default: locations outside their visibility period are not shown unless
     * overridden.
     */
    default boolean isShowLocationsOutsideVisibilityPeriod(){
        return false;
    }

    boolean stopEditingInAllPanels();

    /**
     * Defaults to the JVM's default time zone.
     */
    default TimeZone getTimeZone(){
        return TimeZone.getDefault();
    }

    /**
     * This hook and the three window hooks below do nothing by default.
     */
    default void hideDataViewer(){

    }

    default void showDataViewer(){

    }

    default void hideOpenToolWindows(){

    }
    default void showHiddenToolWindows(){

    }

    /**
     * By default system time is reported as never paused.
     */
    default boolean isSystemTimePaused(){return false;};

    default void markTimeSeriesInfosDirty(){}

    /**
     * By default the given commands are ignored.
     */
    default void executeRmiCommands( String[] commands){
    }

    default boolean isForecastPaneAvailable(){
        return true;
    }

    /**
     * This default and the next return empty arrays rather than null, so callers can loop over
     * them without a null check.
     */
    default FssDescriptors[] getFssDescriptors(){
        return FssDescriptors.clasz.emptyArray();
    }

    default McDescriptor[] getMcDescriptors(){
        return McDescriptor.clasz.emptyArray();
    }

    /**
     * By default the archive counts as connected, and its version is reported as the text "none".
     */
    default boolean isArchiveConnected(){
        return true;
    }

    default String getArchiveVersion(){
        return "none";
    }

    /**
     * Snapshot use is off by default and the default setter ignores its argument, so this getter
     * stays false unless both methods are overridden.
     */
    default boolean isDatabaseTimeSeriesSnapshotUsed(){
        return false;
    }

    default void setDatabaseTimeSeriesSnapshotUsed( boolean useDatabaseTimeSeriesSnapshot){

    }

    default void unhideSegmentSelectionMenuItems(){

    }
}
