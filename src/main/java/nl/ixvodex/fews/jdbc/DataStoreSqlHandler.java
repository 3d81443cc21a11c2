/*
 * Runs a query by table: the table name parsed from the SQL picks a descriptor, whose command for
 * this statement performs the query.
 */
package nl.ixvodex.fews.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DataStoreSqlHandler {

    private DataStoreSqlHandler() {
    }

    public static ResultSet handleQuery(FewsStatement statement, String sql) throws SQLException {
        String tableName = SqlCommand.getTableName(sql);
        return TableDefinitions.getTableDescriptor(tableName).getSqlCommand(statement, sql).performQuery();
    }

}
