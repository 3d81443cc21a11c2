/*
 * Peak selection built on SelectionAbstractFunction: it reads the peak-specific count settings
 * from the configured complex type and delegates both the extraction of values and the trimming of
 * their number to PeakValues. setTotalNumbers fills the inherited count fields. The limit methods
 * pass those counts, plus the inherited timeZero, through to PeakValues.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection;

import nl.ixvodex.fews.castor.SelectionPeaksComplexType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.old.PeakValues;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/*
 * Selects the peak values of the input time series and writes them to the output time series.
 */
public class SelectionPeaksFunction extends SelectionAbstractFunction {

@Override
void setTotalNumbers() {
	// Nothing is read for any other complex type, so the inherited count fields keep their current
	// values.
	if (selectionComplexType instanceof SelectionPeaksComplexType) {
		SelectionPeaksComplexType selection =  (SelectionPeaksComplexType) selectionComplexType;
		// A positive overall total takes precedence; only when totalNumber is still 0 afterwards
		// are the before/after-T0 counts and skip settings read from the nested sequence.
		if (selection.getSelectionTransformationTotalNumberChoiceGroup().getTotalNumber() > 0) {
			totalNumber = selection.getSelectionTransformationTotalNumberChoiceGroup().getTotalNumber();
		}
		if (totalNumber == 0) {
			totalBeforeT0 = selection.getSelectionTransformationTotalNumberChoiceGroup()
					.getSelectionTransformationTotalNumberChoiceGroupSequence().getTotalNumberBeforeT0();
			totalAfterT0 = selection.getSelectionTransformationTotalNumberChoiceGroup()
					.getSelectionTransformationTotalNumberChoiceGroupSequence().getTotalNumberAfterT0();
			skipBeforeT0 = selection.getSelectionTransformationTotalNumberChoiceGroup()
					.getSelectionTransformationTotalNumberChoiceGroupSequence().getSkipJustBeforeT0();
			skipAfterT0 = selection.getSelectionTransformationTotalNumberChoiceGroup()
					.getSelectionTransformationTotalNumberChoiceGroupSequence().getSkipJustAfterT0();
		}
	}
}

@Override
protected void getValues(TimeSeriesArray input, TimeSeriesArray output){
	PeakValues.getValues(input, output);
}

@Override
void limitTotalValuesToAllowableAroundTimeZero(TimeSeriesArray output, int totalBeforeT0, int totalAfterT0, int skipBeforeT0, int skipAfterT0) {
	// The inherited timeZero is the reference point that splits "before" from "after".
	PeakValues.limitTotalValuesToAllowableAroundTimeZero(output, totalBeforeT0, totalAfterT0,
			skipBeforeT0, skipAfterT0, timeZero);
}

@Override
void limitTotalValuestoAllowableMaximum(TimeSeriesArray output, int continuousTimeStepCount) {
	PeakValues.limitTotalValuestoAllowableMaximum(output, continuousTimeStepCount);
}
}
