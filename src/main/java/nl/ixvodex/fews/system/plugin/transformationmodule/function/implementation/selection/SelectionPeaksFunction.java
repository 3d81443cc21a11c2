/*
 * Picks peak values out of an input time series and trims how many are kept, as the peaks variant
 * of a selection function. setTotalNumbers reads the count limits from the inherited configuration
 * object into inherited fields. The three overrides pass the work straight to the static
 * PeakValues helpers. The around-T0 limit also passes the inherited timeZero, so that helper
 * measures before and after against that time.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection;

import nl.ixvodex.fews.castor.SelectionPeaksComplexType;
import nl.ixvodex.fews.system.plugin.transformation.functions.PeakValues;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class SelectionPeaksFunction extends SelectionAbstractFunction {


    /**
     * Reads the peak selection totals from the configured peaks selection complex type.
     */
    @Override
    void setTotalNumbers() {
        // When the configuration is some other selection type, every count field keeps the value
        // it already had.
        if ( selectionComplexType instanceof SelectionPeaksComplexType ){
            SelectionPeaksComplexType peaksComplexType = (SelectionPeaksComplexType) selectionComplexType;
            /*
                Selection criteria
                 A total number greater than zero is used; otherwise the numbers before and after T0 are read.
                 */
            if (peaksComplexType.getSelectionTransformationTotalNumberChoiceGroup().getTotalNumber() > 0) {
                totalNumber = peaksComplexType.getSelectionTransformationTotalNumberChoiceGroup().getTotalNumber();
            }
            // This tests the field, not the configured value. So a positive configured total
            // leaves the four before/after fields untouched, and the T0 sequence is read only
            // while totalNumber is still zero.
            if (totalNumber == 0 ){
                totalBeforeT0=peaksComplexType.getSelectionTransformationTotalNumberChoiceGroup().getSelectionTransformationTotalNumberChoiceGroupSequence().getTotalNumberBeforeT0();
                totalAfterT0=peaksComplexType.getSelectionTransformationTotalNumberChoiceGroup().getSelectionTransformationTotalNumberChoiceGroupSequence().getTotalNumberAfterT0();
                skipBeforeT0=peaksComplexType.getSelectionTransformationTotalNumberChoiceGroup().getSelectionTransformationTotalNumberChoiceGroupSequence().getSkipJustBeforeT0();
                skipAfterT0=peaksComplexType.getSelectionTransformationTotalNumberChoiceGroup().getSelectionTransformationTotalNumberChoiceGroupSequence().getSkipJustAfterT0();
            }
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    protected void getValues(TimeSeriesArray input, TimeSeriesArray output){
        // Extraction is fully delegated; this class adds no filtering of its own.
        PeakValues.getValues(input,output);
    }

    /**
     * @inheritDoc
     */
    @Override
    void limitTotalValuesToAllowableAroundTimeZero(TimeSeriesArray output,
        int totalBeforeT0, int totalAfterT0, int skipBeforeT0, int skipAfterT0) {
        // timeZero comes from the superclass and is the only extra argument added to the caller's
        // values.
        PeakValues.limitTotalValuesToAllowableAroundTimeZero(output,
            totalBeforeT0,  totalAfterT0,  skipBeforeT0,  skipAfterT0, timeZero);

    }
    /**
     * @inheritDoc
     */
    @Override
    void limitTotalValuestoAllowableMaximum(TimeSeriesArray output,
                                                      int totalNumber) {
        // The configured maximum is passed through unchanged.
        PeakValues.limitTotalValuestoAllowableMaximum(output,totalNumber);

    }
}
