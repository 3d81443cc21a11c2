/*
 * Keeps a local file cache of the warm module instance state rows in the WarmStates database
 * table, so that a restart can replay known rows instead of reading the whole table again. The
 * first continueScan reads the pool cache and then the row cache, reporting each cached row to the
 * callback. After that, each scan queries only rows whose localAvailableTime is at or after the
 * previous cutoff, appends their records to the row cache and reports them. addAll inserts rows
 * and appends them to the cache in the same way. close and compactCacheFiles write the pool cache,
 * which stores the id tables, the row count and the row cache length that the next open relies on.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UnknownFormatConversionException;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.states.WarmModuleInstanceState;
import nl.ixvodex.fews.system.data.states.WarmModuleInstanceStates;
import nl.ixvodex.fews.system.data.states.WarmModuleInstanceStatesStorage;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;

public class WarmModuleInstanceStatesTable implements WarmModuleInstanceStatesStorage {

	private static final Logger log = Logger.getLogger(WarmModuleInstanceStatesTable.class);
	/**
	 * Column that holds the serialized state bytes; addRow writes it and the blob readers below
	 * select it.
	 */
	private static final String BLOB_NAME = "blob";

	private final ExtendedDataSource dataSource;
	private final long databaseCreationTime;

	/**
	 * The positions of ids in these two lists are what row cache records store instead of strings,
	 * so the lists must be saved in the pool cache together with the records that point into them.
	 */
	private UniqueList<String> uniqueModuleInstanceIds = new UniqueList<String>(1000);
	private UniqueList<String> uniqueTaskRunIds = new UniqueList<String>(1000);

	private File rowCacheFile;
	private File poolCacheFile;
	/**
	 * Stays null until the cache files are opened; continueScan uses null to trigger the first
	 * open, and close uses it to skip writing the pool cache.
	 */
	private DataOutputStream permanentRowCacheOutputStream = null;
	/**
	 * Number of records in the row cache; readPoolCache restores it and readRowCache reads exactly
	 * that many records.
	 */
	private int cachedRowsCount = 0;
	/**
	 * Lower bound of the next database query; DateUtils.YEAR1000 makes the query return the whole
	 * table.
	 */
	private long lastScanTime = DateUtils.YEAR1000;
	/**
	 * Cutoff of the scan in progress, one minute before it started; scanRow compares each row's
	 * available time against it.
	 */
	private long newLastScanTime = DateUtils.YEAR1000;
	/**
	 * Keys reported during the final minute of the previous scan, plus keys inserted by addRow;
	 * scanRow skips rows found here.
	 */
	private Set<CompoundKey<TaskRunDescriptor, Integer>>
			previousLocalAvailableSinceOneMinuteStateKeys = new HashSet<CompoundKey<TaskRunDescriptor, Integer>>();
	/**
	 * Keys found in the current scan with an available time at or after the cutoff; these become
	 * the previous set when the scan ends.
	 */
	private Set<CompoundKey<TaskRunDescriptor, Integer>>
			localAvailableSinceOneMinuteStateKeys = new HashSet<CompoundKey<TaskRunDescriptor, Integer>>();

	/**
	 * Checks only that neither cache file is in use and opens nothing; the files are read lazily
	 * by the first continueScan.
	 */
	WarmModuleInstanceStatesTable(final ExtendedDataSource dataSource,
	                              final long databaseCreationTime, File cacheDir) throws DataStoreException {
		if (dataSource == null) throw new IllegalArgumentException("dataSource == null");
		if (cacheDir == null) throw new IllegalArgumentException("cacheDir == null");
		this.dataSource = dataSource;
		this.databaseCreationTime = databaseCreationTime;
		rowCacheFile = new File(cacheDir, "warmState_rowCache.cbin");
		poolCacheFile = new File(cacheDir, "warmState_poolCache.cbin");

		if (FileUtils.isInUse(rowCacheFile)) throw new DataStoreException("Cache file is in use:" + rowCacheFile);
		if(FileUtils.isInUse(poolCacheFile)) throw new DataStoreException("Cache file is in use:" + poolCacheFile);
	}

	@Override
	public void continueScan(final TaskRunDescriptors allTaskRunDescriptors,
	                         final ModuleInstanceRunDescriptors allModuleInstanceRunDescriptors,
	                         ScanCallBack scanCallBack) throws DataStoreException {
		// On the first call this reports every cached row to the callback before any database row,
		// and leaves the row cache open for append.
		if (permanentRowCacheOutputStream == null) openAndReadCacheFiles(allTaskRunDescriptors, scanCallBack);
		assert permanentRowCacheOutputStream != null;

		if (log.isDebugEnabled()) {
			log.debug("Search for new rows in WarmStates with local available time after " + new Date(lastScanTime));
		}

		// rows that became available during the last minute are scanned again in the next scan,
		// the keys of already reported rows are remembered to skip them
		newLastScanTime = System.currentTimeMillis() - 60000;

		int i = 0;
		try {
			final ExtendedConnection connection = dataSource.getConnection();
			try {
				final ExtendedPreparedStatement preparedStatement = connection.prepareStatement(
						"SELECT stateId, moduleInstanceId, taskRunId, creationTime, " +
						"stateTime, synchLevel, expiryTime, localAvailableTime  FROM WarmStates " +
						"WHERE localAvailableTime >= ?");
				try {
					// After the caches are cleared, lastScanTime is YEAR1000, so this first query
					// covers every row in the table.
					preparedStatement.setTimestamp(1, new Timestamp(lastScanTime));
					final ExtendedResultSet resultSet = preparedStatement.executeQuery();
					try {
						while (resultSet.next()) {
							try {
								scanRow(resultSet, allTaskRunDescriptors, scanCallBack);
								i++;
							} catch (Exception e) {
								// A failing row, such as one whose task run cannot be found, is
								// handed to the result set and the loop moves on to the next row.
								resultSet.error(e);
							}
						}
					}
					finally {
						resultSet.close();
					}
				} finally {
					preparedStatement.close();
				}
			} finally {
				connection.close();
			}
		}
		catch (Exception e) {
			// When the query fails, the method throws before lastScanTime is advanced, so the next
			// call queries the same window again.
			throw new DataStoreException(e.getMessage(), e);
		}
		lastScanTime = newLastScanTime;
		// The two sets are swapped instead of reallocated: the set just filled becomes the skip
		// list for the next scan, and the old skip list is emptied and reused for collecting keys.
		Set<CompoundKey<TaskRunDescriptor, Integer>> keys = previousLocalAvailableSinceOneMinuteStateKeys;
		keys.clear();// will be refilled by scanRow;
		previousLocalAvailableSinceOneMinuteStateKeys = localAvailableSinceOneMinuteStateKeys;
		localAvailableSinceOneMinuteStateKeys = keys;
		// The count also includes rows that scanRow skipped as already reported, because the count
		// goes up whenever scanRow returns normally.
		if (log.isDebugEnabled()) log.debug(i + " warm state rows found");
	}

	/**
	 * Turns one database row into a callback, and appends it to the row cache unless the key shows
	 * it was already reported. Expiry is capped at the task run's expiry.
	 */
	private void scanRow(final ExtendedResultSet resultSet, final TaskRunDescriptors allTaskRunDescriptors,
	                     ScanCallBack scanCallBack) throws Exception {
		// stateId is stored as a decimal string (see addRow) and parsed back here.
		int id = TextUtils.parseInt(resultSet.getString("stateId"));
		String taskRunId = resultSet.getString("taskRunId");
		String moduleInstanceId = TextUtils.intern(resultSet.getString("moduleInstanceId"));
		TaskRunDescriptor taskRunDescriptor = allTaskRunDescriptors.get(taskRunId);
		// The task run id column holds the system activity descriptor id, which is the key used
		// for this lookup.
		if (taskRunDescriptor == null) {
			throw new DataStoreException("Could not find the task run '" + taskRunId + "' while constructing the warm module " +
					"instance run descriptor '" + moduleInstanceId + '\'' + "\nThis can be caused by an inconsistent database if " +
					"the constraints between the tables are not enforced.");
		}

		long creationTime = resultSet.getTimeStampAsMillis("creationTime");
		long localAvailableTime = resultSet.getTimeStampAsMillis("localAvailableTime");

		int synchLevel = resultSet.getInt("synchLevel");
		long time = resultSet.getTimeStampAsMillis("stateTime");
		// A missing expiryTime is read as Long.MAX_VALUE. The min then takes the task run expiry,
		// so a row without expiry in a task run expiring at T ends up with expiry T.
		long expiryTime = resultSet.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
		expiryTime = Math.min(expiryTime, taskRunDescriptor.getExpiryTime());

		// Every row is checked against the keys of the previous scan, and only rows inside the last
		// minute are remembered for the next one. For
		// example, a scan at 12:05:00 queries from 11:59:00, the cutoff of the scan at 12:00:00,
		// so rows available between 11:59:00 and 12:00:00 come back and are skipped when already
		// reported.
		{
			CompoundKey<TaskRunDescriptor, Integer> key = new CompoundKey<TaskRunDescriptor, Integer>(taskRunDescriptor, id);
			// The key is remembered before the skip check. A row that is skipped but still inside
			// the last minute is therefore also skipped by the scan after this one.
			if (localAvailableTime >= newLastScanTime) localAvailableSinceOneMinuteStateKeys.add(key);
			if (previousLocalAvailableSinceOneMinuteStateKeys.contains(key)) return;
		}
		// we don't need to know about the existence of warm states of system activities (for each runs!!)
		if(taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.OC)
			appendRowCache(permanentRowCacheOutputStream, taskRunDescriptor, moduleInstanceId, id, time, creationTime, expiryTime, synchLevel);

		// OC rows still reach the callback; only their row cache record is left out.
		scanCallBack.found(taskRunDescriptor, id, moduleInstanceId, time, creationTime, expiryTime, synchLevel);
	}

	/**
	 * Uses an updatable, forward-only result set only as an insert cursor. Every state in one call
	 * gets the same localAvailableTime.
	 */
	@Override
	public void addAll(final WarmModuleInstanceState[] warmModuleInstanceStates) throws DataStoreException {
		// Rounded to whole seconds and shared by all rows inserted in this call.
		final long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());

		try {
			final ExtendedConnection connection = dataSource.getConnection();
			try {
				final ExtendedPreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM WarmStates",
						ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
				try {
					// At most one row is fetched, since the cursor only serves moveToInsertRow.
					preparedStatement.setMaxRows(1);
					final ExtendedResultSet resultSet = preparedStatement.executeQuery();
					try {
						for (int i = 0; i < warmModuleInstanceStates.length; i++) {
							addRow(now, resultSet, warmModuleInstanceStates[i]);
						}
					}
					finally {	resultSet.close();	}
				}
				finally {	preparedStatement.close();	}
			}
			finally {	connection.close();	}
		}
		catch (Exception e) {
			throw new DataStoreException("Error during reading all existing warm module instance stated", e);
		}
	}

	/**
	 * The row cache must already be open, through continueScan or compactCacheFiles, because the
	 * record is appended right after the insert.
	 */
	private void addRow(final long now, final ExtendedResultSet resultSet, WarmModuleInstanceState state) throws SQLException, IOException, DataStoreException {
		final TaskRunDescriptor taskRunDescriptor = state.getTaskRunDescriptor();

		// The key goes into the previous set so that the next scan, whose window includes this new
		// row, skips it instead of appending and reporting it a second time.
		previousLocalAvailableSinceOneMinuteStateKeys.add(new CompoundKey<TaskRunDescriptor, Integer>(state.getTaskRunDescriptor(), state.getId()));
		if (log.isDebugEnabled()) log.debug("Add WarmModuleInstanceStateRow:" + state);
		resultSet.moveToInsertRow();
		// This stores the same system activity id that scanRow later uses to look up the task run.
		resultSet.updateString("taskRunId", taskRunDescriptor.getSystemActivityDescriptor().getId());
		resultSet.updateString("stateId", Integer.toString(state.getId()));
		resultSet.updateString("moduleInstanceId", state.getModuleInstanceId());
		// The name and description columns get the fixed value "none".
		resultSet.updateString("name", "none");
		resultSet.updateString("description", "none");
		resultSet.updateTimestamp("stateTime", state.getTime());
		resultSet.updateBlobWithBytes(BLOB_NAME, state.getUnsavedBytes());
		resultSet.updateTimestamp("creationTime", state.getCreationTime());
		resultSet.updateTimestamp("expiryTime", state.getExpiryTime());
		resultSet.updateTimestamp("localAvailableTime", now); // should be after the other updates but just before the insert
		resultSet.updateInt("synchLevel", state.getSynchLevel());
		resultSet.insertRow();

		// we don't need to know about the existence of warm states of system activities (for each runs!!)
		if(taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.OC)
			appendRowCache(permanentRowCacheOutputStream, taskRunDescriptor, state.getModuleInstanceId(), state.getId(),
				state.getTime(), state.getCreationTime(), state.getExpiryTime(), state.getSynchLevel());
	}

	/**
	 * With blob handles, the handle is fetched once, cached on the state and then used for
	 * streaming. Without them, the whole blob is copied into memory, so the stream stays usable
	 * after the connection closes.
	 */
	@Override
	public InputStream getInputStream(final WarmModuleInstanceState warmModuleInstanceState) throws DataStoreException {
		if (dataSource.isBlobHandleSupported()) {
			// A handle of -1 means it has not been fetched yet; updateBlobHandle fills it in.
			if(warmModuleInstanceState.getBlobHandle() == -1) 
				updateBlobHandle(warmModuleInstanceState);
			try {
				return dataSource.getBlobInputStream(warmModuleInstanceState.getBlobHandle());
			}
			catch (SQLException e) {
				throw new DataStoreException(e);
			}
		}
		else {
			final TaskRunDescriptor taskRunDescriptor = warmModuleInstanceState.getTaskRunDescriptor();
			try {
				final ExtendedConnection connection = dataSource.getConnection();
				try {
					final ExtendedPreparedStatement preparedStatement = connection.prepareStatement(
							"SELECT * FROM WarmStates WHERE taskRunId=? AND stateId=?");
					try {
						preparedStatement.setString(1, taskRunDescriptor.getSystemActivityDescriptor().getId());
						preparedStatement.setString(2, Integer.toString(warmModuleInstanceState.getId()));
						final ExtendedResultSet resultSet = preparedStatement.executeQuery();
						try {
							final boolean hasRow = resultSet.next();
							// A missing row is raised as an SQLException so that it is wrapped
							// like other database errors below.
							if (!hasRow) throw new SQLException("Warm state row missing");
							return new ByteArrayInputStream(resultSet.getBlobAsBytes(BLOB_NAME));
						}
						finally {
							resultSet.close();
						}
					}
					finally {
						preparedStatement.close();
					}
				}
				finally {
					connection.close();
				}
			}
			catch (SQLException e) {
				throw new DataStoreException("Error during reading warm module instance state blob:" + warmModuleInstanceState, e);
			}
		}
	}

	/**
	 * Same two paths as getInputStream. Without blob handle support, the whole blob is read just
	 * to take its length.
	 */
	@Override
	public long getSize(final WarmModuleInstanceState warmModuleInstanceState) throws DataStoreException {
		if (dataSource.isBlobHandleSupported()) {
			if (warmModuleInstanceState.getBlobHandle() == -1L)
				updateBlobHandle(warmModuleInstanceState);
			try {
				return dataSource.getBlobSize(warmModuleInstanceState.getBlobHandle());
			} catch (SQLException e) {
				throw new DataStoreException(e);
			}
		} else {
			final TaskRunDescriptor taskRunDescriptor = warmModuleInstanceState.getTaskRunDescriptor();
			try {
				final ExtendedConnection connection = dataSource.getConnection();
				try {
					final ExtendedPreparedStatement preparedStatement = connection.prepareStatement(
							"SELECT blob FROM WarmStates WHERE taskRunId=? AND stateId=?");
					try {
						preparedStatement.setString(1, taskRunDescriptor.getSystemActivityDescriptor().getId());
						preparedStatement.setString(2, Integer.toString(warmModuleInstanceState.getId()));
						final ExtendedResultSet resultSet = preparedStatement.executeQuery();
						try {
							final boolean hasRow = resultSet.next();
							if (!hasRow) throw new SQLException("Warm state row missing");
							return resultSet.getBlobAsBytes(BLOB_NAME).length;
						} finally {
							resultSet.close();
						}
					} finally {
						preparedStatement.close();
					}
				} finally {
					connection.close();
				}
			} catch (SQLException e) {
				throw new DataStoreException("Error during reading warm module instance state blob:" + warmModuleInstanceState, e);
			}
		}
	}

	/**
	 * Deletes every state row of the task run. The cache files are not changed; scanCachedRow
	 * later drops records whose task run is no longer in the descriptors.
	 */
	@Override
	public void delete(final TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
		try {
			final ExtendedConnection connection = dataSource.getConnection();
			try {
				final ExtendedPreparedStatement preparedStatement = connection.prepareStatement("DELETE FROM WarmStates WHERE taskRunId = ?");
				try {
					preparedStatement.setString(1, taskRunDescriptor.getSystemActivityDescriptor().getId());
					preparedStatement.execute();
				}
				finally {
					preparedStatement.close();
				}
			}
			finally {
				connection.close();
			}
		}
		catch (SQLException e) {
			// the error is only logged, deletion continues
			log.error("DataStore.Error: Failed to delete task run from database :" + ExceptionUtils.getMessage(e), e);
		}
	}

	/**
	 * Requires that the handle has not been set yet. It selects the blob column of the single
	 * matching row and stores its handle on the state, so later blob reads skip this query.
	 */
	public void updateBlobHandle(WarmModuleInstanceState  warmModuleInstanceState) throws DataStoreException {
		assert warmModuleInstanceState.getBlobHandle() == -1L;
		final TaskRunDescriptor taskRunDescriptor = warmModuleInstanceState.getTaskRunDescriptor();
		try {
			final ExtendedConnection connection = dataSource.getConnection();
			try {
				final ExtendedPreparedStatement preparedStatement = connection.prepareStatement(
						"SELECT blob FROM WarmStates WHERE taskRunId=? AND stateId=?");
				try {
					preparedStatement.setString(1, taskRunDescriptor.getSystemActivityDescriptor().getId());
					preparedStatement.setString(2, Integer.toString(warmModuleInstanceState.getId()));
					final ExtendedResultSet resultSet = preparedStatement.executeQuery();
					try {
						final boolean hasRow = resultSet.next();
						if (!hasRow) throw new SQLException("Warm state row missing");
						warmModuleInstanceState.setBlobHandle(resultSet.getBlobHandle(BLOB_NAME));
					}
					finally {
						resultSet.close();
					}
				}
				finally {
					preparedStatement.close();
				}
			}
			finally {
				connection.close();
			}
		}
		catch (SQLException e) {
			throw new DataStoreException("Error during reading warm module instance state blob:" + warmModuleInstanceState, e);
		}
	}

	/**
	 * Opens in append mode so the header and the existing records are kept; only called after the
	 * file has been read or rebuilt.
	 */
	private void openRowCacheForAppend() throws Exception {
		assert !FileUtils.isInUse(rowCacheFile);
		 permanentRowCacheOutputStream =
				new DataOutputStream(new BufferedOutputStream(new FileOutputStream(rowCacheFile, true))) ;
	}

	/**
	 * Has three outcomes. Without a pool cache, or with an unreadable one, the files are recreated
	 * and the next query rescans the whole table. A failure while reading the row cache also
	 * recreates the files, but then throws.
	 */
	private void openAndReadCacheFiles(TaskRunDescriptors allTaskRunDescriptors, ScanCallBack scanCallBack) throws DataStoreException {
		//before opening pool cache file make sure it exists
		if (!poolCacheFile.exists()) {
			clearCacheFiles();
			return;
		}
		try {
			readPoolCache(allTaskRunDescriptors);
		}
		catch (UnknownFormatConversionException e) {
			log.info(e.getMessage());
			clearCacheFiles();
			lastScanTime = DateUtils.YEAR1000;
			return;
		}
		catch (Exception e) {
			log.warn(e.getMessage(), e);
			clearCacheFiles();
			lastScanTime = DateUtils.YEAR1000;
			return;
		}
		try {
			readRowCache(allTaskRunDescriptors, scanCallBack);
			// The row cache is read before it is reopened for append, after readPoolCache has
			// already truncated it to the recorded length.
			openRowCacheForAppend();
		}
		catch (Exception e) {
			clearCacheFiles();
			throw new DataStoreException(e.getMessage(), e);
		}
	}

	/**
	 * Verifies the header against the name, format and database creation time, then reads
	 * cachedRowsCount records through a 1000000 byte buffer.
	 */
	private void readRowCache(TaskRunDescriptors taskRunDescriptors, ScanCallBack scanCallBack) throws Exception {
		assert !FileUtils.isInUse(rowCacheFile);
		final DataInputStream dataInputStream = new DataInputStream(
				new UnsyncBufferedInputStream(new FileInputStream(rowCacheFile), 1000000));
		try {
			CacheFileUtils.readCacheFileHeader(rowCacheFile, dataInputStream,
					"WarmStatesTableRowCache", "1.03", databaseCreationTime);
			for (int i = 0; i < cachedRowsCount; i++) scanCachedRow(dataInputStream, taskRunDescriptors, scanCallBack);
		}
		finally {
			dataInputStream.close();
		}
	}

	/**
	 * A record holds an int task run index, an int state id, an int module instance index, three
	 * longs and an int synch level, which is 40 bytes.
	 */
	private void scanCachedRow(DataInputStream dataInputStream, TaskRunDescriptors taskRunDescriptors,
	                           ScanCallBack scanCallBack) throws IOException {
		String taskRunId = uniqueTaskRunIds.get(dataInputStream.readInt());
		int id = dataInputStream.readInt();
		String moduleInstanceId = uniqueModuleInstanceIds.get(dataInputStream.readInt());
		long time = dataInputStream.readLong();
		long creationTime = dataInputStream.readLong();
		long expiryTime = dataInputStream.readLong();
		int synchLevel = dataInputStream.readInt();

		// The whole record has already been read, so skipping it here keeps the stream aligned
		// with the next record.
		TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(taskRunId);
		// rows of task runs that no longer exist are skipped
		if (taskRunDescriptor == null) return;
		scanCallBack.found(taskRunDescriptor, id, moduleInstanceId, time, creationTime, expiryTime, synchLevel);
	}

	/**
	 * Writes one 40 byte record in the order scanCachedRow reads it. Ids not yet seen are added to
	 * the unique lists, so those lists must be saved in the pool cache before the record can be
	 * read back.
	 */
	private void appendRowCache(DataOutputStream dataOutPutStream, TaskRunDescriptor taskRunDescriptor,
	                            String moduleInstanceId, int id, long time, long creationTime,
	                            long expiryTime, int synchLevel) throws IOException {
		// we don't need to know about the existence of warm states of system activities (for each runs!!)
		assert taskRunDescriptor.getSystemActivityDescriptor().getType() !=  SystemActivityType.OC;

		dataOutPutStream.writeInt(uniqueTaskRunIds.addIfAbsentIndexOf(taskRunDescriptor.getSystemActivityDescriptor().getId()));
		dataOutPutStream.writeInt(id);
		dataOutPutStream.writeInt(uniqueModuleInstanceIds.addIfAbsentIndexOf(moduleInstanceId));
		dataOutPutStream.writeLong(time);
		dataOutPutStream.writeLong(creationTime);
		dataOutPutStream.writeLong(expiryTime);
		dataOutPutStream.writeInt(synchLevel);
		// The count is saved in the pool cache and tells the next readRowCache how many records
		// are valid. The bytes may still sit in the stream buffer until it is closed.
		cachedRowsCount++;
	}

	/**
	 * Can be called again safely; it does nothing once the stream is null.
	 */
	private void closeRowCache() throws Exception {
		if (permanentRowCacheOutputStream == null) return;
		permanentRowCacheOutputStream.close();
		permanentRowCacheOutputStream = null;
	}

	/**
	 * Callers close the row cache first, so the length written at the end includes every buffered
	 * record.
	 */
	private void createPoolCache() throws Exception {
		assert !FileUtils.isInUse(rowCacheFile);
		if (log.isDebugEnabled()) log.debug("Create local datastore pool cache:" + poolCacheFile);

		assert !FileUtils.isInUse(poolCacheFile);

		// Task run ids of the remembered keys are added before the id table is written. The keys
		// are written as indices after the table, and an index added later would not be in the
		// saved table.
		for (CompoundKey<TaskRunDescriptor, Integer> key : previousLocalAvailableSinceOneMinuteStateKeys) {
			String taskRunId = key.getKey0().getSystemActivityDescriptor().getId();
			uniqueTaskRunIds.addIfAbsent(taskRunId);
		}

		DataOutputStream dataOutputStream =
			new DataOutputStream(new BufferedOutputStream(new FileOutputStream(poolCacheFile)));

		try {
			// The file is made writable for all users, not only its owner.
			poolCacheFile.setWritable(true, false);
			CacheFileUtils.writeCacheFileHeader(poolCacheFile, dataOutputStream,
					"WarmStatesTablePoolCache", "1.03", databaseCreationTime);
			CacheFileUtils.writeUniqueStrings(dataOutputStream, uniqueTaskRunIds);
			CacheFileUtils.writeUniqueStrings(dataOutputStream, uniqueModuleInstanceIds);
			dataOutputStream.writeLong(lastScanTime);
			dataOutputStream.writeInt(previousLocalAvailableSinceOneMinuteStateKeys.size());
			for (CompoundKey<TaskRunDescriptor, Integer> key : previousLocalAvailableSinceOneMinuteStateKeys) {
				String taskRunId = key.getKey0().getSystemActivityDescriptor().getId();
				dataOutputStream.writeInt(uniqueTaskRunIds.addIfAbsentIndexOf(taskRunId));
				dataOutputStream.writeInt(key.getKey1());
			}
			dataOutputStream.writeInt(cachedRowsCount);
			dataOutputStream.writeLong(rowCacheFile.length());
		}
		finally {
			dataOutputStream.close();
		}
		assert !FileUtils.isInUse(poolCacheFile);
	}

	/**
	 * Reads fields in the same order createPoolCache writes them, and replaces the id lists,
	 * lastScanTime, the skip keys and cachedRowsCount.
	 */
	private void readPoolCache(TaskRunDescriptors allTaskRunDescriptors) throws Exception {
		assert poolCacheFile.exists();
		if(FileUtils.isInUse(poolCacheFile))  throw new DataStoreException("File is in use:" + poolCacheFile);
		if(FileUtils.isInUse(rowCacheFile))  throw new DataStoreException("File is in use:" + rowCacheFile);
		if(!rowCacheFile.exists())  throw new DataStoreException("WarmStatesTable row cache file not found");

		if (log.isDebugEnabled()) log.debug("Read pool cache " + poolCacheFile);

		DataInputStream dataInputStream = new DataInputStream(new UnsyncBufferedInputStream(new FileInputStream(poolCacheFile)));
		long rowCacheSize;
		try {
			CacheFileUtils.readCacheFileHeader(poolCacheFile, dataInputStream,
					"WarmStatesTablePoolCache", "1.03", databaseCreationTime);
			uniqueTaskRunIds = CacheFileUtils.readTaskRunIds(dataInputStream, allTaskRunDescriptors);
			uniqueModuleInstanceIds = CacheFileUtils.readUniqueStrings(dataInputStream);
			lastScanTime = dataInputStream.readLong();
			int previousLocalAvailableSinceOneMinuteStateKeysCount = dataInputStream.readInt();
			previousLocalAvailableSinceOneMinuteStateKeys.clear();

			for (int i = 0; i < previousLocalAvailableSinceOneMinuteStateKeysCount; i++) {
				String taskRunId = uniqueTaskRunIds.get(dataInputStream.readInt());
				TaskRunDescriptor taskRunDescriptor = allTaskRunDescriptors.get(taskRunId);
				int id = dataInputStream.readInt();
				// Both ints of a key are read even when its task run is gone, to keep the stream
				// aligned; such keys are dropped.
				if (taskRunDescriptor != null) {
					CompoundKey<TaskRunDescriptor, Integer> key = new CompoundKey<TaskRunDescriptor, Integer>(taskRunDescriptor, id);
					previousLocalAvailableSinceOneMinuteStateKeys.add(key);
				}
			}
			cachedRowsCount = dataInputStream.readInt();
			rowCacheSize = dataInputStream.readLong();
		}
		finally {
			dataInputStream.close();
		}

		assert !FileUtils.isInUse(poolCacheFile);
		// A row cache shorter than recorded cannot hold the counted records, so opening fails and
		// openAndReadCacheFiles starts over.
		if(rowCacheFile.length() < rowCacheSize) throw new DataStoreException ("Can not reopen cache file:rowCacheFile.length() < rowCacheSize");

		// A longer file holds records appended after the last pool cache was written. For example,
		// a recorded 4000 bytes against a file of 4400 bytes drops 10 records of 40 bytes, which
		// cachedRowsCount never counted.
		if(rowCacheSize < rowCacheFile.length()) {
			log.info("The local datastore was not closed properly");
			FileUtils.truncate(rowCacheFile, rowCacheSize);
		}
	}


	/**
	 * Deletes both files and starts a new row cache holding only its header. No pool cache exists
	 * until close or compactCacheFiles runs, so a restart before then finds none and rescans the
	 * whole table.
	 */
	@Override
	public void clearCacheFiles() throws DataStoreException {
		try {
			closeRowCache();
			log.info("Create new warm state cache files");
			assert !FileUtils.isInUse(rowCacheFile);
			assert !FileUtils.isInUse(poolCacheFile);
			uniqueTaskRunIds.clear();
			cachedRowsCount = 0;
			// The task run id table and the row count are reset above together with the file that
			// refers to them.
			FileUtils.ensureDeleted(rowCacheFile);
			FileUtils.ensureDeleted(poolCacheFile);
			permanentRowCacheOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(rowCacheFile)));
			rowCacheFile.setWritable(true, false);
			CacheFileUtils.writeCacheFileHeader(rowCacheFile, permanentRowCacheOutputStream,
					"WarmStatesTableRowCache", "1.03", databaseCreationTime);
			lastScanTime = DateUtils.YEAR1000;
			localAvailableSinceOneMinuteStateKeys.clear();
		}
		catch (DataStoreException e) {
			throw e;
		}
		catch (Exception e) {
			throw new DataStoreException(e);
		}
	}

	/**
	 * Rebuilds the row cache from the in-memory states that are saved. It writes a matching pool
	 * cache right away, then reopens the row cache for further scans.
	 */
	@Override
	public void compactCacheFiles(WarmModuleInstanceStates warmModuleInstanceStates) throws DataStoreException {
		clearCacheFiles();
		try {
			for (WarmModuleInstanceState state : warmModuleInstanceStates) {
				if (!state.isSaved()) continue;
				appendRowCache(permanentRowCacheOutputStream, state.getTaskRunDescriptor(), state.getModuleInstanceId(),
						state.getId(), state.getTime(), state.getCreationTime(), state.getExpiryTime(), state.getSynchLevel());
			}
			// The stream is closed first so that createPoolCache records the full file length.
			permanentRowCacheOutputStream.close();
			permanentRowCacheOutputStream = null;
			createPoolCache();
			openRowCacheForAppend();
		}
		catch (DataStoreException e) {
			throw e;
		}
		catch (Exception e) {
			throw new DataStoreException(e);
		}
	}

	/**
	 * Only acts after the caches were opened. It writes the pool cache that the next
	 * openAndReadCacheFiles needs, and the null stream makes a later continueScan read the files
	 * again.
	 */
	@Override
	public void close() throws DataStoreException {
		if (permanentRowCacheOutputStream == null) return;
		try {
			closeRowCache();
			createPoolCache();
		}
		catch (DataStoreException e) {
			throw e;
		}
		catch (Exception e) {
			throw new DataStoreException(e);
		}
	}
}
