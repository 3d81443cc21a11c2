/*
 * Builds rating curves, the level-flow conversions of a location, from configuration and runs them
 * in either direction. A curve is either a table of level and flow pairs, turned into a lookup
 * converter, or a set of equations over non-overlapping level limits. Equations become an equation
 * converter with a forward map and a reverse map, whose limits are computed from the forward
 * equations. The converter is stored once per valid period in the Transformation base class, with
 * the location id as its id and the curve id as its name. The conversion methods pick the
 * direction from the curve type and refuse reverse use when the curve is not reversible.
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
import nl.ixvodex.util.Period;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class RatingCurve extends Transformation {
    private static final Logger log = Logger.getLogger(RatingCurve.class);
    private String description;
    private boolean isReversible;
    private String ratingCurveType;

    /**
     * Copies the records into a 2 by n float table. Type 0 puts levels in row 0 and flows in row
     * 1, and type 1 swaps the rows; any other type is logged and gives null.
     */
    public static IConverter createFromCastor(RatingCurveTypeEnumStringType ratingCurveType, RatingCurveTableComplexType castorTable) {
        if (castorTable == null)
            throw new IllegalArgumentException("castorTable missing");
        if (ratingCurveType == null)
            throw new IllegalArgumentException("ratingCurveType");

        RatingCurveTableRecordComplexType[] records = castorTable.getRatingCurveTableRecord();
        int level, flow;
        if (ratingCurveType.getType() == 0) {
            level = 0;
            flow = 1;
        } else if (ratingCurveType.getType() == 1) {
            level = 1;
            flow = 0;
        } else {
            log.error("Unknow RatingCurve type: " + ratingCurveType.toString());
            return null;
        }

        float table[][] = new float[2][records.length];
        for (int i = 0; i < records.length; i++) {
            table[level][i] = records[i].getLevel();
            table[flow][i] = records[i].getFlow();
        }
        return new LookupTableConverter(table);
    }

    /**
     * A table takes precedence over equations. When there is neither, the error is logged and a
     * curve with an empty period map is returned.
     */
    public static RatingCurve createFromCastor(RatingCurveComplexType castorRatingCurve) throws ValidationException {
        if (castorRatingCurve == null)
            throw new NullPointerException("argument castorRatingCurve");

        String id = castorRatingCurve.getRatingCurveId();
        String locationId = castorRatingCurve.getLocation().getLocationId();
        String description = castorRatingCurve.getDescription();
        boolean isReversible = castorRatingCurve.getReversible();
        String ratingCurveType = castorRatingCurve.getRatingCurveType().toString();
        HashMap<Period, IConverter> map = new HashMap<Period, IConverter>();
        IConverter converter;

        if (castorRatingCurve.getRatingCurveTable() != null) {
            converter = createFromCastor(castorRatingCurve.getRatingCurveType(), castorRatingCurve.getRatingCurveTable());
        } else if (castorRatingCurve.getRatingCurveEquation() != null) {
            converter = createFromCastor(castorRatingCurve.getRatingCurveEquation());
        } else {
            log.error("Unknown Rating Curve at Location  : " + locationId);
            return new RatingCurve(id, locationId, description, map, isReversible, ratingCurveType);
        }

        ValidPeriodComplexType[] validPeriodComplexTypes = castorRatingCurve.getValidPeriod();
        // Periods are checked in configuration order. One that overlaps an already accepted period
        // is logged and dropped, so the first one wins. Without periods, the single converter
        // covers Period.ANY_TIME.
        if (validPeriodComplexTypes != null && validPeriodComplexTypes.length > 0) {
            ArrayList<Period> allPeriods = new ArrayList<Period>();
            for (ValidPeriodComplexType validPeriodComplexType : validPeriodComplexTypes) {
                Period period = createValidPeriodFromCastor(validPeriodComplexType);
                if (periodOverlap(period, allPeriods)) {
                    log.error(String.format("Transformation %s contains overlapping periods! ", id));
                } else {
                    map.put(period, converter);
                    allPeriods.add(period);
                }
            }
        } else {
            map.put(Period.ANY_TIME, converter);
        }

        return new RatingCurve(id, locationId, description, map, isReversible, ratingCurveType);
    }

    public static IConverter createFromCastor(RatingCurveEquationComplexType[] castorEquations) {
        if (castorEquations == null)
            throw new IllegalArgumentException("castorEquations missing");

        // equations maps level limits to forward equations, and reverseEquations maps the flow
        // limits those equations yield to inverse equations. tempLimitsMap links each reverse
        // limits back to its level limits for the gap filling below.
        TreeMap<Limits, Equation> equations = new TreeMap<Limits, Equation>();
        TreeMap<Limits, Equation> reverseEquations = new TreeMap<Limits, Equation>();
        ArrayList<Limits> allLimits = new ArrayList<Limits>();
        HashMap<Limits, Limits> tempLimitsMap = new HashMap<Limits, Limits>();

        for (RatingCurveEquationComplexType castorRatingCurveEquation : castorEquations) {
            float lowerLimit = Float.MIN_VALUE;
            float upperLimit = Float.MAX_VALUE;
            Equation equation;
            Equation reverseEquation;


            if (castorRatingCurveEquation.hasLowerLevel()) lowerLimit = castorRatingCurveEquation.getLowerLevel();
            if (castorRatingCurveEquation.hasUpperLevel()) upperLimit = castorRatingCurveEquation.getUpperLevel();

            Limits limits = new Limits(lowerLimit, upperLimit);

            // Only strict overlap counts, so touching limits such as 0..5 and 5..10 are accepted,
            // while 0..5 and 4..10 throw.
            if (allLimits.stream().anyMatch(l -> l.getLowerLimit() < limits.getUpperLimit() && limits.getLowerLimit() < l.getUpperLimit()))
                throw new IllegalArgumentException("RatingCurve equation contains overlapping limits! " + limits);
            allLimits.add(limits);

            if (castorRatingCurveEquation.getRatingCurveEquationComplexTypeChoice().getRatingCurveEquationComplexTypeChoiceSequence() != null) {
                RatingCurveEquationComplexTypeChoiceSequence castor = castorRatingCurveEquation.getRatingCurveEquationComplexTypeChoice().getRatingCurveEquationComplexTypeChoiceSequence();
                String expressionType = castor.getEquation().toString();

                // A power equation gets an inverse and a parabolic one gets none, so parabolic
                // limits never enter the reverse map.
                if (expressionType.equals(EquationTypeEnumString.POWER.toString())) {
                    equation = new PowerEquation((float) castor.getA(), (float) castor.getB(), (float) castor.getC());
                    reverseEquation = new ReversePowerEquation((float) castor.getA(), (float) castor.getB(), (float) castor.getC());
                } else if (expressionType.equals(EquationTypeEnumString.PARABOLIC.toString())) {
                    equation = new ParabolicEquation((float) castor.getA(), (float) castor.getB(), (float) castor.getC());
                    reverseEquation = null;
                } else {
                    throw new UnsupportedOperationException("Unknown rating curve type: " + castor.getEquation());
                }

            } else if (castorRatingCurveEquation.getRatingCurveEquationComplexTypeChoice().getRatingCurveEquationComplexTypeChoiceSequence2() != null) {
                RatingCurveEquationComplexTypeChoiceSequence2 castor = castorRatingCurveEquation.getRatingCurveEquationComplexTypeChoice().getRatingCurveEquationComplexTypeChoiceSequence2();
                HashMap<String, Float> coefficients = new HashMap<String, Float>();

                for (int i = 0; i < castor.getCoefficientCount(); i++) {
                    RatingCurveEquationCoefficientComplexType coefficientComplexType = castor.getCoefficient(i);
                    String id = coefficientComplexType.getId();
                    Float value = (float) coefficientComplexType.getValue();
                    coefficients.put(id, value);
                }

                equation = new UserDefinedEquation(castor.getUserDefinedEquation(), coefficients);
                String Rexpression = castor.getReverseUserDefinedEquation();

                // A user defined equation is reversible only when a reverse expression is
                // configured; both expressions share the coefficient map.
                if (Rexpression != null) reverseEquation = new UserDefinedEquation(Rexpression, coefficients);
                else reverseEquation = null;

            } else {
                throw new UnsupportedOperationException("Unknown RatingCurve type !");
            }

            equations.put(limits, equation);

            if (reverseEquation != null) {
                // The reverse limits are the forward equation evaluated at the level limits, with
                // every input variable set to that limit; a NaN result falls back to the level
                // limit itself. For example, limits 1..3 with flow = 2*level give reverse limits
                // 2..6.
                String[] variables = equation.getInputVariables();

                for (String variable : variables) equation.setVariableValue(variable, lowerLimit);
                float reverseLowerLimit = equation.getValue();

                for (String variable : variables) equation.setVariableValue(variable, upperLimit);
                float reverseUpperLimit = equation.getValue();


                if (Float.isNaN(reverseLowerLimit)) reverseLowerLimit = lowerLimit;
                if (Float.isNaN(reverseUpperLimit)) reverseUpperLimit = upperLimit;
                Limits reverseLimits = new Limits(reverseLowerLimit, reverseUpperLimit);

                reverseEquations.put(reverseLimits, reverseEquation);
                tempLimitsMap.put(reverseLimits, limits);
            }

        }

        // Make consecutive reverse limits contiguous; gaps are filled with a constant equation
        float previousUpperLimit = Float.NaN;
        TreeMap<Limits, Equation> updatedReverseFunctions = new TreeMap<Limits, Equation>();

        // Walks the reverse limits in map order. If the next lower limit lies more than 0.001
        // above the previous upper limit, a constant segment returning the next segment's lower
        // level is inserted. Otherwise the next lower limit is moved to the previous upper limit,
        // which closes tiny gaps and overlaps. E.g. previous upper 6 and next 8..12 inserts 6..8,
        // while next 6.0005..12 becomes 6..12.
        for (Map.Entry<Limits, Equation> entry : reverseEquations.entrySet()) {
            float lowerLimit = entry.getKey().getLowerLimit();

            if (!Float.isNaN(previousUpperLimit)) {
                Limits newLimits;

                if ((previousUpperLimit - lowerLimit) < -0.001) {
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

            // Carries on the original upper limit, not a shifted one.
            previousUpperLimit = entry.getKey().getUpperLimit();
        }

        return new EquationConverter(equations, updatedReverseFunctions);
    }

    /**
     * The location id goes to the base id and the curve id to the base name, which getLocationId
     * and getRatingCurveId read back.
     */
    protected RatingCurve(String id, String locationId, String description, HashMap<Period, IConverter> map, boolean reversable, String ratingCurveType) {
        super(locationId, id, map);
        if (ratingCurveType == null)
            throw new IllegalArgumentException("ratingCurveType");
        this.description = description;
        this.isReversible = reversable;
        this.ratingCurveType = ratingCurveType;
    }

    public float convertLevelToFlow(float level, long time) {
        // A FLOWTOLEVEL curve runs in reverse to give flow from level, which needs isReversible.
        // The direction is set on every call just before convert, so no call depends on the
        // direction a previous call left.
        boolean reverse = ratingCurveType.equals(RatingCurveTypeEnumStringType.FLOWTOLEVEL.toString());
        if (reverse && !isReversible)
            throw new IllegalStateException("Can not perform reversed calculation on this rating curve: " + getId());
        setReverseTransformation(reverse);
        return convert(level, time);
    }

    /**
     * Only allowed for curves that are not time dependent; time 0 is then passed.
     */
    public float convertLevelToFlow(float level) {
        if (isTimeDependant())
            throw new IllegalArgumentException("Current RatingCurve conversion is time dependant: " + super.getId());
        return convertLevelToFlow(level, 0);
    }

    public float convertFlowToLevel(float flow) {
        if (isTimeDependant())
            throw new IllegalArgumentException("Current RatingCurve conversion is time dependant: " + super.getId());
        return convertFlowToLevel(flow, 0);
    }

    public float convertFlowToLevel(float level, long time) {
        // Mirror of convertLevelToFlow: a LEVELTOFLOW curve must run in reverse to give level from
        // flow.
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

    public String getRatingCurveId() {
        return super.getName();
    }

    public boolean isReversible() {
        return isReversible;
    }

    public String getRatingCurveType() {
        return ratingCurveType;
    }
}
