/*
 * Maps qualifiers onto an external database table whose column names come from the configuration,
 * and keeps an in-memory IdKeyMap from persistent id to the table's integer key. The constructor
 * builds the queries and loads that map at once, and refresh reloads it only when the queries
 * report that a reload is needed. Writes go through one shared parameter setter, either one at a
 * time in addIfAbsent or in bulk in addOrUpdateAll, while readAll turns each row into a Qualifier
 * through the caller's builder. get only answers for qualifiers already in the map, so addIfAbsent
 * must be called first.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.sql.SQLException;
import java.util.Collections;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.QualifiersTableComplexType;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ParameterSetter;
import nl.ixvodex.sql.RowParser;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class QualifiersTable {

    private static final Logger log = LogManager.getLogger();

    private final ExtendedDataSource dataSource;
    private final String table;

    private final String idColumn;
    /**
     * Optional column; when null, the id column itself stores the persistent id.
     */
    @Nullable
    private final String persistentIdColumn;
    @Nullable
    private final String nameColumn;
    @Nullable
    private final String shortNameColumn;
    @Nullable
    private final String descriptionColumn;

    private final IdKeyMapQueries queries;

    private final IdKeyMap idKeyMap;

    QualifiersTable(ExtendedDataSource dataSource, QualifiersTableComplexType config, ConfigFile file) throws Exception {
        this.dataSource = dataSource;

        table = config.getTable();
        idColumn = config.getIdColumn();
        persistentIdColumn = config.getPersistentIdColumn();
        nameColumn = config.getNameColumn();
        shortNameColumn = config.getShortNameColumn();
        descriptionColumn = config.getDescriptionColumn();

        // Unconfigured optional columns stay in this array as null entries.
        final String[] columns = {idColumn, persistentIdColumn, nameColumn, shortNameColumn, descriptionColumn};
        // The lookup column is the persistent id column when configured, otherwise the id column,
        // so idKeyMap is always keyed by persistent id.
        queries = new IdKeyMapQueries(file, dataSource, table, config.getKeyColumn(),
                ObjectUtils.defaultIfNull(persistentIdColumn, idColumn), columns);
        idKeyMap = new IdKeyMap(table);

        // Filling idKeyMap here lets addIfAbsent and get work straight after construction.
        queries.refresh(idKeyMap);
    }

    public void checkKeysAndIndices() throws SQLException {
        queries.checkKeysAndIndices();
        // With a separate persistent id column, the plain id column gets its own index check.
        if (persistentIdColumn != null)
            FewsSqlUtils.checkIndex(dataSource, table, true, new String[]{idColumn});
    }

    private final ParameterSetter<Qualifier> parameterSetter = new ParameterSetter<Qualifier>() {
        @Override
        public void setParameters(ExtendedPreparedStatement statement, Qualifier qualifier) throws Exception {
            // Without a persistent id column the id column receives the persistent id, matching
            // the lookup column chosen in the constructor; otherwise it receives the plain id.
            statement.setString(idColumn, persistentIdColumn == null ? qualifier.getPersistentId() : qualifier.getId());
            if (persistentIdColumn != null)
                statement.setString(persistentIdColumn, qualifier.getPersistentId());
            if (nameColumn != null)
                statement.setString(nameColumn, qualifier.getName());
            if (shortNameColumn != null)
                statement.setString(shortNameColumn, qualifier.getShortName());
            if (descriptionColumn != null)
                statement.setString(descriptionColumn, qualifier.getDescription());
        }
    };

    public void refresh() throws Exception {
        if (!queries.isRefreshRequired(idKeyMap))
            return;
        queries.refresh(idKeyMap);
    }

    public void readAll(final AttributeDefs attributeDefs, final Qualifier.Builder builder) throws Exception {
        // The parser returns null for every row; each qualifier is registered only as a side
        // effect of builder.build().
        final RowParser<nl.ixvodex.util.Identifiable> parser = set -> {
            final String id = TextUtils.intern(set.getString(idColumn));
            // Missing columns fall back in a chain: with no name and no short name column, a row
            // with id "A" gets name "A" and short name "A", and the description falls back to an
            // empty string.
            final String persistentId = persistentIdColumn == null ? id : TextUtils.intern(set.getString(persistentIdColumn));
            final String name = nameColumn == null ? id : TextUtils.intern(set.getString(nameColumn), id);
            final String shortName = shortNameColumn == null ? name : TextUtils.intern(set.getString(shortNameColumn), name);
            final String description = descriptionColumn == null ? "" : TextUtils.defaultIfNull(set.getString(descriptionColumn), "");
            // Each qualifier read from the table gets a frozen attribute set built from the given
            // definitions with no modifiers.
            final Attributes attributes = new Attributes(attributeDefs, AttributeModifiers.NONE);
            attributes.freeze();
            try {
                builder.setId(id)
                        .setPersistentId(persistentId)
                        .setName(name)
                        .setDescription(description)
                        .setShortName(shortName)
                        .setAttributes(attributes)
                        .build();
            } catch (DuplicateException e) {
                // A clash with a qualifier that came from a config file is skipped silently; only
                // a clash with one that has no config file is logged.
                final Qualifier existingValue = (Qualifier) e.getExistingValue();
                if (!existingValue.getConfigFile().isNone())
                    return null;

                log.error("Duplicate entry found in external table {} for id {}",
                        table, existingValue.getId());
            }
            return null;
        };
        queries.readAll(parser, Collections.emptyMap());
    }

    public int addIfAbsent(final Qualifier qualifier) throws Exception {
        Arguments.require.notNullAndNotNone(qualifier);
        // -1 marks a persistent id that is not in the map yet.
        int qualifierKey = idKeyMap.getKey(qualifier.getPersistentId());
        if (qualifierKey != -1)
            return qualifierKey;

        // The insert yields the new key, which is cached so later calls for this qualifier skip
        // the database.
        qualifierKey = queries.add(parameterSetter, qualifier, Qualifier::getPersistentId);
        idKeyMap.put(qualifier.getPersistentId(), qualifierKey);
        return qualifierKey;
    }

    public int get(final Qualifier qualifier) {
        Arguments.require.notNullAndNotNone(qualifier);
        int qualifierKey = idKeyMap.getKey(qualifier.getPersistentId());
        if (qualifierKey != -1)
            return qualifierKey;
        // Only qualifiers that were added or loaded into idKeyMap have a key; any other qualifier
        // ends here.
        throw new IllegalStateException("Call addIfAbsent before calling get");
    }

    void addOrUpdateAll(final Qualifiers qualifiers) throws Exception {
        // Bulk writes use the same parameter setter and keep idKeyMap keyed by persistent id.
        queries.addOrUpdateAll(parameterSetter, idKeyMap, qualifiers, Qualifier::getPersistentId);
    }

    @Override
    public String toString() {
        return table;
    }
}
