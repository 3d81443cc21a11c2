/*
 * Runs checkKeysAndIndices on six tables in turn, each through a new table object over the same
 * data source. The first check that throws ends validation, so the tables after it are not
 * checked.
 */
package nl.ixvodex.fews.common.tables;

import nl.ixvodex.sql.ExtendedDataSource;

public class ConstraintValidator {

    private final ExtendedDataSource dataSource;

    public ConstraintValidator(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void validate() throws Exception {
        new FssGroupsTable(dataSource).checkKeysAndIndices();
        new ForecastingShellsTable(dataSource).checkKeysAndIndices();
        new UsersTable(dataSource).checkKeysAndIndices();
        new UserToGroupsMappingsTable(dataSource).checkKeysAndIndices();
        new UserSettingsTable(dataSource).checkKeysAndIndices();
        new AccessKeyHashesTable(dataSource).checkKeysAndIndices();
    }
}
