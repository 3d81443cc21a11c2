/*
 * Copies rows from one data source into another through one channel per table filter of a sync
 * profile. When both databases are embedded, it then advances several destination sequences to at
 * least the source's next values. The static replicate methods create an instance, run it and
 * close it, and closing shuts down the four-thread pool that all channels share. run first
 * collects the row ids to copy for each channel, walking the channels in reverse, then copies the
 * pending channels in forward order and logs totals. Progress callbacks from the channels share
 * lastProgressMessage, which limits progress logging to one message per 10 seconds.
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
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.ExtendedStatement;
import nl.ixvodex.sql.derby.DerbyExtendedConnection;
import nl.ixvodex.sql.firebird.FirebirdExtendedConnection;
import nl.ixvodex.sql.hsqldb.HyperExtendedConnection;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;

import org.apache.log4j.Logger;

public final class DatabaseReplicator implements AutoCloseable {
	private static final Logger log = Logger.getLogger(DatabaseReplicator.class);
	private static final ThreadGroup THREAD_GROUP = new ThreadGroup("DatabaseReplicator");

	/**
	 * Core and maximum size are both 4, so the zero keep-alive has no effect, and the unbounded
	 * queue holds any extra tasks instead of rejecting them. The same pool is handed to every
	 * channel.
	 */
	private final ExecutorService executorService = new ThreadPoolExecutor(
			4,
			4,
			0, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<>(),
			ThreadUtils.createThreadFactory(THREAD_GROUP, 4, "_database-replicator-"));

	private final ExtendedDataSource srcDataSource;
	private final UpsertExecutor upsertExecutor;
	private final Channel[] channels;

	/**
	 * Starting at the year 2000 makes the first chunkFinished call log at once, because now minus
	 * this value is far above 10,000 ms.
	 */
	private long lastProgressMessage = DateUtils.YEAR2000;

	private DatabaseReplicator(ExtendedDataSource srcDataSource, ExtendedDataSource dstDataSource, SynchProfile profile) throws SQLException {
		this.srcDataSource = srcDataSource;
		// A single upsert executor for the destination is shared by every channel, while each
		// channel gets its own RowIdSet.
		upsertExecutor = new UpsertExecutor(dstDataSource, new RowIdSet(), false);
		channels = Channel.clasz.newArrayFromMapped(profile, this::createChannel);
	}

	private Channel createChannel(ChannelFilter filter) throws SQLException {
		Listeners listeners = new Listeners();
		// Only the last listener set receives chunkFinished; the two other sets passed below are
		// empty.
		listeners.add(this, c -> chunkFinished((Channel) c));
		Channel channel = new Channel(
				srcDataSource,
				upsertExecutor,
				new RowIdSet(),
				executorService,
				true,
				filter,
				new Listeners(),
				new Listeners(),
				listeners);
		channel.init(null);
		return channel;
	}

	public static SynchProfile createFullProfile() {
		return new SynchProfile("replicate", "replicate", true, (n, f) -> createFullChannelFilter(n, f));
	}

	private static void createFullChannelFilter(String table, List<ChannelFilter> list) {
		// The index is list.size(), so filters are numbered 0, 1, 2 in the order they are added.
		// maxAge Long.MAX_VALUE and the -1 synch levels turn off every optional part of getSql, so
		// a table T is read with just "SELECT globalRowId FROM T".
		list.add(new ChannelFilter(list.size(), table, true, table, Long.MAX_VALUE, -1, -1, -1, 0));
	}

	private void run() throws Exception {
		long startTime = System.nanoTime();

		// Detection runs over the channels in reverse order and copying in forward order. Each
		// copy starts only after all detection is done.
		ObjectArrayUtils.forEachReverse(channels, this::detectRowIds);
		ObjectArrayUtils.forEach(channels, DatabaseReplicator::copyTable);

		if (srcDataSource.isEmbedded() && upsertExecutor.getDstDataSource().isEmbedded()) {
			// The value read from each source sequence is passed as the minimum the destination
			// sequence must reach, along with the increment given here.
			copySequenceValue(srcDataSource, upsertExecutor.getDstDataSource(), "GlobalRowIdSequence", 100, 10);
			copySequenceValue(srcDataSource, upsertExecutor.getDstDataSource(), "TaskIdSequence", 1, 20);
			copySequenceValue(srcDataSource, upsertExecutor.getDstDataSource(), "TaskRunIdSequence", 1, 20);
			copySequenceValue(srcDataSource, upsertExecutor.getDstDataSource(), "ConfigRevisionSetsIdSequence", 1, 20);
			copySequenceValue(srcDataSource, upsertExecutor.getDstDataSource(), "SystemStatusDigestsIdSequence", 1, 20);
		}

		if (log.isInfoEnabled()) {
			// The byte total is summed twice, once for the size text and once for the speed.
			log.info("Replicate finished: " + ObjectArrayUtils.sumLongs(channels, c -> c.getStatistics().getTotalInsertedRows()) + " rows, " +
					(ByteSize.toString(ObjectArrayUtils.sumLongs(channels, c -> c.getStatistics().getTotalInsertedBytes()))) + ' ' +
					formatSpeed(ObjectArrayUtils.sumLongs(channels, c -> c.getStatistics().getTotalInsertedBytes()), System.nanoTime() - startTime) + " copied in " +
					DateUtils.formatDurationNanos(startTime));
		}
	}


	private void detectRowIds(Channel channel) throws Exception {
		ChannelFilter filter = channel.getFilter();
		if (!filter.isEnabled())
			return;

		String table = filter.getTable();
		if (!srcDataSource.tableExists(table))
			return;

		// The supplier builds a fresh id set from the filtered query, and parseRow may drop rows
		// that are too old.
		channel.updatePendingRowIds(false, () -> {
			RowIdSet set = new RowIdSet();
			srcDataSource.executeQuery(getSql(filter), s -> setQueryParameters((ExtendedPreparedStatement)s, filter),
					rs -> ((ExtendedResultSet)rs).forEach(() -> parseRow((ExtendedResultSet)rs, filter, set)));
			return set;
		});
		// A channel with nothing pending is not logged.
		if (!channel.isPending())
			return;

		if (log.isInfoEnabled())
			log.info(channel.getTargetRows() + " rows found for " + filter.getName());
	}

	/**
	 * Example: maxAge of one day, synchLevel 3 and first ignored level 5 on table T give "SELECT
	 * globalRowId, creationTime FROM T WHERE synchLevel=? AND synchLevel<>?".
	 */
	private static String getSql(ChannelFilter filter) {
		StringBuilder builder = new StringBuilder("SELECT globalRowId");
		if (filter.getMaxAge() != Long.MAX_VALUE)
			builder.append(", creationTime");
		builder.append(" FROM ");
		builder.append(filter.getTable());
		List<String> conditions = new ArrayList<>();
		if (filter.getSynchLevel() != -1)
			conditions.add("synchLevel=?");
		if (filter.getFirstIgnoredSynchLevel() != -1)
			conditions.add("synchLevel<>?");
		if (filter.getSecondIgnoredSynchLevel() != -1)
			conditions.add("synchLevel<>?");
		if (conditions.isEmpty())
			return builder.toString();
		builder.append(" WHERE ");
		builder.append(TextUtils.join(conditions.toArray(), " AND "));
		return builder.toString();
	}

	private static void setQueryParameters(ExtendedPreparedStatement statement, ChannelFilter filter) throws SQLException {
		int index = 0;
		// Parameters are set by name, in the same order getSql appends its conditions. index grows
		// only when a condition is present, so the names stay in step. With only both ignored
		// levels set, they bind to synchLevel and synchLevel_2.
		if (filter.getSynchLevel() != -1)
			statement.setInt(synchLevelParameter(index++), filter.getSynchLevel());
		if (filter.getFirstIgnoredSynchLevel() != -1)
			statement.setInt(synchLevelParameter(index++), filter.getFirstIgnoredSynchLevel());
		if (filter.getSecondIgnoredSynchLevel() != -1)
			statement.setInt(synchLevelParameter(index), filter.getSecondIgnoredSynchLevel());
	}

	private static String synchLevelParameter(int index) {
		// Index 0 gives "synchLevel", 1 gives "synchLevel_2" and 2 gives "synchLevel_3".
		return index == 0 ? "synchLevel" : "synchLevel_" + (index + 1);
	}

	private static void parseRow(ExtendedResultSet rs, ChannelFilter filter, RowIdSet set) throws SQLException {
		if (filter.getMaxAge() != Long.MAX_VALUE) {
			// Rows are skipped when they were created before the transaction start minus maxAge.
			// With a start of 1,000,000 ms and a maxAge of 100,000, a creationTime below 900,000
			// is dropped.
			if (rs.getTimeStampAsMillis("creationTime") < rs.getStatement().getConnection().getTransactionStartTime() - filter.getMaxAge()) {
				// The unread id column is still marked used before the row is skipped.
				rs.markColumnUsed("globalRowId");
				return;
			}
		}
		set.add(rs.getLong("globalRowId"));
	}

	private static void copyTable(Channel channel) throws Exception {
		// Channels that are not pending are skipped without any log output.
		if (!channel.isPending())
			return;

		long startTime = System.nanoTime();
		if (log.isInfoEnabled())
			log.info("Start copying " + channel.getTargetRows() + " rows for " + channel.getFilter());

		channel.copyPendingRows(false);

		if (log.isInfoEnabled())
			log.info(channel.getFilter().getName() + ": Copied " + channel.getStatistics().getTotalInsertedRows() + " rows " +
					DateUtils.formatDurationNanos(startTime)+ ' ' + ByteSize.toString(channel.getStatistics().getTotalInsertedBytes()) + ' ' +
					formatSpeed(channel.getStatistics().getTotalInsertedBytes(), System.nanoTime() - startTime));
	}

	private void chunkFinished(Channel channel) {
		long now = System.currentTimeMillis();
		// The 10-second throttle is shared across all channels, so a message for one table can
		// suppress another table's message.
		if (now - lastProgressMessage < 10000)
			return;
		lastProgressMessage = now;
		if (!log.isInfoEnabled())
			return;
		// Integer percentage: 2,500 of 10,000 rows gives 25.
		long percent = (channel.getProgressRows() * 100L) / channel.getTargetRows();
		log.info("Progress: table " + channel.getFilter().getName() + ' ' + percent + '%');
	}

	private static String formatSpeed(long bytes, long nanos) {
		// Bytes per second is bytes times 1e9 divided by nanos. For example, 50,000,000 bytes in
		// 2,000,000,000 ns gives 25,000,000 bytes per second.
		return ByteSize.toString(bytes * 1000L * 1000L * 1000L / nanos) + "/s";
	}

	private static void copySequenceValue(ExtendedDataSource src, ExtendedDataSource dst, String name, int incrementBy, int cache) throws SQLException {
		// Reading NEXT VALUE also uses up one value of the source sequence.
		long value = src.getLong("SELECT NEXT VALUE FOR " + name);
		dst.execute(c -> ensureMinimalSequenceValue(((ExtendedConnection)c), name, value, incrementBy, cache));
	}

	public static  void replicate(ExtendedDataSource src, ExtendedDataSource dst) throws Exception {
		DatabaseReplicator.replicate(src, dst, createFullProfile());
	}

	public static void replicate(ExtendedDataSource src, ExtendedDataSource dst, SynchProfile profile) throws Exception {
		// Source and destination must be different objects.
		Arguments.require.notSame(src, dst);
		// try-with-resources closes the pool even when run throws.
		try (DatabaseReplicator replicator = new DatabaseReplicator(src, dst, profile)) {
			replicator.run();
		}
	}

	@Override public void close() {
		// shutdownNow interrupts running tasks and drops queued ones, then the wait for
		// termination allows up to 10 days.
		executorService.shutdownNow();
		ThreadUtils.awaitTermination(executorService, 10, TimeUnit.DAYS);
	}

	private static void ensureMinimalSequenceValue(ExtendedConnection connection, String name, long value, int incrementBy, int cache) throws SQLException {
		// Any other connection type throws UnsupportedOperationException.
		if (connection instanceof DerbyExtendedConnection)
			ensureMinimalSequenceValueDerby(((DerbyExtendedConnection)connection), name, value, incrementBy, cache);
		else if (connection instanceof HyperExtendedConnection)
			ensureMinimalSequenceValueHyper(((HyperExtendedConnection)connection), name, value, incrementBy, cache);
		else if (connection instanceof FirebirdExtendedConnection)
			ensureMinimalSequenceValueFirebird(((FirebirdExtendedConnection)connection), name, value, incrementBy, cache);
		else
			throw new UnsupportedOperationException();
	}

	// the sequence is dropped and recreated with a start value rounded up past min
	private static void ensureMinimalSequenceValueDerby(DerbyExtendedConnection connection, String name, long min, int incrementBy, int cacheSize) throws SQLException {
		// This probe consumes a destination value, and when it already reaches min nothing else
		// changes.
		long nextValue = connection.getLong("SELECT NEXT VALUE FOR " + name);
		if (nextValue >= min)
			return;
		// The new start stays congruent to nextValue modulo incrementBy and lands strictly above
		// min. With next 5, min 250 and increment 100, it is 5 + (245/100*100 + 100) = 305; with
		// increment 1 and min 20, it is 5 + 16 = 21.
		long startValue = nextValue + ((min - nextValue) / incrementBy * incrementBy + incrementBy);
		connection.commit("DROP SEQUENCE " + name + " RESTRICT");
		connection.commit("CREATE SEQUENCE " + name + " AS BIGINT START WITH " + startValue + " INCREMENT BY " + incrementBy);
		// This check runs only with assertions enabled, and it consumes the first value of the new
		// sequence.
		assert connection.getLong("SELECT NEXT VALUE FOR " + name) >= min;
	}

	private static void ensureMinimalSequenceValueFirebird(FirebirdExtendedConnection connection, String name, long min, int incrementBy, int cacheSize) throws SQLException {
		long nextValue = connection.getLong("SELECT NEXT VALUE FOR " + name);
		if (nextValue >= min)
			return;
		// Same rounding as for Derby, but Firebird sets the existing generator in place instead of
		// recreating it.
		long startValue = nextValue + ((min - nextValue) / incrementBy * incrementBy + incrementBy);
		connection.commit("SET GENERATOR " + name + " TO " + startValue);
	}

	private static void ensureMinimalSequenceValueHyper(HyperExtendedConnection connection, String name, long min, int incrementBy, int cacheSize) throws SQLException {
		// The check itself takes one value from the sequence.
		long nextValue = connection.getLong("SELECT NEXT VALUE FOR " + name);
		if (nextValue >= min)
			return;
		try (ExtendedStatement statement = connection.createStatement()) {
			// HSQLDB is restarted at exactly min, only when its current value is below min.
			statement.execute("ALTER SEQUENCE " + name + " RESTART WITH " + min);
			connection.commit();
		}
	}
}
