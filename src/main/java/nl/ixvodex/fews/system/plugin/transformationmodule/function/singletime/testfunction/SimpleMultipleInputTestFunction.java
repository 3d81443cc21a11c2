/*
 * Multiplies two input values by coefficient A of a stage-discharge power coefficient set and
 * stores the product in the output variable. The coefficient is copied once, when the set is
 * supplied, so setCoefficientSet must run before calculate.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.testfunction;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;

public class SimpleMultipleInputTestFunction implements SingleTimeFunction, CoefficientSetConsumer {
    //Coefficients
    private StageDischargePowerCoefficientSetComplexType stageDischargePowerCoefficientSet;

    //Input variables
    private InputVariable inputA = new InputVariable();
    private InputVariable inputB = new InputVariable();

    //Local variables
    private float coefficient;

    //Output variables
    private OutputVariable output = new OutputVariable();


    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSet) {
        // The cast throws ClassCastException if any other coefficient set subtype is passed.
        // Getting A on a null set throws NullPointerException.
        this.stageDischargePowerCoefficientSet = (StageDischargePowerCoefficientSetComplexType) coefficientSet;
        this.coefficient = stageDischargePowerCoefficientSet.getA();
    }

    public void init() throws WorkflowPluginException {
    }

    public void calculate() {
        // With A = 2 and inputs 3 and 4, the output is 24. An input still at its default NaN makes
        // the output NaN.
        this.output.value = inputA.value * inputB.value * this.coefficient;
    }
}
