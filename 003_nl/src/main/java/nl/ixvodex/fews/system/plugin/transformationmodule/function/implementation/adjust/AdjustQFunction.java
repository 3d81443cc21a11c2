/*
 * Adjusts simulated discharge toward observations in two chained passes, each run as a separate
 * transformation function. The first pass corrects the simulated series with observed
 * instantaneous discharge and writes the result into the output. The second pass reads that output
 * back together with observed mean daily discharge and overwrites it in place. Coefficient
 * settings come from setCoefficientSetProvider and the negative-flow flag from
 * setFunctionComplexType; calculate builds both sub-configurations from them on each call.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.adjust;

import nl.ixvodex.fews.castor.AdjustCoefficientSetChoiceComplexType;
import nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType;
import nl.ixvodex.fews.castor.AdjustQComplexType;
import nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType;
import nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType;
import nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeComplexType;
import nl.ixvodex.fews.castor.AdjustQUsingObservedInstantaneousDischargeComplexType;
import nl.ixvodex.fews.castor.CoefficientSetChoiceGroup;
import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.RangeDependentCoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetProviderConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

public class AdjustQFunction implements Calculation, CoefficientSetProviderConsumer, Initializable, FunctionComplexTypeConsumer {
    @Input
    TimeSeriesArray observedInstantaneousDischarge = null;
    @Input
    TimeSeriesArray observedMeanDailyDischarge = null;
    @Input
    TimeSeriesArray simulatedDischarge = null;
    @Output
    TimeSeriesArray adjustedSimulatedDischarge = null;

    /**
     * Coefficient set valid at the output start time. calculate reads its interpolation type and
     * blending steps, so setCoefficientSetProvider must run before calculate.
     */
    private AdjustQCoefficientSetComplexType adjustQCoefficientSetComplexType = null;
    /**
     * Defaults to true and is overwritten by setFunctionComplexType. Only the
     * instantaneous-discharge pass receives it.
     */
    private boolean correctNegativeFlowValuesToZero = true;

    @Override
    public void calculate() throws Exception {

        // first adjust the simulated discharge using the observed instantaneous discharge
        AdjustQUsingObservedInstantaneousDischargeFunction adjustQUsingObservedInstantaneousDischargeFunction = new AdjustQUsingObservedInstantaneousDischargeFunction();
        AdjustQUsingObservedInstantaneousDischargeComplexType adjustQUsingObservedInstantaneousDischargeComplexType = new AdjustQUsingObservedInstantaneousDischargeComplexType();
        adjustQUsingObservedInstantaneousDischargeComplexType.setCorrectNegativeFlowValuesToZero(correctNegativeFlowValuesToZero);
        AdjustQUsingInstantaneousDischargeCoefficientSetComplexType adjustQUsingInstantaneousDischargeCoefficientSetComplexType = new AdjustQUsingInstantaneousDischargeCoefficientSetComplexType();
        // Only the interpolation type and blending steps are copied from the retrieved set into
        // this pass's own coefficient set.
        adjustQUsingInstantaneousDischargeCoefficientSetComplexType.setInterpolationType(adjustQCoefficientSetComplexType.getInterpolationType());
        adjustQUsingInstantaneousDischargeCoefficientSetComplexType.setBlendingSteps(adjustQCoefficientSetComplexType.getBlendingSteps());
        CoefficientSetChoiceGroup coefficientSetChoiceGroupInstantaneousDischarge = new CoefficientSetChoiceGroup();
        AdjustCoefficientSetChoiceComplexType adjustCoefficientSetChoiceComplexTypeInstantaneousDischarge = new AdjustCoefficientSetChoiceComplexType();
        // The single coefficient set is wrapped in an array, a choice type and a choice group so
        // it can be given to a range-dependent reader.
        adjustCoefficientSetChoiceComplexTypeInstantaneousDischarge.setAdjustQUsingInstantaneousDischarge(new AdjustQUsingInstantaneousDischargeCoefficientSetComplexType[]{adjustQUsingInstantaneousDischargeCoefficientSetComplexType});
        coefficientSetChoiceGroupInstantaneousDischarge.setAdjust(adjustCoefficientSetChoiceComplexTypeInstantaneousDischarge);
        RangeDependentCoefficientSetReader rangeDependentCoefficientSetReaderInstantaneousDischarge = new RangeDependentCoefficientSetReader(coefficientSetChoiceGroupInstantaneousDischarge);
        // Each alias array lists names in the same order as the series array passed beside it:
        // observed then simulated for the input, and one name for the single output.
        String[] inputAlias = {"observedDischarge", "simulatedInstantaneousDischarge"};
        String[] outputAlias = {"adjustedForecastDischarge"};
        // This pass fills adjustedSimulatedDischarge, which the second pass reads, so the two runs
        // cannot be swapped.
        TransformationModuleUtils.runTransformation(new TimeSeriesArray[]{observedInstantaneousDischarge, simulatedDischarge}, inputAlias,
            adjustQUsingObservedInstantaneousDischargeFunction,
            outputAlias,
            new TimeSeriesArray[]{adjustedSimulatedDischarge},
            adjustQUsingObservedInstantaneousDischargeComplexType, rangeDependentCoefficientSetReaderInstantaneousDischarge);

        // then adjust the result further using the observed mean daily discharge
        AdjustQUsingMeanDailyDischargeFunction adjustQUsingMeanDailyDischargeFunction = new AdjustQUsingMeanDailyDischargeFunction();
        AdjustQUsingMeanDailyDischargeComplexType adjustQUsingMeanDailyDischargeComplexType = new AdjustQUsingMeanDailyDischargeComplexType();
        // The mean-daily coefficient set is created with no fields set and the mean-daily
        // configuration keeps its defaults. Neither the retrieved coefficients nor the
        // negative-flow flag reach this pass.
        AdjustQUsingMeanDailyDischargeCoefficientSetComplexType adjustQUsingMeanDailyDischargeCoefficientSetComplexType = new AdjustQUsingMeanDailyDischargeCoefficientSetComplexType();
        CoefficientSetChoiceGroup coefficientSetChoiceGroupMeanDailyDischarge = new CoefficientSetChoiceGroup();
        AdjustCoefficientSetChoiceComplexType adjustCoefficientSetChoiceComplexTypeMeanDailyDischarge = new AdjustCoefficientSetChoiceComplexType();
        adjustCoefficientSetChoiceComplexTypeMeanDailyDischarge.setAdjustQUsingMeanDialyDischarge(new AdjustQUsingMeanDailyDischargeCoefficientSetComplexType[]{adjustQUsingMeanDailyDischargeCoefficientSetComplexType});
        coefficientSetChoiceGroupMeanDailyDischarge.setAdjust(adjustCoefficientSetChoiceComplexTypeMeanDailyDischarge);
        RangeDependentCoefficientSetReader rangeDependentCoefficientSetReaderMeanDailyDischarge = new RangeDependentCoefficientSetReader(coefficientSetChoiceGroupMeanDailyDischarge);
        String[] inputAlias2 = {"observedMeanDailyDischarge", "simulatedDischarge"};
        String[] outputAlias2 = {"adjustedSimulatedDischarge"};
        // adjustedSimulatedDischarge is both input and output here, so the second pass replaces
        // the first pass's values in the same array.
        TransformationModuleUtils.runTransformation(new TimeSeriesArray[]{observedMeanDailyDischarge, adjustedSimulatedDischarge}, inputAlias2,
            adjustQUsingMeanDailyDischargeFunction,
            outputAlias2,
            new TimeSeriesArray[]{adjustedSimulatedDischarge},
            adjustQUsingMeanDailyDischargeComplexType, rangeDependentCoefficientSetReaderMeanDailyDischarge);
    }

    @Override
    public void init() throws Exception {
        // Both headers are read, so both input series must be set before init runs.
        TimeStep observationTimeStep = observedInstantaneousDischarge.getHeader().getTimeStep();
        TimeStep forecastTimeStep = simulatedDischarge.getHeader().getTimeStep();

        // The observed step must be a whole multiple of the simulated step. For example, 3600000
        // ms observed against 900000 ms simulated leaves remainder 0 and passes, while 3600000
        // against 7200000 leaves 3600000 and throws.
        if (observationTimeStep.getStepMillis() % forecastTimeStep.getStepMillis() != 0) {
            throw new Exception("The time step of the observed instantaneous discharge is not an even multiple of time step the simulated discharge");
        }

    }

    @Override
    public void setCoefficientSetProvider(CoefficientSetProvider coefficientSetProvider) throws Exception {
        // The set is chosen by the output series start time, so the output must be assigned before
        // this call. The cast fails with ClassCastException if the provider returns another
        // coefficient type.
        adjustQCoefficientSetComplexType = (AdjustQCoefficientSetComplexType) coefficientSetProvider.retrieveValidCoefficientSet(adjustedSimulatedDischarge.getStartTime())
            .getCoefficientSetComplexType();
        // Zero or negative blending steps or iteration counts are rejected at setup, before any
        // calculation runs.
        if (adjustQCoefficientSetComplexType.getBlendingSteps() <= 0) {
            throw new Exception("The number of blending steps cannot be equal or less than zero");
        }
        if (adjustQCoefficientSetComplexType.getMaxNumberOfIterations() <= 0) {
            throw new Exception("The number of iterations cannot be equal or less than zero");
        }
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        // The interface is implemented without a type argument, so the parameter arrives as the
        // base type and is cast through Object. Any other configuration type fails here with
        // ClassCastException.
        correctNegativeFlowValuesToZero = ((AdjustQComplexType) (Object) functionComplexType).getCorrectNegativeFlowValuesToZero();
    }
}
