/*
 * Computes flat V weir discharge through FlatVWeir.getFlow for the inherited period aggregation.
 * The coefficient set copies the limits, the geometry and the two slopes into fields. init sets
 * calcType to 3 when the weir type is 1. Without a backwater subclass the tail level passed on
 * stays 0.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.StructureFlatVWeirCoefficientSetComplexType;
import nl.ixvodex.fews.castor.StructureFlatVWeirComplexType;
import nl.ixvodex.fews.castor.types.StructureWeirTypeEnumStringType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformation.functions.FlatVWeir;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;

public class StructureFlatVWeirFunction extends StructureAbstractWeirFunction {

    /**
     * Protected so that the backwater subclass can read it. It stays null unless assigned outside
     * this class.
     */
    protected InputVariable tailLevel = null;
    private StructureFlatVWeirComplexType structureFlatVWeirComplexType = null;
    private StructureFlatVWeirCoefficientSetComplexType coefficientSetComplexType = null;
    /**
     * Default until setCoefficientSet replaces it.
     */
    private float cSlope = 999.0f;

    protected float previousTailLevel = Float.NaN; //input tailLevel before or within the current calculation period

    @Override
    public void init() throws WorkflowPluginException {
        // Depends on setFunctionComplexType having run, because getWeirType reads the complex
        // type.
        if (getWeirType() == 1){
            calcType = 3;
        }
    }

    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSet) throws Exception {

        this.coefficientSetComplexType = (StructureFlatVWeirCoefficientSetComplexType)coefficientSet;

        this.lowerLimit = coefficientSetComplexType.getLowerLimit();
        this.upperLimit = coefficientSetComplexType.getUpperLimit();
        this.pUpValue = coefficientSetComplexType.getPUpValue();
        this.width = coefficientSetComplexType.getWidth();
        this.cSlope = coefficientSetComplexType.getCSlope();
        this.sSlope = coefficientSetComplexType.getSSlope();
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        this.structureFlatVWeirComplexType = (StructureFlatVWeirComplexType)functionComplexType;
    }

    @Override
    protected void setPreviousTailLevel(){
        //do nothing
    }

    @Override
    protected int getWeirType(){
        // The type is stored as a string and is converted to the enum before its numeric type is
        // read.
        return StructureWeirTypeEnumStringType.valueOf(structureFlatVWeirComplexType.getType()).getType();
    }

    @Override
    protected float getCalculatedWeirFlow(float tailLevel) {
        // Uses the head level's current value. tailLevel is the value from getTailLevelValue.
        return FlatVWeir.getFlow(headLevel.value, tailLevel,
                0.0f, pUpValue, width, cSlope, sSlope,
                calcType);
    }
}
