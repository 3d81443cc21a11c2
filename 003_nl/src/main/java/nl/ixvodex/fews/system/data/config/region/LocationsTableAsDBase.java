/*
 * Loads a database table of locations into an in-memory dBase (DBF) image and returns a reader
 * over it. Each successful load is also written to a ".dbz" backup file in the cache directory.
 * That backup is read instead when no data source is given, or when connecting fails for a reason
 * that is not recoverable. The getColumnNames methods build the column list for the SELECT by
 * scanning configured values for %tag% placeholders. They keep the tags in first-seen order and
 * drop duplicates.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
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
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.io.DBaseUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.ExtendedStatement;
import nl.ixvodex.util.sql.SqlUtils;
import nl.ixvodex.util.text.Translator;

import org.apache.log4j.Logger;

public final class LocationsTableAsDBase {
    private static final Logger log = Logger.getLogger(LocationsTableAsDBase.class);

    /**
     * Private constructor: the class only offers static methods and is never instantiated.
     */
    private LocationsTableAsDBase() {
    }

    /**
     * Returns null only when there is no data source and no backup file. Database failures either
     * fall back to the backup, retry, or propagate as exceptions. The timeZone argument is not
     * passed on: both paths read and write the DBF image in GMT with UTF-8.
     */
    public static DBaseFileReader getReader(final ExtendedDataSource dataSource, final String tableName, final String[] columnNames, final TimeZone timeZone, final File cacheDir) throws Exception {
        // The backup name comes from the table name, e.g. table "Locations" in cacheDir "cache"
        // gives "cache/Locations.dbz".
        final File backupFile = new File(cacheDir, tableName + ".dbz");
        if (dataSource == null) {
            // Use backup
            if (!backupFile.exists()) {
                log.info("Config.Error: Database AND backup file " + backupFile + " not available");
                return null;
            }
            log.info("Config.Warn: Backup file " + backupFile + " used");
            return new DBaseFileReader(backupFile, IOUtils.UTF8_CHARSET, TimeZoneUtils.GMT);
        } else {
            // Use database
            final String sql = "SELECT " + TextUtils.join(columnNames, ',', '\0') + " FROM " + tableName;
            byte[] bytes;
            // Loops with no retry limit or delay as long as SQLRecoverableException is thrown,
            // either while connecting or while querying. Each retry starts over with a fresh
            // connection.
            while (true) {
                try {
                    final ExtendedConnection connection;
                    try {
                        connection = dataSource.getConnection();
                    } catch (SQLRecoverableException e) {
                        // Rethrown so the outer catch turns it into a retry instead of a fallback
                        // to the backup.
                        throw e; // Retry
                    } catch (Exception e) {
                        // A non-recoverable connection failure uses the backup if one exists. If
                        // there is no backup, the original exception propagates.
                        if (backupFile.exists()) {
                            log.warn("Can not connect to database " + dataSource + ";Backup file " + backupFile + " used instead");
                            return new DBaseFileReader(backupFile, IOUtils.UTF8_CHARSET, TimeZoneUtils.GMT);
                        }
                        throw e;
                    }
                    try (final ExtendedStatement statement = connection.createStatement();
                         final ExtendedResultSet resultSet = statement.executeQuery(sql)) {
                        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        // The whole result set is copied into memory first. The backup file is
                        // only written after the copy fully succeeds, so a failing query never
                        // leaves a partial backup on disk.
                        DBaseUtils.copyResultSetToDbf(resultSet, sql, outputStream, backupFile.getPath(), IOUtils.UTF8_CHARSET, TimeZoneUtils.GMT);
                        bytes = outputStream.toByteArray();
                    } catch (SQLRecoverableException e) {
                        throw e; // Retry
                    } catch (Exception e) {
                        // After a non-recoverable query error, checks whether the table or view
                        // exists, so that a missing table gets a clearer message than the raw SQL
                        // error.
                        if (!SqlUtils.tableOrViewExists(connection, tableName)) {
                            throw new Exception("Can not find table " + tableName);
                        }
                        throw e;
                    } finally {
                        // Closes the connection on every path, including the rethrows above. The
                        // statement and result set are closed by the try-with-resources.
                        connection.close();
                    }
                } catch (SQLRecoverableException e) {
                    if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
                    continue;
                }
                // Reached only after the bytes were filled, which ends the retry loop.
                break;
            }
            try {
                // Failing to write the backup is only logged. The caller still gets the freshly
                // loaded data, but later offline runs may use an older backup or none.
                FileUtils.writeBytes(backupFile, bytes);
            } catch (IOException e) {
                log.error("Failed to create table backup " + backupFile, e);
            }
            // Reads from the in-memory bytes rather than from the file just written, so it works
            // even when the write failed. The backup path is passed along with the bytes.
            return new DBaseFileReader(new ByteArrayInputStream(bytes), backupFile.getPath(), IOUtils.UTF8_CHARSET, TimeZoneUtils.GMT);
        }
    }

    /**
     * Collects every %tag% found in the configured location-set values. The LinkedHashSet keeps
     * first-seen order and drops repeats, e.g. id "%ID%" and label "%ID% %NAME%" give [ID, NAME].
     * The first sequence is dereferenced without a null check, so the configuration must contain
     * it.
     */
    public static String[] getColumnNames(final LocationSetDatabaseTableComplexType castor) throws ParseException {
        final Collection<String> res = new LinkedHashSet<String>();

        LocationSetTableSequence1 sq1 = castor.getLocationSetTableSequence1();
        addColumnNames(sq1.getId(), "locationId", res);
        addColumnNames(sq1.getParentLocationId(), "parentLocationId", res);
        addColumnNames(sq1.getName(), "name", res);
        addColumnNames(sq1.getShortName(), "shortName", res);
        addColumnNames(sq1.getDescription(), "description", res);
        addColumnNames(sq1.getIconName(), "iconName", res);
        addColumnNames(sq1.getToolTip(), "toolTip", res);
        addColumnNames(sq1.getLabel(), "label", res);
        LocationSetTableSequence1Choice period = sq1.getLocationSetTableSequence1Choice();
        // Both period variants are checked independently: date-time columns and visibility-time
        // columns.
        if (period != null) {
            LocationSetTableSequence1ChoiceSequence sq = period.getLocationSetTableSequence1ChoiceSequence();
            if (sq != null) {
                addColumnNames(sq.getStartDateTime(), "startDateTime", res);
                addColumnNames(sq.getEndDateTime(), "endDateTime", res);
            }
            LocationSetTableSequence1ChoiceSequence2 sq2 = period.getLocationSetTableSequence1ChoiceSequence2();
            if (sq2 != null) {
                addColumnNames(sq2.getVisibilityStartTime(), "visibilityStartTime", res);
                addColumnNames(sq2.getVisibilityEndTime(), "visibilityEndTime", res);
            }
        }

        LocationSetTableXYSequence xy = castor.getLocationSetTableXYSequence();
        if (xy != null) {
            addColumnNames(xy.getX(), "x", res);
            addColumnNames(xy.getY(), "y", res);
        }

        LocationSetTableSequence2 sq2 = castor.getLocationSetTableSequence2();
        // Without the second sequence, the z, area, relation and attribute columns are skipped
        // entirely.
        if (sq2 == null) return res.toArray(new String[res.size()]);
        addColumnNames(sq2.getZ(), "z", res);
        addColumnNames(sq2.getArea(), "area", res);
        // Each relation contributes the tags of its related-location value.
        for (int i = 0, n = sq2.getRelationCount(); i < n; i++) {
            addColumnNames(sq2.getRelation(i), res);
        }
        AttributeUtils.addColumnNames(sq2.getAttributesSequence(), res);

        return res.toArray(new String[res.size()]);
    }

    /**
     * Same scan for an attributes table: the id is always scanned, and everything else depends on
     * the optional sequence.
     */
    public static String[] getColumnNames(final AttributesTableComplexType castor) throws ParseException {
        final Collection<String> res = new LinkedHashSet<String>();
        addColumnNames(castor.getId(), "locationId", res);
        AttributesTableSequence sq = castor.getAttributesTableSequence();
        if (sq == null) return res.toArray(new String[res.size()]);
        addColumnNames(sq.getStartDateTime(), "startDateTime", res);
        addColumnNames(sq.getEndDateTime(), "endDateTime", res);
        for (int i = 0, n = sq.getRelationCount(); i < n; i++) {
            addColumnNames(sq.getRelation(i), res);
        }
        AttributeUtils.addColumnNames(sq.getAttributesSequence(), res);
        return res.toArray(new String[res.size()]);
    }

    private static void addColumnNames(final LocationRelationComplexType relation, final Collection<String> res) throws ParseException {
        // The element name "relation <id>" never equals "toolTip" or "label", so relation tags are
        // never filtered.
        addColumnNames(relation.getRelatedLocationId(), "relation " + relation.getId(), res);
    }

    /**
     * Uses the tag-replacement routine only for its callback: each tag found between '%'
     * characters is added to res. The replaced text is discarded. For toolTip and label values,
     * tags listed in LocationsResourceParser.VIRTUAL_COLUMN_KEYWORDS are left out of the column
     * list.
     */
    private static void addColumnNames(final String value, final String elementName, final Collection<String> res) throws ParseException {
        final List<String> ignoredTags = elementName.equals("toolTip") || elementName.equals("label") ? LocationsResourceParser.VIRTUAL_COLUMN_KEYWORDS : null;
        final Translator translator = tagSpec -> {
            if (ignoredTags == null || !ignoredTags.contains(tagSpec)) res.add(tagSpec); // add tag
            // The empty replacement is irrelevant because the resulting string is never used.
            return "";
        };
        TextUtils.replaceTags(value, '%', '%', translator);
    }
}
