/*
 * Selects low values like the plain lows selection, but lets lows be separated by a minimum gap
 * and adds a forecast-loop search period, both read from the independent-lows configuration.
 * setTotalNumbers copies the gap and the selection counts into this class's gap field and into the
 * inherited count fields. getValues then passes the gap to the shared low-value routine.
 * getForecastLoopSearchPeriod resolves the configured relative period against the inherited time
 * zero and caches the result.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection;

import nl.ixvodex.fews.castor.SelectionIndependentLowsComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.old.LowValues;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ForecastLoopFunction;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class SelectionIndependentLowsFunction extends SelectionLowsFunction implements ForecastLoopFunction   {

    /**
     * Stays -1 unless the configured gap is positive, and is passed to LowValues unchanged.
     */
    private long gapValue = -1;

    /**
     * Caches the resolved period after its first successful computation.
     */
    private Period forecastLoopSearchPeriod = null;

    @Override
    protected void setTotalNumbers(){

        // If the configuration is of another type, every count and the gap keep their current
        // values.
        if ( selectionComplexType instanceof SelectionIndependentLowsComplexType) {
            final SelectionIndependentLowsComplexType independentLowsComplexType
                    = (SelectionIndependentLowsComplexType) selectionComplexType;
            if(independentLowsComplexType.getGapLengthInSec() > 0) {
                gapValue = independentLowsComplexType.getGapLengthInSec();
            }
            // A positive total number overrides the before and after T0 counts.
            if ( independentLowsComplexType.getSelectionTransformationTotalNumberChoiceGroup().getTotalNumber() > 0) {
                totalNumber = independentLowsComplexType.getSelectionTransformationTotalNumberChoiceGroup().getTotalNumber();
            }
            // The before and after T0 counts and skip flags are read only while the inherited
            // totalNumber is still 0, so a positive totalNumber from an earlier call also
            // suppresses them.
            if (totalNumber == 0) {
                totalBeforeT0 = independentLowsComplexType.getSelectionTransformationTotalNumberChoiceGroup()
                        .getSelectionTransformationTotalNumberChoiceGroupSequence()
                        .getTotalNumberBeforeT0();
                totalAfterT0 = independentLowsComplexType.getSelectionTransformationTotalNumberChoiceGroup()
                        .getSelectionTransformationTotalNumberChoiceGroupSequence()
                        .getTotalNumberAfterT0();
                skipBeforeT0 = independentLowsComplexType.getSelectionTransformationTotalNumberChoiceGroup()
                        .getSelectionTransformationTotalNumberChoiceGroupSequence()
                        .getSkipJustBeforeT0();
                skipAfterT0 = independentLowsComplexType.getSelectionTransformationTotalNumberChoiceGroup()
                        .getSelectionTransformationTotalNumberChoiceGroupSequence()
                        .getSkipJustAfterT0();
            }
        }
    }


    @Override
    protected void getValues(TimeSeriesArray inputTimeSeries, TimeSeriesArray outputTimeSeries) {
        LowValues.getLowValues(inputTimeSeries, outputTimeSeries, gapValue);
    }

    @Override
    public Period getForecastLoopSearchPeriod() throws Exception {

        // Only a resolved period is cached; the Period.NEVER results are recomputed on each call.
        if (forecastLoopSearchPeriod != null) return forecastLoopSearchPeriod;

        if (! (selectionComplexType instanceof SelectionIndependentLowsComplexType))
            return Period.NEVER;

        final SelectionIndependentLowsComplexType selectionIndependentLowsComplexType
                = (SelectionIndependentLowsComplexType) selectionComplexType;
        if (selectionIndependentLowsComplexType.getForecastLoopSearchPeriod() == null)
            return Period.NEVER;

        // The relative period is anchored at timeZero, so timeZero must be set before the first
        // call; later changes to it do not affect the cached value.
        forecastLoopSearchPeriod = CastorUtils.createRelativePeriodFromCastor(selectionIndependentLowsComplexType.getForecastLoopSearchPeriod(),
                "forecastLoopSearchPeriod", ConfigFile.NONE).getPeriod(timeZero);
        return forecastLoopSearchPeriod;
    }


}
