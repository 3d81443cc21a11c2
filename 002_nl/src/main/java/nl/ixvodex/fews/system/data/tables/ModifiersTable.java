/*
 * Keeps modifier descriptors in the Modifiers database table: it reads them back incrementally,
 * inserts, updates and deletes them, and checks that an in-memory index holds every row.
 * continueScan uses the stored scan time and table modification time to skip an unchanged table
 * and otherwise to fetch only rows changed since the previous scan. Each row goes to readRow,
 * which drops rows it filters out or whose parent system activity or what-if scenario is not yet
 * known; a missing parent forces the next scan to query again. addAll and updateAll bind columns
 * through setParameters and pass the statement to the Committer, while delete commits on the
 * connection directly. User-defined descriptions are stored as a small XML string in the
 * description column.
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

import org.apache.log4j.Logger;

/**
 * Package-private; its state is a scan cursor (lastScanTime, modificationTime,
 * lastScanForeignKeyMissing) shared by continueScan, readRow and forEach, and of these only
 * lastScanTime is volatile.
 */
class ModifiersTable implements ModifierDescriptorsStorage {

    private static final Logger log = Logger.getLogger(ModifiersTable.class);
    private final ExtendedDataSource dataSource;
    private final Committer committer;
    /**
     * Time passed to the last finished continueScan; it stays YEAR1900 until the first scan
     * completes, which readRow uses to tell the first scan from later ones.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * Table modification time seen at the last scan; if the table still reports the same value,
     * continueScan can return nothing without querying.
     */
    private long modificationTime = DateUtils.YEAR1900;
    /**
     * Set when a row was dropped because its parent was not yet in the descriptors, so the next
     * continueScan queries even when the table is unchanged.
     */
    private boolean lastScanForeignKeyMissing = false;
    /**
     * SQL type of the modifierId column, used to bind a NULL into previousModifierId with a
     * matching type.
     */
    private final int idSqlType;

    ModifiersTable(final ExtendedDataSource dataSource) throws Exception {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        // The condition 1=2 matches no row, so the query yields only metadata, from which the type
        // of the modifierId column is taken.
        this.idSqlType = dataSource.getLocal().parse("SELECT modifierId FROM Modifiers WHERE 1=2",
                resultSet -> ((ExtendedResultSet) resultSet).getMetaData().getColumnType(1));
        committer = new Committer("Modifiers", "taskRunId", "modifierId");
    }

    /**
     * Verifies the primary key, indexes and foreign keys on Modifiers; globalRowId is checked with
     * the flag true and the other indexes with false, and synchLevel is only checked for a
     * conflicting index.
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

    public ModifierDescriptor[] continueScan(final SystemActivityDescriptors systemActivityDescriptors,
                                             final WhatIfScenarioDescriptors whatIfScenarioDescriptors,
                                             final long lastScanTime, final boolean fullScan) throws Exception {
        long tableModificationTime = dataSource.getLocal().getTableModificationTime("Modifiers");
        // Unless a parent was missing last time or a full scan is asked for, an unchanged table
        // modification time means there is nothing new to read.
        if (!lastScanForeignKeyMissing && modificationTime == tableModificationTime && !fullScan)
            return ModifierDescriptor.clasz.emptyArray();
        // Cleared before reading so that only rows of this scan can set it again.
        lastScanForeignKeyMissing = false;
        // Incremental scans start at the previous scan time minus the tolerance, so rows written
        // just before it are read again; for example a previous scan at 100000 ms with a tolerance
        // of 5000 ms fetches rows from 95000 ms on. A full scan starts at YEAR1900.
        final long scanStartTime = fullScan ? DateUtils.YEAR1900 : (this.lastScanTime - dataSource.getToleranceMillis());
        // decorateSqlWithTimeSpan receives the SQL together with scanStartTime, and the single
        // placeholder is bound to the same time.
        final ModifierDescriptor[] forecastDescriptors = dataSource.getLocal().parse(
                FewsSqlUtils.decorateSqlWithTimeSpan(
                        "SELECT name, description, modType, priority, userId, enabled," +
                                " enabledPeriodStartTime, enabledPeriodEndTime, validTime, visible, creationTime, modificationTime, synchLevel" +
                                "[, whatIfId][, userCreationTime][, userModificationTime][, creatorUserId][, previousTaskRunId][, previousModifierId]," +
                                " [localModificationTime][localAvailableTime], expiryTime, taskRunId, modifierId" +
                                " FROM Modifiers" +
                                " WHERE [localModificationTime][localAvailableTime]>=?",
                        scanStartTime),
                getPreparedStatement -> ((ExtendedPreparedStatement) getPreparedStatement).setTimestamp(1, scanStartTime),
                getResultSet -> {
                    ExtendedResultSet resultSet = (ExtendedResultSet) getResultSet;
                    // toArray calls readRow once per row, reports failures to resultSet.error and
                    // keeps only non-null results, so rows that readRow rejects are left out of
                    // the returned array.
                    return resultSet.toArray(ModifierDescriptor.clasz, th -> resultSet.error(th),
                            () -> {
                                try {
                                    // Here lastScanTime is the parameter, the time of this scan,
                                    // not the field; minus the local tolerance it becomes the
                                    // lower time limit used when reading parent descriptors.
                                    return readRow(systemActivityDescriptors, whatIfScenarioDescriptors, resultSet,
                                            lastScanTime - dataSource.getLocal().getToleranceMillis());
                                } catch (Throwable t) {
                                    // readRow throws checked exceptions that this supplier cannot
                                    // declare, so they are rethrown unchecked.
                                    throw sneakyThrow(t);
                                }
                            },
                            Objects::nonNull);
                });
        // The cursor fields change only after the query has returned; an exception leaves them as
        // they were, so the same range is scanned again next time.
        this.lastScanTime = lastScanTime;
        this.modificationTime = tableModificationTime;
        return forecastDescriptors;
    }

    /**
     * Turns the current row into a descriptor, or returns null when the row must be skipped; the
     * skip paths mark the columns they would otherwise leave unread as used.
     */
    private ModifierDescriptor readRow(final SystemActivityDescriptors systemActivityDescriptors,
                                       final WhatIfScenarioDescriptors whatIfScenarioDescriptors,
                                       final ExtendedResultSet resultSet,
                                       final long minSystemActivityTime) throws Exception {
        String userId = TextUtils.intern(resultSet.getString("userId"));
        int synchLevel = resultSet.getInt("synchLevel");
        // On a non-embedded data source, rows with synch level 98 are kept only during the first
        // scan, while the field lastScanTime is still YEAR1900. Even then, userId must equal the
        // current user's display name cut to 30 characters; every other such row is skipped.
        if (!dataSource.getLocal().isEmbedded() && synchLevel == 98) {
            if (lastScanTime != DateUtils.YEAR1900) {
                markAllColumnsUsed(resultSet);
                return null;
            }
            if (!TextUtils.equals(userId, TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30))) {
                markAllColumnsUsed(resultSet);
                return null;
            }
        }
        // Rows with synch level 97 are expected only in an embedded data source.
        assert synchLevel != 97 || dataSource.getLocal().isEmbedded();
        int modifierId = FewsSqlUtils.readStringAsInt(resultSet, "modifierId");
        String name = TextUtils.intern(resultSet.getString("name"));
        Properties userDefinedDescriptions = getUserDefinedDescriptionsFromXMLString(
                TextUtils.intern(resultSet.getString("description")));
        boolean enabled = resultSet.getInt("enabled") != 0;
        // Missing bounds of the enabled period fall back to Long.MIN_VALUE and Long.MAX_VALUE.
        Period enabledPeriod = Period.create(
                resultSet.getTimeStampAsMillis("enabledPeriodStartTime", Long.MIN_VALUE),
                resultSet.getTimeStampAsMillis("enabledPeriodEndTime", Long.MAX_VALUE));
        boolean visible = resultSet.getInt("visible") != 0;
        long creationTime = resultSet.getTimeStampAsMillis("creationTime");
        long modificationTime = resultSet.getTimeStampAsMillis("modificationTime");
        long expiryTime = resultSet.getTimeStampAsMillis("expiryTime");
        // A missing validTime reads as Long.MAX_VALUE, the value that setParameters writes back as
        // NULL.
        long validTime = resultSet.getTimeStampAsMillis("validTime", Long.MAX_VALUE);
        String modType = TextUtils.intern(resultSet.getString("modType"));
        int priority = resultSet.getInt("priority");
        // The user times fall back to the row's own creation and modification times when absent.
        long userCreationTime = resultSet.getTimeStampAsMillis("userCreationTime", creationTime);
        long userModificationTime = resultSet.getTimeStampAsMillis("userModificationTime", modificationTime);
        String creatorUserId = TextUtils.intern(resultSet.getString("creatorUserId"));
        String previousTaskRunId = resultSet.getString("previousTaskRunId");
        int previousModifierId = FewsSqlUtils.readStringAsInt(resultSet, "previousModifierId");

        // Looks up the parent system activity for this row, limited by minSystemActivityTime; null
        // means it is not known yet.
        SystemActivityDescriptor systemActivityDescriptor = TableUtils.readSystemActivityDescriptor(resultSet,
                systemActivityDescriptors, minSystemActivityTime);
        if (systemActivityDescriptor == null) { // parent systemActivity is missing.
            // Forces the next continueScan to run even when the table is unchanged, so this row is
            // read again once its parent is known.
            lastScanForeignKeyMissing = true;
            resultSet.markColumnUsed("whatIfId"); // not used but need to consume all columns
            return null;
        }

        WhatIfScenarioDescriptor whatIfScenarioDescriptor = TableUtils.readWhatIfScenarioDescriptor(resultSet,
                whatIfScenarioDescriptors, minSystemActivityTime);
        if (whatIfScenarioDescriptor == null) { // parent whatIfScenarios is missing
            // Same retry as for a missing system activity.
            lastScanForeignKeyMissing = true;
            return null;
        }

        return new ModifierDescriptor(systemActivityDescriptor, modifierId, name, userDefinedDescriptions,
                whatIfScenarioDescriptor, userId, enabled, enabledPeriod, visible, synchLevel, priority, modType,
                creationTime, modificationTime, expiryTime, validTime,
                userCreationTime, userModificationTime, creatorUserId, previousTaskRunId, previousModifierId);
    }

    /**
     * Marks every column of the result set as used, for rows that are skipped before their columns
     * are read.
     */
    private static void markAllColumnsUsed(final ExtendedResultSet resultSet) throws SQLException {
        int columnCount = resultSet.getMetaData().getColumnCount();
        for (int i = 1; i <= columnCount; i++) {
            resultSet.markColumnUsed(i);
        }
    }

    /**
     * Inserts new, non-template modifiers that all belong to one system activity as a single
     * batch.
     */
    public void addAll(final ModifierDescriptor[] modifierDescriptors) throws Exception {
        Arguments.require
                .notForEach(ModifierDescriptor::isTemplate, modifierDescriptors)
                .allEquals(modifierDescriptors, ModifierDescriptor::getSystemActivityDescriptor);

        dataSource.execute(
                "INSERT INTO Modifiers(" +
                        "name, description, modType, priority, " +
                        "userId, enabled, enabledPeriodStartTime, enabledPeriodEndTime, validTime, visible, " +
                        "synchLevel, expiryTime, taskRunId, modifierId" +
                        "[, whatIfId][, userCreationTime][, userModificationTime][, creatorUserId]" +
                        "[, previousTaskRunId][, previousModifierId][, enabledInEnsembleRun])",
                (Consumer) parameter -> {
                    ExtendedPreparedStatement preparedStatement = (ExtendedPreparedStatement) parameter;
                    for (ModifierDescriptor descriptor : modifierDescriptors) {
                        assert descriptor.getSynchLevel() != 97;
                        if (log.isDebugEnabled()) log.debug("save new modifier " + descriptor);
                        setParameters(preparedStatement, descriptor);
                        // expiryTime is bound only here and not in setParameters, so updateAll
                        // leaves a row's expiry time as it is.
                        preparedStatement.setTimestamp("expiryTime", descriptor.getExpiryTime());
                        FewsSqlUtils.addInsertBatch(preparedStatement, descriptor.getCreationTime());
                    }
                    preparedStatement.executeBatch();
                    // After the batch has run, commit and download go through the Committer with
                    // the first descriptor's task run id; the allEquals check makes that id the
                    // same for all descriptors.
                    committer.commitAndDownload(preparedStatement,
                            modifierDescriptors[0].getSystemActivityDescriptor().getId());
                });
    }

    /**
     * Assumes that all modifierDescriptors have the same systemActivityDescriptor.
     *
     * @param modifierDescriptors save to local database
     * @throws Exception upon error
     */
    public void updateAll(final ModifierDescriptor[] modifierDescriptors) throws Exception {
        Arguments.require.allEquals(modifierDescriptors, ModifierDescriptor::getSystemActivityDescriptor);
        dataSource.execute(
                "UPDATE Modifiers" +
                        " SET name=?, description=?, modType=?, priority=?" +
                        ", userId=?, enabled=?, enabledPeriodStartTime=?, enabledPeriodEndTime=?" +
                        ", validTime=?, visible=?, synchLevel=?" +
                        "[, whatIfId=?][, userCreationTime=?][, userModificationTime=?][, creatorUserId=?]" +
                        "[, previousTaskRunId=?][, previousModifierId=?]" +
                        "[, enabledInEnsembleRun=?]" +
                        " WHERE taskRunId=? AND modifierId=?",
                (Consumer) parameter -> {
                    ExtendedPreparedStatement preparedStatement = (ExtendedPreparedStatement) parameter;
                    for (ModifierDescriptor descriptor : modifierDescriptors) {
                        // Deleted descriptors are skipped, and on a non-embedded source so are
                        // those with synch level 97.
                        if (descriptor.isDeleted() || (!dataSource.isEmbedded() && descriptor.getSynchLevel() == 97))
                            continue;
                        setParameters(preparedStatement, descriptor);
                        // Each row is updated on its own rather than batched; setParameters binds
                        // the taskRunId and modifierId of the WHERE clause from the same
                        // descriptor.
                        FewsSqlUtils.executeUpdate(preparedStatement);
                    }
                    committer.commitAndDownload(preparedStatement,
                            modifierDescriptors[0].getSystemActivityDescriptor().getId());
                });
    }

    /**
     * Deletes by key in batches: executeBatchWhenBufferFull sends them as the buffer fills, and
     * the final executeBatch sends the rest. Unlike addAll and updateAll, the commit is done on
     * the connection without the Committer, and the descriptors need not share a system activity.
     */
    public void delete(final ModifierDescriptor[] modifierDescriptors) throws Exception {
        dataSource.execute("DELETE FROM Modifiers WHERE taskRunId = ? AND modifierId = ?",
                (BiConsumer) (connectionParameter, statementParameter) -> {
                    ExtendedConnection connection = (ExtendedConnection) connectionParameter;
                    ExtendedPreparedStatement preparedStatement = (ExtendedPreparedStatement) statementParameter;
                    for (ModifierDescriptor descriptor : modifierDescriptors) {
                        preparedStatement.setString("taskRunId", descriptor.getSystemActivityDescriptor().getId());
                        preparedStatement.setInt("modifierId", descriptor.getModifierId());
                        preparedStatement.addBatch();
                        preparedStatement.executeBatchWhenBufferFull();
                    }
                    preparedStatement.executeBatch();
                    connection.commit();
                });
    }

    public Period getSupportedTimeStampPeriod() {
        return dataSource.getSupportedTimeStampPeriod();
    }

    /**
     * Checks that every counted row of the table has a descriptor in modifierDescriptors, giving
     * the expiry time of each found one to forecastExpiryTimeConsumer; returns true when none is
     * missing.
     */
    public boolean forEach(final ModifierDescriptors modifierDescriptors,
                           final SystemActivityDescriptors systemActivityDescriptors,
                           final java.util.function.BiConsumer<ModifierDescriptor, Long> forecastExpiryTimeConsumer,
                           final boolean verbose, boolean allRows) throws Exception {
        if (verbose) log.info("Validate modifiers index started");
        return dataSource.getLocal()
                .parse("SELECT taskRunId, modifierId, expiryTime, synchLevel, [localModificationTime][localAvailableTime]" +
                        " FROM Modifiers", resultSet -> {
                    ExtendedResultSet extendedResultSet = (ExtendedResultSet) resultSet;
                    // With allRows the threshold is Long.MAX_VALUE; otherwise it is the field's
                    // last scan time minus the local tolerance.
                    final long lastScanTime = allRows ? Long.MAX_VALUE :
                            ModifiersTable.this.lastScanTime - dataSource.getLocal().getToleranceMillis();
                    String firstMissingTaskRunId = null;
                    int firstMissingModifierId = -1;
                    int missingCount = 0;
                    int actualRowCount = 0;
                    while (extendedResultSet.next()) {
                        try {
                            String systemActivityId = extendedResultSet.getString("taskRunId");
                            int modifierId = FewsSqlUtils.readStringAsInt(extendedResultSet, "modifierId");
                            int synchLevel = extendedResultSet.getInt("synchLevel");
                            long expiryTime = extendedResultSet.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
                            // Marked before any continue, so skipped rows still consume the local
                            // time column.
                            FewsSqlUtils.markLocalModificationTimeUsed(extendedResultSet);
                            SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(systemActivityId);
                            // Rows of unknown system activities are ignored and not counted.
                            if (systemActivityDescriptor == null) continue;
                            ModifierDescriptor modifierDescriptor = modifierDescriptors.get(systemActivityDescriptor, modifierId);
                            if (modifierDescriptor == null && (FewsSqlUtils.isVisibleOnNextContinueScan(extendedResultSet, lastScanTime) || (synchLevel != 5)))
                                continue; // missing but visible on next scan, or not counted for this synch level
                            // actualRowCount counts found descriptors plus missing ones that were
                            // not excused above; for example, 10 counted rows of which 2 are
                            // missing log "2 of 10" and return false.
                            actualRowCount++;
                            if (modifierDescriptor == null) {
                                missingCount++;
                                // Only the first missing key is kept for the error message.
                                if (firstMissingTaskRunId == null) {
                                    firstMissingTaskRunId = systemActivityId;
                                    firstMissingModifierId = modifierId;
                                }
                                continue;
                            }
                            forecastExpiryTimeConsumer.accept(modifierDescriptor, expiryTime);
                        } catch (Exception ex) {
                            // A failing row is reported to the result set and the loop goes on
                            // with the next row.
                            extendedResultSet.error(ex);
                        }
                    }
                    if (missingCount == 0) {
                        if (verbose) if (log.isInfoEnabled()) log.info("All " + actualRowCount +
                                " modifier rows are available in the index");
                        return true;
                    }
                    log.error("DataStore.Error: " + missingCount + " of " + actualRowCount +
                            " modifier row are missing in the index (first missing " + firstMissingTaskRunId +
                            ' ' + firstMissingModifierId + ')');
                    return false;
                });
    }

    /**
     * Binds the descriptor's fields by column name and serves both the INSERT and the UPDATE; in
     * the UPDATE, taskRunId and modifierId fill the WHERE clause.
     */
    private void setParameters(final ExtendedPreparedStatement preparedStatement,
                               final ModifierDescriptor descriptor) throws SQLException {
        preparedStatement.setString("taskRunId", descriptor.getSystemActivityDescriptor().getId());
        preparedStatement.setInt("modifierId", descriptor.getModifierId());
        preparedStatement.setString("whatIfId", WhatIfScenariosTable.getDecoratedId(descriptor.getWhatIfScenarioDescriptor()));
        preparedStatement.setString("name", descriptor.getName());
        preparedStatement.setString("userId", descriptor.getUserId());
        String udXML = getXMLStringFromUserDefinedDescriptions(
                descriptor.getUserDefinedDescriptions());
        // When the description XML exceeds 254 characters, all descriptions are dropped and the
        // empty form is stored instead; none are cut short.
        if (udXML.length() > 254) {
            log.warn("Modifier " + descriptor.getName() + " has description fields that are too long. " +
                    "NO descriptions are saved");
            udXML = getXMLStringFromUserDefinedDescriptions(Properties.NONE);
        }
        preparedStatement.setString("description", udXML);
        preparedStatement.setInt("enabled", descriptor.isEnabled() ? 1 : 0);
        assert descriptor.getEnabledPeriod() != Period.NEVER;
        // ANY_TIME is stored as the range YEAR1800 to YEAR3000 rather than as open bounds.
        if (descriptor.getEnabledPeriod().equals(Period.ANY_TIME)) {
            preparedStatement.setTimestamp("enabledPeriodStartTime", DateUtils.YEAR1800);
            preparedStatement.setTimestamp("enabledPeriodEndTime", DateUtils.YEAR3000);
        } else {
            preparedStatement.setTimestamp("enabledPeriodStartTime", descriptor.getEnabledPeriod().getStartTime());
            preparedStatement.setTimestamp("enabledPeriodEndTime", descriptor.getEnabledPeriod().getEndTime());
        }
        preparedStatement.setInt("visible", descriptor.isVisible() ? 1 : 0);
        // Long.MAX_VALUE is stored as NULL, matching the fallback in readRow.
        if (descriptor.getValidTime() == Long.MAX_VALUE)
            preparedStatement.setNull("validTime", Types.TIMESTAMP);
        else preparedStatement.setTimestamp("validTime", descriptor.getValidTime());
        preparedStatement.setInt("synchLevel", descriptor.getSynchLevel());
        preparedStatement.setInt("priority", descriptor.getPriority());
        preparedStatement.setString("modType", descriptor.getModType());
        preparedStatement.setTimestamp("userCreationTime", descriptor.getUserCreationTime());
        preparedStatement.setTimestamp("userModificationTime", descriptor.getUserModificationTime());
        preparedStatement.setString("creatorUserId", descriptor.getCreatorUserId());
        preparedStatement.setString("previousTaskRunId", descriptor.getPreviousTaskRunId());
        // enabledInEnsembleRun is always written as 0.
        preparedStatement.setInt("enabledInEnsembleRun", 0);
        // The value -1 is stored as NULL, typed like the modifierId column.
        if (descriptor.getPreviousModifierId() == -1)
            preparedStatement.setNull("previousModifierId", idSqlType);
        else preparedStatement.setInt("previousModifierId", descriptor.getPreviousModifierId());
    }

    /**
     * Writes the properties as a descs element holding one empty desc element with id and val
     * attributes per entry, in index order, or a single empty descs element when there are none.
     * No XML declaration is written. Any exception is swallowed and, if it comes before the text
     * is taken, yields the empty string.
     */
    private static String getXMLStringFromUserDefinedDescriptions(final Properties userDefinedDescriptions) {
        StringWriter writer = new StringWriter();
        String udXml = "";
        try {
            XMLStreamWriter xMLStreamWriter = XMLOutputFactory.newInstance().createXMLStreamWriter(writer);
            if (userDefinedDescriptions.isEmpty()) {
                xMLStreamWriter.writeEmptyElement("descs");
            } else {
                xMLStreamWriter.writeStartElement("descs");
                for (int i = 0, n = userDefinedDescriptions.size(); i < n; i++) {
                    String columnId = userDefinedDescriptions.getKey(i);
                    xMLStreamWriter.writeEmptyElement("desc");
                    xMLStreamWriter.writeAttribute("id", columnId);
                    xMLStreamWriter.writeAttribute("val", userDefinedDescriptions.getString(i));
                }
                xMLStreamWriter.writeEndElement();
            }
            xMLStreamWriter.flush();
            // The text is taken after flush and before close.
            udXml = writer.toString();
            xMLStreamWriter.close();
        } catch (Exception e) {// NOP
        }
        return udXml;
    }

    /**
     * Parses the format written above back into properties; blank input and malformed XML both
     * give Properties.NONE.
     */
    private static Properties getUserDefinedDescriptionsFromXMLString(final String udXML) {
        if (TextUtils.trimToNull(udXML) == null) return Properties.NONE;
        try {
            StringReader reader = new StringReader(udXML);
            Properties.Builder builder = new Properties.Builder();
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            // DTDs and external entities are switched off, so parsing the stored text cannot pull
            // in outside content.
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            final XMLStreamReader xmlReader = inputFactory.createXMLStreamReader(reader);
            xmlReader.nextTag(); // the first START_ELEMENT event - expected to be <descs>
            xmlReader.require(XMLStreamReader.START_ELEMENT, null, "descs");
            // Each empty desc element is reported as a start event and an end event: attributes
            // are read on the start event and end events are skipped. The loop stops at the
            // closing descs tag because its local name differs, and for an empty descs element
            // this first nextTag already lands there, giving empty properties.
            xmlReader.nextTag();
            while (TextUtils.equals(xmlReader.getLocalName(), "desc")) {
                if (xmlReader.getEventType() != XMLStreamReader.START_ELEMENT) {
                    xmlReader.nextTag();
                    continue;
                }
                builder.addString(xmlReader.getAttributeValue(null, "id"), xmlReader.getAttributeValue(null, "val"));
                xmlReader.nextTag();
            }
            return builder.build();
        } catch (XMLStreamException e) {
            if (log.isDebugEnabled()) log.debug("Failed to unmarshall modifier properties " + udXML);
            return Properties.NONE;
        }
    }

    // rethrows a checked exception from a lambda that cannot declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
