/*
 * Loads a location or attribute table as a dBase reader, either by querying the configured
 * database table or by reading the backup file kept from the last successful query. getColumnNames
 * builds the ordered, deduplicated list of columns that the configuration refers to through
 * %-delimited tags. getReader puts exactly those columns in its SELECT. getBackupFileReader checks
 * the backup's columns against that list by position, so both must use the same order.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.text.ParseException;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.TimeZone;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.AttributesTableComplexType;
import nl.ixvodex.fews.castor.AttributesTableSequence;
import nl.ixvodex.fews.castor.AttributesTableSequenceChoice;
import nl.ixvodex.fews.castor.AttributesTableSequenceChoiceItem;
import nl.ixvodex.fews.castor.ColumnDisplayNameAnnotatedIdType;
import nl.ixvodex.fews.castor.LocationRelationComplexType;
import nl.ixvodex.fews.castor.LocationSetDatabaseTableComplexType;
import nl.ixvodex.fews.castor.LocationSetTableSequence1;
import nl.ixvodex.fews.castor.LocationSetTableSequence1Choice;
import nl.ixvodex.fews.castor.LocationSetTableSequence1ChoiceSequence;
import nl.ixvodex.fews.castor.LocationSetTableSequence1ChoiceSequence2;
import nl.ixvodex.fews.castor.LocationSetTableSequence2;
import nl.ixvodex.fews.castor.LocationSetTableXYSequence;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.ExtendedStatement;
import nl.ixvodex.sql.Names;
import nl.ixvodex.sql.ResultSetUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.io.AutoCloseOnFailure;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.DBaseFileReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds only static helpers and cannot be instantiated.
 */
final class LocationsTableAsDBase {
    private final static Logger log = LogManager.getLogger();

    private LocationsTableAsDBase() {
    }

    /**
     * Returns null only when there is no data source and no backup file. Otherwise the result
     * reads either fresh query output or the backup, in UTF-8 with GMT dates.
     */
    static @Nullable
    DBaseFileReader getReader(@Nullable ExtendedDataSource dataSource, String table, String[] columnNames, TimeZone timeZone, File
            backupFile) throws Exception {
        // Without a data source the backup file is the only possible input.
        if (dataSource == null) {
            if (!backupFile.exists()) {
                log.info("Config.Error: Database AND backup file %s not available", backupFile);
                return null;
            }
            log.info("Config.Warn: Backup file %s used", backupFile);
            return getBackupFileReader(backupFile, columnNames);
        }
        // The columns come from getColumnNames, in configuration order. For columns LOC and NAME
        // the query reads roughly SELECT LOC,NAME FROM table.
        String sql = String.format("SELECT %s FROM %s", TextUtils.join(columnNames, ',', '\0'), table);
        try (ChunkedByteArrayOutputStream byteArrayOutputStream = new ChunkedByteArrayOutputStream(backupFile)) {
            // Loops only to retry after a recoverable SQL error. Every other path returns or
            // throws on its first pass.
            while (true) {
                // Tells a failure to obtain a connection apart from a failure of the query itself.
                // Only the first may fall back to the backup file.
                boolean connected = false;
                try (ExtendedConnection connection = dataSource.getConnection()) {
                    connected = true;
                    try (ExtendedStatement stat = connection.createStatement();
                         ExtendedResultSet rs = stat.executeQuery(sql)) {
                        // The whole result set is serialized as dBase bytes into the buffer before
                        // any reader is created.
                        ResultSetUtils.copyResultSetToDbf(rs, sql, byteArrayOutputStream, StandardCharsets.UTF_8, TimeZoneUtils.GMT);
                    }
                } catch (SQLRecoverableException e) {
                    log.debug("Retry on SQLRecoverableException %s", e.getMessage());
                    // Drops any partial output from the failed attempt so the next attempt starts
                    // with an empty buffer.
                    byteArrayOutputStream.reset();
                    continue;
                } catch (Exception e) {
                    // When a configured column is missing from the table, this more specific
                    // exception replaces the original one. For example, a configured column X
                    // absent from the table yields "Column X not available in table ...".
                    try {
                        Names tableColumnNames = dataSource.getTableColumnNames(table);
                        for (String logicalColumn : columnNames) {
                            if (!tableColumnNames.contains(logicalColumn))
                                throw new Exception("Column %s not available in table %s".formatted(logicalColumn, table));
                        }
                    } catch (SQLException ignore) {
                    }
                    // A connection was obtained but the query failed, so the backup is not used
                    // and the error is rethrown.
                    if (!connected && backupFile.exists()) {
                        log.warn("Can not connect to database %s;Backup file %s used instead %s",
                                dataSource, backupFile, e.getMessage());

                        return getBackupFileReader(backupFile, columnNames);
                    }
                    throw e;
                }
                // Runs only after a complete copy, so the backup is refreshed only from successful
                // queries. A write failure is logged and the in-memory data is still returned.
                try {
                    byteArrayOutputStream.writeTo(backupFile);
                } catch (IOException e) {
                    log.error("Failed to create table backup %s %s", backupFile, e);
                }
                // The copy is written with GMT and read back with GMT, like the backup file.
                return new DBaseFileReader(byteArrayOutputStream.toInputStream(), StandardCharsets.UTF_8, TimeZoneUtils.GMT);
            }
        }
    }

    /**
     * Rejects a backup whose column at index i does not match the i-th configured name, ignoring
     * case. If a column was added to the configuration, the order no longer lines up and the
     * backup is refused.
     */
    private static DBaseFileReader getBackupFileReader(File backupFile, String[] columnNames) throws IOException, SQLException {
        // When the check throws, markSuccessful has not been called, so the reader is closed on
        // the way out.
        try (AutoCloseOnFailure closeOnFailure = new AutoCloseOnFailure(
                new DBaseFileReader(backupFile, StandardCharsets.UTF_8, TimeZoneUtils.GMT))) {
            for (int i = 0; i < columnNames.length; i++) {
                String columnName = columnNames[i];
                if (!((DBaseFileReader) closeOnFailure.get()).getColumn(i).getName().equalsIgnoreCase(columnName))
                    throw new SQLException(("Datasource is not available and backup file %s can not " +
                            "be used because column %s is added to the configuration after creation of " +
                            "backup file").formatted(backupFile, columnName));
            }
            // Hands the open reader to the caller, who then owns and closes it.
            return (DBaseFileReader) closeOnFailure.markSuccessful();
        }
    }

    /**
     * Gathers tag names from every configured text field in a fixed order. The LinkedHashSet keeps
     * the first occurrence of each name and drops repeats, so a column used by both name and label
     * appears once, at its first position.
     */
    static String[] getColumnNames(LocationSetDatabaseTableComplexType dt) throws ParseException {
        LinkedHashSet<String> columnNames = new LinkedHashSet<>();

        LocationSetTableSequence1 sequence1 = dt.getLocationSetTableSequence1();
        addColumnNames(sequence1.getId(), "locationId", columnNames);
        addColumnNames(sequence1.getParentLocationId(), "parentLocationId", columnNames);
        addColumnNames(sequence1.getName(), "name", columnNames);
        addColumnNames(sequence1.getShortName(), "shortName", columnNames);
        addColumnNames(sequence1.getDescription(), "description", columnNames);
        addColumnNames(sequence1.getIconName(), "iconName", columnNames);
        addColumnNames(sequence1.getToolTip(), "toolTip", columnNames);
        addColumnNames(sequence1.getLabel(), "label", columnNames);

        LocationSetTableSequence1Choice sequence1Choice = sequence1.getLocationSetTableSequence1Choice();
        // The date and visibility columns are optional, and each branch adds names only when its
        // part is configured.
        if (sequence1Choice != null) {
            LocationSetTableSequence1ChoiceSequence sequence1ChoiceSequence = sequence1Choice.getLocationSetTableSequence1ChoiceSequence();
            if (sequence1ChoiceSequence != null) {
                addColumnNames(sequence1ChoiceSequence.getStartDateTime(), "startDateTime", columnNames);
                addColumnNames(sequence1ChoiceSequence.getEndDateTime(), "endDateTime", columnNames);
            }
            LocationSetTableSequence1ChoiceSequence2 sequence1ChoiceSequence2 = sequence1Choice.getLocationSetTableSequence1ChoiceSequence2();
            if (sequence1ChoiceSequence2 != null) {
                addColumnNames(sequence1ChoiceSequence2.getVisibilityStartTime(), "visibilityStartTime", columnNames);
                addColumnNames(sequence1ChoiceSequence2.getVisibilityEndTime(), "visibilityEndTime", columnNames);
            }
        }

        LocationSetTableXYSequence xySequence = dt.getLocationSetTableXYSequence();
        if (xySequence != null) {
            addColumnNames(xySequence.getX(), "x", columnNames);
            addColumnNames(xySequence.getY(), "y", columnNames);
        }

        LocationSetTableSequence2 sequence2 = dt.getLocationSetTableSequence2();
        // Without this part, z, area, relations and attributes contribute no columns.
        if (sequence2 == null) return Clasz.strings.newArrayFrom(columnNames);

        addColumnNames(sequence2.getZ(), "z", columnNames);
        addColumnNames(sequence2.getArea(), "area", columnNames);

        int n = sequence2.getRelationCount();
        // Each relation adds the columns tagged in its related location id.
        for (int i = 0; i < n; i++)
            addColumnNames(sequence2.getRelation(i), columnNames);
        AttributeUtils.addColumnNames(sequence2.getAttributesSequence(), columnNames);
        return Clasz.strings.newArrayFrom(columnNames);
    }

    /**
     * Works like the location-set variant but for attribute tables, starting with the id column
     * and then dates, relations and attributes in that order.
     */
    static String[] getColumnNames(AttributesTableComplexType dt) throws ParseException {
        LinkedHashSet<String> columnNames = new LinkedHashSet<>();

        addColumnNames(dt.getId(), "locationId", columnNames);

        AttributesTableSequence sequence = dt.getAttributesTableSequence();

        if (sequence == null) return Clasz.strings.newArrayFrom(columnNames);

        addColumnNames(sequence.getStartDateTime(), "startDateTime", columnNames);
        addColumnNames(sequence.getEndDateTime(), "endDateTime", columnNames);

        // Each choice yields either a relation or a one-to-many relation.
        ObjectArrayUtils.forEach(sequence.getAttributesTableSequenceChoice(), c -> addColumnNames(getRelation(c), columnNames));
        AttributeUtils.addColumnNames(sequence.getAttributesSequence(), columnNames);

        return Clasz.strings.newArrayFrom(columnNames);
    }

    private static void addColumnNames(LocationRelationComplexType relation, Collection<String> addTo) throws ParseException {
        // The defaultId here is "relation <id>". It only matters for the tooltip and label keyword
        // check, so it never filters anything.
        addColumnNames(relation.getRelatedLocationId(), String.format("relation %s", relation.getId()), addTo);
    }

    private static LocationRelationComplexType getRelation(AttributesTableSequenceChoice c) {
        AttributesTableSequenceChoiceItem item = c.getAttributesTableSequenceChoiceItem();
        // Prefers the plain relation and uses the one-to-many relation only when the plain one is
        // null.
        return ObjectUtils.defaultIfNull(item.getRelation(), item.getOneToManyRelation());
    }

    private static void addColumnNames(@Nullable ColumnDisplayNameAnnotatedIdType id, String defaultId, Collection<String> addTo) throws ParseException {
        // An absent field contributes no columns.
        if (id == null) return;
        addColumnNames(id.getContent(), defaultId, addTo);
    }

    /**
     * Uses replaceTags only to visit each tag between two '%' characters. The replacement text is
     * discarded, and the side effect of adding tags to addTo is the result. For content "%NAME% at
     * %CITY%", NAME and CITY are added.
     */
    private static void addColumnNames(String text, String defaultId, Collection<String> addTo) throws ParseException {
        // assumes that tag is a column name, all strings are deduped in the return array
        UnmodifiableList<String> virtualColumnNames = defaultId.equals("toolTip") || defaultId.equals("label")
                ? LocationsResourceParser.VIRTUAL_COLUMN_KEYWORDS : Clasz.strings.emptyList();
        TextUtils.replaceTags(text, '%', '%', tag -> {
            // In tooltip and label texts, virtual keywords are not real table columns, so they are
            // skipped and never queried.
            if (virtualColumnNames.contains(tag)) return "";
            addTo.add(tag);
            return "";
        });
    }
}
