/*
 * Supplies location table data as dBase records and works out which table columns a configuration
 * needs. getReader queries the database, copies the result into an in-memory dBase image, saves
 * that image as a backup file and reads from memory. Without a data source, or when connecting
 * fails, it reads the earlier backup instead. The getColumnNames methods scan configured field
 * texts for %-delimited tags and collect each tag as a column name, in first-seen order and
 * without duplicates. The result is a column list of the kind getReader takes.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLRecoverableException;
import java.text.ParseException;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.AttributesTableComplexType;
import nl.ixvodex.fews.castor.AttributesTableSequence;
import nl.ixvodex.fews.castor.AttributesTableSequenceChoice;
import nl.ixvodex.fews.castor.AttributesTableSequenceChoiceItem;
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
import nl.ixvodex.sql.ResultSetUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.DBaseFileReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class LocationsTableAsDBase {
    private static final Logger log = LogManager.getLogger();

    private LocationsTableAsDBase() { }

    /**
     * Returns null only when there is no data source and no backup file. Data is read and written
     * as UTF-8 with GMT times. A SQLRecoverableException, whether from connecting or from
     * querying, restarts the whole attempt with no limit on retries. Any other connection failure
     * falls back to an existing backup file, and other query failures propagate.
     */
    public static DBaseFileReader getReader(
        ExtendedDataSource dataSource,
        String tableName, String[] colNames,
        TimeZone timeZone, File backupFile) throws Exception {
        DBaseFileReader reader;
        if (dataSource == null) {
            if (!backupFile.exists()) {
                log.info("Config.Error: Database AND backup file " + backupFile + " not available");
                return null;
            } else {
                log.info("Config.Warn: Backup file " + backupFile + " used");
                return new DBaseFileReader(backupFile, StandardCharsets.UTF_8, TimeZoneUtils.GMT);
            }
        }

        StringBuilder sqlBuilder = new StringBuilder();
        // Columns are separated by commas, in colNames order.
        sqlBuilder.append("SELECT ").append(TextUtils.join(colNames, ',', '\0')).append(" FROM ").append(tableName);
        String sql = sqlBuilder.toString();

        ChunkedByteArrayOutputStream outputStream = new ChunkedByteArrayOutputStream();
        while(true) {
            try {
                ExtendedConnection connection;
                try {
                    connection = dataSource.getConnection();
                } catch (SQLRecoverableException e) {
                    throw e;
                } catch (Exception e) {
                    if (backupFile.exists()) {
                        log.warn("Can not connect to database " + dataSource + ";Backup file " + backupFile + " used instead");
                        return new DBaseFileReader(backupFile, StandardCharsets.UTF_8, TimeZoneUtils.GMT);
                    }
                    throw e;
                }

                try (ExtendedStatement statement = connection.createStatement();
                     ExtendedResultSet resultSet = statement.executeQuery(sql)) {
                    // Writes the whole result set as dBase bytes into outputStream.
                    ResultSetUtils.copyResultSetToDbf(resultSet, sql, outputStream, backupFile.getPath(), StandardCharsets.UTF_8, TimeZoneUtils.GMT);
                } catch (SQLRecoverableException e) {
                    throw e;
                } catch (Exception e) {
                    throw e;
                } finally {
                    // Closed after both success and failure, before any retry opens a new
                    // connection.
                    connection.close();
                }
                // Leaves the loop only after a complete copy.
                break;
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled())
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
                // A fresh buffer drops whatever the failed attempt had already written.
                outputStream = new ChunkedByteArrayOutputStream();
            }
        }
        // Refreshes the backup from the new data. If writing fails, the data is still returned
        // from memory.
        try { outputStream.writeTo(backupFile); } catch (IOException e) { log.error("Failed to create table backup " + backupFile, e); }
        reader = new DBaseFileReader(outputStream.toInputStream(), backupFile.getPath(), StandardCharsets.UTF_8, TimeZoneUtils.GMT);
        return reader;
    }

    /**
     * Collects columns from the location fields, then from the optional date or visibility pairs
     * and the optional x and y. When the second sequence exists it adds z, area, relations and
     * attributes. For example, a name text of %NAME% (%CODE%) contributes NAME and CODE, and a
     * later %NAME% adds nothing new.
     */
    public static String[] getColumnNames(LocationSetDatabaseTableComplexType table) throws ParseException {
        LinkedHashSet<String> colNames = new LinkedHashSet<String>();

        LocationSetTableSequence1 seq1 = table.getLocationSetTableSequence1();

        addColumnNames(seq1.getId(), "locationId", colNames);
        addColumnNames(seq1.getParentLocationId(), "parentLocationId", colNames);
        addColumnNames(seq1.getName(), "name", colNames);
        addColumnNames(seq1.getShortName(), "shortName", colNames);
        addColumnNames(seq1.getDescription(), "description", colNames);
        addColumnNames(seq1.getIconName(), "iconName", colNames);
        addColumnNames(seq1.getToolTip(), "toolTip", colNames);
        addColumnNames(seq1.getLabel(), "label", colNames);

        LocationSetTableSequence1Choice seq1Choice = seq1.getLocationSetTableSequence1Choice();
        if (seq1Choice != null) {
            LocationSetTableSequence1ChoiceSequence seq1Choice1 = seq1Choice.getLocationSetTableSequence1ChoiceSequence();
            if (seq1Choice1 != null) {
                addColumnNames(seq1Choice1.getStartDateTime(), "startDateTime", colNames);
                addColumnNames(seq1Choice1.getEndDateTime(), "endDateTime", colNames);
            }
            LocationSetTableSequence1ChoiceSequence2 seq1Choice2 = seq1Choice.getLocationSetTableSequence1ChoiceSequence2();
            if (seq1Choice2 != null) {
                addColumnNames(seq1Choice2.getVisibilityStartTime(), "visibilityStartTime", colNames);
                addColumnNames(seq1Choice2.getVisibilityEndTime(), "visibilityEndTime", colNames);
            }
        }

        LocationSetTableXYSequence xySequence = table.getLocationSetTableXYSequence();
        if (xySequence != null) {
            addColumnNames(xySequence.getX(), "x", colNames);
            addColumnNames(xySequence.getY(), "y", colNames);
        }

        LocationSetTableSequence2 seq2 = table.getLocationSetTableSequence2();
        // Without the second sequence, no z, area, relation or attribute columns are collected.
        if (seq2 == null) return Clasz.strings.newArrayFrom(colNames);
        addColumnNames(seq2.getZ(), "z", colNames);
        addColumnNames(seq2.getArea(), "area", colNames);

        for (int i = 0, c = seq2.getRelationCount(); i < c; i++)
            addColumnNames(seq2.getRelation(i), colNames);
        AttributeUtils.addColumnNames(seq2.getAttributesSequence(), colNames);

        return Clasz.strings.newArrayFrom(colNames);
    }

    /**
     * Does the same collection for an attributes table. It adds the id column, then, if the
     * sequence is present, the date pair, the related-location column of each relation choice and
     * the attribute columns.
     */
    public static String[] getColumnNames(AttributesTableComplexType table) throws ParseException {
        LinkedHashSet<String> colNames = new LinkedHashSet<String>();
        addColumnNames(table.getId(), "locationId", colNames);

        AttributesTableSequence choice = table.getAttributesTableSequence();
        if (choice == null) return Clasz.strings.newArrayFrom(colNames);
        addColumnNames(choice.getStartDateTime(), "startDateTime", colNames);
        addColumnNames(choice.getEndDateTime(), "endDateTime", colNames);
        ObjectArrayUtils.forEach(choice.getAttributesTableSequenceChoice(),
            item -> addColumnNames(getRelation(item), colNames));
        AttributeUtils.addColumnNames(choice.getAttributesSequence(), colNames);

        return Clasz.strings.newArrayFrom(colNames);
    }

    /**
     * The related location id text supplies the tags. The field name matters only for the
     * virtual-column check, which never applies here because it is neither toolTip nor label.
     */
    private static void addColumnNames(LocationRelationComplexType relation, Collection<String> colNames) throws ParseException {
        addColumnNames(relation.getRelatedLocationId(), "relation " + relation.getId(), colNames);
    }

    /**
     * Uses the plain relation when it is set, and otherwise the one-to-many relation.
     */
    private static LocationRelationComplexType getRelation(AttributesTableSequenceChoice item) {
        AttributesTableSequenceChoiceItem choiceItem = item.getAttributesTableSequenceChoiceItem();
        return ObjectUtils.defaultIfNull(
            choiceItem.getRelation(),
            choiceItem.getOneToManyRelation()
        );
    }

    /**
     * replaceTags is used only to visit each tag, and the empty replacement text is discarded. For
     * toolTip and label, tags listed in VIRTUAL_COLUMN_KEYWORDS are skipped rather than added as
     * columns. A ParseException from replaceTags propagates to the caller.
     */
    private static void addColumnNames(String text, String fieldName, Collection<String> colNames) throws ParseException {
        List<String> virtualColumnNames = fieldName.equals("toolTip") || fieldName.equals("label") ? LocationsResourceParser.VIRTUAL_COLUMN_KEYWORDS : null;
        TextUtils.replaceTags(text, '%', '%', tag -> {
            if (virtualColumnNames != null && virtualColumnNames.contains(tag)) return "";
            colNames.add(tag);
            return "";
        });
    }
}
