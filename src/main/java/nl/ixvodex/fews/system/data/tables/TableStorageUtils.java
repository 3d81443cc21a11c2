/*
 * Shared query helper for the table classes of this package.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

public class TableStorageUtils {

	private TableStorageUtils() {
	}

	/**
	 * Runs the statement and gathers its taskRunId column in row order; a row that fails to read
	 * goes to resultSet.error, and a query with no rows gives the shared empty array. The caller
	 * still owns and closes the statement.
	 */
	static String[] getTaskRunIds(ExtendedPreparedStatement statement) throws SQLException {
		ExtendedResultSet resultSet = statement.executeQuery();
		try {
			List<String> res = null;

			while (resultSet.next()) {
				if (res == null) res = new ArrayList<String>();
				try {
					res.add(resultSet.getString("taskRunId"));
				} catch (Exception e) {
					resultSet.error(e);
				}
			}

			return res == null ? StringArrayUtils.EMPTY_ARRAY : res.toArray(new String[res.size()]);

		} finally {
			resultSet.close();
		}
	}

}
