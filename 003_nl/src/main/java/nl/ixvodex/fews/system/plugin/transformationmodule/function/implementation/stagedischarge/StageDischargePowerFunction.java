/*
 * Computes discharge from stage with the power law A * (stage + B)^C. The coefficients are checked
 * and stored by setCoefficientSet, which must run before calculate.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.stagedischarge;

import nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType;
import nl.ixvodex.fews.castor.types.StageDischargeCalculationTypeEnumStringType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.util.timeseries.Variable;

public class StageDischargePowerFunction implements Calculation, CoefficientSetConsumer<StageDischargePowerCoefficientSetComplexType> {

    @Input
    Variable stage = null;

    @Output
    Variable output = null;

    private StageDischargePowerCoefficientSetComplexType coefficientSetComplexType = null;

    /**
     * The set is stored before its type is checked. Only type codes 0 and 2 are accepted, and any
     * other code throws.
     */
    public void setCoefficientSet(StageDischargePowerCoefficientSetComplexType coefficientSetComplexType) throws Exception {
        this.coefficientSetComplexType = coefficientSetComplexType;
        StageDischargeCalculationTypeEnumStringType coeffSetType = this.coefficientSetComplexType.getType();
        if (coeffSetType.getType() != 0
                && coeffSetType.getType() != 2) {
            throw new Exception("Invalid configuration: coefficientSet not valid for level to flow calculations.");
        }
    }

    public void calculate() {
        double A = coefficientSetComplexType.getA();
        double B = coefficientSetComplexType.getB();
        double C = coefficientSetComplexType.getC();

        // Evaluated in double and narrowed to float. For example, A=2, B=0.5, C=1.5 and stage 1.5
        // give 2*2^1.5 ≈ 5.657. A NaN stage gives NaN, and so does stage + B below zero with a
        // non-integer C.
        output.value = (float)(A * Math.pow(stage.value + B, C));
    }
}
