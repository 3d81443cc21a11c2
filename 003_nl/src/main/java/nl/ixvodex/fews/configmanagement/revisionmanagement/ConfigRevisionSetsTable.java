/*
 * Keeps configuration revision records in the ConfigRevisionSets database table, and for each
 * revision a gzip-compressed XML blob that lists which config files of which table and version
 * belong to it. Every database call takes its own connection and loops on SQLRecoverableException
 * until it succeeds, while other SQL failures are wrapped in DataStoreException. A revision's file
 * set is written in order: initConfigRevisionSetBuffer, then addDefaultConfiguration for each
 * file, then updateConfigRevisionSetsDataSet, which marshals the buffer into the dataSet column of
 * an existing row and clears the buffer. Readers unmarshal that blob, or build a metadata-only
 * structure from the row when unmarshalling yields null, and turn its entries into
 * DefaultConfigFileData descriptors.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Timestamp;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.GZIPOutputStream;

import nl.ixvodex.fews.castor.ConfigRevisionSetComplexType;
import nl.ixvodex.fews.castor.ConfigRevisionSetMetaDataComplexType;
import nl.ixvodex.fews.castor.ConfigRevisionSetTableVersionComplexType;
import nl.ixvodex.fews.castor.ConfigRevisionSetTableVersionComplexTypeItem;
import nl.ixvodex.fews.configmanagement.DefaultConfigFileData;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.SafeGZipInputStream;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Serves both the revision list storage and the per-revision file set storage from one table.
 * Metadata columns and the dataSet blob share a row keyed by revisionId.
 */
final class ConfigRevisionSetsTable implements ConfigRevisionsStorage, ConfigRevisionStoreStorage
{
    private static final Logger log = Logger.getLogger(ConfigRevisionSetsTable.class);

    /**
     * Every method takes a new connection from this source per attempt and closes it before the
     * next retry.
     */
    private final ExtendedDataSource dataSource;
    /**
     * Compares file ids and keys with primary strength, so names that differ only in case or
     * accents count as equal.
     */
    private final Collator collator;
    /**
     * File ids gathered for the revision being built, keyed by table name and default version. It
     * stays null until initConfigRevisionSetBuffer or addDefaultConfiguration creates it. It is
     * shared by those methods and updateConfigRevisionSetsDataSet, which clears it.
     */
    private Map<CompoundKey<String, String>, TreeSet<String>> configRevisionSetBuffer = null;

    /**
     * Rejects a null data source at once, so later calls can use the field without checks.
     */
    ConfigRevisionSetsTable(final ExtendedDataSource dataSource)
    {
        if (dataSource == null)
            throw new IllegalArgumentException("dataSource == null");

        // US locale with PRIMARY strength. For example, "Rivers.xml" and "rivers.xml" compare as
        // equal, so only the first of the two is kept in a buffer set.
        this.collator = Collator.getInstance(Locale.US);
        collator.setStrength(Collator.PRIMARY);

        this.dataSource = dataSource;
    }

    /**
     * Inserts only the metadata columns. The dataSet blob is filled later by
     * updateConfigRevisionSetsDataSet for the same revisionId.
     */
    @Override
    public void addRevision(final ConfigRevisionData configRevisionData) throws DataStoreException
    {
        if (configRevisionData == null) throw new IllegalArgumentException("configRevisionData == null");
        if (configRevisionData.getRevisionId() == null) throw new IllegalArgumentException("configRevisionData.getRevisionId() == null");
        // Retries with no limit: a SQLRecoverableException drops the connection, and the loop
        // takes a fresh one and runs the insert again. Any other SQLException ends the loop as a
        // DataStoreException.
        while (true)
        {
            try (ExtendedConnection ec = dataSource.getConnection())
            {
                try (ExtendedPreparedStatement updateStatement = ec.prepareStatement(
                        "INSERT INTO ConfigRevisionSets (creationTime, creationUserId, commentText, numberOfChanges, localAvailableTime, revisionId) VALUES (?, ?, ?, ?, ?, ?)"))
                {
                    // Parameters are bound by column name, so these calls need not follow the
                    // order of the placeholders in the statement.
                    updateStatement.setString("revisionId", configRevisionData.getRevisionId());
                    updateStatement.setTimestamp("creationTime", configRevisionData.getCreationTime());
                    updateStatement.setString("creationUserId", configRevisionData.getCreationUserId());
                    updateStatement.setString("commentText", configRevisionData.getCommentText());
                    updateStatement.setInt("numberOfChanges", configRevisionData.getNumberOfChanges());
                    updateStatement.setTimestamp("localAvailableTime", configRevisionData.getLocalAvailableTime());

                    updateStatement.executeUpdate();

                    // Commits before returning, and the return is the only way out of the retry
                    // loop on success.
                    ec.commit();
                    return;
                }
            }
            catch (SQLRecoverableException e)
            {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            } catch (SQLException e)
            {
                throw new DataStoreException(e);
            }
        }
    }

    /**
     * Returns the row whose creationTime equals the table maximum, or null when the table is
     * empty. If several rows share that time, the first one returned by the database is used.
     */
    @Override
    public ConfigRevisionData getLatestRevision() throws DataStoreException
    {
        while (true)
        {
            try (ExtendedConnection ec = dataSource.getConnection())
            {
                try (ExtendedPreparedStatement selectStatement = ec.prepareStatement(
                        "SELECT revisionId, creationTime, creationUserId, commentText, numberOfChanges, localAvailableTime FROM ConfigRevisionSets WHERE creationTime = (SELECT MAX(creationTime) FROM ConfigRevisionSets)"))
                {
                    final ConfigRevisionData[] configRevisionDataArray = executeQueryStatement(selectStatement);
                    // An empty table gives an empty array here, which becomes null rather than an
                    // exception.
                    return configRevisionDataArray.length > 0 ? configRevisionDataArray[0] : null;
                }
            }
            catch (SQLRecoverableException e)
            {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
            catch (SQLException e)
            {
                throw new DataStoreException(e);
            }
        }
    }

    /**
     * Returns every revision, newest creationTime first. It returns an empty array when the table
     * has no rows.
     */
    @Override
    public ConfigRevisionData[] getRevisions() throws DataStoreException
    {
        while (true)
        {
            try (ExtendedConnection ec = dataSource.getConnection())
            {
                try (ExtendedPreparedStatement selectStatement = ec.prepareStatement(
                        "SELECT revisionId, creationTime, creationUserId, commentText, numberOfChanges, localAvailableTime FROM ConfigRevisionSets ORDER BY creationTime DESC"))
                {
                    return executeQueryStatement(selectStatement);
                }
            }
            catch (SQLRecoverableException e)
            {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
            catch (SQLException e)
            {
                throw new DataStoreException(e);
            }
        }
    }

    /**
     * BETWEEN includes both bounds. For example, start 10:00 and end 11:00 match rows created at
     * exactly 10:00 and at exactly 11:00. No ORDER BY is given, so the result order is whatever
     * the database returns.
     */
    @Override
    public ConfigRevisionData[] getRevisions(final Timestamp creationTimeStart, final Timestamp creationTimeEnd) throws DataStoreException
    {
        while (true)
        {
            try (ExtendedConnection ec = dataSource.getConnection())
            {
                try (ExtendedPreparedStatement selectStatement = ec.prepareStatement(
                        "SELECT revisionId, creationTime, creationUserId, commentText, numberOfChanges, localAvailableTime FROM ConfigRevisionSets WHERE creationTime BETWEEN ? AND ?"))
                {
                    // Binds by position here, unlike the name-based setters used by the insert and
                    // update methods.
                    selectStatement.setTimestamp(1, creationTimeStart);
                    selectStatement.setTimestamp(2, creationTimeEnd);

                    return executeQueryStatement(selectStatement);
                }
            }
            catch (SQLRecoverableException e)
            {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
            catch (SQLException e)
            {
                throw new DataStoreException(e);
            }
        }
    }

    /**
     * Turns each row of the query into ConfigRevisionData and collects them in row order. A row
     * that fails to convert is handed to resultSet.error and is not added to the result.
     */
    private static ConfigRevisionData[] executeQueryStatement(final ExtendedPreparedStatement statement) throws SQLException
    {
        final List<ConfigRevisionData> res = new ArrayList<>();

        try (ExtendedResultSet resultSet = statement.executeQuery())
        {
            while (resultSet.next())
            {
                try
                {
                    ConfigRevisionData configRevisionData = readRow(resultSet);
                    if (configRevisionData != null)
                        res.add(configRevisionData);
                }
                catch(SQLRecoverableException ex)
                {
                    throw ex;
                }
                catch (Exception ex)
                {
                    resultSet.error(ex);
                }
            }
        }
        return res.toArray(new ConfigRevisionData[res.size()]);
    }

    /**
     * Checks only for presence. SELECT 1 with at most one row avoids reading any columns, and it
     * is true as soon as one match exists.
     */
    @Override
    public boolean isExistingRevisionId(String revisionId) throws DataStoreException
    {
        // A null or empty id is rejected before any database access.
        if (revisionId == null || revisionId.isEmpty()) throw new IllegalArgumentException("Illegal value for argument revisionId.");

        while (true)
        {
            try (ExtendedConnection ec = dataSource.getConnection())
            {
                try (ExtendedPreparedStatement selectStatement = ec.prepareStatement("SELECT 1 FROM ConfigRevisionSets WHERE revisionId = ?"))
                {
                    selectStatement.setMaxRows(1);

                    selectStatement.setString(1, revisionId);
                    try (ResultSet resultSet = selectStatement.executeQuery())
                    {
                        return resultSet.next();
                    }
                }
            }
            catch (SQLRecoverableException e)
            {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
            catch (SQLException e)
            {
                throw new DataStoreException(e);
            }
        }
    }

    /**
     * Returns null when no row has this id. A row that readRow rejects ends as a
     * DataStoreException whose message names the revisionId.
     */
    @Override
    public ConfigRevisionData getRevision(final String revisionId) throws DataStoreException
    {
        if (revisionId == null || revisionId.isEmpty()) throw new IllegalArgumentException("Illegal value for argument revisionId.");
        while (true)
        {
            try (ExtendedConnection ec = dataSource.getConnection())
            {
                try (ExtendedPreparedStatement selectStatement = ec.prepareStatement(
                        "SELECT revisionId, creationTime, creationUserId, commentText, numberOfChanges, localAvailableTime FROM ConfigRevisionSets WHERE revisionId = ?"))
                {
                    selectStatement.setMaxRows(1);

                    selectStatement.setString(1, revisionId);
                    try (ResultSet resultSet = selectStatement.executeQuery())
                    {
                        final boolean hasRow = resultSet.next();
                        // The cursor must be on a row before readRow runs, which is why next() is
                        // checked first.
                        return !hasRow ? null : readRow(resultSet);
                    }
                }
            }
            catch (SQLRecoverableException e)
            {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
            catch (SQLException e)
            {
                throw new DataStoreException("Could not retrieve revision " + revisionId, e);
            }
        }
    }

    /**
     * Converts the current row into ConfigRevisionData, passing both timestamps as epoch
     * milliseconds. A null revisionId is reported as an SQLException. A null creationTime or
     * localAvailableTime fails on getTime with a NullPointerException.
     */
    private static ConfigRevisionData readRow(ResultSet resultSet) throws SQLException
    {
        final String revisionId = resultSet.getString("revisionId");
        if (revisionId == null) throw new SQLException("SQL script is corrupt, revisionId is required");
        final Timestamp creationTime = resultSet.getTimestamp("creationTime");
        final String creationUserId = resultSet.getString("creationUserId");
        final String commentText = resultSet.getString("commentText");
        final int numberOfChanges = resultSet.getInt("numberOfChanges");
        final Timestamp localAvailableTime = resultSet.getTimestamp("localAvailableTime");
        final ConfigRevisionData revisionData = new ConfigRevisionData(revisionId, creationTime.getTime(), creationUserId, commentText, numberOfChanges, localAvailableTime.getTime());
        return revisionData;
    }

    /**
     * Prepares an empty buffer for a new revision. The first call creates a TreeMap ordered by the
     * collator-based key comparator, and later calls clear the same map instead of replacing it.
     */
    @Override
    public void initConfigRevisionSetBuffer()
    {
        // Works on a local copy of the field and stores the new map back only when it had to
        // create one.
        Map<CompoundKey<String, String>, TreeSet<String>> configRevisionSetBuffer = this.configRevisionSetBuffer;
        if (configRevisionSetBuffer == null)
        {
            configRevisionSetBuffer = new TreeMap<>(new DatabaseRevisionManager.CompoundKeyComparator(collator));
            this.configRevisionSetBuffer = configRevisionSetBuffer;
        }
        else
            configRevisionSetBuffer.clear();
    }

    /**
     * Converts metadata plus a buffer into the XML object tree. Each map key becomes one
     * table-version element, filled in the map's iteration order, and each file id in its set
     * becomes one item. For example, {("Regions","1.00") -> {"a.xml","b.xml"}} yields one
     * tableVersion with table Regions, version 1.00 and entries a.xml and b.xml. The map must not
     * be null.
     */
    public static ConfigRevisionSetComplexType fillConfigRevisionSetComplexType(final ConfigRevisionData configRevisionData, final Map<CompoundKey<String, String>, TreeSet<String>> tableVersionFileMap)
    {
        final ConfigRevisionSetComplexType res = createCastorConfigRevision(configRevisionData);

        for (Iterator<Map.Entry<CompoundKey<String, String>, TreeSet<String>>> it = tableVersionFileMap.entrySet().iterator(); it.hasNext(); )
        {
            final Map.Entry<CompoundKey<String, String>, TreeSet<String>> entry = it.next();
            final ConfigRevisionSetTableVersionComplexType tableVersion = new ConfigRevisionSetTableVersionComplexType();
            final CompoundKey<String, String> key = entry.getKey();
            // Key0 holds the table name and key1 the version, the same layout
            // addDefaultConfiguration uses when it builds keys.
            tableVersion.setTable(key.getKey0());
            tableVersion.setVersion(key.getKey1());
            for (Iterator<String> it2 = entry.getValue().iterator(); it2.hasNext(); )
            {
                final String configFilename = it2.next();
                final ConfigRevisionSetTableVersionComplexTypeItem tableVersionComplexTypeItem = new ConfigRevisionSetTableVersionComplexTypeItem();
                tableVersion.addConfigRevisionSetTableVersionComplexTypeItem(tableVersionComplexTypeItem);
                tableVersionComplexTypeItem.setEntry(configFilename);
            }
            res.addTableVersion(tableVersion);
        }
        return res;
    }

    /**
     * Adds one file id under its table name and default version. It creates the buffer and the
     * per-key set on first use. Ids that match an existing one under the collator are not added
     * again. The default version is not checked, so a null version becomes part of the key.
     */
    @Override
    public void addDefaultConfiguration(final String configTableName, final String revisionId, final DefaultConfigFileData defaultConfigFileData)
    {
        if (configTableName == null) throw new IllegalArgumentException("configTableName must not be null");
        if (revisionId == null) throw new IllegalArgumentException("the revisionId must not be null");
        if (defaultConfigFileData == null) throw new IllegalArgumentException("the config file metadata must not be null");
        if (defaultConfigFileData.getId() == null) throw new IllegalArgumentException("the config file id must not be null");

        final CompoundKey<String, String> key = new CompoundKey<>(configTableName, defaultConfigFileData.getDefaultVersion());
        // Lets callers add files without first calling initConfigRevisionSetBuffer, but then
        // whatever the buffer already holds is kept.
        if (configRevisionSetBuffer == null) initConfigRevisionSetBuffer();
        TreeSet<String> entrySet = configRevisionSetBuffer.get(key);
        if (entrySet == null)
        {
            // Each per-key set uses the same primary-strength collator as the key comparator, so
            // ids are sorted and deduplicated without regard to case.
            entrySet = new TreeSet<>(collator);
            configRevisionSetBuffer.put(key, entrySet);
        }
        entrySet.add(defaultConfigFileData.getId());
    }

    /**
     * Writes the buffered file set as the dataSet of the row for revisionId, using
     * configRevisionData only for the metadata part. The buffer must already exist. The row must
     * already exist, since only an UPDATE is issued.
     */
    @Override
    public void updateConfigRevisionSetsDataSet(final ConfigRevisionData configRevisionData, final String revisionId) throws DataStoreException
    {
        if (revisionId == null) throw new IllegalArgumentException("the revisionId must not be null");

        final ConfigRevisionSetComplexType castorConfigRevision = fillConfigRevisionSetComplexType(configRevisionData, configRevisionSetBuffer);
        // toByteArray is read only after marshalConfigRevisionSetsComplexType returns. That method
        // closes the gzip stream, which writes the gzip trailer, so the bytes form a complete gzip
        // stream.
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream())
        {
            marshalConfigRevisionSetsComplexType(castorConfigRevision, outputStream);
            updateDefaultConfigSet(revisionId, outputStream.toByteArray());
        } catch (IOException e)
        {
            throw new DataStoreException("Could not update ConfigRevisionSet dataSet", e);
        }
        // Cleared only after the blob is stored. If storing fails, the exception leaves the buffer
        // contents in place.
        this.configRevisionSetBuffer.clear();
    }

    /**
     * Replaces the dataSet blob of an existing row. The update count is not checked, so an unknown
     * revisionId changes no rows and raises no error.
     */
    private void updateDefaultConfigSet(final String revisionId, final byte[] dataSet) throws DataStoreException
    {
        if (revisionId == null)
            throw new IllegalArgumentException("the revisionId must not be null");
        if (dataSet == null)
            throw new IllegalArgumentException("the dataSet bytes must not be null");

        while (true)
        {
            try (ExtendedConnection ec = dataSource.getConnection())
            {
                try (ExtendedPreparedStatement updateStatement = ec.prepareStatement(
                        "UPDATE ConfigRevisionSets SET dataSet=? WHERE revisionId=?"))
                {
                    updateStatement.setBlob("dataSet", dataSet);
                    updateStatement.setString("revisionId", revisionId);
                    updateStatement.executeUpdate();

                    ec.commit();
                    return;
                }
            }
            catch (SQLRecoverableException e)
            {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            } catch (SQLException e)
            {
                throw new DataStoreException(e);
            }
        }
    }

    /**
     * Returns the distinct table names that appear in the revision's file set. A HashSet gives no
     * particular order, and the array is empty when the set lists no tables.
     */
    @Override
    public String[] getTableNamesToRestore(final String revisionId) throws DataStoreException
    {
        if (revisionId == null || revisionId.isEmpty()) throw new IllegalArgumentException("Illegal value for argument revisionId.");
        final Set<String> res = new HashSet<>();
        // Without a stored set, the fallback object holds only metadata and no table versions, so
        // the loop below adds nothing.
        ConfigRevisionSetComplexType castor = unmarshalConfigRevisionSetsComplexType(revisionId);
        if (castor == null)
            castor = createCastorConfigRevision(getRevision(revisionId));

        for (int i = 0, n = castor.getTableVersionCount(); i < n; i++)
        {
            final ConfigRevisionSetTableVersionComplexType tableVersion = castor.getTableVersion(i);
            res.add(tableVersion.getTable());
        }
        return res.toArray(new String[res.size()]);
    }

    /**
     * Finds the first entry that lists configFileId under tableName and returns a descriptor
     * carrying that element's version. Workflow files that isMcWorkflowFile flags are skipped. It
     * returns null when nothing matches. Both time fields of the descriptor take the revision's
     * creationTime.
     */
    @Override
    public DefaultConfigFileData getDefaultConfiguration(final String tableName, final String configFileId, final String revisionId) throws DataStoreException
    {
        if (tableName == null || tableName.isEmpty()) throw new IllegalArgumentException("Illegal value for argument tableName.");
        if (configFileId == null || configFileId.isEmpty()) throw new IllegalArgumentException("Illegal value for argument configFileId.");
        if (revisionId == null || revisionId.isEmpty()) throw new IllegalArgumentException("Illegal value for argument revisionId.");

        ConfigRevisionSetComplexType castor = unmarshalConfigRevisionSetsComplexType(revisionId);
        if (castor == null)
            castor = createCastorConfigRevision(getRevision(revisionId));
        // Taken once from the revision metadata, so every descriptor built from this revision
        // carries the same time.
        final long creationTime = castor.getMetaData().getCreationTime().getTime();
        for (int i = 0, n = castor.getTableVersionCount(); i < n; i++)
        {
            final ConfigRevisionSetTableVersionComplexType tableVersion = castor.getTableVersion(i);
            final String configTableName = tableVersion.getTable();
            final String version = tableVersion.getVersion();

            if (TextUtils.equals(configTableName, tableName))
            {
                for (int j = 0, m = tableVersion.getConfigRevisionSetTableVersionComplexTypeItemCount(); j < m; j++)
                {
                    final String entryId = tableVersion.getConfigRevisionSetTableVersionComplexTypeItem(j).getEntry();
                    // The workflow check comes first, so a flagged file is never returned even
                    // when its id matches exactly.
                    if (!DefaultConfigFileData.isMcWorkflowFile(configTableName, entryId) && TextUtils.equals(configFileId, entryId))
                        return new DefaultConfigFileData(configTableName, entryId, version, "", creationTime, creationTime);
                }
            }
        }
        return null;
    }

    /**
     * Collects every non-workflow file listed under tableName across all table-version elements,
     * each tagged with its element's version. It returns an empty set when the table is absent.
     */
    @Override
    public Set<DefaultConfigFileData> getDefaultConfigForTable(String tableName, String revisionId) throws DataStoreException
    {
        if (tableName == null || tableName.isEmpty()) throw new IllegalArgumentException("Illegal value for argument tableName");
        if (revisionId == null || revisionId.isEmpty()) throw new IllegalArgumentException("Illegal value for argument revisionId.");

        final Set<DefaultConfigFileData> res = new HashSet<>();
        ConfigRevisionSetComplexType castor = unmarshalConfigRevisionSetsComplexType(revisionId);
        if (castor == null)
            castor = createCastorConfigRevision(getRevision(revisionId));

        long creationTime = castor.getMetaData().getCreationTime().getTime();
        for (int i = 0, n = castor.getTableVersionCount(); i < n; i++)
        {
            final ConfigRevisionSetTableVersionComplexType tableVersion = castor.getTableVersion(i);
            final String configTableName = tableVersion.getTable();
            final String version = tableVersion.getVersion();
            if (TextUtils.equals(configTableName, tableName))
            {
                for (int j = 0, m = tableVersion.getConfigRevisionSetTableVersionComplexTypeItemCount(); j < m; j++)
                {
                    final ConfigRevisionSetTableVersionComplexTypeItem item = tableVersion.getConfigRevisionSetTableVersionComplexTypeItem(j);
                    final String entryId = item.getEntry();
                    if (!DefaultConfigFileData.isMcWorkflowFile(configTableName, entryId))
                    {
                        final DefaultConfigFileData descriptor = new DefaultConfigFileData(configTableName, entryId, version, "", creationTime, creationTime);
                        res.add(descriptor);
                    }
                }
            }
        }
        return res;
    }

    /**
     * Groups every non-workflow file of the revision by table name. Elements that share a table
     * name merge into one set. A table whose entries are all workflow files still appears, with an
     * empty set.
     */
    @Override
    public Map<String, Set<DefaultConfigFileData>> getDefaultConfigForRevision(String revisionId) throws DataStoreException
    {
        if (revisionId == null || revisionId.isEmpty()) throw new IllegalArgumentException("Illegal value for argument revisionId.");

        final Map<String, Set<DefaultConfigFileData>> res = new HashMap<>();
        ConfigRevisionSetComplexType castor = unmarshalConfigRevisionSetsComplexType(revisionId);
        if (castor == null)
            castor = createCastorConfigRevision(getRevision(revisionId));

        long creationTime = castor.getMetaData().getCreationTime().getTime();
        for (int i = 0, n = castor.getTableVersionCount(); i < n; i++)
        {
            final ConfigRevisionSetTableVersionComplexType tableVersion = castor.getTableVersion(i);
            final String configTableName = tableVersion.getTable();
            final String version = tableVersion.getVersion();

            // Creates the set before checking any entries, which is why filtered-out tables still
            // get a key in the map.
            Set<DefaultConfigFileData> set = res.get(configTableName);
            if (set == null)
            {
                set = new HashSet<>();
                res.put(configTableName, set);
            }
            for (int j = 0, m = tableVersion.getConfigRevisionSetTableVersionComplexTypeItemCount(); j < m; j++)
            {
                final String entryId = tableVersion.getConfigRevisionSetTableVersionComplexTypeItem(j).getEntry();
                if (!DefaultConfigFileData.isMcWorkflowFile(configTableName, entryId))
                {
                    DefaultConfigFileData descriptor = new DefaultConfigFileData(configTableName, entryId, version, "", creationTime, creationTime);
                    set.add(descriptor);
                }
            }
        }
        return res;
    }

    /**
     * Reads the raw dataSet blob of one row. A missing row raises a DataStoreException inside the
     * try, and the catch (Exception) wraps it again with the blob read message.
     * SQLRecoverableException is caught first, so only that exception is retried.
     */
    private byte[] getDataSetBytes(final String revisionId) throws DataStoreException
    {
        while (true)
        {
            try (ExtendedConnection ec = dataSource.getConnection())
            {
                try (ExtendedPreparedStatement selectStatement = ec.prepareStatement("SELECT dataSet FROM ConfigRevisionSets WHERE revisionId = ?"))
                {
                    selectStatement.setString("revisionId", revisionId);
                    try (ExtendedResultSet resultSet = selectStatement.executeQuery())
                    {
                        final boolean hasRow = resultSet.next();
                        if (!hasRow)
                            throw new DataStoreException("Could not find dataSet in ConfigRevisionSets for revisionId " + revisionId);

                        // Reads the whole blob into memory through the binary stream before the
                        // result set and connection close.
                        return IOUtils.readBytes(resultSet.getBinaryStream("dataSet"));
                    }
                }
            }
            catch (SQLRecoverableException e)
            {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
            catch (Exception e)
            {
                throw new DataStoreException("Error during read blob from ConfigRevisionSets:" + revisionId, e);
            }
        }
    }

    /**
     * Inserts a full row, metadata and blob together, in one statement. Metadata comes from the
     * castor object and localAvailableTime from the time argument. Recoverable failures are
     * retried, and every other SQLException goes straight to the caller unwrapped.
     */
    public void insertConfigRevisionDataSets(final ConfigRevisionSetComplexType castorConfigRevision, final byte[] bytes, final long time) throws SQLException
    {
        while (true)
        {
            final ConfigRevisionSetMetaDataComplexType metadata = castorConfigRevision.getMetaData();
            try (ExtendedConnection ec = dataSource.getConnection())
            {
                try (ExtendedPreparedStatement insertStatement = ec.prepareStatement(
                        "INSERT INTO ConfigRevisionSets(revisionId, numberOfChanges, creationUserId, commentText, localAvailableTime, creationTime, dataSet)  VALUES(?, ?, ?, ?, ?, ?, ?)"))
                {
                    insertStatement.setBlob("dataSet", bytes);
                    insertStatement.setString("revisionId", metadata.getRevisionId());
                    insertStatement.setInt("numberOfChanges", metadata.getNumberOfChanges());
                    insertStatement.setString("creationUserId", metadata.getCreationUserId());
                    insertStatement.setString("commentText", metadata.getCommentText());
                    insertStatement.setTimestamp("localAvailableTime", time);
                    // The metadata's Date is converted to epoch milliseconds, the same form that
                    // is passed for localAvailableTime.
                    insertStatement.setTimestamp("creationTime", metadata.getCreationTime().getTime());

                    insertStatement.executeUpdate();

                    ec.commit();
                    return;
                }
            }
            catch (SQLRecoverableException e)
            {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    /**
     * Builds an XML object with metadata only and no table versions. localAvailableTime is not
     * carried over, because the metadata type is given no such field here.
     */
    private static ConfigRevisionSetComplexType createCastorConfigRevision(final ConfigRevisionData configRevisionData)
    {
        final ConfigRevisionSetMetaDataComplexType metaData = new ConfigRevisionSetMetaDataComplexType();
        metaData.setRevisionId(configRevisionData.getRevisionId());
        metaData.setCreationTime(DateUtils.toDate(configRevisionData.getCreationTime()));
        metaData.setCommentText(configRevisionData.getCommentText());
        metaData.setCreationUserId(configRevisionData.getCreationUserId());
        metaData.setNumberOfChanges(configRevisionData.getNumberOfChanges());
        final ConfigRevisionSetComplexType res = new ConfigRevisionSetComplexType();
        res.setMetaData(metaData);
        return res;
    }

    /**
     * Decompresses the stored blob with SafeGZipInputStream, decodes it as UTF-8 and parses it
     * without schema validation. It returns null only when the blob read gives null bytes. Parse
     * and IO failures become DataStoreException.
     */
    public ConfigRevisionSetComplexType unmarshalConfigRevisionSetsComplexType(final String revisionId) throws DataStoreException
    {
        try
        {
            final byte[] dataSet = getDataSetBytes(revisionId);
            if (dataSet == null)
                return null;

            // Try-with-resources closes the reader, the buffer, the gzip stream and the byte
            // stream in reverse order, even when parsing fails.
            try (final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(dataSet);
                 final InputStream bufferedInputStream = new UnsyncBufferedInputStream(new SafeGZipInputStream(byteArrayInputStream));
                 final InputStreamReader reader = new InputStreamReader(bufferedInputStream, "UTF-8"))
            {
                return (ConfigRevisionSetComplexType)CastorUtils.unmarshallSkipValidation(reader, "ConfigRevisionSets.xml", ConfigRevisionSetComplexType.class);
            }
        }
        catch (MarshalException | ValidationException | IOException e)
        {
            throw new DataStoreException(e);
        }
    }

    /**
     * Writes the object tree as UTF-8 XML through a buffer into gzip. The nested try blocks close
     * writer, buffer and gzip in that order, so each layer flushes into the next and gzip finishes
     * its trailer. Closing the gzip stream also closes the caller's outputStream.
     */
    public static void marshalConfigRevisionSetsComplexType(final ConfigRevisionSetComplexType castorConfigRevision, final OutputStream outputStream) throws DataStoreException
    {
        try (final GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream))
        {
            try (final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(gzipOutputStream))
            {
                try (final OutputStreamWriter writer = new OutputStreamWriter(bufferedOutputStream, "UTF-8"))
                {
                    // Uses configRevisionSets as both the root element name and the schema name
                    // argument, with configRevisionSets.xsd as the schema file.
                    CastorUtils.marshal(writer, "configRevisionSets", castorConfigRevision, "configRevisionSets", "configRevisionSets.xsd");
                }
            }
        }
        catch (IOException e)
        {
            throw new DataStoreException(e);
        }
    }
}
