/*
 * Flat V weir variant that uses the inherited tailLevel input as the downstream level. It sets
 * calcType 2 and then lets the parent init adjust it. The weir type comes from this class's own
 * complex type, so setFunctionComplexType must precede init.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.StructureFlatVWeirBackwaterComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;

public class StructureFlatVWeirBackwaterFunction extends StructureFlatVWeirFunction {

    private StructureFlatVWeirBackwaterComplexType structureFlatVWeirBackwaterComplexType = null;

    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        this.structureFlatVWeirBackwaterComplexType = (StructureFlatVWeirBackwaterComplexType)functionComplexType;
    }

    @Override
    public void init() throws WorkflowPluginException {
        // calcType 2 is set before super.init, which turns it into 3 for weir type 1.
        calcType = 2;
        super.init();
    }

    @Override
    protected void setPreviousTailLevel() {
        // If tailLevel is null, previousTailLevel stays NaN and the tail value stays 0.
        if (tailLevel != null) {
            previousTailLevel = tailLevel.value;
        }
    }

    @Override
    protected float getTailLevelValue(){
        // Returns 0 until a non-NaN tail level has been recorded by the base class's addInput.
        if (tailLevel != null && !Float.isNaN(previousTailLevel)) {
            return tailLevel.value;
        }
        return 0.0f;
    }

    @Override
    protected int getWeirType(){
        // Reads the type object directly, unlike the parent, which parses a string.
        return structureFlatVWeirBackwaterComplexType.getType().getType();
    }
}
