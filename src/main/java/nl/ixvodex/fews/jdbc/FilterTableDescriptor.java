package nl.ixvodex.fews.jdbc;

import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class FilterTableDescriptor implements TableDescriptor {
    protected final static HashMap<String, Field> FIELDS;
    protected final static int FIELD_COUNT;

    static {
        /*
         * The names of the fields must comply with the query:
         * "SELECT ID FROM FILTERS WHERE ..." both with and without
         * the "WHERE..." part.
         */
        int columnCount = 0;
        // LinkedHashMap keeps insertion order, so getFields().values() gives the columns in the
        // order FilterSqlCommand fills each row.
        FIELDS = new LinkedHashMap<String, Field>();
        // ID is the only primary-key column, with sequence 1.
        FIELDS.put("ID", new Field("ID", Types.VARCHAR, columnCount++, 30, 1));  // Filter id
        FIELDS.put("NAME", new Field("NAME", Types.VARCHAR, columnCount++, 30));  // Filter name (short)
        FIELDS.put("DESCRIPTION", new Field("DESCRIPTION", Types.VARCHAR, columnCount++, 100));  // Filter description (long)
        // ISSUBFILTER and ISENDNODE hold 1 or 0, as produced by JdbcUtils.bool2bytel.
        FIELDS.put("ISSUBFILTER", new Field("ISSUBFILTER", Types.TINYINT, columnCount++, 10));  // Is a subfilter
        FIELDS.put("PARENTID", new Field("PARENTID", Types.VARCHAR, columnCount++, 30));  // ID of parent filter
        FIELDS.put("PARENTNAME", new Field("PARENTNAME", Types.VARCHAR, columnCount++, 30));  // Name of parent filter
        FIELDS.put("ISENDNODE", new Field("ISENDNODE", Types.TINYINT, columnCount++, 10));  // Has no subfilters
        FIELDS.put("PARAMETERID", new Field("PARAMETERID", Types.VARCHAR, columnCount++, 30));  // Parameter ID
        FIELDS.put("PARAMETER", new Field("PARAMETER", Types.VARCHAR, columnCount++, 50));  // Parameter name
        FIELDS.put("LOCATIONID", new Field("LOCATIONID", Types.VARCHAR, columnCount++, 30));  // Location ID
        FIELDS.put("LOCATION", new Field("LOCATION", Types.VARCHAR, columnCount++, 50));  // Location name
        FIELDS.put("LONGITUDE", new Field("LONGITUDE", Types.DOUBLE, columnCount++, 32));  // Longitude (geodatum)
        FIELDS.put("LATITUDE", new Field("LATITUDE", Types.DOUBLE, columnCount++, 32));  // Latitude (geodatum)
        // Thirteen fields with indexes 0 to 12, so FIELD_COUNT is 13.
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
        // Reported as a view because rows are built from configuration, not stored.
        return "VIEW";
    }

    @Override
    public String getTableName() {
        return "FILTERS";
    }

    @Override
    public SqlCommand getSqlCommand(FewsStatement statement, String sql) {
        return new FilterSqlCommand(statement, sql);
    }
}
