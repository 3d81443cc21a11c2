/*
 * Shifts one temperature value from one elevation to another using a linear lapse rate from the
 * coefficient set. For each side, an elevation defined in the coefficient set takes precedence;
 * otherwise the first element of the array passed to the matching elevation setter is used.
 * setCoefficientSet must be called before calculate. calculate reads inputTemperature.value and
 * writes outputTemperature.value.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.altitude;

import nl.ixvodex.fews.castor.AltitudeElevationLapseCoefficientSetComplexType;
import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.InputAndOutputElevationConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;

/**
 * {@link SingleTimeFunction}, {@link CoefficientSetConsumer}, {@link InputAndOutputElevationConsumer},
 * <p>
 * Transformation based on altitude elevation lapse
 * </p>
 */
public class AltitudeElevationLapseFunction implements SingleTimeFunction, CoefficientSetConsumer, InputAndOutputElevationConsumer
{
	private AltitudeElevationLapseCoefficientSetComplexType coefficientSetComplexType = null;
	private InputVariable inputTemperature = new InputVariable();
	private OutputVariable outputTemperature = new OutputVariable();

	/**
	 * Stays NaN until setInputElevations is called, so if the coefficient set has no input
	 * elevation and no array was supplied, the result is NaN.
	 */
	private float actualInputElevation = Float.NaN;
	private float actualOutputElevation = Float.NaN;

	@Override
	public void init() throws WorkflowPluginException {
	}

	@Override
	public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSet) throws WorkflowPluginException {
		// Any coefficient set of another subtype makes this cast throw ClassCastException.
		coefficientSetComplexType = (AltitudeElevationLapseCoefficientSetComplexType) coefficientSet;
	}

	@Override
	public void setInputElevations(float[] actualInputElevations) {
		// Only element 0 is read; an empty array throws ArrayIndexOutOfBoundsException.
		actualInputElevation = actualInputElevations[0];
	}

	@Override
	public void setOutputElevations(float[] actualOutputElevations) {
		actualOutputElevation = actualOutputElevations[0];
	}

	@Override
	public void calculate() {
		float temperatureLapseRate = coefficientSetComplexType.getTemperatureLapseRate();

		float inputElevation;
		if (coefficientSetComplexType.hasInputElevation()) {
			inputElevation = coefficientSetComplexType.getInputElevation();
		} else {
			inputElevation = actualInputElevation;
		}

		float outputElevation;
		if (coefficientSetComplexType.hasOutputElevation()) {
			outputElevation = coefficientSetComplexType.getOutputElevation();
		} else {
			outputElevation = actualOutputElevation;
		}

		// The lapse rate applies per 100 units of elevation. Example: temperature 10, input
		// elevation 500, output elevation 1500, rate 0.6 gives 10 + (-1000) * 0.6 / 100 = 4.
		outputTemperature.value = (float) (inputTemperature.value + (inputElevation - outputElevation) * temperatureLapseRate / 100.0);


	}

}
