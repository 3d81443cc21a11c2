package nl.ixvodex.fews.system.data.memory;

import java.sql.SQLException;
import java.util.Date;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.IdSequence;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.SamplesStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps no samples: writes do nothing, and compaction is never requested. With a data source, the
 * first scan reads the old format samples of the store: the sample time series rows with a sampleId.
 */
public final class SamplesMem implements SamplesStorage {
	private static final Logger log = LogManager.getLogger();
	private final @Nullable ExtendedDataSource dataSource;
	private volatile long lastScanTime = DateUtils.YEAR1900;

	public SamplesMem() {
		this(null);
	}

	public SamplesMem(@Nullable ExtendedDataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public void addAll(Sample[] samples) {
	}

	@Override
	public void updateAll(Sample[] samples) {

	}

	@Override
	public void compactIndexFiles(Samples samples) {
	}

	@Override
	public void continueScan(SystemActivityDescriptors systemActivityDescriptors, Samples typedObjects, ScanCallBack scanCallBack, long scanTime, boolean forward) throws Exception {
		// Time series blobs that hold samples are only scanned on the first scan: later samples of
		// this JVM are added by the import itself.
		if (dataSource == null || lastScanTime != DateUtils.YEAR1900) return;
		scanObsoleteSampleTimeSeriesBlobs(systemActivityDescriptors, scanCallBack);
		lastScanTime = scanTime;
	}

	private void scanObsoleteSampleTimeSeriesBlobs(SystemActivityDescriptors systemActivityDescriptors, ScanCallBack samplesCallBack) throws Exception {
		assert dataSource != null;
		dataSource.getLocal().executeQuery("SELECT [globalRowId][localIntId], sampleId, creatorTaskRunId, locationId, beginTime, creationTime, expiryTime, synchLevel " +
				"FROM TimeSeries " +
				"WHERE [localModificationTime][localAvailableTime]>=? AND valueType=4 AND endTime=beginTime AND NOT sampleId IS NULL",
			ps -> ps.setTimestamp(1, lastScanTime - dataSource.getLocal().getToleranceMillis()),
			rs -> rs.forEach(rs::error, () -> scanObsoleteSampleTimeSeriesBlob(rs, systemActivityDescriptors, samplesCallBack)));
	}

	private void scanObsoleteSampleTimeSeriesBlob(ExtendedResultSet rs, SystemActivityDescriptors systemActivityDescriptors, ScanCallBack samplesCallBack) throws Exception {
		assert dataSource != null;
		String taskRunId = rs.getString("creatorTaskRunId");
		// Decorated task run ids are rejected for this row, and the error goes to the result set's
		// error handler.
		if (TaskRunIdDecorationUtils.isDecorated(taskRunId)) throw new SQLException("TaskRunIdDecorationUtils.isDecorated(creatorTaskRunId)");
		SystemActivityDescriptor sad = systemActivityDescriptors.get(taskRunId);
		if (sad == null) {
			// A missing system activity is skipped on a non-embedded database but is an error on
			// an embedded one.
			if (!dataSource.getLocal().isEmbedded()) return;
			throw new DataStoreException("Could not find the systemActivity '" + taskRunId + "' while constructing a sample from the time series table " +
					"'" + taskRunId + " " + taskRunId +
					"'\nThis can be caused by an inconsistent database if the constraints between the tables are not enforced.");
		}

		long beginTime = rs.getTimeStampAsMillis("beginTime");
		String locationId = rs.getString("locationId");
		String sampleId = rs.getString("sampleId");
		long creationTime = rs.getTimeStampAsMillis("creationTime");
		int synchLevel = rs.getInt("synchLevel");
		long expiryTime = rs.getTimeStampAsMillis("expiryTime");
		long rowId = rs.getLong(rs.findColumn("globalRowId", "localIntId"));

		// sample at beginTime (the query selects only rows with endTime=beginTime)
		// A compressed location id list is expanded so that each location gets its own sample
		// at beginTime.
		CharSequence compressedLocationIds = IdsCompressUtils.expand(locationId, false);
		for (int i = 0, n = IdSequence.size(compressedLocationIds); i < n; i++) {
			addObsoleteSample(samplesCallBack, beginTime, IdSequence.getString(compressedLocationIds, i), sampleId, sad, rowId, creationTime, synchLevel, expiryTime);
		}
	}

	private static void addObsoleteSample(ScanCallBack samplesCallBack, long time, String locationId, String sampleId, SystemActivityDescriptor sad, long rowId, long creationTime, int synchLevel, long expiryTime) {
		// Samples built from time series blobs all share row id -2, so they are found by location
		// and time alone.
		Sample sample = samplesCallBack.get(-2, locationId, time);
		if (sample != null) {
			String externalSampleId = sample.getExternalSampleId();
			// The contains check stops the same id from being appended again on later scans. It
			// matches whole ';'-separated ids only, so "A" is not found in "AB".
			if (TextUtils.equals(externalSampleId, sampleId)) return;
			if ((';' + externalSampleId + ';').contains(';' + sampleId + ';')) return;
			// Merged ids are joined with ';'. For example, "A" and "B" become "A;B".
			samplesCallBack.setExternalSampleId(sample, externalSampleId + ";" + sampleId);
			log.warn("Two obsolete samples (" + externalSampleId + " and " + sampleId + ") with the same time " + new Date(time) + " and location " +
					locationId + " detected, they will be merged. Sample id will become: '" + sample.getExternalSampleId() + "'");
			return;
		}
		// Row id -2 marks a sample taken from a time series blob. The TimeSeries row id is kept as
		// the sampleId.
		sample = new Sample(-2, sad, (int)rowId, sampleId, creationTime, synchLevel, expiryTime, time, locationId, true, 0);
		samplesCallBack.found(sample);
		samplesCallBack.setProperties(sample, Properties.NONE);
		samplesCallBack.setTime(sample, time);
	}

	@Override
	public boolean isCompactIndexFilesRequired(int eventCount) {
		return false;
	}

	@Override
	public void close(Samples samples) {

	}

	/**
	 * Visits only the samples passed in.
	 */
	@Override
	public boolean forEach(Samples samples, Consumer<Sample, Exception> consumer, boolean locked, boolean sequential) throws Exception {
		CollectionUtils.forEach(samples, consumer);
		return true;
	}

	/**
	 * Zero, since nothing is held.
	 */
	@Override
	public long getMemorySize() {
		return 0;
	}
}
