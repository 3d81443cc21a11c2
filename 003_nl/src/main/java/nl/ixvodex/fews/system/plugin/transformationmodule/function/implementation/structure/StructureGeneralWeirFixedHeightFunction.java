/*
 * Computes a weir discharge from head and tail levels using a GeneralWeir whose crest height is
 * fixed by the coefficient set. setCoefficientSet builds the GeneralWeir once. calculate then
 * packs the two current input values into a reused array and writes the result to the output. It
 * fails on a null GeneralWeir if no coefficient set was given first.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.StructureGeneralWeirFixedHeightCoefficientSetComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.util.timeseries.Variable;

public class StructureGeneralWeirFixedHeightFunction implements Calculation, CoefficientSetConsumer {

    private GeneralWeir generalWeir = null;

    @Input
    Variable headLevel = null;
    @Input
    Variable tailLevel = null;
    /**
     * Reused on every calculate call: index 0 holds the head level and index 1 the tail level.
     */
    float[] inputValues = new float[2];
    @Output
    Variable output = null;

    @Override
    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSetComplexType) {
        StructureGeneralWeirFixedHeightCoefficientSetComplexType generalWeirCoefficientSet =
            (StructureGeneralWeirFixedHeightCoefficientSetComplexType) coefficientSetComplexType;
        float crestHeight = generalWeirCoefficientSet.getHeight();
        float width = generalWeirCoefficientSet.getWidth();
        float freeFlowLimitCoefficient = generalWeirCoefficientSet.getFreeFlowLimitCoefficient();
        float freeDischargeCoefficient = generalWeirCoefficientSet.getFreeDischargeCoefficient();
        float drownedDischargeCoefficient = generalWeirCoefficientSet.getDrownedDischargeCoefficient();
        // The crest height is fixed here in the constructor, so only head and tail vary per call;
        // the two string arguments are the same for every instance.
        generalWeir = new GeneralWeir("id", "weir", width, freeFlowLimitCoefficient, freeDischargeCoefficient, drownedDischargeCoefficient, crestHeight);
    }

    @Override
    public void calculate() {
        inputValues[0] = headLevel.value;
        inputValues[1] = tailLevel.value;
        output.value = generalWeir.calculate(inputValues);
    }
}
