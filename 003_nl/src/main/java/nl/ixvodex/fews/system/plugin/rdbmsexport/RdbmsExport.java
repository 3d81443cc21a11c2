/*
 * Copies region configuration and time series from the data store into a relational database over
 * JDBC. run checks the configured filter and module instance ids and opens a connection with
 * auto-commit off. It then upserts parameters, locations and the filter tree before any time
 * series, because timeserie rows refer to the keys (pkey, lkey, fkey) that those tables assign.
 * Each upsert probes by id with a COUNT query and then runs an INSERT or an UPDATE. Headers go to
 * the timeserie table and values to timeseriedata, by a batched MERGE on Oracle and elsewhere by a
 * batched UPDATE followed by an INSERT of rows that updated nothing. The connection, data store
 * and task run are fields set in run, and the export calendar is set by exportTimeSeries before
 * any data row is bound.
 */
package nl.ixvodex.fews.system.plugin.rdbmsexport;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.RdbmsExportComplexType;
import nl.ixvodex.fews.castor.TimeZoneComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.CastorUtils;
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
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

/**
 * Plugin class that exports selected series to an RDBMS as specified in 
 * the module configuration (Castor).
 * Requires JDBC.
 */
public class RdbmsExport implements WorkflowPlugin {

    /**
     * Shared logger; the debug-level output in exportTimeSeries and exportTimeSeriesData is only
     * built when debug is enabled for this class.
     */
    private static final Logger log = Logger.getLogger(RdbmsExport.class);

    // The database connection.
    private Connection targetDbConnection;

    // Overall performance monitoring
    private long totDur;
    /**
     * Incremented once for every data row added to a batch by the batch helpers. run divides it by
     * totDur for the records-per-second log line.
     */
    private long totReccount = 0;

    /**
     * Set in run. exportTimeSeries uses it to ask the time series blobs for the periods that have
     * data available locally.
     */
    private DataStore dataStore;
    /**
     * Set in run before any helper is called. It supplies the region configuration (parameters,
     * locations, filters, module instances) and time0 to every export step.
     */
    private TaskRunDescriptor taskRunDescriptor;
    /**
     * Built by exportTimeSeries from the configured export time zone offset.
     * setTimeSeriesDataStatementParameters passes it with every timestamp so that the driver
     * writes times in that zone. It is null until exportTimeSeries has run.
     */
    private Calendar calendar;

    /**
     * The id is parameter 1 here. exportFilter tells this layout apart from the update by the
     * "INSERT" prefix of the statement text.
     */
    private static final String FILTER_INSERT_STRING = "INSERT INTO filter (   id , name , description , issubfilter , parentfkey , isendnode ) VALUES (?, ?, ?, ?, ?, ?)";
    /**
     * Same columns as the insert, but the id moves to parameter 6 for the WHERE clause.
     */
    private static final String FILTER_UPDATE_STRING = "UPDATE filter SET  name = ? , description = ? , issubfilter = ? , parentfkey = ? , isendnode = ? WHERE id = ?";


    /**
     * The order is parameters, locations, filters, then time series, and each step commits its own
     * work. If the id checks fail, run logs and returns without opening a connection or writing
     * anything. Any exception after connecting closes the connection and is rethrown wrapped in
     * WorkflowPluginException.
     */
    @Override
    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, ConfigFile moduleConfigFile) throws Exception {
        // Each export step in the shown code returns true or throws, so in practice this flag only
        // stops the chain by way of an exception.
        boolean bContinue;
    	if (moduleConfigFile == null) {
            throw new Exception("No configuration found for " + moduleInstanceDescriptor);
        }
        else {
            log.info("RdbmsExport.Info:Start export");
            this.dataStore = dataStore;
            this.taskRunDescriptor = taskRunDescriptor;
            // The module configuration is unmarshalled against the task run, giving the filter and
            // module instance selections, the JDBC settings, the time window and the time zone.
            RdbmsExportComplexType rect = (RdbmsExportComplexType) moduleConfigFile.unmarshal(RdbmsExportComplexType.class, taskRunDescriptor);

             //Check if the given filters and moduleinstances do exist in the region
            if (checkFilters(rect) && checkModuleInstances(rect)) {
                // connectToTargetDB returns a connection or throws, so the null branch below is
                // not reached through the shown code.
                targetDbConnection = connectToTargetDB(rect);        	    	
                try {
                    if (targetDbConnection != null) {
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
                            // The view is tied to this task run, module instance and ensemble.
                            // exportTimeSeries then overrides its view period.
                            TimeSeriesView tsv = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
                            exportTimeSeries(tsv, rect);
                        }
                        // The final commit covers whatever the last per-series commit left open
                        // before the connection is closed.
                        targetDbConnection.commit();
                        targetDbConnection.close();
                        // Float division scaled to seconds, for example 50000 records in 2000 ms
                        // gives 25000.00 rec/s.
                        float perf = (float) totReccount / totDur * 1000;
                        log.info(String.format("Overall Duration ms: %d; Total numOfRec: %d; Overall Rec/s : %5.2f", totDur, totReccount, perf));
                    }
                    log.info("RdbmsExport.Info:Export finished.");
                }
                catch (Exception e) {
                    // The connection is closed before the cause is rethrown. Anything written
                    // since the last commit is left to the driver's close behaviour.
                    targetDbConnection.close();
                    throw new WorkflowPluginException (e.getMessage(), e);
                }
            }
        }
    }


    /**
     * Returns true for an empty selection. It stops at the first id missing from the region
     * filters and logs only that id.
     */
    private boolean checkFilters(RdbmsExportComplexType rect) {
    	boolean status = true;
    	Filters allFlts = taskRunDescriptor.getRunTime().getRegionConfig().getFilters();
    	for (int i=0,j=rect.getFilterCount();i<j;i++) {
    		Filter thisFilter = allFlts.get(rect.getFilter(i).getFilterID());
    		if (thisFilter == null) {
    			status = false;
    			log.error("Config.Error: Filter id "+rect.getFilter(i).getFilterID()+" not in Region Configuration.");
    			break;
    		}
    	}    	
    	return status;
    }


    /**
     * Same rule as checkFilters, applied to the configured module instance ids against the
     * region's descriptors.
     */
    private boolean checkModuleInstances(RdbmsExportComplexType rect) {
    	boolean status = true;
    	ModuleInstanceDescriptors mids = taskRunDescriptor.getRunTime().getRegionConfig().getModuleInstanceDescriptors();
    	for (int i=0,j=rect.getModuleInstanceCount();i<j;i++) {
    		ModuleInstanceDescriptor mid = mids.get(rect.getModuleInstance(i).getModuleInstanceID());
    		if (mid == null) {
    			status = false;
    			log.error("Config.Error: ModuleInstance id "+rect.getModuleInstance(i).getModuleInstanceID()+" not in Region Configuration.");
    			break;
    		}
    	}
    	return status;
    }


     /**
      * Tries a connection to the jdbc datasource.
      */
    private Connection connectToTargetDB(RdbmsExportComplexType rect)
        throws Exception {
        try {
            // Loading the class lets the driver register itself with DriverManager before
            // getConnection is called.
            Class.forName(rect.getJdbcDriverClass());
            // When the configuration holds an encrypted password, an UnsupportedOperationException
            // is thrown. The two catch clauses below do not handle it, so it propagates unchanged.
            String pw = rect.getRdbmsExportComplexTypeChoice().getEncryptedPassword();
            if (pw != null) {
                throw new UnsupportedOperationException("Encrypted password not implemented");
            }
            pw = rect.getRdbmsExportComplexTypeChoice().getPassword();
            Connection c1 = DriverManager.getConnection(rect.getJdbcConnectionString(), rect.getUser(), pw);
            // With auto-commit off, every insert, update and batch stays in a transaction until
            // one of the explicit commit calls.
            c1.setAutoCommit(false);
            return c1;
        }
        catch (ClassNotFoundException cnfe) {
            log.error("RdbmsExport.ConnectError:JDBC driver not found: "+rect.getJdbcDriverClass());
            throw new WorkflowPluginException (cnfe.getMessage(),cnfe) ;
        }
        catch (SQLException se) {
            log.error("RdbmsExport.ConnectError:Could not connect to target RDBMS");
            throw new WorkflowPluginException (se.getMessage(),se) ;
        }
    }


    /**
     * Do export Fews parameter configuration to target RDBMS
     *
     */
    private boolean exportParameters() throws Exception {
        // Rows are matched on the configuration id. The database-assigned pkey is read back later
        // by getParameterDBKey.
        String insertString = "INSERT INTO parameter (id, name, shortname, unit , parametertype, parametergroup) Values (?,?,?,?,?,?)";
        String updateString = "UPDATE parameter SET  name = ? ,shortname = ? ,unit = ? ,parametertype = ? ,parametergroup = ? WHERE id = ?";
        PreparedStatement ips = null;
        PreparedStatement ups = null;
        try {
            Parameters pars = taskRunDescriptor.getRunTime().getRegionConfig().getParameters();
            ips = targetDbConnection.prepareStatement(insertString);
            ups = targetDbConnection.prepareStatement(updateString);
            int n = pars.size();

            // Each parameter costs one probe query plus one insert or update, so n parameters
            // issue 2n statements.
            for (int i = 0; i < n; i++) {
                Parameter par = (Parameter) pars.get(i);

                if (!parameterInDB(par.getId())) {

                    ips.setString(1, par.getId());
                    ips.setString(2, par.getName());
                    ips.setString(3, par.getShortName());
                    // Unit, parameter type and group name all come from the parameter's group
                    // rather than from the parameter itself.
                    ips.setString(4, par.getGroup().getUnit());
                    ips.setString(5, par.getGroup().getParameterType().getName());
                    ips.setString(6, par.getGroup().getName());
                    ips.executeUpdate();
                }
                else {
                    ups.setString(1, par.getName());
                    ups.setString(2, par.getShortName());
                    ups.setString(3, par.getGroup().getUnit());
                    ups.setString(4, par.getGroup().getParameterType().getName());
                    ups.setString(5, par.getGroup().getName());
                    // The id is bound last to match the WHERE clause of the update text.
                    ups.setString(6, par.getId());
                    ups.executeUpdate();

                }
             }
        }
        catch (Exception e) {
            log.error("Error during export of parameters: "+e.getMessage());
            throw new WorkflowPluginException (e.getMessage(),e);
        }
        finally {
            // The finally block also commits after the catch has rethrown, so rows written before
            // a failure are committed.
            ips.close();
            ups.close();
            targetDbConnection.commit();
        }
        return true;

   }


    // Checks if a parameter is in the database.
    private boolean parameterInDB(String paramID)
        throws Exception {

        // The COUNT query always returns one row, so true means at least one row with this id
        // exists.
        boolean thisReturn = false;

        String probeString = "SELECT COUNT(ID) FROM parameter WHERE ID = ?";
        PreparedStatement ps = targetDbConnection.prepareStatement(probeString);
        ps.setString(1, paramID);

        ResultSet rs = ps.executeQuery();

        if (rs.next()) {
            if (rs.getInt(1) > 0) {
                thisReturn = true;
            }
        }

        rs.close();
        ps.close();
        return thisReturn;
    }



    /**
     * Do export Fews location configuration to target RDBMS.
     * Export the whole location hierarchy.
     */
    private boolean exportLocations()
        throws Exception {
        // Locations are matched on id. The parent is stored as the parent's configuration id, not
        // as a database key.
        String insertString = "INSERT INTO location (  id , name , parentid , description , shortname , tooltiptext , x , y , z , longitude , latitude) VALUES (?, ?, ?, ?, ?, ?, ?,?, ?, ?, ?)";
        String updateString = "UPDATE LOCATION SET  name = ? ,parentid = ? ,description = ? ,shortname = ? ,tooltiptext = ? , x = ? , y = ? , z = ? , longitude = ? , latitude = ? WHERE id = ?";
        Locations locs = taskRunDescriptor.getRunTime().getRegionConfig().getLocations();
        PreparedStatement ips = null;
        PreparedStatement ups = null;
        try {
            ips = targetDbConnection.prepareStatement(insertString);
            ups = targetDbConnection.prepareStatement(updateString);
            int n = locs.size();
            for (int i=0;i<n;i++) {
                Location loc = (Location) locs.get(i);

                // The geo point is evaluated at time0, so coordinates that depend on time are
                // taken at the run's reference time.
                GeoPoint geoPoint = loc.getGeoPoint(taskRunDescriptor.getTime0());
                if (!locationInDB(loc.getId())) {
                    ips.setString(1, loc.getId());
                    ips.setString(2, loc.getName());
                    // Top-level locations have no parent and get a NULL parentid.
                    ips.setString(3, loc.getParentLocation() == null ? null : loc.getParentLocation().getId());
                    ips.setString(4, loc.getDescription());
                    ips.setString(5, loc.getShortName());
                    ips.setString(6, loc.getToolTipText());

                    // When XY is not available, all five coordinate columns become NULL, including
                    // longitude and latitude.
                    if (geoPoint.isXYAvailable()) {
                        ips.setDouble(7,geoPoint.getX());
                        ips.setDouble(8,geoPoint.getY());
                        ips.setDouble(9, geoPoint.getZ() );
                        ips.setDouble(10, geoPoint.getLongitude());
                        ips.setDouble(11, geoPoint.getLatitude());

                    }
                    else {
                        // The warning is only logged on the insert path. The update path below
                        // nulls the same columns without logging.
                        log.warn("RdbmsExport: Exported location ("+ loc.getId()+") has no proper XY/LatLon data...");
                        ips.setNull(7, java.sql.Types.FLOAT);
                        ips.setNull(8, java.sql.Types.FLOAT);
                        ips.setNull(9, java.sql.Types.FLOAT);
                        ips.setNull(10, java.sql.Types.FLOAT);
                        ips.setNull(11, java.sql.Types.FLOAT);
                    }
                    ips.executeUpdate();
                }
                else {
                    ups.setString(1, loc.getName());
                    ups.setString(2, loc.getParentLocation() == null ? null : loc.getParentLocation().getId());
                    ups.setString(3, loc.getDescription());
                    ups.setString(4, loc.getShortName());
                    ups.setString(5, loc.getToolTipText());

                    if (geoPoint.isXYAvailable()) {
                        ups.setDouble(6,geoPoint.getX());
                        ups.setDouble(7,geoPoint.getY());
                        ups.setDouble(8, geoPoint.getZ() );
                        ups.setDouble(9, geoPoint.getLongitude());
                        ups.setDouble(10, geoPoint.getLatitude());

                    }
                    else {
                        ups.setNull(6, java.sql.Types.FLOAT);
                        ups.setNull(7, java.sql.Types.FLOAT);
                        ups.setNull(8, java.sql.Types.FLOAT);
                        ups.setNull(9, java.sql.Types.FLOAT);
                        ups.setNull(10, java.sql.Types.FLOAT);                    }

                    // The id goes last because it feeds the WHERE clause at parameter 11.
                    ups.setString(11, loc.getId());
                    ups.executeUpdate();
                }
            }
        }
        catch (Exception e) {
            log.error("Error during export of locations: "+e.getMessage());
            throw new WorkflowPluginException (e.getMessage(),e);
        }
        finally {
            ips.close();
            ups.close();
            // Commits the location rows, including those written before an exception, as in
            // exportParameters.
            targetDbConnection.commit();
        }
        return true;
    }

    // Checks if a location is in the database.
    private boolean locationInDB(String locID)
        throws Exception {

        boolean thisReturn = false;

        // One-row COUNT probe on the filter's sibling table, used to choose between insert and
        // update.
        String probeString = "SELECT COUNT(*) FROM location WHERE ID = ?";
        PreparedStatement ps = targetDbConnection.prepareStatement(probeString);
        ps.setString(1, locID);

        ResultSet rs = ps.executeQuery();

        if (rs.next()) {
            if (rs.getInt(1) > 0) {
                thisReturn = true;
            }
        }

        ps.close();

        rs.close();
        return thisReturn;
    }



     /**
      *  Do export Fews filter configuration to target RDBMS.
	  * Export the whole tree (filtersets) in one go
     */
    private boolean exportFilters()
        throws Exception {

 		// Local aliases of the shared constants. The recursion inside exportFilter uses the
 		// constants directly.
 		String insertString = FILTER_INSERT_STRING;
                String updateString = FILTER_UPDATE_STRING;
        
   //   Export each root filter together with its subfilters
        Filters allFilters = taskRunDescriptor.getRunTime().getRegionConfig().getFilters();
        int n = allFilters.size();

        for (int i = 0; i < n; i++) {
            Filter f = allFilters.get(i);
            // Only root filters start an export. Their subfilters are reached through
            // exportFilter's recursion, so each subfilter is written under its parent.
            if (!f.isSubFilter()) { //skip subfilters, they are exported with their root
                // The statement is chosen by whether the root's id is already present. Each child
                // later makes the same choice for itself.
                if (filterInDB(f.getId())) {
                    exportFilter(f,updateString);
                }
                else {
                    exportFilter(f,insertString);
                }

            }
        }
        targetDbConnection.commit();
        return true;
    }


    // Checks if a filter is in the database.
    private boolean filterInDB(String filterID)
        throws Exception {

        boolean thisReturn = false;

        // Returns true when at least one filter row has this id.
        String probeString = "SELECT COUNT(*) FROM filter WHERE ID = ?";
        PreparedStatement ps = targetDbConnection.prepareStatement(probeString);
        ps.setString(1, filterID);

        ResultSet rs = ps.executeQuery();

        if (rs.next()) {
            if (rs.getInt(1) > 0) {
                thisReturn = true;
            }
        }

        ps.close();

        rs.close();
        return thisReturn;

    }


    // Export a filter (hierarchy), identified by its 'rootFilter'.
    private void exportFilter(Filter rootFilter,String dmlString) throws Exception {
        // Writes one filter row and then recurses into its subfilters depth first. Because the
        // parent row exists before its children are written, a child can look up the parent's
        // fkey.
        PreparedStatement ps = null;
        try {
            ps = targetDbConnection.prepareStatement(dmlString);

            // The statement text decides the parameter layout, because INSERT puts id first while
            // UPDATE puts it last. Each subfilter gets insert or update by its own presence.
            if (dmlString.startsWith("INSERT")) {
                ps.setString(1, rootFilter.getId());
                ps.setString(2, rootFilter.getName());
                ps.setString(3, rootFilter.getDescription());
                // issubfilter is stored as 1 or 0.
                ps.setInt(4, rootFilter.isSubFilter() ? 1 : 0);
                // The parent is found by scanning the region filters. The column stores the
                // parent's database fkey, not its configuration id.
                Filter parentFilter = getParentFilter(rootFilter);
                if (parentFilter != null) {
                    Integer parentDBkey = getFilterDBKey(parentFilter.getId());
                    // When the parent has no fkey, the method returns here without writing this
                    // filter or descending into its subfilters.
                    if (parentDBkey == null)
                        return;
                    ps.setInt(5, parentDBkey);

                }
                else {
                    // Filters with no parent get NULL for parentfkey.
                    ps.setNull(5, java.sql.Types.NULL);
                }
                // isendnode is the inverse of hasSubFilters: 1 for a leaf, 0 for a filter with
                // children.
                ps.setInt(6, rootFilter.hasSubFilters() ? 0 : 1);
                ps.executeUpdate();
            }

            else  {
                ps.setString(1, rootFilter.getName());
                ps.setString(2, rootFilter.getDescription());
                ps.setInt(3, rootFilter.isSubFilter() ? 1 : 0);
                // The update path uses the same parent rule as the insert path, but binds the key
                // at position 4.
                Filter parentFilter = getParentFilter(rootFilter);
                if (parentFilter != null) {
                    Integer parentDBkey = getFilterDBKey(parentFilter.getId());
                    if (parentDBkey == null)
                        return;
                    ps.setInt(4, parentDBkey);

                }
                else {
                    ps.setNull(4, java.sql.Types.NULL);
                    
                }
                ps.setInt(5, rootFilter.hasSubFilters() ? 0 : 1);
                ps.setString(6, rootFilter.getId());
                ps.executeUpdate();
            }

            // Subfilter ids come from the iterator as objects and are turned to strings, then
            // resolved against the region filters.
            if (rootFilter.hasSubFilters()) {
                Iterator it = rootFilter.subFilterIterator();
                String subFiltId;
                Filter childFilter;
                while (it.hasNext()) {
                    subFiltId = it.next().toString();
                    childFilter = taskRunDescriptor.getRunTime().getRegionConfig().getFilters().get(subFiltId);
                    // Each child is probed on its own, so a tree can mix inserted and updated
                    // rows.
                    exportFilter(childFilter, filterInDB(childFilter.getId()) ? FILTER_UPDATE_STRING : FILTER_INSERT_STRING);
                }
            }
        }
        catch (Exception e) {
            log.error("Error during export of filters: "+e.getMessage());
            throw new WorkflowPluginException (e.getMessage(),e);
        }
        finally {
            ps.close();
        }
    }


    /**
     * Export all timeseries in the filtersets as specified (select timewindow). Timeseries
     * metadata is exported plus the timeseriesdata belonging to the specified timewindow.
     *
     */
    private void exportTimeSeries(TimeSeriesView tsv, RdbmsExportComplexType rect) throws Exception {
        // The export window is a relative period, resolved against time0 further down.
        RelativePeriod rp = CastorUtils.createRelativePeriodFromCastor(rect.getExportTimeWindow());
        // The configured offset is wrapped in a Castor time zone type so that CastorUtils can turn
        // it into a TimeZone.
        TimeZoneComplexType tzct = new TimeZoneComplexType();
        tzct.setTimeZoneOffset(rect.getExportTimeZone());
        TimeZone tz = CastorUtils.createTimeZoneFromCastor(tzct);
        calendar  = new GregorianCalendar(tz);
        Filters allFlts = taskRunDescriptor.getRunTime().getRegionConfig().getFilters();
        Filters flts;
        int j;
        // With a filter selection, each selected filter and all its descendants are collected.
        // Without one, every region filter is used. Overlapping selections can put a filter in the
        // list twice, but the header check below still exports each series once.
        if (rect.getFilterCount() > 0) {
        	ArrayList<Filter> filterList = new ArrayList<Filter> ();
        	j= rect.getFilterCount();
        	for (int i = 0; i < j; i++) {
        		Filter thisFilter = allFlts.get(rect.getFilter(i).getFilterID());
        		addChildren(allFlts,thisFilter,filterList);
        	}
        	// The untyped array is copied element by element into a Filter[] for the Filters
        	// constructor.
        	Object[] effe = filterList.toArray();
        	Filter[] fa = new Filter[effe.length];
        	for (int i=0,j1=effe.length;i<j1;i++) {
        		fa[i] = (Filter) effe[i];
        	}
        	flts = new Filters(fa);
        }
        else {
        	flts = allFlts;
        }
        List<ModuleInstanceDescriptor> mil = new ArrayList<ModuleInstanceDescriptor>();
        ModuleInstanceDescriptors mid = taskRunDescriptor.getRunTime().getRegionConfig().getModuleInstanceDescriptors();
        // The configured module instances are used, or every region module instance when none is
        // configured. Their ids were already checked in run.
        if (rect.getModuleInstanceCount() > 0) {
        	j = rect.getModuleInstanceCount();
        	for (int i=0;i<j;i++) {
        		mil.add(mid.get(rect.getModuleInstance(i).getModuleInstanceID()));
        	}
        }
        else {
        	for (int i=0,n=mid.size();i<n;i++) {
        		mil.add(mid.get(i));
        	}
        }
        // This list limits which time series sets of each filter are exported.
        ModuleInstanceDescriptors mis =  ModuleInstanceUtils.asList(mil.toArray(new ModuleInstanceDescriptor[mil.size()]));
        Period thePeriod = rp.getPeriod(taskRunDescriptor.getTime0());

        // Maps each time series group to the part of the window for which data is available
        // locally. It is used for the incremental case below.
        Map<TimeSeriesGroup, Period> periods = dataStore.getRuns().getTimeSeriesBlobs().getViewPeriodsForLocalAvailablePeriod(thePeriod);
        
        // 10L*24*60*60*1000 is ten days in milliseconds. A window starting 30 days before time0
        // exports everything with ANY_TIME, while one starting 2 days before exports only the
        // periods from the map.
        if (thePeriod.getStartDate().getTime() < taskRunDescriptor.getTime0() - 10L * 24 * 60 * 60 * 1000) {
            log.info("Complete export of selection...");
            tsv.setOverrulingViewPeriod(Period.ANY_TIME);
        }
        else {
            log.info("Export of data created/altered within export time window (" + thePeriod + ")");
            tsv.setOverrulingViewPeriodPerTimeSeries(periods);
        }
        // Makes the view apply the overruling period set just above on every read.
        tsv.setOverruleViewPeriodAlways(true);

        if (log.isDebugEnabled()) {
        	log.debug("selected period " + thePeriod);
	        for (Map.Entry<TimeSeriesGroup, Period> entry : periods.entrySet()) {
	            log.debug("period " + entry.getKey() + " " + entry.getValue());
	        }
        }

        // A header reached through several filters is exported once, under the first filter met.
        // contains is a linear scan, so the cost grows with the square of the header count.
        ArrayList<TimeSeriesHeader> processedTimeserie = new ArrayList<TimeSeriesHeader>();

        for (int i = 0, n = flts.size(); i < n; i++) {
            Filter f = flts.get(i);
            // Only leaf filters contribute time series. Parent filters get rows in the filter
            // table but no series.
            if (!f.hasSubFilters()) { //only filters without subfilters are exported
                // The filter's sets are narrowed to those whose module instance is in the selected
                // list.
                TimeSeriesSets timeSeriesSets = f.getTimeSeriesSets().extractSubSets(mis);
                for (int x = 0, y = timeSeriesSets.size(); x < y; x++) {
                    TimeSeriesSet timeSeriesSet = timeSeriesSets.get(x);
                    FewsTimeSeriesHeaders headers = tsv.createTimeSeriesHeaders(timeSeriesSet);
                    for (int j1 = 0, k = headers.size(); j1 < k; j1++) {
                        FewsTimeSeriesHeader header = headers.get(j1);

                        if (!processedTimeserie.contains(header)) {
                            processedTimeserie.add(header);
                            TimeSeriesArray a = tsv.read(header);
                            // The result is null when the parameter, location or filter has no
                            // database key. In that case no data rows are written for the series.
                            Integer seriesDBKey = exportTimeSerie(a, f.getId());
                            if (seriesDBKey != null) {
                                exportTimeSeriesData(a, seriesDBKey);
                            }
                            // Committing after each series keeps every transaction to one series'
                            // header and data.
                            targetDbConnection.commit();
                        }
                    }
                }
            }
        }
        targetDbConnection.commit();
    }


    // Adds the filter and all its (nested) subfilters to the list, children first.
    private void addChildren(Filters allFilters,Filter rootFilter,ArrayList<Filter> l) {
    	if (rootFilter.hasSubFilters()) {
    		Iterator sf = rootFilter.subFilterIterator();
    		while (sf.hasNext()) {
    			String subFilterID = sf.next().toString();
    			Filter subFilter = allFilters.get(subFilterID);
    			addChildren(allFilters,subFilter,l);
    		}
    	}
    	l.add(rootFilter);
    }

 
    // Export the metadata of a single timeserie and returns the PK of the
    // newly inserted record or of the record if it was already present in the
    // metadata.  Returns null when no record is found.
    private Integer exportTimeSerie(TimeSeriesArray tsa, String filterID)
        throws Exception {
        FewsTimeSeriesHeader ftsh = (FewsTimeSeriesHeader) tsa.getHeader();
        // The time step is stored in its string form, and that same string is part of the identity
        // match.
        String timeStep = ftsh.getTimeStep().toString();
        String moduleInstanceID = ftsh.getModuleInstanceDescriptor().getId();
        Integer parameterDBKey = getParameterDBKey(ftsh.getParameterId());
        Integer locationDBKey = getLocationDBKey(ftsh.getLocationId());
        Integer filterDBKey = getFilterDBKey(filterID);
        // All three keys must already exist, so parameters, locations and filters have to be
        // exported before any series.
        if (parameterDBKey == null || locationDBKey == null || filterDBKey == null) {
            log.warn("RdbmsExport: No database key for parameter, location or filter of " + ftsh + ", timeserie skipped");
            return null;
        }
        String insertString = "INSERT INTO timeserie ( moduleinstanceid ,timestep ,filterkey ,locationkey ,parameterkey ) VALUES (?,?,?,?,?)";
        Integer thisResult = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        PreparedStatement ps;

        try {
            if (!timeSerieInDB(locationDBKey, parameterDBKey, filterDBKey, moduleInstanceID,timeStep)) {
                ps = targetDbConnection.prepareStatement(insertString);
                ps.setString(1, moduleInstanceID);
                ps.setString(2,timeStep);
                ps.setInt(3, filterDBKey);
                ps.setInt(4, locationDBKey);
                ps.setInt(5, parameterDBKey);
                ps.executeUpdate();
                // The insert statement is only prepared and closed on this path.
                ps.close();
            }

            String qryString = "SELECT tkey FROM timeserie WHERE locationkey = ? AND parameterkey = ? AND filterkey = ? AND moduleinstanceid = ? AND timestep = ?";
            st = targetDbConnection.prepareStatement(qryString);
            st.setInt(1, locationDBKey);
            st.setInt(2, parameterDBKey);
            st.setInt(3, filterDBKey);
            st.setString(4,moduleInstanceID);
            st.setString(5,timeStep);


            rs = st.executeQuery();
            if (rs.next()) {
                // thisResult stays null when the select finds no row.
                thisResult = rs.getInt("tkey");
            }
        }
        catch (Exception e) {
            log.error("Error during export of timeserie: "+e.getMessage());
            throw new WorkflowPluginException (e.getMessage(),e);
        }
        finally {
            if (st != null) st.close();
            if (rs != null) rs.close();
        }
    return thisResult;

    }


    /**
     * One-row COUNT probe over the same five columns that exportTimeSerie uses to find tkey.
     */
    private boolean timeSerieInDB(int lokKey, int paramKey, int filtKey,String modInstID,String timeStep)
        throws Exception {

        boolean thisReturn = false;

        String probeString = "SELECT COUNT(*) FROM timeserie WHERE locationkey = ? AND parameterkey = ? AND filterkey = ? AND  moduleinstanceid = ? AND timestep=?";
        PreparedStatement ps = targetDbConnection.prepareStatement(probeString);
        ps.setInt(1, lokKey);
        ps.setInt(2, paramKey);
        ps.setInt(3, filtKey);
        ps.setString(4,modInstID);
        ps.setString(5,timeStep);

        ResultSet rs = ps.executeQuery();

        if (rs.next()) {
            if (rs.getInt(1) > 0) {
                thisReturn = true;
            }
        }

        ps.close();
        rs.close();
        return thisReturn;
    }


    // Export the timeseries data.  Oracle uses a batched MERGE; other databases
    // get a batched UPDATE followed by an INSERT of the records that were not updated.
    private void exportTimeSeriesData(TimeSeriesArray timeSeriesArray, int seriesKey) throws Exception {
    	// The metadata lookup and string building happen before the call, even when debug is off.
    	log.debug("Database product name = "+targetDbConnection.getMetaData().getDatabaseProductName() + " tsa size "+timeSeriesArray.size()+ " tsa header "+ timeSeriesArray.getHeader()+ " period "+ timeSeriesArray.getPeriod());
        long startTime = System.currentTimeMillis();
        boolean[] insertRequired;
        // The product name is compared with "ORACLE" case-insensitively to pick the MERGE path.
        if (targetDbConnection.getMetaData().getDatabaseProductName().compareToIgnoreCase("ORACLE") == 0) {
        	// Oracle: merge into combined with prepared statement batch execution
        	String oraMerge = "MERGE INTO timeseriedata tsd USING (SELECT ? tsd_value, ? tsd_flag, ? tsd_detection, ? tsd_comments, ? tkey, ? tsd_time FROM dual) incoming ON (tsd.tkey = incoming.tkey AND tsd.tsd_time = incoming.tsd_time) WHEN MATCHED THEN UPDATE SET   tsd.tsd_value = incoming.tsd_value ,tsd.tsd_flag = incoming.tsd_flag ,tsd.tsd_detection = incoming.tsd_detection ,tsd.tsd_comments = incoming.tsd_comments WHEN NOT MATCHED THEN INSERT (tsd.tkey, tsd.tsd_time, tsd.tsd_value, tsd.tsd_flag, tsd.tsd_detection, tsd.tsd_comments) VALUES (incoming.tkey,incoming.tsd_time, incoming.tsd_value, incoming.tsd_flag, incoming.tsd_detection, incoming.tsd_comments)";
        	PreparedStatement mergePS = targetDbConnection.prepareStatement(oraMerge);
        	try {
        		batchDoTimeSeriesDataOracle(mergePS, seriesKey, timeSeriesArray);
        	} finally {
        		mergePS.close();
        	}
        } else { // Default for all other databases
	        // Positions 5 and 6 (tkey, time) are the row identity, and 1 to 4 are the overwritten
	        // columns.
	        PreparedStatement updateStatement = targetDbConnection.prepareStatement("UPDATE timeseriedata SET  tsd_value = ?, tsd_flag = ?, tsd_detection = ?, tsd_comments = ? WHERE tkey = ? AND tsd_time = ?");
	        try {
	        	// The update runs first. Its per-row counts decide which array indices still need
	        	// an insert.
	        	insertRequired = batchUpdateTimeSeriesData(updateStatement, seriesKey, timeSeriesArray);
	        } finally {
	        	updateStatement.close();
	        }
	
	        // The column list is ordered to match the update's parameter order, so the same setter
	        // works unchanged.
	        PreparedStatement insertStatement = targetDbConnection.prepareStatement("INSERT INTO timeseriedata (tsd_value, tsd_flag, tsd_detection, tsd_comments, tkey, tsd_time) VALUES (?,?,?,?,?,?)");
	        try {
	        	batchInsertTimeSeriesData(timeSeriesArray, seriesKey, insertStatement, insertRequired);
	        } finally {
	        	insertStatement.close();
	        }
        }
        // totDur only counts milliseconds spent writing data rows. Metadata and configuration
        // export are not included.
        totDur += System.currentTimeMillis() - startTime;
    }
    
    
     /**
      * batchCount counts every index, including skipped rows, so a flush happens every 1000 array
      * positions rather than every 1000 added rows. The final executeBatch sends the remainder.
      */
     private void batchDoTimeSeriesDataOracle(PreparedStatement mergeStatement, int seriesKey, TimeSeriesArray timeSeriesArray) throws SQLException {
    	int batchCount = 0;
    	for (int i = 0, n = timeSeriesArray.size(); i < n; i++) {
            // Rows whose flag is 8 and whose value is missing are not written, so any stored row
            // at that time stays as it was.
            boolean completedMissing = timeSeriesArray.getFlag(i) == 8 && timeSeriesArray.isMissingValue(i);
            if (!completedMissing) {
				setTimeSeriesDataStatementParameters(mergeStatement, seriesKey, timeSeriesArray, i);
				mergeStatement.addBatch();
				totReccount++;
            }
			
			batchCount++;
			if (batchCount % 1000 == 0) {
				mergeStatement.executeBatch();
				mergeStatement.clearBatch();	
			}
		}
		mergeStatement.executeBatch();
		mergeStatement.clearBatch();	
    }

    private boolean[] batchUpdateTimeSeriesData(PreparedStatement updateStatement, int seriesKey, TimeSeriesArray timeSeriesArray) throws SQLException {
        // The insertRequired array contains true at each index of the time series array for which
		// an insert is required, i.e. the batch update's update count for that record was 0.
        boolean[] insertRequired = new boolean[timeSeriesArray.size()];
        // Maps each batch position to its array index. Its length equals the flush threshold, so
        // it is always flushed before it overflows.
        int[] batchIndices = new int[1000];
        int batchSize = 0;
		for (int i = 0, n = timeSeriesArray.size(); i < n; i++) {
            boolean completedMissing = timeSeriesArray.getFlag(i) == 8 && timeSeriesArray.isMissingValue(i);
            if (!completedMissing) {
				batchIndices[batchSize++] = i;
				totReccount++;

				setTimeSeriesDataStatementParameters(updateStatement, seriesKey, timeSeriesArray, i);
				updateStatement.addBatch();
            }
			
			// Flushes at 1000 rows or at the last index. With n = 2500 and every row included,
			// batches of 1000, 1000 and 500 run at i = 999, 1999 and 2499.
			if (batchSize == 1000 || (i == n - 1 && batchSize > 0)) {
				int[] updateCounts = updateStatement.executeBatch();
				// These asserts are only checked when the JVM runs with assertions enabled.
				assert (updateCounts.length == batchSize);
				for (int j = 0; j < updateCounts.length; j++) {
					int updateCount = updateCounts[j];
					assert (updateCount == 0 || updateCount == 1);
					// A count of 0 means no row matched tkey and time, so the index is marked for
					// insert. Skipped indices keep the default false and are never inserted.
					insertRequired[batchIndices[j]] = (updateCount == 0);
				}

				batchSize = 0;
			}
		}
		
		assert (batchSize == 0);
		
		return insertRequired;
	}

	/**
	 * Adds only the indices that the update left unmatched, using the same 1000-row or last-index
	 * flush rule as the update pass.
	 */
	private void batchInsertTimeSeriesData(TimeSeriesArray timeSeriesArray, int seriesKey, PreparedStatement insertStatement, boolean[] insertRequired) throws SQLException {
		int batchSize = 0;
		for (int i = 0, n = timeSeriesArray.size(); i < n; i++) {
			if (insertRequired[i]) {
				setTimeSeriesDataStatementParameters(insertStatement, seriesKey, timeSeriesArray, i);
				insertStatement.addBatch();
				batchSize++;
			}

			if (batchSize == 1000 || (i == n - 1 && batchSize > 0)) {
				insertStatement.executeBatch();
				batchSize = 0;
			}
		}
		assert (batchSize == 0);
	}

	private void setTimeSeriesDataStatementParameters(PreparedStatement statement, int seriesKey, TimeSeriesArray timeSeriesArray, int index) throws SQLException {
		// NaN values are stored as SQL NULL rather than as a float.
		if (Float.isNaN(timeSeriesArray.getValue(index)))
			statement.setNull(1, java.sql.Types.FLOAT);
		else
			statement.setFloat(1, timeSeriesArray.getValue(index));

		// The flag byte is stored as it is.
		statement.setByte(2, timeSeriesArray.getFlag(index));
		// The out-of-detection-range flag becomes "<", ">" or an empty string.
		statement.setString(3, getDetectionChar(timeSeriesArray.getOutOfDetectionRangeFlag(index)));
		statement.setString(4, timeSeriesArray.getComment(index));
		statement.setInt(5, seriesKey);
		// The Timestamp is built from epoch milliseconds, and the calendar makes the driver
		// interpret it in the export time zone.
		statement.setTimestamp(6, new Timestamp(timeSeriesArray.getTime(index)), calendar);
	}

	/**
	 * 1 maps to "<", 2 maps to ">", and any other value maps to an empty string.
	 */
	private static String getDetectionChar(byte outOfDetectionRangeFlag) {
		if (outOfDetectionRangeFlag == 1)
			return "<";
		if (outOfDetectionRangeFlag == 2)
			return ">";
		
		return "";
	}
    // Return the filter-DB key for the specified filter id.
    private Integer getFilterDBKey(String id)
        throws Exception {

        // A null id returns null without a query, and so does an id with no row. Otherwise the
        // fkey of the first row is returned.
        Integer thisReturn = null;
        if (id != null) {
            PreparedStatement st = targetDbConnection.prepareStatement("SELECT fkey FROM filter where id=?");
            st.setString(1, id);
            ResultSet rs = st.executeQuery();

            if (rs.next()) {
                thisReturn = rs.getInt("fkey");
            }

            st.close();

            rs.close();

        }
        return thisReturn;

    }

    // Return the filter that is parent of 'theFilter, if any, otherwise null
    private Filter getParentFilter(Filter theFilter) {
        // Scans every region filter's subfilter ids for an exact string match and returns the
        // first filter that lists theFilter. Returns null for root filters.
        Filters filters = taskRunDescriptor.getRunTime().getRegionConfig().getFilters();
        int n = filters.size();
        Filter flt;
        Iterator subFltIter;
        for (int i = 0; i < n; i++) {
            flt = filters.get(i);
            subFltIter = flt.subFilterIterator();
            while (subFltIter.hasNext()) {
                if (subFltIter.next().toString().compareTo(theFilter.getId()) == 0)
                    return flt;
            }
        }
        return null;
    }


    // Returns the location-DB key for the specified location id.
    private Integer getLocationDBKey(String id)
        throws Exception {

        // Same contract as getFilterDBKey: null for a null id or a missing row, otherwise the lkey
        // column.
        Integer thisReturn = null;
        if (id != null) {
            PreparedStatement st = targetDbConnection.prepareStatement("SELECT lkey FROM location where id=?");
            st.setString(1, id);
            ResultSet rs = st.executeQuery();

            if (rs.next()) {
                thisReturn = rs.getInt("lkey");
            }

            rs.close();
            st.close();
        }
        return thisReturn;
    }


    // Returns the parameter-DB key for the specified parameter id.
    private Integer getParameterDBKey(String id)
        throws Exception {

        // Same contract: null for a null id or a missing row, otherwise the pkey column.
        Integer thisReturn = null;
        if (id != null) {
            PreparedStatement st = targetDbConnection.prepareStatement("SELECT pkey FROM parameter where id=?");
            st.setString(1, id);
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                thisReturn = rs.getInt("pkey");
            }
            st.close();
            rs.close();

        }
        return thisReturn;

 	}

}
