/*
 * Keeps sample records in the database table Samples and mirrors them in two local cache files, so
 * a restart can rebuild the in-memory sample set without reading every row again. continueScan
 * replays the cache files once, then reads only rows changed since the last scan, loads their
 * property XML in batches and reports each sample through the ScanCallBack. Every sample found,
 * inserted or updated is queued and later appended to the row cache, whose rows store indexes into
 * string pools kept in the pool cache together with counters and file lengths. cacheLock
 * serialises all access to the cache streams and counters; compactCacheFiles rewrites both files
 * from the current sample set.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UnknownFormatConversionException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import nl.ixvodex.fews.castor.PropertiesComplexType;
import nl.ixvodex.fews.castor.SamplePropertiesComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.region.IdSequence;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.SamplesQuery;
import nl.ixvodex.fews.system.data.runs.SamplesStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExtendedReentrantLock;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IntIntMap;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyUtils;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.StringArrayWrapper;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.io.RecyclableDataInputStream;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.SqlUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SamplesTable implements SamplesStorage {
	private static final Logger log = Logger.getLogger(SamplesTable.class);
	/**
	 * Upper bound for one properties query and for one batch handed to putSamples: 20 on Linux,
	 * 200 elsewhere.
	 */
	private static final int MAX_NUMBER_OF_ROWS_PER_QUERY = SystemUtils.IS_LINUX ? 20 : 200;
	/**
	 * Filled with "?" in the static block; getSearchSql joins a prefix of it to build IN lists.
	 */
	private static final String[] QUESTION_MARKS = new String[MAX_NUMBER_OF_ROWS_PER_QUERY];
	/**
	 * Lazily filled SQL strings, one per multiple of five parameters: slot i holds an IN list of
	 * (i + 1) * 5 markers, so 40 slots cover 200 parameters and 4 slots cover 20.
	 */
	private static final String[] SEARCH_PROPERTIES_SQL_ARRAYS = new String[MAX_NUMBER_OF_ROWS_PER_QUERY / 5];

	static {
		Arrays.fill(QUESTION_MARKS, "?");
	}

	private final ExtendedDataSource dataSource;
	private final long databaseCreationTime;
	private final boolean tableExists;
	/**
	 * GMT calendar passed to CastorUtils when sample properties are written as XML in
	 * setParameters.
	 */
	private final Calendar calendar = FastGregorianCalendar.getInstance(TimeZoneUtils.GMT, Locale.US, null);

	/**
	 * Pools shared by all samples so equal strings are held once; the row cache stores a location
	 * id as its index in this list, so every location must be added here before its row is
	 * appended. The three pools are volatile because readPoolCache and compactCacheFiles replace
	 * them as a whole.
	 */
	private volatile UniqueList<String> uniqueLocationIdStrings = new UniqueList<String>(1000); // use intern() before adding
	private volatile UniqueList<String> uniquePropertyStrings = new UniqueList<String>(1000);
	private volatile UniqueList<StringArrayWrapper> uniqueKeyLists = new UniqueList<StringArrayWrapper>(1000);

	/**
	 * Both files are null when the Samples table is missing; every method that touches them first
	 * returns when tableExists is false.
	 */
	private final File rowCacheFile;
	private final File poolCacheFile;

	/**
	 * Reusable decoding buffers for blobs read in putObsoleteSampleTimeSeriesBlob; recyclable
	 * holds the last decoded array so the next decode can reuse it.
	 */
	private final RecyclableDataInputStream dataInputStream = new RecyclableDataInputStream();
	private TimeSeriesArray recyclable = null;

	/**
	 * Set once any sample with local int id -2 is seen, so scans can skip the extra lookup of such
	 * samples until then.
	 */
	private volatile boolean obsoleteSampleDetected = false;
	/**
	 * DateUtils.YEAR1900 means no scan time is known yet: continueScan then treats the cache files
	 * as new and rebuilds them from a full scan.
	 */
	private volatile long lastScanTime = DateUtils.YEAR1900;

	/**
	 * Samples waiting to be appended to the row cache; filled without holding cacheLock and
	 * drained by flushRowCache, which does hold it.
	 */
	private final ConcurrentLinkedQueue<Sample> unflushedRowCacheRows = new ConcurrentLinkedQueue<Sample>();

	/**
	 * Ensures the cache files are opened and replayed only by the first continueScan call.
	 */
	private final AtomicBoolean initialScanPerformed = new AtomicBoolean(false);
	/**
	 * Guards the row cache stream, the transaction and all counters below; helpers that touch them
	 * assert that the current thread holds it.
	 */
	private final ExtendedReentrantLock cacheLock = new ExtendedReentrantLock();
	private FastDataOutputStream rowCacheOutputStream = null;
	/**
	 * Non-null only between clearCacheFiles, which starts a fresh compressed row cache under it,
	 * and continueScan, which commits it after the full database scan.
	 */
	private Transaction rowCacheTransaction = null;
	/**
	 * cachedRowsCount counts all rows in the row cache; the first compressedRowCount of them sit
	 * in the compressed part, whose length is rowCacheSizeAfterLastCompact, and the rest are
	 * appended uncompressed after it.
	 */
	private int cachedRowsCount = 0;
	private int compressedRowCount = 0;
	private long rowCacheSizeAfterLastCompact = 0;
	/**
	 * rowCacheTruncated is set when readPoolCache cut the row cache back to the length recorded in
	 * the pool cache, which makes continueScan rewrite the pool cache once.
	 */
	private boolean rowCacheTruncated = false;
	/**
	 * Set when rows are appended and cleared when the pool cache is written; close only rewrites
	 * the pool cache when it is set.
	 */
	private boolean cacheChanged = false;

	/**
	 * An embedded data source always counts as having the table; a central one needs the Samples
	 * table with a locationId column. Either cache file being in use by another process aborts
	 * construction with a DataStoreException.
	 */
	SamplesTable(ExtendedDataSource dataSource, long databaseCreationTime, File cacheDir) throws DataStoreException {
		Arguments.require.notNull(dataSource);

		this.dataSource = dataSource;
		this.databaseCreationTime = databaseCreationTime;
		try {
			tableExists = dataSource.isEmbedded() || dataSource.tableOrViewExists("Samples") && SqlUtils.columnExists(dataSource, "Samples", "locationId");
		} catch (SQLException e) {
			throw new DataStoreException(e);
		}
		if (!tableExists) {
			log.error("Central database not upgraded to 2014.02");
			rowCacheFile = null;
			poolCacheFile = null;
		} else {
			rowCacheFile = new File(cacheDir, "samples_rowCache.cbin");
			poolCacheFile = new File(cacheDir, "samples_poolCache.cbin");
			if (FileUtils.isInUse(rowCacheFile))
				throw new DataStoreException("Cache file is in use:" + rowCacheFile);
			if (FileUtils.isInUse(poolCacheFile))
				throw new DataStoreException("Cache file is in use:" + poolCacheFile);
		}
	}

	@SuppressWarnings({"ResultOfMethodCallIgnored"})
	public void checkPrimaryKeysAndIndices() throws SQLException {
		TableUtils.checkPrimaryKey(dataSource, "Samples", new String[] {"taskRunId", "sampleId"});

		TableUtils.checkIndex(dataSource, "Samples", "localAvailableTime", false);
		TableUtils.checkIndex(dataSource, "Samples", "modificationTime", false);
		TableUtils.checkIndex(dataSource, "Samples", "synchLevel", false);
		TableUtils.checkIndex(dataSource, "Samples", "expiryTime", false);
		TableUtils.checkIndex(dataSource, "Samples", "localIntId", true);
	}

	@Override
	public void continueScan(SystemActivityDescriptors systemActivityDescriptors, ScanCallBack callback) throws DataStoreException {
		if (!tableExists)
			return;

		// getAndSet makes the cache replay run once even when several threads call this method; if
		// the files cannot be used, openAndScanCacheFiles resets them and lastScanTime stays at
		// YEAR1900.
		if (!initialScanPerformed.getAndSet(true)) {
			ThreadUtils.lockInterruptibly(cacheLock);
			try {
				openAndScanCacheFiles(callback, systemActivityDescriptors);
				assert rowCacheOutputStream != null;
			} catch (Exception e) {
				throw DataStoreException.convert(e);
			} finally {
				cacheLock.unlock();
			}
		}

		// Decided before the database scan because that scan overwrites lastScanTime.
		boolean newCacheFiles = lastScanTime == DateUtils.YEAR1900;
		if (newCacheFiles && log.isInfoEnabled())
			log.info("Building new sample cache files");

		// Collects samples for putSamples; putSamples clears the list after copying it, so it is
		// reused for each batch.
		List<Sample> samples = new ArrayList<Sample>();

		// The whole scan is repeated on SQLRecoverableException with a fresh connection; any other
		// exception ends it as a DataStoreException.
		while (true) {
			try {
				ExtendedConnection connection = dataSource.getConnection();
				try {
					ExtendedPreparedStatement statement = connection.prepareStatement("SELECT localIntId, taskRunId, sampleId, externalSampleId, locationId, creationTime, modificationTime, synchLevel, expiryTime, dateTime, visible, OCTET_LENGTH(sampleProperties) AS samplePropertiesSize FROM Samples WHERE localAvailableTime >= ?");
					try {
						statement.setTimestamp("localAvailableTime", lastScanTime - 60000L);

						ExtendedResultSet resultSet = statement.executeQuery();
						try {
							long samplePropertiesDiskSize = 0;
							while (resultSet.next())
								try {
									// A null result means the row is unchanged, or belongs to an
									// unknown system activity on a central database.
									Sample sample = readRow(resultSet, systemActivityDescriptors, callback);
									if (sample == null)
										continue;

									// The limit is tested before the current sample is added, so a
									// batch never exceeds MAX_NUMBER_OF_ROWS_PER_QUERY, as
									// loadSampleProperties asserts; with 20 as the limit the 21st
									// sample first sends the previous 20 on, then starts the next
									// batch. Batches are also cut once the stored property XML
									// reaches 1 MiB in total.
									if (samplePropertiesDiskSize >= 1048576L || // constrain memory usage
											samples.size() == MAX_NUMBER_OF_ROWS_PER_QUERY) {
										samplePropertiesDiskSize = 0;
										putSamples(connection, callback, samples);
									}
									samplePropertiesDiskSize += sample.getPropertiesDiskSize();
									samples.add(sample);

								} catch (SQLRecoverableException rowException) {
									// A recoverable error aborts the row loop so the outer retry
									// starts over; any other row error is passed to
									// resultSet.error and the next row is read.
									throw rowException;
								} catch (Exception rowException) {
									resultSet.error(rowException);
								}
						} finally {
							resultSet.close();
						}
					} finally {
						statement.close();
					}

					// Sends the last partial batch, which may be empty.
					putSamples(connection, callback, samples);

					// Samples held in the TimeSeries table are only looked for when the cache is
					// rebuilt or the database is embedded.
					if (newCacheFiles || dataSource.isEmbedded())
						scanObsoleteSampleTimeSeriesBlobs(connection, systemActivityDescriptors, callback);

					// The next scan starts from the moment this connection was created, minus the
					// one minute overlap.
					lastScanTime = connection.getCreationTime();
				} finally {
					connection.close();
				}
				break;
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
			} catch (Exception e) {
				throw DataStoreException.convert(e);
			}
		}

		// Runs when the row cache was rebuilt from scratch or truncated, so the pool cache on disk
		// must be written to match the current row cache.
		if (newCacheFiles || rowCacheTruncated) {
			rowCacheTruncated = false; // do only once even when exceptions occur
			ThreadUtils.lockInterruptibly(cacheLock);
			try {
				// Committing the transaction opened in clearCacheFiles finalises the rebuilt row
				// cache before it is closed.
				if (rowCacheTransaction != null)
					rowCacheTransaction.commit();

				CacheFileUtils.closeCache(cacheLock, rowCacheFile, rowCacheOutputStream);
				rowCacheOutputStream = null;
				rowCacheTransaction = null;

				// A freshly built row cache was written entirely through the compressed stream, so
				// all rows count as compressed and its whole length marks the compressed part.
				if (newCacheFiles) {
					if (log.isInfoEnabled())
						log.info("Build new samples cache files finished");
					rowCacheSizeAfterLastCompact = CacheFileUtils.getFileLength(rowCacheFile);
					compressedRowCount = cachedRowsCount;
				}
				createPoolCache(uniqueLocationIdStrings, uniquePropertyStrings, uniqueKeyLists, lastScanTime, cachedRowsCount, compressedRowCount, CacheFileUtils.getFileLength(rowCacheFile), rowCacheSizeAfterLastCompact);
				// Later rows are appended uncompressed after the compressed part.
				rowCacheOutputStream = CacheFileUtils.openCacheForAppend(cacheLock, rowCacheFile);
			} catch (Exception e) {
				throw DataStoreException.convert(e);
			} finally {
				cacheLock.unlock();
			}
		}
	}

	/**
	 * Returns null to skip a row, the known sample with a new modification time when it changed,
	 * or a new Sample built from the row. Its properties and shifted time are filled in later by
	 * loadSampleProperties.
	 */
	private Sample readRow(ExtendedResultSet resultSet, SystemActivityDescriptors systemActivityDescriptors, ScanCallBack callBack) throws Exception {
		int localIntId = resultSet.getInt("localIntId");
		String locationId = uniqueLocationIdStrings.addIfAbsent(resultSet.getString("locationId").intern());
		long time = resultSet.getTimeStampAsMillis("dateTime");
		long modificationTime = resultSet.getTimeStampAsMillis("modificationTime");
		// The callback is asked by local int id, location and time, so a sample already replayed
		// from the row cache is matched here.
		Sample existing = callBack.get(localIntId, locationId, time);
		if (existing != null) {
			if (existing.getModificationTime() == modificationTime)
				return null;
			callBack.setModificationTime(existing, modificationTime);
			return existing;
		}

		String taskRunId = resultSet.getString("taskRunId");
		// A decorated task run id throws, which the scan loop reports through resultSet.error and
		// then skips the row.
		if (TaskRunIdDecorationUtils.isDecorated(taskRunId)) throw new SQLException("TaskRunIdDecorationUtils.isDecorated(taskRunId)");
		SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(taskRunId);
		// A missing system activity is tolerated on a central database by skipping the row, but is
		// an error on an embedded one.
		if (systemActivityDescriptor == null) {
			if (!dataSource.isEmbedded())
				return null;
			throw new DataStoreException(new StringBuilder().append("Could not find the systemActivity '").append(taskRunId)
					.append("' while constructing the modifier descriptor '").append(taskRunId).append(' ').append(taskRunId).append('\'')
					.append("\n").append("This can be caused by an inconsistent database if the constraints between the tables are not enforced.").toString());
		}

		String sampleId = resultSet.getString("sampleId");
		int sampleIntId;

		// sampleId are intended to be always integers
		try {
			// A non-numeric sampleId makes the row fail with a DataStoreException, which the scan
			// loop reports and skips.
			sampleIntId = Integer.parseInt(sampleId);
		} catch (NumberFormatException e) {
			throw new DataStoreException("Integers required for modifier ids " + taskRunId + ' ' + sampleId);
		}

		String externalSampleId = resultSet.getString("externalSampleId");
		int synchLevel = resultSet.getInt("synchLevel");
		long expiryTime = resultSet.getTimeStampAsMillis("expiryTime");

		// Stored as an integer column; any non-zero value means visible.
		boolean visible = resultSet.getInt("visible") != 0;

		// Size in bytes of the stored property XML, used by continueScan to cap the memory of one
		// batch.
		long propertiesDiskSize = resultSet.getInt("samplePropertiesSize");

		return new Sample(localIntId, systemActivityDescriptor, sampleIntId, externalSampleId, modificationTime, synchLevel, expiryTime, time, locationId, visible, propertiesDiskSize);
	}

	/**
	 * Reads TimeSeries rows that carry a sampleId and were made available since the last scan
	 * (with the same one minute overlap), and turns each into samples with local int id -2 through
	 * scanObsoleteSampleTimeSeriesBlob.
	 */
	private void scanObsoleteSampleTimeSeriesBlobs(ExtendedConnection connection, SystemActivityDescriptors systemActivityDescriptors, ScanCallBack callback) throws SQLException {
		// find external samples in TimeSeries table
		ExtendedPreparedStatement statement = connection.prepareStatement("SELECT localIntId, sampleId, creatorTaskRunId, locationId, parameterId, qualifierSetId, timeStepId, beginTime, endTime, creationTime, expiryTime, synchLevel FROM TimeSeries WHERE localAvailableTime >= ? AND valueType=4 AND endTime=beginTime AND NOT sampleId IS NULL");
		try {
			statement.setTimestamp("localAvailableTime", lastScanTime - 60000L);

			ExtendedResultSet resultSet = statement.executeQuery();
			try {
				while (resultSet.next()) {
					try {
						scanObsoleteSampleTimeSeriesBlob(resultSet, systemActivityDescriptors, callback);
					} catch (SQLRecoverableException rowException) {
						throw rowException;
					} catch (Exception rowException) {
						resultSet.error(rowException);
					}
				}
			} finally {
				resultSet.close();
			}
		} finally {
			statement.close();
		}
	}

	/**
	 * Unknown system activities follow the same rule as in readRow: skipped on a central database,
	 * an error on an embedded one.
	 */
	private void scanObsoleteSampleTimeSeriesBlob(ExtendedResultSet resultSet, SystemActivityDescriptors systemActivityDescriptors, ScanCallBack callBack) throws Exception {
		String taskRunId = resultSet.getString("creatorTaskRunId");
		if (TaskRunIdDecorationUtils.isDecorated(taskRunId)) throw new SQLException("TaskRunIdDecorationUtils.isDecorated(creatorTaskRunId)");
		SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(taskRunId);
		if (systemActivityDescriptor == null) {
			if (!dataSource.isEmbedded())
				return;
			throw new DataStoreException(new StringBuilder().append("Could not find the systemActivity '").append(taskRunId).
					append("' while constructing a sample from the time series table '").append(taskRunId).append(' ').append(taskRunId).append('\'')
					.append("\n").append("This can be caused by an inconsistent database if the constraints between the tables are not enforced.").toString());
		}

		long beginTime = resultSet.getTimeStampAsMillis("beginTime");
		long endTime = resultSet.getTimeStampAsMillis("endTime");
		String packedLocationIds = resultSet.getString("locationId");
		String externalSampleId = resultSet.getString("sampleId");
		long creationTime = resultSet.getTimeStampAsMillis("creationTime");
		int synchLevel = resultSet.getInt("synchLevel");
		long expiryTime = resultSet.getTimeStampAsMillis("expiryTime");
		int localIntId = resultSet.getInt("localIntId");

		if (beginTime == endTime) {
			// a single time: one obsolete sample per packed location id
			CharSequence locationIdSequence = IdsCompressUtils.expand(packedLocationIds, false);
			int n = IdSequence.size(locationIdSequence);
			for (int i = 0; i < n; i++)
				addObsoleteSample(callBack, beginTime, IdSequence.getString(locationIdSequence, i), externalSampleId, systemActivityDescriptor, localIntId, creationTime, synchLevel, expiryTime);
			return;
		}

		// multiple times: read the blob and add a sample for every distinct time and location
		Period period = Period.create(beginTime, endTime);
		String packedParameterIds = resultSet.getString("parameterId");
		String packedQualifierSetIds = resultSet.getString("qualifierSetId");
		String timeStepId = resultSet.getString("timeStepId");
		// getBlob reads the blob column with a separate query by local int id; a null result means
		// the row is no longer there.
		TimeSeriesBlob blob = getBlob(resultSet, systemActivityDescriptor, synchLevel, expiryTime, creationTime, localIntId, packedLocationIds, packedParameterIds, packedQualifierSetIds, timeStepId, period);
		if (blob == null)
			return;

		// Shared across all sub-blobs so a time and location pair yields at most one sample for
		// this TimeSeries row.
		HashSet<Box<Long, String>> keys = new HashSet<Box<Long, String>>();
		for (int n = blob.getTimeSeriesGroup().size(), i = 0; i < n; i++)
			putObsoleteSampleTimeSeriesBlob(callBack, blob, i, externalSampleId, keys);
	}

	/**
	 * Adds samples for the times stored in one sub-blob; a null byte array means the sub-blob
	 * holds no data and nothing is added.
	 */
	private void putObsoleteSampleTimeSeriesBlob(ScanCallBack callBack, TimeSeriesBlob blob, int subBlobIndex, String externalSampleId, Set<Box<Long, String>> keys) throws Exception {
		TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup().get(subBlobIndex);
		byte[] bytes = blob.getBytes(subBlobIndex);
		if (bytes == null)
			return;

		// Eight or fewer bytes are read as a single time, taken from the first long in the array;
		// the shared empty array stands for the start of the blob period.
		if (bytes.length <= 8) { // faster alternative of blob.toTimeSeriesArray(subBlob).getTime(0)
			long time = bytes == ByteArrayUtils.EMPTY_ARRAY ? blob.getPeriod().getStartTime() : BinaryUtils.getLong(bytes, 0);
			boolean successful = keys.add(new Box<Long, String>(time, timeSeriesGroup.getLocationId())); // distinct
			if (!successful)
				return;
			addObsoleteSample(callBack, time, timeSeriesGroup.getLocationId(), externalSampleId, blob.getSystemActivityDescriptor(), blob.getLocalIntId(), blob.getCreationTime(), blob.getSynchLevel(), blob.getExpiryTime());
			return;
		}

		TimeStep timeStep = TimeStepUtils.getTimeStep(timeSeriesGroup.getTimeStepId());
		// When decoding returns an array it is kept in recyclable so the next decode can reuse it.
		TimeSeriesArray array = blob.toTimeSeriesArray(timeSeriesGroup, timeStep, null, null, bytes, dataInputStream, recyclable);
		if (array == null)
			return;

		recyclable = array;
		assert blob.getPeriod().contains(array.getStartTime(), array.getEndTime());
		// Each time of the decoded array yields a sample for the group's location; the first pair
		// already seen ends processing of this sub-blob.
		for (int n = array.size(), i = 0; i < n; i++) {
			long time = array.getTime(i);
			boolean successful = keys.add(new Box<Long, String>(time, timeSeriesGroup.getLocationId())); // distinct
			if (!successful)
				return;
			addObsoleteSample(callBack, time, timeSeriesGroup.getLocationId(), externalSampleId, blob.getSystemActivityDescriptor(), blob.getLocalIntId(), blob.getCreationTime(), blob.getSynchLevel(), blob.getExpiryTime());
		}
	}

	/**
	 * Samples from the TimeSeries table get local int id -2 and keep the TimeSeries localIntId as
	 * their sample id, which findExpiryTimesObsoleteSampleTimeSeriesBlobs later relies on. The
	 * TimeSeries creation time is stored as their modification time.
	 */
	private void addObsoleteSample(ScanCallBack callBack, long time, String locationId, String externalSampleId, SystemActivityDescriptor systemActivityDescriptor, int localIntId, long creationTime, int synchLevel, long expiryTime) throws Exception {
		// Another sample with id -2 at the same location and time is merged into by appending the
		// external sample id after a semicolon: "A" then "B" gives "A;B", while "A" again or "B"
		// again leaves "A;B" as it is.
		Sample existing = callBack.get(-2, locationId, time);
		if (existing != null) {
			String existingExternalSampleId = existing.getExternalSampleId();
			if (TextUtils.equals(existingExternalSampleId, externalSampleId))
				return;
			if (Arrays.asList(existingExternalSampleId.split(";")).contains(externalSampleId)) // if samplesStorage.continueScan finds two samples with identical id's don't merge them
				return;

			callBack.setExternalSampleId(existing, existingExternalSampleId + ';' + externalSampleId);
			// The changed sample is queued again so the row cache later replays the merged id.
			unflushedRowCacheRows.add(existing);
			flushRowCacheWhenNeededAndPossible();
			log.warn("Two obsolete samples (" + existingExternalSampleId + " and " + externalSampleId + ") with the same time " + new Date(time) + " and location " + locationId + " detected, they will be merged. Sample id will become: '" + existing.getExternalSampleId() + '\'');
			return;
		}

		Sample sample = new Sample(-2, systemActivityDescriptor, localIntId, externalSampleId, creationTime, synchLevel, expiryTime, time, locationId, true, 0);

		callBack.found(sample);
		callBack.setProperties(sample, Properties.NONE);
		callBack.setTime(sample, time);

		// Lets putSamples and readCachedRow look for a -2 sample to remove when the normal sample
		// for the same location and time appears.
		obsoleteSampleDetected = true;

		// The location must be in the pool before appendRowCache looks up its index.
		synchronized (uniqueLocationIdStrings) {
			uniqueLocationIdStrings.add(locationId);
		}

		unflushedRowCacheRows.add(sample);

		flushRowCacheWhenNeededAndPossible();
	}

	/**
	 * Builds a TimeSeriesBlob for one TimeSeries row from its packed ids and raw bytes. Returns
	 * null when the row is gone; one byte or less counts as an empty blob, which is returned with
	 * size 0 and without loading any bytes.
	 */
	private static TimeSeriesBlob getBlob(ExtendedResultSet resultSet, SystemActivityDescriptor systemActivityDescriptor, int synchLevel, long expiryTime, long creationTime, int localIntId, String packedLocationIds, String packedParameterIds, String packedQualifierSetIds, String timeStepId, Period period) throws SQLException, IOException {
		byte[] bytes = readObsoleteTimeSeriesBlobBytes(resultSet.getStatement().getConnection(), localIntId);
		if (bytes == null)
			return null;

		if (bytes.length <= 1)
			bytes = null; // bytes.length==0 indicates empty result

		int overallBlobSize = bytes == null ? 0 : bytes.length;

		// The packed parameter, qualifier set and location ids become one group typed as sample
		// values of an external historical series.
		TimeSeriesGroup timeSeriesGroup = TimeSeriesSetGroupUtils.getTimeSeriesGroup("unknown", packedParameterIds, packedQualifierSetIds, packedLocationIds, timeStepId, null, null, TimeSeriesValueType.SAMPLE, TimeSeriesType.EXTERNAL_HISTORICAL, null);

		TimeSeriesBlob res = new TimeSeriesBlob(localIntId, systemActivityDescriptor, TaskRunDescriptor.NONE, -1, 0, synchLevel, ModifierDescriptor.NONE, period, Long.MIN_VALUE,
				creationTime, expiryTime, -1, timeSeriesGroup, (byte) 0, 0f, overallBlobSize);

		if (bytes == null)
			return res; // bytes.length==0 indicates empty result

		// loadBytes takes a lock argument; a new local lock is created and held for the call.
		ReentrantLock lock = new ReentrantLock();
		lock.lock();
		try {
			res.loadBytes(new ByteArrayInputStream(bytes), TimeSeriesQueries.ALL, lock);
		} finally {
			lock.unlock();
		}
		return res;
	}

	/**
	 * Returns the blob column of the TimeSeries row with the given local int id, or null when no
	 * such row exists.
	 */
	private static byte[] readObsoleteTimeSeriesBlobBytes(ExtendedConnection connection, int localIntId) throws SQLException {
		ExtendedPreparedStatement statement = connection.prepareStatement("SELECT blob FROM TimeSeries WHERE localIntId = ?");
		try {
			statement.setInt("localIntId", localIntId);
			ExtendedResultSet resultSet = statement.executeQuery();
			try {
				return resultSet.next() ? resultSet.getBytes("blob") : null;
			} finally {
				resultSet.close();
			}
		} finally {
			statement.close();
		}
	}

	/**
	 * Binds each sample's local int id in order and pads the IN list with the last id up to the
	 * next multiple of five, so only one statement shape exists per five counts. For 7 samples,
	 * staticParameterStart is (6 / 5) * 5 + 5 = 10 and parameters 8 to 10 repeat the 7th id.
	 */
	private static void putPreparedStatementLocalIntIds(ExtendedPreparedStatement statement, Sample[] samples) throws SQLException {
		statement.clearParameters();
		int parameterIndex = 1;
		for (Sample sample : samples)
			statement.setInt(parameterIndex++, sample.getLocalIntId());

		// the IN clause has a multiple of 5 parameters, the unused ones repeat the last value
		int staticParameterStart = ((samples.length - 1) / 5) * 5 + 5;
		assert TextUtils.count(statement.getSql(), "?") == staticParameterStart;

		int lastLocalIntId = samples[samples.length - 1].getLocalIntId();
		while (parameterIndex <= staticParameterStart)
			statement.setInt(parameterIndex++, lastLocalIntId);
	}

	/**
	 * Picks the slot for parameterCount rounded up to a multiple of five: 7 gives index (7 - 1) /
	 * 5 = 1, a list of 10 markers. The string is built on first use and kept for later calls.
	 */
	private static String getSearchSql(int parameterCount) {
		int index = (parameterCount - 1) / 5;
		String res = SEARCH_PROPERTIES_SQL_ARRAYS[index];
		if (res != null)
			return res;
		res = "SELECT localIntId, sampleProperties FROM Samples WHERE localIntId IN (" + TextUtils.join(QUESTION_MARKS, 0, (index + 1) * 5, ",") + ')'; // see putPreparedStatementLocalIntIds for reason of this rounding
		SEARCH_PROPERTIES_SQL_ARRAYS[index] = res;
		return res;
	}

	/**
	 * Loads properties for the batch, reports samples the callback does not yet know and queues
	 * every sample of the batch for the row cache. Samples returned by readRow as already known
	 * are only updated in place.
	 */
	private void putSamples(ExtendedConnection connection, ScanCallBack callback, List<Sample> samples) throws Exception {
		if (samples.isEmpty())
			return;

		// The list is copied and cleared first, so continueScan can keep filling it.
		Sample[] array = samples.toArray(new Sample[samples.size()]);
		samples.clear();

		loadSampleProperties(connection, array, callback);

		for (Sample sample : array) {
			if (callback.get(sample.getLocalIntId(), sample.getLocationId(), sample.getTime()) == null) { // find by taskRunId, sampleId or locationId, time
				// A normal sample replaces a -2 sample that was created from the TimeSeries table
				// for the same location and time.
				if (obsoleteSampleDetected) {
					Sample obsolete = callback.get(-2, sample.getLocationId(), sample.getTime());
					if (obsolete != null) // remove obsolete sample if we find the normal sample
						callback.remove(obsolete);
				}
				callback.found(sample);
			}

			unflushedRowCacheRows.add(sample);
			flushRowCacheWhenNeededAndPossible();
		}
	}

	/**
	 * Sorting by local int id lets each result row find its sample with a binary search. Rows
	 * without properties XML, or whose XML or properties fail to load, leave that sample's
	 * properties and time as they were.
	 */
	public void loadSampleProperties(ExtendedConnection connection, Sample[] samples, ScanCallBack callBack) throws Exception {
		assert samples.length > 0;
		assert samples.length <= MAX_NUMBER_OF_ROWS_PER_QUERY;

		Arrays.sort(samples, Sample.LOCAL_INT_ID_COMPARATOR);
		int[] localIntIds = Sample.getLocalIntIds(samples);

		ExtendedPreparedStatement statement = connection.prepareStatement(getSearchSql(samples.length));
		try {
			// The SQL may have more markers than samples; padding repeats the last id, so the
			// result holds at most one row per sample.
			putPreparedStatementLocalIntIds(statement, samples);
			ExtendedResultSet resultSet = statement.executeQuery();
			try {
				while (resultSet.next()) {
					SamplePropertiesComplexType samplePropertiesComplexType;
					Properties properties;
					try {
						samplePropertiesComplexType = readSamplePropertiesComplexType(resultSet);
						if (samplePropertiesComplexType == null)
							continue;
						properties = getProperties(samplePropertiesComplexType);
						if (properties == null)
							continue;
					} catch (Exception rowException) {
						resultSet.error(rowException);
						continue;
					}
					int localIntId = resultSet.getInt("localIntId");
					int index = Arrays.binarySearch(localIntIds, localIntId);
					assert index >= 0;
					Sample sample = samples[index];
					callBack.setProperties(sample, properties);
					// The stored time shift turns the external time into the sample time; an
					// absent shift is read as zero milliseconds by the same rule setParameters
					// uses when writing.
					callBack.setTime(sample, sample.getExternalTime() + samplePropertiesComplexType.getTimeShiftMillis());
				}
			} finally {
				resultSet.close();
			}
		} finally {
			statement.close();
		}
	}

	/**
	 * Returns null when the column is null; the stored XML is unmarshalled without schema
	 * validation.
	 */
	private static SamplePropertiesComplexType readSamplePropertiesComplexType(ExtendedResultSet resultSet) throws Exception {
		Reader reader = resultSet.getCharacterStream("sampleProperties");
		try {
			return reader == null ? null :
					CastorUtils.unmarshallSkipValidation(reader, "Samples.sampleProperties", SamplePropertiesComplexType.class);
		} finally {
			if (reader != null)
				reader.close();
		}
	}

	/**
	 * An absent properties element yields Properties.NONE; otherwise the parsed properties share
	 * their strings and key lists with this table's pools.
	 */
	private Properties getProperties(SamplePropertiesComplexType samplePropertiesComplexType) throws Exception {
		PropertiesComplexType propertiesComplexType = samplePropertiesComplexType.getProperties();
		if (propertiesComplexType == null)
			return Properties.NONE;
		Properties res = CastorUtils.createPropertiesFromCastor(propertiesComplexType);
		deduplicate(res, uniquePropertyStrings, uniqueKeyLists);
		return res;
	}

	@Override
	public void addAll(Sample[] samples) throws DataStoreException {
		// Maps each temporary negative local int id to the generated one; readGeneratedLocalIntId
		// clears it first, so a retry starts with an empty map.
		IntIntMap newLocalIntIds = new IntIntMap(samples.length);
		while (true) {
			try {
				ExtendedConnection connection = dataSource.getConnection();
				try {
					ExtendedPreparedStatement statement = connection.prepareStatement("INSERT INTO Samples (taskRunId, sampleId, externalSampleId, locationId, creationTime, synchLevel, expiryTime, modificationTime, dateTime, visible, sampleProperties, localAvailableTime) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
					try {
						long localAvailableTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
						for (Sample sample : samples) {
							deduplicate(sample);
							assert sample.getSynchLevel() != 97 : sample; // sample should never be corrupted when first inserted

							if (log.isDebugEnabled()) log.debug("save new sample " + sample);

							setParameters(statement, sample, localAvailableTime, true);
							statement.addBatch();
							// Sends the batch whenever the statement buffer is full; the remainder
							// is sent by executeBatch below.
							statement.executeBatchWhenBufferFull();
						}
						statement.executeBatch();
						// Read in the same transaction before commit, so a failure here rolls back
						// the inserted rows.
						readGeneratedLocalIntId(connection, samples, localAvailableTime, newLocalIntIds);
						connection.commit();
						// localAvailableTime was taken before the inserts, so this measures the
						// whole batch and id lookup.
						if (localAvailableTime < System.currentTimeMillis() - 60000L)
							log.error("Datastore.Error: Inserting samples took longer than 1 minute");
					} finally {
						statement.close();
					}
				} finally {
					connection.close();
				}
				break;
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
			} catch (Exception e) {
				throw DataStoreException.convert(e);
			}
		}

		// Runs only after the commit succeeded; every sample must have had a negative id and must
		// now get a non-negative one.
		for (Sample sample : samples) {
			int oldLocalIntId = sample.getLocalIntId();
			assert oldLocalIntId < 0 : sample;
			int newLocalIntId = newLocalIntIds.get(oldLocalIntId, -1);
			assert newLocalIntId >= 0 : sample;
			sample.setLocalIntId(newLocalIntId);
		}

		// Samples now have their database ids, which appendRowCache requires before they are
		// written to the row cache.
		CollectionUtils.offerAll(unflushedRowCacheRows, samples);
		try {
			flushRowCacheWhenNeededAndPossible();
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * With newSample false only the columns that updateAll may change are bound: synch level,
	 * visibility, expiry time, modification time, availability time and properties.
	 * modificationTime is set to the shared localAvailableTime, not taken from the sample.
	 */
	private void setParameters(ExtendedPreparedStatement statement, Sample sample, long localAvailableTime, boolean newSample) throws Exception {
		statement.setString("taskRunId", sample.getSystemActivityDescriptor().getId());
		statement.setString("sampleId", TextUtils.toString(sample.getSampleId()));
		if (newSample) {
			statement.setString("externalSampleId", sample.getExternalSampleId());
			statement.setString("locationId", sample.getLocationId());
			statement.setTimestamp("creationTime", sample.getModificationTime());
			statement.setTimestamp("dateTime", sample.getExternalTime());
		}
		statement.setInt("synchLevel", sample.getSynchLevel());
		statement.setInt("visible", sample.isVisible() ? 1 : 0);
		statement.setTimestamp("expiryTime", sample.getExpiryTime());
		statement.setTimestamp("modificationTime", localAvailableTime);
		statement.setTimestamp("localAvailableTime", localAvailableTime);

		SamplePropertiesComplexType samplePropertiesComplexType = new SamplePropertiesComplexType();
		// A shift is stored only when sample time and external time differ, in milliseconds cast
		// to int: a sample time one hour after the external time stores 3600000.
		if (sample.getTime() != sample.getExternalTime())
			samplePropertiesComplexType.setTimeShiftMillis((int) (sample.getTime() - sample.getExternalTime()));
		samplePropertiesComplexType.setProperties(CastorUtils.createPropertiesComplexType(sample.getProperties(), calendar));

		String xmlText = CastorUtils.getXmlText(samplePropertiesComplexType, "sampleProperties", "sampleProperties.xsd");

		// The UTF length of the XML becomes the sample's properties disk size, the same size
		// continueScan reads back from the column.
		sample.setPropertiesDiskSize(TextUtils.getUtfLen(xmlText));
		statement.setString("sampleProperties", xmlText);
	}

	/**
	 * Looks up generated ids per system activity, requires one for every sample, then checks that
	 * no other row in the Samples table shares an id within the range of the new ones.
	 */
	private static void readGeneratedLocalIntId(ExtendedConnection connection, Sample[] samples, long localAvailableTime, IntIntMap newLocalIntIds) throws SQLException {
		newLocalIntIds.clear();

		Sample[][] sorted = Sample.sortPerSystemActivityDescriptor(samples);
		for (Sample[] array : sorted)
			readGeneratedLocalIntIdForSingleTaskRunId(connection, array, localAvailableTime, newLocalIntIds);

		for (Sample sample : samples)
			if (!newLocalIntIds.containsKey(sample.getLocalIntId()))
				throw new SQLException("Sample missing after insert " + sample);
		assert !newLocalIntIds.isEmpty();

		int minLocalIntId = Integer.MAX_VALUE;
		int maxLocalIntId = Integer.MIN_VALUE;
		for (IntIntMap.Entry entry : newLocalIntIds.entrySet()) {
			int generatedLocalIntId = entry.getValue();
			if (generatedLocalIntId < minLocalIntId)
				minLocalIntId = generatedLocalIntId;
			if (generatedLocalIntId > maxLocalIntId)
				maxLocalIntId = generatedLocalIntId;
		}

		checkForDuplicateLocalIntIds(connection, minLocalIntId, maxLocalIntId);
	}

	/**
	 * Selects all rows of one task run made available at the batch's timestamp; rows whose
	 * sampleId is not in this batch are skipped by the binary search over a copy sorted by sample
	 * id.
	 */
	private static void readGeneratedLocalIntIdForSingleTaskRunId(ExtendedConnection connection, Sample[] samples, long localAvailableTime, IntIntMap newLocalIntIds) throws SQLException {
		Sample first = samples[0];

		Sample[] sortedSamples = (Sample[]) ObjectArrayUtils.copy(samples, new Sample[samples.length]);
		SortUtils.sort(sortedSamples, new Sample[samples.length], Sample.SAMPLE_ID_COMPARATOR);
		int[] sampleIds = Sample.getSampleIds(sortedSamples);

		ExtendedPreparedStatement statement = connection.prepareStatement("SELECT sampleId, localIntId FROM Samples WHERE localAvailableTime=? AND taskRunId=?");
		try {
			statement.setTimestamp("localAvailableTime", localAvailableTime);
			statement.setString("taskRunId", first.getSystemActivityDescriptor().getId());

			ExtendedResultSet resultSet = statement.executeQuery();
			try {
				int lastLocalIntId = -1;

				while (resultSet.next()) {
					int sampleId = Integer.parseInt(resultSet.getString("sampleId"));
					int localIntId = resultSet.getInt("localIntId");
					// A null, negative or repeated generated id stops the insert; the messages
					// blame a missing database trigger.
					if (resultSet.wasNull())
						throw new SQLException("Local int id not generated, trigger in database is missing");
					if (localIntId < 0)
						throw new SQLException("Negative local int id generated, trigger in database is missing");

					if (lastLocalIntId != -1 && localIntId == lastLocalIntId)
						throw new SQLException("Duplicate local int id generated " + localIntId + ", trigger in database is missing");

					int index = Arrays.binarySearch(sampleIds, sampleId);
					if (index < 0)
						continue;

					Sample sample = sortedSamples[index];
					assert sample.getSystemActivityDescriptor() == first.getSystemActivityDescriptor() : first;
					assert sample.getSampleId() == sampleId : first;
					assert sample.getLocalIntId() < 0 : sample;
					// Maps the sample's temporary negative id to the generated one; each temporary
					// id is assigned once.
					int existing = newLocalIntIds.put(sample.getLocalIntId(), localIntId, -1);
					assert existing == -1 : sample;
					lastLocalIntId = localIntId;
				}
			} finally {
				resultSet.close();
			}
		} finally {
			statement.close();
		}
	}

	/**
	 * Loads every local int id between min and max and fails on the first one seen twice. For
	 * generated ids 500 to 519 the set is sized 20 and all rows in that range are checked,
	 * including rows not inserted by this call.
	 */
	private static void checkForDuplicateLocalIntIds(ExtendedConnection connection, int minLocalIntId, int maxLocalIntId) throws SQLException {
		IntSet intSet = new IntSet(maxLocalIntId - minLocalIntId + 1);
		ExtendedPreparedStatement statement = connection.prepareStatement("SELECT localIntId FROM Samples WHERE localIntId BETWEEN ? AND ?");
		try {
			statement.setInt(1, minLocalIntId);
			statement.setInt(2, maxLocalIntId);

			ExtendedResultSet resultSet = statement.executeQuery();
			try {
				while (resultSet.next()) {
					int localIntId = resultSet.getInt("localIntId");
					boolean successful = intSet.add(localIntId);
					if (!successful) // non unique local int id, triggers were therefore not present when this sample was inserted.
						throw new SQLException("Non unique local int id generated " + localIntId);
				}
			} finally {
				resultSet.close();
			}
		} finally {
			statement.close();
		}
	}

	@Override
	public void updateAll(Sample[] samples) throws DataStoreException {
		while (true) {
			try {
				ExtendedConnection connection = dataSource.getConnection();
				try {
					ExtendedPreparedStatement statement = connection.prepareStatement("UPDATE Samples " +
							" SET synchLevel=?, expiryTime=?, modificationTime=?, visible=?, sampleProperties=?, localAvailableTime=?" +
							" WHERE taskRunId=? AND sampleId=?");
					try {
						long localAvailableTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
						for (Sample sample : samples) {
							deduplicate(sample.getProperties(), uniquePropertyStrings, uniqueKeyLists);
							assert sample.getSynchLevel() != 97 : sample; // sample should never be corrupted

							if (log.isDebugEnabled()) log.debug("update sample " + sample);

							setParameters(statement, sample, localAvailableTime, false);
							statement.addBatch();
							statement.executeBatchWhenBufferFull();
						}
						statement.executeBatch();
						connection.commit();
						if (localAvailableTime < System.currentTimeMillis() - 60000L)
							log.error("Datastore.Error: Updating samples took longer than 1 minute");
					} finally {
						statement.close();
					}
				} finally {
					connection.close();
				}
				break;
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
			} catch (Exception e) {
				throw DataStoreException.convert(e);
			}
		}

		CollectionUtils.offerAll(unflushedRowCacheRows, samples);
		try {
			flushRowCacheWhenNeededAndPossible();
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public void delete(Sample[] samples) {
		// intentionally does nothing
	}

	public Period getSupportedTimeStampPeriod() {
		return dataSource.getSupportedTimeStampPeriod();
	}

	/**
	 * Adds the location to the location pool and shares property strings and key lists with the
	 * table's pools; addAll calls it for each sample before insert.
	 */
	public void deduplicate(Sample sample) {
		synchronized (uniqueLocationIdStrings) {
			uniqueLocationIdStrings.add(sample.getLocationId());
		}
		deduplicate(sample.getProperties(), uniquePropertyStrings, uniqueKeyLists);
	}

	/**
	 * Properties.NONE holds nothing to share. Each pool is locked separately while the properties
	 * replace their strings and key lists with pooled instances.
	 */
	private static void deduplicate(Properties properties, UniqueList<String> uniquePropertyStrings, UniqueList<StringArrayWrapper> uniqueKeyLists) {
		if (properties == Properties.NONE)
			return;

		synchronized (uniquePropertyStrings) {
			properties.deduplicateStrings(uniquePropertyStrings);
		}
		synchronized (uniqueKeyLists) {
			properties.deduplicateKeyList(uniqueKeyLists);
		}
	}

	@Override
	public long getMemorySize() {
		long res = 0;
		res += uniqueLocationIdStrings.getShallowMemorySize(); //  uniqueLocationIdStrings already interned
		res += MemorySizeUtils.sizeOf(uniquePropertyStrings);
		res += uniqueKeyLists.getShallowMemorySize();
		for (int n = uniqueKeyLists.size(), i = 0; i < n; i++) {
			res += StringArrayWrapper.SHALLOW_MEMORY_SIZE;
			res += MemorySizeUtils.getShallowSizeOf(uniqueKeyLists.get(i).getArray());
		}
		return res;
	}

	@Override
	public void close() throws DataStoreException {
		ThreadUtils.lockInterruptibly(cacheLock);
		try {
			if (rowCacheOutputStream == null)
				return;
			flushRowCache();
			CacheFileUtils.closeCache(cacheLock, rowCacheFile, rowCacheOutputStream);
			rowCacheOutputStream = null;
			if (cacheChanged && rowCacheTransaction == null)
				createPoolCache(uniqueLocationIdStrings, uniquePropertyStrings, uniqueKeyLists, lastScanTime, cachedRowsCount, compressedRowCount, CacheFileUtils.getFileLength(rowCacheFile), rowCacheSizeAfterLastCompact);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		} finally {
			cacheLock.unlock();
		}
	}

	/**
	 * Replays the cache files into the callback and opens the row cache for append. If they cannot
	 * be used, the callback's samples are cleared and fresh cache files are started, so
	 * continueScan rebuilds from the database. SQLExceptions still end the scan; other failures
	 * are logged as a warning only when a pool cache file existed.
	 */
	private void openAndScanCacheFiles(ScanCallBack scanCallBack, SystemActivityDescriptors systemActivityDescriptors) throws Exception {
		try {
			readPoolCache();
			scanCache(scanCallBack, systemActivityDescriptors);
			rowCacheOutputStream = CacheFileUtils.openCacheForAppend(cacheLock, rowCacheFile);
			return;
		} catch (UnknownFormatConversionException e) {
			if (log.isInfoEnabled()) log.info(e.getMessage());
		} catch (SQLException e) {
			throw new DataStoreException(e.getMessage(), e);
		} catch (Exception e) {
			if (poolCacheFile.exists() && log.isEnabledFor(Level.WARN)) log.warn(e.getMessage(), e);
		}
		scanCallBack.clearAll();
		clearCacheFiles();
	}

	@Override
	public void afterStorageReplaced() throws DataStoreException {
		ThreadUtils.lockInterruptibly(cacheLock);
		try {
			clearCacheFiles();
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		} finally {
			cacheLock.unlock();
		}
	}

	@SuppressWarnings({"ResultOfMethodCallIgnored"})
	private void clearCacheFiles() throws Exception {
		assert cacheLock.isHeldByCurrentThread() : "always get cacheLock lock first";
		if (!tableExists)
			return;

		CacheFileUtils.closeCache(cacheLock, rowCacheFile, rowCacheOutputStream);
		rowCacheOutputStream = null;

		lastScanTime = DateUtils.YEAR1900;
		uniqueKeyLists.clear();
		uniqueLocationIdStrings.clear();
		uniquePropertyStrings.clear();
		cachedRowsCount = 0;
		compressedRowCount = 0;
		unflushedRowCacheRows.clear();
		rowCacheSizeAfterLastCompact = 0;
		FileUtils.deleteIfExists(poolCacheFile);
		rowCacheTransaction = new Transaction();
		rowCacheOutputStream = CacheFileUtils.createCompressedOutputStream(cacheLock, rowCacheFile, rowCacheTransaction, "SamplesTableRowCache", "1.04", databaseCreationTime);
	}

	/**
	 * Reads compressedRowCount rows from the compressed part, whose length is
	 * rowCacheSizeAfterLastCompact, then the remaining rows from the uncompressed tail; each part
	 * must be read exactly to its end. With 1000 compressed rows out of 1150 cached, 150 rows come
	 * from the tail.
	 */
	private void scanCache(ScanCallBack scanCallBack, SystemActivityDescriptors systemActivityDescriptors) throws Exception {
		scanCallBack.ensureCapacity(cachedRowsCount);
		InputStream inputStream = CacheFileUtils.openPartiallyCompressedFile(cacheLock, rowCacheFile);
		try {
			FastDataInputStream dataInputStream = CacheFileUtils.createInputStreamForCompressedPart(rowCacheFile, inputStream, "SamplesTableRowCache", "1.04", databaseCreationTime, rowCacheSizeAfterLastCompact);
			try {
				for (int i = 0; i < compressedRowCount; i++)
					readCachedRow(dataInputStream, scanCallBack, systemActivityDescriptors);
				IOUtils.ensureEndReached(rowCacheFile, dataInputStream);
			} finally {
				dataInputStream.close();
			}
			FastDataInputStream uncompressedDataInputStream = CacheFileUtils.createInputStreamForUncompressedPart(inputStream);
			try {
				for (int i = compressedRowCount; i < cachedRowsCount; i++)
					readCachedRow(uncompressedDataInputStream, scanCallBack, systemActivityDescriptors);
				IOUtils.ensureEndReached(rowCacheFile, uncompressedDataInputStream);
			} finally {
				uncompressedDataInputStream.close();
			}
		} finally {
			if (inputStream != null)
				inputStream.close();
		}
	}

	/**
	 * Fields are read in the order appendRowCache writes them, and the whole row is always
	 * consumed before it may be skipped, so the stream stays aligned for the next row.
	 */
	private void readCachedRow(FastDataInputStream dataInputStream, ScanCallBack scanCallBack, SystemActivityDescriptors systemActivityDescriptors) throws IOException {
		int localIntId = dataInputStream.readInt();
		String taskRunId = dataInputStream.readUTF();
		int sampleId = dataInputStream.readInt();
		String externalSampleId = dataInputStream.readUTF();
		String locationId = uniqueLocationIdStrings.get(dataInputStream.readInt());
		long externalTime = dataInputStream.readLong();
		// The stored int is the shift from external time to sample time.
		long time = externalTime + dataInputStream.readInt();
		long modificationTime = dataInputStream.readLong();
		long expiryTime = dataInputStream.readLong();
		int synchLevel = dataInputStream.readInt();
		boolean visible = dataInputStream.readBoolean();
		Properties properties = PropertyUtils.readProperties(dataInputStream, uniquePropertyStrings, uniqueKeyLists, new Properties.Builder());

		SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(taskRunId);
		if (systemActivityDescriptor == null)
			return;

		// A stored -1 is read as -2; a -2 row marks a sample from the TimeSeries table.
		if (localIntId == -1)
			localIntId = -2;
		if (localIntId == -2)
			obsoleteSampleDetected = true;
		// A normal row removes a -2 sample already reported for the same location and time,
		// mirroring putSamples.
		if (localIntId != -2 && obsoleteSampleDetected) {
			Sample obsolete = scanCallBack.get(-2, locationId, time);
			if (obsolete != null) // remove obsolete sample if we find the normal sample
				scanCallBack.remove(obsolete);
		}

		// The row cache is append only, so a later row for a sample already reported overrides its
		// modification time, properties and external sample id.
		Sample existing = scanCallBack.get(localIntId, locationId, time); // find by taskRunId, sampleId or locationId, time
		if (existing != null) {
			scanCallBack.setModificationTime(existing, modificationTime);
			scanCallBack.setProperties(existing, properties);
			scanCallBack.setExternalSampleId(existing, externalSampleId);
			return;
		}

		Sample sample = new Sample(localIntId, systemActivityDescriptor, sampleId, externalSampleId, modificationTime, synchLevel,
				expiryTime, time, externalTime, locationId, visible, properties);

		scanCallBack.found(sample);
	}

	/**
	 * Writes the pools, the scan time, both row counts and both row cache lengths under a
	 * transaction; readPoolCache reads them back in exactly this order.
	 */
	private void createPoolCache(UniqueList<String> uniqueLocationIdStrings, UniqueList<String> uniquePropertyStrings, UniqueList<StringArrayWrapper> uniqueKeyLists, long lastScanTime, int cachedRowsCount, int compressedRowCount, long rowCacheFileLength, long rowCacheSizeAfterLastCompact) throws Exception {
		Transaction transaction = new Transaction();

		FastDataOutputStream dataOutputStream = CacheFileUtils.createCompressedOutputStream(cacheLock, poolCacheFile, transaction, "SamplesTablePoolCache", "1.04", databaseCreationTime);
		try {
			CacheFileUtils.writeUniqueStrings(dataOutputStream, uniqueLocationIdStrings);
			CacheFileUtils.writeUniqueStrings(dataOutputStream, uniquePropertyStrings);
			CacheFileUtils.writeUniqueStringArrays(dataOutputStream, uniquePropertyStrings, uniqueKeyLists);
			dataOutputStream.writeLong(lastScanTime);
			dataOutputStream.writeInt(cachedRowsCount);
			dataOutputStream.writeInt(compressedRowCount);
			dataOutputStream.writeLong(rowCacheFileLength); // rowCacheFileLength can grow after flushing unflushedRowCacheRows
			assert rowCacheSizeAfterLastCompact != 0; // the rowCache should never be empty
			dataOutputStream.writeLong(rowCacheSizeAfterLastCompact);
			transaction.commit();
		} finally {
			dataOutputStream.close();
		}
		cacheChanged = false;
	}

	/**
	 * Replaces the pools and counters with the stored ones, then cuts the row cache back to the
	 * length recorded with them, so rows appended after the last pool cache write are dropped and
	 * fetched again by the next database scan from the stored scan time.
	 */
	private void readPoolCache() throws Exception {
		FastDataInputStream dataInputStream = CacheFileUtils.createCompressedInputStream(cacheLock, poolCacheFile, "SamplesTablePoolCache", "1.04", databaseCreationTime);
		long rowCacheSize;
		try {
			uniqueLocationIdStrings = CacheFileUtils.readUniqueStrings(dataInputStream);
			uniquePropertyStrings = CacheFileUtils.readUniqueTransientStrings(dataInputStream);
			uniqueKeyLists = CacheFileUtils.readUniqueStringArrays(dataInputStream, uniquePropertyStrings);
			lastScanTime = dataInputStream.readLong();
			cachedRowsCount = dataInputStream.readInt();
			compressedRowCount = dataInputStream.readInt();
			rowCacheSize = dataInputStream.readLong(); // rowCacheSize can grow after flushing unflushedRowCacheRows
			rowCacheSizeAfterLastCompact = dataInputStream.readLong();
			IOUtils.ensureEndReached(poolCacheFile, dataInputStream);
		} finally {
			dataInputStream.close();
		}
		rowCacheTruncated = CacheFileUtils.truncateCacheFile(cacheLock, rowCacheFile, rowCacheSize);
	}

	/**
	 * Writes one row in the layout readCachedRow expects. Only saved samples or -2 samples may be
	 * written; the location is stored as its index in the location pool, and properties are
	 * written against the property pools.
	 */
	private static void appendRowCache(FastDataOutputStream dataOutPutStream, Sample sample, UniqueList<String> uniqueLocationIdStrings, UniqueList<String> uniquePropertyStrings, UniqueList<StringArrayWrapper> uniqueKeyLists) throws IOException {
		assert sample.getLocalIntId() >= 0 || sample.getLocalIntId() == -2 : "all samples should be saved before appending to row cache";
		dataOutPutStream.writeInt(sample.getLocalIntId());
		dataOutPutStream.writeUTF(sample.getSystemActivityDescriptor().getId());
		dataOutPutStream.writeInt(sample.getSampleId());
		dataOutPutStream.writeUTF(sample.getExternalSampleId());
		int index = uniqueLocationIdStrings.indexOf(sample.getLocationId());
		if (index == -1) // expected never to happen because sample.getLocationId() was added to uniqueLocationIdStrings earlier in the process
			throw new IllegalArgumentException("uniqueLocationIdStrings.indexOf(sample.getLocationId()) == -1");
		dataOutPutStream.writeInt(index);
		dataOutPutStream.writeLong(sample.getExternalTime());
		// The time is stored as external time plus an int shift in milliseconds.
		dataOutPutStream.writeInt((int) (sample.getTime() - sample.getExternalTime()));
		dataOutPutStream.writeLong(sample.getModificationTime());
		dataOutPutStream.writeLong(sample.getExpiryTime());
		dataOutPutStream.writeInt(sample.getSynchLevel());
		dataOutPutStream.writeBoolean(sample.isVisible());
		PropertyUtils.marshallProperties(dataOutPutStream, uniquePropertyStrings, uniqueKeyLists, sample.getProperties());
	}

	@Override
	public void compactCacheFiles(Samples samples) throws DataStoreException { // samples should be all the samples from the InSystemActivities
		if (!tableExists)
			return;

		ThreadUtils.lockInterruptibly(cacheLock);
		try {
			// Captured while holding the lock and written into the new pool cache as its scan
			// time.
			long lastScanTimeBeforeCompact = lastScanTime;
			flushRowCache();
			CacheFileUtils.closeCache(cacheLock, rowCacheFile, this.rowCacheOutputStream);
			this.rowCacheOutputStream = null;

			boolean successful = false;
			File tmpRowCacheFile = new File(rowCacheFile + ".tmp");
			try {
				UniqueList<String> newUniqueLocationIdStrings = new UniqueList<String>();
				UniqueList<String> newUniquePropertyStrings = new UniqueList<String>();
				UniqueList<StringArrayWrapper> newUniqueKeyLists = new UniqueList<StringArrayWrapper>();

				// The new pools are filled first, because appendRowCache needs every index before
				// rows are written.
				for (Sample sample : samples) {
					if (!sample.isSaved())
						continue;
					newUniqueLocationIdStrings.add(sample.getLocationId());
					deduplicate(sample.getProperties(), newUniquePropertyStrings, newUniqueKeyLists);
				}

				int newCachedRowsCount = 0;

				Transaction transaction = new Transaction();
				FastDataOutputStream rowCacheOutputStream = CacheFileUtils.createCompressedOutputStream(cacheLock, tmpRowCacheFile, transaction, "SamplesTableRowCache", "1.04", databaseCreationTime);
				try {
					for (Sample sample : samples) {
						if (!sample.isSaved())
							continue;

						appendRowCache(rowCacheOutputStream, sample, newUniqueLocationIdStrings, newUniquePropertyStrings, newUniqueKeyLists);
						newCachedRowsCount++;
					}
					transaction.commit();
				} finally {
					rowCacheOutputStream.close();
				}
				long length = CacheFileUtils.getFileLength(tmpRowCacheFile);
				// The pool cache is written before the move; all rows of the new file are
				// compressed, so its length is both the file length and the compressed part
				// length.
				createPoolCache(newUniqueLocationIdStrings, newUniquePropertyStrings, newUniqueKeyLists, lastScanTimeBeforeCompact, newCachedRowsCount, newCachedRowsCount, length, length);
				FileUtils.move(tmpRowCacheFile, rowCacheFile, StandardCopyOption.REPLACE_EXISTING);

				cachedRowsCount = newCachedRowsCount;
				rowCacheSizeAfterLastCompact = length;
				compressedRowCount = newCachedRowsCount;
				uniqueLocationIdStrings = newUniqueLocationIdStrings;
				uniqueKeyLists = newUniqueKeyLists;
				uniquePropertyStrings = newUniquePropertyStrings;
				successful = true;
			} finally {
				// Whether or not the rewrite succeeded, the row cache is reopened for append and
				// rows queued in the meantime are flushed to it.
				if (!successful)
					FileUtils.deleteIfExists(tmpRowCacheFile);
				this.rowCacheOutputStream = CacheFileUtils.openCacheForAppend(cacheLock, rowCacheFile);
				flushRowCache();
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		} finally {
			cacheLock.unlock();
		}
	}

	@Override
	public Map<Sample, Long> getExpiryTimes(Samples samples) throws DataStoreException {
		if (samples.isEmpty())
			return Collections.emptyMap();

		SamplesQuery query = new SamplesQuery();
		Map<Sample, Long> res = new HashMap<Sample, Long>(samples.size());

		while (true) {
			try {
				ExtendedConnection connection = dataSource.getConnection();
				try {
					ExtendedPreparedStatement statement = connection.prepareStatement("SELECT localIntId, locationId, dateTime, expiryTime FROM Samples");
					try {
						ExtendedResultSet resultSet = statement.executeQuery();
						try {
							while (resultSet.next())
								try {
									query.setLocalIntId(resultSet.getInt("localIntId"));
									query.setTime(resultSet.getTimeStampAsMillis("dateTime"));
									query.setLocationId(resultSet.getString("locationId"));
									// The query carries local int id, time and location, the same
									// keys the scans use to match samples.
									Sample sample = samples.get(query);
									if (sample == null)
										continue;
									long expiryTime = resultSet.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
									res.put(sample, expiryTime);
								} catch (SQLRecoverableException rowException) {
									throw rowException;
								} catch (Exception rowException) {
									resultSet.error(rowException);
								}
						} finally {
							resultSet.close();
						}
					} finally {
						statement.close();
					}

					findExpiryTimesObsoleteSampleTimeSeriesBlobs(connection, samples, res);
					break;
				} finally {
					connection.close();
				}
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
			} catch (Exception e) {
				throw new DataStoreException(e);
			}
		}
		return res;
	}

	/**
	 * Only when -2 samples exist: each such sample whose sample id is still the local int id of a
	 * matching TimeSeries row keeps the expiry time it already carries.
	 */
	private void findExpiryTimesObsoleteSampleTimeSeriesBlobs(ExtendedConnection connection, Samples samples, Map<Sample, Long> res) throws SQLException {
		if (!obsoleteSampleDetected)
			return;
		IntSet timeSeriesBlobLocalIntIds = getObsoleteSampleTimeSeriesBlobLocalIntIds(connection);
		if (timeSeriesBlobLocalIntIds.isEmpty())
			return;

		for (Sample sample : samples) {
			if (sample.getLocalIntId() != -2 || !timeSeriesBlobLocalIntIds.contains(sample.getSampleId()))
				continue;
			res.put(sample, sample.getExpiryTime());
		}
	}

	/**
	 * Collects the local int ids of TimeSeries rows with a sampleId and no modifierId; a row that
	 * fails to read is reported and skipped, while a recoverable error ends the query.
	 */
	private static IntSet getObsoleteSampleTimeSeriesBlobLocalIntIds(ExtendedConnection connection) throws SQLException {
		IntSet res = new IntSet();
		ExtendedPreparedStatement statement = connection.prepareStatement("SELECT localIntId FROM TimeSeries WHERE valueType=4 AND modifierId IS NULL AND NOT sampleId IS NULL");
		try {
			ExtendedResultSet resultSet = statement.executeQuery();
			try {
				while (resultSet.next())
					try {
						res.add(resultSet.getInt("localIntId"));
					} catch (SQLRecoverableException rowException) {
						throw rowException;
					} catch (Exception rowException) {
						resultSet.error(rowException);
					}
			} finally {
				resultSet.close();
			}
		} finally {
			statement.close();
		}
		return res;
	}

	/**
	 * Waits until more than 100 rows are queued, then flushes only if the lock is free, so writers
	 * never block on a scan or compaction.
	 */
	private void flushRowCacheWhenNeededAndPossible() throws Exception {
		if (unflushedRowCacheRows.size() <= 100)
			return;
		boolean successful = cacheLock.tryLock();
		if (!successful) // if scan cache or compact cache is in progress, unflushed rows are flushed there at the end
			return;
		try {
			flushRowCache();
		} finally {
			cacheLock.unlock();
		}
	}

	/**
	 * Drains the whole queue, including rows added by other threads while it runs, and marks the
	 * pool cache as out of date.
	 */
	private void flushRowCache() throws Exception {
		assert cacheLock.isHeldByCurrentThread() : "always get cacheLock lock first";
		Sample sample;
		while ((sample = unflushedRowCacheRows.poll()) != null) {
			appendRowCache(rowCacheOutputStream, sample, uniqueLocationIdStrings, uniquePropertyStrings, uniqueKeyLists);
			cachedRowsCount++;
			cacheChanged = true;
		}
	}
}
