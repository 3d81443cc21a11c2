/*
 * Keeps a link table of (filter key, time series key) pairs in step with the configured filters.
 * replaceAll first makes sure that every filter, and every external historical scalar or sample
 * series in it, has a key. It then reads the current pairs, inserts the ones that are missing and
 * deletes those no longer configured. The pairs read at the start double as the delete list,
 * because each pair still found in the configuration is removed from it during the insert pass. A
 * unique constraint violation is taken as a concurrent update, and the whole pass is retried up to
 * 10 times.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.sql.SQLException;
import java.util.HashSet;

import nl.ixvodex.fews.castor.FilterTimeSeriesKeysTableComplexType;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.SQLUniqueConstraintViolationException;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FilterTimeSeriesKeysTable {
    private static final Logger log = LogManager.getLogger();

    private final ExtendedDataSource dataSource;
    private final String table;
    private final String filterKeyColumn;
    private final String seriesKeyColumn;
    private final FiltersTable filtersTable;
    private final TimeSeriesKeysTable seriesKeysTable;
    private final String deleteSql;
    private final String insertSql;
    private final String queryAllSql;

    /**
     * Construction fails early if either column is missing from the table or both name the same
     * column. All SQL text is built once here.
     */
    FilterTimeSeriesKeysTable(ExtendedDataSource dataSource, FiltersTable filtersTable,
                              TimeSeriesKeysTable seriesKeysTable, FilterTimeSeriesKeysTableComplexType complexType,
                              ConfigFile configFile) throws Exception {
        Arguments.require.notNull(dataSource).notNull(filtersTable).notNull(seriesKeysTable);

        this.dataSource = dataSource;
        this.seriesKeysTable = seriesKeysTable;
        this.filtersTable = filtersTable;
        table = complexType.getTable();

        filterKeyColumn = complexType.getFilterKeyColumn();
        seriesKeyColumn = complexType.getSeriesKeyColumn();

        String[] columnNames = {filterKeyColumn, seriesKeyColumn};
        ExternalTableUtils.validateTable(configFile, dataSource, table, columnNames);

        queryAllSql = "SELECT " + TextUtils.join(columnNames, ',') + " FROM " + table;
        insertSql = "INSERT INTO " + table + " (" + TextUtils.join(columnNames, ',') + ")";
        deleteSql = "DELETE FROM " + table + " WHERE " + filterKeyColumn + "=? AND " + seriesKeyColumn + "=?";
    }

    /**
     * Checks that the pair of columns forms the primary key and that each column references the
     * key column of its parent table.
     */
    public void checkKeysAndIndices() throws SQLException {
        FewsSqlUtils.checkPrimaryKey(dataSource, table, new String[]{filterKeyColumn, seriesKeyColumn});
        FewsSqlUtils.checkForeignKey(dataSource, table, new String[]{filterKeyColumn}, filtersTable.getName(),
                new String[]{filtersTable.getKeyColumn()});
        FewsSqlUtils.checkForeignKey(dataSource, table, new String[]{seriesKeyColumn}, seriesKeysTable.getName(),
                new String[]{seriesKeysTable.getKeyColumn()});
    }

    /**
     * Groups the rows by filter key, mapping each filter to the set of its series keys. For
     * example, rows (1,10), (1,11) and (2,10) give {1:{10,11}, 2:{10}}.
     */
    public IntMap<IntSet> readAll() throws Exception {
        IntMap<IntSet> valueSet = new IntMap<>();
        dataSource.executeQuery(queryAllSql, r -> r.forEach(() -> {
            int filterKey = r.getInt(filterKeyColumn);
            int seriesKey = r.getInt(seriesKeyColumn);
            IntSet values = valueSet.get(filterKey);
            if (values == null) valueSet.put(filterKey, values = new IntSet());
            values.add(seriesKey);
        }));
        return valueSet;
    }

    /**
     * Deletes every pair still left in the map, flushing the batch whenever the buffer fills. The
     * last partial batch is then executed and the change committed.
     */
    private void delete(IntMap<IntSet> seriesKeys) throws Exception {
        dataSource.execute(deleteSql, (c, statement) -> {
            for (IntMap.Entry<IntSet> entry : seriesKeys.entrySet()) {
                int filterKey = entry.getKey();
                IntSet series = entry.getValue();
                for (int seriesKey : series.toArray()) {
                    statement.setInt(filterKeyColumn, filterKey);
                    statement.setInt(seriesKeyColumn, seriesKey);
                    statement.addBatch();
                    statement.executeBatchWhenBufferFull();
                }
            }
            statement.executeBatch();
            c.commit();
        });
    }

    public void replaceAll(Filters filters, TimeSeriesView timeSeriesView, TimeSeriesGroups timeSeriesGroups) throws Exception {
        log.debug("Update table %s", table);
        // Keys are created before the insert pass, so the filtersTable.get and seriesKeysTable.get
        // lookups inside it find them.
        addSeriesKeysIfAbsent(filters, timeSeriesView, timeSeriesGroups);
        for (int r = 0; r < 10; r++) {
            try {
                // The table is re-read on each attempt, because a failed attempt or a concurrent
                // update may have changed it.
                IntMap<IntSet> seriesKeysToRemove = readAll();
                dataSource.execute(insertSql, (c, statement) -> {
                    // Duplicate filter ids are detected per attempt; a duplicate is logged and
                    // skipped, so its pairs are handled only once.
                    HashSet<String> ids = new HashSet<>();
                    filters.forEach(f -> {
                        try {
                            CollectionUtils.extend(ids, f.getId());
                        } catch (DuplicateException e) {
                            log.error("Config.Error: Duplicate filter id %s", f.getId());
                            return;
                        }
                        int filterKey = filtersTable.get(f);
                        // This set is the filter's slice of seriesKeysToRemove, so removing a key
                        // from it keeps that pair out of the later delete. It is null when the
                        // filter had no pairs yet.
                        IntSet seriesKeysNotToDelete = seriesKeysToRemove.get(filterKey);
                        IntSet seriesKeysAdded = new IntSet();
                        f.getTimeSeriesSets().forEach(tss -> {
                            // Only the same kind of time series sets that addSeriesKeysIfAbsent
                            // gave keys to are linked.
                            if (!tss.isExternalHistoricalScalarOrSample()) return;
                            FewsTimeSeriesHeaders headers = timeSeriesView.createTimeSeriesHeaders(tss);
                            // As in addSeriesKeysIfAbsent, each header's group is resolved before
                            // its key is looked up.
                            headers.forEach(h -> createMissingTimeSeriesGroup(timeSeriesGroups, h));
                            for (FewsTimeSeriesHeader header : headers) {
                                int seriesKey = seriesKeysTable.get(header);
                                assert seriesKey != -1;
                                // A series that appears in two sets of the same filter is handled
                                // only once, so it is not inserted twice.
                                if (!seriesKeysAdded.add(seriesKey)) continue; // already processed in this loop
                                if (seriesKeysNotToDelete != null && seriesKeysNotToDelete.remove(seriesKey)) continue; // already present in db
                                // Add new record
                                statement.setInt(filterKeyColumn, filterKey);
                                statement.setInt(seriesKeyColumn, seriesKey);
                                statement.addBatch();
                                statement.executeBatchWhenBufferFull();
                            }
                        });
                        // Flushes the remaining inserts of this filter before the next filter is
                        // handled.
                        statement.executeBatch();
                    });
                    c.commit();
                });
                // Deleting runs only after the inserts are committed. If a violation is thrown
                // during the inserts, this delete is skipped and the next attempt starts over from
                // a fresh readAll.
                delete(seriesKeysToRemove);
                return;
            } catch (SQLUniqueConstraintViolationException e) {
                if (r == 9)
                    throw new DataStoreException("ExternalConfigTablesUpdate is executed on two FSS simultaneously");
                else log.debug("Retry on SQLUniqueConstraintViolationException %d %s", r, e.getMessage());
            }
        }
    }

    /**
     * Gives each filter and each of its external historical scalar or sample series a key if it
     * has none, resolving header groups first. The insert pass in replaceAll relies on these keys
     * already existing.
     */
    private void addSeriesKeysIfAbsent(Filters filters, TimeSeriesView timeSeriesView, TimeSeriesGroups timeSeriesGroups) throws Exception {
        RegionConfig regionConfig = timeSeriesView.getRegionConfig();
        filters.forEach(f -> {
            filtersTable.addIfAbsent(f);
            f.getTimeSeriesSets()
                    .forEachWhere(TimeSeriesSet::isExternalHistoricalScalarOrSample, tss -> {
                        FewsTimeSeriesHeaders headers = timeSeriesView.createTimeSeriesHeaders(tss);
                        headers.forEach(h -> createMissingTimeSeriesGroup(timeSeriesGroups, h));
                        for (FewsTimeSeriesHeader h : headers) seriesKeysTable.addIfAbsent(h, regionConfig);
                    });
        });
    }

    /**
     * Registers the header's group in timeSeriesGroups when it is not yet there and gives the
     * header the registered group.
     */
    private static void createMissingTimeSeriesGroup(TimeSeriesGroups timeSeriesGroups, FewsTimeSeriesHeader header) {
        if (!header.getTimeSeriesGroup().isResolved())
            header.internalizeTimeSeriesGroup(timeSeriesGroups.ensureInternalTimeSeriesGroup(header.getTimeSeriesGroup()));
    }

    @Override
    public String toString() {
        return table;
    }

    /**
     * Removes the pairs for one series key across all filters; a failure is only logged by
     * deleteRows.
     */
    void deleteSeries(int seriesKey) {
        ExternalTableUtils.deleteRows(dataSource, seriesKeyColumn, table, seriesKey);
    }
}
