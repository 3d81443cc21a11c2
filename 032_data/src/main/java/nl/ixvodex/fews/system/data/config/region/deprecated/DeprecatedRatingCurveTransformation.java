/*
 * Builds rating-curve transformations from unmarshalled Castor config and converts between water
 * level and flow with them. A curve is defined either by a level/flow table, which becomes a table
 * converter, or by piecewise equations, which become an equation converter holding forward pieces
 * and stitched reverse pieces. That converter is registered once per valid period, or under
 * Period.ANY_TIME when none is configured, and the period maps are handed to the
 * DeprecatedTransformation superclass. The conversion methods decide the direction by comparing
 * the stored curve type with the one requested. They then set the superclass's reverse flag and
 * delegate to super.convert, so the flag must be set before every conversion.
 */
package nl.ixvodex.fews.system.data.config.region.deprecated;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.RatingCurveComplexType;
import nl.ixvodex.fews.castor.RatingCurveEquationCoefficientComplexType;
import nl.ixvodex.fews.castor.RatingCurveEquationComplexType;
import nl.ixvodex.fews.castor.RatingCurveEquationComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.RatingCurveEquationComplexTypeChoiceSequence2;
import nl.ixvodex.fews.castor.RatingCurveTableComplexType;
import nl.ixvodex.fews.castor.RatingCurveTableRecordComplexType;
import nl.ixvodex.fews.castor.ValidPeriodComplexType;
import nl.ixvodex.fews.castor.types.EquationTypeEnumString;
import nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AxisTicksConverter;
import nl.ixvodex.fews.system.data.config.region.DeprecatedTransformation;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Deprecated
public final class DeprecatedRatingCurveTransformation extends DeprecatedTransformation implements AxisTicksConverter {
    private static final Logger log = LogManager.getLogger();

    /**
     * Taken from the configured reversible flag, not from what the built converter reports; the
     * conversion guards check it before any reverse-direction call.
     */
    private final boolean isReversible;
    /**
     * Holds the enum's toString text, which the conversion methods compare against the LEVELTOFLOW
     * and FLOWTOLEVEL strings to detect a reverse request.
     */
    private final String ratingCurveType;
    private final ConfigFile configFile;
    /**
     * Maps each registered period to the internal curve id configured for it;
     * DeprecatedRatingCurves adds entries here when it merges another curve's periods into this
     * one.
     */
    private final HashMap<Period, String> periodRatingCurveIdMap;

    /**
     * Builds a two-row table whose rows are chosen by getType(): 0 puts level in row 0 and flow in
     * row 1, and 1 swaps them. Any other type logs an error and returns null, which the caller
     * turns into a transformation with no periods.
     */
    @Nullable
    private static DeprecatedConverter createFromCastor(RatingCurveTypeEnumStringType ratingCurveType,
                                                        RatingCurveTableComplexType ratingCurveTable, ConfigFile configFile)
    {
        Arguments.require.notNull(ratingCurveTable).notNull(ratingCurveType);

        RatingCurveTableRecordComplexType[] xmlRecords = ratingCurveTable.getRatingCurveTableRecord();
        int inputIndex = 0;
        int outputIndex = 0;
        if (ratingCurveType.getType() == 0) {
            inputIndex = 0;
            outputIndex = 1;
        } else if (ratingCurveType.getType() == 1) {
            inputIndex = 1;
            outputIndex = 0;
        } else {
            log.error("Config.Error: Unknown RatingCurve type: %s%n%s", ratingCurveType, configFile);
            return null;
        }

        // With 3 records the table is 2x3, and with no records it is 2x0; each row i of the config
        // fills column i of both rows.
        float[][] table = new float[2][xmlRecords.length];
        for (int i = 0; i < xmlRecords.length; i++) {
            table[inputIndex][i] = xmlRecords[i].getLevel();
            table[outputIndex][i] = xmlRecords[i].getFlow();
        }
        return new DeprecatedTableConverter(table);
    }

    public static DeprecatedRatingCurveTransformation createFromCastor(RatingCurveComplexType castorRatingCurve,
                                                                       ConfigFile configFile)
    {
        Arguments.require.notNull(castorRatingCurve);

        String                       internalRatingCurveId         = castorRatingCurve.getRatingCurveId();
        String                       locationId                    = castorRatingCurve.getLocation().getLocationId();
        boolean                      reversible                    = castorRatingCurve.getReversible();
        // "H" for LEVELTOFLOW and "Q" otherwise; only the power and parabolic forward equations
        // receive it.
        String                       ratingCurveUnits              = (castorRatingCurve.getRatingCurveType() == RatingCurveTypeEnumStringType.LEVELTOFLOW ?
                                                                       "H" : "Q");
        String                       ratingCurveType               = castorRatingCurve.getRatingCurveType().toString();
        // Both maps start empty, so the early returns below yield a transformation with no
        // registered periods instead of throwing.
        HashMap<Period,DeprecatedConverter> periodConverters      = new HashMap<Period,DeprecatedConverter>();
        HashMap<Period, String> periodRatingCurveIds = new HashMap<Period, String>();
        DeprecatedConverter converter;
        if (castorRatingCurve.getRatingCurveTable() != null) { // table
            converter = createFromCastor(castorRatingCurve.getRatingCurveType(), castorRatingCurve.getRatingCurveTable(), configFile);
            if (converter == null)
                return new DeprecatedRatingCurveTransformation(internalRatingCurveId, locationId, periodConverters,
                        reversible, ratingCurveType, periodRatingCurveIds, configFile);

            // A mismatch between the configured reversible flag and the table converter's own
            // reversibility is only logged; the configured flag is still stored and enforced.
            if (castorRatingCurve.getReversible() && !converter.isReversible())
                log.warn("Reverse lookup table for reversible rating curve %s not created at location:%s, please check your configuration (are the records in ascending/descending order?).", internalRatingCurveId, locationId);
            else if (!castorRatingCurve.getReversible() && converter.isReversible())
                log.debug("Reverse lookup table for irreversible rating curve %s has been created.", internalRatingCurveId);

        }
        else if (castorRatingCurve.getRatingCurveEquation() != null) { // equation
            // The equation path can throw IllegalArgumentException or
            // UnsupportedOperationException, which propagate to the caller.
            converter = createFromCastor(castorRatingCurve.getRatingCurveEquation(), ratingCurveUnits);
        } else { // no equation or table
            log.error("Unknown Rating Curve at Location  : %s", locationId);
            return new DeprecatedRatingCurveTransformation(internalRatingCurveId, locationId, periodConverters,
                    reversible, ratingCurveType, periodRatingCurveIds, configFile);
        }

        ValidPeriodComplexType[] castorValidPeriods = castorRatingCurve.getValidPeriod();
        // No valid periods means a single entry under Period.ANY_TIME, so the curve applies at
        // every time.
        if (castorValidPeriods == null || castorValidPeriods.length<=0){
            periodConverters.put(Period.ANY_TIME, converter);
            periodRatingCurveIds.put(Period.ANY_TIME, internalRatingCurveId);
        }
        else{
            // Accepted periods are collected so that each new one can be checked against them; a
            // rejected period is logged and skipped, and the earlier period keeps its place. Every
            // accepted period shares the same converter instance.
            ArrayList<Period> validPeriods = new ArrayList<Period>();
            for (ValidPeriodComplexType castorValidPeriod : castorValidPeriods) {
                Period validPeriod = createValidPeriodFromCastor(castorValidPeriod);
                if (startTimesOverlap(validPeriod, validPeriods)){
                    log.error("Transformation %s contains periods that have the same startTime. ", internalRatingCurveId);
                }
                else{
                    periodConverters.put(validPeriod, converter);
                    periodRatingCurveIds.put(validPeriod, internalRatingCurveId);
                    validPeriods.add(validPeriod);
                }
            }
        }
        return new DeprecatedRatingCurveTransformation(internalRatingCurveId, locationId, periodConverters,
                reversible, ratingCurveType, periodRatingCurveIds, configFile);
    }

    /**
     * Builds forward equations keyed by their level limits, and reverse equations keyed by the
     * flow range each forward equation spans. Overlapping level limits throw
     * IllegalArgumentException, as do unknown equation kinds. An absent bound defaults to
     * -Float.MAX_VALUE or Float.MAX_VALUE, and an absent flag to -1.
     */
    private static DeprecatedConverter createFromCastor(RatingCurveEquationComplexType[] castorEquations, String ratingCurveUnits) {
        Arguments.require.notNull(castorEquations);

        // Both maps are sorted by the natural ordering of DeprecatedLimits; the gap-filling pass
        // below relies on iterating reversedEquations in that order.
        TreeMap<DeprecatedLimits, DeprecatedEquation> equations = new TreeMap<DeprecatedLimits,DeprecatedEquation>();
        TreeMap<DeprecatedLimits, DeprecatedEquation> reversedEquations = new TreeMap<DeprecatedLimits,DeprecatedEquation>();

        ArrayList<DeprecatedLimits> definedLimits = new ArrayList<DeprecatedLimits>();
        // Maps each computed flow range back to the level limits it came from; the gap filler uses
        // it to find the level to return over a gap.
        HashMap<DeprecatedLimits,DeprecatedLimits> reverseLimitsMapping = new HashMap<DeprecatedLimits, DeprecatedLimits>();
        for (RatingCurveEquationComplexType castorEquation : castorEquations) {
            float lowerLevel = -Float.MAX_VALUE;
            if (castorEquation.hasLowerLevel())
                lowerLevel = castorEquation.getLowerLevel();
            float upperLevel = Float.MAX_VALUE;
            if (castorEquation.hasUpperLevel())
                upperLevel = castorEquation.getUpperLevel();
            int flag = -1;
            if (castorEquation.hasFlag())
                flag = castorEquation.getFlag();
            DeprecatedLimits limits = new DeprecatedLimits(lowerLevel, upperLevel, flag);
            if (DeprecatedLimits.limitsOverlap(limits, definedLimits))
                throw new IllegalArgumentException(String.format("RatingCurve equation contains overlapping limits! %s", limits));

            DeprecatedEquation equation, reverseEquation;
            if (castorEquation.getRatingCurveEquationComplexTypeChoice().getRatingCurveEquationComplexTypeChoiceSequence() != null) {
                RatingCurveEquationComplexTypeChoiceSequence castorEquationType = castorEquation.getRatingCurveEquationComplexTypeChoice().getRatingCurveEquationComplexTypeChoiceSequence();
                // A power curve yields both a forward and a reverse equation, while a parabolic
                // curve has no reverse and so adds no reverse limits.
                if (castorEquationType.getEquation().getType() == EquationTypeEnumString.POWER.getType()) {
                    equation = new DeprecatedPowerEquation(
                            ratingCurveUnits,
                            castorEquationType.getA(),
                            castorEquationType.getB(),
                            castorEquationType.getC());
                    reverseEquation = new DeprecatedReversePowerEquation(
                            castorEquationType.getA(),
                            castorEquationType.getB(),
                            castorEquationType.getC());
                } else if (castorEquationType.getEquation().getType() == EquationTypeEnumString.PARABOLIC.getType()){
                    equation = new DeprecatedParabolicEquation(
                            ratingCurveUnits,
                            castorEquationType.getA(),
                            castorEquationType.getB(),
                            castorEquationType.getC());
                    reverseEquation = null;
                } else {
                    throw new UnsupportedOperationException(String.format("Unknown rating curve type: %s",castorEquationType.getEquation()));
                }
            } else if (castorEquation.getRatingCurveEquationComplexTypeChoice().getRatingCurveEquationComplexTypeChoiceSequence2() != null){
                RatingCurveEquationComplexTypeChoiceSequence2 udType = castorEquation.getRatingCurveEquationComplexTypeChoice().getRatingCurveEquationComplexTypeChoiceSequence2();
                HashMap<String,Double> coefficients = new HashMap<String,Double>();
                for (int i=0;i<udType.getCoefficientCount();i++){
                    RatingCurveEquationCoefficientComplexType coefficient = udType.getCoefficient(i);
                    // Coefficient values are widened to double; a repeated coefficient id
                    // overwrites the earlier value.
                    coefficients.put(coefficient.getId(), (double)coefficient.getValue());
                }
                equation = new DeprecatedUserDefinedEquation(udType.getUserDefinedEquation(), coefficients);
                String reverseEquationString = udType.getReverseUserDefinedEquation();
                // A user-defined curve takes part in reverse lookup only when a reverse expression
                // is configured.
                if (reverseEquationString != null){
                    reverseEquation =  new DeprecatedUserDefinedEquation(reverseEquationString, coefficients);
                }
                else {
                    reverseEquation = null;
                }
            }
            else
               throw new UnsupportedOperationException("Unknown RatingCurve type !");

            equations.put(limits, equation);
            // The forward equation is evaluated at both level bounds to find the flow range the
            // reverse equation should cover.
            if (reverseEquation != null) {
                // calculate created equation's upper_limit and lower_limit using the level values... (upper_flow and lower_flow)
                String[] equationVariables = equation.getInputVariables();

                // Every input variable is set to the same level, so equations with several inputs
                // are evaluated with one value.
                for (String equationVariable : equationVariables)
                    equation.setVariableValue(equationVariable, lowerLevel);
                float lower_flow = (float)equation.getValue();
                for (String equationVariable : equationVariables)
                    equation.setVariableValue(equationVariable, upperLevel);
                float upper_flow = (float)equation.getValue();

                // recreate the reverse limit
                if (Float.isNaN(lower_flow))
                    lower_flow = lowerLevel;
                if (Float.isNaN(upper_flow))
                    upper_flow = upperLevel;
                // The flag from the level limits is carried over to the flow limits.
                DeprecatedLimits _limits = new DeprecatedLimits(lower_flow, upper_flow, flag);
                reversedEquations.put(_limits, reverseEquation);
                // add a mapping from the newly created limits to the original limit
                reverseLimitsMapping.put(_limits, limits);
            }
        }

        // The stitching pass walks the reverse pieces in sorted order, comparing each lower flow
        // limit with the previous piece's upper limit. For example, if the previous upper limit is
        // 10.0 and the next lower limit is 12.0, then delta = -2.0 < -0.001. That gap gets a
        // constant-value piece over [10, 12] that returns the next piece's original lower level.
        // If instead the next lower limit is 9.0 or 9.9995, delta >= -0.001, and the piece's lower
        // limit is rewritten to 10.0, keeping its upper limit and flag.
        float previousLimit = Float.NaN;
        TreeMap<DeprecatedLimits,DeprecatedEquation> finalReverseEquations = new TreeMap<DeprecatedLimits,DeprecatedEquation>();
        for (Map.Entry<DeprecatedLimits, DeprecatedEquation> entry : reversedEquations.entrySet()) {
            if (!Float.isNaN(previousLimit)) {
                float delta = previousLimit - entry.getKey().getLowerLimit();
                double eps = -0.001;
                if (delta < eps) {
                    // the new limits (from the calculations) leave a gap... fill it with a constant value line
                    DeprecatedLimits newl = new DeprecatedLimits(previousLimit, entry.getKey().getLowerLimit());
                    DeprecatedLimits _biggerlimits = reverseLimitsMapping.get(entry.getKey());
                    DeprecatedConstantValueEquation missingEquation = new DeprecatedConstantValueEquation(_biggerlimits.getLowerLimit());
                    finalReverseEquations.put(newl, missingEquation);
                    DeprecatedLimits oldl = entry.getKey();
                    finalReverseEquations.put(oldl,entry.getValue());
                } else {
                    DeprecatedLimits oldl = entry.getKey();
                    finalReverseEquations.put(new DeprecatedLimits(previousLimit, oldl.getUpperLimit(), oldl.getFlag()),entry.getValue());
                }
            } else {
                // first entry, keep old limit
                finalReverseEquations.put(entry.getKey(),entry.getValue());
            }
            // The original key's upper limit is used even when the stored key was rewritten; lower
            // limits are the only ones ever changed.
            previousLimit = entry.getKey().getUpperLimit();
        }
        // Forward equations are passed on unchanged; only the reverse set is stitched.
        return new DeprecatedEquationConverter(equations, finalReverseEquations);
    }


    private DeprecatedRatingCurveTransformation(String internalRatingCurveId, String locationId, HashMap<Period, DeprecatedConverter> periodConverters,
                                                  boolean reversible, String ratingCurveType,
                                                  HashMap<Period, String> periodRatingCurveIdMap, ConfigFile configFile) {
        // The superclass receives the location id as its id and the curve id as its name;
        // getLocationId and getInternalRatingCurveId read them back from there.
        super(locationId, internalRatingCurveId, periodConverters);
        Arguments.require.notNull(ratingCurveType);
        isReversible = reversible;
        this.ratingCurveType = ratingCurveType;
        this.periodRatingCurveIdMap = periodRatingCurveIdMap;
        this.configFile = configFile;
    }

    private float convertLevelToFlow(float level, long maxTimeDiff) {
        // Level-to-flow is the reverse direction when the curve is configured FLOWTOLEVEL; in that
        // case a non-reversible curve fails the guard below.
        boolean isReversibleLevelToFlowRequired = TextUtils.equals(ratingCurveType, RatingCurveTypeEnumStringType.FLOWTOLEVEL.toString());

        ExceptionUtils.illegalStateWhen(isReversibleLevelToFlowRequired && !isReversible,
                "Can not perform reversed calculation on this rating curve: %s", getId());

        // The reverse flag is instance state that stays set after the call, so each conversion
        // sets it right before delegating to super.convert.
        setReverseTransformation(isReversibleLevelToFlowRequired);
        return super.convert(level, maxTimeDiff);
    }

    public float convertLevelToFlow(float level){
        // The public overloads refuse time-dependent curves and pass a maxTimeDiff of 0.
        if(isTimeDependant())
            throw new IllegalArgumentException(String.format("Current RatingCurve conversion is time dependant: %s", super.getId()));

        return convertLevelToFlow(level, 0);
    }

    public float convertFlowToLevel(float flow){
        if(isTimeDependant())
            throw new IllegalArgumentException(String.format("Current RatingCurve conversion is time dependant: %s", super.getId()));

        return convertFlowToLevel(flow, 0);
    }

    private float convertFlowToLevel(float flow, long maxTimeDiff) {
        // Mirror of convertLevelToFlow: flow-to-level is the reverse direction when the curve is
        // configured LEVELTOFLOW.
        boolean isReversibleFlowToLevelRequired = TextUtils.equals(ratingCurveType, RatingCurveTypeEnumStringType.LEVELTOFLOW.toString());

        ExceptionUtils.illegalStateWhen(isReversibleFlowToLevelRequired && !isReversible,
                "Can not perform reversed calculation on this rating curve: %s", getId());

        setReverseTransformation(isReversibleFlowToLevelRequired);
        return super.convert(flow,maxTimeDiff);
    }

    public String getLocationId() {
        return super.getId();
    }

    public String getInternalRatingCurveId() {
        return super.getName();
    }

    /**
     * Returns null for a period that was never registered.
     */
    public String getRatingCurveIdConfiguredForPeriod(Period period) {
        return periodRatingCurveIdMap.get(period);
    }

    public boolean isReversible() {
        return isReversible;
    }

    public String getRatingCurveType() {
        return ratingCurveType;
    }

    /**
     * Picks, among valid periods containing the time (start inclusive, end exclusive), the one
     * with the latest start. With periods [0,100) and [50,200), time 60 picks the second, time 20
     * picks the first, and time 200 returns null.
     */
    public Period getValidPeriodForTime(long time) {
        Period[] validPeriods = getValidPeriods();
        Period returnPeriod = null;
        for (Period period : validPeriods) {
            if ((period.getStartTime() <= time) && (time < period.getEndTime())
                && (returnPeriod == null || (period.getStartTime() > returnPeriod.getStartTime()))) {
                returnPeriod = period;
        }
    }

        return returnPeriod;
    }

    /**
     * Records which curve id supplies a period that was merged in from another curve at the same
     * location.
     */
    public void addRatingCurveIdConfiguredForPeriod(Period period, String internalRatingCurveId) {
        Arguments.require.notNull(period).notNull(internalRatingCurveId);
        periodRatingCurveIdMap.put(period, internalRatingCurveId);
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }
}
