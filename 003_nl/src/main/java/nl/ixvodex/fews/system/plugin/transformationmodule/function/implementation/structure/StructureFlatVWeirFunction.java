/*
 * Computes a flat-V weir flow through FlatVWeir.getFlow from the head level, a tail level supplied
 * by the StructureAbstractWeirFunction base class, and the slopes, width and pUpValue copied from
 * the coefficient set. The function configuration supplies only the weir type, which init reads to
 * choose calcType, so setFunctionComplexType has to come before init. Subclasses can replace the
 * type lookup and the tail handling, as the backwater variant does.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.StructureFlatVWeirCoefficientSetComplexType;
import nl.ixvodex.fews.castor.StructureFlatVWeirComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.old.FlatVWeir;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.timeseries.Variable;

public class StructureFlatVWeirFunction extends StructureAbstractWeirFunction implements Initializable {
    @Input
    Variable tailLevel = null;

    private StructureFlatVWeirComplexType structureFlatVWeirComplexType = null;
    /**
     * Default only; setCoefficientSet overwrites it with the configured value.
     */
    private float cSlope = 999f;
    /**
     * Stays NaN in this class because setPreviousTailLevel does nothing here; subclasses write it.
     */
    protected float previousTailLevel = Float.NaN;

    @Override
    public void init() throws Exception {
        // Weir type 1 selects calcType 3; other types keep the current calcType, which a subclass
        // may have set before calling this.
        if(getWeirType() == 1)
            calcType = 3;
    }

    @Override
    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSetComplexType) throws Exception {
        StructureFlatVWeirCoefficientSetComplexType flatVWeirCoefficientSet = (StructureFlatVWeirCoefficientSetComplexType) coefficientSetComplexType;
        lowerLimit = flatVWeirCoefficientSet.getLowerLimit();
        upperLimit = flatVWeirCoefficientSet.getUpperLimit();
        pUpValue = flatVWeirCoefficientSet.getPUpValue();
        width = flatVWeirCoefficientSet.getWidth();
        cSlope = flatVWeirCoefficientSet.getCSlope();
        sSlope = flatVWeirCoefficientSet.getSSlope();
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        structureFlatVWeirComplexType = (StructureFlatVWeirComplexType) functionComplexType;
    }

    @Override
    protected void setPreviousTailLevel() {
    }

    @Override
    protected int getWeirType() {
        return structureFlatVWeirComplexType.getType().getType();
    }

    @Override
    protected float getCalculatedWeirFlow(float tailLevelValue) {
        // The tail level comes in as a parameter, so a subclass can substitute its own value, such
        // as 0 when there is no backwater.
        return FlatVWeir.getFlow(headLevel.value, tailLevelValue, 0, pUpValue, width, cSlope, sSlope, calcType);
    }

}
