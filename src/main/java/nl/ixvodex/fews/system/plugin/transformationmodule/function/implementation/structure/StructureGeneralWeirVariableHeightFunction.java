/*
 * Computes a weir discharge for one time step from a head level, a tail level and a variable crest
 * height. setCoefficientSet builds the GeneralWeir from the configured width and three
 * coefficients. It must run before calculate, which uses that weir. calculate copies the three
 * current input values into a reused array and writes the weir's result to the output.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.StructureGeneralWeirVariableHeightCoefficientSetComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.fews.util.structures.GeneralWeir;

public class StructureGeneralWeirVariableHeightFunction implements SingleTimeFunction, CoefficientSetConsumer {

    private GeneralWeir generalWeir;
    private float width;
    private float freeFlowLimitCoefficient;
    private float freeDischargeCoefficient;
    private float drownedDischargedCoefficient;

    private InputVariable headLevel = new InputVariable();
    private InputVariable tailLevel = new InputVariable();
    private InputVariable height = new InputVariable();

    /**
     * Shared across calls and fully overwritten by each calculate, so it carries nothing from one
     * time step to the next.
     */
    private float[] inputValues = new float[3];

    private OutputVariable output = new OutputVariable();

    @Override
    public void init() throws WorkflowPluginException {
    }

    @Override
    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSet) {
        // A coefficient set of any other type makes this cast throw ClassCastException.
        StructureGeneralWeirVariableHeightCoefficientSetComplexType complexType = (StructureGeneralWeirVariableHeightCoefficientSetComplexType) coefficientSet;
        width = complexType.getWidth();
        freeFlowLimitCoefficient = complexType.getFreeFlowLimitCoefficient();
        freeDischargeCoefficient = complexType.getFreeDischargeCoefficient();
        drownedDischargedCoefficient = complexType.getDrownedDischargeCoefficient();

        // A new weir is built on every call, so a later coefficient set replaces the earlier width
        // and coefficients entirely.
        generalWeir = new GeneralWeir("id", "weir", width,
                freeFlowLimitCoefficient, freeDischargeCoefficient, drownedDischargedCoefficient);
    }

    @Override
    public void calculate() {
        // input order expected by the weir: head level, tail level, crest height
        inputValues[0] = headLevel.value;
        inputValues[1] = tailLevel.value;
        inputValues[2] = height.value;

        // Only the output value is written here; the output flag is left as it is.
        output.value = generalWeir.calculate(inputValues);
    }
}
