/*
 * Stores Filter objects as rows of an external database table whose column names come from
 * configuration, and hands out the integer key each filter id has there. The constructor builds
 * the queries for the configured columns and loads the existing key-id pairs into an IdKeyMap
 * before any other call, and every method shares that map. addIfAbsent inserts one filter on
 * demand, addOrUpdateAll writes a whole set in one batch, and get only reads keys that are already
 * cached.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.sql.SQLException;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.FiltersTableComplexType;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ParameterSetter;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.RelativePeriod;

public final class FiltersTable implements KeysTable {
    private final String table;
    private final String keyColumn;
    private final String idColumn;
    /**
     * Each nullable column name is null when the configuration leaves it out; the parameter setter
     * then binds nothing for it and the queries drop it from their column list.
     */
    @Nullable private final String nameColumn;
    @Nullable private final String descriptionColumn;
    @Nullable private final String parentFilterIdColumn;
    @Nullable private final String validationIconsVisibleColumn;
    @Nullable private final String mapExtentIdColumn;
    @Nullable private final String viewPermissionColumn;
    @Nullable private final String editPermissionColumn;
    private final IdKeyMapQueries queries;

    private final IdKeyMap idKeyMap;

    FiltersTable(
            ExtendedDataSource dataSource,
            FiltersTableComplexType config,
            ConfigFile properties
    ) throws Exception {
        table = config.getTable();
        keyColumn = config.getKeyColumn();
        idColumn = config.getIdColumn();
        nameColumn = config.getNameColumn();
        descriptionColumn = config.getDescriptionColumn();
        parentFilterIdColumn = config.getParentFilterIdColumn();
        validationIconsVisibleColumn = config.getValidationIconsVisibleColumn();
        mapExtentIdColumn = config.getMapExtentIdColumn();
        viewPermissionColumn = config.getViewPermissionColumn();
        editPermissionColumn = config.getEditPermissionColumn();

        // IdKeyMapQueries removes the nulls from this array and puts the id column first, so this
        // order only fixes the order of the remaining optional columns.
        String[] columns = new String[]{
                nameColumn,
                descriptionColumn,
                parentFilterIdColumn,
                validationIconsVisibleColumn,
                mapExtentIdColumn,
                viewPermissionColumn,
                editPermissionColumn
        };

        queries = new IdKeyMapQueries(
                properties,
                dataSource,
                table,
                keyColumn,
                idColumn,
                columns);
        idKeyMap = new IdKeyMap(table);
        // Loading the existing rows here lets addIfAbsent return the key of a filter already in
        // the table instead of inserting it again.
        queries.refresh(idKeyMap);
    }

    public void checkKeysAndIndices() throws SQLException {
        queries.checkKeysAndIndices();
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
     * Binds the filter's fields by column name for both the insert and the update statement; the
     * key column is not bound here, because addOrUpdateAll sets it for updates.
     */
    private final ParameterSetter<Filter> parameterSetter = new ParameterSetter<Filter>() {
        @Override
        public void setParameters(ExtendedPreparedStatement ps, Filter filter) throws Exception {
            ps.setString(idColumn, filter.getId());
            if (nameColumn != null) ps.setString(nameColumn, filter.getName());
            if (descriptionColumn != null) ps.setString(descriptionColumn, filter.getDescription());
            if (parentFilterIdColumn != null) ps.setString(parentFilterIdColumn, filter.getParentFilterId());
            // Stores 1 when the validation icons are visible, else 0.
            if (validationIconsVisibleColumn != null) ps.setInt(validationIconsVisibleColumn, filter.isValidationIconsVisible() ? 1 : 0);
            if (mapExtentIdColumn != null) ps.setString(mapExtentIdColumn, filter.getMapExtentId());
            if (viewPermissionColumn != null) ps.setString(viewPermissionColumn, filter.getViewPermission());
            if (editPermissionColumn != null) ps.setString(editPermissionColumn, filter.getEditPermission());
        }
    };

    /**
     * Add filter if absent.
     *
     * @param filter the filter to add
     * @return Key
     */
    public int addIfAbsent(Filter filter) throws Exception {
        int key = idKeyMap.getKey(filter.getId());
        // -1 is the IdKeyMap marker for an unknown id.
        if (key != -1) return key;
        int newKey = queries.add(parameterSetter, filter, Filter::getId);
        // Caching the new key lets later get calls answer without going to the database.
        idKeyMap.put(filter.getId(), newKey);
        return newKey;
    }

    /**
     * @param filter a filter previously passed to {@link #addIfAbsent(Filter)}
     * @return Key
     */
    public int get(Filter filter) {
        // Only cached keys are returned; an id that was not loaded by the constructor, added by
        // addIfAbsent or picked up by a refresh throws.
        int key = idKeyMap.getKey(filter.getId());
        if (key != -1) return key;
        throw new IllegalStateException("Call addIfAbsent before calling get");
    }

    void addOrUpdateAll(Filters filters) throws Exception {
        // Updates the rows of filters whose id already has a key, inserts the others and then
        // refreshes the shared map; rows whose id is not among the filters are left in place.
        queries.addOrUpdateAll(parameterSetter, idKeyMap, filters, Filter::getId);
    }

    @Override
    public String toString() {
        return table;
    }

    public String getName() {
        return table;
    }

    public String getKeyColumn() {
        return keyColumn;
    }
}
