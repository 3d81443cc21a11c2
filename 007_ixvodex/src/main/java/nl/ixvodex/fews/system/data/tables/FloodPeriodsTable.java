/*
 * Persists flood periods in the FloodPeriods database table and reads them back into an in-memory
 * index. continueScan reads the rows changed since its previous run and hands each to a
 * ScanCallBack, either as an update of a known period or as a newly found one; forEach checks
 * every table row against a FloodPeriods index. addAll inserts a batch of periods that share one
 * system activity, and updateAll rewrites the editable columns keyed by taskRunId and periodId;
 * both bind values through setParameters. The fields lastScanTime, modificationTime and
 * lastScanForeignKeyMissing carry state between continueScan calls and decide whether the next
 * call queries at all. When the table is absent, continueScan, forEach and checkKeysAndIndices
 * return without touching it.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;
import java.util.Objects;

import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.runs.FloodPeriod;
import nl.ixvodex.fews.system.data.runs.FloodPeriodStatus;
import nl.ixvodex.fews.system.data.runs.FloodPeriods;
import nl.ixvodex.fews.system.data.runs.FloodPeriodsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.sql.vjdbc.VjdbcExtendedStatement;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FloodPeriodsTable implements FloodPeriodsStorage {
	private static final Logger log = LogManager.getLogger();


	private final ExtendedDataSource dataSource;
	private final Committer committer;
	/**
	 * Decided once in the constructor; when false the scan, validation and key-check methods do
	 * nothing.
	 */
	private final boolean tableExists;

	/**
	 * Commit time of the last completed scan; the next incremental scan starts from this value
	 * minus the data source tolerance.
	 */
	private volatile long lastScanTime = DateUtils.YEAR1900;
	/**
	 * Table modification time seen by the last completed scan; while it still matches and nothing
	 * forces a rescan, continueScan skips the query.
	 */
	private long modificationTime = DateUtils.YEAR1900;
	/**
	 * Set by scanRow when a row's system activity cannot be resolved, so the next continueScan
	 * queries again even if the table is unchanged.
	 */
	private boolean lastScanForeignKeyMissing = false;

	FloodPeriodsTable(ExtendedDataSource dataSource) throws Exception {
		Arguments.require.notNull(dataSource);
		this.dataSource = dataSource;
		// The table name and its two key columns; addAll uses this to commit and download after
		// inserting.
		this.committer = new Committer("FloodPeriods", "taskRunId", "periodId");

		// Because && binds tighter than ||, an embedded writable local database is assumed to have
		// the table, and any other database is checked for it.
		tableExists = dataSource.getLocal().isEmbedded() && !dataSource.isReadOnly() || dataSource.tableOrViewExists("FloodPeriods");
		if (!tableExists) {
			log.error("Central database not upgraded to 2017.01");
		}
	}

	public void continueScan(SystemActivityDescriptors descriptors, ScanCallBack callBack, FloodPeriod.Builder periodBuilder, long
			commitTime, boolean finalValidation) throws Exception {
		if (!tableExists) {
			return;
		}

		long tableModificationTime = dataSource.getLocal().getTableModificationTime("FloodPeriods");
		// Queries only if the previous scan missed a descriptor, the table changed since the last
		// scan, or a final validation was requested.
		if (lastScanForeignKeyMissing || modificationTime != tableModificationTime || finalValidation) {
			lastScanForeignKeyMissing = false;
			// Final validation reads every row from 1900; otherwise, with lastScanTime T and a
			// tolerance of 5000 ms, rows whose modification time is at least T - 5000 are read
			// again.
			long scanFrom = finalValidation ? DateUtils.YEAR1900 : lastScanTime - dataSource.getToleranceMillis();

			dataSource.getLocal().executeQuery(FewsSqlUtils.decorateSqlWithTimeSpan("SELECT " +
							"taskRunId, periodId, areaId, persistentBeginTime, description, beginTime, endTime, creationTime, expiryTime, " +
							"eventLocationId, eventParameterId, eventTime, eventThresholdId, visible, periodStatus, [localModificationTime][localAvailableTime] " +
							"FROM FloodPeriods " +
							"WHERE [localModificationTime][localAvailableTime]>=?", scanFrom),
					s -> {
						ExtendedPreparedStatement ps = (ExtendedPreparedStatement)s;
						ps.setTimestamp(1, scanFrom);
					},
					rs -> {
						ExtendedResultSet rs1 = (ExtendedResultSet) rs;
						rs1.forEach(rs1::error, () -> {
							// The time bound given to the descriptor lookup is commitTime less the
							// local tolerance, whereas forEach passes Long.MIN_VALUE.
							scanRow(rs1, descriptors, callBack, periodBuilder, commitTime - dataSource.getLocal().getToleranceMillis());
						});
					});

			// Both markers move only after the query returns, so an exception leaves them
			// unchanged and the next call covers the same range again.
			lastScanTime = commitTime;
			modificationTime = tableModificationTime;
		}
	}

	/**
	 * Returns true when every counted row has a matching period in the index, and passes each
	 * matched period to the consumer. Rows whose activity cannot be resolved are skipped, as are
	 * unmatched rows that isVisibleOnNextContinueScan accepts; per-row exceptions go to rs1.error
	 * and the loop goes on.
	 */
	public boolean forEach(SystemActivityDescriptors descriptors, FloodPeriods index, Consumer<FloodPeriod, Exception> consumer, boolean verbose, boolean
			finalValidation) throws Exception {
		if (!tableExists) {
			return true;
		}

		return dataSource.getLocal().parse("SELECT taskRunId, periodId, areaId, periodStatus, persistentBeginTime, [localModificationTime][localAvailableTime] FROM FloodPeriods", rs -> {
			ExtendedResultSet rs1 = (ExtendedResultSet) rs;
			if (verbose)
				log.info("Validate flood periods index started");

			// Built like continueScan's start time but with the local tolerance, or Long.MAX_VALUE
			// for final validation.
			long scanTime = finalValidation ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
			int rows = 0;
			int invalid = 0;
			SystemActivityDescriptor firstMissingDescriptor = null;
			int firstMissingPeriodId = -1;
			while (rs1.next()) {
				try {
					String areaId = rs1.getString("areaId");
					int periodId = FewsSqlUtils.readStringAsInt(rs1, "periodId");
					long beginTime = rs1.getTimeStampAsMillis("persistentBeginTime");
					// The status is otherwise unused here; checking it sends rows with an unknown
					// status to rs1.error.
					if (FloodPeriodStatus.getByIntId(rs1.getInt("periodStatus")) == null)
						throw new Exception("Unknown status");

					SystemActivityDescriptor systemActivityDescriptor = TableUtils.readSystemActivityDescriptor(rs1, descriptors, Long.MIN_VALUE);
					if (systemActivityDescriptor == null) {
						continue;
					}

					FloodPeriod floodPeriod = index.get(systemActivityDescriptor, periodId, areaId, beginTime);
					FewsSqlUtils.markLocalModificationTimeUsed(rs1);

					if (floodPeriod == null && FewsSqlUtils.isVisibleOnNextContinueScan(rs1, scanTime)) {
						continue;
					}

					// Counts only rows that got past both skips above, so the logged total can be
					// smaller than the table.
					rows++;

					if (floodPeriod == null) {
						invalid++;
						// Only the first missing row is kept, for the error message.
						if (firstMissingDescriptor == null) {
							firstMissingDescriptor = systemActivityDescriptor;
							firstMissingPeriodId = periodId;
						}
						continue;
					}

					consumer.accept(floodPeriod);
				} catch (Exception e) {
					rs1.error(e);
				}
			}

			if (invalid == 0) {
				if (verbose && log.isInfoEnabled()) {
					log.info("All " + rows + " flood periods are available in the index");
				}
				return true;
			} else {
				// For example, 3 unmatched rows out of 120 counted logs "3 of 120" and makes
				// forEach return false.
				log.error("Datastore.Error: " + invalid + " of " + rows + " database flood period rows are missing in the index (first missing " +
						firstMissingDescriptor + " " + firstMissingPeriodId + ")");
				return false;
			}
		}).booleanValue();
	}

	/**
	 * Looks up the existing period for the row's key and fills the shared builder from the row. It
	 * then calls either callBack.update with the period it found, or callBack.found with the key
	 * and creation time of a new one.
	 */
	private void scanRow(ExtendedResultSet rs, SystemActivityDescriptors descriptors, ScanCallBack callBack, FloodPeriod.Builder fb, long maxTime) throws Exception {
		SystemActivityDescriptor systemActivityDescriptor = TableUtils.readSystemActivityDescriptor(rs, descriptors, maxTime);
		if (systemActivityDescriptor == null) {
			// Returns without touching the builder; the flag makes the next continueScan query
			// again.
			lastScanForeignKeyMissing = true;
			return;
		}

		int periodId = FewsSqlUtils.readStringAsInt(rs, "periodId");
		// Interned so that rows with the same area id share one string.
		String areaId = TextUtils.intern(rs.getString("areaId"));
		long persistentBeginTime = rs.getTimeStampAsMillis("persistentBeginTime");

		FloodPeriod floodPeriod = callBack.get(systemActivityDescriptor, periodId, areaId, persistentBeginTime);

		// Long.MAX_VALUE is passed as the fallback value for endTime.
		fb.setPeriod(Period.create(rs.getTimeStampAsMillis("beginTime"), rs.getTimeStampAsMillis("endTime", Long.MAX_VALUE)));
		fb.setAreaId(areaId);
		fb.setDescription(rs.getString("description"));
		fb.setEventParameterId(rs.getString("eventParameterId"));
		fb.setEventLocationId(rs.getString("eventLocationId"));
		fb.setEventTime(rs.getTimeStampAsMillis("eventTime"));
		fb.setEventThresholdId(rs.getString("eventThresholdId"));
		FloodPeriodStatus status = FloodPeriodStatus.getByIntId(rs.getInt("periodStatus"));
		if (status == null)
			throw new Exception("Unknown status");
		fb.setStatus(status);
		fb.setVisible(rs.getInt("visible") != 0);
		fb.setExpiryTime(rs.getTimeStampAsMillis("expiryTime"));

		// creationTime is read only in the found branch, so it is marked used here for every row.
		rs.markColumnUsed("creationTime");

		if (floodPeriod != null)
			callBack.update(floodPeriod);
		else
			callBack.found(systemActivityDescriptor, periodId, persistentBeginTime, rs.getTimeStampAsMillis("creationTime"));
	}

	public void addAll(final FloodPeriod[] floodPeriods) throws Exception {
		// Every period must have the same activity descriptor, because the taskRunId of the first
		// one is used for the commit.
		Arguments.require.allEquals(floodPeriods, FloodPeriod::getSystemActivityDescriptor);
		dataSource.execute("INSERT INTO FloodPeriods(taskRunId, periodId, areaId, persistentBeginTime, description, beginTime, endTime, synchLevel, expiryTime, eventLocationId, eventParameterId, eventTime, eventThresholdId, periodStatus, visible)", s -> {
				ExtendedPreparedStatement statement = (ExtendedPreparedStatement) s;
				String taskRunId = floodPeriods[0].getSystemActivityDescriptor().getId();
				for (FloodPeriod floodPeriod : floodPeriods) {
					if (log.isDebugEnabled()) {
						log.debug("save new floodPeriod " + floodPeriod);
					}
					setParameters(statement, floodPeriod, true);
					// The creation time is bound by addInsertBatch rather than by setParameters.
					FewsSqlUtils.addInsertBatch(statement, floodPeriod.getCreationTime());
				}
				statement.executeBatch();
				// Commits once for the whole batch, after all rows are executed.
				committer.commitAndDownload(statement, taskRunId);
		});
	}

	/**
	 * Binds parameters by column name. includeArea is true for inserts, which also set areaId,
	 * persistentBeginTime, synchLevel and expiryTime. Updates pass false because the UPDATE
	 * statement sets only the editable columns plus its two key columns.
	 */
	private static void setParameters(ExtendedPreparedStatement statement, FloodPeriod floodPeriod, boolean includeArea) throws SQLException {
		statement.setString("taskRunId", floodPeriod.getSystemActivityDescriptor().getId());
		boolean isVjdbc = statement instanceof VjdbcExtendedStatement;
		// periodId is bound as an int for vjdbc statements and numeric columns, otherwise as text,
		// for example 42 becomes "42"; both forms are read back by readStringAsInt.
		if (isVjdbc || SqlUtils.isNumericColumn(statement.getParameterMetaData().getParameterType(statement.findParameter("periodId")))) {
			statement.setInt("periodId", floodPeriod.getPeriodId());
		} else {
			statement.setString("periodId", Integer.toString(floodPeriod.getPeriodId()));
		}
		if (includeArea) {
			statement.setString("areaId", floodPeriod.getAreaId());
			statement.setTimestamp("persistentBeginTime", floodPeriod.getPersistentStartTime());
			statement.setInt("synchLevel", floodPeriod.getSynchLevel());
			statement.setTimestamp("expiryTime", floodPeriod.getExpiryTime());
		}
		statement.setString("description", floodPeriod.getDescription());
		statement.setTimestamp("eventTime", floodPeriod.getEventTime());
		statement.setString("eventParameterId", floodPeriod.getEventParameterId());
		statement.setString("eventLocationId", floodPeriod.getEventLocationId());
		statement.setString("eventThresholdId", floodPeriod.getEventThresholdId());
		// Both ends of the period must be set, because beginTime and endTime are written as plain
		// timestamps.
		assert floodPeriod.getPeriod().hasStart();
		statement.setTimestamp("beginTime", floodPeriod.getPeriod().getStartTime());
		assert floodPeriod.getPeriod().hasEnd();
		statement.setTimestamp("endTime", floodPeriod.getPeriod().getEndTime());
		// Stored as 1 or 0; scanRow reads any non-zero value as visible.
		statement.setInt("visible", floodPeriod.isVisible() ? 1 : 0);
		statement.setInt("periodStatus", floodPeriod.getStatus().getIntId());
	}

	/**
	 * Each period is updated with its own executeUpdate keyed by taskRunId and periodId, and a
	 * single commit follows the loop.
	 */
	public void updateAll(FloodPeriod[] floodPeriods) throws Exception {
		dataSource.execute("UPDATE FloodPeriods " +
						" SET description=?, beginTime=?, endTime=?, eventLocationId=?, eventParameterId=?, eventTime=?, eventThresholdId=?, periodStatus=?, visible=?" +
						" WHERE taskRunId=? AND periodId=?",
				s -> {
					ExtendedPreparedStatement statement = (ExtendedPreparedStatement) s;
					for (FloodPeriod floodPeriod : floodPeriods) {
						if (log.isDebugEnabled()) {
							log.debug("update floodPeriod " + floodPeriod);
						}
						setParameters(statement, floodPeriod, false);
						FewsSqlUtils.executeUpdate(statement);
					}
					FewsSqlUtils.commit(statement);
				});
	}

	public void updateVisibility(FloodPeriod[] floodPeriods) {
		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	public Period getSupportedTimeStampPeriod() {
		return dataSource.getSupportedTimeStampPeriod();
	}

	/**
	 * Checks the primary key on taskRunId and periodId, the indices, the synchLevel index conflict
	 * check and the foreign key to SystemActivities.
	 */
	public void checkKeysAndIndices() throws SQLException {
		if (!tableExists) {
			return;
		}

		FewsSqlUtils.checkPrimaryKey(dataSource, "FloodPeriods", "taskRunId", "periodId");
		FewsSqlUtils.checkIndex(dataSource, "FloodPeriods", true, "globalRowId");
		FewsSqlUtils.checkIndex(dataSource, "FloodPeriods", false, "localModificationTime");
		FewsSqlUtils.checkIndex(dataSource, "FloodPeriods", false, "expiryTime");
		FewsSqlUtils.checkForConflictingIndex(dataSource, "FloodPeriods", "synchLevel");
		FewsSqlUtils.checkForeignKey(dataSource, "FloodPeriods", "SystemActivities", "taskRunId");
	}

}
