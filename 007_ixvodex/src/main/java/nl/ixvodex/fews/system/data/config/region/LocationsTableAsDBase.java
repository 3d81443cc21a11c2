/*
 * Builds a dBase reader over a locations table. It reads the chosen columns from the database into
 * an in-memory dBase image, saves that image as a backup file, and reads the backup instead when
 * no data source is given or connecting fails. The two getColumnNames overloads work out which
 * columns a location set config or an attributes table config refers to. They collect the %tag%
 * names from each configured value into a LinkedHashSet, so a column named twice appears once, in
 * the order it was first seen.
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
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.DBaseFileReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class LocationsTableAsDBase {
    private static final Logger log = LogManager.getLogger();

    private LocationsTableAsDBase() {
    }

    /**
     * Returns null only when conf is null and the backup file is missing. A backup is read with
     * GMT, while a table freshly read from the database uses the caller's timeZone.
     */
    public static DBaseFileReader getReader(ExtendedDataSource conf, String table, String[] columnNames, TimeZone timeZone, File backup) throws Exception {
        if (conf == null) {
            if (backup.exists()) {
                log.info("Config.Warn: Backup file " + backup + " used");
                return new DBaseFileReader(backup, StandardCharsets.UTF_8, TimeZoneUtils.GMT);
            } else {
                log.info("Config.Error: Database AND backup file " + backup + " not available");
                return null;
            }
        }

        // Column names are joined with commas; for example {"locationId","name"} and table LOCS
        // give "SELECT locationId,name FROM LOCS".
        String query = "SELECT " + TextUtils.join(columnNames, ',', '\0') + " FROM " + table;
        // Holds the dBase bytes of one attempt. The buffer is reused across retries, which is why
        // it is reset before each retry.
        ChunkedByteArrayOutputStream out = new ChunkedByteArrayOutputStream();
        // Repeats only after a SQLRecoverableException; every other path returns a reader, returns
        // null or throws.
        for (;;) {
            try {
                ExtendedConnection connection;
                try {
                    connection = conf.getConnection();
                } catch (SQLRecoverableException e) {
                    throw e;
                } catch (Exception e) {
                    // Any other connection failure uses the backup if it exists, and propagates
                    // the exception otherwise.
                    if (!backup.exists()) throw e;
                    log.warn("Can not connect to database " + conf + ";Backup file " + backup + " used instead");
                    return new DBaseFileReader(backup, StandardCharsets.UTF_8, TimeZoneUtils.GMT);
                }
                try (ExtendedStatement statement = connection.createStatement();
                    ExtendedResultSet resultSet = statement.executeQuery_2(query)) {
                    // Writes the whole result set as dBase bytes into out, with the backup path
                    // passed along as the name.
                    ResultSetUtils.copyResultSetToDbf(resultSet, query, out, backup.getPath(), StandardCharsets.UTF_8, TimeZoneUtils.GMT);
                } catch (SQLRecoverableException e) {
                    throw e;
                } catch (Exception e) {
                    // When the query fails for another reason, checks whether the table or view
                    // exists so a missing table gets a clear message; otherwise the original
                    // exception is rethrown.
                    if (!SqlUtils.tableOrViewExists(connection, table)) throw new Exception("Can not find table " + table);
                    throw e;
                } finally {
                    // The statement and result set are already closed by try-with-resources before
                    // this finally block closes the connection.
                    connection.close();
                }
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
                // Drops the bytes of the failed attempt so the next attempt starts from an empty
                // buffer.
                out.reset();
                continue;
            }

            try {
                // A failed backup write is only logged; the caller still gets the table read from
                // memory.
                out.writeTo(backup);
            } catch (IOException e) {
                log.error("Failed to create table backup " + backup, e);
            }
            // Reads from the in-memory bytes rather than the file just written, so a failed backup
            // write doesn't affect the result.
            return new DBaseFileReader(out.toInputStream(), backup.getPath(), StandardCharsets.UTF_8, timeZone);
        }
    }

    /**
     * Columns come in config order: id, parent, name and the other text fields, then the time
     * fields, x and y, and after those z, area, relations and attributes.
     */
    public static String[] getColumnNames(LocationSetDatabaseTableComplexType complexType) throws ParseException {
        LinkedHashSet<String> columnNames = new LinkedHashSet<>();

        LocationSetTableSequence1 locationSetTableSequence1 = complexType.getLocationSetTableSequence1();
        addColumnNames(locationSetTableSequence1.getId(), "locationId", columnNames);
        addColumnNames(locationSetTableSequence1.getParentLocationId(), "parentLocationId", columnNames);
        addColumnNames(locationSetTableSequence1.getName(), "name", columnNames);
        addColumnNames(locationSetTableSequence1.getShortName(), "shortName", columnNames);
        addColumnNames(locationSetTableSequence1.getDescription(), "description", columnNames);
        addColumnNames(locationSetTableSequence1.getIconName(), "iconName", columnNames);
        addColumnNames(locationSetTableSequence1.getToolTip(), "toolTip", columnNames);
        addColumnNames(locationSetTableSequence1.getLabel(), "label", columnNames);

        // Either time field pair may be present, so both choice sequences are checked for null.
        LocationSetTableSequence1Choice choice = locationSetTableSequence1.getLocationSetTableSequence1Choice();
        if (choice != null) {
            LocationSetTableSequence1ChoiceSequence choiceSequence1 = choice.getLocationSetTableSequence1ChoiceSequence();
            if (choiceSequence1 != null) {
                addColumnNames(choiceSequence1.getStartDateTime(), "startDateTime", columnNames);
                addColumnNames(choiceSequence1.getEndDateTime(), "endDateTime", columnNames);
            }

            LocationSetTableSequence1ChoiceSequence2 choiceSequence2 = choice.getLocationSetTableSequence1ChoiceSequence2();
            if (choiceSequence2 != null) {
                addColumnNames(choiceSequence2.getVisibilityStartTime(), "visibilityStartTime", columnNames);
                addColumnNames(choiceSequence2.getVisibilityEndTime(), "visibilityEndTime", columnNames);
            }
        }

        LocationSetTableXYSequence xySequence = complexType.getLocationSetTableXYSequence();
        if (xySequence != null) {
            addColumnNames(xySequence.getX(), "x", columnNames);
            addColumnNames(xySequence.getY(), "y", columnNames);
        }

        LocationSetTableSequence2 sequence2 = complexType.getLocationSetTableSequence2();
        // Without this sequence, z, area, relations and attributes contribute no columns.
        if (sequence2 == null) {
            return Clasz.strings.newArrayFrom(columnNames);
        }

        addColumnNames(sequence2.getZ(), "z", columnNames);
        addColumnNames(sequence2.getArea(), "area", columnNames);

        // Each relation adds the tags found in its related location id.
        for (int i = 0, n = sequence2.getRelationCount(); i < n; i++) {
            addColumnNames(sequence2.getRelation(i), columnNames);
        }

        AttributeUtils.addColumnNames(sequence2.getAttributesSequence(), columnNames);

        return Clasz.strings.newArrayFrom(columnNames);
    }

    /**
     * Attributes table variant: the id column first, then, only when the sequence exists, the time
     * fields, the relations and the attributes.
     */
    public static String[] getColumnNames(AttributesTableComplexType complexType) throws ParseException {
        LinkedHashSet<String> columnNames = new LinkedHashSet<>();

        addColumnNames(complexType.getId(), "locationId", columnNames);

        AttributesTableSequence sequence = complexType.getAttributesTableSequence();
        if (sequence == null) {
            return Clasz.strings.newArrayFrom(columnNames);
        }

        addColumnNames(sequence.getStartDateTime(), "startDateTime", columnNames);
        addColumnNames(sequence.getEndDateTime(), "endDateTime", columnNames);
        // Each element of the relation array is cast and handled like a location set relation.
        ObjectArrayUtils.forEach(sequence.getRelation(), relation -> addColumnNames((LocationRelationComplexType)relation, columnNames));
        AttributeUtils.addColumnNames(sequence.getAttributesSequence(), columnNames);

        return Clasz.strings.newArrayFrom(columnNames);
    }

    /**
     * The tag name passed on is "relation " plus the relation id, so virtual keywords are never
     * filtered out for relations.
     */
    private static void addColumnNames(LocationRelationComplexType relation, Collection<String> target) throws ParseException {
        addColumnNames(relation.getRelatedLocationId(), "relation " + relation.getId(), target);
    }

    // Collects the %tag% names in the value; virtual keywords in tool tips and labels are no columns
    private static void addColumnNames(String value, String tagName, Collection<String> target) throws ParseException {
        // Only the toolTip and label values skip virtual keywords; for every other value each tag
        // is added. For example, "%CODE%_%NAME%" adds CODE and then NAME. The lambda returns ""
        // and the replaced text is thrown away, since only the collected tags are needed.
        List<String> virtualColumnKeywords = tagName.equals("toolTip") || tagName.equals("label") ? LocationsResourceParser.VIRTUAL_COLUMN_KEYWORDS : null;
        TextUtils.replaceTags(value, '%', '%', tagValue -> {
            if (virtualColumnKeywords != null && virtualColumnKeywords.contains(tagValue)) return "";
            target.add(tagValue);
            return "";
        });
    }
}
