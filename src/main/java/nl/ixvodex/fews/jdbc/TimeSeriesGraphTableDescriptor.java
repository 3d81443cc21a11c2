/*
 * Describes the TIMESERIESGRAPHS table, whose only result column, GRAPH, holds chart image bytes,
 * and hands each statement on it to a new TimeSeriesGraphSqlCommand.
 */
package nl.ixvodex.fews.jdbc;

import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class TimeSeriesGraphTableDescriptor implements TableDescriptor {

    protected static final HashMap<String, Field> FIELDS;
    protected static final int FIELD_COUNT;

    static {
        int columnCount = 0;

        FIELDS = new LinkedHashMap<String, Field>();
        // LONGVARBINARY fits the variable-length PNG byte arrays put in each row; this single
        // column sits at index 0, so FIELD_COUNT ends at 1.
        FIELDS.put("GRAPH", new Field("GRAPH", Types.LONGVARBINARY, columnCount++));
        FIELD_COUNT = columnCount;
    }


    @Override
    public HashMap<String, Field> getFields() {
        return FIELDS;
    }

    @Override
    public int getFieldCount() {
        return FIELD_COUNT;
    }

    @Override
    public String getTableType() {
        return "TABLE";
    }

    @Override
    public String getTableName() {
        return "TIMESERIESGRAPHS";
    }

    @Override
    public SqlCommand getSqlCommand(final FewsStatement statement, final String sql) {
        return new TimeSeriesGraphSqlCommand(statement, sql);
    }
}
