package nl.ixvodex.fews.system.plugin.transformation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.ixvodex.fews.castor.CoefficientComplexType;
import nl.ixvodex.fews.castor.HydroMeteoFunctionComplexType;
import nl.ixvodex.fews.castor.SegmentComplexType;
import nl.ixvodex.fews.castor.SegmentsComplexType;
import nl.ixvodex.fews.castor.TableComplexType;
import nl.ixvodex.fews.castor.TableDataComplexType;
import nl.ixvodex.fews.castor.types.CoefficientTypeEnumStringType;
import nl.ixvodex.fews.castor.types.HydroMeteoFunctionEnumStringType;
import nl.ixvodex.fews.castor.types.PredefinedVariableEnumStringType;
import nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationList;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RatingCurve;
import nl.ixvodex.fews.system.data.config.region.RatingCurves;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.Transformation;
import nl.ixvodex.fews.system.data.config.region.Transformations;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.lookup.LookupMatrix;
import nl.ixvodex.fews.system.plugin.lookup.LookupUtils;
import nl.ixvodex.fews.system.plugin.transformation.functions.CrumpWeir;
import nl.ixvodex.fews.system.plugin.transformation.functions.FlatVWeir;
import nl.ixvodex.fews.system.plugin.transformation.functions.PenmanEvaporationUKNorthEastRegion;
import nl.ixvodex.fews.util.TimeSpan;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StatisticFunction;
import nl.ixvodex.util.StatisticFunctions;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.nfunk.jep.JEP;

/**
 * HydroMeteo Function, based on FEWS' specific functions (Persistence, Moving Average Persistence, etc..)
 * and others (Penman Evaporation, etc..)
 */
public class HydroMeteoTransformator extends Transformator {
    private final static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(HydroMeteoTransformator.class);
    private static final String emptyString = "";
    /**
     * Function-type keys taken from the configuration enum's string form. Most dispatch in the
     * private transform compares them with equalsIgnoreCase, but MERGESYNOPTIC and TIPPINGBUCKET
     * are compared with equals.
     */
    private static final String SIMPLERATINGCURVE = HydroMeteoFunctionEnumStringType.SIMPLERATINGCURVE.toString();
    private static final String PENMANNORTHEAST = HydroMeteoFunctionEnumStringType.PENMANNORTHEAST.toString();
    private static final String QHRELATIONTABLE = HydroMeteoFunctionEnumStringType.QHRELATIONTABLE.toString();
    /**
     * These two types are not in the configuration enum. createFromCastor renames
     * SIMPLERATINGCURVE to QHRATINGCURVEEQUATION and QHRELATIONTABLE to QHRATINGCURVETABLE when a
     * rating curve is in use, so transform can route those segments to the RatingCurve calculators
     * instead of the expression or lookup-table ones.
     */
    private static final String QHRATINGCURVETABLE = "QHRATINGCURVETABLE";
    private static final String QHRATINGCURVEEQUATION = "QHRATINGCURVEEQUATION";
    private static final String TRANSFORMATION = HydroMeteoFunctionEnumStringType.TRANSFORMATION.toString();
    private static final String THAMESFLATVWEIR = HydroMeteoFunctionEnumStringType.FLATVWEIR.toString();
    private static final String THAMESCRUMPWEIR = HydroMeteoFunctionEnumStringType.CRUMPWEIR.toString();
    private static final String RAINFALLEVENT = HydroMeteoFunctionEnumStringType.RAINFALLEVENT.toString();
    private static final String MERGESYNOPTIC = HydroMeteoFunctionEnumStringType.MERGESYNOPTIC.toString();
    private static final String TIPPINGBUCKET = HydroMeteoFunctionEnumStringType.TIPPINGBUCKET.toString();
    private static final String MOVINGAVERAGE = HydroMeteoFunctionEnumStringType.MOVINGAVERAGE.toString();
    private static final String MOVINGMAXIMUM = HydroMeteoFunctionEnumStringType.MOVINGMAXIMUM.toString();
    private static final String MOVINGMINIMUM = HydroMeteoFunctionEnumStringType.MOVINGMINIMUM.toString();
    private static final String BLOCKAVERAGE = HydroMeteoFunctionEnumStringType.BLOCKAVERAGE.toString();
    private static final String BLOCKMAXIMUM = HydroMeteoFunctionEnumStringType.BLOCKMAXIMUM.toString();
    private static final String BLOCKMINIMUM = HydroMeteoFunctionEnumStringType.BLOCKMINIMUM.toString();
    private static final String PERSISTENCE = HydroMeteoFunctionEnumStringType.PERSISTENCE.toString();
    private static final String PERSISTENCETREND = HydroMeteoFunctionEnumStringType.PERSISTENCETREND.toString();
    private static final String ORIGINALANDPERSISTENCE = HydroMeteoFunctionEnumStringType.ORIGINALANDPERSISTENCE.toString();
    private static final String MOVINGAVERAGEANDPERSISTENCE = HydroMeteoFunctionEnumStringType.MOVINGAVERAGEANDPERSISTENCE.toString();
    private static final String ACCUMULATION = HydroMeteoFunctionEnumStringType.ACCUMULATION.toString();
    private static final String RUNNINGMEANTREND = HydroMeteoFunctionEnumStringType.RUNNINGMEANTREND.toString();
    /**
     * Fixed input variable ids. The weir and Penman calculators look up their input series in
     * seriesIn under exactly these keys, so the configured input variables must carry these ids.
     */
    private static final String HEADLEVEL = PredefinedVariableEnumStringType.HEADLEVEL.toString();
    private static final String TAILLEVEL = PredefinedVariableEnumStringType.TAILLEVEL.toString();
    private static final String PRESSURE = PredefinedVariableEnumStringType.PRESSURE.toString();
    private static final String DRYBULBTEMP = PredefinedVariableEnumStringType.DRYBULBTEMP.toString();
    private static final String WETBULBTEMP = PredefinedVariableEnumStringType.WETBULBTEMP.toString();
    private static final String NETSOLARRADIATION = PredefinedVariableEnumStringType.NETSOLARRADIATION.toString();
    private static final String WINDRUN = PredefinedVariableEnumStringType.WINDRUN.toString();
    private static final String ANYTYPE = PredefinedVariableEnumStringType.ANY.toString();
    private static final String LEVEL = "level";
    private static final String FLOW = "flow";

    /**
     * Coefficient-type keys. getCoefficients stores every typed coefficient under its type string
     * rather than its own id, and the weir calculators read the values back from the segment's
     * coefficient map under the same strings.
     */
    private static final String PUPVALUE = CoefficientTypeEnumStringType.PUP.toString();
    private static final String WIDTH = CoefficientTypeEnumStringType.WIDTH.toString();
    private static final String CSLOPE = CoefficientTypeEnumStringType.CSLOPE.toString();
    private static final String SSLOPE = CoefficientTypeEnumStringType.SSLOPE.toString();
    private static final String CALCTYPE = CoefficientTypeEnumStringType.CALCULATIONTYPE.toString();
    private static final String A1 = CoefficientTypeEnumStringType.A1.toString();
    private static final String A2 = CoefficientTypeEnumStringType.A2.toString();
    private static final String A3 = CoefficientTypeEnumStringType.A3.toString();
    private static final String B1 = CoefficientTypeEnumStringType.B1.toString();
    private static final String B2 = CoefficientTypeEnumStringType.B2.toString();
    private static final String B3 = CoefficientTypeEnumStringType.B3.toString();
    private static final String PDNVALUE = CoefficientTypeEnumStringType.PDN.toString();
    private static final String BUP = CoefficientTypeEnumStringType.BUP.toString();
    private static final String BDN = CoefficientTypeEnumStringType.BDN.toString();
    //For CrumpWeir
    private static final String NCRESTS = CoefficientTypeEnumStringType.NCRESTS.toString();
    /**
     * Coefficients read only by calculateCrumpWeirFlow, each with a default used when the key is
     * absent from the map.
     */
    private static final String DISCHARGECOEFF = CoefficientTypeEnumStringType.DISCHARGECOEFFICIENT.toString();
    private static final String ENERGYHEADCORRECTION = CoefficientTypeEnumStringType.ENERGYHEADCORRECTION.toString();
    private static final String CRUMPTYPE = CoefficientTypeEnumStringType.CRUMPTYPE.toString();
    private static final String DECAYVALUE = CoefficientTypeEnumStringType.DECAYVALUE.toString();
    /**
     * INPUTVARIABLE-typed coefficients are stored under their own coefficient id like untyped
     * ones, see getCoefficients. DECAYVALUE is the key that constructPersistence fills and the
     * private transform reads as the persistence decay fraction.
     */
    private static final String INPUTVARIABLE = CoefficientTypeEnumStringType.INPUTVARIABLE.toString();
    /**
     * Internal keys that constructRainfallEvent writes into the coefficient map. Unlike the other
     * entries, their values are two Strings and a Boolean, and writeRainfallEventResults and
     * calculateRainfallEvent cast them back to those types.
     */
    private static final String RAINFALLEVENTPARAMETER = "RAINFALLEVENTPARAMETER";
    private static final String RAINFALLEVENTTIME = "RAINFALLEVENTTIME";
    private static final String SINGLERAINFALLEVENT = "SINGLERAINFALLEVENT";
    
    /**
     * Window taken from the configuration. It is shared by the moving, block, accumulation,
     * persistence, trend and rainfall-event functions, and stays null when the configuration gives
     * none.
     */
    private TimeSpan window = null; //moving average window
    /**
     * Overwritten at the start of every public transform call from the first input location's
     * height. It is then read by calculatePenmanForNorthEast for all locations of that call.
     */
    private float altitudeinM = 0;
    /**
     * One hour in milliseconds, used by calculateMinVolumeIncrement to turn a time difference into
     * hours.
     */
    private static final long milliesInHour = 3600000;
    /**
     * When true, the moving, block, accumulation and persistence start-value statistics skip
     * missing values. When false, they let a missing value make the result missing.
     */
    private boolean ignoreMissings; //for calculation of moving average or average blockfill
    /**
     * When true, calculatePersistenceTrend gives up if any value between the first and last
     * observed value in its window is missing.
     */
    private boolean consecutiveObservedValues;
    private float minVolumeIncrement;
    /**
     * Allowed gap, counted in input time steps, between the last observed value and T0 in
     * calculatePersistenceTrend.
     */
    private float observedValuesGap;
    /**
     * Minimum count of non-missing values both trend functions require inside their windows. It is
     * a float compared against integer counts, so a configured 3 requires at least 3 values.
     */
    private float availableObservedValues;
    /**
     * Overwritten by the private transform before each segment is dispatched, and read only to
     * build exception and log messages in the calculators.
     */
    private String functionType;
    /**
     * Reference time for calculateBlockValues. It defaults to Long.MIN_VALUE until setTime0 is
     * called.
     */
    private long time0 = Long.MIN_VALUE;
     
    public long getTime0() {
		return time0;
	}

	/**
	 * Sets the reference time that calculateBlockValues uses as the phase of its block boundaries.
	 * Calling it before transform is what aligns the blocks to a chosen time.
	 */
	public void setTime0(long time0) {
		this.time0 = time0;
	}

	/**
	 * Builds a transformator from the configuration in three mutually exclusive ways. A
	 * TRANSFORMATION type becomes one segment holding a region Transformation. A rating-curve
	 * request becomes one segment holding a RatingCurveDefinition. Otherwise each configured
	 * segment, or a single default segment when none is listed, gets an expression and
	 * coefficients. Every configuration error is reported as IllegalArgumentException, so a bad
	 * configuration fails here rather than during a run.
	 */
	public static HydroMeteoTransformator createFromCastor(String transformationRuleId, HydroMeteoFunctionComplexType config, final RegionConfig regionConfig) throws IllegalArgumentException {
        TransformationSegments segments = new TransformationSegments();
        TimeSpan window = null;
        boolean ignoreMissings = false;
        boolean consecutiveObservedValues = false;
        float minVolumeIncrement = 0;
        float observedValuesGap = 0;
        float availableObservedValues = 0;
        // The null check comes after the local defaults are set but before the first getter on
        // config, so a missing configuration never reaches a dereference.
        if (config == null) {
            throw new IllegalArgumentException("No valid Configuration");
        }
        String defaultFunctionType = null;
        if (config.getFunction() != null) {
            defaultFunctionType = config.getFunction().toString();
        }
        String defaultOutputVariable = null;
        if (config.getOutputVariableId() != null){
            defaultOutputVariable = config.getOutputVariableId();
        }
        String defaultUserDefinedFunction = null;
        if (config.getUserDefinedFunction() != null){
            defaultUserDefinedFunction = config.getUserDefinedFunction();
        }
        String defaultInputVariable = null;
        if (config.getInputVariableId() != null){
            defaultInputVariable = config.getInputVariableId();
        }
        // Left null when not configured. calculatePersistenceTrend checks for null and logs, and
        // calculateRunningMeanTrend then uses the span from the previous output step instead.
        if (config.getWindow() != null){ //get the window for moving average
            window = new TimeSpan(config.getWindow());
        }
        if (config.hasIgnoreMissings()){ //get the IgnoreValue Flag
            ignoreMissings = config.getIgnoreMissings();
        }    
        if (config.hasMinVolumeIncrement()){ //get the MinVolumeIncrement Flag
            minVolumeIncrement = config.getMinVolumeIncrement();
        }
        // Defaults used when the configuration leaves them out. writeRainfallEventResults matches
        // these strings case-insensitively to choose which value is written and at which time.
        String rainfallEventParameter = "medianVolume";
        String rainfallEventTime = "medianTime";
        // Read without a presence check, unlike the optional settings above.
        // constructRainfallEvent later stores it as a Boolean coefficient.
        boolean isSingleRainfallEvent = config.getSingleRainfallEvent();
        if (config.getRainfallEventParameter() != null){
            rainfallEventParameter = config.getRainfallEventParameter().toString();
        }
        if (config.getRainfallEventTime() != null){
            rainfallEventTime = config.getRainfallEventTime().toString();
        }

        if (config.hasAvailableObservedValues()){ //get the # of available observed values
            availableObservedValues = config.getAvailableObservedValues();
        }
        
        if (config.hasObservedValuesGap()){ //get the Gap between TO and last observed value
            observedValuesGap = config.getObservedValuesGap();
        }        
        
        if (config.hasConsecutiveObservedValues()){ //get the Flag indicating if the observed values has to be consecutive
            consecutiveObservedValues = config.getConsecutiveObservedValues();
        } 
        // A ratingCurveId switches the rating-curve path on, but an explicit useRatingCurve
        // setting overrides it either way. For example, an id together with useRatingCurve=false
        // falls through to the expression branch.
        boolean usingRatingCurve = false;
        String ratingCurveID = emptyString;
        String ratingCurveType = RatingCurveTypeEnumStringType.LEVELTOFLOW.toString();
        //Check for Rating Curve Type
        if (config.getRatingCurveId() != null){
            ratingCurveID = config.getRatingCurveId();
            usingRatingCurve = true;
        }
        if (config.hasUseRatingCurve()){
            usingRatingCurve = config.getUseRatingCurve();
        }
        // LEVELTOFLOW is the default requested direction. At run time it is compared with the
        // curve's own type, and a mismatch makes the curve convert in reverse.
        if (config.getRatingCurveType() != null) {
            ratingCurveType = config.getRatingCurveType().toString();
        }
      
        // Checked before the rating-curve test, so a TRANSFORMATION configuration takes this path
        // even when a rating curve id is also present.
        if(defaultFunctionType != null && defaultFunctionType.equals(TRANSFORMATION)){
            String id = config.getTransformationId();
            if(id == null){
                throw new IllegalArgumentException("HydroMeteoTransfromation " + transformationRuleId + " of type 'transformation' requires a transformationId !");
            }
            // An unknown id is rejected here, at configuration time, instead of being left for the
            // run.
            Transformations transformations = regionConfig.getTransformations();
            Transformation transformation = transformations.get(id);
            if(transformation == null){
                throw new IllegalArgumentException("HydroMeteoTransfromation " + transformationRuleId + " contains unknown transformation id: " + id);
            }
            // The reverse flag from the configuration is applied to the Transformation before it
            // is stored in the segment. At run time, calculateTransformation retrieves the object
            // through segment.getObject.
            transformation.setReverseTransformation(config.getReverseTransformation());
            segments.add(defaultFunctionType, defaultOutputVariable, defaultInputVariable, transformation);
            log.debug("expression type " + defaultFunctionType);
        }
        else if (defaultFunctionType != null && usingRatingCurve) { //if default function type is using Rating curve
        	
        	// The curve itself is not resolved here. calculateRatingCurveEquation or
        	// calculateQHRatingCurveTable looks it up by id, or else by location, in the
        	// RatingCurves passed to transform.
        	RatingCurveDefinition ratingCurveDefinition = new RatingCurveDefinition(ratingCurveID, ratingCurveType);
            // Only these two types are renamed. Any other type name is stored unchanged with the
            // definition.
            if(defaultFunctionType.equalsIgnoreCase(SIMPLERATINGCURVE)) {
                defaultFunctionType = QHRATINGCURVEEQUATION;
            }
            else if(defaultFunctionType.equalsIgnoreCase(QHRELATIONTABLE)) {
                defaultFunctionType = QHRATINGCURVETABLE;
            }    
            
            segments.add(defaultFunctionType, defaultOutputVariable, defaultInputVariable, ratingCurveDefinition);
            log.debug("expression type " + defaultFunctionType);
        }       
        else {
            // Expression branch. Segment-level function type and user-defined function override
            // the top-level defaults for that segment only.
            String expression = defaultUserDefinedFunction;
            String functionType = defaultFunctionType;
            if (config.getSegments() != null) { //there is one or more segments provided
                SegmentsComplexType segmentsComplexType = config.getSegments();
                // When set, the limit variable's series decides which segment applies at each time
                // step, see calculateRatingEquation.
                if (segmentsComplexType.getLimitVariableId() != null) {
                    segments.setLimitVariable(segmentsComplexType.getLimitVariableId());  //get the limiting variable
                }
                Enumeration segmentEnumeration = segmentsComplexType.enumerateSegment();
                while (segmentEnumeration.hasMoreElements()) {
                    SegmentComplexType segmentComplexType = (SegmentComplexType)segmentEnumeration.nextElement();
                    // Reset on every iteration so that an override in one segment does not carry
                    // over to the next.
                    functionType = defaultFunctionType;
                    if (segmentComplexType.getFunctionType() != null) {
                        functionType = segmentComplexType.getFunctionType().toString();
                    }
                    expression = defaultUserDefinedFunction;
                    if (segmentComplexType.getUserDefinedFunction() != null){
                        expression = segmentComplexType.getUserDefinedFunction();
                    }
                    HashMap coefficients = null;
                    // Returns null when the segment lists no coefficients, and otherwise a new map
                    // keyed by coefficient id or type.
                    coefficients = getCoefficients(segmentComplexType, coefficients);
                    HashMap table = null;
                    // Without a user-defined function, the function type supplies the expression.
                    // Functions computed in Java get a placeholder: either their own name, which
                    // the calculator binds to the computed value before evaluating, or the
                    // constant "0".
                    if (expression == null){
                        if (functionType == null) {
                            throw new IllegalArgumentException("No User Defined Function or Function Type definition found in segment ");
                        }
                        // Builds an expression in H or Q from coefficients a, b and c, see
                        // constructSimpleRatingEquation.
                        if (functionType.equalsIgnoreCase(SIMPLERATINGCURVE)) {
                            expression = constructSimpleRatingEquation(segmentComplexType);
                        }
                        else if (functionType.equalsIgnoreCase(PENMANNORTHEAST)){
                            expression = constructPenmanEquationforNorthEast(coefficients);
                        }
                        else if (functionType.equalsIgnoreCase(QHRELATIONTABLE)){
                            // Lookup-table case: the expression is just "0", and the real work is
                            // done by calculateQHRelationTable from the two-column table.
                            expression = String.valueOf(0);
                            table = getTable(segmentComplexType.getTableColumnData());
                        }
                        else if (functionType.equalsIgnoreCase(THAMESFLATVWEIR)){
                            expression = constructFlatVWeir(coefficients);
                        }
                        else if (functionType.equalsIgnoreCase(THAMESCRUMPWEIR)){
                            expression = constructCrumpWeir(coefficients);
                        }
                        else if (functionType.equalsIgnoreCase(PERSISTENCE) 
                                || functionType.equalsIgnoreCase(ORIGINALANDPERSISTENCE)
                                || functionType.equalsIgnoreCase(MOVINGAVERAGE)
                                || functionType.equalsIgnoreCase(MOVINGMAXIMUM)
                                || functionType.equalsIgnoreCase(MOVINGMINIMUM)
                                || functionType.equalsIgnoreCase(MOVINGAVERAGEANDPERSISTENCE)){
                            // The whole persistence and moving family shares one expression, the
                            // DECAYVALUE key, and carries no table. The differences between them
                            // are made at run time from the function type.
                            expression = constructPersistence(coefficients);
                            table = null;
                        }
                        else if(functionType.equalsIgnoreCase(PERSISTENCETREND)) {
                            expression = constructPersistence(coefficients);
                            table = null;
                        }
                        else if(functionType.equalsIgnoreCase(ACCUMULATION)) {
                            expression = constructPersistence(coefficients);
                            table = null;
                        }
                        else if(functionType.equalsIgnoreCase(RAINFALLEVENT)) {
                            expression = constructRainfallEvent(coefficients, rainfallEventParameter, rainfallEventTime, isSingleRainfallEvent);
                            table = null;
                        }
                        else if(functionType.equalsIgnoreCase(MERGESYNOPTIC)) {
                            // Computed entirely in Java by calcultateMergeSynoptic and
                            // aggregateTippingBucketInput, so the expression is only a
                            // placeholder.
                            expression = String.valueOf(0) ;
                            table = null;
                        }
                        else if(functionType.equalsIgnoreCase(TIPPINGBUCKET)) {
                            expression = String.valueOf(0) ;
                            table = null;
                        }
                        else {
                            // Any other function type without a user-defined function is rejected
                            // at configuration time.
                            throw new IllegalArgumentException("Function Type definition " + functionType + " not supported ");
                        }
                    }
                    else { //check for user defined function combined with certain function types
                        // With a user-defined function, only RUNNINGMEANTREND needs extra
                        // coefficient handling; every other type keeps the expression as given.
                        if (functionType != null) { 
                            if(functionType.equalsIgnoreCase(RUNNINGMEANTREND)) {
                                // Rewrites every listed coefficient under the key "Index", which
                                // calculateRunningMeanTrend reads as the output index to fill.
                                // When the segment lists no coefficients, nothing is written.
                                getRunningMeanTrendCoefficients(segmentComplexType, coefficients);
                                table = null;
                            }
                        }                   	
                    }
                    log.debug("expression used " + expression);
                    log.debug("expression type " + functionType);
                    // Null limits mean the segment is open on that side.
                    Float lowerLimits = TransformationUtils.getLowerLimts(segmentComplexType);
                    Float upperLimits = TransformationUtils.getUpperLimits(segmentComplexType);
                    // Default flag as the string "-1", used when the segment gives none.
                    String flag = String.valueOf(-1);
                    if (segmentComplexType.getFlag() != null){
                        flag = segmentComplexType.getFlag().toString();
                    }
                    // Falls back to the top-level output variable. An empty result means neither
                    // level gave one.
                    String outputVariableId = TransformationUtils.getOutputVariableId(segmentComplexType, defaultOutputVariable);
                    if (outputVariableId.equals(emptyString)) {
                        throw new IllegalArgumentException("Output Variable ID required");
                    }
                    // Limits without a limit variable are only logged, not rejected.
                    if ((lowerLimits != null || upperLimits != null) && segmentsComplexType.getLimitVariableId() == null) {
                        log.debug("no limitVariable provided, for proper working of segments using upper/lower limits you should provide limitvariable");
                    }
                    // The segment's locations let the private transform restrict the series to
                    // those locations through filterSeriesForLocations.
                    Locations locationList = TransformationUtils.getLocations(segmentComplexType, regionConfig);
                    // The input variable passed is always the top-level default; segments do not
                    // override it here.
                    TransformationSegment segment = segments.add(expression, functionType, lowerLimits, upperLimits, coefficients, null, outputVariableId, defaultInputVariable, flag, table, null, locationList);
                    // Parsing is done once per segment at configuration time, after the segment is
                    // stored.
                    segment.ParseFunctionExpression();
                }
            }
            else { //no segment is provided
                // Without segments there are no limits. The function type and output variable
                // become mandatory because no segment can supply them.
                if (functionType == null ){
                    throw new IllegalArgumentException("No User Defined Function or Function Type definition");
                }
                if (defaultOutputVariable == null) {
                    throw new IllegalArgumentException("No OutputVariable Id");
                }
                // Placeholder expression. Only RAINFALLEVENT needs a coefficient map, because its
                // calculator reads the event settings from there.
                expression = String.valueOf(0);
                HashMap coefficients = null;
                if (functionType.equalsIgnoreCase(RAINFALLEVENT)) {
                    coefficients = new HashMap();
                    expression = constructRainfallEvent(coefficients, rainfallEventParameter, rainfallEventTime, isSingleRainfallEvent);

                }
                TransformationSegment segment = segments.add(expression, functionType, null, null, coefficients, null, defaultOutputVariable, defaultInputVariable);
                segment.ParseFunctionExpression();
            }
        }
        // The settings parsed above are copied into the new instance after construction, because
        // the constructors take only the id and segments.
        HydroMeteoTransformator transformator = new HydroMeteoTransformator(transformationRuleId, segments);
        transformator.window = window;
        transformator.ignoreMissings = ignoreMissings;
        transformator.consecutiveObservedValues = consecutiveObservedValues;
        transformator.minVolumeIncrement = minVolumeIncrement;
        transformator.observedValuesGap = observedValuesGap;
        transformator.availableObservedValues = availableObservedValues;
        return transformator;
    }
    
    /**
     * Turns a two-column table into a map from each column's variable id to a LookupMatrix of that
     * column's values, row by row. For example, rows (0.1, 1), (0.5, 3) and (1.0, 6) with ids H
     * and Q give H→[0.1, 0.5, 1.0] and Q→[1, 3, 6]. If both column ids are equal, the second put
     * replaces the first, and calculateQHRelationTable later rejects the resulting single-entry
     * map.
     */
    private static HashMap getTable(TableComplexType tableComplexType) {
        if (tableComplexType == null) {
            throw new IllegalArgumentException("Q H relation Table is required");
        }
        int nCols = tableComplexType.getNrOfColumns();
        // Exactly two columns are accepted; one column or three both throw.
        if (nCols !=  2){
            throw new IllegalArgumentException("For Q H relation atleast two columns of data is required");
        }
        if (tableComplexType.getVariableIdCol1() == null || tableComplexType.getVariableIdCol2() == null){
            throw new IllegalArgumentException("For Q H relation columns Ids should be provided and should match with the variable Ids");
        }
        // The row count comes from getDataCount, and getData must hold at least that many rows for
        // the loop below.
        int nRows =  tableComplexType.getDataCount();
        HashMap table = new HashMap();
        String colID1 = tableComplexType.getVariableIdCol1();
        String colID2 = tableComplexType.getVariableIdCol2();
        LookupMatrix lookupMatrixCol1 = new LookupMatrix(nRows);
        LookupMatrix lookupMatrixCol2 = new LookupMatrix(nRows);
        TableDataComplexType[] tableDataComplexTypes = tableComplexType.getData();
        for(int iRow = 0; iRow < nRows; iRow++){
            TableDataComplexType tableDataComplexType = tableDataComplexTypes[iRow];
            lookupMatrixCol1.setValue(iRow, tableDataComplexType.getCol1());
            lookupMatrixCol2.setValue(iRow, tableDataComplexType.getCol2());
        }
        table.put(colID1, lookupMatrixCol1);
        table.put(colID2, lookupMatrixCol2);
        return table;
    }

    /**
     * Convenience constructor that uses an empty rule id.
     */
    public HydroMeteoTransformator(TransformationSegments segments) {
        this(emptyString, segments);
    }

    public HydroMeteoTransformator(String transformationRuleId, TransformationSegments segments) {
        super(transformationRuleId, "HydroMeteo Function", segments);
    }

    /**
     * Delegates without extra data, so no RatingCurves are available. The rating-curve function
     * types therefore need the seven-argument overload.
     */
    public void transform(Map seriesIn, ArrayList parametersIn, ArrayList locationsIn, Map seriesOut, ArrayList parametersOut, ArrayList locationsOut) throws WorkflowPluginException {
        transform(seriesIn, parametersIn, locationsIn, seriesOut, parametersOut, locationsOut, null);
    }

    /**
     * Only a RatingCurves instance in extra is used; any other object is ignored.
     */
    public void transform(Map seriesIn, ArrayList parametersIn, ArrayList locationsIn, Map seriesOut, ArrayList parametersOut, ArrayList locationsOut, Object extra) throws WorkflowPluginException {
        RatingCurves ratingCurves = null;
        if (extra != null && extra instanceof RatingCurves){ //check to see whether Rating Curve requested
            ratingCurves =  (RatingCurves) extra;
        }
        // Taken from the first input location only and shared by all locations handled in this
        // call.
        altitudeinM = getAltitude(locationsIn);
        int maxLocationsOut = 0;
        int maxLocationsIn = 0;
        // The split per location happens only for a single output variable with more than one
        // output location. In every other case, the whole set goes through one call with the last
        // output location.
        if (seriesOut.size() == 1) {
            maxLocationsOut = TransformationUtils.getMaxLocations(locationsOut);
            maxLocationsIn = TransformationUtils.getMaxLocations(locationsIn);
            if (maxLocationsOut > 1) {
                HashMap newSeriesIn, newSeriesOut;
                // The input must have either a single location or exactly as many locations as the
                // output. For example, three output locations accept one or three input locations
                // but reject two.
                if (maxLocationsIn > 1 && maxLocationsIn != maxLocationsOut){
                    throw new WorkflowPluginException("HydroMeteo Function : number of Locations for output as well " +
                    "as for input must be the same");
                }
                int iLength = locationsOut.size();
                Iterator iterator;
                for (int i = 0; i < iLength; i ++) {
                    Locations locations = (Locations)locationsOut.get(i);
                    iterator = locations.iterator();
                    while (iterator.hasNext()) {
                        Location location = (Location)iterator.next();
                        // Each per-location subset must keep every variable. A smaller map means
                        // some variable has no series at this location, and the run is stopped
                        // with that location's name.
                        newSeriesIn = TransformationUtils.getSeriesInPerLocation(parametersIn, seriesIn, maxLocationsIn, location);
                        if (seriesIn.size() != newSeriesIn.size()){
                            throw new WorkflowPluginException("Hydro Meteo  : All Locations should match for output as well " +
                            "as for input, please check " + location.getName());
                        }
                        newSeriesOut = TransformationUtils.getSeriesOutPerLocation(parametersOut, seriesOut, location);
                        if (seriesOut.size() != newSeriesOut.size()){
                            throw new WorkflowPluginException("Hydro Meteo : All Locations should match for output as well " +
                            "as for input, please check " + location.getName());
                        }
                        // Each location is transformed with its own subset, so the segments see
                        // exactly one location at a time.
                        transform(newSeriesIn, newSeriesOut, location, ratingCurves);
                    }

                }
                // Returns so the single-location path below is not run again for the same output.
                return;
            }
        }
        // getLocation returns the last location iterated, which here is the only one, or null when
        // the output lists none.
        Location location = getLocation(locationsOut); //only one location present in all three containers
        transform(seriesIn, seriesOut, location, ratingCurves);
    }

    private Location getLocation(ArrayList locationsOut) {
        Location location = null;
        int iLength = locationsOut.size();
        // Walks every Locations entry without stopping, so the last location seen wins.
        for (int i = 0; i < iLength; i ++) {
            Locations locations = (Locations)locationsOut.get(i);
            Iterator iterator = locations.iterator();
            while (iterator.hasNext()) {
                location = (Location)iterator.next();
            }
        }
        return location;
    }

    /**
     * Returns the height of the first location of the first input Locations entry, or 0 when there
     * is no input location. Later entries are never inspected.
     */
    private float getAltitude(ArrayList locationsIn) {
        float altitudeinM = 0;
        int iLength = locationsIn.size();
        Iterator iterator;
        Location location;
        int i = 0;
        if (i < iLength) {
            Locations locations = (Locations)locationsIn.get(i);
            iterator = locations.iterator();
            if (iterator.hasNext()) {
                location = (Location)iterator.next();
                altitudeinM = (float) location.getGeoPoint().getHeight();   
            }
        }
        return altitudeinM;
    }

    /**
     * Runs each segment in order on the location-filtered series. Segments share the same output
     * series object, so a later segment can overwrite or extend what an earlier one wrote.
     * RUNNINGMEANTREND and TIPPINGBUCKET return from inside the loop, so they end the whole call.
     */
    private void transform(Map allSeriesIn, Map allSeriesOut, Location location, RatingCurves ratingCurves) throws WorkflowPluginException {
        TransformationSegments segments = getSegments();
        int ilength = segments.size();
        for (int i = 0; i < ilength; i++) {
            TransformationSegment segment = segments.get(i);
            // Segments tied to locations see only the series of those locations.
            Map seriesIn = segment.filterSeriesForLocations(allSeriesIn);
            Map seriesOut = segment.filterSeriesForLocations(allSeriesOut);
            TimeSeriesArray limitTimeSeriesFloatArray;
            try {
                // Any failure while building the limit series is rethrown as
                // WorkflowPluginException carrying only the original message.
                limitTimeSeriesFloatArray = segments.getLimitTimeSeries(seriesIn);
            } catch (Exception e) {
                throw new WorkflowPluginException(e.getMessage());
            }
            ArrayList<String> inputVariables;
            ArrayList<String> outputVariables;
            try {
             // Both checks are wrapped the same way, so missing variables surface as
             // WorkflowPluginException.
             inputVariables =  segment.getInputVariablesAndSetUnreliableToMissing(seriesIn);
                outputVariables = segment.getOutputVariablesAfterCheck(seriesOut);
            } catch (Exception e) {
                throw new WorkflowPluginException(e.getMessage());
            }
            int iLengthSeries = limitTimeSeriesFloatArray.size();
            TimeSeriesArray inputTimeSeries;
            // Every calculator writes into the first array of the first output variable, although
            // calculateQHRelationTable may switch to another output series found in its table.
            TimeSeriesArray outputTimeSeries = ((TimeSeriesArrays)seriesOut.get(outputVariables.get(0))).get(0);
            // Stored in the field so the calculators' error messages can name the function type.
            functionType = segment.getFunctionType();

            if(functionType.equalsIgnoreCase(PENMANNORTHEAST)) {
                calculatePenmanForNorthEast(segment,  seriesIn, outputTimeSeries);
            }
            else if (functionType.equalsIgnoreCase(QHRELATIONTABLE)) {
                calculateQHRelationTable(inputVariables, outputVariables, segment, seriesIn, seriesOut, outputTimeSeries);
            }
            else if (functionType.equalsIgnoreCase(QHRATINGCURVETABLE)){
                calculateQHRatingCurveTable(inputVariables, outputVariables, ratingCurves, location, seriesIn, seriesOut, outputTimeSeries, segment.getRatingCurveDefinition());
            }
            else if (functionType.equalsIgnoreCase(TRANSFORMATION)){
                inputTimeSeries = ((TimeSeriesArrays)seriesIn.get(inputVariables.get(0))).get(0);
                calculateTransformation(segment, inputTimeSeries, outputTimeSeries);
            }
            else if (functionType.equalsIgnoreCase(QHRATINGCURVEEQUATION)) {
                // Without a limit variable, the series of the first key of seriesIn is used as the
                // rating-curve input.
                if (segments.getLimitVariable() == null || segments.getLimitVariable().equalsIgnoreCase(TransformationUtils.emptyString)) {
                    //Assume input and output variables are equal if input limit variable is not given
                    String[] variables = (String[])seriesIn.keySet().toArray(new String[]{});
                    limitTimeSeriesFloatArray = ((TimeSeriesArrays)seriesIn.get(variables[0])).get(0);
                }
                calculateRatingCurveEquation(ratingCurves, location, iLengthSeries, limitTimeSeriesFloatArray, outputTimeSeries, segment.getRatingCurveDefinition());
            }
            else if (functionType.equalsIgnoreCase(THAMESFLATVWEIR)) {
                calculateFlatVWeirFlow(segment, seriesIn, outputTimeSeries);
            } else if (functionType.equalsIgnoreCase(THAMESCRUMPWEIR)) {
                calculateCrumpWeirFlow(segment, seriesIn, outputTimeSeries);
            } else if (functionType.equalsIgnoreCase(RAINFALLEVENT)) {
                log.debug("calculating Rainfall Event for " + location);
                calculateRainfallEvent(segment, seriesIn, minVolumeIncrement, window, outputTimeSeries);
            } else if (functionType.equalsIgnoreCase(PERSISTENCETREND)) {
                log.debug("calculating Persistence Trend for " + location + " using the last " + availableObservedValues
                        + " observed values. The gap between TO and the latest observed values is allowed for: " + observedValuesGap);
                calculatePersistenceTrend(PERSISTENCETREND, location, seriesIn, window, outputTimeSeries);
            } else if (functionType.equalsIgnoreCase(RUNNINGMEANTREND)) {
                log.debug("calculating Running Mean Trend for " + location + " using the last " + availableObservedValues
                        + " observed values. The gap between TO and the latest observed values is allowed for: " + observedValuesGap);
                calculateRunningMeanTrend(RUNNINGMEANTREND, location, segments, seriesIn, window, outputTimeSeries);
                // calculateRunningMeanTrend chooses among all segments itself, so the loop stops
                // here. Later segments and setFlagsSegment are not run.
                return;
            } else if(functionType.equals(MERGESYNOPTIC)) {
               // The merge places each value on hourly slots, so any other output step is refused
               // before any value is written.
               if (!outputTimeSeries.getTimeStep().equals(SimpleEquidistantTimeStep.HOUR)){
                   throw new WorkflowPluginException("MergeSynotic transformation requires an time step of 1 hour for the output time series array: " + outputTimeSeries.getHeader());
               }
                // The segment's coefficients map each input variable id to the number of hours its
                // values cover.
                calcultateMergeSynoptic(segment.getCoefficients(), seriesIn, outputTimeSeries);
            } else if (functionType.equals(TIPPINGBUCKET)){
                log.debug("calculating Tipping Bucket for " + location);
                inputTimeSeries = getInputTimeSeries(seriesIn);
                aggregateTippingBucketInput(inputTimeSeries, outputTimeSeries);
                // Returns as well: the tipping-bucket sum writes the output directly, and flag
                // setting and later segments are skipped.
                return;
            } else { //other functions, first argument is a variable
                // Decay defaults to 0, which keeps persistence values constant. The null check
                // covers constructPersistence having stored null when no "decayvalue" coefficient
                // was given.
                String decayValue = "0";
                float decayFloatValue = 0;
                if (segment.getCoefficients() != null && segment.getCoefficients().containsKey(DECAYVALUE) &&
                    segment.getCoefficient(DECAYVALUE) != null){
                    decayValue = segment.getCoefficient(DECAYVALUE).toString();
                    decayFloatValue = segment.getCoefficient(DECAYVALUE);
                }
                if (functionType.equalsIgnoreCase(PERSISTENCE)) {
                    // checkSettings only logs problems. When it returns false the segment writes
                    // nothing, and the run carries on without an exception.
                    boolean continueHydroMeteoFunction = checkSettings(decayFloatValue, window, seriesIn, outputTimeSeries, "Persistence", ignoreMissings);
                    if (continueHydroMeteoFunction) {
                        log.debug("calculating Persistence (decay value: " + decayValue +") for " + location + " with Moving Average Window (time unit: " + 
                                window.getTimeUnit().toString() + "; multiplier: " + window.getMultiplier() + "; divider: " + window.getDivider() + ")");
                        // The persistence start value is the mean over the window that ends at the
                        // last reliable input value, see getLastMovingAverage.
                        float persistanceStartValue = getLastMovingAverage(seriesIn, window, ignoreMissings);
                        calculatePersistence(seriesIn, persistanceStartValue, decayFloatValue, "persistence", outputTimeSeries);
                    }
                }
                else if  (functionType.equalsIgnoreCase(MOVINGAVERAGE)
                        || functionType.equalsIgnoreCase(MOVINGMAXIMUM)
                        || functionType.equalsIgnoreCase(MOVINGMINIMUM)) {
                    // calculateMovingValues lowercases this string and tests it with contains, so
                    // only the words matter.
                    String filltype = "Average";
                    if (functionType.equalsIgnoreCase(MOVINGMAXIMUM)) {
                        filltype = "Maximum";
                    }
                    if (functionType.equalsIgnoreCase(MOVINGMINIMUM)) {
                        filltype = "Minimum";
                    }
                    boolean continueHydroMeteoFunction = checkSettings(decayFloatValue, window, seriesIn, outputTimeSeries, filltype, ignoreMissings);
                    if (continueHydroMeteoFunction) {
                        log.debug("calculating " + functionType + " for " + location +
                                " with Moving Window (time unit: " + window.getTimeUnit().toString() + "; multiplier: " + window.getMultiplier() + "; divider: " + window.getDivider() + ")");
                        calculateMovingValues(seriesIn, window, seriesOut, decayFloatValue, filltype, ignoreMissings, outputTimeSeries);
                    }
                }
                else if (functionType.equalsIgnoreCase(BLOCKAVERAGE)
                        || functionType.equalsIgnoreCase(BLOCKMAXIMUM)
                        || functionType.equalsIgnoreCase(BLOCKMINIMUM)) {
                    String filltype = "Average";
                    if (functionType.equalsIgnoreCase(BLOCKMAXIMUM)) {
                        filltype = "Maximum";
                    }
                    if (functionType.equalsIgnoreCase(BLOCKMINIMUM)) {
                        filltype = "Minimum";
                    }
                    // The label is used only in checkSettings' log messages; the fill type below
                    // decides the statistic.
                    boolean continueHydroMeteoFunction = checkSettings(decayFloatValue, window, seriesIn, outputTimeSeries, "Moving average", ignoreMissings);
                    if (continueHydroMeteoFunction) {
                        log.debug("calculating " + functionType + " for " + location +
                                " with Moving Window (time unit: " + window.getTimeUnit().toString() + "; multiplier: " + window.getMultiplier() + "; divider: " + window.getDivider() + ")");
                        calculateBlockValues(seriesIn, window, filltype, ignoreMissings, outputTimeSeries);
                    }
                } else if(functionType.equalsIgnoreCase(MOVINGAVERAGEANDPERSISTENCE)) {
                    boolean continueHydroMeteoFunction = checkSettings(decayFloatValue, window, seriesIn, outputTimeSeries, "Moving average and persistence", ignoreMissings);
                    if (continueHydroMeteoFunction) {
                        log.debug("calculating Moving Average and Persistence (decay value: " + decayValue + ") for " + location + " with Moving Average Window (time unit: " + 
                                window.getTimeUnit().toString() + "; multiplier: " + window.getMultiplier() + "; divider: " + window.getDivider() + ")");
                        // This string contains both "average" and "persistence", so
                        // calculateMovingValues writes moving averages and then extends them with
                        // persistence.
                        calculateMovingValues(seriesIn, window, seriesOut, decayFloatValue, "movingaverageandpersistence", ignoreMissings, outputTimeSeries);
                    }
                }
                else if (functionType.equalsIgnoreCase(ORIGINALANDPERSISTENCE)) {
                    boolean continueHydroMeteoFunction = checkSettings(decayFloatValue, window, seriesIn, outputTimeSeries, "Original and persistence", ignoreMissings);
                    if (continueHydroMeteoFunction) {
                        log.debug("copying Original Values and Calculating Persistence (decay value: " + decayValue +  ") for " + location + " with Moving Average Window (time unit: " + 
                                window.getTimeUnit().toString() + "; multiplier: " + window.getMultiplier() + "; divider: " + window.getDivider() + ")");
                        // Original values are copied first, and persistence continues from the
                        // last reliable input time, see calculatePersistence.
                        float persistanceStartValue = getLastMovingAverage(seriesIn, window, ignoreMissings);
                        calculatePersistence(seriesIn, persistanceStartValue, decayFloatValue, "originalandpersistence", outputTimeSeries);
                    }

                }
                else if (functionType.equalsIgnoreCase(ACCUMULATION)) {
                    // Decay does not apply to accumulation, so 0 is passed to keep checkSettings'
                    // decay checks from failing.
                    boolean continueHydroMeteoFunction = checkSettings(0, window, seriesIn, outputTimeSeries, "Accumulation", ignoreMissings);
                    if (continueHydroMeteoFunction) {
                        log.debug("calculating Accumulation for " + location + " with Window (time unit: " + 
                                window.getTimeUnit().toString() + "; multiplier: " + window.getMultiplier() + "; divider: " + window.getDivider() + ")");
                        calculateAccumulation(seriesIn, window,ignoreMissings, outputTimeSeries);
                    }
                } 
                else { //other rating equations
                    // Generic expression path, evaluated step by step against the limit series.
                    TimeSeriesArray seriesFloatArray = null;
                    int numVariables = inputVariables.size();
                    int ivariable;
                    // The loop does not stop at the first match, so the series of the last listed
                    // input variable present in seriesIn is used. The result is null when none is
                    // present.
                    for (ivariable = 0; ivariable < numVariables; ivariable++){ 
                        if(seriesIn.containsKey(inputVariables.get(ivariable))) {                                                
                            seriesFloatArray = ((TimeSeriesArrays)seriesIn.get(segment.getInputVariables(ivariable))).get(0);                            
                        }
                    }
                    calculateRatingEquation(iLengthSeries, limitTimeSeriesFloatArray, segment, seriesFloatArray, outputTimeSeries);
                }
            }
            // Applies the segment's flag to the output; it is reached for every function type
            // except the two that return early.
            TransformationUtils.setFlagsSegment(limitTimeSeriesFloatArray, segment, outputTimeSeries);
        }
    }

    /**
     * Sums the reliable input values falling in each output interval (previous output time, this
     * output time]. For example, with hourly output and inputs 0.2 at 01:20, 01:40 and 02:00, the
     * 02:00 output gets 0.6. Output index 0 has no previous time and is never written.
     */
    private void aggregateTippingBucketInput(TimeSeriesArray inputTimeSeries, TimeSeriesArray outputTimeSeries) throws WorkflowPluginException {
        if (!outputTimeSeries.getTimeStep().isEquidistant()) { //only for Equidistant Time Series
            throw new WorkflowPluginException("Tipping bucket Function : Expected Equidistant TimeStep for Output timeseries " + outputTimeSeries);
        }
        int iLengthOutSerie = outputTimeSeries.size();
        // Starts at 1 because each interval needs the previous output time as its lower bound.
        for (int iTimeIn = 1; iTimeIn < iLengthOutSerie; iTimeIn++ ) {
            long firstTime = outputTimeSeries.getTime(iTimeIn - 1) + 1; //Start time of period is previous output time + 1 ms
            long lastTime = outputTimeSeries.getTime(iTimeIn); //End time of period is End of Interval
            Period period = new Period(firstTime, lastTime);
            TimeSeriesArray seriesArray = inputTimeSeries.subArray(period);
            // An interval with no input values, or only missing ones, leaves the output value
            // untouched.
            if (!seriesArray.isEmpty() && !seriesArray.isCompletelyMissing()) {
                int iLengthInSerie = seriesArray.size();
                // Starts as NaN so that an interval containing only unreliable values writes NaN
                // instead of 0.
                float cumValue = Float.NaN;
                for (int iTimeOut = 0; iTimeOut < iLengthInSerie;iTimeOut++) {
                    if (!seriesArray.isValueUnreliable(iTimeOut)) {
                        if (Float.isNaN(cumValue))
                            cumValue = seriesArray.getValue(iTimeOut);
                        else
                            cumValue += seriesArray.getValue(iTimeOut);
                    }
                }
                outputTimeSeries.setValue(iTimeIn, cumValue);
            }
        }
    }

    /**
     * Converts every input value with the segment's Transformation and writes it at the same time
     * in the output. Conversion errors are collected on the transformation and reported once, as a
     * warning, after the loop.
     */
    private void calculateTransformation(TransformationSegment segment, TimeSeriesArray inputTimeSeries, TimeSeriesArray outputTimeSeries) throws WorkflowPluginException {
        Object object = segment.getObject();
        if(object == null || (object instanceof Transformation == false)){
            throw new IllegalArgumentException("CaluculateTransformation requires object of type Transformation. Found object of type " + object);
        }
        Transformation transformation = (Transformation)object;
        // Cleared first so the warning below reflects only this call.
        transformation.clearConversionErrors();
        
        for(int i = 0; i < inputTimeSeries.size(); ++i){
            long time = inputTimeSeries.getTime(i);
            float input = inputTimeSeries.getValue(i);
            float output = transformation.convert(input, time);
        
            // The input index is passed as a search hint. An input time missing from the output
            // stops the run, because the value would have nowhere to go.
            int outputIndex = outputTimeSeries.indexOfTime(time, i);
            if(outputIndex < 0){
                throw new WorkflowPluginException("HydroMeteoTransformation output series does not contain timestep  " + new Date(time));
            }
            outputTimeSeries.setValue(outputIndex, output);
        }
        
        if(transformation.hasConversionErrors()){
            log.warn("HydroMeteoTransformation." + TRANSFORMATION + ": Value(s) exceed limits of transformation at " + transformation.getName() + " and can not be converted.");
        }        
    }

    /**
     * Distributes accumulated totals reported over 1, 3, 6, 12 and 24 hours onto hourly output
     * slots, handling shorter totals first. The output period is temporarily extended so that
     * every total has its full range of slots, then trimmed back. A total either rescales the
     * values already in its range or fills the missing slots in it, so the hourly values end up
     * matching the longer totals.
     */
    private void calcultateMergeSynoptic(HashMap coefficients, Map seriesIn, TimeSeriesArray outputTimeSeries) {
        // Processing order is by this array, so a longer total always sees the values written by
        // all shorter ones.
        int[] timeSteps = new int[] {1, 3, 6, 12, 24};
        TimeSeriesArray[] inputArrays = new TimeSeriesArray[timeSteps.length];
        long minTime = Long.MAX_VALUE;
        long maxTime = Long.MIN_VALUE;
        for (int i = 0; i < timeSteps.length; i++) {
            int timeStep = timeSteps[i];
            // A coefficient's value picks the hour group of that variable's series. If two
            // variables have the same value, the later one in key order replaces the earlier in
            // inputArrays.
            for (Object coefficientId : coefficients.keySet()) {
                Float coefficientValue = (Float) coefficients.get(coefficientId);
                if (coefficientValue.intValue() == timeStep) {
                    TimeSeriesArray inputArray = ((TimeSeriesArrays) seriesIn.get(coefficientId)).get(0);
                    if (inputArray == null) continue;
                    // A series with no non-missing value is skipped entirely and takes no part in
                    // the period extension.
                    int firstIndex = inputArray.indexOfNonMissing(0);
                    // skip if totally missing
                    if (firstIndex == -1) continue; 
                    inputArrays[i] = inputArray; 
                    // The first value's coverage begins one total-length before its time. For
                    // example, a 6-hour total at 12:00 pushes minTime back to 06:00, so its slots
                    // from 07:00 to 12:00 exist in the output.
                    long time = inputArrays[i].getTime(firstIndex) - timeStep * SimpleEquidistantTimeStep.HOUR.getStepMillis();
                    minTime = Math.min(time, minTime);
                    maxTime = Math.max(inputArrays[i].getEndTime(), maxTime);
                }
            }
        }
        Period oldPeriod = outputTimeSeries.getPeriod();
        // Without any usable input, minTime stays Long.MAX_VALUE and maxTime stays Long.MIN_VALUE,
        // so the period is left as it is.
        if (minTime < maxTime) {
            Period period = new Period(minTime, maxTime);
            outputTimeSeries.ensurePeriod(period);
        }
        for (int i = 0; i < inputArrays.length; i++) {
            if (inputArrays[i] == null) continue;
            TimeSeriesArray inputArray = inputArrays[i];
            int inIndex;
            long inTime, beginOutTime;
            float inValue;
            int beginOutIndex, endOutIndex;
            // Duration of one total in milliseconds for the current hour group.
            long timeStepMillis = timeSteps[i] * SimpleEquidistantTimeStep.HOUR.getStepMillis();
            for (inIndex = 0; inIndex < inputArray.size(); inIndex++) {
                if (!inputArray.isMissingValue(inIndex)) {
                    inTime = inputArray.getTime(inIndex);
                    // Negative totals are treated as 0.
                    inValue = Math.max(inputArray.getValue(inIndex), 0);
                    // The range covers the hour slots ending at the value's own time. For example,
                    // a 3-hour total at 12:00 covers 10:00, 11:00 and 12:00.
                    beginOutTime = inTime - timeStepMillis + SimpleEquidistantTimeStep.HOUR.getStepMillis();
                    beginOutIndex = outputTimeSeries.indexOfTime(beginOutTime);
                    endOutIndex = outputTimeSeries.indexOfTime(inTime);
                    if (beginOutIndex == -1 || endOutIndex == -1) {
                        log.error("could not map input time step "
                                + timeSteps[i]
                                        + " to output time step for synoptic data array "
                                 + inputArray.getHeader());
                    }
                    else {
                        int j;
                        float sum = 0;
                        int countMissings = 0;
                        // Counts missing slots and sums the present values inside the range.
                        for (j = beginOutIndex; j <= endOutIndex; j++) {
                            if (outputTimeSeries.isMissingValue(j)) countMissings++;
                            else
                                sum += outputTimeSeries.getValue(j);
                        }
                        // A present sum of 0 gives a factor of 1, so the division never runs with
                        // a zero divisor.
                        float coef = sum == 0 ? 1 : inValue/sum;
                        // Present values already exceed the total: they are scaled down by the
                        // factor and missing slots become 0. For example, values 5 and 3 with a
                        // total of 6 become 3.75 and 2.25.
                        if (sum > inValue) {
                            log.debug("total reported at "
                                    + new Date(inTime)
                                    + "for "
                                    + timeSteps[i] + " hours synoptic data is smaller than reported in previous, smaller time steps - Rescaling!");
                            for (j = beginOutIndex; j <= endOutIndex; j++) {
                                if (outputTimeSeries.isMissingValue(j)) {
                                    outputTimeSeries.setValue(j, 0);
                                }
                                else {
                                    outputTimeSeries.setValue(j, outputTimeSeries.getValue(j) * coef);
                                }
                            }
                        } else if (sum < inValue && countMissings == 0) {
                            log.debug("total reported at "
                                    + new Date(inTime)
                                    + "for "
                                    + timeSteps[i] + " hours synoptic data is greater than reported in previous, smaller time steps, but no values left to fill in - Rescaling!");
                            // Every slot is present but the sum is below the total, so all of them
                            // are scaled up to match it.
                            for (j = beginOutIndex; j <= endOutIndex; j++) {
                                outputTimeSeries.setValue(j, outputTimeSeries.getValue(j) * coef);
                            }
                        }
                        else {
                            // just fill in missing values
                            inValue = (inValue - sum)/countMissings;
                            // Remaining case: the shortfall is spread evenly over the missing
                            // slots. For example, a total of 6 with 2 present and two missing
                            // slots gives each missing slot 2. When the sum equals the total and
                            // nothing is missing, no slot is written.
                            for (j = beginOutIndex; j <= endOutIndex; j++) {
                                if (outputTimeSeries.isMissingValue(j)) {
                                    outputTimeSeries.setValue(j, inValue);
                                };
                            }
                            
                        }
                    }
                }
            }
        }
        // drop the hours added outside the original period
        for (int i = outputTimeSeries.size() - 1; i >= 0; i--) {
            // Walks backwards so that removing an index does not shift the indices still to be
            // visited.
            if (!oldPeriod.contains(outputTimeSeries.getTime(i))) outputTimeSeries.remove(i);
        }
    }

    /**
     * Chooses the input series and output index for the running-mean trend from the hour of day of
     * T0, then delegates. With exactly two segments, the one whose [lowerLimit, upperLimit)
     * contains that hour supplies its "Index" coefficient and first available input variable. For
     * example, segments [0,12) and [12,24) with T0 at 14:00 select the second. Any other segment
     * count uses the last input series and index 0.
     */
    private void calculateRunningMeanTrend(String transformationType,
            Location location, TransformationSegments segments, Map seriesIn, TimeSpan window, TimeSeriesArray outputTimeSeries) throws WorkflowPluginException {
        TimeSeriesHeader header = outputTimeSeries.getHeader();
        // Stays 0 when the output header carries no task run, so the segment covering hour 0 is
        // chosen.
        int hr = 0;
        // The hour is read with the default Calendar, so it depends on the JVM's default time
        // zone.
        if (header instanceof FewsTimeSeriesHeader) {
            TaskRunDescriptor taskRunDescriptor = ((FewsTimeSeriesHeader) header).getTaskRunDescriptor();
            long time0 = taskRunDescriptor.getTime0();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time0);
            hr = calendar.get(Calendar.HOUR_OF_DAY);
        }
        TimeSeriesArray timeSeries = getInputTimeSeries(seriesIn);
        if (timeSeries.isCoverage())
            throw new IllegalStateException ("HydroMeteo Function " 
                    + functionType + " requires input TimeSeries of type 'Scalar'. Check timeSeries " + timeSeries);
        int indexofTime = 0;
        if(segments.size() == 2) {
            int ilength = segments.size();
            for (int i = 0; i < ilength; i++) {
                TransformationSegment segment = segments.get(i);
                // Limits are compared as hours here, not as values of a limit variable.
                if (hr >= segment.getLowerLimit() && hr < segment.getUpperLimit()) {
                    indexofTime = segment.getCoefficient("Index").intValue();
                    ArrayList inputVariables;
                    try {
                        inputVariables = segment.getInputVariablesAfterCheck(seriesIn);
                    } catch (Exception e) {
                        throw new WorkflowPluginException(e.getMessage());
                    }
                    int ivariable = 0;
                    int numVariables = inputVariables.size();
                    String variable;
                    for (ivariable = 0; ivariable < numVariables; ivariable++){
                        variable = (String)inputVariables.get(ivariable);
                        if(seriesIn.containsKey(variable)) {
                            timeSeries = ((TimeSeriesArrays)seriesIn.get(variable)).get(0);
                            break;
                        }
                    }
                    break;
                }
            }
        }
        // timeSeries is still the default input when no segment matched the hour.
        calculateRunningMeanTrend(transformationType, location, timeSeries, window, outputTimeSeries, indexofTime);
    }

    /**
     * Writes one mean into the output at indexofTime, taken over the last window of input values
     * before T0. The window ends at the last reliable or doubtful input value within the output
     * step before T0, and the calculation gives up with a warning when there is too little data.
     * For example, with daily output, hourly input and a 6-hour window, a last reliable value at
     * 20:00 on the day before T0 gives the mean of the values from 14:00 to 20:00.
     */
    private void calculateRunningMeanTrend(String transformationType,
            Location location, TimeSeriesArray inputTimeSeries, TimeSpan window, TimeSeriesArray outputTimeSeries, int indexofTime) {
        TimeStep inputTimeStep = inputTimeSeries.getTimeStep();
        if (!inputTimeStep.isEquidistant()) {
            log.warn(transformationType + ": Input Timeseries TimeStep not EquiDistant");
            return;
        }
        TimeStep timeStep = outputTimeSeries.getTimeStep();
        if (!timeStep.isEquidistant()) {
            log.warn(transformationType + ": Output Timeseries TimeStep not EquiDistant");
            return;
        }
        // Only an output of one or two steps is accepted, the T0 step and at most one more.
        int nTimes = outputTimeSeries.size();
        if (nTimes > 2) {
            log.warn(transformationType + ": Output Timeseries should contain only two TimeStep");
            return;           
        }
        // Index values beyond the output are clamped to its last step.
        if (indexofTime > outputTimeSeries.size() -1) indexofTime = nTimes -1;
        // T0 is taken as the first output time.
        long curTime = outputTimeSeries.getTime(0); //TO
        // prevTime is one output step before T0 and curTime one input step before T0. Together
        // they bound the step preceding T0.
        long prevTime = timeStep.previousTime(curTime); //TO-1
        curTime = inputTimeStep.previousTime(curTime); //TO-1
       int indexTimeStart = inputTimeSeries.indexOfTime(prevTime);  // TO - 1
       int indexTimeEnd = inputTimeSeries.indexOfTime(curTime);  //TO - 1
        if (indexTimeStart < 0 || indexTimeEnd < 0) { //top date not available in time series
            log.warn(transformationType + ": Input Timeseries not long enough to perform analysis "); 
            return;
        }
        // Only the input within that last output step is considered.
        Period period = new Period(prevTime, curTime); //(TO-1 - TO-1)
        TimeSeriesArray newTimeSeries = inputTimeSeries.subArray(period);
        int lastReliableIndex = newTimeSeries.lastIndexOfReliableOrDoubtful();
        if (lastReliableIndex < 0) { //no reliable index found
            log.warn(transformationType + ": Input Timeseries not long enough to perform analysis "); 
            return;           
        }
        // The window ends at the last reliable or doubtful value, not necessarily at the step just
        // before T0.
        curTime = newTimeSeries.getTime(lastReliableIndex);
        if (window != null) {
            // A window longer than one output step cannot fit inside the sub-array taken above.
            if (window.getLong() > timeStep.getStepMillis()) {
                log.warn(transformationType + ": window for calculating mean Trend is larger then " + timeStep);
                return;
            }
             // Without a window, prevTime stays at the start of the previous output step.
             prevTime = curTime - window.getLong();
            // A start that falls between input times is moved forward to the next valid input
            // time.
            if (!inputTimeStep.isValidTime(prevTime)) {
                prevTime = inputTimeStep.nextTime(prevTime);
            }
        }
        indexTimeStart = newTimeSeries.indexOfTime(prevTime);
        if (indexTimeStart < 0) { //no reliable index found
            log.warn(transformationType + ": Input Timeseries not long enough to perform analysis "); 
            return;           
        }
        indexTimeStart = newTimeSeries.indexOfReliableOrDoubtful(indexTimeStart);
        // Counts non-missing values from the start index up to and including the last reliable
        // index.
        int noneMissingValues = newTimeSeries.countNoneMissingValues(indexTimeStart, lastReliableIndex - indexTimeStart + 1);
        if (noneMissingValues < availableObservedValues) { // observed value count is too small
            log.warn(transformationType + ": Number of observed values in window too small. " + "Required: " + availableObservedValues + "Found: " + (lastReliableIndex - indexTimeStart + 1) + "for " + location.toString());
            return; 
        }
        // Missing values are ignored in the mean, whatever the ignoreMissings setting.
        float meanTrend = newTimeSeries.getMeanFloatValue(indexTimeStart, lastReliableIndex - indexTimeStart + 1, true);        
        // Unreliable values in the sub-array are replaced by the mean before it is copied into the
        // output.
        newTimeSeries.replaceUnreliableValues(meanTrend);
        outputTimeSeries.copyMeanValueFrom(newTimeSeries, 0, newTimeSeries.size(), indexofTime, true);  //set the values for mean flow trend to forecast period
    }

    /**
     * Extrapolates a straight-line trend from the observed values in the window ending at the last
     * non-missing input value. The output is copied from the input up to that value and then grows
     * by the trend per step. For example, values 2.0 at 09:00 and 5.0 at 12:00 with a 3-hour
     * window give (5.0 - 2.0) / 4 = 0.75, added for 13:00 onward. Each unmet requirement (window,
     * step, count, consecutiveness, gap) logs and returns without writing.
     */
    private void calculatePersistenceTrend(String transformationType, Location location, Map seriesIn, TimeSpan window, TimeSeriesArray outputTimeSeries) {
        if (window == null) {
            log.warn(transformationType + ": no window defined for " + location);
            return;
        }
        TimeSeriesArray timeSeries = getInputTimeSeries(seriesIn);
        if (timeSeries.isCoverage())
            throw new IllegalStateException ("HydroMeteo Function " 
                    + functionType + " requires input TimeSeries of type 'Scalar'. Check timeSeries " + timeSeries);
        if (!timeSeries.getTimeStep().isEquidistant()) {
            log.warn(transformationType + ": Input Timeseries for " + location + " does not contain Equi-Distance TimeStep ");
            return;
        }
        // The window is anchored on the last non-missing value of the whole input series.
        int lastIndex = TimeSeriesUtils.getLastNonMissingValueIndex(timeSeries); //the last reliable value index of observed data
        if (lastIndex < 0) { // observed value count in window is zero
            log.warn(transformationType + ": nr of valid observed values in window is zero for " + location);
            return;            
        }
        long lastIndexTime =  timeSeries.getTime(lastIndex);
        // The window spans window.getLong() back from that value.
        Period period = new Period(lastIndexTime - window.getLong(), lastIndexTime);
        TimeSeriesArray trendArray = timeSeries.subArray(period);
        if (trendArray.isCompletelyMissing()) { //nr of observed values in window is zero for this location
            log.warn(transformationType + ": nr of observed values in window is zero for " + location);
            return;
        }
        int noneMissingValues = trendArray.countNoneMissingValues();
        if (noneMissingValues < availableObservedValues) { // observed value count is too small
            log.warn(transformationType + ": nr of observed values in window too small. " + "Required: " + availableObservedValues + "Found: " + noneMissingValues + "for " + location.toString());
            return;
        }
        // Both ends are re-found inside the window, so the trend runs from its first to its last
        // observed value.
        int firstIndex = TimeSeriesUtils.getFirstNonMissingValueIndex(trendArray); //get the index of the first observed value
        lastIndex = TimeSeriesUtils.getLastNonMissingValueIndex(trendArray); //get the last observed value
        // Consecutiveness is enforced only when the configuration asks for it.
        if (!nonMissingsConsecutive(trendArray, firstIndex, lastIndex) && consecutiveObservedValues) {
            log.debug(transformationType + ": Observed values in window are not consecutive for " + location);
            return;
        }
        // T0 comes from the input header and is 0 when that header is not a FewsTimeSeriesHeader.
        long t0 = getTime0(timeSeries);
        long timeStepInMillies = timeSeries.getTimeStep().getStepMillis();
        if (trendArray.getTime(lastIndex) != t0) { //gap between the last point in observed data array and TO point
            // The gap is measured in input time steps. For example, with observedValuesGap 2 and
            // hourly data, a last value at 10:00 passes for T0 12:00, while 09:00 is rejected.
            if (t0 - trendArray.getTime(lastIndex) > observedValuesGap * timeStepInMillies) {
                //gap is more than allowed
                log.debug(transformationType + ": Time gap between last value in observed values and time zero is larger than allowed for" + location.toString());
                return;
            }        
        }
        float trendValue = calculateTrendValue(trendArray, firstIndex, lastIndex);
        lastIndexTime = trendArray.getTime(lastIndex);
        // The trend starts one step after the last observed value.
        long startTrendTime = lastIndexTime + timeStepInMillies;

        int n = outputTimeSeries.size();
        for (int i = 0; i < n; i++) {
            long time = outputTimeSeries.getTime(i);
            // Output times before the trend start take the input value at the same time.
            if (time < startTrendTime) {
                int srcIndex = timeSeries.indexOfTime(time);
                outputTimeSeries.copyFrom(timeSeries, srcIndex, i);
            }
            else {
                // Each later step is built from the previous output step with trendValue, so the
                // increments accumulate.
                outputTimeSeries.copyFrom(outputTimeSeries, i - 1,  i, 1, trendValue);
            }
        }
    }

    /**
     * Computes flow over the weir named by THAMESFLATVWEIR step by step with FlatVWeir.getFlow. It
     * binds each result to that name on the segment's parsed function and writes the function's
     * value at the same index. Head, tail and pressure series are read at the output index, so
     * they must share the output's index layout.
     */
    private void calculateFlatVWeirFlow(TransformationSegment segment, Map seriesIn, TimeSeriesArray outputTimeSeries) {
        int iLengthSeries = outputTimeSeries.size();
        // calcType is 0 without a tail level series and 2 with one.
        int calcType = 0;
        JEP function = segment.getFunction();
        TimeSeriesArray headLevel = ((TimeSeriesArrays)seriesIn.get(HEADLEVEL)).get(0);
        TimeSeriesArray tailLevel = null;
        if(seriesIn.containsKey(TAILLEVEL)) {
            tailLevel = ((TimeSeriesArrays)seriesIn.get(TAILLEVEL)).get(0);
            calcType = 2;
        }
        TimeSeriesArray pressure = null;
        if (seriesIn.containsKey(PRESSURE)) {
            pressure = ((TimeSeriesArrays)seriesIn.get(PRESSURE)).get(0);
        }
        // PUPVALUE, WIDTH, CSLOPE and SSLOPE must all be present as Float coefficients, because
        // they are unboxed without a presence check.
        HashMap coefficients = segment.getCoefficients();
        float pUpValue = (Float)coefficients.get(PUPVALUE);
        float width = (Float)coefficients.get(WIDTH);
        float cSlope = (Float)coefficients.get(CSLOPE);
        float sSlope = (Float)coefficients.get(SSLOPE);
        for (int iTime0 = 0; iTime0 < iLengthSeries; iTime0++) {
            float flatVWeirflow = Float.NaN;
            // An unreliable head level gives NaN flow for that step.
            if (!(headLevel.isValueUnreliable(iTime0))) {
                float pressureValue = Float.NaN;
                if (pressure != null) {
                    pressureValue = pressure.getValue(iTime0);
                }
                float tailLevelValue = Float.NaN;
                if (tailLevel != null) {
                    if (!(tailLevel.isValueUnreliable(iTime0))) {
                        tailLevelValue = tailLevel.getValue(iTime0);
                    }
                }
                // When a tail level series exists, a step whose tail value is unreliable also
                // gives NaN.
                if (calcType != 2 || !Float.isNaN(tailLevelValue)) {
                    flatVWeirflow = FlatVWeir.getFlow(headLevel.getValue(iTime0), tailLevelValue,
                            pressureValue, pUpValue, width, cSlope, sSlope, calcType);
                    // Infinite flow is turned into NaN before it reaches the output.
                    if (Float.isInfinite(flatVWeirflow)) {
                        flatVWeirflow = Float.NaN;
                       log.debug("flatVWeirflow discharge equal to Infinity: set to NaN for timestep: " + headLevel.getTime(iTime0));                    
                    }
                }
            }
            function.addVariable(THAMESFLATVWEIR, flatVWeirflow);
            // Only equidistant output series are written.
            if (outputTimeSeries.getTimeStep().isEquidistant()) {
                outputTimeSeries.setValue(iTime0, (float)(function.getValue()));
            }
        }
    }

    /**
     * Computes flow over the weir named by THAMESCRUMPWEIR per step with CrumpWeir.getFlow, then
     * binds and evaluates it like calculateFlatVWeirFlow. Head, tail and pressure series are read
     * at the output index. Apart from PUPVALUE and WIDTH, every coefficient is optional and falls
     * back to the default assigned below.
     */
    private void calculateCrumpWeirFlow(TransformationSegment segment, Map seriesIn, TimeSeriesArray outputTimeSeries) {
        int iLengthSeries = outputTimeSeries.size();
        int calcType = 0;
        JEP function = segment.getFunction();
        TimeSeriesArray headLevel = ((TimeSeriesArrays)seriesIn.get(HEADLEVEL)).get(0);
        TimeSeriesArray tailLevel = null;
        if(seriesIn.containsKey(TAILLEVEL)) {
            tailLevel = ((TimeSeriesArrays)seriesIn.get(TAILLEVEL)).get(0);
            calcType = 2;
        }
        TimeSeriesArray pressure = null;
        if (seriesIn.containsKey(PRESSURE)) {
            pressure = ((TimeSeriesArrays)seriesIn.get(PRESSURE)).get(0);
        }
        HashMap coefficients = segment.getCoefficients();
        // The crest count decides which of the A2, B2, A3 and B3 coefficients are read; fractional
        // values are truncated by intValue.
        int nCrests = 1;
        if (coefficients.containsKey(NCRESTS)){
            nCrests = ((Float)coefficients.get(NCRESTS)).intValue();
        }
        int crumpType = 1;
        if (coefficients.containsKey(CRUMPTYPE)) {
            crumpType = ((Float)coefficients.get(CRUMPTYPE)).intValue();
        }
        float pUpValue = (Float)coefficients.get(PUPVALUE);
        float width = (Float)coefficients.get(WIDTH);
        // Entries for crests that are not configured stay 0. The first crest's width is passed
        // separately as width, so widthList[0] is never set.
        float[] widthList = new float[]{0,0,0};
        float[] relativeLevelList = new float[]{0,0,0};
        // Default used when the coefficient is absent.
        float cSlope = 999;
        if (coefficients.containsKey(CSLOPE)) {
            cSlope = (Float)coefficients.get(CSLOPE);
        }
        float sSlope = 999;
        if (coefficients.containsKey(SSLOPE)) {
            sSlope = (Float)coefficients.get(SSLOPE);
        }
        
        // A1 fills the first entry of relativeLevelList whatever the crest count.
        if (coefficients.containsKey(A1)) {
            relativeLevelList[0] = (Float)coefficients.get(A1);
        }
        // Coefficients for a second crest are read only when NCRESTS is above 1.
        if (nCrests > 1){
            if (coefficients.containsKey(A2)) {
                relativeLevelList[1] = (Float)coefficients.get(A2);
            }
            if (coefficients.containsKey(B2)) {
                widthList[1] = (Float)coefficients.get(B2);
            }        
        }
        // Coefficients for a third crest are read only when NCRESTS is above 2.
        if (nCrests > 2){
            if (coefficients.containsKey(A3)) {
                relativeLevelList[2] = (Float)coefficients.get(A3);
            }
            if (coefficients.containsKey(B3)) {
                widthList[2] = (Float)coefficients.get(B3);
            }
        }
        // Default used when DISCHARGECOEFF is absent.
        float dischargeCoeff = 1.982614F;
        if (coefficients.containsKey(DISCHARGECOEFF)){
            dischargeCoeff = (Float)coefficients.get(DISCHARGECOEFF);
        }
        // Enabled unless the coefficient is present and truncates to 0.
        boolean energyHeadCorrection = true;
        if (coefficients.containsKey(ENERGYHEADCORRECTION)) {
            if (((Float)coefficients.get(ENERGYHEADCORRECTION)).intValue() == 0 ) 
            energyHeadCorrection = false;
        }
        for (int iTime0 = 0; iTime0 < iLengthSeries; iTime0++) {
            float crumpWeirFlow = Float.NaN;
            if (!(headLevel.isValueUnreliable(iTime0))) {
                float pressureValue = Float.NaN;
                if (pressure != null) {
                    pressureValue = pressure.getValue(iTime0);
                }
                float tailLevelValue = Float.NaN;
                if (tailLevel != null) {
                    if (!(tailLevel.isValueUnreliable(iTime0))) {
                        tailLevelValue = tailLevel.getValue(iTime0);
                    }
                }
                // Same rule as the flat weir: with a tail series present, a missing tail value
                // leaves NaN.
                if (calcType != 2 || !Float.isNaN(tailLevelValue)) {
                    crumpWeirFlow = CrumpWeir.getFlow(headLevel.getValue(iTime0), tailLevelValue,
                            pressureValue, crumpType, nCrests, pUpValue, width, 
                            cSlope, sSlope, calcType, widthList, relativeLevelList, dischargeCoeff, 
                            energyHeadCorrection);
                    if (Float.isInfinite(crumpWeirFlow)) {
                        crumpWeirFlow = Float.NaN;
                        log.debug("CrumpWeirFlow discharge equal to Infinity: set to NaN for timestep: " + headLevel.getTime(iTime0));
                    }
                }
            }
            // The computed flow is bound to the name that constructCrumpWeir put in the
            // expression.
            function.addVariable(THAMESCRUMPWEIR, crumpWeirFlow);
            if (outputTimeSeries.getTimeStep().isEquidistant()) {
                outputTimeSeries.setValue(iTime0, (float)(function.getValue()));
            }
        }
    }

    /**
     * Computes Penman evaporation for each output interval from the averages of the dry and wet
     * bulb temperature, net solar radiation and wind run values inside it, plus altitudeinM. The
     * index range comes from the dry-bulb series and is reused for the other three series, so all
     * four must share its index layout. The last output step starts no interval and is never
     * written.
     */
    private void calculatePenmanForNorthEast(TransformationSegment segment, Map seriesIn, TimeSeriesArray outputTimeSeries) {
        int iLengthSeries = outputTimeSeries.size();
        JEP function = segment.getFunction();
        // The four inputs are looked up under the predefined variable ids and must all be present.
        TimeSeriesArray dryBulbTempTimeSeries = ((TimeSeriesArrays)seriesIn.get(DRYBULBTEMP)).get(0);
        TimeSeriesArray wetBulbTempTimeSeries = ((TimeSeriesArrays)seriesIn.get(WETBULBTEMP)).get(0);
        TimeSeriesArray netSolarRadiationTimeSeries = ((TimeSeriesArrays)seriesIn.get(NETSOLARRADIATION)).get(0);
        TimeSeriesArray windRunTimeSeries = ((TimeSeriesArrays)seriesIn.get(WINDRUN)).get(0);

        int iTime;
        int indexStartTime, indexEndTime;
        float netRadiationinMJpersqM, netRadiationinWpersqM, windRuninkmperDay, wetTemperatureinC, drytemperatureinC;
        // Each iteration covers the interval from output time iTime0 to output time iTime0 + 1.
        for (int iTime0 = 0; iTime0 < iLengthSeries - 1; iTime0++) {
            indexStartTime = dryBulbTempTimeSeries.indexOfTime(outputTimeSeries.getTime(iTime0));
            indexEndTime = dryBulbTempTimeSeries.indexOfTime(outputTimeSeries.getTime(iTime0 + 1));
            // The interval is skipped when either of its bounds is missing from the dry-bulb
            // series.
            if (indexStartTime >= 0 && indexEndTime >= 0) {
                drytemperatureinC = 0;
                wetTemperatureinC = 0;
                netRadiationinMJpersqM = 0;
                netRadiationinWpersqM = 0;
                windRuninkmperDay = 0;
                int drytemperatureValuesCount = 0;
                int wettemperatureValuesCount = 0;
                int netRadiationValuesCount = 0;
                int windRunValuesCount = 0;
                float penman;
                // The end index is excluded. For example, hourly input with daily output averages
                // the 24 values from 00:00 to 23:00.
                for (iTime = indexStartTime; iTime < indexEndTime; iTime++) {
                    if (!dryBulbTempTimeSeries.isValueUnreliable(iTime) && !(dryBulbTempTimeSeries.isMissingValue(iTime))) {
                        drytemperatureinC = drytemperatureinC + dryBulbTempTimeSeries.getValue(iTime);
                        drytemperatureValuesCount = drytemperatureValuesCount + 1;
                    }
                    if (!wetBulbTempTimeSeries.isValueUnreliable(iTime) && !(wetBulbTempTimeSeries.isMissingValue(iTime))){
                        wetTemperatureinC = wetTemperatureinC + wetBulbTempTimeSeries.getValue(iTime);
                       wettemperatureValuesCount = wettemperatureValuesCount + 1;
                    }
                    if (!netSolarRadiationTimeSeries.isValueUnreliable(iTime) && !(netSolarRadiationTimeSeries.isMissingValue(iTime))) {
                        netRadiationinWpersqM = netRadiationinWpersqM + netSolarRadiationTimeSeries.getValue(iTime);
                        netRadiationValuesCount = netRadiationValuesCount + 1;
                    }
                    if (!windRunTimeSeries.isValueUnreliable(iTime) && !(windRunTimeSeries.isMissingValue(iTime))) {
                        // Each value is multiplied by 86.4, i.e. 24 * 3600 / 1000, before summing;
                        // per the code's own note, this gives km per day.
                        windRuninkmperDay = windRuninkmperDay + (windRunTimeSeries.getValue(iTime) * (((float)(24 * 3600))/ 1000));
                        windRunValuesCount = windRunValuesCount + 1;
                        //calculate wind run in km per day
                    }
                }
                // A quantity with no valid value keeps 0 and is passed to the Penman function as
                // 0.
                if (drytemperatureValuesCount > 0) {
                    drytemperatureinC = drytemperatureinC/(float)drytemperatureValuesCount;
                }
                if (wettemperatureValuesCount > 0) {
                    wetTemperatureinC = wetTemperatureinC /(float)wettemperatureValuesCount;
                }
                if (netRadiationValuesCount > 0) {
                    // 1 W per square metre over 86400 s is 0.0864 MJ. For example, readings of 100
                    // and 200 give 300 * 0.0864 / 2 * 0.363 ≈ 4.70.
                    netRadiationinMJpersqM = netRadiationinWpersqM * 0.0864F; //86400 per day, 1000000 Watt Joule must be exchanged to MegaJoule, then converts to MegaJoule per sq m per day
                    netRadiationinMJpersqM = netRadiationinMJpersqM/(float)netRadiationValuesCount;
                    netRadiationinMJpersqM = (float)(netRadiationinMJpersqM * 0.363); //total incoming shortwave radiation on horizontal plane converted to net solar radiation at crop surafce to be used for Penmann
                }
                if (windRunValuesCount > 0) {
                    windRuninkmperDay = windRuninkmperDay/(float)windRunValuesCount;
                }
                penman =  PenmanEvaporationUKNorthEastRegion.getValue(drytemperatureinC, wetTemperatureinC, netRadiationinMJpersqM, windRuninkmperDay, altitudeinM);
                // The result is bound to PENMANNORTHEAST and the segment's function is evaluated,
                // so a user-defined expression can still adjust it.
                function.addVariable(PENMANNORTHEAST, penman);
                if (outputTimeSeries.getTimeStep().isEquidistant()) {
                    outputTimeSeries.setValue(iTime0, (float)(function.getValue()));
                }
            }
        }        
    }

    /**
     * Maps input values through the segment's two-column lookup table. One table column must name
     * a series in seriesIn and the other a series in seriesOut, and the output series is replaced
     * by the one the table names.
     */
    private void calculateQHRelationTable(ArrayList inputVariables,
            ArrayList outputVariables, TransformationSegment segment,
            Map seriesIn, Map seriesOut, TimeSeriesArray outputTimeSeries)
            throws WorkflowPluginException {
        // Rejects more than one input or output variable.
        checkInput(inputVariables, outputVariables);
        // Segments without exactly two table columns are refused.
        if (segment.getTableData() == null || segment.getTableData().size() != 2) {
            throw new WorkflowPluginException("For Q-H relation two columns of data should be defined; one for Q and one for H. Or Rating Curves should be available");
        }
        String tableVariable;
        boolean foundInputVariable = false;
        boolean foundOutputVariable = false;
        TimeSeriesArray inputSeriesFloatArray = null;
        String outputVariable = null;
        String inputVariable = null;
       Iterator iterator = segment.getTableData().keySet().iterator();
        while (iterator.hasNext()) {
            tableVariable = (String)iterator.next();
            // Only checked when Java assertions are enabled.
            assert segment.getTableData(tableVariable) instanceof LookupMatrix;
            // A column id found in both maps counts as input, because the input test comes first.
            if(seriesIn.containsKey(tableVariable)) {
                foundInputVariable = true;
                inputSeriesFloatArray = ((TimeSeriesArrays)seriesIn.get(tableVariable)).get(0);
                inputVariable = tableVariable;
            } else if (seriesOut.containsKey(tableVariable)){
               foundOutputVariable = true;
                outputTimeSeries = ((TimeSeriesArrays)seriesOut.get(tableVariable)).get(0);
                outputVariable = tableVariable;
            }
      }
        // Both roles must be filled; otherwise there is nothing to look up or nowhere to write.
        if (foundInputVariable && foundOutputVariable) { //both input and output variables are defined in Table
            LookupMatrix lookupMatrix = (LookupMatrix)segment.getTableData(inputVariable);
            LookupMatrix lookupValueMatrix = (LookupMatrix)segment.getTableData(outputVariable);
            calculateQHRelation(lookupMatrix, lookupValueMatrix, inputSeriesFloatArray, outputTimeSeries);
        } else {
            throw new WorkflowPluginException("Table variable id cannot be found in Input and/or output variable TimeSeriesSets");
        }
    }

    /**
     * Evaluates the segment's expression at each step whose limit value lies in (lowerLimit,
     * upperLimit]. For example, with limits 0 and 2, a value of 1.5 is evaluated, 2.5 is skipped
     * and left for another segment, and NaN writes NaN. The loop runs over iLengthSeries steps of
     * the limit series.
     */
    private void calculateRatingEquation(int iLengthSeries, TimeSeriesArray limitTimeSeriesFloatArray, TransformationSegment segment, TimeSeriesArray inputTimeSeriesFloatArray, TimeSeriesArray outputTimeSeries) {
        for (int iTime = 0; iTime < iLengthSeries; iTime++) {
            float value = limitTimeSeriesFloatArray.getValue(iTime);
            long time = limitTimeSeriesFloatArray.getTime(iTime);
            float result;
            // The lower limit is exclusive and the upper limit inclusive, so a value equal to a
            // shared boundary belongs to the lower segment.
            if (value > segment.getLowerLimit() && value <= segment.getUpperLimit()){
                result = segment.evaluateFunction(inputTimeSeriesFloatArray, limitTimeSeriesFloatArray.getTime(iTime));
            }
            else if (!Float.isNaN(value)) {
                // Out-of-range values are skipped rather than overwritten, so each segment writes
                // only its own range.
                continue;
            } else {
                result = Float.NaN;
            }
            // Results are stored by time, so an output lacking that time just logs.
            if (outputTimeSeries.containsTime(time)) { //output time series may not contain all the time steps
                outputTimeSeries.putValue(time, result);
            } else {
                log.debug("Cannot put the result at time " + new Date(time) + " to timeSeries " + outputTimeSeries);
            }
        }        
    }
    
    /**
     * Converts the limit series through a RatingCurve, found by the configured id or else by the
     * location id. ratingCurves comes from the extra argument of transform and must be supplied
     * for this function type. A requested direction that differs from the curve's own type, such
     * as the default LEVELTOFLOW against a curve of another type, makes the curve convert in
     * reverse.
     */
    private void calculateRatingCurveEquation(RatingCurves ratingCurves,
            Location location, int iLengthSeries,
            TimeSeriesArray limitTimeSeriesFloatArray,
            TimeSeriesArray outputTimeSeries,
            RatingCurveDefinition ratingCurveDefinition) throws WorkflowPluginException {

        RatingCurve ratingCurve;
        // The empty id set by createFromCastor means "use the location's curve".
        if (!ratingCurveDefinition.getRatingCurveID().equalsIgnoreCase(emptyString)) {
            ratingCurve = ratingCurves.getUsingRatingCurveId(ratingCurveDefinition.getRatingCurveID());
            if (ratingCurve == null) {
                throw new WorkflowPluginException("No Rating Curve found for RatingCurve Id - " + ratingCurveDefinition.getRatingCurveID());
            }
        } else {
            ratingCurve = ratingCurves.getUsingLocationId(location.getId());
            if (ratingCurve == null) {
                throw new WorkflowPluginException("No Rating Curve found for Location Id - " + location.getId());
            }
        }
        // The reverse flag is stored on the curve itself and is set again on every call before
        // converting.
        boolean reverse = !ratingCurve.getRatingCurveType().equals(ratingCurveDefinition.getRatingCurveType());
        ratingCurve.setReverseTransformation(reverse);
        // Cleared so the warning below covers only this conversion.
        ratingCurve.clearConversionErrors();

        calculate(ratingCurve, limitTimeSeriesFloatArray, outputTimeSeries);

        if(ratingCurve.hasConversionErrors()){
            log.warn("HydroMeteoTransformation." + QHRATINGCURVEEQUATION + ": Value(s) exceed limits of rating curve/table at " + ratingCurve.getName() + " and can not be converted.");
        }
    }  

    /**
     * Like calculateRatingCurveEquation, but the input series is the first array of the first key
     * of seriesIn rather than the limit series. Both the input and output variable lists must have
     * at most one entry.
     */
    private void calculateQHRatingCurveTable(ArrayList inputVariables, ArrayList outputVariables, RatingCurves ratingCurves, Location location, Map seriesIn, Map seriesOut, TimeSeriesArray outputTimeSeries, RatingCurveDefinition ratingCurveDefinition) throws WorkflowPluginException {
        checkInput(inputVariables, outputVariables); 
        RatingCurve ratingCurve;
        if (!ratingCurveDefinition.getRatingCurveID().equalsIgnoreCase(emptyString)) {
            ratingCurve = ratingCurves.getUsingRatingCurveId(ratingCurveDefinition.getRatingCurveID());
            if (ratingCurve == null) {
                throw new WorkflowPluginException("No Rating Curve found for RatingCurve Id - " + ratingCurveDefinition.getRatingCurveID());
            }
        } else {
            ratingCurve = ratingCurves.getUsingLocationId(location.getId());
            if (ratingCurve == null) {
                throw new WorkflowPluginException("No Rating Curve found for Location Id - " + location.getId());
            }
        }
        TimeSeriesArray inputSeriesFloatArray = null;
        boolean reverse = !ratingCurve.getRatingCurveType().equals(ratingCurveDefinition.getRatingCurveType());
        // Only the first key of seriesIn is used; with several inputs, which one is first depends
        // on the map's iteration order.
        Iterator iterator = seriesIn.keySet().iterator();
        if(iterator.hasNext()) {
            Object firstKey = iterator.next();
            inputSeriesFloatArray = ((TimeSeriesArrays)seriesIn.get((String)firstKey)).get(0);
        }
        // The reverse flag is set before the null check, so it changes even when the run then
        // stops.
        ratingCurve.setReverseTransformation(reverse);
        if (inputSeriesFloatArray == null) {
            throw new WorkflowPluginException("Table variable id cannot be found in Input variable TimeSeriesSets");
        } else { // output and input variables are defined
            ratingCurve.clearConversionErrors();

            calculate(ratingCurve, inputSeriesFloatArray, outputTimeSeries);

            if(ratingCurve.hasConversionErrors()){
                log.warn("HydroMeteoTransformation." + QHRATINGCURVETABLE + ": Value(s) exceed limits of rating curve/table at " + ratingCurve.getName() + " and can not be converted.");
            }
        }
    }

    /**
     * Allows zero or one variable on each side; more than one throws.
     */
    private void checkInput(ArrayList inputVariables, ArrayList outputVariables) throws WorkflowPluginException {
        if (inputVariables.size() > 1){
            throw new WorkflowPluginException("For Q-H relation only one Input variable should be defined ");
        }
        if (outputVariables.size() > 1){
            throw new WorkflowPluginException("For Q-H relation only one Output variable should be defined ");
        }
    }

    /**
     * Writes the converted input value at every output time that also exists in the input series.
     * Output times without a matching input time keep their earlier value.
     */
    private void calculate(RatingCurve ratingCurve, TimeSeriesArray inputSeriesFloatArray, TimeSeriesArray outputTimeSeries) {
        //the input and output variables are defined
        int indexTime;
        float lookupValue;
        float aFloat;
        long time;

        for (int iTime0 = 0; iTime0 < outputTimeSeries.size(); iTime0++) {
            time = outputTimeSeries.getTime(iTime0);
            // Matching is done by exact time, not by index.
            indexTime = inputSeriesFloatArray.indexOfTime(time);
            if (indexTime >= 0) {
                lookupValue = inputSeriesFloatArray.getValue(indexTime);
                aFloat = ratingCurve.convert(lookupValue, time);

                    outputTimeSeries.setValue(iTime0, aFloat);
            }
        }
    }

    /**
     * Looks up each input value linearly in the table and writes the result at the same output
     * index. NaN input yields NaN, and only equidistant outputs are written.
     */
    private void calculateQHRelation(LookupMatrix lookupMatrix, LookupMatrix lookupValueMatrix, TimeSeriesArray inputSeriesFloatArray, TimeSeriesArray outputTimeSeries) {
        int iLengthSeries = outputTimeSeries.size();
        int indexTime;
        float lookupValue, aFloat;
        for (int iTime0 = 0; iTime0 < iLengthSeries; iTime0++) {
            // Output times that have no input at the same time are left unchanged.
            indexTime = inputSeriesFloatArray.indexOfTime(outputTimeSeries.getTime(iTime0));
            if (indexTime >= 0) {
                lookupValue = inputSeriesFloatArray.getValue(indexTime);
                aFloat = Float.NaN;
                // NaN is never passed to the lookup.
                if(!Float.isNaN(lookupValue)){
                    aFloat = (Float)LookupUtils.getLookUpValue(Float.valueOf(lookupValue), lookupMatrix, lookupValueMatrix, LookupUtils.LINEAR);
                }
                if (outputTimeSeries.getTimeStep().isEquidistant()) {
                    outputTimeSeries.setValue(iTime0, aFloat);
                }
            }
        }
    }

    /**
     * Builds a power-law expression from coefficients a, b and c, inverted when the segment's
     * output variable is H. For example, a=2, b=0.5 and c=1.5 give "(2.0)*(H+(0.5))^(1.5)" for
     * output Q, and "(Q/(2.0))^(1/(1.5))-(0.5)" for output H. The expressions use variables named
     * H and Q.
     */
    private static String constructSimpleRatingEquation(SegmentComplexType segmentComplexType) {
        String expresion;
        
        //construct the expression
        float a = 0;
        float b = 0;
        float c = 0;
        // At least three coefficients are required, even when some of them are named.
        if (segmentComplexType.getCoefficientCount() < 3) {
            throw new IllegalArgumentException("3 Coefficients required for Function Type " + segmentComplexType.getFunctionType().toString());
        }
        float value;
        String coefficientId;
        String coefficientType;
        CoefficientComplexType[] coefficientComplexType = segmentComplexType.getCoefficient();
        for (int j = 0; j < coefficientComplexType.length; j++) {
            value = coefficientComplexType[j].getValue();
            coefficientId = coefficientComplexType[j].getCoefficientId();
            // A coefficient type other than ANY replaces the coefficient's id as the name matched
            // against a, b and c.
            if (coefficientComplexType[j].getCoefficientType() != null) {
                coefficientType = coefficientComplexType[j].getCoefficientType().toString();
                if (!coefficientType.equalsIgnoreCase(ANYTYPE)) {
                    coefficientId = coefficientType;
                }
            }
            // Named coefficients are matched case-insensitively; any other name throws.
            if (coefficientId != null) {
                if (coefficientId.equalsIgnoreCase("a")) {
                    a = value;
                }
                else if (coefficientId.equalsIgnoreCase("b")) {
                    b = value;
                }
                else if (coefficientId.equalsIgnoreCase("c")) {
                    c = value;
                }
                else {
                  throw  new IllegalArgumentException("Invalid Coefficient ID " + coefficientId);
                }
            }
            else {
                // Unnamed coefficients are taken by position; unnamed ones past the third are
                // ignored.
                if (j == 0){
                    a = value;
                }
                else if (j == 1){
                    b = value;
                }
                else if (j == 2){
                    c = value;
                }
            }
        }
        // Compared case-insensitively with "H"; any other output id gets the Q expression.
        if (segmentComplexType.getOutputVariableId().compareToIgnoreCase("H") == 0) {
            expresion = "(Q/(" + a + "))^(1/(" + c + "))-(" + b + ")";
        }
        else {
            expresion = "(" + a + ")*(H+(" + b + "))^(" + c + ")";
        }
        return expresion;
    }

    /**
     * Registers its own name as a coefficient with value 0 and returns that name as the whole
     * expression. At run time, calculatePenmanForNorthEast binds the computed value to the same
     * name.
     */
    private static String constructPenmanEquationforNorthEast(HashMap coefficients) {
        coefficients.put(PENMANNORTHEAST, 0F);
        return PENMANNORTHEAST;
    }

    /**
     * Same scheme as the Penman expression, but the placeholder value is stored as an Integer
     * rather than a Float.
     */
    private static String constructFlatVWeir(HashMap coefficients) {
        coefficients.put(THAMESFLATVWEIR, 0);
        return THAMESFLATVWEIR;
    }

    /**
     * Same scheme for the weir named THAMESCRUMPWEIR, with a Float 0 placeholder.
     */
    private static String constructCrumpWeir(HashMap coefficients) {
        coefficients.put(THAMESCRUMPWEIR, 0F);
        return THAMESCRUMPWEIR;
    }

    /**
     * Copies the value of the lowercase key "decayvalue" under DECAYVALUE. When that key is
     * absent, null is stored, and transform then falls back to a decay of 0.
     */
    private static String constructPersistence(HashMap coefficients) {
        coefficients.put(DECAYVALUE, coefficients.get("decayvalue"));
        return (DECAYVALUE);
    }
    
    /**
     * The three event settings travel in the coefficient map, and the expression is a placeholder
     * "0".
     */
    private static String constructRainfallEvent(HashMap coefficients, String rainfallEventParameter, String rainfallEventTime, boolean isSingleRainfallEvent) {
        coefficients.put(RAINFALLEVENTPARAMETER, rainfallEventParameter);
        coefficients.put(RAINFALLEVENTTIME, rainfallEventTime);
        coefficients.put(SINGLERAINFALLEVENT, isSingleRainfallEvent);
        return  String.valueOf(0);
    }

    /**
     * Writes each coefficient's value under the single key "Index", so the last coefficient wins.
     * For example, coefficients 3 and 5 leave Index = 5.
     */
    private static void getRunningMeanTrendCoefficients(SegmentComplexType segmentComplexType, HashMap coefficients) {
        if (segmentComplexType != null && segmentComplexType.getCoefficient() != null) {
            CoefficientComplexType[] coefficientComplexType = segmentComplexType.getCoefficient();
            float value;
            String coefficientId;
            for (int j = 0; j < coefficientComplexType.length; j++) {
                value = coefficientComplexType[j].getValue();
                coefficientId = "Index";
                coefficients.put(coefficientId, value);
            }
        }
    }

    /**
     * Collects the segment's coefficients into a map of Float values. The key is the coefficient
     * type for typed coefficients, and otherwise the coefficient id, or "Coefficient" plus the
     * position when there is no id. For example, a WIDTH-typed coefficient is stored under WIDTH
     * whatever its id, and an untyped third coefficient without an id becomes "Coefficient2".
     * Repeated keys keep the last value. Returns null when the segment has no coefficient array.
     */
    private static HashMap getCoefficients(SegmentComplexType segmentComplexType, HashMap coefficients) {
        if (segmentComplexType.getCoefficient() != null ) {
            // A map passed in is filled and returned; null creates a new one.
            if (coefficients == null) {
                coefficients = new HashMap();
            }
            CoefficientComplexType[] coefficientComplexType = segmentComplexType.getCoefficient();
            float value;
            String coefficientId;
            String coefficientType;
            for (int j = 0; j < coefficientComplexType.length; j++) {
                value = coefficientComplexType[j].getValue();
                coefficientId = coefficientComplexType[j].getCoefficientId();
                if(coefficientId == null) {
                    coefficientId = "Coefficient" + j;
                }
                coefficientType = ANYTYPE;
                if (coefficientComplexType[j].getCoefficientType() != null) {
                    coefficientType = coefficientComplexType[j].getCoefficientType().toString();
                }
                // ANY is matched case-insensitively but INPUTVARIABLE with equals. Both keep the
                // coefficient's own id, so the coefficient can name its input variable.
                if (coefficientType.equalsIgnoreCase(ANYTYPE) || coefficientType.equals(INPUTVARIABLE)) {
                    coefficients.put(coefficientId, value);
                }
                else {
                    coefficients.put(coefficientType, value);
                }
            }
            return  coefficients;
        }
        return null;
    }

    /**
     * Extends the output after the last reliable input time with a decaying value: the first step
     * gets persistenceStartValue, and each later step gets the previous value times (1 -
     * decayValue). For example, start 10 and decay 0.1 give 10, 9, 8.1, 7.29. With
     * "originalandpersistence", non-missing input values are first copied to matching output
     * times. A NaN start value makes every persistence step NaN.
     */
    private void calculatePersistence(Map seriesIn, float persistenceStartValue, float decayValue, String fillType,
            TimeSeriesArray outputTimeSeries) {
        TimeSeriesArray timeSeries = getInputTimeSeries(seriesIn);
        if (timeSeries.isCoverage())
            throw new IllegalStateException ("HydroMeteo Function " 
                    + functionType + " requires input TimeSeries of type 'Scalar'. Check timeSeries " + timeSeries);
        int iLengthOutSerie = outputTimeSeries.size();
        int iLengthInSerie = timeSeries.size();          
        // Copying is by time, so input times absent from the output are skipped.
        if (fillType.equals("originalandpersistence")) {
            for (int iTime = 0; iTime < iLengthInSerie; iTime++) {
                if (!timeSeries.isMissingValue(iTime)) {
                    long time = timeSeries.getTime(iTime);
                    int indexofTime = outputTimeSeries.indexOfTime(time);
                    if (indexofTime >= 0) {
                        outputTimeSeries.copyFrom(timeSeries, iTime, indexofTime);
                    }
                }
            }
            // After copying, it continues as plain persistence.
            fillType = "persistence";
        }
        if (fillType.equals("persistence")) {
            long lastTime;
            // When no input value is reliable or doubtful, nothing is extended.
            int iLastIndex = timeSeries.lastIndexOfReliableOrDoubtful();
            if (iLastIndex < 0) {
                log.debug("Cannot perform HydroMeteo Function " 
                        + functionType + ", since all values are either unrealiable or missing. Check timeSeries " + timeSeries);
                return;
            }
            lastTime = timeSeries.getTime(iLastIndex);
            // If the last input time is not an output time, the first later output time is used
            // instead.
            int iStartIndex = outputTimeSeries.indexOfTime(lastTime);
            if (iStartIndex < 0)   
                iStartIndex = outputTimeSeries.firstIndexAfterTime(lastTime);
            if (iStartIndex >= 0) {
                //deal with the persistence
                boolean firstTime = true;
                float value;
                // Persistence starts one step after the start index, so the value at the last
                // observed time itself is kept.
                for (int iTime = iStartIndex + 1; iTime < iLengthOutSerie; iTime++) {
                    if (firstTime) {
                        value = persistenceStartValue;
                        firstTime = false;
                    }
                    else {
                        // Equivalent to value * (1 - decay) applied to the previous output step.
                        value  = outputTimeSeries.getValue(iTime - 1 ) - outputTimeSeries.getValue(iTime - 1) * decayValue;
                    }
                    outputTimeSeries.setValue(iTime, value);
                }
            } else {
                log.warn("Cannot find timestamp " + new Date(lastTime) + " in the output TimeSeries " + outputTimeSeries);
            }
        } 
    }

    /**
     * Returns the mean of the input values in the window ending at the last reliable or doubtful
     * value. The point exactly one window earlier is excluded. For example, hourly data, a 3-hour
     * window and a last value at 12:00 average 10:00, 11:00 and 12:00. Returns NaN when no value
     * is reliable.
     */
    private float getLastMovingAverage(Map inSeries, TimeSpan movingAverageWindow, boolean ignoreMissings) {
        long movingAverageWindowInMillies;
        int iFirstTime, iLastTime, length;
        float value = Float.NaN;
        TimeSeriesArray timeSeries = getInputTimeSeries(inSeries);
        if (timeSeries.isCoverage())
            throw new IllegalStateException ("HydroMeteo Function " 
                    + functionType + " requires input TimeSeries of type 'Scalar'. Check timeSeries " + timeSeries);
        iLastTime = timeSeries.lastIndexOfReliableOrDoubtful(); //get the last reliable index
        if (iLastTime >= 0) {
            // Time at which the window starts, one window before the last reliable time.
            movingAverageWindowInMillies = timeSeries.getTime(iLastTime) - movingAverageWindow.getLong(); //get the first point in Moving Avearge
            // The +1 excludes the point at the window start. When that time is not in the series,
            // the index becomes 0 and the mean runs from the first value.
            iFirstTime = timeSeries.indexOfTime(movingAverageWindowInMillies) + 1 ; //get the index of the first point in Moving Average
            if (iFirstTime == -1 || iLastTime == -1) { //first point or last point not in Series
                return value;
            }
            // Number of values from the first index to the last reliable index, both included.
            length = 1 + iLastTime - iFirstTime; //length of Moving Average array
            value = timeSeries.getMeanFloatValue(iFirstTime, length, ignoreMissings);
        } else {
           log.debug("input timeseries does not contain data for all timesteps");
            value = Float.NaN;
        }
        // Only logs; the NaN is still returned and used as the persistence start value.
        if (!ignoreMissings && Float.isNaN(value)) {
            log.debug("moving average window contains Missing values, Flag is set to Donot IgnoreMissing");
        }

        return value;
    }

    /**
     * For each output time, computes the mean, maximum or minimum of the input values in the
     * window ending at that same time in the input, with the window-start point excluded. Output
     * times missing from the input get NaN. With average plus persistence, it then continues with
     * decaying persistence from the last moving average.
     */
    private void calculateMovingValues(Map seriesIn, TimeSpan window,
                                         Map seriesOut, float decayValue, String fillType, boolean ignoreMissings, TimeSeriesArray outputTimeSeries) throws WorkflowPluginException {
        TimeSeriesArray timeSeries= getInputTimeSeries(seriesIn);
        if (timeSeries.isCoverage())
            throw new IllegalStateException ("HydroMeteo Function " 
                    + functionType + " requires input TimeSeries of type 'Scalar'. Check timeSeries " + timeSeries);
        int iLengthOutSerie = outputTimeSeries.size();
        boolean isAverage = false;
        boolean isMaximum = false;
        boolean isMimumum = false;
        boolean isPersistence = false;
        // Lowercased so that "Average", "Maximum" and "Minimum" from transform match the tests
        // below.
        fillType = fillType.toLowerCase();
        if (fillType.contains("average")) {
            isAverage = true;
        }
        if (fillType.contains("maximum")) {
            isMaximum = true;
        }
        if (fillType.contains("minimum")) {
            isMimumum = true;
        }
        if (fillType.contains("persistence")) {
            isPersistence = true;
        }
        int iTimeStart, iTimeEnd, length;
        float movingValue;
        for (int iTimeO = 0; iTimeO < iLengthOutSerie; iTimeO++) {
            // The window end must be an input time equal to the output time.
            iTimeEnd = timeSeries.indexOfTime(outputTimeSeries.getTime(iTimeO));
            // As in getLastMovingAverage, the +1 drops the point exactly one window earlier, and a
            // start time not in the input makes the window start at index 0.
            iTimeStart = timeSeries.indexOfTime(outputTimeSeries.getTime(iTimeO) - window.getLong()) + 1;
            movingValue = Float.NaN;
            if (!(iTimeStart == -1 || iTimeEnd == -1)) {
                length = 1 + iTimeEnd - iTimeStart;
                // Average takes precedence when a fill type contains more than one keyword.
                if (isAverage) {
                    movingValue = timeSeries.getMeanFloatValue(iTimeStart, length, ignoreMissings);
                }
                else if (isMaximum) {
                    movingValue = timeSeries.getMaxFloatValue(iTimeStart, length, ignoreMissings);
                }
                else if (isMimumum) {
                    movingValue = timeSeries.getMinFloatValue(iTimeStart, length, ignoreMissings);
                }
            }
            outputTimeSeries.setValue(iTimeO, movingValue);
        }
        // The start value is the last moving average computed from seriesOut. Persistence then
        // overwrites output steps after the last reliable input time.
        if (isAverage && isPersistence) {
            float lastMovingAverageValue = getLastMovingAverage(seriesOut, window, ignoreMissings);
            calculatePersistence(seriesIn, lastMovingAverageValue, decayValue, "persistence", outputTimeSeries);
        }
    }

    /**
     * Aggregates the input into blocks one window long, using the statistic chosen from the fill
     * type and ignoreMissings, then writes the block values back onto the output steps through
     * disaggregateBlock. Block boundaries are shifted so that they line up with time0.
     */
    private void calculateBlockValues(Map seriesIn, TimeSpan window,
            String fillType, boolean ignoreMissings, TimeSeriesArray outputTimeSeries) throws WorkflowPluginException {
        boolean isAverage = false;
        boolean isMaximum = false;
        boolean isMimumum = false;
        fillType = fillType.toLowerCase();
        if (fillType.contains("average")) {
            isAverage = true;
        }
        if (fillType.contains("maximum")) {
            isMaximum = true;
        }
        if (fillType.contains("minimum")) {
            isMimumum = true;
        }
       TimeSeriesArray inputSeriesArray = getInputTimeSeries(seriesIn);
        // The offset moves the block grid to time0's phase. For example, a 1-day window with time0
        // at 06:00 gives time0 % window = 6 hours and an offset of -6 hours.
        long pseudoTimeZoneOffSet = -(time0 % window.getLong());
        TimeStep aggregateTimeStep = SimpleEquidistantTimeStep.getInstance(window.getLong(), pseudoTimeZoneOffSet); 
        TimeSeriesArray aggregated;
        // The aggregate array is built with the same scalar or coverage type as the input.
        if (inputSeriesArray.isScalar()) {
            aggregated = new TimeSeriesArray(TimeSeriesHeader.NONE, aggregateTimeStep, inputSeriesArray.size());
        }
        else {
            aggregated = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, TimeSeriesHeader.NONE, aggregateTimeStep, inputSeriesArray.size());  
        }
        // The average fill types aggregate with the SUM statistics. The SKIP_NAN variants are used
        // when ignoreMissings is set, so missing values drop out instead of spreading.
        StatisticFunction statisticFloatFunction = null;
        if (isAverage && ignoreMissings) {
            statisticFloatFunction = StatisticFunctions.SUM_SKIP_NAN;
        }
        else if (isAverage && !ignoreMissings ) {
            statisticFloatFunction = StatisticFunctions.SUM;
        }
        else if (isMaximum && ignoreMissings ) {
            statisticFloatFunction = StatisticFunctions.MAX_SKIP_NAN;
        }
        else if (isMaximum && !ignoreMissings){
            statisticFloatFunction = StatisticFunctions.MAX;
        }
        else if (isMimumum && ignoreMissings ) {
            statisticFloatFunction = StatisticFunctions.MIN_SKIP_NAN;
        }
        else if (isMimumum && !ignoreMissings ){
            statisticFloatFunction = StatisticFunctions.MIN;        
        }
        // No extra argument is given to aggregate.
        TimeSeriesUtils.aggregate(inputSeriesArray, aggregated, statisticFloatFunction, null);
        TimeSeriesUtils.disaggregateBlock(aggregated, outputTimeSeries, true);
    }

    /**
     * For each output time, writes the accumulated input over the window ending at the same input
     * time, excluding the point exactly one window earlier. For output indices past the matching
     * input, and only with ignoreMissings, it accumulates a window that shrinks by one step per
     * output step until nothing is left.
     */
    private void calculateAccumulation(Map seriesIn, TimeSpan window,
            boolean ignoreMissings, TimeSeriesArray outputTimeSeries) {
        TimeSeriesArray inputTimeSeries = getInputTimeSeries(seriesIn);
        int iLengthOutSerie = outputTimeSeries.size();
        int iLengthInSerie = inputTimeSeries.size();
        int iFirstTime, iLastTime, length;
        long windowInMillies = window.getLong();
        for (int iTimeO = 0; iTimeO < iLengthOutSerie; iTimeO++) {
            // Output times that are not in the input take the else-free branch below.
            iLastTime = inputTimeSeries.indexOfTime(outputTimeSeries.getTime(iTimeO)); //get the index of out time
            if (iLastTime == -1) {
                iLastTime = inputTimeSeries.indexOfTime(inputTimeSeries.getEndTime()); //last point in input series
                // The start moves one index later per step beyond the input. For example, with 10
                // hourly inputs and a 3-hour window, output index 10 sums indices 8 and 9, index
                // 11 sums only 9, and index 12 gets nothing.
                iFirstTime = inputTimeSeries.indexOfTime(inputTimeSeries.getTime(iLastTime) - windowInMillies)
                    + (iTimeO - iLengthInSerie + 2);
                length = 1 + iLastTime - iFirstTime; //length of Moving Average array
                // Without ignoreMissings, the length is forced to -1 so such output steps are not
                // written.
                if (!ignoreMissings) {
                    length = -1;
                }
            }
            else {
                // Same window rule as the moving functions, with the start point excluded.
                iFirstTime = inputTimeSeries.indexOfTime(inputTimeSeries.getTime(iLastTime) - windowInMillies) + 1;
                length = 1 + iLastTime - iFirstTime; //length of Moving Average array
            }
            // A start before the series is clamped to the first value and logged.
            if (iFirstTime == -1) {
                iFirstTime = 0; //get the first point from input series
                log.debug("accumulation until beginning of time serie. " +
                        "Accumulation period is shorter than " + window.getMultiplier() + " " + window.getTimeUnit().toString());
            }
            // A zero or negative length leaves the output step untouched.
            if (length > 0) {
               
                TimeSeriesUtils.copyAccumulatedValue(inputTimeSeries, iFirstTime, length, outputTimeSeries, iTimeO, ignoreMissings);
            }
        }
    }

    /**
     * Finds rainfall events in the input and writes, for each event (or only the last one when
     * single-event mode is set), a total volume or event length at the event's start or median
     * time. The median time is where the accumulated rainfall reaches half of the event total. For
     * example, values 1, 2 and 1 at 10:00, 11:00 and 12:00 accumulate to 1, 3 and 4, so half the
     * total (2) is reached at 10:30, and the event length is 3 steps = 10800 s.
     */
    private void calculateRainfallEvent(TransformationSegment segment, Map seriesIn, float minVolumeIncrement, 
            TimeSpan window, TimeSeriesArray outputTimeSeriesFloatArray) {
        int startEvent;
        TimeSeriesArray timeSeries= getInputTimeSeries(seriesIn);
        if (timeSeries.isCoverage())
            throw new IllegalStateException ("HydroMeteo Function " 
                    + functionType + " requires input TimeSeries of type 'Scalar'. Check timeSeries " + timeSeries);
        // The step is taken from the first two input times, so the input needs at least two
        // values.
        long timeStepInMillies = timeSeries.getTime(1) - timeSeries.getTime(0);
        // The threshold is minVolumeIncrement: the window total that counts as a burst.
        Period[] eventPeriods = getEventPeriods(timeSeries, minVolumeIncrement, window);
        if (eventPeriods.length <= 0) {
            return;
        }
        float[] medianVolume = new float[eventPeriods.length];
        long[] medianTime = new long[eventPeriods.length];
        long[] startTime = new long[eventPeriods.length];
        // The Boolean stored by constructRainfallEvent; every rainfall segment must have gone
        // through it.
        boolean isSingleEvent = (Boolean)segment.getCoefficients().get(SINGLERAINFALLEVENT);
        startEvent = 0;
        // Single-event mode handles only the last period found.
        if (isSingleEvent){
            startEvent = eventPeriods.length - 1;
        }
        for (int i = startEvent; i < eventPeriods.length ; i++){
            startTime[i] = eventPeriods[i].getStartTime();
            TimeSeriesArray subArray = timeSeries.subArray(eventPeriods[i]);
            long[] times = subArray.toTimesArray();
            // Running totals over the event's values.
            float[] accumulatedValues = getAccumulatedValues(subArray);
            // medianVolume holds the last accumulated value, which is the event's total.
            medianVolume[i] = accumulatedValues[accumulatedValues.length - 1];
            // Equal start and end time implies event length less than input timestep. Calculate median time half a timestep before start time.
            if ( eventPeriods[i].getStartTime() == eventPeriods[i].getEndTime()) {
                // A period whose start and end are equal gets a median time half a step before its
                // first value.
                medianTime[i] = (long)(times[0] - 0.5*timeStepInMillies);
            } else {
                // Interpolates the time at which the accumulation reaches half of the total.
                medianTime[i] = FloatArrayUtils.getInterpolatedValueY(accumulatedValues, times, medianVolume[i]/2.0F);
            }
            // Round median time to nearest second
            double timeInSecs = medianTime[i] / 1000.0;
            long roundedTimeInSecs = Math.round(timeInSecs);
            medianTime[i] = roundedTimeInSecs * 1000L;
            // Counts the event's values, not distinct events.
            int nrOfEvents = subArray.size();
            // Length in seconds: number of values times the step in milliseconds, divided by 1000.
            long eventLength = (nrOfEvents * timeStepInMillies)/1000L;            
            // The chosen value is written with putValue at the chosen time.
            writeRainfallEventResults(segment, outputTimeSeriesFloatArray, startTime[i], medianTime[i], medianVolume[i], eventLength);  
        }
    }
    
    /**
     * Slides a window of window/step points through the series. An event begins when the window's
     * accumulated value exceeds thresholdValue, and it is closed when the total drops to the
     * threshold or below. The event's start is the window's start time, and its end is pulled back
     * over trailing zero values, within one window and only while the event stays at least one
     * window long. An event still open at the end of the series is closed at the series' end time.
     */
    public Period[] getEventPeriods(TimeSeriesArray array, float thresholdValue, TimeSpan window) {
        ArrayList eventList = new ArrayList();
        boolean event = false;
        int eventStartIndex = 0;
        long eventStartTime = 0;
        //define a window, to test for bursts
        long timeStepInMillies = array.getTime(1) - array.getTime(0);
        long windowInMillies = window.getLong();
        long startTime = array.getStartTime() + windowInMillies;
        long endTime = array.getEndTime();
        // Number of input values in one window; a window shorter than one step makes this 0.
        long windowIndices = window.getLong()/timeStepInMillies;
        int curIndex;
        long curTime = startTime;
        
        // The loop stops one value before the end of the series.
        for (curIndex = (int)(windowIndices - 1); curIndex < array.size() - 1; curIndex++) {
            long windowStartTime = curTime - windowInMillies;
            int fromIndex = array.indexOfTime(windowStartTime);
            int toIndex = array.indexOfTime(curTime);
            System.out.println(new Date(array.getTime(toIndex)));
            // The window total is accumulated over toIndex - fromIndex values starting at
            // fromIndex.
            float incrementValue = array.getAccumulatedFloatValue(fromIndex, toIndex - fromIndex);
            //check burst criterium
            if (incrementValue > thresholdValue) {
                // Only the first exceeding window sets the start, so consecutive bursts merge into
                // one event.
                if (!event){
                    //start new event
                    event = true;
                    // The event starts at the beginning of the first window that exceeded the
                    // threshold.
                    eventStartTime = curTime - windowInMillies;
                    eventStartIndex = array.indexOfTime(eventStartTime);                    
                }
            }
            else {
                if (event) {
                    //close latest event and go back to find the end time
                    //go back until minimal event size is reached and the rainfall amount == 0
                    int endIndex = curIndex;
                    int backIndex = curIndex;
                    // Going back is bounded by one window and by a minimum event length of
                    // windowIndices values.
                    while (backIndex > curIndex - (int)windowIndices &&
                           endIndex - eventStartIndex >= windowIndices &&
                           array.getAccumulatedFloatValue(backIndex, 1) == 0) {
                        endIndex = backIndex;
                        backIndex--;                        
                    }
                   // The event ends at the time one index before the trimmed end index.
                   Period eventPeriod = new Period(eventStartTime, array.getTime(endIndex-1));
                   eventList.add(eventPeriod);
                   event = false;
                   //start searching for the next event
                   Period subArrayPeriod = new Period(array.getTime(curIndex), endTime);
                   // The remainder of the series, from the current index to the end, is cut out
                   // for the next search.
                   TimeSeriesArray newArray = array.subArray(subArrayPeriod);                   
                   // When the remainder holds no more than one window of points, no further event
                   // can fit, so the events found so far are returned.
                   if (newArray.size() <= windowIndices) {
                       Period[] eventPeriods = (Period[])eventList.toArray(new Period[eventList.size()]);
                       return eventPeriods;                      
                   }
                   getEventPeriods(newArray, thresholdValue, window);
                }
            }
            curTime += timeStepInMillies;
        }
        // An event still open when the loop ends is closed at the end time of the series.
        if (event){
            Period eventPeriod = new Period(eventStartTime, endTime);
            eventList.add(eventPeriod);            
        }
        Period[] eventPeriods = (Period[])eventList.toArray(new Period[eventList.size()]);
        return eventPeriods;
    }

    /**
     * Returns the mean of the two values multiplied by half the hours between the two times. For
     * example, values 2 and 4 two hours apart give 3 * 1 = 3.
     */
    private float calculateMinVolumeIncrement(float value2, float value1,
            long time2, long time1) {
           long dif = time2 - time1;
           float timeDif = ((float)dif/(float)milliesInHour)/2.0F;
           return ((value2 + value1)/2.0F)*timeDif;
    }


    /**
     * Running sum of the values. For example, 1, 2 and 1 give 1, 3 and 4. A NaN value makes every
     * later total NaN.
     */
    private float[] getAccumulatedValues(TimeSeriesArray array) {
        float accumValue = 0;
        float[] accumulatedValues = new float[array.size()];
        for (int i = 0; i < array.size(); i++){
            accumValue += array.getValue(i);
            accumulatedValues[i] = accumValue;
        }
        return accumulatedValues;
    }

    /**
     * Writes one rainfall event result. The parameter chooses between the event total and the
     * event length in seconds, and the time setting chooses between the median time and the start
     * time, each matched case-insensitively. Any other combination writes nothing.
     */
    private void writeRainfallEventResults(TransformationSegment segment,
            TimeSeriesArray outputTimeSeriesFloatArray, long startTime,
            long medianTime, float medianVolume, long eventLength) {
        HashMap coefficients = segment.getCoefficients();
        if (coefficients.containsKey(RAINFALLEVENTPARAMETER) && !coefficients.containsKey(RAINFALLEVENTTIME)){
        }
        // Both settings are always present for segments built through constructRainfallEvent.
        String rainfallEventParameter = (String)segment.getCoefficients().get(RAINFALLEVENTPARAMETER);
        String rainfallEventTime = (String)segment.getCoefficients().get(RAINFALLEVENTTIME);
        if (rainfallEventParameter.equalsIgnoreCase("medianVolume") && rainfallEventTime.equalsIgnoreCase("medianTime")){
            outputTimeSeriesFloatArray.putValue(medianTime, medianVolume);
        } else if (rainfallEventParameter.equalsIgnoreCase("medianVolume") && rainfallEventTime.equalsIgnoreCase("startTime")){
            outputTimeSeriesFloatArray.putValue(startTime, medianVolume);
        } else if (rainfallEventParameter.equalsIgnoreCase("eventlength") && rainfallEventTime.equalsIgnoreCase("medianTime")){
            outputTimeSeriesFloatArray.putValue(medianTime, eventLength);            
        } else if (rainfallEventParameter.equalsIgnoreCase("eventlength") && rainfallEventTime.equalsIgnoreCase("startTime")){
            outputTimeSeriesFloatArray.putValue(startTime, eventLength);            
        }
    }
    
    /**
     * Checks whether a persistence, moving, block or accumulation function can run, and logs why
     * when it cannot. The decay value must lie in [0, 1]. There must be reliable input, unless
     * ignoreMissings is set. The last reliable input time must be an output time. The window must
     * be at least one input step long. For example, a decay of 1.2, or a 30-minute window on
     * hourly data, returns false.
     */
    private boolean checkSettings(float decayValue, TimeSpan movingAverageWindow, Map seriesIn, TimeSeriesArray outputTimeSeries, String transformationType, boolean ignoreMissings) {
        boolean settingsOK = true;
        //Check if decay value is not larger than 1
        if (decayValue > (float)1.0) {
            log.debug("decay value exceeds 1.0 (" + decayValue + "). Please specify Decay value as (positive) fraction of 1");
            settingsOK = false;
        }
        //Check if decay value is not negative
        if (decayValue < (float)0.0) {
            log.debug("decay value smaller than 0.0 (" + decayValue + "). Please specify Decay value as (positive) fraction of 1");
            settingsOK = false;
        }
        // Uses the same input series as the calculators, the one under the last key of seriesIn.
        TimeSeriesArray inSerie = getInputTimeSeries(seriesIn);
        long serieTimeStepInMillis = 0L;
        long serieTotalMillis = 0L;
        // Step and span are measured only for equidistant input and stay 0 otherwise.
        if (inSerie.getTimeStep().isEquidistant()) {
            long t1 = inSerie.getTime(1);
            long tStart = inSerie.getStartTime();
            long tEnd = inSerie.getEndTime();
            serieTimeStepInMillis = t1 - tStart;
            serieTotalMillis = tEnd - tStart; 
        }      
        // No reliable or doubtful value at all: the function is allowed only when missing values
        // are ignored.
        int iLastDataIndex = inSerie.lastIndexOfReliableOrDoubtful();
        if (iLastDataIndex == -1) { //no reliable points in aggreagation
            if (!ignoreMissings) { //and we do not ignoreMissings
                   log.debug(transformationType + " output will contain all missing values due to input serie contains only missing values");
                   settingsOK = false;
            }
            else { //we do ignoreMissings
                log.debug(transformationType + "output will contain all zero values due to input serie contains only missing values");
            }
        } else if(outputTimeSeries.indexOfTime(inSerie.getTime(iLastDataIndex)) == -1) { //last index in last time is outside output serie period
            log.debug(transformationType + " not possible: Last time stamp containing data of input time serie is outside period of output time serie");
            settingsOK = false;
        }
        // A window shorter than one input step could hold no value at all.
        if (movingAverageWindow.getLong() < serieTimeStepInMillis){ //check for the window smaller than time step of time serie
            log.error("window is smaller than series timestep");
            settingsOK = false;
        }
        if (movingAverageWindow.getLong() > serieTotalMillis){ //check for the window larger than the time length of time serie
            TimeSpan serieTotalTimeSpan = new TimeSpan(serieTotalMillis, TimeUnit.MILLI); //set the total time length of time serie as the new window
            log.debug("Moving Average Window defined at [" + movingAverageWindow + "] cropped to the length of the time series [" + serieTotalTimeSpan + "]");
            movingAverageWindow = serieTotalTimeSpan;
        }
        return settingsOK;
    }

    /**
     * T0 from the series' task run when the header is a FewsTimeSeriesHeader, and 0 for any other
     * header.
     */
    private long getTime0(TimeSeriesArray inputSeriesFloatArray) {
        TimeSeriesHeader header = inputSeriesFloatArray.getHeader();
        long time0 = 0L;
        if (header instanceof FewsTimeSeriesHeader) {
            TaskRunDescriptor taskRunDescriptor = ((FewsTimeSeriesHeader) header).getTaskRunDescriptor();
            time0 = taskRunDescriptor.getTime0();
        }       
        return time0;
    }    
    
    /**
     * check is the series is contiguous for the given period (fromIndex - toIndex)
     * assuming that the fromIndex and toIndex already contains non-missing values
     */
    private boolean nonMissingsConsecutive(TimeSeriesArray inSerie, int fromIndex, int toIndex) {
        // The check runs from fromIndex up to, but not including, toIndex. An empty range, such as
        // fromIndex equal to toIndex, counts as consecutive.
        boolean nonMissingsConsecutive = true;
        for (int i = fromIndex; i< toIndex;i++) {
            if (inSerie.isMissingValue(i)) {
                nonMissingsConsecutive = false;
                break;
            }
        }      
        return nonMissingsConsecutive;
    }
    
    /**
     * Returns the difference between the two end values divided by the number of points between
     * them, both ends included. For example, 2.0 at index 3 and 5.0 at index 6 give 3.0 / 4 =
     * 0.75.
     */
    private float calculateTrendValue(TimeSeriesArray inSerie, int fromIndex, int toIndex) {
        int counter = toIndex - fromIndex + 1; //the number of steps between two observed values(including the value at fromIndex and toIndex)
        float value1 = inSerie.getValue(fromIndex);
        float value2 = inSerie.getValue(toIndex);
        return ((value2 - value1) / counter);
    }

    /**
     * Returns the first array of the last key in iteration order. With one input variable this is
     * simply its series; with several, the choice depends on the map's order.
     */
    private TimeSeriesArray getInputTimeSeries(Map seriesIn) {
        String inVariable = emptyString;
        for (Object o : seriesIn.keySet()) {
            inVariable = (String)o;
        }
        return ((TimeSeriesArrays)seriesIn.get(inVariable)).get(0);
    }    

    /**
     * Converts synoptic hour counts into offsets, so a value at time t covers the hours from t
     * minus its hours to t. For example, 6 gives a start offset of -21600000 ms and an end offset
     * of 0. It then delegates to the offset-based merge.
     */
    public static void mergeSynoptic(TimeSeriesArray outputTimeSeriesArray, int[] synopticHours, TimeSeriesArray[] synopticSeries, boolean synopticArePeriodSums) {
        // convert to start and end times
        long[] startTimeOffsets = new long[synopticHours.length];
        long[] endTimeOffsets = new long[synopticHours.length];
        for (int i = 0; i < startTimeOffsets.length; i++) {
            startTimeOffsets[i] = - synopticHours[i] * SimpleEquidistantTimeStep.HOUR.getStepMillis();
            endTimeOffsets[i] = 0;
        }

        mergeSynoptic(outputTimeSeriesArray, startTimeOffsets, endTimeOffsets, synopticSeries, synopticArePeriodSums);
    }
    /**
     * Merges each non-missing synoptic value into the hourly output over the hour slots from the
     * value's time plus startOffset plus one hour up to its time plus endOffset. The value either
     * rescales the history in that range or fills its missing slots. Series are processed in array
     * order, so slots written for an earlier series are the history that a later one rescales or
     * fills. With synopticArePeriodSums, each value is treated as a per-hour amount and multiplied
     * by the number of slots, and existing values are not rescaled.
     */
    public static void mergeSynoptic(TimeSeriesArray outputTimeSeriesArray, long[] startTimeOffsets, long[] endTimeOffsets, TimeSeriesArray[] synopticSeries, boolean synopticArePeriodSums) {
        for (int i = 0; i < synopticSeries.length; i++) {
            if (synopticSeries[i] == null) continue;

            TimeSeriesArray ts = synopticSeries[i];
            long startTimeOffset = startTimeOffsets[i];
            long endTimeOffset = endTimeOffsets[i];
            for (int index = 0; index < ts.size(); index++) {
                // Hours covered by one value of this series; it is used only in the debug
                // messages.
                int nbrEqDataPoints = (int) ((endTimeOffset - startTimeOffset) / SimpleEquidistantTimeStep.HOUR.getStepMillis());
                if(!ts.isMissingValue(index)){
                    // Time should fall within the time period for which data should be entered
                    long time = ts.getTime(index) + endTimeOffsets[i];
                    // Values whose end time falls outside the output period are skipped.
                    if (outputTimeSeriesArray.getPeriod().contains(time)) {
                        float scenarioLoad = ts.getValue(index);
                        scenarioLoad = Math.max(scenarioLoad, 0f);

                        // For example, a 6-hour value at 12:00 gives a range start of 07:00, so
                        // the slots from 07:00 to 12:00 are affected.
                        long rangeStartTime = time + startTimeOffset + SimpleEquidistantTimeStep.HOUR.getStepMillis();
                        // Check the time period to be cleaned is within the time serie
                        if (outputTimeSeriesArray.getPeriod().contains(rangeStartTime)) {
                            // Indices of the start and end of time period to be cleaned
                            int startRangeIndex = outputTimeSeriesArray.indexOfTime(rangeStartTime);
                            // The range must start and end on output times. Otherwise the value is
                            // skipped, and an error is logged only for non-sum input.
                            int endRangeIndex = outputTimeSeriesArray.indexOfTime(time);
                            int hoursToBeCleaned = endRangeIndex + 1 - startRangeIndex;
                            // protection against falling out of array
                            if (startRangeIndex == -1 || endRangeIndex == -1) {
                                if (!synopticArePeriodSums) {
                                    log.error("Start and/or end of aggregation period " + new Period(rangeStartTime, time) + " of time " + new Date(ts.getTime(index)) + " from synoptic input timeSeries " + ts.getHeader() + " do not coincide with valid times in the output timeSeries.");
                                }
                                continue;
                            }

                            // Sums the present history in the range and counts its missing slots.
                            float rangeHisTotal = 0.0f;
                            int nbrNaN = 0;
                            for (int ii = startRangeIndex; ii <= endRangeIndex; ii++) {
                                if (outputTimeSeriesArray.isMissingValue(ii)) {
                                    nbrNaN++;
                                }
                                else
                                    rangeHisTotal += outputTimeSeriesArray.getValue(ii);
                            }
                            // For example, a per-hour value of 2 over 6 slots becomes a range
                            // total of 12.
                            if (synopticArePeriodSums) {
                                scenarioLoad = scenarioLoad * hoursToBeCleaned;
                            }

                            // function to rescale history of smaller timeSteps
                            float synopticMultFactor = 1.0f;
                            // Only non-sum input rescales; a zero history total keeps the factor
                            // at 1.
                            if (!synopticArePeriodSums) { // rescale history to match the synoptic scenario value
                                synopticMultFactor = rangeHisTotal == 0.0f ? 1.0f : scenarioLoad / rangeHisTotal;
                            }

                            // fill in hisData value if  rangeHisTotal-scenarioLoad greater than 0
                            if (rangeHisTotal > scenarioLoad) {
                                if (log.isDebugEnabled())
                                    log.debug("total reported data at " + new Date(time) + "for " + nbrEqDataPoints + " hours data is smaller than reported in previous, smaller time steps");
                                // History exceeds the synoptic total: missing slots become 0 and
                                // present ones are scaled. With period sums the factor is 1, so
                                // present values stay as they are.
                                for (int index2 = startRangeIndex; index2 <= endRangeIndex; index2++) {
                                    if (outputTimeSeriesArray.isMissingValue(index2)) {
                                        outputTimeSeriesArray.setValue(index2, 0);
                                    }
                                    else {
                                        float his_data = outputTimeSeriesArray.getValue(index2) * synopticMultFactor;
                                        outputTimeSeriesArray.setValue(index2, his_data);
                                    }
                                }
                            }
                            else if (rangeHisTotal <= scenarioLoad && nbrNaN == 0) {
                                if (!synopticArePeriodSums && log.isDebugEnabled())  {
                                    log.debug("total reported at " + new Date(time) + "for " + nbrEqDataPoints + " hours synoptic data is greater than reported in previous, smaller time steps, but no values left to fill in - Rescaling!");
                                }
                                // Nothing is missing and the history does not exceed the total, so
                                // every slot is scaled to match it.
                                for (int index2 = startRangeIndex; index2 <= endRangeIndex; index2++) {
                                    float his_data = outputTimeSeriesArray.getValue(index2) * synopticMultFactor;
                                    outputTimeSeriesArray.setValue(index2, his_data);
                                }
                            }
                            else {
                                // Only reached with at least one missing slot. The remainder is
                                // split evenly: for example, a total of 6 with history 2 and two
                                // missing slots fills each with 2.
                                float fillValue = (scenarioLoad - rangeHisTotal) / (nbrNaN);
                                for (int index2 = startRangeIndex; index2 <= endRangeIndex; index2++) {
                                    if (outputTimeSeriesArray.isMissingValue(index2)) {
                                        outputTimeSeriesArray.setValue(index2, fillValue);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } /* end for each synoptic timeSeries */
    }
}
