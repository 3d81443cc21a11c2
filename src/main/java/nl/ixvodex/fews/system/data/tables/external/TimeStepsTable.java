/*
 * Keeps the mapping between TimeStep values and integer keys of an index table in an in-memory
 * IdKeyMap that is loaded at construction, refreshed when required and extended by inserting rows
 * for unseen time steps. The encoded form of a time step serves as the id in both the map and the
 * table.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.sql.SQLException;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.TimeStepsTableComplexType;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ParameterSetter;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Contains index table (master) with its related queries.
 */
public final class TimeStepsTable implements KeysTable {

    private final String table;
    private final String idColumn;
    @Nullable
    private final String labelColumn;
    private final IdKeyMapQueries queries;
    private final IdKeyMap idKeyMap;

    /**
     * Loads the existing rows right away, so get already works for any time step stored before the
     * first addIfAbsent.
     */
    TimeStepsTable(ExtendedDataSource dataSource, TimeStepsTableComplexType tableDefinition, ConfigFile configFile) throws Exception {
        table = tableDefinition.getTable();
        idColumn = tableDefinition.getIdColumn();
        labelColumn = tableDefinition.getLabelColumn();
        queries = new IdKeyMapQueries(configFile, dataSource, table, tableDefinition.getKeyColumn(), idColumn, labelColumn);
        idKeyMap = new IdKeyMap(table);
        queries.refresh(idKeyMap);
    }

    public void checkKeysAndIndices() throws SQLException {
        queries.checkKeysAndIndices();
    }

    /**
     * Fills an insert: the encoded form goes into the id column and, when a label column is
     * configured, the toString form goes into it.
     */
    private final ParameterSetter<TimeStep> parameterSetter = new ParameterSetter<TimeStep>() {
        @Override
        public void setParameters(ExtendedPreparedStatement statement, TimeStep id) throws Exception {
            statement.setString(idColumn, id.getEncoded());
            if (labelColumn != null) {
                statement.setString(labelColumn, id.toString());
            }
        }
    };

    /**
     * Reload index table contents only when {@link IdKeyMapQueries#isRefreshRequired} reports a refresh is required.
     */
    public void refresh() throws Exception {
        if (queries.isRefreshRequired(idKeyMap)) {
            queries.refresh(idKeyMap);
        }
    }

    @Override
    public IdKeyMap getIdKeyMap() {
        return idKeyMap;
    }

    @Override
    public IdKeyMapQueries getQueries() {
        return queries;
    }

    /**
     * Returns the cached key when present (-1 means absent); otherwise inserts a row, using the
     * encoded form as id, and caches the new key so later calls and get find it without another
     * insert.
     */
    public int addIfAbsent(TimeStep id) throws Exception {
        int key = idKeyMap.getKey(id.getEncoded());
        if (key != -1) {
            return key;
        }

        key = queries.add(parameterSetter, id, TimeStep::getEncoded);
        idKeyMap.put(id.getEncoded(), key);
        return key;
    }

    /**
     * Consults only the in-memory map, never the database; a time step not loaded, refreshed or
     * added through this instance fails with IllegalStateException.
     */
    public int get(TimeStep id) {
        int key = idKeyMap.getKey(id.getEncoded());
        if (key != -1) {
            return key;
        }

        throw new IllegalStateException("Call addIfAbsent before calling get");
    }

    @Override
    public String toString() {
        // The table name doubles as the string form.
        return table;
    }
}
