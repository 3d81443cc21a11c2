/*
 * Starts the time series table viewer as a standalone program rather than inside the explorer.
 * main checks the arguments, initializes FewsInstance for the given region, relaunches through
 * Patch when a patch requires a restart, and then passes a minimal environment to
 * TimeSeriesTableViewer.run. That environment is an anonymous FewsEnvironmentAdapter: its data
 * store and data source members read FewsInstance's data store on every call, a few members return
 * fixed values, and most throw UnsupportedOperationException. The viewer can therefore only rely
 * on the members that return values. FewsInstance.init must have finished before any of them is
 * called.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

import java.awt.Frame;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter;
import nl.ixvodex.fews.gui.explorer.FewsEnvironmentListener;
import nl.ixvodex.fews.gui.explorer.FewsExplorerClipBoard;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.system.session.SessionManager;
import nl.ixvodex.fews.system.synch.SynchManager;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.util.App;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ErrorDisplayer;
import nl.ixvodex.util.Patch;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

public class TimeSeriesTableViewerLauncher {

    private static final Logger log = Logger.getLogger(TimeSeriesTableViewerLauncher.class);

    private TimeSeriesTableViewerLauncher() {
    }

    public static void main(final String[] args) throws Exception {
        // Exactly one or two arguments are accepted; any other count shows an error dialog and
        // exits with -1 before args[0] is read.
        if (args.length != 1 && args.length != 2) {
            JOptionPane.showMessageDialog(null, "Usage : CorruptTimeSeriesBlobAnalyser <region name or dir> [bin dir]", "Explorer", JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }
        final String regionPathOrName = args[0];
        // The bin directory is optional; without a second argument, null is passed on to init.
        final String binPath = args.length == 2 ? args[1] : null;
        try {
            // Initializes the instance for the region named or located by the first argument; the
            // two trailing strings name log4j configuration files.
            FewsInstance.init(regionPathOrName, binPath, false, false, "Log4jConfig.xml", "nl/ixvodex/fews/gui/explorer/DefaultLog4jConfig-FewsExplorer.xml");
            // On a required restart the program is relaunched with the region and bin directories
            // as init resolved them, so a region given by name is passed on as a directory path.
            // The return keeps this process from also opening a viewer.
            if (Patch.isRestartRequired()) {
                String[] newArgs = new String[] { FewsInstance.getRegionDir().getPath(), App.getBinDir().getPath() };
                Patch.restartApplication(TimeSeriesTableViewer.class, newArgs);
                return;
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            ErrorDisplayer.showErrorMessage(e);
            System.exit(-1);
        }
        // Built only after init has succeeded, because the environment's data methods read
        // FewsInstance's data store.
        final FewsEnvironment environment = createEnvironment();
        TimeSeriesTableViewer viewer = new TimeSeriesTableViewer();
        viewer.run(environment, null);
    }

    /**
     * Each call returns a new adapter that holds no state of its own; every value it hands out
     * comes from FewsInstance or is fixed in the method bodies below.
     */
    private static FewsEnvironment createEnvironment() throws DataStoreException {
        return new FewsEnvironmentAdapter() {
            public void setSegmentSelection(SegmentSelection segmentSelection) {
                throw new UnsupportedOperationException("Not implemented");
            }

            public SegmentSelection getSegmentSelection() {
                throw new UnsupportedOperationException("Not implemented");
            }

            public String getUserId() {
                throw new UnsupportedOperationException("Not implemented");
            }

            public ClientType getClientType() {
                throw new UnsupportedOperationException("Not implemented");
            }

            public boolean isAdjustSystemTimeAutomatically() {
                throw new UnsupportedOperationException("Not implemented");
            }

            // Looks the data store up at each call rather than keeping it when the adapter is
            // created.
            public ExtendedDataSource getDataSource() {
                return FewsInstance.getDataStore().getDataSource();
            }

            public SessionManager getSessionManager() {
                throw new UnsupportedOperationException("Not implemented");
            }

            public SynchManager getSynchManager() {
                throw new UnsupportedOperationException("Not implemented");
            }

            public TaskDispatcher getTaskDispatcher() {
                throw new UnsupportedOperationException("Not implemented");
            }

            public LocalTaskDispatcher getLocalTaskDispatcher() {
                throw new UnsupportedOperationException("Not implemented");
            }

            // Reports that no local task is running, so callers get an answer instead of an
            // exception.
            public boolean isLocalTaskRunning() {
                return false;
            }

            public DataStore getDataStore() {
                return FewsInstance.getDataStore();
            }

            public void exit() {
                throw new UnsupportedOperationException("Not implemented");
            }

            public TimeStep getSimpleEquidistantTimeStep() {
                throw new UnsupportedOperationException("Not implemented");
            }

            // Returns NONE rather than throwing, so callers that ask for the current system
            // activity still get a value.
            public SystemActivityDescriptor getSystemActivityDescriptor() {
                return SystemActivityDescriptor.NONE;
            }

            // A new SimpleDateFormat is made on every call, so no formatter instance is shared
            // between callers. It formats as four-digit year, month and day separated by dots,
            // then a 24-hour time, always in GMT.
            public DateFormat getDateFormat() {
                SimpleDateFormat res = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                res.setTimeZone(DateUtils.GMT);
                return res;
            }

            public DateFormat getStatusBarGmtDateFormat() {
                throw new UnsupportedOperationException("Not implemented");
            }

            public DateFormat getStatusBarLocalDateFormat() {
                throw new UnsupportedOperationException("Not implemented");
            }

            public DateFormat getStatusBarSystemTimeDateFormat() {
                throw new UnsupportedOperationException("Not implemented");
            }


            public String getGlobalDatum() {
                throw new UnsupportedOperationException("Not implemented");
            }

            // Long.MIN_VALUE is always returned, because setTimeZero below discards its argument.
            public long getTimeZero() {
                return Long.MIN_VALUE;
            }

            public void setTimeZero(long systemTime) {
            }

            // Always reports that no compaction is in progress.
            public boolean isCompacting() {
                return false;
            }

            public void setUnacknLogLevel(int dummy) {
                throw new UnsupportedOperationException("Not implemented");
            }

            public FewsExplorerSelection getSelection() {
                throw new UnsupportedOperationException("Not implemented");
            }

            public FewsExplorerClipBoard getFewsExplorerClipBoard() {
                throw new UnsupportedOperationException("Not implemented");
            }

            public void showExplorerLocationDisplay(String explorerLocationId) {
                throw new UnsupportedOperationException("Not implemented");
            }

            public void openTaskRuns(TaskRunDescriptors taskRunDescriptors) {
                throw new UnsupportedOperationException("Not implemented");
            }

            public void clearOpenedTaskRuns() {
                throw new UnsupportedOperationException("Not implemented");
            }

            // Always false, so the icon for completely missing series is never shown.
            public boolean isSomeSeriesCompletelyMissingIconVisible() {
                return false;
            }

            public Frame getExplorerFrame() {
                throw new UnsupportedOperationException("Not implemented");
            }

            public BufferedMapBeanx getMapBean() {
                throw new UnsupportedOperationException("Not implemented");
            }

            public void addChangeListener(FewsEnvironmentListener listener) {
                throw new UnsupportedOperationException("Not implemented");
            }

            public void removeChangeListener(FewsEnvironmentListener listener) {
                throw new UnsupportedOperationException("Not implemented");
            }

            // Returns only the name; the id and description arguments are ignored.
            public String getIdNameDescription(String id, String name, String description) {
                return name;
            }

            public void exportTimeSeries() {
                throw new UnsupportedOperationException("Not implemented");
            }
        };
    }

}
