/*
 * Static helpers for transfer status statements; the private constructor keeps the class from
 * being instantiated.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.util.List;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public final class TransferStatusTable {

	private TransferStatusTable() {
	}

	/**
	 * Keeps the tail of an over-long message and prefixes "...", so the result is exactly maxSize
	 * long: a 10-character message with maxSize 8 becomes "..." plus its last 5 characters.
	 */
	@NotNull
	static String truncateString(String message, int maxSize) {
		if (message.length() > maxSize) {
			message = "..." + message.substring(message.length() - (maxSize - 3));
		}
		return message;
	}

	/**
	 * The returned consumer binds each (mcId, dataFeedId) pair as one batch entry of the caller's
	 * statement, then executes and commits all of them together; an empty list still executes and
	 * commits.
	 */
	static Consumer<ExtendedPreparedStatement, SQLException> getBatchSuspensionStatement(
			final List<Box<String, String>> transferIds) {
		return statement -> {
			for (Box<String, String> box : transferIds) {
				statement.setString("mcId", box.getObject0());
				statement.setString("dataFeedId", box.getObject1());
				FewsSqlUtils.addUpdateBatch(statement);
			}
			statement.executeBatch();
			FewsSqlUtils.commit(statement);
		};
	}
}
