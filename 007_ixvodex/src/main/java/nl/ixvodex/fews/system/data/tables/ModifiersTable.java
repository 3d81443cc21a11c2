/*
 * Stores modifier descriptors in the Modifiers table and reads them back incrementally, keyed by
 * task run id and modifier id. continueScan checks the table's modification time, then selects
 * rows whose local modification (or availability) time is at or after the last scan time minus a
 * tolerance, and builds each descriptor through readRow. readRow resolves each row's task run and
 * what-if scenario from the descriptor collections passed in. addAll, updateVisible and updateAll
 * bind values by column name and finish through the committer, using the first descriptor's task
 * run id; delete commits on the connection itself. The instance keeps scan state between calls,
 * and user-defined descriptions are kept as a short XML string in the description column.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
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
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps scan state in fields that continueScan and readRow share, so one instance should serve a
 * single sequence of scans.
 */
class ModifiersTable implements ModifierDescriptorsStorage {
    private static final Logger log = LogManager.getLogger();

    private final ExtendedDataSource dataSource;
    private final Committer committer;
    /**
     * Starts at YEAR1900, which readRow takes to mean that no scan has completed yet; continueScan
     * sets it only after a scan succeeds.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * Table modification time seen at the end of the last scan; while it still matches the current
     * time, continueScan can skip the query.
     */
    private long modificationTime = DateUtils.YEAR1900;
    /**
     * Set by readRow when a row's task run or what-if scenario cannot be resolved, so the next
     * scan runs even if the table time has not changed.
     */
    private boolean lastScanForeignKeyMissing = false;
    /**
     * SQL type of the modifierId column, used by setParameters to bind a typed null for
     * previousModifierId.
     */
    private final int idSqlType;

    ModifiersTable(final ExtendedDataSource dataSource) throws Exception {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        // The condition 1=2 matches no rows, so the query returns only the column metadata needed
        // for the type.
        idSqlType = dataSource.getLocal().parse("SELECT modifierId FROM Modifiers WHERE 1=2",
                resultSet -> resultSet.getMetaData().getColumnType(1));
        // The committer is given the table name and both key columns, matching the primary key
        // checked in checkKeysAndIndices.
        committer = new Committer("Modifiers", "taskRunId", "modifierId");
    }

    /**
     * Verifies the composite primary key, indices on globalRowId, localModificationTime,
     * expiryTime and whatIfId, and foreign keys to WhatIfScenarios and SystemActivities.
     */
    public void checkKeysAndIndices() throws SQLException {
        FewsSqlUtils.checkPrimaryKey(dataSource, "Modifiers", "taskRunId", "modifierId");
        FewsSqlUtils.checkIndex(dataSource, "Modifiers", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "Modifiers", false, "localModificationTime");
        FewsSqlUtils.checkIndex(dataSource, "Modifiers", false, "expiryTime");
        FewsSqlUtils.checkIndex(dataSource, "Modifiers", false, "whatIfId");
        FewsSqlUtils.checkForConflictingIndex(dataSource, "Modifiers", "synchLevel");
        FewsSqlUtils.checkForeignKey(dataSource, "Modifiers", "WhatIfScenarios", "whatIfId");
        FewsSqlUtils.checkForeignKey(dataSource, "Modifiers", "SystemActivities", "taskRunId");
    }

    @Override
    public ModifierDescriptor[] continueScan(
            final SystemActivityDescriptors systemActivityDescriptors,
            final WhatIfScenarioDescriptors whatIfScenarioDescriptors,
            final long lastScanTime, boolean fullScan
    ) throws Exception {

        // Returns nothing when the table is unchanged, the last scan resolved every foreign key
        // and no full scan is requested.
        final long tableModificationTime = dataSource.getLocal().getTableModificationTime("Modifiers");
        if (!lastScanForeignKeyMissing && modificationTime == tableModificationTime && !fullScan)
            return ModifierDescriptor.clasz.emptyArray();
        // Cleared before reading so that only misses from this scan decide whether the next call
        // may skip.
        lastScanForeignKeyMissing = false;

        // Continue from lastScanTime
        final long startTime = fullScan ? DateUtils.YEAR1900 : this.lastScanTime - dataSource.getToleranceMillis();

        // Rows are selected from the stored scan time minus the data source tolerance, e.g.
        // 10:00:00 with 5000 ms gives 09:59:55. readRow instead gets the lastScanTime argument
        // minus the local tolerance, and the nonNull filter drops rows it skipped.
        final ModifierDescriptor[] modifierDescriptors = dataSource.getLocal().parse(
                FewsSqlUtils.decorateSqlWithTimeSpan("SELECT name, description, modType, priority, userId, enabled, enabledPeriodStartTime, " +
                        "enabledPeriodEndTime, validTime, visible, creationTime, modificationTime, synchLevel" +
                        "[, whatIfId][, userCreationTime][, userModificationTime][, creatorUserId][, previousTaskRunId][, previousModifierId]" +
                        ", [localModificationTime][localAvailableTime], expiryTime" +
                        ", taskRunId, modifierId FROM Modifiers WHERE [localModificationTime][localAvailableTime]>=?",
                        startTime),
                statement -> statement.setTimestamp(1, startTime),
                resultSet ->
                        resultSet.toArray(ModifierDescriptor.clasz, resultSet::error, () -> readRow(systemActivityDescriptors, whatIfScenarioDescriptors, resultSet, lastScanTime - dataSource.getLocal().getToleranceMillis()), Objects::nonNull)
        );

        // Stored only after the parse returns; if it throws, both fields keep their old values and
        // the next call reads from the same point again.
        this.lastScanTime = lastScanTime;
        this.modificationTime = tableModificationTime;
        return modifierDescriptors;
    }

    /**
     * Builds one descriptor from the current row, or returns null when the row is skipped for its
     * synch level or an unresolved foreign key.
     */
    private ModifierDescriptor readRow(
            final SystemActivityDescriptors systemActivityDescriptors,
            final WhatIfScenarioDescriptors whatIfScenarioDescriptors,
            final ExtendedResultSet resultSet,
            final long lastScanTime
    ) throws Exception {

        String userId = TextUtils.intern(resultSet.getString("userId"));
        int synchLevel = resultSet.getInt("synchLevel");
        // rows with synch level 98 are only read on the first scan and only when created by the current user
        if (!dataSource.getLocal().isEmbedded() && synchLevel == 98) {
            // The field still holds YEAR1900 throughout the first continueScan, because it is
            // updated only after the parse; later scans skip these rows.
            if (ModifiersTable.this.lastScanTime != DateUtils.YEAR1900) {
                // Every column is marked used because this skipped row is otherwise left unread.
                for (int i = 1, columnCount = resultSet.getMetaData().getColumnCount(); i <= columnCount; i++)
                    resultSet.markColumnUsed(i);
                return null;
            }
            // The stored user id is compared with the current display name cut to 30 characters,
            // so only the creating user sees these rows.
            if (!TextUtils.equals(userId, TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30))) {
                for (int i = 1, columnCount = resultSet.getMetaData().getColumnCount(); i <= columnCount; i++)
                    resultSet.markColumnUsed(i);
                return null;
            }
        }
        // modifierId is read through readStringAsInt rather than getInt.
        int modifierId = FewsSqlUtils.readStringAsInt(resultSet, "modifierId");
        String name = TextUtils.intern(resultSet.getString("name"));
        Properties userDefinedDescriptions = getUserDefinedDescriptionsFromXMLString(TextUtils.intern(resultSet.getString("description")));
        boolean enabled = resultSet.getInt("enabled") != 0;
        // A missing start or end becomes Long.MIN_VALUE or Long.MAX_VALUE, so a row with neither
        // gives an open period.
        Period enabledPeriod = Period.create(
                resultSet.getTimeStampAsMillis("enabledPeriodStartTime", Long.MIN_VALUE),
                resultSet.getTimeStampAsMillis("enabledPeriodEndTime", Long.MAX_VALUE)
        );
        boolean visible = resultSet.getInt("visible") != 0;
        long creationTime = resultSet.getTimeStampAsMillis("creationTime");
        long modificationTime = resultSet.getTimeStampAsMillis("modificationTime");
        long expiryTime = resultSet.getTimeStampAsMillis("expiryTime");
        // A null validTime reads as Long.MAX_VALUE; setParameters writes Long.MAX_VALUE back as
        // null, so the value survives a round trip.
        long validTime = resultSet.getTimeStampAsMillis("validTime", Long.MAX_VALUE);
        String modType = TextUtils.intern(resultSet.getString("modType"));
        int priority = resultSet.getInt("priority");

        // Missing user times fall back to the system creation and modification times read just
        // above.
        long userCreationTime = resultSet.getTimeStampAsMillis("userCreationTime", creationTime);
        long userModificationTime = resultSet.getTimeStampAsMillis("userModificationTime", modificationTime);
        String creatorUserId = TextUtils.intern(resultSet.getString("creatorUserId"));
        // Rows without a creator take the owning userId.
        if (creatorUserId == null)
            creatorUserId = TextUtils.intern(userId);
        String previousTaskRunId = resultSet.getString("previousTaskRunId");
        SystemActivityDescriptor previousSystemActivityDescriptor = null;
        // An unknown previous task run leaves this reference null; unlike the main task run, it
        // does not mark the scan as missing a foreign key.
        if (previousTaskRunId != null)
            previousSystemActivityDescriptor = systemActivityDescriptors.get(previousTaskRunId);
        int previousModifierId = FewsSqlUtils.readStringAsInt(resultSet, "previousModifierId");

        // The task run is resolved after all other columns have been read, so a row skipped here
        // has used every column except whatIfId.
        SystemActivityDescriptor systemActivityDescriptor = TableUtils.readSystemActivityDescriptor(
                resultSet, systemActivityDescriptors, lastScanTime);
        if (systemActivityDescriptor == null) {
            // The row is dropped, and the flag makes the next continueScan run even if the table
            // time is unchanged.
            lastScanForeignKeyMissing = true;
            resultSet.markColumnUsed("whatIfId"); // whatIfId is not read for this row
            return null;
        }

        WhatIfScenarioDescriptor whatIfScenarioDescriptor = TableUtils.readWhatIfScenarioDescriptor(resultSet, whatIfScenarioDescriptors, lastScanTime);
        // A what-if scenario that cannot be resolved also drops the row and sets the flag.
        if (whatIfScenarioDescriptor == null) {
            lastScanForeignKeyMissing = true;
            return null;
        }

        // everything fine
        return new ModifierDescriptor(systemActivityDescriptor, modifierId, name, userDefinedDescriptions,
                whatIfScenarioDescriptor, userId, enabled, enabledPeriod, visible, synchLevel, priority,
                modType, creationTime, modificationTime, expiryTime, validTime, userCreationTime,
                userModificationTime, creatorUserId, previousSystemActivityDescriptor, previousModifierId
        );
    }

    /**
     * Precondition: no template descriptors, all of the same system activity, and at least one
     * element, because the commit uses the first descriptor's task run id.
     */
    @Override
    public void addAll(final ModifierDescriptor[] descriptors) throws Exception {
        Arguments.require.notForEach(ModifierDescriptor::isTemplate, descriptors)
                .allEquals(descriptors, ModifierDescriptor::getSystemActivityDescriptor);
        dataSource.execute("INSERT INTO Modifiers(" +
                        "name, description, modType, priority, userId, enabled, enabledPeriodStartTime" +
                        ", enabledPeriodEndTime, validTime, visible, synchLevel, expiryTime, taskRunId, modifierId" +
                        "[, whatIfId][, userCreationTime][, userModificationTime][, creatorUserId]" +
                        "[, previousTaskRunId][, previousModifierId][, enabledInEnsembleRun])",
                (Consumer<ExtendedPreparedStatement, Exception>) statement ->
                {
                    // All rows go into one batch, which is executed once after the loop.
                    for (ModifierDescriptor descr : descriptors) {
                        log.debug("save new modifier " + descr);
                        setParameters(statement, descr);
                        // setParameters does not bind expiryTime, so each insert sets it here.
                        statement.setTimestamp("expiryTime", descr.getExpiryTime());
                        // The creation time is handed along with the batch row; addInsertBatch
                        // decides how it is used.
                        FewsSqlUtils.addInsertBatch(statement, descr.getCreationTime());
                    }
                    statement.executeBatch();
                    // Commits and hands the task run id to the committer, which was built with the
                    // table and key column names.
                    committer.commitAndDownload(statement, descriptors[0].getSystemActivityDescriptor().getId());
                });
    }

    /**
     * Updates only the visible column, one statement per descriptor, for descriptors of a single
     * system activity.
     */
    @Override
    public void updateVisible(final ModifierDescriptor[] descriptors, final boolean visible)
            throws Exception {
        Arguments.require.allEquals(descriptors, ModifierDescriptor::getSystemActivityDescriptor);
        dataSource.execute("UPDATE Modifiers SET visible=?" +
                        " WHERE taskRunId=? AND modifierId=?",
                (Consumer<ExtendedPreparedStatement, Exception>) statement ->
                {
                    for (ModifierDescriptor descr : descriptors) {
                        // Descriptors marked deleted are skipped, since their rows may no longer
                        // exist.
                        if (descr.isDeleted())
                            continue;
                        statement.setString("taskRunId", descr.getSystemActivityDescriptor().getId());
                        statement.setInt("modifierId", descr.getModifierId());
                        statement.setInt("visible", descr.isVisible() ? 1 : 0);
                        // Each update is executed right away rather than batched.
                        FewsSqlUtils.executeUpdate(statement);
                    }
                    committer.commitAndDownload(statement, descriptors[0].getSystemActivityDescriptor().getId());
                });
    }

    /**
     * Writes only the synch level back; the other stored columns stay as inserted.
     */
    @Override
    public void updateAll(final ModifierDescriptor[] descriptors) throws Exception {
        Arguments.require.allEquals(descriptors, ModifierDescriptor::getSystemActivityDescriptor);
        dataSource.execute("UPDATE Modifiers SET synchLevel=?" +
                        " WHERE taskRunId=? AND modifierId=?",
                (Consumer<ExtendedPreparedStatement, Exception>) statement ->
                {
                    for (ModifierDescriptor descr : descriptors) {
                        // Take precaution for if a modifier descriptor in the modifier descriptors is marked as deleted
                        if (descr.isDeleted()) {
                            // A deleted descriptor only causes a warning when it has already
                            // expired; either way nothing is written for it.
                            if (descr.getExpiryTime() < System.currentTimeMillis())
                                log.warn("Modifier {} is expired (mod.descriptor marked as deleted)", descr);
                            continue;
                        }
                        statement.setString("taskRunId", descr.getSystemActivityDescriptor().getId());
                        statement.setInt("modifierId", descr.getModifierId());
                        statement.setInt("synchLevel", descr.getSynchLevel());
                        // A false result means no row matched the key; the warning then separates
                        // expired rows from ones removed before their expiry.
                        boolean updTaken = FewsSqlUtils.tryExecuteUpdate(statement);
                        if (updTaken)
                            continue;
                        //when the modifier no longer exists log a message
                        if (descr.getExpiryTime() < System.currentTimeMillis())
                            log.warn("Modifier {} is expired (mod.descriptor not found in database)", descr);
                        else
                            log.warn("Modifier {} is deleted (mod.descriptor not found in database)", descr);
                    }
                    // The commit is reached even when some descriptors matched no row.
                    committer.commitAndDownload(statement, descriptors[0].getSystemActivityDescriptor().getId());
                });
    }

    @Override
    public void delete(final ModifierDescriptor[] descriptors) throws Exception {
        // Deletes by key with no check that the descriptors share a system activity, and commits
        // on the connection rather than through the committer.
        dataSource.execute("DELETE FROM Modifiers WHERE taskRunId = ? AND modifierId = ?",
                (BiConsumer<ExtendedConnection, ExtendedPreparedStatement, Exception>) (connection, statement) ->
                {
                    for (ModifierDescriptor descr : descriptors) {
                        statement.setString("taskRunId", descr.getSystemActivityDescriptor().getId());
                        statement.setInt("modifierId", descr.getModifierId());
                        statement.addBatch();
                        // Sends the batch whenever the statement's buffer fills, so large arrays
                        // do not build up one huge batch; the executeBatch after the loop sends
                        // the rest.
                        statement.executeBatchWhenBufferFull();
                    }
                    statement.executeBatch();
                    connection.commit();
                });
    }

    @Override
    public Period getSupportedTimeStampPeriod() {
        return dataSource.getSupportedTimeStampPeriod();
    }

    /**
     * Checks that each table row of a known system activity exists in the given index, passing
     * each found descriptor to the consumer; returns false and logs an error when any are missing.
     */
    @Override
    public boolean forEach(final ModifierDescriptors modifierDescriptors,
                           final SystemActivityDescriptors systemActivityDescriptors,
                           final Consumer<ModifierDescriptor, Exception> consumer,
                           boolean logProgress, boolean showAll) throws Exception {
        if (logProgress)
            log.info("Validate modifiers index started");
        return dataSource.getLocal().parse("SELECT taskRunId, modifierId, synchLevel, [localModificationTime][localAvailableTime] FROM Modifiers", resultSet -> {
            // With showAll the cutoff is Long.MAX_VALUE; otherwise rows newer than the last scan
            // minus the tolerance may still arrive on the next scan and are not counted as
            // missing.
            final long lastCheckTime = showAll ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
            String firstTaskRunId = null;
            int firstModifierId = -1;
            int total = 0;
            int missing = 0;

            while (resultSet.next()) {
                try {
                    String taskRunId = resultSet.getString("taskRunId");
                    int modifierId = FewsSqlUtils.readStringAsInt(resultSet, "modifierId");
                    int synchLevel = resultSet.getInt("synchLevel");
                    // The time column is read only for the visibility test below, so it is marked
                    // used here.
                    FewsSqlUtils.markLocalModificationTimeUsed(resultSet);

                    SystemActivityDescriptor sad = systemActivityDescriptors.get(taskRunId);
                    if (sad == null) // ignore modifiers of unknown system activities
                        continue;

                    ModifierDescriptor desc = modifierDescriptors.get(sad, modifierId);
                    // a missing modifier only counts when it should already be visible and has synch level 5
                    if (desc == null)
                        if (FewsSqlUtils.isVisibleOnNextContinueScan(resultSet, lastCheckTime) || synchLevel != 5)
                            continue;

                    // total counts both found descriptors and missing ones that should already be
                    // visible, which the error message then compares.
                    total++;
                    if (desc == null) {
                        missing++;
                        // Only the first missing key is kept, to name one example in the log.
                        if (firstTaskRunId == null) {
                            firstTaskRunId = taskRunId;
                            firstModifierId = modifierId;
                        }
                        continue;
                    }

                    consumer.accept(desc);
                } catch (Exception e) {
                    // A failing row is reported through the result set and the loop goes on with
                    // the next row.
                    resultSet.error(e);
                }
            }
            // Returns true when nothing is missing; the summary is only logged when showAll is
            // set.
            if (missing == 0) {
                if (showAll && log.isInfoEnabled())
                    log.info("All " + total + " modifier rows are available in the index");
                return true;
            } else {
                log.error("Datastore.Error: " + missing + " of " + total + " modifier row are missing in the index" +
                        " (first missing " + firstTaskRunId + ' ' + firstModifierId + ')');
                return false;
            }
        });
    }

    /**
     * Binds every insert column except expiryTime, which addAll sets itself.
     */
    private void setParameters(final ExtendedPreparedStatement statement, final ModifierDescriptor descriptor) throws SQLException {
        statement.setString("taskRunId", descriptor.getSystemActivityDescriptor().getId());
        statement.setInt("modifierId", descriptor.getModifierId());
        statement.setString("whatIfId", WhatIfScenariosTable.getDecoratedId(descriptor.getWhatIfScenarioDescriptor()));
        statement.setString("name", descriptor.getName());
        statement.setString("userId", descriptor.getUserId());

        String userDefinedDescriptionsXml = getXMLStringFromUserDefinedDescriptions(descriptor.getUserDefinedDescriptions());
        // Descriptions whose XML is longer than 254 characters are all dropped and replaced with
        // the empty descs element, not shortened.
        if (userDefinedDescriptionsXml.length() > 254) {
            log.warn("Modifier " + descriptor.getName() + " has description fields that are too long. NO descriptions are saved");
            userDefinedDescriptionsXml = getXMLStringFromUserDefinedDescriptions(Properties.NONE);
        }
        statement.setString("description", userDefinedDescriptionsXml);
        statement.setInt("enabled", descriptor.isEnabled() ? 1 : 0);
        assert descriptor.getEnabledPeriod() != Period.NEVER;
        // ANY_TIME is stored as the span YEAR1800 to YEAR3000, not as null columns.
        if (descriptor.getEnabledPeriod().equals(Period.ANY_TIME)) {
            statement.setTimestamp("enabledPeriodStartTime", DateUtils.YEAR1800);
            statement.setTimestamp("enabledPeriodEndTime", DateUtils.YEAR3000);
        } else {
            statement.setTimestamp("enabledPeriodStartTime", descriptor.getEnabledPeriod().getStartTime());
            statement.setTimestamp("enabledPeriodEndTime", descriptor.getEnabledPeriod().getEndTime());
        }
        statement.setInt("visible", descriptor.isVisible() ? 1 : 0);
        // Long.MAX_VALUE means no valid time and is stored as SQL null, matching how readRow reads
        // it.
        if (descriptor.getValidTime() == Long.MAX_VALUE)
            statement.setNull("validTime", Types.TIMESTAMP);
        else
            statement.setTimestamp("validTime", descriptor.getValidTime());
        statement.setInt("synchLevel", descriptor.getSynchLevel());
        statement.setInt("priority", descriptor.getPriority());
        statement.setString("modType", descriptor.getModType());

        statement.setTimestamp("userCreationTime", descriptor.getUserCreationTime());
        statement.setTimestamp("userModificationTime", descriptor.getUserModificationTime());
        statement.setString("creatorUserId", descriptor.getCreatorUserId());

        SystemActivityDescriptor previousSad = descriptor.getPreviousSystemActivityDescriptor();
        statement.setString("previousTaskRunId", previousSad != null ? previousSad.getId() : null);
        // Inserts always set enabledInEnsembleRun to 0; readRow does not read this column.
        statement.setInt("enabledInEnsembleRun", 0);

        // -1 is written as a null of the modifierId column type, not as a number.
        if (descriptor.getPreviousModifierId() == -1)
            statement.setNull("previousModifierId", idSqlType);
        else
            statement.setInt("previousModifierId", descriptor.getPreviousModifierId());
    }

    /**
     * Writes descs with one empty desc element carrying id and val attributes per property, or an
     * empty descs element when there are none; if writing throws, the exception is swallowed and
     * the initial value is returned.
     */
    private static String getXMLStringFromUserDefinedDescriptions(final Properties userDefinedDescriptions) {
        StringWriter writer = new StringWriter();
        String xml = "";
        try {
            XMLStreamWriter xmlEventWriter =
                    XMLOutputFactory.newInstance().createXMLStreamWriter(writer);
            if (userDefinedDescriptions.isEmpty()) {
                xmlEventWriter.writeEmptyElement("descs");
            } else {
                xmlEventWriter.writeStartElement("descs");
                for (int i = 0, size = userDefinedDescriptions.size(); i < size; i++) {
                    String propertyid = userDefinedDescriptions.getKey(i);
                    xmlEventWriter.writeEmptyElement("desc");
                    xmlEventWriter.writeAttribute("id", propertyid);
                    xmlEventWriter.writeAttribute("val", userDefinedDescriptions.getString(i));
                }
                xmlEventWriter.writeEndElement();
            }
            // The writer is flushed before reading the buffer, so that output still held by the
            // stream writer reaches the StringWriter.
            xmlEventWriter.flush();
            xml = writer.toString();
            xmlEventWriter.close();
        } catch (Exception e) {
        }
        return xml;
    }

    private static Properties getUserDefinedDescriptionsFromXMLString(final String description) {
        // Null or blank text yields Properties.NONE without parsing.
        if(TextUtils.trimToNull(description) == null)
            return Properties.NONE;
        try {
            StringReader reader = new StringReader(description);
            Properties.Builder userDefinedDescriptions = new Properties.Builder();
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            // DTDs and external entities are turned off, so the stored text is read only as plain
            // elements and attributes.
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader r =
                    inputFactory.createXMLStreamReader(reader);
            r.nextTag();
            // A first element other than descs throws XMLStreamException, which the catch below
            // turns into Properties.NONE.
            r.require(XMLStreamReader.START_ELEMENT, null, "descs");
            String propertyid;
            r.nextTag();
            // Each desc start element adds one entry, and nextTag then moves to its end tag, which
            // the loop steps past; e.g. descs holding one desc with id a and val x gives a=x, and
            // the loop ends at the descs end tag.
            while (TextUtils.equals(r.getLocalName(), "desc")) {
                if (r.getEventType() == XMLStreamReader.START_ELEMENT) {
                    propertyid = r.getAttributeValue(null, "id");
                    userDefinedDescriptions.addString(propertyid, r.getAttributeValue(null, "val"));
                    r.nextTag();
                } else
                    r.nextTag();
            }
            return userDefinedDescriptions.build();
        } catch (XMLStreamException e) {
            // Parse errors are logged at debug level only, and the row gets no descriptions.
            if (log.isDebugEnabled())
                log.debug("Failed to unmarshall modifier properties " + description);
            return Properties.NONE;
        }
    }

}
