/*
 * Turns a parsed hydro-meteorological function configuration into transformation segments, then
 * computes output time series from input time series with them. createFromCastor reads the
 * configuration and builds one of three shapes: a deprecated transformation, a rating curve
 * definition, or a list of segments with expressions, coefficients and optional QH tables. It
 * stores them in a TransformationSegments and keeps the window and observed-value settings on a
 * new instance. At run time the public transform splits the work per output location when needed,
 * and the private transform walks the segments, filters their series by location, sets
 * functionType and dispatches on it to one calculate method that writes into the target output
 * array in place. setTime0 has to be called before transform, because the altitude lookup, block
 * alignment, running mean trend and persistence trend all read time0.
 */
package nl.ixvodex.fews.system.plugin.transformation;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import nl.ixvodex.fews.castor.CoefficientComplexType;
import nl.ixvodex.fews.castor.HydroMeteoFunctionComplexType;
import nl.ixvodex.fews.castor.SegmentComplexType;
import nl.ixvodex.fews.castor.SegmentsComplexType;
import nl.ixvodex.fews.castor.TableComplexType;
import nl.ixvodex.fews.castor.TableDataComplexType;
import nl.ixvodex.fews.castor.types.CoefficientTypeEnumStringType;
import nl.ixvodex.fews.castor.types.HydroMeteoFunctionEnumStringType;
import nl.ixvodex.fews.castor.types.LogLevelEnumStringType;
import nl.ixvodex.fews.castor.types.PredefinedVariableEnumStringType;
import nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.DeprecatedTransformation;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedRatingCurveTransformation;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedRatingCurves;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.lookup.LookupMatrix;
import nl.ixvodex.fews.system.plugin.lookup.LookupUtils;
import nl.ixvodex.fews.system.plugin.transformation.functions.CrumpWeir;
import nl.ixvodex.fews.system.plugin.transformation.functions.FlatVWeir;
import nl.ixvodex.fews.system.plugin.transformation.functions.PenmanEvaporationUKNorthEastRegion;
import nl.ixvodex.fews.util.TimeSpan;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StatisticFunction;
import nl.ixvodex.util.StatisticFunctions;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesAggregationUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.nfunk.jep.JEP;

/**
 * Holds the configured segments plus the settings that createFromCastor assigns after
 * construction. transform reads them together with time0 on every run, and it overwrites
 * functionType and altitudeinM while running. Because these are instance fields, two runs on the
 * same instance share them.
 */
public class HydroMeteoTransformator extends Transformator {
    private static final Logger log = LogManager.getLogger();
    private static final String emptyString = "";
    /**
     * Function type names taken from the enum's toString text. Most branches compare them
     * case-insensitively against the configured function type and the segment's function type.
     */
    private static final String SIMPLERATINGCURVE = HydroMeteoFunctionEnumStringType.SIMPLERATINGCURVE.toString();
    private static final String PENMANNORTHEAST = HydroMeteoFunctionEnumStringType.PENMANNORTHEAST.toString();
    private static final String QHRELATIONTABLE = HydroMeteoFunctionEnumStringType.QHRELATIONTABLE.toString();
    /**
     * Internal function type names that are not enum values. When a rating curve is used,
     * createFromCastor renames SIMPLERATINGCURVE to QHRATINGCURVEEQUATION and QHRELATIONTABLE to
     * QHRATINGCURVETABLE, and transform dispatches on these names to the rating curve
     * calculations.
     */
    private static final String QHRATINGCURVETABLE = "QHRATINGCURVETABLE";
    private static final String QHRATINGCURVEEQUATION = "QHRATINGCURVEEQUATION";
    private static final String TRANSFORMATION = HydroMeteoFunctionEnumStringType.TRANSFORMATION.toString();
    private static final String THAMESFLATVWEIR = HydroMeteoFunctionEnumStringType.FLATVWEIR.toString();
    private static final String THAMESCRUMPWEIR = HydroMeteoFunctionEnumStringType.CRUMPWEIR.toString();
    private static final String RAINFALLEVENT = HydroMeteoFunctionEnumStringType.RAINFALLEVENT.toString();
    private static final String MERGESYNOPTIC = HydroMeteoFunctionEnumStringType.MERGESYNOPTIC.toString();
    private static final String TIPPINGBUCKET = HydroMeteoFunctionEnumStringType.TIPPINGBUCKET.toString();

    /**
     * Statistic and persistence function names. transform maps them to the moving, block,
     * persistence, trend and accumulation calculations, each of which uses the instance window.
     */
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
     * Fixed keys of the input map. The weir and Penman calculations fetch their input series under
     * these names, so the configured input variable ids must be exactly these strings; HEADLEVEL
     * is required by the weirs, while TAILLEVEL and PRESSURE are optional. ANYTYPE marks a
     * coefficient whose type does not replace its id.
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
     * Coefficient type names. getCoefficients stores a typed coefficient under its type name
     * instead of its id, which is how the weir calculations find PUP, WIDTH, the slopes and the
     * crest values in a segment's coefficient map.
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
    private static final String NCRESTS = CoefficientTypeEnumStringType.NCRESTS.toString();
    private static final String DISCHARGECOEFF = CoefficientTypeEnumStringType.DISCHARGECOEFFICIENT.toString();
    private static final String ENERGYHEADCORRECTION = CoefficientTypeEnumStringType.ENERGYHEADCORRECTION.toString();
    private static final String CRUMPTYPE = CoefficientTypeEnumStringType.CRUMPTYPE.toString();

    /**
     * DECAYVALUE is the map key from which the persistence family reads its decay factor. A
     * coefficient of type INPUTVARIABLE keeps its own id as key, like an untyped one.
     */
    private static final String DECAYVALUE = CoefficientTypeEnumStringType.DECAYVALUE.toString();
    private static final String INPUTVARIABLE = CoefficientTypeEnumStringType.INPUTVARIABLE.toString();

    /**
     * Keys that constructRainfallEvent adds to a segment's coefficient map. Their values are a
     * String, a String and a Boolean rather than Float, and calculateRainfallEvent and
     * writeRainfallEventResults cast them back to those types.
     */
    private static final String RAINFALLEVENTPARAMETER = "RAINFALLEVENTPARAMETER";
    private static final String RAINFALLEVENTTIME = "RAINFALLEVENTTIME";
    private static final String SINGLERAINFALLEVENT = "SINGLERAINFALLEVENT";

    /**
     * Time span from the configuration, null when none is given. The moving, block, accumulation
     * and persistence functions use it as window length, getEventPeriods as the rainfall gap
     * length, and the two trend functions as their look-back span.
     */
    private TimeSpan window = null;
    /**
     * Refreshed at the start of every transform call from the z coordinate of the first input
     * location at time0. Only the Penman calculation reads it.
     */
    private float altitudeinM = 0;
    /**
     * Reference time in milliseconds. It stays Long.MIN_VALUE until setTime0 is called.
     */
    private long time0 = Long.MIN_VALUE;
    /**
     * 3600 * 1000 = 3,600,000 milliseconds in one hour.
     */
    private final static long milliesInHour = 3600*1000;
    /**
     * Passed to the moving, block and accumulation helpers, and it selects the SKIP_NAN statistics
     * in calculateBlockValues. checkSettings accepts an input that is entirely missing only when
     * this is true.
     */
    private boolean ignoreMissings;
    /**
     * When true, calculatePersistenceTrend gives up if a missing value lies between the first and
     * last usable observation in its window.
     */
    private boolean consecutiveObservedValues;
    /**
     * Threshold that the volume summed over one gap window must exceed for getEventPeriods to
     * start or continue a rainfall event; 0 when not configured.
     */
    private float minVolumeIncrement;
    /**
     * Largest allowed distance, counted in input time steps, between the last usable observation
     * and time0 in calculatePersistenceTrend. With 2 and an hourly input, a last value at 11:00
     * passes for time0 13:00, but one at 10:00 does not because 3 hours exceed 2 steps.
     */
    private float observedValuesGap;
    /**
     * Minimum number of non-missing observations the trend functions need in their window. It is a
     * float compared with integer counts, so a setting of 2.5 requires 3 observations.
     */
    private float availableObservedValues;
    /**
     * Function type of the segment being processed, set by the private transform before dispatch.
     * The calculate methods use it in their exception and debug messages.
     */
    private String functionType;
    /**
     * Configured log level for rating curve conversion errors. Null, or types 0, 1 and 2, let the
     * warnings through; any other type suppresses them.
     */
    private final LogLevelEnumStringType ratingCurveTransformationsLogLevel;
    
    public long getTime0() {
        return time0;
    }

    /**
     * Must be called before transform, because the altitude lookup, calculateBlockValues,
     * calculateRunningMeanTrend and calculatePersistenceTrend all read this value.
     */
    public void setTime0(long time0) {
        this.time0 = time0;
    }



    /**
     * Builds a transformator from one function configuration. A TRANSFORMATION type takes the
     * named deprecated transformation from the region config. A function type combined with a
     * rating curve becomes a single segment with a RatingCurveDefinition. Otherwise each
     * configured segment becomes a parsed expression segment, or, when there are no segments, a
     * single segment with expression 0. Configuration errors surface as IllegalArgumentException
     * before any time series is touched.
     */
    public static HydroMeteoTransformator createFromCastor(String id, HydroMeteoFunctionComplexType functionConfig, RegionConfig config, LogLevelEnumStringType logLevel, ConfigFile file) throws Exception {
        // Defaults for the optional settings. Each one is replaced only when the configuration
        // reports it as present.
        TransformationSegments segments = new TransformationSegments();
        TimeSpan window = null;
        boolean ignoreMissings = false;
        boolean consecutiveObservedValues = false;
        float minVolumeIncrement = 0;
        float observedValuesGap = 0;
        float availableObservedValues = 0;


        if (functionConfig == null)
            throw new IllegalArgumentException("No valid Configuration");

        // type stays null when no function is configured. The segment branch then needs a user
        // defined function in every segment, and the branch without segments refuses it.
        String type = null;
        if (functionConfig.getFunction() != null)
            type = functionConfig.getFunction().toString();

        String outputVariable = null;
        if (functionConfig.getOutputVariableId() != null)
            outputVariable = functionConfig.getOutputVariableId();

        String userDefineFunction = null;
        if (functionConfig.getUserDefinedFunction() != null)
            userDefineFunction = functionConfig.getUserDefinedFunction();

        String inputVar = null;
        if (functionConfig.getInputVariableId() != null)
            inputVar = functionConfig.getInputVariableId();

        // The configuration file is handed to TimeSpan together with the window element.
        if (functionConfig.getWindow() != null) {
            window = new TimeSpan(functionConfig.getWindow(), file);
        }

        if (functionConfig.hasIgnoreMissings()) {
            ignoreMissings = functionConfig.getIgnoreMissings();
        }

        if (functionConfig.hasMinVolumeIncrement()) {
            minVolumeIncrement = functionConfig.getMinVolumeIncrement();
        }
        // The defaults place the event volume at its median time. writeRainfallEventResults
        // matches these strings case-insensitively.
        String rainfallEventParameter = "medianVolume";
        String rainfallEventTime = "medianTime";
        boolean singleRainfallEvent = functionConfig.getSingleRainfallEvent();


        if (functionConfig.getRainfallEventParameter() != null)
            rainfallEventParameter = functionConfig.getRainfallEventParameter().toString();


        if (functionConfig.getRainfallEventTime() != null)
            rainfallEventTime = functionConfig.getRainfallEventTime().toString();


        if (functionConfig.hasAvailableObservedValues()) {
            availableObservedValues = functionConfig.getAvailableObservedValues();
        }
        
        if (functionConfig.hasObservedValuesGap()) {
        	observedValuesGap = functionConfig.getObservedValuesGap();
        }
        
        if (functionConfig.hasConsecutiveObservedValues()) {
        	consecutiveObservedValues = functionConfig.getConsecutiveObservedValues();
        }

        // A rating curve id turns rating-curve mode on, but an explicit useRatingCurve flag
        // overrides it. True without an id keeps ratingCurveId empty, so the curve is later looked
        // up by location id; false with an id falls through to the segment branch.
        boolean isRatingCurve = false;
        String ratingCurveId = emptyString;
        // Requested direction of the curve. When the stored curve has a different type, the
        // calculation runs it in reverse.
        String rcType = RatingCurveTypeEnumStringType.LEVELTOFLOW.toString();
        if (functionConfig.getRatingCurveId() != null) {
            ratingCurveId = functionConfig.getRatingCurveId();
            isRatingCurve = true;
        }
        if (functionConfig.hasUseRatingCurve())
        	isRatingCurve = functionConfig.getUseRatingCurve();
        
        if (functionConfig.getRatingCurveType() != null)
            rcType = functionConfig.getRatingCurveType().toString();

        // Both the id and its entry among the region's deprecated transformations are required.
        // The reverse flag from this configuration is set on the object obtained from that map
        // before the object is attached to the segment.
        if (type != null && type.equals(TRANSFORMATION)) {
            String transformationId = functionConfig.getTransformationId();
            if (transformationId == null)
                throw new IllegalArgumentException("HydroMeteoTransfromation " + id + " of type 'transformation' requires a transformationId !");
            DeprecatedTransformation deprecatedTransformation = config.getDeprecatedTransformations().get(transformationId);
            if (deprecatedTransformation == null)
                throw new IllegalArgumentException("HydroMeteoTransfromation " + id + " contains unknown transformation id: " + transformationId);
            deprecatedTransformation.setReverseTransformation(functionConfig.getReverseTransformation());
            segments.add(type, outputVariable, inputVar, deprecatedTransformation);
            if (log.isDebugEnabled())
                log.debug("expression type " + type);
        } else if (type != null && isRatingCurve) {
			RatingCurveDefinition ratingCurveDefinition = new RatingCurveDefinition(ratingCurveId,rcType);
		
			// The renamed type routes the segment to calculateRatingCurveEquation or
			// calculateQHRatingCurveTable. Any other type keeps its name, and transform then
			// dispatches on that name.
			if (type.equalsIgnoreCase(SIMPLERATINGCURVE)) 
				type = QHRATINGCURVEEQUATION; 
			else if (type.equalsIgnoreCase(QHRELATIONTABLE)) 
				 type=QHRATINGCURVETABLE; 
			
			segments.add(type, outputVariable, inputVar, ratingCurveDefinition);
            if (log.isDebugEnabled())
                log.debug("expression type " + type);

        }
        else {
            // Segment branch. The top-level function type and user defined function act as
            // defaults that each segment can override.
            String userDefinedExpression = userDefineFunction;
            String functionName = type;
            if (functionConfig.getSegments() != null) {
                SegmentsComplexType segment = functionConfig.getSegments();

                // The limit variable decides which input series getLimitTimeSeries returns at run
                // time. That series is handed to setFlagsSegment and to the rating equation
                // branches.
                if (segment.getLimitVariableId() != null)
                    segments.setLimitVariable(segment.getLimitVariableId());

                Enumeration enumSegs = segment.enumerateSegment();
                while (enumSegs.hasMoreElements()) {
                    SegmentComplexType segs = (SegmentComplexType) enumSegs.nextElement();
                    String segFunction = functionName;

                    if (segs.getFunctionType() != null)
                        segFunction = segs.getFunctionType().toString();

                    String expression = userDefinedExpression;

                    if (segs.getUserDefinedFunction() != null)
                        expression = segs.getUserDefinedFunction();
                    // Passing null makes getCoefficients create a fresh map for each segment. It
                    // returns null when the segment has no coefficient array.
                    HashMap map = null;
                    HashMap coeffs = getCoefficients(segs, map);

                    //Check to see if segmentConfig has Tables for QH;
                    // Either user defines expression type or we expect "QHRELATIONTABLE"


                    HashMap lookupTable = null;

                    // Without an expression, the function type must be one of the built-in ones.
                    // Each construct method returns a placeholder expression and registers the
                    // variable it names in coeffs; the real value is computed later by the
                    // matching calculate method.
                    if (expression == null) {
                        if (segFunction == null)
                            throw new IllegalArgumentException("No User Defined Function or Function Type definition found in segment ");
                        if (segFunction.equalsIgnoreCase(SIMPLERATINGCURVE)) {
                            expression = constructSimpleRatingEquation(segs);
                        } else if (segFunction.equalsIgnoreCase(PENMANNORTHEAST)) {
                            expression = constructPenmanEquationforNorthEast(coeffs);

                        } else if (segFunction.equalsIgnoreCase(QHRELATIONTABLE)) {
                            // The expression is only a placeholder, because calculateQHRelation
                            // interpolates between the two table columns.
                            expression = "0"; // default
                            // Only this function type fills lookupTable; every other segment is
                            // added with a null table.
                            lookupTable = getTable(segs.getTableColumnData());
                        } else if (segFunction.equalsIgnoreCase(THAMESFLATVWEIR)) {
                            expression = constructFlatVWeir(coeffs);
                        } else if (segFunction.equalsIgnoreCase(THAMESCRUMPWEIR)) {
                            expression = constructCrumpWeir(coeffs);
                        } else if (segFunction.equalsIgnoreCase(PERSISTENCE) || segFunction.equalsIgnoreCase(ORIGINALANDPERSISTENCE) || segFunction.equalsIgnoreCase(MOVINGAVERAGE) || segFunction.equalsIgnoreCase(MOVINGMAXIMUM) || segFunction.equalsIgnoreCase(MOVINGMINIMUM) || segFunction.equalsIgnoreCase(MOVINGAVERAGEANDPERSISTENCE)) {
                            expression = constructPersistence(coeffs);
                        }
                        else if (segFunction.equalsIgnoreCase(PERSISTENCETREND)) {
                        	expression = constructPersistence(coeffs);
                        }
                        else if (segFunction.equalsIgnoreCase(ACCUMULATION)) {
                        	expression = constructPersistence(coeffs);
                        }
                        else if (segFunction.equalsIgnoreCase(RAINFALLEVENT)) {
                            // The rainfall settings are stored in the segment's coefficient map
                            // because calculateRainfallEvent and writeRainfallEventResults read
                            // them back from the segment.
                            expression = constructRainfallEvent(coeffs, rainfallEventParameter, rainfallEventTime, singleRainfallEvent);
                        }
                        else if (segFunction.equalsIgnoreCase(MERGESYNOPTIC)) {
                            // Merge synoptic and tipping bucket values are computed directly from
                            // the series, so the expression is only a placeholder.
                            expression= "0";
                        }
                        else if (segFunction.equalsIgnoreCase(TIPPINGBUCKET)) {
                        	expression="0";
                        }
                        else
                            throw new IllegalArgumentException("Function Type definition " + segs.getFunctionType() + " not supported ");
                    }
                    else if(segFunction!=null){
                    	if(segFunction.equalsIgnoreCase(RUNNINGMEANTREND)) {
                    		getRunningMeanTrendCoefficients(segs,coeffs);
                    		lookupTable=null;
                    	}
                    }

                    if(log.isDebugEnabled())
                    log.debug("expression used " + expression);
                    if(log.isDebugEnabled())
                    	log.debug("expression type " + segFunction );

                    // Either limit may be null. When a limit is given without a limit variable id,
                    // only a debug message follows.
                    Float lowerLimit = TransformationUtils.getLowerLimts(segs);
                    Float upperLimit = TransformationUtils.getUpperLimits(segs);
                    // The quality flag defaults to the text -1 when the segment sets none.
                    String qualityFlag = String.valueOf(-1);

                    if (segs.getFlag() != null)
                        qualityFlag = segs.getFlag().toString();

                    // Falls back to the top-level output variable. An empty result means neither
                    // the segment nor the top level configured one.
                    String outputVar = TransformationUtils.getOutputVariableId(segs, outputVariable);
                    if (outputVar.equals(emptyString))
                        throw new IllegalArgumentException("Output Variable ID required");

                    // Locations the segment is restricted to; transform filters the input and
                    // output series by them.
                    Locations segLocation = TransformationUtils.getLocations(segs, config);


                    if (lowerLimit != null || upperLimit != null) {
                        if (segment.getLimitVariableId() == null && log.isDebugEnabled())
                            log.debug("no limitVariable provided, for proper working of segments using upper/lower limits you should provide limitvariable");
                    }

                    // ParseFunctionExpression runs on the segment returned by add, so each
                    // segment's expression is handled while the configuration is being read.
                    segments.add(expression, segFunction, lowerLimit, upperLimit, coeffs, null, outputVar, inputVar, qualityFlag, lookupTable, null, segLocation).ParseFunctionExpression();

                }
            } else { //no Segments in Config File
                // Without segments, both a function type and an output variable are required. The
                // segment gets the placeholder expression 0 with no limits or locations.
                if (functionName == null)
                    throw new IllegalArgumentException("No User Defined Function or Function Type definition");

                if (outputVariable == null)
                    throw new IllegalArgumentException("No OutputVariable Id");

                String expw = String.valueOf(0);

                HashMap map = null;

                // Only a rainfall event needs a coefficient map here, to carry its parameter, time
                // and single-event settings; every other type gets a null map.
                if (functionName.equalsIgnoreCase(RAINFALLEVENT)) {
                    map = new HashMap();
                    expw = constructRainfallEvent(map, rainfallEventParameter, rainfallEventTime, singleRainfallEvent);
                }

                segments.add(expw, functionName, null, null, map, null, outputVariable, inputVar).ParseFunctionExpression();
            }
        }

        // The constructor takes only id, segments and log level, so the parsed settings are
        // assigned to the new instance afterwards.
        HydroMeteoTransformator transformator = new HydroMeteoTransformator(id, segments, logLevel);
        transformator.window = window;
        transformator.ignoreMissings = ignoreMissings;
        transformator.consecutiveObservedValues = consecutiveObservedValues;
        transformator.minVolumeIncrement = minVolumeIncrement;
        transformator.observedValuesGap = observedValuesGap;
        transformator.availableObservedValues = availableObservedValues;
        return transformator;
    }

    /**
     * Exactly two columns are accepted, and both column ids must be set. Each column
     * becomes a LookupMatrix keyed by its column id.
     */
    private static HashMap getTable(TableComplexType tableComplexType) {
        if (tableComplexType == null)
            throw new IllegalArgumentException("Q H relation Table is required");

        if(tableComplexType.getNrOfColumns()!=2)
            throw new IllegalArgumentException("For Q H relation atleast two columns of data is required");

        if(tableComplexType.getVariableIdCol1()==null || tableComplexType.getVariableIdCol2()==null)
            throw new IllegalArgumentException("For Q H relation columns Ids should be provided and should match with the variable Ids");

        // The row count reported by the table sizes both matrices, and row cnt of the data fills
        // row cnt of each matrix.
        int nrows = tableComplexType.getDataCount();
        HashMap hashMap = new HashMap();

        String colId1 = tableComplexType.getVariableIdCol1();
        String colId2= tableComplexType.getVariableIdCol2();

        LookupMatrix colinMatrix = new LookupMatrix(nrows);
        LookupMatrix coloutMatrix = new LookupMatrix(nrows);

        TableDataComplexType[] rows = tableComplexType.getData();
        for(int cnt=0;cnt<nrows;cnt++){
            TableDataComplexType rowData = rows[cnt];
            colinMatrix.setValue(cnt, rowData.getCol1());
            coloutMatrix.setValue(cnt, rowData.getCol2());
        }
        // When both column ids are equal, the second put replaces the first and leaves one entry.
        // calculateQHRelationTable then rejects the table because it needs exactly two.
        hashMap.put(colId1,colinMatrix);
        hashMap.put(colId2,coloutMatrix);

        return hashMap;
    }

    public HydroMeteoTransformator(TransformationSegments segments) {
        // A null log level means warnings about conversion errors are not suppressed.
        this(emptyString, segments, null);
    }

    public HydroMeteoTransformator(String id, TransformationSegments segments, LogLevelEnumStringType logLevel) {
        // The superclass keeps the id, the label HydroMeteo Function and the segments; the private
        // transform gets the segments back through getSegments.
        super(id, "HydroMeteo Function", segments);
        ratingCurveTransformationsLogLevel = logLevel;
    }

    /**
     * Same as the variant below, but without a rating curves object.
     */
    @Override
    public void transform(Map inputTimeSeriesArraySets, ArrayList inputLocations, ArrayList inputLocationGroups, Map outputTimeSeriesArraySets, ArrayList outputLocations, ArrayList outputLocationGroups) throws WorkflowPluginException {
        transform(inputTimeSeriesArraySets, inputLocations, inputLocationGroups, outputTimeSeriesArraySets, outputLocations, outputLocationGroups, null);
    }

    /**
     * Entry point for each run. Rating curves are used only when the object is a
     * DeprecatedRatingCurves. A single output map with several output locations is processed
     * location by location; every other case runs once against the last output location.
     */
    @Override
    public void transform(Map inputTimeSeriesArraySets, ArrayList inputLocations, ArrayList inputLocationGroups, Map outputTimeSeriesArraySets, ArrayList outputLocations, ArrayList outputLocationGroups, Object ratingCurvesObject) throws WorkflowPluginException {
        DeprecatedRatingCurves ratingCurves = null;
        if (ratingCurvesObject != null && ratingCurvesObject instanceof DeprecatedRatingCurves)
            ratingCurves = (DeprecatedRatingCurves) ratingCurvesObject;

        // Computed from the first location of the first input group, so the altitude follows that
        // location even when several locations are processed.
        altitudeinM = getAltitude(inputLocationGroups, time0);
        if (outputTimeSeriesArraySets.size() == 1) {
            int outputLocCnt = TransformationUtils.getMaxLocations(outputLocationGroups);
            int inputLocCnt = TransformationUtils.getMaxLocations(inputLocationGroups);
            // With more than one output location, the input must have either one location or the
            // same number of locations. A single input location is not compared.
            if (outputLocCnt > 1) {
                if (inputLocCnt > 1) {
                    if (inputLocCnt != outputLocCnt)
                        throw new WorkflowPluginException("HydroMeteo Function : number of Locations for output as well as for input must be the same");
                }

                int locSize = outputLocationGroups.size();
                for (int i = 0; i < locSize; i++) {
                    Locations grp = (Locations) outputLocationGroups.get(i);
                    int grpSize = grp.size();
                    for (int j = 0; j < grpSize; j++) {
                        Location loc = (Location) grp.get(j);
                        // The per-location maps must hold one entry per input and output set; a
                        // missing entry means the location is absent from some set, and the run
                        // stops with an exception.
                        HashMap inputLocSeries = TransformationUtils.getSeriesInPerLocation(inputLocations, inputTimeSeriesArraySets, inputLocCnt, loc);
                        if (inputTimeSeriesArraySets.size() != inputLocSeries.size())
                            throw new WorkflowPluginException("Hydro Meteo  : All Locations should match for output as well as for input, please check " + loc.getName());
                        HashMap outputLocSeries = TransformationUtils.getSeriesOutPerLocation(outputLocations, outputTimeSeriesArraySets, loc);
                        if (outputTimeSeriesArraySets.size() != outputLocSeries.size())
                            throw new WorkflowPluginException("Hydro Meteo : All Locations should match for output as well as for input, please check " + loc.getName());
                        transform(inputLocSeries, outputLocSeries, loc, ratingCurves);
                    }
                }
            }
            else {
                // One output location: the whole maps are passed with the last location of the
                // groups.
                transform(inputTimeSeriesArraySets, outputTimeSeriesArraySets, getLocation(outputLocationGroups), ratingCurves);
            }

        }
        else {
            // Several output sets are not split per location. The last output location is used for
            // rating curve lookups and messages.
            Location loc = getLocation(outputLocationGroups);
            transform(inputTimeSeriesArraySets, outputTimeSeriesArraySets, loc, ratingCurves);
        }
    }

    /**
     * Returns the last location of the last group; an empty list makes the index lookup throw.
     */
    private Location getLocation(ArrayList outputLocationGroups) {
        Locations locs = (Locations)outputLocationGroups.get(outputLocationGroups.size()-1);
        Location loc = (Location)locs.get(locs.size()-1);
        return loc;
    }

    /**
     * z coordinate of the first location of the first group at the given time, narrowed to float.
     */
    private float getAltitude(ArrayList inputGrpLoc, long time){
        Locations loc = (Locations)inputGrpLoc.get(0);
        return (float) ((Location)loc.get(0)).getGeoPoint(time).getZ();
    }

    /**
     * Runs the segments in order on one location's series. For each segment it filters both maps
     * to the segment's locations, gets the limit series and the checked variable lists, takes the
     * target output array, and dispatches on the function type. Afterwards setFlagsSegment
     * receives the limit series, the segment and the target.
     */
    private void transform(Map inputTimeSeriesArraySets, Map outputTimeSeriesArraySets, Location location, DeprecatedRatingCurves ratingCurves) throws WorkflowPluginException {
        TransformationSegments segments = getSegments();
        int segCnt = segments.size();
        for (int i = 0; i < segCnt; i++) {
            TransformationSegment segment = segments.get(i);
            Map inputTSAS = segment.filterSeriesForLocations(inputTimeSeriesArraySets);
            Map outputTSAS = segment.filterSeriesForLocations(outputTimeSeriesArraySets);
            TimeSeriesArray segmentTimeseries;
            try {
                // The limit series comes from the filtered input map. Its size feeds the rating
                // equation branches, and it is the series passed to setFlagsSegment.
                segmentTimeseries = segments.getLimitTimeSeries(inputTSAS);
            }
            catch (Exception e) {
                throw new WorkflowPluginException(e.getMessage(), e);
            }
            ArrayList inputVarList;
            ArrayList outputVarList;
            try {
                // Unreliable input values are set to missing here, before any calculation reads
                // the series.
                inputVarList = segment.getInputVariablesAndSetUnreliableToMissing(inputTSAS);

                outputVarList = segment.getOutputVariablesAfterCheck(outputTSAS);
            }
            catch (Exception e) {
                throw new WorkflowPluginException(e.getMessage(), e);
            }
            int size = segmentTimeseries.size();

            // The first array of the first output variable is the target that the branches below
            // write in place. calculateQHRelationTable is the exception: it may switch to the
            // output variable named in its table.
            TimeSeriesArray timeSeriesArray = ((TimeSeriesArrays) outputTSAS.get(outputVarList.get(0))).get(0);


            // Stored on the instance so the calculate methods can name the function in their
            // messages.
            functionType = segment.getFunctionType();
            if (functionType.equalsIgnoreCase(PENMANNORTHEAST)) {
                calculatePenmanForNorthEast(segment, inputTSAS, timeSeriesArray);
            }
            else if (functionType.equalsIgnoreCase(QHRELATIONTABLE)) {
                calculateQHRelationTable(inputVarList, outputVarList, segment, inputTSAS, outputTSAS, timeSeriesArray);
            }
            else if (functionType.equalsIgnoreCase(QHRATINGCURVETABLE)) {
                calculateQHRatingCurveTable(inputVarList, outputVarList, ratingCurves, location, inputTSAS, outputTSAS, timeSeriesArray,segment.getRatingCurveDefinition());
            }
            else if (functionType.equalsIgnoreCase(TRANSFORMATION)) {
                calculateTransformation(segment, ((TimeSeriesArrays) inputTSAS.get(inputVarList.get(0))).get(0), timeSeriesArray);
            }
            else if (functionType.equalsIgnoreCase(QHRATINGCURVEEQUATION)) {

				/*
				 * The limit (list) variable is either provided at transform
				 * level or at segment level. Reading it at segment level is needed for proper
				 * working of the table
				 */
				if (segments.getLimitVariable() == null || segments.getLimitVariable().equalsIgnoreCase(""))
					segmentTimeseries = ((TimeSeriesArrays) inputTSAS.get(((String[]) inputTSAS.keySet().toArray(
							new String[inputTSAS.keySet().size()]))[0])).get(0);

				// Converts each value of the chosen series through the rating curve, which is
				// found by id or by location.
				calculateRatingCurveEquation(ratingCurves, location, size, segmentTimeseries, timeSeriesArray,
						segment.getRatingCurveDefinition());
			} else if (functionType.equalsIgnoreCase(THAMESFLATVWEIR)) {

                calculateFlatVWeirFlow(segment, inputTSAS, timeSeriesArray);
            }
            else if (functionType.equalsIgnoreCase(THAMESCRUMPWEIR)) {
                calculateCrumpWeirFlow(segment, inputTSAS, timeSeriesArray);
            }
            else if (functionType.equalsIgnoreCase(RAINFALLEVENT)) {
                if(log.isDebugEnabled())
                    log.debug("calculating Rainfall Event for " + location);

                // The instance minVolumeIncrement and window serve as the event threshold and the
                // gap length.
                calculateRainfallEvent(segment, inputTSAS, minVolumeIncrement, window, timeSeriesArray);
            }
            
            else if (functionType.equalsIgnoreCase(PERSISTENCETREND)) {
            	if(log.isDebugEnabled()) {
            		log.debug("calculating Persistence Trend for " + location + " using the last " + availableObservedValues 
            					+ " observed values. The gap between TO and the latest observed values is allowed for: " + observedValuesGap);
            	}
            	// Extrapolates from the last usable observation, using the average change per step
            	// inside the window.
            	calculatePersistenceTrend( PERSISTENCETREND, location, inputTSAS, window, timeSeriesArray);
            }
            else if (functionType.equalsIgnoreCase(RUNNINGMEANTREND)) {
            	
            	if(log.isDebugEnabled()) {
            		log.debug("calculating Running Mean Trend for " + location + " using the last " + availableObservedValues 
    					+ " observed values. The gap between TO and the latest observed values is allowed for: " 
    					+ observedValuesGap);
            	}
           
            	// handles all segments at once
            	calculateRunningMeanTrend( RUNNINGMEANTREND, location, segments, inputTSAS, window, timeSeriesArray );
            	// calculateRunningMeanTrend chooses among all segments itself, so the loop ends
            	// after the first RUNNINGMEANTREND segment and setFlagsSegment is not called.
            	return;
            }
            
            else if (functionType.equals(MERGESYNOPTIC)) {
                // Merge synoptic is compared case-sensitively, unlike the branches above. It needs
                // an hourly output because the synoptic windows are counted in whole hours.
                if (!timeSeriesArray.getTimeStep().equals(SimpleEquidistantTimeStep.HOUR)) {
                    throw new WorkflowPluginException("MergeSynotic transformation requires an time step of 1 hour for the output time series array: " + timeSeriesArray.getHeader());
                }
                // The segment's coefficients map each synoptic variable id to its accumulation
                // length in hours.
                calcultateMergeSynoptic(segment.getCoefficients(), inputTSAS, timeSeriesArray);
            }
            else if(functionType.equals(TIPPINGBUCKET)) {
            	if(log.isDebugEnabled()) {
            		log.debug("calculating Tipping Bucket for " + location );
            	}
            	// Uses the last input series in the map's iteration order and returns, so later
            	// segments and setFlagsSegment are skipped.
            	aggregateTippingBucketInput( getInputTimeSeries(inputTSAS), timeSeriesArray );
            	return;
            }
            else {
                // Decay defaults to 0 and is taken from the DECAYVALUE coefficient only when the
                // map holds a non-null value there. The string copy serves only the debug
                // messages.
                String decayValue = "0";
                float decayFactor = 0;
                
                if ((segment.getCoefficients() != null) && (segment.getCoefficients().containsKey(DECAYVALUE)) && ((segment.getCoefficient(DECAYVALUE)) != null)) {
                    decayValue = segment.getCoefficient(DECAYVALUE).toString();
                    decayFactor = segment.getCoefficient(DECAYVALUE);
                }
                if (functionType.equalsIgnoreCase(PERSISTENCE)) {
                    // Each function in this group runs only when checkSettings accepts the decay,
                    // the input and the window; otherwise the output stays as it was.
                    if (checkSettings(decayFactor, window, inputTSAS, timeSeriesArray, "Persistence", ignoreMissings)) {
                        if(log.isDebugEnabled())
                            log.debug("calculating Persistence (decay value: " + decayValue + ") for " + location + " with Moving Average Window (time unit: " + window.getTimeUnit().toString() + "; multiplier: " + window.getMultiplier() + "; divider: " + window.getDivider() + ")");
                        // The last moving average of the input becomes the first persisted value.
                        calculatePersistence(inputTSAS, getLastMovingAverage(inputTSAS, window, ignoreMissings), decayFactor, "layout", timeSeriesArray);
                    }
                }
                else if (functionType.equalsIgnoreCase(MOVINGAVERAGE) || functionType.equalsIgnoreCase(MOVINGMAXIMUM) || functionType.equalsIgnoreCase(MOVINGMINIMUM)) {
                    String statistic = "Average";
                    if (functionType.equalsIgnoreCase(MOVINGMAXIMUM))
                        statistic = "Maximum";
                    if (functionType.equalsIgnoreCase(MOVINGMINIMUM))
                        statistic = "Minimum";
                    if (checkSettings(decayFactor, window, inputTSAS, timeSeriesArray, statistic, ignoreMissings)) {
                        if(log.isDebugEnabled())
                            log.debug("calculating " + functionType + " for " + location + " with Moving Window (time unit: " + window.getTimeUnit() + "; multiplier: " + window.getMultiplier() + "; divider: " + window.getDivider() + ")");
                        calculateMovingValues(inputTSAS, window, outputTSAS, decayFactor, statistic, ignoreMissings, timeSeriesArray);
                    }
                }
                else if (functionType.equalsIgnoreCase(BLOCKAVERAGE) || functionType.equalsIgnoreCase(BLOCKMAXIMUM) || functionType.equalsIgnoreCase(BLOCKMINIMUM)) {
                    String statistic = "Average";
                    if (functionType.equalsIgnoreCase(BLOCKMAXIMUM))
                        statistic = "Maximum";
                    if (functionType.equalsIgnoreCase(BLOCKMINIMUM))
                        statistic = "Minimum";
                    // Block statistics are checked with the label Moving average, so their log
                    // messages read that way.
                    if (checkSettings(decayFactor, window, inputTSAS, timeSeriesArray, "Moving average", ignoreMissings)) {
                        if(log.isDebugEnabled())
                            log.debug("calculating " + functionType + " for " + location + " with Moving Window (time unit: " + window.getTimeUnit() + "; multiplier: " + window.getMultiplier() + "; divider: " + window.getDivider() + ")");
                        calculateBlockValues(inputTSAS, window, statistic, ignoreMissings, timeSeriesArray);
                    }
                }
                else if (functionType.equalsIgnoreCase(MOVINGAVERAGEANDPERSISTENCE)) {
                    if (checkSettings(decayFactor, window, inputTSAS, timeSeriesArray, "Moving average and layout", ignoreMissings)) {
                        if(log.isDebugEnabled())
                            log.debug("calculating Moving Average and Persistence (decay value: " + decayValue + ") for " + location + " with Moving Average Window (time unit: " + window.getTimeUnit().toString() + "; multiplier: " + window.getMultiplier() + "; divider: " + window.getDivider() + ")");
                        // calculateMovingValues lower-cases the option string and searches it for
                        // average, maximum, minimum and layout.
                        calculateMovingValues(inputTSAS, window, outputTSAS, decayFactor, "movingaverageandpersistence", ignoreMissings, timeSeriesArray);
                    }
                }
                else if (functionType.equalsIgnoreCase(ORIGINALANDPERSISTENCE)) {
                    if (checkSettings(decayFactor, window, inputTSAS, timeSeriesArray, "Original and layout", ignoreMissings)) {
                        if(log.isDebugEnabled())
                            log.debug("copying Original Values and Calculating Persistence (decay value: " + decayValue + ") for " + location + " with Moving Average Window (time unit: " + window.getTimeUnit().toString() + "; multiplier: " + window.getMultiplier() + "; divider: " + window.getDivider() + ")");
                        calculatePersistence(inputTSAS, getLastMovingAverage(inputTSAS, window, ignoreMissings), decayFactor, "originalandpersistence", timeSeriesArray);
                    }
                }
                else if (functionType.equalsIgnoreCase(ACCUMULATION)) {
                    // Accumulation passes a decay of 0, so only the input and window checks apply.
                    if (checkSettings(0, window, inputTSAS, timeSeriesArray, "Accumulation", ignoreMissings)) {
                        if(log.isDebugEnabled())
                            log.debug("calculating Accumulation for " + location + " with Window (time unit: " + window.getTimeUnit() + "; multiplier: " + window.getMultiplier() + "; divider: " + window.getDivider() + ")");
                        calculateAccumulation(inputTSAS, window, ignoreMissings, timeSeriesArray);
                    }
                }
                else {
                    // Fallback for user expressions. tSA ends as the first array of the last
                    // listed input variable found in the map, or null when none is found, and it
                    // is passed to calculateRatingEquation together with the limit series.
                    TimeSeriesArray tSA = null;
                    int varCnt =inputVarList.size();
                    for(int index=0;index<varCnt;index++){
                        if (inputTSAS.containsKey(inputVarList.get(index)))
                            tSA = ((TimeSeriesArrays) inputTSAS.get(segment.getInputVariables(index))).get(0);
                    }
                    calculateRatingEquation(size, segmentTimeseries, segment, tSA, timeSeriesArray);
                }
            }
            TransformationUtils.setFlagsSegment(segmentTimeseries, segment, timeSeriesArray);
        }
    }

    /**
     * Sums input values into each interval between consecutive output times. Interval cnt covers
     * input times after output time cnt-1 up to output time cnt, so the first output position is
     * never written. Unreliable values are left out. An interval whose input is empty or
     * completely missing keeps its existing output value, and one holding only unreliable values
     * gets NaN.
     */
    private void aggregateTippingBucketInput(TimeSeriesArray inputTSA, TimeSeriesArray outputTSA) throws WorkflowPluginException {
    	//check timestep
    	if(!outputTSA.getTimeStep().isRegular()){
    		throw new WorkflowPluginException("Tipping bucket Function : Expected Equidistant TimeStep for Output timeseries " + outputTSA);
    	}
    	
    	float aggrVal;
    	int nrOutputSteps = outputTSA.size();
    	for (int cnt=1; cnt<nrOutputSteps; cnt++) {
    		// The extra millisecond keeps the previous output time out of the period, so a value
    		// lying exactly on an output time is counted only in the interval ending there.
    		// Example: output times 00:00 and 01:00 give the period 00:00:00.001 to 01:00.
    		long startTime = outputTSA.getTime(cnt-1)+1;
    		long endTime = outputTSA.getTime(cnt);
    		TimeSeriesArray subSeries = inputTSA.subArray(new Period(startTime,endTime));
    		aggrVal = Float.NaN;
    		if(!subSeries.isEmpty() && !subSeries.isCompletelyMissing()){
    			int size = subSeries.size();
    			for (int index=0; index<size; index++) {
    				boolean unreliable = subSeries.isValueUnreliable(index);
        			if (unreliable) continue;
        			// NaN marks that nothing has been summed yet, so the first value that is not
        			// unreliable starts the sum.
        			if (Float.isNaN(aggrVal)) {   
        				aggrVal = subSeries.getValue(index);
        			} else {
        				aggrVal = aggrVal + subSeries.getValue(index);
        			}
    			}
    		    outputTSA.setValue(cnt, aggrVal);
    		}    		
    	}
	}

	/**
	 * Converts every input value through the deprecated transformation at its own time and writes
	 * the result at the same time in the output. Conversion errors are cleared first and reported
	 * afterwards with one pair of warnings.
	 */
	private void calculateTransformation(TransformationSegment segment, TimeSeriesArray inputTimeSeriesArray, TimeSeriesArray outputTimeSeriesArray) throws WorkflowPluginException {
        Object o = segment.getObject();
        if ((o != null) && (o instanceof DeprecatedTransformation)) {
            DeprecatedTransformation t = (DeprecatedTransformation) o;
            t.clearConversionErrors();
            for (int i = 0; i < inputTimeSeriesArray.size(); i++) {
                long timeStep = inputTimeSeriesArray.getTime(i);
                // next, convert the value
                float outValue = t.convert(inputTimeSeriesArray.getValue(i), timeStep);
                // fill output time series array
                int outIndex = outputTimeSeriesArray.indexOfTime(timeStep);
                // The output must contain every input time; a single absent time stops the
                // conversion with an exception.
                if (outIndex < 0)
                    throw new WorkflowPluginException("HydroMeteoTransformation output series does not contain timestep  " + new Date(timeStep));
                outputTimeSeriesArray.setValue(outIndex, outValue);
            }
            if (t.hasConversionErrors()) {
                log.warn("HydroMeteoTransformation." + TRANSFORMATION + ": Value(s) exceed limits of transformation at " + t.getName() + " and can not be converted.");
                TimeSeriesHeader sh = inputTimeSeriesArray.getHeader();

                log.warn("HydroMeteoTransformation. Input Timeseries information: " + sh);
            }
        }
        else {
            throw new IllegalArgumentException("CaluculateTransformation requires object of type Transformation. Found object of type " + o);
        }
    }

    /**
     * Collects one input series per synoptic length from the coefficient map and builds a working
     * copy of the output, widened to cover every synoptic window. It merges into that copy and
     * copies back only the original output times, so hours before the output period can take part
     * in the cleaning without being kept.
     */
    private void calcultateMergeSynoptic(HashMap map, Map inputTimeSeriesArraySets, TimeSeriesArray outputTimeSeriesArray) {
        // Processing runs in the order 1, 3, 6, 12, 24 hours, so longer windows are merged later
        // and correct the shorter ones.
        int[] synopticHours = new int[]{1, 3, 6, 12, 24};
        TimeSeriesArray[] synopticSeries = new TimeSeriesArray[synopticHours.length];
        long startTime = Long.MAX_VALUE;
        long endTime = Long.MIN_VALUE;

        for (int i = 0; i < synopticHours.length; i++) {
            int synopticHour = synopticHours[i];
            for (Object synopticVariableId : map.keySet()) {
                // A variable whose coefficient has the same integer value as the hour supplies the
                // series for that hour. If two variables share an hour, the later one in iteration
                // order wins.
                if (((Float) map.get(synopticVariableId)).intValue() == synopticHour) {
                    TimeSeriesArray series = ((TimeSeriesArrays) inputTimeSeriesArraySets.get(synopticVariableId)).get(0);
                    if (series == null) {
                        continue;
                    }
                    // A series without any non-missing value is skipped. Its slot stays null, and
                    // mergeSynoptic ignores null slots.
                    int seriesFirstNotMissingIndex = series.indexOfNonMissing(0);
                    if (seriesFirstNotMissingIndex == -1) {
                        continue;
                    }
                    synopticSeries[i] = series;
                    // Start of the earliest window: the first non-missing time minus the window. A
                    // 24-hour value first reported at 06:00 therefore reaches back to 06:00 the
                    // day before.
                    long seriesStartTime = synopticSeries[i].getTime(seriesFirstNotMissingIndex) - synopticHour * SimpleEquidistantTimeStep.HOUR.getStepMillis();
                    startTime = Math.min(seriesStartTime, startTime);
                    long seriesEndTime = synopticSeries[i].getEndTime();
                    endTime = Math.max(seriesEndTime, endTime);
                }
            }
        }

        Period originalPeriod = outputTimeSeriesArray.getPeriod();
        int outputSize = outputTimeSeriesArray.size();
        TimeSeriesArray mergeTimeSeriesArray = new TimeSeriesArray(outputTimeSeriesArray.getType(), outputTimeSeriesArray.getHeader(), outputTimeSeriesArray.getTimeStep(), outputSize);
        mergeTimeSeriesArray.ensurePeriod(originalPeriod);
        // The merge copy is widened only when at least one series was found, so hours before the
        // first window can be filled. Otherwise startTime and endTime keep their sentinel values.
        if (startTime < endTime)
            mergeTimeSeriesArray.ensurePeriod(new Period(startTime, endTime));
        // Copies each output value into the working array at the same time. The working array
        // holds the output period plus the synoptic windows.
        for (int i = 0; i < outputSize; i++)
            mergeTimeSeriesArray.copyFrom(outputTimeSeriesArray, i, mergeTimeSeriesArray.indexOfTime(outputTimeSeriesArray.getTime(i)));

        // do merge
        mergeSynoptic(mergeTimeSeriesArray, synopticHours, synopticSeries, false);

        // copy back the values of the original period
        for (int i = 0; i < outputSize; i++)
            outputTimeSeriesArray.copyFrom(mergeTimeSeriesArray, mergeTimeSeriesArray.indexOfTime(outputTimeSeriesArray.getTime(i)), i);

    }

    /**
     * Converts window lengths in hours to offsets relative to each synoptic time. The window
     * starts the given number of hours back and ends at the time itself: 6 gives a start offset of
     * -21,600,000 ms and an end offset of 0.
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
     * For each non-null synoptic series, in array order, fits the hourly output inside every
     * window to the synoptic value. If the existing values already sum to more than the synoptic
     * value, they are scaled down and missing hours are set to 0. If they sum to no more and none
     * is missing, they are scaled up. Otherwise the remainder is shared evenly by the missing
     * hours. With synopticArePeriodSums, the value is multiplied by the number of hours and
     * existing values are not rescaled.
     */
    public static void mergeSynoptic(TimeSeriesArray outputTimeSeriesArray, long[] startTimeOffsets, long[] endTimeOffsets, TimeSeriesArray[] synopticSeries, boolean synopticArePeriodSums) {
        for (int i = 0; i < synopticSeries.length; i++) {
            if (synopticSeries[i] == null) continue;

            TimeSeriesArray ts = synopticSeries[i];
            long startTimeOffset = startTimeOffsets[i];
            long endTimeOffset = endTimeOffsets[i];
            for (int index = 0; index < ts.size(); index++) {
                // Number of hours in the window, used only in debug messages.
                int nbrEqDataPoints = (int) ((endTimeOffset - startTimeOffset) / SimpleEquidistantTimeStep.HOUR.getStepMillis());
                if(!ts.isMissingValue(index)){
                    // Time should fall within the time period for which data should be entered
                    long time = ts.getTime(index) + endTimeOffsets[i];
                    if (outputTimeSeriesArray.getPeriod().contains(time)) {
                        float scenarioLoad = ts.getValue(index);
                        // Negative synoptic values are treated as 0.
                        scenarioLoad = Math.max(scenarioLoad, 0f);

                        // The window starts one hour after time plus the start offset, so it
                        // covers exactly the reported hours: a 6-hour value at 12:00 covers 07:00
                        // through 12:00, which is six hourly slots.
                        long rangeStartTime = time + startTimeOffset + SimpleEquidistantTimeStep.HOUR.getStepMillis();
                        // Check the time period to be cleaned is within the time serie
                        if (outputTimeSeriesArray.getPeriod().contains(rangeStartTime)) {
                            // Indices of the start and end of time period to be cleaned
                            int startRangeIndex = outputTimeSeriesArray.indexOfTime(rangeStartTime);
                            int endRangeIndex = outputTimeSeriesArray.indexOfTime(time);
                            // Slot count of the window. It turns a period rate into a total when
                            // synopticArePeriodSums is set.
                            int hoursToBeCleaned = endRangeIndex + 1 - startRangeIndex;
                            // protection against falling out of array
                            if (startRangeIndex == -1 || endRangeIndex == -1) {
                                // A window whose ends fall off the hourly output grid is skipped;
                                // for period sums this happens without a log entry.
                                if (!synopticArePeriodSums) {
                                    log.error("Start and/or end of aggregation period " + new Period(rangeStartTime, time) + " of time " + new Date(ts.getTime(index)) + " from synoptic input timeSeries " + ts.getHeader() + " do not coincide with valid times in the output timeSeries.");
                                }
                                continue;
                            }

                            // Sum of the existing values and count of the missing ones inside the
                            // window.
                            float rangeHisTotal = 0.0f;
                            int nbrNaN = 0;
                            for (int ii = startRangeIndex; ii <= endRangeIndex; ii++) {
                                if (outputTimeSeriesArray.isMissingValue(ii)) {
                                    nbrNaN++;
                                }
                                else
                                    rangeHisTotal += outputTimeSeriesArray.getValue(ii);
                            }
                            if (synopticArePeriodSums) {
                                scenarioLoad = scenarioLoad * hoursToBeCleaned;
                            }

                            // function to rescale history of smaller timeSteps
                            float synopticMultFactor = 1.0f;
                            if (!synopticArePeriodSums) { // rescale history to match the synoptic scenario value
                                // Factor that makes the existing values sum to the synoptic value;
                                // it is 1 when they sum to 0, which avoids dividing by zero.
                                // Example: existing 2 and 3 against a value of 10 give a factor of
                                // 2, so they become 4 and 6.
                                synopticMultFactor = rangeHisTotal == 0.0f ? 1.0f : scenarioLoad / rangeHisTotal;
                            }

                            // fill in hisData value if  rangeHisTotal-scenarioLoad greater than 0
                            if (rangeHisTotal > scenarioLoad) {
                                if (log.isDebugEnabled())
                                    log.debug("total reported data at " + new Date(time) + "for " + nbrEqDataPoints + " hours data is smaller than reported in previous, smaller time steps");
                                // Example of this case: a value of 4 against existing 2 and 3 plus
                                // one missing hour gives a factor of 0.8, so 1.6 and 2.4, and the
                                // missing hour becomes 0.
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
                                // No hour is missing, so the whole synoptic value is reached by
                                // scaling the existing values up.
                                for (int index2 = startRangeIndex; index2 <= endRangeIndex; index2++) {
                                    float his_data = outputTimeSeriesArray.getValue(index2) * synopticMultFactor;
                                    outputTimeSeriesArray.setValue(index2, his_data);
                                }
                            }
                            else {
                                // Missing hours share what the existing values leave over, and the
                                // existing values stay unchanged. Example: a value of 10, existing
                                // 2 and 3, and four missing hours give 1.25 for each missing hour.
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


    /**
     * Chooses the input series and output slot for a running mean trend and hands them to the
     * series overload. The hour of day of time0 in GMT is computed only for an output with a
     * FewsTimeSeriesHeader; otherwise it is 0.
     */
    private void calculateRunningMeanTrend(String type, Location location, TransformationSegments allSegments, Map inputTimeSeriesArraySets, TimeSpan window, TimeSeriesArray outputSeries) throws WorkflowPluginException {
    	
        TimeSeriesHeader header = outputSeries.getHeader();
        int initialOutputIndex = 0;
        
        if(header instanceof FewsTimeSeriesHeader) {
        	FastGregorianCalendar fastCal = FastGregorianCalendar.getInstance(TimeZoneUtils.GMT,
					 														  Locale.US,
					 														  null);
    		fastCal.setTimeInMillis(time0);
    		
    		initialOutputIndex = fastCal.get(FastGregorianCalendar.HOUR_OF_DAY);
        }                
      
        TimeSeriesArray inputSeries = getInputTimeSeries(inputTimeSeriesArraySets);
        if (inputSeries.isCoverage()) {
            throw new IllegalStateException("HydroMeteo Function " + functionType + " requires input TimeSeries of type 'Scalar'." +
            								" Check timeSeries " + inputSeries);
        }        

        /*
         * initialOutputIndex is only used when there are two segments. In there,
         * different coefficients might be given for different hours of day.
         */
		int index = 0;
		// A segment is chosen only when there are exactly two segments. The segment whose lower
		// limit is at most the hour and whose upper limit is above it supplies the Index
		// coefficient and its first input variable present in the map. Example: time0 at 14:00 GMT
		// with segments [0,12) and [12,24) selects the second. In every other case, index 0 and
		// the last input series of the map are used.
		if (allSegments.size() == 2) {			
			int nSegments = allSegments.size();
			for (int i = 0; i < nSegments; i++) {

				TransformationSegment segment = allSegments.get(i);
				
				if (initialOutputIndex >= segment.getLowerLimit() && initialOutputIndex < segment.getUpperLimit()) {
					index = segment.getCoefficient("Index").intValue();
					
					ArrayList inputVarList;
				    try {
				        inputVarList = segment.getInputVariablesAfterCheck(inputTimeSeriesArraySets);
				    }
				    catch (Exception e) {
				        throw new WorkflowPluginException(e.getMessage(), e);
				    }
				    
				    // The first listed input variable present in the map replaces the default
				    // series.
				    for (int ii = 0, s = inputVarList.size(); ii<s; ii++) {
                        String varId = (String)inputVarList.get(ii);
                        if (inputTimeSeriesArraySets.containsKey(varId)) {
                            inputSeries = ((TimeSeriesArrays) inputTimeSeriesArraySets.get(varId)).get(0);
                            break;
                        }
                    }

					break;
				}
			}
		}        
        
        calculateRunningMeanTrend(type, location, inputSeries, window, outputSeries, index);
    }



	/**
	 * Writes a mean into one slot of a one- or two-step output. The mean covers the input from one
	 * output step to one input step before the first output time, or a window ending at the last
	 * usable value. Each precondition that fails logs a warning and leaves the output untouched.
	 */
	private void calculateRunningMeanTrend(String type, Location location, TimeSeriesArray inputSeries, TimeSpan window, TimeSeriesArray outputSeries, int index) {

		TimeStep timeStep = inputSeries.getTimeStep();    	                     	
        if(!timeStep.isRegular()) {
        	log.warn( type + 
        			": Input Timeseries TimeStep not EquiDistant");
        	return;   
        }
        
        TimeStep outputTimeStep = outputSeries.getTimeStep();
        if(!outputTimeStep.isRegular()) {
        	log.warn( type + 
        			": Output Timeseries TimeStep not EquiDistant");
        	return;   
        }
        
        int outputSize = outputSeries.size();
        // More than two output steps are refused.
        if(outputSize>2) {
        	log.warn( type + 
        			": Output Timeseries should contain only two TimeStep");
        	return;   
        }

        // An Index beyond the last output slot is clamped to it, so 5 becomes 1 for a two-step
        // output.
        if (index > outputSeries.size() - 1) {
			index = outputSize - 1; // only TO and TO + 1 h are available
		}
        
        long firstOutputTime = outputSeries.getTime( 0 );

        // endPeriodTime holds the earlier bound, one output step before the first output time, and
        // startPeriodTime the later bound, one input step before it. With an hourly output
        // starting at 12:00 and a 15-minute input, the period runs from 11:00 to 11:45.
        long endPeriodTime = outputTimeStep.previousTime( firstOutputTime );
        long startPeriodTime = timeStep.previousTime( firstOutputTime );
        
        // Both bounds must be input times; otherwise the input does not reach back far enough.
        int startPeriodIndex = inputSeries.indexOfTime(endPeriodTime);
        int endPeriodIndex = inputSeries.indexOfTime(startPeriodTime);
        if (startPeriodIndex < 0 || endPeriodIndex < 0) {

        	log.warn( type + 
        			": Input Timeseries not long enough to perform analysis ");
        	return;        	
        }
        
        TimeSeriesArray sub = inputSeries.subArray(new Period(endPeriodTime, startPeriodTime));      
        // Last reliable or doubtful value in that period. A configured window is measured back
        // from this value.
        int dataEndTimeIndex = sub.lastIndexOfReliableOrDoubtful();

        if(dataEndTimeIndex<0) {
        	log.warn( type + 
        			": Input Timeseries not long enough to perform analysis ");
        	return;
        }
        
        long dataEndTime = sub.getTime(dataEndTimeIndex);        

    	//- Get the TimeSpan over which to do the correction, if 
    	//- not set, use whole timespan.
    	if(window!=null) {
    		
            // A window longer than one output step is refused. A valid window moves the start to
            // the last usable time minus the window, rounded up onto the input grid when it falls
            // between input times.
            if(window.getLong()>outputTimeStep.getStepMillis()) {
            	log.warn( type + 
            			": window for calculating mean Trend is larger then " + outputTimeStep);
            	return;
            }
            
    		endPeriodTime = dataEndTime - window.getLong();
    		if (!timeStep.isValidTime( endPeriodTime )) {
    			endPeriodTime = timeStep.nextTime(endPeriodTime);
    		}    		
    	}           
    		
        startPeriodIndex = sub.indexOfTime(endPeriodTime);
        
        if(startPeriodIndex<0) {        	
        	log.warn( type +
	            	": Input Timeseries not long enough to perform analysis ");
	            	return;
        }  

    	// find first valid time index, and check that there is enough data
    	startPeriodIndex = sub.indexOfReliableOrDoubtful(startPeriodIndex);
    		
    	// The start is first moved forward to the first reliable or doubtful value. Non-missing
    	// values from there to the last usable value, inclusive, are then counted against
    	// availableObservedValues.
    	int obsCount = sub.countNonMissingValues(startPeriodIndex, dataEndTimeIndex-startPeriodIndex+1);

    	//- Check that there is enough data to calculate the slope
    	if (obsCount < availableObservedValues) {  
    		log.warn( type +
            	": Number of observed values in window too small. Required: " + availableObservedValues + 
            	"Found: " + (dataEndTimeIndex-startPeriodIndex+1) + "for " + location);
            	return;    
    	}
 
    	
    	//- The uncertain values are replaced by the mean of the window
    	//- to avoid Nan values in the running mean derivation
    	
    	float averageData = sub.getMeanFloatValue(startPeriodIndex,
					                              dataEndTimeIndex-startPeriodIndex+1,
					                              true );
    	// Unreliable values in the sub array are replaced by the window mean, so they do not turn
    	// the output mean into NaN.
    	sub.replaceUnreliableValues( averageData ); //replace uncertain values       
    	    	    	
    	// Takes the sub array from position 0 over its full length, after the replacement, and
    	// writes the resulting mean into output slot index.
    	outputSeries.copyMeanValueFrom(sub, 0, sub.size(), index, true);
	}

	/**
	 * Extrapolates the input with a constant step. It takes the window ending at the last reliable
	 * or doubtful input value, checks the observation count, continuity and distance to time0, and
	 * computes the average change per step between the first and last usable values there. Output
	 * times before one step after the last usable value are copied from the input, and later ones
	 * are built from the previous output value with that step. Each failed check logs and returns
	 * without writing.
	 */
	private void calculatePersistenceTrend(String type, Location location, Map inputTimeSeriesArraySets, TimeSpan window, TimeSeriesArray outputSeries) {
		
		if(window==null) {
			log.warn( type + ": no window defined for " + location );
			return;
		}		
		TimeSeriesArray inputSeries = getInputTimeSeries(inputTimeSeriesArraySets);
		if (inputSeries.isCoverage()) {
            throw new IllegalStateException("HydroMeteo Function " + functionType + " requires input TimeSeries of type 'Scalar'." +
            								" Check timeSeries " + inputSeries);
        }
		
		TimeStep timeStep = inputSeries.getTimeStep();    	                     	
        if(!timeStep.isRegular()) {
        	log.warn( type + 
        			": Input Timeseries for " + location + " does not contain Equi-Distance TimeStep ");
        	return;   
        }

		// Position of the last reliable or doubtful value over the whole series; -1 when there is
		// none.
		int dataEndTimeIndex = TimeSeriesUtils.indexOfLastReliableOfDoubtful(inputSeries, 0, inputSeries.size());
		if (dataEndTimeIndex == -1){
			log.warn( type
					+ ": nr of valid observed values in window is zero for " + location );
			return;
		}
        
		long dataEndTime = inputSeries.getTime( dataEndTimeIndex );
		
		// The window ends at the last usable value and reaches back window.getLong() milliseconds
		// from it.
		long firstTime = dataEndTime - window.getLong();		
		long lastTime = dataEndTime;

		/* 
		 * Get selection of inputSeries within window
		 */
		TimeSeriesArray sub = inputSeries.subArray(new Period(firstTime, lastTime));

		// A window without any non-missing value cannot give a trend.
		if (sub.isCompletelyMissing()) {
			log.warn( type + ": nr of observed values in window is zero for " + location);
			return;
		}

		/*
		 * Check that number of valid observed values is large enough.
		 */

		int obsCount = sub.countNonMissingValues();

		if (obsCount < availableObservedValues) {

			log.warn( type
					+ ": nr of observed values in window too small. Required: "
					+ availableObservedValues + " Found: "
					+ obsCount + " for " + location);
			return;

		}

		/*
		 * Set pointer to start of time serie
		 */
		int startIndex = TimeSeriesUtils.indexOfFirstReliableOrDoubtful(sub, 0, sub.size());
		
		/*
		 * Select last time point of input data (exclude missing values at end)
		 */

		int endIndex = TimeSeriesUtils.indexOfLastReliableOfDoubtful(sub, 0, sub.size());

		/*
		 * Check that there are no gaps in observed value in window
		 */

		if (nonMissingsConsecutive(sub, startIndex, endIndex) == false && consecutiveObservedValues) {
			if(log.isDebugEnabled())
			log.debug(type
					+ ": Observed values in window are not consecutive for "
					+ location);
			return;

		}

		// Check that time gap between last valid observed value and time zero is
		// not greater than allowed.
		long stepMillis = inputSeries.getTimeStep().getStepMillis();
		
		// A last value exactly at time0 always passes. Otherwise the distance to time0 must not
		// exceed observedValuesGap input steps.
		if (sub.getTime(endIndex) != time0 && time0 - sub.getTime(endIndex) > observedValuesGap*stepMillis) {
			if(log.isDebugEnabled())
			log.debug(type
					+ ": Time gap between last value in observed values and time zero is larger than allowed for"
					+ location);
			return;
		}
		
		float persistenceTrend = calculateTrendValue(sub,startIndex,endIndex);
		
		/*
		 * Check if last available reliable or doubtful value is within output
		 * period
		 */

		long trendStartTime = sub.getTime(endIndex) + stepMillis;		 

		// Because of this check, the first output time is never after the last usable value. The
		// copy branch therefore handles i = 0, and i - 1 is valid whenever the extrapolation
		// branch runs.
		if (!outputSeries.isEmpty() && outputSeries.getStartTime() > sub.getTime(endIndex)) {
			log
			.warn( type
			+ ": the last available reliable or doubtful input value is not within the output period, so the transformation cannot extrapolate for location "
			+ location
			+ ". Please make sure that there is enough input data available, or extend the output relativeViewPeriod.");
			return;
		}

		// fill the output time series with observations
		
		int outputSize = outputSeries.size();
		for (int i = 0; i < outputSize; i++) {
			long time = outputSeries.getTime( i );
			if (time < trendStartTime) {
				// Output times absent from the input are left unchanged.
				int index = inputSeries.indexOfTime(time);
				if (index != -1) {
					outputSeries.copyFrom( inputSeries, index, i);			
				}

			}
			// fill the output time series with persistent  values.
			else {
				outputSeries.copyFrom(outputSeries, i-1, i, 1f, persistenceTrend);
			}
		}

	}

	

	/**
	 * Computes flat V weir flow for each output position from the head series, an optional tail
	 * series, which switches the calculation type from 0 to 2, and an optional pressure series.
	 * Input arrays are read at the same position k as the output, so they must line up with it,
	 * and the last output position is not written. The flow is bound in the segment parser under
	 * the function name, and the parsed expression is evaluated; with the placeholder from
	 * constructFlatVWeir that expression returns the flow itself.
	 */
	private void calculateFlatVWeirFlow(TransformationSegment segment, Map inputTimeSeriesArraySets, TimeSeriesArray outputSeries) {
        int outputSize = outputSeries.size();
        JEP parser = segment.getFunction();
        int calcTypeIndex = 0;
        TimeSeriesArray headTimeSeries = ((TimeSeriesArrays) inputTimeSeriesArraySets.get(HEADLEVEL)).get(0);
        TimeSeriesArray tailTimeSeries = null;
        //Retrieve optional tailLevels
        if (inputTimeSeriesArraySets.containsKey(TAILLEVEL)) {
            tailTimeSeries = ((TimeSeriesArrays) inputTimeSeriesArraySets.get(TAILLEVEL)).get(0);
            calcTypeIndex = 2;
        }
        //Retrieve optional pressures
        TimeSeriesArray pressureTimeSeries = null;
        if (inputTimeSeriesArraySets.containsKey(PRESSURE)) {
            pressureTimeSeries = ((TimeSeriesArrays) inputTimeSeriesArraySets.get(PRESSURE)).get(0);
        }


        HashMap coeffs = segment.getCoefficients();
        // PUP, WIDTH, CSLOPE and SSLOPE must all be configured; a missing one yields a null that
        // fails when it is unboxed.
        float pupVal = (Float) coeffs.get(PUPVALUE);
        float width = (Float) coeffs.get(WIDTH);
        float cSlope = (Float) coeffs.get(CSLOPE);
        float sSlope = (Float) coeffs.get(SSLOPE);

        for (int k = 0; k < outputSize - 1; k++) {
            float flow = Float.NaN;

            // Check if head value is reliable or doubtful
            if (!headTimeSeries.isValueUnreliable(k)) {
                float headVal = headTimeSeries.getValue(k);
                float tailVal = Float.NaN;
                float pressureVal = Float.NaN;
                // Get the pressure index (same as index for velocity),
                // and check if the pressure if defined
                if (pressureTimeSeries != null) {
                    pressureVal = pressureTimeSeries.getValue(k);
                }
                // Check if the tail value is defined
                if (tailTimeSeries != null) {
                    if (!tailTimeSeries.isValueUnreliable(k)) {
                        tailVal = tailTimeSeries.getValue(k);
                    }
                }
                // Type 2 needs a usable tail value; without one the flow stays NaN.
                if (calcTypeIndex != 2 || !Float.isNaN(tailVal)) {
                    flow = FlatVWeir.getFlow(headVal, tailVal, pressureVal, pupVal, width, cSlope, sSlope, calcTypeIndex);
                    // An infinite flow is stored as NaN.
                    if (Float.isInfinite(flow)) {
                        flow = Float.NaN;
                        if(log.isDebugEnabled())
                            log.debug("flatVWeirflow discharge equal to Infinity: set to NaN for timestep: " + headTimeSeries.getTime(k));
                    }
                }
            }
            parser.addVariable(THAMESFLATVWEIR, flow);
            // Only evaluate if there is a TimeStep.
            if (outputSeries.getTimeStep().isRegular()) {
                outputSeries.setValue(k, (float) parser.getValue());
            }
        }
    }

    /**
     * Crump weir counterpart of calculateFlatVWeirFlow, with the same series handling, position
     * alignment and parser step. It adds a crest count, a crest form, per-crest coefficients, a
     * discharge coefficient and an energy head switch, each with a default when the coefficient is
     * absent.
     */
    private void calculateCrumpWeirFlow(TransformationSegment segment, Map inputTimeSeriesArraySets, TimeSeriesArray outputSeries) {


        int outputSize = outputSeries.size();
        int calcTypeIndex = 0;
        JEP parser = segment.getFunction();
        // Get head  timeseries
        TimeSeriesArray headTimeSeries = ((TimeSeriesArrays) inputTimeSeriesArraySets.get(HEADLEVEL)).get(0);
        TimeSeriesArray tailTimeSeries = null;
        // Retrieve optional tailLevels
        if (inputTimeSeriesArraySets.containsKey(TAILLEVEL)) {
            tailTimeSeries = ((TimeSeriesArrays) inputTimeSeriesArraySets.get(TAILLEVEL)).get(0);
            calcTypeIndex = 2;
        }
        // Retrieve optional pressures
        TimeSeriesArray pressureTimeSeries = null;
        if (inputTimeSeriesArraySets.containsKey(PRESSURE)) {
            pressureTimeSeries = ((TimeSeriesArrays) inputTimeSeriesArraySets.get(PRESSURE)).get(0);
        }

        // Get promoted coefficients from hashmap

        HashMap coeffs = segment.getCoefficients();

        // Get number of crests, if not defined use 1.

        int nCrests = 1;
        // Coefficients are stored as Float, so the crest count and crest form are truncated with
        // intValue.
        if (coeffs.containsKey(NCRESTS)) {
            nCrests = ((Float) coeffs.get(NCRESTS)).intValue();
        }
        // Retrieve optional crest form, if not defined use 1.

        int crestForm = 1;
        if (coeffs.containsKey(CRUMPTYPE)) {
            crestForm = ((Float) coeffs.get(CRUMPTYPE)).intValue();
        }
        // Get Pup, width, a1, a2, a3, b2 and b3 values of the Crump weir
        float pupVal = (Float) coeffs.get(PUPVALUE);
        float width = (Float) coeffs.get(WIDTH);

        // 999 is the slope value used when a slope coefficient is absent.
        float cSlope = 999f;
        if (coeffs.containsKey(CSLOPE)) {
            cSlope = (Float) coeffs.get(CSLOPE);
        }
        float sSlope = 999f;
        if (coeffs.containsKey(SSLOPE)) {
            sSlope = (Float) coeffs.get(SSLOPE);
        }


        // Crest coefficients default to 0. A2 and B2 are read only for two or more crests, A3 and
        // B3 only for three or more, and b[0] stays 0.
        float[] a = new float[3];
        float[] b = new float[3];

        if (coeffs.containsKey(A1)) {
            a[0] = (Float) coeffs.get(A1);
        }

        if (nCrests > 1) {
            if (coeffs.containsKey(A2)) {
                a[1] = (Float) coeffs.get(A2);
            }
            if (coeffs.containsKey(B2)) {
                b[1] = (Float) coeffs.get(B2);
            }
        }
        if (nCrests > 2) {
            if (coeffs.containsKey(A3)) {
                a[2] = (Float) coeffs.get(A3);
            }
            if (coeffs.containsKey(B3)) {
                b[2] = (Float) coeffs.get(B3);
            }
        }


        //Optional discharge coefficient for crump equations
        float dischargeCoefficient = 1.982614f;
        if (coeffs.containsKey(DISCHARGECOEFF)) {
            dischargeCoefficient = (Float) coeffs.get(DISCHARGECOEFF);
        }
        // Switch for energy head correction (default is on)
        boolean energyHeadCorrection = true;
        // Energy head correction is switched off only by a coefficient whose integer value is 0.
        if (coeffs.containsKey(ENERGYHEADCORRECTION)) {
            if (((Float) coeffs.get(ENERGYHEADCORRECTION)).intValue() == 0) energyHeadCorrection = false;
        }

        // Calculate the output timeseries

        for (int k = 0; k < outputSize - 1; k++) {
            // Check if head value is reliable or doubtful
            float flow = Float.NaN;
            if (!headTimeSeries.isValueUnreliable(k)) {
                float headVal = headTimeSeries.getValue(k);
                float tailVal = Float.NaN;
                float pressureVal = Float.NaN;
                // Get the pressure index (same as index for velocity), and check if the pressure if defined
                if (pressureTimeSeries != null) {
                    pressureVal = pressureTimeSeries.getValue(k);
                }
                // Check if the tail value is defined
                if (tailTimeSeries != null) {
                    if (!tailTimeSeries.isValueUnreliable(k)) {
                        tailVal = tailTimeSeries.getValue(k);
                    }
                }
                if (calcTypeIndex != 2 || !Float.isNaN(tailVal)) {
                    flow = CrumpWeir.getFlow(headVal, tailVal, pressureVal, crestForm, nCrests, pupVal, width, cSlope, sSlope, calcTypeIndex, b, a, dischargeCoefficient, energyHeadCorrection);
                    if (Float.isInfinite(flow)) {
                        flow = Float.NaN;
                        if(log.isDebugEnabled())
                            log.debug("CrumpWeirFlow discharge equal to Infinity: set to NaN for timestep: " + headTimeSeries.getTime(k));
                    }
                }
            }
            parser.addVariable(THAMESCRUMPWEIR, flow);
            // Only evaluate if there is a TimeStep.
            if (outputSeries.getTimeStep().isRegular()) {
                outputSeries.setValue(k, (float) parser.getValue());
            }
        }
    }


    /**
     * Computes Penman evaporation per output interval. For each pair of output times k and k + 1,
     * it averages the input values from the index of time k up to, but not including, the index of
     * time k + 1, then passes the averages and altitudeinM to PenmanEvaporationUKNorthEastRegion.
     * Example: a daily output over hourly input averages 24 values. The last output position is
     * not written, and an interval whose bounds are not input times is skipped.
     */
    private void calculatePenmanForNorthEast(TransformationSegment segment, Map inputTimeSeriesArraySets, TimeSeriesArray outputSeries) {

        int outputSize = outputSeries.size();
        JEP parser = segment.getFunction();


        TimeSeriesArray tDb = ((TimeSeriesArrays) inputTimeSeriesArraySets.get(DRYBULBTEMP)).get(0);  // Dry Bulb Temperature
        TimeSeriesArray tWet_bulb = ((TimeSeriesArrays) inputTimeSeriesArraySets.get(WETBULBTEMP)).get(0); // Wet Bulb Temperature
        TimeSeriesArray netSolarRad = ((TimeSeriesArrays) inputTimeSeriesArraySets.get(NETSOLARRADIATION)).get(0);  // Net Solar radiation at ground
        TimeSeriesArray windRun = ((TimeSeriesArrays) inputTimeSeriesArraySets.get(WINDRUN)).get(0);  // Wind run

        for (int k = 0; k < outputSize - 1; k++) {
            // Step through output pairs and calc the sum and count
            int indexEnd = tDb.indexOfTime(outputSeries.getTime(k));
            // Both indices come from the dry bulb series and are used for all four inputs, so the
            // four series must share its time layout; indexEnd holds the earlier position.
            int indexStart = tDb.indexOfTime(outputSeries.getTime(k + 1));


            if (indexEnd >= 0 && indexStart >= 0) {
                float tdbSum = 0f;
                float tdbValue;
                float tWet_bulbSum = 0f;
                float tWet_bulbValue;
                float netSolarRadSum = 0f;
                float netSolarRadValue = 0f;
                float windRunSum = 0f;
                float windRunValue;
                int tdbSumCnt = 0;
                int tWet_bulbSumCnt = 0;
                int netSolarRadSumCnt = 0;
                int windRunSumCnt = 0;

                // Each input has its own sum and count, so an unreliable or missing value in one
                // series does not drop the others.
                for (int i = indexEnd; i < indexStart; i++) {
                    // Only do if the input time series is reliable or doubtful
                    if (!tDb.isValueUnreliable(i) && !tDb.isMissingValue(i)) {
                        tdbValue = tDb.getValue(i);
                        tdbSum += tdbValue;
                        tdbSumCnt++;
                    }
                    if (!tWet_bulb.isValueUnreliable(i) && !tWet_bulb.isMissingValue(i)) {
                        tWet_bulbValue = tWet_bulb.getValue(i);
                        tWet_bulbSum += tWet_bulbValue;
                        tWet_bulbSumCnt++;
                    }
                    if (!netSolarRad.isValueUnreliable(i) && !netSolarRad.isMissingValue(i)) {
                        netSolarRadSum += netSolarRad.getValue(i);
                        netSolarRadSumCnt++;
                    }
                    if (!windRun.isValueUnreliable(i) && !windRun.isMissingValue(i)) {
                        // Each wind run value is multiplied by 86.4 before averaging.
                        windRunValue = (float) (windRun.getValue(i) * 86.4f);
                        windRunSum += windRunValue;
                        windRunSumCnt++;
                    }


                }
                // Compute average value
                if (tdbSumCnt > 0) {
                    tdbValue = tdbSum / tdbSumCnt;
                }
                else {
                    tdbValue = 0f;
                }
                if (tWet_bulbSumCnt > 0) {
                    tWet_bulbValue = tWet_bulbSum / tWet_bulbSumCnt;
                }
                else {
                    tWet_bulbValue = 0f;
                }
                if (netSolarRadSumCnt > 0) {
                    // The averaged radiation is converted with the unit factor noted inline and
                    // then multiplied by 0.363.
                    netSolarRadValue = (float) ((netSolarRadSum/* W/m2 */ * 0.0864f /* MJ/m2/day */ / (float) netSolarRadSumCnt) * 0.363);
                }
                else {
                    netSolarRadValue = 0f;
                }

                if (windRunSumCnt > 0) {
                    windRunValue = (float) (windRunSum / windRunSumCnt);
                }
                else {
                    windRunValue = 0f;
                }

                // An input without any usable value in the interval enters the Penman calculation
                // as 0.
                float penmanValue = PenmanEvaporationUKNorthEastRegion.getValue(tdbValue, tWet_bulbValue, netSolarRadValue, windRunValue, altitudeinM);

                parser.addVariable(PENMANNORTHEAST, penmanValue);
                // Only evaluate if there is a TimeStep.
                if (outputSeries.getTimeStep().isRegular()) {
                    outputSeries.setValue(k, (float) parser.getValue());
                }
            }
        }
    }


    /**
     * Interpolates linearly between the two table columns of a QHRELATIONTABLE segment. The column
     * whose id is an input variable supplies the lookup series and acts as the x column. The
     * column whose id is an output variable redirects the output to that variable's first array
     * and acts as the y column. A table without both matches, or without exactly two columns,
     * raises an exception.
     */
    private void calculateQHRelationTable(ArrayList inputVarList, ArrayList outputVarList, TransformationSegment segment, Map inputTimeSeriesArraySets, Map outputTimeSeriesArraySets, TimeSeriesArray outputSeries) throws WorkflowPluginException {
        checkInput(inputVarList, outputVarList);
        if (segment.getTableData() != null && segment.getTableData().size() == 2) {
            TimeSeriesArray lookUpTimeSerie = null;
            String qHLookUpId = null;
            String htoQLookUpId = null;
            Object[] oarr = segment.getTableData().keySet().toArray();
            for (Object dataId : oarr) {
                String id = (String) dataId;
                assert (segment.getTableData(id) instanceof LookupMatrix);
                if (inputTimeSeriesArraySets.containsKey(dataId)) {
                    lookUpTimeSerie = ((TimeSeriesArrays) inputTimeSeriesArraySets.get(dataId)).get(0);
                    qHLookUpId = id;
                }
                else if (outputTimeSeriesArraySets.containsKey(dataId)) {
                    outputSeries =  ((TimeSeriesArrays)outputTimeSeriesArraySets.get(dataId)).get(0);
                    htoQLookUpId = id;
                }
            }
            if (qHLookUpId != null && htoQLookUpId != null) {


                LookupMatrix lMat = (LookupMatrix) segment.getTableData(qHLookUpId);
                LookupMatrix qMat = (LookupMatrix) segment.getTableData(htoQLookUpId);
                calculateQHRelation(lMat, qMat, lookUpTimeSerie, outputSeries);
            }
            else {
                throw new WorkflowPluginException("Table variable id cannot be found in Input and/or output variable TimeSeriesSets");
            }
        }
        else {
            throw new WorkflowPluginException("For Q-H relation two columns of data should be defined; one for Q and one for H. Or Rating Curves should be available");
        }
    }

    /**
     * Runs a QH rating curve table segment. The curve comes from the configured id or, when the id
     * is empty, from the location id, and it runs in reverse when its stored type differs from the
     * requested one. The first key in the input map's iteration order gives the series to convert.
     */
    private void calculateQHRatingCurveTable(ArrayList inputVarList, ArrayList outputVarList, DeprecatedRatingCurves ratingCurves, Location location, Map inputTimeSeriesArraySets, Map outputTimeSeriesArraySets, TimeSeriesArray outputSeries, RatingCurveDefinition ratingCurveDefinition) throws WorkflowPluginException {
        checkInput(inputVarList, outputVarList);
        DeprecatedRatingCurveTransformation t;
        if (!ratingCurveDefinition.getRatingCurveID().equalsIgnoreCase(emptyString)) {
            t = ratingCurves.getUsingRatingCurveId(ratingCurveDefinition.getRatingCurveID());
            if (t == null) {
                throw new WorkflowPluginException("No Rating Curve found for RatingCurve Id - " + ratingCurveDefinition.getRatingCurveID());
            }
        }
        else {
            t = ratingCurves.getUsingLocationId(location.getId());
            if (t == null) {
                throw new WorkflowPluginException("No Rating Curve found for Location Id - " + location.getId());
            }
        }

        boolean reverseTransformation = !t.getRatingCurveType().equals(ratingCurveDefinition.getRatingCurveType());
        TimeSeriesArray lookUpTimeSerie = null;
        // There should be only one input.
        // Take the first input from the timeSeriesArraySets
        Object[] oarr = inputTimeSeriesArraySets.keySet().toArray();
        if (inputTimeSeriesArraySets.containsKey(oarr[0])) {
            lookUpTimeSerie = ((TimeSeriesArrays) inputTimeSeriesArraySets.get(oarr[0])).get(0);
            t.setReverseTransformation(reverseTransformation);
            if (lookUpTimeSerie == null) {
                throw new WorkflowPluginException("Table variable id cannot be found in Input variable TimeSeriesSets");
            }
            t.clearConversionErrors();
            calculate(t, lookUpTimeSerie, outputSeries);
            if (t.hasConversionErrors() &&
			    (ratingCurveTransformationsLogLevel==null || ratingCurveTransformationsLogLevel.getType()==0 
				|| ratingCurveTransformationsLogLevel.getType()==1 || ratingCurveTransformationsLogLevel.getType()==2)) {
			    TimeSeriesHeader sh = lookUpTimeSerie.getHeader();
			    log.warn("HydroMeteoTransformation." + QHRATINGCURVETABLE + ": Value(s) exceed limits of rating curve/table at " + t.getName() + " (" + t.getLocationId() + "), parameter " + sh.getParameterName() + " (" + sh.getParameterId() + ") and can not be converted.");
                            log.warn("HydroMeteoTransformation. Input Timeseries information: " + sh);
		    }

        }
        else {
            throw new WorkflowPluginException("Table variable id cannot be found in Input variable TimeSeriesSets");
        }
    }

    /**
     * The rating curve and QH table paths accept at most one input and one output variable; empty
     * lists pass this check.
     */
    private void checkInput(ArrayList inputVarList, ArrayList outputVarList) throws WorkflowPluginException {
        if (inputVarList.size() > 1) {
            throw new WorkflowPluginException("For Q-H relation only one Input variable should be defined ");
        }
        if (outputVarList.size() > 1) {
            throw new WorkflowPluginException("For Q-H relation only one Output variable should be defined ");
        }
    }


    /**
     * Uses the same curve lookup and reverse rule as calculateQHRatingCurveTable, applied to the
     * series the caller passes: the limit series, or the first input series when no limit variable
     * is set.
     */
    private void calculateRatingCurveEquation(DeprecatedRatingCurves ratingCurves, Location location, int outputSize, TimeSeriesArray inputSeries, TimeSeriesArray outputSeries, RatingCurveDefinition ratingCurveDefinition) throws WorkflowPluginException {
        DeprecatedRatingCurveTransformation t;
        if (!ratingCurveDefinition.getRatingCurveID().equalsIgnoreCase(emptyString)) {
            t = ratingCurves.getUsingRatingCurveId(ratingCurveDefinition.getRatingCurveID());
            if (t == null) {
                throw new WorkflowPluginException("No Rating Curve found for RatingCurve Id - " + ratingCurveDefinition.getRatingCurveID());
            }
        }
        else {
            t = ratingCurves.getUsingLocationId(location.getId());
            if (t == null) {
                throw new WorkflowPluginException("No Rating Curve found for Location Id - " + location.getId());
            }
        }

        t.setReverseTransformation(!t.getRatingCurveType().equals(ratingCurveDefinition.getRatingCurveType()));

        t.clearConversionErrors();
        calculate(t, inputSeries, outputSeries);
        // report qh/out-of-sample errors in ratingCurves to the user log
        if (t.hasConversionErrors() && (ratingCurveTransformationsLogLevel==null || ratingCurveTransformationsLogLevel.getType()==0 
                            || ratingCurveTransformationsLogLevel.getType()==1 || ratingCurveTransformationsLogLevel.getType()==2)) {
            log.warn("HydroMeteoTransformation." + QHRATINGCURVEEQUATION + ": Value(s) exceed limits of rating curve/table at " + t.getName() + " and can not be converted.");
            log.warn("HydroMeteoTransformation. Input Timeseries information: " + inputSeries.getHeader());
        }
    }

    /**
     * Converts each input value with the rating curve and copies the flag the curve reports. A
     * regular output receives values only at times it already has, while an irregular output gets
     * every input time added. Flags only lower quality: doubtful is applied to a reliable value,
     * unreliable to a reliable or doubtful one, and -1 means the curve reported no flag.
     */
    private void calculate(DeprecatedRatingCurveTransformation t, TimeSeriesArray inputTimeSeriesArray, TimeSeriesArray outputTimeSeriesArray) {
        // calculate the output timeseries array:
        // First verify if timestep is regular:
        boolean outputTimeStepIsRegular = outputTimeSeriesArray.getHeader().getTimeStep().isRegular();

        for (int i = 0; i < inputTimeSeriesArray.size(); i++) {
            long timeStep = inputTimeSeriesArray.getTime(i);
            // Look if the position in the array is full with data
            int index = outputTimeSeriesArray.indexOfTime(timeStep);
            if (index != -1 || !outputTimeStepIsRegular) {
                // next, convert the value
                float outValue = t.convert(inputTimeSeriesArray.getValue(i), timeStep);
                // fill output time series array flags
                int args = t.getLastFlag();
                // fill output time series array
                if (outputTimeStepIsRegular) {
                    // put value in output timeSerie
                    outputTimeSeriesArray.setValue(index, outValue);
                } else {
                    // irregular timestep. Just put every found timestep (and corresponding value) in outputTimeSeriesArray
                    outputTimeSeriesArray.put(timeStep, outValue);
                    index = outputTimeSeriesArray.indexOfTime(timeStep);
                }

                // fill output time series array flags
                if (args != -1) {            // no flag to set from specific flag bit
                    if (TimeSeriesArray.isDoubtful((byte) args)) {
                        if (outputTimeSeriesArray.isValueReliable(index))
                            outputTimeSeriesArray.setValueDoubtful(index);
                    }
                    else if (TimeSeriesArray.isUnreliable((byte) args))
                        if (outputTimeSeriesArray.isValueReliable(index) || outputTimeSeriesArray.isValueDoubtful(index))
                            outputTimeSeriesArray.setValueUnreliable(index);
                }
            }
        }
    }

    /**
     * For every output time that the input also has, looks up the input level in lMat and
     * interpolates linearly in qMat. A NaN input gives NaN, and output times absent from the input
     * keep their value.
     */
    private void calculateQHRelation(LookupMatrix lMat, LookupMatrix qMat, TimeSeriesArray inSeries, TimeSeriesArray outSeries) {
        int outputSize = outSeries.size();
        for (int k = 0; k < outputSize; k++) {
            int indexTime = inSeries.indexOfTime(outSeries.getTime(k));
            if (indexTime >= 0) {

                float inH = inSeries.getValue(indexTime);
                float outQ = Float.NaN;
                if (!Float.isNaN(inH)) {
                    outQ = (Float) LookupUtils.getLookUpValue(inH, lMat, qMat, "linear");
                }
                // Only evaluate if there is a TimeStep.
                if (outSeries.getTimeStep().isRegular()) {
                    outSeries.setValue(k, outQ);
                }
            }
        }
    }

    /**
     * Builds the expression text for a simple power-law rating curve from three coefficients a, b
     * and c. A coefficient type other than ANY replaces the id, an id must be a, b or c, and
     * coefficients with neither are assigned by position. An output variable H gives the inverse
     * form and anything else the Q form: a = 2, b = 0.5, c = 1.5 gives (2.0)*(H+(0.5))^(1.5).
     */
    private static String constructSimpleRatingEquation(SegmentComplexType segment){

        float a=0f;float b=0f,c=0f;


        // Get the number of coefficients;
        int coefficientsNum = segment.getCoefficientCount();
        // Fewer than three coefficients are refused. Positional coefficients beyond the third are
        // ignored, while one with an id must still be a, b or c.
        if(coefficientsNum<3)
            throw new IllegalArgumentException("3 Coefficients required for Function Type "+ segment.getFunctionType());
        CoefficientComplexType[] coeffs = segment.getCoefficient();
        for(int i=0;i<coeffs.length;i++){
            float coeffVal = coeffs[i].getValue();
            String coeffId=coeffs[i].getCoefficientId();
              // If Coefficient type is provided, use that information to determine which coeff it is
              if (coeffs[i].getCoefficientType()!=null){
                    String aux = coeffs[i].getCoefficientType().toString();
                    if (!aux.equalsIgnoreCase(ANYTYPE)){
                        coeffId = aux;
                    }
              }
            // If Coeff id is available then check for a, b and c
                if(coeffId!=null){
                    if (coeffId.equalsIgnoreCase("a"))
                        a = coeffVal;
                    else if(coeffId.equalsIgnoreCase("b"))
                        b = coeffVal;
                    else if(coeffId.equalsIgnoreCase("c"))
                        c = coeffVal;
                    else
                        throw new IllegalArgumentException("Invalid Coefficient ID "+coeffId);
                }
            // else consider in order
                else{
                    if(i==0)
                        a=coeffVal;
                    else if(i==1)
                        b=coeffVal;
                    else if(i==2)
                        c=coeffVal;
                }
        }

        String expr;

        // Inverse example with the same numbers: (Q/(2.0))^(1/(1.5))-(0.5).
        if(segment.getOutputVariableId().compareToIgnoreCase("H")==0)
            expr="(Q/("+a+"))^(1/("+c+"))-("+b+")";
        else
            expr="("+a+")*(H+("+b+"))^("+c+")";


        return expr;

    }

    /**
     * Registers PENMANNORTHEAST as a variable with value 0 and makes the expression that variable
     * alone, so the parser returns whatever calculatePenmanForNorthEast binds to it.
     */
    private static String constructPenmanEquationforNorthEast(HashMap coeffs){
        coeffs.put(PENMANNORTHEAST, 0f);
        return PENMANNORTHEAST;
    }

    /**
     * Same pattern for the flat V weir: the variable is registered with value 0 and its name is
     * the expression.
     */
    private static String constructFlatVWeir(HashMap coeffs) {
        // Keep the variable name in the coefficients hashmap
        coeffs.put(THAMESFLATVWEIR, 0);
        return THAMESFLATVWEIR;
    }

    /**
     * Same pattern for the Crump weir.
     */
    private static String constructCrumpWeir(HashMap coeffs) {
        // Keep the variable name in the coefficients hashmap
        coeffs.put(THAMESCRUMPWEIR, 0f);
        return THAMESCRUMPWEIR;
    }

    /**
     * Copies the coefficient configured with id decayvalue to the DECAYVALUE key and returns that
     * key as the expression. Without such a coefficient the key maps to null, which transform
     * treats as a decay of 0.
     */
    private static String constructPersistence(HashMap coeffs) {

        // Keep the variable name
        coeffs.put(DECAYVALUE, coeffs.get("decayvalue"));

        return DECAYVALUE;
    }

    /**
     * The expression 0 is a placeholder; the three settings travel in the coefficient map.
     */
    private static String constructRainfallEvent(HashMap coeffs, String parameter, String time, boolean singleEvent) {

        // Keep the variable name
        coeffs.put(RAINFALLEVENTPARAMETER, parameter);
        coeffs.put(RAINFALLEVENTTIME, time);
        coeffs.put(SINGLERAINFALLEVENT, singleEvent);


        return String.valueOf(0);
    }

    /**
     * Every coefficient is written under the key Index, so the last one wins: values 0 and 1 leave
     * Index at 1.0.
     */
    private static void getRunningMeanTrendCoefficients( SegmentComplexType segment, HashMap coeffs ) {
    
    	if(segment!=null && segment.getCoefficient()!=null) {
    		CoefficientComplexType[] coeff = segment.getCoefficient();
    		for(int index=0;index<coeff.length;index++) {
    			coeffs.put(new String("Index"), new Float(coeff[index].getValue()));        		
    		}    		
    	}
    } 
    
    /**
     * Keys each coefficient by its type name when it has a specific type, otherwise by its id, or
     * by Coefficient plus its position when it has no id, such as Coefficient2 for the third. A
     * later coefficient with the same key replaces an earlier one. Returns null when the segment
     * has no coefficient array.
     */
    private static HashMap getCoefficients(SegmentComplexType segmentConfig, HashMap hMap) {

        HashMap map = hMap;
        if (segmentConfig.getCoefficient() != null) {
            if (map == null)
                map = new HashMap();

            CoefficientComplexType[] cTypes = segmentConfig.getCoefficient();
            for (int index = 0; index < cTypes.length; index++) {
                float coeffVal = cTypes[index].getValue();
                String coeffId = cTypes[index].getCoefficientId();
                String coeffType = ANYTYPE;
                if (coeffId == null)
                    coeffId = "Coefficient" + index;

                if (cTypes[index].getCoefficientType() != null)
                    coeffType = cTypes[index].getCoefficientType().toString();

                if (coeffType.equalsIgnoreCase(ANYTYPE)) {
                    map.put(coeffId, coeffVal);
                }
                else if(coeffType.equals(INPUTVARIABLE)) {
                	map.put(coeffId, coeffVal);
                }
                else {
                    map.put(coeffType, coeffVal);
                }
            }
        }
        else map = null;

        return map;
    }


    /**
     * Fills the output after the last reliable or doubtful input time with a decaying value. The
     * first filled slot gets firstFill, and each later slot keeps (1 - decay) of the previous one:
     * firstFill 10 with decay 0.1 gives 10, 9, 8.1. The option originalandpersistence first copies
     * every non-missing input value to matching output times and then fills the same way.
     */
    private void calculatePersistence(Map inputTimeSeriesSet, float firstFill, float decayValue, String option, TimeSeriesArray outputSeries) {

    	TimeSeriesArray inputSeries = getInputTimeSeries(inputTimeSeriesSet);
        if (inputSeries.isCoverage()) {
            throw new IllegalStateException("HydroMeteo Function " + functionType + " requires input TimeSeries of type 'Scalar'." +
            								" Check timeSeries " + inputSeries);
        }

        int outS = outputSeries.size();
        int inS = inputSeries.size();

        // After the copy, option becomes layout so the fill below runs.
        if (option.equals("originalandpersistence")) {
            for (int k = 0; k < inS; k++) {
                if (!inputSeries.isMissingValue(k)) {
                    int inTime = outputSeries.indexOfTime(inputSeries.getTime(k));
                    if (inTime >= 0) {
                        outputSeries.copyFrom(inputSeries, k, inTime);

                    }
                }
            }
            option = "layout";
        }


        if (option.equals("layout")) {
            // The fill anchors on the last reliable or doubtful input value; when there is none,
            // the method only logs.
            int k = inputSeries.lastIndexOfReliableOrDoubtful();
            if (k < 0) {
                if(log.isDebugEnabled())
                log.debug("Cannot perform HydroMeteo Function " + functionType + ", since all values are" +
                                  " either unreliable or missing. Check timeSeries " + inputSeries);
                return;
            }
            long inTime = inputSeries.getTime(k);
            int colIndex = outputSeries.indexOfTime(inTime);

            // When the last input time is not an output time, the anchor becomes the first output
            // time after it, and filling starts at the output time after the anchor.
            if (colIndex < 0) {
                colIndex = outputSeries.firstIndexAfterTime(inTime);
            }
            if (colIndex >= 0) {
                boolean first = true;
                float outSVal;
                for (int l = colIndex + 1; l < outS; l++) {
                    // Check if first value. If so then set to first fill value.
                    if (first) {
                        outSVal = firstFill;
                        first = false;
                    }
                    else {
                        // Example: a previous value of 10 with decay 0.1 gives 10 - 1 = 9.
                        outSVal = (outputSeries.getValue(l - 1) - (outputSeries.getValue(l - 1) * decayValue));
                    }
                    outputSeries.setValue(l, outSVal);
                }
            }
            else {
                    log.warn("Cannot find timestamp " + new Date(inTime) + " in the output TimeSeries " + outputSeries);
            }
        }
    }

    /**
     * Mean of the input over the window ending at its last reliable or doubtful value, excluding
     * the value exactly one window earlier. Example: hourly input with its last value at 12:00 and
     * a 3-hour window averages 10:00, 11:00 and 12:00. If the window start is not an input time,
     * the mean starts at the first input value. The result is NaN when no value is usable.
     */
    private float getLastMovingAverage(Map inputTimeSeriesSet, TimeSpan window, boolean ignoreMissings) {

        float outVal = Float.NaN;
        TimeSeriesArray inputSeries = getInputTimeSeries(inputTimeSeriesSet);
        if (inputSeries.isCoverage()) {
            throw new IllegalStateException("HydroMeteo Function " + functionType + " requires input TimeSeries of type 'Scalar'." +
            								" Check timeSeries " + inputSeries);
        }

        // Find the last (real) row of incoming data
        int k = inputSeries.lastIndexOfReliableOrDoubtful();
        // check if there are valid values other than missing
        if (k >= 0) {
            // Find the left and right index of moving window
            long last = inputSeries.getTime(k) - window.getLong();          // find last value of moving Window
            int lwi = inputSeries.indexOfTime(last) + 1;                    // Left window index
            int rwi = k;                                                    // Right window index
            if(lwi==-1 || rwi==-1){
                return outVal;
            }
            outVal = inputSeries.getMeanFloatValue(lwi, 1 + rwi - lwi, ignoreMissings);
        }
        else if (log.isDebugEnabled())
            log.debug("input timeseries does not contain data for all timesteps");

        if (!ignoreMissings && Float.isNaN(outVal))
            if (log.isDebugEnabled())
                log.debug("moving average window contains Missing values, Flag is set to Donot IgnoreMissing");
        return outVal;
    }

    /**
     * For each output time t, writes the average, maximum or minimum of the input values after t
     * minus the window, up to t. An output time absent from the input gives NaN. The option string
     * chooses the statistic by substring, and a layout option also runs persistence after the
     * moving values are written.
     */
    private void calculateMovingValues(Map inputTimeSeriesSet, TimeSpan window, Map outputTimeSeriesSet, float decayValue, String option, boolean ignoreMissings, TimeSeriesArray outputSeries) throws WorkflowPluginException {
        //    option=stat type (average, minimum or maximum)
        TimeSeriesArray inputSeries = getInputTimeSeries(inputTimeSeriesSet);
        if (inputSeries.isCoverage()) {
            throw new IllegalStateException("HydroMeteo Function " + functionType + " requires input TimeSeries of type 'Scalar'." +
            								" Check timeSeries " + inputSeries);
        }

        int outS = outputSeries.size();
        boolean average=false,max=false,min=false,layout=false;
        option=option.toLowerCase();
        if(option.contains("average"))
            average=true;
        if(option.contains("maximum"))
            max=true;
        if(option.contains("minimum"))
            min=true;
        if(option.contains("layout"))
            layout=true;
        for (int k = 0; k < outS; k++) {


            // Find the indices of the left and right values in incoming series
            int rwi = inputSeries.indexOfTime(outputSeries.getTime(k));
            // Adding one skips the value exactly one window back. A window start outside the input
            // gives index 0, so the statistic then starts at the first input value.
            int lwi = inputSeries.indexOfTime(outputSeries.getTime(k) - window.getLong()) + 1;

            float outVal = Float.NaN;

            if (lwi != -1 && rwi != -1) {
                // Get the average, min or max value between the values at the two indices plus the left index as a total
                int cnt = 1 + rwi - lwi;
                if (average) {
                    float outAVal = (float) inputSeries.getMeanFloatValue(lwi, cnt, ignoreMissings);
                    outVal = outAVal;
                }
                else if (max) {
                    // Maximum and minimum consider only reliable or doubtful values and give NaN
                    // when the window has none.
                    int index = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(inputSeries, lwi, cnt);
                    float outMaxVal;
                    if (index == -1) {
                        outMaxVal = Float.NaN;
                    } else {
                      outMaxVal = (float) inputSeries.getValue(index);
                    }
                    outVal = outMaxVal;
                }
                else if (min) {
                    int index = TimeSeriesUtils.indexOfMinReliableOrDoubtful(inputSeries, lwi, cnt);
                    float outMaxVal;
                    if (index == -1) {
                        outMaxVal = Float.NaN;
                    } else {
                      outMaxVal = (float) inputSeries.getValue(index);
                    }
                    outVal = (float) outMaxVal;
                }
            }
            outputSeries.setValue(k, outVal);
        }

        // Do the layout function
        if (average && layout) {
            // The start value for persistence is the last moving average taken from the output
            // map.
            calculatePersistence(inputTimeSeriesSet, getLastMovingAverage(outputTimeSeriesSet, window, ignoreMissings), decayValue, "layout", outputSeries);
        }

    }

    /**
     * Aggregates the input into blocks of window length on a grid offset by the remainder of time0
     * over the window, then spreads the block values onto the output with disaggregateBlock.
     * Average uses the SUM statistics, and ignoreMissings selects the SKIP_NAN variants.
     */
    private void calculateBlockValues(Map inputTimeSeriesSet, TimeSpan window, String option, boolean ignoreMissings, TimeSeriesArray outTs) throws WorkflowPluginException {

        boolean average = false;
        boolean max = false;
        boolean min = false;
        option = option.toLowerCase();
        if (option.contains("average"))
            average = true;
        if (option.contains("maximum"))
            max = true;
        if (option.contains("minimum"))
            min = true;

        TimeSeriesArray inputSeries = getInputTimeSeries(inputTimeSeriesSet);

        // Example: a one-day window with time0 at 06:00 GMT gives an offset of -21,600,000 ms.
        long startTime =  - (time0 % window.getLong());
        TimeStep timeStep = SimpleEquidistantTimeStep.getInstance( window.getLong(), startTime);


        // Scratch array sized like the input, but on the block time step.
        TimeSeriesArray doubleScratchTs = new TimeSeriesArray(inputSeries.getType(), TimeSeriesHeader.NONE, timeStep, inputSeries.size());

        StatisticFunction sf = null;

        if (average && ignoreMissings)
            sf = StatisticFunctions.SUM_SKIP_NAN;
        else if (average && !ignoreMissings)
            sf = StatisticFunctions.SUM;
        else if (max && ignoreMissings)
            sf = StatisticFunctions.MAX_SKIP_NAN;
        else if (max && !ignoreMissings)
            sf = StatisticFunctions.MAX;
        else if (min && ignoreMissings)
            sf = StatisticFunctions.MIN_SKIP_NAN;
        else if (min && !ignoreMissings)
            sf = StatisticFunctions.MIN;


        TimeSeriesAggregationUtils.aggregate(inputSeries, doubleScratchTs, sf, null);
        TimeSeriesAggregationUtils.disaggregateBlock(doubleScratchTs, outTs, true);
    }


    /**
     * For each output time, writes the input accumulated over the window ending there. An output
     * time found in the input sums from the value after one window earlier up to that time,
     * starting at the first input value when the window reaches before the series. An output time
     * not in the input sums from the value after one window earlier up to the last input value,
     * but only when ignoreMissings is set and that earlier time is an input time; otherwise
     * nothing is written.
     */
    private void calculateAccumulation(Map inputSeriesMap, TimeSpan window, boolean ignoreMissings, TimeSeriesArray outputSeries) {

        TimeSeriesArray inputSeries = getInputTimeSeries(inputSeriesMap);

        int outputSize = outputSeries.size();
        int inputSize = inputSeries.size();
        long windowLength = window.getLong();

        // Calculate accumulations for each output time step
        for (int i=0; i<outputSize; i++) {

            int startIndex
                 , length;

            // since outputTime may be off grid with respect to inputSeries timeStep
            // we need to find a suitable start index
            int endIndex = inputSeries.indexOfTime(outputSeries.getTime(i));
            if (endIndex == -1) {

                startIndex = inputSeries.indexOfTime(outputSeries.getTime(i) - windowLength);
                endIndex = inputSeries.indexOfTime(inputSeries.getEndTime());
                if (startIndex == -1) {
                    startIndex = endIndex;
                    length = -1;
                }
                else {
                    startIndex += 1;
                    length =  1 + endIndex - startIndex;
                }
                if (!ignoreMissings)
                    length = -1;
            }
            else {
                // if outputTime available in input series
                // then for first input time after desired interval period
                startIndex = inputSeries.indexOfTime(inputSeries.getTime(endIndex) - windowLength) + 1;
                // Example: hourly input starting at 00:00, a 6-hour window and output time 03:00
                // sum the four values from 00:00 to 03:00.
                length = 1 + endIndex - startIndex;
            }

            // we want always the sum for the smaller period, even if window is larger
            if (startIndex == -1) {
                startIndex = 0;
                if(log.isDebugEnabled())
                    log.debug("accumulation until beginning of time serie. Accumulation period is shorter than " + window.getMultiplier() + " " + window.getTimeUnit() );
            }

            if (length > 0) {
                TimeSeriesAggregationUtils.copyAccumulatedValue(inputSeries, startIndex, length, outputSeries, i, ignoreMissings);
            }
        }
    }

    /**
     * Finds rainfall events, then for each one, or only the last when the single-event setting is
     * true, computes the total volume, median time and duration and writes the configured result.
     * The median time is where the running total reaches half the volume, interpolated between
     * input times. The step length is taken from the first two input times, so the input needs at
     * least two values and an equidistant step.
     */
    private void calculateRainfallEvent (TransformationSegment segment, Map inputSeriesMap, float minVolume, TimeSpan maxGap, TimeSeriesArray outputSeries) {

        TimeSeriesArray inputSeries = getInputTimeSeries(inputSeriesMap);
        if (inputSeries.isCoverage()) {
            throw new IllegalStateException("HydroMeteo Function " + functionType + " requires input TimeSeries of type 'Scalar'." +
            								" Check timeSeries " + inputSeries);
        }

        //get timesteplength assuming fixed equidistant input timestep
        long timeStepLength = inputSeries.getTime(1)-inputSeries.getTime(0);
        // Events come from the instance threshold and window, which are passed in as minVolume and
        // maxGap.
        Period[] eventPeriods = getEventPeriods (inputSeries, minVolume, maxGap);

        // Without events, nothing is written.
        if (eventPeriods.length <= 0) return;

        float[] eventVolume = new float[eventPeriods.length];
        long[] eventMedianTimes = new long[eventPeriods.length];
        long[] eventStartTimes = new long[eventPeriods.length];
        // a single event means only the last one is written
        boolean singleEvent = (Boolean) segment.getCoefficients().get(SINGLERAINFALLEVENT);
        int startIndex = 0;
        // With a single event, the loop starts at the last event, so only that one is written.
        if (singleEvent) {
            startIndex = eventPeriods.length - 1;
        }

        for (int i = startIndex; i < eventPeriods.length; i++) {
            eventStartTimes[i] = eventPeriods[i].getStartTime();
            TimeSeriesArray sub = inputSeries.subArray(eventPeriods[i]);
            long[] timeOfData = sub.toTimesArray();
            float[] accDataArrays = getAccumulatedValues (sub);
            eventVolume[i] = accDataArrays[accDataArrays.length - 1];
            // an event of a single time step gets its median half a time step before it
            if (eventPeriods[i].getStartTime() == eventPeriods[i].getEndTime()) {
                // A one-step event has no running total to interpolate, so its median is set half
                // a step before its only time: 10:00 with 15-minute steps gives 09:52:30.
                eventMedianTimes[i] = (long) (timeOfData[0]- 0.5f*timeStepLength);
            }
            else {
                eventMedianTimes[i] = FloatArrayUtils.getInterpolatedValueY( accDataArrays,timeOfData, eventVolume[i]/2f);
            }

            // Rounding it, to seconds
            eventMedianTimes[i] = Math.round(eventMedianTimes[i]/(float) 1000.) * 1000L;
            // The median time has just been rounded to a multiple of 1000 ms. The duration in
            // seconds is the number of steps times the step length: four 15-minute steps give
            // 900,000 * 4 / 1000 = 3600.
            long eventLengthSeconds = timeStepLength * sub.size() / (long) 1000.;
            writeRainfallEventResults(segment, outputSeries, eventStartTimes[i],
                            eventMedianTimes[i], eventVolume[i], eventLengthSeconds);
        }
    }

    

    /**
     * Slides a window of maxGap length over the series and marks an event while the summed volume
     * in the window exceeds minVolumeIncrement. An event starts at the start of the first window
     * above the threshold. When the sum drops, the end is moved back over trailing zero values and
     * the period ends one step before that. An event still open at the end of the series ends at
     * the last time.
     */
    public Period[] getEventPeriods(TimeSeriesArray array, float minVolumeIncrement, TimeSpan maxGap) {
        ArrayList<Period> periods = new ArrayList<Period>();
        boolean inEvent = false;
        int startIndex = 0;
        long startTime = 0;
        long timeStep = array.getTime( 1 ) - array.getTime( 0 );
        long gap = maxGap.getLong();
        long firstTime = array.getStartTime() + gap;
        long lastTime = array.getEndTime();
        // Window length in steps: a 3-hour gap over hourly data gives 3.
        long maxGapSize = maxGap.getLong() / timeStep;
        long currentTime = firstTime;
        for( int index = (int) (maxGapSize -1); index < array.size()-1; index++ ) {
            int gapStartIndex = array.indexOfTime( currentTime - gap );
            int gapEndIndex = array.indexOfTime( currentTime );
            // Sums maxGapSize values, beginning at currentTime minus the gap.
            float gapVolume = array.getAccumulatedFloatValue( gapStartIndex, gapEndIndex - gapStartIndex );
            if( gapVolume > minVolumeIncrement ) {
                if( !inEvent ) {
                    inEvent = true;
                    startTime = currentTime - gap;
                    startIndex = array.indexOfTime( startTime );
                }
            } else if( inEvent ) {
                // gap volume is too small, we have to determine the end of the event
                // loop backwards from the array index over the time steps with a zero value
                int formerLow = index;
                int low = index;
                // Walks back at most maxGapSize steps over values equal to 0, and only while
                // formerLow is at least maxGapSize steps after the event start.
                while( low > index - maxGapSize ) {
                    if( formerLow - startIndex >= maxGapSize ) {
                        float val = array.getAccumulatedFloatValue( low, 1 );
                        if( val == 0 ) {
                            formerLow = low;
                            low--;
                        } else break;
                    } else break;
                }
                Period period = new Period( startTime, array.getTime( formerLow - 1 ) );
                inEvent = false;
                periods.add( period );
                TimeSeriesArray subSeries = array.subArray( new Period( array.getTime( index ), lastTime ) );
                // Stops once the rest of the series is no longer than one gap window.
                if( subSeries.size() <= maxGapSize ) break;
                else {
                    getEventPeriods( subSeries, minVolumeIncrement, maxGap );
                }
            }
            currentTime += timeStep;
        }
        if( inEvent ) {
            Period period = new Period( startTime, lastTime );
            periods.add( period );
        }
        return (Period[]) periods.toArray( new Period[periods.size()] );
    }

    private float calculateMinVolumeIncrement(float startTSEventVolume, float endTSEventVolume, long startTSEventTime, long endTSEventTime) {
        float medianVolume = (startTSEventVolume+endTSEventVolume)/2f;
        return medianVolume * (((startTSEventTime-endTSEventTime)/(float)milliesInHour)/2f);
    }

    /**
     * Running total of the values: 1, 0, 2 gives 1, 1, 3. A NaN value makes its total and every
     * later total NaN.
     */
    private float[] getAccumulatedValues(TimeSeriesArray array) {
        float accumulatedValue = 0f;
        float[] values = new float[array.size()];
        for (int index = 0; index < array.size(); index++) {
            accumulatedValue += array.getValue(index);
            values[index] = accumulatedValue;
        }
        return values;
    }

    /* Writes the event volume or the event length in seconds, at the median or
       the start time of the event, as set by the coefficients
    RAINFALLEVENTPARAMETER
    RAINFALLEVENTTIME
    */
    private void writeRainfallEventResults(TransformationSegment segment, TimeSeriesArray timeSeriesArray,
                                           long startTime, long medianTime, float volume, long durationSeconds) {

        HashMap coeffs = segment.getCoefficients();

        if (coeffs.containsKey(RAINFALLEVENTPARAMETER) && !coeffs.containsKey(RAINFALLEVENTTIME)) {
        }

        // Only the four combinations below write a value; any other parameter or time text writes
        // nothing.
        String parameter = (String) coeffs.get(RAINFALLEVENTPARAMETER);
        String time = (String) coeffs.get(RAINFALLEVENTTIME);
        if (parameter.equalsIgnoreCase("medianVolume") && time.equalsIgnoreCase("medianTime"))
            timeSeriesArray.putValue(medianTime, volume);
        else if (parameter.equalsIgnoreCase("medianVolume") && time.equalsIgnoreCase("startTime"))
            timeSeriesArray.putValue(startTime, volume);
        else if (parameter.equalsIgnoreCase("eventlength") && time.equalsIgnoreCase("medianTime"))
            timeSeriesArray.putValue(medianTime, durationSeconds);
        else if (parameter.equalsIgnoreCase("eventlength") && time.equalsIgnoreCase("startTime"))
            timeSeriesArray.putValue(startTime, durationSeconds);
    }

    /**
     * Decides whether a window-based function may run. The decay must lie between 0 and 1, the
     * input must not be empty, its last reliable or doubtful time must be an output time, and the
     * window must not be shorter than the input step. An input that is entirely missing fails
     * unless ignoreMissings is set. Failures are reported in the log and make the result false.
     */
    private boolean checkSettings(float decayFactor, TimeSpan timeWindow, Map inputTimeSeriesArraySets, TimeSeriesArray outputSeries, String functionToBePerformed, boolean ignoreMissings) {
        boolean validModelSettings = true;
        if (decayFactor > 1f) {
            if(log.isDebugEnabled())
                log.debug("decay value exceeds 1.0 (" + decayFactor + "). Please specify Decay value as (positive) fraction of 1");
            validModelSettings = false;
        }
        if (decayFactor < 0f) {
            if(log.isDebugEnabled())
                log.debug("decay value smaller than 0.0 (" + decayFactor + "). Please specify Decay value as (positive) fraction of 1");
            validModelSettings = false;
        }

        TimeSeriesArray inputSeries = getInputTimeSeries(inputTimeSeriesArraySets);
        long milliesInTimeStep = 0;
        long inputFirstTime = 0, inputLastTime = 0;

        if (inputSeries.isEmpty()) {
            if (log.isInfoEnabled())
                log.info(functionToBePerformed + " will not be performed since no input data are available");			
            validModelSettings = false;
            return validModelSettings;
        }
        //Check the last step of the time series of input and if ignoreMissings is false
        int inputLastIndex = inputSeries.lastIndexOfReliableOrDoubtful();
        // The step length is measured only for a regular input; for an irregular one it stays 0,
        // and the window-length check below passes.
        if (inputSeries.getTimeStep().isRegular()) {
            long inputSecondTimeStep = inputSeries.getTime(1);
            inputFirstTime = inputSeries.getStartTime();
            inputLastTime = inputSeries.getEndTime();
            milliesInTimeStep = inputSecondTimeStep - inputFirstTime;
        }
        if(inputLastIndex==-1){
            if (!ignoreMissings) {
                if(log.isDebugEnabled())
                log.debug(functionToBePerformed + " output will contain all missing values due to input serie contains only missing values");
                validModelSettings = false;
            }
            else if(log.isDebugEnabled()) {
                log.debug(functionToBePerformed + "output will contain all zero values due to input serie contains only missing values");
            }
        }
        else if (outputSeries.indexOfTime(inputSeries.getTime(inputLastIndex)) == -1) {
            if(log.isDebugEnabled())
                log.debug(functionToBePerformed + " not possible: Last time stamp containing data of input time serie is outside period of output time serie");
            validModelSettings = false;
        }
        if (timeWindow.getLong() < milliesInTimeStep) {
            log.error("window is smaller than series timestep");
            validModelSettings = false;
        }
        // A window longer than the input span does not fail the check; it is only reported at
        // debug level.
        if (timeWindow.getLong() > inputLastTime - inputFirstTime) {
            TimeSpan warningWindow = timeWindow;
            TimeSpan displayWindow = new TimeSpan(inputLastTime - inputFirstTime, TimeUnit.MILLI);
            if(log.isDebugEnabled())
                log.debug("Moving Average Window defined at [" + warningWindow.toString() + "] cropped to the length of the time series [" + displayWindow.toString() + "]");
            timeWindow = displayWindow;
        }
        return validModelSettings;
    }
    
    /**
     * Checks positions from startIndex up to, but not including, endIndex for missing values.
     */
    private boolean nonMissingsConsecutive( TimeSeriesArray inputSeries, int startIndex, int endIndex ){
    	
    	boolean consecutive = true;
    	
    	for( int k = startIndex; k < endIndex; k++ ){
    		
    		if(      inputSeries.isMissingValue( k ) == true ){
    			consecutive = false;
    			break;
    		}
    	}    	
    
    	return consecutive;
    
    }
    
    /**
     * Average change per step between two positions. The divisor counts both positions: values 2.0
     * and 3.0 four steps apart give (3.0 - 2.0) / 5 = 0.2.
     */
    private float calculateTrendValue( TimeSeriesArray inputSeries, int startIndex, int endIndex ){
    	
    	float trendValue;
    	int nbTimeSteps = endIndex - startIndex + 1;
    	    	
    	float startValue = inputSeries.getValue( startIndex ); 
    	float endValue = inputSeries.getValue( endIndex );
    	
    	float divisor = (float) nbTimeSteps;
    	    	
    	trendValue = (  (endValue - startValue ) / divisor );
    	
    	return trendValue;
    }
    
    /**
     * Returns the first array of the last key in the map's iteration order; with a single input
     * series, that is the only one.
     */
    private TimeSeriesArray getInputTimeSeries(Map inputSeriesMap) {
        Iterator<String> iterator = inputSeriesMap.keySet().iterator();
        String key = "";
        // the last key of the map is used
        while (iterator.hasNext()) {
            key = iterator.next();
        }
        return ((TimeSeriesArrays) inputSeriesMap.get(key)).get(0);
    }
}
