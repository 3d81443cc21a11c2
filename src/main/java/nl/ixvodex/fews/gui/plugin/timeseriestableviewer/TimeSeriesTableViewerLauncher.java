/*
 * Starts the time series table viewer as a standalone program, without the full explorer. main
 * checks its arguments (region name or directory, plus an optional bin directory), then
 * initializes FewsInstance and restarts instead when a patch requires it. It then creates and
 * registers the local data source, configures logging, builds the data store, and finally builds
 * an environment and runs the viewer. The order matters: the region directory exists only after
 * init, and createEnvironment reads FewsInstance's data store, so the data store must be set
 * first. The environment is an anonymous FewsEnvironment. Data store access, the data source, the
 * session descriptor, the date format and time zero work, and a few members return fixed values.
 * Most other members throw UnsupportedOperationException.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

import java.awt.Frame;
import java.io.File;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerClipBoard;
import nl.ixvodex.fews.gui.explorer.FewsEnvironmentListener;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.LocalIntIdManager;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.system.log.LoggingConfigurator;
import nl.ixvodex.fews.system.session.SessionException;
import nl.ixvodex.fews.system.session.SessionManager;
import nl.ixvodex.fews.system.synch.SynchException;
import nl.ixvodex.fews.system.synch.SynchManager;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.util.App;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Patch;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.timeseries.TimeStep;

public class TimeSeriesTableViewerLauncher {

	private TimeSeriesTableViewerLauncher() {
	}

	public static void main(final String[] args) throws Exception {
		// With no arguments or more than two, a usage dialog is shown and the process exits with
		// status -1.
		if (args.length != 1 && args.length != 2) {
			JOptionPane.showMessageDialog(null, "Usage : CorruptTimeSeriesBlobAnalyser <region name or dir> [bin dir]",
					"Explorer", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}

		// the two arguments are the region name or the region directory and the optional bin directory
		final String regionPathOrName = args[0];
		// With a single argument the bin directory is null.
		final String binPath = args.length == 2 ? args[1]: null;

		// init the application
		try {
			FewsInstance.init(regionPathOrName, binPath, false);

			// check for patch and possibly restart
			if (Patch.isRestartRequired()) {
				// The restarted process gets the resolved region directory and bin directory, so
				// it always receives two arguments.
				final String[] newArgs = { FewsInstance.getRegionDir().getPath(), App.getBinDir().getPath() };
				Patch.restartApplication(TimeSeriesTableViewer.class, newArgs);
				// The restart path ends main without opening a viewer in this process.
				return;
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, ExceptionUtils.getMessage(e), "Error starting TimeSeriesTableViewer",
					JOptionPane.ERROR_MESSAGE);
			// Any failure during init or the patch check shows its message and exits with status
			// -1.
			System.exit(-1);
		}

		final ExtendedDataSource dataSource = FewsInstance.createDataSource();
		// The data source is registered before the data store is built, since the data store is
		// created from it.
		FewsInstance.setLocalDatabase(dataSource);

		// start logging
		initLogging();
		FewsInstance.setDataStore(createDataStore(dataSource));

		// Must follow setDataStore: createEnvironment reads FewsInstance's data store at once to
		// add the session descriptor.
		final FewsEnvironment environment = TimeSeriesTableViewerLauncher.createEnvironment();

		// run the application
		final TimeSeriesTableViewer viewer = new TimeSeriesTableViewer();
		viewer.run(environment, null);
	}

	private static FewsEnvironment createEnvironment() throws DataStoreException {
		// Adds a new descriptor of type SO to the data store's runs; the viewer uses it as the
		// owner of its time series view.
		final SystemActivityDescriptor sessionSystemActivityDescriptor = FewsInstance.getDataStore().getRuns().getSystemActivityDescriptors()
				.add(SystemActivityType.SO);
		return new FewsEnvironment() {
			@Override
			public void	setSegmentSelection(SegmentSelection segmentSelection){
				throw new UnsupportedOperationException("Not implemented");
			}

			@Override
			public SegmentSelection getSegmentSelection(){
				throw new UnsupportedOperationException("Not implemented");
			}

			public String getUserId() {
				throw new UnsupportedOperationException("Not implemented");
			}

			public String getClientTypeId() {
				throw new UnsupportedOperationException("Not implemented");
			}

			public boolean isAdjustSystemTimeAutomatically() {
				throw new UnsupportedOperationException("Not implemented");
			}

			public ExtendedDataSource getDataSource() {
				// Reads FewsInstance on each call rather than holding a reference, as getDataStore
				// does too.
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

			// The viewer runs no tasks here, so this always reports no local task running.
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

			public SystemActivityDescriptor getSystemActivityDescriptor() {
				return sessionSystemActivityDescriptor;
			}

			public DateFormat getDateFormat() {
		      // SimpleDateFormat is not thread-safe, so each call returns a fresh instance; it
		      // formats as year.month.day hours:minutes:seconds in GMT.
		      final SimpleDateFormat res = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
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

			public long getTimeZero() {
				// The viewer passes this to createTimeSeriesView as time zero.
				return Long.MIN_VALUE;
			}

			public boolean isCompacting() {
				return false;
			}

			public FewsExplorerClipBoard getFewsExplorerClipBoard() {
				throw new UnsupportedOperationException("Not implemented");
			}

			public void setUnacknLogLevel(int dummy) {
				throw new UnsupportedOperationException("Not implemented");
			}

			public FewsExplorerSelection getSelection() {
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

			// Unlike most members, this one accepts the call and does nothing instead of throwing.
			public void setWaterCoachMode(boolean waterCoachMode) {
				// not implemented
			}

			public int getVJDBCPort(boolean startUpServerIfNotYetDone) {
				// Always 0, whatever the argument.
				return 0;
			}

			public Frame getExplorerFrame() {
				throw new UnsupportedOperationException("Not implemented");
			}

			public BufferedMapBeanx getMapBean() {
				throw new UnsupportedOperationException("Not implemented");
			}

			public void addChangeListener(FewsEnvironmentListener fewsEnviromentListener) {
				throw new UnsupportedOperationException("Not implemented");
			}

			public void removeChangeListener(FewsEnvironmentListener fewsEnviromentListener) {
				throw new UnsupportedOperationException("Not implemented");
			}

			public String getIdNameDescription(String id, String name, String description) {
				// Returns the name only, ignoring the id and description.
				return name;
			}

			public void exportTimeSeries(){
				throw new UnsupportedOperationException("Not implemented");
			}
		};
	}

	private static void initLogging() {
		// Both properties are set before configure runs, so they are in place when logging is
		// configured: a classpath default and a Log4jConfig.xml in the region directory.
		System.setProperty("default.log.config.file.url", "nl/ixvodex/fews/gui/explorer/DefaultLog4jConfig-FewsExplorer.xml");
		System.setProperty("log.config.file.path", FewsInstance.getRegionDir().getPath() + File.separator + "Log4jConfig.xml");
		LoggingConfigurator.configure();
	}

	private static DataStore createDataStore(final ExtendedDataSource dataSource) throws DataStoreException,
			SynchException, SQLException, SessionException {
		// Cold states are looked for first under Config/ColdStateFiles; if that is absent,
		// ColdStates directly in the region directory is used.
		File configDir = new File(FewsInstance.getRegionDir(), "Config");
		File coldStateDir = new File(configDir, "ColdStateFiles");
		final File cacheDir = FewsInstance.getLocalDataStoreDir();

		if (!coldStateDir.exists())
			coldStateDir = new File(FewsInstance.getRegionDir(), "ColdStates");
		// The id manager is registered globally before the data store is built, and that same
		// instance is passed in.
		final LocalIntIdManager localIntIdManager = new LocalIntIdManager(dataSource);
		FewsInstance.setLocalIntIdManager(localIntIdManager);

		// Each directory that does not exist is passed as null; for example, with Config present
		// and neither cold state directory found, the data store gets configDir and a null cold
		// state directory.
		if (configDir.exists()) {
			if (coldStateDir.exists())
				return new DataStore(configDir, coldStateDir, dataSource, cacheDir, localIntIdManager);
			else
				return new DataStore(configDir, null, dataSource, cacheDir, localIntIdManager);
		} else if (coldStateDir.exists())
			return new DataStore(null, coldStateDir, dataSource, cacheDir, localIntIdManager);
		else
			return new DataStore(null, null, dataSource, cacheDir, localIntIdManager);
	}
}
