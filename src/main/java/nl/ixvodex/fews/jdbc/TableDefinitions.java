/*
 * Holds a fixed registry of table descriptors, keyed by each descriptor's own table name, and
 * answers lookups by name. The map is filled once in the static initializer and read only through
 * static methods, and the private constructor prevents instances.
 */
package nl.ixvodex.fews.jdbc;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class TableDefinitions
{
    private static final HashMap<String,TableDescriptor> tableDescriptors = new HashMap<String,TableDescriptor>();

    protected static HashMap<String,Class>                             sqlCommandClasses    = null;

    static
    {
        // Each key comes from a separate instance of the same descriptor class as the stored
        // value.
        tableDescriptors.put(new LocationTableDescriptor().getTableName(),        new LocationTableDescriptor());
        tableDescriptors.put(new ParameterTableDescriptor().getTableName(),       new ParameterTableDescriptor());
        tableDescriptors.put(new TimeSeriesTableDescriptor().getTableName(),      new TimeSeriesTableDescriptor());
        tableDescriptors.put(new FilterTableDescriptor().getTableName(),          new FilterTableDescriptor());
        tableDescriptors.put(new TimeSeriesGraphTableDescriptor().getTableName(), new TimeSeriesGraphTableDescriptor());
        tableDescriptors.put(new ExTimeSeriesTableDescriptor().getTableName(),    new ExTimeSeriesTableDescriptor());
        tableDescriptors.put(new TimeSeriesStatsTableDescriptor().getTableName(), new TimeSeriesStatsTableDescriptor());
    }

    private TableDefinitions()
    {

    }

    /**
     * Upper-cases the requested name, so a descriptor is found only if its own name is upper case;
     * unknown names raise SQLException.
     */
    public static TableDescriptor getTableDescriptor(String tableName) throws SQLException
    {
        TableDescriptor descriptor;

        if ((descriptor = tableDescriptors.get(tableName.toUpperCase())) != null)
            return descriptor;
        else
            throw new SQLException("Unknown table:" + tableName);
    }

    public static Set getTableNames()
    {
        // Returns the map's live key view, not a copy.
        return tableDescriptors.keySet();
    }

    public static Collection<TableDescriptor> getTableDescriptors()
    {
        return tableDescriptors.values();
    }
}
