/*
 * Builds a table's SQL statements once from its table and column names and runs them to keep an
 * IdKeyMap in step with the table's rows. refresh loads every key-id pair, and isRefreshRequired
 * is a cheaper check that reads only the keys. addOrUpdateAll updates rows whose id has a key and
 * inserts the rest in one transaction, retrying on unique violations. add inserts a single row and
 * reads its key back by id. getDeletedKeys lists the cached keys whose ids are absent from a given
 * list.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.sql.DatabaseType;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.ParameterSetter;
import nl.ixvodex.sql.RowParser;
import nl.ixvodex.sql.SQLUniqueConstraintViolationException;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class IdKeyMapQueries {
    private static final Logger log = LogManager.getLogger();
    private final ExtendedDataSource dataSource;
    private final String table;
    private final String keyColumn;
    private final String idColumn;
    private final String queryAllSql;
    private final String queryAllKeysAndIdsSql;
    private final String queryAllKeysSql;
    private final String queryOneKeySql;
    private final String insertSql;
    private final String updateSql;

    IdKeyMapQueries(
            ConfigFile properties,
            ExtendedDataSource dataSource,
            String table,
            String keyColumn,
            String idColumn,
            String... columns
    ) throws Exception {
        this.dataSource = dataSource;
        this.table = table;
        this.keyColumn = keyColumn;
        this.idColumn = idColumn;

        // Null column names are dropped and the id column is prepended if it is missing. For
        // example, {null,"name"} with id column "id" becomes {"id","name"}, so every select and
        // insert carries the id.
        columns = Clasz.strings.removeNull(columns);
        if (!ObjectArrayUtils.contains(columns, idColumn))
            columns = Clasz.strings.join(new String[] { idColumn }, columns);

        // The key column is added only for validation; the select-all and insert lists hold it
        // only if a caller passed it in columns, since add reads the key back after inserting.
        ExternalTableUtils.validateTable(properties, dataSource, table, Clasz.strings.join(new String[] { keyColumn }, columns));

        // Each column becomes "column=?" for the SET part of the update.
        String[] placeHolders = Clasz.strings.newArrayFromMapped(columns, column -> column + "=?");
        queryAllSql = "SELECT " + TextUtils.join(columns, ',') + " FROM " + table;
        queryAllKeysAndIdsSql = "SELECT " + keyColumn + ", " + idColumn + " FROM " + table;
        queryAllKeysSql = "SELECT " + keyColumn + " FROM " + table;
        queryOneKeySql = "SELECT " + keyColumn + " FROM " + table + " WHERE " + idColumn + "=?";
        insertSql = "INSERT INTO " + table + " (" + TextUtils.join(columns, ',') + ")";
        // The last parameter of the update is the key, which addOrUpdateAll binds after the
        // parameter setter has run.
        updateSql = "UPDATE " + table + " SET " + TextUtils.join(placeHolders, ',') + " WHERE " + keyColumn + "=?";
    }

    public void checkKeysAndIndices() throws SQLException {
        FewsSqlUtils.checkPrimaryKey(dataSource, table, new String[]{keyColumn});
        FewsSqlUtils.checkIndex(dataSource, table, true, new String[]{idColumn});
    }

    /**
     * Quick check to determine if a refresh is required or not
     */
    public boolean isRefreshRequired(IdKeyMap idKeyMap) throws Exception {
        // Returns true at the first table key the map does not know. Otherwise it compares counts:
        // with 1, 2 and 3 cached and only 1 and 2 left in the table, the count of 2 differs from
        // 3. A key whose id changed in the table is not detected.
        return dataSource.parse(queryAllKeysSql, rs -> {
            int count = 0;
            while (rs.next()) {
                int key = rs.getInt(keyColumn);
                String id = idKeyMap.getId(key);
                if (id == null) return true;
                count++;
            }
            return idKeyMap.size() != count;
        });
    }

    public void refresh(IdKeyMap idKeyMap) throws Exception {
        dataSource.execute(connection -> refresh(idKeyMap, connection));
    }

    public void refresh(IdKeyMap idKeyMap, ExtendedConnection connection) throws SQLException {
        IntSet keys = new IntSet();

        connection.executeQuery(queryAllKeysAndIdsSql, rs -> rs.forEach(() -> {

            int key = rs.getInt(keyColumn);
            String id = rs.getString(idColumn);
            keys.add(key);
            idKeyMap.put(id, key);
        }));

        // Every table key has been put, so unless a clash removed entries, equal sizes mean the
        // map holds no stale keys; otherwise remain drops the keys that the table no longer has.
        if (idKeyMap.size() == keys.size()) return;
        idKeyMap.remain(keys);
    }

    public <T extends Identifiable> void readAll(RowParser<T> rowParser, Map<String, T> map) throws Exception {
        dataSource.executeQuery(queryAllSql, rs -> rs.forEach(() -> {
            // A parser may return null to skip a row, and a duplicate id is logged without
            // stopping the read.
            T object = rowParser.parseRow(rs);
            if (object == null) return;
            try {
                CollectionUtils.extend(map, object.getId(), object);
            } catch (DuplicateException e) {
                log.error("Duplicate entry found in external table %s for id %s", table, object.getId());
            }
        }));
    }

    <T> void addOrUpdateAll(ParameterSetter<T> parameterSetter, IdKeyMap idKeyMap, UnmodifiableList<T> values, Function<T, String> getId) throws Exception {
        log.debug("Update table %s", table);
        // before update refresh idMap to avoid unique constraint violations
        if (isRefreshRequired(idKeyMap)) refresh(idKeyMap);

        // attempt counts only unique-constraint violations, so the twelfth one is rethrown;
        // recoverable SQL exceptions retry with no limit.
        for (int attempt = 0; ; ) {
            try {
                try (ExtendedConnection connection = dataSource.getConnection();) {
                    try (ExtendedPreparedStatement ps = connection.prepareStatement(updateSql)) {
                        // Only values whose id already has a key are updated, and batches are
                        // flushed whenever the buffer fills.
                        values.forEach(value -> {
                            int key = idKeyMap.getKey(getId.apply(value));
                            if (key == -1) return;
                            parameterSetter.setParameters(ps, value);
                            ps.setInt(keyColumn, key);
                            ps.addBatch();
                            ps.executeBatchWhenBufferFull();
                        });
                        ps.executeBatch();
                    }
                    try (ExtendedPreparedStatement ps = connection.prepareStatement(insertSql)) {
                        // The map does not change between the two statements, so exactly the
                        // values skipped by the update are inserted here.
                        values.forEachWhere(value -> idKeyMap.getKey(getId.apply(value)) == -1, value -> {
                            parameterSetter.setParameters(ps, value);
                            ps.addBatch();
                            ps.executeBatchWhenBufferFull();
                        });
                        ps.executeBatch();
                    }
                    // A single commit covers both the updates and the inserts, and the refresh
                    // after it fetches the keys the database gave to the new rows.
                    connection.commit();
                }

                // after update refresh idMap to get updated keys
                refresh(idKeyMap);
                return;
            } catch (SQLUniqueConstraintViolationException e) {
                if (attempt++ > 10) throw e;
                // Refreshing picks up ids that another writer inserted, so the next attempt
                // updates those rows instead of inserting them again.
                refresh(idKeyMap);
            } catch (SQLRecoverableException e) {
                // on recoverable exception just retry
                log.debug("Retry on SQLRecoverableException %s", e.getMessage());
            }
        }
    }

    public <T extends Identifiable> int add(ParameterSetter<T> parameterSetter, T object) throws Exception {
        return add(parameterSetter, object, Identifiable::getId);
    }

    public <T> int add(ParameterSetter<T> parameterSetter, T object, Function<T, String> getId) throws Exception {
        // A unique violation on insert is kept, not thrown, because the following select by id
        // returns the key of the row that already exists.
        return dataSource.tryExecute((connection) -> {
            SQLUniqueConstraintViolationException uniqueConstraintViolation = null;
            try (ExtendedPreparedStatement ps = connection.prepareStatement(insertSql)) {
                parameterSetter.setParameters(ps, object);
                try {
                    ps.executeUpdate();
                    connection.commit();
                } catch (SQLUniqueConstraintViolationException exception) {
                    // on unique constraint violation some databases have a rollback only status
                    // use simple select to determine new key
                    if (dataSource.getDatabaseType() == DatabaseType.POSTGRESQL) connection.rollback();
                    log.debug(exception);
                    // after violation exception key definitely exists
                    uniqueConstraintViolation = exception;
                }
            }

            final SQLUniqueConstraintViolationException violationException = uniqueConstraintViolation;
            return connection.parse(queryOneKeySql, ps -> {
                ps.setString(idColumn, getId.apply(object));
            }, rs -> {
                // No row even after the insert means it failed for another reason; the saved
                // violation, which may be null, is attached as the cause.
                if (!rs.next())
                    throw new DataStoreException(String.format("Failed to insert for %s %s", object, violationException), violationException);
                // -1 is the default when the key column reads as null, which is reported as a
                // missing autoincrement key.
                int key = rs.getInt(keyColumn, -1);
                if (key == -1)
                    throw new DataStoreException(String.format("Autoincrement column required for %s column", keyColumn));
                return key;
            });
        });
    }

    <T extends Identifiable> IntSet getDeletedKeys(IdKeyMap idKeyMap, UnmodifiableList<T> values) throws Exception {
        return getDeletedKeys(idKeyMap, values, Identifiable::getId);
    }

    <T extends Identifiable> IntSet getDeletedKeys(IdKeyMap idKeyMap, UnmodifiableList<T> values, Function<T, String> getId) throws Exception {
        // refresh idMap to maximize the chance we found the value already existed
        if (isRefreshRequired(idKeyMap)) refresh(idKeyMap);

        // get all ids and remove every value such that only ids of deleted values remain
        Set<String> keys = idKeyMap.getIds();
        // Example: with a→1, b→2 and c→3 cached and values holding a and c, only b is left, giving
        // the result {2}. Nothing is deleted here.
        values.forEach(value -> keys.remove(getId.apply(value)));

        IntSet deletedKeys = new IntSet(keys.size());
        for (String deletedKey : keys) {
            int key = idKeyMap.getKey(deletedKey);
            // Each map call locks on its own, so an id can lose its key between getIds and getKey;
            // such ids are skipped.
            assert key != -1;
            if (key == -1) continue;
            deletedKeys.add(key);
        }
        return deletedKeys;
    }

    public void delete(int key, IdKeyMap idKeyMap) {
        // The id is looked up before the delete, and the map keeps the key until the next refresh,
        // because deleteRows does not touch it.
        log.info("Delete %s from %s", idKeyMap.getId(key), table);
        ExternalTableUtils.deleteRows(dataSource, keyColumn, table, key);
    }


}
