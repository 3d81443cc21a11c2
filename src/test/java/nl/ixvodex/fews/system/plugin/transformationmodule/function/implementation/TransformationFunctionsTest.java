/*
 * Drives transformation functions and helpers the way the module's runners do. A function gets its
 * configuration through setFunctionComplexType, its input and output series or variables are
 * written into private fields by reflection, calculate runs, and results are read back from those
 * same objects. Hand-built hourly and irregular series with NaN gaps pin gap filling, maxima
 * selection, peak finding and direction wrapping. Static helpers are checked on worked numbers,
 * and the single-time runner and coefficient-set range factory are driven directly to fix which
 * steps and index ranges they cover.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.Test;

import nl.ixvodex.fews.castor.InterpolationSerialDirectionLinearComplexType;
import nl.ixvodex.fews.castor.InterpolationSerialDirectionLinearDirectionRangeComplexType;
import nl.ixvodex.fews.castor.InterpolationSerialLinearComplexType;
import nl.ixvodex.fews.castor.SelectionMaximumComplexType;
import nl.ixvodex.fews.castor.UserCoefficientComplexType;
import nl.ixvodex.fews.castor.UserCoefficientSetComplexType;
import nl.ixvodex.fews.castor.UserSimpleComplexType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RatingCurveParameters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSet;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetRangeFactory;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformation.functions.PeakValues;
import nl.ixvodex.fews.system.plugin.transformation.functions.PenmanEvaporationUKNorthEastRegion;
import nl.ixvodex.fews.system.plugin.transformation.functions.ZerodegreeAltitudeLevel;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.filter.gaussian.FilterGaussianFunctionUtil;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialDirectionLinearFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialLinearFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.merge.MergeWeightedFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.sample.NonEquidistantSingleValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection.SelectionMaximumFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.user.UserSimpleFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.runner.SingleTimeTransformationRunner;
import nl.ixvodex.fews.util.converter.Limits;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/** Rules of the transformation functions as the transformation module's runners drive them. */
class TransformationFunctionsTest {
    /**
     * Milliseconds in an hour; the series below place values at multiples of it.
     */
    private static final long HOUR = 3600000L;

    /** As the runner's injector does: the function's input and output fields are set by name. */
    private static void inject(Object function, String name, Object value) throws Exception {
        // getDeclaredField searches only the runtime class itself, so the field must be declared
        // on the concrete function class, or NoSuchFieldException is thrown; setAccessible lets
        // private fields be written.
        Field field = function.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(function, value);
    }

    /**
     * The offered ids are filtered against the expression, so ids the expression never uses are
     * dropped, as H2 is in the first test.
     */
    private static UserSimpleFunction userSimple(String expression, String... variableIds) throws Exception {
        UserSimpleComplexType type = new UserSimpleComplexType();
        type.setExpression(expression);
        UserSimpleFunction function = new UserSimpleFunction();
        function.setFunctionComplexType(type);
        function.initializeInputVariableIds(variableIds);
        return function;
    }

    private static InputVariable input(float value) {
        InputVariable variable = new InputVariable();
        variable.value = value;
        return variable;
    }

    /**
     * Each value gets its own InputVariable in argument order, and the result is the value of the
     * function's private output field after calculate.
     */
    private static float calculate(UserSimpleFunction function, float... values) throws Exception {
        InputVariable[] inputs = new InputVariable[values.length];
        for (int i = 0; i < values.length; i++) inputs[i] = input(values[i]);
        inject(function, "inputValues", inputs);
        function.calculate();
        return ((OutputVariable) getField(function, "output")).value;
    }

    /**
     * Same lookup as inject, so it too finds only fields declared on the object's own class.
     */
    private static Object getField(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    @Test
    void userSimpleTakesCoefficientsFromTheSetAndVariablesFromTheInputs() throws Exception {
        // symbols of the expression that are no input variables are coefficients
        UserSimpleFunction function = userSimple("a * H1 + b", "H1", "H2");
        // H2 is offered but unused, so only H1 remains.
        assertEquals("[H1]", java.util.Arrays.toString(function.getInputVariableIds()));
        UserCoefficientSetComplexType set = new UserCoefficientSetComplexType();
        for (String[] c : new String[][] {{"a", "2"}, {"b", "0.5"}}) {
            UserCoefficientComplexType coefficient = new UserCoefficientComplexType();
            coefficient.setId(c[0]);
            coefficient.setValue(Float.parseFloat(c[1]));
            set.addCoefficient(coefficient);
        }
        // Binding the set resolves a and b as coefficients; by then every symbol must be either an
        // input variable or a coefficient.
        function.setCoefficientSet(set);
        // 2 · 1.5 + 0.5 = 3.5.
        assertEquals(3.5f, calculate(function, 1.5f));
        // a missing input makes the output missing
        assertTrue(Float.isNaN(calculate(function, Float.NaN)));
    }

    @Test
    void userSimpleRefusesSymbolsThatAreNeitherVariableNorCoefficient() throws Exception {
        UserSimpleFunction function = userSimple("H1 + H9", "H1");
        // The symbol check runs when the coefficient set is bound, even a null one, and the
        // message lists the unknown symbols in brackets.
        WorkflowPluginException e = assertThrows(WorkflowPluginException.class, () -> function.setCoefficientSet(null));
        assertTrue(e.getMessage().contains("[H9]"), e.getMessage());
        // the expression "missing" always gives a missing value
        assertTrue(Float.isNaN(calculate(userSimple(" Missing ", "H1"), 1f)));
    }

    @Test
    void linearInterpolationFillsOnlyInnerGapsUpToMaxGapLength() throws Exception {
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setTimeStep(SimpleEquidistantTimeStep.HOUR);
        TimeSeriesArray<DefaultTimeSeriesHeader> input = new TimeSeriesArray<>(header, SimpleEquidistantTimeStep.HOUR, 0);
        // 1, gap of 2, 4, gap of 3, 8, trailing gap
        float[] values = {Float.NaN, 1, Float.NaN, Float.NaN, 4, Float.NaN, Float.NaN, Float.NaN, 8, Float.NaN};
        // Hour i holds values[i], indices 0 to 9.
        for (int i = 0; i < values.length; i++) input.putValue(i * HOUR, values[i]);
        TimeSeriesArray<DefaultTimeSeriesHeader> output = new TimeSeriesArray<>(header, SimpleEquidistantTimeStep.HOUR, 0);
        // The output takes the input's period, so an index in the output means the same hour as in
        // the input.
        output.ensurePeriod(input.getPeriod());

        InterpolationSerialLinearComplexType type = new InterpolationSerialLinearComplexType();
        // A gap of up to two missing steps is filled, and longer gaps are left alone.
        type.setMaxGapLength("2");
        InterpolationSerialLinearFunction function = new InterpolationSerialLinearFunction();
        function.setFunctionComplexType(type);
        inject(function, "input", input);
        inject(function, "output", output);
        function.calculate();

        // The leading missing value has no earlier value to interpolate from.
        assertTrue(output.isMissingValue(0));
        // The gap at 2 and 3 lies between 1 at index 1 and 4 at index 4; rising one unit per hour
        // gives 2 and 3.
        assertEquals(2f, output.getValue(2), 1e-6);
        assertEquals(3f, output.getValue(3), 1e-6);
        assertTrue(output.isMissingValue(5) && output.isMissingValue(7), "a gap longer than maxGapLength stays");
        // The trailing missing value has no later value to interpolate to.
        assertTrue(output.isMissingValue(9));

        type.setMaxGapLength("0");
        // A maxGapLength of 0 is refused as soon as the configuration is applied.
        assertThrows(IllegalArgumentException.class, () -> function.setFunctionComplexType(type));
    }

    @Test
    void selectionMaximumKeepsTheLargestReliableValuesAtTheirTimes() throws Exception {
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setTimeStep(SimpleEquidistantTimeStep.HOUR);
        TimeSeriesArray<DefaultTimeSeriesHeader> input = new TimeSeriesArray<>(header, SimpleEquidistantTimeStep.HOUR, 0);
        // Reliable values 1, 5, 3, 4, 2 sit at hours 0, 1, 3, 4, 5; the NaN at hour 2 takes no
        // part.
        float[] values = {1, 5, Float.NaN, 3, 4, 2};
        for (int i = 0; i < values.length; i++) input.putValue(i * HOUR, values[i]);
        DefaultTimeSeriesHeader outputHeader = new DefaultTimeSeriesHeader();
        outputHeader.setTimeStep(IrregularTimeStep.INSTANCE);
        // An irregular output stores only the selected times.
        TimeSeriesArray<DefaultTimeSeriesHeader> output = new TimeSeriesArray<>(outputHeader, IrregularTimeStep.INSTANCE, 0);

        SelectionMaximumComplexType type = new SelectionMaximumComplexType();
        // The two highest are 5 at hour 1 and 4 at hour 4, each kept at its own time.
        type.setSelectNumberOfHighestMax(2);
        SelectionMaximumFunction function = new SelectionMaximumFunction();
        function.setFunctionComplexType(type);
        // The run period spans hours 0 to 5 and covers every input value; init is called after the
        // period is set and before calculate.
        function.setTransformationRunPeriod(new Period(0, 5 * HOUR));
        inject(function, "input", input);
        inject(function, "output", output);
        function.init();
        function.calculate();

        assertEquals(2, output.size());
        assertEquals(HOUR, output.getTime(0));
        assertEquals(5f, output.getValue(0));
        assertEquals(4 * HOUR, output.getTime(1));
        assertEquals(4f, output.getValue(1));
    }

    @Test
    void selectionMaximumWithoutRunPeriodFindsTheMaximumAtTheLastTime() throws Exception {
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setTimeStep(SimpleEquidistantTimeStep.HOUR);
        TimeSeriesArray<DefaultTimeSeriesHeader> input = new TimeSeriesArray<>(header, SimpleEquidistantTimeStep.HOUR, 0);
        float[] values = {1, 3, 2, 9};
        for (int i = 0; i < values.length; i++) input.putValue(i * HOUR, values[i]);
        DefaultTimeSeriesHeader outputHeader = new DefaultTimeSeriesHeader();
        outputHeader.setTimeStep(IrregularTimeStep.INSTANCE);
        TimeSeriesArray<DefaultTimeSeriesHeader> output = new TimeSeriesArray<>(outputHeader, IrregularTimeStep.INSTANCE, 0);

        SelectionMaximumFunction function = new SelectionMaximumFunction();
        // A default configuration sets no count, and one maximum is written.
        function.setFunctionComplexType(new SelectionMaximumComplexType());
        inject(function, "input", input);
        inject(function, "output", output);
        // No run period and no init here, and the maximum is still found across the whole input.
        function.calculate();

        assertEquals(1, output.size());
        // 9 is the largest of 1, 3, 2, 9 and sits at hour 3.
        assertEquals(3 * HOUR, output.getTime(0));
        assertEquals(9f, output.getValue(0));
    }

    @Test
    void nonEquidistantSingleValueWritesNothingWithoutInputValues() throws Exception {
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setTimeStep(IrregularTimeStep.INSTANCE);
        TimeSeriesArray<DefaultTimeSeriesHeader> input = new TimeSeriesArray<>(header, IrregularTimeStep.INSTANCE, 0);
        // The reference has a time at hour 1, but the input is empty, so nothing can be sampled
        // there.
        TimeSeriesArray<DefaultTimeSeriesHeader> reference = new TimeSeriesArray<>(header, IrregularTimeStep.INSTANCE, 0);
        reference.putValue(HOUR, 1f);
        TimeSeriesArray<DefaultTimeSeriesHeader> output = new TimeSeriesArray<>(header, IrregularTimeStep.INSTANCE, 0);

        NonEquidistantSingleValueFunction function = new NonEquidistantSingleValueFunction();
        inject(function, "inputVariable", input);
        inject(function, "timeReferenceInputVariable", reference);
        inject(function, "outputVariable", output);
        function.calculate();

        // An empty input writes nothing, not even a missing value at the reference time.
        assertEquals(0, output.size());
    }

    @Test
    void peakValuesFindAPeakWhoseOnlyEarlierValueIsTheFirstBehindAGap() throws Exception {
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setTimeStep(SimpleEquidistantTimeStep.HOUR);
        TimeSeriesArray<DefaultTimeSeriesHeader> input = new TimeSeriesArray<>(header, SimpleEquidistantTimeStep.HOUR, 0);
        float[] values = {1, Float.NaN, 3, 2};
        // Values 1, NaN, 3, 2 at hours 1 to 4; the only value before the 3 at hour 3 is the 1 at
        // hour 1, across the gap at hour 2.
        for (int i = 0; i < values.length; i++) input.putValue((i + 1) * HOUR, values[i]);
        DefaultTimeSeriesHeader outputHeader = new DefaultTimeSeriesHeader();
        outputHeader.setTimeStep(IrregularTimeStep.INSTANCE);
        TimeSeriesArray<DefaultTimeSeriesHeader> output = new TimeSeriesArray<>(outputHeader, IrregularTimeStep.INSTANCE, 0);

        PeakValues.getValues(input, output);

        // 3 rises above 1 and falls to 2, so it is the single peak; the first value, with nothing
        // before it, is not counted.
        assertEquals(1, output.size());
        assertEquals(3 * HOUR, output.getTime(0));
        assertEquals(3f, output.getValue(0));
    }

    @Test
    void directionInterpolationGoesTheShorterWayRoundAndDropsValuesOutsideTheRange() throws Exception {
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setTimeStep(SimpleEquidistantTimeStep.HOUR);
        TimeSeriesArray<DefaultTimeSeriesHeader> input = new TimeSeriesArray<>(header, SimpleEquidistantTimeStep.HOUR, 0);
        // 350, gap, 10, 400 (outside the range: removed, then filled), 30
        float[] values = {350, Float.NaN, 10, 400, 30};
        for (int i = 0; i < values.length; i++) input.putValue(i * HOUR, values[i]);
        TimeSeriesArray<DefaultTimeSeriesHeader> output = new TimeSeriesArray<>(header, SimpleEquidistantTimeStep.HOUR, 0);
        output.ensurePeriod(input.getPeriod());

        InterpolationSerialDirectionLinearDirectionRangeComplexType range = new InterpolationSerialDirectionLinearDirectionRangeComplexType();
        range.setLowerLimit(0);
        // Directions are taken on 0 to 360.
        range.setUpperLimit(360);
        InterpolationSerialDirectionLinearComplexType type = new InterpolationSerialDirectionLinearComplexType();
        type.setDirectionRange(range);
        InterpolationSerialDirectionLinearFunction function = new InterpolationSerialDirectionLinearFunction();
        function.setFunctionComplexType(type);
        inject(function, "input", input);
        inject(function, "output", output);
        function.calculate();

        // From 350 to 10 the shorter way passes 360: 350 to 370 over two hours puts the middle
        // hour at 360, wrapped to 0.
        assertEquals(0f, output.getValue(1), 1e-4);
        // With 400 removed, hour 3 lies between 10 and 30 and gets 20.
        assertEquals(20f, output.getValue(3), 1e-4);
        // Known values inside the range are kept as they are.
        assertEquals(350f, output.getValue(0));
    }

    @Test
    void zeroDegreeAltitudeTakesTheSideFromTheLowestZoneWithATemperature() {
        // lowest zone missing, then warm, warm, freezing: the crossing is at the freezing zone
        float[] temperatures = {Float.NaN, 3, 1, -2};
        float[] altitudes = {500, 1000, 1500, 2000};
        // The result is the freezing zone's own altitude, 2000, not a point interpolated between 1
        // at 1500 m and -2 at 2000 m; the first two arguments are left missing.
        assertEquals(2000f, ZerodegreeAltitudeLevel.calculateZeroDegreeAltitude(Float.NaN, Float.NaN, temperatures, altitudes));
    }

    /** An irregular temperature series at a station at the given altitude. */
    private static TimeSeriesArray<FewsTimeSeriesHeader> temperatures(float altitude, long[] times, float... values) {
        // The altitude is given only as the z coordinate of the location, whose id becomes for
        // example T500.0; the 1500 read back later can come only from there.
        Location location = new Location("T" + altitude, "T", null, null, GeoDatum.WGS_1984.createXYZ(0, 0, altitude), null, null, Period.ANY_TIME);
        // Apart from the location and the irregular time step, group and header hold empty or
        // neutral values.
        TimeSeriesGroup group = new TimeSeriesGroup(null, Parameter.NONE, QualifierSet.NONE, location, IrregularTimeStep.INSTANCE, RelativePeriod.NEVER,
                TimeSpan.NONE, TimeSeriesType.EXTERNAL_HISTORICAL, TimeSeriesValueType.SCALAR, EnsembleMember.MAIN, false);
        FewsTimeSeriesHeader header = new FewsTimeSeriesHeader(TimeSeriesSet.NONE, RatingCurveParameters.NONE, location, ModuleInstanceDescriptor.NONE,
                Long.MIN_VALUE, null, ModuleInstanceRunDescriptor.NONE, ModuleInstanceRunDescriptor.NONE, EnsembleMember.MAIN, Period.NEVER,
                Period.NEVER, Period.NEVER, Period.NEVER, group, null, null, Long.MIN_VALUE, Long.MIN_VALUE, false, false);
        TimeSeriesArray<FewsTimeSeriesHeader> array = new TimeSeriesArray<>(header, IrregularTimeStep.INSTANCE, 0);
        // times and values are paired by index, so both must have the same length.
        for (int i = 0; i < times.length; i++) array.putValue(times[i], values[i]);
        return array;
    }

    @Test
    void zeroDegreeAltitudeReadsEachZoneAtTheOutputTime() {
        // the upper station reports from the second hour on: the first hour is warm throughout
        TimeSeriesArrays<FewsTimeSeriesHeader> inputs = new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, 2);
        // Lower station at 500 m: 5 at hours 0 and 1.
        inputs.add(temperatures(500, new long[]{0, HOUR}, 5, 5));
        // Upper station at 1500 m: -1 at hour 1 only.
        inputs.add(temperatures(1500, new long[]{HOUR}, -1));
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        TimeSeriesArray<DefaultTimeSeriesHeader> output = new TimeSeriesArray<>(header, IrregularTimeStep.INSTANCE, 0);
        // 3000 comes back at hour 0, when the only reading, 5 at 500 m, is above zero.
        ZerodegreeAltitudeLevel.compute(inputs, output, Float.NaN, 3000);
        assertEquals(3000f, output.getValue(0));
        // At hour 1 the upper station reads -1, so the level is its altitude, 1500.
        assertEquals(1500f, output.getValue(1));
        TimeSeriesArray<DefaultTimeSeriesHeader> old = new TimeSeriesArray<>(header, IrregularTimeStep.INSTANCE, 0);
        // The class of the same name in the old package must give the same two values for the same
        // inputs.
        nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.old.ZerodegreeAltitudeLevel.compute(inputs, old, Float.NaN, 3000);
        assertEquals(3000f, old.getValue(0));
        assertEquals(1500f, old.getValue(1));
    }

    @Test
    void penmanNorthEastKeepsTheAerodynamicTermAtSeaLevel() {
        // no radiation, so only the aerodynamic term is left; its pressure correction is 1 at 0 m
        assertEquals(1.3267f, PenmanEvaporationUKNorthEastRegion.getValue(20f, 15f, 0f, 100f, 0f), 1e-3f);
    }

    @Test
    void gaussianNormIsRightForAWideDailyWindow() {
        // bandwidth 10 days: the window reaches 40 days from the centre; the weights sum to about sqrt(pi) * 10
        double norm = FilterGaussianFunctionUtil.calculateNorm(24 * HOUR, 10, 0L, 0);
        // √π · 10 is about 17.725, and the computed norm must match it within 1e-3.
        assertEquals(Math.sqrt(Math.PI) * 10, norm, 1e-3);
    }

    @Test
    void singleTimeRunnerWritesValuesAndFlagsOnlyInsideARunPeriodStartingAfterTheOutputStart() throws Exception {
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setTimeStep(SimpleEquidistantTimeStep.HOUR);
        TimeSeriesArray<DefaultTimeSeriesHeader> input = new TimeSeriesArray<>(header, SimpleEquidistantTimeStep.HOUR, 0);
        TimeSeriesArray<DefaultTimeSeriesHeader> output = new TimeSeriesArray<>(header, SimpleEquidistantTimeStep.HOUR, 0);
        for (int i = 0; i < 5; i++) {
            // Input holds i at hour i, and the output starts as -1 with flag 6 at every step, so
            // untouched steps stand out.
            input.putValue(i * HOUR, i);
            output.putValue(i * HOUR, -1f);
            output.setFlag(i, (byte) 6);
        }
        UserSimpleFunction function = userSimple("H1 * 2", "H1");
        // H1 * 2 needs no coefficients, so a null set is bound.
        function.setCoefficientSet(null);
        // The same InputVariable array is injected into the function and passed to the runner, so
        // what the runner puts into it is what the function reads.
        InputVariable[] inputs = {new InputVariable()};
        inject(function, "inputValues", inputs);
        // The outputs array holds the function's own output variable, so the runner reads back
        // exactly what calculate wrote.
        OutputVariable[] outputs = {(OutputVariable) getField(function, "output")};

        // The run period spans hours 2 to 4, later than the output's start at hour 0.
        new SingleTimeTransformationRunner().runTransformation(null, new TimeSeriesArray[] {input}, new TimeSeriesArray[] {output},
                null, function, new Period(2 * HOUR, 4 * HOUR), 0, inputs, outputs, null);

        for (int i = 0; i < 5; i++) {
            // Steps 0 and 1 keep -1 and flag 6, while steps 2 to 4 get 4, 6 and 8 with flag 0.
            assertEquals(i < 2 ? -1f : 2f * i, output.getValue(i), "value at step " + i);
            assertEquals(i < 2 ? 6 : 0, output.getFlag(i), "flag at step " + i);
        }
    }

    @Test
    void coefficientSetRangeClosesASetThatIsValidOnlyAtItsOwnStartTime() throws Exception {
        long[] times = {0, HOUR, 2 * HOUR};
        // as the period reader does for a time on a period end: the first set ends at time 0
        CoefficientSetReader reader = (location, time, limit) -> new CoefficientSet(null, Limits.ANY_LIMIT, time == 0 ? 0 : 10 * HOUR);
        List<CoefficientSet> sets = new CoefficientSetRangeFactory().createCoefficientSetRange(null, reader, times, "H1");
        // The first set covers only index 0, so a second is read at hour 1, and it reaches index 2
        // because hour 2 is before its end.
        assertEquals(2, sets.size());
        assertEquals(0, sets.get(0).getStartIndex());
        assertEquals(0, sets.get(0).getEndIndex());
        assertEquals(1, sets.get(1).getStartIndex());
        assertEquals(2, sets.get(1).getEndIndex());
    }

    @Test
    void mergeWeightedInterpolatesTheWeightBetweenWeightTimesNearTheCurrentEpoch() {
        // weight times one hour apart in 2024: halfway between them the weight is halfway too
        long t0 = 1_704_067_200_000L;
        // Weights are 1 at t0 and 0 an hour later, so half an hour after t0 linear interpolation
        // gives 0.5, which must hold within 1e-4 even with millisecond times this large.
        assertEquals(0.5f, MergeWeightedFunction.getInterpolatedValueY(new long[] {t0, t0 + HOUR}, new float[] {1f, 0f}, t0 + HOUR / 2), 1e-4f);
    }
}
