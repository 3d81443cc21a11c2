/*
 * Empties every .mdb file in one fixed directory by dropping all tables except hidden ones, whose
 * names begin with '~', and ExternalConnections, Location, Parameter and Series, then compacts
 * each file. main calls clean per file, and the first SQLException ends the run wrapped in a
 * RuntimeException, leaving later files untouched. In clean the connection is closed before
 * compacting and the data source is closed last, even on failure.
 */
package nl.ixvodex.lib.hymos.transferdb;

import java.io.File;
import java.sql.SQLException;
import java.sql.Statement;

import nl.ixvodex.libx.msaccess.MsAccessExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.SqlUtils;

public class HymosTransferDbCleaner {
    private HymosTransferDbCleaner() {
    }

    public static void main(String[] args) {
        App.init(HymosTransferDbCleaner.class);

        File dir = new File("D:\\FEWS_Taiwan\\Taiwan\\HYMOS_Transfer Templates");
        // Only files with the mdb extension are listed.
        File[] files = dir.listFiles(FileUtils.getExtFilter("mdb"));

        try {
            for (int i = 0; i < files.length; i++)
                clean(files[i]);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private static void clean(File file) throws SQLException {
        // The data source is opened with the GMT time zone.
        ExtendedDataSource dataSource = new MsAccessExtendedDataSource(file, DateUtils.GMT);
        try {
            ExtendedConnection connection = dataSource.getConnection();
            try {
                for (String tableName : SqlUtils.getTableNames(connection)) {
                    if (tableName.charAt(0) == '~'
                            || tableName.equals("ExternalConnections")
                            || tableName.equals("Location")
                            || tableName.equals("Parameter")
                            || tableName.equals("Series"))
                        continue;
                    deleteTable(connection, tableName);
                }
            } finally {
                connection.close();
            }
            // Compacting after the connection is closed shrinks the file once the tables are gone.
            dataSource.compact();
        } finally {
            dataSource.close();
        }
    }

    private static void deleteTable(ExtendedConnection connection, String tableName) throws SQLException {
        // Square brackets quote the name, so table names with spaces or reserved words still work
        // in Access SQL.
        String dropTableSql = "DROP TABLE [" + tableName + "]";

        Statement statement = connection.createStatement();
        try {
            statement.execute(dropTableSql);
        } finally {
            // The statement is closed even when the drop fails.
            statement.close();
        }
    }
}
