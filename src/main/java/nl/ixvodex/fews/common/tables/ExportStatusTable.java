/*
 * Reads, writes, suspends and deletes rows of the ExportStatus table, where rows are keyed by an
 * mcId and dataFeedId pair. Readers load the matching rows into an in-memory result set and sort
 * them so the wanted row of each key comes last, then map that row to ExportStatusData. addAll
 * first reduces its input to one row per key. It then runs one pass per connection that tries an
 * update for each row, inserts the rows still pending, commits once, and repeats the whole pass on
 * a recoverable SQL error. Deletion collects global row ids and hands them to the rolling-barrel
 * deleted-rows processor.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsBuilder;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsProcessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ExportStatusTable
{
    private static final Logger log = LogManager.getLogger();

    /**
     * Placeholder mcIds that hasMcId accepts for any requested mcId; setParameters also rejects
     * DUMMY_FOR_SA on non-embedded, non-RMI data sources.
     */
    private static final String DUMMY_FOR_LOCAL_RUN_ON_OC = "MC";
    private static final String DUMMY_FOR_SA = "none";
    private final ExtendedDataSource dataSource;

    public ExportStatusTable(ExtendedDataSource dataSource)
    {
        Arguments.require.notNull(dataSource);

        this.dataSource = dataSource;
    }

    /**
     * Returns the newest row for the key, ordered by creationTime and then globalRowId, or null
     * when the key has no row.
     */
    public ExportStatusData get(String mcId, String dataFeedId) throws Exception
    {
        final MemoryResultSet resultSet = dataSource.getLocal().parse(
                "SELECT mcId, dataFeedId, taskRunId, suspended, creationTime[, globalRowId], " +
                "directory, modificationTime, expiryTime, lastExportTime, lastFileExported, filesExportedCount, filesFailedCount " +
                "FROM ExportStatus WHERE mcId = ? AND dataFeedId = ?",
                (statement) -> {
                    statement.setString("mcId", mcId);
                    statement.setString("dataFeedId", dataFeedId);
                    statement.setFetchSize(0);
                }, MemoryResultSet::new);
        if(resultSet.isEmpty())
            return null;

        // The sort is ascending, so after last() the cursor sits on the newest row; globalRowId
        // breaks ties between rows with the same creationTime.
        resultSet.sort("creationTime", "globalRowId");
        resultSet.last();
        return readRow(resultSet);
    }

    /**
     * Returns one row per mcId and dataFeedId: the last row of each key group after getAllRows
     * sorts them. For rows A(t1), A(t2), B(t1), the result is A(t2), B(t1).
     */
    public ExportStatusData[] getAll() throws Exception
    {
        log.debug("Search for all issued action events rows in ExportStatus");
        MemoryResultSet resultSet = getAllRows();
        return resultSet.toArrayWhere(ExportStatusData.clasz,
                resultSet::error,
                resultSet::isKeyDifferentFromNextRow,
                () -> readRowUnchecked(resultSet));
    }
    
    public ExportStatusData[] getAllLatestPerDataFeed() throws Exception
    {
        log.debug("Search for all issued action events rows in ExportStatus");
        MemoryResultSet resultSet = getAllRows();
        // The rows are re-sorted and the key is narrowed to dataFeedId alone, so each data feed
        // yields one row across all mcIds: the one with the latest modificationTime.
        resultSet.sort("dataFeedId", "modificationTime");
        resultSet.setKeyColumns("dataFeedId");
        return resultSet.toArrayWhere(ExportStatusData.clasz,
                resultSet::error,
                resultSet::isKeyDifferentFromNextRow,
                () -> readRowUnchecked(resultSet));
    }

    /**
     * Keeps the last row of each key group, and only if its mcId matches or is a dummy. Because &&
     * short-circuits, hasMcId runs only for rows that end a group.
     */
    public ExportStatusData[] getAll(String mcId) throws Exception
    {
        log.debug("Search for all issued action events rows in ExportStatus");
        MemoryResultSet resultSet = getAllRows();
        return resultSet.toArrayWhere(ExportStatusData.clasz,
                resultSet::error,
                () -> resultSet.isKeyDifferentFromNextRow() && hasMcId(resultSet.getRequiredString("mcId"), mcId),
                () -> readRowUnchecked(resultSet));
    }

    /**
     * Loads the whole table and orders each mcId and dataFeedId group by entryId, or by
     * creationTime when that column is absent. Setting the key columns lets
     * isKeyDifferentFromNextRow pick the last row of every group.
     */
    private MemoryResultSet getAllRows() throws SQLException
    {
        final MemoryResultSet resultSet = dataSource.getLocal().parse(
                "SELECT mcId, dataFeedId, taskRunId, suspended, directory, " +
                "creationTime, modificationTime, expiryTime, lastExportTime, lastFileExported, " +
                "filesExportedCount, filesFailedCount[, entryId] FROM ExportStatus",
                (statement) -> {
                    statement.setFetchSize(0);
                }, MemoryResultSet::new);

        if (resultSet.getMetaData().containsColumn("entryId"))
            resultSet.sort("mcId", "dataFeedId", "entryId");
        else
            resultSet.sort("mcId", "dataFeedId", "creationTime");
        resultSet.setKeyColumns("mcId", "dataFeedId");
        return resultSet;
    }

    /**
     * The match ignores case, so a row with mcId "none" or "mc" matches a request for any mcId.
     */
    private static boolean hasMcId(String pMcId, String qMcId)
    {
        // Rows with a dummy mcId match any requested mcId
        return pMcId.equalsIgnoreCase(qMcId) ||
                pMcId.equalsIgnoreCase(DUMMY_FOR_SA) || pMcId.equalsIgnoreCase(DUMMY_FOR_LOCAL_RUN_ON_OC);
    }

    /**
     * Add or update the given export status rows.
     * @param exportStatusRows the exportStatus rows to store
     * @throws Exception if adding is unsuccessful
     */
    public void addAll(ExportStatusData[] exportStatusRows) throws Exception
    {
        // One timestamp is taken before the retry loop, so every row, and every retry, gets the
        // same expiryTime.
        final long timeStamp = getCurrentTimeMillis();
        final Map<CompoundKey<String,String>, ExportStatusData > uniqueExportStatusRows = loadIntoMap(exportStatusRows);
        // Empty input returns before any connection is opened.
        if(uniqueExportStatusRows.isEmpty())
            return;

        // Only SQLRecoverableException restarts the pass. There is no retry limit, and any other
        // exception leaves the method.
        while(true)
        {
            try
            {
                // Each attempt starts from a fresh copy, so rows removed during a failed attempt
                // are processed again.
                final Map<CompoundKey<String,String>, ExportStatusData> pendingRows = new HashMap<>(uniqueExportStatusRows);
                try(ExtendedConnection connection = dataSource.getConnection())
                {
                    // Three update forms: one that also sets lastExportTime, one that leaves it
                    // unchanged, and one that only extends expiryTime.
                    try(ExtendedPreparedStatement updateWithFileExportedStatement = connection.prepareStatement(
                            "UPDATE ExportStatus SET taskRunId=?, suspended=?, directory=?, lastExportTime=?, " +
                            "lastFileExported=?, filesExportedCount=?, filesFailedCount=?, expiryTime=? " +
                            "WHERE mcId=? AND dataFeedId=?");
                                 ExtendedPreparedStatement updateWithoutFileExportedStatement = connection.prepareStatement(
                                         "UPDATE ExportStatus SET taskRunId=?, suspended=?, directory=?, " +
                                         "lastFileExported=?, filesExportedCount=?, filesFailedCount=?, expiryTime=? " +
                                         "WHERE mcId=? AND dataFeedId=?");
                                 ExtendedPreparedStatement updateExpiryTimeStatement = connection.prepareStatement(
                                         "UPDATE ExportStatus SET expiryTime=? WHERE mcId=? AND dataFeedId=?")    )
                    {
                        for(final Iterator<ExportStatusData> it = pendingRows.values().iterator();  it.hasNext(); )
                        {
                            ExportStatusData row = it.next();
                            // Rows with zero exported and zero failed files only refresh
                            // expiryTime and leave all other columns as stored.
                            boolean isComponentWithoutExports = checkNoDataExported(row);
                            final boolean hasFilesExported = row.getFilesExportedCount() > 0;
                            // Statement choice: 3 exported picks the first statement; 0 exported
                            // with 2 failed picks the second, so lastExportTime is kept; 0 and 0
                            // picks the expiry-only statement.
                            final ExtendedPreparedStatement statement = isComponentWithoutExports ? updateExpiryTimeStatement :
                                    (hasFilesExported ? updateWithFileExportedStatement : updateWithoutFileExportedStatement);
                            updateRowFields(statement, row, timeStamp, hasFilesExported, isComponentWithoutExports);
                            // Rows for which tryExecuteUpdate returns true are dropped, so the
                            // insert phase below handles only the rest.
                            if ( FewsSqlUtils.tryExecuteUpdate(statement) )
                                it.remove();
                        }
                    }
                    try(ExtendedPreparedStatement isInExportStatusStatement = connection.prepareStatement(
                            "SELECT mcId, dataFeedId FROM ExportStatus WHERE mcId=? AND dataFeedId=?");
                                 ExtendedPreparedStatement insertStatement = connection.prepareStatement(
                                         "INSERT INTO ExportStatus ([entryId,] directory, lastExportTime, lastFileExported, filesExportedCount, filesFailedCount, " +
                                         "expiryTime, mcId, dataFeedId, taskRunId, suspended)"))
                    {
                        for(final ExportStatusData row : pendingRows.values())
                        {
                            // A pending row with no exported or failed files is inserted only when
                            // no row exists yet for its key. Rows with counts are inserted without
                            // this check.
                            if ( checkNoDataExported(row) )
                            {
                                isInExportStatusStatement.setString("mcId", row.getMcId());
                                isInExportStatusStatement.setString("dataFeedId", row.getDataFeedId());
                                try(ExtendedResultSet existingRows = isInExportStatusStatement.executeQuery()){
                                    if( existingRows.next())
                                        continue;
                                }
                            }
                            // fileExported is true here, so every inserted row gets a
                            // lastExportTime.
                            setParameters(insertStatement, row, true);
                            insertStatement.setTimestamp("expiryTime", timeStamp + TimeUnit.YEAR.getMaximumMillis());
                            // entryId is bound only when the insert statement has that parameter,
                            // and it takes the next value of EntryIdSequence.
                            if(insertStatement.getParameterNames().contains("entryId"))
                                insertStatement.setLong("entryId", connection.getLong("SELECT NEXT VALUE FOR EntryIdSequence"));
                            FewsSqlUtils.executeInsert(insertStatement);
                        }
                    }
                    // One commit covers all the updates and inserts of this pass.
                    FewsSqlUtils.commit(connection, "ExportStatus");
                }
                // The loop ends only after a pass reaches the commit without a recoverable
                // exception.
                break;
            }
            catch(SQLRecoverableException e)
            {
                if (log.isDebugEnabled())
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    private static long getCurrentTimeMillis()
    {
        return System.currentTimeMillis();
    } 
    
    /**
     * True only when both counts add up to zero, for example 0 exported and 0 failed.
     */
    private static boolean checkNoDataExported(ExportStatusData row)
    {
        return (row.getFilesExportedCount() + row.getFilesFailedCount() == 0);
    }
    
    /**
     * The expiry-only statement needs just the key and expiryTime bound. The other statements get
     * every column through setParameters. In both cases expiryTime is timeStamp plus
     * TimeUnit.YEAR.getMaximumMillis().
     */
    private void updateRowFields(
            ExtendedPreparedStatement statement,
            ExportStatusData row,
            long timeStamp,
            boolean fileExported,
            boolean isComponentWithoutExports) throws SQLException
    {
        if (isComponentWithoutExports)
        {
            statement.setString("dataFeedId", row.getDataFeedId());
            statement.setString("mcId", row.getMcId());
        }
        else {
            setParameters(statement, row, fileExported);
        }
        statement.setTimestamp("expiryTime", timeStamp + TimeUnit.YEAR.getMaximumMillis());
    }

    private void setParameters(ExtendedPreparedStatement statement, ExportStatusData row, boolean fileExported) throws SQLException
    {
        // dataFeedId is cut to 64 characters and directory to 128 through
        // TransferStatusTable.truncateString.
        statement.setString("dataFeedId", TransferStatusTable.truncateString(row.getDataFeedId(), 64));
        final String directory = TransferStatusTable.truncateString(row.getDirectory(), 128);
        statement.setString("taskRunId", row.getTaskRunId());
        statement.setInt("suspended", row.isSuspended() ? 1 : 0);
        statement.setString("directory", directory);
        // lastExportTime is bound only when the chosen statement has that column, which matches
        // the hasFilesExported choice in addAll.
        if(fileExported)
            statement.setTimestamp("lastExportTime", row.getLastExportTime());
        String lastFile = row.getLastFileExported();
        // Long names keep their end. A 200-character name becomes "..." plus its last 123
        // characters, 126 in all.
        if ( lastFile != null && lastFile.length() > 128)
            lastFile = "..." + TextUtils.right(lastFile, 123);
        statement.setString("lastFileExported", lastFile);
        statement.setInt("filesExportedCount", row.getFilesExportedCount());
        statement.setInt("filesFailedCount", row.getFilesFailedCount());

        // Data sources that are neither embedded nor reached through a vjdbc RMI URL require a
        // real mcId. A null or "none" mcId throws a plain SQLException, which the retry loop in
        // addAll does not catch.
        final boolean rmiUrl = dataSource.getUrl().startsWith("jdbc:vjdbc:rmi:");
        final boolean embeddedOrDerby = dataSource.isEmbedded() || rmiUrl;
        if ( !embeddedOrDerby  && (row.getMcId() == null || row.getMcId().equals(ExportStatusTable.DUMMY_FOR_SA)) )
            throw new SQLException("MC id is required for export status " + row.getDataFeedId());
        statement.setString("mcId", row.getMcId());
    }

    /**
     * Place exportStatus data into a map, keyed by mcId and dataFeedId.
     * Per key one record is kept, see the replacement rules below.
     * @param exportStatusList exportStatus rows
     * @return map with unique rows keyed by mcId and dataFeedId
     */
    private static HashMap<CompoundKey<String,String>, ExportStatusData> loadIntoMap(ExportStatusData[] exportStatusList)
    {
        // The capacity is the length divided by 0.75, rounded up, so HashMap's default load factor
        // fits every row without rehashing. For 3 rows this gives 4.
        final HashMap<CompoundKey<String,String>, ExportStatusData> exportMap = new HashMap<>(MathUtils.ceil(exportStatusList.length / 0.75));

        for(ExportStatusData exportStatus : exportStatusList)
        {
            CompoundKey<String, String> key = new CompoundKey<String, String>(exportStatus.getMcId(), exportStatus.getDataFeedId());
            ExportStatusData mapRow = exportMap.get(key);
            if (mapRow == null)
            {
                exportMap.put(key, exportStatus);
                continue;
            }
  
            // if we had a record for this datafeed, we replace the one in the list only if:
            // (1) the one has more recent lastExportTime and not only failed files
            if (mapRow.getLastExportTime() < exportStatus.getLastExportTime() && exportStatus.getFilesExportedCount() > 0)
                exportMap.put(key,  exportStatus);
            // OR (2) we have failed files 
            else if (exportStatus.getFilesFailedCount() > 0)
                exportMap.put(key, exportStatus);
        }
        return exportMap;
    }
    
    /**
     * Maps the current row by reading every column as required; suspended becomes true only when
     * the stored value is 1.
     */
    private static ExportStatusData readRow(ExtendedResultSet resultSet) throws Exception
    {
        final String mcId = resultSet.getRequiredString("mcId");
        final String dataFeedId = resultSet.getRequiredString("dataFeedId");
        final String taskRunId = resultSet.getRequiredString("taskRunId");
        final boolean suspend = resultSet.getRequiredInt("suspended") == 1;
        final String directory = resultSet.getRequiredString("directory");
        final long creationTime = resultSet.getRequiredTimeStampAsMillis("creationTime");
        final long modificationTime = resultSet.getRequiredTimeStampAsMillis("modificationTime");
        final long lastExportTime = resultSet.getRequiredTimeStampAsMillis("lastExportTime");
        final String lastFileExported = resultSet.getRequiredString("lastFileExported");
        final int filesExportedCount = resultSet.getRequiredInt("filesExportedCount");
        final int filesFailedCount = resultSet.getRequiredInt("filesFailedCount");

        return new ExportStatusData(mcId, dataFeedId, taskRunId, suspend, directory,
                creationTime, modificationTime, lastExportTime, lastFileExported,
                filesExportedCount, filesFailedCount);
    }

    // Reads a row, rethrowing checked exceptions without declaring them
    private static ExportStatusData readRowUnchecked(ExtendedResultSet resultSet)
    {
        try
        {
            return readRow(resultSet);
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    /**
     * The cast to T is unchecked and erased at runtime, so the original Throwable is thrown
     * unchanged. The RuntimeException return type lets callers write throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    /**
     * An empty list returns without touching the database. Otherwise each pair is bound by
     * TransferStatusTable.getBatchSuspensionStatement for the update that sets suspended to 1.
     */
    public void suspendExportStatusForDataFeeds(List<Box<String, String>> mcIdAndDataFeedIdPairs) throws Exception
    {
        if (mcIdAndDataFeedIdPairs.isEmpty())
            return;

        dataSource.getLocal().execute(
                "UPDATE ExportStatus SET suspended = 1 WHERE mcId = ? AND dataFeedId = ?",
                TransferStatusTable.getBatchSuspensionStatement(mcIdAndDataFeedIdPairs));
    }

    /**
     * The counterpart of suspendExportStatusForDataFeeds: same empty-list rule and binding, but it
     * sets suspended back to 0.
     */
    public void resumeExportStatusForDataFeeds(List<Box<String, String>> mcIdAndDataFeedIdPairs) throws Exception
    {
        if (mcIdAndDataFeedIdPairs.isEmpty())
            return;

        dataSource.getLocal().execute(
                "UPDATE ExportStatus SET suspended = 0 WHERE mcId = ? AND dataFeedId = ?",
                TransferStatusTable.getBatchSuspensionStatement(mcIdAndDataFeedIdPairs));
    }

    /**
     * Collects the global row ids of every listed pair, then records their deletion through the
     * deleted-rows processor, with sourceMcId as the cluster id.
     */
    public void deleteExportStatusForDataFeeds(String sourceMcId, List<Box<String, String>> mcIdAndDataFeedIdPairs) throws Exception
    {
        final RowIdSet rowsIdsToDelete = getExportStatusGlobalRowIds(mcIdAndDataFeedIdPairs);
        deleteExportStatus(sourceMcId, rowsIdsToDelete);
    }

    /**
     * Runs one query per pair and adds every matching globalRowId to the set, so a pair with
     * several rows contributes all of them.
     */
    private RowIdSet getExportStatusGlobalRowIds(List<Box<String, String>> mcIdAndDataFeedIdPairs) throws Exception
    {
        final RowIdSet exportStatusGlobalRowIds = new RowIdSet();
        for (Box<String, String> box: mcIdAndDataFeedIdPairs)
        {
            dataSource.getLocal().executeQuery(
                    "SELECT globalRowId FROM ExportStatus WHERE mcId = ? AND dataFeedId = ?",
                    (statement) -> {
                        statement.setString("mcId", box.getObject0());
                        statement.setString("dataFeedId", box.getObject1());
                    },
                    (resultSet) -> resultSet.forEach(() -> exportStatusGlobalRowIds.add(resultSet.getRequiredLong("globalRowId"))));
        }
        return exportStatusGlobalRowIds;
    }

    private void deleteExportStatus(String clusterId, RowIdSet rowIds) throws Exception
    {
        // The regeneration time of the global row id is passed to the builder for the deletion
        // records it builds.
        final long regenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource);
        final DeletedRowsProcessor processor = new DeletedRowsProcessor(dataSource, clusterId, new RowIdSet(), Long.MAX_VALUE);

        final DeletedRowsBuilder builder =  new DeletedRowsBuilder(regenerationTime, "AI");
        rowIds.forEach(rowId -> builder.add("EXPORTSTATUS", rowId));
        // No deletion is processed when none of the pairs had a row. Otherwise the batch is built
        // with a new global row id.
        if (!builder.isEmpty())
            processor.deleteRows(builder.build(Sequences.getNewGlobalRowId(dataSource)));
    }

    /**
     * Picks the newest row the same way get does; a key with no rows counts as not suspended, and
     * any non-zero stored value counts as suspended.
     */
    public boolean isSuspended(String mcId, String dataFeedId) throws SQLException
    {
        final MemoryResultSet resultSet = dataSource.getLocal().parse(
                "SELECT creationTime, globalRowId, suspended FROM ExportStatus WHERE mcId = ? AND dataFeedId = ?",
                (statement) -> {
                    statement.setString("mcId", mcId);
                    statement.setString("dataFeedId", dataFeedId);
                    statement.setFetchSize(0);
                }, MemoryResultSet::new);
        if (resultSet.isEmpty())
            return false;

        resultSet.sort("creationTime", "globalRowId");
        resultSet.last();
        return resultSet.getRequiredInt("suspended") != 0;

    }

}
