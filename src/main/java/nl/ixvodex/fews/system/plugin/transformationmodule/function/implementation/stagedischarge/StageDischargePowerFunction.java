/*
 * Converts stage to discharge with a power law, Q = a·(stage+b)^c, using a, b and c from a
 * coefficient set. setCoefficientSet must run before calculate, because calculate reads the stored
 * set without a null check. The set is rejected unless its calculation type is 0 or 2.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.stagedischarge;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType;
import nl.ixvodex.fews.castor.types.StageDischargeCalculationTypeEnumStringType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;

public class StageDischargePowerFunction implements SingleTimeFunction, CoefficientSetConsumer {

    private StageDischargePowerCoefficientSetComplexType coefficientSetComplexType = null;

    private InputVariable stage = new InputVariable();
    private OutputVariable output = new OutputVariable();


    @Override
    public void init() throws WorkflowPluginException {
    }


    @Override
    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSet) throws WorkflowPluginException {
        StageDischargeCalculationTypeEnumStringType calculationType;
        // A coefficient set of any other class fails here with a ClassCastException, before the
        // type check runs.
        this.coefficientSetComplexType = (StageDischargePowerCoefficientSetComplexType) coefficientSet;

        calculationType = coefficientSetComplexType.getType();
        // only calculation types 0 and 2 are level to flow calculations
        if (calculationType.getType() != 0 && calculationType.getType() != 2 ) {
            throw new WorkflowPluginException("Invalid configuration: coefficientSet not valid for level to flow calculations.");
        }
    }


    @Override
    public void calculate() {
        double a = coefficientSetComplexType.getA();
        double b = coefficientSetComplexType.getB();
        double c = coefficientSetComplexType.getC();
        // Example: a=2, b=1, c=2 and stage 3 give 2·(3+1)² = 32. If stage+b is negative and c is
        // not a whole number, Math.pow returns NaN.
        output.value = (float) (a * Math.pow(stage.value + b, c));
    }
}
