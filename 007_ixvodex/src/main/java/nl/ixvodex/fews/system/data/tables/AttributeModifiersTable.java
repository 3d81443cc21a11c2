/*
 * Keeps attribute modifiers in the AttributeModifiers database table and loads them back into
 * memory. continueScan reads rows changed since the previous scan, but only when the table's
 * modification time moved or a previous scan deferred rows. lastScanTime, modificationTime and the
 * deferral flag carry over between calls, so scans must run in sequence. readRow turns one row
 * into an AttributeModifier and skips rows whose modifier is unknown. Inserts and synch level
 * updates go through the Committer, deletes commit on the connection, and validateIndex compares
 * table rows with the in-memory index.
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Methods for managing attribute modifier data in table AttributeModifiers. The attributeModifierId is a unique id per activity. Each row is unique using the combination of taskRunId and attributeModifierId.
 */
class AttributeModifiersTable implements AttributeModifiersStorage {
    private static final Logger log = LogManager.getLogger();

    private final ExtendedDataSource dataSource;
    /**
     * Commits written rows and downloads them by task run id; rows are keyed on taskRunId plus
     * attributeModifierId.
     */
    private final Committer committer;
    /**
     * When false, continueScan always returns an empty array without querying.
     */
    private final boolean hasLocalTable;

    /**
     * Lower bound for the next incremental scan, minus the local tolerance; it starts at 1900 so
     * the first scan reads every row.
     */
    private long lastScanTime = DateUtils.YEAR1900;
    /**
     * Table modification time seen at the last scan; an unchanged value lets continueScan skip the
     * query.
     */
    private long modificationTime = DateUtils.YEAR1900;
    /**
     * Set by readRow when a synch level 5 row's modifier is not known yet, forcing the next scan
     * to query again even if the table did not change.
     */
    private boolean lastScanForeignKeyMissing = false; //only relevant when synchLevel == 5

    AttributeModifiersTable(final ExtendedDataSource dataSource) throws Exception {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        committer = new Committer("AttributeModifiers", new String[]{"taskRunId", "attributeModifierId"});
        // The table counts as present for an embedded writable local database even before it
        // exists; otherwise it must exist as a table or view.
        hasLocalTable = ((dataSource.getLocal().isEmbedded()) && !dataSource.isReadOnly()) || dataSource.tableOrViewExists("AttributeModifiers");
        if (!hasLocalTable) {
            log.warn("Table AttributeModifiers not found");
        }
    }

    /**
     * Verifies the primary key, the globalRowId, localModificationTime, expiryTime and (taskRunId,
     * modifierId) indexes, that no conflicting synchLevel index exists, and the foreign key to
     * Modifiers.
     */
    public void checkKeysAndIndices() throws SQLException {
        FewsSqlUtils.checkPrimaryKey(dataSource, "AttributeModifiers", new String[]{"taskRunId", "attributeModifierId"});
        FewsSqlUtils.checkIndex(dataSource, "AttributeModifiers", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "AttributeModifiers", false, "localModificationTime");
        FewsSqlUtils.checkIndex(dataSource, "AttributeModifiers", false, "expiryTime");
        FewsSqlUtils.checkIndex(dataSource, "AttributeModifiers", false, "taskRunId", "modifierId");

        FewsSqlUtils.checkForConflictingIndex(dataSource, "AttributeModifiers", "synchLevel");
        FewsSqlUtils.checkForeignKey(dataSource, "AttributeModifiers", "Modifiers", "taskRunId", "modifierId");
    }

    @Override
    public AttributeModifier[] continueScan(final SystemActivityDescriptors systemActivityDescriptors,
                                            ModifierDescriptors modifierDescriptors, final long scanTime, final boolean fullScan) throws Exception {
        if (!hasLocalTable)
            return AttributeModifier.clasz.emptyArray();

        long lastModificationTime = dataSource.getLocal().getTableModificationTime("AttributeModifiers");
        // The deferral flag forces a query even if the table's modification time did not change.
        if (lastScanForeignKeyMissing || (modificationTime != lastModificationTime)) {
            // Reset before parsing so that readRow can set it again for rows that are still
            // missing their modifier.
            lastScanForeignKeyMissing = false;

            AttributeModifier[] attributeModifiers = (AttributeModifier[]) dataSource.getLocal().parse(
                "SELECT attributeModifierId, attributeId, taskRunId, modifierId, locationId, attributeText, attributeNumber, attributeBoolean"
                    + " [,attributeTime], synchLevel, [localModificationTime][localAvailableTime] FROM AttributeModifiers"
                    + " WHERE [localModificationTime][localAvailableTime]>=?",
                st -> {
                    ExtendedPreparedStatement preparedStatement = (ExtendedPreparedStatement) st;
                    // An incremental scan steps back by the tolerance so late-committed rows are
                    // not missed. Example: lastScanTime 10:00:00.000 and a 2000 ms tolerance query
                    // from 09:59:58.000, so some rows may be returned twice.
                    preparedStatement.setTimestamp(1, fullScan ? DateUtils.YEAR1900 :
                        (lastScanTime - dataSource.getLocal().getToleranceMillis()));
                },
                resultSet -> (AttributeModifier[]) resultSet.toArray(AttributeModifier.clasz, resultSet::error,
                    () -> {
                        try {
                            // The modifier lookup gets scanTime minus the tolerance as the start
                            // time for its synch level check.
                            return readRow(systemActivityDescriptors, modifierDescriptors, resultSet,
                                scanTime - dataSource.getLocal().getToleranceMillis());
                        } catch (SQLException e) {
                            // Lets the checked SQLException leave the supplier lambda unchanged.
                            throw rethrow(e);
                        }
                    },
                    Objects::nonNull)
            );
            // Bookmarks move only after a scan finishes; if parse throws, the next call repeats
            // the same window.
            lastScanTime = scanTime;
            modificationTime = lastModificationTime;
            return attributeModifiers;
        }
        return AttributeModifier.clasz.emptyArray();
    }

    /**
     * Missing values become NaN for the number, null for the boolean and Long.MIN_VALUE for the
     * time. These are the same markers setParameters maps back to SQL NULL for the number and
     * boolean.
     */
    private AttributeModifier readRow(final SystemActivityDescriptors systemActivityDescriptors, ModifierDescriptors modifierDescriptors,
                                      final ExtendedResultSet resultSet, long validStartTimeForSynchLevelCheck) throws SQLException {
        String locationId = TextUtils.intern(resultSet.getString("locationId"));
        double number = resultSet.getDouble("attributeNumber", Double.NaN);
        int logicalInt = resultSet.getInt("attributeBoolean", Integer.MIN_VALUE);
        // Stored as an integer: 0 reads as false, any other non-null value as true.
        Boolean logical = logicalInt == Integer.MIN_VALUE ? null : logicalInt != 0;
        long dateTime = resultSet.getTimeStampAsMillis("attributeTime", Long.MIN_VALUE);
        String text = resultSet.getString("attributeText");
        int synchLevel = resultSet.getInt("synchLevel");
        String attributeId = TextUtils.intern(resultSet.getString("attributeId"));

        int attributeModifierId = FewsSqlUtils.readStringAsInt(resultSet, "attributeModifierId");

        ModifierDescriptor modifierDescriptor = TableUtils.readModifierDescriptor(resultSet, systemActivityDescriptors, modifierDescriptors, validStartTimeForSynchLevelCheck);
        if (modifierDescriptor == null) {
            // Only synch level 5 rows set the deferral flag; a row at another level whose modifier
            // is unknown is simply dropped from this scan.
            if (synchLevel == 5) {
                //this can happen because of a transaction related problem (foreign key is committed but parent is not yet committed)
                //postpone this row, the next scan will run again
                lastScanForeignKeyMissing = true;
            }
            return null;
        }
        AttributeModifier attributeModifier = new AttributeModifier(modifierDescriptor, locationId, synchLevel, attributeId, attributeModifierId);
        attributeModifier.setText(text);
        attributeModifier.setNumber(number);
        attributeModifier.setBoolean(logical);
        attributeModifier.setDateTime(dateTime);
        return attributeModifier;
    }

    @Override
    public void updateSynchLevel(final ModifierDescriptor[] modifierDescriptors, int synchLevel) throws Exception {
        // All descriptors must share one system activity, because the task run id for every update
        // is taken from the first element.
        Arguments.require.allEquals(modifierDescriptors, ModifierDescriptor::getSystemActivityDescriptor);
        String updateString = "UPDATE AttributeModifiers SET synchLevel = ? WHERE taskRunId = ? AND modifierId = ?";
        dataSource.execute(updateString, statement -> {
            ExtendedPreparedStatement preparedStatement = (ExtendedPreparedStatement) statement;
            String taskRunId = modifierDescriptors[0].getSystemActivityDescriptor().getId();
            for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
                preparedStatement.setInt("synchLevel", synchLevel);
                preparedStatement.setString("taskRunId", taskRunId);
                preparedStatement.setInt("modifierId", modifierDescriptor.getModifierId());
                FewsSqlUtils.tryExecuteUpdate(preparedStatement);
            }
            // One commit and download covers all the updates, after each row's update has been
            // run.
            committer.commitAndDownload(preparedStatement, taskRunId);
        });
    }

    @Override
    public void addAll(final AttributeModifier[] attributeModifiers) throws Exception {
        // The statement lists columns only; values are bound by name in setParameters.
        String insertString = "INSERT INTO AttributeModifiers (attributeModifierId, attributeId, attributeNumber, attributeText, attributeBoolean" +
            "[, attributeTime],  locationId, synchLevel, expiryTime, taskRunId, modifierId)";
        dataSource.execute(insertString, statement -> {
            ExtendedPreparedStatement insertRowStatement = (ExtendedPreparedStatement) statement;
            for (final AttributeModifier attributeModifier : attributeModifiers) {
                setParameters(insertRowStatement, attributeModifier);
                FewsSqlUtils.addInsertBatch(insertRowStatement, attributeModifier.getModifierDescriptor().getCreationTime());
            }
            insertRowStatement.executeBatch();
            // Commits under the first modifier's task run id, so the array must be non-empty and
            // is expected to hold a single task run.
            committer.commitAndDownload(insertRowStatement, attributeModifiers[0].getSystemActivityDescriptor().getId());
        });
    }

    /**
     * NaN numbers and null booleans become SQL NULL, and true and false become 1 and 0, which
     * readRow maps back. Synch level and expiry time come from the owning modifier descriptor, not
     * the attribute modifier.
     */
    private static void setParameters(ExtendedPreparedStatement insertRowStatement, final AttributeModifier attributeModifier) throws SQLException {
        // attributeModifierId, attributeId, attributeNumber, attributeText, attributeBoolean, attributeTime, locationId, synchLevel, expiryTime, taskRunId, modifierId
        insertRowStatement.setString("attributeId", attributeModifier.getAttributeId());
        insertRowStatement.setString("taskRunId", attributeModifier.getSystemActivityDescriptor().getId());
        insertRowStatement.setInt("modifierId", attributeModifier.getModifierDescriptor().getModifierId());
        insertRowStatement.setString("locationId", attributeModifier.getLocationId());
        double number = attributeModifier.getNumber();
        insertRowStatement.setString("attributeText", attributeModifier.getText());
        if (Double.isNaN(number)) {
            insertRowStatement.setNull("attributeNumber", Types.DOUBLE);
        } else {
            insertRowStatement.setDouble("attributeNumber", number);
        }
        Boolean logical = attributeModifier.getBoolean();
        if (logical == null) {
            insertRowStatement.setNull("attributeBoolean", Types.INTEGER);
        } else {
            insertRowStatement.setInt("attributeBoolean", logical ? 1 : 0);
        }
        insertRowStatement.setTimestamp("attributeTime", attributeModifier.getDateTime());
        ModifierDescriptor modifierDescriptor = attributeModifier.getModifierDescriptor();
        insertRowStatement.setInt("synchLevel", modifierDescriptor.getSynchLevel());
        insertRowStatement.setTimestamp("expiryTime", modifierDescriptor.getExpiryTime());
        insertRowStatement.setInt("attributeModifierId", attributeModifier.getAttributeModifierId());
    }

    @Override
    public void delete(final ModifierDescriptor[] modifierDescriptors) throws Exception {
        // Deletes every attribute row of each (taskRunId, modifierId) pair. The batch flushes
        // whenever its buffer fills and once more at the end, before a plain commit that does not
        // go through the Committer.
        dataSource.execute("DELETE FROM AttributeModifiers WHERE taskRunId = ? AND modifierId = ?", (connection, statement) -> {
            ExtendedConnection extendedConnection = (ExtendedConnection) connection;
            ExtendedPreparedStatement preparedStatement = (ExtendedPreparedStatement) statement;
            for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
                preparedStatement.setString("taskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
                preparedStatement.setInt("modifierId", modifierDescriptor.getModifierId());
                preparedStatement.addBatch();
                preparedStatement.executeBatchWhenBufferFull();
            }
            preparedStatement.executeBatch();
            extendedConnection.commit();
        });
    }

    /**
     * Reads every row and counts rows missing from the in-memory index. Such a row has a known
     * modifier, is at synch level 5, is not in the index, and will not be picked up by the next
     * continueScan. It logs the count and the first such row, and returns true only when the count
     * is zero.
     */
    @Override
    public boolean validateIndex(final SystemActivityDescriptors systemActivityDescriptors, ModifierDescriptors modifierDescriptors, AttributeModifiers attributeModifiers,
                                 boolean logProgress, final boolean validateAll) throws Exception {
        return (boolean) dataSource.getLocal().parse(
            "SELECT attributeModifierId, attributeId, taskRunId, modifierId, locationId, synchLevel, [localModificationTime][localAvailableTime] FROM AttributeModifiers",
            resultSet -> {
                if (logProgress)
                    log.info("Validate attribute modifiers index started");
                // validateAll uses Long.MAX_VALUE as the time passed to the next-scan visibility
                // check; otherwise it uses the same bound continueScan's query would use.
                long validTime = validateAll ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
                int rowCount = 0;
                int rowInIndexCount = 0;
                ModifierDescriptor firstMissingModifier = null;
                int firstMissingAttributeModifierId = -1;
                String firstMissingLocationId = null;
                String firstMissingAttributeId = null;
                while (resultSet.next()) {
                    try {
                        // Long.MIN_VALUE is passed as the start time for the modifier lookup,
                        // where continueScan passes scanTime minus the tolerance.
                        ModifierDescriptor modifierDescriptor = TableUtils.readModifierDescriptor(resultSet, systemActivityDescriptors,
                            modifierDescriptors, Long.MIN_VALUE);
                        if (modifierDescriptor == null)
                            continue;
                        String locationId = TextUtils.intern(resultSet.getString("locationId"));
                        String attributeId = TextUtils.intern(resultSet.getString("attributeId"));
                        int attributeModifierId = FewsSqlUtils.readStringAsInt(resultSet, "attributeModifierId");
                        int synchLevel = resultSet.getInt("synchLevel");
                        AttributeModifier attributeModifierInIndex = attributeModifiers.get(locationId, attributeId, modifierDescriptor.getSystemActivityDescriptor(), attributeModifierId);

                        FewsSqlUtils.markLocalModificationTimeUsed(resultSet);
                        rowCount++;
                        // A row counts as fine when it is in the index, is not at synch level 5,
                        // or will be read by the next continueScan.
                        if (attributeModifierInIndex != null
                            || synchLevel != 5
                            || FewsSqlUtils.isVisibleOnNextContinueScan(resultSet, validTime))//true if record read now is visible by nextContinueScan
                            continue;
                        // Despite its name, this counter grows for each missing row; only the
                        // first one's details are kept for the log.
                        rowInIndexCount++;
                        if (firstMissingModifier != null) {
                            continue;
                        }
                        firstMissingModifier = modifierDescriptor;
                        firstMissingAttributeModifierId = attributeModifierId;
                        firstMissingLocationId = locationId;
                        firstMissingAttributeId = attributeId;
                    } catch (Exception e) {
                        // An error on one row stops the whole scan instead of skipping that row.
                        resultSet.error(e); //interrupt scan and set the error
                    }
                }
                if (rowInIndexCount == 0) {
                    if (logProgress && log.isInfoEnabled())
                        log.info("All " + rowCount + " modifier attribute rows are available in the index");
                    return true;
                }
                log.error("Datastore.Error: " + rowInIndexCount + " of " + rowCount + " modifier attribute rows are missing in the index (first missing "
                    + firstMissingModifier + " " + firstMissingAttributeModifierId + " " + firstMissingLocationId + " " + firstMissingAttributeId + ")");
                return false;
            });
    }

    // rethrows a checked exception from a lambda that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original exception is thrown as is. The
        // RuntimeException return type lets callers write throw rethrow(e) to satisfy the
        // compiler.
        throw (T) thrown;
    }
}
