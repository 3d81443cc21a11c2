/*
 * Reads and writes attribute modifier rows, each linked to a modifier through taskRunId and
 * modifierId. continueScan reads rows changed since the previous scan and resolves each one's
 * modifier with TableUtils.readModifierDescriptor; rows whose modifier cannot be resolved are
 * dropped. The fields lastScanTime, modificationTime and lastScanForeignKeyMissing carry state
 * from one continueScan call to the next, readRow sets the flag, and validateIndex uses
 * lastScanTime. addAll, updateSynchLevel and delete write through prepared statements, committing
 * either through a Committer or directly on the connection. validateIndex compares every row in
 * the table with an in-memory AttributeModifiers collection.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.runs.AttributeModifier;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.AttributeModifiersStorage;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.Consumer;

import org.apache.log4j.Logger;

class AttributeModifiersTable implements AttributeModifiersStorage {
    private static final Logger log = Logger.getLogger(AttributeModifiersTable.class);

    private final ExtendedDataSource dataSource;
    private final Committer committer;

    /**
     * True without a lookup for a writable embedded local database, and otherwise found by asking
     * whether the table or view exists; when false, continueScan returns an empty array.
     */
    private final boolean tableExists;
    /**
     * The scan time passed to the previous continueScan; the next query reads from this time minus
     * the tolerance.
     */
    private long lastScanTime = DateUtils.YEAR1900;
    /**
     * The table modification time seen at the last scan, so that a table that has not changed
     * since then can be skipped without querying.
     */
    private long modificationTime = DateUtils.YEAR1900;

    /**
     * Set by readRow when a row with synchLevel 5 has a modifier that cannot be resolved; this
     * forces the next continueScan to query even if the table modification time is unchanged.
     */
    private boolean lastScanForeignKeyMissing = false;

    AttributeModifiersTable(ExtendedDataSource dataSource) throws Exception {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        // The commit key is taskRunId plus attributeModifierId, the same pair that
        // checkKeysAndIndices requires as the primary key.
        committer = new Committer("AttributeModifiers", "taskRunId", "attributeModifierId");

        tableExists = dataSource.getLocal().isEmbedded() && !dataSource.isReadOnly() ||
                dataSource.tableOrViewExists("AttributeModifiers");
        if (!tableExists) log.warn("Table AttributeModifiers not found");
    }

    public void checkKeysAndIndices() throws SQLException {
        FewsSqlUtils.checkPrimaryKey(dataSource, "AttributeModifiers", "taskRunId", "attributeModifierId");
        FewsSqlUtils.checkIndex(dataSource, "AttributeModifiers", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "AttributeModifiers", false, "localModificationTime");
        FewsSqlUtils.checkIndex(dataSource, "AttributeModifiers", false, "expiryTime");
        // This index on taskRunId and modifierId backs the WHERE clauses of updateSynchLevel and
        // delete.
        FewsSqlUtils.checkIndex(dataSource, "AttributeModifiers", false, "taskRunId", "modifierId");
        FewsSqlUtils.checkForConflictingIndex(dataSource, "AttributeModifiers", "synchLevel");
        FewsSqlUtils.checkForeignKey(dataSource, "AttributeModifiers", "Modifiers", "taskRunId", "modifierId");
    }

    /**
     * Returns early with an empty array when the table is missing, or when its modification time
     * matches the last one seen and no foreign key was missing. For example, with a previous scan
     * at 10:00:00 and a tolerance of 5000 ms, the query reads rows from 09:59:55 on. The fields
     * are updated only after the parse succeeds, so a failed scan leaves the window unchanged for
     * a retry.
     */
    @Override
    public AttributeModifier[] continueScan(final SystemActivityDescriptors systemActivityDescriptors,
                                            final ModifierDescriptors modifierDescriptors,
                                            final long lastScanTime, final boolean firstScan) throws Exception {
        if (!tableExists) return AttributeModifier.clasz.emptyArray();
        final long tableModificationTime = dataSource.getLocal().getTableModificationTime("AttributeModifiers");
        if (!lastScanForeignKeyMissing && modificationTime == tableModificationTime)
            return AttributeModifier.clasz.emptyArray();
        // Cleared before parsing so that readRow can set it again for this scan only.
        lastScanForeignKeyMissing = false;
        final AttributeModifier[] modifiers = dataSource.getLocal().parse(
                "SELECT attributeModifierId, attributeId, taskRunId, modifierId, locationId, " +
                        "attributeText, attributeNumber, attributeBoolean, synchLevel, " +
                        "[localModificationTime][localAvailableTime] " +
                        "FROM AttributeModifiers " +
                        "WHERE [localModificationTime][localAvailableTime]>=?", (parameter) -> {
                    // rows changed since the previous scan, minus the clock tolerance
                    ExtendedPreparedStatement ps = (ExtendedPreparedStatement) parameter;
                    // On the first scan the bound is YEAR1900, so every row is read; the bound
                    // uses the field (the previous scan's time), and the new lastScanTime
                    // parameter is stored only afterwards.
                    ps.setTimestamp(1, firstScan ? DateUtils.YEAR1900 : this.lastScanTime - dataSource.getLocal()
                            .getToleranceMillis());
                },
                (parameter) -> {
                    final ExtendedResultSet rs = (ExtendedResultSet) parameter;
                    // Per-row exceptions go to rs::error, and rows for which readRow returns null
                    // are filtered out by Objects::nonNull.
                    return rs.toArray(AttributeModifier.clasz, rs::error, () ->
                            readRow(systemActivityDescriptors, modifierDescriptors, rs, lastScanTime -
                                    dataSource.getLocal().getToleranceMillis()), Objects::nonNull);
                });
        this.lastScanTime = lastScanTime;
        this.modificationTime = tableModificationTime;
        return modifiers;
    }

    /**
     * Missing numeric and boolean columns decode through sentinels: a null attributeNumber becomes
     * NaN, and a null attributeBoolean is read as Integer.MIN_VALUE and becomes null. Any other
     * integer is true unless it is 0, so 0 gives false and 2 gives true.
     */
    private AttributeModifier readRow(final SystemActivityDescriptors systemActivityDescriptors,
                                      final ModifierDescriptors modifierDescriptors,
                                      final ExtendedResultSet rs,
                                      final long tolerantToDate) throws SQLException {
        final String locationId = TextUtils.intern(rs.getString("locationId"));
        final double attributeNumber = rs.getDouble("attributeNumber", Double.NaN);
        final int boolInt = rs.getInt("attributeBoolean", Integer.MIN_VALUE);
        final Boolean attributeBoolean = boolInt == Integer.MIN_VALUE ? null : boolInt != 0;
        final String attributeText = rs.getString("attributeText");
        final int synchLevel = rs.getInt("synchLevel");
        final String attributeId = TextUtils.intern(rs.getString("attributeId"));
        final int attributeModifierId = FewsSqlUtils.readStringAsInt(rs, "attributeModifierId");

        final ModifierDescriptor modifierDescriptor = TableUtils.readModifierDescriptor(rs,
                systemActivityDescriptors, modifierDescriptors, tolerantToDate);
        if (modifierDescriptor == null) {
            // Only rows with synchLevel 5 and an unresolved modifier flag a forced rescan; other
            // such rows are silently dropped.
            if (synchLevel == 5) this.lastScanForeignKeyMissing = true;
            return null;
        }

        // A row must carry at least one of text, number or boolean; the reverse encoding is in
        // setParameters.
        if (attributeText == null && Double.isNaN(attributeNumber) && attributeBoolean == null)
            throw new SQLException("Invalid row detected in table AttributeModifiers, value missing");

        final AttributeModifier attributeModifier = new AttributeModifier(modifierDescriptor,
                locationId, synchLevel, attributeId, attributeModifierId);
        attributeModifier.setText(attributeText);
        attributeModifier.setNumber(attributeNumber);
        attributeModifier.setBoolean(attributeBoolean);
        return attributeModifier;
    }

    @Override
    public void updateSynchLevel(ModifierDescriptor[] modifierDescriptors, final int synchLevel) throws Exception {
        // Every descriptor must share one system activity, because the task run id of the first
        // one is bound for all of them; the array therefore needs at least one element.
        Arguments.require.allEquals(modifierDescriptors, ModifierDescriptor::getSystemActivityDescriptor);
        dataSource.execute("UPDATE AttributeModifiers SET synchLevel = ? WHERE taskRunId = ? AND modifierId = ?",
                (Consumer) parameter -> {
                    ExtendedPreparedStatement ps = (ExtendedPreparedStatement) parameter;

                    final String taskRunId = modifierDescriptors[0].getSystemActivityDescriptor().getId();
                    for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
                        ps.setInt("synchLevel", synchLevel);
                        ps.setString("taskRunId", taskRunId);
                        ps.setInt("modifierId", modifierDescriptor.getModifierId());
                        // Each update runs on its own rather than in a batch, and one commit
                        // covers the whole set.
                        FewsSqlUtils.tryExecuteUpdate(ps);
                    }
                    committer.commitAndDownload(ps, taskRunId);
                });
    }

    /**
     * Inserts all rows as one batch, stamping each with its modifier's creation time. The commit
     * uses the task run id of the first element, so the array must be non-empty and is expected to
     * hold a single run's rows.
     */
    @Override
    public void addAll(final AttributeModifier[] attributeModifiers) throws Exception {
        dataSource.execute("INSERT INTO AttributeModifiers (" +
                        "attributeModifierId, attributeId, attributeNumber, attributeText, attributeBoolean, " +
                        "locationId, synchLevel, expiryTime, taskRunId, modifierId)",
                (Consumer) parameter -> {
                    ExtendedPreparedStatement ps = (ExtendedPreparedStatement) parameter;

                    for (AttributeModifier attributeModifier : attributeModifiers) {
                        setParameters(ps, attributeModifier);
                        long creationTime = attributeModifier.getModifierDescriptor().getCreationTime();
                        FewsSqlUtils.addInsertBatch(ps, creationTime);
                    }
                    ps.executeBatch();
                    committer.commitAndDownload(ps, attributeModifiers[0].getSystemActivityDescriptor().getId());
                });
    }

    /**
     * A NaN number is bound as SQL NULL, a null Boolean as NULL, and true or false as 1 or 0,
     * matching the decoding in readRow. synchLevel and expiryTime come from the modifier
     * descriptor rather than from the attribute modifier.
     */
    private static void setParameters(final ExtendedPreparedStatement ps,
                                      final AttributeModifier attributeModifier) throws SQLException {
        final ModifierDescriptor modifierDescriptor = attributeModifier.getModifierDescriptor();
        ps.setString("attributeId", attributeModifier.getAttributeId());
        ps.setString("taskRunId", attributeModifier.getSystemActivityDescriptor().getId());
        ps.setInt("modifierId", attributeModifier.getModifierDescriptor().getModifierId());
        ps.setString("locationId", attributeModifier.getLocationId());
        final double value = attributeModifier.getNumber();
        ps.setString("attributeText", attributeModifier.getText());
        if (Double.isNaN(value)) ps.setNull("attributeNumber", Types.DOUBLE);
        else ps.setDouble("attributeNumber", value);
        final Boolean attributeBoolean = attributeModifier.getBoolean();
        if (attributeBoolean == null) ps.setNull("attributeBoolean", Types.INTEGER);
        else ps.setInt("attributeBoolean", attributeBoolean ? 1 : 0);
        ps.setInt("synchLevel", modifierDescriptor.getSynchLevel());
        ps.setTimestamp("expiryTime", modifierDescriptor.getExpiryTime());
        ps.setInt("attributeModifierId", attributeModifier.getAttributeModifierId());
    }

    @Override
    public void delete(final ModifierDescriptor[] removedModifierDescriptors) throws Exception {
        // Deletes are batched and flushed whenever the buffer is full; the rest are executed and
        // then committed directly on the connection, without the Committer. An empty array
        // executes an empty batch and commits.
        dataSource.execute("DELETE FROM AttributeModifiers WHERE taskRunId = ? AND modifierId = ?",
                (BiConsumer) (connectionParameter, statementParameter) -> {
                    final ExtendedConnection con = (ExtendedConnection) connectionParameter;
                    final ExtendedPreparedStatement ps = (ExtendedPreparedStatement) statementParameter;
                    for (ModifierDescriptor m : removedModifierDescriptors) {
                        ps.setString("taskRunId", m.getSystemActivityDescriptor().getId());
                        ps.setInt("modifierId", m.getModifierId());
                        ps.addBatch();
                        ps.executeBatchWhenBufferFull();
                    }
                    ps.executeBatch();
                    con.commit();
                });
    }

    @Override
    public boolean validateIndex(final SystemActivityDescriptors systemActivityDescriptors,
                                 final ModifierDescriptors modifierDescriptors, final AttributeModifiers
                                         attributeModifiers,
                                 final boolean verboseLogging, boolean allRows) throws Exception {
        // Reads every row whatever its modification time, and skips rows whose modifier cannot be
        // resolved (Long.MIN_VALUE is passed as the tolerance date). A row counts as missing only
        // when all three hold: it is absent from attributeModifiers, it has synchLevel 5, and it
        // would not be visible to the next continueScan. Returns true only when no row is missing;
        // otherwise it logs the count and the first missing row.
        return (Boolean) dataSource.getLocal().parse("SELECT attributeModifierId, attributeId, " +
                        "taskRunId, modifierId, locationId, synchLevel, [localModificationTime][localAvailableTime] " +
                        "FROM AttributeModifiers", (parameter) -> {
                    final ExtendedResultSet rs = (ExtendedResultSet) parameter;
                    if (verboseLogging) log.info("Validate attribute modifiers index started");
                    // With allRows the scan time is Long.MAX_VALUE; otherwise it is the previous
                    // scan time minus the tolerance, the same bound continueScan would use next.
                    final long scanTime = allRows ? Long.MAX_VALUE :
                            lastScanTime - dataSource.getLocal().getToleranceMillis();
                    int attributeModifiersCount = 0;
                    int errorCount = 0;
                    ModifierDescriptor firstMissingModifierDescriptor = null;
                    int firstMissingAttributeModifierId = -1;
                    String firstMissingLocationId = null;
                    String firstMissingAttributeId = null;
                    while (rs.next()) try {
                        final ModifierDescriptor modifierDescriptor = TableUtils.readModifierDescriptor(rs,
                                systemActivityDescriptors, modifierDescriptors, Long.MIN_VALUE);
                        if (modifierDescriptor == null) continue;
                        final String locationId = TextUtils.intern(rs.getString("locationId"));
                        final String attributeId = TextUtils.intern(rs.getString("attributeId"));
                        final int attributeModifierId = FewsSqlUtils.readStringAsInt(rs, "attributeModifierId");
                        final int synchLevel = rs.getInt("synchLevel");
                        final AttributeModifier attributeModifier = attributeModifiers.get(locationId,
                                attributeId, modifierDescriptor.getSystemActivityDescriptor(), attributeModifierId);
                        FewsSqlUtils.markLocalModificationTimeUsed(rs);
                        attributeModifiersCount++;
                        if (attributeModifier != null || synchLevel != 5 ||
                                FewsSqlUtils.isVisibleOnNextContinueScan(rs, scanTime)) {
                            // attribute modifier available
                        } else {
                            // The post-increment counts this row, and only the first missing row
                            // (when the count was 0) records its details for the message.
                            if (errorCount++ > 0) continue;
                            firstMissingModifierDescriptor = modifierDescriptor;
                            firstMissingAttributeModifierId = attributeModifierId;
                            firstMissingLocationId = locationId;
                            firstMissingAttributeId = attributeId;
                        }
                    } catch (Exception e) {
                        // A failing row is passed to rs.error instead of ending the loop.
                        rs.error(e);
                    }
                    if (errorCount == 0) {
                        if (verboseLogging && log.isInfoEnabled())
                            log.info("All " + attributeModifiersCount + " modifier attribute rows are available in the index");
                        return true;
                    } else {
                        final String msg = "DataStore.Error: " + errorCount + " of " + attributeModifiersCount +
                                " modifier attribute rows are missing in the index (first missing " +
                                firstMissingModifierDescriptor + ' ' + firstMissingAttributeModifierId + ' ' +
                                firstMissingLocationId + ' ' + firstMissingAttributeId + ')';
                        log.error(msg);
                        return false;
                    }
                });
    }
}
