/*
 * Stores attribute modifiers in the AttributeModifiers table, keyed by taskRunId and
 * attributeModifierId and linked to a parent modifier through taskRunId and modifierId. Rows are
 * read back by continueScan, which turns rows changed since the previous scan into
 * AttributeModifier objects through readRow, and by validateIndex, which checks an in-memory
 * AttributeModifiers collection against the table. Writes insert, delete or change the synch level
 * for whole parent modifiers, and inserts and updates are committed through a Committer bound to
 * this table's key columns. The last scan time, the table modification time seen by the last scan
 * and a missing-parent flag are shared between continueScan, readRow and validateIndex.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.AttributeModifier;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.AttributeModifiersStorage;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class AttributeModifiersTable implements AttributeModifiersStorage {
    private static final Logger log = LogManager.getLogger();

    private final ExtendedDataSource dataSource;
    private final Committer committer;
    private final boolean tableExists;
    /**
     * Time passed in by the previous continueScan; the next incremental query and a non-full
     * validateIndex both start from this value minus the data source tolerance.
     */
    private long lastScanTime = DateUtils.YEAR1900;
    /**
     * Table modification time recorded at the end of the last scan; while the table still reports
     * this time, continueScan returns an empty array without querying.
     */
    private long modificationTime = DateUtils.YEAR1900;
    /**
     * Set by readRow when a row with synch level 5 has no resolvable parent, so that the next
     * continueScan queries again even if the table modification time has not changed.
     */
    private boolean lastScanForeignKeyMissing = false;

    AttributeModifiersTable(final ExtendedDataSource dataSource) throws Exception {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        committer = new Committer("AttributeModifiers", "taskRunId", "attributeModifierId");
        // && binds tighter than ||, so the table counts as present when the local source is
        // embedded and writable, or else when the table or view is found; when absent,
        // continueScan always returns an empty array.
        tableExists = dataSource.getLocal().isEmbedded() && !dataSource.isReadOnly() || dataSource.tableOrViewExists("AttributeModifiers");
        if (!tableExists)
            log.warn("Table AttributeModifiers not found");
    }

    /**
     * The primary key checked here uses the same columns the Committer was built with, and the
     * foreign key to Modifiers uses the taskRunId and modifierId pair that every lookup, update
     * and delete filters on.
     */
    public void checkKeysAndIndices() throws SQLException {
        FewsSqlUtils.checkPrimaryKey(dataSource, "AttributeModifiers", "taskRunId", "attributeModifierId");
        FewsSqlUtils.checkIndex(dataSource, "AttributeModifiers", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "AttributeModifiers", false, "localModificationTime");
        FewsSqlUtils.checkIndex(dataSource, "AttributeModifiers", false, "expiryTime");
        FewsSqlUtils.checkIndex(dataSource, "AttributeModifiers", false, "taskRunId", "modifierId");
        FewsSqlUtils.checkForConflictingIndex(dataSource, "AttributeModifiers", "synchLevel");
        FewsSqlUtils.checkForeignKey(dataSource, "AttributeModifiers", "Modifiers", "taskRunId", "modifierId");
    }

    @Override
    public RowIdSet getGlobalRowIds(final ModifierDescriptor[] descriptors) throws SQLException {
        // Runs one query per descriptor and merges the ids into a single set; an empty descriptor
        // array gives an empty set.
        final RowIdSet set = new RowIdSet();
        for (final ModifierDescriptor descriptor : descriptors)
            dataSource.executeQuery("SELECT globalRowId FROM AttributeModifiers WHERE " +
                    " taskRunId = ? AND modifierId = ?", (statement) -> {
                    statement.setString("taskRunId", descriptor.getSystemActivityDescriptor().getId());
                    statement.setInt("modifierId", descriptor.getModifierId());
                }, (resultSet) -> {
                while (resultSet.next())
                    set.add(resultSet.getLong("globalRowId"));
                });
        return set;
    }

    @Override
    public AttributeModifier[] continueScan(
            final SystemActivityDescriptors systemActivityDescriptors,
            final ModifierDescriptors modifierDescriptors, final long lastScanTime, final boolean fromStart) throws Exception {

        if (!tableExists)
            return (AttributeModifier[]) AttributeModifier.clasz.emptyArray();

        final long tableModificationTime = dataSource.getLocal().getTableModificationTime("AttributeModifiers");
        if (!lastScanForeignKeyMissing && this.modificationTime == tableModificationTime)
            return (AttributeModifier[]) AttributeModifier.clasz.emptyArray();
        // Cleared before parsing so that only rows read in this scan can set the flag again.
        this.lastScanForeignKeyMissing = false;

        // The query reads from 1900 when fromStart is true, otherwise from the stored previous
        // scan time minus tolerance; with a stored 10000 and a tolerance of 2000, rows at 8000 or
        // later are read. readRow gets the caller's new lastScanTime, also reduced by the
        // tolerance. Rows for which readRow returns null are dropped by the Objects::nonNull
        // filter, and per-row failures go to resultSet.error.
        final AttributeModifier[] result = dataSource.getLocal().parse(
            "SELECT attributeModifierId, attributeId, taskRunId, modifierId, locationId, attributeText, attributeNumber, attributeBoolean [,attributeTime], synchLevel, [localModificationTime][localAvailableTime]" +
                    " FROM AttributeModifiers" +
                    " WHERE [localModificationTime][localAvailableTime]>=?", (statement) ->
                statement.setTimestamp(1, fromStart ? DateUtils.YEAR1900 : this.lastScanTime - dataSource.getLocal().getToleranceMillis()), (resultSet) ->
                    resultSet.toArray(AttributeModifier.clasz, resultSet::error, () ->
                readRow(systemActivityDescriptors, modifierDescriptors, resultSet, lastScanTime - dataSource.getLocal().getToleranceMillis()), Objects::nonNull));
        // Both fields are updated only after the parse returns, so if the query throws, the next
        // call scans the same window again.
        this.lastScanTime = lastScanTime;
        this.modificationTime = tableModificationTime;
        return result;
    }

    private AttributeModifier readRow(
            final SystemActivityDescriptors systemActivityDescriptors,
            final ModifierDescriptors modifierDescriptors,
            final ExtendedResultSet resultSet,
            final long lastScanTime) throws SQLException {

        final String locationId = TextUtils.intern(resultSet.getString("locationId"));
        // Defaults take the place of NULL: NaN for the number, Integer.MIN_VALUE for the boolean,
        // mapped to a null Boolean, and Long.MIN_VALUE for the time. Any non-zero integer reads as
        // true. setParameters writes the reverse mapping.
        final double attributeNumber = resultSet.getDouble("attributeNumber", Double.NaN);
        final int attributeBoolean = resultSet.getInt("attributeBoolean", Integer.MIN_VALUE);
        final Boolean attributeBooleanBoxed = attributeBoolean == Integer.MIN_VALUE ? null : attributeBoolean != 0;
        final long attributeTime = resultSet.getTimeStampAsMillis("attributeTime", Long.MIN_VALUE);
        final String attributeText = resultSet.getString("attributeText");
        final int synchLevel = resultSet.getInt("synchLevel");
        final String attributeId = TextUtils.intern(resultSet.getString("attributeId"));
        final int attributeModifierId = FewsSqlUtils.readStringAsInt(resultSet, "attributeModifierId");

        // Resolves the parent from the row's taskRunId and modifierId against the known
        // descriptors, passing the tolerance-adjusted scan time; null means the parent is not
        // known here.
        final ModifierDescriptor descriptor = TableUtils.readModifierDescriptor(resultSet, systemActivityDescriptors, modifierDescriptors, lastScanTime);
        // Parent modifier not available locally; skip the row
        if (descriptor == null) {
            if (synchLevel == 5)
                lastScanForeignKeyMissing = true;
            return null;
        }

        final AttributeModifier result = new AttributeModifier(
            descriptor, locationId, synchLevel, attributeId, attributeModifierId);
        result.setText(attributeText);
        result.setNumber(attributeNumber);
        result.setBoolean(attributeBooleanBoxed);
        result.setDateTime(attributeTime);
        return result;
    }

    @Override
    public void updateSynchLevel(final ModifierDescriptor[] descriptors, final int synchLevel) throws Exception {
        // All descriptors must share one system activity descriptor, because the task run id of
        // the first element is used for every row and for the commit.
        Arguments.require.allEquals(descriptors, ModifierDescriptor::getSystemActivityDescriptor);
        dataSource.execute(
                "UPDATE AttributeModifiers SET synchLevel = ? WHERE taskRunId = ? AND modifierId = ?", (statement) -> {
                    final String taskRunId = descriptors[0].getSystemActivityDescriptor().getId();
                    for (final ModifierDescriptor descriptor : descriptors) {
                        // All three parameters are set again on every iteration, so each modifier
                        // id gets its own update through tryExecuteUpdate.
                        statement.setInt("synchLevel", synchLevel);
                        statement.setString("taskRunId", taskRunId);
                        statement.setInt("modifierId", descriptor.getModifierId());
                        FewsSqlUtils.tryExecuteUpdate(statement);
                    }
                    // Commits and downloads once, after all updates, for the single task run.
                    committer.commitAndDownload(statement, taskRunId);
                });
    }

    @Override
    public void addAll(final AttributeModifier[] modifiers) throws Exception {
        dataSource.execute(
                "INSERT INTO AttributeModifiers (attributeModifierId, attributeId, attributeNumber, attributeText, attributeBoolean[, attributeTime], "
                        + " locationId, synchLevel, expiryTime, taskRunId, modifierId)", (statement) -> {
                    for (final AttributeModifier attributeModifier : modifiers) {
                        setParameters(statement, attributeModifier);
                        // Each row is queued together with its parent modifier's creation time.
                        FewsSqlUtils.addInsertBatch(statement, attributeModifier.getModifierDescriptor().getCreationTime());
                    }
                    // Sends any rows still queued. The commit takes the task run id from the first
                    // modifier, so the array must be non-empty and is handled as one task run.
                    statement.executeBatch();
                    committer.commitAndDownload(statement, modifiers[0].getSystemActivityDescriptor().getId());
                });
    }

    private static void setParameters(final ExtendedPreparedStatement statement, final AttributeModifier modifier) throws SQLException {
        statement.setString("attributeId", modifier.getAttributeId());
        statement.setString("taskRunId", modifier.getSystemActivityDescriptor().getId());
        statement.setInt("modifierId", modifier.getModifierDescriptor().getModifierId());
        statement.setString("locationId", modifier.getLocationId());
        // NaN is written as NULL, a null Boolean as NULL, and true and false as 1 and 0, which
        // matches the defaults in readRow so that a written value reads back unchanged.
        final double number = modifier.getNumber();
        statement.setString("attributeText", modifier.getText());
        if (Double.isNaN(number))
            statement.setNull("attributeNumber", Types.DOUBLE);
        else statement.setDouble("attributeNumber", number);
        final Boolean attributeBoolean = modifier.getBoolean();
        if (attributeBoolean == null)
            statement.setNull("attributeBoolean", Types.INTEGER);
        else statement.setInt("attributeBoolean", attributeBoolean ? 1 : 0);
        statement.setTimestamp("attributeTime", modifier.getDateTime());
        final ModifierDescriptor descriptor = modifier.getModifierDescriptor();
        // Synch level and expiry time come from the parent descriptor, not from the modifier, so
        // every attribute row of one modifier gets the same values.
        statement.setInt("synchLevel", descriptor.getSynchLevel());
        statement.setTimestamp("expiryTime", descriptor.getExpiryTime());
        statement.setInt("attributeModifierId", modifier.getAttributeModifierId());
    }

    @Override
    public void delete(final ModifierDescriptor[] descriptors) throws Exception {
        dataSource.execute(
                "DELETE FROM AttributeModifiers WHERE taskRunId = ? AND modifierId = ?", (connection, statement) -> {
                    for (final ModifierDescriptor descriptor : descriptors) {
                        statement.setString("taskRunId", descriptor.getSystemActivityDescriptor().getId());
                        statement.setInt("modifierId", descriptor.getModifierId());
                        // Queued deletes are flushed whenever the buffer fills, and the rest after
                        // the loop. The commit goes straight to the connection without the
                        // Committer download.
                        statement.addBatch();
                        statement.executeBatchWhenBufferFull();
                    }
                    statement.executeBatch();
                    connection.commit();
                });
    }

    @Override
    public boolean validateIndex(
            final SystemActivityDescriptors systemActivityDescriptors,
            final ModifierDescriptors modifierDescriptors,
            final AttributeModifiers attributeModifiers,
            final boolean logProgress, final boolean fullScan) throws Exception {
        return dataSource.getLocal().parse(
                "SELECT attributeModifierId, attributeId, taskRunId, modifierId, locationId, synchLevel, [localModificationTime][localAvailableTime]" +
                        " FROM AttributeModifiers", resultSet -> {
                    if (logProgress)
                        log.info("Validate attribute modifiers index started");
                    // A full scan uses Long.MAX_VALUE for the visibility check; otherwise it uses
                    // the same window the next continueScan will read.
                    final long lastScanTime = fullScan ? Long.MAX_VALUE : this.lastScanTime - dataSource.getLocal().getToleranceMillis();
                    int missingCount = 0;
                    int rowCount = 0;
                    ModifierDescriptor firstModifierDescriptor = null;
                    String firstLocationId = null;
                    String firstAttributeId = null;
                    int firstAttributeModifierId = -1;
                    while (resultSet.next()) {
                        try {
                            final ModifierDescriptor modifierDescriptor = TableUtils.readModifierDescriptor(
                                    resultSet, systemActivityDescriptors, modifierDescriptors, Long.MIN_VALUE);
                            // Rows whose parent modifier cannot be resolved are skipped and not
                            // counted in rowCount.
                            if (modifierDescriptor == null)
                                continue;
                            String locationId = TextUtils.intern(resultSet.getString("locationId"));
                            String attributeId = TextUtils.intern(resultSet.getString("attributeId"));
                            final int attributeModifierId = FewsSqlUtils.readStringAsInt(resultSet, "attributeModifierId");
                            final int synchLevel = resultSet.getInt("synchLevel");
                            final AttributeModifier attributeModifier = attributeModifiers.get(
                                    locationId, attributeId, modifierDescriptor.getSystemActivityDescriptor(), attributeModifierId);
                            FewsSqlUtils.markLocalModificationTimeUsed(resultSet);
                            rowCount++;
                            // A row counts as missing only when it is absent from the in-memory
                            // index, has synch level 5 and will not be picked up by the next
                            // continueScan. The first such row is kept for the error message.
                            if (attributeModifier == null && synchLevel == 5 && !FewsSqlUtils.isVisibleOnNextContinueScan(resultSet, lastScanTime)) {
                                missingCount++;
                                if (firstModifierDescriptor == null) {
                                    firstModifierDescriptor = modifierDescriptor;
                                    firstAttributeModifierId = attributeModifierId;
                                    firstLocationId = locationId;
                                    firstAttributeId = attributeId;
                                }
                            }
                        } catch (final Exception e) {
                            // A failure on one row is reported to the result set and the loop goes
                            // on with the next row.
                            resultSet.error(e);
                        }
                    }
                    // The index is valid only when no row is missing; an empty table gives valid
                    // with a row count of 0.
                    final boolean valid = missingCount == 0;
                    if (valid) {
                        if (logProgress && log.isInfoEnabled())
                            log.info("All " + rowCount + " modifier attribute rows are available in the index");
                    } else
                        log.error("DataStore.Error: " + missingCount + " of " + rowCount + " modifier attribute rows are missing in the index (first missing "
                                + firstModifierDescriptor + " " + firstAttributeModifierId + " " + firstLocationId + " " + firstAttributeId + ")");
                    return valid;
                });
    }
}
