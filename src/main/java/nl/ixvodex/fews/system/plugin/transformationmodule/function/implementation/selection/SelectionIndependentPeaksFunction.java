/*
 * Peak-value selection that passes a configured gap length, given as text, to the peak picker. It
 * reads either a total count or before/after time zero counts from the same configuration;
 * trimming comes from the parent class.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection;

import nl.ixvodex.fews.castor.SelectionIndependentPeaksComplexType;
import nl.ixvodex.fews.system.plugin.transformation.functions.PeakValues;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class SelectionIndependentPeaksFunction extends SelectionPeaksFunction {

	/**
	 * Stays -1 when the gap length is missing, zero or negative.
	 */
	long gapValue = -1;
	
	@Override
	protected void setTotalNumbers() {
		if ((Object) selectionComplexType instanceof SelectionIndependentPeaksComplexType) {
			SelectionIndependentPeaksComplexType independPeaksComplexType = (SelectionIndependentPeaksComplexType) (Object) selectionComplexType;
			// the castor type holds the gap length as text; not configured counts as 0
			long gapLengthInSec = independPeaksComplexType.getGapLengthInSec() == null ? 0 : Long.parseLong(independPeaksComplexType.getGapLengthInSec().trim());
			if (gapLengthInSec > 0) {
				gapValue = gapLengthInSec;
			}
			if (independPeaksComplexType.getSelectionTransformationTotalNumberChoiceGroup()
					.getTotalNumber() > 0) {
				totalNumber = independPeaksComplexType.getSelectionTransformationTotalNumberChoiceGroup()
						.getTotalNumber();
			}
			
			// The around-time-zero counts are read only without a positive total. totalNumber
			// keeps its earlier value when the configured total is zero or less.
			if (totalNumber == 0) {
				totalBeforeT0 = independPeaksComplexType.getSelectionTransformationTotalNumberChoiceGroup()
						.getSelectionTransformationTotalNumberChoiceGroupSequence().getTotalNumberBeforeT0();
				totalAfterT0 = independPeaksComplexType.getSelectionTransformationTotalNumberChoiceGroup()
						.getSelectionTransformationTotalNumberChoiceGroupSequence().getTotalNumberAfterT0();
				skipBeforeT0 = independPeaksComplexType.getSelectionTransformationTotalNumberChoiceGroup()
						.getSelectionTransformationTotalNumberChoiceGroupSequence().getSkipJustBeforeT0();
				skipAfterT0 = independPeaksComplexType.getSelectionTransformationTotalNumberChoiceGroup()
						.getSelectionTransformationTotalNumberChoiceGroupSequence().getSkipJustAfterT0();
			}
		}
	}
	
	@Override
	protected void getValues(TimeSeriesArray input, TimeSeriesArray output) {
		PeakValues.getValues(input, output, gapValue);
		
	}
}
