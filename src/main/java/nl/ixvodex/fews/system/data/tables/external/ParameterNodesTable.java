/*
 * Keeps a configured external table of parameter nodes, in which each row stores a node id, an
 * optional name and description, and the id of its parent node. Writing binds node fields through
 * a shared ParameterSetter and keeps an id-to-key cache filled from the start. Reading builds
 * ParameterNode objects from the rows and then links them into a tree in two passes: first each
 * node is given its parent, then each node is given its children, and the single node without a
 * parent is returned as the root. The link table between nodes and parameters depends on the keys
 * handed out here.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.ParameterNodesTableComplexType;
import nl.ixvodex.fews.system.data.config.region.ParameterNode;
import nl.ixvodex.fews.system.data.config.region.ParameterNodes;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ParameterSetter;
import nl.ixvodex.sql.RowParser;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ParameterNodesTable implements KeysTable {
    private final static Logger log = LogManager.getLogger();

    private final String table;
    private final String idColumn;
    private final @Nullable String nameColumn;
    private final @Nullable String descriptionColumn;
    /**
     * Unlike name and description, the parent id column is required, since the tree cannot be
     * rebuilt without it.
     */
    private final String parentNodeIdColumn;

    private final IdKeyMapQueries queries;
    private final IdKeyMap idKeyMap;

    ParameterNodesTable(final ExtendedDataSource dataSource, final ParameterNodesTableComplexType table, final ConfigFile tableConfig) throws Exception {
        this.table = table.getTable();
        this.idColumn = table.getIdColumn();
        this.nameColumn = table.getNameColumn();
        this.descriptionColumn = table.getDescriptionColumn();
        this.parentNodeIdColumn = table.getParentNodeIdColumn();

        queries = new IdKeyMapQueries(tableConfig, dataSource, this.table, table.getKeyColumn(),
                idColumn, nameColumn, descriptionColumn, parentNodeIdColumn);
        idKeyMap = new IdKeyMap(this.table);
        // Filling the cache here lets addIfAbsent answer straight after construction.
        queries.refresh(idKeyMap);
    }

    public void checkKeysAndIndices() throws SQLException {
        queries.checkKeysAndIndices();
    }

    private final ParameterSetter<ParameterNode> parameterSetter = new ParameterSetter<ParameterNode>() {
        @Override
        public void setParameters(final ExtendedPreparedStatement preparedStatement, final ParameterNode parameterNode) throws Exception {
            preparedStatement.setString(idColumn, parameterNode.getId());

            if (nameColumn != null) {
                preparedStatement.setString(nameColumn, parameterNode.getName());
            }

            if (descriptionColumn != null) {
                preparedStatement.setString(descriptionColumn, parameterNode.getDescription());
            }

            final ParameterNode parentNode = parameterNode.getParentNode();
            // A root's parent is NONE with a null id, and any other parent has an id; when
            // assertions are on, this check fails on a parent that breaks that rule.
            assert parentNode.isNone() ^ parentNode.getId() != null;

            // A root node therefore writes a null parent id, which readAll reads back as the mark
            // of a root.
            preparedStatement.setString(parentNodeIdColumn, parentNode.getId());
        }
    };

    @Override
    public IdKeyMap getIdKeyMap() {
        return idKeyMap;
    }

    @Override
    public IdKeyMapQueries getQueries() {
        return queries;
    }

    /**
     * Reads all nodes and establishes the hierarchical structure relationships.
     * This method is responsible for parsing nodes from the external table and
     * organizing them into a parent-child hierarchy. In the persistent configuration table,
     * each node stores only the ID of its parent, but the method internally builds
     * the complete tree structure with proper node-object references for traversal operations.
     * @param persistentIdCache map that is filled with the read nodes by id
     * @return The root node of the hierarchy
     */
    public ParameterNode readAll(Map<String, ParameterNode> persistentIdCache) throws Exception {
        // Remembers each parsed node's parent id until all rows are read, because a parent can
        // appear after its children in the result.
        final Map<ParameterNode, String> nodeParentIdMap = new HashMap<>();

        final RowParser<ParameterNode> rowParser = resultSet -> {
            final String nodeId = TextUtils.intern(resultSet.getString(idColumn));
            final String nodeName = nameColumn == null ? nodeId : TextUtils.intern(resultSet.getString(nameColumn), nodeId);
            final String nodeDescription = descriptionColumn == null ? "" : TextUtils.defaultIfNull(resultSet.getString(descriptionColumn), "");
            final String parentNodeId = TextUtils.intern(resultSet.getString(parentNodeIdColumn));

            final ParameterNode parsedNode = new ParameterNode(nodeId, nodeName, nodeDescription);

            CollectionUtils.extend(nodeParentIdMap, parsedNode, parentNodeId);

            return parsedNode;
        };
        queries.readAll(rowParser, persistentIdCache);

        // An empty table gives NONE instead of a root.
        if (persistentIdCache.isEmpty()) return ParameterNode.NONE;

        final HashMap<ParameterNode, ArrayBuilder<ParameterNode>> childBuilderMap = new HashMap<>();

        for (final Map.Entry<ParameterNode, String> entry : nodeParentIdMap.entrySet()) {
            final ParameterNode node = entry.getKey();
            final String parentNodeId = entry.getValue();
            // A null parent id marks a root candidate.
            if (parentNodeId == null) {
                node.initParentNode(ParameterNode.NONE);
                continue;
            }

            final ParameterNode parentNode = persistentIdCache.get(parentNodeId);
            // A node whose parent id matches no row is logged and treated as a root, which can
            // then set off the multiple-roots error below.
            if (parentNode == null) {
                log.error("Can not find parent node %s in table %s", parentNodeId, table);
                node.initParentNode(ParameterNode.NONE);
                continue;
            }

            node.initParentNode(parentNode);
            // Children are collected per parent and handed over all at once in the next loop.
            childBuilderMap.computeIfAbsent(parentNode, p -> ParameterNode.clasz.newArrayBuilder()).add(node);
        }

        // Example: rows A (no parent), B (parent A) and C (parent A) give A as the root with
        // children B and C, while B and C get ParameterNodes.NONE as children.
        ParameterNode result = null;
        for (final ParameterNode node : persistentIdCache.values()) {
            if (node.getParentNode().isNone()) {
                // A second root stops the method right away, so nodes later in the loop do not get
                // their children set.
                if (result != null) {
                    log.error("Multiple root nodes found, all node should have a parent except one: %s %s", node, result);
                    return ParameterNode.NONE;
                }

                result = node;
            }

            final ArrayBuilder<ParameterNode> builder = childBuilderMap.get(node);
            if (builder == null) {
                node.initChildNodes(ParameterNodes.NONE);
                continue;
            }

            node.initChildNodes(ParameterNodes.createParameterNodes(builder.build()));
        }

        // Every node had a parent, so no node can serve as the root.
        if (result == null) {
            log.error("No root parameter node found, all node should have a parent except one");
            return ParameterNode.NONE;
        }

        return result;
    }

    /**
     * A key of -1 means the id has no row yet; only then is a row inserted, and its key is cached
     * so repeated calls reuse it.
     */
    public int addIfAbsent(final ParameterNode parameterNode) throws Exception {
        Arguments.require.notNullAndNotNone(parameterNode);

        int key = idKeyMap.getKey(parameterNode.getId());
        if (key != -1) return key;

        key = queries.add(parameterSetter, parameterNode);
        idKeyMap.put(parameterNode.getId(), key);
        return key;
    }

    void addOrUpdateAll(final ParameterNodes parameterNodes) throws Exception {
        queries.addOrUpdateAll(parameterSetter, idKeyMap, asList(parameterNodes), ParameterNode::getId);
    }

    /**
     * Works out deleted keys by comparing the cached ids with the ids of the given nodes.
     */
    IntSet getDeleted(final ParameterNodes parameterNodes) throws Exception {
        return queries.getDeletedKeys(idKeyMap, asList(parameterNodes), ParameterNode::getId);
    }

    /**
     * Copies the nodes by index into an array-backed unmodifiable list, the list type the queries
     * helper takes.
     */
    private static nl.ixvodex.util.UnmodifiableList<ParameterNode> asList(final ParameterNodes parameterNodes) {
        final ParameterNode[] array = new ParameterNode[parameterNodes.size()];
        for (int i = 0; i < array.length; i++) array[i] = parameterNodes.get(i);
        return nl.ixvodex.util.UnmodifiableList.asList(array);
    }

    /**
     * Removes only the node row; the node's parameter links are removed separately through the
     * link table's deleteNode.
     */
    public void delete(final int parameterNodeKey) {
        queries.delete(parameterNodeKey, idKeyMap);
    }

    @Override
    public String toString() {
        return table;
    }
}
