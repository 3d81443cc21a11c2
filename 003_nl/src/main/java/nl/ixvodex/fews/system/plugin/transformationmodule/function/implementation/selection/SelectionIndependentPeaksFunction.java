/*
 * Selects peak values like the plain peaks selection, but lets peaks be separated by a minimum gap
 * and adds a forecast-loop search period, both read from the independent-peaks configuration.
 * setTotalNumbers parses the gap from text and copies the gap and the selection counts into
 * fields. getValues passes the gap to the shared peak-value routine. getForecastLoopSearchPeriod
 * resolves the configured relative period against the inherited time zero and caches the result.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection;

import nl.ixvodex.fews.castor.SelectionIndependentPeaksComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.old.PeakValues;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ForecastLoopFunction;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class SelectionIndependentPeaksFunction extends SelectionPeaksFunction implements ForecastLoopFunction  {

    /**
     * Stays -1 unless the parsed gap is positive, and is passed to PeakValues unchanged.
     */
    private long gapValue = -1;
    /**
     * Caches the resolved period after its first successful computation.
     */
    private Period forecastLoopSearchPeriod = null;

    @Override
    protected void setTotalNumbers(){

        if ( selectionComplexType instanceof SelectionIndependentPeaksComplexType) {
            final SelectionIndependentPeaksComplexType independentPeaksComplexType
                    = (SelectionIndependentPeaksComplexType) selectionComplexType;
            int gap;
            try {
                // The gap arrives as text: "3600" parses to 3600 seconds, while non-numeric text,
                // null or a number beyond int range throws NumberFormatException here.
                gap = Integer.parseInt(independentPeaksComplexType.getGapLengthInSec());
            }
            catch (NumberFormatException e ) {
                // Rethrows as a configuration error that quotes the rejected text.
                throw new IllegalArgumentException(String.format("Config.error: invalid integer for GapLengthInSec in SelectionIndependentPeaksFunction: %s",
                        independentPeaksComplexType.getGapLengthInSec()));
            }
            // A zero or negative gap leaves gapValue at -1.
            if(gap > 0) {
                gapValue = gap;
            }
            // A positive total number overrides the before and after T0 counts.
            if ( independentPeaksComplexType.getSelectionTransformationTotalNumberChoiceGroup().getTotalNumber() > 0) {
                totalNumber = independentPeaksComplexType.getSelectionTransformationTotalNumberChoiceGroup().getTotalNumber();
            }
            // The before and after T0 counts and skip flags are read only while the inherited
            // totalNumber is still 0.
            if (totalNumber == 0) {
                totalBeforeT0 = independentPeaksComplexType.getSelectionTransformationTotalNumberChoiceGroup()
                        .getSelectionTransformationTotalNumberChoiceGroupSequence()
                        .getTotalNumberBeforeT0();
                totalAfterT0 = independentPeaksComplexType.getSelectionTransformationTotalNumberChoiceGroup()
                        .getSelectionTransformationTotalNumberChoiceGroupSequence()
                        .getTotalNumberAfterT0();
                skipBeforeT0 = independentPeaksComplexType.getSelectionTransformationTotalNumberChoiceGroup()
                        .getSelectionTransformationTotalNumberChoiceGroupSequence()
                        .getSkipJustBeforeT0();
                skipAfterT0 = independentPeaksComplexType.getSelectionTransformationTotalNumberChoiceGroup()
                        .getSelectionTransformationTotalNumberChoiceGroupSequence()
                        .getSkipJustAfterT0();
            }
        }
    }

    @Override
    protected void getValues(TimeSeriesArray inputTimeSeries, TimeSeriesArray outputTimeSeries) {
        PeakValues.getValues(inputTimeSeries, outputTimeSeries, gapValue);
    }

    @Override
    public Period getForecastLoopSearchPeriod() throws Exception {

        // Only a resolved period is cached; the Period.NEVER results are recomputed on each call.
        if (forecastLoopSearchPeriod != null) return forecastLoopSearchPeriod;

        if (! (selectionComplexType instanceof SelectionIndependentPeaksComplexType))
            return Period.NEVER;

        final SelectionIndependentPeaksComplexType selectionIndependentPeaksComplexType
                = (SelectionIndependentPeaksComplexType) selectionComplexType;

        if (selectionIndependentPeaksComplexType.getForecastLoopSearchPeriod() == null)
            return Period.NEVER;

        // The relative period is anchored at timeZero, so timeZero must be set before the first
        // call; later changes to it do not affect the cached value.
        forecastLoopSearchPeriod = CastorUtils.createRelativePeriodFromCastor(selectionIndependentPeaksComplexType.getForecastLoopSearchPeriod(),
                "forecastLoopSearchPeriod", ConfigFile.NONE).getPeriod(timeZero);
        return forecastLoopSearchPeriod;

    }

}
