/*
 * Maps relative period ids to integer keys in an external database table, keeping an in-memory
 * id-to-key map in step with that table through IdKeyMapQueries. The constructor loads the map
 * once, and refresh reloads it only when the queries report it out of date. A period must go
 * through addIfAbsent before get is called for it, because get only reads the map and throws for
 * an unknown id.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.sql.SQLException;

import nl.ixvodex.fews.castor.AggregationPeriodsTableComplexType;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ParameterSetter;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.RelativePeriod;

public final class AggregationPeriodsTable implements KeysTable {
    private final IdKeyMap idKeyMap;
    private final String idColumn;
    private final IdKeyMapQueries queries;

    AggregationPeriodsTable(ExtendedDataSource dataSource, AggregationPeriodsTableComplexType complexType,
                            ConfigFile configFile) throws Exception {
        idColumn = complexType.getIdColumn();
        queries = new IdKeyMapQueries(configFile, dataSource,
                complexType.getTable(), complexType.getKeyColumn(), idColumn);
        idKeyMap = new IdKeyMap(complexType.getTable());
        queries.refresh(idKeyMap);
    }

    public void checkKeysAndIndices() throws SQLException {
        queries.checkKeysAndIndices();
    }

    /**
     * New rows are written with only the period id in the id column; the key is the value returned
     * by queries.add.
     */
    private final ParameterSetter<RelativePeriod> parameterSetter = new ParameterSetter<RelativePeriod>() {
        @Override
        public void setParameters(ExtendedPreparedStatement statement, RelativePeriod p) throws Exception {
            statement.setString(idColumn, p.getId());
        }
    };

    public void refresh() throws Exception {
        if (queries.isRefreshRequired(idKeyMap)) queries.refresh(idKeyMap);
    }

    @Override
    public IdKeyMap getIdKeyMap() {
        return idKeyMap;
    }

    @Override
    public IdKeyMapQueries getQueries() {
        return queries;
    }

    public int addIfAbsent(RelativePeriod period) throws Exception {
        // RelativePeriod.NEVER is rejected as well as null, so it never receives a key.
        Arguments.require.notNullAndNotSame(RelativePeriod.NEVER, period);
        String id = period.getId();
        int key = idKeyMap.getKey(id);
        // -1 marks an unknown id; a known id returns without touching the database.
        if (key != -1) return key;
        key = queries.add(parameterSetter, period, RelativePeriod::getId);
        // Caching the new key lets later get and addIfAbsent calls for this id skip the database.
        idKeyMap.put(id, key);
        return key;
    }

    public int get(RelativePeriod period) {
        String id = period.getId();
        int key = idKeyMap.getKey(id);
        if (key != -1) return key;
        throw new IllegalStateException("Call addIfAbsent before calling get");
    }
}
