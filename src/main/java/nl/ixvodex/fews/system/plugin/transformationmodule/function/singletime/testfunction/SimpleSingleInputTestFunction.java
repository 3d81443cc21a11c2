/*
 * Multiplies one input value by coefficient A of the stored coefficient set. The set is kept as
 * given, and A is read from it again on every calculate call.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.testfunction;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;

public class SimpleSingleInputTestFunction implements SingleTimeFunction, CoefficientSetConsumer {
    private CoefficientSetBaseComplexType coefficientSet;
    private InputVariable input = new InputVariable();
    private OutputVariable output = new OutputVariable();

    public void init() throws WorkflowPluginException {
    }

    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSet) {
        this.coefficientSet = coefficientSet;
    }

    public void calculate() {
        // This cast happens on each calculate call, so a wrong set type only fails here, with
        // ClassCastException. If no set was supplied, getA throws NullPointerException.
        final StageDischargePowerCoefficientSetComplexType stageDischargePowerCoefficientSet = (StageDischargePowerCoefficientSetComplexType) this.coefficientSet;
        float coefficient = stageDischargePowerCoefficientSet.getA();

        // For example, an input of 5 with A = 0.5 gives an output of 2.5.
        this.output.value = this.input.value * coefficient;
    }
}
