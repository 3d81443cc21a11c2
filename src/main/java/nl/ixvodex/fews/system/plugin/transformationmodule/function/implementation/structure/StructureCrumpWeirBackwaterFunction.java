/*
 * Crump weir variant that also feeds a tail level into the inherited flow formula. Its init sets
 * calcType 2 before the parent init, which raises it to 3 for weir type 1. The weir type comes
 * from the backwater complex type, so setFunctionComplexType must run before init.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;

public class StructureCrumpWeirBackwaterFunction extends StructureCrumpWeirFunction {

    /**
     * Created eagerly, so the null checks below pass. This field is separate from the parent's
     * private tail level.
     */
    private InputVariable tailLevel = new InputVariable();
    private StructureCrumpWeirBackwaterComplexType structureCrumpWeirBackwaterComplexType = null;

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {

        this.structureCrumpWeirBackwaterComplexType = (StructureCrumpWeirBackwaterComplexType)functionComplexType;
    }

    @Override
    public void init ()throws WorkflowPluginException {
        calcType = 2;
        super.init();
    }

    @Override
    protected void setPreviousTailLevel() {
        if (tailLevel != null) {
            previousTailLevel = tailLevel.value;
        }
    }

    @Override
    protected float getTailLevelValue(){
        // Returns 0 until a tail level has been recorded through setPreviousTailLevel, or while
        // the recorded value is NaN.
        if (tailLevel != null && !Float.isNaN(previousTailLevel)) {
            return tailLevel.value;
        }
        return 0.0f;
    }

    @Override
    protected int getWeirType(){
        // Overrides the parent lookup, so the parent's own complex type field is never needed for
        // this variant.
        return structureCrumpWeirBackwaterComplexType.getType().getType();
    }
}
