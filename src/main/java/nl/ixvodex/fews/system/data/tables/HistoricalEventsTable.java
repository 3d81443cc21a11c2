/*
 * Keeps historical events in the HistoricalEvents table and reads them back into an in-memory
 * index. Writers batch-insert the events of one system activity, rewrite their editable fields, or
 * mark them invisible. Readers call continueScan again and again to get the rows changed since the
 * previous scan, and forEach to check that each table row is present in the index. Both readers
 * share lastScanTime, and continueScan also keeps the table modification time and a flag for rows
 * whose activity could not be resolved. When the table is absent, the reads return empty results
 * and the key checks do nothing.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.Reader;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Objects;

import nl.ixvodex.fews.castor.ClobHistoricalEventComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.HistoricalEvent;
import nl.ixvodex.fews.system.data.runs.HistoricalEvents;
import nl.ixvodex.fews.system.data.runs.HistoricalEventsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

class HistoricalEventsTable implements HistoricalEventsStorage {

	private static final Logger log = Logger.getLogger(HistoricalEventsTable.class);

	private final ExtendedDataSource dataSource;
	private final Committer committer;

	/**
	 * The lastScanTime argument of the latest scan that read rows; the next incremental scan
	 * starts from it minus the tolerance, and forEach derives its visibility threshold from it.
	 */
	private long lastScanTime = DateUtils.YEAR1900;
	/**
	 * Table modification time seen by the latest scan that read rows; while the table still
	 * reports this value, continueScan skips the query.
	 */
	private long modificationTime = DateUtils.YEAR1900;
	private final boolean tableExists;
	/**
	 * Set by readRow when a row's system activity descriptor cannot be resolved, so the next
	 * continueScan queries again even if the table modification time is unchanged, and the skipped
	 * rows are retried.
	 */
	private boolean lastScanForeignKeyMissing = false;

	HistoricalEventsTable(ExtendedDataSource dataSource) throws Exception {
		Arguments.require.notNull(dataSource);
		this.dataSource = dataSource;
		committer = new Committer("HistoricalEvents", "taskRunId", "eventId");
		// Because && binds tighter than ||, an embedded writable local store counts as having the
		// table without a lookup; any other store must actually contain the table or view.
		tableExists = dataSource.getLocal().isEmbedded() && !dataSource.isReadOnly() || dataSource.tableOrViewExists("HistoricalEvents");
	}

	/**
	 * Returns at once when the table is absent, so stores without it pass the check.
	 */
	public void checkKeysAndIndices() throws SQLException {
		if (!tableExists) return;
		FewsSqlUtils.checkPrimaryKey(dataSource, "HistoricalEvents", "taskRunId", "eventId");
		FewsSqlUtils.checkIndex(dataSource, "HistoricalEvents", true, "globalRowId");
		FewsSqlUtils.checkIndex(dataSource, "HistoricalEvents", false, "localModificationTime");
		FewsSqlUtils.checkIndex(dataSource, "HistoricalEvents", false, "expiryTime");
		FewsSqlUtils.checkForConflictingIndex(dataSource, "HistoricalEvents", "synchLevel");
		FewsSqlUtils.checkForeignKey(dataSource, "HistoricalEvents", "SystemActivities", "taskRunId");
	}

	/**
	 * Returns the events of the rows changed since the previous scan, or an empty array when
	 * nothing has changed. For example, with a previous lastScanTime of 10:00:00 and a tolerance
	 * of 5 s, rows modified at 09:59:55 or later are read; a full rescan reads from 1900.
	 */
	public HistoricalEvent[] continueScan(SystemActivityDescriptors descriptors, final long lastScanTime, final boolean fullRescan) throws Exception {
		if (!tableExists) return HistoricalEvent.clasz.emptyArray();

		// A local store without table modification times (no TableLocalModificationTimes) is scanned
		// on every call for the rows changed since the last scan.
		final boolean modificationTimesKept = !(dataSource.getLocal() instanceof DefaultExtendedDataSource) || ((DefaultExtendedDataSource) dataSource.getLocal()).getTableModificationTimes() != null;
		// Long.MIN_VALUE is only a placeholder here, because an absent modification time already
		// forces the query in the next condition.
		final long tableModificationTime = modificationTimesKept ? dataSource.getLocal().getTableModificationTime("HistoricalEvents") : Long.MIN_VALUE;
		if (!modificationTimesKept || lastScanForeignKeyMissing || modificationTime != tableModificationTime || fullRescan) {
			// Cleared before parsing, so that readRow can set it again for a row skipped in this
			// scan.
			lastScanForeignKeyMissing = false;
			final long fromTime = fullRescan ? DateUtils.YEAR1900 : this.lastScanTime - dataSource.getToleranceMillis();
			// The rows are read into memory first (as the newer table reads its blocks) and parsed
			// after the scan's connection is given back: readRow reads each row's XML with a query of
			// its own, and a thread holds one connection at a time.
			final MemoryResultSet result = dataSource.getLocal().parse(FewsSqlUtils.decorateSqlWithTimeSpan(
					"SELECT taskRunId, eventId, name, creationTime, beginTime, endTime, visible, [localModificationTime][localAvailableTime]"
							+ " FROM HistoricalEvents " + "WHERE [localModificationTime][localAvailableTime]>=?", fromTime),
					(statement) -> statement.setTimestamp(1, fromTime),
					(ExtendedResultSet resultSet) -> new MemoryResultSet(resultSet));
			// readRow builds one event per buffered row, errors are reported through
			// result::error, and the nulls that readRow returns for unresolved descriptors are
			// dropped.
			final HistoricalEvent[] events = result.toArray(HistoricalEvent.clasz, result::error, () -> readRow(descriptors, result, lastScanTime - dataSource.getLocal().getToleranceMillis()), Objects::nonNull);
			// State is updated only after every row has been parsed; if parsing throws, the next
			// call repeats the same scan.
			this.lastScanTime = lastScanTime;
			this.modificationTime = tableModificationTime;
			return events;
		}

		return HistoricalEvent.clasz.emptyArray();
	}

	/**
	 * Turns the current row into an event. The stored taskRunId is decorated and holds a partition
	 * count, which is split off before the descriptor is looked up.
	 */
	private HistoricalEvent readRow(SystemActivityDescriptors descriptors, ExtendedResultSet result, long scanTime) throws Exception {
		final String decoratedTaskRunId = result.getString("taskRunId");
		final String eventId = result.getString("eventId");
		final String name = TextUtils.intern(result.getString("name"));
		// Long.MIN_VALUE marks a null column, which the checks below reject with a
		// DataStoreException.
		final long beginTime = result.getTimeStampAsMillis("beginTime", Long.MIN_VALUE);
		final long endTime = result.getTimeStampAsMillis("endTime", Long.MIN_VALUE);
		final boolean visible = result.getInt("visible") != 0;
		final long creationTime = result.getTimeStampAsMillis("creationTime");
		final String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
		final short systemActivityDescriptorPartitionCount = TaskRunIdDecorationUtils.getPartitionCount(decoratedTaskRunId, taskRunId);
		final SystemActivityDescriptor descriptor = TableUtils.readSystemActivityDescriptor(result, descriptors, taskRunId, systemActivityDescriptorPartitionCount, scanTime);

		// A missing descriptor is not an error: the row is skipped and the flag makes the next
		// scan try again.
		if (descriptor == null) {
			this.lastScanForeignKeyMissing = true;
			return null;
		} else if (beginTime == Long.MIN_VALUE) {
			throw new DataStoreException("Start time required for HistoricalEvent " + descriptor + ' ' + eventId);
		} else if (endTime == Long.MIN_VALUE) {
			throw new DataStoreException("End time required for HistoricalEvent " + descriptor + ' ' + eventId);
		} else {
			final Period period = Period.create(beginTime, endTime);
			// The XML is fetched by a second query for each row (on the scan's connection, under
			// autocommit, it closed the scan's result set). It is keyed by the decorated taskRunId,
			// which is the value stored in the table.
			final ClobHistoricalEventComplexType xml = readEventXml(dataSource.getLocal(), decoratedTaskRunId, eventId);
			// Holds only while the row still exists, since readEventXml returns null when no row
			// matches.
			assert xml != null;
			return new HistoricalEvent(descriptor, eventId, name, "", period, creationTime, TextUtils.intern(xml.getParameterId()), TextUtils.intern(xml.getLocationId()), visible);
		}
	}

	/**
	 * Reads and unmarshals the XML of one row without validation, and returns null when the key
	 * matches no row; the character stream is closed whether or not unmarshalling succeeds.
	 */
	private static ClobHistoricalEventComplexType readEventXml(final ExtendedDataSource dataSource, final String taskRunId, final String eventId) throws Exception {
		final String sql = "SELECT eventXml " + "FROM HistoricalEvents WHERE taskRunId=? AND eventId=?";
		return dataSource.parse(sql, s -> {
			s.setString("taskRunId", taskRunId);
			s.setString("eventId", eventId);
		}, (result) -> {
			if (!result.next()) {
				return null;
			}
			try (final Reader reader = result.getCharacterStream("eventXml")) {
				return CastorUtils.unmarshallSkipValidation(reader, "eventXml", ClobHistoricalEventComplexType.class);
			}
		});
	}

	/**
	 * Every event must belong to the same system activity, because the single commit below is
	 * keyed by the descriptor of the first event.
	 */
	public void addAll(final HistoricalEvent[] events) throws Exception {
		Arguments.require.allEquals(events, HistoricalEvent::getSystemActivityDescriptor);
		String sql = "INSERT INTO HistoricalEvents (taskRunId, eventId, name, synchLevel, expiryTime, beginTime, endTime, visible, eventXml)";

		dataSource.execute(sql, (statement) -> {
			for (HistoricalEvent event : events) {
				// Only visible events are inserted; hiding an event goes through updateVisibility.
				assert event.isVisible();
				setFinalParameters(statement, event);
				setEditableParameters(statement, event);
				// The event's creation time goes with each batch entry, in place of a creationTime
				// column in the INSERT.
				FewsSqlUtils.addInsertBatch(statement, event.getCreationTime());
			}
			statement.executeBatch();
			committer.commitAndDownload(statement, events[0].getSystemActivityDescriptor().getId());
		});

	}

	/**
	 * Rewrites the name, period and XML of existing rows found by their key, one statement per
	 * event, with a single commit after all of them.
	 */
	public void updateAll(final HistoricalEvent[] events) throws Exception {
		String sql = "UPDATE HistoricalEvents SET name= ?,  beginTime = ?, endTime = ?, eventXml = ? WHERE taskRunId=? AND eventId=?";

		dataSource.execute(sql, (statement) -> {
			for (HistoricalEvent event : events) {
				setEditableParameters(statement, event);
				statement.setString("taskRunId", event.getSystemActivityDescriptor().getId());
				statement.setString("eventId", event.getEventId());
				FewsSqlUtils.executeUpdate(statement);
			}
			FewsSqlUtils.commit(statement);
		});
	}

	/**
	 * Only hidden events are written, setting visible to 0; visible events in the array leave
	 * their rows as they are.
	 */
	public void updateVisibility(final HistoricalEvent[] events) throws Exception {
		String sql = "UPDATE HistoricalEvents SET visible=? WHERE taskRunId=? AND eventId=?";

		dataSource.execute(sql, (statement) -> {
			for (HistoricalEvent event : events) {
				if (!event.isVisible()) {
					statement.setInt("visible", 0);
					statement.setString("taskRunId", event.getSystemActivityDescriptor().getId());
					statement.setString("eventId", event.getEventId());
					FewsSqlUtils.executeUpdate(statement);
				}
			}
			FewsSqlUtils.commit(statement);
		});
	}

	public Period getSupportedTimeStampPeriod() {
		return dataSource.getSupportedTimeStampPeriod();
	}


	private static void setFinalParameters(ExtendedPreparedStatement statement, HistoricalEvent event) throws SQLException {
		statement.setString("taskRunId", event.getSystemActivityDescriptor().getId());
		statement.setString("eventId", event.getEventId());
		// These columns are fixed at insert time and never touched by updateAll or
		// updateVisibility.
		statement.setInt("synchLevel", 4);
		statement.setTimestamp("expiryTime", DateUtils.YEAR2100);
		statement.setInt("visible", event.isVisible() ? 1 : 0);
	}

	/**
	 * Shared by insert and update, so both store the same name, period and XML form of an event.
	 */
	private static void setEditableParameters(ExtendedPreparedStatement statement, HistoricalEvent event) throws Exception {
		statement.setString("name", event.getName());
		final Period period = event.getPeriod();
		statement.setTimestamp("beginTime", period.getStartTime());
		statement.setTimestamp("endTime", period.getEndTime());
		final ClobHistoricalEventComplexType castorObject = getCastorObject(event);
		final StringWriter writer = new StringWriter();
		// The XML holds only the parameter and location ids built by getCastorObject.
		CastorUtils.marshal(writer, "eventXml", castorObject, "historicalEvent", "clobHistoricalEvent.xsd");
		statement.setString("eventXml", writer.toString());
	}

	/**
	 * Copies every parameter id and location id of the event, in index order, into a new Castor
	 * object.
	 */
	private static ClobHistoricalEventComplexType getCastorObject(HistoricalEvent event) {
		final ClobHistoricalEventComplexType historicalEventComplexType = new ClobHistoricalEventComplexType();

		final int parameterCount = event.getParameterCount();
		for (int i = 0; i < parameterCount; i++) {
			historicalEventComplexType.addParameterId(event.getParameterId(i));
		}

		final int locationCount = event.getLocationCount();
		for (int i = 0; i < locationCount; i++) {
			historicalEventComplexType.addLocationId(event.getLocationId(i));
		}
		return historicalEventComplexType;
	}

	/**
	 * Walks all table rows and passes each indexed event to eventConsumer. Returns false, logging
	 * the count and the first missing row, when some row whose descriptor resolves is absent from
	 * the index and will not be returned by the next continueScan.
	 */
	public boolean forEach(final SystemActivityDescriptors descriptors, final HistoricalEvents events, final java.util.function.Consumer<HistoricalEvent> eventConsumer, final boolean verbose, final boolean fullScan) throws Exception {
		if (!tableExists) return true;
		if (verbose) log.info("Validate historical events index started");
		return dataSource.getLocal().parse("SELECT taskRunId, eventId, [localModificationTime][localAvailableTime] FROM HistoricalEvents", result -> {
			// A full scan passes Long.MAX_VALUE; otherwise the threshold is the last scan time
			// minus the local tolerance.
			final long visibilityTime = fullScan ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
			int count = 0, missingCount = 0;
			SystemActivityDescriptor firstMissingDescriptor = null;
			String firstMissingEventId = null;
			while (result.next()) {
				try {
					SystemActivityDescriptor descriptor = TableUtils.readSystemActivityDescriptor(result, descriptors, Long.MIN_VALUE);
					// Rows whose system activity cannot be resolved are neither counted nor
					// reported.
					if (descriptor == null) continue;
					String eventId = result.getString("eventId");
					HistoricalEvent event = events.get(descriptor, eventId);
					FewsSqlUtils.markLocalModificationTimeUsed(result);
					// A row absent from the index that the next continueScan will still return is
					// not counted as missing.
					if (event == null && FewsSqlUtils.isVisibleOnNextContinueScan(result, visibilityTime)) continue;
					count++;
					if (event == null) {
						missingCount++;
						if (firstMissingDescriptor == null) {
							firstMissingDescriptor = descriptor;
							firstMissingEventId = eventId;
						}
					} else eventConsumer.accept(event);
				} catch (Exception e) {
					// An error on one row is reported and the loop goes on with the next row.
					result.error(e);
				}
			}
			if (missingCount == 0) {
				if (verbose && log.isInfoEnabled()) log.info("All " + count + " historical events are available in the index");
				return true;
			} else {
				log.error("DataStore.Error: " + missingCount + " of " + count + " database historical events rows are missing in the index (first missing " + firstMissingDescriptor + ' ' + firstMissingEventId + ')');
				return false;
			}
		});
	}
}
