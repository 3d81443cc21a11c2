/*
 * Computes mass-balance time series for polygon locations from gridded fields: horizontal fluxes
 * or velocities, vertical fluxes or velocities, and storage change from a change field or from
 * successive water tables. run reads the module config and creates a time-series view, which it
 * keeps in a field that every slice handler uses to read its inputs and that writeOutput uses to
 * store results. For each slice, the handler builds time-series sets, reads the arrays and, when
 * two fields are combined, checks that their grids match. It then calls a per-polygon compute
 * method once for each output location. Each compute method builds a mask of the cells inside the
 * polygon from the first non-null coverage, sums the masked cells for each time step, puts one
 * value per step that has data, and writes the output once at the end.
 */
package nl.ixvodex.fews.system.plugin.balance;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.MassBalanceComplexType;
import nl.ixvodex.fews.castor.MassBalanceComplexTypeItem;
import nl.ixvodex.fews.castor.SliceHorizontalFluxComplexType;
import nl.ixvodex.fews.castor.SliceHorizontalVelocityComplexType;
import nl.ixvodex.fews.castor.SliceStorageChangeComplexType;
import nl.ixvodex.fews.castor.SliceStorageChangeComplexTypeChoice;
import nl.ixvodex.fews.castor.SliceVerticalFluxComplexType;
import nl.ixvodex.fews.castor.SliceVerticalFluxComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.SliceVerticalVelocityComplexType;
import nl.ixvodex.fews.castor.SliceVerticalVelocityComplexTypeChoiceSequence;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.AbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Runs as a workflow plugin with run as its entry point; the public compute methods also accept
 * arrays and a polygon directly, and the slice handlers reach them through the same overloads.
 */
public class MassBalance extends AbstractWorkflowPlugin implements WorkflowPlugin {

    private static final Logger log = Logger.getLogger(MassBalance.class);

	/**
	 * Null until run creates it; every read in the slice handlers and every write in writeOutput
	 * goes through this one view, so the handlers depend on run having set it first.
	 */
	private TimeSeriesView timeSeriesView  = null;
    private boolean interpolate            = false;

	/**
	 * Calls super.init first; after that, the inherited getRegionConfig and getTaskRunDescriptor
	 * are used by every slice handler.
	 */
	@Override
	public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor,
	                ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble)
			throws WorkflowPluginException, DataStoreException {

		super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble);
		
		// The config file is looked up by module instance among this task run's active module
		// config files; a null result means nothing is active for this module, and the run fails
		// before any data is read.
		ConfigFile moduleConfigFile = taskRunDescriptor.getTaskRunProperties().getActiveConfigFiles().getActiveModuleConfigFiles().get(moduleInstanceDescriptor);

		if (moduleConfigFile == null)
			throw new WorkflowPluginException("Could not get configuration for " + moduleInstanceDescriptor);

		MassBalanceComplexType config = moduleConfigFile.unmarshal(MassBalanceComplexType.class, taskRunDescriptor);

		// A single view per run is shared by all slices, so a later slice reads whatever earlier
		// slices have already written through it.
		timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);

		// Each item can hold any number of slices of each of the five kinds.
		MassBalanceComplexTypeItem[] item = config.getMassBalanceComplexTypeItem();
		
		try {
			// loop through all slices in the config and do necessary computing
            for (int i=0; i<item.length; i++) {
				{
					// Within each item, slices are handled kind by kind: all horizontal flux
					// slices, then horizontal velocity, vertical flux, vertical velocity and
					// storage change. Each slice reads its own inputs and writes its own outputs.
					Enumeration e = item[i].enumerateHorizontalFlux();
					while (e.hasMoreElements()) {
						SliceHorizontalFluxComplexType horizontalSlice = (SliceHorizontalFluxComplexType) e.nextElement();
						computeHorizontalFlux(horizontalSlice);
					}
				}

				{
					Enumeration e = item[i].enumerateHorizontalVelocity();
					while (e.hasMoreElements()) {
						SliceHorizontalVelocityComplexType horizontalSlice = (SliceHorizontalVelocityComplexType) e.nextElement();
						computeHorizontalVelocity(horizontalSlice);
					}
				}

				{
					Enumeration e = item[i].enumerateVerticalFlux();
					while (e.hasMoreElements()) {
						SliceVerticalFluxComplexType verticalSlice = (SliceVerticalFluxComplexType) e.nextElement();
						computeVerticalFlux(verticalSlice);
					}
				}

				{
					Enumeration e = item[i].enumerateVerticalVelocity();
					while (e.hasMoreElements()) {
						SliceVerticalVelocityComplexType verticalSlice = (SliceVerticalVelocityComplexType) e.nextElement();
						computeVerticalVelocity(verticalSlice);
					}
				}

				{
					Enumeration e = item[i].enumerateStorageChange();
					while (e.hasMoreElements()) {
						SliceStorageChangeComplexType storageSlice = (SliceStorageChangeComplexType) e.nextElement();
						computeStorageChange(storageSlice);
					}
				}
			}
		}
		catch (ValidationException e) {
			// A grid mismatch or a location without a polygon stops the whole run, so the
			// remaining slices are not computed.
			throw new WorkflowPluginException(e.getMessage(), e);
		}
		catch (IOException e) {
			// IOException here carries a DataStoreException that writeOutput wrapped during a
			// write.
			throw new WorkflowPluginException(e.getMessage(), e);
		}
	}

	/**
	 * Both arrays must be coverages with the same number of steps, the same time at each index,
	 * and the same column and row counts. Cell size and origin are not compared, so two 10x10
	 * grids with different spacing pass.
	 */
	private void checkGridCompatibility(TimeSeriesArray set1, TimeSeriesArray set2) throws ValidationException {
		if (!set1.isCoverage() || !set2.isCoverage()) {
			throw new ValidationException("Data sets for mass balance computations should be defined on a grid");
		}

		// Comparing sizes first keeps the time loop from indexing past the end of the shorter
		// array.
		if (set1.size() != set2.size()) {
			throw new ValidationException("Data sets for mass balance computations should have the same number of times");
		}

		for (int i = 0; i < set1.size(); i++) {
            if (set1.getTime(i) != set2.getTime(i)) {
				throw new ValidationException("Data sets for mass balance computations should have the same times");
			}
		}

		if (set1.getHeader().getGeometry().getCols() != set2.getHeader().getGeometry().getCols()) {
			throw new ValidationException("Data sets for mass balance computations should be defined on the same grid");
		}

		if (set1.getHeader().getGeometry().getRows() != set2.getHeader().getGeometry().getRows()) {
			throw new ValidationException("Data sets for mass balance computations should be defined on the same grid");
		}
	}

	/**
	 * Returns the first non-null coverage, or null when the array is empty or every step is null.
	 * Callers use it only to size buffers and build the polygon mask, so the grid is treated as
	 * fixed over time.
	 */
	private Coverage getFirstCoverage(TimeSeriesArray array) {
	    for (int i = 0; i < array.size(); i++) {
	        Coverage coverage = array.getCoverage(i);
		    if (coverage != null) return coverage;
	    }

		return null;
	}

	/**
	 * Uses multiply false, so face values are summed without scaling. Only the first array of u
	 * and v is used for every location. out.get(index) relies on the output set's arrays being in
	 * the same order as output.getLocations().
	 */
	private void computeHorizontalFlux(SliceHorizontalFluxComplexType horizontalSlice) throws ValidationException, DataStoreException, IOException {
		boolean multiply  = false;
		boolean staggered = horizontalSlice.getStaggeredGrid();
		boolean yInverted = horizontalSlice.getInvertedYDirection();
		
		TimeSeriesSet uFlux   = TimeSeriesSet.createFromCastor(horizontalSlice.getUFluxFieldTimeSeriesSet(),      getRegionConfig(), getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
		TimeSeriesSet vFlux   = TimeSeriesSet.createFromCastor(horizontalSlice.getVFluxFieldTimeSeriesSet(),      getRegionConfig(), getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
		TimeSeriesSet output  = TimeSeriesSet.createFromCastor(horizontalSlice.getOutputTimeSeriesSet(),          getRegionConfig(), getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
		TimeSeriesArrays u    = timeSeriesView.read(uFlux);
		TimeSeriesArrays v    = timeSeriesView.read(vFlux);
		TimeSeriesArrays out  = timeSeriesView.read(output);

		// Only the first arrays are checked, because those are the only ones the location loop
		// passes on.
		checkGridCompatibility(u.get(0), v.get(0));

		// loop through all locations
		Locations locations = output.getLocations();
		// index advances in step with the locations, which pairs each location with its output
		// array.
		int index = 0;
		for (Location location: locations.toArray()) {
			computeHorizontalFlux(u.get(0), v.get(0), out.get(index), getPolygonGeometry(location), multiply, staggered, yInverted);
			index++;
		}
	}

	/**
	 * Same as the flux handler except that multiply is true, so face differences are scaled by row
	 * height and column width.
	 */
	private void computeHorizontalVelocity(SliceHorizontalVelocityComplexType horizontalSlice) throws ValidationException, DataStoreException, IOException {
		boolean multiply    = true;
		boolean staggered   = horizontalSlice.getStaggeredGrid();
		boolean yInverted   = horizontalSlice.getInvertedYDirection();

    	TimeSeriesSet uVelocity  = TimeSeriesSet.createFromCastor(horizontalSlice.getUVelocityFieldTimeSeriesSet(), getRegionConfig(), getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
		TimeSeriesSet vVelocity  = TimeSeriesSet.createFromCastor(horizontalSlice.getVVelocityFieldTimeSeriesSet(), getRegionConfig(), getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
		TimeSeriesSet output     = TimeSeriesSet.createFromCastor(horizontalSlice.getOutputTimeSeriesSet(),         getRegionConfig(), getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
		TimeSeriesArrays u       = timeSeriesView.read(uVelocity);
		TimeSeriesArrays v       = timeSeriesView.read(vVelocity);
		TimeSeriesArrays out     = timeSeriesView.read(output);

		checkGridCompatibility(u.get(0), v.get(0));

		// loop through all locations
		Locations locations = output.getLocations();
		int index = 0;
		for (Location location: locations.toArray()) {
			computeHorizontalFlux(u.get(0), v.get(0), out.get(index), getPolygonGeometry(location), multiply, staggered, yInverted);
			index++;
		}
	}

	/**
	 * The config choice holds either an upper and a lower face field, when the sequence is
	 * present, or a single net field; multiply is false in both branches.
	 */
	private void computeVerticalFlux(SliceVerticalFluxComplexType verticalSlice) throws ValidationException, DataStoreException, IOException {
		SliceVerticalFluxComplexTypeChoiceSequence seq = verticalSlice.getSliceVerticalFluxComplexTypeChoice().getSliceVerticalFluxComplexTypeChoiceSequence();
		boolean multiply = false;
		if (seq != null) {
			TimeSeriesSet upperFlux = TimeSeriesSet.createFromCastor(seq.getUpperFaceFluxFieldTimeSeriesSet(), getRegionConfig(), getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
			TimeSeriesSet lowerFlux = TimeSeriesSet.createFromCastor(seq.getLowerFaceFluxFieldTimeSeriesSet(), getRegionConfig(), getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
			TimeSeriesSet output    = TimeSeriesSet.createFromCastor(verticalSlice.getOutputTimeSeriesSet(),   getRegionConfig(), getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
			TimeSeriesArrays upper  = timeSeriesView.read(upperFlux);
			TimeSeriesArrays lower  = timeSeriesView.read(lowerFlux);
			TimeSeriesArrays out    = timeSeriesView.read(output);

			if (log.isDebugEnabled()) {
			    log.debug("Determining vertical flux - assuming constant grid - " + dataSetName(upperFlux) + " - " + dataSetName(lowerFlux));
			}
			
			// Only the two-field branch checks grids; the net branch has a single field and
			// nothing to compare it with.
			checkGridCompatibility(upper.get(0), lower.get(0));

			// loop through all locations
			Locations locations = output.getLocations();
			int index = 0;
			for (Location location: locations.toArray()) {
				computeVerticalFlux(upper.get(0), lower.get(0), out.get(index), getPolygonGeometry(location), multiply);
				index++;
			}
		}
		else {
			// The net field goes to the four-argument computeVerticalFlux, which sums it cell by
			// cell exactly as a storage change field is summed.
			TimeSeriesSet nettFlux = TimeSeriesSet.createFromCastor(verticalSlice.getSliceVerticalFluxComplexTypeChoice().getNetVertFluxFieldTimeSeriesSet(), getRegionConfig(), getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
			TimeSeriesSet output   = TimeSeriesSet.createFromCastor(verticalSlice.getOutputTimeSeriesSet(),   getRegionConfig(), getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
			TimeSeriesArrays nett  = timeSeriesView.read(nettFlux);
			TimeSeriesArrays out   = timeSeriesView.read(output);

			if (log.isDebugEnabled()) {
			    log.debug("Determining vertical flux - assuming constant grid - " + dataSetName(nettFlux));
			}

			// loop through all locations
			Locations locations = output.getLocations();
			int index = 0;
			for (Location location: locations.toArray()) {
				computeVerticalFlux(nett.get(0), out.get(index), getPolygonGeometry(location), multiply);
				index++;
			}
		}
	}

	/**
	 * Mirrors computeVerticalFlux with multiply true; in the net branch this means each cell is
	 * multiplied by its own area from the geometry.
	 */
	private void computeVerticalVelocity(SliceVerticalVelocityComplexType verticalSlice) throws ValidationException, DataStoreException, IOException {
		SliceVerticalVelocityComplexTypeChoiceSequence seq = verticalSlice.getSliceVerticalVelocityComplexTypeChoice().getSliceVerticalVelocityComplexTypeChoiceSequence();
		boolean multiply = true;
		if (seq != null) {
			TimeSeriesSet upperVelocity = TimeSeriesSet.createFromCastor(seq.getUpperFaceVelocityFieldTimeSeriesSet(), getRegionConfig(), getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
			TimeSeriesSet lowerVelocity = TimeSeriesSet.createFromCastor(seq.getLowerFaceVelocityFieldTimeSeriesSet(), getRegionConfig(), getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
			TimeSeriesSet output        = TimeSeriesSet.createFromCastor(verticalSlice.getOutputTimeSeriesSet(),       getRegionConfig(), getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
			TimeSeriesArrays upper      = timeSeriesView.read(upperVelocity);
			TimeSeriesArrays lower      = timeSeriesView.read(lowerVelocity);
			TimeSeriesArrays out        = timeSeriesView.read(output);

			if (log.isDebugEnabled()) {
			    log.debug("Determining vertical flux - assuming constant grid - " + dataSetName(upperVelocity) + " - " + dataSetName(lowerVelocity));
			}
			
			checkGridCompatibility(upper.get(0), lower.get(0));

			// loop through all locations
			Locations locations = output.getLocations();
			int index = 0;
			for (Location location: locations.toArray()) {
				computeVerticalFlux(upper.get(0), lower.get(0), out.get(index), getPolygonGeometry(location), multiply);
				index++;
			}
		}
		else {
			TimeSeriesSet nettVelocity = TimeSeriesSet.createFromCastor(verticalSlice.getSliceVerticalVelocityComplexTypeChoice().getNetVertVelocityFieldTimeSeriesSet(), getRegionConfig(), getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
			TimeSeriesSet output       = TimeSeriesSet.createFromCastor(verticalSlice.getOutputTimeSeriesSet(),        getRegionConfig(), getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
			TimeSeriesArrays nett      = timeSeriesView.read(nettVelocity);
			TimeSeriesArrays out       = timeSeriesView.read(output);

			if (log.isDebugEnabled()) {
			    log.debug("Determining vertical flux - assuming constant grid - " + dataSetName(nettVelocity));
			}
			
			Locations locations = output.getLocations();
			int index = 0;
			for (Location location: locations.toArray()) {
				computeVerticalFlux(nett.get(0), out.get(index), getPolygonGeometry(location), multiply);
				index++;
			}
		}
	}

	/**
	 * multiply comes from the config here instead of being fixed. A water table set is used when
	 * present; otherwise the storage change flux field is used.
	 */
	private void computeStorageChange(SliceStorageChangeComplexType storageSlice) throws ValidationException, DataStoreException, IOException {
		boolean multiply = storageSlice.getMultiplyByCellSize();
    	SliceStorageChangeComplexTypeChoice choice = storageSlice.getSliceStorageChangeComplexTypeChoice();

    	TimeSeriesSet output = TimeSeriesSet.createFromCastor(storageSlice.getOutputTimeSeriesSet(), getRegionConfig(), getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
    	TimeSeriesArrays out = timeSeriesView.read(output);

  		// out is read once before the branch, and both branches write into its arrays.
  		if (choice.getWaterTableChangeTimeSeriesSet() != null) {
        	TimeSeriesSet waterTable = TimeSeriesSet.createFromCastor(choice.getWaterTableChangeTimeSeriesSet(), getRegionConfig(), getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
			TimeSeriesArrays table   = timeSeriesView.read(waterTable);

			if (log.isDebugEnabled()) {
			    log.debug("Determining storage change from water table - assuming constant grid - " + dataSetName(waterTable));
			}
			
			// loop through all locations
			Locations locations = output.getLocations();
			int index = 0;
			for (Location location: locations.toArray()) {
				computeStorageChangeFromWaterTable(table.get(0), out.get(index), getPolygonGeometry(location), multiply);
				index++;
			}
		}
		else {
			TimeSeriesSet storageChange = TimeSeriesSet.createFromCastor(choice.getStorageChangeFluxFieldTimeSeriesSet(), getRegionConfig(), getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
			TimeSeriesArrays change     = timeSeriesView.read(storageChange);

			if (log.isDebugEnabled()) {
			    log.debug("Determining storage change directly - assuming constant grid - " + dataSetName(storageChange));
			}
			
			// loop through all locations
			Locations locations = output.getLocations();
			int index = 0;
			for (Location location: locations.toArray()) {
				computeStorageChangeDirectly(change.get(0), out.get(index), getPolygonGeometry(location), multiply);
				index++;
			}
    	}
	}

	/**
	 * Uses only the first polygon of the multi-polygon, with multiply set to true.
	 */
	public void computeStorageChangeDirectly(TimeSeriesArray storageChange, TimeSeriesArray output, PolygonsGeometry polygonsGeometry) throws IOException {
		PolygonGeometry polygonGeometry = getPolygonGeometry(polygonsGeometry);
		computeStorageChangeDirectly(storageChange, output, polygonGeometry, true);
	}


    /**
     * For each step, sums the non-NaN values of the cells inside the polygon, multiplying each by
     * its own area when multiply is set. Example: masked cells 2, NaN and 3, each of area 100,
     * give 500 with multiply and 5 without. Steps with no coverage, or with no non-NaN masked
     * cell, get no value.
     */
    public void computeStorageChangeDirectly(TimeSeriesArray storageChange, TimeSeriesArray output, PolygonGeometry polygonGeometry, boolean multiply) throws IOException {
	    if (polygonGeometry == null) {
		    throw new IllegalArgumentException("polygonGeometry == null");
	    }

	    long[] times = getTimes(storageChange);
	    Coverage coverage = getFirstCoverage(storageChange);
	    if (coverage == null) {
		    log.warn("Empty timeseries: " + dataSetName(storageChange));
		    return;
	    }

	    // The buffer is sized from the first coverage, and every later coverage is read into it,
	    // so each step must have the same cell count.
	    float[] changePerCell = new float[coverage.getGeometry().size()];
	    // The mask is computed once and reused for every step.
	    boolean[] inPoly = cellsInPolygon(coverage, polygonGeometry);
        boolean missing = false;

	    for (int i = 0; i < times.length; i++) {
		    // The variable is reused per step, and the cell areas at the multiply step come from
		    // this step's geometry.
		    coverage = storageChange.getCoverage(i);
            if (coverage == null || coverage == null) {
                if (!missing) log.info("Missing timestep " + new Date(times[i]) + " for determining storage change: " + dataSetName(storageChange));
                continue;
            }
            coverage.read(changePerCell);

		    float totalChange = 0;
		    boolean hasActiveCells = false;

		    for (int cell = 0; cell < changePerCell.length; cell++) {
			    if (inPoly[cell] && !Float.isNaN(changePerCell[cell])) {
			        if (multiply) {
				        totalChange += changePerCell[cell] * coverage.getGeometry().getArea(cell);
				    }
					else {
						totalChange += changePerCell[cell];
					}

					hasActiveCells = true;
			    }
		    }

			// hasActiveCells separates a true zero sum from no data, so a polygon whose cells are
			// all NaN gets no value rather than 0.
			if (hasActiveCells) {
			    output.putValue(times[i], totalChange);
			}
	    }

		// Written once, after every step has been put.
		writeOutput(output);
	}

	/**
	 * A net vertical flux is summed cell by cell like a storage change, so this delegates with
	 * multiply true and the first polygon only.
	 */
	public void computeVerticalFlux(TimeSeriesArray nettFlux, TimeSeriesArray output, PolygonsGeometry polygonsGeometry) throws IOException {
		PolygonGeometry polygonGeometry = getPolygonGeometry(polygonsGeometry);
        computeStorageChangeDirectly(nettFlux, output, polygonGeometry, true);
	}

    /**
     * Same delegation with an explicit multiply; with it set, each cell is scaled by its own area.
     */
    public void computeVerticalFlux(TimeSeriesArray nettFlux, TimeSeriesArray output, PolygonGeometry polygonGeometry, boolean multiply) throws IOException {
	    computeStorageChangeDirectly(nettFlux, output, polygonGeometry, multiply);
	}

	/**
	 * Uses the first polygon only, with multiply set to true.
	 */
	public void computeVerticalFlux(TimeSeriesArray upperFlux, TimeSeriesArray lowerFlux, TimeSeriesArray output, PolygonsGeometry polygonsGeometry) throws IOException {
		PolygonGeometry polygonGeometry = getPolygonGeometry(polygonsGeometry);
		computeVerticalFlux(upperFlux, lowerFlux, output, polygonGeometry, true);
	}

	/**
	 * For each step, adds lower minus upper over the masked cells where both values are non-NaN.
	 * Example: upper 1 and 2, lower 4 and 1 give -1+4-2+1 = 2; with multiply and 10x10 cells the
	 * stored value is 200.
	 */
	public void computeVerticalFlux(TimeSeriesArray upperFlux, TimeSeriesArray lowerFlux, TimeSeriesArray output, PolygonGeometry polygonGeometry, boolean multiply) throws IOException {
	    if (polygonGeometry == null) {
		    throw new IllegalArgumentException("polygonGeometry == null");
		}

		long[] times = getTimes(upperFlux);
	    Coverage uCoverage = getFirstCoverage(upperFlux);
	    if (uCoverage == null) {
		    log.warn("Empty timeseries: " + dataSetName(upperFlux));
		    return;
	    }

	    float[] upperPerCell = new float[uCoverage.getGeometry().size()];
	    float[] lowerPerCell = new float[uCoverage.getGeometry().size()];
	    boolean[] inPoly = cellsInPolygon(uCoverage, polygonGeometry);
	    // One constant area, taken from the first coverage's cell width times cell height, scales
	    // the whole sum, unlike the per-cell areas used in computeStorageChangeDirectly.
	    float cellArea = (float)(uCoverage.getGeometry().getCellWidth() * uCoverage.getGeometry().getCellHeight());
        boolean missing = false;

	    // Times come from upperFlux, and lowerFlux is read at the same index, so both must hold
	    // the same steps in the same order; the slice path checks this beforehand.
	    for (int i = 0; i < times.length; i++) {
		    uCoverage = upperFlux.getCoverage(i);
		    Coverage lCoverage = lowerFlux.getCoverage(i);

            if (uCoverage == null || lCoverage == null) {
                if (!missing) log.info("Missing timestep " + new Date(times[i]) + " for determining vertical flux: " + dataSetName(upperFlux) + " - " + dataSetName(lowerFlux));
                continue;
            }

		    uCoverage.read(upperPerCell);
		    lCoverage.read(lowerPerCell);

		    float nettFlux         = 0.0f;
		    boolean hasActiveCells = false;

		    for (int cell = 0; cell < upperPerCell.length; cell++) {
			    if (inPoly[cell] && !Float.isNaN(upperPerCell[cell]) && !Float.isNaN(lowerPerCell[cell])) {
				    nettFlux -= upperPerCell[cell];
				    nettFlux += lowerPerCell[cell];
				    hasActiveCells = true;
			    }
		    }

			if (hasActiveCells) {
			    if (multiply) output.putValue(times[i], cellArea * nettFlux);
			    else output.putValue(times[i], nettFlux);
			}
	    }

		writeOutput(output);
	}

	/**
	 * Uses the first polygon of the multi-polygon and passes multiply through unchanged.
	 */
	public void computeStorageChangeFromWaterTable(TimeSeriesArray waterTable, TimeSeriesArray output, PolygonsGeometry polygonsGeometry, boolean multiply) throws IOException {
		PolygonGeometry polygonGeometry = getPolygonGeometry(polygonsGeometry);
		computeStorageChangeFromWaterTable(waterTable, output, polygonGeometry, multiply);
	}

	/**
	 * For each present step, sums the masked non-NaN water-table cells and stores the difference
	 * from the previous present step's sum, scaled by the constant cell area when multiply is set.
	 * Example: sums 5, 7, missing, 4 give 0, 2, nothing, -3; with multiply and cell area 25 they
	 * give 0, 50, nothing, -75.
	 */
	public void computeStorageChangeFromWaterTable(TimeSeriesArray waterTable, TimeSeriesArray output, PolygonGeometry polygonGeometry, boolean multiply) throws IOException {
	    if (polygonGeometry == null) {
			throw new IllegalArgumentException("polygonGeometry == null");
		}

		long[] times           = getTimes(waterTable);
		Coverage coverage      = getFirstCoverage(waterTable);
	    if (coverage == null) {
		    log.warn("Empty timeseries: " + dataSetName(waterTable));
		    return;
	    }

		float[] tablePerCell   = new float[coverage.getGeometry().size()];
		boolean[] inPoly       = cellsInPolygon(coverage, polygonGeometry);
		float cellArea         = (float)(coverage.getGeometry().getCellWidth() * coverage.getGeometry().getCellHeight());
		float totalTable       = 0.0f;
		// NaN means no earlier present step yet; after the first present step it stays a number,
		// because NaN cells are never added to the sum.
		float prevTable        = Float.NaN;
        boolean missing        = false;

		for (int i = 0; i < times.length; i++) {
            coverage = waterTable.getCoverage(i);
            if (coverage == null) {
                if (!missing) log.info("Missing timestep " + new Date(times[i]) + " for determining water table change: " + dataSetName(waterTable));
                // Setting the flag limits the info message to the first missing step of this call.
                missing = true;
                continue;
            }
            coverage.read(tablePerCell);

			boolean hasActiveCells = false;
			for (int cell = 0; cell < tablePerCell.length; cell++) {
				if (inPoly[cell] && !Float.isNaN(tablePerCell[cell])) {
					totalTable += tablePerCell[cell];
					hasActiveCells = true;
				}
			}

			float val = 0.0f;
			// The first present step has no predecessor, so it gets 0 when it has active cells.
			if (Float.isNaN(prevTable)) {
				// ignore first timestep
			}
			else {
			    if (multiply)
					val = cellArea * (totalTable - prevTable);
				else
				    val = totalTable - prevTable;
			}

			if (hasActiveCells) {
			    output.putValue(times[i], val);
			}

			// Updated after every present step. A step with no active cells sets prevTable to 0,
			// so the next step's difference is taken against 0.
			prevTable  = totalTable;
			totalTable = 0.0f;
		}

		writeOutput(output);
	}

	/**
	 * Uses the first polygon of the multi-polygon and passes the flags through unchanged.
	 */
	public void computeHorizontalFlux(TimeSeriesArray uFlux, TimeSeriesArray vFlux, TimeSeriesArray output, PolygonsGeometry polygonsGeometry, boolean multiply, boolean staggered, boolean yInverted) throws IOException {
		PolygonGeometry polygonGeometry = getPolygonGeometry(polygonsGeometry);
		computeHorizontalFlux(uFlux, vFlux, output, polygonGeometry, multiply, staggered, yInverted);
	}

	// Sums, per time step, the net horizontal flux over the faces of all cells inside the polygon.
	//
	// In case of non-staggered velocity grid we apply an averaging to locate a velocity on the cell face.
	// In case of staggered velocity grid we ignore averaging since velocity is already on cell face.
	// 
	public void computeHorizontalFlux(TimeSeriesArray uFlux, TimeSeriesArray vFlux, TimeSeriesArray output, PolygonGeometry polygonGeometry, boolean multiply, boolean staggered, boolean yInverted) throws IOException {
		if (polygonGeometry == null) {
			throw new IllegalArgumentException("polygonGeometry == null");
		}

		// Times come from uFlux, and vFlux is read at the same index, so both must hold matching
		// steps.
		long[] times = getTimes(uFlux);
		// yFactor flips the sign of v only in the staggered branch; the non-staggered averaging
		// does not use it.
		float yFactor = 1;
		if (yInverted) {
		    yFactor = -1;
		}
		  
	    Coverage uCoverage = getFirstCoverage(uFlux);
	    if (uCoverage == null) {
		    log.warn("Empty timeseries: " + dataSetName(uFlux));
		    return;
	    }
	    // This geometry, from the first coverage, supplies the row heights and column widths for
	    // every step.
	    Geometry geometry  = uCoverage.getGeometry();
	    float[] uPerCell   = new float[geometry.size()];
	    float[] vPerCell   = new float[geometry.size()];
	    boolean[] inPoly   = cellsInPolygon(uCoverage, polygonGeometry);
	    // Cells are stored row by row, so the row and column are recovered from the linear index
	    // with these counts.
	    int noRows         = geometry.getRows();
	    int noCols         = geometry.getCols();
	    boolean missing    = false;
	              
		for (int i = 0; i < times.length; i++) {
		    uCoverage         = uFlux.getCoverage(i);
		    Coverage vCoverage = vFlux.getCoverage(i);

            if (uCoverage == null || vCoverage == null) {
                if (!missing) log.info("Missing timestep " + new Date(times[i]) + " for determining horizontal flux: " + dataSetName(uFlux) + " - " + dataSetName(vFlux));
                missing = true;
                continue;
            }

		    uCoverage.read(uPerCell);
		    if (staggered) FloatArrayUtils.replaceNaN(uPerCell, 0.0f);  // undefined fluxes on a face count as no flow
		    vCoverage.read(vPerCell);
		    if (staggered) FloatArrayUtils.replaceNaN(vPerCell, 0.0f);
		    // Summed in double and cast to float only when the value is put.
		    double nettFlux = 0;    
			boolean hasActiveCells = false;

			for (int cell = 0; cell < uPerCell.length; cell++) {
				if (inPoly[cell]) {
                    // Example: with noCols 4, cell 9 is row 2, column 1.
                    int row = cell / noCols;
                    int col = cell - row * noCols; 
   				    float uLeft  = uPerCell[cell];
   				    float uRight = uPerCell[cell];
   				    float vUp    = vPerCell[cell]; 
   				    float vDown  = vPerCell[cell];

   				    // Skips a cell whose own u or v is NaN. With a staggered grid this cannot
   				    // happen, since NaN was already replaced with 0.
   				    if (Float.isNaN(uLeft) || Float.isNaN(vUp)) {
   				        continue;
   				    }
   				    
   				    // Each face takes the average of this cell and its neighbour when both are
   				    // non-NaN; at the grid edge, or next to a NaN neighbour, the cell's own value
   				    // is kept. Example: own u 2 and left u 4 give uLeft 3; a NaN on the right
   				    // leaves uRight at 2.
   				    if (!staggered) {
   				    	if (col>0 && !Float.isNaN(uPerCell[cell]) && !Float.isNaN(uPerCell[cell-1]))    { uLeft  = (uPerCell[cell] + uPerCell[cell-1]) / 2;     }
   				   		if (col<(noCols-1) && !Float.isNaN(uPerCell[cell]) && !Float.isNaN(uPerCell[cell+1])) { uRight = (uPerCell[cell] + uPerCell[cell+1]) / 2;     }
   				   		if (row>0 && !Float.isNaN(vPerCell[cell]) && !Float.isNaN(vPerCell[cell-noCols]))   { vUp    = (vPerCell[cell] + vPerCell[cell-noCols]) / 2; }
                            if (row<(noRows-1) && !Float.isNaN(vPerCell[cell]) && !Float.isNaN(vPerCell[cell+noCols]))   { vDown  = (vPerCell[cell] + vPerCell[cell+noCols]) / 2;}
   				    }
   				    else {
   				    	// The cell's own u is its right face and its own v is its lower face; the
   				    	// left face comes from the cell to the left and the upper face from the
   				    	// row above. In the first column or first row these faces are 0. Both v
   				    	// faces are multiplied by yFactor.
   				    	uLeft = 0; vUp = 0;
   				    	if (col>0)   { uLeft = uPerCell[cell-1]; }
                        if (row>0)   { vUp   =  yFactor * vPerCell[cell-noCols]; }
   				    	uRight = 0; vDown = 0;
   				    	uRight = uPerCell[cell];
                        vDown  =  yFactor * vPerCell[cell];
   	   				}
   				    // With multiply, u differences are scaled by the row height and v differences
   				    // by the column width. Example: uLeft 3, uRight 2, vDown 1, vUp 0.5, row
   				    // height 10 and column width 20 give 1*10 + 0.5*20 = 20.
   				    if (multiply) {
   				    	// note on sign of <X>: X > 0 indicates flow INTO the cell
   				    	nettFlux += (uLeft - uRight) * geometry.getRowHeight(row);
   				    	nettFlux += (vDown - vUp)    * geometry.getColumnWidth(col);
   				    }
   				    else {
   				    	nettFlux += (uLeft-uRight) + (vDown - vUp);
   				    }
   				    hasActiveCells = true; // explicitly set this i.c.o equality for instance  0 = 0
   				}
			}

			if (hasActiveCells) {
			    output.putValue(times[i], (float) nettFlux);
			}
	    }

		// Without a view, nothing is written, but the values are still put into output, so this
		// method can be called on arrays without run.
		if (timeSeriesView != null) { writeOutput(output); }
	}

	/**
	 * A cell counts as inside when its weight in the area-sum index map is at least 0.5. Cells
	 * absent from the map stay false, and if a cell appears more than once, its last entry
	 * decides.
	 */
	private boolean[] cellsInPolygon(Coverage coverage, PolygonGeometry polygonGeometry) {
		// The assert runs only when assertions are enabled; every caller rejects a null polygon
		// before reaching here.
		assert(polygonGeometry != null);

		Geometry geo = coverage.getGeometry();
		boolean[] inpoly = new boolean[geo.size()];
		IndexMap map = coverage.getGeometry().getAreaSumIndexMap(polygonGeometry);

		for (int i = 0; i < map.size(); i++) {
			int cell = map.getSrcIndex(i);
			inpoly[cell] = map.getWeight(i) >= 0.5;
		}

		return inpoly;
	}

	private long[] getTimes(TimeSeriesArray array) {
		long[] times = array.toTimesArray();
		return times;
	}
	
	/**
	 * Used only in log messages, naming the parameter and locations of a configured set.
	 */
	private String dataSetName(TimeSeriesSet tset) {
	    return "dataset: " + tset.getParameter() + " @ " + tset.getLocations();
	}

	/**
	 * Same purpose for a loaded array, using its header's parameter and location ids.
	 */
	private String dataSetName(TimeSeriesArray array) {
	    TimeSeriesHeader header = array.getHeader();
	    return "dataset: " + header.getParameterId() + " @ " + header.getLocationId();
	}

	/**
	 * A DataStoreException on write stops the run.
	 */
	private void writeOutput(TimeSeriesArray output) throws IOException {
		try {
			timeSeriesView.write(output);
		}
		catch (DataStoreException e) {
			// Wrapping keeps the compute methods down to IOException while keeping the cause,
			// which run passes on inside a WorkflowPluginException.
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * A location without a polygon raises ValidationException naming that location, and run turns
	 * it into a plugin failure before its output is computed.
	 */
	private PolygonGeometry getPolygonGeometry(Location location) throws ValidationException {
		PolygonGeometry res = location.getPolygonGeometry();
		if (res != null) {
		    return res;
		}

		// No polygon, throwing error
		String missingPolygons = location + ";";
		throw new ValidationException("Polygon required for mass balance. Polygon missing for location " + missingPolygons);
	}

	/**
	 * Only the first polygon of the multi-polygon is used; any further polygons do not count
	 * toward the mask.
	 */
	private PolygonGeometry getPolygonGeometry(PolygonsGeometry polygonsGeometry) {
		return new PolygonGeometry(polygonsGeometry.getPolygon(0));
	}



}
