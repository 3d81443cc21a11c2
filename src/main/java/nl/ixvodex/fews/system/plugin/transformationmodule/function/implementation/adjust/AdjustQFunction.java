/*
 * Adjusts a simulated discharge series in two chained passes and leaves the result in
 * adjustedSimulatedDischarge. The first pass blends the simulation towards observed instantaneous
 * discharge. The second pass rescales that output until its means per observed step match observed
 * mean daily discharge. Each pass gets a coefficient set built in memory from the one set read in
 * setCoefficientSetProvider. That method must therefore run before calculate, and
 * adjustedSimulatedDischarge must already be assigned, because its start time selects the valid
 * set.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.adjust;

import nl.ixvodex.fews.castor.AdjustCoefficientSetChoiceComplexType;
import nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType;
import nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType;
import nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType;
import nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeComplexType;
import nl.ixvodex.fews.castor.AdjustQUsingObservedInstantaneousDischargeComplexType;
import nl.ixvodex.fews.castor.CoefficientSetChoiceGroup;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.RangeDependentCoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.Function;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetProviderConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

public class AdjustQFunction implements MultipleTimeMultipleArrayInputMultipleArrayOutput, CoefficientSetProviderConsumer {

	private static final Logger log = Logger.getLogger(AdjustQFunction.class);

	private int steps;
	/**
	 * Copied from the coefficient set and passed to the mean daily pass as its iteration limit;
	 * setCoefficientSetProvider rejects values of zero or less.
	 */
	private int maxIterations;
	private TimeSeriesArray observedInstantaneousDischarge;
	private TimeSeriesArray observedMeanDailyDischarge;
	private TimeSeriesArray simulatedDischarge;
	private TimeSeriesArray adjustedSimulatedDischarge;
	/**
	 * Stays null until setCoefficientSetProvider runs, so calculate dereferences null if it is
	 * called first.
	 */
	private AdjustQCoefficientSetComplexType adjustQComplexType;
	private long t0;

	@Override
	public void calculate() throws Exception {

		// Adjust using observed instantaneous discharge
		// ===========================================
		Function adjustQUsingInstantaneousFunction = new AdjustQUsingObservedInstantaneousDischargeFunction();

		AdjustQUsingObservedInstantaneousDischargeComplexType adjustQUsingObservedInstantaneousDischargeComplexType =
								new AdjustQUsingObservedInstantaneousDischargeComplexType();

		AdjustQUsingInstantaneousDischargeCoefficientSetComplexType adjustQUsingInstantaneousDischargeCoefficientSetComplexType =
									new AdjustQUsingInstantaneousDischargeCoefficientSetComplexType();

		// Only the interpolation type and the blending steps of the outer set reach the
		// instantaneous pass; the other settings are left at the defaults of a new instance.
		adjustQUsingInstantaneousDischargeCoefficientSetComplexType.setInterpolationType(adjustQComplexType.getInterpolationType());
		adjustQUsingInstantaneousDischargeCoefficientSetComplexType.setBlendingSteps(adjustQComplexType.getBlendingSteps());

		CoefficientSetChoiceGroup coefficientSetChoiceGroup = new CoefficientSetChoiceGroup();
		AdjustCoefficientSetChoiceComplexType adjustCoefficientSetChoiceComplexType = new AdjustCoefficientSetChoiceComplexType();
		adjustCoefficientSetChoiceComplexType.setAdjustQUsingInstantaneousDischarge(new AdjustQUsingInstantaneousDischargeCoefficientSetComplexType[]{adjustQUsingInstantaneousDischargeCoefficientSetComplexType});
		coefficientSetChoiceGroup.setAdjust(adjustCoefficientSetChoiceComplexType);

		// The reader wraps the single hand-built set, so the sub-function sees it whatever time it
		// asks for a coefficient set.
		CoefficientSetReader reader = new RangeDependentCoefficientSetReader(coefficientSetChoiceGroup);

		// Ids pair by position with the arrays in inputTimeSeriesArrays and
		// outputTimeSeriesArrays, so both lists must keep the same order and length.
		final String[] inputIds = {
				"observedDischarge",
				"simulatedInstantaneousDischarge"
		};

		final String[] outputIds = {"adjustedForecastDischarge"};

		TimeSeriesArray[] inputTimeSeriesArrays = {
				observedInstantaneousDischarge,
				simulatedDischarge
		};

		TimeSeriesArray[] outputTimeSeriesArrays = {adjustedSimulatedDischarge};

		// The first pass writes into adjustedSimulatedDischarge, and the second pass below reads
		// that result.
		TransformationModuleUtils.runTransformation(
				inputTimeSeriesArrays,
				inputIds,
				adjustQUsingInstantaneousFunction,
				outputIds,
				outputTimeSeriesArrays,
				adjustQUsingObservedInstantaneousDischargeComplexType,
				reader);

		// Adjust using available mean daily discharge
		// ===========================================
		Function adjustQUsingMDQFunction = new AdjustQUsingMeanDailyDischargeFunction();

		AdjustQUsingMeanDailyDischargeComplexType adjustQUsingMeanDailyDischargeComplexType =
								new AdjustQUsingMeanDailyDischargeComplexType();


		AdjustQUsingMeanDailyDischargeCoefficientSetComplexType adjustQUsingMeanDailyDischargeCoefficientSetComplexType =
									new AdjustQUsingMeanDailyDischargeCoefficientSetComplexType();
		// Only the error tolerance comes from the outer set; the iteration limit uses the
		// maxIterations field, which was checked to be above zero.
		adjustQUsingMeanDailyDischargeCoefficientSetComplexType.setErrorTolerance(adjustQComplexType.getErrorTolerance());
		adjustQUsingMeanDailyDischargeCoefficientSetComplexType.setMaxNumberOfIterations(maxIterations);

		// A fresh group and choice object are used, so the instantaneous coefficient set from the
		// first pass is not carried into the second.
		coefficientSetChoiceGroup = new CoefficientSetChoiceGroup();
		adjustCoefficientSetChoiceComplexType = new AdjustCoefficientSetChoiceComplexType();
		adjustCoefficientSetChoiceComplexType.setAdjustQUsingMeanDialyDischarge(new AdjustQUsingMeanDailyDischargeCoefficientSetComplexType[]{adjustQUsingMeanDailyDischargeCoefficientSetComplexType});
		coefficientSetChoiceGroup.setAdjust(adjustCoefficientSetChoiceComplexType);

		reader = new RangeDependentCoefficientSetReader(coefficientSetChoiceGroup);

		final String[] inputIds1 = {
				"observedMeanDailyDischarge",
				"simulatedDischarge"
		};

		final String[] outputIds1 = {"adjustedSimulatedDischarge"};

		// adjustedSimulatedDischarge is passed in the simulatedDischarge slot, so the second pass
		// corrects the output of the first pass rather than the raw simulation.
		TimeSeriesArray[] inputTimeSeriesArrays1 = {
				observedMeanDailyDischarge,
				adjustedSimulatedDischarge
		};

		// The same array is both input and output; the mean daily function clones its simulated
		// input before correcting and writes the output only at the end.
		TimeSeriesArray[] outputTimeSeriesArrays1 = {adjustedSimulatedDischarge};

		TransformationModuleUtils.runTransformation(
				inputTimeSeriesArrays1,
				inputIds1,
				adjustQUsingMDQFunction,
				outputIds1,
				outputTimeSeriesArrays1,
				adjustQUsingMeanDailyDischargeComplexType,
				reader);
	}

	@Override
  public void init() throws WorkflowPluginException {
		// make sure that : observationTimeStepMillis % simulationTimeStepMillis = 0
		TimeStep observedDataTimeStep = observedInstantaneousDischarge.getHeader().getTimeStep();
		TimeStep simulatedDataTimeStep = simulatedDischarge.getHeader().getTimeStep();

		// Worked example: an observed step of 3600000 ms with a simulated step of 900000 ms gives
		// a remainder of 0 and passes. The reverse, 900000 % 3600000, gives 900000 and throws.
		long mod = observedDataTimeStep.getStepMillis() % simulatedDataTimeStep.getStepMillis();

		if(mod != 0)
			throw new WorkflowPluginException("The time step of the observed instantaneous discharge is not an even multiple of time step the simulated discharge");    
  }


	@Override
	public void setCoefficientSetProvider(CoefficientSetProvider coefficientSetProvider) throws WorkflowPluginException {
		// The set valid at the start of the output series is used, and the cast throws
		// ClassCastException if the provider returns a different coefficient type.
		adjustQComplexType = (AdjustQCoefficientSetComplexType) coefficientSetProvider.
		retrieveValidCoefficientSet(adjustedSimulatedDischarge.getStartTime()).getCoefficientSetComplexType();
		steps = adjustQComplexType.getBlendingSteps();
		// The blending steps are validated here, before calculate copies them into the
		// instantaneous pass.
		if (steps <= 0)
			throw new WorkflowPluginException("The number of blending steps cannot be equal or less than zero");

		maxIterations = adjustQComplexType.getMaxNumberOfIterations();
		if (maxIterations <= 0)
			throw new WorkflowPluginException("The number of iterations cannot be equal or less than zero");
	}
}
