/*
 * Runs one pass that finds expired rows in every known table and deletes them, while writing
 * heartbeats and run statistics to the rolling barrel times table. run sets a nanosecond deadline
 * from maxDurationMillis and builds one ExpiredRowsScanner per existing table. It runs the
 * scanners, then hands every expired row id set to a DeletedRowsBuilder, and
 * processDeletedRowsAndGetInfo deletes them through the DeletedRowsProcessor. checkDuration writes
 * heartbeats, waits while suspended and throws a TimeoutException once the deadline passes.
 * Whatever the outcome, the finally block updates the persisted statistics, and nanoHeartbeat
 * shows other threads when the current run began.
 */
package nl.ixvodex.fews.common.rollingbarrel;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.RollingBarrelTimesTable;
import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.function.BooleanSupplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class RollingBarrel {
	private static final Logger log = LogManager.getLogger();

	/**
	 * One minute in milliseconds: the least gap between heartbeat writes, and also how long
	 * checkDuration sleeps on each pass while suspended.
	 */
	private static final long TIME_STAMP_UPDATE_INTERVAL = 60000L;

	private final ExtendedDataSource dataSource;
	private final DeletedRowsBuilder deletedRowsBuilder;
	private final DeletedRowsProcessor deletedRowsProcessor;
	private final RollingBarrelTimesTable rollingBarrelTimesTable;
	private final long maxDurationMillis;
	private final long slowQueryWarningThresholdMillis;
	private final BooleanSupplier<Error> suspendedSupplier;

	/**
	 * These three clocks hold Long.MIN_VALUE until run sets them: the run start (used for the
	 * total duration), the deadline, and the start of the current table scan (used for the slow
	 * warning).
	 */
	private long globalStartTimeNanos = Long.MIN_VALUE;
	private long endTimeNanos = Long.MIN_VALUE;
	private long activityStartTimeNanos = Long.MIN_VALUE;
	/**
	 * Name of the table being scanned, shown in the slow, timeout and failure messages; "none"
	 * until the first scan.
	 */
	private String lastTableName = "none";
	/**
	 * Number of expired row ids over all scanners, reset to zero at the start of each run.
	 */
	private int expired = 0;
	private long lastActivityTimestamp = System.currentTimeMillis();
	/**
	 * Set to System.nanoTime at the start of run and back to Long.MIN_VALUE at its end; it is also
	 * passed to every scanner.
	 */
	private final AtomicLong nanoHeartbeat = new AtomicLong(Long.MIN_VALUE);

	public RollingBarrel(ExtendedDataSource dataSource, String rollingBarrelFolder, long maxDurationMillis,
			long slowQueryWarningThresholdMillis, DeletedRowsProcessor deletedRowsProcessor,
			BooleanSupplier<Error> suspendedSupplier) throws SQLException {
		this.dataSource = dataSource;
		this.deletedRowsProcessor = deletedRowsProcessor;
		this.maxDurationMillis = maxDurationMillis;
		this.slowQueryWarningThresholdMillis = slowQueryWarningThresholdMillis;
		// The builder gets the global row id regeneration time read from the local data source,
		// plus the rolling barrel folder.
		deletedRowsBuilder = new DeletedRowsBuilder(FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource.getLocal()),
				rollingBarrelFolder);
		rollingBarrelTimesTable = new RollingBarrelTimesTable(dataSource);
		this.suspendedSupplier = suspendedSupplier;

		// A suspend supplier other than alwaysFalse is only accepted together with an unlimited
		// duration of Long.MAX_VALUE; this is checked only when assertions are enabled.
		assert ObjectUtils.same(suspendedSupplier, BooleanSupplier.alwaysFalse()) || maxDurationMillis == Long.MAX_VALUE;
	}

	// Keeps the heartbeat up to date, waits while suspended and throws when the maximum duration is exceeded
	private void checkDuration() throws Exception {
		while (true) {
			// A heartbeat is written only after more than a minute since the last one, which keeps
			// database writes rare.
			if (System.currentTimeMillis() - lastActivityTimestamp > TIME_STAMP_UPDATE_INTERVAL) {
				rollingBarrelTimesTable.doHeartBeat();
				lastActivityTimestamp = System.currentTimeMillis();
			}
			// Integer division turns nanoseconds into milliseconds, so with a threshold of 5000,
			// 7,300,000,000 ns becomes 7300 and is logged.
			if ((System.nanoTime() - activityStartTimeNanos) / 1000000 > slowQueryWarningThresholdMillis) {
				log.info("Slow detection of expired rows in table " + lastTableName + " in "
						+ DateUtils.formatDurationNanos(activityStartTimeNanos));
			}
			// No timeout while the deadline has not passed, or at any time while the current table
			// is WhatIfScenarios. While suspended, each pass sleeps a minute and restarts all
			// clocks, so suspended time never counts toward the deadline.
			if (!(System.nanoTime() > endTimeNanos) || lastTableName.equals("WhatIfScenarios"))
				if (suspendedSupplier.getAsBoolean()) {
					ThreadUtils.sleep(TIME_STAMP_UPDATE_INTERVAL);
					rollingBarrelTimesTable.doHeartBeat();
					lastActivityTimestamp = System.currentTimeMillis();
					activityStartTimeNanos = System.nanoTime();
					globalStartTimeNanos = System.nanoTime();
					// Long.MAX_VALUE is kept as is, because multiplying it by 1000000 would
					// overflow. For example, 3600000 ms gives a deadline of start +
					// 3,600,000,000,000 ns.
					endTimeNanos = maxDurationMillis == Long.MAX_VALUE ? Long.MAX_VALUE
							: globalStartTimeNanos + maxDurationMillis * 1000000;
				} else
					return;
			else
				throw new TimeoutException("RollingBarrel scanning for expired rows timed out at " + lastTableName
						+ " after " + DateUtils.formatDurationNanos(globalStartTimeNanos));
		}
	}

	private String reportScanResults(String allfailedTables) {
		// A null argument adds nothing; otherwise it is added after a comma, as in "found expired:
		// 12, <summary>, total duration: ...".
		return "found expired: " + expired + (allfailedTables == null ? "" : ", " + allfailedTables) + ", total duration: "
				+ DateUtils.formatDurationNanos(globalStartTimeNanos);
	}

	private ProcessedDeletedRowsInfo processDeletedRowsAndGetInfo() throws Exception {
		final ElapsedTime deleteTime = ElapsedTime.start();
		// A fresh global row id serves as the regeneration time stamp for the deleted rows.
		long regenerateTimeStamp = Sequences.getNewGlobalRowId(dataSource);
		final DeletedRows deletedRows = deletedRowsBuilder.build(regenerateTimeStamp);
		ProcessedDeletedRowsInfo deletedRowsInfo = deletedRowsProcessor.deleteRows(deletedRows);
		// A heartbeat is written after each delete, however long it took.
		rollingBarrelTimesTable.doHeartBeat();
		if (deletedRowsInfo.getDeletedRowCount() > 0) {
			log.info("Deleting %s expired rows took %s", deletedRowsInfo.getDeletedRowCount(), deleteTime);
		}
		return deletedRowsInfo;
	}

	public void run(long startTime) throws Exception {
		// The heartbeat is set first, so other threads see the run as active even before the
		// deadline is set.
		nanoHeartbeat.set(System.nanoTime());
		assert !ThreadUtils.isEventDispatchThread();

		globalStartTimeNanos = System.nanoTime();
		endTimeNanos = maxDurationMillis == Long.MAX_VALUE ? Long.MAX_VALUE
				: globalStartTimeNanos + maxDurationMillis * 1000000;
		activityStartTimeNanos = System.nanoTime();
		lastActivityTimestamp = System.currentTimeMillis();
		rollingBarrelTimesTable.doHeartBeat();

		checkDuration();

		RollingBarrelStatistics rollingBarrelStatistics = rollingBarrelTimesTable.readRollingBarrelStatistics();

		// Initialise lastStartTime if it has not been set yet
		if (rollingBarrelStatistics.getLastStartTime() == DateUtils.YEAR2000) {
			rollingBarrelStatistics.setLastStartTime(DateUtils.YEAR2000 + 86400000L);
			rollingBarrelTimesTable.saveRollingBarrelStatistics(rollingBarrelStatistics);
		}

		log.debug("RollingBarrel started scanning expired rows from before %tc", startTime);

		expired = 0;
		// A snapshot counts as recent when its latest snapshotTime is within 172800000 ms (48
		// hours); Long.MIN_VALUE is the fallback. This decides whether IndexFilesSnapshots is
		// scanned.
		boolean recentSnapshotExists = dataSource.parseSingleRow(
				"SELECT MAX(snapshotTime) FROM IndexFilesSnapshots", resultSet -> resultSet.getTimeStampAsMillis(1),
				Long.MIN_VALUE) > System.currentTimeMillis() - 172800000L;

		ElapsedTime elapsed = ElapsedTime.start();
		// The map is shared by every scanner in this run.
		HashMap sharedValues = new HashMap<>();
		Exception exception = null;
		ProcessedDeletedRowsInfo deletedRowsInfo = null;
		try {
			// One slot per name in FewsSqlUtils.ALL_TABLES; the slot is null for tables that do
			// not exist, and for IndexFilesSnapshots when no snapshot is recent.
			final ExpiredRowsScanner[] rowCollectors = ExpiredRowsScanner.clasz
					.newArrayFromMapped(FewsSqlUtils.ALL_TABLES,
							name -> dataSource.tableExists(name)
									&& (recentSnapshotExists || !name.equalsIgnoreCase("IndexFilesSnapshots"))
											? new ExpiredRowsScanner(name, dataSource, sharedValues, startTime, nanoHeartbeat)
											: null);

			// lastTableName and activityStartTimeNanos are updated before each scan, so the
			// duration messages name the table in progress.
			ObjectArrayUtils.forEachReverse(rowCollectors, rowCollector -> {
				lastTableName = rowCollector.getTableName();
				activityStartTimeNanos = System.nanoTime();
				rowCollector.run();
			});

			// Row id sets are registered only after all scans end, keyed by the table name
			// upper-cased with Locale.ROOT so the key does not depend on the default locale.
			ObjectArrayUtils.forEachReverse(rowCollectors,
					rowCollector -> deletedRowsBuilder.putRowIdSet(rowCollector.getTableName().toUpperCase(Locale.ROOT),
							rowCollector.getExpiredRowIds()));

			expired = ObjectArrayUtils.sumInts(rowCollectors, col -> col.getExpiredRowIds().size());
			log.info("Collecting expired rows took %s, %d of %d rows are expired", elapsed,
					expired,
					ObjectArrayUtils.sumInts(rowCollectors, ExpiredRowsScanner::getRowCount));

			// With nothing to delete, the run writes a heartbeat, clears nanoHeartbeat and
			// returns. The finally block still records the run as a success, with null deleted
			// rows info.
			if (deletedRowsBuilder.isEmpty()) {
				rollingBarrelTimesTable.doHeartBeat();
				nanoHeartbeat.set(Long.MIN_VALUE);
				return;
			}

			deletedRowsInfo = processDeletedRowsAndGetInfo();

		} catch (TimeoutException e) {
			// After a timeout, whatever the builder holds is still deleted. exception stays null,
			// so the statistics count the run as successful.
			deletedRowsInfo = processDeletedRowsAndGetInfo();
			log.warn("Rolling barrel timed out, " + reportScanResults(deletedRowsInfo.getSummary()));
		} catch (Exception e) {
			// Here deletedRowsInfo is still null, because it is assigned only after a delete
			// completes.
			exception = e;
			log.warn("Rolling barrel failed at " + lastTableName + reportScanResults(e.getMessage()));
		} finally {
			// Statistics are saved before the outcome is logged, on every path.
			updateRollingBarrelStatusOnCompletion(deletedRowsInfo, startTime, exception != null);
			boolean failed = exception != null;
			if (failed)
				log.error("Deleted rows could not be written%s", exception);
			else if (log.isDebugEnabled())
				log.debug("Rolling barrel completed successfully"
						+ reportScanResults(deletedRowsInfo == null ? "" : deletedRowsInfo.getSummary()));
		}
		// Not reached on the early return, which clears the heartbeat itself.
		nanoHeartbeat.set(Long.MIN_VALUE);
	}

	private void updateRollingBarrelStatusOnCompletion(ProcessedDeletedRowsInfo deletedRowsInfo, long startTime,
			boolean failed) throws Exception {
		// The statistics are read again, so they include the lastStartTime saved earlier in run.
		RollingBarrelStatistics statistics = rollingBarrelTimesTable.readRollingBarrelStatistics();
		// Reset this-month values on first run in a new month
		if (passedNewMonthSinceLastStartTime(startTime, statistics.getLastStartTime())) {
			statistics.setThisMonthDurationMillis(0L);
			statistics.setThisMonthDownDurationMillis(0L);
			statistics.setThisMonthFailedCount(0);
			statistics.setThisMonthStartedCount(0);
		}

		// lastStartTime is set before the counters are incremented; the month check above needs
		// the old value.
		statistics.setLastStartTime(startTime);

		statistics.setTotalStartedCount(statistics.getTotalStartedCount() + 1);
		statistics.setThisMonthStartedCount(statistics.getThisMonthStartedCount() + 1);

		if (deletedRowsInfo != null) {
			// Durations are added only when a delete ran.
			statistics.setTotalDurationMillis(statistics.getTotalDurationMillis() + deletedRowsInfo.getDurationMillis());
		}

		if (failed) {
			statistics.setLastFailedTime(startTime);
			statistics.setTotalFailedCount(statistics.getTotalFailedCount() + 1);
			statistics.setThisMonthFailedCount(statistics.getThisMonthFailedCount() + 1);
			if (deletedRowsInfo != null) {
				statistics.setThisMonthDownDurationMillis(statistics.getThisMonthDownDurationMillis()
						+ deletedRowsInfo.getDurationMillis());
				statistics.setLastFailedTable(deletedRowsInfo.getFirstFailedTable());
			}
		} else {
			statistics.setTotalSuccessCount(statistics.getTotalSuccessCount() + 1);
			if (deletedRowsInfo != null)
				statistics.setThisMonthDurationMillis(
						statistics.getThisMonthDurationMillis() + deletedRowsInfo.getDurationMillis());
		}
		rollingBarrelTimesTable.saveRollingBarrelStatistics(statistics);
	}

	/**
	 * Only the calendar month field is compared, in GMT: two times exactly twelve months apart in
	 * the same month return false, because the year is not compared.
	 */
	private static boolean passedNewMonthSinceLastStartTime(long newTime, long oldTime) {
		Calendar calendar = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
		calendar.setTimeInMillis(oldTime);
		int statisticsMonth = calendar.get(Calendar.MONTH);
		calendar.setTimeInMillis(newTime);
		return calendar.get(Calendar.MONTH) != statisticsMonth;
	}

	/**
	 * Returns the System.nanoTime at which the current run began, or Long.MIN_VALUE when no run is
	 * active or none has started.
	 */
	public long getNanoHeartbeat() {
		return nanoHeartbeat.get();
	}
}
