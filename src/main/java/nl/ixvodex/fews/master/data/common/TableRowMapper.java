package nl.ixvodex.fews.master.data.common;

/**
 * Database table definition class.
 */
public abstract class TableRowMapper {

    /**
     * Creates a record (typically from a String[]) from which a
     * record object can be inserted
     */
    public abstract RowObject createRowObject(Object[] theValues);
    
    public abstract String [] getColumnNames();
    
    public abstract String getTableName();

    /**
     * Builds a select query over all columns of the table
     */
    public String getSelectQueryString()
    {
        StringBuffer anSB = new StringBuffer();
        anSB.append("SELECT ");
        // Every column name gets a trailing ", " separator, and the last one is trimmed below.
        for (int i=0; i < getColumnNames().length; i++) {
            anSB.append(getColumnNames()[i]+ ", ");
        }
        // remove last comma
        int lastIndex = anSB.lastIndexOf(", ");
        // Only the comma is removed, so its space stays before FROM. Columns a and b on table t
        // give "SELECT a, b FROM t".
        anSB.replace(lastIndex, lastIndex+1, "");
        anSB.append("FROM "+getTableName());
        return anSB.toString();
    }
}
