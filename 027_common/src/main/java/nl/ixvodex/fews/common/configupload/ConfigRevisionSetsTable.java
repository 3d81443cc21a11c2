/*
 * Reads revision metadata from the ConfigRevisionSets table, and for each revision stores and
 * reads back a gzip-compressed XML dataSet that lists which config files of which table and
 * version belong to that revision. Writing goes through a per-instance buffer.
 * initConfigRevisionSetBuffer, or the first addDefaultConfiguration call, creates it;
 * addDefaultConfiguration fills it with table/version keys and file ids;
 * updateConfigRevisionSetsDataSet turns it into XML, updates the row and clears it. Reading runs
 * the other way: unmarshalConfigRevisionSetsComplexType decompresses and parses the stored blob,
 * and the default-config lookups walk its table versions while skipping workflow and obsolete
 * files. The buffer is mutable instance state with no synchronization.
 */
package nl.ixvodex.fews.common.configupload;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.Collator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.GZIPOutputStream;

import nl.ixvodex.fews.castor.ConfigRevisionSetComplexType;
import nl.ixvodex.fews.castor.ConfigRevisionSetMetaDataComplexType;
import nl.ixvodex.fews.castor.ConfigRevisionSetTableVersionComplexType;
import nl.ixvodex.fews.castor.ConfigRevisionSetTableVersionComplexTypeItem;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.SafeGZipInputStream;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every query runs through the one data source given to the constructor, and the collator built
 * there orders both the buffer keys and the file-id sets.
 */
public final class ConfigRevisionSetsTable {

    private static final Logger log = LogManager.getLogger();

    /**
     * Source of all reads and writes; the two blob readers go through its getLocal() view instead
     * of using it directly.
     */
    private final ExtendedDataSource dataSource;
    /**
     * US-locale collator at PRIMARY strength, so it compares only base letters: ids that differ
     * only in case or accents, such as "Grid.xml" and "grid.xml", count as equal, and a TreeSet
     * using it keeps only the first one added.
     */
    private final Collator collator;

    /**
     * Keyed by (table name, version), with each value holding the sorted file ids buffered for
     * that pair; null until first initialised, and emptied again after each successful update.
     */
    private Map<CompoundKey<String, String>, TreeSet<String>> configRevisionSetBuffer = null;

    public ConfigRevisionSetsTable(final ExtendedDataSource dataSource) {
        // Rejects a null data source at construction, so the failure shows here and not at the
        // first query.
        if (dataSource == null) throw new IllegalArgumentException("dataSource == null");
        this.collator = Collator.getInstance(Locale.US);
        this.collator.setStrength(Collator.PRIMARY);
        this.dataSource = dataSource;
    }

    /**
     * The subquery picks the greatest creationTime; if several rows share it, all of them come
     * back in no set order and only the first is used, and an empty table yields null.
     */
    public ConfigRevisionData getLatestRevision() throws Exception {
        final String sQuery = "SELECT revisionId, creationTime, creationUserId, commentText, numberOfChanges "
                + "FROM ConfigRevisionSets "
                + "WHERE creationTime = (SELECT MAX(creationTime) FROM ConfigRevisionSets)";

        final ConfigRevisionData[] rows = dataSource.parse(sQuery,set ->
                set.toArray(ConfigRevisionData.clasz, set::error, () -> readRow(set), Objects::nonNull));

        return rows.length > 0 ? rows[0] : null;
    }

    /**
     * Newest revision first, because of ORDER BY creationTime DESC.
     */
    public ConfigRevisionData[] getRevisions() throws Exception {
        final String sQuery = "SELECT revisionId, creationTime, creationUserId, commentText, numberOfChanges "
                + "FROM ConfigRevisionSets "
                + "ORDER BY creationTime DESC";

        return dataSource.parse(sQuery, set ->
                set.toArray(ConfigRevisionData.clasz, set::error, () -> readRow(set), Objects::nonNull));
    }

    /**
     * SQL BETWEEN includes both ends, so a revision created exactly at from or at to is returned;
     * there is no ORDER BY, so row order is whatever the database gives.
     */
    public ConfigRevisionData[] getRevisions(final Timestamp from, final Timestamp to) throws Exception {
        final String sQuery = "SELECT revisionId, creationTime, creationUserId, commentText, numberOfChanges "
                + "FROM ConfigRevisionSets "
                + "WHERE creationTime BETWEEN ? AND ?";
        return dataSource.parse(sQuery,
                ps -> { ps.setTimestamp("creationTime", from);
                        ps.setTimestamp("creationTime_2", to); },
                set -> set.toArray(ConfigRevisionData.clasz, set::error, () -> readRow(set), Objects::nonNull));
    }

    public boolean isExistingRevisionId(final String revisionId) throws Exception {
        if (revisionId == null || revisionId.isEmpty()) throw new IllegalArgumentException("Illegal value for argument revisionId.");
        String sQuery = "SELECT 1 FROM ConfigRevisionSets WHERE revisionId = ?";
        // setMaxRows(1) caps the result at one row, and ResultSet.next is true exactly when that
        // row exists, so no column data is read.
        return dataSource.parse(sQuery, ps -> { ps.setMaxRows(1); ps.setString(1, revisionId); }, ResultSet::next);
    }

    public ConfigRevisionData getRevision(final String revisionId) throws Exception {
        if (revisionId == null || revisionId.isEmpty()) throw new IllegalArgumentException("Illegal value for argument revisionId.");
        // readRow reads only the five plainly named columns, whatever else this select list
        // yields.
        String sQuery = "SELECT revisionId, creationTime, creationUserId, commentText, numberOfChanges, [localModificationTime][localAvailableTime] "
                      + "FROM ConfigRevisionSets WHERE revisionId = ?";
        return dataSource.parseSingleRow(sQuery, ps -> ps.setString(1, revisionId), ConfigRevisionSetsTable::readRow, null);
    }

    /**
     * Maps one row to ConfigRevisionData and stores creationTime as epoch milliseconds. A null
     * revisionId aborts the whole read with SQLException, while a SQL NULL numberOfChanges becomes
     * 0, since ResultSet.getInt returns 0 for NULL.
     */
    private static ConfigRevisionData readRow(final ResultSet set) throws SQLException {
        final String id = set.getString("revisionId");
        if (id == null) throw new SQLException("SQL script is corrupt, revisionId is required");
        final Timestamp date = set.getTimestamp("creationTime");
        final String user = set.getString("creationUserId");
        final String comment = set.getString("commentText");
        final int changes = set.getInt("numberOfChanges");
        return new ConfigRevisionData(id, date.getTime(), user, comment, changes);
    }
    
    // ************************** Config Revision Set ***********************************************

    public void initConfigRevisionSetBuffer() {
        // Create Temporary Config Revision Set Data Set
        if (this.configRevisionSetBuffer == null) this.configRevisionSetBuffer = new TreeMap<CompoundKey<String, String>, TreeSet<String>>(new DatabaseRevisionManager.CompoundKeyComparator(this.collator));
        else this.configRevisionSetBuffer.clear();
    }
    
    /**
     * Starts from the revision's metadata and adds one table-version element per buffer key, in
     * the buffer's own key order, each holding that key's file ids in set order. Example: keys
     * (SystemConfigFiles, 2) -> {a, b} and (StartUpScreen, 1) -> {c} give two table versions, with
     * two items and one item. Nothing is written to the database here.
     */
    public static ConfigRevisionSetComplexType fillConfigRevisionSetComplexType(ConfigRevisionData configRevision, Map<CompoundKey<String, String>, TreeSet<String>> configRevisionSetBuffer) {
        ConfigRevisionSetComplexType rc = createCastorConfigRevision(configRevision);
        for (Map.Entry<CompoundKey<String, String>, TreeSet<String>> entry : configRevisionSetBuffer.entrySet()) {
            ConfigRevisionSetTableVersionComplexType tableVersion = new ConfigRevisionSetTableVersionComplexType();
            CompoundKey<String, String> compoundKey = entry.getKey();
            tableVersion.setTable(compoundKey.getKey0());
            
            String version = compoundKey.getKey1(); 
            // A key whose version is the literal "uncommitted" stops the whole build with
            // IllegalStateException, so no revision set is produced that records uncommitted
            // config.
            if (TextUtils.equals(version, "uncommitted")) throw new IllegalStateException("Illegal state: uncommitted config in the config revision, please restart without saving config changes.");
            
            tableVersion.setVersion(version);
            for (String configFileId : entry.getValue()) {
                ConfigRevisionSetTableVersionComplexTypeItem tableVersionItem = new ConfigRevisionSetTableVersionComplexTypeItem();
                tableVersion.addConfigRevisionSetTableVersionComplexTypeItem(tableVersionItem);
                tableVersionItem.setEntry(configFileId);
            }                                        
            rc.addTableVersion(tableVersion);  
        }            
        return rc;
    }
            
    /**
     * Buffers one file id under the key (table name, version from the file data's
     * getDefaultVersion()). Every argument must be non-null, defaultVersion included.
     */
    public void addDefaultConfiguration(String configTableName, String defaultVersion, DefaultConfigFileData defaultConfigFileData) {
        if (configTableName == null) throw new IllegalArgumentException("configTableName must not be null");
        if (defaultVersion == null) throw new IllegalArgumentException("the revisionId must not be null");
        if (defaultConfigFileData == null) throw new IllegalArgumentException("the config file metadata must not be null");
        if (defaultConfigFileData.getId() == null) throw new IllegalArgumentException("the config file id must not be null");
                     
        CompoundKey<String, String> key = new CompoundKey<String, String>(configTableName, defaultConfigFileData.getDefaultVersion());
        // Lazy creation lets callers skip initConfigRevisionSetBuffer before the first add.
        if (this.configRevisionSetBuffer == null) initConfigRevisionSetBuffer(); // First time, make sure configRevisionSetBuffer is created
        TreeSet<String> configFileIdSet = this.configRevisionSetBuffer.get(key);
        if (configFileIdSet == null) {
            // A new per-key set uses the same collator, so adding an id that equals an existing
            // one at primary strength, for example differing only in case, leaves the set
            // unchanged.
            configFileIdSet = new TreeSet<String>(this.collator);
            this.configRevisionSetBuffer.put(key, configFileIdSet);
        }                     
        configFileIdSet.add(defaultConfigFileData.getId());        
    }

    // ************************ Default Config Management ****************************************** 
    
    public void updateConfigRevisionSetsDataSet(ConfigRevisionData revisionData, final String revisionId) throws Exception {
        if (revisionId == null) throw new IllegalArgumentException("the revisionId must not be null");
        // fillConfigRevisionSetComplexType iterates the buffer, so addDefaultConfiguration or
        // initConfigRevisionSetBuffer must have run on this instance first.
        ConfigRevisionSetComplexType configRevisionSetComplexType = fillConfigRevisionSetComplexType(revisionData, this.configRevisionSetBuffer);
        // Update dataSet in ConfigRevisionSets table in database.
        try(ChunkedByteArrayOutputStream outputStream = new ChunkedByteArrayOutputStream()) {
            // Marshalling closes its own stream chain, which writes the gzip trailer, before
            // toByteArray reads the bytes; bytes taken before that would be an incomplete gzip
            // stream.
            marshalConfigRevisionSetsComplexType(configRevisionSetComplexType, outputStream);
            updateDefaultConfigSet(revisionId, outputStream.toByteArray());
        }
        // Clearing only after the update returns means a failed marshal or update leaves the
        // buffered entries in place for another attempt.
        this.configRevisionSetBuffer.clear();
    }       
    
    /**
     * Store the marshalled config revision set in the database
     */
    private void updateDefaultConfigSet(final String revisionId, final byte[] dataSet) throws Exception {
        // Replaces the dataSet blob of an existing row. An UPDATE creates no row, so the revision
        // must already be in ConfigRevisionSets.
        if (revisionId == null) throw new IllegalArgumentException("the revisionId must not be null");
        if (dataSet == null) throw new IllegalArgumentException("the dataSet bytes must not be null");

        dataSource.execute("UPDATE ConfigRevisionSets SET dataSet=? WHERE revisionId=?", (conn, stat) -> {
                stat.setBlob("dataSet", dataSet);
                stat.setString("revisionId", revisionId);
                FewsSqlUtils.commitUpdate(stat);
        });
    }

    /**
     * Get all tables that are present in the config revision.
     */
    public String[] getTableNamesToRestore(final String revisionId) throws Exception {
        if (revisionId == null || revisionId.isEmpty()) throw new IllegalArgumentException("Illegal value for argument revisionId.");
        // A HashSet keeps names distinct, because one table can appear in several table-version
        // entries with different versions; the returned array has no set order.
        final Set<String> tableNames = new HashSet<String>();
        ConfigRevisionSetComplexType configRevisionComplexType = unmarshalConfigRevisionSetsComplexType(revisionId);
        // The fallback holds only metadata from getRevision and no table versions, so in that case
        // the result is an empty array.
        if (configRevisionComplexType == null) configRevisionComplexType = createCastorConfigRevision(getRevision(revisionId));
        int numberOfTables = configRevisionComplexType.getTableVersionCount();
        for (int j = 0; j < numberOfTables; j++) {        
            tableNames.add(configRevisionComplexType.getTableVersion(j).getTable());
        }
        return tableNames.toArray(new String[tableNames.size()]);
    }
    
    /**
     * Look for default config of specific file of one table within a config revision. 
     * @return The default config of the specific config file
     */
    public DefaultConfigFileData getDefaultConfiguration(String configTableName, String configFileId, String revisionId) throws Exception {
        // Scans the revision's table versions in stored order and returns the first entry whose
        // table and file id both match, built with that table version's version.
        if (configTableName == null || configTableName.isEmpty()) throw new IllegalArgumentException("Illegal value for argument tableName.");
        if (configFileId == null || configFileId.isEmpty()) throw new IllegalArgumentException("Illegal value for argument configFileId.");
        // Get ConfigRevision from the stored dataSet or the revision metadata
        if (revisionId == null || revisionId.isEmpty()) throw new IllegalArgumentException("Illegal value for argument revisionId.");
        ConfigRevisionSetComplexType configRevisionComplexType = unmarshalConfigRevisionSetsComplexType(revisionId);
        // This metadata-only fallback has no table versions, so the method then returns null.
        if (configRevisionComplexType == null) configRevisionComplexType = createCastorConfigRevision(getRevision(revisionId));
        long creationTime = configRevisionComplexType.getMetaData().getCreationTime().getTime();
        
        // Loop through all table version records, 
        int numberOfTables = configRevisionComplexType.getTableVersionCount();
        for (int j = 0; j < numberOfTables; j++) {        
            ConfigRevisionSetTableVersionComplexType tableVersionComplexType = configRevisionComplexType.getTableVersion(j);
            String tableName = tableVersionComplexType.getTable();
            String version = tableVersionComplexType.getVersion();
            // Only perform check if table names match
            if (TextUtils.equals(tableName, configTableName)) {                    
                // Loop through all elements in the tableVersion current file.
                int numberOfFiles = tableVersionComplexType.getConfigRevisionSetTableVersionComplexTypeItemCount();
                for (int k = 0; k < numberOfFiles; k++) {
                    String configFileName = tableVersionComplexType.getConfigRevisionSetTableVersionComplexTypeItem(k).getEntry();
                    // Both skip checks run before the id comparison, so asking for a workflow or
                    // obsolete file returns null even when it is listed.
                    if (DefaultConfigFileData.isMcWorkflowFile(tableName, configFileName)) continue;
                    if (CMConfigFilesTable.isObsoleteConfigFile(tableName, configFileName)) continue; // Never look for default config for obsolete files
                    // If same tableName and ConfigFileId, we found the default config for the revision
                    if (TextUtils.equals(configFileId, configFileName)) return new DefaultConfigFileData(tableName, configFileName, version);                                                        
                }
            }
        }
        return null; // We did not find it
    }
    
    /**
     * Get the default config version of a specific config table (SystemConfigFiles, StartUpScreen). 
     * @return A the default version of a specific config table
     */
    public Set<DefaultConfigFileData> getDefaultConfigForTable(String configTableName, String revisionId) throws Exception {
        // Collects every non-skipped file of the table across all table-version entries with that
        // name; example: entries (T, 1) -> {a} and (T, 2) -> {b} give a@1 and b@2.
        if (configTableName == null || configTableName.isEmpty()) throw new IllegalArgumentException("Illegal value for argument tableName");
        if (revisionId == null || revisionId.isEmpty()) throw new IllegalArgumentException("Illegal value for argument revisionId.");
        // Declare output buffer 
        final Set<DefaultConfigFileData> defaultConfigurationSet = new HashSet<DefaultConfigFileData>();
        // Get ConfigRevision from the stored dataSet or the revision metadata
        ConfigRevisionSetComplexType configRevisionComplexType = unmarshalConfigRevisionSetsComplexType(revisionId);
        // With the metadata-only fallback the loop has nothing to visit and the set comes back
        // empty.
        if (configRevisionComplexType == null) configRevisionComplexType = createCastorConfigRevision(getRevision(revisionId));
        long creationTime = configRevisionComplexType.getMetaData().getCreationTime().getTime();
        
        // Loop through all table version records, 
        int numberOfTables = configRevisionComplexType.getTableVersionCount();
        for (int j = 0; j < numberOfTables; j++) {        
            ConfigRevisionSetTableVersionComplexType tableVersionComplexType = configRevisionComplexType.getTableVersion(j);
            String tableName = tableVersionComplexType.getTable();
            String version = tableVersionComplexType.getVersion();
            // Only perform check if table names match 
            if (TextUtils.equals(tableName, configTableName)) {                    
                // Loop through all elements in the tableVersion current file.
                int numberOfFiles = tableVersionComplexType.getConfigRevisionSetTableVersionComplexTypeItemCount();
                for (int k = 0; k < numberOfFiles; k++) {
                    String configFileName = tableVersionComplexType.getConfigRevisionSetTableVersionComplexTypeItem(k).getEntry();
                    if (DefaultConfigFileData.isMcWorkflowFile(tableName, configFileName)) continue; // Never look for default config for workflows file
                    if (CMConfigFilesTable.isObsoleteConfigFile(tableName, configFileName)) continue; // Never look for default config for obsolete files        
                    // Found a default config for the table
                    defaultConfigurationSet.add(new DefaultConfigFileData(tableName, configFileName, version));                                                        
                }
            }
        }
        return defaultConfigurationSet;
    }
    
    /**
     * Get for a specific config revision, the default config version of all the tables.
     * @return Map with table names as keyset and default config list of a specific table as value.  
     */
    public Map<String, Set<DefaultConfigFileData>> getDefaultConfigForRevision(String revisionId) throws Exception {
        // Groups every non-skipped file of the whole revision by table name, with each file
        // carrying its table version's version.
        if (revisionId == null || revisionId.isEmpty()) throw new IllegalArgumentException("Illegal value for argument revisionId.");
        // Declare output buffer
        final Map<String, Set<DefaultConfigFileData>> defaultConfigurationMap = new HashMap<String, Set<DefaultConfigFileData>>();
        
        ConfigRevisionSetComplexType configRevisionComplexType = unmarshalConfigRevisionSetsComplexType(revisionId);
        if (configRevisionComplexType == null) configRevisionComplexType = createCastorConfigRevision(getRevision(revisionId));
        long creationTime = configRevisionComplexType.getMetaData().getCreationTime().getTime();
        
        // Loop through all table version records, 
        int numberOfTables = configRevisionComplexType.getTableVersionCount();
        for (int j = 0; j < numberOfTables; j++) {        
            ConfigRevisionSetTableVersionComplexType tableVersionComplexType = configRevisionComplexType.getTableVersion(j);
            String tableName = tableVersionComplexType.getTable();
            String version = tableVersionComplexType.getVersion();
            // The map entry is created before the file loop, so a table whose listed files are all
            // workflow or obsolete still appears, mapped to an empty set.
            Set<DefaultConfigFileData> defaultConfigurationSet = defaultConfigurationMap.get(tableName);
            if (defaultConfigurationSet == null) {                 
               defaultConfigurationSet = new HashSet<DefaultConfigFileData>();
               defaultConfigurationMap.put(tableName, defaultConfigurationSet);
            }
            // Loop through all elements in the tableVersion current file.
            int numberOfFiles = tableVersionComplexType.getConfigRevisionSetTableVersionComplexTypeItemCount();
            for (int k = 0; k < numberOfFiles; k++) {
                String configFileName = tableVersionComplexType.getConfigRevisionSetTableVersionComplexTypeItem(k).getEntry();
                if (DefaultConfigFileData.isMcWorkflowFile(tableName, configFileName)) continue; // Never look for default config for workflows file
                if (CMConfigFilesTable.isObsoleteConfigFile(tableName, configFileName)) continue; // Never look for default config for obsolete files    
                // Found a default config for the table
                defaultConfigurationSet.add(new DefaultConfigFileData(tableName, configFileName, version));                                                        
            }
        }
        return defaultConfigurationMap;
    }
   
   
   // ************************** Get and Set Queries for Config Revision Sets ***********************************************
   
   /**
    * Insert dataSet of a specific configRevisionSets in the ConfigRevisionSets table.
    */
   public void insertConfigRevisionDataSets(final ConfigRevisionSetComplexType configRevisionSetComplexType, final byte[] dataSet) throws SQLException {            
        // Writes one new row from the Castor metadata plus an already-marshalled dataSet blob; the
        // creation time is not bound as a column here but passed to commitInsert as epoch
        // milliseconds.
        dataSource.execute("INSERT INTO ConfigRevisionSets(revisionId, numberOfChanges, creationUserId, commentText, dataSet)", ps -> {
            ConfigRevisionSetMetaDataComplexType metaData = configRevisionSetComplexType.getMetaData();  
            ps.setBlob("dataSet", dataSet);
            ps.setString("revisionId", metaData.getRevisionId());
            ps.setInt("numberOfChanges", metaData.getNumberOfChanges());
            ps.setString("creationUserId", metaData.getCreationUserId());
            ps.setString("commentText", metaData.getCommentText());
            FewsSqlUtils.commitInsert(ps, metaData.getCreationTime().getTime());
        });
    }
    
    /**
     * Copies the five metadata fields into a fresh Castor object with no table versions,
     * converting creationTime from epoch milliseconds back to a Date;
     * fillConfigRevisionSetComplexType adds table versions to it, while the lookups use it bare as
     * a fallback.
     */
    private static ConfigRevisionSetComplexType createCastorConfigRevision(ConfigRevisionData configRevision) {
        ConfigRevisionSetMetaDataComplexType configRevisionSetMetaDataComplexType = new ConfigRevisionSetMetaDataComplexType();
        configRevisionSetMetaDataComplexType.setRevisionId(configRevision.getRevisionId());
        configRevisionSetMetaDataComplexType.setCreationTime(DateUtils.toDate(configRevision.getCreationTime()));
        configRevisionSetMetaDataComplexType.setCommentText(configRevision.getCommentText());
        configRevisionSetMetaDataComplexType.setCreationUserId(configRevision.getCreationUserId());
        configRevisionSetMetaDataComplexType.setNumberOfChanges(configRevision.getNumberOfChanges());
        ConfigRevisionSetComplexType rc = new ConfigRevisionSetComplexType();
        rc.setMetaData(configRevisionSetMetaDataComplexType);
        return rc;
    }
    
    // ************************** Marshall to Xml **************************************************

    public ConfigRevisionSetComplexType unmarshalConfigRevisionSetsComplexType(final String revisionId) throws Exception {
        // Reverse of marshalConfigRevisionSetsComplexType: reads the blob, removes the gzip layer,
        // decodes UTF-8 and parses it without schema validation.
        return dataSource.getLocal().parseBlob("SELECT dataSet FROM ConfigRevisionSets WHERE revisionId = ?", ps -> {
                    ps.setString("revisionId", revisionId);
        }, in -> {
                    // A null blob stream is turned into an exception naming the revisionId, not
                    // into a null result.
                    if (in == null)  throw new Exception("Could not find dataSet in " + "ConfigRevisionSets" + " for revisionId "
                                      + revisionId);

            // Closing the reader also closes the buffered and gzip streams beneath it, so the
            // resources clause releases the whole chain.
            try(InputStream is = new UnsyncBufferedInputStream(new SafeGZipInputStream(in));
                    final InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
                return (ConfigRevisionSetComplexType) CastorUtils.unmarshallSkipValidation(reader, "ConfigRevisionSets.xml", ConfigRevisionSetComplexType.class);
            }
        });        
    }
    
    /**
     * Same read path as unmarshalConfigRevisionSetsComplexType, but returns the decompressed XML
     * text without parsing it.
     */
    public String getConfigRevisionSetsXml(final String revisionId) throws Exception {
        return dataSource.getLocal().parseBlob("SELECT dataSet FROM ConfigRevisionSets WHERE revisionId = ?", ps -> {
            ps.setString("revisionId", revisionId);
        }, in -> {
                if (in == null) throw new Exception("Could not find dataSet in " + "ConfigRevisionSets" + " for revisionId " + revisionId);
            try(InputStream is = new UnsyncBufferedInputStream(new SafeGZipInputStream(in));
                    final InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
                return (String) IOUtils.readText(reader);                
            }
        });
    }
    
    /**
     * Layers a writer over a buffer over gzip over the caller's stream and writes UTF-8 XML with
     * root configRevisionSets against configRevisionSets.xsd. Closing the chain flushes the writer
     * and buffer, writes the gzip trailer and also closes the caller's stream, since
     * GZIPOutputStream.close closes the stream it wraps.
     */
    public static void marshalConfigRevisionSetsComplexType(final ConfigRevisionSetComplexType configRevisionSetComplexType, final OutputStream outputStream) throws Exception {
        try(GZIPOutputStream gzos = new GZIPOutputStream(outputStream);
                BufferedOutputStream os = new BufferedOutputStream(gzos);
                OutputStreamWriter writer = new OutputStreamWriter(os, StandardCharsets.UTF_8)){
            CastorUtils.marshal(writer, "configRevisionSets", configRevisionSetComplexType, "configRevisionSets", "configRevisionSets.xsd");
        }
    }

}
