/*
 * Copies rows from a source database into a destination database, one channel per table filter of
 * a SynchProfile. The static replicate methods check the arguments, build an instance whose
 * channels share one UpsertExecutor and a four-thread pool, and call run. run first collects
 * pending globalRowIds for every channel in reverse order, then copies each channel's pending rows
 * in forward order, and finally raises destination sequences when both sides are embedded. Channel
 * progress callbacks share one timestamp field that limits progress logging to one line per ten
 * seconds, and closing the instance stops the pool.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.ExtendedStatement;
import nl.ixvodex.sql.derby.DerbyExtendedConnection;
import nl.ixvodex.sql.derby.DerbyExtendedDataSource;
import nl.ixvodex.sql.firebird.FirebirdExtendedConnection;
import nl.ixvodex.sql.hsqldb.HyperExtendedConnection;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DatabaseReplicator implements AutoCloseable {

	// Fields -------------------------------------------------------------------------------------

	private static final Logger log = LogManager.getLogger();
	/**
	 * Thread group for the pool's worker threads, shared by every replicator instance.
	 */
	private static final ThreadGroup THREAD_GROUP = new ThreadGroup("DatabaseReplicator");
	/**
	 * Fixed pool of four threads with an unbounded queue, handed to every channel and shut down in
	 * close.
	 */
	private final ExecutorService executorService = new ThreadPoolExecutor(
		4, 4,
		0L, TimeUnit.MILLISECONDS,
		new LinkedBlockingQueue<>(),
		ThreadUtils.createThreadFactory(THREAD_GROUP, 4, "_database-replicator-"));

	private final ExtendedDataSource srcDataSource;
	private final UpsertExecutor upsertExecutor;
	private final Channel[] channels;

	/**
	 * Time of the last progress line; starting at the year 2000 makes the first chunkFinished call
	 * log at once.
	 */
	private long lastProgressMessage = DateUtils.YEAR2000;

	// Init ---------------------------------------------------------------------------------------

	private DatabaseReplicator(final ExtendedDataSource srcDataSource, final ExtendedDataSource dstDataSource,
							   final SynchProfile synchProfile) throws SQLException {
		this.srcDataSource = srcDataSource;
		// A single UpsertExecutor wraps the destination and is shared by every channel, so all
		// writes go through it.
		upsertExecutor = new UpsertExecutor(dstDataSource, new RowIdSet(), false);

		// Channels are built from the profile through createChannel, so each one has its progress
		// listener and is initialised before run starts.
		channels = Channel.clasz.newArrayFromMapped(synchProfile, this::createChannel);
	}


	/**
	 * Creates a {@link SynchProfile}
	 *
	 * @return SynchProfile that can be used to replicate the full database
	 */
	public static SynchProfile createFullProfile() {
		// Profile whose filter factory adds one unrestricted filter per table, see
		// createFullChannelFilter.
		return new SynchProfile("replicate", "replicate", true, DatabaseReplicator::createFullChannelFilter);
	}

	private Channel createChannel(final ChannelFilter filter) throws SQLException {
		final Listeners<Channel> progressListeners = new Listeners<>();
		// Registers chunkFinished, keyed on this replicator, so chunk progress from this channel
		// reaches the shared throttled logger.
		progressListeners.add(this, this::chunkFinished);

		final RowIdSet mergeLocalRowIds = new RowIdSet();
		final RowIdsWithModifications mergeRemoteModifiedRowIds = new RowIdsWithModifications();
		final Channel channel = new Channel(srcDataSource, upsertExecutor, mergeLocalRowIds, executorService,
											true, filter,
											mergeRemoteModifiedRowIds, new Listeners<>(), new Listeners<>(), progressListeners);
		// Must be initialised before detectRowIds and copyTable use the channel.
		channel.init(null);
		return channel;
	}

	private static void createFullChannelFilter(final String table, final List<ChannelFilter> filters) {
		// The index is the current list size, so filters are numbered 0, 1, 2 in order of
		// addition; Long.MAX_VALUE turns off the age check and each -1 turns off a synchLevel
		// condition, so getSql yields plain "SELECT globalRowId FROM table".
		filters.add(new ChannelFilter(filters.size(), table, true, table, Long.MAX_VALUE, -1, -1, -1, 0));
	}

	// Replicate ----------------------------------------------------------------------------------

	private void run() throws Exception {
		final long start = System.nanoTime();

		// Replication is refused for this source up front, before any rows are read.
		if (FewsSqlUtils.is201902Database(srcDataSource))
			throw new Exception("Impossible to replicate from a 2019.02 database " + srcDataSource + " with the 2018.02");

		// detect rows to be copied by all enabled channels, in reverse order
		ObjectArrayUtils.forEachReverse(channels, this::detectRowIds);

		// copy all pending rows
		ObjectArrayUtils.forEach(channels, DatabaseReplicator::copyTable);

		// Sequence values are carried over only between two embedded databases; each call passes
		// its own increment and margin.
		if (srcDataSource.isEmbedded() && upsertExecutor.getDstDataSource().isEmbedded()) {
			copySequenceValue(srcDataSource, upsertExecutor.getDstDataSource(), "GlobalRowIdSequence", 100, 10);
			copySequenceValue(srcDataSource, upsertExecutor.getDstDataSource(), "TaskIdSequence", 1, 20);
			copySequenceValue(srcDataSource, upsertExecutor.getDstDataSource(), "TaskRunIdSequence", 1, 20);
			copySequenceValue(srcDataSource, upsertExecutor.getDstDataSource(), "ConfigRevisionSetsIdSequence", 1, 20);
		}

		// A Derby destination gets the FewsSqlPreprocessor Derby function registered after the
		// copy.
		if (upsertExecutor.getDstDataSource() instanceof DerbyExtendedDataSource) {
			upsertExecutor.getDstDataSource().execute(connection -> {
				FewsSqlPreprocessor.registerDerbyEnsureLaterFunction(((ExtendedConnection) connection));
			});
		}
		// The start time is written before the end time on the destination.
		FewsSqlUtils.updateLastDatabaseConnectionStartTime(upsertExecutor.getDstDataSource());
		FewsSqlUtils.updateLastDatabaseConnectionEndTime(upsertExecutor.getDstDataSource());

		// Totals are summed over all channels; the speed uses the time since run started, so
		// detection time is included.
		if (log.isInfoEnabled())
			log.info("Replicate finished: " + ObjectArrayUtils.sumLongs(channels, channel -> channel.getStatistics().getTotalInsertedRows()) + " rows, " +
					 ByteSize.toString(ObjectArrayUtils.sumLongs(channels, channel -> channel.getStatistics().getTotalInsertedBytes())) + " " +
					 formatSpeed(ObjectArrayUtils.sumLongs(channels, channel -> channel.getStatistics().getTotalInsertedBytes()), System.nanoTime() - start) +
					 " copied in " + DateUtils.formatDurationNanos(start));
	}

	/**
	 * Silently skips disabled filters, tables missing in the source, and tables whose embedded
	 * destination has an entryId column the source lacks.
	 */
	private void detectRowIds(final Channel channel) throws Exception {
		final ChannelFilter filter = channel.getFilter();
		if (!filter.isEnabled())
			return;
		final String table = filter.getTable();

		if (!srcDataSource.tableExists(table))
			return;

		// skip tables where the embedded destination has an entryId column that the source lacks
		final DefaultExtendedDataSource dstDataSource = upsertExecutor.getDstDataSource();
		if (dstDataSource.isEmbedded() &&
			dstDataSource.getTableMetaData(filter.getTable()).containsColumn("entryId") &&
			!srcDataSource.getTableMetaData(filter.getTable()).containsColumn("entryId"))
			return;

		// The supplier runs the filter's query on the source and returns the globalRowIds that
		// pass parseRow.
		channel.updatePendingRowIds(false, () -> {
			try {
				final RowIdSet rowIds = new RowIdSet();
				srcDataSource.executeQuery(getSql(filter),
					statement -> setQueryParameters(statement, filter),
					(ExtendedResultSet resultSet) -> resultSet
														.forEach(() -> parseRow(resultSet, filter, rowIds))
				);
				return rowIds;
			} catch (Throwable e) {
				// Lets a checked exception from the query escape the supplier unchanged.
				throw rethrow(e);
			}
		});
		// Only channels left pending after detection are logged here, and copyTable skips the
		// rest.
		if (!channel.isPending())
			return;

		if (log.isInfoEnabled())
			log.info(channel.getTargetRows() + " rows found for " + filter.getName());
	}

	/**
	 * Example: synchLevel 2, first ignored level 5, second ignored -1 and no age limit give
	 * "SELECT globalRowId FROM T WHERE synchLevel=? AND synchLevel<>?"; creationTime is selected
	 * only when parseRow needs it for the age check.
	 */
	private static String getSql(final ChannelFilter filter) {
		final StringBuilder stringBuilder = new StringBuilder("SELECT globalRowId");
		if (filter.getMaxAge() != Long.MAX_VALUE)
			stringBuilder.append(", creationTime");
		stringBuilder.append(" FROM ").append(filter.getTable());

		final List<String> conditions = new ArrayList<>();

		// Conditions are appended in the same order that setQueryParameters binds values, and that
		// order must stay in step.
		if (filter.getSynchLevel() != -1)
			conditions.add("synchLevel=?");
		if (filter.getFirstIgnoredSynchLevel() != -1)
			conditions.add("synchLevel<>?");
		if (filter.getSecondIgnoredSynchLevel() != -1)
			conditions.add("synchLevel<>?");

		if (conditions.isEmpty())
			return stringBuilder.toString();
		stringBuilder
			.append(" WHERE ")
			.append(TextUtils.join(conditions.toArray(), " AND "));
		return stringBuilder.toString();
	}

	private static void setQueryParameters(final ExtendedPreparedStatement statement,
										   final ChannelFilter filter) throws SQLException {
		// fetch size
		statement.setFetchSize(1000);

		// synch level
		int synchLevelCount = 0;
		// The counter grows only for conditions that are present, so the nth placeholder in getSql
		// gets the nth name; with only the second ignored level set, its value is bound as
		// "synchLevel".
		if (filter.getSynchLevel() != -1)
			statement.setInt(getSynchLevelParameterName(++synchLevelCount), filter.getSynchLevel());
		if (filter.getFirstIgnoredSynchLevel() != -1)
			statement.setInt(getSynchLevelParameterName(++synchLevelCount), filter.getFirstIgnoredSynchLevel());
		if (filter.getSecondIgnoredSynchLevel() != -1)
			statement.setInt(getSynchLevelParameterName(++synchLevelCount), filter.getSecondIgnoredSynchLevel());
	}

	// the n-th synchLevel placeholder is named synchLevel, synchLevel_2, synchLevel_3…
	private static String getSynchLevelParameterName(final int occurrence) {
		// Example: occurrence 1 gives "synchLevel", occurrence 3 gives "synchLevel_3".
		return occurrence == 1 ? "synchLevel" : "synchLevel_" + occurrence;
	}

	private static void parseRow(final ExtendedResultSet resultSet, final ChannelFilter filter,
								 final RowIdSet rowIds) throws SQLException {
		// skip rows older than the maximum age
		if (filter.getMaxAge() != Long.MAX_VALUE) {
			// Only read when getSql added creationTime to the select list.
			final long creationTime = resultSet.getTimeStampAsMillis("creationTime");
			// The cutoff is relative to the transaction start time; with a maxAge of one day, rows
			// created more than a day before that start are skipped.
			if (creationTime < resultSet.getStatement().getConnection().getTransactionStartTime() - filter.getMaxAge()) {
				// A skipped row does not read globalRowId, so the column is marked as used by
				// hand.
				resultSet.markColumnUsed("globalRowId");
				return;
			}
		}

		final long globalRowId = resultSet.getLong("globalRowId");
		rowIds.add(globalRowId);
	}

	/**
	 * Channels without pending rows, such as those skipped in detectRowIds, are not copied.
	 */
	private static void copyTable(final Channel channel) throws Exception {
		if (!channel.isPending())
			return;

		final long start = System.nanoTime();

		if (log.isInfoEnabled())
			log.info("Start copying " + channel.getTargetRows() + " rows for " + channel.getFilter());
		channel.copyPendingRows(false);

		if (log.isInfoEnabled())
			log.info(channel.getFilter().getName() +
					 ": Copied " +
					 channel.getStatistics().getTotalInsertedRows() + " rows " +
					 DateUtils.formatDurationNanos(start) + " " + ByteSize.toString(channel.getStatistics().getTotalInsertedBytes()) +
					 " " + formatSpeed(channel.getStatistics().getTotalInsertedBytes(), System.nanoTime() - start));
	}

	/**
	 * Called after each chunk of any channel; the shared timestamp means at most one progress line
	 * per ten seconds across all channels.
	 */
	private void chunkFinished(final Channel channel) {
		final long now = System.currentTimeMillis();
		if (now - lastProgressMessage < 10000L)
			return;
		// Updated before the log-level check, so the interval applies even when info logging is
		// off.
		lastProgressMessage = now;

		if (!log.isInfoEnabled())
			return;
		// Example: 250 of 1000 rows done gives 25; integer division rounds down.
		final long percentage = channel.getProgressRows() * 100L / channel.getTargetRows();
		log.info("Progress: table " + channel.getFilter().getName() + " " + percentage + "%");
	}

	private static String formatSpeed(final long bytes, final long nanos) {
		// Bytes per second, multiplied before dividing to keep precision: 500,000,000 bytes in
		// 2,000,000,000 ns gives 250,000,000 bytes/s.
		return ByteSize.toString(bytes * 1000L * 1000L * 1000L / nanos) + "/s";
	}

	private static void copySequenceValue(final ExtendedDataSource srcDataSource, final ExtendedDataSource dstDataSource,
										  final String sequenceName, final int increment, final int marginSize) throws SQLException {
		// Reading the source's next value also advances the source sequence by one step.
		final long nextValue = srcDataSource.getLong("SELECT NEXT VALUE FOR " + sequenceName);
		dstDataSource.execute(connection -> ensureMinimalSequenceValue(((ExtendedConnection) connection), sequenceName, nextValue, increment, marginSize));
	}

	// Static -------------------------------------------------------------------------------------

	public static void replicate(final ExtendedDataSource srcDataSource, final ExtendedDataSource dstDataSource) throws Exception {
		replicate(srcDataSource, dstDataSource, createFullProfile());
	}

	public static void replicate(final ExtendedDataSource srcDataSource, final ExtendedDataSource dstDataSource,
								 final SynchProfile synchProfile) throws Exception {
		// The destination must be a DefaultExtendedDataSource without a table-modification-times
		// plugin; any other type fails on the cast.
		if (((DefaultExtendedDataSource) dstDataSource).getTableModificationTimes() != null)
			throw new IllegalArgumentException("dst data source should not have a table modification times plugin");

		// Source and destination must be different objects.
		Arguments.require.notSame(srcDataSource, dstDataSource);
		// try-with-resources makes sure the pool is stopped even when run throws.
		try (final DatabaseReplicator replicator = new DatabaseReplicator(srcDataSource, dstDataSource, synchProfile)) {
			replicator.run();
		}
	}

	@Override
	public void close() {
		// shutdownNow interrupts running workers and drops queued tasks, then close waits for the
		// workers to end.
		executorService.shutdownNow();
		ThreadUtils.awaitTermination(executorService, 10, TimeUnit.DAYS);
	}

	// Utility methods ----------------------------------------------------------------------------

	private static void ensureMinimalSequenceValue(final ExtendedConnection connection,
												   final String sequenceName, final long minimalValue,
        	                                       final int increment, final int marginSize) throws SQLException {
		// The sequence update is chosen by destination connection type; any other database gets
		// UnsupportedOperationException.
		if (connection instanceof DerbyExtendedConnection)
			ensureMinimalSequenceValueDerby((DerbyExtendedConnection) connection, sequenceName, minimalValue, increment, marginSize);
		else if (connection instanceof HyperExtendedConnection)
			ensureMinimalSequenceValueHyper((HyperExtendedConnection) connection, sequenceName, minimalValue, increment, marginSize);
		else if (connection instanceof FirebirdExtendedConnection)
			ensureMinimalSequenceValueFirebird((FirebirdExtendedConnection) connection, sequenceName, minimalValue, increment, marginSize);
		else
			throw new UnsupportedOperationException();
	}

	private static void ensureMinimalSequenceValueDerby(final DerbyExtendedConnection connection,
														final String sequenceName, final long minimalValue,
														final int increment, final int marginSize) throws SQLException {
		// Reading the next value advances the destination sequence, and it is changed only when
		// that value is below minimalValue.
		final long currentValue = connection.getLong("SELECT NEXT VALUE FOR " + sequenceName);
		if (currentValue >= minimalValue)
			return;

		// find next value above minimalValue for the given increment
		final long nextValue = currentValue + ((minimalValue - currentValue) / increment * increment + increment);

		// The sequence is dropped and created again so that it starts at nextValue.
		connection.commit("DROP SEQUENCE " + sequenceName + " RESTRICT");
		connection.commit("CREATE SEQUENCE " + sequenceName + " AS BIGINT START WITH " + nextValue + " INCREMENT BY " + increment);

		// Checked only when assertions are enabled.
		assert connection.getLong("SELECT NEXT VALUE FOR " + sequenceName) >= minimalValue;
	}

	private static void ensureMinimalSequenceValueFirebird(final FirebirdExtendedConnection connection,
														   final String sequenceName, final long minimalValue,
														   final int increment, final int marginSize) throws SQLException {
		final long currentValue = connection.getLong("SELECT NEXT VALUE FOR " + sequenceName);
		if (currentValue >= minimalValue)
			return;

		// find next value above minimalValue for the given increment
		final long nextValue = currentValue + ((minimalValue - currentValue) / increment * increment + increment);

		// The generator is set straight to nextValue in one committed statement.
		connection.commit("SET GENERATOR " + sequenceName + " TO " + nextValue);
	}

	private static void ensureMinimalSequenceValueHyper(final HyperExtendedConnection connection,
														final String sequenceName,
														final long minimalValue,
														final int increment, final int marginSize) throws SQLException {
		try (ExtendedStatement stmt = connection.createStatement()) {
			// No current value is read here, so the sequence restarts at minimalValue whatever it
			// held before.
			stmt.execute("ALTER SEQUENCE " + sequenceName + " RESTART WITH " + minimalValue);
			connection.commit();
		}
	}

	// rethrows a checked exception from a lambda that cannot declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original throwable propagates as is; the
		// RuntimeException return type lets callers write "throw rethrow(e)".
		throw (T) thrown;
	}

}
