package nl.ixvodex.fews.system.plugin.transformation;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.CoefficientComplexType;
import nl.ixvodex.fews.castor.RuleBasedCoefficientPerFunctionComplexType;
import nl.ixvodex.fews.castor.RuleBasedTransformationComplexType;
import nl.ixvodex.fews.castor.SegmentComplexType;
import nl.ixvodex.fews.castor.SegmentsComplexType;
import nl.ixvodex.fews.castor.SoilMoistureCoefficientsComplexType;
import nl.ixvodex.fews.castor.types.CoefficientTypeEnumStringType;
import nl.ixvodex.fews.castor.types.PredefinedVariableEnumStringType;
import nl.ixvodex.fews.castor.types.RuleEnumStringType;
import nl.ixvodex.fews.system.data.config.region.Locations;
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
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.util.TimeSpan;
import nl.ixvodex.fews.util.converter.ElevationLapse;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeUnit;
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

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Transformator whose behaviour is chosen by one rule string; all fields hold settings read from
 * the configuration and are final, except time0, which changes through setTime0 after
 * construction.
 */
public class RuleBasedTransformator extends Transformator {

    private static final Logger log = Logger.getLogger(RuleBasedTransformator.class);

    private static String emptyString = "";

    /**
     * Rule names come from the Castor enum strings, the same strings createFromCastor stores on
     * each segment as its function type, so comparisons against functionType match these
     * constants.
     */
    private static final String MAXVALUE = RuleEnumStringType.SELECTMAXVALUE.toString();
    private static final String MINVALUE = RuleEnumStringType.SELECTMINVALUE.toString();
    private static final String PEAKVALUES = RuleEnumStringType.SELECTPEAKVALUES.toString();
    private static final String LOWVALUES = RuleEnumStringType.SELECTLOWVALUES.toString();
    private static final String SNAPTONEARESTTIME = "snaptonearesttime";
    private static final String EQUIDISTANTTONONEQUIDISTANT = RuleEnumStringType.EQUITONONEQUIDISTANT.toString();
    private static final String EQUIDISTANTTONONEQUIDISTANTFORINSTANTANEOUSSERIES = RuleEnumStringType.EQUITONONEQUIDISTANTFORINSTANTANEOUSSERIES.toString();
    private static final String EQUIDISTANTTONONEQUIDISTANTFORACCUMULATIVESERIES = RuleEnumStringType.EQUITONONEQUIDISTANTFORACCUMULATIVESERIES.toString();
    private static final String TYPICALPROFILETOTIMESERIES = RuleEnumStringType.TYPICALPROFILETOTIMESERIES.toString();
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
     * Coefficient keys; createFromCastor stores a segment coefficient under its coefficient type
     * string when one is configured, so these enum strings are what getPeakValues, getLowValues
     * and zerodegreeAltitudeLevel look up.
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
     * Fixed input variable ids under which soilMoisture and opticalDepth read their input series;
     * those methods fetch these keys directly without checking that they are present.
     */
    private static final String SURFACETEMPHORIZONTAL = PredefinedVariableEnumStringType.SURFACETEMPHORIZONTAL.toString();
    private static final String SURFACETEMPVERTICAL = PredefinedVariableEnumStringType.SURFACETEMPVERTICAL.toString();
    private static final String SOILTEMPERATURE = PredefinedVariableEnumStringType.SOILTEMPERATURE.toString();
    private static final String SOILMOISTURE = PredefinedVariableEnumStringType.SOILMOISTURE.toString();

    /**
     * Hierarchy method name; only "toggle" is told apart, and any other value or null makes the
     * data hierarchy merge series point by point.
     */
    private final String hierarchyMethod;
    /**
     * Input variable id of the series holding shift amounts for the time-shift rule; null makes
     * timeShift treat the first input key as the value series and the other as the shift series.
     */
    private final String timeShiftValues;
    /**
     * Limit on the largest gap a series may have to be chosen in toggle mode; only set when the
     * hierarchy method is toggle and a max gap length is configured.
     */
    private final TimeSpan maxGapLength;
    /**
     * Input variable id of the reference series for the time-difference rule; null makes the first
     * input key in map order the reference.
     */
    private final String timeDifferenceReference;
    /**
     * Search direction for the time-difference rule, "both" unless configured; "forward" ignores
     * lookup times before the reference time and "backward" ignores those after it.
     */
    private final String lookupDirection;
    /**
     * Output variable id from the top-level configuration; when set, the per-segment transform
     * writes only to this variable and skips segments that do not list it among their outputs.
     */
    private final String defaultOutputVariable;
    /**
     * Holds the data-hierarchy index output variable id; when it is among a segment's outputs, the
     * merge writes at each filled time the one-based position of the input variable that supplied
     * the value.
     */
    private final String debugOutputVariable;
    /**
     * Rule that drives all dispatching, fixed at construction as the first non-null segment
     * function type.
     */
    private final String functionType;
    /**
     * Rule-specific settings built by createFromCastor: a SoilMoisture.Coefficients, the parsed
     * elevation-lapse configuration or a SampleHistoric, otherwise null; handed to transform as
     * its extra argument.
     */
    private final Object object;
    /**
     * Forecast time zero in milliseconds; read by the around-time-zero filtering of peaks and lows
     * and by sampleHistorical, and 0 until setTime0 is called.
     */
    private long time0;

    /**
     * Translates the Castor configuration into segments and rule settings. Segments come from the
     * configured segment list if there is one, else from a single sample-forecast segment for that
     * rule, else from one default segment built from the top-level expression and output variable.
     * Throws IllegalArgumentException for a null config, an invalid sample window, or a missing
     * output variable in the default-segment case.
     */
    public static RuleBasedTransformator createFromCastor(String transformationRuleId, RuleBasedTransformationComplexType config,
                                                          RegionConfig regionConfig) throws IllegalArgumentException {
        if (config == null)
            throw new IllegalArgumentException("No valid Configuration");

        TransformationSegments segments = new TransformationSegments();
        // The rule string is passed to every segment added below, so each segment's function type
        // equals the configured rule.
        String rule = config.getRule().toString();
        if (log.isDebugEnabled())
            log.debug("Rule " + transformationRuleId);

        // The sample window is only used by the sample-forecast rule; a Castor validation failure
        // is rethrown as IllegalArgumentException with the original exception as cause.
        RelativePeriod sampleWindow = null;
        if (config.getSampleWindow() != null) {
            try {
                sampleWindow = CastorUtils.createRelativePeriodFromCastor(config.getSampleWindow());
            } catch (ValidationException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }

        String defaultOutputVariable = null;
        if (config.getOutputVariableId() != null)
            defaultOutputVariable = config.getOutputVariableId();
        // This id becomes debugOutputVariable for every rule, but it is only added to a segment's
        // outputs in the default-segment case.
        String dataHierarchyIndexOutputVariableId = config.getDataHierarchyIndexOutputVariableId();

        // The default expression is the string "0" when no user-defined function is configured;
        // every segment falls back to it, and "0" also suppresses the expression debug log below.
        String defaultUserDefinedFunction = String.valueOf(0);
        if (config.getUserDefinedFunction() != null)
            defaultUserDefinedFunction = config.getUserDefinedFunction();

        //  constant is not mandatory
        Float defaultConstant = null;
        // The constant stays null when absent and is passed to every segment; the data hierarchy
        // later uses the segment constant as a last backup value unless it is NaN.
        if (config.hasConstant())
            defaultConstant = config.getConstant();

        String hierarchyMethod = null;
        TimeSpan maxGapLength = null;
        // The max gap length is only read for the toggle method, so one configured for merge mode
        // is ignored; toggle without it fails later in transform with a WorkflowPluginException.
        if (config.getHierarchyMethod() != null) {
            hierarchyMethod = config.getHierarchyMethod().toString();
            if ("toggle".equals(hierarchyMethod) && config.getMaxGapLength() != null)
                maxGapLength = new TimeSpan(config.getMaxGapLength());
        }

        String expresion = defaultUserDefinedFunction;
        Object extraCoefficients = null;
        // Extra coefficients are built for at most one rule: soil moisture or optical depth get a
        // SoilMoisture.Coefficients with only the configured fields set, elevation lapse and
        // historical sampling get their own parsed objects, and every other rule leaves it null.
        if (config.getCoefficients() != null) {
            RuleBasedCoefficientPerFunctionComplexType coefficientPerFunctionComplexType = config.getCoefficients();

            if (rule.equalsIgnoreCase(SOILMOISTURE) || rule.equalsIgnoreCase(OPTICALDEPTFUNCTION)) {
                SoilMoisture.Coefficients coefficients = new SoilMoisture.Coefficients();
                if (coefficientPerFunctionComplexType.getSoilMoisture() != null) {
                    SoilMoistureCoefficientsComplexType soilMoistureCoeffsComplexType = coefficientPerFunctionComplexType.getSoilMoisture();
                    if (soilMoistureCoeffsComplexType.hasAtmosphericOpacity())
                        coefficients.setAtmosphericOpacity(soilMoistureCoeffsComplexType.getAtmosphericOpacity());
                    if (soilMoistureCoeffsComplexType.hasFrequency())
                        coefficients.setFrequency(soilMoistureCoeffsComplexType.getFrequency());
                    if (soilMoistureCoeffsComplexType.hasIncidenceAngle())
                        coefficients.setIncidenceAngle(soilMoistureCoeffsComplexType.getIncidenceAngle());
                    if (soilMoistureCoeffsComplexType.hasPolarizationFraction())
                        coefficients.setPolarizationFraction(soilMoistureCoeffsComplexType.getPolarizationFraction());
                    if (soilMoistureCoeffsComplexType.hasRoughness())
                        coefficients.setRoughness(soilMoistureCoeffsComplexType.getRoughness());
                    if (soilMoistureCoeffsComplexType.hasScatteringAlbedo())
                        coefficients.setScatteringAlbedo(soilMoistureCoeffsComplexType.getScatteringAlbedo());
                    if (soilMoistureCoeffsComplexType.hasSoilMoisture())
                        coefficients.setSoilMoisture(soilMoistureCoeffsComplexType.getSoilMoisture());
                    if (soilMoistureCoeffsComplexType.hasSoilPorosity())
                        coefficients.setSoilPorosity(soilMoistureCoeffsComplexType.getSoilPorosity());
                }
                extraCoefficients = coefficients;
            }
            else if (rule.equals(ELEVATIONLAPSE))
                extraCoefficients = CastorUtils.createFromCastor(coefficientPerFunctionComplexType.getElevationLapse());
            else if (rule.equals(SAMPLEHISTORICAL))
                extraCoefficients = SampleHistoric.createFromCastor(coefficientPerFunctionComplexType.getSampleHistoric());
        }

        // Time-shift and time-difference settings are read only for their own rule, so for every
        // other rule they stay null, or "both" for the lookup direction.
        String timeShiftValues = null;
        if (rule.equalsIgnoreCase(TIMESHIFT) && config.getTimeShiftValues() != null)
            timeShiftValues = config.getTimeShiftValues();

        String timeDifferenceReference = null;
        String lookupDirection = "both";
        if (TIMEDIFFERENCE.equalsIgnoreCase(rule)) {
            if (config.getTimeDifferenceReference() != null)
                timeDifferenceReference = config.getTimeDifferenceReference();
            if (config.getLookupDirection() != null)
                lookupDirection = config.getLookupDirection().toString();

        }

        // Each configured segment becomes one TransformationSegment with its own limits,
        // coefficients, expression, flag, output variable and locations.
        if (config.getSegments() != null) {
            SegmentsComplexType segmentsComplexType = config.getSegments();

            if (segmentsComplexType.getLimitVariableId() != null)
                segments.setLimitVariable(segmentsComplexType.getLimitVariableId());

            for (Enumeration iSegment = segmentsComplexType.enumerateSegment(); iSegment.hasMoreElements(); ) {
                SegmentComplexType segmentComplexType = (SegmentComplexType) iSegment.nextElement();
                // Coefficients stay null for a segment that has none, and the flag is the string
                // "-1" when the segment does not set one.
                HashMap coefficients = null;
                String flag = String.valueOf(-1);

                if (segmentComplexType.getFlag() != null)
                    flag = segmentComplexType.getFlag().toString();

                if (segmentComplexType.getCoefficientCount() > 0) {
                    coefficients = new HashMap();
                    CoefficientComplexType[] coefficientComplexType = segmentComplexType.getCoefficient();
                    // A coefficient type, when present, replaces the coefficient id as the map
                    // key, so two coefficients that end up with the same key keep only the later
                    // value.
                    for (int j = 0; j < coefficientComplexType.length; j++) {
                        float value = coefficientComplexType[j].getValue();
                        String coefficientId = coefficientComplexType[j].getCoefficientId();
                        if (coefficientComplexType[j].getCoefficientType() != null)
                            coefficientId = coefficientComplexType[j].getCoefficientType().toString();
                        coefficients.put(coefficientId, new Float(value));
                    }
                }
                // The expression is reset to the default for each segment so one segment's
                // user-defined function does not carry over to the next.
                expresion = defaultUserDefinedFunction;
                if (segmentComplexType.getUserDefinedFunction() != null)
                    expresion = segmentComplexType.getUserDefinedFunction();
                if (!"0".equals(expresion)) {
                    if (log.isDebugEnabled())
                        log.debug("Expression used " + expresion);
                }

                Float lowerLimits = TransformationUtils.getLowerLimts(segmentComplexType);
                Float upperLimits = TransformationUtils.getUpperLimits(segmentComplexType);
                String outputVariableId = TransformationUtils.getOutputVariableId(segmentComplexType, defaultOutputVariable);
                // Limits without a limit variable only produce a warning; the segment is still
                // added with its limits.
                if ((lowerLimits != null || upperLimits != null) && segmentsComplexType.getLimitVariableId() == null) {
                    log.warn("No limitVariable provided for Tranformation Rule - " + rule +
                            ". For proper working of segments using upper/lower limits you should provide limitvariable");

                }
                Locations locationList = TransformationUtils.getLocations(segmentComplexType, regionConfig);

                // ParseFunctionExpression runs right after add so that the segment's function is
                // ready before any transform call feeds variables into it.
                TransformationSegment segment = segments.add(expresion, rule, lowerLimits, upperLimits, coefficients,
                        defaultConstant, outputVariableId, null, flag, null, null, locationList);
                segment.ParseFunctionExpression();
            }
        } else if (rule.equals(SAMPLEFORECASTVALUES)) {
            // Without configured segments, the sample-forecast rule gets one segment carrying the
            // input variable and the sample window, which sampleForecastValues reads back through
            // getObject.
            TransformationSegment segment = segments.add(rule, defaultOutputVariable, config.getInputVariableId(), sampleWindow);
            segment.ParseFunctionExpression();
        } else {    // No segments defined
            if (expresion == null && rule == null)
                throw new IllegalArgumentException("No User Defined Function or Function Type definition");
            // For the default segment an output variable is mandatory; the data-hierarchy index
            // variable, if configured, is added as a second output so the merge can record source
            // positions there.
            if (defaultOutputVariable == null)
                throw new IllegalArgumentException("No OutputVariable Id");
            TransformationSegment segment = segments.add(expresion, rule, null, null, null, defaultConstant, defaultOutputVariable);
            segment.ParseFunctionExpression();
            if (dataHierarchyIndexOutputVariableId != null)
                segment.addOutputVariable(dataHierarchyIndexOutputVariableId);
        }

        // creates the Transformator using segments
        return new RuleBasedTransformator(transformationRuleId, segments, hierarchyMethod, extraCoefficients, timeShiftValues,
                maxGapLength, timeDifferenceReference, lookupDirection, defaultOutputVariable, dataHierarchyIndexOutputVariableId);
    }

    /**
     * Stores the settings and derives functionType; getFunctionType runs while that field is still
     * null, so it scans the segments instead of returning a cached value.
     */
    public RuleBasedTransformator(String transformationRuleId, TransformationSegments segments,
                                  String hierarchyMethod, Object object, String timeShiftValues, TimeSpan maxGapLength,
                                  String timeDifferenceReference, String lookupDirection,
                                  String defaultOutputVariable, String debugOutputVariable) {
        super(transformationRuleId, "Rule Based", segments);
        this.hierarchyMethod = hierarchyMethod;
        this.timeShiftValues = timeShiftValues;
        this.maxGapLength = maxGapLength;
        this.object = object;
        this.timeDifferenceReference = timeDifferenceReference;
        this.lookupDirection = lookupDirection;
        this.defaultOutputVariable = defaultOutputVariable;
        this.debugOutputVariable = debugOutputVariable;
        this.functionType = getFunctionType();
    }

    public void transform(Map seriesIn, ArrayList parametersIn, ArrayList locationsIn, Map seriesOut, ArrayList parametersOut, ArrayList locationsOut) throws WorkflowPluginException {
        // Passes the rule-specific object built by createFromCastor as the extra argument.
        transform(seriesIn, parametersIn, locationsIn, seriesOut, parametersOut, locationsOut, object);
    }

    /**
     * Dispatches on the rule. Zero-degree altitude, soil moisture, optical depth, sample forecast,
     * typical profile, elevation lapse and historical sampling run directly on the whole maps and
     * return early; every other rule goes through the per-segment transform or, in one case below,
     * the superclass.
     */
    public void transform(Map seriesIn, ArrayList parametersIn, ArrayList locationsIn, Map seriesOut, ArrayList parametersOut, ArrayList locationsOut, Object o) throws WorkflowPluginException {

        if (functionType.equalsIgnoreCase(ZERODEGREEALTITUDELEVEL)) {
            zerodegreeAltitudeLevel(seriesIn, seriesOut);
            return;
        } else if (functionType.equalsIgnoreCase(SOILMOISTUREFUNCTION)) {
            soilMoisture(seriesIn, seriesOut, o);
            return;
        } else if (functionType.equalsIgnoreCase(OPTICALDEPTFUNCTION)) {
            opticalDepth(seriesIn, seriesOut, o);
            return;
        } else if (functionType.equals(SAMPLEFORECASTVALUES)) {
            sampleForecastValues(seriesIn, seriesOut);
            return;
        } else if (functionType.equals(TYPICALPROFILETOTIMESERIES)) {
            typicalProfiletoTimeSeries(seriesIn, seriesOut);
            return;
        } else if (functionType.equals(ELEVATIONLAPSE)) {

            // For elevation lapse each segment pairs the first input key in the map's iteration
            // order with its first checked output variable; errors from the output check are
            // rethrown as WorkflowPluginException.
            TransformationSegments segments = getSegments();
            int ilength = segments.size();

            for (int i = 0; i < ilength; i++) {
                TransformationSegment segment = segments.get(i);
                ArrayList inputVariables = new ArrayList();
                ArrayList outputVariables;
                try {
                    // Input variables are all keys of the input map, not the segment's own input
                    // list, so only the first key in iteration order is transformed.
                    outputVariables = segment.getOutputVariablesAfterCheck(seriesOut);
                    inputVariables.addAll(seriesIn.keySet());
                } catch (Exception e) {
                    throw new WorkflowPluginException(e.getMessage(), e);
                }
                if (outputVariables.size() == 0)
                    throw new WorkflowPluginException("No output variables for RulebasedTransformation: " + super.getTransformationRuleId());
                if (inputVariables.size() == 0)
                    throw new WorkflowPluginException("No input variables for RulebasedTransformation: " + super.getTransformationRuleId());

                TimeSeriesArrays outputArrays = (TimeSeriesArrays) seriesOut.get(outputVariables.get(0));
                TimeSeriesArrays inputArrays = (TimeSeriesArrays) seriesIn.get(inputVariables.get(0));
                elevationLapse(inputArrays, outputArrays, o);
            }
            return;
        } else if (functionType.equals(SAMPLEHISTORICAL)) {

            // Historical sampling follows the same pattern, pairing the first input key with the
            // first output variable; sampleHistorical then replaces that output's arrays.
            TransformationSegments segments = getSegments();
            int ilength = segments.size();

            for (int i = 0; i < ilength; i++) {
                TransformationSegment segment = segments.get(i);
                ArrayList inputVariables = new ArrayList();
                ArrayList outputVariables;
                try {
                    outputVariables = segment.getOutputVariablesAfterCheck(seriesOut);
                    inputVariables.addAll(seriesIn.keySet());
                } catch (Exception e) {
                    throw new WorkflowPluginException(e.getMessage(), e);
                }
                if (outputVariables.size() == 0)
                    throw new WorkflowPluginException("No output variables for RulebasedTransformation: " + super.getTransformationRuleId());
                if (inputVariables.size() == 0)
                    throw new WorkflowPluginException("No input variables for RulebasedTransformation: " + super.getTransformationRuleId());

                TimeSeriesArrays outputArrays = (TimeSeriesArrays) seriesOut.get(outputVariables.get(0));
                TimeSeriesArrays inputArrays = (TimeSeriesArrays) seriesIn.get(inputVariables.get(0));
                sampleHistorical(inputArrays, outputArrays, o);
            }
            return;
        } else if (getSegments().isLocationFilterAvailable())
            transform(seriesIn, parametersIn, seriesOut);
        else {
            // Example: one output variable with three output locations goes to the superclass; a
            // single output location, or several output variables, use the per-segment path.
            int maxLocationsOut = TransformationUtils.getMaxLocations(locationsOut);

            // Use the superclass only when series out has more than one location
            if (seriesOut.size() == 1 && maxLocationsOut > 1)
                super.transform(seriesIn, parametersIn, locationsIn, seriesOut, parametersOut, locationsOut);
            else
                transform(seriesIn, parametersIn, seriesOut);
        }
    }

    /**
     * Builds one ensemble member per historical sample: for each input array it cuts periods
     * matching the output period relative to time0 out of the input, starting in the configured
     * start year, and stores each cut under a new member with the output array's times. The built
     * arrays replace everything in seriesOut.
     */
    private void sampleHistorical(TimeSeriesArrays seriesIn, TimeSeriesArrays seriesOut, Object o) throws WorkflowPluginException {
        Calendar calendar = GregorianCalendar.getInstance();

        if (o instanceof SampleHistoric) {
            SampleHistoric sampleHistoric = (SampleHistoric) o;
            TimeSeriesArrays newSeriesOut = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);
            // filterForLocation is only consulted when there are several input arrays; with a
            // single input array the first output array is used whatever its location.
            HashMap filteredOutputArrays = filterForLocation(seriesOut);

            for (int j = 0; j < seriesIn.size(); j++) {

                // find location of input & out timeseries arrays
                TimeSeriesArray inputArray = seriesIn.get(j);
                TimeSeriesArray outputArray;

                if (seriesIn.size() == 1)
                    outputArray = seriesOut.get(0);
                else
                    outputArray = (TimeSeriesArray) filteredOutputArrays.get(inputArray.getHeader().getLocationId());

                // An input array without a matching output location is logged and skipped,
                // producing no members.
                if (outputArray == null)
                    log.warn(String.format("SampleHistorical: Can not find output timeseries array for location %s !", inputArray.getHeader().getLocationId()));
                else {
                    // get the time series arrays headers of input & output series
                    if (!(outputArray.getHeader() instanceof FewsTimeSeriesHeader))
                        throw new WorkflowPluginException("Unsupported header type for SampleHistoric transformation " +
                                super.getTransformationRuleId() + " ! Expected FewsTrimeSeriesHeader, found " + outputArray.getHeader().getClass());
                    FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) outputArray.getHeader();

                    // make an instance of DaysOfYearTimeStep to find the nearest time
                    calendar.setTimeInMillis(time0);
                    int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                    int monthOfYear = calendar.get(Calendar.MONTH) + 1; // 1-12

                    // Adjust the timestep for 29th Feb
                    DaysOfYearTimeStep daysOfYearTimeStep;
                    // A reference day of 29 February is moved to the 28th, since that day and
                    // month do not occur in non-leap years.
                    if (dayOfMonth == 29 && monthOfYear == 2)
                        daysOfYearTimeStep = new DaysOfYearTimeStep(new int[]{monthOfYear}, new int[]{dayOfMonth - 1}, calendar.getTimeZone());
                    else
                        daysOfYearTimeStep = new DaysOfYearTimeStep(new int[]{monthOfYear}, new int[]{dayOfMonth}, calendar.getTimeZone());

                    // transform the perioed wrt t0;
                    Period outputPeriod = outputArray.getPeriod();
                    // Example: an output period from one day before time0 to ten days after it
                    // becomes the relative period of minus one to plus ten days, which getPeriod
                    // later applies around each sample time.
                    RelativePeriod outputRelativePeriod = outputPeriod.toRelativePeriod(calendar.getTimeInMillis());

                    // get the nearest start time in the input series
                    calendar.setTimeInMillis(inputArray.getStartTime());
                    calendar.set(Calendar.YEAR, sampleHistoric.getStartYear());
                    long inputPeriodStartTime = daysOfYearTimeStep.nearestTime(calendar.getTimeInMillis());

                    // check the ensemble id. It should be defined and not the main ensemble
                    String ensembleId = header.getEnsembleId();
                    // Samples are stored as separate members of the output header's ensemble, so
                    // that ensemble must be defined and must not be the main ensemble.
                    if (ensembleId == null || ensembleId.equals(Ensemble.ONLY_MAIN.getEnsembleId()))
                        throw new WorkflowPluginException("No ensemble id defined for SampleHistoric transformation " +
                                super.getTransformationRuleId());

                    // generate the end time for the input series
                    // create the instance of period from input time & end time.
                    int ensembleMemberIndex = 0;
                    // The end lies ensemble-member-count minus one steps of the day-of-year time
                    // step after the start, so createTimesArray yields one sample time per
                    // requested member; a count of 3 gives the start plus two further steps.
                    long inputPeriodEndTime = daysOfYearTimeStep.nextTime(inputPeriodStartTime, sampleHistoric.getEnsembleMembersCount() - 1);
                    long[] sampleTimes = daysOfYearTimeStep.createTimesArray(new Period(inputPeriodStartTime, inputPeriodEndTime));

                    for (long sampleTime : sampleTimes) {
                        // cut off the sample out of input timeseries array
                        Period samplePeriod = outputRelativePeriod.getPeriod(sampleTime);
                        TimeSeriesArray sampleArray = inputArray.subArray(samplePeriod);

                        // create a new header from the header obtained from the output array
                        FewsTimeSeriesHeader newheader = header.createCopyNewEnsembleMember(new EnsembleMember(ensembleId, ensembleMemberIndex++));
                        TimeSeriesArray newArray = new TimeSeriesArray(newheader, newheader.getTimeStep(), sampleArray.size());

                        // insert the values from sampleArray to newArray with time from output array
                        for (int index = 0; index < sampleArray.size(); index++) {
                            long time = outputArray.getTime(index);
                            if (sampleArray.isCoverage())
                                newArray.putValue(time, sampleArray.getCoverage(index));
                            else
                                newArray.putValue(time, sampleArray.getValue(index));
                        }
                        newSeriesOut.add(newArray);
                    }
                }
            }
            // seriesOut is emptied only after all samples are built, because its arrays are read
            // while building them.
            seriesOut.clear();
            seriesOut.addAll(newSeriesOut);
        } else
            throw new WorkflowPluginException("No SampleHistoric configuration defined for RulebasedTransformation: " + super.getTransformationRuleId());
    }

    /**
     * Maps each location id to the first array with that location in array order; later arrays for
     * the same location are ignored.
     */
    private HashMap filterForLocation(TimeSeriesArrays arrays) {
        HashMap<String, TimeSeriesArray> map = new HashMap<String, TimeSeriesArray>();

        for (int i = 0; i < arrays.size(); i++) {
            TimeSeriesArray seriesArray = arrays.get(i);
            TimeSeriesHeader header = seriesArray.getHeader();
            if (map.get(header.getLocationId()) == null)
                map.put(header.getLocationId(), seriesArray);
        }
        return map;
    }

    /**
     * Runs the rules that need per-segment inputs and outputs: each segment sees only the series
     * of its own locations, and its limit series is looked up in that filtered input.
     */
    protected void transform(Map allSeriesIn, ArrayList parametersIn, Map allSeriesOut) throws WorkflowPluginException {
        TransformationSegments segments = getSegments();
        int ilength = segments.size();

        for (int i = 0; i < ilength; i++) {
            TransformationSegment segment = segments.get(i);
            Map<String, TimeSeriesArrays> seriesIn = segment.filterSeriesForLocations(allSeriesIn);
            Map<String, TimeSeriesArrays> seriesOut = segment.filterSeriesForLocations(allSeriesOut);

            TimeSeriesArray outputTimeSeries = null;
            TimeSeriesArray limitTimeSeriesFloatArray = segments.getLimitTimeSeries(seriesIn);

            // Harmonic, data-to-timeseries and shift-data rules write to every output variable of
            // the segment, so they skip the output-variable selection below.
            if (functionType.equalsIgnoreCase(HARMONICTOTIMESERIES))
                harmonictoTimeSeries(seriesIn, seriesOut);
            else if (functionType.equalsIgnoreCase(DATATOTIMESERIES))
                datatoTimeSeries(seriesIn, seriesOut);
            else if (functionType.equalsIgnoreCase(SHIFTDATA)) {
                // The segment constant is the shift in array positions; the int cast truncates
                // toward zero, so 2.7 shifts by 2.
                int constant = 0;
                if (segment.getConstant() != Float.NaN)
                    constant = (int) segment.getConstant();
                shiftData(seriesIn, seriesOut, constant);
            } else {
                // The output variable defaults to the first checked output variable; a configured
                // default output variable overrides it, and a segment without that variable is
                // logged and skipped.
                List<String> outputVariables = segment.getOutputVariablesAfterCheck(seriesOut);
                String outputVariableId = outputVariables.get(0);
                if (defaultOutputVariable != null) {
                    if (!outputVariables.contains(defaultOutputVariable)) {
                        log.error("Default Output Variable has not been configured: " + defaultOutputVariable + " for " + functionType);
                        continue;
                    } else
                        outputVariableId = defaultOutputVariable;
                }
                // Only the first array of the chosen output variable is written; further arrays
                // only trigger the warning.
                TimeSeriesArrays timeSeriesArrays = seriesOut.get(outputVariableId);
                if (timeSeriesArrays != null)
                    outputTimeSeries = timeSeriesArrays.get(0);
                if (timeSeriesArrays != null && timeSeriesArrays.size() > 1)
                    log.warn("Only one Location allowed for Output Variable " + outputVariableId + " using the series for Location " + ((FewsTimeSeriesHeader) outputTimeSeries.getHeader()).getLocation());

                // For data hierarchy, parametersIn is passed as the list of input variable ids in
                // priority order, so earlier entries win where several inputs have values.
                if (functionType.equalsIgnoreCase(DATAHIERARCHY)) {
                    TimeSeriesArray debugOutputTimeSeries = null;
                    // The debug array is only taken when the debug variable is among the segment's
                    // outputs; otherwise the hierarchy runs without recording source positions.
                    if (debugOutputVariable == null || outputVariables.contains(debugOutputVariable)) {
                        if (debugOutputVariable != null) {
                            TimeSeriesArrays debugTimeSeriesArrays = seriesOut.get(debugOutputVariable);
                            debugOutputTimeSeries = debugTimeSeriesArrays.get(0);
                        }
                    } else if (log.isDebugEnabled()) {
                        log.debug("Debug Output Variable has not been configured: " +
                                debugOutputVariable + " for " + functionType);
                    }
                    // Example: outputs [result, index] with the debug array found give no warning;
                    // the same two without a debug array, or any three outputs, give the warning.
                    if (outputVariables.size() > 2 || (outputVariables.size() == 2 && debugOutputTimeSeries == null))
                        log.warn("Only one Output Variable allowed; using " + defaultOutputVariable + " for " + functionType);

                    String msg;
                    if (parametersIn == null)
                        throw new WorkflowPluginException("For Transformation Rule " + functionType + " parameters list should be supplied");
                    else if ("toggle".equals(hierarchyMethod)) {
                        if (maxGapLength == null)
                            throw new WorkflowPluginException("Max Gap Length should be given for Transformation Rule " + functionType);
                        msg = dataHierarchy(seriesIn, parametersIn, outputTimeSeries, debugOutputTimeSeries, false, maxGapLength, segment.getConstant());
                        if (log.isDebugEnabled())
                            log.debug("Datahierarchy method: Toggle between series");
                    } else {
                        msg = dataHierarchy(seriesIn, parametersIn, outputTimeSeries, debugOutputTimeSeries, true, null, segment.getConstant());
                        if (log.isDebugEnabled())
                            log.debug("Datahierarchy method: Merge series");
                    }

                    // The output header is cast to FewsTimeSeriesHeader only for the debug
                    // summary.
                    FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) outputTimeSeries.getHeader();
                    if (log.isDebugEnabled())
                        log.debug("Series merged for " + header.getParameter() + " at "
                                + header.getLocation() + " : " + msg);
                } else {
                    if (outputVariables.size() > 1)
                        log.warn("Only one Output Variable allowed; using " + outputVariables.get(0) + " for " + functionType);

                    // startsWith lets rule variants sharing a prefix, such as the non-equidistant
                    // to equidistant variants, reach one helper that tells them apart.
                    if (functionType.startsWith(TIMESHIFT))
                        timeShift(seriesIn, outputTimeSeries, timeShiftValues);
                    else if (functionType.startsWith(TIMEDIFFERENCE))
                        timeDifference(seriesIn, outputTimeSeries, timeDifferenceReference);
                    else if (functionType.startsWith(NONEQUITOEQUIDISTANT))
                        nonEquiDistantToEquiDistant(segment, seriesIn, outputTimeSeries);
                    else if (functionType.equalsIgnoreCase(MAXVALUE))
                        getMaxValue(seriesIn, outputTimeSeries);
                    else if (functionType.equalsIgnoreCase(MINVALUE))
                        getMinValue(seriesIn, outputTimeSeries);
                    else if (functionType.equals(CONVERTDATUMGLOBALTOLOCAL) || functionType.equals(CONVERTDATUMLOCALTOGLOBAL))
                        convertDatumFunction(functionType, seriesIn, outputTimeSeries);
                    else if (functionType.startsWith(PEAKVALUES)) {
                        // Without a limit variable the peak and low rules search the first array
                        // of the first input key in the map's iteration order.
                        if (segments.getLimitVariable() == null || segments.getLimitVariable().equalsIgnoreCase(TransformationUtils.emptyString)) {
                            String[] variables = seriesIn.keySet().toArray(new String[seriesIn.keySet().size()]);
                            limitTimeSeriesFloatArray = seriesIn.get(variables[0]).get(0);
                        }
                        getPeakValues(segment, limitTimeSeriesFloatArray, outputTimeSeries);
                    } else if (functionType.startsWith(LOWVALUES)) {
                        if (segments.getLimitVariable() == null || segments.getLimitVariable().equalsIgnoreCase(TransformationUtils.emptyString)) {
                            String[] variables = seriesIn.keySet().toArray(new String[seriesIn.keySet().size()]);
                            limitTimeSeriesFloatArray = seriesIn.get(variables[0]).get(0);
                        }
                        getLowValues(segment, limitTimeSeriesFloatArray, outputTimeSeries);
                    } else {
                        // The remaining rules take their output times from the limit series; the
                        // accumulative variant is refused explicitly with a
                        // WorkflowPluginException.
                        if (segments.getLimitVariable().equals(emptyString))
                            throw new WorkflowPluginException("No Limiting Variable ID entered");
                        else if ((functionType.equalsIgnoreCase(EQUIDISTANTTONONEQUIDISTANT))) {
                            equiDistantToNonEquiDistant(segment, limitTimeSeriesFloatArray, seriesIn, outputTimeSeries);
                        } else if (functionType.equalsIgnoreCase(EQUIDISTANTTONONEQUIDISTANTFORACCUMULATIVESERIES)) {
                            throw new WorkflowPluginException("Transformation Rule " + functionType + " not supported ");
                        } else if (functionType.equalsIgnoreCase(EQUIDISTANTTONONEQUIDISTANTFORINSTANTANEOUSSERIES)) {
                            equiDistantToNonEquiDistant(segment, limitTimeSeriesFloatArray, seriesIn, outputTimeSeries);
                        } else
                            throw new WorkflowPluginException("Transformation Rule " + functionType + " not supported ");
                        // Segment flags are applied only for the equidistant-to-non-equidistant
                        // variants, after the output values are written.
                        TransformationUtils.setFlagsSegment(limitTimeSeriesFloatArray, segment, outputTimeSeries);
                    }
                }
            }
        }
    }

    /**
     * Reads the low-selection settings from the segment coefficients and narrows the lows found by
     * LowValues. A gap length in seconds brings the before, after and total counts with it;
     * otherwise a maximum gap between peaks may set the gap alone. A gap of -1 stands for no gap
     * length, as the debug log says.
     */
    private void getLowValues(TransformationSegment segment, TimeSeriesArray inputTimeSeries, TimeSeriesArray outputTimeSeries) {
        long gapValue = -1;
        int lowsBeforeT0 = 0, lowsAfterT0 = 0, totalNumberOfLows = 0, skipJustBeforeT0 = 0, skipJustAfterT0 = 0;
        if (segment.getCoefficients().containsKey(GAPLENGTHINSEC)) {
            gapValue = segment.getCoefficient(GAPLENGTHINSEC).intValue();
            lowsBeforeT0 = segment.getCoefficient(LOWSBEFORETIMEZERO).intValue();
            lowsAfterT0 = segment.getCoefficient(LOWSAFTERTIMEZERO).intValue();
            totalNumberOfLows = segment.getCoefficient(TOTALNUMBEROFPEAKS).intValue();
        } else if (segment.getCoefficients().containsKey(MAXGAPLENGTHINSEC))
            gapValue = segment.getCoefficient(MAXGAPLENGTHINSEC).intValue();
        if (segment.getCoefficients().containsKey(SKIPJUSTBEFORETIMEZERO))
            skipJustBeforeT0 = segment.getCoefficient(SKIPJUSTBEFORETIMEZERO).intValue();
        if (segment.getCoefficients().containsKey(SKIPJUSTAFTERTIMEZERO))
            skipJustAfterT0 = segment.getCoefficient(SKIPJUSTAFTERTIMEZERO).intValue();
        if (log.isDebugEnabled())
            log.debug("Using Gap length = " + gapValue + "  secs ( if negative - no Gaplength defined ) ");

        LowValues.getLowValues(inputTimeSeries, outputTimeSeries, gapValue);
        // Example: total 0 with 2 before and 1 after limits lows around time0; total 5 keeps at
        // most five lows and ignores the before and after counts; all zero applies no further
        // limiting.
        if (totalNumberOfLows == 0 && (lowsBeforeT0 > 0 || lowsAfterT0 > 0 || skipJustBeforeT0 > 0 || skipJustAfterT0 > 0))
            //Scan entire series to filter out lows before and after T=0
            LowValues.limitTotalValuesToAllowableAroundTimeZero(outputTimeSeries, lowsBeforeT0, lowsAfterT0, skipJustBeforeT0, skipJustAfterT0, time0);
        else if (totalNumberOfLows > 0)
            //Limit the series to the allowed total number of lows
            LowValues.limitTotalValuestoAllowableMaximum(outputTimeSeries, totalNumberOfLows);
    }

    /**
     * Same coefficient handling as getLowValues, applied to peaks, with the same choice between
     * limiting around time0 and limiting the total count.
     */
    private void getPeakValues(TransformationSegment segment, TimeSeriesArray timeSeries, TimeSeriesArray outputTimeSeries) {

        long gapValue = -1;
        int peaksBeforeT0 = 0, peaksAfterT0 = 0, totalNumberOfPeaks = 0, skipJustBeforeT0 = 0, skipJustAfterT0 = 0;

        if (segment.getCoefficients().containsKey(GAPLENGTHINSEC)) {
            gapValue = segment.getCoefficient(GAPLENGTHINSEC).intValue();
            peaksBeforeT0 = segment.getCoefficient(PEAKSBEFORETIMEZERO).intValue();
            peaksAfterT0 = segment.getCoefficient(PEAKSAFTERTIMEZERO).intValue();
            totalNumberOfPeaks = segment.getCoefficient(TOTALNUMBEROFPEAKS).intValue();
        } else if (segment.getCoefficients().containsKey(MAXGAPLENGTHINSEC))
            gapValue = segment.getCoefficient(MAXGAPLENGTHINSEC).intValue();
        if (segment.getCoefficients().containsKey(SKIPJUSTBEFORETIMEZERO))
            skipJustBeforeT0 = segment.getCoefficient(SKIPJUSTBEFORETIMEZERO).intValue();
        if (segment.getCoefficients().containsKey(SKIPJUSTAFTERTIMEZERO))
            skipJustAfterT0 = segment.getCoefficient(SKIPJUSTAFTERTIMEZERO).intValue();
        if (log.isDebugEnabled())
            log.debug("Using Gap length = " + gapValue + "  secs ( if negative - no Gaplength defined ) ");

        // Only scalar inputs are accepted; a grid input throws IllegalStateException before any
        // output is written.
        if (timeSeries.isCoverage())
            throw new IllegalStateException("Rule Based Transformation " + functionType + " requires input TimeSeries of type 'Scalar'. Check timeSeries " + timeSeries);

        PeakValues.getValues(timeSeries, outputTimeSeries, gapValue);

        if (totalNumberOfPeaks == 0 && (peaksBeforeT0 > 0 || peaksAfterT0 > 0 || skipJustBeforeT0 > 0 || skipJustAfterT0 > 0))
            //Scan entire series to filter out peaks before and after T=0
            PeakValues.limitTotalValuesToAllowableAroundTimeZero(outputTimeSeries, peaksBeforeT0, peaksAfterT0, skipJustBeforeT0, skipJustAfterT0, time0);
        else if (totalNumberOfPeaks > 0)
            //Limit the series to the allowed total number of peaks
            PeakValues.limitTotalValuestoAllowableMaximum(outputTimeSeries, totalNumberOfPeaks);
    }

    /**
     * For each segment, checks that an input variable, an output variable and a sample window
     * exist, then lets SampleForecastValues compute from the first input and first output
     * variable. The window is the RelativePeriod stored on the segment by createFromCastor; any
     * other object there counts as missing.
     */
    private void sampleForecastValues(Map seriesIn, Map seriesOut) throws WorkflowPluginException {
        TransformationSegments segments = getSegments();
        int ilength = segments.size();
        for (int iSegment = 0; iSegment < ilength; iSegment++) {
            TransformationSegment segment = segments.get(iSegment);
            RelativePeriod sampleWindow = null;
            Object object = segment.getObject();
            if (object instanceof RelativePeriod)
                sampleWindow = (RelativePeriod) object;
            ArrayList<String> inputVariables;
            ArrayList<String> outputVariables;
            try {
                inputVariables = segment.getInputVariablesAfterCheck(seriesIn);
                outputVariables = segment.getOutputVariablesAfterCheck(seriesOut);
            } catch (Exception e) {
                throw new WorkflowPluginException(e.getMessage(), e);
            }
            if (inputVariables.size() == 0)
                throw new WorkflowPluginException("Can not perform '" + segment.getFunctionType() + "' transformation " +
                        "without inputvariable defined. RulebaseTranformator " + getTransformationRuleId());
            if (outputVariables.size() == 0)
                throw new WorkflowPluginException("Can not perform '" + segment.getFunctionType() + "' transformation " +
                        "without outputvariable defined. RulebaseTranformator " + getTransformationRuleId());
            if (sampleWindow == null)
                throw new WorkflowPluginException("Can not perform '" + segment.getFunctionType() + "' transformation " +
                        "without samplePeriod defined. RulebaseTranformator " + getTransformationRuleId());
            TimeSeriesArrays inputSeries = (TimeSeriesArrays) seriesIn.get(inputVariables.get(0));
            TimeSeriesArrays outputSeries = (TimeSeriesArrays) seriesOut.get(outputVariables.get(0));
            SampleForecastValues.compute(getTransformationRuleId(), segment.getFunctionType(), inputSeries, outputSeries, sampleWindow);
        }
    }

    /**
     * Computes one coverage per time of the soil temperature series from the three predefined
     * inputs, with the configured coefficients or null, and writes it into the first array of the
     * segment's first output variable at that series' times.
     */
    private void soilMoisture(Map seriesIn, Map seriesOut, Object o) throws WorkflowPluginException {
        TransformationSegments segments = getSegments();
        SoilMoisture.Coefficients c = null;
        if (o instanceof SoilMoisture.Coefficients)
            c = (SoilMoisture.Coefficients) o;
        int ilength = segments.size();
        for (int i = 0; i < ilength; i++) {
            TransformationSegment segment = segments.get(i);
            ArrayList outputVariables;
            try {
                outputVariables = segment.getOutputVariablesAfterCheck(seriesOut);
            } catch (Exception e) {
                throw new WorkflowPluginException(e.getMessage(), e);
            }
            // Only the first array of each input and output variable is used, so further locations
            // are ignored.
            TimeSeriesArray outputTimeSeriesArray = ((TimeSeriesArrays) seriesOut.get(outputVariables.get(0))).get(0);
            TimeSeriesArray d10h = ((TimeSeriesArrays) seriesIn.get(SURFACETEMPHORIZONTAL)).get(0);
            TimeSeriesArray d10v = ((TimeSeriesArrays) seriesIn.get(SURFACETEMPVERTICAL)).get(0);
            TimeSeriesArray d36v = ((TimeSeriesArrays) seriesIn.get(SOILTEMPERATURE)).get(0);
            int nTimes = d36v.size();

            for (int iTime = 0; iTime < nTimes; iTime++) {
                Coverage value;
                try {
                    // The same time index is used for all three inputs, so they must share the
                    // soil temperature series' time layout.
                    value = (SoilMoisture.getSoilMoistureValue(iTime, d36v, d10v, d10h, c));
                } catch (Exception e) {
                    throw new WorkflowPluginException(e.getMessage(), e);
                }
                outputTimeSeriesArray.putValue(d36v.getTime(iTime), value);
            }
        }
    }

    /**
     * Applies the elevation lapse correction to every reliable input value and stores it in the
     * matching output array; unreliable input times are left unwritten. Without a configured
     * ElevationLapse the instance from getInstance is used.
     */
    private void elevationLapse(TimeSeriesArrays seriesIn, TimeSeriesArrays seriesOut, Object o) throws WorkflowPluginException {

        ElevationLapse elevationLapse = null;
        if (o instanceof ElevationLapse)
            elevationLapse = (ElevationLapse) o;
        else
            elevationLapse = ElevationLapse.getInstance();

        for (int j = 0; j < seriesIn.size(); j++) {

            // find location of input & out timeseries arrays
            TimeSeriesArray inputArray = seriesIn.get(j);
            TimeSeriesArray outputArray;

            outputArray = getOutputArray(inputArray, seriesOut);

            if (outputArray == null)
                log.warn(String.format("ElevationLapse: Can not find output timeseries array for location %s !", inputArray.getHeader().getLocationId()));
            else {
                int nTimes = inputArray.size();
                for (int iTime = 0; iTime < nTimes; iTime++) {
                    if (inputArray.isValueReliable(iTime)) {
                        // Grids are corrected against the output array's geometry; scalars use the
                        // first Z of the input and output geometries as the two heights.
                        if (inputArray.isCoverage()) {
                            Coverage coverage = inputArray.getCoverage(iTime);
                            Geometry geometry = outputArray.getHeader().getGeometry();
                            if (geometry == null)
                                throw new WorkflowPluginException("No Grid geometry defined for output array: " + outputArray.getHeader());
                            Coverage value = elevationLapse.getTemperatureValue(coverage, geometry);
                            outputArray.putValue(inputArray.getTime(iTime), value);
                        } else {
                            float value = inputArray.getValue(iTime);
                            float inputHeight = (float) inputArray.getHeader().getGeometry().getZ(0);
                            float outputHeight = (float) outputArray.getHeader().getGeometry().getZ(0);

                            float output = (float) elevationLapse.getTemperatureValue(value, inputHeight, outputHeight);
                            outputArray.putValue(inputArray.getTime(iTime), output);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the output array with the same location id and ensemble member index as the input,
     * falling back to the first output array when none matches; it returns null only for an empty
     * output, which is the only case where elevationLapse logs its warning.
     */
    private TimeSeriesArray getOutputArray(TimeSeriesArray inputArray, TimeSeriesArrays seriesOut) {
        if (seriesOut.size() == 0)
            return null;
        TimeSeriesHeader inHeader = inputArray.getHeader();
        for (int i = 0; i < seriesOut.size(); i++) {
            TimeSeriesArray timeSeriesArray = seriesOut.get(i);
            TimeSeriesHeader outHeader = timeSeriesArray.getHeader();

            if (inHeader.getLocationId().equals(outHeader.getLocationId()) && inHeader.getEnsembleMemberIndex() == outHeader.getEnsembleMemberIndex())
                return timeSeriesArray;
        }
        return seriesOut.get(0);
    }

    /**
     * Same flow as soilMoisture, with the soil moisture series as a fourth input handed to
     * getOpticalDepthValue.
     */
    private void opticalDepth(Map seriesIn, Map seriesOut, Object o) throws WorkflowPluginException {
        TransformationSegments segments = getSegments();
        SoilMoisture.Coefficients c = null;
        if (o instanceof SoilMoisture.Coefficients)
            c = (SoilMoisture.Coefficients) o;
        int ilength = segments.size();
        for (int i = 0; i < ilength; i++) {
            TransformationSegment segment = segments.get(i);
            ArrayList outputVariables;
            try {
                outputVariables = segment.getOutputVariablesAfterCheck(seriesOut);
            } catch (Exception e) {
                throw new WorkflowPluginException(e.getMessage(), e);
            }
            TimeSeriesArray outputTimeSeriesArray = ((TimeSeriesArrays) seriesOut.get(outputVariables.get(0))).get(0);
            TimeSeriesArray d10h = ((TimeSeriesArrays) seriesIn.get(SURFACETEMPHORIZONTAL)).get(0);
            TimeSeriesArray d10v = ((TimeSeriesArrays) seriesIn.get(SURFACETEMPVERTICAL)).get(0);
            TimeSeriesArray d36v = ((TimeSeriesArrays) seriesIn.get(SOILTEMPERATURE)).get(0);
            TimeSeriesArray sWater = ((TimeSeriesArrays) seriesIn.get(SOILMOISTURE)).get(0);
            int nTimes = d36v.size();
            for (int iTime = 0; iTime < nTimes; iTime++) {
                Coverage value;
                try {
                    value = (SoilMoisture.getOpticalDepthValue(iTime, d36v, d10v, d10h, sWater, c));
                } catch (Exception e) {
                    throw new WorkflowPluginException(e.getMessage(), e);
                }
                outputTimeSeriesArray.putValue(d36v.getTime(iTime), value);
            }
        }
    }

    /**
     * Checks each segment's input and output variables, requires a single input series set, and
     * lets ZerodegreeAltitudeLevel compute into the first output array. The input check is run for
     * its exceptions only; its result is not used.
     */
    public void zerodegreeAltitudeLevel(Map seriesIn, Map seriesOut) throws WorkflowPluginException {

        TransformationSegments segments = getSegments();
        int ilength = segments.size();
        for (int i = 0; i < ilength; i++) {
            TransformationSegment segment = segments.get(i);
            ArrayList outputVariables;
            try {
                segment.getInputVariablesAfterCheck(seriesIn);
                outputVariables = segment.getOutputVariablesAfterCheck(seriesOut);
            } catch (Exception e) {
                throw new WorkflowPluginException(e.getMessage(), e);
            }
            TimeSeriesArrays timeSeriesArrays = (TimeSeriesArrays) seriesOut.get(outputVariables.get(0));
            TimeSeriesArray outputSeriesFloatArray = timeSeriesArrays.get(0);
            if (seriesIn.size() > 1)
                throw new WorkflowPluginException("For Transformation Rule " + segment.getFunctionType() + " only one TimeSeriesSet should be defined as input variable");

            String variableId = (String) seriesIn.keySet().iterator().next();
            // Altitude bounds stay NaN when not configured; configured bounds go through intValue,
            // so 1500.7 becomes 1500.
            float minAlt = Float.NaN, maxAlt = Float.NaN;
            if (segment.getCoefficients() != null && segment.getCoefficients().containsKey(MAXALTITUDE))
                maxAlt = segment.getCoefficient(MAXALTITUDE).intValue();
            if (segment.getCoefficients() != null && segment.getCoefficients().containsKey(MINALTITUDE))
                minAlt = segment.getCoefficient(MINALTITUDE).intValue();
            ZerodegreeAltitudeLevel.compute((TimeSeriesArrays) seriesIn.get(variableId), outputSeriesFloatArray, minAlt, maxAlt);
        }
    }

    /**
     * Returns the cached rule when set, otherwise the first non-null function type among the
     * segments, or null when no segment has one.
     */
    private String getFunctionType() {
        TransformationSegments segments = getSegments();

        if (this.functionType != null)
            return this.functionType;

        String functionType = null;
        int ilength = segments.size();
        for (int i = 0; i < ilength; i++) {
            TransformationSegment segment = segments.get(i);
            functionType = segment.getFunctionType();
            if (functionType != null)
                break;
        }
        return functionType;
    }

    /**
     * Converts a single input series between datums using the location height: local to global
     * adds it and global to local subtracts it. Example: height 2.5 and local value 1.0 give 3.5.
     * Parameters whose group has no datum are logged and left unconverted.
     */
    private void convertDatumFunction(String functionType, Map seriesIn, TimeSeriesArray outputTimeSeries) {
        boolean isInLocalDatum = true;
        // Any rule other than global-to-local is treated as input in local datum, so the height is
        // added.
        if (functionType.equals(CONVERTDATUMGLOBALTOLOCAL))
            isInLocalDatum = false;
        if (seriesIn.size() > 1)
            throw new IllegalArgumentException("For Transformation Rule '" + functionType + "'  only one TimeSeriesSet should be defined as input variable");
        TimeSeriesArray inputTimeSeries = null;
        // With at most one input set, this loop picks the first array of that set.
        for (Object o : seriesIn.keySet()) {
            String variable = (String) o;
            inputTimeSeries = ((TimeSeriesArrays) seriesIn.get(variable)).get(0);
        }
        if (inputTimeSeries != null) {
            FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) inputTimeSeries.getHeader();
            if (!fewsTimeSeriesHeader.getParameter().getGroup().hasDatum()) {
                log.warn(" No Datum Flag set for the parameter " + fewsTimeSeriesHeader.getParameter() + " \n" + " cannot convert Datum  for TimeSeries " + inputTimeSeries);
                return;
            }

            // The height is the Z of the location's geo point, narrowed to float.
            float height = (float) fewsTimeSeriesHeader.getLocation().getGeoPoint().getZ();

            if (isInLocalDatum)
                TimeSeriesUtils.put(TwoArgFloatMathFunctions.ADD, inputTimeSeries, outputTimeSeries, height);
            else
                TimeSeriesUtils.put(TwoArgFloatMathFunctions.SUBTRACT, inputTimeSeries, outputTimeSeries, height);
        }
    }

    /**
     * Writes a single point, the largest reliable or doubtful input value at its own time, into
     * the output; nothing is written when no such value exists.
     */
    private void getMaxValue(Map seriesIn, TimeSeriesArray outputTimeSeries) {
        if (seriesIn.size() > 1)
            throw new IllegalArgumentException("For Transformation Rule 'selectmaxvalue'  only one TimeSeriesSet should be defined as input variable");

        TimeSeriesArray inputTimeSeries = null;
        for (Object o : seriesIn.keySet()) {
            String variable = (String) o;
            inputTimeSeries = ((TimeSeriesArrays) seriesIn.get(variable)).get(0);
        }

        if (inputTimeSeries != null) {
            // The search covers the whole input; a negative index means no reliable or doubtful
            // value and is only logged.
            int index = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(inputTimeSeries, 0, inputTimeSeries.size());
            if (index < 0)
                log.info("No Max Value found for the TimeSeries " + inputTimeSeries);
            else
                outputTimeSeries.putValue(inputTimeSeries.getTime(index), inputTimeSeries.getValue(index));
        }
    }

    /**
     * Mirror of getMaxValue for the smallest reliable or doubtful value.
     */
    private void getMinValue(Map seriesIn, TimeSeriesArray outputTimeSeries) {
        if (seriesIn.size() > 1)
            throw new IllegalArgumentException("For Transformation Rule 'selectminvalue'  only one TimeSeriesSet should be defined as input variable");

        TimeSeriesArray inputTimeSeries = null;
        for (Iterator i = seriesIn.keySet().iterator(); i.hasNext(); ) {
            String variable = (String) i.next();
            inputTimeSeries = ((TimeSeriesArrays) seriesIn.get(variable)).get(0);
        }
        if (inputTimeSeries != null) {
            int index = TimeSeriesUtils.indexOfMinReliableOrDoubtful(inputTimeSeries, 0, inputTimeSeries.size());
            if (index < 0)
                log.info("No Min Value found for the TimeSeries " + inputTimeSeries);
            else
                outputTimeSeries.putValue(inputTimeSeries.getTime(index), inputTimeSeries.getValue(index));
        }
    }

    /**
     * time series are equi distant & output are non equi distant
     */
    private void equiDistantToNonEquiDistant(TransformationSegment segment, TimeSeriesArray referenceSeriesArray,
                                             Map seriesIn, TimeSeriesArray outputSeriesArray) {
        // With no input variables every reference time gets a missing value and the function is
        // not evaluated.
        if (segment.getInputVariables().size() <= 0)
            log.warn("No Expression defined, filling the series with missing value");

        String rule = segment.getFunctionType();
        // Output times come from the reference series, one output point per reference time.
        int iLength = referenceSeriesArray.size();
        for (int time0Index = 0; time0Index < iLength; time0Index++) {
            long time = referenceSeriesArray.getTime(time0Index);
            if (segment.getInputVariables().size() <= 0)
                outputSeriesArray.putMissingValue(time);
            else {
                // The flag is shared by all input variables at one time, so a single doubtful
                // input makes the whole output point doubtful.
                int flag = 0;
                for (int inputIndex = 0; inputIndex < segment.getInputVariables().size(); inputIndex++) {
                    String variable = segment.getInputVariables().get(inputIndex);
                    TimeSeriesArrays timeSeriesArrays = (TimeSeriesArrays) seriesIn.get(variable);
                    // Only the first array of each input variable is read; further arrays only
                    // trigger the warning below.
                    TimeSeriesArray timeSeries = ((TimeSeriesArrays) seriesIn.get(variable)).get(0);

                    if (timeSeries.isCoverage())
                        throw new IllegalStateException("Rule Based Transformation " + functionType + " requires input TimeSeries of type 'Scalar'. Check timeSeries " + timeSeries);

                    if (timeSeriesArrays.size() > 1)
                        log.warn("Only one Location allowed for Input Variable " + variable + " using the series for Location " + ((FewsTimeSeriesHeader) timeSeries.getHeader()).getLocation());
                    // An exact time match makes both neighbours the same index and the factor 0;
                    // otherwise the last earlier and first later input times are the neighbours,
                    // and -1 for either means there is none.
                    int index = timeSeries.indexOfTime(time);
                    int indexStartTime = index, indexEndTime = index;
                    if (index < 0) {
                        indexStartTime = timeSeries.lastIndexBeforeTime(time);
                        indexEndTime = timeSeries.firstIndexAfterTime(time);
                    }
                    float value = Float.NaN;
                    if (indexStartTime >= 0 && indexEndTime >= 0) {
                        if (!timeSeries.isValueUnreliable(indexEndTime) && !timeSeries.isValueUnreliable(indexStartTime)) {

                            // Example: neighbours at 00:00 with 2.0 and 01:00 with 4.0 and time
                            // 00:15 give factor 0.25, so the interpolating rule yields 2.5 and the
                            // instantaneous rule takes the earlier 2.0 because 0.25 is at most
                            // 0.5.
                            float factor = 0;
                            if (indexEndTime != indexStartTime)
                                factor = ((float) time - timeSeries.getTime(indexStartTime)) /
                                        ((float) timeSeries.getTime(indexEndTime) - timeSeries.getTime(indexStartTime));

                            // The accumulative variant leaves the value NaN here; transform
                            // refuses that rule before calling this method.
                            if (rule.equalsIgnoreCase(EQUIDISTANTTONONEQUIDISTANT))
                                value = timeSeries.getValue(indexStartTime) + factor * (timeSeries.getValue(indexEndTime) -
                                        timeSeries.getValue(indexStartTime));
                            else if (rule.equalsIgnoreCase(EQUIDISTANTTONONEQUIDISTANTFORINSTANTANEOUSSERIES)) {
                                if (factor <= .5)
                                    value = timeSeries.getValue(indexStartTime);
                                else
                                    value = timeSeries.getValue(indexEndTime);
                            } else if (rule.equalsIgnoreCase(EQUIDISTANTTONONEQUIDISTANTFORACCUMULATIVESERIES)) {
                                // not implemented for accumulative series
                            }
                        } else if (!timeSeries.isValueUnreliable(indexEndTime) && timeSeries.isValueUnreliable(indexStartTime)) {
                            // With only the later neighbour reliable its value is used and the
                            // point is marked doubtful; with both unreliable the value stays NaN.
                            value = timeSeries.getValue(indexEndTime);
                            flag = 4;
                        } else if (timeSeries.isValueUnreliable(indexEndTime) && !timeSeries.isValueUnreliable(indexStartTime)) {
                            value = timeSeries.getValue(indexStartTime);
                            flag = 4;
                        }
                        segment.getFunction().addVariable(variable, value);
                    } else    // No surrounding values found in the input series
                        segment.getFunction().addVariable(variable, value);
                }
                if (flag > 0)
                    outputSeriesArray.putDoubtFul(time, (float) segment.getFunction().getValue());
                else
                    outputSeriesArray.putValue(time, (float) segment.getFunction().getValue());
            }
        }
    }

    /**
     * time series are nonEquidistant and output is a equidistant timeseries
     */
    private void nonEquiDistantToEquiDistant(TransformationSegment segment, Map seriesIn, TimeSeriesArray outputSeriesArray)
            throws WorkflowPluginException {
        // The output must have a regular time step because its times drive the loop and the
        // snapping distance check.
        if (!outputSeriesArray.getTimeStep().isRegular())
            throw new WorkflowPluginException("Transformation Rule " + segment.getFunctionType() + " expects equidistant output array!");

        if (segment.getInputVariables().size() <= 0)
            log.warn("No Expression defined, filling the series with missing value");
        String rule = segment.getFunctionType();
        long previousReduction = 0;
        // Grid handling is chosen from the output array, so inputs are read as coverages exactly
        // when the output is a grid.
        boolean isGrid = outputSeriesArray.isCoverage();
        float missingValue;
        if (rule.equals(NONEQUITOEQUIDISTANTWITHZERO))
            missingValue = 0;
        else
            missingValue = Float.NaN;
        int prevIndex = -1;
        long inputTime = 0;
        // For the snapping variants, neighbours farther than one output time step from the output
        // time are dropped, so isolated input values do not spread across long gaps; interpolation
        // and accumulation accept neighbours at any distance.
        boolean useTimeStep = !rule.equals(NONEQUITOEQUIDISTANT) && !rule.equals(NONEQUITOEQUIDISTANTFORACCUMULATIVESERIES);
        TimeStep timeStep = outputSeriesArray.getTimeStep();

        // With no input variables the whole output is set missing, after the warning above.
        if (segment.getInputVariables().size() == 0) {
            outputSeriesArray.setValuesMissing(0, outputSeriesArray.size());
            return;
        }

        for (int iTime = 0; iTime < outputSeriesArray.size(); iTime++) {
            String variable = "";
            long time = outputSeriesArray.getTime(iTime);
            int indexTime = -1;

            for (int iVariable = 0; iVariable < segment.getInputVariables().size(); iVariable++) {
                variable = segment.getInputVariables().get(iVariable);
                Coverage gridValue = null;
                float floatValue = missingValue;

                TimeSeriesArrays timeSeriesArrays = (TimeSeriesArrays) seriesIn.get(variable);
                TimeSeriesArray inputSeriesArray = timeSeriesArrays.get(0);

                if (timeSeriesArrays.size() > 1)
                    log.warn("Only one Location allowed for Input Variable " + variable + " using the series for Location "
                            + ((FewsTimeSeriesHeader) inputSeriesArray.getHeader()).getLocation());
                // Neighbour search as in equiDistantToNonEquiDistant: an exact match gives equal
                // indices, otherwise the nearest earlier and later input times.
                int index = inputSeriesArray.indexOfTime(time);
                int indexStartTime = index, indexEndTime = index;
                if (index < 0) {
                    indexStartTime = inputSeriesArray.lastIndexBeforeTime(time);
                    indexEndTime = inputSeriesArray.firstIndexAfterTime(time);
                    if (useTimeStep) {
                        if (indexStartTime > -1 && time > timeStep.nextTime(inputSeriesArray.getTime(indexStartTime)))
                            indexStartTime = -1;
                        if (indexEndTime > -1 && inputSeriesArray.getTime(indexEndTime) > timeStep.nextTime(time))
                            indexEndTime = -1;
                    }
                }
                // A neighbour counts only if it exists and is not unreliable; interpolation and
                // accumulation need both, snapping can use one.
                boolean isStartReliable = indexStartTime > -1 && !inputSeriesArray.isValueUnreliable(indexStartTime);
                boolean isEndReliable = indexEndTime > -1 && !inputSeriesArray.isValueUnreliable(indexEndTime);

                float factor = 0;
                if (isStartReliable && isEndReliable && indexEndTime != indexStartTime)
                    factor = ((float) time - inputSeriesArray.getTime(indexStartTime)) /
                            ((float) inputSeriesArray.getTime(indexEndTime) - inputSeriesArray.getTime(indexStartTime));

                if (rule.equals(NONEQUITOEQUIDISTANT)) {
                    if (isStartReliable && isEndReliable) {
                        if (isGrid) {
                            Coverage startValue = inputSeriesArray.getCoverage(indexStartTime);
                            Coverage endValue = inputSeriesArray.getCoverage(indexEndTime);
                            // For grids the interpolated coverage is start times (1 - factor) plus
                            // end times factor, built with create and then increment.
                            gridValue = startValue.create(TwoArgFloatMathFunctions.MULTIPLY, startValue, 1 - factor);
                            gridValue.increment(TwoArgFloatMathFunctions.MULTIPLY, endValue, factor);
                        } else {
                            floatValue = inputSeriesArray.getValue(indexStartTime) + factor *
                                    (inputSeriesArray.getValue(indexEndTime) -
                                            inputSeriesArray.getValue(indexStartTime));
                        }
                    }
                } else if (rule.equals(NONEQUITOEQUIDISTANTFORACCUMULATIVESERIES)) {
                    // Example with hourly output: 6.0 at 03:00 preceded by an input at 00:00 spans
                    // output indices 0 to 3, so 01:00 and 02:00 each get 6.0 / 3 = 2.0; at 03:00
                    // the exact match divides by the remembered 3 as well and resets it, spreading
                    // the 6.0 over three steps.
                    if (isStartReliable && isEndReliable) {
                        if (isGrid)
                            throw new WorkflowPluginException("Transformation Rule " + segment.getFunctionType() + " not supported for grid arrays.");
                        // The accumulated value comes from the later neighbour before being
                        // divided by the steps it covers.
                        floatValue = inputSeriesArray.getValue(indexEndTime);
                        if (indexEndTime != indexStartTime) {
                            long startTime = inputSeriesArray.getTime(indexStartTime);
                            long endTime = inputSeriesArray.getTime(indexEndTime);
                            int indexOutputStart = outputSeriesArray.indexOfTime(startTime);
                            if (indexOutputStart < 0)
                                indexOutputStart = outputSeriesArray.firstIndexAfterTime(startTime);
                            int indexOutputEnd = outputSeriesArray.indexOfTime(endTime);
                            if (indexOutputEnd < 0)
                                indexOutputEnd = outputSeriesArray.lastIndexBeforeTime(endTime);
                            int intermediateSteps = indexOutputEnd - indexOutputStart;
                            if (intermediateSteps > 0)
                                floatValue = floatValue / (float) intermediateSteps;
                            previousReduction = intermediateSteps;
                        } else {
                            if (previousReduction > 0)
                                floatValue = floatValue / (float) previousReduction;
                            previousReduction = 0;
                        }
                    }
                } else { //snaptonearest
                    // Snapping takes the earlier neighbour when the time lies at most halfway
                    // between them, else the later one; with a single reliable neighbour that one
                    // is taken, and with none indexTime stays -1 and the value stays missing.
                    if (isStartReliable && isEndReliable) {
                        if (factor <= 0.5)
                            indexTime = indexStartTime;
                        else
                            indexTime = indexEndTime;
                    } else if (isStartReliable)
                        indexTime = indexStartTime;
                    else if (isEndReliable)
                        indexTime = indexEndTime;
                    if (indexTime > -1) {
                        inputTime = inputSeriesArray.getTime(indexTime);
                        if (isGrid)
                            gridValue = inputSeriesArray.getCoverage(indexTime);
                        else
                            floatValue = inputSeriesArray.getValue(indexTime);
                    }
                }

                // Put the value in the function
                if (isGrid)
                    segment.getFunction().addVariable(variable, gridValue);
                else
                    segment.getFunction().addVariable(variable, floatValue);
            }

            // Put the value in the output series with missing value if same value put as previous
            // And put the value where nearest time is now considered
            if (prevIndex == indexTime && prevIndex > -1) {
                // Both this and the previous output time took the same input value; example with
                // hourly output and one input at 00:40: at 01:00 the distance is 20 minutes
                // against 40 at 00:00, so 00:00 is set missing and the value moves to 01:00, while
                // a farther later time would get the missing value instead.
                long curdif = Math.abs(time - inputTime);
                long predif = Math.abs(outputSeriesArray.getTime(iTime - 1) - inputTime);

                if (curdif < predif) {
                    if (isGrid) {
                        outputSeriesArray.setValueMissing(iTime - 1);
                        // For grids the stored coverage is the one held under the last input
                        // variable in the function's symbol table, not an evaluated expression.
                        outputSeriesArray.putValue(time, (Coverage) segment.getFunction().getSymbolTable().getValue(variable));
                    } else {
                        outputSeriesArray.setValue(iTime - 1, missingValue);
                        outputSeriesArray.putValue(time, (float) segment.getFunction().getValue());
                    }
                } else if (isGrid)
                    outputSeriesArray.putMissingValue(time);
                else
                    outputSeriesArray.putValue(time, missingValue);
            } else {
                if (isGrid)
                    outputSeriesArray.putValue(time, (Coverage) segment.getFunction().getSymbolTable().getValue(variable));
                else
                    outputSeriesArray.putValue(time, (float) segment.getFunction().getValue());
                // prevIndex records the input index the last normally written point snapped to;
                // interpolation and accumulation leave indexTime at -1, so they never take the
                // duplicate branch above.
                prevIndex = indexTime;
                inputTime = time;
            }
        }
    }

    /**
     * put the values of the input time series in all output time series
     */
    private void typicalProfiletoTimeSeries(Map seriesIn, Map seriesOut) {
        TimeSeriesArray timeSeries = null;
        for (Object o : seriesIn.keySet()) {
            String variable = (String) o;
            timeSeries = ((TimeSeriesArrays) seriesIn.get(variable)).get(0);
        }

        if (timeSeries != null) {
            for (Object o : seriesOut.keySet()) {
                String variable = (String) o;
                TimeSeriesArrays outputSeriesFloatArrays = (TimeSeriesArrays) seriesOut.get(variable);
                int numSeries = outputSeriesFloatArrays.size();
                for (int iSeries = 0; iSeries < numSeries; iSeries++) {
                    TimeSeriesArray outputTimeSeries = outputSeriesFloatArrays.get(iSeries);

                    if (outputTimeSeries.isCoverage())
                        throw new IllegalStateException("Rule Based Transformation " + functionType + " requires output TimeSeries of type 'Scalar'. Check timeSeries " + outputTimeSeries);

                    int iLength = timeSeries.size();
                    for (int iTime0 = 0; iTime0 < iLength; iTime0++) {
                        long time = timeSeries.getTime(iTime0);
                        outputTimeSeries.putValue(time, timeSeries.getValue(iTime0));
                    }
                }
            }
        }
    }

    /**
     * Makes timeSeries from harmonic component names, amplitudes and phases
     */
    private void harmonictoTimeSeries(Map seriesIn, Map seriesOut) throws WorkflowPluginException {

        // Here seriesIn carries raw arrays under the keys names, amplitudes and phases instead of
        // TimeSeriesArrays, and the values go to the first array of the first output variable.
        String[] component = (String[]) seriesIn.get("names");
        float[] amplitude = (float[]) seriesIn.get("amplitudes");
        float[] phase = (float[]) seriesIn.get("phases");

        TimeSeriesArrays series = (TimeSeriesArrays) seriesOut.values().iterator().next();

        TimeSeriesArray vSeries = series.get(0);
        if (vSeries.isCoverage())
            throw new WorkflowPluginException("Output TimeSeries must be of Scalar type");

        HarmonicComponents.getValues(vSeries, amplitude, component, phase);
    }

    /**
     * put the values of the input time series and put in all outputtimeseries
     */
    private void datatoTimeSeries(Map seriesIn, Map seriesOut) {
        TimeSeriesArray inputTimeSeries = null;

        for (Object o : seriesIn.keySet()) {
            String variable = (String) o;
            inputTimeSeries = ((TimeSeriesArrays) seriesIn.get(variable)).get(0);
        }
        if (inputTimeSeries != null) {
            for (Object o : seriesOut.keySet()) {
                String variable = (String) o;
                TimeSeriesArrays outputSeriesFloatArrays = (TimeSeriesArrays) seriesOut.get(variable);

                // Regularity is decided once per output variable from the common time step of its
                // arrays.
                boolean regularTimeStep = outputSeriesFloatArrays.getCommonTimeStep().isRegular();
                int numSeries = outputSeriesFloatArrays.size();
                for (int iSeries = 0; iSeries < numSeries; iSeries++) {
                    TimeSeriesArray outputSeriesFloatArray = outputSeriesFloatArrays.get(iSeries);
                    int iLength = inputTimeSeries.size();
                    for (int iTime0 = 0; iTime0 < iLength; iTime0++) {
                        long time = inputTimeSeries.getTime(iTime0);

                        // For a regular output, input times that are not on the output grid are
                        // skipped and copying goes on with the rest of the input. Irregular
                        // outputs take every input time.
                        if (regularTimeStep && outputSeriesFloatArray.indexOfTime(time) >= 0)
                            outputSeriesFloatArray.putValue(time, inputTimeSeries.getValue(iTime0));
                        else if (regularTimeStep)
                            continue;
                        // irregular time series : always put the value
                        else
                            outputSeriesFloatArray.putValue(time, inputTimeSeries.getValue(iTime0));
                    }
                }
            }
        }
    }


    /**
     * Finds the largest gap in the given series
     */
    private TimeSpan findMaxGapInSerie(TimeSeriesArray serieIn) {
        // Single-element array so the anonymous filler can increment the counter.
        final int[] gapCount = {0};
        final java.util.List gapList = new java.util.ArrayList();

        long maxGapTimeFound = 0;
        TimeSeriesArrayFiller filler = new TimeSeriesArrayFiller() {
            private long gapStartTime = 0;
            private long gapEndTime = 0;

            public boolean fill(TimeSeriesArray timeSeriesArray, int start, int length) {
                gapStartTime = timeSeriesArray.getTime(start);
                // gap runs to the end of the series, no end time available
                if (timeSeriesArray.size() == start + length)
                    return false;
                gapEndTime = timeSeriesArray.getTime(start + length);
                Long gapTimeFound = new Long(gapEndTime - gapStartTime);
                gapList.add(gapCount[0], gapTimeFound);
                gapCount[0]++;
                if (log.isDebugEnabled())
                    log.debug("Gapcount: " + gapCount[0] + " met starttijd: " + gapStartTime + " en eindtijd: " + gapEndTime);
                return false;
            }
        };

        gapCount[0] = 0;

        // All four gap kinds go to the same filler, so start, inner and complete gaps are
        // collected alike.
        serieIn.fillInnerGaps(filler);
        serieIn.fillStartGap(filler);
        serieIn.fillEndGap(filler);
        serieIn.fillCompleteGap(filler);

        int j = gapList.size();
        for (int i = 0; i < j; i++) {
            Long gapTime = (Long) gapList.get(i);
            if (gapTime > maxGapTimeFound)
                maxGapTimeFound = gapTime;
        }
        return new TimeSpan(maxGapTimeFound, TimeUnit.HOUR);
    }

    /**
     * Toggle mode walks the inputs in priority order and takes the first with reliable or doubtful
     * data whose largest gap is shorter than maxGapLength; the others are nulled so the merge uses
     * that series alone, and if none qualifies the output is not touched. Merge mode merges all
     * inputs. Afterwards a non-NaN lastBackupConstant replaces remaining unreliable output values.
     */
    private String dataHierarchy(Map<String, TimeSeriesArrays> seriesIn, List<String> inputVariables, TimeSeriesArray outputSeriesArray,
                                 TimeSeriesArray debugOutputTimeSeries, boolean useMerge, TimeSpan maxGapLength, float lastBackupConstant) {
        String result = "";
        if (!useMerge) {
            for (String variable : inputVariables) {
                TimeSeriesArrays timeSeriesArrays = seriesIn.get(variable);
                TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(0);
                if (timeSeriesArrays.size() > 1)
                    log.info("Only one Location allowed for Input Variable " + variable + " Using the series for Location "
                            + ((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).getLocation());

                if (timeSeriesArray.isEmpty() && timeSeriesArray.size() <= 0) {
                    log.info("Empty TimeSeries for Input Variable " + variable + " timeseries " + timeSeriesArray);
                    continue;
                }
                if (!timeSeriesArray.containsReliableOrDoubtFulValue()) {
                    log.debug("All values are missing or unreliable " + variable + " timeseries " + timeSeriesArray);
                    continue;
                }

                TimeSpan serieMaxGapTimeSpan = findMaxGapInSerie(timeSeriesArray);
                if (log.isDebugEnabled())
                    log.debug("SerieGapTimeSpan: " + serieMaxGapTimeSpan);
                // A series whose largest gap is not below maxGapLength is passed over and the next
                // input in priority order is tried.
                if (serieMaxGapTimeSpan.getLong() < maxGapLength.getLong()) {
                    List<String> inputVariablesList = new ArrayList<String>(inputVariables);

                    // Nulling instead of removing keeps each variable at its position, so debug
                    // source positions and per-variable percentages still follow the priority
                    // order.
                    for (int index = 0; index < inputVariablesList.size(); index++) {
                        if (!variable.equals(inputVariablesList.get(index)))
                            inputVariablesList.set(index, null);
                    }

                    result = dataHierarchy(seriesIn, inputVariablesList, outputSeriesArray, debugOutputTimeSeries);
                    break;
                }
            }
        } else
            result = dataHierarchy(seriesIn, inputVariables, outputSeriesArray, debugOutputTimeSeries);

        // A NaN constant means there is no last backup value, so the merged output is returned as
        // it is.
        if (Float.isNaN(lastBackupConstant))
            return result;
        TimeSeriesUtils.replaceUnreliables(outputSeriesArray, 0, outputSeriesArray.size(), lastBackupConstant, outputSeriesArray.getRequiredGeometry());
        return result;
    }

    /**
     * Clears the output to missing, then for each input in order merges its usable values inside
     * the output view period: new times are added, existing times take the value only when
     * replaceUnreliables reports success. Returns a summary of the share of output times each
     * input filled.
     */
    private String dataHierarchy(Map<String, TimeSeriesArrays> seriesIn, List<String> inputVariables, TimeSeriesArray outputSeriesArray,
                                 TimeSeriesArray debugOutputSeriesArray) {
        int[] countList = new int[inputVariables.size()];

        // An empty output array is left as is; otherwise every time is first set missing so only
        // values merged from the inputs remain.
        if (outputSeriesArray.size() > 0)
            outputSeriesArray.setValuesMissing(0, outputSeriesArray.size());
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) outputSeriesArray.getHeader();
        // Input times outside the output header's view period are not merged.
        Period outputPeriod = header.getViewPeriod();

        for (int variableIndex = 0; variableIndex < inputVariables.size(); variableIndex++) {
            String variable = inputVariables.get(variableIndex);
            // Null entries are inputs excluded by toggle mode; they keep a count of 0.
            if (variable == null)
                continue;
            TimeSeriesArrays timeSeriesArrays = seriesIn.get(variable);
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(0);
            if (timeSeriesArrays.size() > 1)
                log.info("Only one Location allowed for Input Variable " + variable + " Using the series for Location "
                        + ((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).getLocation());

            // A type mismatch with the output stops the merge and returns an error text; values
            // already merged from earlier inputs stay in the output.
            if (outputSeriesArray.getType() != timeSeriesArray.getType()) {
                log.error("Cannot perform data hierarchy if timeseries are of different type!" +
                        " \n Input array: " + timeSeriesArray.getHeader() + " Output array: " + outputSeriesArray.getHeader());
                return "error merging timeseries";
            }

            for (int n = timeSeriesArray.size(), index = 0; index < n; index++) {
                boolean srcUnreliable = timeSeriesArray.isValueUnreliable(index);
                // Unreliable values with flag source 1 that are not missing are still used
                if (srcUnreliable && timeSeriesArray.getFlagSource(index) == 1 && !timeSeriesArray.isMissingValue(index))
                    srcUnreliable = false;
                if (!srcUnreliable) {
                    long time = timeSeriesArray.getTime(index);
                    if (outputPeriod.contains(time)) {
                        int timeIndex = outputSeriesArray.indexOfTime(time);
                        boolean success;
                        // A time the output lacks is added with value, flag and comment copied and
                        // counts as filled; an existing time is filled only through
                        // replaceUnreliables.
                        if (timeIndex == -1) {
                            TimeSeriesUtils.copyValueFlagComment(timeSeriesArray, index, outputSeriesArray, time);
                            success = true;
                        } else
                            success = TimeSeriesUtils.replaceUnreliables(timeSeriesArray, index, outputSeriesArray, timeIndex);
                        if (success) {
                            countList[variableIndex]++;
                            // The debug series receives the one-based input position, such as 2
                            // for the second variable, at each time that input filled.
                            if (debugOutputSeriesArray != null)
                                debugOutputSeriesArray.put(time, variableIndex + 1);
                        }
                    }
                }
            }
        }

        StringBuffer s = new StringBuffer();
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        for (int i = 0; i < inputVariables.size(); i++) {
            // Example: 100 output times filled 80 times by the first input and 20 by the second
            // give " 80% of a ;  20% of b ; ", formatted with the default locale; nulled toggle
            // entries appear as 0% of null.
            double percent = (double) countList[i] / outputSeriesArray.size() * 100;
            s.append(" " + numberFormat.format(percent) + "% of " + inputVariables.get(i) + " ; ");
        }
        return s.toString();
    }

    /**
     * Copies the first array of the last input key into the first array of every output variable,
     * dropping the first shiftTime input positions: output index k gets input index k + shiftTime
     * until either array ends. Negative shifts count as 0. Example: shift 2 copies input positions
     * 2, 3, 4 to output positions 0, 1, 2.
     */
    private void shiftData(Map seriesIn, Map seriesOut, int shiftTime) {
        TimeSeriesArray inputSeriesArray = null;
        int iTimeOutput, iTimeInput, iLength;

        if (shiftTime < 0)
            shiftTime = 0;

        for (Object o : seriesIn.keySet()) {
            String variable = (String) o;
            inputSeriesArray = ((TimeSeriesArrays) seriesIn.get(variable)).get(0);
        }

        if (inputSeriesArray != null) {
            for (Object o : seriesOut.keySet()) {
                String variable = (String) o;
                TimeSeriesArray outputSeriesArray = ((TimeSeriesArrays) seriesOut.get(variable)).get(0);

                for (iTimeInput = shiftTime, iTimeOutput = 0, iLength = inputSeriesArray.size();
                     iTimeInput < iLength && iTimeOutput < outputSeriesArray.size(); iTimeOutput++, iTimeInput++)
                    outputSeriesArray.copyFrom(inputSeriesArray, iTimeInput, iTimeOutput);
            }
        }
    }

    /**
     * Moves each value of the value series by the shift found at the same time in the shift
     * series, in seconds, snaps the result to the nearest output time step and writes it if it
     * falls in the output view period. The output is cleared first, so only shifted values remain.
     */
    private void timeShift(Map seriesIn, TimeSeriesArray outputSeriesArray, String timeShiftValues) throws WorkflowPluginException {

        assert (seriesIn.size() == 2);

        outputSeriesArray.clear(); // clear the out put series;
        TimeSeriesArray valueSerie = null;
        TimeSeriesArray timeShiftValuesSerie = null;

        // With a configured shift variable every other key becomes the value series, so with
        // several others only the last in iteration order is used; without one, the first key in
        // iteration order is the value series and the rest the shift series.
        if (timeShiftValues != null) {
            for (Iterator i = seriesIn.keySet().iterator(); i.hasNext(); ) {
                String variable = (String) i.next();
                if (timeShiftValues.equalsIgnoreCase(variable))
                    timeShiftValuesSerie = ((TimeSeriesArrays) seriesIn.get(variable)).get(0);
                else
                    valueSerie = ((TimeSeriesArrays) seriesIn.get(variable)).get(0);
            }
        } else {// If time shift value serie not specified. First serie is value serie
            int count = 0;

            for (Object o : seriesIn.keySet()) {
                String variable = (String) o;
                if (count == 0)
                    valueSerie = ((TimeSeriesArrays) seriesIn.get(variable)).get(0);
                else
                    timeShiftValuesSerie = ((TimeSeriesArrays) seriesIn.get(variable)).get(0);
                count++;
            }
        }
        if (valueSerie == null)
            throw new WorkflowPluginException(" No value Timeseries found!  Check configuration of Transformation = " + this.getTransformationRuleId());

        // With a single input key the shift series stays null and this check throws.
        if (timeShiftValuesSerie == null)
            throw new WorkflowPluginException(" No TimeShift value Timeseries found!  Check configuration of Transformation = " + this.getTransformationRuleId());


        long[] newTimes = new long[valueSerie.size()];
        float[] values = new float[valueSerie.size()];
        TimeStep timeStep = outputSeriesArray.getTimeStep();
        FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) outputSeriesArray.getHeader();
        long viewPeriodStartTime = fewsTimeSeriesHeader.getViewPeriod().getStartTime();
        long viewPeriodEndTime = fewsTimeSeriesHeader.getViewPeriod().getEndTime();

        for (int i = 0, n = valueSerie.size(); i < n; i++) {
            long tOrginal = valueSerie.getTime(i);
            float value = valueSerie.getValue(i);
            // NaN values, and times missing from the shift series, are skipped and write nothing.
            if (Float.isNaN(value))
                continue;
            if (!timeShiftValuesSerie.containsTime(tOrginal)) {
                if (log.isDebugEnabled())
                    log.debug(" No timeshift value to read for timestep " + new Date(tOrginal) + " No value written to output");
                continue;
            }
            int i1 = timeShiftValuesSerie.indexOfTime(tOrginal);
            // Shift seconds are rounded to whole seconds and turned into milliseconds. Example: a
            // value at 12:00 with shift 5000 lands at 13:23:20, which an hourly output snaps to
            // 13:00.
            long tShift = Math.round(timeShiftValuesSerie.getValue(i1)) * 1000L;
            long tDest = tOrginal + tShift;
            long nearestTimeStep = timeStep.nearestTime(tDest);
            // The view period check uses the snapped time and includes both ends.
            if (nearestTimeStep < viewPeriodStartTime || nearestTimeStep > viewPeriodEndTime) {
                if (log.isDebugEnabled())
                    log.debug(new Date(nearestTimeStep) + " is not in RelativeViewPeriod of OutputSeries. Data not stored");
                continue;
            }

            values[i] = value;
            newTimes[i] = nearestTimeStep;

            outputSeriesArray.putValue(nearestTimeStep, value);
        }
    }

    /**
     * Marks every reference time missing in the output, then overwrites those with the signed
     * difference in seconds to the nearest usable lookup time.
     */
    private void timeDifference(Map seriesIn, TimeSeriesArray outputSeriesArray, String timeDifferenceReference) {
        assert (seriesIn.size() == 2);

        TimeSeriesArray referenceSerie = null;
        TimeSeriesArray lookupSerie = null;

        if (timeDifferenceReference != null) {
            for (Object o : seriesIn.keySet()) {
                String variable = (String) o;
                if (timeDifferenceReference.equalsIgnoreCase(variable))
                    referenceSerie = ((TimeSeriesArrays) seriesIn.get(variable)).get(0);
                else
                    lookupSerie = ((TimeSeriesArrays) seriesIn.get(variable)).get(0);
            }
        } else {// Timedifference  reference series not specified. First serie is referenes serie
            int count = 0;

            for (Object o : seriesIn.keySet()) {
                String variable = (String) o;
                if (count == 0)
                    referenceSerie = ((TimeSeriesArrays) seriesIn.get(variable)).get(0);
                else
                    lookupSerie = ((TimeSeriesArrays) seriesIn.get(variable)).get(0);
                count++;
            }
        }
        refFill(outputSeriesArray, referenceSerie);
        timeDifferenceCalculation(outputSeriesArray, referenceSerie, lookupSerie);
    }

    /**
     * For each non-NaN reference value, scans every non-NaN lookup value allowed by
     * lookupDirection and keeps reference minus lookup with the smallest magnitude, the first
     * found winning ties; long division by 1000 truncates toward zero. Example: reference 10:00
     * with lookups at 09:58 and 10:03 gives 120 with "both" or "backward" and -180 with "forward".
     */
    private TimeSeriesArray timeDifferenceCalculation(TimeSeriesArray outputSeriesArray, TimeSeriesArray referenceSerie, TimeSeriesArray lookupSerie) {
        long smallestTimeDif;

        for (int i = 0, n = referenceSerie.size(); i < n; i++) {
            int count = 0;
            long refTime = referenceSerie.getTime(i);

            // NaN reference values are skipped and keep the missing value written by refFill.
            if (Float.isNaN(referenceSerie.getValue(i)))
                continue;

            smallestTimeDif = 0;
            boolean validValue = false;
            for (int j = 0, m = lookupSerie.size(); j < m; j++) {
                long lookupTime = lookupSerie.getTime(j);
                if (!Float.isNaN(lookupSerie.getValue(j))
                        && !(refTime > lookupTime && lookupDirection.equalsIgnoreCase("forward"))
                        && !(refTime < lookupTime && lookupDirection.equalsIgnoreCase("backward"))) {
                    validValue = true;
                    long timeDif = refTime - lookupTime;
                    if (count == 0)
                        smallestTimeDif = timeDif;
                    else if (count > 0 && java.lang.Math.abs(timeDif) < java.lang.Math.abs(smallestTimeDif))
                        smallestTimeDif = timeDif;
                    count++;
                }
            }
            // A reference time without any allowed lookup value keeps its missing value.
            if (validValue)
                outputSeriesArray.putValue(refTime, smallestTimeDif / 1000);
        }
        return outputSeriesArray;
    }

    /**
     * Puts a missing value at each reference time so reference times without a match still appear
     * in the output.
     */
    private TimeSeriesArray refFill(TimeSeriesArray timeSeries, TimeSeriesArray referenceTimeSeries) {
        for (int i = 0, n = referenceTimeSeries.size(); i < n; i++) {
            long time = referenceTimeSeries.getTime(i);
            timeSeries.putMissingValue(time);
        }
        return timeSeries;
    }

    /**
     * Must be called before transform for rules that read time zero; the value stays in effect for
     * later transform calls until set again.
     */
    public void setTime0(long time0) {
        this.time0 = time0;
    }

}
