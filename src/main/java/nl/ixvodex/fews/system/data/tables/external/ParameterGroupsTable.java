/*
 * Keeps a configured external database table of parameter groups in step with in-memory
 * ParameterGroup objects, mapping each group id to its integer row key. The constructor builds an
 * IdKeyMapQueries helper over the configured columns and loads the id-to-key cache at once, so
 * lookups work straight after construction. Reads turn rows into ParameterGroup objects, and
 * writes bind group fields through one shared ParameterSetter. Optional columns that are not
 * configured are skipped when writing and filled with defaults when reading.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.sql.SQLException;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.ParametersGroupsTableComplexType;
import nl.ixvodex.fews.system.data.config.region.NumberAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.ParameterGroups;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueEnumeration;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ParameterSetter;
import nl.ixvodex.sql.RowParser;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.ParameterType;

/**
 * Inserts, lookups, bulk updates and deletes all go through the same IdKeyMap, which is the single
 * cache of which ids already have a row.
 */
public final class ParameterGroupsTable {
    private final String table;
    private final String idColumn;
    /**
     * The nullable column names are null when the table configuration leaves that column out;
     * every read and write checks for null before touching the column.
     */
    private final @Nullable String nameColumn;
    private final @Nullable String descriptionColumn;
    private final @Nullable String parameterTypeColumn;
    private final @Nullable String unitColumn;
    private final @Nullable String displayUnitColumn;

    /**
     * Runs the SQL for this table; the key column is passed only here and never used directly by
     * this class.
     */
    private final IdKeyMapQueries queries;
    private final IdKeyMap idKeyMap;

    ParameterGroupsTable(final ExtendedDataSource dataSource, final ParametersGroupsTableComplexType table, final ConfigFile tableConfig) throws Exception {
        this.table = table.getTable();
        this.idColumn = table.getIdColumn();
        nameColumn = table.getNameColumn();
        descriptionColumn = table.getDescriptionColumn();
        parameterTypeColumn = table.getParameterTypeColumn();
        unitColumn = table.getUnitColumn();
        displayUnitColumn = table.getDisplayUnitColumn();

        this.queries = new IdKeyMapQueries(tableConfig, dataSource, this.table, table.getKeyColumn(),
                idColumn, nameColumn, descriptionColumn, parameterTypeColumn, unitColumn, displayUnitColumn);
        // The cache is filled right away so that addIfAbsent and get can answer without a separate
        // refresh call.
        idKeyMap = new IdKeyMap(this.table);
        queries.refresh(idKeyMap);
    }

    public void checkKeysAndIndices() throws SQLException {
        queries.checkKeysAndIndices();
    }

    /**
     * Binds a group's fields to an insert or update statement by column name, used by both
     * addIfAbsent and addOrUpdateAll so both write the same columns.
     */
    private final ParameterSetter<ParameterGroup> parameterSetter = new ParameterSetter<ParameterGroup>() {
        @Override
        public void setParameters(final ExtendedPreparedStatement preparedStatement, final ParameterGroup parameterGroup) throws Exception {
            preparedStatement.setString(idColumn, parameterGroup.getId());
            if (nameColumn != null) {
                preparedStatement.setString(nameColumn, parameterGroup.getName());
            }
            if (descriptionColumn != null) {
                preparedStatement.setString(descriptionColumn, parameterGroup.getDescription());
            }
            if (unitColumn != null) {
                preparedStatement.setString(unitColumn, parameterGroup.getUnit());
            }
            if (displayUnitColumn != null) {
                preparedStatement.setString(displayUnitColumn, parameterGroup.getDisplayUnit());
            }
            if (parameterTypeColumn != null) {
                // The parameter type is stored as its integer id, the same value that readAll
                // turns back with ParameterType.getByIntId.
                preparedStatement.setInt(parameterTypeColumn, parameterGroup.getParameterType().getIntId());
            }
        }
    };

    public void refresh() throws Exception {
        // Reloading the cache is skipped when the queries helper reports no change, which avoids a
        // full read on every call.
        if (!queries.isRefreshRequired(idKeyMap)) return;
        queries.refresh(idKeyMap);
    }

    public IdKeyMap getIdKeyMap() {
        return idKeyMap;
    }

    /**
     * Result is filled by the queries helper; each parsed group gets the map's current size as its
     * index argument.
     */
    public void readAll(final Map<String, ParameterGroup> result) throws Exception {
        final RowParser<ParameterGroup> rowParser = resultSet -> {
            final String id = TextUtils.intern(resultSet.getString(idColumn));
            // When columns are missing, defaults apply: name falls back to the id, description to
            // an empty string, type to INSTANTANEOUS, unit to "-", and display unit to the unit.
            final String name = nameColumn == null ? id : TextUtils.intern(resultSet.getString(nameColumn), id);
            final String description = descriptionColumn == null ? "" : TextUtils.defaultIfNull(resultSet.getString(descriptionColumn), "");
            final ParameterType parameterType = parameterTypeColumn == null ? ParameterType.INSTANTANEOUS : ParameterType.getByIntId(resultSet.getInt(parameterTypeColumn));
            final String unit = unitColumn == null ? "-" : TextUtils.intern(resultSet.getString(unitColumn));
            final String displayUnit = displayUnitColumn == null ? unit : TextUtils.intern(resultSet.getString(displayUnitColumn), unit);
            // Fields this table does not store are passed as null, NONE or false.
            return new ParameterGroup(id, name, result.size(), description, parameterType, null, //
                    unit, displayUnit, null, null, TimeSeriesValueEnumeration.NONE, NumberAttributeFunction.NONE, false);
        };

        queries.readAll(rowParser, result);
    }

    /**
     * Returns the existing key when the id is cached, since a key of -1 means absent; otherwise it
     * inserts one row and caches the new key so a repeated call does not insert again.
     */
    public int addIfAbsent(final ParameterGroup parameterGroup) throws Exception {
        Arguments.require.notNullAndNotNone(parameterGroup);

        final int key = idKeyMap.getKey(parameterGroup.getId());
        if (key != -1) return key;

        final int newKey = queries.add(parameterSetter, parameterGroup);
        // Without this cache update a second addIfAbsent for the same id would insert a duplicate
        // row.
        idKeyMap.put(parameterGroup.getId(), newKey);
        return newKey;
    }

    /**
     * Only a lookup: unlike addIfAbsent it never writes, and it throws when the id has no key yet.
     */
    public int get(final ParameterGroup parameterGroup) {
        Arguments.require.notNullAndNotNone(parameterGroup);

        final int key = idKeyMap.getKey(parameterGroup.getId());
        if (key != -1) return key;

        throw new IllegalStateException("Call addIfAbsent before calling get");
    }

    void addOrUpdateAll(final ParameterGroups parameterGroups) throws Exception {
        queries.addOrUpdateAll(parameterSetter, idKeyMap, asList(parameterGroups), ParameterGroup::getId);
    }

    /**
     * Works out deleted keys by comparing the cached ids with the ids of the given groups.
     */
    IntSet getDeleted(final ParameterGroups parameterGroups) throws Exception {
        return queries.getDeletedKeys(idKeyMap, asList(parameterGroups), ParameterGroup::getId);
    }

    /**
     * Copies the groups into an array-backed unmodifiable list, the list type the queries helper
     * takes.
     */
    private static nl.ixvodex.util.UnmodifiableList<ParameterGroup> asList(final ParameterGroups parameterGroups) {
        final java.util.ArrayList<ParameterGroup> list = new java.util.ArrayList<>(parameterGroups.size());
        for (ParameterGroup parameterGroup : parameterGroups) list.add(parameterGroup);
        return nl.ixvodex.util.UnmodifiableList.asList(list.toArray(new ParameterGroup[list.size()]));
    }

    /**
     * The key is passed together with the cache so the helper can remove the row and its cache
     * entry.
     */
    public void delete(final int parameterGroupKey) {
        queries.delete(parameterGroupKey, idKeyMap);
    }

    @Override
    public String toString() {
        return table;
    }
}
