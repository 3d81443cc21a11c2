/*
 * Flat-V weir variant in which a tail level can act on the flow. init forces calcType 2 before the
 * parent may change it, and the tail level is used only after a non-NaN previous value has been
 * recorded.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.StructureFlatVWeirBackwaterComplexType;

public class StructureFlatVWeirBackwaterFunction extends StructureFlatVWeirFunction {

    private StructureFlatVWeirBackwaterComplexType structureFlatVWeirBackwaterComplexType = null;

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        // Stored in this class's own field, which leaves the parent's configuration field null;
        // that is why getWeirType is overridden below.
        structureFlatVWeirBackwaterComplexType = (StructureFlatVWeirBackwaterComplexType) functionComplexType;
    }

    @Override
    public void init() throws Exception {
        calcType = 2;
        // Order matters: super.init still replaces 2 with 3 when the weir type is 1.
        super.init();
    }

    @Override
    protected void setPreviousTailLevel() {
        if (tailLevel != null) previousTailLevel = tailLevel.value;
    }

    @Override
    protected float getTailLevelValue() {
        if(tailLevel != null && !Float.isNaN(previousTailLevel)) {
            return tailLevel.value;
        } else {
            return 0f; //no backwater effect when no tail level variable or no previous value of tail level
        }
    }

    @Override
    protected int getWeirType() {
        return structureFlatVWeirBackwaterComplexType.getType().getType();
    }

}
