/*
 * Stores and reads samples in an external table, one row per location and time stamp, with the
 * location held as the integer key of LocationsTable. The constructor validates the configured
 * columns and prepares three SQL strings. addIfAbsent first makes sure the location row exists,
 * then inserts only when no sample exists at that exact time. Both getSamples variants clamp the
 * requested period to the time stamp range the data source supports and build Sample objects from
 * the rows. Rows are tied to locations through the IdKeyMap of the locations table, and a location
 * missing from that map yields no samples.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.sql.SQLException;
import java.util.Objects;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.SamplesTableComplexType;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiConsumer;

public final class SamplesTable {

    private final ExtendedDataSource dataSource;
    private final String table;

    private final String locationKeyColumn;
    private final String timeStampColumn;
    private final String idColumn;
    @Nullable
    private final String descriptionColumn;

    /**
     * Supplies location keys and the key-to-id mapping, and is the target of this table's foreign
     * key.
     */
    private final LocationsTable locationsTable;
    private final String insertSql;
    private final String querySql;
    private final String queryPeriodSql;

    SamplesTable(final ExtendedDataSource dataSource, final SamplesTableComplexType config,
                 final ConfigFile file, final LocationsTable locationsTable) throws Exception {
        this.dataSource = dataSource;
        this.locationsTable = locationsTable;

        table = config.getTable();
        locationKeyColumn = config.getLocationKeyColumn();
        timeStampColumn = config.getTimeStampColumn();
        idColumn = config.getIdColumn();
        descriptionColumn = config.getDescriptionColumn();

        // Dropping an unconfigured description column leaves three or four names, in the order
        // location key, time stamp, id, description.
        final String[] columns = Clasz.strings.removeNull(new String[] {locationKeyColumn, timeStampColumn, idColumn, descriptionColumn});
        ExternalTableUtils.validateTable(file, dataSource, table, columns);

        // The select list is joined from index 1, leaving out the location key, which the WHERE
        // clause already fixes.
        querySql = "SELECT " + TextUtils.join(columns, 1, columns.length - 1, ",") + " FROM " + table + " WHERE " + locationKeyColumn +
                "=? AND " + timeStampColumn + " BETWEEN ? AND ?";
        // The period query selects every column, including the location key, because rows of all
        // locations come back and each must be mapped to its location.
        queryPeriodSql = "SELECT " + TextUtils.join(columns, ',') + " FROM " + table + " WHERE " + timeStampColumn +
                " BETWEEN ? AND ?";

        insertSql = "INSERT INTO " + table + " (" + TextUtils.join(columns, ',') + ")";
    }

    public void checkKeysAndIndices() throws SQLException {
        // The primary key on location key and time stamp allows at most one sample per location
        // and moment, which addIfAbsent checks before inserting.
        FewsSqlUtils.checkPrimaryKey(dataSource, table, new String[]{locationKeyColumn, timeStampColumn});
        FewsSqlUtils.checkForeignKey(dataSource, table, new String[]{locationKeyColumn}, locationsTable.getName(),
                new String[]{locationsTable.getKeyColumn()});
    }

    public void addIfAbsent(final Sample sample, final Location location, final RegionConfig regionConfig) throws Exception {
        // The location row must exist first so that its key is known and the foreign key holds.
        final int locationKey = locationsTable.addIfAbsent(location, regionConfig);
        // A period from the sample time to the same time matches, through the inclusive BETWEEN,
        // any sample stored at exactly that time stamp.
        if (getSamples(location, new Period(sample.getTime(), sample.getTime())).length != 0)
            return;
        dataSource.execute(insertSql, (BiConsumer<ExtendedConnection, ExtendedPreparedStatement, SQLException>) (connection, statement) -> {
            statement.setInt(locationKeyColumn, locationKey);
            statement.setTimestamp(timeStampColumn, sample.getTime());
            statement.setString(idColumn, sample.getExternalSampleId());
            // The description is the sample's "description" property, null when that property is
            // absent.
            if (descriptionColumn != null)
                statement.setString(descriptionColumn, sample.getProperties().getString("description", null));
            statement.executeUpdate();
            // The insert is committed at once, inside the same callback.
            connection.commit();
        });
    }

    public Sample[] getSamples(final Location location, final Period period) throws Exception {
        if (period == Period.NEVER)
            return Sample.clasz.emptyArray();

        // A location that is not in the map has no rows in this table, so no query is run.
        final int locationKey = locationsTable.getIdKeyMap().getKey(location.getPersistentId());
        if (locationKey == -1)
            return Sample.clasz.emptyArray();

        // If the request starts before the supported range, the supported start is used; the end
        // is likewise capped at the supported end.
        final long startTime = Math.max(dataSource.getSupportedTimeStampPeriod().getStartTime(), period.getStartTime());
        final long endTime = Math.min(dataSource.getSupportedTimeStampPeriod().getEndTime(), period.getEndTime());
        return dataSource.getLocal().parse(querySql,
                statement -> {
                    statement.setInt(1, locationKey);
                    statement.setTimestamp(2, startTime);
                    statement.setTimestamp(3, endTime);
                },
                set -> set.toArray(Sample.clasz, set::error, () -> readSample(location, set), Objects::nonNull));
    }

    private Sample readSample(final Location location, final ExtendedResultSet set) throws SQLException {
        final long timeStamp = set.getTimeStampAsMillis(timeStampColumn);
        final String externalSampleId = set.getString(idColumn);
        // Samples from this query carry the caller's location id and no properties, so the
        // description column is not read here.
        return new Sample(-1, SystemActivityDescriptor.NONE, 0, externalSampleId, timeStamp, 1,
                Long.MAX_VALUE, timeStamp, timeStamp, location.getId(), true, Properties.NONE);
    }

    public Sample[] getSamples(final Period period) throws Exception {
        if (period == Period.NEVER)
            return Sample.clasz.emptyArray();

        final long startTime = Math.max(dataSource.getSupportedTimeStampPeriod().getStartTime(), period.getStartTime());
        final long endTime = Math.min(dataSource.getSupportedTimeStampPeriod().getEndTime(), period.getEndTime());

        final Properties.Builder builder = new Properties.Builder();
        return dataSource.getLocal().parse(queryPeriodSql,
                statement -> {
                    statement.setTimestamp(1, startTime);
                    statement.setTimestamp(2, endTime);
                },
                set -> set.toArray(Sample.clasz, set::error, () -> readRow(set, builder)));
    }

    private Sample readRow(final ExtendedResultSet set, final Properties.Builder builder) throws SQLException {
        final long timeStamp = set.getTimeStampAsMillis(timeStampColumn);
        final String externalSampleId = set.getString(idColumn);

        final int locationKey = set.getInt(locationKeyColumn);
        // The stored key is mapped back to a location id through the cached map of the locations
        // table.
        final String id = locationsTable.getIdKeyMap().getId(locationKey);

        // One builder is shared by all rows of a call; each row adds its description, which is
        // null when the column is not configured, and then builds.
        builder.addString("description", descriptionColumn == null ? null : set.getString(descriptionColumn));
        final Properties properties = builder.build();

        return new Sample(-1, SystemActivityDescriptor.NONE, 0, externalSampleId, timeStamp, 1, Long.MAX_VALUE,
                timeStamp, timeStamp, id, true, properties);
    }

    @Override
    public String toString() {
        return table;
    }

    void deleteLocation(final int locationKey) {
        // Removes every sample row that has the given location key.
        ExternalTableUtils.deleteRows(dataSource, locationKeyColumn, table, locationKey);
    }
}
