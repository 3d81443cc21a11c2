/*
 * Turns rating curve configuration read through Castor into converters, and wraps them in a
 * transformation that maps water level to discharge or back for each valid period. A table becomes
 * a two-row TableConverter. A list of equations becomes an EquationConverter that holds piecewise
 * forward equations and, where an inverse exists, reverse equations whose ranges are computed from
 * the forward ones, with gaps filled by constants. The transformation factory attaches one
 * converter to every accepted valid period, or to Period.ANY_TIME when none are given. Before each
 * inherited convert call, the conversion methods set the direction on the instance, choosing it
 * from the curve type.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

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
import nl.ixvodex.fews.util.converter.ConstantValueEquation;
import nl.ixvodex.fews.util.converter.Converter;
import nl.ixvodex.fews.util.converter.Equation;
import nl.ixvodex.fews.util.converter.EquationConverter;
import nl.ixvodex.fews.util.converter.Limits;
import nl.ixvodex.fews.util.converter.ParabolicEquation;
import nl.ixvodex.fews.util.converter.PowerEquation;
import nl.ixvodex.fews.util.converter.ReversePowerEquation;
import nl.ixvodex.fews.util.converter.TableConverter;
import nl.ixvodex.fews.util.converter.UserDefinedEquation;
import nl.ixvodex.util.Period;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Deprecated: converts ("rating curve") water level to discharge, or in reverse fashion if the curve is reversible.
 * This transformation can be time dependent. The identifier represents the locationId.
 */
public class DeprecatedRatingCurveTransformation extends DeprecatedTransformation implements AxisTicksConverter {

    private static final Logger log = Logger.getLogger(DeprecatedRatingCurveTransformation.class);

    private String description;
    /**
     * Comes from the configured reversible flag; a conversion against the configured direction
     * throws when this is false.
     */
    private boolean isReversible;
    /**
     * Holds the toString of the Castor curve type, compared with the LEVELTOFLOW and FLOWTOLEVEL
     * names to choose the conversion direction.
     */
    private String ratingCurveType;
    /**
     * Starts with this curve's own id for each of its periods, and gains the ids of curves whose
     * periods are merged in through addRatingCurveIdConfiguredForPeriod.
     */
    private HashMap<Period, String> periodRatingCurveIdMap;

    /**
     * Builds a lookup table converter from the table records; a null table or type throws
     * IllegalArgumentException.
     */
    public static Converter createFromCastor(RatingCurveTypeEnumStringType ratingCurveType, RatingCurveTableComplexType castorTable) {

        if (castorTable == null) throw new IllegalArgumentException("castorTable missing");
        if (ratingCurveType == null) throw new IllegalArgumentException("ratingCurveType");

        RatingCurveTableRecordComplexType[] records = castorTable.getRatingCurveTableRecord();
        int level, flow;
        // Which row holds levels and which holds flows depends on the numeric type: type 0 stores
        // levels in row 0 and flows in row 1, and type 1 swaps them. Any other type is logged, and
        // null is returned instead of a converter.
        if (ratingCurveType.getType() == 0) {
            level = 0;
            flow = 1;
        } else if (ratingCurveType.getType() == 1) {
            level = 1;
            flow = 0;
        } else {
            log.error("Unknown RatingCurve type: " + ratingCurveType);
            return null;
        }

        // Records are copied in their given order without sorting; an empty record array yields a
        // 2 by 0 table.
        float[][] table = new float[2][records.length];
        for (int i = 0; i < records.length; i++) {
            table[level][i] = records[i].getLevel();
            table[flow][i] = records[i].getFlow();
        }

        return new TableConverter(table);
    }

    /**
     * Builds the transformation for one deprecated rating curve element. A table takes precedence
     * over equations when both are present. With neither, an error is logged and a transformation
     * with empty period maps is returned. The same converter instance is shared by every accepted
     * valid period.
     */
    public static DeprecatedRatingCurveTransformation createFromCastor(RatingCurveComplexType deprecatedCastorRatingCurve) throws ValidationException {

        if (deprecatedCastorRatingCurve == null) throw new NullPointerException("argument castorRatingCurve");
        String id = deprecatedCastorRatingCurve.getRatingCurveId();
        String locationId = deprecatedCastorRatingCurve.getLocation().getLocationId();
        String description = deprecatedCastorRatingCurve.getDescription();
        boolean isReversible = deprecatedCastorRatingCurve.getReversible();
        // Equations evaluate their expression with the input variable named H for level-to-flow
        // curves and Q for any other type.
        String inputVarName = deprecatedCastorRatingCurve.getRatingCurveType() == RatingCurveTypeEnumStringType.LEVELTOFLOW ? "H" : "Q";
        String ratingCurveType = deprecatedCastorRatingCurve.getRatingCurveType().toString();
        Converter converter;

        HashMap<Period, Converter> map = new HashMap<Period, Converter>();
        HashMap<Period, String> periodRatingCurveIdMap = new HashMap<Period, String>();

        if (deprecatedCastorRatingCurve.getRatingCurveTable() != null) {
            converter = createFromCastor(deprecatedCastorRatingCurve.getRatingCurveType(), deprecatedCastorRatingCurve.getRatingCurveTable());
            // Only logs: a mismatch between the configured flag and whether the table could be
            // reversed does not change the stored isReversible, which always comes from the
            // configuration.
            if (deprecatedCastorRatingCurve.getReversible() && !converter.isReversable()) {
                log.warn("Reverse lookup table for reversible rating curve " + id + " not created at location:" + locationId + ", please check your configuration (are the records in ascending/descending order?).");
            } else if (!deprecatedCastorRatingCurve.getReversible() && converter.isReversable() && log.isDebugEnabled()) {
                log.debug("Reverse lookup table for irreversible rating curve " + id + " has been created.");
            }
        } else if (deprecatedCastorRatingCurve.getRatingCurveEquation() != null) {
            converter = createFromCastor(deprecatedCastorRatingCurve.getRatingCurveEquation(), inputVarName);
        } else {
            log.error("Unknown Rating Curve at Location  : " + locationId);
            return new DeprecatedRatingCurveTransformation(id, locationId, description, map, isReversible, ratingCurveType, periodRatingCurveIdMap);
        }

        ValidPeriodComplexType[] validPeriodComplexTypes = deprecatedCastorRatingCurve.getValidPeriod();

        if (validPeriodComplexTypes != null && validPeriodComplexTypes.length > 0) {

            ArrayList<Period> allPeriods = new ArrayList<Period>();

            for (ValidPeriodComplexType validPeriodComplexType : validPeriodComplexTypes) {
                Period period = createValidPeriodFromCastor(validPeriodComplexType);
                // A period whose start time clashes with one accepted earlier is logged and left
                // out, so it gets neither a converter nor an id; later periods are still checked
                // and added.
                if (startTimesOverlap(period, allPeriods)) {
                    log.error(String.format("Transformation %s contains periods that have the same startTime. ", id));
                } else {
                    map.put(period, converter);
                    periodRatingCurveIdMap.put(period, id);
                    allPeriods.add(period);
                }
            }
        } else {
            // Without valid periods, the curve applies under the single key Period.ANY_TIME.
            map.put(Period.ANY_TIME, converter);
            periodRatingCurveIdMap.put(Period.ANY_TIME, id);
        }

        return new DeprecatedRatingCurveTransformation(id, locationId, description, map, isReversible, ratingCurveType, periodRatingCurveIdMap);
    }

    /**
     * Builds a piecewise converter in which each equation covers the level range between its lower
     * and upper level, defaulting to the full float range when a limit is absent. Forward
     * equations are keyed by these ranges, and reverse equations by the output range of the
     * forward equation. Null input or overlapping level ranges throw IllegalArgumentException;
     * unknown equation kinds throw UnsupportedOperationException.
     */
    public static Converter createFromCastor(RatingCurveEquationComplexType[] castorEquations, String inputVarName) {
        if (castorEquations == null) throw new IllegalArgumentException("castorEquations missing");

        TreeMap<Limits, Equation> equations = new TreeMap<Limits, Equation>();
        TreeMap<Limits, Equation> reverseEquations = new TreeMap<Limits, Equation>();

        ArrayList<Limits> allLimits = new ArrayList<Limits>();

        HashMap<Limits, Limits> tempLimitsMap = new HashMap<Limits, Limits>();

        for (RatingCurveEquationComplexType castorRatingCurveEquation : castorEquations) {

            float lowerLimit = -Float.MAX_VALUE, upperLimit = Float.MAX_VALUE;
            if (castorRatingCurveEquation.hasLowerLevel()) lowerLimit = castorRatingCurveEquation.getLowerLevel();
            if (castorRatingCurveEquation.hasUpperLevel()) upperLimit = castorRatingCurveEquation.getUpperLevel();

            Limits limits = new Limits(lowerLimit, upperLimit);
            if (Limits.limitsOverlap(limits, allLimits)) {
                throw new IllegalArgumentException("RatingCurve equation contains overlapping limits! " + limits);
            }
            allLimits.add(limits);

            Equation equation,
                    reverseEquation;
            // This choice holds a named POWER or PARABOLIC equation with coefficients A, B and C;
            // only POWER gets an inverse, so parabolic segments add nothing to the reverse map.
            if (castorRatingCurveEquation.getRatingCurveEquationComplexTypeChoice().getRatingCurveEquationComplexTypeChoiceSequence() != null) {
                final RatingCurveEquationComplexTypeChoiceSequence castor = castorRatingCurveEquation.getRatingCurveEquationComplexTypeChoice().getRatingCurveEquationComplexTypeChoiceSequence();
                String expressionType = castor.getEquation().toString();
                if (expressionType.equals(EquationTypeEnumString.POWER.toString())) {
                    equation = new PowerEquation(inputVarName, castor.getA(), castor.getB(), castor.getC());
                    reverseEquation = new ReversePowerEquation(castor.getA(), castor.getB(), castor.getC());
                } else if (expressionType.equals(EquationTypeEnumString.PARABOLIC.toString())) {
                    reverseEquation = null;
                    equation = new ParabolicEquation(inputVarName, castor.getA(), castor.getB(), castor.getC());
                } else {
                    throw new UnsupportedOperationException("Unknown rating curve type: " + castor.getEquation());
                }

            } else if (castorRatingCurveEquation.getRatingCurveEquationComplexTypeChoice().getRatingCurveEquationComplexTypeChoiceSequence2() != null) {
                // This choice holds a user-defined expression with named coefficients, where a
                // repeated coefficient id keeps the later value. A reverse equation is added only
                // when a reverse expression is configured.
                final RatingCurveEquationComplexTypeChoiceSequence2 castor = castorRatingCurveEquation.getRatingCurveEquationComplexTypeChoice().getRatingCurveEquationComplexTypeChoiceSequence2();
                HashMap<String, Double> coefficients = new HashMap<String, Double>();
                for (int i = 0; i < castor.getCoefficientCount(); i++) {
                    RatingCurveEquationCoefficientComplexType coefficientComplexType = castor.getCoefficient(i);
                    String id = coefficientComplexType.getId();
                    double value = coefficientComplexType.getValue();
                    coefficients.put(id, value);
                }
                equation = new UserDefinedEquation(castor.getUserDefinedEquation(), coefficients);
                String expression = castor.getReverseUserDefinedEquation();
                if (expression != null) {
                    reverseEquation = new UserDefinedEquation(expression, coefficients);
                } else {
                    reverseEquation = null;
                }
            } else {
                throw new UnsupportedOperationException("Unknown RatingCurve type !");
            }
            equations.put(limits, equation);
            if (reverseEquation != null) {
                // reverse lookup, using inverse equations
                String[] variables = equation.getInputVariables();
                for (String variable : variables) {
                    equation.setVariableValue(variable, lowerLimit);
                }
                float reverseLowerLimit = (float) equation.getValue();
                for (String variable : variables) {
                    equation.setVariableValue(variable, upperLimit);
                }
                float reverseUpperLimit = (float) equation.getValue();
                if (Float.isNaN(reverseLowerLimit)) {
                    reverseLowerLimit = lowerLimit;
                }
                if (Float.isNaN(reverseUpperLimit)) {
                    reverseUpperLimit = upperLimit;
                }
                Limits reverseLimits = new Limits(reverseLowerLimit, reverseUpperLimit);

                // store reverseEquation
                reverseEquations.put(reverseLimits, reverseEquation);
                // Keep the original upper and lower limits to be able to create an additional area in the reverse equations (if necessary)
                tempLimitsMap.put(reverseLimits, limits);
            }
        }
        // Walks the reverse ranges in the sort order of their Limits keys and joins neighbours. A
        // gap wider than 0.001 gets a constant equation returning the current segment's original
        // lower level. A smaller gap or an overlap is closed by moving the current lower limit to
        // the previous upper limit. The first range is copied unchanged.
        float previousUpperLimit = Float.NaN;
        TreeMap<Limits, Equation> updatedReverseFunctions = new TreeMap<Limits, Equation>();
        for (Map.Entry<Limits, Equation> entry : reverseEquations.entrySet()) {
            float lowerLimit = entry.getKey().getLowerLimit();
            if (!Float.isNaN(previousUpperLimit)) {
                Limits newLimits;
                // Example: the previous range ends at 10, and the current one runs from 12 to 20
                // with level limits 3 to 5, so 10 to 12 maps to level 3 and 12 to 20 keeps its
                // equation. Had the current range started at 10.0005, it would become 10 to 20
                // instead.
                if (previousUpperLimit - lowerLimit < -.001) {
                    // place a constant value in the gap, using the original lower limit of the current area
                    Limits insertLimits = new Limits(previousUpperLimit, entry.getKey().getLowerLimit());
                    Limits originalLimits = tempLimitsMap.get(entry.getKey());
                    Equation constantEquation = new ConstantValueEquation(originalLimits.getLowerLimit());
                    updatedReverseFunctions.put(insertLimits, constantEquation);
                    newLimits = entry.getKey();
                } else {
                    newLimits = new Limits(previousUpperLimit, entry.getKey().getUpperLimit());
                }
                updatedReverseFunctions.put(newLimits, entry.getValue());
            } else {
                updatedReverseFunctions.put(entry.getKey(), entry.getValue());
            }
            // Taken from the unadjusted key, which has the same upper limit as any adjusted one.
            previousUpperLimit = entry.getKey().getUpperLimit();
        }

        return new EquationConverter(equations, updatedReverseFunctions);

    }

    /**
     * The superclass receives locationId as its id and the rating curve id as its name, which is
     * why getLocationId returns getId and getInternalRatingCurveId returns getName. A null type is
     * rejected because the conversion methods call equals on it.
     */
    protected DeprecatedRatingCurveTransformation(String id, String locationId, String description, HashMap<Period, Converter> map, boolean reversible, String ratingCurveType, HashMap<Period, String> periodRatingCurveIdMap) {
        super(locationId, id, map);

        if (ratingCurveType == null) throw new IllegalArgumentException("ratingCurveType");

        this.description = description;
        this.isReversible = reversible;
        this.ratingCurveType = ratingCurveType;
        this.periodRatingCurveIdMap = periodRatingCurveIdMap;
    }

    /**
     * Runs in reverse for a flow-to-level curve and forward for any other type. Reversing a
     * non-reversible curve throws IllegalStateException before the direction is changed. The time
     * is passed on to the inherited convert.
     */
    public float convertLevelToFlow(float level, long time) {
        boolean reverse = ratingCurveType.equals(RatingCurveTypeEnumStringType.FLOWTOLEVEL.toString());
        if (reverse && !isReversible)
            throw new IllegalStateException("Can not perform reversed calculation on this rating curve: " + getId());
        setReverseTransformation(reverse);
        return convert(level, time);
    }

    /**
     * Throws for a time-dependent curve, since no time is given; otherwise it delegates with time
     * 0.
     */
    public float convertLevelToFlow(float level) {
        if (isTimeDependant()) {
            throw new IllegalArgumentException("Current RatingCurve conversion is time dependant: " + super.getId());
        } else {
            return convertLevelToFlow(level, 0L);
        }
    }

    /**
     * Same time rule as the single-argument level-to-flow method.
     */
    public float convertFlowToLevel(float flow) {
        if (isTimeDependant()) {
            throw new IllegalArgumentException("Current RatingCurve conversion is time dependant: " + super.getId());
        } else {
            return convertFlowToLevel(flow, 0L);
        }
    }

    /**
     * Mirror of convertLevelToFlow: reverse here means the curve is configured level-to-flow, and
     * the same reversibility check applies.
     */
    public float convertFlowToLevel(float level, long time) {
        boolean reverse = ratingCurveType.equals(RatingCurveTypeEnumStringType.LEVELTOFLOW.toString());
        if (reverse && !isReversible)
            throw new IllegalStateException("Can not perform reversed calculation on this rating curve: " + getId());
        setReverseTransformation(reverse);
        return convert(level, time);
    }

    public String getDescription() {
        return description;
    }

    public String getLocationId() {
        return super.getId();
    }

    public String getInternalRatingCurveId() {
        return super.getName();
    }

    /**
     * Returns null for a period that was never registered; the HashMap lookup needs a Period equal
     * to the stored key.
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
     * Among the valid periods containing the time, with start inclusive and end exclusive, returns
     * the one with the latest start, or null when none contains it. For example, with periods
     * starting at 0 and 100 and both ending after 150, time 150 gives the one starting at 100. On
     * equal start times, the first period found is kept.
     */
    public Period getValidPeriodForTime(final long time) {
        Period[] validPeriods = getValidPeriods();

        Period validPeriodWithMostRecentStartTime = null;

        for (Period validPeriod : validPeriods) {
            if (validPeriod.getStartTime() <= time && time < validPeriod.getEndTime()) {
                if (validPeriodWithMostRecentStartTime == null || validPeriod.getStartTime() > validPeriodWithMostRecentStartTime.getStartTime()) {
                    validPeriodWithMostRecentStartTime = validPeriod;
                }
            }
        }

        return validPeriodWithMostRecentStartTime;
    }

    /**
     * Overwrites any id already registered for an equal period.
     */
    public void addRatingCurveIdConfiguredForPeriod(Period period, String ratingCurveId) {
        if (period == null) throw new IllegalArgumentException("RatingCurve: period is null");
        if (ratingCurveId == null) throw new IllegalArgumentException("RatingCurve: ratingCurveId is null");
        periodRatingCurveIdMap.put(period, ratingCurveId);
    }
}
