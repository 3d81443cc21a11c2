package nl.ixvodex.fews.common.tables;

import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.sql.ExtendedDataSource;

/**
 * Validates all table constraints and indices
 *
 * TODO: make it generic: iterate through all tables, check for primary key, indices
 */
public class ConstraintValidator {
	private final ExtendedDataSource dataSource;

	public ConstraintValidator(ExtendedDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * The tables are checked one at a time in this order. The first exception stops the remaining
	 * checks.
	 */
	public void validate() throws Exception {
		new FssGroupsTable(dataSource).checkKeysAndIndices();
		new ForecastingShellsTable(dataSource).checkKeysAndIndices();
		new UsersTable(dataSource).checkKeysAndIndices();
		new UserToGroupsMappingsTable(dataSource).checkKeysAndIndices();
		new UserSettingsTable(dataSource).checkKeysAndIndices();
		new AccessKeyHashesTable(dataSource).checkKeysAndIndices();
		new LogEntriesTable(dataSource).checkKeysAndIndices();
	}
}
