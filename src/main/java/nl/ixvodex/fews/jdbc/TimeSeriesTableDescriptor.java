/*
 * Describes the TIMESERIES table in the same way: five columns registered in a static initializer
 * with indices 0 to 4, a shared map returned by getFields, and a new TimeSeriesSqlCommand built
 * for each SQL string.
 */
package nl.ixvodex.fews.jdbc;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class TimeSeriesTableDescriptor implements TableDescriptor {
    protected static final HashMap<String, Field> FIELDS;
    protected static final int FIELD_COUNT;
    static {
        FIELDS = new LinkedHashMap<String, Field>();
        int columnCount = 0;
        FIELDS.put("TIME", new Field("TIME", Types.TIMESTAMP, columnCount++));
        FIELDS.put("VALUE", new Field("VALUE", Types.FLOAT, columnCount++));
        FIELDS.put("FLAG", new Field("FLAG", Types.TINYINT, columnCount++));
        // DETECTION is the only column here given DatabaseMetaData.columnNullable; the others use
        // constructors without that argument.
        FIELDS.put("DETECTION", new Field("DETECTION", Types.VARCHAR, columnCount++, DatabaseMetaData.columnNullable));
        FIELDS.put("COMMENT", new Field("COMMENT", Types.VARCHAR, columnCount++));

        // Ends at 5, one past COMMENT's index 4.
        FIELD_COUNT = columnCount;
    }

    public HashMap<String, Field> getFields() {
        return FIELDS;
    }

    public int getFieldCount() {
        return FIELD_COUNT;
    }

    public String getTableType() {
        return "TABLE";
    }

    public String getTableName() {
        return "TIMESERIES";
    }

    public SqlCommand getSqlCommand(FewsStatement statement, String sql) {
        return new TimeSeriesSqlCommand(statement, sql);
    }
}
