/*
 * Workflow plugin that computes mass balances over polygons from gridded time series. run
 * unmarshals the module configuration and opens a time series view, then hands each configured
 * slice to one of five compute methods. Every compute method follows the same path: build
 * TimeSeriesSets from the castor elements, read inputs and outputs through the view, check that
 * paired input grids match, then have MassBalanceUtils fill each output series for the polygon of
 * its location and write it back at once. run must come first, because it stores the descriptor,
 * config file and view in fields that all the other methods read instead of taking them as
 * parameters.
 */
package nl.ixvodex.fews.system.plugin.balance;

import java.io.IOException;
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
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.MassBalanceUtils;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Plug in for running Mass Balance.
 */
public class MassBalance implements WorkflowPlugin
{
    private static final Logger log = LogManager.getLogger();

	/**
	 * Created by run for the current task run, module instance and ensemble; every compute method
	 * reads inputs and writes outputs through it, so it is null until run has set it.
	 */
	private TimeSeriesView timeSeriesView = null;
    private boolean interpolate = false;
    /**
     * Set by run; supplies time0 for location and polygon lookups and the context for turning
     * castor elements into TimeSeriesSets.
     */
    private TaskRunDescriptor taskRunDescriptor = null;
    private RegionConfig regionConfig = null;
    /**
     * Config file passed to run; used both to build TimeSeriesSets and to raise configuration
     * errors through its error method.
     */
    private ConfigFile moduleConfigFile = null;

    /**
     * Entry point called by the workflow: sets up the shared fields, unmarshals the MassBalance
     * configuration and dispatches every slice it holds to the matching compute method.
     */
    public void run(DataStore moduleStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstance, Ensemble ensemble, ConfigFile configFile)
            throws Exception
    {
        // The fields are assigned before the null check and before any compute call, because the
        // helper methods read them rather than receiving them as arguments.
        this.taskRunDescriptor = taskRunDescriptor;
        regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
        moduleConfigFile =configFile;

        if (configFile == null)
        {
            throw new WorkflowPluginException("Could not get configuration for " + moduleInstance);
        }
        // Get a castor class from the unmarshaller
        MassBalanceComplexType moduleConfig;
        // The cast relies on the class argument making the unmarshaller return a
        // MassBalanceComplexType.
        moduleConfig = (MassBalanceComplexType) configFile.unmarshal(MassBalanceComplexType.class,taskRunDescriptor);

        // Set up a time series view for the reading
        timeSeriesView = moduleStore.createTimeSeriesView(taskRunDescriptor, moduleInstance, ensemble);

        // Each item may hold any number of each of the five slice kinds, including none.
        MassBalanceComplexTypeItem[] massBalanceComplexTypeItem = moduleConfig.getMassBalanceComplexTypeItem();

        // Now loop over the lists for the different sub blocks and
        // enumerate them and pass then to the calculation methods
        try
        {
            // Within one item all horizontal fluxes are processed first, then horizontal
            // velocities, vertical fluxes, vertical velocities and storage changes; an item with
            // no slices does nothing.
            for (int i = 0; i < massBalanceComplexTypeItem.length; i++)
            {
                Enumeration enumeration = massBalanceComplexTypeItem[i].enumerateHorizontalFlux();
                while (enumeration.hasMoreElements())
                {
                    SliceHorizontalFluxComplexType horizontalFlux = (SliceHorizontalFluxComplexType) enumeration.nextElement();
                    computeHorizontalFlux(horizontalFlux);
                }
                enumeration = massBalanceComplexTypeItem[i].enumerateHorizontalVelocity();
                while (enumeration.hasMoreElements())
                {
                    SliceHorizontalVelocityComplexType horizontalVelocity = (SliceHorizontalVelocityComplexType) enumeration.nextElement();
                    computeHorizontalVelocity(horizontalVelocity);
                }
                enumeration = massBalanceComplexTypeItem[i].enumerateVerticalFlux();
                while (enumeration.hasMoreElements())
                {
                    SliceVerticalFluxComplexType verticalFlux = (SliceVerticalFluxComplexType) enumeration.nextElement();
                    computeVerticalFlux(verticalFlux);
                }
                enumeration = massBalanceComplexTypeItem[i].enumerateVerticalVelocity();
                while (enumeration.hasMoreElements())
                {
                    SliceVerticalVelocityComplexType verticalVelocity = (SliceVerticalVelocityComplexType) enumeration.nextElement();
                    computeVerticalVelocity(verticalVelocity);
                }
                enumeration = massBalanceComplexTypeItem[i].enumerateStorageChange();
                while (enumeration.hasMoreElements())
                {
                    SliceStorageChangeComplexType storageChange = (SliceStorageChangeComplexType) enumeration.nextElement();
                    computeStorageChange(storageChange);
                }
            }
        }
        catch (ValidationException e)
        {
            // Validation and IO failures are wrapped in a WorkflowPluginException that keeps the
            // cause; any other exception from the compute methods passes through unchanged via the
            // throws clause.
            throw new WorkflowPluginException(e.getMessage(),e);
        }
        catch (IOException e)
        {
            throw new WorkflowPluginException(e.getMessage(),e);
        }
    }

    /**
     * Rejects a pair of inputs unless both are coverages with the same number of times, equal
     * times at every index and the same column and row counts; each failure is raised as a
     * configuration error, and the first failing rule decides the message.
     */
    private void checkGridCompatibility(TimeSeriesArray horizontalUFlux, TimeSeriesArray horizontalVFlux) throws Exception
    {
        if (!horizontalUFlux.isCoverage() || !horizontalVFlux.isCoverage())
        {
            throw moduleConfigFile.error("Data sets for mass balance computations should be defined on a grid");
        }

        // Counts are compared before the index loop so that loop never reads past the shorter
        // series; for example, 3 times against 4 fails here without any time being compared.
        if (horizontalUFlux.size() != horizontalVFlux.size())
        {
            throw moduleConfigFile.error("Data sets for mass balance computations should have the same number of times");
        }
        else
        {
            for (int i = 0; i < horizontalUFlux.size(); i++)
            {
                // Times must agree position by position, so the same times in a different order
                // also fail.
                if (horizontalUFlux.getTime(i) != horizontalVFlux.getTime(i))
                {
                    throw moduleConfigFile.error("Data sets for mass balance computations should have the same times");

                }
            }
        }

        // Only column and row counts are compared, so two grids with equal dimensions pass this
        // check.
        if (horizontalUFlux.getHeader().getGeometry().getCols() != horizontalVFlux.getHeader().getGeometry().getCols())
        {
            throw moduleConfigFile.error("Data sets for mass balance computations should be defined on the same grid");
        }
        if (horizontalUFlux.getHeader().getGeometry().getRows() != horizontalVFlux.getHeader().getGeometry().getRows())
        {
            throw moduleConfigFile.error("Data sets for mass balance computations should be defined on the same grid");
        }
    }

    /**
     * Walks the series from index 0 and returns the first coverage that is not null; returns null
     * when the series is empty or holds no coverage at all.
     */
    private Coverage getFirstCoverage(TimeSeriesArray series)
    {
        for (int i = 0; i < series.size(); i++)
        {
            Coverage grid = series.getCoverage(i);
            if (grid != null)
            {
                return grid;
            }
        }
        return null;
    }

    /**
     * Reads the u and v flux grids and the output series, checks the two grids match, then fills
     * and writes one balance series per output location.
     */
    private void computeHorizontalFlux(SliceHorizontalFluxComplexType horizontalFlux)
            throws Exception
    {
        // False marks the inputs as fluxes; computeHorizontalVelocity passes true into the same
        // MassBalanceUtils call, and that flag is the only difference between the two methods.
        boolean velocity = false;
        boolean isStaggeredGrid = horizontalFlux.getStaggeredGrid();
        boolean invertYDirection = horizontalFlux.getInvertedYDirection();

        // All three sets come from the same slice element, so the inputs and outputs of one slice
        // are read together.
        TimeSeriesSet horizontalXDataSet = TimeSeriesSet.createFromCastor(horizontalFlux.getUFluxFieldTimeSeriesSet(), taskRunDescriptor, moduleConfigFile);
        TimeSeriesSet horizontalYDataSet = TimeSeriesSet.createFromCastor(horizontalFlux.getVFluxFieldTimeSeriesSet(), taskRunDescriptor, moduleConfigFile);
        TimeSeriesSet outputDataSet = TimeSeriesSet.createFromCastor(horizontalFlux.getOutputTimeSeriesSet(), taskRunDescriptor, moduleConfigFile);


        // read the data
        TimeSeriesArrays horUSeriess = timeSeriesView.read(horizontalXDataSet);
        TimeSeriesArrays horVSeriess = timeSeriesView.read(horizontalYDataSet);
        TimeSeriesArrays outputSeriess = timeSeriesView.read(outputDataSet);

        // Only the first series of each input set enters the check and the computation, so one u
        // grid and one v grid serve every output location.
        checkGridCompatibility(horUSeriess.get(0), horVSeriess.get(0));

        int outputIndex = 0;
        // One pass per output series: each is filled for the polygon of its own header location
        // and written straight away, so outputs already handled are stored even if a later
        // location has no polygon and the method throws.
        for (int j = 0, outputSeriesesSize = outputSeriess.size(); j < outputSeriesesSize; j++)
        {
            TimeSeriesArray outputSeries = outputSeriess.get(outputIndex);
            FewsTimeSeriesHeader outputHeader = (FewsTimeSeriesHeader) outputSeries.getHeader();

            // Compute the mass balance
            MassBalanceUtils.computeHorizontalFlux(
                    horUSeriess.get(0), horVSeriess.get(0), outputSeries,
                    getPolygonGeometry(outputHeader.getLocation()), velocity,
                    isStaggeredGrid, invertYDirection);

            //Write out the output series to the runtime database
            writeOutput(outputSeries);
            outputIndex++;
        }
    }

    /**
     * Same steps as computeHorizontalFlux, but on the u and v velocity field sets and with
     * velocity set to true.
     */
    private void computeHorizontalVelocity(SliceHorizontalVelocityComplexType horizontalVelocity)
            throws Exception
    {
        boolean velocity = true;
        boolean isStaggeredGrid = horizontalVelocity.getStaggeredGrid();
        boolean invertYDirection = horizontalVelocity.getInvertedYDirection();

        TimeSeriesSet horizontalXDataSet = TimeSeriesSet.createFromCastor(horizontalVelocity.getUVelocityFieldTimeSeriesSet(), taskRunDescriptor, moduleConfigFile);
        TimeSeriesSet horizontalYDataSet = TimeSeriesSet.createFromCastor(horizontalVelocity.getVVelocityFieldTimeSeriesSet(), taskRunDescriptor, moduleConfigFile);
        TimeSeriesSet outputDataSet = TimeSeriesSet.createFromCastor(horizontalVelocity.getOutputTimeSeriesSet(), taskRunDescriptor, moduleConfigFile);

        // read the data
        TimeSeriesArrays horUSeriess = timeSeriesView.read(horizontalXDataSet);
        TimeSeriesArrays horVSeriess = timeSeriesView.read(horizontalYDataSet);
        TimeSeriesArrays outputSeriess = timeSeriesView.read(outputDataSet);

        checkGridCompatibility(horUSeriess.get(0), horVSeriess.get(0));

        int outputIndex = 0;
        for (int j = 0, outputSeriesesSize = outputSeriess.size(); j < outputSeriesesSize; j++)
        {
            TimeSeriesArray outputSeries = outputSeriess.get(outputIndex);

            FewsTimeSeriesHeader outputHeader = (FewsTimeSeriesHeader) outputSeries.getHeader();

            //  Compute the water balance
            MassBalanceUtils.computeHorizontalFlux(
                    horUSeriess.get(0), horVSeriess.get(0), outputSeries,
                    getPolygonGeometry(outputHeader.getLocation()), velocity,
                    isStaggeredGrid, invertYDirection);

            //Write out the output series to the runtime database
            writeOutput(outputSeries);

            outputIndex++;
        }
    }

    /**
     * Computes vertical flux balances either from separate upper and lower face flux grids or from
     * a single net vertical flux grid, depending on which alternative the configuration holds.
     */
    private void computeVerticalFlux(SliceVerticalFluxComplexType verticalFlux)
            throws Exception
    {
        SliceVerticalFluxComplexTypeChoiceSequence verticalFluxComplexTypeChoiceSequence =
                verticalFlux.getSliceVerticalFluxComplexTypeChoice().getSliceVerticalFluxComplexTypeChoiceSequence();
        // False marks the inputs as fluxes, in contrast to computeVerticalVelocity, which passes
        // true to the same MassBalanceUtils methods.
        boolean velocity = false;
        // A non-null choice sequence means upper and lower face sets are configured; otherwise the
        // net vertical flux set is used.
        if (verticalFluxComplexTypeChoiceSequence != null)
        {

            TimeSeriesSet uppVertDataSet = TimeSeriesSet.createFromCastor(verticalFluxComplexTypeChoiceSequence.getUpperFaceFluxFieldTimeSeriesSet(), taskRunDescriptor, moduleConfigFile);
            TimeSeriesSet lowVertDataSet = TimeSeriesSet.createFromCastor(verticalFluxComplexTypeChoiceSequence.getLowerFaceFluxFieldTimeSeriesSet(), taskRunDescriptor, moduleConfigFile);
            TimeSeriesSet vertOutputDataSet = TimeSeriesSet.createFromCastor(verticalFlux.getOutputTimeSeriesSet(), taskRunDescriptor, moduleConfigFile);

            // read the data
            TimeSeriesArrays uppVertFluxSeriess = timeSeriesView.read(uppVertDataSet);
            TimeSeriesArrays lowVertFluxSeriess = timeSeriesView.read(lowVertDataSet);
            TimeSeriesArrays vertOutputSeriess = timeSeriesView.read(vertOutputDataSet);

            if (log.isDebugEnabled())
            {
                log.debug("Determining vertical flux - assuming constant grid - " + dataSetName(uppVertDataSet) + " - " + dataSetName(lowVertDataSet));
            }
            // Only the first upper and first lower series are checked against each other, matching
            // the series later passed to the computation.
            checkGridCompatibility(uppVertFluxSeriess.get(0), lowVertFluxSeriess.get(0));

            int outputIndex = 0;
            for (int j = 0, vertOutputSeriessSize = vertOutputSeriess.size(); j < vertOutputSeriessSize; j++)
            {
                TimeSeriesArray outputSeries = vertOutputSeriess.get(outputIndex);

                FewsTimeSeriesHeader outputHeader = (FewsTimeSeriesHeader) outputSeries.getHeader();

                // Compute the water balance
                MassBalanceUtils.computeVerticalFlux(
                        uppVertFluxSeriess.get(0), lowVertFluxSeriess.get(0), outputSeries,
                        getPolygonGeometry(outputHeader.getLocation()), velocity);

                //Write out the output series to the runtime database
                writeOutput(outputSeries);

                outputIndex++;
            }
        }
        else
        {
            // The net alternative has a single input grid, so no grid compatibility check is made
            // and the single-input MassBalanceUtils.computeVerticalFlux overload is called.
            TimeSeriesSet vertFluxDataSet = TimeSeriesSet.createFromCastor(verticalFlux.getSliceVerticalFluxComplexTypeChoice().getNetVertFluxFieldTimeSeriesSet(), taskRunDescriptor, moduleConfigFile);
            TimeSeriesSet vertOutputDataSet = TimeSeriesSet.createFromCastor(verticalFlux.getOutputTimeSeriesSet(), taskRunDescriptor, moduleConfigFile);

            // read the data
            TimeSeriesArrays vertFluxSeriess = timeSeriesView.read(vertFluxDataSet);
            TimeSeriesArrays vertOutputSeriess = timeSeriesView.read(vertOutputDataSet);

            if (log.isDebugEnabled())
            {
                log.debug("Determining vertical flux - assuming constant grid - " + dataSetName(vertFluxDataSet));
            }
            // As in the two-face branch, each output series is matched to the polygon of its own
            // header location.
            int outputIndex = 0;
            for (int j = 0, vertOutputSeriessSize = vertOutputSeriess.size(); j < vertOutputSeriessSize; j++)
            {
                TimeSeriesArray outputSeries = vertOutputSeriess.get(outputIndex);

                FewsTimeSeriesHeader outputHeader = (FewsTimeSeriesHeader) outputSeries.getHeader();

                // Compute the water balance
                MassBalanceUtils.computeVerticalFlux(
                        vertFluxSeriess.get(0), outputSeries,
                        getPolygonGeometry(outputHeader.getLocation()), velocity);

                //Write out the output series to the runtime database
                writeOutput(outputSeries);

                outputIndex++;
            }
        }
    }

    /**
     * Mirrors computeVerticalFlux on velocity fields, choosing between upper and lower face
     * velocity grids and a net vertical velocity grid, and passing velocity as true.
     */
    private void computeVerticalVelocity(SliceVerticalVelocityComplexType verticalVelocity)
            throws Exception
    {
        SliceVerticalVelocityComplexTypeChoiceSequence verticalVelocityComplexTypeChoiceSequence =
                verticalVelocity.getSliceVerticalVelocityComplexTypeChoice().getSliceVerticalVelocityComplexTypeChoiceSequence();

        boolean velocity = true;
        if (verticalVelocityComplexTypeChoiceSequence != null)
        {
            TimeSeriesSet uppVertDataSet = TimeSeriesSet.createFromCastor(verticalVelocityComplexTypeChoiceSequence.getUpperFaceVelocityFieldTimeSeriesSet(), taskRunDescriptor, moduleConfigFile);
            TimeSeriesSet lowVertDataSet = TimeSeriesSet.createFromCastor(verticalVelocityComplexTypeChoiceSequence.getLowerFaceVelocityFieldTimeSeriesSet(), taskRunDescriptor, moduleConfigFile);
            TimeSeriesSet vertOutputDataSet = TimeSeriesSet.createFromCastor(verticalVelocity.getOutputTimeSeriesSet(), taskRunDescriptor, moduleConfigFile);

            // read the data
            TimeSeriesArrays uppVertVelocitySeriess = timeSeriesView.read(uppVertDataSet);
            TimeSeriesArrays lowVertVelocitySeriess = timeSeriesView.read(lowVertDataSet);
            TimeSeriesArrays vertOutputSeriess = timeSeriesView.read(vertOutputDataSet);

            if (log.isDebugEnabled())
            {
                log.debug("Determining vertical flux - assuming constant grid - " + dataSetName(uppVertDataSet) + " - " + dataSetName(lowVertDataSet));
            }
            // The two face grids must match in times and dimensions before any output is computed.
            checkGridCompatibility(uppVertVelocitySeriess.get(0), lowVertVelocitySeriess.get(0));

            int outputIndex = 0;
            for (int j = 0, vertOutputSeriessSize = vertOutputSeriess.size(); j < vertOutputSeriessSize; j++)
            {
                TimeSeriesArray outputSeries = vertOutputSeriess.get(outputIndex);

                FewsTimeSeriesHeader outputHeader = (FewsTimeSeriesHeader) outputSeries.getHeader();

                // Compute the water balance
                MassBalanceUtils.computeVerticalFlux(
                        uppVertVelocitySeriess.get(0), lowVertVelocitySeriess.get(0), outputSeries,
                        getPolygonGeometry(outputHeader.getLocation()), velocity);

                //Write out the output series to the runtime database
                writeOutput(outputSeries);

                outputIndex++;
            }
        }
        else
        {
            // With only the net velocity grid there is nothing to pair, so the grid check is
            // skipped.
            TimeSeriesSet vertVelocityDataSet = TimeSeriesSet.createFromCastor(verticalVelocity.getSliceVerticalVelocityComplexTypeChoice().getNetVertVelocityFieldTimeSeriesSet(), taskRunDescriptor, moduleConfigFile);
            TimeSeriesSet vertOutputDataSet = TimeSeriesSet.createFromCastor(verticalVelocity.getOutputTimeSeriesSet(), taskRunDescriptor, moduleConfigFile);

            // read the data
            TimeSeriesArrays vertVelocitySeriess = timeSeriesView.read(vertVelocityDataSet);
            TimeSeriesArrays vertOutputSeriess = timeSeriesView.read(vertOutputDataSet);

            if (log.isDebugEnabled())
            {
                log.debug("Determining vertical flux - assuming constant grid - " + dataSetName(vertVelocityDataSet));
            }
            int outputIndex = 0;
            for (int j = 0, vertOutputSeriessSize = vertOutputSeriess.size(); j < vertOutputSeriessSize; j++)
            {
                TimeSeriesArray outputSeries = vertOutputSeriess.get(outputIndex);

                FewsTimeSeriesHeader outputHeader = (FewsTimeSeriesHeader) outputSeries.getHeader();

                // Compute the water balance
                MassBalanceUtils.computeVerticalFlux(
                        vertVelocitySeriess.get(0), outputSeries,
                        getPolygonGeometry(outputHeader.getLocation()), velocity);

                //Write out the output series to the runtime database
                writeOutput(outputSeries);

                outputIndex++;
            }
        }
    }

    /**
     * Computes storage change per output location, either from a water table change grid or from a
     * storage change flux grid, optionally scaled by cell size.
     */
    private void computeStorageChange(SliceStorageChangeComplexType storageChange)
            throws Exception
    {
        // Passed unchanged to whichever MassBalanceUtils storage method is chosen below.
        boolean multiplyWithCellSize = storageChange.getMultiplyByCellSize();
        SliceStorageChangeComplexTypeChoice sliceStorageChangeComplexTypeChoice = storageChange.getSliceStorageChangeComplexTypeChoice();
        TimeSeriesSet storChangeOutputDataSet = TimeSeriesSet.createFromCastor(storageChange.getOutputTimeSeriesSet(), taskRunDescriptor, moduleConfigFile);

        // read the data
        TimeSeriesArrays storChangeOutputSeriess = timeSeriesView.read(storChangeOutputDataSet);

        // A configured water table change set takes precedence; only when it is null is the
        // storage change flux set used.
        if (sliceStorageChangeComplexTypeChoice.getWaterTableChangeTimeSeriesSet() != null)
        {
            TimeSeriesSet storChangeDataSet = TimeSeriesSet.createFromCastor(sliceStorageChangeComplexTypeChoice.getWaterTableChangeTimeSeriesSet(), taskRunDescriptor, moduleConfigFile);

            TimeSeriesArrays storChangeSeriess = timeSeriesView.read(storChangeDataSet);
            if (log.isDebugEnabled())
            {
                log.debug("Determining storage change from water table - assuming constant grid - " + dataSetName(storChangeDataSet));
            }
            // Unlike the flux methods, the polygon comes from the output set's locations at time0,
            // not from each output header, so the l-th location is paired with the l-th output
            // series and the two lists must agree in length and order.
            Locations locations = storChangeOutputDataSet.getLocations(taskRunDescriptor.getTime0());
            int outputIndex = 0;
            for (int l = 0, locationsSize = locations.size(); l < locationsSize; l++)
            {
                Location location = (Location) locations.get(l);
                TimeSeriesArray outputSeries = storChangeOutputSeriess.get(outputIndex);

                // Compute the water balance
                MassBalanceUtils.computeStorageChangeFromWaterTable(
                        storChangeSeriess.get(0), outputSeries,
                        getPolygonGeometry(location), multiplyWithCellSize);

                //Write out the output series to the runtime database
                writeOutput(outputSeries);

                outputIndex++;
            }
        }
        else
        {
            // Fallback branch: the storage change flux field set is read and passed on directly.
            TimeSeriesSet storChangeDataSet = TimeSeriesSet.createFromCastor(sliceStorageChangeComplexTypeChoice.getStorageChangeFluxFieldTimeSeriesSet(), taskRunDescriptor, moduleConfigFile);

            TimeSeriesArrays storChangeSeriess = timeSeriesView.read(storChangeDataSet);
            if (log.isDebugEnabled())
            {
                log.debug("Determining storage change directly - assuming constant grid - " + dataSetName(storChangeDataSet));
            }
            Locations locations = storChangeOutputDataSet.getLocations(taskRunDescriptor.getTime0());
            int outputIndex = 0;
            for (int l = 0, locationsSize = locations.size(); l < locationsSize; l++)
            {
                Location location = (Location) locations.get(l);
                // Same pairing rule as the water table branch: the output index advances together
                // with the location index.
                TimeSeriesArray outputSeries = storChangeOutputSeriess.get(outputIndex);

                // Compute the water balance
                MassBalanceUtils.computeStorageChangeDirectly(
                        storChangeSeriess.get(0), outputSeries,
                        getPolygonGeometry(location), multiplyWithCellSize);

                //Write out the output series to the runtime database
                writeOutput(outputSeries);

                outputIndex++;
            }
        }
    }

    private String dataSetName(TimeSeriesSet CoordDataSet)
    {
        return "dataset: " + CoordDataSet.getParameter() + " @ " + CoordDataSet.getLocations(taskRunDescriptor.getTime0());
    }

    /**
     * Turns a checked DataStoreException into an unchecked RuntimeException with the same message
     * and cause, so the compute loops need no catch of their own.
     */
    private void writeOutput(TimeSeriesArray outputSeries)
    {
        try
        {
            timeSeriesView.write(outputSeries);
        }
        catch (DataStoreException e)
        {
            // write failures are logged and end the run
            log.error("Could not write output series " + outputSeries.getHeader() + ": " + e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Returns the location's polygon at time0; a location without one is a configuration error,
     * since every balance is computed over a polygon.
     */
    private PolygonGeometry getPolygonGeometry(Location location) throws Exception
    {
        PolygonGeometry polygonGeometry = location.getPolygonGeometry(taskRunDescriptor.getTime0());
        if(polygonGeometry != null)
        {
            return polygonGeometry;
        }
        else
        {
            // The location text gets a trailing semicolon and fills the %s in the message; a
            // location printing as A yields "Polygon missing for location A;".
            String locationNames = location + ";";
            throw moduleConfigFile.error("Polygon required for mass balance. " +
                                             "Polygon missing for location %s",
                                         locationNames);
        }
    }
}
