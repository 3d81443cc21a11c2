/*
 * Describes the PARAMETERS table as six ordered VARCHAR columns. Indexes 0 to 5 are assigned by
 * columnCount++ in put order. Queries on the table are handed to ParameterSqlCommand, which fills
 * each row in this same order.
 */
package nl.ixvodex.fews.jdbc;

import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ParameterTableDescriptor implements TableDescriptor {


    /**
     * Protected and static, so subclasses share this map and FIELD_COUNT, which ends as 6.
     */
    protected final static HashMap<String, Field> FIELDS;
    protected final static int FIELD_COUNT;

    static {
        int columnCount = 0;
        FIELDS = new LinkedHashMap<String, Field>();
        FIELDS.put("ID", new Field("ID", Types.VARCHAR, columnCount++, 30, 1));
        FIELDS.put("NAME", new Field("NAME", Types.VARCHAR, columnCount++, 50));
        FIELDS.put("SHORTNAME", new Field("SHORTNAME", Types.VARCHAR, columnCount++, 30));
        FIELDS.put("UNIT", new Field("UNIT", Types.VARCHAR, columnCount++, 30));
        FIELDS.put("PARAMETERTYPE", new Field("PARAMETERTYPE", Types.VARCHAR, columnCount++, 50));
        FIELDS.put("PARAMETERGROUP", new Field("PARAMETERGROUP", Types.VARCHAR, columnCount++, 50));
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
        return "PARAMETERS";
    }
    public SqlCommand getSqlCommand(FewsStatement statement, String sql) {
        return  new ParameterSqlCommand(statement, sql);
    }
}
