package nl.ixvodex.fews.gui.explorer;

import java.awt.Frame;
import java.text.DateFormat;

import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.system.data.DataStore;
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
}
