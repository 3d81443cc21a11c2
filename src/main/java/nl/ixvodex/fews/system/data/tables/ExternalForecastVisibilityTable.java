/*
 * Keeps an in-memory map from product id to the external forecast times marked not visible in the
 * ExternalForecastVisibility table, and writes visibility changes back to it. refresh reloads the
 * whole map only when the table's modification time differs from the last load and returns the
 * product ids whose time sets changed. setDisapproved changes a copy of the map, publishes it,
 * then updates the matching row or inserts one. The volatile map is replaced rather than changed
 * in place, so readers always see a complete map.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.runs.ExternalForecastVisibilityStorage;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TimeSet;

public final class ExternalForecastVisibilityTable implements ExternalForecastVisibilityStorage {
	private final ExtendedDataSource dataSource;
	private final boolean tableExists;
	private volatile Map<String, TimeSet> disapprovedTimes = Collections.emptyMap();
	/**
	 * Starts at Long.MIN_VALUE so the first refresh loads unless the database reports exactly that
	 * time; written only by refresh.
	 */
	private long tableModificationTime = Long.MIN_VALUE;

	ExternalForecastVisibilityTable(final ExtendedDataSource dataSource) throws SQLException {
		this.dataSource = dataSource;
		// && binds before ||: the table counts as present without a lookup when the local database
		// is embedded and writable, otherwise it must already exist. The result is fixed here, so
		// a table created later is not seen.
		this.tableExists = dataSource.getLocal().isEmbedded() && !dataSource.isReadOnly() || dataSource.tableExists("ExternalForecastVisibility");
	}

	@Override
	public String[] refresh() throws Exception {
		if (!tableExists) {
			return Clasz.strings.emptyArray();
		}

		long tableModificationTime = dataSource.getLocal().getTableModificationTime("ExternalForecastVisibility");
		// Same modification time as the last load means nothing to reload, so no product is
		// reported as changed.
		if (this.tableModificationTime == tableModificationTime) {
			return Clasz.strings.emptyArray();
		}

		Map<String, TimeSet> oldDisapprovedTimes = disapprovedTimes;
		Map<String, TimeSet> newDisapprovedTimes = new HashMap<>();
		// Only visible=0 rows are loaded, so a product whose times are all visible has no entry;
		// rows (A,t1), (A,t2), (B,t3) give {A:{t1,t2}, B:{t3}}.
		dataSource.getLocal().executeQuery("SELECT productId, externalForecastTime FROM ExternalForecastVisibility WHERE visible=0", resultSet -> {
			resultSet.forEach(() -> {
				String productId = resultSet.getString("productId");
				long externalForecastTime = resultSet.getTimeStampAsMillis("externalForecastTime");
				newDisapprovedTimes.computeIfAbsent(productId, k -> new TimeSet()).add(externalForecastTime);
			});
		});

		disapprovedTimes = newDisapprovedTimes;
		this.tableModificationTime = tableModificationTime;

		Set<String> keys = new HashSet<>();
		keys.addAll(oldDisapprovedTimes.keySet());
		keys.addAll(newDisapprovedTimes.keySet());

		// A key is returned when its set differs, including products added or dropped: old
		// {A:{t1}} and new {A:{t1}, B:{t2}} return [B].
		return Clasz.strings.newArrayFromWhere(keys, key -> !ObjectUtils.equals(oldDisapprovedTimes.get(key), newDisapprovedTimes.get(key)));
	}

	@Override
	public boolean isAnyDisapproved() {
		return !disapprovedTimes.isEmpty();
	}

	@Override
	public @Nullable TimeSet getDisapproved(String productId) {
		return disapprovedTimes.get(productId);
	}

	@Override
	public void setDisapproved(String productId, long externalForecastTime, boolean disapproved, long expiryDuration) throws Exception {
		// Both the map and the product's set are copied, so a reader holding the previous map
		// never sees this change half done.
		Map<String, TimeSet> disapprovedTimes = new HashMap<>(this.disapprovedTimes);
		TimeSet disapprovedForecastTimes = new TimeSet();
		TimeSet oldDisapprovedForecastTimes = disapprovedTimes.get(productId);
		if (oldDisapprovedForecastTimes != null) {
			disapprovedForecastTimes.addAll(oldDisapprovedForecastTimes);
		}
		if (disapproved) {
			disapprovedForecastTimes.add(externalForecastTime);
		} else {
			disapprovedForecastTimes.remove(externalForecastTime);
		}

		CollectionUtils.replace(disapprovedTimes, productId, disapprovedForecastTimes);

		// Memory is published before the database write; if the write throws, the in-memory change
		// stays in place.
		this.disapprovedTimes = disapprovedTimes;

		String statement = "UPDATE ExternalForecastVisibility SET visible=? WHERE productId=? AND externalForecastTime=?";
		Boolean updated = dataSource.tryExecute(statement, preparedStatement -> {
			preparedStatement.setString("productId", productId);
			preparedStatement.setTimestamp("externalForecastTime", externalForecastTime);
			preparedStatement.setInt("visible", disapproved ? 0 : 1);
			return FewsSqlUtils.tryCommitExecuteUpdate(preparedStatement);
		});

        // Making a forecast visible again never inserts, so a missing row for a visible forecast
        // is left missing.
        if (updated || !disapproved) return;

        // No existing row was updated, so add a row for the disapproved forecast
		final String mcId = FewsSqlUtils.getMcId(dataSource);
        statement = "INSERT INTO ExternalForecastVisibility (mcId, entryId, productId, externalForecastTime, visible, expiryTime)";
        dataSource.execute(statement, (connection, insertStatement) -> {
            // entryId comes from the sequence, and expiryTime is the transaction start plus
            // expiryDuration; a start T with a duration of 86,400,000 ms expires one day after T.
            long entryId = connection.getLong("SELECT NEXT VALUE FOR entryIdSequence");
            insertStatement.setString("mcId", mcId);
            insertStatement.setLong("entryId", entryId);
            insertStatement.setString("productId", productId);
            insertStatement.setInt("visible", 0);
            insertStatement.setTimestamp("externalForecastTime", externalForecastTime);
            insertStatement.setTimestamp("expiryTime", connection.getTransactionStartTime() + expiryDuration);
            FewsSqlUtils.commitInsert(insertStatement);
        });
    }
}
