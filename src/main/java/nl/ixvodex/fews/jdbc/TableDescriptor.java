/*
 * Contract for a table or view: its fields, field count, type, name, and turning SQL text into a
 * command.
 */
package nl.ixvodex.fews.jdbc;

import java.util.HashMap;

public interface TableDescriptor {
    public static final String TABLE_TYPE = "TABLE";
    public static final String VIEW_TYPE = "VIEW";

    public HashMap<String, Field> getFields();

    public int getFieldCount();

    public String getTableType();

    public String getTableName();

    public SqlCommand getSqlCommand(FewsStatement statement, String sqlString);
}
