/*
 * Describes the LOCATIONS table as a fixed, ordered set of twelve columns built once in a static
 * block, together with the table's name and type and the command that answers queries on it. The
 * LinkedHashMap keeps insertion order, so iterating getFields() yields the columns in the same
 * order as their indexes 0 to 11.
 */
package nl.ixvodex.fews.jdbc;

import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class LocationTableDescriptor implements TableDescriptor {

    private final static HashMap<String, Field> FIELDS;
    private final static int FIELD_COUNT;

    static {
        // columnCount++ hands out indexes 0, 1, 2 and so on in put order, so moving a line changes
        // that column's index. After the last put the counter holds 12, the column count.
        int columnCount = 0;
        FIELDS = new LinkedHashMap<String, Field>();

        FIELDS.put("NAME", new Field("NAME", Types.VARCHAR, columnCount++, 32));
        FIELDS.put("ID", new Field("ID", Types.VARCHAR, columnCount++, 32, 1));
        FIELDS.put("PARENTID", new Field("PARENTID", Types.VARCHAR, columnCount++, 32));
        FIELDS.put("DESCRIPTION", new Field("DESCRIPTION", Types.VARCHAR, columnCount++, 100));
        FIELDS.put("SHORTNAME", new Field("SHORTNAME", Types.VARCHAR, columnCount++, 32));
        FIELDS.put("TOOLTIPTEXT", new Field("TOOLTIPTEXT", Types.VARCHAR, columnCount++, 32));
        FIELDS.put("X", new Field("X", Types.DOUBLE, columnCount++, 32));
        FIELDS.put("Y", new Field("Y", Types.DOUBLE, columnCount++, 32));
        FIELDS.put("Z", new Field("Z", Types.DOUBLE, columnCount++, 32));
        FIELDS.put("LONGITUDE", new Field("LONGITUDE", Types.DOUBLE, columnCount++, 32));
        FIELDS.put("LATITUDE", new Field("LATITUDE", Types.DOUBLE, columnCount++, 32));
        // ICON is built without a display size argument. It is the only LONGVARBINARY column, so
        // ResultUtils stores its values as raw bytes.
        FIELDS.put("ICON", new Field("ICON", Types.LONGVARBINARY, columnCount++));
        FIELD_COUNT = columnCount;
    }

    public HashMap<String, Field> getFields() {
        // Returns the shared static map itself, so a change made through it is seen by every
        // caller.
        return FIELDS;
    }

    public int getFieldCount() {
        return FIELD_COUNT;
    }

    public String getTableType() {
        return  "TABLE";
    }

    public String getTableName() {
        return "LOCATIONS";
    }

    public SqlCommand getSqlCommand(FewsStatement statement, String sql) {
        return  new LocationSqlCommand(statement, sql);
    }
}
