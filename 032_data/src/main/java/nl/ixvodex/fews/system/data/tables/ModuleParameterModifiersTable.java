/*
 * Stores module parameter modifiers in the ModuleParameterModifiers database table and reads them
 * back. On write, setParameters packs each modifier's config file names, optional location id and
 * xml into the moduleInstanceId and configXml columns, and readRow unpacks the same forms when
 * continueScan reads rows. continueScan is incremental: it remembers the table modification time
 * and scan time of its last completed call, and skips the query when nothing changed. The update
 * and insert methods take modifiers of a single task run and commit through a Committer keyed by
 * that task run id, and validateIndex checks table rows against an in-memory collection.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifier;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifiers;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifiersStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class ModuleParameterModifiersTable implements ModuleParameterModifiersStorage {

    private static final Logger log = LogManager.getLogger();
    private final ExtendedDataSource dataSource;
    private final Committer committer;

    private static final String MULTIPLE_CONFIG_FILES = "multiple_configfiles";
    private static final String MULTIPLE_CONFIG_FILES_AND_MULTIPLE_XML = "multiple_configfiles_and_multiple_xml";
    private static final String CONFIG_FILE_AND_LOCATION = "configfile_and_location";

    /**
     * The lastScanTime argument of the last completed continueScan, starting at YEAR1900.
     * validateIndex also reads it to decide which rows a coming scan will still pick up.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * Table modification time seen by the last completed scan. If the next call sees the same
     * value, no row has changed and the query is skipped.
     */
    private long modificationTime = DateUtils.YEAR1900;
    /**
     * Set by readRow when a row with synchLevel 5 cannot yet be resolved to a descriptor. It
     * forces the next continueScan to query again even if the table is unchanged, so the row is
     * read once its descriptor exists.
     */
    private boolean lastScanForeignKeyMissing = false;
    
    ModuleParameterModifiersTable(final ExtendedDataSource dataSource) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        // Shared by updateExpiryTime, updateSynchLevel and addAll; the key columns match the
        // table's primary key.
        committer = new Committer("ModuleParameterModifiers", "taskRunId", "modifierId");
    }

    /**
     * Verifies the table schema: the primary key on (taskRunId, modifierId), indexes on
     * globalRowId and localModificationTime, conflicting indexes on expiryTime and synchLevel, and
     * the foreign key to Modifiers.
     */
    public void checkKeysAndIndices() throws SQLException {
        FewsSqlUtils.checkPrimaryKey(dataSource, "ModuleParameterModifiers", new String[] { "taskRunId", "modifierId" });
        FewsSqlUtils.checkIndex(dataSource, "ModuleParameterModifiers", true, new String[] { "globalRowId" });
        FewsSqlUtils.checkIndex(dataSource, "ModuleParameterModifiers", false, new String[] { "localModificationTime" });
        FewsSqlUtils.checkForConflictingIndex(dataSource, "ModuleParameterModifiers", new String[] { "expiryTime" });
        FewsSqlUtils.checkForConflictingIndex(dataSource, "ModuleParameterModifiers", new String[] { "synchLevel" });
        FewsSqlUtils.checkForeignKey(dataSource, "ModuleParameterModifiers", "Modifiers", new String[] { "taskRunId", "modifierId" });
    }

    @Override
    public ModuleParameterModifier[] continueScan(final SystemActivityDescriptors activityDescriptors,
                                                 final ModifierDescriptors modifierDescriptors,
                                                 final long lastScanTime,
                                                 final boolean fullScan) throws Exception {
        final long tableModificationTime = dataSource.getLocal().getTableModificationTime("ModuleParameterModifiers");
        // The query is skipped only when three things hold: no unresolved synchLevel 5 row was
        // seen last time, the table modification time is unchanged, and no full scan was asked
        // for.
        if (!lastScanForeignKeyMissing && this.modificationTime == tableModificationTime && !fullScan)
            return ModuleParameterModifier.clasz.emptyArray();

        // Cleared before the query so that only rows met in this scan can set it again.
        lastScanForeignKeyMissing = false;

        // An incremental scan starts one tolerance before the previous scan time, so rows stamped
        // just before that scan are read again. For example, a last scan at 10000 ms with a 2000
        // ms tolerance reads from 8000 ms.
        final long scanFrom = fullScan ? DateUtils.YEAR1900 : this.lastScanTime - dataSource.getToleranceMillis();
        // Rows for which readRow returns null are dropped by the Objects::nonNull filter, so the
        // array holds only resolved modifiers.
        final ModuleParameterModifier[] modifiers = dataSource.getLocal().parse(FewsSqlUtils.decorateSqlWithTimeSpan("SELECT taskRunId, modifierId, moduleInstanceId, " +
                "configXml, synchLevel, [localModificationTime][localAvailableTime] " +
                "FROM ModuleParameterModifiers " +
                "WHERE [localModificationTime][localAvailableTime]>=?", scanFrom),
                statement -> statement.setTimestamp(1, scanFrom),
                resultSet -> resultSet.toArray(ModuleParameterModifier.clasz, resultSet::error,
                        () -> {
                            try {
                                // fullSyncTime comes from the new lastScanTime argument, not the
                                // field, minus the local source tolerance.
                                return readRow(activityDescriptors, modifierDescriptors, resultSet,
                                        lastScanTime - dataSource.getLocal().getToleranceMillis());
                            } catch (Throwable e) {
                                // Lets readRow's checked exceptions leave the supplier lambda,
                                // which cannot declare them, without wrapping.
                                throw sneakyThrow(e);
                            }
                        }, Objects::nonNull));

        // Both fields change only after the query succeeds. If parse throws, the next call scans
        // again from the same point.
        this.lastScanTime = lastScanTime;
        this.modificationTime = tableModificationTime;
        return modifiers;
    }

    @Override
    public RowIdSet getGlobalRowIds(final ModifierDescriptor[] toBeDeleted) throws SQLException {
        final RowIdSet allGlobalIds = new RowIdSet();
        // Runs one query per descriptor. A descriptor without a row adds nothing, and the primary
        // key allows at most one row per descriptor.
        for (ModifierDescriptor md : toBeDeleted) {
            dataSource.executeQuery("SELECT globalRowId FROM ModuleParameterModifiers " +
                            " WHERE taskRunId = ? AND modifierId = ?", statement -> {
                        statement.setString("taskRunId", md.getSystemActivityDescriptor().getId());
                        statement.setInt("modifierId", md.getModifierId());
                    }, resultSet -> {
                        if (!resultSet.next()) return;
                        allGlobalIds.add(resultSet.getRequiredLong("globalRowId"));
                    });
        }
        return allGlobalIds;
    }

    @Nullable
    private ModuleParameterModifier readRow(final SystemActivityDescriptors activityDescriptors,
                                            final ModifierDescriptors modifierDescriptors,
                                            final ExtendedResultSet resultSet,
                                            final long fullSyncTime) throws Exception {

        // Read before the descriptor check so the column counts as read even for rows that are
        // then skipped.
        String moduleInstanceId = TextUtils.intern(resultSet.getRequiredString("moduleInstanceId"));
        int synchLevel = resultSet.getRequiredInt("synchLevel");

        ModifierDescriptor modifierDescriptor = TableUtils.readModifierDescriptor(resultSet, activityDescriptors, modifierDescriptors, fullSyncTime);
        // Unresolvable rows return null, and continueScan filters them out.
        if (modifierDescriptor == null) {
            if (synchLevel == 5)
                lastScanForeignKeyMissing = true;
            // configXml is not read on this path, so it is marked as used explicitly.
            resultSet.markColumnUsed("configXml");
            return null;
        }

        // the moduleInstanceId column either holds the single config file name or a marker for a '|' separated configXml
        String configXml = resultSet.getString("configXml");
        if (TextUtils.equals(moduleInstanceId, MULTIPLE_CONFIG_FILES)) {
            // The stored form is "file1|...|fileN|xml". The file names hold no '<', so the xml
            // starts after the last '|' before its first '<' and may itself contain '|'. For
            // example "a.xml|b.xml|<x/>" gives 2 files and the xml.
            int xmlStart = configXml.lastIndexOf('|', configXml.indexOf('<')) + 1;
            // The tokenizer skips the empty token after the trailing '|'. For example,
            // "a.xml|b.xml|" yields the two names a.xml and b.xml.
            StringTokenizer tokenizer = new StringTokenizer(configXml.substring(0, xmlStart), "|");
            String[] configFiles = Clasz.strings.newArray(tokenizer.countTokens());
            for(int i = 0; i < configFiles.length; i++) {
                configFiles[i] = TextUtils.intern(tokenizer.nextToken());
            }
            // The xml part is the rest after xmlStart. In the example that is "<x/>".
            String newxml = configXml.substring(xmlStart);
            return new ModuleParameterModifier(modifierDescriptor, configFiles, newxml);

        } else if (TextUtils.equals(moduleInstanceId, MULTIPLE_CONFIG_FILES_AND_MULTIPLE_XML)) {
            StringTokenizer tokenizer = new StringTokenizer(configXml, "|");
            // setParameters stores this form as the file names, then the xml parts, each followed
            // by '|'. For example, "a|b|<x/>|<y/>|" gives 4 tokens, so count 2, files a and b, and
            // xmls <x/> and <y/>. This pairing relies on there being as many files as xml parts.
            int count = tokenizer.countTokens() / 2;
            String[] configFiles = Clasz.strings.newArray(count);
            for(int i = 0; i < configFiles.length; i++) {
                configFiles[i] = TextUtils.intern(tokenizer.nextToken());
            }
            String[] newConfigXml = Clasz.strings.newArray(count);
            for(int i = 0; i < newConfigXml.length; i++) {
                newConfigXml[i] = TextUtils.intern(tokenizer.nextToken());
            }
            return new ModuleParameterModifier(modifierDescriptor, configFiles, newConfigXml);

        } else if (TextUtils.equals(moduleInstanceId, CONFIG_FILE_AND_LOCATION)) {
            // The location form is stored as "locationId|configFile|xml", so it is split in three
            // parts and the xml keeps any '|' of its own. The location id and config file name
            // must not contain '|', and configXml needs at least two '|' or the index lookups fail.
            String[] split = configXml.split("\\|", 3);
            // For example, "L1|a.xml|<x v=\"1|2\"/>" gives location L1, file a.xml, and the xml
            // whole.
            String locationId = split[0] ;
            String configFile = split[1];
            String modifiedXml = split[2];
            return new ModuleParameterModifier(modifierDescriptor, new String[] { configFile }, modifiedXml, locationId);

        } else {
            // In the plain form, the column holds the one config file name itself and configXml is
            // the unpacked xml.
            String[] configFiles = new String[] { moduleInstanceId };
            return new ModuleParameterModifier(modifierDescriptor, configFiles, configXml);
        }
    }
    
    @Override
    public void updateExpiryTime(final ModifierDescriptor[] modifierDescriptors,
                                 final long newExpiryTime) throws Exception {

        // All descriptors must belong to one task run, because the commit below uses only the
        // first descriptor's task run id. At least one descriptor is needed for that lookup.
        Arguments.require.allEquals(modifierDescriptors, ModifierDescriptor::getSystemActivityDescriptor);
        dataSource.execute("UPDATE ModuleParameterModifiers SET expiryTime = ? WHERE taskRunId = ? AND modifierId = ?", statement -> {
            for (ModifierDescriptor descriptor : modifierDescriptors) {
                // The parameters are set again for each descriptor, and each update runs on its
                // own before one commit covers all of them.
                statement.setTimestamp("expiryTime", newExpiryTime);
                statement.setString("taskRunId", descriptor.getSystemActivityDescriptor().getId());
                statement.setInt("modifierId", descriptor.getModifierId());
                FewsSqlUtils.tryExecuteUpdate(statement);
            }
            // Commits all row updates together and passes the task run id to the Committer.
            committer.commitAndDownload(statement, modifierDescriptors[0].getSystemActivityDescriptor().getId());
        });
    }

    @Override
    public void updateSynchLevel(final ModifierDescriptor[] modifierDescriptors,
                                 final int newSynchLevel) throws Exception {

        // Same pattern as updateExpiryTime, but for synchLevel. The single shared task run id is
        // required for the same reason.
        Arguments.require.allEquals(modifierDescriptors, ModifierDescriptor::getSystemActivityDescriptor);
        dataSource.execute("UPDATE ModuleParameterModifiers SET synchLevel = ? WHERE taskRunId = ? AND modifierId = ?", statement -> {
            for (ModifierDescriptor descriptor : modifierDescriptors) {
                statement.setInt("synchLevel", newSynchLevel);
                statement.setString("taskRunId", descriptor.getSystemActivityDescriptor().getId());
                statement.setInt("modifierId", descriptor.getModifierId());
                FewsSqlUtils.tryExecuteUpdate(statement);
            }
            committer.commitAndDownload(statement, modifierDescriptors[0].getSystemActivityDescriptor().getId());
        });
    }

    @Override
    public void addAll(final ModuleParameterModifier[] modifiers) throws Exception {
        // Modifiers must share a task run, because the commit uses modifiers[0]'s id. An empty
        // array has no element 0 to supply it.
        Arguments.require.allEquals(modifiers, ModuleParameterModifier::getSystemActivityDescriptor);
        dataSource.execute("INSERT INTO ModuleParameterModifiers (moduleInstanceId, configXml, synchLevel, expiryTime, taskRunId, modifierId)", statement -> {
            for (ModuleParameterModifier mpm : modifiers) {
                setParameters(statement, mpm);
                // Each row is added to the batch with its descriptor's creation time.
                FewsSqlUtils.addInsertBatch(statement, mpm.getModifierDescriptor().getCreationTime());
            }
            // Inserts are batched, unlike the updates, which execute one by one.
            statement.executeBatch();
            committer.commitAndDownload(statement, modifiers[0].getSystemActivityDescriptor().getId());
        });
    }

    /**
     * Chooses the storage form in a fixed order: the location form first, then a single file, then
     * many files with one xml, then many files with many xmls. readRow reverses each form by the
     * marker in moduleInstanceId.
     */
    private static void setParameters(final ExtendedPreparedStatement statement, final ModuleParameterModifier mpm) throws SQLException {
        statement.setString("taskRunId", mpm.getSystemActivityDescriptor().getId());
        statement.setInt("modifierId", mpm.getModifierId());
        final String[] configFileNames = mpm.getConfigFileNames();
        // A location modifier keeps only its first config file name. For example, location L1,
        // file a.xml and xml <x/> become "L1|a.xml|<x/>".
        if (mpm.getLocationId() != null) {
            statement.setString("moduleInstanceId", CONFIG_FILE_AND_LOCATION);
            statement.setString("configXml", mpm.getLocationId() + "|" + mpm.getConfigFileNames()[0] + "|" + mpm.getConfigXml());
        } else if (configFileNames.length == 1) {
            statement.setString("moduleInstanceId", mpm.getConfigFileNames()[0]);
            statement.setString("configXml", mpm.getConfigXml());
        } else if (mpm.getConfigXmls().length == 1) {
            statement.setString("moduleInstanceId", MULTIPLE_CONFIG_FILES);
            StringBuilder configXml = new StringBuilder(100);
            for (String configFileName : configFileNames) {
                configXml.append(configFileName + "|");
            }
            configXml.append(mpm.getConfigXml());
            statement.setString("configXml", configXml.toString());
            
        } else {
            // Many files with many xmls become, for example, "a|b|<x/>|<y/>|", with a trailing '|'
            // after the last xml.
            statement.setString("moduleInstanceId", MULTIPLE_CONFIG_FILES_AND_MULTIPLE_XML);
            StringBuilder configXml = new StringBuilder(100);
            for (String configFileName : configFileNames) {
                configXml.append(configFileName + "|");
            }
            for (int i = 0; i < mpm.getConfigXmls().length; i++) {
                final String xml = mpm.getConfigXmls()[i];
                configXml.append(xml + "|");
            }
            statement.setString("configXml", configXml.toString());
        }
        // These values come from the descriptor. The table columns for taskRunId and modifierId
        // were set above.
        final ModifierDescriptor md = mpm.getModifierDescriptor();
        statement.setInt("synchLevel", md.getSynchLevel());
        statement.setTimestamp("creationTime", md.getCreationTime());
        statement.setTimestamp("expiryTime", md.getExpiryTime());
    }

    @Override
    public void delete(final ModifierDescriptor[] modifierDescriptors) throws Exception {
        // Unlike the other writes, deletes commit on the connection directly and do not go through
        // the Committer.
        dataSource.execute("DELETE FROM ModuleParameterModifiers WHERE taskRunId = ? AND modifierId = ?", (connection, statement) -> {
            for (ModifierDescriptor descriptor : modifierDescriptors) {
                statement.setString("taskRunId", descriptor.getSystemActivityDescriptor().getId());
                statement.setInt("modifierId", descriptor.getModifierId());
                statement.addBatch();
                // Flushes the batch when its buffer fills, so large arrays are sent in parts. The
                // executeBatch after the loop sends the rest.
                statement.executeBatchWhenBufferFull();
            }
            statement.executeBatch();
            connection.commit();
        });
    }

    @Override
    public boolean validateIndex(final SystemActivityDescriptors activityDescriptors,
                                         final ModifierDescriptors modifierDescriptors,
                                         final ModuleParameterModifiers modifiers,
                                         final boolean logDetails,
                                         final boolean fullScan) throws Exception {

        if (logDetails)
            log.info("Validate module parameter modifiers index started");

        return dataSource.getLocal().parse("SELECT taskRunId, modifierId, synchLevel," +
                        " [localModificationTime][localAvailableTime]" +
                        " FROM ModuleParameterModifiers",
                (ExtendedResultSet resultSet) -> {
                    // Rows that a coming incremental scan will still read are not counted as
                    // missing; this is the threshold used for that test.
                    final long scanFrom = fullScan ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();

                    int missing = 0, total = 0;
                    ModifierDescriptor firstMissing = null;
                    while (resultSet.next()) try {
                        // Long.MIN_VALUE is passed as fullSyncTime, where continueScan passes its
                        // scan time minus tolerance.
                        final ModifierDescriptor descriptor = TableUtils.readModifierDescriptor(resultSet, activityDescriptors, modifierDescriptors, Long.MIN_VALUE);
                        if (descriptor == null) // ignore records that can not yet be resolved
                            continue;

                        final ModuleParameterModifier modifier = modifiers.get(descriptor);

                        // Marks the time column as used, because the visibility test below reads
                        // it through FewsSqlUtils.
                        FewsSqlUtils.markLocalModificationTimeUsed(resultSet);

                        // ignore records that not have been seen by scan yet
                        if (modifier == null && FewsSqlUtils.isVisibleOnNextContinueScan(resultSet, scanFrom))
                            continue;

                        // From here on, the row counts toward the total. It is missing when the
                        // in-memory collection has no modifier for its descriptor.
                        total++;
                        if (modifier != null)
                            continue;

                        missing++;
                        if (firstMissing != null)
                            continue;

                        // Only the first missing descriptor is kept, for the error message.
                        firstMissing = descriptor;

                    } catch (Exception e) {
                        // A failing row is reported to the result set, and the loop goes on with
                        // the next row.
                        resultSet.error(e);
                    }

                    // Returns true only when every counted row has a modifier in the collection.
                    // Otherwise it logs the count and returns false.
                    if (missing == 0) {
                        if (logDetails)
                            log.info("All %d module parameter modifier rows are available in the index", total);
                        return true;
                    } else {
                        log.error("DataStore.Error: %d of %d module parameter modifier rows are missing in the index (first missing %s)", missing, total, firstMissing);
                        return false;
                    }
                });
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original exception is thrown as it is. The method
        // never returns, and callers write "throw sneakyThrow(e)" only to satisfy the compiler.
        throw (T) thrown;
    }
}
