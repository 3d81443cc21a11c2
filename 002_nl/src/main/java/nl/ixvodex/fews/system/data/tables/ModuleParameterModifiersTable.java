/*
 * Keeps module parameter modifiers in the ModuleParameterModifiers table and reads back only the
 * rows changed since the previous scan. continueScan uses the table modification time to skip
 * unchanged tables and lastScanTime minus a tolerance as the lower time bound, then turns each row
 * into a modifier through readRow. setParameters packs file names, xml and location into the
 * moduleInstanceId and configXml columns, and readRow undoes each of its four layouts. Updates and
 * inserts work in one batch per task run and commit through the Committer, while validateIndex
 * checks the whole table against an in-memory collection.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.Reader;
import java.sql.SQLException;
import java.util.Objects;
import java.util.StringTokenizer;

import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifier;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifiers;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifiersStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.Consumer;

import org.apache.log4j.Logger;

class ModuleParameterModifiersTable implements ModuleParameterModifiersStorage {
    private static final Logger log = Logger.getLogger(ModuleParameterModifiersTable.class);
    /**
     * Scratch buffer handed to IOUtils.toString for every configXml read in readRow; it is reused
     * from row to row.
     */
    private final char[] buffer = new char[1024];

    private final ExtendedDataSource dataSource;
    private final Committer committer;

    /**
     * Marker values stored in moduleInstanceId that select how configXml is packed; any other
     * value is read as the one config file name.
     */
    private static final String MULTIPLE_CONFIG_FILES = "multiple_configfiles";
    private static final String MULTIPLE_CONFIG_FILES_AND_MULTIPLE_XML = "multiple_configfiles_and_multiple_xml";
    private static final String CONFIG_FILE_AND_LOCATION = "configfile_and_location";

    /**
     * Set to the localModificationTime of the last successful continueScan; it starts at 1900 so
     * the first scan reads every row.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * Table modification time seen at the last scan; while it is unchanged, continueScan can
     * return nothing without querying.
     */
    private long modificationTime = DateUtils.YEAR1900;
    /**
     * Set when a row at synchLevel 5 had no descriptor yet, so the next scan queries again even if
     * the table is unchanged.
     */
    private boolean lastScanForeignKeyMissing = false;

    ModuleParameterModifiersTable(ExtendedDataSource dataSource) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        // Keyed on the table's two key columns; updateSynchLevel and addAll commit through it with
        // the task run id.
        this.committer = new Committer("ModuleParameterModifiers", "taskRunId", "modifierId");
    }

    public void checkKeysAndIndices() throws SQLException {
        FewsSqlUtils.checkPrimaryKey(dataSource, "ModuleParameterModifiers", "taskRunId", "modifierId");
        FewsSqlUtils.checkIndex(dataSource, "ModuleParameterModifiers", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "ModuleParameterModifiers", false, "localModificationTime");
        FewsSqlUtils.checkIndex(dataSource, "ModuleParameterModifiers", false, "expiryTime");
        FewsSqlUtils.checkForConflictingIndex(dataSource, "ModuleParameterModifiers", "synchLevel");
        FewsSqlUtils.checkForeignKey(dataSource, "ModuleParameterModifiers", "Modifiers", "taskRunId", "modifierId");
    }

    @Override
    public ModuleParameterModifier[] continueScan(SystemActivityDescriptors activityDescriptors, ModifierDescriptors modifierDescriptors, long localModificationTime, boolean reload) throws Exception {
        long tableModificationTime = dataSource.getLocal().getTableModificationTime("ModuleParameterModifiers");
        // Nothing is read when the table is unchanged, no row was left waiting for its descriptor
        // and no reload is asked for.
        if (!lastScanForeignKeyMissing && modificationTime == tableModificationTime && !reload)
            return ModuleParameterModifier.clasz.emptyArray();
        // Cleared before reading; readRow sets it again if a synchLevel 5 row still lacks its
        // descriptor.
        lastScanForeignKeyMissing = false;

        // With reload every row since 1900 is read; otherwise the window overlaps the last scan,
        // e.g. lastScanTime 10000 and tolerance 2000 read rows from 8000 on.
        long fromTime = reload ? DateUtils.YEAR1900 : lastScanTime - dataSource.getToleranceMillis();
        // Each row goes through readRow with minUploadTime set to localModificationTime minus the
        // local tolerance; null results are filtered out and row errors go to set.error.
        ModuleParameterModifier[] modifiers = dataSource.getLocal().parse(FewsSqlUtils.decorateSqlWithTimeSpan("SELECT taskRunId, modifierId, moduleInstanceId, configXml, synchLevel, [localModificationTime][localAvailableTime] FROM ModuleParameterModifiers WHERE [localModificationTime][localAvailableTime]>=?", fromTime),
                (statement) -> statement.setTimestamp(1, fromTime),
                (set) -> set.toArray(ModuleParameterModifier.clasz, set::error, () -> readRow(activityDescriptors, modifierDescriptors, set, localModificationTime - dataSource.getLocal().getToleranceMillis()), Objects::nonNull));
        // Scan state moves forward only after the query returned, so a throwing parse leaves the
        // old window for the next call.
        lastScanTime = localModificationTime;
        modificationTime = tableModificationTime;
        return modifiers;
    }

    // moduleInstanceId holds either the single config file name or a marker telling how several values are packed '|'-separated in configXml
    private ModuleParameterModifier readRow(SystemActivityDescriptors activityDescriptors, ModifierDescriptors modifierDescriptors, ExtendedResultSet set, long minUploadTime) throws Exception {
        String moduleInstanceId = TextUtils.intern(set.getString("moduleInstanceId"));
        int synchLevel = set.getInt("synchLevel");
        ModifierDescriptor modifierDescriptor = TableUtils.readModifierDescriptor(set, activityDescriptors, modifierDescriptors, minUploadTime);
        // Rows whose descriptor cannot be resolved are skipped; configXml is marked used although
        // it is not read.
        if (modifierDescriptor == null) {
            if (synchLevel == 5)
                lastScanForeignKeyMissing = true;
            set.markColumnUsed("configXml");
            return null;
        }
        String configXml;
        try (Reader reader = set.getCharacterStream("configXml")) {
            // A null stream for configXml drops the row with an error log instead of building a
            // modifier.
            if (reader == null) {
                log.error("reader == null");
                return null;
            }
            configXml = IOUtils.toString(reader, buffer);
        }

        if (TextUtils.equals(moduleInstanceId, MULTIPLE_CONFIG_FILES)) {
            // Stored as "name|name|...|xml": the names hold no '<', so the xml starts after the
            // last '|' before its first '<' and may itself contain '|', e.g. "a.xml|b.xml|<x/>"
            // gives 2 names and one xml.
            int xmlStart = configXml.lastIndexOf('|', configXml.indexOf('<')) + 1;
            StringTokenizer st = new StringTokenizer(configXml.substring(0, xmlStart), "|");
            // StringTokenizer skips empty tokens, so "a.xml||b.xml|" still yields 2 names.
            int count = st.countTokens();
            String[] configFileNames = Clasz.strings.newArray(count);
            for (int i = 0; i < configFileNames.length; i++)
                configFileNames[i] = TextUtils.intern(st.nextToken());
            configXml = configXml.substring(xmlStart);
            return new ModuleParameterModifier(modifierDescriptor, configFileNames, configXml);
        } else if (TextUtils.equals(moduleInstanceId, MULTIPLE_CONFIG_FILES_AND_MULTIPLE_XML)) {
            // Layout written by setParameters is all names, then all xmls, each followed by '|',
            // e.g. "a|b|<x/>|<y/>|" gives 4 tokens and count 2.
            StringTokenizer st = new StringTokenizer(configXml, "|");
            // With an odd token count the integer division leaves the last token unread.
            int count = st.countTokens() / 2;
            String[] configFileNames = Clasz.strings.newArray(count);
            for (int i = 0; i < configFileNames.length; i++)
                configFileNames[i] = TextUtils.intern(st.nextToken());
            String[] configXmls = Clasz.strings.newArray(count);
            for (int i = 0; i < configXmls.length; i++)
                configXmls[i] = TextUtils.intern(st.nextToken());
            return new ModuleParameterModifier(modifierDescriptor, configFileNames, configXmls);
        } else if (TextUtils.equals(moduleInstanceId, CONFIG_FILE_AND_LOCATION)) {
            // Stored as "location|file|xml"; index 0 is the location, 1 the file name, 2 the xml,
            // which keeps any '|' of its own.
            String[] split = configXml.split("\\|", 3);
            String locationId = split[0];
            String configFileName = split[1];
            configXml = split[2];
            return new ModuleParameterModifier(modifierDescriptor, new String[]{configFileName}, configXml, locationId);
        } else {
            // Plain layout: moduleInstanceId is the single config file name and configXml is the
            // xml unchanged.
            String[] configFileNames = {moduleInstanceId};
            return new ModuleParameterModifier(modifierDescriptor, configFileNames, configXml);
        }
    }

    @Override
    public void updateSynchLevel(ModifierDescriptor[] modifierDescriptors, int synchLevel) throws Exception {
        // All descriptors must belong to one task run, because the commit below passes only the
        // first one's id.
        Arguments.require.allEquals(modifierDescriptors, ModifierDescriptor::getSystemActivityDescriptor);
        dataSource.execute("UPDATE ModuleParameterModifiers SET synchLevel = ? WHERE taskRunId = ? AND modifierId = ?", (ExtendedPreparedStatement statement) -> {
            for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
                statement.setInt("synchLevel", synchLevel);
                statement.setString("taskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
                statement.setInt("modifierId", modifierDescriptor.getModifierId());
                FewsSqlUtils.tryExecuteUpdate(statement);
            }
            // One commit and download after every row has been updated, for the shared task run.
            committer.commitAndDownload(statement, modifierDescriptors[0].getSystemActivityDescriptor().getId());
        });
    }

    @Override
    public void addAll(ModuleParameterModifier[] modifiers) throws Exception {
        // As in updateSynchLevel, all modifiers must share one task run since only the first one's
        // id is committed.
        Arguments.require.allEquals(modifiers, ModuleParameterModifier::getSystemActivityDescriptor);
        // Each row joins the batch through addInsertBatch with its creation time; the batch runs
        // once, then the task run is committed and downloaded.
        dataSource.execute("INSERT INTO ModuleParameterModifiers (moduleInstanceId, configXml, synchLevel, expiryTime, taskRunId, modifierId)", (ExtendedPreparedStatement statement) -> {
            for (ModuleParameterModifier modifierDescriptor : modifiers) {
                setParameters(statement, modifierDescriptor);
                FewsSqlUtils.addInsertBatch(statement, modifierDescriptor.getModifierDescriptor().getCreationTime());
            }
            statement.executeBatch();
            committer.commitAndDownload(statement, modifiers[0].getSystemActivityDescriptor().getId());
        });
    }

    /**
     * Chooses the layout that readRow reverses; the order of the checks matters, since a location
     * id wins even over several file names.
     */
    private static void setParameters(ExtendedPreparedStatement statement, ModuleParameterModifier modifier) throws SQLException {
        statement.setString("taskRunId", modifier.getSystemActivityDescriptor().getId());
        statement.setInt("modifierId", modifier.getModifierId());
        String[] configFileNames = modifier.getConfigFileNames();
        if (modifier.getLocationId() != null) {
            statement.setString("moduleInstanceId", CONFIG_FILE_AND_LOCATION);
            // Written as "location|file|xml"; only the first file name is kept in this layout.
            statement.setString("configXml", modifier.getLocationId() + '|' + modifier.getConfigFileNames()[0] + '|' + modifier.getConfigXml());
        } else if (configFileNames.length == 1) {
            statement.setString("moduleInstanceId", modifier.getConfigFileNames()[0]);
            statement.setString("configXml", modifier.getConfigXml());
        } else if (modifier.getConfigXmls().length == 1) {
            statement.setString("moduleInstanceId", MULTIPLE_CONFIG_FILES);
            StringBuilder configXml = new StringBuilder(100);
            for (String configFileName : configFileNames)
                configXml.append(configFileName + '|');
            configXml.append(modifier.getConfigXml());
            statement.setString("configXml", configXml.toString());
        } else {
            // Several names and several xmls give e.g. "a|b|<x/>|<y/>|", with a '|' after every
            // entry including the last.
            statement.setString("moduleInstanceId", MULTIPLE_CONFIG_FILES_AND_MULTIPLE_XML);
            StringBuilder configXml = new StringBuilder(100);
            for (String configFileName : configFileNames)
                configXml.append(configFileName + '|');
            for (int i = 0; i < modifier.getConfigXmls().length; i++)
                configXml.append(modifier.getConfigXmls()[i] + '|');
            statement.setString("configXml", configXml.toString());
        }
        ModifierDescriptor modifierDescriptor = modifier.getModifierDescriptor();
        statement.setInt("synchLevel", modifierDescriptor.getSynchLevel());
        statement.setTimestamp("creationTime", modifierDescriptor.getCreationTime());
        statement.setTimestamp("expiryTime", modifierDescriptor.getExpiryTime());
    }

    @Override
    public void delete(ModifierDescriptor[] modifierDescriptors) throws Exception {
        // Rows are batched and flushed whenever the statement buffer fills; the final executeBatch
        // sends the rest and a plain commit follows, with no task run check or download.
        dataSource.execute("DELETE FROM ModuleParameterModifiers WHERE taskRunId = ? AND modifierId = ?", (ExtendedConnection connection, ExtendedPreparedStatement statement) -> {
            for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
                statement.setString("taskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
                statement.setInt("modifierId", modifierDescriptor.getModifierId());
                statement.addBatch();
                statement.executeBatchWhenBufferFull();
            }
            statement.executeBatch();
            connection.commit();
        });
    }

    @Override
    public boolean validateIndex(SystemActivityDescriptors activityDescriptors, ModifierDescriptors modifierDescriptors, ModuleParameterModifiers modifiers, boolean logProgress, boolean reload) throws Exception {
        if (logProgress)
            log.info("Validate module parameter modifiers index started");
        // Returns true only when every counted row has a modifier in the given collection.
        return dataSource.getLocal().parse("SELECT taskRunId, modifierId, synchLevel, [localModificationTime][localAvailableTime] FROM ModuleParameterModifiers", (ExtendedResultSet set) -> {
            // Rows newer than this bound will still come in on the next continueScan; with reload
            // the bound is Long.MAX_VALUE.
            long minCreateTime = reload ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
            int checked = 0;
            int missing = 0;
            ModifierDescriptor firstMissing = null;
            while (set.next()) {
                try {
                    // Long.MIN_VALUE puts no upload-time limit on resolving the descriptor; rows
                    // without one are not counted.
                    ModifierDescriptor modifierDescriptor = TableUtils.readModifierDescriptor(set, activityDescriptors, modifierDescriptors, Long.MIN_VALUE);
                    if (modifierDescriptor == null)
                        continue;
                    ModuleParameterModifier modifier = modifiers.get(modifierDescriptor);
                    // The time column is marked used for every resolved row before the visibility
                    // check reads it.
                    FewsSqlUtils.markLocalModificationTimeUsed(set);
                    // A row counts when it is in the index or the next continueScan would not pick
                    // it up, so rows still waiting for that scan are not reported missing.
                    if (modifier != null || !FewsSqlUtils.isVisibleOnNextContinueScan(set, minCreateTime)) {
                        checked++;
                        if (modifier == null) {
                            missing++;
                            if (firstMissing == null)
                                firstMissing = modifierDescriptor;
                        }
                    }
                } catch (Exception ex) {
                    // An error in one row is reported to the result set and checking goes on with
                    // the next row.
                    set.error(ex);
                }
            }
            if (missing == 0) {
                if (logProgress && log.isInfoEnabled())
                    log.info("All " + checked + " module parameter modifier rows are available in the index");
                return true;
            }
            // Reports how many counted rows lack a modifier and names the first such descriptor.
            log.error("DataStore.Error: " + missing + " of " + checked + " module parameter modifier rows are missing in the index (first missing " + firstMissing + ')');
            return false;
        });
    }
}
