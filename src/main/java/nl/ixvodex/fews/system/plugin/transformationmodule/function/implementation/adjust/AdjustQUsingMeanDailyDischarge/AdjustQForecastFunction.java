/*
 * Scales each forecast discharge by the ratio of the observed mean daily discharge to the forecast
 * mean daily discharge and writes the result as the adjusted forecast, one time step per calculate
 * call.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.adjust.AdjustQUsingMeanDailyDischarge;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeInputPeriodIndicator;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;

public class AdjustQForecastFunction implements SingleTimeFunction,
		SingleTimeInputPeriodIndicator {

	private InputVariable dischargeForcast = new InputVariable();
	private InputVariable meanDailyDischargeForecast = new InputVariable();
	private InputVariable meanDialyDischargeObserved = new InputVariable();
	private OutputVariable adjustedForecastDischarge = new OutputVariable();

	private float adjustment;
	private float previousAdjustment;
	private long timePreviousAdjustment;

	@Override
	public void init() throws WorkflowPluginException {
	}

	@Override
	public void calculate() throws WorkflowPluginException {
		// Example: forecast 100, observed mean 80 and forecast mean 50 give 100 × (80 / 50) = 160.
		// Under float division a forecast mean of zero gives infinity or NaN.
		adjustment = dischargeForcast.value * (meanDialyDischargeObserved.value / meanDailyDischargeForecast.value);
		// previousAdjustment is updated only when the discharge and the forecast mean share a time
		// stamp, but the output is written either way.
		if(dischargeForcast.time == meanDailyDischargeForecast.time)
		{
			previousAdjustment = adjustment;
		}
		adjustedForecastDischarge.value = adjustment;
	}

	@Override
	public Type getInputTimeIndicator() {
		return Type.NEXT_OR_MATCH;
	}

}
