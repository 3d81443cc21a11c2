/*
 * Low-value selection that also passes a configured gap length to the low-value picker. Counts are
 * read from the independent-lows configuration, and trimming is inherited from the lows selection.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection;

import nl.ixvodex.fews.castor.SelectionIndependentLowsComplexType;
import nl.ixvodex.fews.system.plugin.transformation.functions.LowValues;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class SelectionIndependentLowsFunction extends SelectionLowsFunction {

	/**
	 * Stays -1 unless a positive gap length in seconds is configured, and is passed unchanged to
	 * LowValues.
	 */
	long gapValue = -1;
	@Override
	protected void setTotalNumbers() {
		// For any other configuration type nothing is read, so all counts stay zero and calculate
		// skips trimming.
		if ((Object) selectionComplexType instanceof SelectionIndependentLowsComplexType) {
			SelectionIndependentLowsComplexType independLowsComplexType = (SelectionIndependentLowsComplexType) (Object) selectionComplexType;
			if (independLowsComplexType.getGapLengthInSec() > 0) {
				gapValue = independLowsComplexType.getGapLengthInSec();
			}
			if (independLowsComplexType.getSelectionTransformationTotalNumberChoiceGroup()
					.getTotalNumber() > 0) {
				totalNumber = independLowsComplexType.getSelectionTransformationTotalNumberChoiceGroup()
						.getTotalNumber();
			}
			
			// The before/after and skip counts are read only when no positive total was
			// configured, matching the branch calculate chooses.
			if (totalNumber == 0) {
				totalBeforeT0 = independLowsComplexType.getSelectionTransformationTotalNumberChoiceGroup()
						.getSelectionTransformationTotalNumberChoiceGroupSequence().getTotalNumberBeforeT0();
				totalAfterT0 = independLowsComplexType.getSelectionTransformationTotalNumberChoiceGroup()
						.getSelectionTransformationTotalNumberChoiceGroupSequence().getTotalNumberAfterT0();
				skipBeforeT0 = independLowsComplexType.getSelectionTransformationTotalNumberChoiceGroup()
						.getSelectionTransformationTotalNumberChoiceGroupSequence().getSkipJustBeforeT0();
				skipAfterT0 = independLowsComplexType.getSelectionTransformationTotalNumberChoiceGroup()
						.getSelectionTransformationTotalNumberChoiceGroupSequence().getSkipJustAfterT0();
			}
		}
		
	}
	
	@Override
	protected void getValues(TimeSeriesArray input, TimeSeriesArray output) {
		LowValues.getLowValues(input, output, gapValue);
		
	}

}
