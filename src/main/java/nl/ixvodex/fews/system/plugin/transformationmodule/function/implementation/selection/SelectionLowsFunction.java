/*
 * Selects low values from the input with LowValues and trims them with the same helper, passing
 * time zero for the around-T0 case. Counts come from a SelectionLowsComplexType configuration.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection;

import nl.ixvodex.fews.castor.SelectionLowsComplexType;
import nl.ixvodex.fews.system.plugin.transformation.functions.LowValues;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class SelectionLowsFunction extends SelectionAbstractFunction {
	
	@Override
	void setTotalNumbers() {
		// The instanceof check also fails for a null configuration, leaving every count zero so
		// the base class reports the missing configuration.
		if ((Object) selectionComplexType instanceof SelectionLowsComplexType) {
			SelectionLowsComplexType lowsComplexType = (SelectionLowsComplexType) (Object) selectionComplexType;

			// A positive total count wins. For example, a total of 10 caps the output at ten
			// values, and the before/after counts below are not read.
			if (lowsComplexType.getSelectionTransformationTotalNumberChoiceGroup()
					.getTotalNumber() > 0) {
				totalNumber = lowsComplexType
						.getSelectionTransformationTotalNumberChoiceGroup()
						.getTotalNumber();
			}

			if (totalNumber == 0) {
				totalBeforeT0 = lowsComplexType
						.getSelectionTransformationTotalNumberChoiceGroup()
						.getSelectionTransformationTotalNumberChoiceGroupSequence()
						.getTotalNumberBeforeT0();
				totalAfterT0 = lowsComplexType
						.getSelectionTransformationTotalNumberChoiceGroup()
						.getSelectionTransformationTotalNumberChoiceGroupSequence()
						.getTotalNumberAfterT0();
				skipBeforeT0 = lowsComplexType
						.getSelectionTransformationTotalNumberChoiceGroup()
						.getSelectionTransformationTotalNumberChoiceGroupSequence()
						.getSkipJustBeforeT0();
				skipAfterT0  = lowsComplexType
						.getSelectionTransformationTotalNumberChoiceGroup()
						.getSelectionTransformationTotalNumberChoiceGroupSequence()
						.getSkipJustAfterT0();
				}
		}

	}


	@Override
	protected void getValues(TimeSeriesArray input, TimeSeriesArray output) {
		LowValues.getLowValues(input, output);
		
	}

	@Override
	void limitTotalValuesToAllowableAroundTimeZero(TimeSeriesArray output,
			int totalBeforeT0, int totalAfterT0, int skipBeforeT0, int skipAfterT0) {
		// timeZero comes from the task run descriptor; without one it stays Long.MIN_VALUE.
		LowValues.limitTotalValuesToAllowableAroundTimeZero(output, totalBeforeT0, totalAfterT0, skipBeforeT0, skipAfterT0, timeZero);
	}
	
	@Override
	void limitTotalValuestoAllowableMaximum(TimeSeriesArray output,
			int totalNumber) {
		LowValues.limitTotalValuestoAllowableMaximum(output, totalNumber);
	}

}
