/*
 * Stores which parameters belong to which parameter node as a link table with one row per node key
 * and parameter key pair. replaceAll makes the table match a configured node tree: it reads the
 * current pairs, inserts only the missing ones, and deletes the pairs that remain unused.
 * initChildParameters goes the other way, turning stored key pairs back into ids through the node
 * and parameter tables' IdKeyMaps and giving each node its Parameter list. The node and parameter
 * tables must already hold keys for these rows, and replaceAll adds missing nodes and parameters
 * through them.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.ParameterNodeParametersTableComplexType;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterNode;
import nl.ixvodex.fews.system.data.config.region.ParameterNodes;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Both key columns together form the primary key that checkKeysAndIndices checks, so a node can
 * list a given parameter only once.
 */
public final class ParameterNodeParametersTable {
    private static final Logger log = LogManager.getLogger();

    private final ExtendedDataSource dataSource;
    private final String table;
    private final String nodeKeyColumn;
    private final String parameterKeyColumn;
    private final ParameterNodesTable parameterNodesTable;
    private final ParametersTable parametersTable;
    private final String deleteSql;
    private final String insertSql;
    private final String queryAllSql;

    ParameterNodeParametersTable(final ExtendedDataSource dataSource, final ParameterNodesTable parameterNodesTable, final ParametersTable parametersTable,
                                 final ParameterNodeParametersTableComplexType complexType, final ConfigFile tableConfig) throws Exception {
        Arguments.require.notNull(dataSource).notNull(parameterNodesTable).notNull(parametersTable);

        this.dataSource = dataSource;
        this.parametersTable = parametersTable;
        this.parameterNodesTable = parameterNodesTable;

        table = complexType.getTable();
        nodeKeyColumn = complexType.getParameterNodeKeyColumn();
        parameterKeyColumn = complexType.getParameterKeyColumn();

        final String[] columns = {nodeKeyColumn, parameterKeyColumn};
        // Checks that the configured table and both columns exist before any SQL is built from
        // their names.
        ExternalTableUtils.validateTable(tableConfig, dataSource, table, columns);

        queryAllSql = "SELECT " + TextUtils.join(columns, ',') + " FROM " + table;
        insertSql = "INSERT INTO " + table + " (" + TextUtils.join(columns, ',') + ")";
        // The delete removes exactly one link, matched on both key columns.
        deleteSql = "DELETE FROM " + table + " WHERE " + nodeKeyColumn + "=? AND " + parameterKeyColumn + "=?";
    }

    public void checkKeysAndIndices() throws SQLException {
        FewsSqlUtils.checkPrimaryKey(dataSource, table, new String[]{nodeKeyColumn, parameterKeyColumn});
    }

    /**
     * Groups every stored row by node key, giving each node key the set of its parameter keys;
     * nodes without rows are simply absent from the map.
     */
    private IntMap<IntSet> readAll() throws SQLException {
        final IntMap<IntSet> result = new IntMap<>();
        dataSource.executeQuery(queryAllSql, preparedResultSet -> {
            final ExtendedResultSet resultSet = preparedResultSet;
            resultSet.forEach(() -> {
                final int parameterNodeKey = resultSet.getInt(nodeKeyColumn);
                final int parameterKey = resultSet.getInt(parameterKeyColumn);

                IntSet parameterKeys = result.get(parameterNodeKey);
                if (parameterKeys == null) {
                    parameterKeys = new IntSet();
                    result.put(parameterNodeKey, parameterKeys);
                }
                parameterKeys.add(parameterKey);
            });
        });
        return result;
    }

    private void delete(final IntMap<IntSet> parameterKeysByNodeKey) throws Exception {
        dataSource.execute(deleteSql, (connection, preparedStatement) -> {
            for (final IntMap.Entry<IntSet> entry : parameterKeysByNodeKey.entrySet()) {
                final int nodeKey = entry.getKey();
                // Keys are copied to an array first, so the loop does not iterate the set
                // directly.
                final int[] keys = entry.getValue().toArray();
                for (final int parameterKey : keys) {
                    preparedStatement.setInt(nodeKeyColumn, nodeKey);
                    preparedStatement.setInt(parameterKeyColumn, parameterKey);
                    preparedStatement.addBatch();
                    // Batches are flushed whenever the statement buffer fills, and the final
                    // executeBatch below sends the rest before the commit.
                    preparedStatement.executeBatchWhenBufferFull();
                }
            }
            preparedStatement.executeBatch();
            connection.commit();
        });
    }

    /**
     * Inserts run in one transaction and deletes in a second, so new links are committed before
     * old ones are removed.
     */
    public void replaceAll(final ParameterNodes parameterNodes, final AttributeDefs attributeDefs) throws Exception {
        log.debug("Update table %s", table);

        // This map is changed in place: matched pairs are taken out while inserting, and whatever
        // is left afterwards is deleted.
        final IntMap<IntSet> parameterKeysByNodeKey = readAll();
        dataSource.execute(insertSql, (connection, preparedStatement) -> {
            parameterNodes.forEach(node -> {
                // Makes sure the node has a row and a key; the same is done for each parameter
                // below, so the link rows always refer to existing keys.
                final int nodeKey = parameterNodesTable.addIfAbsent(node);

                // Null when the node had no links stored, in which case every one of its
                // parameters is inserted.
                final IntSet nodeParameterKeys = parameterKeysByNodeKey.get(nodeKey);
                // Tracks keys already handled for this node, so a parameter listed twice is
                // inserted only once and does not break the primary key.
                final IntSet parameterKeys = new IntSet();

                node.getParameters().forEach(parameter -> {
                    final int parameterKey = parametersTable.addIfAbsent(parameter, attributeDefs);

                    if (!parameterKeys.add(parameterKey)) return;

                    // rows that already exist are removed from the map so they are not deleted afterwards
                    final boolean exists = nodeParameterKeys != null && nodeParameterKeys.remove(parameterKey);
                    if (exists) return;

                    preparedStatement.setInt(nodeKeyColumn, nodeKey);
                    preparedStatement.setInt(parameterKeyColumn, parameterKey);
                    preparedStatement.addBatch();
                    preparedStatement.executeBatchWhenBufferFull();
                });
            });
            preparedStatement.executeBatch();
            connection.commit();
        });

        // Example: stored {1:[10,11]}, configured node 1 with parameters 10 and 12; 10 is removed
        // from the map, 12 is inserted, and 11 is left and deleted here.
        delete(parameterKeysByNodeKey);
    }

    /**
     * Nodes and parameters are resolved by id through the maps and sets passed in; a stored key or
     * id that cannot be resolved is logged and skipped.
     */
    public void initChildParameters(final Map<String, ParameterNode> parameterNodesById,
                                    final EntrySet<Parameter> parameters,
                                    final @Nullable UnmodifiableSet<Parameter> excludedParameters) throws Exception {

        final Set<IntMap.Entry<IntSet>> mapEntries = readAll().entrySet();

        // Holds every parameter key assigned to any node, used below to find the unassigned
        // parameters for the root.
        final IntSet parameterKeySet = new IntSet();
        for (IntMap.Entry<IntSet> mapEntry : mapEntries) {
            parameterKeySet.addAll(mapEntry.getValue().toArray());
        }

        for (final IntMap.Entry<IntSet> mapEntry : mapEntries) {
            final int parameterNodeKey = mapEntry.getKey();
            final String parameterNodeId = parameterNodesTable.getIdKeyMap().getId(parameterNodeKey);
            if (parameterNodeId == null) {
                log.warn("Can not find node with key %d", parameterNodeKey);
                continue;
            }

            final ParameterNode parameterNode = parameterNodesById.get(parameterNodeId);
            if (parameterNode == null) {
                log.warn("Can not find node with id %s", parameterNodeId);
                continue;
            }

            // The array is sized for all stored keys, but count only grows for parameters that
            // resolve, so the list built below uses just the first count entries.
            final int[] parameterKeys = mapEntry.getValue().toArray();
            Parameter[] childParameters = new Parameter[parameterKeys.length];
            int count = 0;
            for (int i = 0; i < childParameters.length; i++) {
                final int parameterKey = parameterKeys[i];
                final String parameterId = parametersTable.getIdKeyMap().getId(parameterKey);
                if (parameterId == null) {
                    log.warn("Can not find parameter with key %d", parameterKey);
                    continue;
                }

                // Excluded parameters take part in the lookup, so a stored link to an excluded
                // parameter still resolves.
                final Parameter parameter = getByPersistentId(parameters, excludedParameters, parameterId);
                if (parameter == null) {
                    log.warn("Can not find parameter with id %s", parameterId);
                    continue;
                }
                childParameters[count++] = parameter;
            }

            // the root node also gets all parameters that are not assigned to any node
            if (parameterNode.getParentNode().isNone()) {
                for (final Parameter parameter : parameters) {
                    // A parameter whose key appears in any stored link is left for its node and
                    // not added to the root.
                    if (parameterKeySet.contains(parametersTable.getIdKeyMap().getKey(parameter.getPersistentId()))) continue;

                    // The array is grown as needed because the root can receive more parameters
                    // than it has stored keys.
                    childParameters = Parameter.clasz.ensureCapacity(childParameters, count + 1);
                    childParameters[count++] = parameter;
                }
            }

            parameterNode.initChildParameters(ParameterUtils.asList(childParameters, 0, count));
        }
    }

    /**
     * When an excluded set is given, a match there by persistent id wins; otherwise the parameter
     * set is searched by id with the hash from Parameter.calculateHashCode.
     */
    private static @Nullable Parameter getByPersistentId(final EntrySet<Parameter> parameters,
                                                         final @Nullable UnmodifiableSet<Parameter> excludedParameters,
                                                         final String parameterPersistentId) {

        final int hashCode = Parameter.calculateHashCode(parameterPersistentId);

        if (excludedParameters == null) return parameters.get(hashCode, parameterPersistentId, (parameter, id) -> parameter.idEquals(id));

        final Parameter excludedParameter = excludedParameters.get(parameterPersistentId.hashCode(), parameterPersistentId, (parameter, id) -> parameter.persistentIdEquals(id));
        if (excludedParameter != null) return excludedParameter;

        return parameters.get(hashCode, parameterPersistentId, (parameter, id) -> parameter.idEquals(id));
    }

    /**
     * Removes every link of one parameter, over all nodes.
     */
    void deleteParameter(final int parameterKey) {
        ExternalTableUtils.deleteRows(dataSource, parameterKeyColumn, table, parameterKey);
    }

    /**
     * Removes every link of one node.
     */
    void deleteNode(final int parameterNodeKey) {
        ExternalTableUtils.deleteRows(dataSource, nodeKeyColumn, table, parameterNodeKey);
    }

    @Override
    public String toString() {
        return table;
    }
}
