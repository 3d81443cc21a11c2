/*
 * Reads and writes the WaterCoach table, which holds a game row keyed by singleRowKey 0 with its
 * scenario id, script id and virtual time. getGame, updateVirtualTime and updateWaterCoachTable
 * each exist twice. One set works on the nl.ixvodex.sql data source with named parameters and
 * helper commits, the other on the nl.ixvodex.util.sql layer with positional parameters. A row
 * with a missing id reads back as Game.NONE. updateWaterCoachTable updates the row first and
 * inserts it only when the update changed nothing.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.utils;

import java.sql.SQLException;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.gui.plugin.watercoach.system.Game;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class WaterCoachTableUtils {
	private static final Logger log = LogManager.getLogger();

	private WaterCoachTableUtils() {
	}

	public static Game getGame(final ExtendedDataSource dataSource) throws Exception {
		// Game.NONE is passed as the fallback result alongside the row parser.
		return dataSource.parseSingleRow("SELECT scenarioId, scriptId, virtualTime FROM WaterCoach", resultSet -> getGame(resultSet), Game.NONE);
	}

	public static void updateVirtualTime(ExtendedDataSource dataSource, final long virtualTime) throws Exception {
		// Only an existing row is changed, since nothing is inserted here, so
		// updateWaterCoachTable must have written the row first for the time to be stored.
		dataSource.execute("UPDATE WaterCoach SET virtualTime=? WHERE singleRowKey = 0", ps -> {
			ps.setTimestamp("virtualTime", virtualTime);
			FewsSqlUtils.commitUpdate(ps);
		});

	}

	private static Game getGame(final ExtendedResultSet rs) throws Exception {
		final String scenarioId = TextUtils.trimToNull(rs.getString("scenarioId"));
		// An id that trimToNull reduces to null counts as no game, so such a row yields Game.NONE
		// instead of a partly filled Game.
		if (scenarioId == null) {
			return Game.NONE;
		}

		final String scriptId = TextUtils.trimToNull(rs.getString("scriptId"));
		if (scriptId == null) {
			return Game.NONE;
		}

		rs.getTimeStampAsMillis("virtualTime");

		return new Game.Builder()
				.setScenarioId(scenarioId)
				.setScriptId(scriptId)
				.setVirtualTime(rs.getTimeStampAsMillis("virtualTime"))
				.build();
	}

	public static void updateWaterCoachTable(final ExtendedDataSource dataSource, Game game) throws SQLException {
		dataSource.upsert("UPDATE WaterCoach SET scenarioId=?, scriptId=?, virtualTime=? WHERE singleRowKey = 0",
				ps -> {
					setWaterCoachTableFields(ps, game);
					// The returned flag tells upsert whether the update hit the row; the INSERT
					// with singleRowKey 0 is the alternative for when it did not.
					boolean updated = FewsSqlUtils.tryCommitExecuteUpdate(ps);
					return updated;
				},
				"INSERT INTO WaterCoach (singleRowKey , scenarioId, scriptId,  virtualTime)",
				ps -> {
					ps.setInt("singleRowKey", 0);
					setWaterCoachTableFields(ps, game);
					FewsSqlUtils.commitInsert(ps);
				});
	}

	public static int emptyWaterCoachTable(final ExtendedDataSource dataSource) throws Exception {
		// Returns the number of deleted rows, which is 0 when the table holds no game row.
		return dataSource.tryExecute("DELETE FROM WaterCoach WHERE singleRowKey = 0",
				(final ExtendedConnection connection, final ExtendedPreparedStatement ps) -> {
					final int rowCount = ps.executeUpdate();
					FewsSqlUtils.commit(ps);
					return rowCount;
				});
	}

	/**
	 * getGame on a data source of the explorer's nl.ixvodex.util.sql layer, with the same query.
	 */
	public static Game getGame(final nl.ixvodex.util.sql.ExtendedDataSource dataSource) throws SQLException {
		try (nl.ixvodex.util.sql.ExtendedConnection connection = dataSource.getConnection();
			 nl.ixvodex.util.sql.ExtendedPreparedStatement ps = connection.prepareStatement("SELECT scenarioId, scriptId, virtualTime FROM WaterCoach");
			 nl.ixvodex.util.sql.ExtendedResultSet rs = ps.executeQuery()) {
			// An empty table gives Game.NONE, as does a row whose scenario or script id trimToNull
			// reduces to null.
			if (!rs.next()) {
				return Game.NONE;
			}
			final String scenarioId = TextUtils.trimToNull(rs.getString("scenarioId"));
			final String scriptId = TextUtils.trimToNull(rs.getString("scriptId"));
			if (scenarioId == null || scriptId == null) {
				return Game.NONE;
			}
			return new Game.Builder()
					.setScenarioId(scenarioId)
					.setScriptId(scriptId)
					.setVirtualTime(rs.getTimeStampAsMillis("virtualTime"))
					.build();
		}
	}

	/**
	 * updateVirtualTime on a data source of the explorer's nl.ixvodex.util.sql layer.
	 */
	public static void updateVirtualTime(final nl.ixvodex.util.sql.ExtendedDataSource dataSource, final long virtualTime) throws SQLException {
		try (nl.ixvodex.util.sql.ExtendedConnection connection = dataSource.getConnection();
			 nl.ixvodex.util.sql.ExtendedPreparedStatement ps = connection.prepareStatement("UPDATE WaterCoach SET virtualTime=? WHERE singleRowKey = 0")) {
			// The timestamp is built from epoch milliseconds, and a table without the row is left
			// unchanged because nothing is inserted.
			ps.setTimestamp(1, new java.sql.Timestamp(virtualTime));
			ps.executeUpdate();
		}
	}

	/**
	 * updateWaterCoachTable on a data source of the explorer's nl.ixvodex.util.sql layer: the row
	 * is updated, and inserted when there is none.
	 */
	public static void updateWaterCoachTable(final nl.ixvodex.util.sql.ExtendedDataSource dataSource, Game game) throws SQLException {
		try (nl.ixvodex.util.sql.ExtendedConnection connection = dataSource.getConnection()) {
			try (nl.ixvodex.util.sql.ExtendedPreparedStatement ps = connection.prepareStatement("UPDATE WaterCoach SET scenarioId=?, scriptId=?, virtualTime=? WHERE singleRowKey = 0")) {
				ps.setString(1, game.getScenarioId());
				ps.setString(2, game.getScriptId());
				ps.setTimestamp(3, new java.sql.Timestamp(game.getVirtualTime()));
				// A positive update count means the game row existed and has been rewritten;
				// otherwise the INSERT below creates it with singleRowKey 0.
				if (ps.executeUpdate() > 0) return;
			}
			try (nl.ixvodex.util.sql.ExtendedPreparedStatement ps = connection.prepareStatement("INSERT INTO WaterCoach (singleRowKey , scenarioId, scriptId,  virtualTime) VALUES (?, ?, ?, ?)")) {
				// Parameter positions follow the column list: key, scenario id, script id, virtual
				// time.
				ps.setInt(1, 0);
				ps.setString(2, game.getScenarioId());
				ps.setString(3, game.getScriptId());
				ps.setTimestamp(4, new java.sql.Timestamp(game.getVirtualTime()));
				ps.executeUpdate();
			}
		}
	}

	/**
	 * Binds the three game columns by name, so the update and the insert of the upsert write
	 * identical values.
	 */
	private static void setWaterCoachTableFields(final ExtendedPreparedStatement ps, final Game game) throws SQLException {
		ps.setString("scenarioId", game.getScenarioId());
		ps.setString("scriptId", game.getScriptId());
		ps.setTimestamp("virtualTime", game.getVirtualTime());
	}
}
