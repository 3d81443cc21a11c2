/*
 * Writes the single row of the DatabaseSchemaInfo table, which is always addressed by singleRowKey
 * 0 and holds a maintenance flag stored as 1 or 0 plus two timestamps. Every writer first consults
 * FewsSqlPreprocessor and throws IllegalStateException when touching modification times is
 * disabled, so callers must not use these methods in that mode. The full update goes through the
 * data source's upsert with an UPDATE and an INSERT that share one parameter binder. The
 * single-column updates run only an UPDATE, so they change nothing if the row is absent.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;

import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.function.Consumer;

/**
 * This consist of 1 row, which contains some information about the database state (maintenanceRunning, schemModificationTime, globalRowIdRegenrationTime).
 */
public final class DatabaseSchemaInfoTable {
	private final ExtendedDataSource dataSource;

	public DatabaseSchemaInfoTable(final ExtendedDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Binds the four named parameters used by both upsert statements; the key is fixed at 0, and
	 * the boolean becomes 1 or 0 so the column holds an integer.
	 */
	private static void setParameters(final ExtendedPreparedStatement ps, final boolean maintenanceRunning,
									  final long schemaModificationTime, final long globalRowIdRegenerationTime) throws SQLException {
		ps.setInt("singleRowKey", 0);
		ps.setInt("maintenanceRunning", maintenanceRunning ? 1 : 0);
		ps.setTimestamp("schemaModificationTime", schemaModificationTime);
		ps.setTimestamp("globalRowIdRegenerationTime", globalRowIdRegenerationTime);
	}

	/**
	 * Convenience form for callers without an instance; each call builds a new wrapper around
	 * dataSource, so no state is kept between calls.
	 */
	public static void update(final boolean maintenanceRunning, final long schemaModificationTime,
							  final long globalRowIdRegenerationTime, final ExtendedDataSource dataSource) throws SQLException {
		new DatabaseSchemaInfoTable(dataSource).update(maintenanceRunning, schemaModificationTime, globalRowIdRegenerationTime);
	}

	public static void updateSchemaModificationTime(final ExtendedDataSource dataSource) throws SQLException {
		new DatabaseSchemaInfoTable(dataSource).updateSchemaModificationTime();
	}

	/** maintenanceRunning=true means maintenance is running.
	 * maintenanceRunning=false means normal running mode. */
	public void update(final boolean maintenanceRunning, final long schemaModificationTime,
					   final long globalRowIdRegenerationTime) throws SQLException {
		// Same guard as in every writer below: with table modification times disabled, the write
		// is rejected before any SQL runs.
		if(FewsSqlPreprocessor.isDisableTouchTableModificationTimes())
			throw new IllegalStateException();
		// The update callback hands tryCommitExecuteUpdate's result back to upsert, while the
		// insert callback binds the same values, so either path stores identical data under key 0.
		dataSource.upsert(
				"UPDATE DatabaseSchemaInfo SET maintenanceRunning=?, schemaModificationTime=?, globalRowIdRegenerationTime=? WHERE singleRowKey=?",
				o -> {
					ExtendedPreparedStatement ps = o;
					setParameters(ps, maintenanceRunning, schemaModificationTime, globalRowIdRegenerationTime);
					return FewsSqlUtils.tryCommitExecuteUpdate(ps);
				},
				"INSERT INTO DatabaseSchemaInfo(singleRowKey, maintenanceRunning, schemaModificationTime, "
						+ "globalRowIdRegenerationTime)",
				o -> {
					ExtendedPreparedStatement ps = o;
					setParameters(ps, maintenanceRunning, schemaModificationTime, globalRowIdRegenerationTime);
					FewsSqlUtils.commitInsert(ps);
				});
	}

	/** maintenanceRunning=true means maintenance is running.
	 * maintenanceRunning=false means normal running mode. */
	public void update(final boolean maintenanceRunning) throws SQLException {
		if(FewsSqlPreprocessor.isDisableTouchTableModificationTimes())
			throw new IllegalStateException();
		// Only the flag changes; both timestamps keep their stored values.
		dataSource.execute("UPDATE DatabaseSchemaInfo SET maintenanceRunning=? WHERE singleRowKey=?",
				(Consumer) o -> {
					ExtendedPreparedStatement ps = (ExtendedPreparedStatement) o;
					ps.setInt("maintenanceRunning", maintenanceRunning ? 1 : 0);
					ps.setInt("singleRowKey", 0);
					FewsSqlUtils.tryCommitExecuteUpdate(ps);
				});
	}

	public void updateSchemaModificationTime() throws SQLException {
		if(FewsSqlPreprocessor.isDisableTouchTableModificationTimes())
			throw new IllegalStateException();
		dataSource.execute("UPDATE DatabaseSchemaInfo SET schemaModificationTime =? WHERE singleRowKey=?",
				(Consumer) o -> {
					ExtendedPreparedStatement ps = (ExtendedPreparedStatement) o;
					// The timestamp comes from dataSource.getCurrentServerTime() rather than from
					// a caller argument, so the stored value follows the server's clock.
					ps.setTimestamp("schemaModificationTime", dataSource.getCurrentServerTime());
					ps.setInt("singleRowKey", 0);
					FewsSqlUtils.tryCommitExecuteUpdate(ps);
				});
	}

	public void updateGlobalRowRegenerationTime(final long globalRowIdRegenerationTime) throws SQLException {
		if(FewsSqlPreprocessor.isDisableTouchTableModificationTimes())
			throw new IllegalStateException();
		dataSource
				.execute("UPDATE DatabaseSchemaInfo SET globalRowIdRegenerationTime =? WHERE singleRowKey=?",
						(Consumer) o -> {
							ExtendedPreparedStatement ps = (ExtendedPreparedStatement) o;
							ps.setTimestamp("globalRowIdRegenerationTime", globalRowIdRegenerationTime);
							ps.setInt("singleRowKey", 0);
							FewsSqlUtils.tryCommitExecuteUpdate(ps);
						});
	}
}
