/*
 * Computes the flow over a general weir of fixed height for one time step, from a head level and a
 * tail level. setCoefficientSet reads the height, width and three coefficients and builds a
 * GeneralWeir from them. calculate then passes both levels to that object and stores the result in
 * the output. setCoefficientSet must run before calculate, because generalWeir is null until then.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.StructureGeneralWeirFixedHeightCoefficientSetComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.fews.util.structures.GeneralWeir;

public class StructureGeneralWeirFixedHeightFunction implements SingleTimeFunction, CoefficientSetConsumer {

    private float height = 0.0f;
    private GeneralWeir generalWeir = null;
    private float width=0.0f;
    private float freeFlowLimitCoefficient=0.0f;
    private float freeDischargeCoefficient=0.0f;
    private float drownedDischargedCoefficient=0.0f;
    private InputVariable headLevel = new InputVariable();
    private InputVariable tailLevel = new InputVariable();

    /**
     * Reused on every calculate to avoid allocating an array. Index 0 holds the head level and
     * index 1 the tail level.
     */
    float[] inputValues = new float[2];

    private OutputVariable output = new OutputVariable();

    @Override
    public void init() throws WorkflowPluginException {
        //nothing to be done
    }

    @Override
    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSet) {
        StructureGeneralWeirFixedHeightCoefficientSetComplexType complexType = (StructureGeneralWeirFixedHeightCoefficientSetComplexType)coefficientSet;

        height = complexType.getHeight();
        width = complexType.getWidth();
        freeFlowLimitCoefficient = complexType.getFreeFlowLimitCoefficient();
        freeDischargeCoefficient = complexType.getFreeDischargeCoefficient();
        drownedDischargedCoefficient = complexType.getDrownedDischargeCoefficient();

        // The id and name strings are fixed literals. A new coefficient set replaces the whole
        // weir object.
        generalWeir = new GeneralWeir(
                "id",
                "weir",
                width,
                freeFlowLimitCoefficient,
                freeDischargeCoefficient,
                drownedDischargedCoefficient,
                height) ;
    }

    @Override
    public void calculate() {
        inputValues[0] = headLevel.value;
        inputValues[1] = tailLevel.value;
        // Only the output value is written, and it reflects the levels at this time step.
        output.value = generalWeir.calculate(inputValues);
    }


}
