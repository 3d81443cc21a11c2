package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.timeshift;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.TimeShiftLengthComplexType;
import nl.ixvodex.fews.castor.types.TimeShiftLengthLookupDirectionEnumStringType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeInputTimeIndicator;
import nl.ixvodex.util.timeseries.Variable;

/**
 * Calculates the duration in seconds between the time of the looked up value
 * and the time of the input value.
 * <p>How the times are matched is set with the lookupDirection element:
 * <ul>
 * <li>The looked up value has a larger time than the comparison value</li>
 * <li>The looked up value has a smaller time than the comparison value</li>
 * <li>The looked up value has the shortest time difference</li>
 * </ul>
 * </p>
 */
public class TimeShiftLengthFunction implements Calculation,
											  SingleTimeInputTimeIndicator,
											  FunctionComplexTypeConsumer {
	@Input Variable inputVariable = null;
	@Input Variable lookupVariable = null;
	@Output Variable outputVariable = null;

	/**
	 * Stays null until setFunctionComplexType has run.
	 */
	private Type inputTimeIndicator = null;

	public void calculate() throws Exception {
		// Times are in milliseconds; dividing gives seconds, positive when the looked-up value is
		// later. Example: 90000 ms gives 90.0. The difference becomes a float, so very large gaps
		// lose millisecond precision.
		outputVariable.value = (lookupVariable.time - inputVariable.time) / 1000.0f;
	}

	public Type getInputTimeIndicator() {
		return inputTimeIndicator;
	}

	public void setFunctionComplexType(FunctionBaseComplexType complexType) {
		final TimeShiftLengthLookupDirectionEnumStringType lookupDirection =
				((TimeShiftLengthComplexType) (Object) complexType).getLookupDirection();

		// Type codes 0, 1 and 2 map to next, previous and closest. Any other code is rejected.
		switch (lookupDirection.getType())
		{
			case 0:
				inputTimeIndicator = Type.MATCH_OR_NEXT;
				break;
			case 1:
				inputTimeIndicator = Type.MATCH_OR_PREVIOUS;
				break;
			case 2:
				inputTimeIndicator = Type.CLOSEST;
				break;
			default:
				throw new IllegalArgumentException(
						"TimeShiftLengthFunction: lookup direction '"
								+ lookupDirection
								+ "' is unknown.");
		}
	}
}
