/*
 * Reads and writes rows of the Modifiers table for the ModifierDescriptorsStorage interface.
 * Incremental scans (continueScan, which calls readRow per row) turn rows written since the last
 * scan into ModifierDescriptor objects, resolving each row's task run and what-if scenario through
 * the descriptor collections the caller passes in. A row whose task run or scenario cannot yet be
 * resolved is dropped and forces the next scan to query again. Writes run as prepared-statement
 * batches and commit through a Committer keyed on taskRunId and modifierId, except delete, which
 * commits on the connection. User-defined descriptions are stored as a short XML string built and
 * parsed by two static helpers.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.xml.stream.XMLStreamConstants;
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

/**
 * Keeps scan state across calls (lastScanTime, modificationTime, lastScanForeignKeyMissing), so
 * continueScan and forEach on one instance depend on the results of earlier scans.
 */
class ModifiersTable implements ModifierDescriptorsStorage {

    private static final Logger log = LogManager.getLogger();
    private final ExtendedDataSource dataSource;
    private final Committer committer;
    /**
     * Holds the scanTime of the last scan that completed and starts at YEAR1900. readRow compares
     * it with YEAR1900 to tell the first scan from later ones, and forEach and continueScan derive
     * their lower time bound from it.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * Holds the table modification time reported by the data source at the last completed scan.
     * continueScan skips the query when the current value is still equal.
     */
    private long modificationTime = DateUtils.YEAR1900;
    /**
     * Set by readRow when a row references a task run or what-if scenario that is not yet in the
     * supplied descriptors. It makes the next continueScan query even if the table has not
     * changed.
     */
    private boolean lastScanForeignKeyMissing = false;
    /**
     * Holds the JDBC type code of the modifierId column. It is read once from metadata and used by
     * setParameters to bind SQL NULL for previousModifierId with a matching type.
     */
    private final int idSqlType;

    ModifiersTable(final ExtendedDataSource dataSource) throws Exception {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        // The condition 1=2 returns no rows, so this query only fetches result-set metadata, from
        // which the type of the first column (modifierId) is taken.
        idSqlType = (int) dataSource.getLocal()
            .parse("SELECT modifierId FROM Modifiers WHERE 1=2",
                resultSet -> resultSet.getMetaData().getColumnType(1));
        // The Committer is given the table name and both key columns. Every write method except
        // delete finishes through its commitAndDownload.
        committer = new Committer("Modifiers", "taskRunId", "modifierId");
    }

    /**
     * Checks the table's schema objects. The primary key is checked on (taskRunId, modifierId);
     * globalRowId is checked with the boolean flag true and the time and whatIfId indices with
     * false. A conflicting index on synchLevel is checked for, and foreign keys to WhatIfScenarios
     * and SystemActivities are checked.
     */
    @Override
    public void checkKeysAndIndices() throws SQLException {
        FewsSqlUtils.checkPrimaryKey(dataSource, "Modifiers", "taskRunId", "modifierId");
        FewsSqlUtils.checkIndex(dataSource, "Modifiers", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "Modifiers", false, "localModificationTime");
        FewsSqlUtils.checkIndex(dataSource, "Modifiers", false, "expiryTime");
        FewsSqlUtils.checkIndex(dataSource, "Modifiers", false, "whatIfId");
        FewsSqlUtils.checkForConflictingIndex(dataSource, "Modifiers", "synchLevel");
        FewsSqlUtils.checkForeignKey(dataSource, "Modifiers", "WhatIfScenarios",  "whatIfId");
        FewsSqlUtils.checkForeignKey(dataSource, "Modifiers", "SystemActivities",  "taskRunId");
    }

    /**
     * Returns descriptors for rows whose local modification time is at or after a lower bound, or
     * an empty array when nothing needs reading. The caller supplies the descriptor collections
     * used to resolve references, and scanTime becomes the new lastScanTime.
     */
    @Override
    public ModifierDescriptor[] continueScan(final SystemActivityDescriptors systemActivityDescriptors,
        final WhatIfScenarioDescriptors whatIfScenarioDescriptors, final long scanTime, final boolean fullScan)
        throws Exception {
        final long tableModificationTime = dataSource.getLocal().getTableModificationTime("Modifiers");
        // A query is needed if the previous scan left unresolved references, if the table's
        // modification time differs from the one recorded, or if a full scan is requested.
        // Otherwise the method falls through to the empty result.
        if (lastScanForeignKeyMissing || modificationTime != tableModificationTime || fullScan) {
            lastScanForeignKeyMissing = false;
            // The lower bound overlaps the previous scan by the data source tolerance, so rows
            // stamped slightly before it are read again. For example, with lastScanTime
            // 12:00:00.000 and a tolerance of 5000 ms, rows from 11:59:55.000 on are read. A full
            // scan starts at YEAR1900 and reads every row.
            final long l = fullScan ? DateUtils.YEAR1900 : lastScanTime - dataSource.getToleranceMillis();
            // Each row goes through readRow with minTime set to scanTime minus the local
            // tolerance. The Objects::nonNull filter removes the rows readRow skipped by returning
            // null. The time-span decoration receives the same bound l that is bound to the
            // parameter.
            final ModifierDescriptor[] descriptors = dataSource.getLocal().parse( FewsSqlUtils.decorateSqlWithTimeSpan(
                "SELECT "
                    + "name, "
                    + "description, "
                    + "modType, "
                    + "priority, "
                    + "userId, "
                    + "enabled, "
                    + "enabledPeriodStartTime, "
                    + "enabledPeriodEndTime, "
                    + "validTime, "
                    + "visible, "
                    + "creationTime, "
                    + "modificationTime, "
                    + "synchLevel"
                    + "[, whatIfId]"
                    + "[, userCreationTime]"
                    + "[, userModificationTime]"
                    + "[, creatorUserId]"
                    + "[, previousTaskRunId]"
                    + "[, previousModifierId], "
                    + "[localModificationTime][localAvailableTime]"
                    + ", expiryTime"
                    + ", taskRunId"
                    + ", modifierId"
                    + " FROM Modifiers WHERE "+ "[localModificationTime][localAvailableTime]"+">=?",
                l),
                statement -> {
                    // The single placeholder is the WHERE bound, given the same value l that was
                    // passed to decorateSqlWithTimeSpan.
                    statement.setTimestamp(1, l);
                },
                set -> set.toArray(ModifierDescriptor.clasz, set::error,
                    () -> readRow(systemActivityDescriptors, whatIfScenarioDescriptors,
                        set, scanTime - dataSource.getLocal().getToleranceMillis()), Objects::nonNull));
            // Both scan markers advance only after parse has returned. If the query throws, the
            // next call scans the same window again.
            lastScanTime = scanTime;
            modificationTime = tableModificationTime;
            return descriptors;
        }
        // Nothing changed since the last scan, so no query runs and lastScanTime stays where it
        // was.
        return ModifierDescriptor.clasz.emptyArray();
    }

    /**
     * Converts the current result-set row into a descriptor, or returns null when the row is to be
     * skipped. It may set lastScanForeignKeyMissing as a side effect.
     */
    private ModifierDescriptor readRow(
        final SystemActivityDescriptors systemActivityDescriptors,
        final WhatIfScenarioDescriptors whatIfScenarioDescriptors,
        final ExtendedResultSet set,
        final long minTime) throws Exception {
        final String userId = TextUtils.intern(set.getString("userId"));
        final int synchLevel = set.getInt("synchLevel");
        // On a non-embedded database, rows with synchLevel 98 are filtered. Every scan after the
        // first drops them. The first scan keeps them only if the stored userId matches the
        // current user's display name cut to 30 characters.
        if (!dataSource.getLocal().isEmbedded() && synchLevel == 98) {
            if (lastScanTime != DateUtils.YEAR1900) {
                int l = set.getMetaData().getColumnCount();
                // The row is dropped without reading its columns, so each column is marked used
                // explicitly. The regular read path covers them by reading them.
                for (int i = 1; i <= l; i++) {
                    set.markColumnUsed(i);
                }
                return null;
            }
            // Reached only on the first scan. leftUtf limits the display name to 30 characters
            // before the comparison, so a longer name compares by its first 30 characters.
            if (!TextUtils.equals(userId, TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30))) {
                int l = set.getMetaData().getColumnCount();
                for (int i = 1; i <= l; i++) {
                    set.markColumnUsed(i);
                }
                return null;
            }
        }

        // modifierId is read through readStringAsInt rather than getInt, the same way forEach
        // reads it.
        final int modifierId = FewsSqlUtils.readStringAsInt(set, "modifierId");
        final String name = TextUtils.intern(set.getString("name"));
        final String descriptionString = set.getString("description");
        // The description column holds the XML written by setParameters. A blank or unparsable
        // value yields Properties.NONE.
        final Properties userDefinedDescriptions = getUserDefinedDescriptionsFromXMLString(TextUtils.intern(descriptionString));
        // Flags are stored as integers; any non-zero value counts as true, matching the 1/0
        // written by setParameters.
        final boolean enabled = set.getInt("enabled") != 0;
        // The fallbacks Long.MIN_VALUE and Long.MAX_VALUE give an open-ended bound on the side
        // where no timestamp is obtained.
        final Period period = Period.create(set.getTimeStampAsMillis("enabledPeriodStartTime", Long.MIN_VALUE),
            set.getTimeStampAsMillis("enabledPeriodEndTime", Long.MAX_VALUE));
        final boolean visible = set.getInt("visible") != 0;
        final long creationTime = set.getTimeStampAsMillis("creationTime");
        final long modificationTime = set.getTimeStampAsMillis("modificationTime");
        final long expiryTime = set.getTimeStampAsMillis("expiryTime");
        // The Long.MAX_VALUE fallback mirrors setParameters, which writes SQL NULL when validTime
        // is Long.MAX_VALUE.
        final long validTime = set.getTimeStampAsMillis("validTime", Long.MAX_VALUE);
        final String modType = TextUtils.intern(set.getString("modType"));
        final int priority = set.getInt("priority");
        // When the user-specific timestamps are not available, the system creationTime and
        // modificationTime read just above stand in for them.
        final long userCreationTime = set.getTimeStampAsMillis("userCreationTime", creationTime);
        final long userModificationTime = set.getTimeStampAsMillis("userModificationTime", modificationTime);
        String creatorUserId = TextUtils.intern(set.getString("creatorUserId"));
        // When creatorUserId is absent, the row's userId is used as the creator.
        if (creatorUserId == null) {
                creatorUserId = TextUtils.intern(userId);
        }
        final String previousTaskRunId = set.getString("previousTaskRunId");
        SystemActivityDescriptor previousSystemActivityDescriptor = null;
        // The previous task run is looked up only when an id is stored, and whatever the lookup
        // returns is passed on. Unlike the main task run, an unresolved previous task run does not
        // trigger a rescan.
        if(previousTaskRunId != null) {
            previousSystemActivityDescriptor = systemActivityDescriptors.get(previousTaskRunId);
        }
        // setParameters stores a previousModifierId of -1 as SQL NULL.
        final int previousModifierId = FewsSqlUtils.readStringAsInt(set,"previousModifierId");

        // The task run is resolved against minTime. If it is unknown, the row is dropped and a
        // rescan is flagged. whatIfId is marked used because the scenario lookup below is skipped
        // for this row.
        final SystemActivityDescriptor systemActivityDescriptor =
            TableUtils.readSystemActivityDescriptor(set, systemActivityDescriptors, minTime);
        if (systemActivityDescriptor == null) {
            lastScanForeignKeyMissing = true; // rescan is required
            set.markColumnUsed("whatIfId");
            return null;
        }
        // If the what-if scenario cannot be resolved, the row is likewise dropped and the next
        // continueScan queries again.
        final WhatIfScenarioDescriptor whatIfScenarioDescriptor
            = TableUtils.readWhatIfScenarioDescriptor(set, whatIfScenarioDescriptors, minTime);
        if (whatIfScenarioDescriptor == null) {
            lastScanForeignKeyMissing = true; // rescan is required
            return null;
        }

        return new ModifierDescriptor(systemActivityDescriptor, modifierId, name, userDefinedDescriptions, whatIfScenarioDescriptor, userId,
            enabled, period, visible, synchLevel, priority, modType, creationTime, modificationTime, expiryTime, validTime, userCreationTime,
            userModificationTime, creatorUserId, previousSystemActivityDescriptor, previousModifierId);
    }

    /**
     * Inserts new rows in one batch. The descriptors must not be templates and must all share one
     * system activity, because the commit uses the id of the first element.
     */
    @SuppressWarnings("SqlResolve") @Override
    public void addAll(ModifierDescriptor[] modifierDescriptors) throws Exception {
        Arguments.require.notForEach(ModifierDescriptor::isTemplate, modifierDescriptors)
            .allEquals(modifierDescriptors, ModifierDescriptor::getSystemActivityDescriptor);

        // No placeholders are written here; setParameters and the expiryTime call bind values by
        // column name, including the bracketed optional columns.
        dataSource.execute("INSERT INTO Modifiers("
                + "name, "
                + "description, "
                + "modType, "
                + "priority, "
                + "userId, "
                + "enabled, "
                + "enabledPeriodStartTime, "
                + "enabledPeriodEndTime, "
                + "validTime, "
                + "visible, "
                + "synchLevel, "
                + "expiryTime, "
                + "taskRunId, "
                + "modifierId"
                + "[, whatIfId]"
                + "[, userCreationTime]"
                + "[, userModificationTime]"
                + "[, creatorUserId]"
                + "[, previousTaskRunId]"
                + "[, previousModifierId]"
                + "[, enabledInEnsembleRun]"
                + ")",
            (Consumer<ExtendedPreparedStatement, Exception>)(stmt)->{
                for (final ModifierDescriptor modifierDescriptor : modifierDescriptors) {
                    log.debug("save new modifier %s", modifierDescriptor);
                    // setParameters binds every listed column except expiryTime, which is bound
                    // separately on the next line.
                    setParameters(stmt, modifierDescriptor);
                    stmt.setTimestamp("expiryTime", modifierDescriptor.getExpiryTime());
                    // Each row is added to the batch together with its creation time. The whole
                    // batch executes once after the loop.
                    FewsSqlUtils.addInsertBatch(stmt, modifierDescriptor.getCreationTime());
                }
                stmt.executeBatch();
                // Committing with the first descriptor's task run id covers all rows, which the
                // allEquals precondition guarantees share that task run.
                committer.commitAndDownload(stmt, modifierDescriptors[0].getSystemActivityDescriptor().getId());
            });
    }

    /**
     * Sets the visible flag for the given descriptors, which must share one system activity.
     * Descriptors with no row in the table are left out, so only existing rows are updated.
     */
    @SuppressWarnings("SqlResolve")
    @Override
    public void updateVisible(ModifierDescriptor[] modifierDescriptors, boolean visible) throws Exception {
        Arguments.require.allEquals(modifierDescriptors, ModifierDescriptor::getSystemActivityDescriptor);
        // A Set, so a descriptor listed twice is updated once.
        final Set<ModifierDescriptor> changedModifierDescriptors = new HashSet<>();
        for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
            dataSource.executeQuery(
                "SELECT taskRunId FROM Modifiers WHERE taskRunId=? AND modifierId=?",
                (ExtendedPreparedStatement stmt) -> {
                    stmt.setString("taskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
                    stmt.setInt("modifierId", modifierDescriptor.getModifierId());
                },
                (ExtendedResultSet resultSet) -> {
                    // The primary key on (taskRunId, modifierId) means at most one row matches.
                    // Any match marks the descriptor as present.
                    while (resultSet.next()) {
                        changedModifierDescriptors.add(modifierDescriptor);
                        resultSet.markColumnUsed("taskRunId");
                    }
                });
        }
        dataSource.execute(
            "UPDATE Modifiers SET visible=? WHERE taskRunId=? AND modifierId=?",
            (Consumer<ExtendedPreparedStatement, Exception>)(stmt) -> {
                for (ModifierDescriptor modifierDescriptor : changedModifierDescriptors) {
                    // Descriptors flagged as deleted are skipped even when their row still exists.
                    if (modifierDescriptor.isDeleted()) {
                        // deleted modifiers cannot be changed
                        continue;
                    }
                    stmt.setString("taskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
                    stmt.setInt("modifierId", modifierDescriptor.getModifierId());

                    // The stored value is the requested visible flag.
                    stmt.setInt("visible", visible ? 1 : 0);
                    FewsSqlUtils.executeUpdate(stmt);
                }
                // The commit runs even when no row was updated.
                committer.commitAndDownload(stmt, modifierDescriptors[0].getSystemActivityDescriptor().getId());
            });
    }

    /**
     * Despite its name, this method writes only synchLevel for each descriptor. Descriptors
     * flagged as deleted are not written; a warning is logged for those whose expiry time has
     * passed.
     */
    @SuppressWarnings("SqlResolve")
    @Override
    public void updateAll(ModifierDescriptor[] modifierDescriptors) throws Exception {
        Arguments.require.allEquals(modifierDescriptors, ModifierDescriptor::getSystemActivityDescriptor);
        dataSource.execute(
            "UPDATE Modifiers SET synchLevel=? WHERE taskRunId=? AND modifierId=?",
            (Consumer<ExtendedPreparedStatement, Exception>)(stmt) -> {
                for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
                   if (modifierDescriptor.isDeleted()) {
                        if (modifierDescriptor.getExpiryTime() < System.currentTimeMillis()) {
                            log.warn ("Modifier %s is expired (mod.descriptor marked as deleted)", modifierDescriptor);
                        }
                    } else {
                        stmt.setString("taskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
                        stmt.setInt("modifierId", modifierDescriptor.getModifierId());

                        stmt.setInt("synchLevel", modifierDescriptor.getSynchLevel());
                        // A false result means no row matched. The warning calls the row expired
                        // if its expiry time has passed, and deleted otherwise.
                        if (!FewsSqlUtils.tryExecuteUpdate(stmt)) {
                            if (modifierDescriptor.getExpiryTime() < System.currentTimeMillis()) {
                                log.warn ("Modifier %s is expired (mod.descriptor not found in database)", modifierDescriptor);
                            } else {
                                log.warn ("Modifier %s is deleted (mod.descriptor not found in database)", modifierDescriptor);
                            }
                        }
                    }

                }
                committer.commitAndDownload(stmt, modifierDescriptors[0].getSystemActivityDescriptor().getId());
            });
    }

    /**
     * Runs one query per descriptor. Descriptors without a row add nothing, so the set can hold
     * fewer ids than descriptors were given.
     */
    @SuppressWarnings("SqlResolve")
    @Override
    public RowIdSet getGlobalRowIds(ModifierDescriptor[] modifierDescriptors) throws SQLException {
        final RowIdSet globalRowIds = new RowIdSet();
        for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
            dataSource.executeQuery(
                "SELECT globalRowId FROM Modifiers WHERE "
                    + " taskRunId = ? AND modifierId = ?",
                (ExtendedPreparedStatement stmt) -> {
                    stmt.setString("taskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
                    stmt.setInt("modifierId", modifierDescriptor.getModifierId());
                },
                (ExtendedResultSet resultSet) -> {
                    if (!resultSet.next()) {
                        return;
                    }
                    globalRowIds.add(resultSet.getLong("globalRowId"));
                });

        }
        return globalRowIds;
    }

    @Override
    @SuppressWarnings("SqlResolve")
    public void delete(ModifierDescriptor[] modifierDescriptors) throws Exception {
        // Deletes by primary key in batches. executeBatchWhenBufferFull flushes at intervals, and
        // the final executeBatch sends the remainder. This method commits on the connection
        // instead of through the Committer.
        dataSource.execute("DELETE FROM Modifiers WHERE taskRunId = ? AND modifierId = ?",(connection, stmt)->{
            for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
                stmt.setString("taskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
                stmt.setInt("modifierId", modifierDescriptor.getModifierId());
                stmt.addBatch();
                stmt.executeBatchWhenBufferFull();
            }
            stmt.executeBatch();
            connection.commit();
        });
    }

    @Override
    public Period getSupportedTimeStampPeriod() {
        // Delegates to the data source, which defines the timestamp range it can store.
        return dataSource.getSupportedTimeStampPeriod();
    }

    /**
     * Walks every row and calls action for each row whose descriptor is in modifierDescriptors. It
     * counts rows that should be in the index but are not, and returns true only when that count
     * is zero. forceCorrect only adds info logging here.
     */
    @Override
    @SuppressWarnings("SqlResolve")
    public boolean forEach(ModifierDescriptors modifierDescriptors, SystemActivityDescriptors systemActivityDescriptors,
        Consumer<ModifierDescriptor, Exception> action, boolean forceCorrect, boolean silentOnCorrect) throws Exception {
        if (forceCorrect) {
            log.info("Validate modifiers index started");
        }
        return dataSource.getLocal().parse("SELECT taskRunId, modifierId, synchLevel, "+
                "[localModificationTime][localAvailableTime]"+" FROM Modifiers",
            (ExtendedResultSet resultSet)->{

                // With silentOnCorrect the threshold is Long.MAX_VALUE. Otherwise it is the same
                // lower bound the next continueScan would use: lastScanTime minus tolerance.
                final long threshold = silentOnCorrect ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
                String firstMissingTaskRunId = null;
                int firstMissingModifierId = -1;
                int missingCount = 0;
                int totalCount = 0;
                while (resultSet.next()) {
                    try {
                        final String taskRunId = resultSet.getString("taskRunId");
                        final int modifierId = FewsSqlUtils.readStringAsInt(resultSet, "modifierId");
                        final int synchLevel = resultSet.getInt("synchLevel");
                        FewsSqlUtils.markLocalModificationTimeUsed(resultSet);

                        // Rows of task runs unknown to the supplied descriptors are ignored and
                        // not counted.
                        final SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(taskRunId);
                        if (systemActivityDescriptor == null) {
                            continue;
                        }
                        final ModifierDescriptor modifierDescriptor = modifierDescriptors.get(systemActivityDescriptor, modifierId);
                        // A row that is not in the index is not counted as missing if the next
                        // scan would still pick it up, or if its synchLevel is not 5.
                        if (modifierDescriptor == null && (FewsSqlUtils.isVisibleOnNextContinueScan(resultSet, threshold)
                            || synchLevel != 5)) { // modifier has not yet been detected by continue-scan
                            continue;
                        }
                        // totalCount includes both found and missing rows, so the error message
                        // reports missing as a part of all rows considered.
                        ++totalCount;
                        if (modifierDescriptor == null) {
                            ++missingCount;
                            // Only the first missing key is kept, for the error message.
                            if (firstMissingTaskRunId == null) {
                                firstMissingTaskRunId = taskRunId;
                                firstMissingModifierId = modifierId;
                            }
                            continue;
                        }
                        action.accept(modifierDescriptor);
                    } catch (Exception e) {
                        // A failure on one row is handed to resultSet.error and the loop continues
                        // with the next row.
                        resultSet.error(e);
                    }
                }
                // If no row is missing, the method returns true, logging the count only under
                // forceCorrect. Otherwise it logs an error with the counts and the first missing
                // key, and returns false.
                if (missingCount == 0) {
                    if (forceCorrect){
                        log.info("All %d modifier rows are available in the index", totalCount);
                    }
                    return true;
                }
                log.error("DataStore.Error: %d of %d modifier row are missing in the index (first missing %s %d)",
                    missingCount, totalCount, firstMissingTaskRunId, firstMissingModifierId);
                return false;
             });
    }

    /**
     * Binds by name every column shared by the insert, except expiryTime. Null-valued and
     * open-ended fields are encoded here in the forms that readRow decodes.
     */
    private void setParameters(ExtendedPreparedStatement stmt, ModifierDescriptor modifierDescriptor) throws SQLException {
        stmt.setString("taskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
        stmt.setInt("modifierId", modifierDescriptor.getModifierId());
        stmt.setString("whatIfId", WhatIfScenariosTable.getDecoratedId(modifierDescriptor.getWhatIfScenarioDescriptor()));
        stmt.setString("name", modifierDescriptor.getName());
        stmt.setString("userId", modifierDescriptor.getUserId());
        String xmlstring = getXMLStringFromUserDefinedDescriptions(modifierDescriptor.getUserDefinedDescriptions());
        // The column takes at most 254 characters of XML here. If the serialized descriptions are
        // longer, all of them are dropped and the empty descs element is stored instead, not a
        // truncated list.
        if (xmlstring.length() > 254)  {
            log.warn("Modifier %s has description fields that are too long. NO descriptions are saved",modifierDescriptor.getName());
            xmlstring = getXMLStringFromUserDefinedDescriptions(Properties.NONE);

        }
        stmt.setString("description", xmlstring);
        stmt.setInt("enabled", modifierDescriptor.isEnabled() ? 1 : 0);
        // An enabled period of Period.NEVER is not accepted; enabled periods are expected to be
        // either ANY_TIME or bounded.
        assert modifierDescriptor.getEnabledPeriod() != Period.NEVER;
        // ANY_TIME is stored as the fixed bounds YEAR1800 to YEAR3000 rather than as NULL bounds.
        if (modifierDescriptor.getEnabledPeriod().equals(Period.ANY_TIME)) {
            stmt.setTimestamp("enabledPeriodStartTime", DateUtils.YEAR1800);
            stmt.setTimestamp("enabledPeriodEndTime", DateUtils.YEAR3000);
        } else {
            stmt.setTimestamp("enabledPeriodStartTime", modifierDescriptor.getEnabledPeriod().getStartTime());
            stmt.setTimestamp("enabledPeriodEndTime", modifierDescriptor.getEnabledPeriod().getEndTime());
        }
        stmt.setInt("visible", modifierDescriptor.isVisible() ? 1 : 0);
        // Long.MAX_VALUE means no valid time and is stored as SQL NULL. readRow turns a missing
        // value back into Long.MAX_VALUE.
        if (modifierDescriptor.getValidTime() ==  Long.MAX_VALUE) {
            stmt.setNull("validTime", Types.TIMESTAMP);
        } else {
            stmt.setTimestamp("validTime", modifierDescriptor.getValidTime());
        }
        stmt.setInt("synchLevel", modifierDescriptor.getSynchLevel());
        stmt.setInt("priority", modifierDescriptor.getPriority());
        stmt.setString("modType", modifierDescriptor.getModType());
        stmt.setTimestamp("userCreationTime", modifierDescriptor.getUserCreationTime());
        stmt.setTimestamp("userModificationTime", modifierDescriptor.getUserModificationTime());
        stmt.setString("creatorUserId", modifierDescriptor.getCreatorUserId());

        final SystemActivityDescriptor previousSystemActivityDescriptor = modifierDescriptor.getPreviousSystemActivityDescriptor();
        stmt.setString("previousTaskRunId", previousSystemActivityDescriptor != null ?
            previousSystemActivityDescriptor.getId() : null);

        // modifier is never included in ensemble run
        stmt.setInt("enabledInEnsembleRun", 0);
        // -1 means no previous modifier and is stored as SQL NULL, using the column type read in
        // the constructor.
        if (modifierDescriptor.getPreviousModifierId() == -1) {
            stmt.setNull("previousModifierId", idSqlType);
        } else {
            stmt.setInt("previousModifierId", modifierDescriptor.getPreviousModifierId());
        }
    }

    /**
     * Serializes the descriptions as a descs element holding one empty desc element per entry,
     * with id and val attributes. No entries give an empty descs element. Any exception yields an
     * empty string, which the parser maps to Properties.NONE.
     */
    private static String getXMLStringFromUserDefinedDescriptions(Properties descs)
    {
        final StringWriter stringWriter = new StringWriter();
        try (final StringWriter closeableWriter = stringWriter;
            final AutoCloseableXMLStreamWriter xmlWriter = XmlUtils.createStreamWriter(stringWriter, "modifierProperties.xml", false)) {
                if (descs.isEmpty()) {
                    xmlWriter.writeEmptyElement("descs");
                } else {
                    xmlWriter.writeStartElement("descs");
                    for(int i = 0, l= descs.size(); i < l; i++) {
                        final String key =  descs.getKey(i);
                        xmlWriter.writeEmptyElement("desc");
                        xmlWriter.writeAttribute("id", key);
                        xmlWriter.writeAttribute("val", descs.getString(i));
                    }
                    xmlWriter.writeEndElement();
                }
        } catch (Exception e) {
            return "";
        }
        return stringWriter.toString();
    }

    /**
     * Parses the XML written by getXMLStringFromUserDefinedDescriptions. Blank input or an
     * XMLStreamException yields Properties.NONE.
     */
    private static Properties getUserDefinedDescriptionsFromXMLString(final String userDefDescsString) {
        if (TextUtils.trimToNull(userDefDescsString) == null) {
            return Properties.NONE;
        }
       try (final StringReader stringReader = new StringReader(userDefDescsString);
            final AutoCloseableXMLStreamReader xmlReader = XmlUtils.createStreamReader(stringReader,"userDefinedDescriptionsXmlString")) {
            final Properties.Builder descsBuilder = new Properties.Builder();
            xmlReader.nextTag();
            // The first tag must be the descs start element. A different root throws
            // XMLStreamException, which ends in Properties.NONE.
            xmlReader.require(XMLStreamConstants.START_ELEMENT, null, "descs");
            xmlReader.nextTag();
            // The loop stays on desc tags. For input with one entry, id a and val 1, it adds a=1
            // at the start tag, then skips the desc end tag, then stops at the closing descs tag.
            // An empty descs element ends the loop at once and gives an empty result.
            while (TextUtils.equals(xmlReader.getLocalName(), "desc")) {
                if (xmlReader.getEventType() != XMLStreamConstants.START_ELEMENT) {
                    xmlReader.nextTag();
                    continue;
                }
                descsBuilder.addString(xmlReader.getAttributeValue(null, "id"), xmlReader.getAttributeValue(null, "val"));
                xmlReader.nextTag();

            }

           // Entries are added in document order, so the builder keeps the order in which the
           // writer emitted them.
           return descsBuilder.build();
        } catch (XMLStreamException e) {
            log.debug("Failed to unmarshall modifier properties %s", userDefDescsString);
            return Properties.NONE;
        }
    }

}
