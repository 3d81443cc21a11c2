/*
 * Maps user id strings to integer keys of a users index table, caching them in an IdKeyMap that is
 * loaded at construction, refreshed when required and extended by inserting unseen ids.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.sql.SQLException;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.UsersTableComplexType;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ParameterSetter;
import nl.ixvodex.util.ConfigFile;

/**
 * Contains index table (master) with its related queries.
 */
public final class UsersTable {

    private final String table;
    private final String keyColumn;
    private final String idColumn;
    @Nullable
    private final String nameColumn;
    private final IdKeyMapQueries queries;
    private final IdKeyMap idKeyMap;

    /**
     * Loads all existing rows immediately, so get succeeds for ids already stored before the first
     * addIfAbsent.
     */
    UsersTable(ExtendedDataSource dataSource, UsersTableComplexType tableDefinition, ConfigFile configFile) throws Exception {
        table = tableDefinition.getTable();
        keyColumn = tableDefinition.getKeyColumn();
        idColumn = tableDefinition.getIdColumn();
        nameColumn = tableDefinition.getNameColumn();
        queries = new IdKeyMapQueries(configFile, dataSource, table, keyColumn, idColumn, nameColumn);
        idKeyMap = new IdKeyMap(table);
        queries.refresh(idKeyMap);
    }

    public void checkKeysAndIndices() throws SQLException {
        queries.checkKeysAndIndices();
    }

    /**
     * Inserts store the id in the id column and, when a name column is configured, the same id as
     * the name.
     */
    private final ParameterSetter<String> parameterSetter = new ParameterSetter<String>() {
        @Override
        public void setParameters(ExtendedPreparedStatement statement, String id) throws Exception {
            statement.setString(idColumn, id);
            if (nameColumn != null) {
                statement.setString(nameColumn, id);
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

    public IdKeyMap getIdKeyMap() {
        return idKeyMap;
    }

    /**
     * Returns the cached key when found (-1 means absent); otherwise inserts a row through
     * queries.add, whose id extractor always yields this id, and caches the key so the next lookup
     * needs no insert.
     */
    public int addIfAbsent(String id) throws Exception {
        int key = idKeyMap.getKey(id);
        if (key != -1) {
            return key;
        }

        key = queries.add(parameterSetter, id, s -> id);
        idKeyMap.put(id, key);
        return key;
    }

    /**
     * Never queries the database: an id not loaded, refreshed or added through this instance
     * throws IllegalStateException.
     */
    public int get(String id) {
        int key = idKeyMap.getKey(id);
        if (key != -1) {
            return key;
        }

        throw new IllegalStateException("Call addIfAbsent before calling get");
    }

    @Override
    public String toString() {
        return table;
    }

    /**
     * Same value as toString: the configured table name.
     */
    public String getName() {
        return table;
    }

    /**
     * Configured key column name, the same one handed to the queries at construction.
     */
    public String getKeyColumn() {
        return keyColumn;
    }
}
