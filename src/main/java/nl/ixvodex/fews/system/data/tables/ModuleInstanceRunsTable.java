/*
 * Keeps a local file mirror of the ModuleInstanceRuns database table so that later runs only need
 * to query rows that became available since the last scan. The row cache file holds fixed-size
 * records of indices into three string pools (task run ids, module instance or prefixed group ids,
 * ensemble ids). The pool cache file holds those pools, the last scan time, the record count and
 * the expected row file length. continueScan restores both files on its first call and otherwise
 * rebuilds them, then queries new rows and appends them. addAll inserts into the database and
 * appends to the row file, while close writes the pool cache, so the pools and counters in memory
 * are the state that ties the two files together.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;

/**
 * Database-backed store of module instance run descriptors, with a local row cache that must be
 * opened by continueScan before addAll can be used.
 */
class ModuleInstanceRunsTable implements ModuleRunDescriptorsStorage {
	private static final Logger log = Logger.getLogger(ModuleInstanceRunsTable.class);

	private final ExtendedDataSource dataSource;
	/**
	 * Written into the header of both cache files and compared on every read, so cache files made
	 * for another database are rejected.
	 */
	private final long databaseCreationTime;
	/**
	 * Receives every currents call unchanged; the row cache logic below does not touch it.
	 */
	private final CurrentModuleInstanceRunsTable currentModuleInstanceRunsTable;

	/**
	 * Row cache records store positions in these pools, not strings, so a pool must be saved
	 * together with the rows that refer to it; createPoolCache and readPoolCache do this.
	 */
	private UniqueList<String> uniqueModuleInstanceIdsOrPrefixedGroupIds = new UniqueList<String>(1000);
	private UniqueList<String> uniqueEnsembleIds = new UniqueList<String>(1000);
	private UniqueList<String> uniqueTaskRunIds = new UniqueList<String>(1000);

	private File rowCacheFile;
	private File poolCacheFile;
	/**
	 * Null while the row cache is not open. continueScan opens it, close and compactCacheFiles
	 * close it, and addAll refuses to run while it is null.
	 */
	private DataOutputStream permanentRowCacheOutputStream = null;
	/**
	 * Number of records in the row file; getAllFromCache reads exactly this many and
	 * appendRowCache raises it by one per record.
	 */
	private int cachedRowsCount = 0;

	private long lastScanTime = DateUtils.YEAR1000;  // Initial scan time is arbitrary constant. All table rows are retrieved.

	/**
	 * Only checks that neither cache file is in use; the files are first read by continueScan.
	 */
	ModuleInstanceRunsTable(final ExtendedDataSource dataSource, final long databaseCreationTime, final File cacheDir) throws DataStoreException {
		if (dataSource == null)
			throw new IllegalArgumentException("dataSource == null");
		this.dataSource = dataSource;
		this.databaseCreationTime = databaseCreationTime;
		currentModuleInstanceRunsTable = new CurrentModuleInstanceRunsTable(dataSource);
		rowCacheFile = new File(cacheDir, "moduleInstance_rowCache.cbin");
		poolCacheFile = new File(cacheDir, "moduleInstance_poolCache.cbin");
		if (FileUtils.isInUse(rowCacheFile))
			throw new DataStoreException("Cache file is in use:" + rowCacheFile);
		if (FileUtils.isInUse(poolCacheFile))
			throw new DataStoreException("Cache file is in use:" + poolCacheFile);
	}

	/**
	 * Returns the descriptors that are not yet in moduleInstanceRunDescriptors. On the first call
	 * after construction or close, the result also includes every usable row from the cache files.
	 * On later calls the cache restore is skipped and only the database query runs.
	 */
	@Override
	public ModuleInstanceRunDescriptor[] continueScan(final TaskRunDescriptors taskRunDescriptors, final ModuleInstanceRunDescriptors moduleInstanceRunDescriptors, final ModuleInstanceRunDescriptor.Currents currents)
			throws DataStoreException {

		final List<ModuleInstanceRunDescriptor> res = new ArrayList<ModuleInstanceRunDescriptor>();
		// Stays null when no cache was loaded; then only moduleInstanceRunDescriptors is used to
		// find rows that are already known.
		Set<TripleKey<TaskRunDescriptor, String, String>> cachedKeysSet = null;

		if (permanentRowCacheOutputStream == null) {
			boolean successful;
			try {
				successful = readPoolCache(taskRunDescriptors);
			} catch (final Exception e) {
				successful = false;
				log.warn(e.getMessage(), e);
				// readPoolCache may already have set lastScanTime before it failed, so the value
				// is reset here and the query below reads the whole table.
				lastScanTime = DateUtils.YEAR1000;
			}

			if (successful) {
				try {
					// Cached descriptors go straight into the result, so the first call returns
					// cache contents plus new database rows.
					final ModuleInstanceRunDescriptor[] allFromCache = getAllFromCache(taskRunDescriptors, currents);
					cachedKeysSet = new HashSet<TripleKey<TaskRunDescriptor, String, String>>(allFromCache.length);
					for (int i = 0; i < allFromCache.length; i++) {
						final ModuleInstanceRunDescriptor descriptor = allFromCache[i];
						res.add(descriptor);
						final String moduleInstanceIdOrPrefixedGroupId = descriptor.getModuleInstanceIdOrPrefixedGroupId();
						final TaskRunDescriptor taskRunDescriptor = descriptor.getTaskRunDescriptor();
						final String ensembleId = descriptor.getEnsembleId();
						// The key set lets the query below skip rows that are already in the
						// cache, for example rows inside the one-minute overlap window.
						cachedKeysSet.add(new TripleKey<TaskRunDescriptor, String, String>(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId));
					}
				} catch (DataStoreException e) {
					successful = false;
					log.warn(e.getMessage(), e);
					log.info("Create New Module Instance Run Row cache");
					// clearCacheFiles deletes both files and reopens a new row file with a header,
					// so no separate openRowCacheForAppend is needed on this path.
					clearCacheFiles();
					lastScanTime = DateUtils.YEAR1000;
					// Drops the descriptors collected from the broken cache; the full-table query
					// then supplies them again.
					res.clear();
				}

				// Append mode keeps the header and records that have already been checked.
				if (successful)
					openRowCacheForAppend();

			} else {
				log.info("Create New Module Instance Run Row cache");
				clearCacheFiles();
			}
		}

		// At this point every branch above has left the row file open, either reopened for append
		// or recreated empty.
		assert permanentRowCacheOutputStream != null;

		// i counts rows that were read, j counts rows that were new and appended to the row cache;
		// both are only logged.
		int i = 0;
		int j = 0;
		try {
			final ExtendedConnection connection = dataSource.getConnection();
			try {
				final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT taskRunId, moduleInstanceId, previousTaskRunId, creationTime FROM ModuleInstanceRuns WHERE localAvailableTime >= ?");
				try {
					statement.setTimestamp(1, new Timestamp(lastScanTime - 60000L));   // give 1 minute extra to be sure we do not miss something
					// Taken before the query runs, so the next window starts no later than this
					// query; rows inserted while it runs are picked up next time.
					final long scanTime = System.currentTimeMillis();
					final ExtendedResultSet resultSet = statement.executeQuery();
					try {
						while (resultSet.next()) {
							final ModuleInstanceRunDescriptor descriptor;
							try {
								descriptor = readRow(resultSet, taskRunDescriptors, currents);
								if (descriptor == null)
									continue;
							} catch (final Exception e) {
								resultSet.error(e);
								continue;
							}
							i++;
							final TaskRunDescriptor taskRunDescriptor = descriptor.getTaskRunDescriptor();
							final String moduleInstanceIdOrPrefixedGroupId = descriptor.getModuleInstanceIdOrPrefixedGroupId();
							final String ensembleId = descriptor.getEnsembleId();
							final boolean inCache;
							if (cachedKeysSet == null) {
								inCache = false;
							} else {
								inCache = cachedKeysSet.contains(new TripleKey<TaskRunDescriptor, String, String>(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId));
							}

							// A row is new only if it is absent from both the loaded cache and the
							// caller's collection. Rows seen again through the one-minute margin
							// fail this test and are not appended twice.
							if (!inCache && !moduleInstanceRunDescriptors.contains(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId)) {
								res.add(descriptor);
								try {
									appendRowCache(permanentRowCacheOutputStream, descriptor);
									j++;
								} catch (IOException e) {
									throw new DataStoreException(e);
								}
							}
						}
						// Set only after the whole result set is read; if the loop throws, the old
						// time stays and the next scan repeats the same window.
						lastScanTime = scanTime;
					} finally {
						resultSet.close();
					}
				} finally {
					statement.close();
				}
			} finally {
				connection.close();
			}
		} catch (final SQLException e) {
			throw new DataStoreException("Error during reading all module instance run descriptors", e);
		}

		if (log.isDebugEnabled())
			log.debug(i + " module instance run rows found");

		if (log.isDebugEnabled())
			log.debug(j + " module instance run rows added to row cache");

		assert permanentRowCacheOutputStream != null;
		return res.toArray(new ModuleInstanceRunDescriptor[res.size()]);
	}

	/**
	 * The second FileOutputStream argument opens the file for append, so existing records are
	 * kept.
	 */
	private void openRowCacheForAppend() throws DataStoreException {
		try {
			assert !FileUtils.isInUse(rowCacheFile);
			permanentRowCacheOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(rowCacheFile, true)));
		} catch (FileNotFoundException e) {
			throw new DataStoreException(e);
		}
	}

	/**
	 * Reads cachedRowsCount records after the header. Records whose task run is no longer known
	 * come back null and are dropped, and any failure, including a short file, is wrapped as
	 * DataStoreException.
	 */
	private ModuleInstanceRunDescriptor[] getAllFromCache(final TaskRunDescriptors taskRunDescriptors, final ModuleInstanceRunDescriptor.Currents currents) throws DataStoreException {
		try {
			final List<ModuleInstanceRunDescriptor> res = new ArrayList<ModuleInstanceRunDescriptor>(cachedRowsCount);
			final DataInputStream dataInputStream = openRowCacheForRead();
			try {
				for (int i = 0; i < cachedRowsCount; i++) {
					final ModuleInstanceRunDescriptor descriptor = readCachedRow(dataInputStream, taskRunDescriptors, currents);
					if (descriptor != null)
						res.add(descriptor);
				}
				return res.toArray(new ModuleInstanceRunDescriptor[res.size()]);
			} finally {
				dataInputStream.close();
			}
		} catch (final Exception e) {
			throw new DataStoreException(e);
		}
	}

	/**
	 * Starts an empty cache. Only the task run pool and row count are reset; the module instance
	 * and ensemble pools keep their entries, which still works because createPoolCache saves all
	 * three pools.
	 */
	@Override
	public void clearCacheFiles() throws DataStoreException {
		closeRowCache();
		assert !FileUtils.isInUse(rowCacheFile);
		assert !FileUtils.isInUse(poolCacheFile);
		rowCacheFile.delete();
		poolCacheFile.delete();
		uniqueTaskRunIds.clear();
		cachedRowsCount = 0;
		try {
			permanentRowCacheOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(rowCacheFile)));
			// Makes the file writable for all users, not only its owner.
			rowCacheFile.setWritable(true, false);
			// Marker, format version and database creation time form the header that
			// openRowCacheForRead checks before any record is read.
			permanentRowCacheOutputStream.writeUTF("ModuleInstanceRunsTableRowCache");
			permanentRowCacheOutputStream.writeUTF("1.02");
			permanentRowCacheOutputStream.writeLong(databaseCreationTime);
		} catch (IOException e) {
			throw new DataStoreException(e);
		}
	}

	/**
	 * SQL errors are logged, not thrown, so callers cannot tell whether the delete succeeded; the
	 * row cache is not changed here.
	 */
	@Override
	public void delete(final TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
		try {
			final ExtendedConnection connection = dataSource.getConnection();
			try {
				final ExtendedPreparedStatement statement = connection.prepareStatement("DELETE FROM ModuleInstanceRuns WHERE taskRunId = ?");
				try {
					statement.setString(1, taskRunDescriptor.getSystemActivityDescriptor().getId());
					statement.execute();
				} finally {
					statement.close();
				}
			} finally {
				connection.close();
			}
		} catch (final SQLException e) {
			log.error("DataStore.Error: Failed to delete module runs from database :" + ExceptionUtils.getMessage(e), e);
		}
	}

	/**
	 * Setting the field to null makes repeat calls no-ops and signals to continueScan and addAll
	 * that the file is closed.
	 */
	private void closeRowCache() throws DataStoreException {
		if (permanentRowCacheOutputStream == null)
			return;
		try {
			permanentRowCacheOutputStream.close();
			permanentRowCacheOutputStream = null;
		} catch (IOException e) {
			throw new DataStoreException(e);
		}
	}

	/**
	 * Returns a stream placed just after a checked header; if the header does not match, the
	 * stream is closed before the exception is thrown.
	 */
	private DataInputStream openRowCacheForRead() throws DataStoreException {
		final DataInputStream res;
		try {
			assert !FileUtils.isInUse(rowCacheFile);
			// A 1,000,000-byte buffer is used for this sequential read of the whole record
			// section.
			res = new DataInputStream(new UnsyncBufferedInputStream(new FileInputStream(rowCacheFile), 1000000));
		} catch (final FileNotFoundException e) {
			throw new DataStoreException(e);
		}
		try {
			final String s = res.readUTF();
			if (!s.equals("ModuleInstanceRunsTableRowCache"))
				throw new DataStoreException("Cache file should start with ModuleInstanceRunsTableRowCache and not:" + s + '\n' + rowCacheFile);
			final String version = res.readUTF();
			if (!version.equals("1.02"))
				throw new DataStoreException("Version " + version + " is not 1.02\n" + rowCacheFile);
			final long databaseCreationTime = res.readLong();
			if (databaseCreationTime != this.databaseCreationTime)
				throw new DataStoreException("Row cache file belongs to other data base:" + rowCacheFile);
			return res;
		} catch (final DataStoreException e) {
			try {
				res.close();
			} catch (final IOException e1) {
				// ignore
			}
			throw e;
		} catch (final IOException e) {
			try {
				res.close();
			} catch (final IOException e1) {
				// ignore
			}
			throw new DataStoreException(e);
		}
	}

	/**
	 * The moduleInstanceId column holds an id and an optional ensemble id joined by the first '$'.
	 * For example, "abc$e1" gives id "abc" and ensemble "e1", and "abc" gives ensemble null. Both
	 * parts are interned and pooled. An unknown task run throws; an unknown previous task run
	 * falls back to NONE.
	 */
	private ModuleInstanceRunDescriptor readRow(final ExtendedResultSet resultSet, final TaskRunDescriptors taskRunDescriptors, final ModuleInstanceRunDescriptor.Currents currents)
			throws SQLException, DataStoreException {
		final String taskRunId = resultSet.getString("taskRunId");
		final String moduleInstanceIdOrPrefixedGroupIdWithEnsembleId = resultSet.getString("moduleInstanceId");
		final int pos = moduleInstanceIdOrPrefixedGroupIdWithEnsembleId.indexOf('$');
		final String moduleInstanceIdOrPrefixedGroupId = uniqueModuleInstanceIdsOrPrefixedGroupIds.addIfAbsent(pos == -1 ? moduleInstanceIdOrPrefixedGroupIdWithEnsembleId.intern() : moduleInstanceIdOrPrefixedGroupIdWithEnsembleId.substring(0, pos).intern());
		final String ensembleId = (pos == -1) ? null : uniqueEnsembleIds.addIfAbsent(moduleInstanceIdOrPrefixedGroupIdWithEnsembleId.substring(pos + 1).intern());
		final String previousTaskRunId = resultSet.getString("previousTaskRunId");
		final long creationTime = resultSet.getTimeStampAsMillis("creationTime");
		final TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(taskRunId);
		if (taskRunDescriptor == null) {
			throw new DataStoreException("Could not find the task run '" + taskRunId + "' while constructing the module run descriptor for '" + moduleInstanceIdOrPrefixedGroupId + "\n" +
					"This can be caused by an inconsistent database if the constraints between the tables are not enforced.");
		}
		TaskRunDescriptor previousTaskRunDescriptor;
		if (previousTaskRunId == null) {
			previousTaskRunDescriptor = TaskRunDescriptor.NONE;
		} else {
			previousTaskRunDescriptor = taskRunDescriptors.get(previousTaskRunId);
			if (previousTaskRunDescriptor == null)
				previousTaskRunDescriptor = TaskRunDescriptor.NONE;

			// A run that names itself as its previous run is treated as corrupt; appendRowCache
			// asserts the same rule.
			if (taskRunDescriptor == previousTaskRunDescriptor)
				throw new DataStoreException("Corrupt data base row in module instance runs taskRunId == previousTaskRunId " + taskRunId + ' ' + moduleInstanceIdOrPrefixedGroupId);
		}
		return new ModuleInstanceRunDescriptor(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId, previousTaskRunDescriptor, creationTime, currents);
	}

	/**
	 * Record layout matching appendRowCache: four ints (task run, module id, ensemble or -1,
	 * previous task run or -1) followed by two longs, 24 bytes in all. Unlike readRow, an unknown
	 * task run gives null instead of an exception.
	 */
	private ModuleInstanceRunDescriptor readCachedRow(final DataInputStream in, final TaskRunDescriptors taskRunDescriptors, final ModuleInstanceRunDescriptor.Currents currents)
			throws IOException {
		final String taskRunId = uniqueTaskRunIds.get(in.readInt());
		String moduleInstanceIdOrPrefixedGroupId = uniqueModuleInstanceIdsOrPrefixedGroupIds.get(in.readInt());
		int ensembleIndex = in.readInt();
		final String ensembleId = (ensembleIndex == -1) ? null : uniqueEnsembleIds.get(ensembleIndex);
		int previousTaskRunIdTaskRunIdIndex = in.readInt();
		final String previousTaskRunId = previousTaskRunIdTaskRunIdIndex == -1 ? null : uniqueTaskRunIds.get(previousTaskRunIdTaskRunIdIndex);
		final long creationTime = in.readLong();
		in.readLong(); // unused field, always written as 0
		final TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(taskRunId);
		if (taskRunDescriptor == null)
			return null;
		TaskRunDescriptor previousTaskRunDescriptor;
		if (previousTaskRunId == null) {
			previousTaskRunDescriptor = TaskRunDescriptor.NONE;
		} else {
			previousTaskRunDescriptor = taskRunDescriptors.get(previousTaskRunId);
			if (previousTaskRunDescriptor == null)
				previousTaskRunDescriptor = TaskRunDescriptor.NONE;
		}
		return new ModuleInstanceRunDescriptor(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId, previousTaskRunDescriptor, creationTime, currents);
	}

	/**
	 * Adds each string to its pool if it is absent and writes its index. The indices only have
	 * meaning together with the pools that createPoolCache writes later, so the pool cache must be
	 * written after any appends.
	 */
	private void appendRowCache(final DataOutputStream dataOutPutStream, final ModuleInstanceRunDescriptor descriptor) throws IOException {
		assert descriptor.getTaskRunDescriptor() != descriptor.getPreviousTaskRunDescriptor();
		dataOutPutStream.writeInt(uniqueTaskRunIds.addIfAbsentIndexOf(descriptor.getTaskRunDescriptor().getSystemActivityDescriptor().getId()));
		dataOutPutStream.writeInt(uniqueModuleInstanceIdsOrPrefixedGroupIds.addIfAbsentIndexOf(descriptor.getModuleInstanceIdOrPrefixedGroupId()));
		dataOutPutStream.writeInt((descriptor.getEnsembleId() == null) ? -1 : uniqueEnsembleIds.addIfAbsentIndexOf(descriptor.getEnsembleId()));
		SystemActivityDescriptor previousSystemActivityDescriptor = descriptor.getPreviousTaskRunDescriptor().getSystemActivityDescriptor();
		// -1 marks the absence of a previous run; readCachedRow turns it back into
		// TaskRunDescriptor.NONE.
		if (previousSystemActivityDescriptor == SystemActivityDescriptor.NONE)
			dataOutPutStream.writeInt(-1);
		else
			dataOutPutStream.writeInt(uniqueTaskRunIds.addIfAbsentIndexOf(previousSystemActivityDescriptor.getId()));
		dataOutPutStream.writeLong(descriptor.getCreationTime());
		dataOutPutStream.writeLong(0);
		cachedRowsCount++;
	}

	/**
	 * Inserts each descriptor as a new database row and appends it to the row cache. The row cache
	 * must already be open, which continueScan does.
	 */
	@Override
	public void addAll(final ModuleInstanceRunDescriptor[] moduleInstanceRunDescriptors) throws DataStoreException {
		if (permanentRowCacheOutputStream == null)
			throw new DataStoreException("First call getAll()");

		try {
			// Rounded to whole seconds, then stored both as the row's localAvailableTime and on
			// the descriptor.
			final long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
			final ExtendedConnection connection = dataSource.getConnection();
			try {
				// The query is only used to get an updatable result set; setMaxRows(1) keeps it
				// from loading existing rows, and only the insert row is used.
				final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM ModuleInstanceRuns", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
				try {
					statement.setMaxRows(1);
					final ExtendedResultSet resultSet = statement.executeQuery();
					try {
						for (int i = 0; i < moduleInstanceRunDescriptors.length; i++) {
							final ModuleInstanceRunDescriptor moduleInstanceRunDescriptor = moduleInstanceRunDescriptors[i];
							resultSet.moveToInsertRow();

							final SystemActivityDescriptor systemActivityDescriptor = moduleInstanceRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor();
							resultSet.updateString("taskRunId", systemActivityDescriptor.getId());
							final String moduleInstanceIdOrPrefixedGroupId = moduleInstanceRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
							final String ensembleId = moduleInstanceRunDescriptor.getEnsembleId();

							// Written in the id$ensemble form that readRow splits on the first
							// '$'.
							resultSet.updateString("moduleInstanceId", TextUtils.join(moduleInstanceIdOrPrefixedGroupId, ensembleId, '$'));

							final TaskRunDescriptor previousTaskRunDescriptor = moduleInstanceRunDescriptor.getPreviousTaskRunDescriptor();
							if (previousTaskRunDescriptor == TaskRunDescriptor.NONE) {
								resultSet.updateNull("previousTaskRunId");
							} else {
								final String previousTaskRunId = previousTaskRunDescriptor.getSystemActivityDescriptor().getId();
								resultSet.updateString("previousTaskRunId", previousTaskRunId);
							}
							resultSet.updateTimestamp("creationTime", moduleInstanceRunDescriptor.getCreationTime());
							resultSet.updateTimestamp("localAvailableTime", now);
							resultSet.insertRow();
							// Marked saved only after insertRow succeeds; compactCacheFiles
							// rewrites only saved descriptors.
							moduleInstanceRunDescriptor.markSaved();
							moduleInstanceRunDescriptor.setLocalAvailableTime(now);
							if (systemActivityDescriptor.getType() != SystemActivityType.OC)  // OC runs are not added to the row cache
								appendRowCache(permanentRowCacheOutputStream, moduleInstanceRunDescriptor);
						}
					} finally {
						resultSet.close();
					}
				} finally {
					statement.close();
				}
			} finally {
				connection.close();
			}
		} catch (final Exception e) {
			throw new DataStoreException("Error during writing module instance run descriptor", e);
		}
	}

	/**
	 * This method and the two after it hand currents work straight to
	 * currentModuleInstanceRunsTable.
	 */
	@Override
	public void continueScanCurrents(final ScanCallBack scanCallBack, final TaskRunDescriptors taskRunDescriptors, final ModuleInstanceRunDescriptors moduleInstanceRunDescriptors) throws DataStoreException {
		currentModuleInstanceRunsTable.scanCurrents(scanCallBack, taskRunDescriptors, moduleInstanceRunDescriptors);
	}

	@Override
	public void setCurrents(final ModuleInstanceRunDescriptor[] moduleInstanceRunDescriptors) throws DataStoreException {
		currentModuleInstanceRunsTable.setCurrents(moduleInstanceRunDescriptors);
	}

	@Override
	public void removeCurrents(final ModuleInstanceRunDescriptor[] moduleInstanceRunDescriptors) throws DataStoreException {
		currentModuleInstanceRunsTable.removeCurrents(moduleInstanceRunDescriptors);
	}

	/**
	 * Does nothing unless the row file is open. The row file is closed first so that its final
	 * length can be recorded in the pool cache.
	 */
	@Override
	public void close() throws DataStoreException {
		if (permanentRowCacheOutputStream != null) {
			closeRowCache();
			createPoolCache();
		}
	}

	/**
	 * Pool cache layout: marker, version, database creation time, the three pools in index order,
	 * lastScanTime, cachedRowsCount and the current row file length. readPoolCache uses the stored
	 * length to detect records written after this point.
	 */
	private void createPoolCache() throws DataStoreException {
		assert !FileUtils.isInUse(rowCacheFile);

		if (log.isDebugEnabled())
			log.debug("Create local datastore pool cache:" + poolCacheFile);
		try {
			assert !FileUtils.isInUse(poolCacheFile);
			final DataOutputStream dataOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(poolCacheFile)));
			try {
				poolCacheFile.setWritable(true, false);
				dataOutputStream.writeUTF("ModuleInstanceRunsTablePoolCache");
				dataOutputStream.writeUTF("1.02");
				dataOutputStream.writeLong(databaseCreationTime);
				writeUniqueStrings(dataOutputStream, uniqueTaskRunIds);
				writeUniqueStrings(dataOutputStream, uniqueModuleInstanceIdsOrPrefixedGroupIds);
				writeUniqueStrings(dataOutputStream, uniqueEnsembleIds);
				dataOutputStream.writeLong(lastScanTime);
				dataOutputStream.writeInt(cachedRowsCount);
				dataOutputStream.writeLong(rowCacheFile.length());
			} finally {
				dataOutputStream.close();
			}
		} catch (final IOException e) {
			throw new DataStoreException(e);
		}
		assert !FileUtils.isInUse(poolCacheFile);
	}

	/**
	 * Returns false when a file is missing or has the wrong marker or version, and the caller then
	 * rebuilds the cache. It throws for another database, read errors or a row file shorter than
	 * recorded. On success it restores the pools, lastScanTime and cachedRowsCount.
	 */
	private boolean readPoolCache(final TaskRunDescriptors taskRunDescriptors) throws DataStoreException {

		if (FileUtils.isInUse(poolCacheFile))
			throw new DataStoreException("File is in use:" + poolCacheFile);

		if (FileUtils.isInUse(rowCacheFile))
			throw new DataStoreException("File is in use:" + rowCacheFile);

		if (!poolCacheFile.exists()) {
			log.info("ModuleInstanceRun pool cache file not found");
			return false;
		}

		if (!rowCacheFile.exists()) {
			log.info("ModuleInstanceRun row cache file not found");
			return false;
		}

		if (log.isDebugEnabled())
			log.debug("Read pool cache " + poolCacheFile);

		final long rowCacheSize;
		try {
			final DataInputStream dataInputStream = new DataInputStream(new UnsyncBufferedInputStream(new FileInputStream(poolCacheFile)));
			try {
				final String s = dataInputStream.readUTF();
				if (!s.equals("ModuleInstanceRunsTablePoolCache")) {
					log.warn("Cache file should start with ModuleInstanceRunsTablePoolCache \n" + poolCacheFile);
					return false;
				}

				final String version = dataInputStream.readUTF();
				if (!version.equals("1.02")) {
					log.info("Pool version should be 1.02 and not " + version + '\n' + poolCacheFile);
					return false;
				}

				final long databaseCreationTime = dataInputStream.readLong();
				if (databaseCreationTime != this.databaseCreationTime)
					throw new DataStoreException("Pool cache file belongs to other data base\n" + rowCacheFile);

				uniqueTaskRunIds = CacheFileUtils.readTaskRunIds(dataInputStream, taskRunDescriptors);
				uniqueModuleInstanceIdsOrPrefixedGroupIds = readUniqueStrings(dataInputStream);
				uniqueEnsembleIds = readUniqueStrings(dataInputStream);
				lastScanTime = dataInputStream.readLong();
				cachedRowsCount = dataInputStream.readInt();
				rowCacheSize = dataInputStream.readLong();
			} finally {
				dataInputStream.close();
			}
		} catch (final IOException e) {
			throw new DataStoreException(e);
		}

		assert !FileUtils.isInUse(poolCacheFile);

		if (rowCacheFile.length() < rowCacheSize)
			throw new DataStoreException("Can not reopen cache file:rowCacheFile.length() < rowCacheSize");

		// Extra bytes are records appended after the last pool save, so they may refer to pool
		// entries that were lost. For example, a recorded length of 3200 with a file of 3248 cuts
		// off two 24-byte records.
		if (rowCacheSize < rowCacheFile.length()) {
			log.info("The local datastore was not closed properly");
			try {
				FileUtils.truncate(rowCacheFile, rowCacheSize);
			} catch (final IOException e) {
				throw new DataStoreException(e);
			}
		}
		return true;
	}

	/**
	 * Writes the count and then each string in index order, so readUniqueStrings rebuilds the same
	 * index for every string.
	 */
	private static void writeUniqueStrings(final DataOutput dataOutput, final UniqueList<String> uniqueStrings) throws IOException {
		dataOutput.writeInt(uniqueStrings.size());
		for (int i = 0, n = uniqueStrings.size(); i < n; i++)
			dataOutput.writeUTF(uniqueStrings.get(i));
	}

	/**
	 * Strings are interned as they are read. An IllegalArgumentException from the UniqueList
	 * constructor is rethrown as IOException so it follows the caller's IOException path into
	 * DataStoreException.
	 */
	private static UniqueList<String> readUniqueStrings(final DataInput dataInput) throws IOException {
		final int stringCount = dataInput.readInt();
		final String[] strings = new String[stringCount];
		for (int i = 0; i < strings.length; i++)
			strings[i] = dataInput.readUTF().intern();
		try {
			return new UniqueList<>(strings);
		} catch (final IllegalArgumentException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Rebuilds the row cache from the saved descriptors in memory, which drops records for runs no
	 * longer held there. It then writes a matching pool cache and reopens the row file, so
	 * scanning can go on without a restore; lastScanTime is kept.
	 */
	@Override
	public void compactCacheFiles(ModuleInstanceRunDescriptors moduleInstanceRunDescriptors) throws DataStoreException {
		clearCacheFiles();
		try {
			for (final ModuleInstanceRunDescriptor descriptor : moduleInstanceRunDescriptors) {
				if (!descriptor.isSaved())
					continue;
				appendRowCache(permanentRowCacheOutputStream, descriptor);
			}
		} catch (IOException e) {
			throw new DataStoreException(e);
		}
		// Closing flushes the buffered records, so createPoolCache reads the final row file
		// length.
		try {
			permanentRowCacheOutputStream.close();
			permanentRowCacheOutputStream = null;
		} catch (IOException e) {
			throw new DataStoreException(e);
		}
		createPoolCache();
		openRowCacheForAppend();
	}
}
