/*
 * Builds one configured transformation rule from its parsed configuration and runs it on maps of
 * time-series sets keyed by variable id. createFromCastor turns the configuration into
 * TransformationSegments, rule-specific coefficient objects and option strings, then calls the
 * constructor, which fixes the rule's function type once. The seven-argument transform selects a
 * handler by that function type, and the three-argument transform walks the segments, narrowing
 * inputs and outputs to each segment's locations before choosing a handler. Each handler reads the
 * input sets and writes values into the output arrays in place. time0 is shared state read by the
 * historical-sampling and peak/low handlers, so setTime0 has to be called before transform.
 */
package nl.ixvodex.fews.system.plugin.transformation;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nl.ixvodex.fews.castor.CoefficientComplexType;
import nl.ixvodex.fews.castor.ElevationLapseCoefficientsComplexType;
import nl.ixvodex.fews.castor.RuleBasedCoefficientPerFunctionComplexType;
import nl.ixvodex.fews.castor.RuleBasedTransformationComplexType;
import nl.ixvodex.fews.castor.SegmentComplexType;
import nl.ixvodex.fews.castor.SegmentsComplexType;
import nl.ixvodex.fews.castor.SoilMoistureCoefficientsComplexType;
import nl.ixvodex.fews.castor.types.CoefficientTypeEnumStringType;
import nl.ixvodex.fews.castor.types.ElevationLapseCoefficientsComplexTypeUseReferenceElevationType;
import nl.ixvodex.fews.castor.types.PredefinedVariableEnumStringType;
import nl.ixvodex.fews.castor.types.RuleEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformation.functions.HarmonicComponents;
import nl.ixvodex.fews.system.plugin.transformation.functions.LowValues;
import nl.ixvodex.fews.system.plugin.transformation.functions.PeakValues;
import nl.ixvodex.fews.system.plugin.transformation.functions.SampleForecastValues;
import nl.ixvodex.fews.system.plugin.transformation.functions.SampleHistoric;
import nl.ixvodex.fews.system.plugin.transformation.functions.SoilMoisture;
import nl.ixvodex.fews.system.plugin.transformation.functions.ZerodegreeAltitudeLevel;
import nl.ixvodex.fews.util.FloatDate;
import nl.ixvodex.fews.util.TimeSpan;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TwoArgFloatMathFunctions;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.DaysOfYearTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Most handlers take the first series of a set (get(0)). When a map has several keys and only one
 * is expected, they take whichever key the map's iteration order gives.
 */
public class RuleBasedTransformator extends Transformator {
	private static final Logger log = LogManager.getLogger();
	/**
	 * Compared with the segments' limit variable id. An empty id counts as "no limit variable" for
	 * peak and low selection, and makes the equidistant-to-nonequidistant rules throw.
	 */
	private static String emptyString = "";
	/**
	 * Rule names taken from the configuration enum. They are compared with the function type
	 * reported by the segments, using equals, equalsIgnoreCase or startsWith depending on the
	 * branch in transform, so a rule reaches a handler only if its string passes that branch's
	 * comparison.
	 */
	private static final String MAXVALUE = RuleEnumStringType.SELECTMAXVALUE.toString();
	private static final String MINVALUE = RuleEnumStringType.SELECTMINVALUE.toString();
	private static final String PEAKVALUES = RuleEnumStringType.SELECTPEAKVALUES.toString();
	private static final String LOWVALUES = RuleEnumStringType.SELECTLOWVALUES.toString();
	private static final String SNAPTONEARESTTIME = "snaptonearesttime";
	private static final String EQUIDISTANTTONONEQUIDISTANT = RuleEnumStringType.EQUITONONEQUIDISTANT.toString();
	private static final String EQUIDISTANTTONONEQUIDISTANTFORINSTANTANEOUSSERIES = RuleEnumStringType.EQUITONONEQUIDISTANTFORINSTANTANEOUSSERIES.toString();
	private static final String EQUIDISTANTTONONEQUIDISTANTFORACCUMULATIVESERIES = RuleEnumStringType.EQUITONONEQUIDISTANTFORACCUMULATIVESERIES.toString();
	private static final String TYPICALPROFILETOTIMESERIES= RuleEnumStringType.TYPICALPROFILETOTIMESERIES.toString();
	private static final String TYPICALPROFILEASYEARSTOGRID= RuleEnumStringType.TYPICALPROFILEASYEARSTOGRID.toString();
	private static final String DATATOTIMESERIES = RuleEnumStringType.DATATOTIMESERIES.toString();
	private static final String DATAHIERARCHY = RuleEnumStringType.DATAHIERARCHY.toString();
	private static final String NONEQUITOEQUIDISTANT = RuleEnumStringType.NONEQUITOEQUIDISTANT.toString();
	private static final String NONEQUITOEQUIDISTANTFORINSTANTANEOUSSERIES = RuleEnumStringType.NONEQUITOEQUIDISTANTFORINSTANTANEOUSSERIES.toString();
	private static final String NONEQUITOEQUIDISTANTFORACCUMULATIVESERIES = RuleEnumStringType.NONEQUITOEQUIDISTANTFORACCUMULATIVESERIES.toString();
	private static final String NONEQUITOEQUIDISTANTWITHZERO = RuleEnumStringType.NONEQUITOEQUIDISTANTWITHZERO.toString();
	private static final String NONEQUITOEQUIDISTANTWITHMISSING = RuleEnumStringType.NONEQUITOEQUIDISTANTFORINSTANTANEOUSSERIES.toString();
	private static final String ZERODEGREEALTITUDELEVEL = RuleEnumStringType.ZERODEGREEALTITUDELEVEL.toString();
	private static final String SHIFTDATA = RuleEnumStringType.SHIFTDATA.toString();	
	private static final String TIMESHIFT = RuleEnumStringType.TIMESHIFT.toString();
	private static final String TIMEDIFFERENCE = RuleEnumStringType.TIMEDIFFERENCE.toString();
	private static final String HARMONICTOTIMESERIES = RuleEnumStringType.HARMONICTOTIMESERIES.toString();
	private static final String SOILMOISTUREFUNCTION = RuleEnumStringType.SOILMOISTURE.toString();
	private static final String OPTICALDEPTFUNCTION = RuleEnumStringType.OPTICALDEPTH.toString();
	private static final String SAMPLEFORECASTVALUES = RuleEnumStringType.SAMPLEFORECASTVALUES.toString();
	private static final String CONVERTDATUMGLOBALTOLOCAL = RuleEnumStringType.CONVERTDATUMGLOBALTOLOCAL.toString();
	private static final String CONVERTDATUMLOCALTOGLOBAL = RuleEnumStringType.CONVERTDATUMLOCALTOGLOBAL.toString();
	private static final String ELEVATIONLAPSE = RuleEnumStringType.ELEVATIONLAPSE.toString();
	private static final String SAMPLEHISTORICAL = RuleEnumStringType.SAMPLEHISTORICAL.toString();
	/**
	 * Coefficient keys looked up in a segment's coefficient map. createFromCastor keys each
	 * coefficient by its coefficientType string when one is given, so these keys only match
	 * coefficients configured with a type.
	 */
	private static final String GAPLENGTHINSEC = CoefficientTypeEnumStringType.GAPLENGTHINSEC.toString();
	private static final String MAXGAPLENGTHINSEC = CoefficientTypeEnumStringType.MAXIMUMGAPBETWEENPEAKSINSECONDS.toString();
	private static final String PEAKSBEFORETIMEZERO = CoefficientTypeEnumStringType.PEAKSBEFORETIMEZERO.toString();
	private static final String PEAKSAFTERTIMEZERO = CoefficientTypeEnumStringType.PEAKSAFTERTIMEZERO.toString();
	private static final String LOWSBEFORETIMEZERO = CoefficientTypeEnumStringType.LOWSBEFORETIMEZERO.toString();
	private static final String LOWSAFTERTIMEZERO = CoefficientTypeEnumStringType.LOWSAFTERTIMEZERO.toString();
	private static final String TOTALNUMBEROFPEAKS = CoefficientTypeEnumStringType.TOTALNUMBEROFPEAKS.toString();
    private static final String MAXALTITUDE = CoefficientTypeEnumStringType.MAXIMUM.toString();
    private static final String MINALTITUDE = CoefficientTypeEnumStringType.MINIMUM.toString();
    private static final String SKIPJUSTBEFORETIMEZERO = CoefficientTypeEnumStringType.SKIPJUSTBEFORETIMEZERO.toString();
	private static final String SKIPJUSTAFTERTIMEZERO = CoefficientTypeEnumStringType.SKIPJUSTAFTERTIMEZERO.toString();
    /**
     * Fixed input variable ids. The soil moisture and optical depth handlers read their input sets
     * under exactly these keys.
     */
    private static final String SURFACETEMPHORIZONTAL = PredefinedVariableEnumStringType.SURFACETEMPHORIZONTAL.toString();
    private static final String SURFACETEMPVERTICAL = PredefinedVariableEnumStringType.SURFACETEMPVERTICAL.toString();
    private static final String SOILTEMPERATURE = PredefinedVariableEnumStringType.SOILTEMPERATURE.toString();
    private static final String SOILMOISTURE = PredefinedVariableEnumStringType.SOILMOISTURE.toString();
    /**
     * Either "toggle", which picks one whole series from the hierarchy, or any other value, which
     * merges the series row by row. It is null when no hierarchy method is configured, and that
     * also leads to merging.
     */
    private final String hierarchyMethod;
    private final String timeShiftValues;
    /**
     * Only set when hierarchyMethod is "toggle" and a gap length is configured. The toggle branch
     * throws if it is still null.
     */
    private final TimeSpan maxGapLength;
    /**
     * Input variable id naming the reference series for the time-difference rule. When it is null,
     * the first input in map order is the reference.
     */
    private final String timeDifferenceReference;
    /**
     * "forward", "backward" or the default "both". It limits which second-series times
     * timeDifferenceCalculation may pair with a reference time.
     */
    private final String lookupDirection;
    private final String defaultOutputVariable;
    private final String debugOutputVariable;
    /**
     * The first non-null function type found among the segments, resolved once in the constructor
     * and used for all dispatching.
     */
    private final String functionType;
    /**
     * A rule-specific coefficient object built by createFromCastor: SoilMoisture.Coefficients,
     * ElevationLapse, SampleHistoric, or null. Each handler casts it back with instanceof, so an
     * object of another type is treated as absent.
     */
    private final Object object;
    /**
     * Forecast time zero in milliseconds. It stays 0 until setTime0 is called, and
     * sampleHistorical and the peak/low limits measure from it.
     */
    private long time0;

	/**
	 * Reads every rule-level option first, then builds segments: one per configured segment, a
	 * single sample-forecast segment, or a single segmentless segment that needs an output
	 * variable. It throws IllegalArgumentException when the configuration is null, the sample
	 * window cannot be converted or the segmentless case has no output variable.
	 */
	public static RuleBasedTransformator createFromCastor(String ruleId, RuleBasedTransformationComplexType ruleBasedTransformationConfig, RegionConfig regionConfig) throws Exception {
		if(ruleBasedTransformationConfig == null) {
			throw new IllegalArgumentException("No valid Configuration");
		}
		TransformationSegments segments = new TransformationSegments();
		String ruleType = ruleBasedTransformationConfig.getRule().toString();
		if(log.isDebugEnabled()){
			log.debug("Rule "+ruleId); 
		}
		// The sample window is only used when the rule has no segments element and is a
		// sample-forecast rule. Conversion errors are rethrown unchecked with the cause kept.
		RelativePeriod sampleWindow = null;
		if(ruleBasedTransformationConfig.getSampleWindow()!=null){
		  try {
			sampleWindow = CastorUtils.createRelativePeriodFromCastor(ruleBasedTransformationConfig.getSampleWindow(),"sampleWindow", ConfigFile.NONE);
		  } catch (Exception ex) {
			throw new IllegalArgumentException(ex.getMessage(),ex);
		  }
		}
		String defaultOutputVariable = null;
		if (ruleBasedTransformationConfig.getOutputVariableId() != null) {
			defaultOutputVariable = ruleBasedTransformationConfig.getOutputVariableId();
		}
		String debugOutputVariable = ruleBasedTransformationConfig.getDataHierarchyIndexOutputVariableId();
		// "0" marks the absence of a user expression. A segment inherits this value unless it sets
		// its own expression, and only expressions other than "0" are logged.
		String function = String.valueOf(0);
		if (ruleBasedTransformationConfig.getUserDefinedFunction() != null) {
			function = ruleBasedTransformationConfig.getUserDefinedFunction();
		}
		// The rule-level constant is passed to every segment as its minimum reliability. The data
		// hierarchy later reads it back through segment.getConstant() and, when it is not NaN,
		// replaces unreliable output values.
		Float minimumReliability = null;
		if (ruleBasedTransformationConfig.hasConstant()) {
			minimumReliability = ruleBasedTransformationConfig.getConstant();
		}
		String hierarchyMethod = null;
		TimeSpan maxGapLength = null;
		if (ruleBasedTransformationConfig.getHierarchyMethod() != null) {
			hierarchyMethod = ruleBasedTransformationConfig.getHierarchyMethod().toString();
			// A gap length is only kept for the toggle method, because merging never measures
			// gaps.
			if("toggle".equals(hierarchyMethod) && ruleBasedTransformationConfig.getMaxGapLength() != null) {
				maxGapLength = new TimeSpan(ruleBasedTransformationConfig.getMaxGapLength(), nl.ixvodex.fews.system.data.config.files.ConfigFile.NONE);
			}
		}

		// coefficients should be the Object that contains the linked coefficients
		Object coefficientsObject = null;
		// The coefficients element is converted into a different object type depending on the
		// rule. Other rule types ignore it and coefficientsObject stays null.
		if(ruleBasedTransformationConfig.getCoefficients() != null){
			RuleBasedCoefficientPerFunctionComplexType rbtcpfc = ruleBasedTransformationConfig.getCoefficients();

			// linked Castor Coefficient Objects should be converted to Objects used in the Transformator (e.g. ElevationLapse object)
			if(ruleType.equalsIgnoreCase(SOILMOISTURE) || ruleType.equalsIgnoreCase(OPTICALDEPTFUNCTION)){
                SoilMoisture.Coefficients coefficients = new SoilMoisture.Coefficients();
                if (rbtcpfc.getSoilMoisture() != null)
                {
                    SoilMoistureCoefficientsComplexType soilMoistureCCT = rbtcpfc.getSoilMoisture();
                    if (soilMoistureCCT.hasAtmosphericOpacity())
                        coefficients.setAtmosphericOpacity(soilMoistureCCT.getAtmosphericOpacity());
                    if (soilMoistureCCT.hasFrequency())
                        coefficients.setFrequency(soilMoistureCCT.getFrequency());
                    if (soilMoistureCCT.hasIncidenceAngle())
                        coefficients.setIncidenceAngle(soilMoistureCCT.getIncidenceAngle());
                    if (soilMoistureCCT.hasPolarizationFraction())
                        coefficients.setPolarizationFraction(soilMoistureCCT.getPolarizationFraction());
                    if (soilMoistureCCT.hasRoughness())
                        coefficients.setRoughness(soilMoistureCCT.getRoughness());
                    if (soilMoistureCCT.hasScatteringAlbedo())
                        coefficients.setScatteringAlbedo(soilMoistureCCT.getScatteringAlbedo());
                    if (soilMoistureCCT.hasSoilMoisture())
                        coefficients.setSoilMoisture(soilMoistureCCT.getSoilMoisture());
                    if (soilMoistureCCT.hasSoilPorosity())
                        coefficients.setSoilPorosity(soilMoistureCCT.getSoilPorosity());
                }
			    coefficientsObject = coefficients;
            }
			else if(ruleType.equals(ELEVATIONLAPSE)){
				coefficientsObject = createFromCastor(rbtcpfc.getElevationLapse());
			}
			else if (ruleType.equals(SAMPLEHISTORICAL)) {
				coefficientsObject = SampleHistoric.createFromCastor(rbtcpfc.getSampleHistoric());
			}
		}

		// Time-shift values are only read for the time-shift rule and name the input variable that
		// holds the shift in seconds.
		String timeShiftValues = null;
		if(TIMESHIFT.equalsIgnoreCase(ruleType) && ruleBasedTransformationConfig.getTimeShiftValues() != null){
			timeShiftValues = ruleBasedTransformationConfig.getTimeShiftValues();
		}
		
		String timeDifferenceReference = null;
		// The default "both" lets timeDifferenceCalculation pair a reference time with
		// second-series values on either side.
		String lookupDirection = "both";
		if(TIMEDIFFERENCE.equalsIgnoreCase(ruleType)){
			if (ruleBasedTransformationConfig.getTimeDifferenceReference() != null) {
				timeDifferenceReference = ruleBasedTransformationConfig.getTimeDifferenceReference();
			}
			if (ruleBasedTransformationConfig.getLookupDirection() != null) {
				lookupDirection = ruleBasedTransformationConfig.getLookupDirection().toString();
			}
			
		}
		
		// Each configured segment becomes one TransformationSegment with its own expression,
		// limits, coefficients, flag, output variable and location filter, parsed immediately
		// after it is added.
		if (ruleBasedTransformationConfig.getSegments() != null) {
			SegmentsComplexType segmentsCastor = ruleBasedTransformationConfig.getSegments();
			if (segmentsCastor.getLimitVariableId()!= null){
				segments.setLimitVariable(segmentsCastor.getLimitVariableId());				
			}
			Enumeration en = segmentsCastor.enumerateSegment();
			while(en.hasMoreElements()){
				SegmentComplexType segmentCastor = (SegmentComplexType)en.nextElement();
				Map<String, Float> coefficients = null; 
				// The flag defaults to "-1" when the segment configures none. It is passed into
				// the segment unchanged.
				String flag =String.valueOf(-1);
				if(segmentCastor.getFlag()!=null)
					flag = segmentCastor.getFlag().toString();
				// Segments without coefficients keep a null map. The peak and low handlers call
				// containsKey on segment.getCoefficients(), so they depend on the segment
				// supplying a map.
				if(segmentCastor.getCoefficientCount() > 0){
					coefficients = new HashMap<String, Float>();
					CoefficientComplexType[] coefficientArray = segmentCastor.getCoefficient();
					for (int i = 0; i < coefficientArray.length; i++) {
						float coefValue = coefficientArray[i].getValue();
						String coefId  = coefficientArray[i].getCoefficientId();
						// A coefficient type overrides the coefficient id as map key. With a type
						// such as the gap length, the key is the enum string matched by the
						// constants above.
						if(coefficientArray[i].getCoefficientType()!=null)
							coefId = coefficientArray[i].getCoefficientType().toString();
						coefficients.put(coefId, coefValue);
					}
				}
				String segmentFunction = function;
				if(segmentCastor.getUserDefinedFunction()!=null)
					segmentFunction = segmentCastor.getUserDefinedFunction();
				if(!"0".equals(segmentFunction)){
					if(log.isDebugEnabled()){
						log.debug("Expression used "+ segmentFunction); 
					}
				}
				Float lowerLimit = TransformationUtils.getLowerLimts(segmentCastor);
				Float upperLimit = TransformationUtils.getUpperLimits(segmentCastor);
				String outputVariable = TransformationUtils.getOutputVariableId(segmentCastor, defaultOutputVariable);
				// Limits select rows by the value of the limit variable, so a segment with limits
				// but no limit variable id is only warned about, not rejected.
				if(lowerLimit!=null || upperLimit!=null){
					if(segmentsCastor.getLimitVariableId() == null){
						log.warn("No limitVariable provided for Tranformation Rule - "+ruleType+". For proper working of segments using upper/lower limits you should provide limitvariable");
					}
				}
				
				segments.add(segmentFunction, ruleType, lowerLimit, upperLimit, coefficients, minimumReliability, outputVariable, null, flag, null, null, TransformationUtils.getLocations(segmentCastor, regionConfig)).ParseFunctionExpression();
			}
		}
		else if(ruleType.equals(SAMPLEFORECASTVALUES)){
			// Without a segments element, a sample-forecast rule gets one segment holding the
			// input variable and the sample window. sampleForecastValues later reads the window
			// back through segment.getObject().
			segments.add(ruleType, defaultOutputVariable, ruleBasedTransformationConfig.getInputVariableId(), sampleWindow).ParseFunctionExpression();
		} else {
			if (function == null && ruleType == null){
				throw new IllegalArgumentException("No User Defined Function or Function Type definition");
			}
			
			// Segmentless configuration
			if (defaultOutputVariable == null) {
				// A segmentless rule has no per-segment output, so the rule-level output variable
				// is mandatory here.
				throw new IllegalArgumentException("No OutputVariable Id");
			}			
			TransformationSegment segment = segments.add(function, ruleType, null, null, null, minimumReliability, defaultOutputVariable);
			segment.ParseFunctionExpression();
            // The data hierarchy index output becomes a second output variable of the same
            // segment. The DATAHIERARCHY branch of transform then finds it among the segment's
            // output variables.
            if (debugOutputVariable != null)
            {
                segment.addOutputVariable(debugOutputVariable);
            }
		}
		// The constructor receives the already parsed segments. Nothing here is re-validated later
		// except where a handler checks its own inputs.
		return new RuleBasedTransformator(ruleId, segments, hierarchyMethod, coefficientsObject, timeShiftValues, maxGapLength, timeDifferenceReference, lookupDirection, defaultOutputVariable, debugOutputVariable);
	}
	
	/**
	 * The Transformator base class keeps the rule id, the "Rule Based" label and the segments. The
	 * constructor only stores the options and resolves functionType last, because getFunctionType
	 * reads the segments through getSegments().
	 */
	public RuleBasedTransformator(String ruleId, TransformationSegments segments, String hierarchyMethod, Object coefficients, String timeShiftValues, TimeSpan maxGapLength, String timeDifferenceReference, String lookupDirection, String defaultOutputVariable, String debugOutputVariable) {
		super(ruleId, "Rule Based", segments);
		this.hierarchyMethod = hierarchyMethod;
		this.timeShiftValues = timeShiftValues;
		this.maxGapLength = maxGapLength;
		object = coefficients;
		this.timeDifferenceReference = timeDifferenceReference;
		this.lookupDirection = lookupDirection;
		this.defaultOutputVariable = defaultOutputVariable;
		this.debugOutputVariable = debugOutputVariable;
		// functionType is still unassigned at this point, so getFunctionType skips its early
		// return and scans the segments.
		functionType = getFunctionType();
	}
	
    /**
     * Uses the coefficient object stored at construction.
     */
    public void transform(Map inputs, ArrayList hierarchyVariables, ArrayList parameters, Map outputs, ArrayList TimeSteps, ArrayList locations) throws WorkflowPluginException {
        transform(inputs, hierarchyVariables, parameters, outputs, TimeSteps, locations, object);
    }
    /**
     * Dispatches on functionType. The first group of rules handles whole input and output maps and
     * returns at once. Elevation lapse and historical sampling loop over the segments themselves.
     * Everything else goes either to the per-segment transform or to the base class.
     */
    public void transform(Map inputs, ArrayList hierarchyVariables, ArrayList parameters, Map outputs, ArrayList TimeSteps, ArrayList locations, Object coefficients) throws WorkflowPluginException
    {
        // The zero-degree altitude, soil moisture and optical depth checks ignore case, while the
        // later checks use exact equals.
        if(functionType.equalsIgnoreCase(ZERODEGREEALTITUDELEVEL)){
            zerodegreeAltitudeLevel(inputs, outputs);
            return;
        }
        if(functionType.equalsIgnoreCase(SOILMOISTUREFUNCTION)){
            soilMoisture(inputs, outputs, coefficients);
            return;
        }
        if(functionType.equalsIgnoreCase(OPTICALDEPTFUNCTION)){
            opticalDepth(inputs, outputs, coefficients);
            return;
        }
        if(functionType.equals(SAMPLEFORECASTVALUES)){
            sampleForecastValues(inputs, outputs);
            return;
        }
        else if(functionType.equals(TYPICALPROFILETOTIMESERIES)){
            typicalProfiletoTimeSeries(inputs,outputs);
            return;
        }
        else if(functionType.equals(TYPICALPROFILEASYEARSTOGRID)){
            typicalProfileAsYearsToGrid(inputs,outputs);
            return;
        }
        else if(functionType.equals(ELEVATIONLAPSE)){
            // For elevation lapse and historical sampling, each segment uses its first checked
            // output variable and the first input key in map order, regardless of how many inputs
            // are present.
            TransformationSegments segments = getSegments();
            int segmentCount = segments.size();
            for (int i = 0; i < segmentCount; i++) {
                TransformationSegment segment = segments.get(i);
                ArrayList inputVariables = null;
                ArrayList outputVariables = null;
                try{						
                    outputVariables = segment.getOutputVariablesAfterCheck(outputs);
                    // The input list is built from the whole input map rather than from the
                    // segment's declared inputs, so its only failure case is an empty map.
                    inputVariables = new ArrayList();
                    inputVariables.addAll(inputs.keySet());
                }catch(Exception e){
                    throw new WorkflowPluginException(e.getMessage(), e);
                }
                if(outputVariables.size() == 0){
                    throw new WorkflowPluginException("No output variables for RulebasedTransformation: "+super.getTransformationRuleId());
                }
                if(inputVariables.size() == 0){
                    throw new WorkflowPluginException("No input variables for RulebasedTransformation: "+super.getTransformationRuleId());	
                }
                // Both lookups assume these keys map to TimeSeriesArrays. A missing key yields
                // null, which is passed on to the handler.
                TimeSeriesArrays outputSet = (TimeSeriesArrays)outputs.get(outputVariables.get(0));
                TimeSeriesArrays inputSet = (TimeSeriesArrays)inputs.get(inputVariables.get(0));
                elevationLapse(inputSet,outputSet, coefficients);
            }
            return;
        }
        else if(functionType.equals(SAMPLEHISTORICAL)){
            TransformationSegments segments = getSegments();
            int segmentCount = segments.size();
            for (int i = 0; i < segmentCount; i++) {
                TransformationSegment segment = segments.get(i);
                ArrayList inputVariables = null;
                ArrayList outputVariables = null;
                try{
                    outputVariables = segment.getOutputVariablesAfterCheck(outputs);
                    inputVariables = new ArrayList();
                    inputVariables.addAll(inputs.keySet());
                }catch(Exception e){
                    throw new WorkflowPluginException(e.getMessage(), e);
                }
                if(outputVariables.size() == 0){
                    throw new WorkflowPluginException("No output variables for RulebasedTransformation: "+super.getTransformationRuleId());
                }
                if(inputVariables.size() == 0){
                    throw new WorkflowPluginException("No input variables for RulebasedTransformation: "+super.getTransformationRuleId());
                }
                TimeSeriesArrays outputSet = (TimeSeriesArrays)outputs.get(outputVariables.get(0));
                TimeSeriesArrays inputSet = (TimeSeriesArrays)inputs.get(inputVariables.get(0));
                sampleHistorical(inputSet, outputSet, coefficients);
            }
            return;
        }
        else if(getSegments().isLocationFilterAvailable()){
            // Rules with location-filtered segments always use the per-segment path, so every
            // segment sees only its own locations.
            transform(inputs, hierarchyVariables, outputs);
            return;
        }
        // With exactly one output variable and input series at more than one location, the base
        // class handles the rule. Otherwise the per-segment path runs.
        int maximumNumberOfTimeseriesLocations = TransformationUtils.getMaxLocations(locations);
        if(outputs.size() == 1 && maximumNumberOfTimeseriesLocations > 1){
               super.transform(inputs, hierarchyVariables, parameters, outputs, TimeSteps, locations);
        }else{
            transform(inputs, hierarchyVariables, outputs);
        }
    }

	/**
	 * Builds ensemble members from past years. For each input series it cuts the output's relative
	 * period out of several consecutive years, starting in the configured start year on time0's
	 * day of the year. Each cut becomes one member written onto the output's own times. All
	 * members then replace the contents of outputSet.
	 */
	private void sampleHistorical(TimeSeriesArrays inputSet, TimeSeriesArrays outputSet, Object coefficients) throws WorkflowPluginException{
		FastGregorianCalendar calendar = FastGregorianCalendar.getInstance(TimeZoneUtils.GMT, Locale.US, null);
		// Only a SampleHistoric coefficient object enables sampling. Any other object, including
		// null, ends in the exception at the bottom of this method.
		if (coefficients instanceof SampleHistoric) {
			SampleHistoric sampleHistoric = (SampleHistoric)coefficients;
			TimeSeriesArrays outSets = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);
			// Output series by location id, used when there are several input series. A single
			// input series always pairs with the first output series, whatever its location.
			HashMap outSetMap = filterForLocation(outputSet);
			for(int i=0; i<inputSet.size(); i++){
			    TimeSeriesArray inputSeries = inputSet.get(i);
				TimeSeriesArray colSeries;
				if (inputSet.size() == 1) {
					colSeries = outputSet.get(0);
				} else {
					colSeries = (TimeSeriesArray)outSetMap.get(inputSeries.getHeader().getLocationId());
				}
				if (colSeries == null){
					log.warn("SampleHistorical: Can not find output time series array for location %s !", inputSeries.getHeader().getLocationId());
					continue;
				}
				// The member headers are made with createCopyNewEnsembleMember, which only
				// FewsTimeSeriesHeader offers here, so other header types are rejected.
				if(!(colSeries.getHeader() instanceof FewsTimeSeriesHeader))
					throw new WorkflowPluginException("Unsupported header type for SampleHistoric transformation "+super.getTransformationRuleId()+" ! Expected FewsTrimeSeriesHeader, found "+colSeries.getHeader().getClass());
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) colSeries.getHeader();
				// The day and month of time0 define the sampling day in every year. The calendar
				// runs in GMT, so the day is the GMT calendar day of time0.
				calendar.setTimeInMillis(time0);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				int month = calendar.get(Calendar.MONTH)+1;
				DaysOfYearTimeStep daysOfYear;
				// A step on 29 February would only exist in leap years. Using the 28th gives a
				// day-of-year step that occurs every year.
				if (day == 29 && month ==2) { // if current month day is 29 February, set output day to 28 February
					daysOfYear = new DaysOfYearTimeStep(new int[]{month}, new int[]{day-1}, calendar.getTimeZone());
				} else {
					daysOfYear = new DaysOfYearTimeStep(new int[]{month}, new int[]{day}, calendar.getTimeZone());
				}
				// Expresses the output period as an offset from time0 so it can be moved onto each
				// sampled year. For example, an output period from time0 to time0 plus 10 days
				// becomes "0 to 10 days", which rp.getPeriod(st) later places after each sample
				// start st.
				RelativePeriod rp = colSeries.getPeriod().toRelativePeriod(calendar.getTimeInMillis());
				// Starting from the input's first time with its year replaced by the configured
				// start year, nearestTime snaps to the closest occurrence of the sampling day.
				// That time becomes the first sample start t1.
				calendar.setTimeInMillis(inputSeries.getStartTime());
				calendar.set(Calendar.YEAR, sampleHistoric.getStartYear());
				long t1 = daysOfYear.nearestTime(calendar.getTimeInMillis());

				String emid = header.getEnsembleId();
				int k=0;
				// A missing or main-only ensemble id is rejected because each sample becomes an
				// ensemble member of that ensemble.
				if (emid == null || emid.equals(Ensemble.ONLY_MAIN.getEnsembleId())) {
					throw new WorkflowPluginException("No ensemble id defined for SampleHistoric transformation "+super.getTransformationRuleId());
				} else {
					// The sampling day is a yearly step, so sp is the
					// getEnsembleMembersCount()-1th step after t1. For example, with t1 on 15
					// March 1990 and a count of 3, sp is 15 March 1992. The times array then holds
					// 1990, 1991 and 1992, giving members 0, 1 and 2.
					long sp = daysOfYear.nextTime(t1, sampleHistoric.getEnsembleMembersCount()-1);
					long[] fmd = daysOfYear.createTimesArray(new Period(t1,sp));
					for(long st: fmd){
						// The sample keeps its own historical times, and its values are copied by
						// position. Row j of the sample lands on row j of the output's time axis.
						TimeSeriesArray sampleSeries = inputSeries.subArray(rp.getPeriod(st));
						EnsembleMember em = new EnsembleMember(emid, k++);
						FewsTimeSeriesHeader sampleHeader = header.createCopyNewEnsembleMember(em);
						// The new series uses the copied header and its time step, and is sized to
						// the sample length before values are put in.
						TimeSeriesArray outSeries = new TimeSeriesArray(sampleHeader, sampleHeader.getTimeStep(), sampleSeries.size());
						for(int j=0; j<sampleSeries.size(); j++){
							long time = colSeries.getTime(j);
							if (sampleSeries.isCoverage()) {
								outSeries.putValue(time, sampleSeries.getCoverage(j));
							} else {
								outSeries.putValue(time, sampleSeries.getValue(j));
							}

						}
						outSets.add(outSeries);
					}
				}

			}
			// The original output series are discarded and only the generated members remain in
			// the set.
			outputSet.clear();
			outputSet.addAll(outSets);
			return;
		}
		throw new WorkflowPluginException("No SampleHistoric configuration defined for RulebasedTransformation: "+super.getTransformationRuleId());
	}

	/**
	 * Maps each location id to the first series at that location. Later series at the same
	 * location are ignored.
	 */
	private HashMap filterForLocation(TimeSeriesArrays ts) {
		HashMap map = new HashMap();
		for (int i = 0; i < ts.size(); i++) {
			TimeSeriesArray tsa = ts.get(i);
			TimeSeriesHeader h = tsa.getHeader();
			TimeSeriesArray colSerie = (TimeSeriesArray)map.get(h.getLocationId());
			if (colSerie == null) {
				map.put(h.getLocationId(), tsa);
			}
		}
		return map;
	}

	/**
	 * Runs every segment against its own location subset. Harmonic, data-to-series and shift-data
	 * rules write straight into the segment's output map. All other rules first resolve one output
	 * array, arr1, and then branch to the data hierarchy or to a single-series handler.
	 */
	protected void transform(Map inputs, ArrayList hierarchyVariables, Map outputs) throws WorkflowPluginException {
	  	TransformationSegments segments = getSegments();
		int segmentCount = segments.size();
		for (int i = 0; i < segmentCount; i++) {
			TransformationSegment segment = segments.get(i);
			// Both maps are narrowed to the segment's locations before anything else, so handlers
			// never see series of other locations.
			Map inputLocalMap = segment.filterSeriesForLocations(inputs);
			Map outputLocalMap = segment.filterSeriesForLocations(outputs);
			// The series of the limit variable, when the segments define one. Peak and low
			// selection replace it with the first input series when no limit variable is set.
			TimeSeriesArray singleInputSeries = segments.getLimitTimeSeries(inputLocalMap);
			if (functionType.equalsIgnoreCase(HARMONICTOTIMESERIES)) {
				harmonictoTimeSeries(inputLocalMap, outputLocalMap); continue;
			} else if (functionType.equalsIgnoreCase(DATATOTIMESERIES)) {
				datatoTimeSeries(inputLocalMap, outputLocalMap); continue;
			} else if (functionType.equalsIgnoreCase(SHIFTDATA)) {
				// The segment constant is truncated to a row count, so 2.9 shifts by 2 rows. NaN
				// means no shift.
				int noOfShifts = 0;
				if (!Float.isNaN(segment.getConstant()))
          			noOfShifts = (int) segment.getConstant();
				shiftData(inputLocalMap, outputLocalMap, noOfShifts); continue;
			} 
			// Only the first checked output variable is used unless a default output variable is
			// configured. That default must be among the segment's output variables, or the
			// segment is skipped with an error.
			List outputVariables = segment.getOutputVariablesAfterCheck(outputLocalMap);
			String outputVariable = (String) outputVariables.get(0);
			if (defaultOutputVariable != null) {
				if (!outputVariables.contains(defaultOutputVariable)) { 
					log.error("Default Output Variable has not been configured: " + defaultOutputVariable + " for " + functionType); continue;
				}
				outputVariable = defaultOutputVariable;
			} 
			// Only the first series of the output set is written. Extra series at other locations
			// are warned about and left untouched.
			TimeSeriesArrays arr = (TimeSeriesArrays) outputLocalMap.get(outputVariable);
			TimeSeriesArray  arr1 = null;
			if (arr != null) {
				arr1 = arr.get(0);
			}
			if (arr1 == null) {
				log.warn("No output time series found for %s, %s", defaultOutputVariable, functionType); continue;
			} else if (arr != null && arr.size() > 1) {
				log.warn("Only one Location allowed for Output Variable " + outputVariable + " using the series for Location " + ((FewsTimeSeriesHeader)arr1.getHeader()).getLocation());
			}
			// The data hierarchy may have a second output variable, the debug series, which
			// receives the 1-based index of the input that supplied each row.
			if (functionType.equalsIgnoreCase(DATAHIERARCHY)) {
				TimeSeriesArray debugSeries = null;
				if (debugOutputVariable != null) {
				    if (!outputVariables.contains(debugOutputVariable)) {
		            	if (log.isDebugEnabled()) {
		            		log.debug("Debug Output Variable has not been configured: " + debugOutputVariable + " for " + functionType);
		            	}
		            } else {
		            	debugSeries = ((TimeSeriesArrays) outputLocalMap.get(debugOutputVariable)).get(0);
		            }
				}
                // Two outputs are only expected when the second is the debug series. Any other
                // extra output is reported and ignored.
                if (outputVariables.size() > 2 || outputVariables.size() == 2 && debugSeries == null) 
					log.warn("Only one Output Variable allowed; using " + defaultOutputVariable + " for " + functionType);
				// hierarchyVariables gives the priority order of the inputs, so the data hierarchy
				// cannot run without it.
				if (hierarchyVariables == null)
					throw new WorkflowPluginException("For Transformation Rule " + functionType + " parameters list should be supplied");
				String mergeSuccess;
	            // Toggle picks one whole input series whose longest gap is below maxGapLength.
	            // Merging fills the output row by row in hierarchy order. Both pass the segment
	            // constant as the minimum reliability.
	            if ("toggle".equals(hierarchyMethod)) {
					if (maxGapLength == null)
						throw new WorkflowPluginException("Max Gap Length should be given for Transformation Rule " + functionType);
	            	mergeSuccess = dataHierarchy(inputLocalMap, hierarchyVariables, arr1, debugSeries, false, maxGapLength, segment.getConstant());
					if (log.isDebugEnabled()) {
						log.debug("Datahierarchy method: Toggle between series");
					}
	            } else {
	            	mergeSuccess = dataHierarchy(inputLocalMap, hierarchyVariables, arr1, debugSeries, true, null, segment.getConstant());
					if (log.isDebugEnabled()) {
						log.debug("Datahierarchy method: Merge series");
					}
	            }
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) arr1.getHeader();
				if (log.isDebugEnabled()) {
					log.debug("Series merged for " + header.getParameter() + " at " + header.getLocation() + " : " + mergeSuccess); 
				}
			} else {
				if(outputVariables.size() > 1) 
		  			log.warn("Only one Output Variable allowed; using " + (String)outputVariables.get(0) + " for " + functionType);
				// Time shift, time difference and the non-equidistant-to-equidistant rules match
				// by prefix, so any rule string beginning with one of these values takes that
				// branch.
				if (functionType.startsWith(TIMESHIFT)){
					timeShift(inputLocalMap, arr1, timeShiftValues);
					continue;
				} 
				else if (functionType.startsWith(TIMEDIFFERENCE))  {
					timeDifference(inputLocalMap, arr1, timeDifferenceReference);
					continue;
				}
				else if(functionType.startsWith(NONEQUITOEQUIDISTANT)){
					nonEquiDistantToEquiDistant(segment, inputLocalMap, arr1);
					continue;
				}
				else if(functionType.equalsIgnoreCase(MAXVALUE)){
					getMaxValue(inputLocalMap, arr1);
					continue;
				}
				else if(functionType.equalsIgnoreCase(MINVALUE)){
					getMinValue(inputLocalMap, arr1);
					continue;
				}
				else if(functionType.equals(CONVERTDATUMGLOBALTOLOCAL) || functionType.equals(CONVERTDATUMLOCALTOGLOBAL)){
					convertDatumFunction(functionType, inputLocalMap, arr1);
					continue;
				}
				else if(functionType.startsWith(PEAKVALUES)){
					// If no limit variable provided, but input map contains a valid one, then use this limit variable
					if(segments.getLimitVariable()==null || segments.getLimitVariable().equalsIgnoreCase(emptyString)){
						// The input map is turned into an array of its keys to take the first one
						// in iteration order. An empty input map would fail here.
						Object firstKey = inputLocalMap.keySet().toArray(new String[inputLocalMap.keySet().size()])[0];
						singleInputSeries = ((TimeSeriesArrays) inputLocalMap.get(firstKey)).get(0);
					}
					getPeakValues(segment,singleInputSeries, arr1);
					continue;
				}
				else if(functionType.startsWith(LOWVALUES)){
					// If no limit variable provided, but input map contains a valid one, then use this limit variable
					if(segments.getLimitVariable()==null || segments.getLimitVariable().equalsIgnoreCase(emptyString)){
						Object firstKey = inputLocalMap.keySet().toArray(new String[inputLocalMap.keySet().size()])[0];
						singleInputSeries = ((TimeSeriesArrays) inputLocalMap.get(firstKey)).get(0);
					}
					getLowValues(segment,singleInputSeries, arr1);
					continue;
				} 
				
				else if (segments.getLimitVariable().equals(emptyString)) {
					// Only the equidistant-to-nonequidistant rules reach this point. They iterate
					// over the limit series' times, so they need a limit variable.
					throw new WorkflowPluginException("No Limiting Variable ID entered");
				}
				// Both the plain and the instantaneous variant call the same method, which tells
				// them apart by the segment's function type.
				if(functionType.equalsIgnoreCase(EQUIDISTANTTONONEQUIDISTANT)){
					equiDistantToNonEquiDistant(segment, singleInputSeries, inputLocalMap, arr1);
				} else if(functionType.equalsIgnoreCase(EQUIDISTANTTONONEQUIDISTANTFORACCUMULATIVESERIES)){
					throw new WorkflowPluginException("Transformation Rule " + functionType + " not supported ");
				} else if(functionType.equalsIgnoreCase(EQUIDISTANTTONONEQUIDISTANTFORINSTANTANEOUSSERIES)){
					equiDistantToNonEquiDistant(segment, singleInputSeries, inputLocalMap, arr1);
				} else {
					throw new WorkflowPluginException("Transformation Rule " + functionType + " not supported ");
				}
				// Applies the segment's flag to the rows of arr1 selected through the limit
				// series, after the values have been written.
				TransformationUtils.setFlagsSegment(singleInputSeries, segment, arr1);
			}
		}
	}

	/**
	 * Selects low values of the input into the output, then optionally trims them. Either it keeps
	 * a given number of lows before and after time0, or it keeps at most a total count.
	 */
	private void getLowValues(TransformationSegment segment, TimeSeriesArray inputts, TimeSeriesArray outputts) {
		long gapLength = -1;
  		int toBefore = 0;
  		int toAfter = 0;
  		int numberOfValues = 0;
		int toJustBefore = 0;
		int toJustAfter = 0;

		// With a configured gap length, the before, after and total counts are read together with
		// it. With only a maximum gap between peaks, just the gap is set and the counts stay 0.
		// With neither, the gap stays -1.
		if (segment.getCoefficients().containsKey(GAPLENGTHINSEC)) {
			gapLength = (int)segment.getCoefficient(GAPLENGTHINSEC).intValue();
			toBefore = segment.getCoefficient(LOWSBEFORETIMEZERO).intValue();
			toAfter = segment.getCoefficient(LOWSAFTERTIMEZERO).intValue();
			numberOfValues = segment.getCoefficient(TOTALNUMBEROFPEAKS).intValue();
		}
		else if (segment.getCoefficients().containsKey(MAXGAPLENGTHINSEC)) {
			// The coefficient is truncated to whole seconds.
			gapLength = segment.getCoefficient(MAXGAPLENGTHINSEC).intValue();
		}
		if (segment.getCoefficients().containsKey(SKIPJUSTBEFORETIMEZERO)) {
			toJustBefore = (int)segment.getCoefficient(SKIPJUSTBEFORETIMEZERO).intValue();
		}
		if (segment.getCoefficients().containsKey(SKIPJUSTAFTERTIMEZERO)) {
			toJustAfter = (int)segment.getCoefficient(SKIPJUSTAFTERTIMEZERO).intValue();
		}
		if(log.isDebugEnabled())
        	log.debug("Using Gap length = "+gapLength+"  secs ( if negative - no Gaplength defined ) ");
	  	LowValues.getLowValues(inputts, outputts, gapLength);

	  	// The around-time-zero limit applies only when no total is set. For example, 2 lows before
	  	// and 1 after with total 0 keeps up to three lows around time0, while a total of 5 ignores
	  	// the before and after counts.
	  	if(numberOfValues == 0 && (toBefore > 0 || toAfter > 0 || toJustBefore > 0 || toJustAfter > 0)){
	  		LowValues.limitTotalValuesToAllowableAroundTimeZero(outputts, toBefore, toAfter, toJustBefore, toJustAfter, time0);
	  	}
	  	else if(numberOfValues >0)
	  		LowValues.limitTotalValuesToAllowableMaximum(outputts, numberOfValues);
	}

	/**
	 * Same coefficient handling and trimming as getLowValues, but using the peak counts and
	 * PeakValues. Unlike getLowValues, it rejects grid input before selecting.
	 */
	private void getPeakValues(TransformationSegment segment, TimeSeriesArray inputts, TimeSeriesArray outputts) {
	  	long gapLength = -1;
  		int toBefore = 0;
  		int toAfter = 0;
  		int numberOfValues = 0;
		int toJustBefore = 0;
		int toJustAfter = 0;

		if (segment.getCoefficients().containsKey(GAPLENGTHINSEC)) {
			gapLength = (int)segment.getCoefficient(GAPLENGTHINSEC).intValue();
			toBefore = segment.getCoefficient(PEAKSBEFORETIMEZERO).intValue();
			toAfter = segment.getCoefficient(PEAKSAFTERTIMEZERO).intValue();
			numberOfValues = segment.getCoefficient(TOTALNUMBEROFPEAKS).intValue();
		}
		else if (segment.getCoefficients().containsKey(MAXGAPLENGTHINSEC)) {
			gapLength = segment.getCoefficient(MAXGAPLENGTHINSEC).intValue();
		}
		if (segment.getCoefficients().containsKey(SKIPJUSTBEFORETIMEZERO)) {
			toJustBefore = (int)segment.getCoefficient(SKIPJUSTBEFORETIMEZERO).intValue();
		}
		if (segment.getCoefficients().containsKey(SKIPJUSTAFTERTIMEZERO)) {
			toJustAfter = (int)segment.getCoefficient(SKIPJUSTAFTERTIMEZERO).intValue();
		}
		if(log.isDebugEnabled())
		  log.debug("Using Gap length = "+gapLength+"  secs ( if negative - no Gaplength defined ) ");
		// Peak selection compares scalar values, so a grid input fails with an
		// IllegalStateException naming the rule.
		if (inputts.isCoverage())
			throw new IllegalStateException("Rule Based Transformation " + functionType +
				" requires input TimeSeries of type 'Scalar'. Check timeSeries " + inputts);
	  	PeakValues.getValues(inputts, outputts, gapLength);

	  	// As for low values: the around-time-zero limit applies when the total is 0 and at least
	  	// one before, after or skip count is positive. Otherwise a positive total caps the number
	  	// of peaks kept.
	  	if(numberOfValues == 0 && (toBefore > 0 || toAfter > 0 || toJustBefore > 0 || toJustAfter > 0)){
	  		PeakValues.limitTotalValuesToAllowableAroundTimeZero(outputts, toBefore, toAfter, toJustBefore, toJustAfter, time0);
	  	}
	  	else if(numberOfValues >0)
	  		PeakValues.limitTotalValuestoAllowableMaximum(outputts, numberOfValues);
	}
	
	/**
	 * Each segment needs an input variable, an output variable and a RelativePeriod stored on the
	 * segment. Only the first variable of each is passed to SampleForecastValues.compute, together
	 * with the rule id and function type.
	 */
	private void sampleForecastValues(Map inputs, Map outputs) throws WorkflowPluginException {
		TransformationSegments segments = getSegments();
		int segmentCount = segments.size();
		for (int i = 0; i < segmentCount; i++) {
			TransformationSegment segment = segments.get(i);
	  		RelativePeriod samplePeriod = null;
	  		Object tmpObject = segment.getObject();
	  		// The segment object is only used when it is a RelativePeriod. Anything else leaves
	  		// samplePeriod null and triggers the exception below.
	  		if(tmpObject instanceof RelativePeriod)
	  			samplePeriod = (RelativePeriod)tmpObject;
			ArrayList inputVariables=null;
			ArrayList outputVariables=null;
			try {
				inputVariables = segment.getInputVariablesAfterCheck(inputs);
				outputVariables = segment.getOutputVariablesAfterCheck(outputs);
			} catch (Exception e) {
				throw new WorkflowPluginException(e.getMessage(), e);
			}
			if(inputVariables.size() == 0){
				throw new WorkflowPluginException("Can not perform '"+segment.getFunctionType()+"' transformation without inputvariable defined. " +
						"RulebaseTranformator "+getTransformationRuleId());
			}
			if(outputVariables.size() == 0){
				throw new WorkflowPluginException("Can not perform '"+segment.getFunctionType()+"' transformation without outputvariable defined. " +
						"RulebaseTranformator "+getTransformationRuleId());
			}
			if(samplePeriod == null){
				throw new WorkflowPluginException("Can not perform '"+segment.getFunctionType()+"' transformation without samplePeriod defined. " +
						"RulebaseTranformator "+getTransformationRuleId());
			}
			TimeSeriesArrays tsInput = (TimeSeriesArrays)inputs.get(inputVariables.get(0));
			TimeSeriesArrays tsOutput = (TimeSeriesArrays)outputs.get(outputVariables.get(0));

			// compute writes into the output set in place. This method returns nothing.
			SampleForecastValues.compute(getTransformationRuleId(), segment.getFunctionType(), tsInput, tsOutput, samplePeriod);
		}
	}

    /**
     * Computes one grid per row of the soil temperature input and writes it to the first output
     * series at the same time. The coefficients may be null when none were configured.
     */
    private void soilMoisture(Map inputs, Map outputs, Object coefficients) throws WorkflowPluginException {
        TransformationSegments segments = getSegments();
        SoilMoisture.Coefficients soilMoistureCoefficients = null;
        if (coefficients instanceof SoilMoisture.Coefficients) {
            soilMoistureCoefficients = (SoilMoisture.Coefficients) coefficients;
        }
        int segmentCount = segments.size();
        for (int i = 0; i < segmentCount; i++){
            TransformationSegment segment = segments.get(i);
            ArrayList outputVariables = null;
            try {
                outputVariables = segment.getOutputVariablesAfterCheck(outputs);
            } catch (Exception e) {
                throw new WorkflowPluginException(e.getMessage(), e);
            }

            TimeSeriesArray timeSeriesArray = ((TimeSeriesArrays)outputs.get(outputVariables.get(0))).get(0);
            // The three inputs are found by their fixed variable ids, and only the first series of
            // each is used. A missing id yields a null set, which fails on get(0).
            TimeSeriesArray surfaceTemperatureHorizontal = ((TimeSeriesArrays)inputs.get(SURFACETEMPHORIZONTAL)).get(0);
            TimeSeriesArray surfaceTemperatureVertical = ((TimeSeriesArrays)inputs.get(SURFACETEMPVERTICAL)).get(0);
            TimeSeriesArray soilTemperature = ((TimeSeriesArrays)inputs.get(SOILTEMPERATURE)).get(0);
            // The soil temperature series sets the row count and the output times. The other
            // inputs are read at the same row index, so they have to share its row layout.
            int size = soilTemperature.size();
            for (int row = 0; row < size; row++){
                Coverage value;
                try {
                    value = SoilMoisture.getSoilMoistureValue(row, soilTemperature, surfaceTemperatureVertical, surfaceTemperatureHorizontal, soilMoistureCoefficients);
                } catch (Exception e) {
                    throw new WorkflowPluginException(e.getMessage(), e);
                }
                timeSeriesArray.putValue(soilTemperature.getTime(row), value);
            }
        }
    }
    
    /**
     * Copies every reliable input row to the output after correcting it for elevation, per input
     * series. Unreliable rows are skipped and leave the output row as it was.
     */
    private void elevationLapse(TimeSeriesArrays inputSet, TimeSeriesArrays outputSet, Object coefficients)  throws WorkflowPluginException{
    	ElevationLapse elevationLapse = null;
    	// Without a configured ElevationLapse, the shared default instance from
    	// ElevationLapse.getInstance() is used.
    	if(coefficients instanceof ElevationLapse){
    		elevationLapse = (ElevationLapse)coefficients; 
    	}else{
    		elevationLapse = ElevationLapse.getInstance();
    	}
    	for(int i=0; i<inputSet.size(); i++){
    		TimeSeriesArray inputSeries = inputSet.get(i);
    		TimeSeriesArray outputSeries = getOutputArray(inputSeries, outputSet);
    		if (outputSeries == null){
    			log.warn("ElevationLapse: Can not find output time series array for location %s !", inputSeries.getHeader().getLocationId());
    			continue;
    		}
    		int rows = inputSeries.size();
    		for(int j=0; j<rows; j++){
    			if(inputSeries.isValueReliable(j)){
    				if (inputSeries.isCoverage()) {
    					Coverage inputCoverage = inputSeries.getCoverage(j);
    					// Grid input is projected onto the output's geometry, so the output header
    					// must carry one.
    					Geometry outGeom = outputSeries.getHeader().getGeometry();
    					if(outGeom == null){
    						throw new WorkflowPluginException("No Grid geometry defined for output array: "+outputSeries.getHeader());
    					}
    					Coverage temperature = elevationLapse.getTemperatureValue(inputCoverage, outGeom);
    					outputSeries.putValue(inputSeries.getTime(j), temperature);
    				} else {
       					// For scalars, the correction uses the elevation (Z of point 0) of the
       					// input and output locations. Both headers must therefore carry a
       					// geometry.
       					float temperature = (float)elevationLapse.getTemperatureValue(inputSeries.getValue(j), (float)inputSeries.getHeader().getGeometry().getZ(0), (float)outputSeries.getHeader().getGeometry().getZ(0));
    					outputSeries.putValue(inputSeries.getTime(j),temperature);
    				}
    			}
    		}
    	}
    }

	/**
	 * Finds the output series for an input series by matching location id and ensemble member id.
	 * It returns null only when the output set is empty.
	 */
	private TimeSeriesArray getOutputArray(TimeSeriesArray inputSeries, TimeSeriesArrays outputSet) {
		if (outputSet.size() == 0) return null;
		TimeSeriesHeader inHeader = inputSeries.getHeader();
		for (int i = 0; i < outputSet.size(); i++) {
			TimeSeriesArray outSeries = outputSet.get(i);
			TimeSeriesHeader outHeader = outSeries.getHeader();
			// TextUtils.equals is used for the member ids so that two null ids count as equal.
			if (inHeader.getLocationId().equals(outHeader.getLocationId()) &&
					TextUtils.equals(inHeader.getEnsembleMemberId(), outHeader.getEnsembleMemberId())) {
				return outSeries;
			}
		}
		return outputSet.get(0); // single location to location case.
	}
	
    /**
     * Same structure as soilMoisture, with a fourth input, the soil moisture series, passed to
     * SoilMoisture.getOpticalDepthValue.
     */
    private void opticalDepth(Map inputs, Map outputs, Object coefficients) throws WorkflowPluginException {
        TransformationSegments segments = getSegments();
        SoilMoisture.Coefficients soilMoistureCoefficients = null;
        if (coefficients instanceof SoilMoisture.Coefficients) {
            soilMoistureCoefficients = (SoilMoisture.Coefficients) coefficients;
        }
        int segmentCount = segments.size();
        for (int i = 0; i < segmentCount; i++){
            TransformationSegment segment = segments.get(i);
            ArrayList outputVariables = null;
            try {
                outputVariables = segment.getOutputVariablesAfterCheck(outputs);
            } catch (Exception e) {
                throw new WorkflowPluginException(e.getMessage(), e);
            }

            TimeSeriesArray timeSeriesArray = ((TimeSeriesArrays)outputs.get(outputVariables.get(0))).get(0);
            TimeSeriesArray surfaceTemperatureHorizontal = ((TimeSeriesArrays)inputs.get(SURFACETEMPHORIZONTAL)).get(0);
            TimeSeriesArray surfaceTemperatureVertical = ((TimeSeriesArrays)inputs.get(SURFACETEMPVERTICAL)).get(0);
            TimeSeriesArray soilTemperature = ((TimeSeriesArrays)inputs.get(SOILTEMPERATURE)).get(0);
            // The soil moisture input is read under the fixed SOILMOISTURE id.
            TimeSeriesArray soilMoisture = ((TimeSeriesArrays)inputs.get(SOILMOISTURE)).get(0);
            int size = soilTemperature.size();
            for (int row = 0; row < size; row++){
                Coverage value;
                try {
                    value = SoilMoisture.getOpticalDepthValue(row, soilTemperature, surfaceTemperatureVertical, surfaceTemperatureHorizontal, soilMoisture, soilMoistureCoefficients);
                } catch (Exception e) {
                    throw new WorkflowPluginException(e.getMessage(), e);
                }
                timeSeriesArray.putValue(soilTemperature.getTime(row), value);
            }
        }
    }
    
	/**
	 * For each segment, it checks the segment's inputs and outputs, then computes into the first
	 * series of the first output variable from the single input set. Minimum and maximum altitude
	 * are optional coefficients.
	 */
	public void zerodegreeAltitudeLevel(Map inputs, Map outputs)throws WorkflowPluginException{
		TransformationSegments segments = getSegments();
		int segmentCount = segments.size();
		for (int i = 0; i < segmentCount; i++) {
			TransformationSegment segment = segments.get(i);
			ArrayList outputVariables=null;
			try{
				segment.getInputVariablesAfterCheck(inputs);
				outputVariables = segment.getOutputVariablesAfterCheck(outputs);
			}catch(Exception e){
				throw new WorkflowPluginException(e.getMessage(), e);
			}
			TimeSeriesArray outputSeries = ((TimeSeriesArrays)outputs.get(outputVariables.get(0))).get(0);
			// The input set is taken as the only key in the map, so more than one input set is
			// rejected.
			if (inputs.size() > 1) {
				throw new WorkflowPluginException("For Transformation Rule " + segment.getFunctionType() + " only one TimeSeriesSet should be defined as input variable");
			}
			String inputVariable = (String) inputs.keySet().iterator().next();
			float maxAltitude = Float.NaN;
			float minAltitude = Float.NaN;
			if (segment.getCoefficients() != null) {
				// Both limits are truncated to whole numbers, so a maximum of 2500.7 becomes 2500.
				// An absent coefficient leaves NaN, which is passed to compute unchanged.
				if (segment.getCoefficients().containsKey(MAXALTITUDE)) {
					maxAltitude = (float) segment.getCoefficient(MAXALTITUDE).intValue();
				}
				if (segment.getCoefficients().containsKey(MINALTITUDE)) {
					minAltitude = segment.getCoefficient(MINALTITUDE).intValue();
				}
			}
			ZerodegreeAltitudeLevel.compute(((TimeSeriesArrays) inputs.get(inputVariable)), outputSeries, minAltitude, maxAltitude);
		}
	}
	
	/**
	 * Returns the function type of the first segment that has one, or null when none does.
	 */
	private String getFunctionType(){
		TransformationSegments segments = getSegments();
		// Cached after construction. In the constructor the field is not yet assigned, so the scan
		// below runs exactly once there.
		if (functionType != null) { return functionType; }
		String functionType = null;
		int segmentCount = segments.size();
		for (int i = 0; i < segmentCount; i++) {
	  		TransformationSegment segment = segments.get(i);
	  		functionType = segment.getFunctionType();
			if(functionType!=null)
				break;
		}
		return functionType;
	}

	/**
	 * Shifts a series between a global and a local datum by adding or subtracting the location's
	 * elevation. Only parameters whose group declares a datum are converted. Other parameters
	 * leave the output unchanged and only log a warning.
	 */
	private void convertDatumFunction(String functionType, Map inputs, TimeSeriesArray outputSeries) {
		boolean addition=true;
		if(functionType.equals(CONVERTDATUMGLOBALTOLOCAL))
			addition=false;
		TimeSeriesArray inputSeries = null;		
		// Exactly one input set is allowed, so the loop below just picks its first series.
		if(inputs.size()>1){
			throw new IllegalArgumentException("For Transformation Rule '" + functionType + "'  only one TimeSeriesSet should be defined as input variable");
		}
		for (Iterator i = inputs.keySet().iterator(); i.hasNext();){
			Object key = i.next();
			TimeSeriesArrays tmpInputSet = (TimeSeriesArrays)inputs.get(key);
			inputSeries = tmpInputSet.get(0);
		}
		if (inputSeries != null){
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)inputSeries.getHeader();
			if(!header.getParameter().getGroup().hasDatum()){
				log.warn(" No Datum Flag set for the parameter "+header.getParameter()+" \n cannot convert Datum  for TimeSeries "+inputSeries);
				return;
			}
			// The elevation comes from the location's geo point at Long.MAX_VALUE, the latest
			// possible time.
			float z = (float) header.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();
			// Local to global adds z and global to local subtracts it, row by row into the output.
			// For example, with z = 12.5, a local value of 3.0 becomes 15.5.
			if(addition)
				TimeSeriesUtils.put(TwoArgFloatMathFunctions.ADD, inputSeries, outputSeries, z);
			else
				TimeSeriesUtils.put(TwoArgFloatMathFunctions.SUBTRACT, inputSeries, outputSeries, z);
		}
	}
	
	/**
	 * Writes a single value, the largest reliable or doubtful one, at its own time. When no such
	 * value exists, the output is not touched.
	 */
	private void getMaxValue(Map inputs,TimeSeriesArray outputSeries){
		TimeSeriesArray inputSeries = null;		
		if(inputs.size()>1){
			throw new IllegalArgumentException("For Transformation Rule 'selectmaxvalue'  only one TimeSeriesSet should be defined as input variable");
		}
		for (Iterator i = inputs.keySet().iterator(); i.hasNext();){
			Object key = i.next();
			TimeSeriesArrays tmpInputSet = (TimeSeriesArrays)inputs.get(key);
			inputSeries = tmpInputSet.get(0);
		}
		if (inputSeries != null){
			// The search covers the whole series. A negative index means no reliable or doubtful
			// value was found.
			int index=TimeSeriesUtils.indexOfMaxReliableOrDoubtful(inputSeries, 0, inputSeries.size());
			if(index<0){
				if(log.isInfoEnabled())
					log.info("No Max Value found for the TimeSeries "+inputSeries);	
			}else{
				outputSeries.putValue(inputSeries.getTime(index), inputSeries.getValue(index));
			}
		}
	}
	/**
	 * The mirror of getMaxValue for the smallest reliable or doubtful value.
	 */
	private void getMinValue(Map inputs,TimeSeriesArray outputSeries){
		TimeSeriesArray inputSeries = null;		
		if(inputs.size()>1){
			throw new IllegalArgumentException("For Transformation Rule 'selectminvalue'  only one TimeSeriesSet should be defined as input variable");
		}
		for (Iterator i = inputs.keySet().iterator(); i.hasNext();){
			Object key = i.next();
			TimeSeriesArrays tmpInputSet = (TimeSeriesArrays)inputs.get(key);
			inputSeries = tmpInputSet.get(0);
		}
		if (inputSeries != null){
			int index=TimeSeriesUtils.indexOfMinReliableOrDoubtful(inputSeries, 0, inputSeries.size());
			if(index<0){
				if(log.isInfoEnabled())
					log.info("No Min Value found for the TimeSeries "+inputSeries);
			}else{
				outputSeries.putValue(inputSeries.getTime(index), inputSeries.getValue(index));
			}
		}

	}
	
	/**
	 * Evaluates the segment expression at every time of the limit series. Each input variable is
	 * sampled at that time, interpolated or taken from the nearest row, and the result is written
	 * to arr1 at that time. When one of the two neighbours is unreliable, the other one's value is
	 * used and the output row is stored as doubtful.
	 */
	private void equiDistantToNonEquiDistant(TransformationSegment segment, TimeSeriesArray singleInputSeries, Map inputs,TimeSeriesArray arr1) {
 	 	if (segment.getInputVariables().size() <= 0)
 	 		log.warn("No Expression defined, filling the series with missing value");
		String functionType = segment.getFunctionType();
  	 	// Output times come from the limit series, not from arr1, so the output receives exactly
  	 	// one value per limit-series row.
  	 	for(int j=0;j<singleInputSeries.size();j++){	
  	 		long time = singleInputSeries.getTime(j);
	       	if (segment.getInputVariables().size() <= 0) {
	       		arr1.putMissingValue(time);
  	       		continue;
 	       	} else {
 	       		// a non-zero flag marks the output value as doubtful
 	       		int flag=0;
 	       		for(int i=0; i<segment.getInputVariables().size();i++){
 	       	 		String inputVariable = (String) segment.getInputVariables().get(i);
 					TimeSeriesArrays tsA = (TimeSeriesArrays) inputs.get(inputVariable);
 					TimeSeriesArray ts1 = ((TimeSeriesArrays) inputs.get(inputVariable)).get(0);
 					if (ts1.isCoverage()) 
 						throw new IllegalStateException("Rule Based Transformation " + this.functionType +
						" requires input TimeSeries of type 'Scalar'. Check timeSeries " + ts1);
					if (tsA.size() > 1)
						log.warn("Only one Location allowed for Input Variable " + inputVariable + " using the series for Location " + ((FewsTimeSeriesHeader)ts1.getHeader()).getLocation());
	 	       	 	// An exact time match gives the same start and end index. Otherwise the last
	 	       	 	// row before and the first row after the time bracket it, and an index stays
	 	       	 	// negative when no row exists on that side.
	 	       	 	int isidx = ts1.indexOfTime(time);
	 	       	 	int sidx,eidx;
	 	       	 	sidx=eidx=isidx;
	 	       	 	if(isidx<0){
	 	       	 		// Input values not Available for that Time Step
		 	       	 	sidx = ts1.lastIndexBeforeTime(time);
		 	       	 	eidx = ts1.firstIndexAfterTime(time);
	 	       	 	}
	 				float value1=Float.NaN;
	 				float multiplier=Float.NaN;
	 				// With no row on one side, the variable is bound to NaN, so the expression
	 				// usually evaluates to NaN at that time.
	 				if(sidx>=0 && eidx>=0){
		 	       	 	// Both examined using linear eq Y= mX+c
						if(!ts1.isValueUnreliable(eidx) && !ts1.isValueUnreliable(sidx)){
							// multiplier is the fraction of the way from the start row to the end
							// row. For example, 10:15 between rows at 10:00 and 11:00 gives 0.25,
							// and an exact match gives 0.
							if(eidx!=sidx){
								multiplier=((float)(time-ts1.getTime(sidx))/(ts1.getTime(eidx)-ts1.getTime(sidx)));
							} else {
								multiplier=0;
							}
							if(functionType.equalsIgnoreCase(EQUIDISTANTTONONEQUIDISTANT)){
								value1=(float)(ts1.getValue(sidx)+(multiplier*(ts1.getValue(eidx)-ts1.getValue(sidx))));
							} else if(functionType.equalsIgnoreCase(EQUIDISTANTTONONEQUIDISTANTFORINSTANTANEOUSSERIES)){
								// The instantaneous variant takes the nearer row instead of
								// interpolating, and a tie at exactly 0.5 goes to the earlier row.
								// With multiplier 0.25 and rows at 10:00 = 2 and 11:00 = 6, it
								// yields 2, where plain interpolation yields 3.
								if(multiplier<=0.5){
									value1=ts1.getValue(sidx);
								} else {
									value1=ts1.getValue(eidx);
								}
							} else if(functionType.equalsIgnoreCase(EQUIDISTANTTONONEQUIDISTANTFORACCUMULATIVESERIES)){
								// Not Supported
							}
						} else if(!ts1.isValueUnreliable(eidx) && ts1.isValueUnreliable(sidx)){
							// Take the end index
							value1=ts1.getValue(eidx);
							// Only one usable neighbour means the value is not interpolated, so
							// the output is marked doubtful.
							flag=4;
						} else if(ts1.isValueUnreliable(eidx) && !ts1.isValueUnreliable(sidx)){
							// Take the start index
							value1=ts1.getValue(sidx);
							flag=4;
						}
	 					// The value is bound in the expression's symbol table under the input
	 					// variable id. The expression is evaluated once all inputs for this time
	 					// are bound.
	 					segment.getFunction().addVariable(inputVariable,value1);
	 				} else {
						segment.getFunction().addVariable(inputVariable,value1);
	 				}
  	 	       	}
		        if(flag>0)
   		        	arr1.putDoubtful(time, (float) segment.getFunction().getValue());
   		        else
   		        	arr1.putValue(time, (float) segment.getFunction().getValue());
  	 	       	continue;
 	       	}
  	 	}
	}
  
	/**
	 * Resamples non-equidistant inputs onto the regular times of arr1. It uses linear
	 * interpolation, or, for accumulative series, it spreads each accumulated amount over the
	 * output steps it covers. The remaining variants take the nearest input row and write each
	 * input row at most once, at the output time closest to it.
	 */
	private void nonEquiDistantToEquiDistant(TransformationSegment segment , Map inputs, TimeSeriesArray arr1) throws WorkflowPluginException {
		if (!arr1.getTimeStep().isRegular()) {
			throw new WorkflowPluginException("Transformation Rule " + segment.getFunctionType() + " expects equidistant output array!");
		}
 	 	if (segment.getInputVariables().size() <= 0) 
 	 		log.warn("No Expression defined, filling the series with missing value");
		// The number of output steps covered by the previous accumulative interval. It is used
		// when an output time coincides with an input row.
		long lastOutputIndex=0;
		String functionType = segment.getFunctionType();
		boolean coverages = arr1.isCoverage();
		float noData;
        // The zero variant fills gaps with 0. All other variants leave them NaN.
        if (functionType.equals(NONEQUITOEQUIDISTANTWITHZERO)) {
			noData = 0.0f;
		} else {
			noData = Float.NaN;
		}
		// The input row used at the previous output time, plus that row's time. These let the
		// nearest-row variants detect that two output times picked the same input row.
		int lastUsedIndex=-1;
		long lastUsedTime=0;
		// For the nearest-row variants, neighbours farther than one output step are dropped. For
		// example, with an hourly output at 10:00, a row at 08:00 is dropped, because its next
		// step, 09:00, is before 10:00. A row at 11:30 is also dropped, because it lies after the
		// next step, 11:00.
		boolean usePrecision = !functionType.equals(NONEQUITOEQUIDISTANT) && !functionType.equals(NONEQUITOEQUIDISTANTFORACCUMULATIVESERIES);
		TimeStep originalTimeStep = arr1.getTimeStep();
  	 	// With no input variables, every output row is set missing and nothing is evaluated.
  	 	if (segment.getInputVariables().size() == 0) {
  	 		arr1.setValuesMissing(0, arr1.size());
  	 		return;
  	 	}
   		// Every input variable is bound for each output time before the value is written. index
   		// keeps the nearest-row choice of the last input variable only.
   		for(int j=0;j<arr1.size();j++){
   			String inputVariable = "";
   			long time = arr1.getTime(j);
   			int index = -1;
  	 		for (int k=0; k<segment.getInputVariables().size(); k++) {
  	 			inputVariable = (String) segment.getInputVariables().get(k);
  	 			Coverage coverage = null;
  	 			float result = noData;
  	 			TimeSeriesArrays tsa = (TimeSeriesArrays) inputs.get(inputVariable);
  	 			TimeSeriesArray ts1 = tsa.get(0);	
  	 			if (tsa.size() > 1)
  	 				log.warn("Only one Location allowed for Input Variable " + inputVariable + " using the series for Location " + ((FewsTimeSeriesHeader)ts1.getHeader()).getLocation());
	        	// An exact time match uses that row as both neighbours. Otherwise the rows just
	        	// before and just after are taken, and -1 marks a missing side.
	        	int idx = ts1.indexOfTime(time);
   				int ieidx,ieeidx;
   				ieidx = ieeidx = idx;
   				if (idx < 0) {
   					ieidx = ts1.lastIndexBeforeTime(time);
	   				ieeidx = ts1.firstIndexAfterTime(time);
   					if (usePrecision) {
   						if (ieidx > -1 && time > originalTimeStep.nextTime(ts1.getTime(ieidx)))
   							ieidx = -1;
   						if (ieeidx > -1 && ts1.getTime(ieeidx) > originalTimeStep.nextTime(time))
   							ieeidx = -1;
   					}
  	 			}
   				// A neighbour counts only if it exists and its value is not unreliable.
   				boolean beforeIsValid = (ieidx > -1 && !ts1.isValueUnreliable(ieidx));
   				boolean afterIsValid = (ieeidx > -1 && !ts1.isValueUnreliable(ieeidx));
   				// The multiplier stays 0 unless both neighbours are valid and distinct. An exact
   				// match therefore contributes the matched row's value.
   				float multiplier = 0;
   				if (beforeIsValid && afterIsValid && ieeidx != ieidx)
   					multiplier = ((float)(time - ts1.getTime(ieidx)) / (ts1.getTime(ieeidx) - ts1.getTime(ieidx)));
   				// Plain interpolation needs both neighbours. Otherwise result keeps noData. Grids
   				// are blended as (1 - m) times the earlier grid plus m times the later grid.
   				if (functionType.equals(NONEQUITOEQUIDISTANT)) {
   					if (beforeIsValid && afterIsValid) {
   						if (coverages) {
   							Coverage coverageb = ts1.getCoverage(ieidx);
   							Coverage coveragea = ts1.getCoverage(ieeidx);
  							coverage = coverageb.create(TwoArgFloatMathFunctions.MULTIPLY, coverageb, 1-multiplier);
  							coverage.increment(TwoArgFloatMathFunctions.MULTIPLY, coveragea, multiplier);
   						} else {
  							result = (float) (ts1.getValue(ieidx) + multiplier * (ts1.getValue(ieeidx)-ts1.getValue(ieidx)));
   						}
   					}
               	} else if (functionType.equals(NONEQUITOEQUIDISTANTFORACCUMULATIVESERIES)) {
               		// Accumulative series need both neighbours valid and scalar values. Grid
               		// output throws below.
               		if (beforeIsValid && afterIsValid) {
               			if (!coverages) {
               				// The accumulated amount belongs to the later row and is divided by
               				// the number of output steps between the two input rows. For example,
               				// 6.0 at 03:00 after a row at 00:00 on an hourly output covers 3 steps
               				// and gives 2.0 per step.
               				result = ts1.getValue(ieeidx);
               				
               				if (ieeidx != ieidx) {
               				    long t1 = ts1.getTime(ieidx);
               					long t2 = ts1.getTime(ieeidx);
               					// Input times that fall between output times are moved inward to
               					// the nearest output row inside the interval before the steps are
               					// counted.
               					int j1 = arr1.indexOfTime(t1);
               					if (j1 < 0)
               						j1 = arr1.firstIndexAfterTime(t1);
               					int j2 = arr1.indexOfTime(t2);
               					if (j2 < 0)
               						j2 = arr1.lastIndexBeforeTime(t2);
               					int ndt = j2 - j1;
               					if (ndt > 0)
               						result /= ndt;
               					lastOutputIndex = ndt;
               				} else {
               					// An exact match reuses the step count of the interval that ended
               					// here and then resets it. The 6.0 at 03:00 in the example above
               					// is therefore also written as 2.0.
               					if (lastOutputIndex > 0)
               						result /= lastOutputIndex;
               					lastOutputIndex = 0;
               				}
               			} else {
               	        	throw new WorkflowPluginException("Transformation Rule " + segment.getFunctionType() + " not supported for grid arrays.");
               			}
               		}
                } else {
               		// The nearest valid neighbour is chosen, with a tie at 0.5 going to the
               		// earlier row. When only one side is valid, that side is used. With neither,
               		// index stays -1 and result stays noData.
               		if (beforeIsValid && afterIsValid) {
               			if (multiplier <= 0.5)
               				index = ieidx;
               			else
               				index = ieeidx;
               		} else if (beforeIsValid) {
               			index = ieidx;
               		} else if (afterIsValid) {
               			index = ieeidx;
               		}
               		//else -> index = -1
               		if (index > -1) {
   	               		// The chosen row's own time is kept so the write step below can compare
   	               		// distances.
   	               		lastUsedTime = ts1.getTime(index);
               			if (coverages) {
               				coverage = ts1.getCoverage(index);
               			} else {
  	   	               		result = ts1.getValue(index);
               			}
               		}
               	}
   				// Grids go into the symbol table unevaluated. The write step below reads the grid
   				// back from the table instead of evaluating the expression.
   				if (coverages) {
 					segment.getFunction().addVariable(inputVariable, coverage);
   				} else {
 					segment.getFunction().addVariable(inputVariable, result);
   				}
  	 		}
	       	// Two successive output times chose the same input row. Only the one nearer to that
	       	// row's time keeps the value, and the other receives noData or missing.
	       	if (lastUsedIndex == index && lastUsedIndex >= 0) {
	       		// We must write only the one closest to the real time
	       		if (Math.abs(time - lastUsedTime) < Math.abs(arr1.getTime(j - 1) - lastUsedTime)) {
	       			// Example: with a row at 10:20, hourly output times 10:00 and 11:00 both pick
	       			// it. 10:00 is 20 minutes away and 11:00 is 40 minutes away, so 10:00 keeps
	       			// the value and 11:00 gets noData.
	       			if (coverages) {
	       				arr1.setValueMissing(j - 1);
	       				arr1.putValue(time, (Coverage) segment.getFunction().getSymbolTable().getValue(inputVariable));
	       			} else {
	       				arr1.setValue(j - 1, noData);
	       				arr1.putValue(time, (float) segment.getFunction().getValue());
	       			}
	       		} else {
	       			// The earlier output time was nearer, so the current time gets no value.
	       			// lastUsedTime was already overwritten with the same row time in the loop, so
	       			// the next comparison still refers to that row.
	       			if (coverages) {
	       				arr1.putMissingValue(time);
	       			} else {
	       				arr1.putValue(time, noData);
	       			}	       		
	       		}
	       		// lastUsedIndex stays unchanged
	       	} else {
	       		// The interpolating variants always come here, because they never set index.
	       		if (coverages) {
	       			arr1.putValue(time, (Coverage) segment.getFunction().getSymbolTable().getValue(inputVariable));
	       		} else {
	       			arr1.putValue(time, (float) segment.getFunction().getValue());
	       		}
				// lastUsedTime is set to the output time here. The nearest-row variants overwrite
				// it with the chosen row's time at the next output time before it is compared.
				lastUsedIndex = index;
	       		lastUsedTime = time;
	       	}
  	 	}
	}

	/**
	 * Copies the reference profile into every output series, multiplied row by row by an optional
	 * factor series. Scalar inputs whose variable id or header text ends in "factor" are the
	 * factor. Any other input not ending in "_grid" is the reference, and the last one found in
	 * map order is used.
	 */
	private void typicalProfiletoTimeSeries(Map<String,TimeSeriesArrays> inputs,Map<String,TimeSeriesArrays> outputs){
		TimeSeriesArray referenceSeries=null;
		TimeSeriesArray factorSeries=null;
		for (Map.Entry<String, TimeSeriesArrays> entry: inputs.entrySet()) {
			String variableId = entry.getKey();
			TimeSeriesArray series = entry.getValue().get(0);
			if (series.isScalar() && (variableId.endsWith("factor") || series.getHeader().toString().endsWith("factor"))) {
				factorSeries = series;
			} else if (!variableId.endsWith("_grid")) {
				referenceSeries = series;
			}
		}
		// Without a reference series, nothing is written.
		if (referenceSeries != null) {
			for (TimeSeriesArrays tsSet: outputs.values()) {
				for (int i = 0, n = tsSet.size(); i < n; i++) { // because of outputs.values() we do not know which output is referenceSeries, so will process all outputs
					TimeSeriesArray outputSeries = tsSet.get(i);
					if (outputSeries.getType() != referenceSeries.getType()) {
						throw new IllegalStateException("Rule Based Transformation " + functionType +
								" requires output TimeSeries of same type. Check timeSeries " + outputSeries);
					}
					// The factor is read at the same row index as the reference, so the two series
					// must line up by row. A missing or NaN factor counts as 1, so a reference
					// value of 2.0 with factor 1.5 gives 3.0, and with factor NaN gives 2.0.
					for(int k = 0, s = referenceSeries.size(); k < s; k++) {
						long time = referenceSeries.getTime(k);
						float factor = factorSeries == null ? 1 : factorSeries.getValue(k);
						if (Float.isNaN(factor)) factor = 1f;
						outputSeries.putValue(time, referenceSeries.getValue(k) * factor);
					}
				}
			}
		}
	}

	/**
	 * Fills output row i with a row of the grid input taken from the year given by row i of the
	 * year series. The row is scaled by the factor series when that factor is neither 1 nor NaN.
	 */
	private void typicalProfileAsYearsToGrid(Map<String,TimeSeriesArrays> inputs, Map<String,TimeSeriesArrays> outputs) throws WorkflowPluginException{
		if (inputs.size() < 2) {
			throw new IllegalStateException("Rule Based Transformation " + functionType +
					" requires al least 2 input TimeSeries (one Scalar, one Coverage");
		}
		if (outputs.size() != 1) {
			throw new IllegalStateException("tsYears.size() != 1");
		}
		TimeSeriesArray gridSeries = null;
		TimeSeriesArray yearSeries = null;
		TimeSeriesArray factorSeries = null;
		// Grid inputs become the grid series. Scalar inputs whose id ends in "factor" or whose
		// header text ends in "_factor" become the factor, and other scalars become the year
		// series.
		for (Map.Entry<String, TimeSeriesArrays> entry : inputs.entrySet()) {
			String variableId = entry.getKey();
			TimeSeriesArray series = entry.getValue().get(0);
			if (series.isCoverage()) {
				gridSeries = series;
			} else if (series.isScalar()) {
				if (variableId.endsWith("factor") || series.getHeader().toString().endsWith("_factor")) {
					factorSeries = series;
				} else {
					yearSeries = series;
				}
			}
		}
		if (yearSeries == null) {
			throw new IllegalStateException("tsYears null");
		}
		// The single output variable's first series receives the values by row index, not by time.
		TimeSeriesArray outputSeries = outputs.values().iterator().next().get(0);
		FastGregorianCalendar c = FastGregorianCalendar.getInstance(TimeZoneUtils.GMT, Locale.US, null);
		long outputDate;
		int gi;
		boolean b = false;
		// Rows of the year series drive the loop, so the output gets at most as many rows as the
		// year series has.
		for (int i = 0, n = yearSeries.size(); i < n; i++) {
			float yearf = yearSeries.getValue(i);
			// A NaN year means the grid row with the same index is used directly, together with
			// its time.
			if (Float.isNaN(yearf)) {
				gi = i;
				outputDate = gridSeries.getTime(gi);
				c.setTimeInMillis(outputDate);
			} else {
				// FloatDate turns the year value into a date starting from this row's own time.
				// The grid row at exactly that date is used, and gi = -1 when the grid has no row
				// there.
				c.setTimeInMillis(yearSeries.getTime(i));
				FloatDate year = new FloatDate(yearf);
				c = year.getDate(c);
				outputDate = c.getTimeInMillis();
				gi = gridSeries.indexOfTime(outputDate);
				// b limits the debug messages about missing years or grids to one per call.
				if (log.isDebugEnabled() && !b && gi == -1) {
					log.debug("missing year " + c.get(Calendar.YEAR) + " in grid " + gridSeries.getPeriod());
					b = true;
				}
			}
			// The factor is read by row index. A missing factor series or a NaN factor counts as
			// 1.
			float profileFactor = factorSeries == null ? 1 : factorSeries.getValue(i);
			if (Float.isNaN(profileFactor)) {
				profileFactor = 1;
			}
			if (gi >= 0) {
				if (gridSeries.isCoverage()) {
					Coverage outputCoverage = gridSeries.getCoverage(gi);
					if (outputCoverage == null) {
						if (log.isDebugEnabled() && !b) {
							log.debug("No coverage at " + DateUtils.toString(c.getTimeInMillis()) + " for " + gridSeries.getHeader());
							b = true;
						}
					} else {
						// The grid is duplicated before scaling, so the grid input keeps its
						// original values.
						if (profileFactor != 1 && !Float.isNaN(profileFactor)) {
							outputCoverage = outputCoverage.duplicate();
							outputCoverage.put(TwoArgFloatMathFunctions.MULTIPLY, outputCoverage, profileFactor);
						}
					}
					// A null grid is still written, leaving that output row without a grid.
					outputSeries.setValue(i, outputCoverage);
				} else {
					assert gridSeries.isScalar();
					outputSeries.setValue(i, gridSeries.getValue(gi) * profileFactor);
				}
			}
		}
	}
	
	/**
	 * The input map here holds plain arrays under "names", "amplitudes" and "phases" instead of
	 * time-series sets. HarmonicComponents fills the first series of the first output variable
	 * from them.
	 */
	private void harmonictoTimeSeries(Map inputs, Map outputs) throws WorkflowPluginException {
		String[] harmonicNames = (String[]) inputs.get("names");
		float[] harmonicAmplitudes = (float[]) inputs.get("amplitudes");
		float[] harmonicPhases = (float[]) inputs.get("phases");
		TimeSeriesArray outputSeries = ((TimeSeriesArrays) outputs.values().iterator().next()).get(0);
		if (outputSeries.isCoverage()) {
			throw new WorkflowPluginException("Output TimeSeries must be of Scalar type");
		}
		HarmonicComponents.getValues(outputSeries, harmonicAmplitudes, harmonicNames, harmonicPhases);
	}

	/**
	 * Copies the last input series of the map into every series of every output set. Regular
	 * outputs only take the leading input times they contain, while irregular outputs take every
	 * input time.
	 */
	private void datatoTimeSeries(Map inputs, Map outputs) {
		TimeSeriesArray series = null;
		// Only the series of the last key in iteration order survives the loop.
		for (Iterator i = inputs.keySet().iterator(); i.hasNext();) {
			Object key = i.next();
			series = ((TimeSeriesArrays) inputs.get(key)).get(0);
		}
		if (series != null) {
			for (Iterator i = outputs.keySet().iterator(); i.hasNext(); ) {
				Object key = i.next();
				TimeSeriesArrays outputSet = (TimeSeriesArrays) outputs.get(key);
				// Regularity is decided per output set from its common time step.
				boolean regular = outputSet.getCommonTimeStep().isRegular();
				for (int k = 0, s = outputSet.size(); k < s; k++) {
					TimeSeriesArray outputSeries = outputSet.get(k);
					for (int j = 0, t = series.size(); j < t; j++) {
						long time = series.getTime(j);
						// For a regular output, the copy stops at the first input time the output
						// does not contain, and moves on to the next output series.
						if (regular && outputSeries.indexOfTime(time) >= 0) {
							outputSeries.putValue(time, series.getValue(j));
						} else if (!regular) {
							outputSeries.putValue(time, series.getValue(j));
						} else {
							break; // next output series
						}
					}
				}
			}
		}
	}
	
	/**
	 * Collects the duration of every gap that a later row ends and returns the largest, wrapped in
	 * a TimeSpan. dataHierarchy compares that TimeSpan with the configured maximum through
	 * getLong.
	 */
	private TimeSpan findMaxGapInSerie(TimeSeriesArray arr){
		final int [] seriesGapCount = {0};
		final ArrayList gapLengteList = new ArrayList();
		long maxGapTime = 0;
		TimeSeriesArrayFiller fillInnerGapsMonitor = new TimeSeriesArrayFiller() {
			private long startGapTime=0;
			private long endGapTime=0;
			// The callback only records gap lengths and always returns false, so no gap is filled.
			public boolean fill(TimeSeriesArray timeSeries, int firstGapRow, int gapRowCount) {
					startGapTime = timeSeries.getTime(firstGapRow);
					// A gap that runs to the end of the series has no following row, so it is not
					// measured.
					if(timeSeries.size() == firstGapRow+gapRowCount)
						return false;
					// The length runs from the first missing row to the first row after the gap.
					// For example, rows missing at 01:00 and 02:00 with a value at 03:00 give 2
					// hours in milliseconds.
					endGapTime=timeSeries.getTime(firstGapRow+gapRowCount);
					long deltaTijd=endGapTime-startGapTime;
					gapLengteList.add(seriesGapCount[0],deltaTijd);
					seriesGapCount[0]++;
					if(log.isDebugEnabled()){
						log.debug("Gapcount: " + seriesGapCount[0] + " met starttijd: "+ startGapTime + " en eindtijd: " + endGapTime);
					}
					return false;
			}
		};
		// The counter is the insertion position in gapLengteList, so gaps are stored in the order
		// they are reported.
		seriesGapCount[0]=0;
        arr.fillInnerGaps(fillInnerGapsMonitor);
        arr.fillStartGap(fillInnerGapsMonitor);
        arr.fillEndGap(fillInnerGapsMonitor);
        arr.fillCompleteGap(fillInnerGapsMonitor);

        for(int i = 0, t=gapLengteList.size(); i < t; i++){
        	Long gapTijd = (Long)gapLengteList.get(i);
        	if(gapTijd>maxGapTime){
        		maxGapTime=(Long)gapTijd;
        	}
        }

        // The largest gap is 0 when no gap ends before the last row.
        TimeSpan gatTijdSpan = new TimeSpan(maxGapTime, TimeUnit.HOUR);
		return gatTijdSpan;
	}

   
  
   /**
    * Chooses between toggling and merging. Toggle uses only the first hierarchy variable whose
    * series has usable values and a largest gap shorter than the maximum, and merges it alone.
    * Merge combines all variables in order. Afterwards, if minimumReliability is not NaN,
    * unreliable output values are replaced using it.
    */
   private String dataHierarchy(final Map<String, TimeSeriesArrays> inputs, List<String> hierarchyVariables, TimeSeriesArray arr1, TimeSeriesArray debugSeries, boolean merge, TimeSpan maximumGapTimeLenght, float minimumReliability){
 	  String mergeSuccess = "";
 	  TimeSpan serieGapTimeSpan;
 	  // In toggle mode, an empty series or one without reliable or doubtful values is skipped, and
 	  // the next variable in the hierarchy is tried.
 	  if(!merge){
 		  for(String variabeleId : hierarchyVariables){
 			  TimeSeriesArrays seriesSet = inputs.get(variabeleId);
 			  TimeSeriesArray series = seriesSet.get(0);	

 			  if (seriesSet.size() > 1 && log.isInfoEnabled()){
 				  log.info("Only one Location allowed for Input Variable " + variabeleId + " Using the series for Location " + ((FewsTimeSeriesHeader)series.getHeader()).getLocation());
 			  }
 			  // isEmpty and size() <= 0 are both tested. A series that fails this test but has no
 			  // reliable or doubtful values is handled by the next branch.
 			  if(series.isEmpty() && series.size() <= 0){
 				  if(log.isInfoEnabled())
 					  log.info("Empty TimeSeries for Input Variable " + variabeleId + " timeseries " + series);
 			  }else if(!series.containsReliableOrDoubtfulValue()){
 				  // check for Missing values
 				  if(log.isDebugEnabled())
 					  log.debug("All values are missing or unreliable " + variabeleId + " timeseries " + series);
 			  }else{
 				  serieGapTimeSpan=findMaxGapInSerie(series);
 				  if(log.isDebugEnabled())
 	 		  		log.debug("SerieGapTimeSpan: "+serieGapTimeSpan);
 				  // The comparison is strict, so a series whose largest gap equals the maximum is
 				  // not chosen.
 				  if(serieGapTimeSpan.getLong() < maximumGapTimeLenght.getLong()){
 					  // Every other entry in the copied list is replaced by null rather than
 					  // removed, so the chosen variable keeps its position. Its debug index and
 					  // percentage slot stay the same as in merge mode.
 					  List<String> useHierarchyVariabeles = new ArrayList<String>(hierarchyVariables);
 					  for (int j = 0; j < useHierarchyVariabeles.size(); j++){
 						  if(!variabeleId.equals(useHierarchyVariabeles.get(j)))
 							  useHierarchyVariabeles.set(j,null);
 					  }
 					  // Only the first qualifying variable is used. If none qualifies,
 					  // mergeSuccess stays empty and arr1 is not cleared or filled here.
 					  mergeSuccess = dataHierarchy(inputs, useHierarchyVariabeles, arr1, debugSeries);
 					  break;
 				  }
 			}
 	   	}
 	  } else{
 		 mergeSuccess = dataHierarchy(inputs, hierarchyVariables, arr1, debugSeries);
 	  }
 	  // The minimum reliability is the segment constant. It applies to the whole output in both
 	  // modes, including when toggle found no series.
 	  if (!Float.isNaN(minimumReliability)) {
    	  TimeSeriesUtils.replaceUnreliables(arr1, 0, arr1.size(), minimumReliability, arr1.getRequiredGeometry());
      }
 	  return mergeSuccess;
   }
   
   /**
    * Clears arr1 and then walks the hierarchy in order. Each variable's usable rows inside the
    * output's view period are put into arr1 through copyValueFlagComment or replaceUnreliables,
    * and each row actually taken is counted. It returns a text giving each variable's share of the
    * output rows, and null entries are skipped.
    */
   private String dataHierarchy(final Map<String, TimeSeriesArrays> inputs, List<String> hierarchyVariables, TimeSeriesArray arr1, TimeSeriesArray codeSeries){
 	  int counts[] = new int[hierarchyVariables.size()];
 	  // Clearing first makes every row unreliable, so the first variable can take any row it has
 	  // and later variables can only take rows replaceUnreliables will still replace.
 	  if (arr1.size() > 0) {
 		  arr1.setValuesMissing(0, arr1.size());
 	  }
 	  // Rows outside the output header's view period are ignored, so the output never grows beyond
 	  // it.
 	  Period viewPeriod = ((FewsTimeSeriesHeader) arr1.getHeader()).getViewPeriod();
 	  for(int i=0; i<hierarchyVariables.size();i++){
 		  String variableId = hierarchyVariables.get(i);
   		  if (variableId != null) { 
   		  TimeSeriesArrays t = (TimeSeriesArrays) inputs.get(variableId); 
   		  TimeSeriesArray series = t.get(0);
   			  
   			  if (t.size()  <= 1 || !log.isInfoEnabled()){
 				  // do nothing ;
   			  } else {
   				  log.info("Only one Location allowed for Input Variable " + variableId + " Using the series for Location " + ((FewsTimeSeriesHeader)series.getHeader()).getLocation());
   			  }
 		  
 		  // Scalar and grid series cannot be combined, so a type mismatch stops the merge with an
 		  // error text. Rows already taken stay in arr1.
 		  if (arr1.getType() != series.getType()) {
 			  log.error("Cannot perform data hierarchy if timeseries are of different type! \n Input array: " + series.getHeader() + " Output array: " + arr1.getHeader());
 			  return "error merging timeseries";
 		  }
 		  
 		  for(int rowNumber=0; rowNumber<series.size();rowNumber++){
 			 //Set the outputarray, if value isn't available or null
 			  boolean isValueUnreliable = series.isValueUnreliable(rowNumber);
 			  // unreliable values with flag source 1 that are not missing are still used
 			  if (isValueUnreliable && series.getFlagSource(rowNumber) == 1 && !series.isMissingValue(rowNumber)) {
 				  isValueUnreliable = false;
 			  }
 			  // Unreliable rows normally are not used, but a non-missing unreliable row with flag
 			  // source 1 still takes part.
 			  if (!isValueUnreliable) {
 				 long thisTimestepLong = series.getTime(rowNumber);
 				 if (!viewPeriod.contains(thisTimestepLong)) {
 					 continue;
 				 }
 				  // A time not yet present in arr1 is copied in with its flag and comment. An
 				  // existing row is only taken when replaceUnreliables reports a replacement.
 				  int index=arr1.indexOfTime(thisTimestepLong);
 				  boolean replaced;
 				  if(index == -1){
 		              TimeSeriesUtils.copyValueFlagComment(series, rowNumber, arr1, thisTimestepLong);
 		              replaced = true;
 				  } else {
 					  replaced = TimeSeriesUtils.replaceUnreliables(series, rowNumber, arr1, index);
 				  }
 				  if (replaced) {
 					  counts[i]++;
 					  if (codeSeries != null) {
 						  // The debug series records which hierarchy variable supplied the row, as
 						  // its 1-based position. The first variable writes 1.0.
 						  codeSeries.put(thisTimestepLong, (float)(i + 1)); // for debug only
 					  }
 				  }
 			  }
 		   	}
   		  }
 	  }
 	//Return message
 	StringBuffer sb = new StringBuffer();
 	// Each share is rows taken divided by output rows, times 100. For example, 7 of 10 rows gives
 	// "70% of" that variable, and null entries appear as "null".
 	NumberFormat format = NumberFormat.getNumberInstance();
 	for(int i=0; i<hierarchyVariables.size();i++){
 		sb.append(" " + format.format((double)counts[i] / (double)arr1.size() * 100) + "% of " + hierarchyVariables.get(i) + " ; ");
 	}
    return  sb.toString();
  }
   
  /**
   * Copies the last input series of the map into the first series of every output set by row,
   * skipping the first noOfShifts input rows. Output rows past the end of the input are left
   * unchanged.
   */
  private void shiftData(Map inputs, Map outputs, int noOfShifts) {
	  // A negative shift is treated as no shift.
	  if (noOfShifts < 0)
		  noOfShifts = 0;
	  TimeSeriesArray inputSeries = null;
	  for (Iterator i = inputs.keySet().iterator(); i.hasNext();) {
		  Object key = (Object) i.next();
		  TimeSeriesArrays inputSet = (TimeSeriesArrays) inputs.get(key);
		  inputSeries = inputSet.get(0);
	  }
	  if (inputSeries != null) {
		  for (Iterator i = outputs.keySet().iterator(); i.hasNext();) {
			  Object key = (Object) i.next();
			  TimeSeriesArrays outputSet = (TimeSeriesArrays) outputs.get(key);
			  TimeSeriesArray outputSeries = outputSet.get(0);
			  // The offset is in rows, not time. With a shift of 2, output row 0 gets input row 2
			  // and output row 1 gets input row 3, until either series ends.
			  int seriesrow = noOfShifts;
			  for (int j = 0, s = inputSeries.size(); seriesrow < s && j < outputSeries.size(); j++, seriesrow++) {
				  outputSeries.copyFrom(inputSeries, seriesrow, j);
			  }
		  }
	  }
  }
  
  /**
   * Moves each non-missing value of the data series later or earlier by the shift, in seconds,
   * that the shift series holds at the same time. The shifted time snaps to the output's time step
   * and is only written when it falls inside the output's view period. The output is cleared
   * first, so only shifted values remain.
   */
  private void timeShift(Map inputs, TimeSeriesArray outputSeries, String parameterId) throws WorkflowPluginException {
	  
	  assert (inputs.size()==2);
	  outputSeries.clear();
	  TimeSeriesArray dataset = null;
	  TimeSeriesArray timeshiftSet = null;
	  String variableId1 ;
	  // With a configured shift variable id, that input (matched ignoring case) gives the shifts
	  // and every other input the data. Without it, the first key in map order gives the data and
	  // the next key the shifts.
	  if(parameterId != null){
 		 for(Iterator i = inputs.keySet().iterator();i.hasNext();){
 			 variableId1 = (String)i.next();
 			 if(parameterId.equalsIgnoreCase(variableId1)){
 				 TimeSeriesArrays timeshiftSets = (TimeSeriesArrays)inputs.get(variableId1);
 				 timeshiftSet = timeshiftSets.get(0);	
 			 } else {
 				 TimeSeriesArrays valueSets = (TimeSeriesArrays)inputs.get(variableId1);
 				 dataset = valueSets.get(0);	
 			 }
 		 }
 		 
 	  } else {
 		 int index=0;
 		 for(Iterator i = inputs.keySet().iterator();i.hasNext();){
 			variableId1 = (String)i.next();
 			if(index==0){
 				TimeSeriesArrays valueSets = (TimeSeriesArrays)inputs.get(variableId1);
 				dataset = valueSets.get(0);
 			} else {
 				TimeSeriesArrays timeshiftSets = (TimeSeriesArrays)inputs.get(variableId1);
 				timeshiftSet = timeshiftSets.get(0);	
 			}
 			index++;
 		 }
 	  }
	  if (dataset == null)
		  throw new WorkflowPluginException(" No value Timeseries found!  Check configuration of Transformation = " + getTransformationRuleId());
	  if (timeshiftSet==null)
		  throw new WorkflowPluginException(" No TimeShift value Timeseries found!  Check configuration of Transformation = " + getTransformationRuleId());
	  // times and values record each written value by its data row. Only outputSeries is written
	  // by this method.
	  long[] times = new long[dataset.size()];
	  float[] values = new float[dataset.size()];	
	  TimeStep timeStep = outputSeries.getTimeStep();
	  FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader)outputSeries.getHeader();
	  long relStartTime =  fewsHeader.getViewPeriod().getStartTime();
	  long relEndTime = fewsHeader.getViewPeriod().getEndTime();
	  for(int i = 0,t=dataset.size();i<t;i++){
		  long thisTime=dataset.getTime(i);
		  float thisValue=dataset.getValue(i);
		  // NaN data values are skipped, and so are data times without an exactly matching shift
		  // time.
		  if(!Float.isNaN(thisValue)){
			  if(!timeshiftSet.containsTime(thisTime)){
				  if(log.isDebugEnabled())
					  log.debug(" No timeshift value to read for timestep "+new Date(thisTime)+" No value written to output");
			  }else{
				  // The shift is read at the shift series' row for that time, so both series must
				  // share the data's timestamps.
				  float shiftInSeconds =timeshiftSet.getValue(timeshiftSet.indexOfTime(thisTime));
				  // The shift is rounded to whole seconds, converted to milliseconds and then
				  // moved to the nearest output step. For example, a value at 12:00 with a shift
				  // of 5000 s lands at 13:23:20 and, on an hourly step, is written at 13:00.
				  long outputTime=thisTime+Math.round(shiftInSeconds)*1000L;
				  // Round the time to the nearest time step
				  outputTime = timeStep.nearestTime(outputTime);
				  // Both ends of the view period are inclusive.
				  if(outputTime >= relStartTime && outputTime <= relEndTime){
					  values[i]=thisValue;
					  times[i]=outputTime;
					  outputSeries.putValue(outputTime, thisValue);
				  } else {
					  if(log.isDebugEnabled()){
						  log.debug(new Date(outputTime)+" is not in RelativeViewPeriod of OutputSeries. Data not stored");
					  }
				  }
			  }
		  }
	  }
  } 
  
  /**
   * Writes, at every time of the reference series, the signed time in seconds to the closest
   * usable time of the other series. Reference times with no match stay missing.
   */
  private void timeDifference(Map<String,TimeSeriesArrays> inputs, TimeSeriesArray arr1, String parameterId) {
	  assert (inputs.size()==2);
	  TimeSeriesArray firstSeries = null;
	  TimeSeriesArray secondSeries = null;
	  // With a reference variable id, the inputs are swapped when the first key in map order is
	  // not that id, matched ignoring case. The values array follows the key order of the same
	  // map.
	  if(parameterId != null){
		  firstSeries = inputs.values().toArray(new TimeSeriesArrays[inputs.size()])[0].get(0);
		  secondSeries = inputs.values().toArray(new TimeSeriesArrays[inputs.size()])[1].get(0);
		  
		  if(!parameterId.equalsIgnoreCase(inputs.keySet().toArray(new String[inputs.size()])[0])){
			  firstSeries = inputs.values().toArray(new TimeSeriesArrays[inputs.size()])[1].get(0);
			  secondSeries = inputs.values().toArray(new TimeSeriesArrays[inputs.size()])[0].get(0);
		  }
	  } else {
		  firstSeries = ((TimeSeriesArrays)inputs.values().toArray()[0]).get(0);  
		  secondSeries = ((TimeSeriesArrays)inputs.values().toArray()[1]).get(0); 
	  }
	  
	  // Missing values are written at every reference time first, so times without a match still
	  // appear in the output.
	  fillOutputArrayWithNaNs(arr1, firstSeries);
	  timeDifferenceCalculation(arr1, firstSeries, secondSeries);
  }
  
  /**
   * For each non-NaN reference value, it scans all non-NaN values of the second series that
   * lookupDirection allows. It keeps the difference with the smallest absolute value, and the
   * first one found wins a tie.
   */
  private TimeSeriesArray timeDifferenceCalculation(TimeSeriesArray seriesToFill, TimeSeriesArray firstSeries, TimeSeriesArray secondSeries){
	  for(int k=0,s=firstSeries.size();k<s;k++){
		  int numberOfValues = 0;
		  long timeValue = firstSeries.getTime(k);
		  if(!Float.isNaN(firstSeries.getValue(k))){
			  long lowestDifferenceValue = 0;
			  boolean mayFillValueInSeries = false;
			  for(int i=0,t=secondSeries.size();i<t;i++){
				  long tempTimeValue = secondSeries.getTime(i);
				  if(!Float.isNaN(secondSeries.getValue(i))){
					  // "forward" drops second-series times before the reference time, "backward"
					  // drops those after it, and any other direction keeps all of them.
					  if(!((timeValue > tempTimeValue) && lookupDirection.equalsIgnoreCase("forward")) && !((timeValue < tempTimeValue) && lookupDirection.equalsIgnoreCase("backward"))){
						  mayFillValueInSeries = true;
						  long difference = timeValue-tempTimeValue;

						  // The first allowed candidate always initialises the best difference, so
						  // a difference of 0 is a valid result.
						  if(numberOfValues == 0){
							  lowestDifferenceValue = difference;
						  }else if(numberOfValues > 0){
							  // The difference is reference time minus second-series time. For
							  // example, a reference at 12:00 with candidates at 11:30 and 12:45
							  // gives +1800 s with "both", and −2700 s with "forward".
							  if(Math.abs(difference) < Math.abs(lowestDifferenceValue))
								  lowestDifferenceValue=difference;
						  }
						  numberOfValues ++;
					}
				}
			}
			// A reference time with no allowed candidate keeps the missing value written earlier.
			if(mayFillValueInSeries){
				seriesToFill.putValue(timeValue,lowestDifferenceValue/1000f);
			}
		}
		}
		return seriesToFill;  
  }

	/**
	 * Puts a missing value into the output at each reference time, adding those times when they
	 * are not there yet.
	 */
	private TimeSeriesArray fillOutputArrayWithNaNs(TimeSeriesArray outputSeries, TimeSeriesArray referenceTimeSeries) {
		for(int i=0,t=referenceTimeSeries.size();i<t;i++){
			outputSeries.putMissingValue(referenceTimeSeries.getTime(i));
		  }
		return outputSeries;
	}
	
    /**
     * Must be called before transform for rules that depend on time zero, otherwise they use time
     * 0.
     */
    public void setTime0(long timeZero) {
    	this.time0 = timeZero;
    }

    /**
     * Builds the elevation lapse object from its coefficients. Without configuration, only a
     * "lapserate" of 0.6 is set. With configuration, the configured rate is set and the reference
     * elevation is stored as "z_in" or "z_out", depending on which side it applies to.
     */
    public static ElevationLapse createFromCastor(ElevationLapseCoefficientsComplexType linkedCoefficients) {
    	Map<String,Double> coefficients = new HashMap<String,Double>();

		if (linkedCoefficients == null) {
			coefficients.put("lapserate", 0.6);
		} else {
			coefficients.put("lapserate", (double)linkedCoefficients.getTemperatureLapseRate());
			// The reference elevation is stored under only one key, for the input or the output
			// side. Any other setting stores no elevation.
			if(linkedCoefficients.getUseReferenceElevation().equals(ElevationLapseCoefficientsComplexTypeUseReferenceElevationType.INPUT)) {
				coefficients.put("z_in", (double) linkedCoefficients.getReferenceElevation());
			} else if(linkedCoefficients.getUseReferenceElevation().equals(ElevationLapseCoefficientsComplexTypeUseReferenceElevationType.OUTPUT)) {
				coefficients.put("z_out", (double) linkedCoefficients.getReferenceElevation());
			}
		}

    	return new ElevationLapse(new ElevationLapseEquation(coefficients));
    }

}
