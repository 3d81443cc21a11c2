/*
 * Describes the TIMESERIESSTATS view to the JDBC layer: its column names, SQL types and positions,
 * and the command object that runs queries against it. The column table is built once in a static
 * initializer and shared by every instance. getFields and getFieldCount expose that table,
 * getTableName and getTableType give the view's identity, and getSqlCommand wraps each statement's
 * SQL in a new TimeSeriesStatsSqlCommand.
 */
package nl.ixvodex.fews.jdbc;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class TimeSeriesStatsTableDescriptor implements TableDescriptor {
    /**
     * Keyed by column name. The instance is a LinkedHashMap, so iteration returns the columns in
     * insertion order, which matches their indices.
     */
    protected static final HashMap<String, Field> FIELDS;
    protected static final int FIELD_COUNT;
    static {
        FIELDS = new LinkedHashMap<String, Field>();
        // Each put passes the current value and then increments it, so LOCATIONID gets index 0,
        // PARAMETERID 1 and MISSING 16. Inserting a column in the middle shifts the index of every
        // column after it.
        int columnCount = 0;
        FIELDS.put("LOCATIONID", new Field("LOCATIONID", Types.VARCHAR, columnCount++, 32, DatabaseMetaData.columnNullable));
        FIELDS.put("PARAMETERID", new Field("PARAMETERID", Types.VARCHAR, columnCount++, 30, DatabaseMetaData.columnNullable));
        FIELDS.put("MEAN", new Field("MEAN", Types.DOUBLE, columnCount++, 32));
        FIELDS.put("MIN", new Field("MIN", Types.FLOAT, columnCount++, 32));
        FIELDS.put("DATEOFMIN", new Field("DATEOFMIN", Types.TIMESTAMP, columnCount++));
        FIELDS.put("MAX", new Field("MAX", Types.FLOAT, columnCount++, 32));
        FIELDS.put("DATEOFMAX", new Field("DATEOFMAX", Types.TIMESTAMP, columnCount++));
        FIELDS.put("SUM", new Field("SUM", Types.DOUBLE, columnCount++, 32));
        FIELDS.put("STANDARDDEVIATION", new Field("STANDARDDEVIATION", Types.DOUBLE, columnCount++, 32));
        FIELDS.put("COUNT", new Field("COUNT", Types.INTEGER, columnCount++, 32));
        FIELDS.put("ORIGINAL", new Field("ORIGINAL", Types.INTEGER, columnCount++, 32));
        FIELDS.put("COMPLETED", new Field("COMPLETED", Types.INTEGER, columnCount++, 32));
        FIELDS.put("CORRECTED", new Field("CORRECTED", Types.INTEGER, columnCount++, 32));
        FIELDS.put("RELIABLE", new Field("RELIABLE", Types.INTEGER, columnCount++, 32));
        FIELDS.put("DOUBTFULL", new Field("DOUBTFULL", Types.INTEGER, columnCount++, 32));
        FIELDS.put("UNRELIABLE", new Field("UNRELIABLE", Types.INTEGER, columnCount++, 32));
        FIELDS.put("MISSING", new Field("MISSING", Types.INTEGER, columnCount++, 32));

        // After the seventeen puts the counter is 17, so the count always equals the number of
        // columns registered above.
        FIELD_COUNT = columnCount;
    }

    public HashMap<String, Field> getFields() {
        return FIELDS;
    }

    public int getFieldCount() {
        return FIELD_COUNT;
    }
    
    public String getTableType() {
        return "VIEW";
    }

    public String getTableName() {
        return "TIMESERIESSTATS";
    }

    public SqlCommand getSqlCommand(FewsStatement statement, String sql) {
        return new TimeSeriesStatsSqlCommand(statement, sql);
    }
}
