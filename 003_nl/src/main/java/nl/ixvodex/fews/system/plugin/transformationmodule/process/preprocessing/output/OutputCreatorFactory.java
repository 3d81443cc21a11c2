/*
 * Picks the TimeSeriesOutputCreator that prepares a transformation's output arrays, based on which
 * interfaces the function implements. The static method is the single entry point. It hands each
 * creator only the arguments that creator needs. The caller then calls createTimeSeriesOutputArray
 * on the returned creator.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process.preprocessing.output;

import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.RetrieveExistingOutputDataBeforeCalculation;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.UsePreviousOutputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.periodic.PeriodicFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.persistence.VariableStorage;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeStep;

public final class OutputCreatorFactory
{
    private OutputCreatorFactory()
    {
    }

    public static TimeSeriesOutputCreator createOutputTimeSeriesCreator(Period runPeriod, Period periodWithConstantAttributesAndPolygons, Function function, boolean ensurePeriod,
        FewsTimeSeriesHeader[] matchingHeaders, String transformationId, boolean skipLastTime, VariableStorage variableStorage, long extensionRelativeViewPeriodInput, TimeStep cardinalTimeStepForAligningRunPeriod)
    {
        // The checks run in a fixed order and the first match wins, so a function implementing
        // several of these interfaces gets the periodic creator first; reordering the branches
        // changes what output such a function receives.
        if (function instanceof PeriodicFunction)
        {
            return new PeriodicFunctionOutputCreator(matchingHeaders, ensurePeriod, transformationId, cardinalTimeStepForAligningRunPeriod);
        }
        else if (function instanceof UsePreviousOutputValueFunction && ((UsePreviousOutputValueFunction)function).usePreviousOutputValue())
        {
            // Reached only when usePreviousOutputValue() also returns true; a
            // UsePreviousOutputValueFunction that returns false falls through to the later checks.
            return new UsePreviousOutputValueFunctionOutputCreator(runPeriod, periodWithConstantAttributesAndPolygons, skipLastTime, matchingHeaders, ensurePeriod, transformationId,
                variableStorage, cardinalTimeStepForAligningRunPeriod);
        }
        else if (function instanceof RetrieveExistingOutputDataBeforeCalculation)
        {
            //Returns the existing output series (untouched) (that means the original time steps will remain unaffected)
            return new RetrieveExistingOutputDataBeforeCalculationOutputCreator(matchingHeaders, variableStorage, extensionRelativeViewPeriodInput);
        }
        // Any function that matches no branch gets empty arrays over the run period, and so does a
        // null function, because instanceof is false for null.
        return new DefaultOutputCreator(runPeriod, matchingHeaders, skipLastTime, ensurePeriod, cardinalTimeStepForAligningRunPeriod);
    }
}
