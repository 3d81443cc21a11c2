package nl.ixvodex.fews.system.data.timeseries;

import java.util.Arrays;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.tables.external.SamplesTable;
import nl.ixvodex.fews.system.data.tables.external.TimeSeriesKeysTable;
import nl.ixvodex.fews.system.data.tables.external.TimeSeriesManualEditsTable;
import nl.ixvodex.fews.system.data.tables.external.TimeSeriesValuesAndFlagsTable;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.State;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.ValueSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Moves external historic series and samples between the runs blob store and the external tables,
 * in both directions.
 */
public final class ExternalTablesToAndFromBlobsUtils {
	private static final Logger log = LogManager.getLogger();

	private ExternalTablesToAndFromBlobsUtils() {
	}

	/**
	 * Copies blobbed external historic series, and samples when a sample table is used, from runs
	 * into the external tables. Counters are reset first so the closing log reports this call
	 * only.
	 */
	public static void unblob(DataStore dataStore, RegionConfig regionConfig, SystemActivityDescriptor systemActivityDescriptor) throws Exception {
		final TimeSeriesSet.Builder timeSeriesSetBuilder = regionConfig.getTimeSeriesSetBuilderFactory().create();
		final ExternalTables externalTables = dataStore.getExternalTables();
		assert !externalTables.isNone();
		assert externalTables.getTimeSeriesValuesAndFlagsTable() != null;
		externalTables.getTimeSeriesValuesAndFlagsTable().resetCounters();

		// read blobbed data from runs
		final Runs runs = dataStore.getRuns();
		// Built with ExternalTables.NONE so it reads from the blobs. Overruling the view period
		// with ANY_TIME, always, reads each series over its whole extent.
		final TimeSeriesView runsView = new TimeSeriesView(runs, ExternalTables.NONE, regionConfig, SystemActivityDescriptor.NONE,
				TaskRunDescriptor.NONE, ModuleInstanceDescriptor.NONE, DateUtils.YEAR2000);
		runsView.getHeaderFactory().setOverrulingViewPeriod(Period.ANY_TIME);
		runsView.getHeaderFactory().setOverruleViewPeriodAlways(true);
		runsView.setCalculatedStatistics(externalTables.hasMirrorSyncLevels() ?
				-1L :
				TimeSeriesInfoStatistics.DEFAULT);

		// write unblobbed data to the tables
		final TimeSeriesView tablesView = new TimeSeriesView(runs, externalTables.disableMirror(), regionConfig, systemActivityDescriptor,
				TaskRunDescriptor.NONE, ModuleInstanceDescriptor.NONE, DateUtils.YEAR2000);
		tablesView.setWriteExternalEditActions(true);

		// todo: currently writing one time series at the time which makes multiple updates of time series set info
		// because information is updated on insertion in tree cache
		// todo can be expensive. consider other strategy
		final TimeSeriesGroup[] timeSeriesGroups = dataStore.getRuns().getTimeSeriesBlobs().getTimeSeriesGroups().toArray();
		final TimeSeriesKeys keys = new TimeSeriesKeys();
		for (TimeSeriesGroup group : timeSeriesGroups) {
			// we only write external children, so we check if group
			// is singular, external and does not have other variants
			if (group != null && group.isSingular() &&
					group.isExternalHistoricalScalarOrSample() &&
					!group.isEnsemble()) {
				if (!dataStore.isUsingExternalSampleTable() && group.getValueType() == TimeSeriesValueType.SAMPLE) {
					log.warn("Samples are not un-blobbed when a sample table is not specified %s", group);
					continue;
				}

				// The key list is reused across groups, so it must be cleared before each lookup
				// or keys from the previous group would be written again.
				keys.clear();
				dataStore.getRuns().getTimeSeriesBlobs().findTimeSeriesKeys(group, keys);
				for (int i = 0, size = keys.size(); i < size; i++) {
					// todo: during unblob external descriptors on series keys should be available,
					// currently we have to reconstruct it from external parameter id which its self
					// can be build using external location, but this is not robust change in external parameter
					// layout, external location format results in missing data.
					final TimeSeriesSet timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(group, keys.getModuleInstanceId(i),
							keys.getEnsembleMember(i), -1, regionConfig, RelativePeriod.NEVER, false, false,
							timeSeriesSetBuilder);

					// Series whose set cannot be resolved, or whose read gives null or an empty
					// array, are skipped without a log line.
					if (timeSeriesSet == null) {
						continue;
					}
					final TimeSeriesArray timeSeriesArray = runsView.readOne(timeSeriesSet);
					if (timeSeriesArray == null || timeSeriesArray.isEmpty()) {
						continue;
					}
					// Without a mirror every series is written. With a mirror, a series is written
					// only if its last read sync level or its inconsistent sync level is mirrored;
					// otherwise the skip is logged.
					if (!externalTables.isMirror() || externalTables.isSynchLevelMirrored(
							runsView.getLastReadSynchLevel()) || externalTables.isSynchLevelMirrored(
							runsView.getLastReadInconsistentSyncLevel())) {
						final ElapsedTime elapsedTime = ElapsedTime.start();
						tablesView.write(timeSeriesArray);
						final int completedValueCount = timeSeriesArray.countCompletedValues();
						// Example: size 100, 80 completed, 70 of those non-missing gives 10
						// missing and 90 values logged.
						final int missingValueCount = completedValueCount - timeSeriesArray.countNonMissingCompletedValues();
						final int nNonMissingValues = timeSeriesArray.size() - missingValueCount;
						log.info("Un-blobbed %d values for %s %d rows/second",
								nNonMissingValues, group,
								(int) (nNonMissingValues / elapsedTime.toSeconds()));
					} else {
						final int inconsistentSynchLevel = runsView.getLastReadInconsistentSyncLevel();
						log.info("Skip time series with synch level %d%s %s",
								runsView.getLastReadSynchLevel(),
								inconsistentSynchLevel == -1 ? "" : " and " + inconsistentSynchLevel,
								group);
					}
				}
			}
		}

		if (dataStore.isUsingExternalSampleTable()) {
			final Samples samples = dataStore.getRuns().getSamples();
			final SamplesTable samplesTable = externalTables.getSamplesTable();
			assert samplesTable != null;

			// Samples at locations unknown to this region config are skipped. addIfAbsent keeps
			// rows that are already present from being added again.
			for (Sample sample : samples) {
				final Location location = regionConfig.getLocations().get(sample.getLocationId());
				if (location == null) {
					continue; // sample does not belong to this config
				}
				samplesTable.addIfAbsent(sample, location, regionConfig);
			}
		}
		final TimeSeriesValuesAndFlagsTable valuesAndFlagsTable = externalTables.getTimeSeriesValuesAndFlagsTable();
		log.info("Values deleted %d", valuesAndFlagsTable.getDeleteCount());
		log.info("Values inserted %d", valuesAndFlagsTable.getInsertCount());
		log.info("Values updated %d", valuesAndFlagsTable.getUpdateCount());
		log.info("Un-blob task finished");
	}

	/**
	 * Reverse of unblob: rewrites each external series in runs from the table contents. Throws
	 * IllegalStateException unless the external tables are a mirror.
	 */
	public static void blob(DataStore dataStore,
	                        SystemActivityDescriptor systemActivityDescriptor,
	                        TaskRunDescriptor taskRunDescriptor,
	                        ModuleInstanceDescriptor moduleInstanceDescriptor) throws Exception {
		final ExternalTables externalTables = dataStore.getExternalTables();

		ExceptionUtils.illegalStateWhen(!externalTables.isMirror(), "!externalTables.isMirror()");
		assert externalTables.getTimeSeriesValuesAndFlagsTable() != null;
		externalTables.getTimeSeriesValuesAndFlagsTable().resetCounters();

		// read unblobbed data from tables
		final Runs runs = dataStore.getRuns();
		// Series sets are resolved against the default region config only.
		final RegionConfig regionConfig = dataStore.getConfig().getDefaultRegionConfig();
		final TimeSeriesSet.Builder timeSeriesSetBuilder = regionConfig.getTimeSeriesSetBuilderFactory().create();
		final TimeSeriesView tablesView = new TimeSeriesView(runs, externalTables.disableMirror(),
				regionConfig, systemActivityDescriptor, taskRunDescriptor, moduleInstanceDescriptor, DateUtils.YEAR2000);
		tablesView.setExternalCommentsVisible(true);

		// write blobbed data to runs
		final TimeSeriesView runsView = new TimeSeriesView(runs, ExternalTables.NONE,
				regionConfig, systemActivityDescriptor, taskRunDescriptor, moduleInstanceDescriptor,
				DateUtils.YEAR2000);
		runsView.getHeaderFactory().setOverrulingViewPeriod(Period.ANY_TIME); // make sure we update completely overlapping time series
		runsView.getHeaderFactory().setOverruleViewPeriodAlways(true);
		// set a value which is reasonable far into the future so external editing does not expire (100 years)
		runsView.setDefaultExpiryTimeSpanMillis(3153600000000L);

		assert externalTables.getTimeSeriesKeysTable() != null;
		final TimeSeriesKeys externalTimeSeriesGroups =
				externalTables.getTimeSeriesKeysTable().getExternalTimeSeries();
		// Series whose location or parameter cannot be resolved are logged and skipped.
		for (int i = 0, size = externalTimeSeriesGroups.size(); i < size; i++) {
			final TimeSeriesGroup timeSeriesGroup = externalTimeSeriesGroups.getTimeSeriesGroup(i);
			assert timeSeriesGroup.isSingular();
			assert timeSeriesGroup.isExternalHistoricalScalarOrSample();

			final TimeSeriesSet timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(timeSeriesGroup,
					externalTimeSeriesGroups.getModuleInstanceId(i),
					externalTimeSeriesGroups.getEnsembleMember(i),
					-1,
					regionConfig, RelativePeriod.NEVER, false, false, timeSeriesSetBuilder);
			if (timeSeriesSet == null) {
				log.info("Skip time series for %s, location and/or parameter is not available in the FEWS configuration", timeSeriesGroup);
				continue;
			}

			// Both series are read before either is changed. Users must be copied from the blob
			// before markAllValuesDeleted clears them. After putAll, any time present only in the
			// blob ends up as NaN with a deleted flag (irregular) or a completed-unreliable flag
			// (regular).
			final TimeSeriesArray unBlobbedTimeSeries = tablesView.readOne(timeSeriesSet);
			final TimeSeriesArray blobbedTimeSeries = runsView.readOne(timeSeriesSet);

			assert unBlobbedTimeSeries != null;
			assert blobbedTimeSeries != null;

			// preserve user
			preserveUsers(unBlobbedTimeSeries, blobbedTimeSeries);

			// we blob all values in time series, even empty ones
			markAllValuesDeleted(blobbedTimeSeries); // make sure values are marked as deleted for insertion
			// todo will be done upon linger: purge deleted values in blobbed time series, if there are lots of deleted values, will be done upon linger
			blobbedTimeSeries.putAll(unBlobbedTimeSeries);
			// todo will be done upon linger: write only changes ignore empty series for flush

			final ElapsedTime elapsedTime = ElapsedTime.start();
			// False when the write changed nothing; the log then says "(no changes)".
			final boolean written = runsView.write(blobbedTimeSeries);
			final int missingValueCount = unBlobbedTimeSeries.countCompletedValues() - unBlobbedTimeSeries.countNonMissingCompletedValues();
			final int nNonMissingCompletedValues = unBlobbedTimeSeries.size() - missingValueCount;
			final String write = written ? "" : "(no changes)";
			log.info("Blobbed %s %d values for %s %d rows/second", write, nNonMissingCompletedValues, timeSeriesGroup,
					(int) (nNonMissingCompletedValues / elapsedTime.toSeconds()));
		}

		if (dataStore.isUsingExternalSampleTable()) {
			final SamplesTable samplesTable = externalTables.getSamplesTable();
			assert samplesTable != null;

			final Sample[] samplesArray = samplesTable.getSamples(Period.ANY_TIME);
			final Samples samples = dataStore.getRuns().getSamples();

			// Each sample from the table is added to runs with the long default expiry. Samples at
			// unconfigured locations are skipped.
			for (Sample sample : samplesArray) {
				// only blob samples when location is configured in FEWS config
				final Location location = regionConfig.getLocations().get(sample.getLocationId());
				if (location == null) {
					continue;
				}

				assert !sample.isNone();
				final String externalSampleId = sample.getExternalSampleId();
				assert externalSampleId != null;
				samples.add(systemActivityDescriptor, externalSampleId, sample.getExternalTime(),
						location, sample.getProperties(), regionConfig, runsView.getDefaultExpiryTimeSpanMillis());
			}
		}
		log.info("Blob task finished");
	}

	/**
	 * Copies the user of a blobbed value onto the table value at the same time, but only when the
	 * values match within the default value resolution. Null users and times that are absent from
	 * the table are left alone.
	 */
	private static void preserveUsers(TimeSeriesArray<?> unBlobbedTimeSeries, TimeSeriesArray<?> blobbedTimeSeries) {
		for (int i = 0, size = blobbedTimeSeries.size(); i < size; i++) {
			final String user = blobbedTimeSeries.getUser(i);
			if (user == null) {
				continue;
			}
			final long time = blobbedTimeSeries.getTime(i);
			final int índex = unBlobbedTimeSeries.indexOfTime(time);
			if (índex != -1 && MathUtils.equals(blobbedTimeSeries.getValue(i), unBlobbedTimeSeries.getValue(índex), blobbedTimeSeries.getDefaultValueResolution())) {
				unBlobbedTimeSeries.setUser(índex, user);
			}
		}
	}

	/**
	 * Regular series keep their time slots, so each value becomes NaN flagged
	 * completed-unreliable; irregular values are flagged deleted. Every attribute is reset so
	 * nothing from the old blob survives unless putAll overwrites it.
	 */
	private static void markAllValuesDeleted(TimeSeriesArray<?> timeSeriesArray) {
		final byte deletedFlag = timeSeriesArray.getTimeStep().isRegular() ? Flag.Bytes.COMPLETED_UNRELIABLE : Flag.Bytes.DELETED;

		for (int i = 0, size = timeSeriesArray.size(); i < size; i++) {
			// reset all values even those that were marked as deleted
			timeSeriesArray.setValue(i, Float.NaN);
			timeSeriesArray.setFlag(i, deletedFlag);
			timeSeriesArray.setComment(i, null);
			timeSeriesArray.setUser(i, null);
			timeSeriesArray.setValueSource(i, ValueSource.Bytes.AUTOMATIC);
			timeSeriesArray.setFlagSource(i, FlagSource.Bytes.NONE);
			timeSeriesArray.setState(i, State.Bytes.NORMAL);
		}
	}

	/**
	 * Replays the manual edit history from the table into runs. Edits are processed in ascending
	 * edit-time order, with a flush after each edit time. Throws IllegalStateException unless the
	 * external tables are a mirror.
	 */
	public static void blobManualEdits(DataStore dataStore, SystemActivityDescriptor systemActivityDescriptor,
	                                   TaskRunDescriptor taskRunDescriptor,
	                                   ModuleInstanceDescriptor moduleInstanceDescriptor) throws Exception {
		log.info("Blob manual edit history task started");

		final ExternalTables externalTables = dataStore.getExternalTables();

		ExceptionUtils.illegalStateWhen(!externalTables.isMirror(), "!externalTables.isMirror()");

		assert externalTables.getTimeSeriesValuesAndFlagsTable() != null;
		externalTables.getTimeSeriesValuesAndFlagsTable().resetCounters();

		final Runs runs = dataStore.getRuns();
		final RegionConfig regionConfig = dataStore.getConfig().getDefaultRegionConfig();
		final TimeSeriesSet.Builder timeSeriesSetBuilder = regionConfig.getTimeSeriesSetBuilderFactory().create();
		final TimeSeriesView runsView = new TimeSeriesView(runs, ExternalTables.NONE, regionConfig, systemActivityDescriptor,
				taskRunDescriptor, moduleInstanceDescriptor, DateUtils.YEAR2000);

		final TimeSeriesManualEditsTable manualEditTable = externalTables.getTimeSeriesManualEditsTable();
		final TimeSeriesKeysTable keysTable = dataStore.getExternalTables().getTimeSeriesKeysTable();

		assert keysTable != null;
		assert manualEditTable != null;
		final long[] editTimes = manualEditTable.getAllEditTimes();
		Arrays.sort(editTimes); // process the edits in order of edit time
		for (final long editTime : editTimes) {

			for (int seriesIndex : manualEditTable.getSeriesKeysForEditTime(editTime)) {

				final String moduleInstanceId = keysTable.getModuleInstanceId(seriesIndex);
				final TimeSeriesGroup timeSeriesGroup = keysTable.getExternalGroup(seriesIndex);
				// Always resolved for the main ensemble member.
				final TimeSeriesSet timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(timeSeriesGroup, moduleInstanceId,
						EnsembleMember.MAIN, -1, regionConfig, RelativePeriod.NEVER, false, false, timeSeriesSetBuilder);

				if (timeSeriesSet == null) {
					continue;
				}

				final FewsTimeSeriesHeader timeSeriesHeader = runsView.createTimeSeriesHeader(timeSeriesSet);
				if (timeSeriesHeader == null) {
					continue;
				}
				final TimeSeriesArray timeSeries = runsView.createEmptyTimeSeriesArray(timeSeriesHeader);

				manualEditTable.readTimeSeriesForEditTime(timeSeries, seriesIndex, editTime);
				if (!timeSeries.isEmpty()) {
					// The header is narrowed to the period spanned by the edits, so the
					// edit-history check and the original read cover only that span.
					final FewsTimeSeriesHeader newSeriesHeader = timeSeriesHeader.createCopyNewViewPeriod(timeSeries.getPeriod());

					final EditAction[] editActions = runsView.getEditHistory(newSeriesHeader);
					// Edit times already in the blob's edit history are skipped, so a repeated run
					// does not write an edit twice.
					if (EditAction.containsEditTime(editActions, editTime)) {
						log.debug("Skip already blobbed edit action %s for edit time %tc", timeSeriesGroup, editTime);
						continue;
					}
					// use the edit time as creation time, but never later than just before the next creation time of the blobs
					runsView.setDefaultCreationTime(Math.min(editTime, dataStore.getRuns().getTimeSeriesBlobs().newCreationTime() - 1));

					// Irregular edits are written as they are. Regular edits are merged onto the
					// existing series for the period so values between edits are kept; a missing
					// original becomes an empty array.
					if (timeSeriesHeader.getTimeStep() == IrregularTimeStep.INSTANCE) {
						// irregular time series: write the edits as they are
						runsView.write(timeSeries);
					} else {
						// read original time series and merge with edits
						TimeSeriesArray originalTimeSeries = runsView.read(newSeriesHeader);
						if (originalTimeSeries == null) {
							originalTimeSeries = runsView.createEmptyTimeSeriesArray(newSeriesHeader);
						}
						originalTimeSeries.putAll(timeSeries);
						runsView.write(originalTimeSeries);
					}
				}
			}

			// flush after all edits of one edit time are processed
			dataStore.flush();
		}

		log.info("Blob manual edit history task finished");
	}
}
