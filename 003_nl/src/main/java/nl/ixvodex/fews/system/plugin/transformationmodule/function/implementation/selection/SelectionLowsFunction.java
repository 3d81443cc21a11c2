/*
 * Specialises the shared selection base for lows. It fills the inherited count fields from the
 * lows configuration and delegates the selection and both limiting steps to LowValues. The
 * limiting methods receive the counts as parameters and pass the inherited timeZero along for the
 * around-T0 variant. The independent-lows subclass replaces the count setup and the value
 * selection.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection;

import nl.ixvodex.fews.castor.SelectionLowsComplexType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.old.LowValues;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class SelectionLowsFunction extends SelectionAbstractFunction  {

    @Override
    void setTotalNumbers(){

        // If the configuration is of another type, every count keeps its current value.
        if ( selectionComplexType instanceof SelectionLowsComplexType) {
            final SelectionLowsComplexType lowsComplexType
                    = (SelectionLowsComplexType) selectionComplexType;
            // A positive total number is used in place of the before and after T0 counts.
            if ( lowsComplexType.getSelectionTransformationTotalNumberChoiceGroup().getTotalNumber() > 0) {
                totalNumber = lowsComplexType.getSelectionTransformationTotalNumberChoiceGroup().getTotalNumber();
            }
            // The before and after T0 counts and skip flags are read only while the inherited
            // totalNumber is still 0.
            if (totalNumber == 0) {
                totalBeforeT0 = lowsComplexType.getSelectionTransformationTotalNumberChoiceGroup()
                        .getSelectionTransformationTotalNumberChoiceGroupSequence()
                        .getTotalNumberBeforeT0();
                totalAfterT0 = lowsComplexType.getSelectionTransformationTotalNumberChoiceGroup()
                        .getSelectionTransformationTotalNumberChoiceGroupSequence()
                        .getTotalNumberAfterT0();
                skipBeforeT0 = lowsComplexType.getSelectionTransformationTotalNumberChoiceGroup()
                        .getSelectionTransformationTotalNumberChoiceGroupSequence()
                        .getSkipJustBeforeT0();
                skipAfterT0 = lowsComplexType.getSelectionTransformationTotalNumberChoiceGroup()
                        .getSelectionTransformationTotalNumberChoiceGroupSequence()
                        .getSkipJustAfterT0();
            }
        }
    }


    @Override
    protected void getValues(TimeSeriesArray inputTimeSeries, TimeSeriesArray outputTimeSeries) {
        // Takes no gap argument, unlike the independent-lows override.
        LowValues.getLowValues(inputTimeSeries, outputTimeSeries);
    }

    @Override
    void limitTotalValuesToAllowableAroundTimeZero(TimeSeriesArray outputTimeSeries, int totalBeforeT0, int totalAfterT0, int skipBeforeT0, int skipAfterT0) {
        // Counts are taken as parameters, while the time zero used to split before and after comes
        // from the inherited field.
        LowValues.limitTotalValuesToAllowableAroundTimeZero(outputTimeSeries, totalBeforeT0, totalAfterT0, skipBeforeT0, skipAfterT0, timeZero);
    }

    @Override
    void limitTotalValuestoAllowableMaximum(TimeSeriesArray outputTimeSeries, int total) {
        LowValues.limitTotalValuesToAllowableMaximum(outputTimeSeries, total);
    }
}
