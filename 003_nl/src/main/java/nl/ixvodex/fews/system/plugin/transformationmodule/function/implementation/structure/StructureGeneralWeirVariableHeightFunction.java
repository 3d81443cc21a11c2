/*
 * Computes a weir discharge with a GeneralWeir built without a crest height, supplying the height
 * as a third input on each step. The coefficient set gives the width and the three coefficients.
 * calculate copies head, tail and height into a reused array and stores GeneralWeir's result in
 * the output, so setCoefficientSet has to be called before calculate.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.StructureGeneralWeirVariableHeightCoefficientSetComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.util.timeseries.Variable;

public class StructureGeneralWeirVariableHeightFunction implements Calculation, CoefficientSetConsumer {

    private GeneralWeir generalWeir = null;

    @Input
    Variable headLevel = null;
    @Input
    Variable tailLevel = null;
    @Input
    Variable height = null;
    /**
     * The order is fixed: 0 is the head level, 1 the tail level and 2 the height; the third entry
     * is what sets this apart from the fixed-height function.
     */
    private float[] inputValues = new float[3];
    @Output
    Variable output = null;

    @Override
    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSetComplexType) {
        StructureGeneralWeirVariableHeightCoefficientSetComplexType generalWeirCoefficientSet =
                (StructureGeneralWeirVariableHeightCoefficientSetComplexType) coefficientSetComplexType;
        float width = generalWeirCoefficientSet.getWidth();
        float freeFlowLimitCoefficient = generalWeirCoefficientSet.getFreeFlowLimitCoefficient();
        float freeDischargeCoefficient = generalWeirCoefficientSet.getFreeDischargeCoefficient();
        float drownedDischargeCoefficient = generalWeirCoefficientSet.getDrownedDischargeCoefficient();
        // No crest height argument here, unlike the fixed-height variant, because the height
        // arrives on each step through inputValues[2].
        generalWeir = new GeneralWeir("id", "weir", width, freeFlowLimitCoefficient, freeDischargeCoefficient, drownedDischargeCoefficient);
    }

    @Override
    public void calculate() {
        inputValues[0] = headLevel.value;
        inputValues[1] = tailLevel.value;
        inputValues[2] = height.value;
        output.value = generalWeir.calculate(inputValues);
    }
}
