package nl.ixvodex.fews.master.data.datamanager;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import nl.ixvodex.fews.master.common.logging.Logger;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Deletes rows of one tidy table that were linked to rows just removed from a parent table, but
 * only rows that no configured child table still references.
 */
final class TableTidier {
    private final DataRequestContext dataRequestContext;

    private final String tableName;
    private final String[] columnNames;
    private final Map<String, String> columnNameMapping;

    private final Entry<String, Map<String, String>>[] childTableMappings;

    private final long loggerThresholdMillis;

    public TableTidier(final Element tidyTableElement, final Document theDocument, final DataRequestContext dataRequestContext, final long loggerThresholdMillis) {
        this.dataRequestContext = dataRequestContext;
        this.loggerThresholdMillis = loggerThresholdMillis;

        tableName = tidyTableElement.getAttribute("name");

        final Map<String, String> columnNameMapping = new HashMap<String, String>();
        // Get names of table relation
        final NodeList relationshipList = tidyTableElement.getElementsByTagName("relationship");

        final int size = relationshipList.getLength();

        // Each relationship maps a parent column (local) to a column of this table (remote). A
        // repeated local name keeps the last remote, and at least one relationship is required.
        for (int i = 0; i < size; i++) {
            final Element tmpElement = (Element) relationshipList.item(i);
            final String localColumnName = tmpElement.getAttribute("local");
            final String remoteColumnName = tmpElement.getAttribute("remote");

            columnNameMapping.put(localColumnName, remoteColumnName);
        }

        if (columnNameMapping.isEmpty()) {
            throw new IllegalArgumentException("Unable to construct any relations in the passed arguments.");
        }

        // These parent column names are the ones the parent adds to its interest columns.
        columnNames = columnNameMapping.keySet().toArray(new String[columnNameMapping.size()]);
        this.columnNameMapping = columnNameMapping;
        // This must run after tableName is assigned, because the lookup matches on it.
        childTableMappings = getChildTablesColumnNameMappings(theDocument);
    }

    public void tidy(final String parentTableName, final Map<String, Object>[] primaryKeyMaps) throws MCException {
        // Check whether this table can be tidied by looking at all the removed records belong to tables that are children
        int numberRemoved = 0;
        final long startTime = System.nanoTime();// Launch timer
        final Set<String> tidiedRecordIdSet = new HashSet<String>();

        final DataRequestContext dataRequestContext = this.dataRequestContext;
        final Entry<String, Map<String, String>>[] childTableMappings = this.childTableMappings;

        final DatabaseConnection databaseConnection = dataRequestContext.getDBConnection();
        // Create a set of prepared statements for this process
        final Map<String, PreparedStatement> preparedStatementMap = new HashMap<String, PreparedStatement>();
        try {
            // For each parent key: map it to this table's columns, skip it if already seen, check
            // every child table, and delete only when no child references it.
            for (int k = 0, l = primaryKeyMaps.length; k < l; k++) {
                boolean clearToRemove = true;
                final Map<String, Object> primaryKeyMap = primaryKeyMaps[k];

                // Map the primary key column names to this table
                final Map<String, Object> localPrimaryKeyMap = getLocalPrimaryKeyMap(primaryKeyMap);

                final Object[] localPrimaryKeyValues = localPrimaryKeyMap.values().toArray();
                // Append all the keys and make it one
                final StringBuilder s = new StringBuilder(20);
                // The id is the mapped values in HashMap order, each prefixed by its length, so 12
                // and 7 give "2:121:7". The set exists only for this call, so a record repeated
                // within one batch is checked once.
                for (int i = 0, n = localPrimaryKeyValues.length; i < n; i++) {
                    final String value = String.valueOf(localPrimaryKeyValues[i]);
                    s.append(value.length()).append(':').append(value);
                }
                final String recordId = s.toString();

                // Have we been there already ?
                if (!tidiedRecordIdSet.contains(recordId)) {
                    tidiedRecordIdSet.add(recordId);

                    // Prepare the primary key entries for further use
                    final Entry<String, Object>[] localPrimaryKeyMapEntries = localPrimaryKeyMap.entrySet().toArray(new Entry[localPrimaryKeyMap.size()]);
                    // Go through all the other tables (to which this table is related as a lower level table)
                    for (int i = 0, n = childTableMappings.length; clearToRemove && i < n; i++) {
                        // Get the selects
                        final Entry<String, Map<String, String>> childTableColumnMappingEntry = childTableMappings[i];
                        final String childTableName = childTableColumnMappingEntry.getKey();
                        final Map<String, String> childTableColumnMapping = childTableColumnMappingEntry.getValue();
                        final StringBuilder query = new StringBuilder("SELECT COUNT(*) FROM ");
                        query.append(childTableName);

                        final List<Object> params = new ArrayList<Object>();

                        // Go through the given primary key
                        boolean first = true;
                        // Only key columns that this child's relationships map appear in the WHERE
                        // clause. With none mapped, the query has no WHERE and counts every row of
                        // the child table.
                        for (int j = 0, m = localPrimaryKeyMapEntries.length; j < m; j++) {
                            // Has this key something to do with the other table?
                            final Entry<String, Object> entry = localPrimaryKeyMapEntries[j];
                            final String passedColumnName = entry.getKey();
                            final String columnName = childTableColumnMapping.get(passedColumnName);
                            if (columnName != null) {
                                query.append(first ? " WHERE " : " AND ");
                                first = false;
                                query.append(columnName);
                                query.append("=?");
                                params.add(entry.getValue());
                            }
                        }

                        // Get the prepared statement for this query and check whether there are any entries with a reference to this record
                        // Note that this is simply a count of references
                        // TODO Retrieve minimal columns to express as reference and fill an array of arrays
                        // TODO Is it possible to return here for the first occurrence of a reference in the child tables?
                        final String sql = query.toString();
                        // Statements are cached by their SQL text, so each distinct count or
                        // delete is prepared once per call. All of them, including the deletes,
                        // are closed in the finally block.
                        PreparedStatement preparedStatement = preparedStatementMap.get(sql);
                        if (preparedStatement == null) {
                            preparedStatement = databaseConnection.prepareStatement(sql);
                            preparedStatementMap.put(sql, preparedStatement);
                        }

                        // Execute the count query
                        final Object[] recordCount = databaseConnection.executePreparedQueryOneRow(preparedStatement, params.toArray());

                        // Check whether the parent record is referenced at least once in this child table
                        final int referenceCount = (Integer) recordCount[0];
                        // The cast needs COUNT(*) to come back as Integer; any other numeric type
                        // throws ClassCastException. One reference in any child table keeps the
                        // record, and the loop skips the remaining child tables.
                        if (referenceCount > 0) {
                            clearToRemove = false;
                        }
                    }

                    if (clearToRemove) {
                        // Record is clear to be removed
                        numberRemoved++;
                        removeRecord(databaseConnection, preparedStatementMap, localPrimaryKeyMap);
                    }
                }
            }
        } finally {
            // Cleanup the prepared statements
            for (final PreparedStatement preparedStatement : preparedStatementMap.values()) {
                try {
                    // A failed close is ignored, so the remaining statements still get closed.
                    preparedStatement.close();
                } catch (SQLException e) {
                    // Closing the statement has failed, we can't do much about that.
                }
            }
        }

        // Compute time taken
        final double diffMillis = (System.nanoTime() - startTime) / 1000000.0;

        final Logger logger = dataRequestContext.getLogger();
        // The elapsed time is measured with nanoTime in milliseconds. Above the threshold it is
        // logged at info level in seconds, so 75,000 ms shows as 75.0 s.
        if (diffMillis > loggerThresholdMillis) {
            logger.logInfo(0, "ROLLBARREL:Removal", String.format("RollingBarrel tidied %d %s for %d %s in %.1f s", numberRemoved, tableName, primaryKeyMaps.length, parentTableName, diffMillis / 1000.0));
        } else if (logger.isDebugEnabled()) {
            logger.logDebug(0, "ROLLBARREL:Removal", "Table tidier. Table: " + tableName + ", removed " + numberRemoved + " records.");
        }
    }

    private void removeRecord(final DatabaseConnection databaseConnection, final Map<String, PreparedStatement> preparedStatementMap, final Map<String, Object> primaryKeyMap)
            throws MCException {
        // Construct query
        final StringBuilder query = new StringBuilder("DELETE FROM ");
        query.append(tableName);

        final List<Object> params = new ArrayList<Object>(primaryKeyMap.size());

        // Go through the given primary key
        final Iterator<Entry<String, Object>> it = primaryKeyMap.entrySet().iterator();
        // Columns and parameters are added in the same iteration order, so each placeholder
        // receives its own column's value.
        if (it.hasNext()) {
            Entry<String, Object> entry = it.next();

            query.append(" WHERE ");
            query.append(entry.getKey());
            query.append("=?");
            params.add(entry.getValue());

            while (it.hasNext()) {
                entry = it.next();
                query.append(" AND ");
                query.append(entry.getKey());
                query.append("=?");
                params.add(entry.getValue());
            }
        }

        // Get the prepared statement for this query and execute the delete
        final String sql = query.toString();
        PreparedStatement preparedStatement = preparedStatementMap.get(sql);
        if (preparedStatement == null) {
            preparedStatement = databaseConnection.prepareStatement(sql);
            preparedStatementMap.put(sql, preparedStatement);
        }
        databaseConnection.executePreparedStatement(preparedStatement, params.toArray(), true);
    }

    /**
     * Takes the first table element anywhere in the document named after this tidy table and reads
     * its childtable relationships, where local is a column of this table and remote a column of
     * the child. It throws if no table matches or if a childtable has no relationship. A repeated
     * childtable name keeps the last one.
     */
    private Entry<String, Map<String, String>>[] getChildTablesColumnNameMappings(final Document theDocument) {
        final Map<String, Map<String, String>> childTableColumnNameMappings = new HashMap<String, Map<String, String>>();

        // Search for table elements
        final NodeList tableNodeList = theDocument.getElementsByTagName("table");
        Element tableDescription = null;
        final String tableName = this.tableName;
        for (int i = 0, n = tableNodeList.getLength(); i < n; i++) {
            final Element element = (Element) tableNodeList.item(i);
            if (element.getAttribute("name").equals(tableName)) {
                tableDescription = element;
                break;
            }
        }

        if (tableDescription == null) {
            throw new IllegalArgumentException("No name for element." + tableNodeList);
        }

        // Available table, search for child table elements
        final NodeList childtableNodeList = tableDescription.getElementsByTagName("childtable");
        for (int i = 0, n = childtableNodeList.getLength(); i < n; i++) {
            final Element element = (Element) childtableNodeList.item(i);
            final String childName = element.getAttribute("name");

            final Map<String, String> childTableColumnNameMapping = new HashMap<String, String>();

            // Get names of table relation
            final NodeList relationshipList = element.getElementsByTagName("relationship");
            for (int j = 0, m = relationshipList.getLength(); j < m; j++) {
                final Element relationshipElement = (Element) relationshipList.item(j);
                final String localColumnName = relationshipElement.getAttribute("local");
                final String remoteColumnName = relationshipElement.getAttribute("remote");
                childTableColumnNameMapping.put(localColumnName, remoteColumnName);
            }

            if (childTableColumnNameMapping.isEmpty()) {
                throw new IllegalArgumentException("Unable to construct any relations in the passed arguments.");
            }

            childTableColumnNameMappings.put(childName, childTableColumnNameMapping);
        }

        return childTableColumnNameMappings.entrySet().toArray(new Entry[childTableColumnNameMappings.size()]);
    }

    /**
     * Maps the passed primary key columns to the column names of this table; unmapped columns are dropped.
     */
    private Map<String, Object> getLocalPrimaryKeyMap(final Map<String, Object> primaryKeyMap) {
        final Map<String, Object> localRecordMap = new HashMap<String, Object>();
        final Entry<String, Object>[] primaryKeyMaps = primaryKeyMap.entrySet().toArray(new Entry[primaryKeyMap.size()]);
        final Map<String, String> columnNameMapping = this.columnNameMapping;

        for (int i = 0, n = primaryKeyMaps.length; i < n; i++) {
            final Entry<String, Object> entry = primaryKeyMaps[i];
            final String mappedName = columnNameMapping.get(entry.getKey());
            if (mappedName != null) {
                localRecordMap.put(mappedName, entry.getValue());
            }
        }

        return localRecordMap;
    }

    String[] getColumnNames() {
        return columnNames;
    }
}
