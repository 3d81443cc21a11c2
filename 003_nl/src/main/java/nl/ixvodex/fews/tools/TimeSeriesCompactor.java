/*
 * Builds a compacted copy of the region's local datastore. The datastore directory is copied to
 * "compressedLocalDataStore", the copy's TimeSeries table is emptied and its Access database
 * compacted, and then every task run's time series blobs are read from the original and written
 * back into the copy through time series views. main initialises the FEWS instance and calls
 * compact, which opens both datastores, orders task run ids by creation time and calls copyBlobs
 * once per run. A failing task run is logged and skipped, while an Interruption stops the whole
 * compaction.
 */
package nl.ixvodex.fews.tools;

import java.io.File;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RatingCurveParameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.jdbc.msaccess.MsAccessExtendedDataSource;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.DeprecatedTimeSeriesTableTrigger;
import nl.ixvodex.util.App;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ErrorDisplayer;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Patch;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.ExtendedStatement;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;

@SuppressWarnings({"CallToExit", "UseOfSystemOutOrSystemErr"})
public class TimeSeriesCompactor {

	private static final Logger log = Logger.getLogger(TimeSeriesCompactor.class);

	// All members are static, and the private constructor keeps the class from being instantiated.
	private TimeSeriesCompactor() {
	}

	// Expects a region name or directory plus an optional bin directory; any other argument count
	// shows an error dialog and exits with -1. If Patch asks for a restart, the application
	// relaunches with the resolved region and bin directories and returns without compacting. An
	// init failure exits with -1, but a compaction failure is only logged, so main then returns
	// normally.
	public static void main(String[] args) {
		// Parse parameters
		if (args.length != 1 && args.length != 2) {
			JOptionPane.showMessageDialog(null,
					"Usage : TimeSeriesCompactor <region name or dir> [bin dir]",
					"Explorer", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
		String regionPathOrName = args[0];
		String binPath = args.length == 2 ? args[1] : null;

		// Init application
		try {
			FewsInstance.init(regionPathOrName,
					binPath,
					false,
					false,
					"Log4jConfig.xml",
					"nl/ixvodex/fews/gui/explorer/DefaultLog4jConfig-FewsExplorer.xml");

			// Restart if requested
			if (Patch.isRestartRequired()) {
				String[] newArgs = {FewsInstance.getRegionDir().getPath(),
						App.getBinDir().getPath()};
				Patch.restartApplication(TimeSeriesCompactor.class, newArgs);
				return;
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ErrorDisplayer.showErrorMessage(e);
			System.exit(-1);
		}

		// Added after FewsInstance.init has set up logging, so the progress messages from compact
		// also appear on the console.
		log.addAppender(new ConsoleAppender(new SimpleLayout()));

		// Run tasks
		try {
			compact();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	private static void compact() throws Exception {
		File configDir = new File(FewsInstance.getRegionDir(), "Config");
		File inLocalDateStoreDir = FewsInstance.getLocalDataStoreDir();
		File outLocalDateStoreDir = new File(FewsInstance.getRegionDir(), "compressedLocalDataStore");
		File obsoleteColdStatesDir = new File(FewsInstance.getRegionDir(), "ColdStates");
		// The ColdStates and Icons directories are passed to both DataStore constructors as null
		// when they do not exist.
		if (!obsoleteColdStatesDir.exists()) {
			obsoleteColdStatesDir = null;
		}
		File obsoleteIconsDir = new File(FewsInstance.getRegionDir(), "Icons");
		if (!obsoleteIconsDir.exists()) {
			obsoleteIconsDir = null;
		}

		// Removes any earlier output, so the copy always starts from the current local datastore.
		FileUtils.deleteIfExists(outLocalDateStoreDir);
		log.info("copy local datastore");
		FileUtils.copy(inLocalDateStoreDir, outLocalDateStoreDir);

		// The two cache files are removed from the copy before it is opened; File.delete just
		// returns false when a file is absent.
		new File(outLocalDateStoreDir, "timeSeries_poolCache.cbin").delete();
		new File(outLocalDateStoreDir, "timeSeries_rowCache.cbin").delete();

		// Open datastore
		ExtendedDataSource outDataSource = new MsAccessExtendedDataSource.Builder()
				.setMdb(new File(outLocalDateStoreDir, "local.mdb"))
				.create();

		// Runs before the output DataStore is built, so that store opens with an empty TimeSeries
		// table and ends up holding only what copyBlobs writes.
		removeTimeSeries(outDataSource);

		DeprecatedTimeSeriesTableTrigger outTrigger = new DeprecatedTimeSeriesTableTrigger(outDataSource);

		// The output store is refreshed before the input store is created, so its default region
		// config is ready for every copyBlobs call.
		DataStore outDataStore = new DataStore(
				configDir,
				configDir,
				obsoleteIconsDir,
				obsoleteColdStatesDir,
				outDataSource,
				ExternalTables.NONE,
				outLocalDateStoreDir,
				0,
				null);
		// The nested try/finally blocks close each side in the reverse of its creation order
		// (store, trigger, data source), and the input side closes before the output side.
		try {
			// initialize
			outDataStore.refresh();

			// get config
			RegionConfig outRegionConfig = outDataStore.getConfig().getDefaultRegionConfig();

			// create input datastore
			ExtendedDataSource inDataSource = new MsAccessExtendedDataSource.Builder()
					.setMdb(new File(inLocalDateStoreDir, "local.mdb"))
					.create();
			DeprecatedTimeSeriesTableTrigger inTrigger = new DeprecatedTimeSeriesTableTrigger(inDataSource);

			DataStore inDataStore = new DataStore(
					configDir,
					configDir,
					obsoleteIconsDir,
					obsoleteColdStatesDir,
					inDataSource,
					ExternalTables.NONE,
					inLocalDateStoreDir,
					0,
					null);
			try {
				// initialize
				inDataStore.refresh();

				// determine runs
				String[] taskRunIds = getAllTaskRunIds(inDataSource);

				// copy blobs
				for (int i = 0; i < taskRunIds.length; i++) {
					String taskRunId = taskRunIds[i];
					log.info("start compacting taskrun id " + taskRunId + " (" + (i + 1) + "/" + taskRunIds.length + ")");
					try {
						copyBlobs(inDataStore, outDataStore, outRegionConfig, taskRunId);
					} catch (Interruption e) {
						throw e;
					} catch (Throwable e) {
						log.error("Compacting task run " + taskRunId + " failed", e);
					}
				}
			} finally {
				inDataStore.close();
				inTrigger.close();
				inDataSource.close();
			}
		} finally {
			// shutdown
			outDataStore.close();
			outTrigger.close();
			outDataSource.close();
		}
	}

	// Deletes every TimeSeries row in one statement, commits explicitly, and then repairs,
	// compacts and defragments the database to reclaim the freed space.
	private static void removeTimeSeries(ExtendedDataSource outDataSource) throws SQLException {
		log.info("delete time series");
		try (ExtendedConnection connection = outDataSource.getConnection()) {
			try (Statement statement = connection.createStatement()) {
				statement.executeUpdate("DELETE FROM TimeSeries");
			}
			connection.commit();
		}

		// repair/compact/defrag
		outDataSource.repairCompactAndDefrag();
	}

	// Pairs a task run id with one creation time so the ids can be sorted chronologically.
	private static class TaskRunIdBox implements Comparable<TaskRunIdBox> {
		String taskRunId = null;
		long creationTime = Long.MIN_VALUE;

		@Override
		public int compareTo(TaskRunIdBox anotherLong) {
			// Uses explicit comparisons instead of subtracting the longs, so extreme values cannot
			// overflow. Equal times return 0, and the stable Collections.sort then keeps them in
			// query order.
			return creationTime < anotherLong.creationTime ? -1 : (creationTime == anotherLong.creationTime ? 0 : 1);
		}

	}

	// DISTINCT applies to the (id, time) pair, so one task run can come back in several rows; the
	// LinkedHashSet keeps only the first row for each id. For example, rows (A,10), (B,5), (A,3)
	// give A→10 and B→5, so the result is [B, A]. An empty table gives an empty array.
	private static String[] getAllTaskRunIds(ExtendedDataSource dataSource) throws SQLException {
		ArrayList<TaskRunIdBox> boxes = new ArrayList<TaskRunIdBox>();
		Set<String> taskRunIds = new LinkedHashSet<String>();
		try (ExtendedConnection connection = dataSource.getConnection();
			 ExtendedStatement statement = connection.createStatement();
			 ExtendedResultSet resultSet = statement.executeQuery("SELECT DISTINCT creatorTaskRunId, creationTime FROM TimeSeries")) {
			while (resultSet.next()) {
				String taskRunId = resultSet.getString(1);
				boolean successful = taskRunIds.add(taskRunId);
				if (!successful)
					continue;
				TaskRunIdBox box = new TaskRunIdBox();
				box.taskRunId = taskRunId;
				box.creationTime = resultSet.getTimeStampAsMillis(2);
				boxes.add(box);
			}
		}
		Collections.sort(boxes);
		String[] res = new String[boxes.size()];
		for (int i = 0; i < boxes.size(); i++) {
			TaskRunIdBox box = boxes.get(i);
			res[i] = box.taskRunId;
		}

		return res;
	}

	private static void copyBlobs(DataStore in, DataStore out, RegionConfig outRegionConfig, String taskRunId) throws Exception {
		// The activity descriptor is looked up in the input runs, but the task run descriptor
		// comes from the output runs; when the copy has no such run, TaskRunDescriptor.NONE is
		// used instead.
		SystemActivityDescriptor inSystemActivityDescriptor = in.getRuns().getSystemActivityDescriptors().get(taskRunId);
		TaskRunDescriptor outTaskRunDescriptor = out.getRuns().getTaskRunDescriptors().get(taskRunId);
		if (outTaskRunDescriptor == null) {
			outTaskRunDescriptor = TaskRunDescriptor.NONE;
		}
		TimeSeriesBlobs outBlobs = out.getRuns().getTimeSeriesBlobs();
		outBlobs.setAddBlobsForCompletedTaskRunsAllowed(true);
		TimeSeriesBlobs inBlobs = in.getRuns().getTimeSeriesBlobs();
		try {
			TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(16);
			// Raises the reference counters of every blob of this activity. The finally block
			// below lowers them again and clears the cache, even if loading or writing fails.
			TimeSeriesBlob[] referencedBlobs = inBlobs.incrementReferenceCounter(new SystemActivityDescriptor[]{inSystemActivityDescriptor}, TimeSeriesQueries.ALL);
			try {
				// The blobs are sorted and then walked from the last element down, so they are
				// processed in the reverse of their natural order.
				Arrays.sort(referencedBlobs);
				// The input blob store stays locked for both the load and all of the writes for
				// this task run.
				synchronized (inBlobs) {
					inBlobs.load(referencedBlobs, TimeSeriesQueries.ALL, cache);
					TimeSeriesView outTimeSeriesView = null;
					TimeSeriesArrays arrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 10);
					IntSet writtenGroups = new IntSet();
					// When there is no view yet, or a simulated blob comes from another module
					// instance, the pending batch is written to the old view and a new view is
					// created. If creation returns null, the blob is skipped and the view stays
					// null, so the next blob tries again.
					for (int i = referencedBlobs.length - 1; i >= 0; i--) {
						TimeSeriesBlob blob = referencedBlobs[i];

						// create new out view
						if (outTimeSeriesView == null || !isCorrectTimeSeriesView(blob, outTimeSeriesView)) {
							if (outTimeSeriesView != null) {
								outTimeSeriesView.write(arrays);
							}
							arrays.clear();
							writtenGroups.clear();
							outTimeSeriesView = createTimeSeriesView(blob, out, outRegionConfig, outTaskRunDescriptor);
							if (outTimeSeriesView == null) {
								continue;
							}
							outTimeSeriesView.setValidatedOnWrite(false);
						}

						// copy blobs
						TimeSeriesGroup pluralGroup = blob.getTimeSeriesGroup();
						for (int j = 0, n = pluralGroup.size(); j < n; j++) {
							TimeSeriesArray array = toTimeSeriesArray(blob, pluralGroup.get(j), outRegionConfig, outBlobs, outTaskRunDescriptor);
							if (array != null) {
								FewsTimeSeriesHeader timeSeriesHeader = (FewsTimeSeriesHeader) array.getHeader();
								// A batch holds at most one array per group index. A repeated
								// index first writes and clears the batch, so two versions of one
								// series go out in separate write calls, in processing order.
								if (writtenGroups.contains(timeSeriesHeader.getTimeSeriesGroup().getIndex())) {
									outTimeSeriesView.write(arrays);
									arrays.clear();
									writtenGroups.clear();
								}
								arrays.add(array);
								writtenGroups.add(timeSeriesHeader.getTimeSeriesGroup().getIndex());
							}
						}
					}

					// always write

					if (outTimeSeriesView != null) {
						// Skipped when no view exists, and in that case the batch is empty anyway,
						// because every failed view creation cleared it and no arrays were added
						// afterwards.
						outTimeSeriesView.write(arrays);
					}
				}
			} finally {
				inBlobs.clearCache(cache);
				inBlobs.decrementReferenceCounter(referencedBlobs);
			}
		} finally {
			// always flush
			outBlobs.flush();
		}
	}

	// Returns null when the location is missing from the output config, when no time series set
	// matches the group, or when the sub-blob has no bytes. copyBlobs then skips that group. The
	// group is interned in the output store's group table, so the header refers to the output
	// instance of the group.
	private static TimeSeriesArray toTimeSeriesArray(TimeSeriesBlob blob, TimeSeriesGroup timeSeriesGroup,
													 RegionConfig outRegionConfig, TimeSeriesBlobs outBlobs, TaskRunDescriptor outTaskRunDescriptor)
					throws InterruptedException {

		// determine time series set
		Location location = outRegionConfig.getLocations().get(timeSeriesGroup.getLocationId());
		if (location == null) {
			return null;
		}
		TimeSeriesSet timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(timeSeriesGroup,
				blob.getSynchLevel(),
				outRegionConfig,
				RelativePeriod.NEVER,
				location,
				LocationRelation.NONE,
				false);
		if (timeSeriesSet == null) {
			return null;
		}

		// load values
		Geometry outGeometry = location.getDefaultGeometry(timeSeriesGroup.getValueType(), Long.MAX_VALUE);
		TimeSeriesArray res = toTimeSeriesArray(blob, timeSeriesGroup, outGeometry);
		if (res == null) {
			return null;
		}

		// intern time series group
		TimeSeriesGroup outTimeSeriesGroup = outBlobs.getTimeSeriesGroups().addIfAbsent(timeSeriesGroup.externalize());

		// create header
		boolean displayUnitUsed = false;
		boolean localDatum = true;
		RatingCurveParameters ratingCurveParameters = outRegionConfig.getParameters().getRatingCurveParameters();
		// Only checked when assertions are enabled. It holds because LocationRelation.NONE was
		// requested from getTimeSeriesSetLocation.
		assert timeSeriesSet.getLocationRelation() == LocationRelation.NONE;
		// The header uses the set's first original location in both location slots and its first
		// module instance descriptor. Its view period is NEVER, while the blob's expiry time and
		// synch level are applied afterwards.
		FewsTimeSeriesHeader header = new FewsTimeSeriesHeader(timeSeriesSet,
				ratingCurveParameters,
				timeSeriesSet.getOriginalLocations().get(0),
				timeSeriesSet.getOriginalLocations().get(0),
				timeSeriesSet.getModuleInstanceDescriptors().get(0),
				blob.getExternalForecastingStartTime(),
				SystemActivityDescriptor.NONE,
				ModuleRunDescriptor.NONE,
				ModuleRunDescriptor.NONE,
				outTimeSeriesGroup.getEnsembleMember(),
				Period.NEVER,
				Period.NEVER,
				Period.NEVER,
				Period.NEVER,
				outTimeSeriesGroup,
				null,
				null,
				null,
				displayUnitUsed,
				localDatum)
				.createCopyNewViewPeriodExpiryTimeAndSynchLevel(Period.NEVER, blob.getExpiryTime(), blob.getSynchLevel())
		;

		// The values from the blob are kept, and only the header is replaced.
		return res.clone(header);
	}

	// Non-simulated blobs always fit the current view. A simulated blob fits only when the view's
	// creator module instance id equals the blob group's module instance id. For example,
	// simulated blobs from M1, M1, M2 share one view for the first two, and the third forces a
	// write and a new view.
	private static boolean isCorrectTimeSeriesView(TimeSeriesBlob blob, TimeSeriesView existingTimeSeriesView) {
		TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
		String moduleInstanceId = timeSeriesGroup.getModuleInstanceId();
		if (!timeSeriesGroup.getTimeSeriesType().isSimulated())
			return true;
		if (existingTimeSeriesView.getCreatorModuleInstanceDescriptor().getId().equals(moduleInstanceId))
			return true;
		return false;
	}

	// Non-simulated blobs get a view from the datastore for their system activity. Simulated blobs
	// get a view bound to their module instance descriptor from the region config, or null if that
	// module instance is not configured. Both kinds of view store only the modified part of the
	// arrays.
	private static TimeSeriesView createTimeSeriesView(TimeSeriesBlob blob, DataStore dataStore, RegionConfig regionConfig, TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
		TimeSeriesView res;
		TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
		if (!timeSeriesGroup.getTimeSeriesType().isSimulated()) {
			res = dataStore.createTimeSeriesView(blob.getSystemActivityDescriptor(), DateUtils.YEAR2000);
		} else {
			ModuleInstanceDescriptor moduleInstanceDescriptor = regionConfig.getModuleInstanceDescriptors().get(blob.getTimeSeriesGroup().getModuleInstanceId());
			if (moduleInstanceDescriptor == null) {
				return null;
			}
			Runs runs = dataStore.getRuns();
			res = new TimeSeriesView(runs.getTimeSeriesBlobs(),
					ExternalTables.NONE,
					regionConfig,
					blob.getSystemActivityDescriptor(),
					taskRunDescriptor,
					moduleInstanceDescriptor,
					DateUtils.YEAR2000,
					runs.getModuleRunDescriptors(),
					runs.getTaskRunDescriptors(),
					runs.getSystemActivityDescriptors(),
					runs.getSamples());
		}
		res.setOnlyModifiedPartOfExternalArraysStored(true);
		res.setOnlyModifiedPartOfSimulatedArraysStored(true);
		return res;
	}

	private static TimeSeriesArray toTimeSeriesArray(TimeSeriesBlob blob, TimeSeriesGroup timeSeriesGroup,
																									 Geometry geometry)
					throws InterruptedException {
		// The sub-blob index selects this group's bytes, constant value and flag within a shared
		// blob.
		int subBlobIndex = blob.getIndex(timeSeriesGroup);
		byte[] bytes = blob.getBytes(subBlobIndex);

		if (bytes == null)
			return null;

		TimeStep timeStep = TimeStepUtils.getTimeStep(timeSeriesGroup.getTimeStepId());

		// short blob: a single constant value with at most one stored time
		if (bytes.length <= 8) {
			float value = blob.getMaxValue(subBlobIndex);
			byte flag = blob.getConstantFlag(subBlobIndex);
			// The identity comparison means only the shared empty-array instance takes the blob
			// period's start time; any other short array has its first eight bytes read as the
			// time.
			long time = bytes == ByteArrayUtils.EMPTY_ARRAY ? blob.getPeriod().getStartTime() : BinaryUtils.getLong(bytes, 0);
			TimeSeriesArray res = new TimeSeriesArray(TimeSeriesHeader.NONE, timeStep);
			res.setRequiredGeometry(geometry);
			res.putValue(time, value, flag);
			return res;
		}
		// Longer byte arrays are decoded by the blob itself, using the group's time step and the
		// location geometry.
		return blob.toTimeSeriesArray(timeSeriesGroup, timeStep, geometry, null, bytes, null, null);
	}
}
