/*
 * Copies parameters, locations, filters and time series values from the data store into a
 * relational database over JDBC, inserting rows that are new and updating rows that already exist.
 * run unmarshals the module's config and opens one connection from it. It then exports parameters,
 * locations and filters, in that order, because time series rows later look up the pkey, lkey and
 * fkey surrogate keys of those tables. Series are picked by leaf filters and module instances,
 * read through a view whose period depends on how far back the export window reaches, and written
 * as a timeserie row plus timeseriedata value rows. The data store and connection are static
 * fields shared by every helper, and each series' write time and value count are added to two
 * instance totals that are logged at the end.
 */
package nl.ixvodex.fews.system.plugin.rdbmsexport;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.RdbmsExportComplexType;
import nl.ixvodex.fews.castor.TimeZoneComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntArrayList;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

/**
 * Fews plug-in to allow export of timeseries data contained in the datastore
 * to a generic RDBMS.
 */
public class RdbmsExport implements WorkflowPlugin {

    private static final Logger log = Logger.getLogger(RdbmsExport.class);

    /**
     * Set by run before any export step and read by every helper. Being static, it is shared by
     * all instances of this class.
     */
    static private DataStore dataStore;
    /**
     * The single connection used by every export step. Each step switches autocommit off for its
     * own transaction and turns it back on when done.
     */
    static private Connection targetDbConnection;
    /**
     * Milliseconds spent in the value loops, summed over every call to exportTimeSerieData.
     */
    private long totDur;
    /**
     * Count of values handed to the insert or merge statement, summed over all series, including
     * values that end up as updates.
     */
    private long totReccount;

    /**
     * parentfkey holds the parent filter's surrogate fkey rather than its string id. isendnode is
     * 1 for a filter without subfilters.
     */
    private static final String FILTER_INSERT_STRING = "INSERT INTO filter ( " + "  id"
            + " , name" + " , description" + " , issubfilter" + " , parentfkey" + " , isendnode )"
            + " VALUES (?, ?, ?, ?, ?, ?)";

    /**
     * The string id is bound last, as parameter 6, because it is the WHERE key. exportFilter
     * relies on this order when it binds values.
     */
    private static final String FILTER_UPDATE_STRING = "UPDATE filter SET " + " name = ? "
            + ", description = ? " + ", issubfilter = ? " + ", parentfkey = ? " + ", isendnode = ? " + "WHERE id = ?";

    /**
     * Exports parameters, locations, filters and time series to the target RDBMS.
     */
    @Override
    public void run(final DataStore ds, final TaskRunDescriptor taskRunDescriptor, final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble) throws Exception {

        log.info("RdbmsExport.Info:Start export");

        // Must be assigned before the export steps below, because they read the data store only
        // through this static field.
        RdbmsExport.dataStore = ds;

        final ConfigFile configFile = taskRunDescriptor.getActiveConfigFiles().getActiveModuleConfigFiles().get(moduleInstanceDescriptor);
        final RdbmsExportComplexType complexType = configFile.unmarshal(RdbmsExportComplexType.class, taskRunDescriptor);

        // connectToTargetDB either returns the connection from DriverManager or throws, so a
        // failed connection never reaches the try block below.
        targetDbConnection = connectToTargetDB(complexType);

        try {

            // The three config steps return true or throw. exportTimeSeries has to come last,
            // because it resolves surrogate keys from the rows those steps wrote.
            if (targetDbConnection != null) {
                boolean bContinue;

                log.info("RdbmsExport.Info:Exporting parameters...");
                bContinue = exportParameters();

                if (bContinue) {
                    log.info("RdbmsExport.Info:Exporting locations...");
                    bContinue = exportLocations();
                }

                if (bContinue) {
                    log.info("RdbmsExport.Info:Exporting filters...");
                    bContinue = exportFilters();
                }

                if (bContinue) {

                    log.info("RdbmsExport.Info:Exporting timeseries and timeseriedata...");

                    // The view is built for this task run, module instance and ensemble.
                    // exportTimeSeries overrides its view period before reading.
                    final TimeSeriesView tsv = RdbmsExport.dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
                    exportTimeSeries(tsv, complexType);

                }

                targetDbConnection.close();
                // Cast to float before dividing. For example, 5000 records in 2000 ms gives 5000 /
                // 2000 * 1000 = 2500.00 rec/s. A total duration of 0 ms yields Infinity, or NaN
                // when no records were written.
                final float perf = (float) totReccount / totDur * 1000;
                log.info(String.format("Overall Duration ms: %d; Total numOfRec: %d; Overall Rec/s : %5.2f", totDur, totReccount, perf));
            }

            log.info("RdbmsExport.Info:Export finished.");

        } catch (final Exception e) {
            // The connection is closed before the cause is wrapped, so no step leaves it open on
            // failure.
            targetDbConnection.close();
            throw new WorkflowPluginException(e.getMessage(), e);
        }

    }

    /**
     * Loading the driver class by name lets it register with DriverManager, and then the
     * configured URL, user and plain password are used to connect. A missing driver or a failed
     * connect is logged and wrapped. The UnsupportedOperationException for an encrypted password
     * is not caught here, so it passes through unwrapped.
     */
    private Connection connectToTargetDB(final RdbmsExportComplexType rect) throws Exception {

        String pw;
        try {
            Class.forName(rect.getJdbcDriverClass());
            pw = rect.getRdbmsExportComplexTypeChoice().getEncryptedPassword();

            // The config offers either an encrypted or a plain password. Only the plain one is
            // accepted, so any encrypted value stops the export.
            if (pw != null) {
                throw new UnsupportedOperationException("Encrypted password not implemented");
            }

            pw = rect.getRdbmsExportComplexTypeChoice().getPassword();
            final Connection c1 = DriverManager.getConnection(rect.getJdbcConnectionString(), rect.getUser(), pw);
            return c1;
        } catch (final ClassNotFoundException cnfe) {
            log.error("RdbmsExport.ConnectError:JDBC driver not found: " + rect.getJdbcDriverClass());
            throw new WorkflowPluginException(cnfe.getMessage(), cnfe);
        } catch (final SQLException se) {
            log.error("RdbmsExport.ConnectError:Could not connect to target RDBMS");
            throw new WorkflowPluginException(se.getMessage(), se);
        }
    }

    /**
     * Writes every parameter of the default region in one transaction, choosing INSERT or UPDATE
     * per row by probing its id. On any error the transaction is rolled back and the error is
     * wrapped. The finally block restores autocommit so that the next step starts from a known
     * mode. It returns true or throws.
     */
    private boolean exportParameters() throws Exception {
        final String insertString = "INSERT INTO parameter " + "(id, name, shortname, unit "
                + ", parametertype, parametergroup)" + " Values (?,?,?,?,?,?)";

        final String updateString = "UPDATE parameter SET " + " name = ? " + ",shortname = ? " + ",unit = ? "
                + ",parametertype = ? " + ",parametergroup = ? " + "WHERE id = ?";

        PreparedStatement ips = null;
        PreparedStatement ups = null;

        try {
            final Parameters pars = RdbmsExport.dataStore.getConfig().getDefaultRegionConfig().getParameters();
            ips = targetDbConnection.prepareStatement(insertString);
            ups = targetDbConnection.prepareStatement(updateString);
            // Autocommit is off so that all parameter rows are committed together after the
            // loop.
            targetDbConnection.setAutoCommit(false);

            for (int i = 0, n = pars.size(); i < n; i++) {
                final Parameter par = pars.get(i);

                // The probe runs on the same connection, so it sees rows inserted earlier in this
                // uncommitted transaction. A parameter id listed twice is therefore inserted once
                // and then updated.
                if (!parameterInDB(par.getId())) {
                    ips.setString(1, par.getId());
                    ips.setString(2, par.getName());
                    ips.setString(3, par.getShortName());
                    // The unit, the parameter type and the group name all come from the
                    // parameter's group rather than from the parameter itself.
                    ips.setString(4, par.getGroup().getUnit());
                    ips.setString(5, par.getGroup().getParameterType().getName());
                    ips.setString(6, par.getGroup().getName());
                    ips.executeUpdate();
                } else {
                    ups.setString(1, par.getName());
                    ups.setString(2, par.getShortName());
                    ups.setString(3, par.getGroup().getUnit());
                    ups.setString(4, par.getGroup().getParameterType().getName());
                    ups.setString(5, par.getGroup().getName());
                    // The id is bound last because the update statement uses it in its WHERE
                    // clause.
                    ups.setString(6, par.getId());
                    ups.executeUpdate();
                }
            }
            targetDbConnection.commit();
        } catch (final Exception e) {
            RdbmsExport.log.error("Error during export of parameters: " + e.getMessage());
            // Autocommit is switched off only after both statements are prepared. A failure while
            // preparing leaves autocommit on, and then there is nothing to roll back.
            if (!targetDbConnection.getAutoCommit()) {
                targetDbConnection.rollback();
            }
            throw new WorkflowPluginException(e.getMessage(), e);
        } finally {
            if (ips != null) {
                ips.close();
            }
            if (ups != null) {
                ups.close();
            }
            targetDbConnection.setAutoCommit(true);
        }

        return true;
    }

    /**
     * Returns true when at least one parameter row carries this id. The location, filter and
     * timeserie probes follow the same COUNT(*) pattern.
     */
    private boolean parameterInDB(final String paramID) throws Exception {
        boolean thisReturn = false;
        final String probeString = "SELECT COUNT(*) FROM parameter WHERE ID = ?";

        final PreparedStatement ps = targetDbConnection.prepareStatement(probeString);

        ps.setString(1, paramID);

        final ResultSet rs = ps.executeQuery();
        if (rs.next() && rs.getInt(1) > 0) {
            thisReturn = true;
        }
        rs.close();
        ps.close();
        return thisReturn;
    }

    /**
     * Writes the default region's locations with the same probe-then-insert-or-update scheme as
     * exportParameters, including x, y, z, longitude and latitude from each location's geo point.
     * The finally block commits and does not roll back, so rows written before an exception stay
     * in the database while the wrapped exception is still thrown.
     */
    private boolean exportLocations() throws Exception {

        final String insertString = "INSERT INTO location ( "
                + " id" + " , name" + " , parentid" + " , description" + " , shortname" + " , tooltiptext"
                + " , x" + " , y" + " , z" + " , longitude" + " , latitude)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?,?, ?, ?, ?)";

        final String updateString = "UPDATE LOCATION SET " + " name = ? "
                + ",parentid = ? " + ",description = ? " + ",shortname = ? " + ",tooltiptext = ? "
                + ", x = ? " + ", y = ? " + ", z = ? "
                + ", longitude = ? " + ", latitude = ? " + "WHERE id = ?";

        final Locations locs = RdbmsExport.dataStore.getConfig().getDefaultRegionConfig().getLocations();
        PreparedStatement ips = null;
        PreparedStatement ups = null;

        try {
            ips = targetDbConnection.prepareStatement(insertString);
            ups = targetDbConnection.prepareStatement(updateString);
            targetDbConnection.setAutoCommit(false);

            for (int i = 0, n = locs.size(); i < n; i++) {
                final Location loc = locs.get(i);

                // Each probe sees earlier rows of this transaction, so a repeated location id
                // updates the row inserted for it.
                if (!locationInDB(loc.getId())) {
                    ips.setString(1, loc.getId());
                    ips.setString(2, loc.getName());
                    ips.setString(3, loc.getParentLocationId());
                    ips.setString(4, loc.getDescription());
                    ips.setString(5, loc.getShortName());
                    ips.setString(6, loc.getToolTipText());
                    // All five coordinates are bound as doubles from the same geo point, in the
                    // column order of the insert.
                    ips.setDouble(7, loc.getGeoPoint().getX());
                    ips.setDouble(8, loc.getGeoPoint().getY());
                    ips.setDouble(9, loc.getGeoPoint().getZ());
                    ips.setDouble(10, loc.getGeoPoint().getLongitude());
                    ips.setDouble(11, loc.getGeoPoint().getLatitude());
                    ips.executeUpdate();
                } else {
                    ups.setString(1, loc.getName());
                    ups.setString(2, loc.getParentLocationId());
                    ups.setString(3, loc.getDescription());
                    ups.setString(4, loc.getShortName());
                    ups.setString(5, loc.getToolTipText());
                    ups.setDouble(6, loc.getGeoPoint().getX());
                    ups.setDouble(7, loc.getGeoPoint().getY());
                    ups.setDouble(8, loc.getGeoPoint().getZ());
                    ups.setDouble(9, loc.getGeoPoint().getLongitude());
                    ups.setDouble(10, loc.getGeoPoint().getLatitude());
                    // The id is bound last as the WHERE key of the update.
                    ups.setString(11, loc.getId());
                    ups.executeUpdate();
                }
            }
        } catch (final Exception e) {
            RdbmsExport.log.error("Error during export of locations: " + e.getMessage());
            throw new WorkflowPluginException(e.getMessage(), e);
        } finally {
            ips.close();
            ups.close();
            targetDbConnection.commit();
            targetDbConnection.setAutoCommit(true);
        }

        return true;
    }

    /**
     * Returns true when at least one location row carries this id.
     */
    private boolean locationInDB(final String locID) throws Exception {
        boolean thisReturn = false;
        final String probeString = "SELECT COUNT(*) FROM location WHERE ID = ?";

        final PreparedStatement ps = targetDbConnection.prepareStatement(probeString);
        ps.setString(1, locID);

        final ResultSet rs = ps.executeQuery();
        if (rs.next() && rs.getInt(1) > 0) {
            thisReturn = true;
        }
        ps.close();
        rs.close();
        return thisReturn;
    }

    /**
     * Walks all filters but starts only from top-level ones. exportFilter recurses into
     * subfilters, so each filter reachable from a root is written after its parent. All filter
     * rows are committed together at the end.
     */
    private boolean exportFilters() throws Exception {

        final String insertString = FILTER_INSERT_STRING;

        final String updateString = FILTER_UPDATE_STRING;

        final Filters allFilters = RdbmsExport.dataStore.getConfig().getDefaultRegionConfig().getFilters();

        targetDbConnection.setAutoCommit(false);
        for (int i = 0, n = allFilters.size(); i < n; i++) {

            final Filter f = allFilters.get(i);

            // Subfilters are skipped here because exportFilter reaches them through their parent,
            // and by then the parent's fkey already exists.
            if (!f.isSubFilter()) {
                // Existence is probed here for the top-level filter. exportFilter probes each
                // subfilter in turn to choose its INSERT or UPDATE.
                if (filterInDB(f.getId())) {
                    exportFilter(f, updateString);
                } else {
                    exportFilter(f, insertString);
                }
            }
        }

        targetDbConnection.commit();
        targetDbConnection.setAutoCommit(true);
        return true;
    }

    /**
     * Returns true when at least one filter row carries this id.
     */
    private boolean filterInDB(final String filterID) throws Exception {
        boolean thisReturn = false;
        final String probeString = "SELECT COUNT(*) FROM filter WHERE ID = ?";

        final PreparedStatement ps = targetDbConnection.prepareStatement(probeString);
        ps.setString(1, filterID);

        final ResultSet rs = ps.executeQuery();
        if (rs.next() && rs.getInt(1) > 0) {
            thisReturn = true;
        }
        ps.close();
        rs.close();
        return thisReturn;
    }

    /**
     * Writes one filter row with the given statement, then recurses into its subfilters. The
     * parent's fkey is read back from the database, so the parent must already be written in this
     * transaction. The recursion guarantees this for filters reached from a root. If no fkey is
     * found for the parent, the method returns without writing this filter or any of its
     * descendants. Example: root R with child C gives R written with parentfkey NULL and isendnode
     * 0, then C written with parentfkey set to R's fkey and isendnode 1.
     */
    @SuppressWarnings("all")
    private void exportFilter(final Filter rootFilter, final String dmlString) throws Exception {
        PreparedStatement ps = null;
        Integer parentDBkey;
        Filter parentFilter;

        try {
            ps = targetDbConnection.prepareStatement(dmlString);

            // The statement kind is told apart by its text because the parameter positions differ:
            // INSERT binds the id first, and UPDATE binds it last as the WHERE key.
            if (dmlString.startsWith("INSERT")) {
                ps.setString(1, rootFilter.getId());
                ps.setString(2, rootFilter.getName());
                ps.setString(3, rootFilter.getDescription());
                ps.setInt(4, rootFilter.isSubFilter() ? 1 : 0);
                // getParentFilter gives null for a top-level filter, which is stored as SQL NULL
                // in parentfkey.
                parentFilter = getParentFilter(rootFilter);
                if (parentFilter != null) {
                    parentDBkey = getFilterDBKey(parentFilter.getId());
                    // This early return skips both executeUpdate and the subfilter loop. The
                    // finally block still closes the statement.
                    if (parentDBkey == null) {
                        return;
                    }
                    ps.setInt(5, parentDBkey);
                } else {
                    ps.setNull(5, Types.INTEGER);
                }
                // isendnode is 1 only for a filter without subfilters.
                ps.setInt(6, !rootFilter.hasSubFilters() ? 1 : 0);
                ps.executeUpdate();
            } else {
                ps.setString(1, rootFilter.getName());
                ps.setString(2, rootFilter.getDescription());
                ps.setInt(3, rootFilter.isSubFilter() ? 1 : 0);
                parentFilter = getParentFilter(rootFilter);
                if (parentFilter != null) {
                    parentDBkey = getFilterDBKey(parentFilter.getId());
                    if (parentDBkey == null) {
                        return;
                    }
                    ps.setInt(4, parentDBkey);
                } else {
                    ps.setNull(4, Types.INTEGER);
                }
                ps.setInt(5, !rootFilter.hasSubFilters() ? 1 : 0);
                ps.setString(6, rootFilter.getId());
                ps.executeUpdate();
            }

            // Children are handled only after the parent row is executed, so their getFilterDBKey
            // lookup finds the parent's fkey within the same uncommitted transaction.
            if (rootFilter.hasSubFilters()) {
                final Iterator it = rootFilter.subFilterIterator();
                while (it.hasNext()) {
                    final String subFiltId = it.next().toString();
                    final Filter childFilter = RdbmsExport.dataStore.getConfig().getDefaultRegionConfig().getFilters().get(subFiltId);
                    // Each child chooses its own INSERT or UPDATE from its own probe, regardless
                    // of which statement its parent used.
                    exportFilter(childFilter, filterInDB(childFilter.getId()) ? FILTER_UPDATE_STRING : FILTER_INSERT_STRING);
                }
            }
        } catch (final Exception e) {
            RdbmsExport.log.error("Error during export of filters: " + e.getMessage());
            throw new WorkflowPluginException(e.getMessage(), e);
        } finally {
            ps.close();
        }
    }

    /**
     * Picks the filters and module instances to export from the config, where an empty list means
     * all of them. It resolves the export window at time zero, sets the view period, and then
     * writes every series found in the leaf filters once. A commit follows each series, so the
     * series written before a failure persist.
     */
    @SuppressWarnings("all")
    private void exportTimeSeries(final TimeSeriesView tsv, final RdbmsExportComplexType rect) throws Exception {
        // The relative export window and the time zone offset come from the module config. The
        // zone decides how value times are written.
        final RelativePeriod rp = CastorUtils.createRelativePeriodFromCastor(rect.getExportTimeWindow());

        // The bare offset is wrapped in a time zone complex type so that the CastorUtils helper
        // can turn it into a TimeZone.
        TimeZoneComplexType tzct = new TimeZoneComplexType();
        tzct.setTimeZoneOffset(rect.getExportTimeZone());
        final TimeZone tz = CastorUtils.createTimeZoneFromCastor(tzct);

        TimeSeriesSets timeSeriesSets;
        TimeSeriesArrays ta;
        TimeSeriesArray a;
        TimeSeriesSet timeSeriesSet;
        Filter f;

        final Filters flts;
        final Filters allFlts = RdbmsExport.dataStore.getConfig().getDefaultRegionConfig().getFilters();

        // Each configured filter expands to itself plus all its descendants, children before
        // parents. A filter listed twice, or one that lies inside another listed filter, appears
        // more than once. The processed-header list below keeps its series from being written
        // twice.
        if (rect.getFilterCount() > 0) {
            final ArrayList<Filter> filterList = new ArrayList<>();
            for (int i = 0, j = rect.getFilterCount(); i < j; i++) {
                final Filter thisFilter = allFlts.get(rect.getFilter(i).getFilterID());
                addChildren(allFlts, thisFilter, filterList);
            }
            // The list is copied element by element into a Filter array, which the Filters
            // constructor takes.
            final Object[] effe = filterList.toArray();
            final Filter[] fa = new Filter[effe.length];
            for (int i = 0, j = effe.length; i < j; i++) {
                fa[i] = (Filter) effe[i];
            }

            flts = new Filters(fa);
        } else {
            flts = allFlts;
        }

        final ModuleInstanceDescriptors mis;
        List<ModuleInstanceDescriptor> mil = new ArrayList<>();
        final ModuleInstanceDescriptors mid = RdbmsExport.dataStore.getConfig().getDefaultRegionConfig().getModuleInstanceDescriptors();

        // Module instances are looked up by configured id in the default region. With none
        // configured, every module instance of the region is used.
        if (rect.getModuleInstanceCount() > 0) {
            for (int i = 0, j = rect.getModuleInstanceCount(); i < j; i++) {
                mil.add(mid.get(rect.getModuleInstance(i).getModuleInstanceID()));
            }
        } else {
            for (int i = 0, n = mid.size(); i < n; i++) {
                mil.add(mid.get(i));
            }
        }

        // extractSubSets uses this list below to keep only the time series sets of these module
        // instances.
        mis = ModuleInstanceUtils.asList(mil.toArray(new ModuleInstanceDescriptor[mil.size()]));

        targetDbConnection.setAutoCommit(false);

        Period thePeriod;

        thePeriod = null;
        final IntMap<Period> periods;

        long currentTime;
        /* 
         * Keeps track if a time-series has already been processed in order to prevent multiple processing
         * of a time-series that appears in more than one filter.
         */
        final ArrayList<TimeSeriesHeader> processedTimeserie;

        long timeZero;
        int i, n;
        currentTime = System.currentTimeMillis();

        timeZero = currentTime;

        /*
         * Time zero is the current time unless a Fews environment is available.
         */
        final FewsEnvironment environment = FewsInstance.getEnvironment();
        if (environment != null) {
            timeZero = FewsInstance.getEnvironment().getTimeZero();
        }

        final RelativePeriod relativePeriod = rp;
        // The relative window is resolved against timeZero. The expiry check below is measured
        // from the wall-clock currentTime instead.
        thePeriod = relativePeriod.getPeriod(timeZero);

        // Holds view periods keyed by int, taken from the runs' time series blobs for the resolved
        // period. They are used when the export is not a complete one.
        periods = RdbmsExport.dataStore.getRuns().getTimeSeriesBlobs().getViewPeriodsForBlobCreationPeriod(thePeriod);

        /*
         * If the export period starts before the current time minus the archive period
         * the time-series are loaded completely.
         */
        final long archivePeriod = 10;

        // archivePeriod counts days, since it is added to Calendar.DATE, so the expiry lies 10
        // days before now. A window starting 12 days ago therefore gives a complete export, and
        // one starting 3 days ago uses the per-series periods.
        final Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(currentTime));
        cal.add(Calendar.DATE, (int) (0 - archivePeriod));
        final long expiryTimeAsLong = cal.getTimeInMillis();

        /*
         * In case of an export period that starts before the expiry time,
         * the export does not filter out the unmodified time-series.
         */
        if (thePeriod.getStartDate().getTime() < expiryTimeAsLong) {

            log.info("Complete export of selection...");

            // ANY_TIME makes the view read each selected series over its whole span rather than
            // only the window.
            tsv.setOverrulingViewPeriod(Period.ANY_TIME);

        } else {
            log.info("Export of data created/altered within export time window (" + thePeriod + ")");
            // Each series is read only over the period the map holds for it, so series with
            // nothing in the map are read by the view's other rules.
            tsv.setOverrulingViewPeriodPerTimeSeries(periods);
        }

        // Overrule the view period also in case data conflicts exist
        tsv.setOverruleViewPeriodAlways(true);

        // Runs only at debug level and logs each key of the period map with its period.
        if (log.isDebugEnabled()) {
            log.debug("timezero " + timeZero + " " + new Date(timeZero));
            log.debug("selected period " + thePeriod);
            final IntArrayList intSet = periods.keySet();
            if (intSet != null) {
                final int[] ints = intSet.toArray();
                if (ints != null) {
                    final Object[] periodArray = periods.entrySet().toArray();
                    if (periodArray != null) {
                        for (i = 0, n = ints.length; i < n; i++) {
                            final int key = ints[i];
                            // The period is looked up in the map by its key.
                            log.debug("period " + key + " " + periods.get(key));
                        }
                    }
                }
            }
        }

        // contains relies on the headers' equals and scans the list, so each check costs time in
        // proportion to the number of series already written.
        processedTimeserie = new ArrayList<>();

        // Filters are visited in flts order. With configured filters, that is the
        // child-before-parent order built by addChildren.
        for (i = 0, n = flts.size(); i < n; i++) {

            f = flts.get(i);

            // Only select filters that do not have subfilters because these contain the timeseries
            if (!f.hasSubFilters()) {
                // Only the time series sets of the selected module instances are kept for this
                // leaf filter.
                timeSeriesSets = f.getTimeSeriesSets().extractSubSets(mis);
                for (int x = 0, y = timeSeriesSets.size(); x < y; x++) {

                    timeSeriesSet = timeSeriesSets.get(x);
                    // The read uses the view period chosen above.
                    ta = tsv.read(timeSeriesSet);
                    for (int k = 0, j1 = ta.size(); k < j1; k++) {

                        a = ta.get(k);
                        // The first leaf filter that yields a header wins. A series found under
                        // several filters gets its timeserie row only with that first filter's
                        // fkey.
                        if (!processedTimeserie.contains(a.getHeader())) {

                            processedTimeserie.add(a.getHeader());

                            // The returned tkey links every value row of this series to its
                            // timeserie row.
                            final Integer serieDBKey = exportTimeSerie(a, f.getId());
                            exportTimeSerieData(a, serieDBKey, tz);

                            // Committing per series keeps the transaction to one series' values,
                            // and earlier series stay stored if a later one throws.
                            targetDbConnection.commit();
                        }
                    }
                }
            }
        }

        // Commits anything still open and restores autocommit for later users of the connection.
        targetDbConnection.commit();
        targetDbConnection.setAutoCommit(true);
    }

    /**
     * Appends rootFilter and all its descendants to l in post-order: subfilters are added
     * depth-first before their parent. Example: R with children A and B, where A has child A1,
     * appends A1, A, B, R. Nothing is removed if an entry is already in l.
     */
    @SuppressWarnings("all")
    private void addChildren(final Filters allFilters, final Filter rootFilter, final ArrayList<Filter> l) {
        Iterator sf;

        if (rootFilter.hasSubFilters()) {
            sf = rootFilter.subFilterIterator();
            while (sf.hasNext()) {
                final String subFilterID = sf.next().toString();
                final Filter subFilter = allFilters.get(subFilterID);
                addChildren(allFilters, subFilter, l);
            }
        }
        l.add(rootFilter);
    }

    /**
     * Resolves the parameter, location and filter surrogate keys. If no row matches all five
     * columns (location, parameter, filter, module instance and timestep text), it inserts one,
     * and then it selects that row's tkey. The method returns null when the select finds no row.
     */
    @SuppressWarnings("all")
    private Integer exportTimeSerie(final TimeSeriesArray tsa, final String filterID) throws Exception {

        final FewsTimeSeriesHeader ftsh = ((FewsTimeSeriesHeader) tsa.getHeader());
        // The timestep is stored and matched as its toString text, so two timesteps with the same
        // text share one row.
        final String timeStep = ftsh.getTimeStep().toString();
        final String moduleInstanceID = ftsh.getModuleInstanceDescriptor().getId();
        final int parameterDBKey = getParameterDBKey(ftsh.getParameterId());
        final int locationDBKey = getLocationDBKey(ftsh.getLocationId());
        final int filterDBKey = getFilterDBKey(filterID);

        final String insertString
                = "INSERT INTO timeserie "
                + "( moduleinstanceid"
                + " ,timestep" + " ,filterkey" + " ,locationkey" + " ,parameterkey" + " )" + " VALUES (?,?,?,?,?)";

        PreparedStatement ps = null;
        Integer thisResult = null;
        PreparedStatement st = null;
        ResultSet rs = null;

        try {
            // Insert only if it is not yet in the database

            if (!timeSerieInDB(locationDBKey, parameterDBKey, filterDBKey, moduleInstanceID, timeStep)) {
                ps = targetDbConnection.prepareStatement(insertString);
                ps.setString(1, moduleInstanceID);
                ps.setString(2, timeStep);
                ps.setInt(3, filterDBKey);
                ps.setInt(4, locationDBKey);
                ps.setInt(5, parameterDBKey);
                ps.executeUpdate();
                // The statement is closed here and again in finally. Per JDBC, closing an
                // already-closed statement has no effect.
                ps.close();
            }

            // tkey is read back with the same five-column match, so one path serves both a row
            // just inserted and one that already existed.
            final String qryString = "SELECT tkey FROM timeserie WHERE locationkey = ? AND parameterkey = ? AND filterkey = ? AND moduleinstanceid = ? AND timestep = ?";
            st = targetDbConnection.prepareStatement(qryString);
            st.setInt(1, locationDBKey);
            st.setInt(2, parameterDBKey);
            st.setInt(3, filterDBKey);
            st.setString(4, moduleInstanceID);
            st.setString(5, timeStep);
            rs = st.executeQuery();
            if (rs.next()) {
                thisResult = rs.getInt("tkey");
            }

        } catch (final Exception e) {
            RdbmsExport.log.error("Error during export of timeserie: " + e.getMessage());
            throw new WorkflowPluginException(e.getMessage(), e);
        } finally {
            if (ps != null) {
                ps.close();
            }
            if (st != null) {
                st.close();
            }
            if (rs != null) {
                rs.close();
            }
        }
        return thisResult;
    }

    /**
     * Returns true when a timeserie row matches all five identifying columns.
     */
    private boolean timeSerieInDB(final int lokKey, final int paramKey, final int filtKey, final String modInstID, final String timeStep) throws Exception {
        boolean thisReturn = false;
        final String probeString = "SELECT COUNT(*) FROM timeserie WHERE "
                + "locationkey = ? AND parameterkey = ? AND filterkey = ? AND " + " moduleinstanceid = ? AND timestep=?";

        final PreparedStatement ps = targetDbConnection.prepareStatement(probeString);
        ps.setInt(1, lokKey);
        ps.setInt(2, paramKey);
        ps.setInt(3, filtKey);
        ps.setString(4, modInstID);
        ps.setString(5, timeStep);

        final ResultSet rs = ps.executeQuery();
        if (rs.next() && rs.getInt(1) > 0) {
            thisReturn = true;
        }
        ps.close();
        rs.close();
        return thisReturn;
    }

    /**
     * Writes each reliable value of the series. For an ORACLE product name, a single MERGE inserts
     * or updates. For any other product, an INSERT runs under a fresh savepoint, and an SQLState
     * of 23505 rolls back to that savepoint and runs the UPDATE instead. Unreliable values are
     * skipped entirely, so any stored row for that time keeps its old value. The elapsed time and
     * value count are added to the run totals.
     */
    @SuppressWarnings("all")
    private void exportTimeSerieData(final TimeSeriesArray tsa, final int serieDBKey, final TimeZone tz) throws Exception {

        final String insertString = "INSERT INTO timeseriedata ( tkey ,tsd_time ,tsd_value ,tsd_flag ,tsd_detection ,tsd_comments ) VALUES (?,?,?,?,?,?)";

        final String updateString = "UPDATE timeseriedata SET  tsd_value = ? ,tsd_flag = ? ,tsd_detection = ? ,tsd_comments = ? WHERE tkey = ? AND tsd_time = ?";

        // The MERGE binds its six parameters in the same order as the plain insert, so one binding
        // block serves both statements.
        final String oraUpsert
                = "MERGE INTO timeseriedata tsd "
                + "USING (SELECT ? tkey , ? tsd_time ,? tsd_value, ? tsd_flag, ? tsd_detection, ? tsd_comments FROM dual) incoming "
                + "ON (tsd.tkey = incoming.tkey AND tsd.tsd_time = incoming.tsd_time) "
                + "WHEN MATCHED THEN UPDATE SET "
                + "  tsd.tsd_value = incoming.tsd_value "
                + ",tsd.tsd_flag = incoming.tsd_flag "
                + ",tsd.tsd_detection = incoming.tsd_detection "
                + ",tsd.tsd_comments = incoming.tsd_comments "
                + "WHEN NOT MATCHED THEN INSERT "
                + "(tsd.tkey, tsd.tsd_time, tsd.tsd_value, tsd.tsd_flag, tsd.tsd_detection, tsd.tsd_comments) "
                + "VALUES "
                + "(incoming.tkey,incoming.tsd_time, incoming.tsd_value, "
                + "incoming.tsd_flag, incoming.tsd_detection, incoming.tsd_comments)";

        // Only tarCal's zone matters to setTimestamp below: per JDBC, the driver uses the
        // calendar's zone to build the stored date and time from the instant.
        final Calendar srcCal = new GregorianCalendar();   // Required calendar reflecting the src timezone.
        final Calendar tarCal = new GregorianCalendar();   // Required calendar reflecting the target timezone.
        tarCal.setTimeZone(tz);

        // Savepoints are used only on the insert-then-update path. The MERGE needs no rollback, so
        // they are switched off for it.
        boolean transSavePoint = true;
        Savepoint savePoint = null;

        PreparedStatement ips;

        // For Oracle an UPSERT statement is used.
        if (targetDbConnection.getMetaData().getDatabaseProductName().compareToIgnoreCase("ORACLE") == 0) {
            ips = targetDbConnection.prepareStatement(oraUpsert);
            transSavePoint = false;
        } else {
            ips = targetDbConnection.prepareStatement(insertString);
        }

        final PreparedStatement ups = targetDbConnection.prepareStatement(updateString);

        // The counter covers every attempted value, including values that fail the insert and are
        // then updated.
        int recCount = 0;
        final long startTime = System.currentTimeMillis();

        log.debug("Database product name = " + targetDbConnection.getMetaData().getDatabaseProductName() + " tsa size " + tsa.size() + " tsa header " + tsa.getHeader().toString() + " period " + tsa.getPeriod());

        for (int i = 0, j = tsa.size(); i < j; i++) {
            // Unreliable values produce no row and no count.
            if (!tsa.isValueUnreliable(i)) {

                srcCal.setTimeInMillis(tsa.getTime(i));
                tarCal.setTimeInMillis(srcCal.getTimeInMillis());

                if (transSavePoint) {
                    // A fresh savepoint is set before each insert. A rollback therefore only reaches
                    // back to the current row. (Unnamed: Derby refuses a second savepoint of one name.)
                    savePoint = targetDbConnection.setSavepoint();
                }

                String detection = "";

                // A range flag of 1 is stored as "<", 2 as ">", and any other value as an empty
                // string.
                if (tsa.getOutOfDetectionRangeFlag(i) == (byte) 1) {
                    detection = "<";
                } else if (tsa.getOutOfDetectionRangeFlag(i) == (byte) 2) {
                    detection = ">";
                }

                try {
                    // The count goes up before the statement runs, so failed inserts are counted
                    // as well.
                    recCount++;
                    ips.setInt(1, serieDBKey);
                    // The timestamp is built from the value's epoch milliseconds and written in
                    // the export zone through tarCal.
                    ips.setTimestamp(2, new Timestamp(tsa.getTime(i)), tarCal);
                    ips.setFloat(3, tsa.getValue(i));
                    ips.setByte(4, tsa.getFlag(i));
                    ips.setString(5, detection);
                    ips.setString(6, tsa.getComment(i));
                    ips.executeUpdate();
                } catch (final SQLException e) {
                    // Any SQLState other than 23505 closes both statements and aborts the series.
                    // Only 23505 falls through to the update below.
                    if (!(e.getSQLState().compareTo("23505") == 0)) {
                        ips.close();
                        ups.close();
                        RdbmsExport.log.error("Error during export of timeserie data: " + e.getMessage());
                        throw new WorkflowPluginException(e.getMessage(), e);
                    }
                    // Remove the erroneous insert if the driver caters for that (i.e. Oracle does not).
                    if (transSavePoint) {
                        // Rolling back to the savepoint undoes only this row's insert and keeps
                        // earlier rows of the series in the open transaction.
                        targetDbConnection.rollback(savePoint);
                    }
                    try {
                        ups.setFloat(1, tsa.getValue(i));
                        ups.setByte(2, tsa.getFlag(i));
                        ups.setString(3, detection);
                        ups.setString(4, tsa.getComment(i));
                        ups.setInt(5, serieDBKey);
                        // The time is bound last, together with tkey, as the WHERE key, in the
                        // same export zone as the insert, so it matches the stored row.
                        ups.setTimestamp(6, new Timestamp(tsa.getTime(i)), tarCal);
                        ups.executeUpdate();
                    } catch (final SQLException ue) {
                        // An update failure is rethrown as the raw SQLException, without logging
                        // or wrapping.
                        ips.close();
                        ups.close();
                        throw ue;
                    }
                }
            }
        }

        ips.close();
        ups.close();
        final long endTime = System.currentTimeMillis();
        final long dur = endTime - startTime;
        // The totals add up across series and feed the rate logged by run.
        totDur += dur;
        totReccount += recCount;
    }

    /**
     * Returns the surrogate fkey of the filter row with this id, or null when the id is null or no
     * row matches.
     */
    private Integer getFilterDBKey(final String id) throws Exception {
        Integer thisReturn = null;
        if (id != null) {
            final PreparedStatement st = targetDbConnection.prepareStatement("SELECT fkey FROM filter where id=?");
            st.setString(1, id);
            final ResultSet rs = st.executeQuery();
            if (rs.next()) {
                thisReturn = rs.getInt("fkey");
            }
            st.close();
            rs.close();
        }
        return thisReturn;
    }

    /**
     * Scans every filter of the default region and returns the first one whose subfilter ids
     * include theFilter's id, or null for a top-level filter. Each call walks all filters, so
     * exporting a filter tree costs one full scan per filter.
     */
    @SuppressWarnings("all")
    private Filter getParentFilter(final Filter theFilter) {
        Filter flt;
        final Filters filters;
        Iterator subFltIter;

        filters = RdbmsExport.dataStore.getConfig().getDefaultRegionConfig().getFilters();
        for (int i = 0, n = filters.size(); i < n; i++) {
            flt = filters.get(i);
            for (subFltIter = flt.subFilterIterator(); subFltIter.hasNext();) {
                if (subFltIter.next().toString().compareTo(theFilter.getId()) == 0) {
                    return flt;
                }
            }
        }
        return null;
    }

    /**
     * Returns the surrogate lkey of the location row with this id, or null when the id is null or
     * no row matches.
     */
    private Integer getLocationDBKey(final String id) throws Exception {
        Integer thisReturn = null;
        if (id != null) {
            final PreparedStatement st = targetDbConnection.prepareStatement("SELECT lkey FROM location where id=?");
            st.setString(1, id);

            final ResultSet rs = st.executeQuery();
            if (rs.next()) {
                thisReturn = rs.getInt("lkey");
            }
            rs.close();
            st.close();
        }
        return thisReturn;
    }

    /**
     * Returns the surrogate pkey of the parameter row with this id, or null when the id is null or
     * no row matches.
     */
    private Integer getParameterDBKey(final String id) throws Exception {
        Integer thisReturn = null;
        if (id != null) {
            final PreparedStatement st = targetDbConnection.prepareStatement("SELECT pkey FROM parameter where id=?");
            st.setString(1, id);
            final ResultSet rs = st.executeQuery();
            if (rs.next()) {
                thisReturn = rs.getInt("pkey");
            }
            st.close();
            rs.close();
        }
        return thisReturn;
    }
}
