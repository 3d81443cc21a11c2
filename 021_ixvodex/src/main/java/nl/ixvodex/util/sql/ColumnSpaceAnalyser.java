/*
 * Estimates how many bytes each table and column of a database takes by reading every row of every
 * table. It adds a fixed size per JDBC column type, or a size measured from the value for
 * variable-size types. run() takes the table names from SqlUtils and calls runTable for each one.
 * runTable prints a per-table and per-column report and adds the table total to databaseSize,
 * which run prints at the end. main builds a connection through DatabaseManager with the
 * MsAccessDatabaseDriver class, connects it and runs the analysis.
 */
package nl.ixvodex.util.sql;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

import nl.ixvodex.util.App;
import nl.ixvodex.util.LongArrayUtils;

@SuppressWarnings("WeakerAccess")
public class ColumnSpaceAnalyser {
    private final Connection connection;
    /**
     * Grand total in bytes, accumulated across runTable calls and never reset, so running twice on
     * one instance adds both passes together.
     */
    private long databaseSize = 0;

    public ColumnSpaceAnalyser(Connection connection) {
        this.connection = connection;
    }

    public void run() throws SQLException {
        String[] tableNames = SqlUtils.getTableNames(connection);
        for (int i = 0; i < tableNames.length; i++) {
            String tableName = tableNames[i];
            runTable(tableName);
        }
        // Integer division truncates toward zero, so 2999 bytes print as 2 kB.
        System.out.println("Total database size :" + databaseSize/1000 + " kB");
    }

    public void runTable(String tableName) throws SQLException {
        String sql = "SELECT * FROM " + tableName;
        Statement statement = connection.createStatement();
        try {
            ResultSet resultSet = statement.executeQuery(sql);
            try {
                ResultSetMetaData metaData = resultSet.getMetaData();
                int columnCount = metaData.getColumnCount();

                // The fixed size of each column is resolved once per table from the metadata, so
                // the row loop fetches values only for columns marked -1. An unlisted column type
                // throws IllegalArgumentException here, before any row is read.
                int[] fixedColumnSizes = new int[columnCount];
                for (int i = 0; i < columnCount; i++) {
                    // JDBC column indexes are 1-based while the arrays are 0-based, hence i+1.
                    int columnType = metaData.getColumnType(i+1);
                    fixedColumnSizes[i] = getFixedColumnSize(columnType);
                }

                long[] totalColumnSizes = new long[columnCount];
                int rowCount = 0;
                while (resultSet.next()) {
                    rowCount++;
                    for (int i = 0; i < columnCount; i++) {
                        int fixedColumnSize = fixedColumnSizes[i];
                        // A value of -1 marks a variable-size column, whose value is fetched and
                        // measured. A null value adds nothing, whereas fixed-size columns add
                        // their size on every row even when the value is null.
                        if (fixedColumnSize == -1) {
                            Object object = resultSet.getObject(i+1);
                            if (object!=null) {
                                // getObjectSize throws IllegalStateException for anything other
                                // than byte[] or String, which ends the scan of this table.
                                totalColumnSizes[i]+= getObjectSize(object);
                            }
                        } else {
                            totalColumnSizes[i]+=fixedColumnSize;
                        }
                    }
                }
                // Example: three rows with an INTEGER column and a VARCHAR column holding "ab", ""
                // and "xyz" give 3*4 + (3+1+4) = 20 bytes, printed as 0 kB.
                databaseSize += LongArrayUtils.sum(totalColumnSizes);
                System.out.println("======================");
                System.out.println("Table " + tableName + " : "+rowCount + " rows : "+  LongArrayUtils.sum(totalColumnSizes)/1000 + " kB");
                // An empty table prints only its header line. The return still passes through both
                // finally blocks, so the result set and the statement are closed.
                if (rowCount==0)
                    return;
                for (int i = 0; i < totalColumnSizes.length; i++) {
                    System.out.println(metaData.getColumnName(i+1) + " : "+totalColumnSizes[i]/1000 + " kB");
                }


            } finally {
                resultSet.close();
            }
        } finally {
            statement.close();
        }
    }

    /**
     * A byte array counts its length plus 4 and a string counts one per char plus 1. For example,
     * a 10-byte array gives 14 and "abc" gives 4.
     */
    private static int getObjectSize(Object o) {
        if (o instanceof byte[]) {
            byte[] bytes = (byte[])o;
            return bytes.length + 4;
        }
        if (o instanceof String) {
            String string = (String)o;
            return string.length() + 1;
        }
        throw new IllegalStateException("Unknown class:" + o.getClass());
    }

    /**
     * Returns the fixed size in bytes of a column of the given type, or -1 when the size depends on the value.
     */
    private static int getFixedColumnSize(int columnType) {
        // BINARY and CHAR count 1 byte per row whatever the declared column length, and TINYINT
        // counts 2.
        switch (columnType) {
            case Types.ARRAY:
                return -1;
            case Types.BIGINT:
                return 8;
            case Types.BINARY:
                return 1;
            case Types.BIT:
                return 1;
            case Types.BLOB:
                return -1;
            case Types.BOOLEAN:
                return 1;
            case Types.CHAR:
                return 1;
            case Types.CLOB:
                return -1;
            case Types.DATALINK:
                return -1;
            case Types.DATE:
                return 8;
            case Types.DECIMAL:
                return 8;
            case Types.DISTINCT:
                return -1;
            case Types.DOUBLE:
                return 8;
            case Types.FLOAT:
                return 4;
            case Types.INTEGER:
                return 4;
            case Types.JAVA_OBJECT:
                return -1;
            case Types.LONGVARBINARY:
                return -1;
            case Types.LONGVARCHAR:
                return -1;
            case Types.NULL:
                return 1;
            case Types.NUMERIC:
                return 8;
            case Types.OTHER:
                return -1;
            case Types.REAL:
                return 4;
            case Types.REF:
                return -1;
            case Types.SMALLINT:
                return 2;
            case Types.STRUCT:
                return -1;
            case Types.TIME:
                return 8;
            case Types.TIMESTAMP:
                return 8;
            case Types.TINYINT:
                return 2;
            case Types.VARBINARY:
                return -1;
            case Types.VARCHAR:
                return -1;
            default:
                throw new IllegalArgumentException("Unknown column type:" + columnType);
        }
    }

    /**
     * Entry point for one fixed database file; App.init runs first with this class before the
     * connection is built.
     */
    public static void main(String[] args) throws SQLException, IllegalPropertyValueException, ErrorLoadingDriverException {
        App.init(ColumnSpaceAnalyser.class);
        File mdb = new File("F:\\tt\\local.mdb");
        Properties props = new Properties();
        props.setProperty(DefaultConnectionPlus.DRIVER_PROPERTY, MsAccessDatabaseDriver.class.getName());
        props.setProperty("file", mdb.getPath());
        ExtendedConnection connection = DatabaseManager.createConnection(props);
        connection.connect();
        ColumnSpaceAnalyser columnSpaceAnalyser = new ColumnSpaceAnalyser(connection);
        columnSpaceAnalyser.run();
    }
}
