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
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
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
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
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
		final TimeSeriesView runsView = dataStore.createTimeSeriesView(regionConfig, DateUtils.YEAR2000);
		runsView.getHeaderFactory().setOverrulingViewPeriod(Period.ANY_TIME);
		runsView.getHeaderFactory().setOverruleViewPeriodAlways(true);
		runsView.setCalculatedStatistics(externalTables.hasMirrorSyncLevels() ?
				-1L :
				TimeSeriesInfoStatistics.DEFAULT);

		// write unblobbed data to the tables (the view reads and writes blobs only: writeTables below)

		// todo: currently writing one time series at the time which makes multiple updates of time series set info
		// because information is updated on insertion in tree cache
		// todo can be expensive. consider other strategy
		final TimeSeriesGroup[] timeSeriesGroups = dataStore.getRuns().getTimeSeriesBlobs().getTimeSeriesGroups().toArray();
		final TimeSeriesKeys keys = new TimeSeriesKeys();
		for (TimeSeriesGroup group : timeSeriesGroups) {
			// we only write external children, so we check if group
			// is singular, external and does not have other variants
			if (group != null && group.isSingular() &&
					group.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL && (group.getValueType() == TimeSeriesValueType.SCALAR || group.getValueType() == TimeSeriesValueType.SAMPLE) &&
					!group.isEnsemble()) {
				if (dataStore.getExternalTables().getSamplesTable() == null && group.getValueType() == TimeSeriesValueType.SAMPLE) {
					log.warn("Samples are not un-blobbed when a sample table is not specified %s", group);
					continue;
				}

				// The key list is reused across groups, so it must be cleared before each lookup
				// or keys from the previous group would be written again.
				keys.clear();
				keys.add(group, group.getModuleInstanceId(), EnsembleMember.MAIN); // a built group holds its module instance
				for (int i = 0, size = keys.size(); i < size; i++) {
					// todo: during unblob external descriptors on series keys should be available,
					// currently we have to reconstruct it from external parameter id which its self
					// can be build using external location, but this is not robust change in external parameter
					// layout, external location format results in missing data.
					final TimeSeriesSet timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(group, -1, regionConfig, RelativePeriod.NEVER, false);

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
						writeTables(externalTables, runsView, timeSeriesArray, regionConfig);
						final int completedValueCount = timeSeriesArray.countCompletedValues();
						// Example: size 100, 80 completed, 70 of those non-missing gives 10
						// missing and 90 values logged.
						final int missingValueCount = completedValueCount - timeSeriesArray.countNonMissingCompletedValues();
						final int nNonMissingValues = timeSeriesArray.size() - missingValueCount;
						log.info("Un-blobbed %d values for %s %d rows/second",
								nNonMissingValues, group,
								(int) (nNonMissingValues / (elapsedTime.toMillis() / 1000d)));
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

		if (dataStore.getExternalTables().getSamplesTable() != null) {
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
		// the view reads blobs only: readTables below reads the values, flags and comments tables

		// write blobbed data to runs
		final TimeSeriesView runsView = new TimeSeriesView(runs.getTimeSeriesBlobs(),
				regionConfig, systemActivityDescriptor, taskRunDescriptor, moduleInstanceDescriptor,
				DateUtils.YEAR2000, runs.getModuleInstanceRunDescriptors(), runs.getTaskRunDescriptors(), runs.getSamples());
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
			assert timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL;

			final TimeSeriesSet timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(timeSeriesGroup, -1, regionConfig, RelativePeriod.NEVER, false);
			if (timeSeriesSet == null) {
				log.info("Skip time series for %s, location and/or parameter is not available in the FEWS configuration", timeSeriesGroup);
				continue;
			}

			// Both series are read before either is changed. Users must be copied from the blob
			// before markAllValuesDeleted clears them. After putAll, any time present only in the
			// blob ends up as NaN with a deleted flag (irregular) or a completed-unreliable flag
			// (regular).
			final TimeSeriesArray unBlobbedTimeSeries = readTables(externalTables, runsView, runsView.createTimeSeriesHeader(timeSeriesSet));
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
			// The view's write returns nothing, so every write is logged as written.
			runsView.write(blobbedTimeSeries);
			final boolean written = true;
			final int missingValueCount = unBlobbedTimeSeries.countCompletedValues() - unBlobbedTimeSeries.countNonMissingCompletedValues();
			final int nNonMissingCompletedValues = unBlobbedTimeSeries.size() - missingValueCount;
			final String write = written ? "" : "(no changes)";
			log.info("Blobbed %s %d values for %s %d rows/second", write, nNonMissingCompletedValues, timeSeriesGroup,
					(int) (nNonMissingCompletedValues / (elapsedTime.toMillis() / 1000d)));
		}

		if (dataStore.getExternalTables().getSamplesTable() != null) {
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
		if (blobbedTimeSeries.getType() != TimeSeriesArray.Type.TEXT) return; // only text series hold users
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
	 * The tables' series for the header: values and flags, and comments when the comments table is
	 * configured, over the whole stored period. The keys table takes the header's group as the view gives it
	 * to a written series: the blobs' own group.
	 */
	private static TimeSeriesArray<FewsTimeSeriesHeader> readTables(ExternalTables externalTables, TimeSeriesView view, FewsTimeSeriesHeader header) throws Exception {
		if (!header.getTimeSeriesGroup().isResolved()) header.internalizeTimeSeriesGroup(view.getBlobs().ensureInternalTimeSeriesGroup(header.getTimeSeriesGroup()));
		final TimeSeriesArray<FewsTimeSeriesHeader> array = view.createEmptyTimeSeriesArray(header);
		externalTables.getTimeSeriesValuesAndFlagsTable().read(array, Period.ANY_TIME);
		if (externalTables.getTimeSeriesCommentsTable() != null) {
			externalTables.getTimeSeriesCommentsTable().read(array, Period.ANY_TIME);
		}
		return array;
	}

	/**
	 * Writes the series into the values and flags table (and comments, manual edits tables when
	 * configured) against what the tables hold now.
	 */
	private static void writeTables(ExternalTables externalTables, TimeSeriesView view, TimeSeriesArray<FewsTimeSeriesHeader> array, RegionConfig regionConfig) throws Exception {
		final TimeSeriesArrays<FewsTimeSeriesHeader> arrays = new TimeSeriesArrays<>(array);
		final TimeSeriesArrays<FewsTimeSeriesHeader> existing = new TimeSeriesArrays<>(readTables(externalTables, view, array.getHeader()));
		externalTables.getTimeSeriesValuesAndFlagsTable().write(arrays, existing, regionConfig);
		if (externalTables.getTimeSeriesCommentsTable() != null) {
			externalTables.getTimeSeriesCommentsTable().write(arrays, existing, regionConfig);
		}
		if (externalTables.getTimeSeriesManualEditsTable() != null) {
			externalTables.getTimeSeriesManualEditsTable().write(arrays, existing, regionConfig);
		}
	}

	private static boolean containsCreationTime(TimeSeriesBlob[] blobs, long creationTime) {
		for (TimeSeriesBlob blob : blobs) {
			if (blob.getCreationTime() == creationTime) return true;
		}
		return false;
	}

	/**
	 * Regular series keep their time slots, so each value becomes NaN flagged
	 * completed-unreliable; irregular values are flagged deleted. Every attribute is reset so
	 * nothing from the old blob survives unless putAll overwrites it.
	 */
	private static void markAllValuesDeleted(TimeSeriesArray<?> timeSeriesArray) {
		final byte deletedFlag = timeSeriesArray.getTimeStep().isRegular() ? Flag.Bytes.COMPLETED_UNRELIABLE : Flag.Bytes.ORIGINAL_MISSING;

		for (int i = 0, size = timeSeriesArray.size(); i < size; i++) {
			// reset all values even those that were marked as deleted
			timeSeriesArray.setValue(i, Float.NaN);
			timeSeriesArray.setFlag(i, deletedFlag);
			timeSeriesArray.setComment(i, null);
			if (timeSeriesArray.getType() == TimeSeriesArray.Type.TEXT) timeSeriesArray.setUser(i, null); // only text series hold users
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
		final TimeSeriesView runsView = new TimeSeriesView(runs.getTimeSeriesBlobs(), regionConfig, systemActivityDescriptor,
				taskRunDescriptor, moduleInstanceDescriptor, DateUtils.YEAR2000,
				runs.getModuleInstanceRunDescriptors(), runs.getTaskRunDescriptors(), runs.getSamples());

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
				final TimeSeriesSet timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(timeSeriesGroup, -1, regionConfig, RelativePeriod.NEVER, false);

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

					// use the edit time as creation time, but never later than just before the next creation time of the blobs
					final long creationTime = Math.min(editTime, dataStore.getRuns().getTimeSeriesBlobs().newCreationTime() - 1);
					final long onWriteCreationTime = creationTime - Math.floorMod(creationTime, 1000L); // creation times are written in whole seconds
					// The blobs hold no edit history: an edit blobbed before is a blob of the series
					// created at the edit's creation time. Those are skipped, so a repeated run does not
					// write an edit twice.
					if (containsCreationTime(runsView.getNeededBlobs(newSeriesHeader), onWriteCreationTime)) {
						log.debug("Skip already blobbed edit action %s for edit time %tc", timeSeriesGroup, editTime);
						continue;
					}
					runsView.setOnWriteCreationTime(onWriteCreationTime);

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
