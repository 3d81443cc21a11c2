/*
 * Runs one workflow step that reads time series, applies a configured chain of serial (along time)
 * and spatial interpolations to them, and writes the result back through a time series view. run
 * unmarshals the interpolation sets and passes each set in config order to
 * executeInterpolationSet. That method resolves the input and output sets and an optional output
 * grid, then validates the set and reads the input. When the first action fills series it copies
 * the input into freshly created outputs, and it then dispatches every action. Serial actions go
 * to a SerialInterpolator chosen by option name, while spatial actions go either to the Java
 * closest-distance/polygon path or to SpatialInterpolator. The shared timeSeriesView field is set
 * in run and must exist before validation or execution touch it.
 */
package nl.ixvodex.fews.system.plugin.interpolation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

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
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.DeprecatedAbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * InterpolationController
 *
 * <p> Handles all kind of interpolation cases: spatial and serial.
 *
 * <p> Spatial interpolation is done using the Fortran routines, except for closest distance, inverse distance,
 * average, sum and input average times output area, which are done in Java.
 *
 */

@Deprecated
public class InterpolationController extends DeprecatedAbstractWorkflowPlugin
{
    private static final Logger log = LogManager.getLogger();

    /**
     * These strings are compared against the toString of the serial interpolation option, so each
     * must match that enum text exactly; any value matching none of them makes interpolateSerial
     * throw IllegalStateException.
     */
    private static final String   LINEAR			    = "linear";
    private static final String   DEFAULTVALUE	        = "defaultvalue";
    private static final String   BLOCK			        = "block";
    private static final String   EXTRAPOLATE	        = "extrapolate";
    private static final String   EXTRAPOLATETOBASE	    = "extrapolatetobase";

    /**
     * Holds the parameter name and location name of the series currently being processed by
     * interpolateSerial; they are only used to build its debug message.
     */
    private String[] args = new String[2];

    /**
     * Assigned at the start of run; validateInterpolationSet reads locations through it and
     * executeInterpolationSet reads, creates and writes arrays through it, so neither works before
     * run has set it.
     */
    private TimeSeriesView timeSeriesView = null;

    /**
     * Builds one interpolator from the option and applies it to each array in list order,
     * modifying the arrays in place; the caller passes output arrays when they exist, otherwise
     * the input arrays.
     */
    private void interpolateSerial(SerialInterpolationComplexType serialInterpolation, TimeSeriesArrays timeSeriesArrays) throws Exception
    {
        assert serialInterpolation != null;
        assert timeSeriesArrays != null;
        String interpolationType = serialInterpolation.getSerialInterpolationOption().toString();
        if (log.isDebugEnabled()) log.debug("Performing " + interpolationType + " (serial) interpolation for " + timeSeriesArrays);
        SerialInterpolator interpolator = null;
        if ( interpolationType.equals(LINEAR) ) interpolator = LinearInterpolator.createFromCastor(serialInterpolation) ;
        if ( interpolationType.equals(DEFAULTVALUE) ) interpolator = FillDefaultValueInterpolator.createFromCastor(serialInterpolation) ;
        if ( interpolationType.equals(BLOCK) ) interpolator = BlockInterpolator.createFromCastor(serialInterpolation) ;
        if ( interpolationType.equals(EXTRAPOLATE) ) interpolator = ExtrapolateInterpolator.createFromCastor(serialInterpolation) ;
        if ( interpolationType.equals(EXTRAPOLATETOBASE) ) interpolator = ExtrapolateToBaseInterpolator.createFromCastor(serialInterpolation) ;
        // The option strings are distinct, so at most one of the ifs above assigns the
        // interpolator; none assigning means the option is unsupported here.
        if ( interpolator == null ) throw new IllegalStateException("Invalid Interpolation Type" + interpolationType);

        int  timeSeriesTotalNum = timeSeriesArrays.size();
        for (int i = 0; i < timeSeriesTotalNum; i++)
        {
            TimeSeriesArray series = timeSeriesArrays.get(i);
            FewsTimeSeriesHeader iHeader = (FewsTimeSeriesHeader)series.getHeader();

            args[0] =iHeader.getParameter().getName();
            args[1] =iHeader.getLocationName();

            // An empty series ends the whole method, so series after it in the list are left
            // untouched rather than skipped individually.
            if ( series.isEmpty() )
            {
                log.error("Empty TimeSeries - No interpolation  to be performed");
                return;
            }

            // The boolean returned only decides whether the completion message is logged; a false
            // result does not stop the loop.
            if ( interpolator.interpolate(series) )
            {
                if ( log.isDebugEnabled() ) log.debug("Completed " +args[0]+" at " +args[1]+ " using " + LINEAR + " interpolation");
            }
        }
    }

    /**
     * userType is the code from getJavaType (0 closest distance, 1 inverse distance, 2 to 4
     * polygon based). Any exception from the interpolator is rethrown as InterpolationException
     * with its message and cause kept.
     */
    private void interpolateSpatialClosestDistanceAndPolygon(TimeSeriesArrays inputArrays, TimeSeriesArrays outputArrays, Geometry inputGeometry, Geometry outputGeometry, int userType, String interpolationTypeString, float minimumValue, double searchRadius,  int numberOfStations, double inverseDistancePower) throws InterpolationException
    {
        try
        {
            ClosestDistanceInterpolator.interpolate(inputArrays, inputGeometry, outputArrays , outputGeometry, userType, true, minimumValue, searchRadius, numberOfStations, inverseDistancePower);
        }
        catch (Exception e)
        {
            throw new InterpolationException(e.getMessage(),e);
        }
    }

    private void interpolateSpatialGridCellAverage(SpatialInterpolationComplexType spatialComplexType, BasinData[] basinData, TimeSeriesArrays inputTimeSeriesArrays, TimeSeriesArrays outputTimeSeriesArrays, Geometry overruleGeometry) throws WorkflowPluginException
    {
        try
        {
            SpatialInterpolationOptions options = SpatialInterpolationOptions.createFromCastor(spatialComplexType);
            String[] mess = options.getMessages();
            if ( mess != null )
            {
                for (int iii =0; iii < mess.length; iii++)
                {
                    String messageString = mess[iii];
                    if (log.isDebugEnabled()) log.debug(messageString);
                }
            }
            GridCellAverageInterpolator.interpolate(inputTimeSeriesArrays, options, basinData, outputTimeSeriesArrays);
        }
        catch ( InterpolationException e)
        {
            throw new WorkflowPluginException(e.getMessage(),e);
        }
    }


    /**
     * Handles every spatial action for which getJavaType returned -1. Option messages are logged
     * at debug level, then generation or filling runs, and finally the last line of an optional
     * debug file is logged.
     */
    private void interpolateSpatialWithFortranDll(SpatialInterpolationComplexType spatialComplexType, BasinData[] basinData, TimeSeriesArrays inputTimeSeriesArrays, TimeSeriesArrays outputTimeSeriesArrays, Geometry overruleGeometry) throws InterpolationException
    {
        assert inputTimeSeriesArrays != null;

        SpatialInterpolationOptions options = SpatialInterpolationOptions.createFromCastor(spatialComplexType);
        String[] mess = options.getMessages();
        if ( mess != null )
        {
            for (int iii =0; iii < mess.length; iii++)
            {
                String messageString = mess[iii];
                if (log.isDebugEnabled()) log.debug(messageString);
            }
        }

        // interpolation type 21 is grid cell averaging
        if ( options.getInterpolationType() == 21 && basinData == null)
        {
            throw new InterpolationException("For Grid Cell Averaging (Interpolation Type 21) basinGroups should be defined.");
        }

        try
        {
            // Generation derives series from inputs using the overruling grid, basin data and the
            // run's time zero; filling works in place on a single array set.
            if (spatialComplexType.getInterpolationType() == InterpolationEnumStringType.SERIESGENERATION)
            {
                SpatialInterpolator.seriesCreation(inputTimeSeriesArrays, outputTimeSeriesArrays, options, overruleGeometry,basinData,getTaskRunDescriptor().getTime0());
            }
            else
            {
                // When outputs exist they already hold the input values if this is the first
                // action (see executeInterpolationSet), so filling the outputs does not lose input
                // data.
                if (outputTimeSeriesArrays == null)
                {
                    SpatialInterpolator.seriesFilling(inputTimeSeriesArrays, options);
                }
                else
                {
                    SpatialInterpolator.seriesFilling(outputTimeSeriesArrays, options);
                }
            }

            String debugFileString = options.getDebugFile();
            if ( debugFileString != null )
            {
                // The debug file name from the options is resolved relative to the system temp
                // directory.
                File logFile = new File(SystemUtils.getTempDir(), debugFileString);
                readInterpolationLogFile(logFile);
            }
        }
        catch (Exception e)
        {
            throw new InterpolationException(e.getMessage(),e);
        }
    }

    /**
     * Pairs arrays by index. That is only meaningful because validateInterpolationSet has already
     * checked that the input and output sets match in count and in locations.
     */
    private void copy(TimeSeriesArrays inputArrays, TimeSeriesArrays outputArrays) {
        assert inputArrays.size() == outputArrays.size();
        int total = inputArrays.size();
        for (int i = 0; i < total; i++) {
            TimeSeriesArray outputArray = outputArrays.get(i);
            TimeSeriesArray inputArray = inputArrays.get(i);
            assert outputArray.getType() == inputArray.getType();
            outputArray.putAll(inputArray);
        }
    }

    // logs only the last line of the log file
    private void readInterpolationLogFile(File logFile)
    {
        // A missing or unreadable debug file is passed over silently, with nothing logged.
        if ( logFile.exists() && logFile.canRead() )
        {
            StringBuffer sb = new StringBuffer();
            try (BufferedReader bReader = new BufferedReader(new FileReader(logFile)))
            {
                String s = "";
                String line;
                // Each line overwrites the previous one, so only the last line survives; an empty
                // file logs an empty string.
                while ( (line = bReader.readLine()) != null )
                {
                    s = line;
                }
                sb.append(s);
                bReader.close();
            }
            catch (Exception ignore)
            {
            }

            if ( log.isDebugEnabled() ) log.debug(sb.toString());
        }
    }

    @Override
    public void run(DataStore datastore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, ConfigFile configFile) throws Exception
    {
        // init must come first, since getConfigFile, getRegionConfig and getTaskRunDescriptor,
        // used below and in the helpers, depend on it.
        super.init(datastore, taskRunDescriptor, moduleInstanceDescriptor, ensemble, configFile);
        timeSeriesView = datastore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        timeSeriesView.setAllowWriteSimulatedBelongingToAlreadyExecutedModuleInstance(true);
        try
        {
            InterpolationSetsComplexType setsComplexType = (InterpolationSetsComplexType)getConfigFile().unmarshal(InterpolationSetsComplexType.class, taskRunDescriptor);
            int total = setsComplexType.getInterpolationSetCount();
            // Sets are executed strictly in configuration order, and each one reads, interpolates
            // and writes before the next starts.
            for (int i = 0; i < total; i++)
            {
                InterpolationSetComplexType interpolationSetComplexType = setsComplexType.getInterpolationSet(i);
                executeInterpolationSet(interpolationSetComplexType, setsComplexType.getBasinGroup());
            }
        }
        catch (ValidationException e)
        {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
        catch ( InterpolationException ie)
        {
            throw new WorkflowPluginException(ie.getMessage(),ie);
        }
    }

    /**
     * Enforces two rules. First, when the first action fills and outputs exist, the input and
     * output sets must match in number and pairwise in locations, because copy pairs them by
     * index. Second, every action after the first must be a filling one. For example, the action
     * chain generation, serial, filling passes, while filling followed by generation is rejected.
     */
    private void validateInterpolationSet( InterpolationSetComplexType interpolationSetComplexType, TimeSeriesSets inputSets, TimeSeriesSets outputSets) throws InterpolationException{
        if (isFilling(interpolationSetComplexType.getInterpolationSetComplexTypeChoice(0).getInterpolationSetComplexTypeChoiceItem()) && outputSets != null) {
            if (inputSets.size() != outputSets.size())
                throw new InterpolationException("Number of input sets should be the same as the number of output sets. When the first action in a " +
                "interpolation set fill series the input is copied to the output before start");
            int total = inputSets.size();
            for (int i = 0; i < total; i++) {
                Locations inputLocations = inputSets.get(i).getLocations(timeSeriesView.getGeometryAndRelationPeriod());
                Locations outputLocations = outputSets.get(i).getLocations(timeSeriesView.getGeometryAndRelationPeriod());
                if (!inputLocations.equals(outputLocations))
                    throw new InterpolationException("Input locations should be the same as the output locations. When the first action in a " +
                    "interpolation set fill series the input is copied to the output before start" + inputLocations + " "  + outputLocations);
            }
        }

        int total = interpolationSetComplexType.getInterpolationSetComplexTypeChoiceCount();
        for (int i = 1; i < total ;i++)
        {
            if (!isFilling( interpolationSetComplexType.getInterpolationSetComplexTypeChoice(i).getInterpolationSetComplexTypeChoiceItem()))
                throw new InterpolationException("Only the first interpolation action of a set is allowed to generate series");
        }
    }

    /**
     * A serial action always counts as filling; a spatial action counts only when its
     * interpolation type is SERIESFILLING, so every other spatial type counts as generating.
     */
    private boolean isFilling(InterpolationSetComplexTypeChoiceItem item) {
        if (item.getSerialInterpolation() != null) return true;
        assert item.getSpatialInterpolation() != null;
        assert item.getSpatialInterpolation().getInterpolationType() != null;
        return  item.getSpatialInterpolation().getInterpolationType() == InterpolationEnumStringType.SERIESFILLING;
    }

    private void executeInterpolationSet( InterpolationSetComplexType interpolationSetComplexType, BasinGroupComplexType[] basinGroups) throws Exception
    {
        // The order of steps matters: validation needs both set lists, and the copy into outputs
        // must happen before any action runs on them.
        TimeSeriesSets inputTimeSeriesSets = getInputTimeSeriesSets( interpolationSetComplexType, getRegionConfig() );
        TimeSeriesSets outputTimeSeriesSets = getOutputTimeSeriesSets( interpolationSetComplexType, getRegionConfig() );
        Geometry overruleGeometry = getOverrulingGridDefinition( interpolationSetComplexType );
        validateInterpolationSet( interpolationSetComplexType, inputTimeSeriesSets, outputTimeSeriesSets);

        TimeSeriesArrays arrays = timeSeriesView.read(inputTimeSeriesSets);
        // Outputs are null when the set uses the plain time series list form; in that case every
        // action reads and writes the input arrays.
        TimeSeriesArrays outputArrays = outputTimeSeriesSets != null? timeSeriesView.createEmptyTimeSeriesArrays(outputTimeSeriesSets) : null;

        InterpolationSetComplexTypeChoiceItem item0 =  interpolationSetComplexType.getInterpolationSetComplexTypeChoice(0).getInterpolationSetComplexTypeChoiceItem();
        // Seeds the outputs with input values so that a leading filling action has data to fill; a
        // leading generating action starts from empty outputs.
        if (outputTimeSeriesSets != null && isFilling(item0)) {
            copy(arrays, outputArrays);
        }
        int total = interpolationSetComplexType.getInterpolationSetComplexTypeChoiceCount();
        for (int i = 0; i < total; i++)
        {
            InterpolationSetComplexTypeChoiceItem item =  interpolationSetComplexType.getInterpolationSetComplexTypeChoice(i).getInterpolationSetComplexTypeChoiceItem();
            if ( item.getSerialInterpolation() != null )
            {
                if (outputArrays == null) {
                    interpolateSerial(item.getSerialInterpolation(), arrays);
                } else {
                    interpolateSerial(item.getSerialInterpolation(), outputArrays);
                }
            }
            else
            {
                SpatialInterpolationComplexType spatialComplexType = item.getSpatialInterpolation();
                assert spatialComplexType != null;
                SpatialInterpolationOptionEnumStringType option = spatialComplexType.getInterpolationOption();
                // -1 sends the action to SpatialInterpolator; 0 to 4 select the Java
                // closest-distance or polygon path.
                int javatype = getJavaType(spatialComplexType);
                String typeString = option.toString();
                if ( log.isDebugEnabled() ) log.debug(typeString + " interpolation started for " + arrays);
                long zeroTime = getTaskRunDescriptor().getTime0();

                if ( javatype != -1 )
                {
                    boolean polygons = javatype == 2 || javatype == 3 || javatype == 4; // todo: move to SpatialInterpolationOptions constants
                    Geometry inputGeometry, outputGeometry;
                    // The target is where results go: outputs when defined, otherwise the inputs,
                    // which are then overwritten in place.
                    TimeSeriesArrays targetArrays = outputArrays == null ? arrays : outputArrays;
                    TimeSeriesSets targetSets = outputTimeSeriesSets == null ? inputTimeSeriesSets : outputTimeSeriesSets;
                    // A point geometry is only built from set locations for non-grid input; for
                    // coverage input a null geometry is passed.
                    if (arrays.containsCoverages()) {
                        inputGeometry = null;
                    } else {
                        inputGeometry = inputTimeSeriesSets.getLocations(zeroTime).getPointsGeometry(zeroTime);
                    }
                    if (targetArrays.containsCoverages()) {
                        // Coverage outputs take the grid from the output set's grid definition,
                        // which is null when none is configured.
                        outputGeometry = overruleGeometry;
                    } else if (polygons) {
                        Locations locations = targetSets.getLocations(zeroTime);
                        // The datum of the first location at time zero is used for all polygons,
                        // with WGS 1984 as the fallback when there are no locations.
                        GeoDatum gd = locations.isEmpty() ? GeoDatum.WGS_1984 : locations.getFirst().getGeoPoint(zeroTime).getGeoDatum();
                        if (!locations.isPolygonAvailableForEveryLocation()) {
                            String locs =  TextUtils.join(locations.getPolygonlessLocations(),  ";");
                            log.error( "polygons missing for " + locs );
                            // A missing polygon skips only this action after logging the
                            // locations; later actions and the final write still run.
                            continue;
                        }
                        outputGeometry = locations.getPolygonsGeometry(gd, zeroTime);
                    } else {
                        outputGeometry = targetSets.getLocations(zeroTime).getPointsGeometry( zeroTime );
                    }

                    // Unset options fall back to no lower bound, an unlimited search radius, a
                    // power of 1 and 8 stations.
                    float minimumValue = spatialComplexType.hasMinimumValue() ? spatialComplexType.getMinimumValue() : Float.NEGATIVE_INFINITY;
                    double searchRadius = spatialComplexType.hasSearchRadius() ? spatialComplexType.getSearchRadius() : Double.POSITIVE_INFINITY;
                    double inverseDistancePower = spatialComplexType.hasInversDistancePower() ?  spatialComplexType.getInversDistancePower() : 1.0d;
                    interpolateSpatialClosestDistanceAndPolygon(arrays, targetArrays, inputGeometry, outputGeometry, javatype, typeString, minimumValue, searchRadius, spatialComplexType.hasNumberOfStations() ?  spatialComplexType.getNumberOfStations() : 8 , inverseDistancePower);
                }
                else
                {
                    BasinData[] basinData = null;
                    // Basin data is built only for the grid cell averaging XML option, one entry
                    // per configured basin group and evaluated at time zero; for other options it
                    // stays null.
                    if ( option == SpatialInterpolationOptionEnumStringType.GRIDCELLAVERAGINGUSINGXMLDATA && basinGroups != null )
                    {
                        basinData = new BasinData[basinGroups.length];
                        for (int iii = 0; iii < basinGroups.length; iii++) {
                            basinData[iii] = BasinData.createFromCastor(basinGroups[iii], getRegionConfig() , zeroTime);
                        }
                    }
                    if ( log.isDebugEnabled() ) log.debug(typeString + " interpolation finished");
                    interpolateSpatialWithFortranDll(spatialComplexType, basinData, arrays, outputArrays, overruleGeometry);
                }
            }
        }
        // Writes once, after all actions have run; arrays modified by an action that was skipped
        // or failed part way are written as they stand.
        if (outputArrays == null) {
            writeTimeSeriesArrays(timeSeriesView, arrays);
        } else {
            writeTimeSeriesArrays(timeSeriesView, outputArrays);
        }
    }

    /**
     * Maps the spatial option to a Java path code. CLOSESTDISTANCE gives 0, AVERAGE 2, SUM 3 and
     * INPUTAVERAGETIMESOUTPUTAREA 4. INVERSEDISTANCE gives 1 only when searchCriteria is 3 and the
     * type is not series filling. For example, inverse distance with searchCriteria 2 gives -1,
     * and so does every other option.
     */
    private int getJavaType(SpatialInterpolationComplexType spatialComplexType)
    {
        SpatialInterpolationOptionEnumStringType option = spatialComplexType.getInterpolationOption();
        if ( option == SpatialInterpolationOptionEnumStringType.CLOSESTDISTANCE ) {
            return 0;
        }
        else if ( option == SpatialInterpolationOptionEnumStringType.INVERSEDISTANCE ) {
            if (spatialComplexType.getSearchCriteria() != 3){
                return -1;
            }
            if (spatialComplexType.getInterpolationType() == InterpolationEnumStringType.SERIESFILLING) return -1;
            return 1;
        }
        else if ( option == SpatialInterpolationOptionEnumStringType.AVERAGE ) {
            return 2;
        }
        else if ( option == SpatialInterpolationOptionEnumStringType.SUM ) {
            return 3;
        }
        else if ( option == SpatialInterpolationOptionEnumStringType.INPUTAVERAGETIMESOUTPUTAREA ) {
            return 4;
        }
        return -1;
    }

    /**
     * Inputs come either from the plain time series list of the config, or, when that list is
     * empty, from the input sets of the sequence form.
     */
    public TimeSeriesSets getInputTimeSeriesSets(InterpolationSetComplexType interpolationSetComplexType, RegionConfig regionConfig) throws Exception
    {

        ArrayList<TimeSeriesSet> timeSeriesSets = null;
        timeSeriesSets = new ArrayList<TimeSeriesSet>(10);

        InterpolationSetComplexTypeChoice2 choice2 = interpolationSetComplexType.getInterpolationSetComplexTypeChoice2();
        if ( choice2.getTimeSeriesSetCount() > 0 )
        {
            // not using & solving input - output pairs;
            int total = choice2.getTimeSeriesSetCount();
            for (int i = 0; i < total; i++)
            {
                TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(choice2.getTimeSeriesSet(i), getTaskRunDescriptor(), ConfigFile.NONE );
                timeSeriesSets.add( timeSeriesSet);

            }
            return new TimeSeriesSets(timeSeriesSets);
        }

        InterpolationSetComplexTypeChoice2Sequence sequence = choice2.getInterpolationSetComplexTypeChoice2Sequence();
        int total = sequence.getTimeSeriesInputSetCount();
        for (int i = 0; i < total; i++)
        {
            TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(sequence.getTimeSeriesInputSet(i), getTaskRunDescriptor(), ConfigFile.NONE );
            timeSeriesSets.add( timeSeriesSet);

        }
        return new TimeSeriesSets(timeSeriesSets);

    }

    /**
     * Returns null for the plain list form or when the sequence or its choice is absent. Otherwise
     * it returns the optional single output set first, followed by the listed output sets, and the
     * result may be empty.
     */
    public TimeSeriesSets getOutputTimeSeriesSets(InterpolationSetComplexType interpolationSetComplexType, RegionConfig regionConfig ) throws Exception
    {

        ArrayList<TimeSeriesSet> timeSeriesSets = null;


        InterpolationSetComplexTypeChoice2 choice2 = interpolationSetComplexType.getInterpolationSetComplexTypeChoice2();
        if ( choice2.getTimeSeriesSetCount() > 0 )
        {
            // not using & solving input - output pairs;
            return null;
        }

        timeSeriesSets = new ArrayList<TimeSeriesSet>(10);
        InterpolationSetComplexTypeChoice2Sequence sequence2 = choice2.getInterpolationSetComplexTypeChoice2Sequence();
        if ( sequence2 == null ) return null;

        InterpolationSetComplexTypeChoice2SequenceChoice sequenceChoice = sequence2.getInterpolationSetComplexTypeChoice2SequenceChoice();
        if ( sequenceChoice == null ) return null;



        if ( sequenceChoice.getOutputSet() != null )
        {
            TimeSeriesSet outputTimeSeriesSet = TimeSeriesSet.createFromCastor(sequenceChoice.getOutputSet().getTimeSeriesOutputSet(), getTaskRunDescriptor(), ConfigFile.NONE);
            timeSeriesSets.add(outputTimeSeriesSet);
        }

        int total = sequenceChoice.getTimeSeriesOutputSetCount();
        for (int i = 0; i < total; i++)
        {
            TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(sequenceChoice.getTimeSeriesOutputSet(i), getTaskRunDescriptor(), ConfigFile.NONE );
            timeSeriesSets.add( timeSeriesSet);

        }
        return new TimeSeriesSets(timeSeriesSets);

    }

    //zet de grid definition om in een geometry
    private Geometry getOverrulingGridDefinition( InterpolationSetComplexType interpolationSetComplexType ) throws InterpolationException
    {
        // check eerst of er iets is gevraagd
        InterpolationSetComplexTypeChoice2Sequence sequences = interpolationSetComplexType.getInterpolationSetComplexTypeChoice2().getInterpolationSetComplexTypeChoice2Sequence();
        if ( sequences == null ) return null;

        InterpolationSetComplexTypeChoice2SequenceChoice sequencesChoice  = sequences.getInterpolationSetComplexTypeChoice2SequenceChoice();
        if ( sequencesChoice == null ) return null;

        if ( sequencesChoice.getOutputSet() == null ) return null;

        GridDefinitionComplexType gridDefinition = sequencesChoice.getOutputSet().getGridDefinition();
        if ( gridDefinition == null ) return null;

        // An unrecognised datum name is reported as an error rather than giving a grid with no
        // datum.
        GeoDatum geoDatum = GeoDatum.get(gridDefinition.getGeoDatum());
        if ( geoDatum == null ) throw new InterpolationException("Unknown geo-datum type: " + gridDefinition.getGeoDatum());

        GeoPointComplexType upperLeftCorner = gridDefinition.getUpperLeftCorner();

        float cellWidth = gridDefinition.getCellwidth();
        float cellHeight = gridDefinition.getCellheight();
        // The configured corner is the outer corner of the top-left cell, and the grid is anchored
        // on that cell's centre, half a cell right and half a cell down. For example, a corner at
        // (0, 100) with width 10 and height 20 gives (5, 90).
        float x = upperLeftCorner.getX() + ( cellWidth / 2 );
        float y = upperLeftCorner.getY() - ( cellHeight / 2 );
        float z = upperLeftCorner.getZ();
        Geometry rg = RegularGridGeometry.create(geoDatum, geoDatum.createXYZ(x,y,z), cellWidth, cellHeight, gridDefinition.getRows(), gridDefinition.getColumns());

        return rg;
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
