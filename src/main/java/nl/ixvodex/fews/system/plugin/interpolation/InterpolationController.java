/*
 * Runs the interpolation sets of a workflow task: run unmarshals the config file and hands each
 * interpolation set, with the shared basin groups, to executeInterpolationSet. That method
 * resolves the input and output time series sets and validates the set. It reads the input and,
 * when the first action fills series, copies the input into empty output arrays. Each action is
 * then dispatched to a serial interpolator, the closest-distance/polygon interpolator or
 * SpatialInterpolator, all working in place on the same arrays. Finally it writes the output
 * arrays, or the input arrays when no output sets are configured, through the TimeSeriesView
 * created in run.
 */
package nl.ixvodex.fews.system.plugin.interpolation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.BasinGroupComplexType;
import nl.ixvodex.fews.castor.GeoPointComplexType;
import nl.ixvodex.fews.castor.GridDefinitionComplexType;
import nl.ixvodex.fews.castor.InterpolationSetComplexType;
import nl.ixvodex.fews.castor.InterpolationSetComplexTypeChoice2;
import nl.ixvodex.fews.castor.InterpolationSetComplexTypeChoice2Sequence;
import nl.ixvodex.fews.castor.InterpolationSetComplexTypeChoice2SequenceChoice;
import nl.ixvodex.fews.castor.InterpolationSetComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.InterpolationSetsComplexType;
import nl.ixvodex.fews.castor.SerialInterpolationComplexType;
import nl.ixvodex.fews.castor.SpatialInterpolationComplexType;
import nl.ixvodex.fews.castor.types.InterpolationEnumStringType;
import nl.ixvodex.fews.castor.types.SpatialInterpolationOptionEnumStringType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Branches;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.AbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.App;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Controller for interpolations.
 */
public class InterpolationController extends AbstractWorkflowPlugin {
    private static final Logger log = Logger.getLogger(InterpolationController.class);

    /**
     * Compared against the string form of the configured serial interpolation option to pick a
     * SerialInterpolator implementation.
     */
    private static final String LINEAR = "linear";
    private static final String DEFAULTVALUE = "defaultvalue";
    private static final String BLOCK = "block";
    private static final String EXTRAPOLATE = "extrapolate";
    private static final String EXTRAPOLATETOBASE = "extrapolatetobase";

    /**
     * Reused per array in interpolateSerial to hold the parameter name (index 0) and location name
     * (index 1) for debug messages, so it is overwritten on every iteration.
     */
    private String[] args = new String[2];

    /**
     * Created anew at the start of each run and shared by every interpolation set of that run for
     * both reading input and writing results.
     */
    private TimeSeriesView timeSeriesView = null;

    /**
     * Picks one interpolator for the whole list and applies it to each array in place, so serial
     * results end up in whichever arrays the caller passes (output when present, otherwise input).
     */
    private void interpolateSerial(final SerialInterpolationComplexType serialInterpolation, final TimeSeriesArrays timeSeriesArrays) {
        assert serialInterpolation != null;
        assert timeSeriesArrays != null;

        // The option's string form decides the interpolator; the checks below are independent ifs,
        // so at most one of them matches a given string.
        String interpolationType = (serialInterpolation.getSerialInterpolationOption()).toString();

        if (log.isDebugEnabled())
            log.debug("Performing " + interpolationType + " (serial) interpolation for " + timeSeriesArrays);

        SerialInterpolator serialInterpolator = null;
        if (interpolationType.equals(LINEAR)) {
            serialInterpolator = LinearInterpolator.createFromCastor(serialInterpolation);
        }

        if (interpolationType.equals(DEFAULTVALUE)) {
            serialInterpolator = FillDefaultValueInterpolator.createFromCastor(serialInterpolation);
        }

        if (interpolationType.equals(BLOCK)) {
            serialInterpolator = BlockInterpolator.createFromCastor(serialInterpolation);
        }

        if (interpolationType.equals(EXTRAPOLATE)) {
            serialInterpolator = ExtrapolateInterpolator.createFromCastor(serialInterpolation);
        }

        if (interpolationType.equals(EXTRAPOLATETOBASE)) {
            serialInterpolator = ExtrapolateToBaseInterpolator.createFromCastor(serialInterpolation);
        }

        // An option string matching none of the five constants aborts the action with an unchecked
        // exception, which run does not convert into a WorkflowPluginException.
        if (serialInterpolator == null) {
            throw new IllegalStateException("Invalid Interpolation Type" + interpolationType);
        }

        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            final TimeSeriesArray array = timeSeriesArrays.get(i);

            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            // Header fields are captured before the empty check so the parameter and location of
            // the current array are available for logging.
            args[0] = header.getParameter().getName();
            args[1] = header.getLocationName();

            // An empty array is skipped, and the arrays after it in the list are still
            // interpolated.
            if (array.isEmpty()) {
                log.error("Empty TimeSeries - No interpolation  to be performed");
                continue;
            }

            // The interpolator mutates the array itself; the returned flag only controls the debug
            // message and a false result is not treated as an error.
            final boolean interpolationSucess = serialInterpolator.interpolate(array);

            if (interpolationSucess) {
                if (log.isDebugEnabled()) log.debug("Completed " + args[0] + " at " + args[1] + " using linear interpolation");
            }
        }
    }

    /**
     * Thin wrapper that converts any exception from ClosestDistanceInterpolator into an
     * InterpolationException, so run reports it as a WorkflowPluginException. The javaType from
     * getJavaType (0 to 4) is passed as the type selector.
     */
    private void interpolateSpatialClosestDistanceAndPolygon(TimeSeriesArrays seriesInputArrays, TimeSeriesArrays seriesOutputArrays, Geometry overrulingInputGeometry, Geometry overrulingOutputGeometry, int type, String typeName, float minValue, double searchRadius, int supportStationCount, double inverseDistancePower) throws InterpolationException {
        try {
            ClosestDistanceInterpolator.interpolate(seriesInputArrays, overrulingInputGeometry, seriesOutputArrays, overrulingOutputGeometry, type, true, minValue, searchRadius, supportStationCount, inverseDistancePower);
        } catch (Exception e) {
            throw new InterpolationException(e.getMessage(), e);
        }
    }

    /**
     * Builds the spatial options from the castor element, logs any messages they produced at debug
     * level, and delegates to GridCellAverageInterpolator, wrapping every failure in an
     * InterpolationException.
     */
    private void interpolateSpatialGridCellAverage(SpatialInterpolationComplexType spatialInterpolationComplexType, BasinData[] listBasinData, TimeSeriesArrays seriesInputArrays, Branches branches, TimeSeriesArrays seriesOutputArrays, Geometry overrulingOutputGeometry) throws InterpolationException {
        SpatialInterpolationOptions interpolationOptions = SpatialInterpolationOptions.createFromCastor(spatialInterpolationComplexType);

        String[] messages = interpolationOptions.getMessages();
        if (messages != null) {
            for (int i = 0; i < messages.length; i++) {
                String message = messages[i];
                if (log.isDebugEnabled()) log.debug(message);
            }
        }

        try {
            GridCellAverageInterpolator.interpolate(seriesInputArrays, interpolationOptions, listBasinData, seriesOutputArrays, branches);
        } catch (Exception e) {
            throw new InterpolationException(e.getMessage(), e);
        }
    }

    /**
     * Handles every spatial action for which getJavaType returned -1. Series generation creates
     * new series from the input; series filling updates existing series in place.
     */
    private void interpolateSpatialWithFortranDll(final SpatialInterpolationComplexType spatialInterpolationComplexType, BasinData[] listBasinData, TimeSeriesArrays seriesInputArrays, Branches branches, TimeSeriesArrays seriesOutputArrays, Geometry outputGeometry) throws InterpolationException {
        assert seriesInputArrays != null;

        SpatialInterpolationOptions interpolationOptions = SpatialInterpolationOptions.createFromCastor(spatialInterpolationComplexType);
        
        String[] messages = interpolationOptions.getMessages();
        if (messages != null) {
            for (int i = 0; i < messages.length; i++) {
                String message = messages[i];
                if (log.isDebugEnabled()) log.debug(message);
            }
        }

        // Per the error text, type 21 is grid cell averaging, which cannot run without the basin
        // data built from the config's basin groups; executeInterpolationSet only builds that data
        // for the XML-data grid cell averaging option.
        final int interpolationType = interpolationOptions.getInterpolationType();
        if (interpolationType == 21)
            if (listBasinData == null)
                throw new InterpolationException("For Grid Cell Averaging (Interpolation Type 21) basinGroups should be defined.");

        try {
            // Generation reads the inputs and writes into the output arrays using the region's
            // grids, the overruling grid geometry and the basin data. Filling works on a single
            // list: the output arrays when present (they already hold the copied input), otherwise
            // the input arrays directly.
            if (spatialInterpolationComplexType.getInterpolationType() == InterpolationEnumStringType.SERIESGENERATION) {
                SpatialInterpolator.seriesCreation(seriesInputArrays, branches, seriesOutputArrays, interpolationOptions, getRegionConfig().getGrids(), outputGeometry, listBasinData);
            } else {
                if (seriesOutputArrays == null) {
                    SpatialInterpolator.seriesFilling(seriesInputArrays, interpolationOptions);
                } else {
                    SpatialInterpolator.seriesFilling(seriesOutputArrays, interpolationOptions);
                }
            }

            // When the options name a debug file, it is resolved against the application bin
            // directory and its last line is logged.
            String debugFile = interpolationOptions.getDebugFile();
            if (debugFile != null) {
                readInterpolationLogFile(new File (App.getBinDir(), debugFile));
            }
        } catch (Exception e) {
            throw new InterpolationException(e.getMessage(), e);
        }
    }

    /**
     * Copies the values of each input array into the output array at the same index. It relies on
     * validateInterpolationSet having matched set counts and locations, so index i refers to the
     * same series on both sides.
     */
    private void copy(TimeSeriesArrays seriesInputArrays, TimeSeriesArrays seriesOutputArrays) {
        assert seriesInputArrays.size() == seriesOutputArrays.size();

        for (int i = 0, n = seriesInputArrays.size(); i < n; i++) {
            // The local names are the reverse of their sources: the array written to comes from
            // the output list and the array read from comes from the input list.
            final TimeSeriesArray input = seriesOutputArrays.get(i);
            final TimeSeriesArray output = seriesInputArrays.get (i);
            assert input.getType() == output.getType();
            input.putAll (output);
        }
    }

    /**
     * Logs only the final line of the file at debug level; a missing or unreadable file is
     * silently ignored.
     */
    private void readInterpolationLogFile(final File logfile) {

        if ((logfile.exists()) && (logfile.canRead())) {
            StringBuffer buffer = new StringBuffer();
            try {

                BufferedReader fileReader = new BufferedReader(new FileReader(logfile));
                String line  = null;
                String msg = "";

                // Each line overwrites msg, so for a file with lines a, b, c only c reaches the
                // buffer; an empty file yields an empty message.
                while ((line = fileReader.readLine())!=  null) {
                    msg = line;
                }
                buffer.append(msg);

                fileReader.close();
            } catch (Exception ex) {
            }

            // If reading threw, nothing was appended and an empty debug message is logged.
            if (log.isDebugEnabled())
                log.debug(buffer.toString());
        }

    }


    /**
     * Entry point called by the workflow; init must run first because later steps use the config
     * file, region config and task run descriptor it sets up.
     */
    @Override
    public void run(final DataStore dataStore, final TaskRunDescriptor taskRunDescriptor, final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble) throws WorkflowPluginException, DataStoreException {
        super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble);

        timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        // Allows results to be written even for simulated series that belong to a module instance
        // that has already run.
        timeSeriesView.setAllowWriteSimulatedBelongingToAlreadyRunnedModuleInstance(true);

        try {
            // Every interpolation set is parsed from one config file for this task run; a schema
            // validation failure surfaces as a WorkflowPluginException.
            final InterpolationSetsComplexType castor = getConfigFile().unmarshal(InterpolationSetsComplexType.class, taskRunDescriptor);

            // Sets run in config order and each writes its own results before the next starts, so
            // a later set can read what an earlier one wrote. The same basin groups are passed to
            // every set.
            for (int i = 0, n = castor.getInterpolationSetCount(); i < n; i++) {
                executeInterpolationSet(castor.getInterpolationSet(i), castor.getBasinGroup());
            }

        } catch (ValidationException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        } catch (InterpolationException e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }

    /**
     * Enforces two rules before any data is read: a filling first action needs input and output
     * sets that correspond one-to-one by index and location, and only the first action may
     * generate new series.
     */
    private void validateInterpolationSet(final InterpolationSetComplexType castor, final TimeSeriesSets inputTimeSeriesSets, final TimeSeriesSets outputTimeSeriesSets) throws InterpolationException {
        // first element say anything about the output locatons
        final InterpolationSetComplexTypeChoiceItem firstActionChoice = castor.getInterpolationSetComplexTypeChoice(0).getInterpolationSetComplexTypeChoiceItem();
        // Only the first action determines whether the output starts as a copy of the input, so
        // only it is checked here.
        if (isFilling(firstActionChoice)) {
            // both serialInterpolationSet as well as spatialInterpolationSet with type "series filling" will fill
            // the output series, so the locations have to lay down.
            if (outputTimeSeriesSets != null) {
                // For example, three input sets with two output sets are rejected, because copy
                // pairs arrays by position.
                if (inputTimeSeriesSets.size() != outputTimeSeriesSets.size())
                    throw new InterpolationException("Number of input sets should be the same as the number "
                        + "of output sets. When the first action in a interpolation set fill series the input "
                        + "is copied to the output before start");

                for (int i = 0, n = inputTimeSeriesSets.size(); i < n; i++) {
                    final Locations inputLocations = inputTimeSeriesSets.get(i).getLocations();
                    final Locations outputLocations = outputTimeSeriesSets.get(i).getLocations();
                    if (!inputLocations.equals(outputLocations))
                        throw new InterpolationException("Input locations should be the same as the output locations. "
                            + "When the first action in a interpolation set fill series the input is copied to the "
                            + "output before start" + inputLocations + " " + outputLocations);
                }

            }
        }

        // only the first action is allowed to generate series (create new output)
        // all other actions have to store the value at the locations of the first action
        for (int i = 1, n = castor.getInterpolationSetComplexTypeChoiceCount(); i < n; i++) {
            final InterpolationSetComplexTypeChoiceItem actionChoice = castor.getInterpolationSetComplexTypeChoice(i).getInterpolationSetComplexTypeChoiceItem();
            // Every action from the second onward must be serial or spatial series filling; a
            // series-generating action at position 1 or later aborts the whole set.
            if (!isFilling(actionChoice))
                throw new InterpolationException("Only the first interpolation action of a set is allowed to generate series");
        }
    }

    /**
     * Classifies an action as one that modifies existing series rather than creating new ones.
     */
    private boolean isFilling(final InterpolationSetComplexTypeChoiceItem castor) {
        // Serial interpolation always works on existing series, so it always counts as filling.
        if (castor.getSerialInterpolation() != null)
            return true;
        assert castor.getSpatialInterpolation() != null;
        assert castor.getSpatialInterpolation().getInterpolationType() != null;
        // A spatial action fills only with type SERIESFILLING; any other type, such as series
        // generation, counts as creating new output.
        return (castor.getSpatialInterpolation().getInterpolationType() == InterpolationEnumStringType.SERIESFILLING);
    }

    /**
     * Drives one interpolation set. The order matters: validate, read input, create empty output,
     * optionally copy input into output, apply the actions in config order on the same arrays,
     * then write once at the end.
     */
    private void executeInterpolationSet(final InterpolationSetComplexType castor, final BasinGroupComplexType[] castorBasinGroups) throws ValidationException, DataStoreException, InterpolationException {
        final TimeSeriesSets inputTimeSeriesSets = getInputTimeSeriesSets(castor, getRegionConfig());
        final TimeSeriesSets outputTimeSeriesSets = getOutputTimeSeriesSets(castor, getRegionConfig());
        // A grid defined in the output set overrides the output geometry for coverage output and
        // for the spatial path that uses SpatialInterpolator.
        final Geometry overrulingOutputGeometry = getOverrulingGridDefinition(castor);

        // sanity check of the whole interpolation set. After validation sanity checks could be done in subroutines.
        validateInterpolationSet(castor, inputTimeSeriesSets, outputTimeSeriesSets);

        // read the input and store the results in new empty output (null if no output sets are given)
        final TimeSeriesArrays inputTimeSeriesArrays = timeSeriesView.read(inputTimeSeriesSets);
        // Output arrays exist only when output sets are configured; when they are null, every
        // action updates and writes the input arrays instead.
        final TimeSeriesArrays outputTimeSeriesArrays;
        if (outputTimeSeriesSets != null) {
            outputTimeSeriesArrays = timeSeriesView.createEmptyTimeSeriesArrays(outputTimeSeriesSets);
        } else {
            outputTimeSeriesArrays = null;
        }

        final InterpolationSetComplexTypeChoiceItem firstAction = castor.getInterpolationSetComplexTypeChoice(0).getInterpolationSetComplexTypeChoiceItem();
        // Filling actions update series in place, so the input values are first copied into the
        // empty output to give them something to fill.
        if (outputTimeSeriesSets != null && isFilling(firstAction))
            copy(inputTimeSeriesArrays, outputTimeSeriesArrays);

        for (int i = 0, n = castor.getInterpolationSetComplexTypeChoiceCount(); i < n; i++) {
            final InterpolationSetComplexTypeChoiceItem actionChoice = castor.getInterpolationSetComplexTypeChoice(i).getInterpolationSetComplexTypeChoiceItem();
            // Serial actions work on the output when present, otherwise on the input.
            if (actionChoice.getSerialInterpolation() != null) {
                if (outputTimeSeriesArrays == null)
                    interpolateSerial(actionChoice.getSerialInterpolation(), inputTimeSeriesArrays);
                else
                    interpolateSerial(actionChoice.getSerialInterpolation(), outputTimeSeriesArrays);
            } else {
                final SpatialInterpolationComplexType spatialInterpolationComplexType = actionChoice.getSpatialInterpolation();
                assert spatialInterpolationComplexType != null;
                final SpatialInterpolationOptionEnumStringType interpolationOption = spatialInterpolationComplexType.getInterpolationOption();
                // A value from 0 to 4 selects the closest-distance/polygon path below; -1 selects
                // the SpatialInterpolator path.
                final int javaType = getJavaType(spatialInterpolationComplexType);
                final String typeName = interpolationOption.toString();

                if (log.isDebugEnabled())
                    log.debug(typeName + " interpolation started for " + inputTimeSeriesArrays);

                if (javaType != -1) {
                    // Types 2, 3 and 4 (average, sum and input average times output area)
                    // aggregate over areas and therefore need a polygon per output location.
                    boolean polygonsRequired = (javaType == 2 || javaType == 3 || javaType == 4);

                    final Geometry inputGeometry;
                    // Location geometry is taken as valid at the forecast time zero of the task run.
                    final long zeroTime = getTaskRunDescriptor().getTime0();

                    // For coverage input the geometry is left null; for point input it comes from
                    // the input locations at time zero.
                    if (inputTimeSeriesArrays.containsCoverages())
                        inputGeometry = null;
                    else
                        inputGeometry = inputTimeSeriesSets.getLocations().getPointsGeometry(zeroTime);

                    // Coverage output takes the overruling grid, which may be null if no grid
                    // definition is configured.
                    final Geometry outputGeometry;
                    if (outputTimeSeriesArrays.containsCoverages())
                        outputGeometry = overrulingOutputGeometry;
                    else if (polygonsRequired) {
                        final Locations outputLocations = outputTimeSeriesSets.getLocations();
                        // Polygons use the geo datum of the first output location, or WGS 1984
                        // when there are no output locations.
                        outputGeometry = outputLocations.getPolygonsGeometry(outputLocations.isEmpty() ? GeoDatum.WGS_1984 : outputLocations.getFirst().getGeoPoint(zeroTime).getGeoDatum(), zeroTime);
                        // If any output location lacks a polygon, the missing ones are logged at
                        // debug level and only this action is skipped; the loop continues with the
                        // next action and the set is still written.
                        if (!outputTimeSeriesSets.getLocations().isPolygonAvailableForEveryLocation()) {
                            final String missingPolygons = TextUtils.join(outputTimeSeriesSets.getLocations().getPolygonlessLocations(), ";");
                            log.debug("polygons missing for " + missingPolygons);
                            continue;
                        }
                    } else
                        outputGeometry = outputTimeSeriesSets.getLocations().getPointsGeometry(zeroTime);

                    // Unset options fall back to no lower bound, unlimited search radius, inverse
                    // distance power 1.0 and 8 support stations.
                    final float minValue =  spatialInterpolationComplexType.hasMinimumValue()? spatialInterpolationComplexType.getMinimumValue():Float.NEGATIVE_INFINITY;
                    final double searchRadius = spatialInterpolationComplexType.hasSearchRadius() ?
                            spatialInterpolationComplexType.getSearchRadius():Double.POSITIVE_INFINITY;
                    final double inverseDistancePower = (spatialInterpolationComplexType.hasInversDistancePower())?
                            spatialInterpolationComplexType.getInversDistancePower():1.0;
                    final int supportStationCount = (spatialInterpolationComplexType.hasNumberOfStations())?
                            spatialInterpolationComplexType.getNumberOfStations():8;

                    interpolateSpatialClosestDistanceAndPolygon(inputTimeSeriesArrays, outputTimeSeriesArrays, inputGeometry, outputGeometry, javaType, typeName, minValue, searchRadius, supportStationCount, inverseDistancePower);
                } else {
                    // Basin data is built only for grid cell averaging with XML data, and only
                    // when the config has basin groups; otherwise null is passed.
                    BasinData[] basinData = null;
                    if (interpolationOption == SpatialInterpolationOptionEnumStringType.GRIDCELLAVERAGINGUSINGXMLDATA && castorBasinGroups != null) {
                        basinData = new BasinData[castorBasinGroups.length];
                        for (int iBasinGroup = 0; iBasinGroup < castorBasinGroups.length; iBasinGroup++) {
                            basinData[iBasinGroup] = BasinData.createFromCastor(castorBasinGroups[iBasinGroup], getRegionConfig());
                        }
                    }

                    if (log.isDebugEnabled()) log.debug(typeName + " interpolation finished");

                    // Uses the region's branches and the overruling grid geometry rather than the
                    // location-based geometry computed in the other branch.
                    interpolateSpatialWithFortranDll(spatialInterpolationComplexType, basinData, inputTimeSeriesArrays, getRegionConfig().getBranches(), outputTimeSeriesArrays, overrulingOutputGeometry);
                }
            }
        }
        // Results are written once per set after all actions have run, so a failure in any action
        // leaves nothing written for that set.
        if (outputTimeSeriesArrays == null)
            writeTimeSeriesArrays(timeSeriesView, inputTimeSeriesArrays);
        else
            writeTimeSeriesArrays(timeSeriesView, outputTimeSeriesArrays);
    }

    /**
     * Maps a spatial action to the selector used by the closest-distance/polygon interpolator, or
     * -1 when SpatialInterpolator must handle it.
     */
    private int getJavaType(final SpatialInterpolationComplexType spatialInterpolationComplexType) {
        SpatialInterpolationOptionEnumStringType interpolationOption = spatialInterpolationComplexType.getInterpolationOption();

        if (interpolationOption == SpatialInterpolationOptionEnumStringType.CLOSESTDISTANCE) return 0;

        if (interpolationOption == SpatialInterpolationOptionEnumStringType.INVERSEDISTANCE) {
            // Inverse distance uses the closest-distance path only when search criteria is 3 and
            // the type is not series filling; for example, search criteria 2 returns -1.
            if (spatialInterpolationComplexType.getSearchCriteria() != 3) return -1;
            if (spatialInterpolationComplexType.getInterpolationType() == InterpolationEnumStringType.SERIESFILLING) return -1;
            return 1;
        }

        if (interpolationOption == SpatialInterpolationOptionEnumStringType.AVERAGE) {
            return 2;
        } else if (interpolationOption == SpatialInterpolationOptionEnumStringType.SUM) {
            return 3;
        } else if (interpolationOption == SpatialInterpolationOptionEnumStringType.INPUTAVERAGETIMESOUTPUTAREA) {
            return 4;
        }
        // Any other option, such as grid cell averaging, goes to the SpatialInterpolator path.
        return -1;
    }

    /**
     * Input sets come either from a plain list of time series sets or from the input sets in the
     * input/output sequence. The workflow's time step time zone is the default for both.
     */
    public TimeSeriesSets getInputTimeSeriesSets(final InterpolationSetComplexType castor, final RegionConfig regionConfig) throws ValidationException {
        final ArrayList res = new ArrayList(10);
        InterpolationSetComplexTypeChoice2 choice = castor.getInterpolationSetComplexTypeChoice2();
        TimeZone defaultTimeStepTimeZone = getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone();
        // When the plain list is used it takes priority and the sequence is not consulted.
        if (choice.getTimeSeriesSetCount() > 0) {
            for (int i = 0, n = choice.getTimeSeriesSetCount(); i < n; i++) {
                final TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(choice.getTimeSeriesSet(i), regionConfig, defaultTimeStepTimeZone);
                res.add(timeSeriesSet);
            }
            return new TimeSeriesSets(res);
        }

        InterpolationSetComplexTypeChoice2Sequence sequence = choice.getInterpolationSetComplexTypeChoice2Sequence();
        for (int i = 0, n = sequence.getTimeSeriesInputSetCount(); i < n; i++) {
            final TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(sequence.getTimeSeriesInputSet(i), regionConfig, defaultTimeStepTimeZone);
            res.add(timeSeriesSet);
        }
        return new TimeSeriesSets(res);
    }

    /**
     * Returns null when the set has no separate output, so callers interpolate and write the input
     * arrays in place.
     */
    public TimeSeriesSets getOutputTimeSeriesSets(final InterpolationSetComplexType castor, final RegionConfig regionConfig) throws ValidationException {
        final InterpolationSetComplexTypeChoice2 choice = castor.getInterpolationSetComplexTypeChoice2();
        // A plain time series set list means the same sets serve as input and output.
        if (choice.getTimeSeriesSetCount() > 0)
            return null;

        final ArrayList res = new ArrayList(10);
        final InterpolationSetComplexTypeChoice2Sequence sequence= choice.getInterpolationSetComplexTypeChoice2Sequence();
        // A missing sequence or output choice also means in-place operation.
        if (sequence == null)
            return null;
        final InterpolationSetComplexTypeChoice2SequenceChoice cc = sequence.getInterpolationSetComplexTypeChoice2SequenceChoice();
        if (cc == null)
            return null;
        TimeZone defaultTimeStepTimeZone = getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone();

        // The output set, which may carry a grid definition, is added first so it precedes any
        // additional output sets in index order.
        if (cc.getOutputSet() != null) {
            TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(cc.getOutputSet().getTimeSeriesOutputSet(), regionConfig, defaultTimeStepTimeZone);
            res.add(timeSeriesSet);
        }

        for (int i = 0, n = cc.getTimeSeriesOutputSetCount(); i < n; i++) {
            final TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(cc.getTimeSeriesOutputSet(i), regionConfig, defaultTimeStepTimeZone);
            res.add(timeSeriesSet);
        }

        // If neither kind of output set is present, an empty collection is returned rather than
        // null.
        return new TimeSeriesSets(res);
    }

    /**
     * Builds a regular grid from the output set's grid definition, or returns null when any level
     * of the optional structure is absent.
     */
    private Geometry getOverrulingGridDefinition(final InterpolationSetComplexType castor) throws InterpolationException {
        InterpolationSetComplexTypeChoice2Sequence c = castor.getInterpolationSetComplexTypeChoice2().getInterpolationSetComplexTypeChoice2Sequence();
        if (c == null) return null;
        InterpolationSetComplexTypeChoice2SequenceChoice c2 = c.getInterpolationSetComplexTypeChoice2SequenceChoice();
        if (c2 == null) return null;
        if (c2.getOutputSet() == null) return null;

        final GridDefinitionComplexType gridDefinitionComplexType = c2.getOutputSet().getGridDefinition();
        if (gridDefinitionComplexType == null)
            return null;

        // The configured datum name must be known to GeoDatum; otherwise the whole set fails with
        // an InterpolationException.
        final GeoDatum geoDatum = GeoDatum.get(gridDefinitionComplexType.getGeoDatum().toString());
        if (geoDatum == null) {
            throw new InterpolationException("Unknown geo-datum type: " + gridDefinitionComplexType.getGeoDatum());
        }

        final GeoPointComplexType northWest = gridDefinitionComplexType.getUpperLeftCorner();
        final float cellWidth = gridDefinitionComplexType.getCellwidth();
        final float cellHeight = gridDefinitionComplexType.getCellheight();

        // The upper left corner is a cell corner, so the first cell centre is half a cell right
        // and down. For example, corner (100, 500) with width 10 and height 20 gives centre (105,
        // 490).
        final GeoPoint firstCellCenter = geoDatum.createXYZ(northWest.getX() + cellWidth / 2, northWest.getY() - cellHeight / 2, northWest.getZ());
        // Rows and columns come straight from the config and, together with the cell size, fix the
        // extent of the grid.
        return RegularGridGeometry.create(geoDatum, firstCellCenter, cellWidth, cellHeight, gridDefinitionComplexType.getRows(), gridDefinitionComplexType.getColumns());
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
