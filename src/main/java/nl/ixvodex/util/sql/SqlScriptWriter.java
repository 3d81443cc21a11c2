/*
 * Writes CREATE TABLE statements that describe a database's tables, acting as a PrintWriter over a
 * given Writer or over a new file. writeCreateTables gets the table names from SqlUtils, runs a
 * one-row SELECT * on each table and passes the result's metadata to writeCreateTable.
 * writeCreateTable prints one column per line with its type. The file is kept only so that
 * toString can show it.
 */
package nl.ixvodex.util.sql;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class SqlScriptWriter extends PrintWriter {

    private File file;

    public SqlScriptWriter(Writer writer) {
        super(writer);
        this.file = null;
    }

    public SqlScriptWriter(File file) throws IOException {
        super(new BufferedWriter(new FileWriter(file)));
        this.file = file;
    }

    public void writeCreateTables(Connection connection) throws SQLException {

        String[] tableNames = SqlUtils.getTableNames(connection);
        for (int i = 0; i < tableNames.length; i++) {
            String tableName = tableNames[i];
            // Names that contain a space are wrapped in square brackets, both in the probe query
            // and in the CREATE TABLE text written out.
            if (tableName.indexOf(' ') != -1) tableName = '[' + tableName + ']';
            Statement statement = connection.createStatement();
            try {
                // Only the metadata is needed, so at most one row is fetched.
                statement.setMaxRows(1);
                ResultSet resultSet = statement.executeQuery("SELECT * FROM " + tableName);
                try {
                    ResultSetMetaData metaData = resultSet.getMetaData();
                    writeCreateTable(metaData, tableName);
                } finally {
                    resultSet.close();
                }
            } finally {
                statement.close();
            }
        }

    }

    /**
     * For columns id INTEGER and name VARCHAR with display size 20, this writes "CREATE TABLE t(",
     * "    id INTEGER,", "    name VARCHAR(20)" and ")". The last column has no trailing comma.
     */
    public void writeCreateTable(ResultSetMetaData metaData, String tableName) throws SQLException {
        println("CREATE TABLE " + tableName + "(");
        int n = metaData.getColumnCount();
        for (int i = 1; i <= n; i++) {
            print("    " + metaData.getColumnName(i) + " " + getSqlColumnType(i, metaData));
            if (i == n) println(); else println(",");
        }
        println(")");
    }

    private String getSqlColumnType(int index, ResultSetMetaData metaData) throws SQLException {
        String columnTypeName = metaData.getColumnTypeName(index);
        // Only VARCHAR gets a length, taken from the display size; every other type prints its
        // bare type name.
        if (metaData.getColumnType(index) == Types.VARCHAR) {
            return columnTypeName + "(" + metaData.getColumnDisplaySize(index) + ")";
        } else {
            return columnTypeName;
        }
    }
    
    public String toString() {
        // When built from a Writer there is no file, so PrintWriter's own toString is used.
        if (file == null) return super.toString(); 
        return file.toString();
    }
}
