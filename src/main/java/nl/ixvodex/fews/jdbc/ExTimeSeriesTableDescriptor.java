/*
 * Declares the fourteen columns of the EXTIMESERIES table with their JDBC types and zero-based
 * positions, and hands statements on this table to ExTimeSeriesSqlCommand. The first nine describe
 * the query selection and the last five a single time series value; ExTimeSeriesSqlCommand adds
 * row values in exactly this order.
 */
package nl.ixvodex.fews.jdbc;

import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Table definition for the 'select time series' query
 */
public class ExTimeSeriesTableDescriptor implements TableDescriptor {
    /**
     * A LinkedHashMap keeps insertion order, so iterating its values yields columns by position,
     * as the RowData built in getRowData expects.
     */
    protected static final HashMap<String,Field> FIELDS = new LinkedHashMap<>();

    /**
     * Set once by the static block to the number of columns added, which is 14.
     */
    protected static final int FIELD_COUNT;
    static {
        // define fields in data, note the order
        int columnCount = 0;
        // filter
        FIELDS.put("DESCRIPTION", new Field("DESCRIPTION", Types.VARCHAR, columnCount++));
        FIELDS.put("MODULEINSTANCEID", new Field("MODULEINSTANCEID", Types.VARCHAR, columnCount++));
        FIELDS.put("VALUETYPE", new Field("VALUETYPE", Types.VARCHAR, columnCount++));
        FIELDS.put("PARAMETERID", new Field("PARAMETERID", Types.VARCHAR, columnCount++, 30, 1));
        FIELDS.put("LOCATIONID", new Field("LOCATIONID", Types.VARCHAR, columnCount++, 30, 1));
        FIELDS.put("TIMESERIESTYPE", new Field("TIMESERIESTYPE", Types.VARCHAR, columnCount++));
        FIELDS.put("TIMESTEP", new Field("TIMESTEP", Types.VARCHAR, columnCount++));
        FIELDS.put("RELATIVEPERIOD", new Field("RELATIVEPERIOD", Types.VARCHAR, columnCount++));
        FIELDS.put("FILTERID", new Field("FILTERID", Types.VARCHAR, columnCount++, 30, 1));
        // time series
        FIELDS.put("TIME", new Field("TIME", Types.TIMESTAMP, columnCount++));
        FIELDS.put("VALUE", new Field("VALUE", Types.FLOAT, columnCount++));
        FIELDS.put("FLAG", new Field("FLAG", Types.TINYINT, columnCount++));
        FIELDS.put("DETECTION", new Field("DETECTION", Types.VARCHAR, columnCount++, 1));
        FIELDS.put("COMMENT", new Field("COMMENT", Types.VARCHAR, columnCount++));
        FIELD_COUNT = columnCount;
    }

    public HashMap<String,Field> getFields() {
        return FIELDS;
    }

    public int getFieldCount() {
        return FIELD_COUNT;
    }

    public String getTableType() {
        return "TABLE";
    }

    public String getTableName() {
        return "EXTIMESERIES";
    }

    /**
     * Each call creates a new command for the given statement and SQL.
     */
    public SqlCommand getSqlCommand(FewsStatement statement, String sql) {
        return new ExTimeSeriesSqlCommand(statement, sql);
    }
}
