/*
 * Stores modifier descriptors in the Modifiers table and reads them back in incremental scans.
 * continueScan selects rows whose local modification or available time is at or after the previous
 * scan time minus a tolerance, and turns each row into a descriptor through readRow. readRow
 * resolves the referenced system activity and what-if scenario from the descriptor sets the caller
 * passes in, and skips rows it cannot resolve yet. It sets lastScanForeignKeyMissing for them, so
 * the next scan queries again even when the table modification time has not changed. addAll,
 * updateAll and delete write in batches and then commit, and forEach checks that the rows in the
 * table are present in an in-memory index. User-defined descriptions are kept in the description
 * column as a small XML document of desc elements with id and val attributes.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.StringWriter;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.xml.stream.XMLStreamException;

import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.AutoCloseableXMLStreamReader;
import nl.ixvodex.util.io.AutoCloseableXMLStreamWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static javax.xml.stream.XMLStreamConstants.START_ELEMENT;

final class ModifiersTable implements ModifierDescriptorsStorage {
    private static final Logger log = LogManager.getLogger();

    private final ExtendedDataSource dataSource;
    private final Committer committer;
    /**
     * Scan time the caller passed to the last successful continueScan. YEAR1900 means no scan has
     * finished yet, and readRow uses that to recognise the first scan. It is volatile, so a value
     * written by one thread is visible to another that reads it, as forEach does.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * Table modification time seen when the last successful scan started. If it is still the same
     * on the next call, and nothing else forces a scan, continueScan returns without querying.
     */
    private long modificationTime = DateUtils.YEAR1900;
    /**
     * True when the last scan skipped at least one row because its system activity or what-if
     * scenario could not be resolved. This forces the next continueScan to query even if the table
     * has not changed.
     */
    private boolean lastScanForeignKeyMissing = false;
    /**
     * SQL type of the modifierId column. setParameters uses it to bind a typed NULL for
     * previousModifierId.
     */
    private final int idSqlType;

    ModifiersTable(final ExtendedDataSource dataSource) throws Exception {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        // WHERE 1=2 returns no rows but still provides result metadata, so the column type is read
        // without fetching any data.
        idSqlType = dataSource.getLocal().parse("SELECT modifierId FROM Modifiers WHERE 1=2", (struct) -> struct.setFetchSize(0), (res) -> res.getColumnType(1));
        // Built with the table name and both key columns. addAll and updateAll use it to commit
        // their batches.
        committer = new Committer("Modifiers", "taskRunId", "modifierId");
    }

    public void checkKeysAndIndices() throws SQLException {
        // The primary key (taskRunId, modifierId) is the same pair that updateAll, delete and
        // getGlobalRowIds use to find a single row.
        FewsSqlUtils.checkPrimaryKey(dataSource, "Modifiers", "taskRunId", "modifierId");
        FewsSqlUtils.checkIndex(dataSource, "Modifiers", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "Modifiers", false, "localModificationTime");
        FewsSqlUtils.checkForConflictingIndex(dataSource, "Modifiers", "expiryTime");
        FewsSqlUtils.checkIndex(dataSource, "Modifiers", false, "whatIfId");
        FewsSqlUtils.checkForConflictingIndex(dataSource, "Modifiers", "synchLevel");
        // These two foreign keys point to the tables whose descriptors readRow must resolve. When
        // either lookup fails, the row is skipped.
        FewsSqlUtils.checkForeignKey(dataSource, "Modifiers", "WhatIfScenarios", "whatIfId");
        FewsSqlUtils.checkForeignKey(dataSource, "Modifiers", "SystemActivities", "taskRunId");
    }

    @Override
    public ModifierDescriptor[] continueScan(final SystemActivityDescriptors activityDescriptors,
                                             final WhatIfScenarioDescriptors whatIfScenarioDescriptors,
                                             final long lastScanTime,
                                             final boolean resetScan) throws Exception {
        // Read before the query runs. If rows are written while the query is running, the table
        // time moves past the stored value, so the next call scans again rather than missing those
        // rows.
        long lastModificationTime = dataSource.getLocal().getTableModificationTime("Modifiers");
        // Returns early only when all three conditions hold: no row was skipped for a missing
        // reference, the table has not changed, and no reset was asked for.
        if (!lastScanForeignKeyMissing && modificationTime == lastModificationTime && !resetScan) {
            return ModifierDescriptor.clasz.emptyArray();
        }
        // Cleared before reading. readRow sets it again for any row it has to skip in this scan.
        // The previous value is kept again if the query fails.
        final boolean previousForeignKeyMissing = lastScanForeignKeyMissing;
        lastScanForeignKeyMissing = false;
        // A reset reads every row from YEAR1900 onward. Otherwise the start goes back by the
        // tolerance to re-read rows whose timestamps lag. For example, a previous scan at 10:00:00
        // with a 5000 ms tolerance queries from 09:59:55. Rows read twice this way come back as
        // descriptors again.
        long activityTimeFrom = resetScan ? DateUtils.YEAR1900 : this.lastScanTime -
                dataSource.getToleranceMillis();
        final ModifierDescriptor[] modifierDescriptors;
        try {
            // The query text is passed through decorateSqlWithTimeSpan together with
            // activityTimeFrom. The same value is then bound to the single ? parameter.
            modifierDescriptors = dataSource.getLocal().parse(
                FewsSqlUtils.decorateSqlWithTimeSpan("SELECT " +
                        "name, description, modType, priority" +
                        ", userId, enabled" +
                        ", enabledPeriodStartTime, enabledPeriodEndTime" +
                        ", validTime, visible" +
                        ", creationTime, modificationTime" +
                        ", synchLevel" +
                        "[, whatIfId]" +
                        "[, userCreationTime]" +
                        "[, userModificationTime]" +
                        "[, creatorUserId]" +
                        "[, previousTaskRunId]" +
                        "[, previousModifierId]" +
                        ", [localModificationTime][localAvailableTime], expiryTime" +
                        ", taskRunId, modifierId" +
                        " FROM Modifiers WHERE [localModificationTime][localAvailableTime]>=?",
                activityTimeFrom),

                (final ExtendedPreparedStatement struct) -> struct.setTimestamp(1, activityTimeFrom),
                (res) -> res.toArray(ModifierDescriptor.clasz, res::error,
                        () -> {
                            try {
                                // readRow receives the new scan time minus the local tolerance,
                                // not the stored one. It returns null for each row it skips, and
                                // the Objects::nonNull filter keeps those out of the returned
                                // array.
                                return readRow(activityDescriptors, whatIfScenarioDescriptors, res,
                                        lastScanTime - dataSource.getLocal().getToleranceMillis());
                            } catch (Throwable e) {
                                // The lambda cannot declare the checked exceptions that readRow
                                // throws. sneakyThrow rethrows the original exception unchanged,
                                // and the outer catch then sees it.
                                throw sneakyThrow(e);
                            }
                        },
                        Objects::nonNull));
        } catch (Throwable e) {
            // Restores the earlier flag on failure. It ORs rather than assigns, so a flag set by
            // rows read before the failure is also kept.
            lastScanForeignKeyMissing |= previousForeignKeyMissing;
            throw e;
        }
        // Both scan markers move forward only after the query has succeeded. A failed call
        // therefore repeats from the same start time next time.
        this.lastScanTime = lastScanTime;
        this.modificationTime = lastModificationTime;
        return modifierDescriptors;
    }

    @Nullable
    private ModifierDescriptor readRow(final SystemActivityDescriptors activityDescriptors,
                                       final WhatIfScenarioDescriptors whatIfScenarioDescriptors,
                                       final ExtendedResultSet res, final long lastScanTime) throws Exception {
        // Read before the synch level check because that check compares it with the current user.
        String userId = TextUtils.intern(res.getRequiredString("userId"));
        int synchLevel = res.getRequiredInt("synchLevel");

        // rows with synch level 98 on a non-embedded database are only read on the first scan and only for the current user
        if (!dataSource.getLocal().isEmbedded() && synchLevel == 98) {
            // Checks the field, not the parameter. The field is YEAR1900 only until the first
            // successful scan, so these rows are also skipped on later scans that set resetScan.
            if (this.lastScanTime != DateUtils.YEAR1900) {
                // Marks every column as used, because none of them are read for a skipped row.
                for (int i = 1, columnCount = res.getColumnCount(); i <= columnCount; i++) res.markColumnUsed(i);
                return null;
            }
            // The current user's display name is cut to 30 characters before the comparison. Rows
            // stored under any other user are skipped.
            if (!TextUtils.equals(userId, TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30))) {
                for (int i = 1, columnCount = res.getColumnCount(); i <= columnCount; i++) res.markColumnUsed(i);
                return null;
            }
        }

        // Read through readStringAsInt rather than getRequiredInt, which lets the id column hold
        // text as well as a number.
        int modifierId = FewsSqlUtils.readStringAsInt(res, "modifierId");

        String name = TextUtils.intern(res.getRequiredString("name"));
        String description = TextUtils.intern(res.getRequiredString("description"));
        // The description column holds the XML text written by
        // getXMLStringFromUserDefinedDescriptions. Blank text or text that will not parse gives
        // Properties.NONE.
        Properties userDefinedDescriptions = getUserDefinedDescriptionsFromXMLString(description);
        boolean enabled = res.getRequiredInt("enabled") != 0;
        // A NULL start or end falls back to Long.MIN_VALUE or Long.MAX_VALUE, which leaves that
        // side of the period open.
        Period period = Period.create(res.getTimeStampAsMillis("enabledPeriodStartTime", Long.MIN_VALUE),
                res.getTimeStampAsMillis("enabledPeriodEndTime", Long.MAX_VALUE));
        boolean visible = res.getRequiredInt("visible") != 0;
        long creationTime = res.getRequiredTimeStampAsMillis("creationTime");
        long modificationTime = res.getRequiredTimeStampAsMillis("modificationTime");
        long expiryTime = res.getRequiredTimeStampAsMillis("expiryTime");
        // NULL means no valid time and becomes Long.MAX_VALUE. This is the reverse of
        // setParameters, which writes NULL for Long.MAX_VALUE.
        long validTime = res.getTimeStampAsMillis("validTime", Long.MAX_VALUE);
        String modType = TextUtils.intern(res.getRequiredString("modType"));
        int priority = res.getRequiredInt("priority");
        // When the user times are NULL, they fall back to the system creation and modification
        // times read just above.
        long userCreationTime = res.getTimeStampAsMillis("userCreationTime", creationTime);
        long userModificationTime = res.getTimeStampAsMillis("userModificationTime", modificationTime);
        String creatorUserId = TextUtils.intern(res.getString("creatorUserId"));
        // When no creator is stored, the modifier's own userId is used as the creator.
        if (creatorUserId == null) creatorUserId = TextUtils.intern(userId);

        String previousTaskRunId = res.getString("previousTaskRunId");
        SystemActivityDescriptor previousSystemActivityDescriptor = null;
        if (previousTaskRunId != null){
            // An unknown previous activity leaves this null but does not skip the row, unlike a
            // missing main activity below.
            previousSystemActivityDescriptor = activityDescriptors.get(previousTaskRunId);
        }

        int previousModifierId = FewsSqlUtils.readStringAsInt(res, "previousModifierId");


        // The activity is resolved after all other columns have been read. A miss flags the scan
        // and skips the row, and whatIfId is marked used because it is not read on this path.
        SystemActivityDescriptor systemActivityDescriptor = TableUtils.readSystemActivityDescriptor(res, activityDescriptors, lastScanTime);
        if (systemActivityDescriptor == null) {
            lastScanForeignKeyMissing = true;
            res.markColumnUsed("whatIfId");
            return null;
        }
        WhatIfScenarioDescriptor whatIfScenarioDescriptor = TableUtils.readWhatIfScenarioDescriptor(res,
                whatIfScenarioDescriptors, lastScanTime);

        // A what-if scenario that cannot be resolved also flags the scan, so the row is tried
        // again on the next continueScan.
        if (whatIfScenarioDescriptor == null) {
            lastScanForeignKeyMissing=true;
            return null;
        }

        return new ModifierDescriptor(systemActivityDescriptor, modifierId,
                name, userDefinedDescriptions,
                whatIfScenarioDescriptor, userId, enabled, period, visible, synchLevel, priority, modType, creationTime,
                modificationTime, expiryTime, validTime,
                userCreationTime, userModificationTime, creatorUserId,
                previousSystemActivityDescriptor, previousModifierId);
    }

    @Override
    public void addAll(final ModifierDescriptor[] modifierDescriptors) throws Exception {
        // Preconditions: no descriptor may be a template, and all must share one system activity,
        // because the commit is keyed on a single activity id.
        Arguments.require.notForEach((ModifierDescriptor m) -> m.isTemplate(), modifierDescriptors)
                .allEquals(modifierDescriptors, ModifierDescriptor::getSystemActivityDescriptor);
        // This statement lists more columns than setParameters binds. The expiryTime column is
        // bound separately inside the loop.
        dataSource.execute("INSERT INTO Modifiers(" +
                        "name, description, modType, priority" +
                        ", userId, enabled" +
                        ", enabledPeriodStartTime, enabledPeriodEndTime" +
                        ", validTime, visible" +
                        ", synchLevel, expiryTime" +
                        ", taskRunId, modifierId" +
                        "[, whatIfId]" +
                        "[, userCreationTime]" +
                        "[, userModificationTime]" +
                        "[, creatorUserId]" +
                        "[, previousTaskRunId]" +
                        "[, previousModifierId]" +
                        "[, enabledInEnsembleRun]" +
                        ")",

                (final ExtendedPreparedStatement struct) -> {
                    for (final ModifierDescriptor modifierDescriptor : modifierDescriptors) {
                        log.debug("save new modifier %s", modifierDescriptor);
                        setParameters(struct, modifierDescriptor);
                        // setParameters does not bind expiryTime, so it is bound here for each row
                        // before the row joins the batch.
                        struct.setTimestamp("expiryTime", modifierDescriptor.getExpiryTime());
                        FewsSqlUtils.addInsertBatch(struct, modifierDescriptor.getCreationTime());
                    }
                    struct.executeBatch();
                    // Takes the activity id from the first element, so at least one descriptor is
                    // needed. The shared-activity precondition makes that id valid for every row
                    // in the batch.
                    committer.commitAndDownload(struct, modifierDescriptors[0].getSystemActivityDescriptor().getId());
                });
    }

    @Override
    public void updateAll(final ModifierDescriptor[] modifierDescriptors) throws Exception {
        // Only synchLevel, expiryTime and visible change here. All other stored fields stay as
        // addAll wrote them.
        Arguments.require.allEquals(modifierDescriptors, ModifierDescriptor::getSystemActivityDescriptor);
        dataSource.execute("UPDATE Modifiers" +
                        " SET synchLevel=?, expiryTime=?, visible=?" +
                        " WHERE taskRunId=? AND modifierId=?",

                (final ExtendedPreparedStatement struct) -> {
                    for (final ModifierDescriptor modifierDescriptor : modifierDescriptors) {
                        // Deleted descriptors are never written. One that has also expired only
                        // produces a warning.
                        if (modifierDescriptor.isDeleted()) {
                            if (modifierDescriptor.getExpiryTime() < System.currentTimeMillis()) {
                                log.warn("Modifier %s is expired (mod.descriptor marked as deleted)", modifierDescriptor);
                            }
                        } else {
                            struct.setString("taskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
                            struct.setInt("modifierId", modifierDescriptor.getModifierId());
                            struct.setInt("synchLevel", modifierDescriptor.getSynchLevel());
                            struct.setTimestamp("expiryTime", modifierDescriptor.getExpiryTime());
                            struct.setInt("visible", modifierDescriptor.isVisible() ? 1 : 0);

                            // A false result from tryExecuteUpdate is logged as expired or deleted
                            // depending on the expiry time, and the loop moves on to the next
                            // descriptor without failing.
                            if (!FewsSqlUtils.tryExecuteUpdate(struct)) {
                                if (modifierDescriptor.getExpiryTime() < System.currentTimeMillis()) {
                                    log.warn("Modifier %s is expired (mod.descriptor not found in database)", modifierDescriptor);
                                } else {
                                    log.warn("Modifier %s is deleted (mod.descriptor not found in database)", modifierDescriptor);
                                }
                            }
                        }
                    }
                    // Commits once, after every descriptor has been handled, keyed on the shared
                    // activity id.
                    committer.commitAndDownload(struct, modifierDescriptors[0].getSystemActivityDescriptor().getId());
                });
    }


    @Override
    public RowIdSet getGlobalRowIds(final ModifierDescriptor[] modifierDescriptors) throws SQLException {
        // Runs one query per descriptor. A descriptor with no matching row adds nothing, so the
        // set can hold fewer ids than there are descriptors.
        final RowIdSet ids = new RowIdSet();
        for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
            dataSource.executeQuery("SELECT globalRowId FROM Modifiers" +
                            " WHERE " +
                            " taskRunId = ?" +
                            " AND modifierId = ?",

                    (final ExtendedPreparedStatement esps) -> {
                        esps.setString("taskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
                        esps.setInt("modifierId", modifierDescriptor.getModifierId());
                    },

                    (final ExtendedResultSet resultSet) -> {
                        if (!resultSet.next()) return;
                        ids.add(resultSet.getRequiredLong("globalRowId"));
                    });
        }
        return ids;
    }

    @Override
    public void delete(final ModifierDescriptor[] modifierDescriptors) throws Exception {
        dataSource.execute("DELETE FROM Modifiers" +
                        " WHERE taskRunId = ?" +
                        " AND modifierId = ?",

                (final ExtendedConnection connection, final ExtendedPreparedStatement pps) -> {
                    // Rows are flushed whenever the statement buffer is full. The final
                    // executeBatch sends the rest, and then the connection commits directly,
                    // without the Committer that addAll and updateAll use.
                    for (final ModifierDescriptor modifierDescriptor : modifierDescriptors) {
                        pps.setString("taskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
                        pps.setInt("modifierId", modifierDescriptor.getModifierId());
                        pps.addBatch();
                        pps.executeBatchWhenBufferFull();
                    }
                    pps.executeBatch();
                    connection.commit();
                });
    }

    @Override
    public boolean forEach(final ModifierDescriptors modifierDescriptors,
                           final SystemActivityDescriptors activityDescriptors,
                           final Consumer<ModifierDescriptor, Exception> consumer,
                           boolean verbose,
                           boolean checkForRowModifications) throws Exception {
        if (verbose) log.info("Validate modifiers index started");
        // Reads only the key, synch level and local time columns of every row, and compares each
        // row with the in-memory index.
        return dataSource.getLocal().parse(
                "SELECT taskRunId, modifierId, synchLevel, [localModificationTime][localAvailableTime] FROM Modifiers",
                (res) -> {
                    // With checkForRowModifications set, the cut-off is Long.MAX_VALUE. Otherwise
                    // it is the same start time that the next continueScan would use.
                    long firstPossibleScanTime = checkForRowModifications ? Long.MAX_VALUE : lastScanTime -
                            dataSource.getLocal().getToleranceMillis();
                    String missingTaskRunId = null;
                    int missingModifierId = -1;
                    int numMissingRows = 0;
                    int numRows = 0;
                    while (res.next()) {
                        try {
                            String taskRunId = res.getRequiredString("taskRunId");
                            int modifierId = FewsSqlUtils.readRequiredStringAsInt(res, "modifierId");
                            int synchLevel = res.getRequiredInt("synchLevel");
                            FewsSqlUtils.markLocalModificationTimeUsed(res);
                            SystemActivityDescriptor activity = activityDescriptors.get(taskRunId);
                            // Rows whose activity is not in the supplied set are ignored. They
                            // count neither as rows nor as missing.
                            if (activity == null) continue;
                            ModifierDescriptor descriptor = modifierDescriptors.get(activity, modifierId);
                            // A row absent from the index is not counted when the next
                            // continueScan may still pick it up, or when its synch level is not 5.
                            if (descriptor == null && (FewsSqlUtils.isVisibleOnNextContinueScan(res, firstPossibleScanTime) || synchLevel != 5)) continue;
                            numRows++;
                            if (descriptor == null) {
                                numMissingRows++;
                                // Only the first missing row is remembered, so it can be named in
                                // the error message.
                                if (missingTaskRunId == null) {
                                    missingTaskRunId = taskRunId;
                                    missingModifierId = modifierId;
                                }
                                continue;
                            }
                            consumer.accept(descriptor);
                        } catch (Exception e) {
                            // An exception on one row is reported through the result set, and the
                            // loop continues with the next row.
                            res.error(e);
                        }
                    }
                    // Returns true only when no counted row is missing from the index. Otherwise
                    // it logs how many rows are missing and returns false.
                    if (numMissingRows == 0) {
                        if (verbose) log.info("All %d modifier rows are available in the index", numRows);
                        return true;
                    }
                    log.error("DataStore.Error: %d of %d modifier row are missing in the index (first missing %s %d)", numMissingRows, numRows, missingTaskRunId, missingModifierId);
                    return false;
                });
    }

    private void setParameters(final ExtendedPreparedStatement pps,
                               final ModifierDescriptor modifierDescriptor) throws SQLException {
        pps.setString("taskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
        pps.setInt("modifierId", modifierDescriptor.getModifierId());
        // Binds the decorated id of the what-if scenario, not its plain id.
        pps.setString("whatIfId", modifierDescriptor.getWhatIfScenarioDescriptor().getDecoratedId());
        pps.setString("name", modifierDescriptor.getName());
        pps.setString("userId", modifierDescriptor.getUserId());
        String userDefinedPropertiesXMLString = getXMLStringFromUserDefinedDescriptions(
                modifierDescriptor.getUserDefinedDescriptions());
        // Over 254 characters, none of the descriptions are stored, and the empty element
        // "<descs/>" is written instead. For example, two values of 150 characters each push the
        // XML past the limit.
        if (userDefinedPropertiesXMLString.length() > 254) {
            log.warn("Modifier %s has description fields that are too long. NO descriptions are saved", modifierDescriptor.getName());
            userDefinedPropertiesXMLString = getXMLStringFromUserDefinedDescriptions(Properties.NONE);
        }
        pps.setString("description", userDefinedPropertiesXMLString);
        pps.setInt("enabled", modifierDescriptor.isEnabled() ? 1 : 0);
        // The NEVER period cannot be stored. Only ANY_TIME is treated specially, and it is written
        // as YEAR1800 to YEAR3000.
        assert modifierDescriptor.getEnabledPeriod() != Period.NEVER;
        if (modifierDescriptor.getEnabledPeriod().fastEquals(Period.ANY_TIME)) {
            pps.setTimestamp("enabledPeriodStartTime", DateUtils.YEAR1800);
            pps.setTimestamp("enabledPeriodEndTime", DateUtils.YEAR3000);
        } else {
            pps.setTimestamp("enabledPeriodStartTime", modifierDescriptor.getEnabledPeriod().getStartTime());
            pps.setTimestamp("enabledPeriodEndTime", modifierDescriptor.getEnabledPeriod().getEndTime());
        }
        pps.setInt("visible", modifierDescriptor.isVisible() ? 1 : 0);
        // Long.MAX_VALUE means no valid time and is stored as NULL, which readRow turns back into
        // Long.MAX_VALUE.
        if (modifierDescriptor.getValidTime() == Long.MAX_VALUE) {
            pps.setNull("validTime", Types.TIMESTAMP);
        } else {
            pps.setTimestamp("validTime", modifierDescriptor.getValidTime());
        }
        pps.setInt("synchLevel", modifierDescriptor.getSynchLevel());
        pps.setInt("priority", modifierDescriptor.getPriority());
        pps.setString("modType", modifierDescriptor.getModType());
        pps.setTimestamp("userCreationTime", modifierDescriptor.getUserCreationTime());
        pps.setTimestamp("userModificationTime", modifierDescriptor.getUserModificationTime());
        pps.setString("creatorUserId", modifierDescriptor.getCreatorUserId());
        SystemActivityDescriptor previousSystemActivityDescriptor = modifierDescriptor.getPreviousSystemActivityDescriptor();
        // A previous activity that isNone is stored as NULL.
        pps.setString("previousTaskRunId", previousSystemActivityDescriptor.isNone() ? null : previousSystemActivityDescriptor.getId());
        // Every insert writes 0 to enabledInEnsembleRun. No descriptor field is read for it.
        pps.setInt("enabledInEnsembleRun", 0);

        // -1 means there is no previous modifier. It is stored as a NULL of the same SQL type as
        // modifierId.
        if (modifierDescriptor.getPreviousModifierId() == -1){
            pps.setNull("previousModifierId", idSqlType);
        } else {
            pps.setInt("previousModifierId", modifierDescriptor.getPreviousModifierId());
        }
    }

    private static String getXMLStringFromUserDefinedDescriptions(final Properties userDefinedDescriptions) {
        // An empty set returns "<descs/>" without creating a writer.
        // getUserDefinedDescriptionsFromXMLString maps that text back to Properties.NONE.
        if (userDefinedDescriptions.isEmpty()) return "<descs/>";
        final StringWriter writer = new StringWriter();
        // The resources are closed before writer.toString() below is called, so everything the XML
        // writer holds has reached the StringWriter by then.
        try (final StringWriter ignored = writer;
             final AutoCloseableXMLStreamWriter xmlWriter =
                     XmlUtils.createStreamWriter(writer, "modifierProperties.xml", false)) {
            xmlWriter.writeStartElement("descs");

            // Writes one empty desc element per entry, in index order. Its id attribute holds the
            // key and its val attribute holds the string value.
            for (int i = 0, size = userDefinedDescriptions.size(); i < size; i++) {
                String id = userDefinedDescriptions.getKey(i);
                xmlWriter.writeEmptyElement("desc");
                xmlWriter.writeAttribute("id", id);
                xmlWriter.writeAttribute("val", userDefinedDescriptions.getString(i));
            }
            xmlWriter.writeEndElement();
        } catch (final Exception ignored) {
            // Any failure while writing gives an empty string, which is stored as the description.
            // When read back, it gives Properties.NONE.
            return "";
        }
        return writer.toString();
    }

    private static Properties getUserDefinedDescriptionsFromXMLString(final String xml) {
        // Blank text, the text "<descs", and the empty element "<descs/>" all give Properties.NONE
        // without being parsed.
        if (TextUtils.trimToNull(xml) == null) {
            return Properties.NONE;
        } else if (TextUtils.equals(xml, "<descs")) {
            return Properties.NONE;
        } else if (TextUtils.equals(xml, "<descs/>")) {
            return Properties.NONE;
        } else {
            try (final AutoCloseableXMLStreamReader xmlReader = XmlUtils.createStreamReader(xml, "userDefinedDescriptionsXmlString");
                ) {
                final Properties.Builder propertiesBuilder = new Properties.Builder();
                xmlReader.nextTag();
                // The first tag must be a descs start element. Otherwise require throws
                // XMLStreamException, and the catch below returns Properties.NONE.
                xmlReader.require(START_ELEMENT, null, "descs");
                xmlReader.nextTag();
                // The loop visits each desc start tag and its end tag in turn. On a start tag it
                // takes id and val and moves to the end tag, and on an end tag it moves to the
                // next tag. It stops at the closing descs tag, whose local name is not desc.
                while (TextUtils.equals(xmlReader.getLocalName(), "desc")) {
                    if (xmlReader.getEventType() == START_ELEMENT) {
                        propertiesBuilder.addString(xmlReader.getAttributeValue(null, "id"),
                                xmlReader.getAttributeValue(null, "val"));
                        xmlReader.nextTag();
                    } else {
                        xmlReader.nextTag();
                    }
                }
                final Properties properties = propertiesBuilder.build();
                return properties;
            } catch (final XMLStreamException e) {
                // Malformed XML is logged only at debug level, and the modifier is read with no
                // user-defined descriptions.
                log.debug("Failed to unmarshall modifier properties %s", xml);
                return Properties.NONE;
            }
        }
    }

    // rethrows a checked exception from a lambda that cannot declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at runtime, so the original exception is thrown as it
        // is. The method never returns normally, which is why callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
