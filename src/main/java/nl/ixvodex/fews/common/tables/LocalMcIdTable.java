/*
 * Reads, checks and caches the one local MC id, held in the LocalMcId row whose singleRowKey is 0.
 * getMcId returns the cached id when set, otherwise queries that row, caches what it finds and
 * validates it; validation also runs on every cached return. setMcIdForUnitTest writes a new id
 * into the row and updates the cache.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.ExtendedStatement;
import nl.ixvodex.util.Arguments;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LocalMcIdTable {
	private static final Logger log = LogManager.getLogger();

	private final ExtendedDataSource dataSource;
	/**
	 * Cached id; stays null until a row has been read or an id has been set.
	 */
	private String mcId;

	public LocalMcIdTable(final ExtendedDataSource dataSource) {
		this.dataSource = dataSource;
		this.mcId = null;
	}

	public boolean validateMcId(final String trimmed) {
		// max 30 characters
		// only a-zA-Z0-9_\\- the first letter a-zA-Z

		final int length = trimmed.length();
		// Too long an id throws rather than returning false, so callers see a length error apart
		// from a pattern mismatch.
		if (length > 30) {
			throw new IllegalStateException(String.format("Invalid mcId %s, exceeded maximum length expected <=30, was %d", trimmed, length));
		}

		// check first character
		char c = trimmed.charAt(0);
		if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
			return false;
		}

		for (int i = 1; i < length; i++) {
			c = trimmed.charAt(i);
			// For example "Mc_1-a" passes every check, while "1Mc" fails at the first character
			// and "Mc.1" at the dot.
			if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || (c == '_') || c == '-')) {
				return false;
			}
		}
		return true;
	}

	public static String getMcId(final ExtendedDataSource dataSource) throws SQLException {
		return new LocalMcIdTable(dataSource).getMcId();
	}

	public String getMcId() throws SQLException {
		if (mcId != null) {
			if (!validateMcId(mcId)) {
				throw new IllegalStateException(String.format("Invalid mcId %s did not match pattern [a-zA-Z]{1}[a-zA-Z0-9_\\\\-]{0,29}", mcId));
			}
			return mcId;
		}
		try (final ExtendedConnection connection = dataSource.getConnection();
				final ExtendedStatement statement = connection.createStatement();
				final ExtendedResultSet mcIdFromDb = statement.executeQuery("SELECT mcId FROM LocalMcId WHERE singleRowKey = 0")) {
			if (!mcIdFromDb.next()) {
				// A missing row is not cached, so the next call queries again.
				return null;
			}
			this.mcId = mcIdFromDb.getRequiredString("mcId");
		}
		// validate mcId read from the database
		if (!validateMcId(mcId)) {
			throw new IllegalStateException(String.format("Invalid mcId %s did not match pattern [a-zA-Z]{1}[a-zA-Z0-9_\\\\-]{0,29}", mcId));
		}
		return mcId;
	}

	public void setMcIdForUnitTest(final String actualMcId) throws SQLException {
		Arguments.require.notNull(actualMcId);
		final String mcIdFromCfg = getMcId();

		// Reading the current id first lets an unchanged id skip the write and tells whether there
		// was an old value to warn about.
		if (actualMcId.equals(mcIdFromCfg)) {
			return;
		}
		// The UPDATE targets the single row with key 0; the INSERT form creates that row with the
		// same key.
		this.dataSource.upsert("UPDATE LocalMcId SET mcId = ? WHERE singleRowKey = 0",
				statement -> {
					statement.setString("mcId", actualMcId);
					if (mcIdFromCfg != null) {
						log.warn("Overwriting " + mcIdFromCfg + " with " + actualMcId);
					}
					return FewsSqlUtils.tryCommitExecuteUpdate(statement);
				},
				"INSERT INTO LocalMcId (mcId, singleRowKey)",
				statement -> {
					statement.setString("mcId", actualMcId);
					statement.setInt("singleRowKey", 0);
					FewsSqlUtils.commitInsert(statement);
				});
		// Set only after the write returns, so the cache matches what was stored.
		this.mcId = actualMcId;
	}
}
