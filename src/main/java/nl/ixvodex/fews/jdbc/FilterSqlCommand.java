/*
 * Produces the rows of the FILTERS view from the default region's filter configuration. getRowData
 * starts a fresh RowData and treats every configured filter as a root. addFilterData recurses
 * through the root's subfilters first and then emits one row per location of each time series set,
 * always labelled with the root filter. A location therefore appears under its own filter and
 * again under each ancestor filter, and a subfilter also appears as a root in its own right. The
 * parent of a filter is the first filter whose subfilter list names it.
 */
package nl.ixvodex.fews.jdbc;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;

/**
 * Response to the query "SELECT * FROM FILTERS"
 */
public class FilterSqlCommand extends SqlCommand {
    /**
     * Rebuilt by each getRowData call and filled by addFilterData.
     */
    private RowData rowData = null;
    private DataStore dataStore;
    private static final TableDescriptor tableDescriptor = new FilterTableDescriptor();

    public FilterSqlCommand(FewsStatement statement, String sql) {
        super(statement, sql);
        this.dataStore = statement.connection.getDataStore();
    }

    private void addFilterData(Filter rootFilter, Filter workingFilter) {
        // Deal with sub filters of this filter
        if (workingFilter.hasSubFilters()) {
            Iterator subFltIter = workingFilter.subFilterIterator();
            while (subFltIter.hasNext()) {
                String id = subFltIter.next().toString();
                // Subfilters are stored as ids and resolved through the region's filter
                // collection; their rows still carry rootFilter's columns.
                addFilterData(rootFilter, dataStore.getConfig().getDefaultRegionConfig().getFilters().get(id));
            }
        }
        TimeSeriesSets timeSeriesSets = workingFilter.getTimeSeriesSets();
        int n = timeSeriesSets.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesSet set = timeSeriesSets.get(i);
            Parameter param = set.getParameter();
            Locations locations = set.getLocations();
            int m = locations.size();
            for (int j = 0; j < m; j++) {
                Location loc = locations.get(j);
                // Values are positional and follow the insertion order of FilterTableDescriptor's
                // map, which is also the field order handed to RowData.
                ArrayList<Object> values = new ArrayList<Object>(tableDescriptor.getFieldCount());
                values.add(rootFilter.getId());  //'ID'
                values.add(rootFilter.getName());  // 'NAME'
                values.add(rootFilter.getDescription());  // 'DESCRIPTION'
                // Stored as byte 1 or 0 to fit the TINYINT column.
                values.add(JdbcUtils.bool2bytel(rootFilter.isSubFilter()));  // 'ISSUBFILTER'
                // The parent depends only on rootFilter, so every row of one root filter gets the
                // same parent id and name, or null for a filter that no other filter lists.
                Filter parentFilter = getParentFilter(rootFilter);
                values.add(parentFilter == null ? null : parentFilter.getId());  // 'PARENTID'
                values.add(parentFilter == null ? null : parentFilter.getName());  // 'PARENTNAME'
                values.add(JdbcUtils.bool2bytel(!rootFilter.hasSubFilters()));  // 'ISENDNODE'
                values.add(param.getId());  // 'PARAMETERID'
                values.add(param.getName());  // 'PARAMETER'
                values.add(loc.getId());  // 'LOCATIONID'
                values.add(loc.getName());  // 'LOCATION'
                values.add(loc.getGeoPoint().getLongitude());  // 'LONGITUDE'
                values.add(loc.getGeoPoint().getLatitude());  // 'LATITUDE'
                rowData.addRow(values);
            }
        }
    }

    /**
     * Scans all filters and returns the first one whose subfilter ids equal theFilter's id;
     * returns null when no filter lists it.
     */
    private Filter getParentFilter(Filter theFilter) {
        Filters filters = dataStore.getConfig().getDefaultRegionConfig().getFilters();
        int n = filters.size();
        for (int i = 0; i < n; i++) {
            Filter flt = filters.get(i);
            Iterator subFltIter = flt.subFilterIterator();
            while (subFltIter.hasNext()) {
                if (subFltIter.next().toString().compareTo(theFilter.getId()) == 0) {
                    return flt;
                }
            }
        }
        return null;
    }

    @Override
    protected RowData getRowData() {
        // The field map is a LinkedHashMap, so its values reach RowData in column order.
        rowData = new RowData(new ArrayList<Field>(tableDescriptor.getFields().values()));

        Filters filts = dataStore.getConfig().getDefaultRegionConfig().getFilters();
        int n = filts.size();
        for (int i = 0; i < n; i++) {
            Filter flt = filts.get(i);
            // Example: if filter A lists subfilter B, B has one set with two locations, and A has
            // one set with one location, then A yields three rows (B's two first) and B yields
            // two.
            addFilterData(flt, flt);
        }

        return rowData;
    }

    @Override
    protected TableDescriptor getTableDescriptor() throws SQLException {
        return tableDescriptor;
    }
}
