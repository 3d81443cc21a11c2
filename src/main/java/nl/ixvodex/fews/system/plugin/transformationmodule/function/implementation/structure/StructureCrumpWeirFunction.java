/*
 * Computes crump weir discharge through CrumpWeir.getFlow for the inherited period aggregation.
 * The coefficient set supplies the weir geometry, the discharge coefficient and one, two or three
 * crests, which are packed into parallel relative-level and width arrays. init raises calcType to
 * 3 when the weir type is 1 and otherwise leaves the value set by any subclass. The plain weir has
 * no tail input: getTailLevelValue keeps the base value 0, and setPreviousTailLevel does nothing.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType;
import nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexTypeChoice;
import nl.ixvodex.fews.castor.StructureCrumpWeirComplexType;
import nl.ixvodex.fews.castor.StructureCrumpWeirFirstCrestComplexType;
import nl.ixvodex.fews.castor.StructureCrumpWeirNextCrestComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformation.functions.CrumpWeir;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;

public class StructureCrumpWeirFunction extends StructureAbstractWeirFunction {

    private InputVariable tailLevel = null;
    private StructureCrumpWeirComplexType structureCrumpWeirComplexType = null;
    private StructureCrumpWeirCoefficientSetComplexType coefficientSetComplexType = null;
    /**
     * Default until setCoefficientSet replaces it with the configured value.
     */
    private float dischargeCoefficient = 1.982614f;
    private boolean energyHeadCorrection = true;


    // crump weir parameters:
    private int crestLength = 1;
    /**
     * Parallel to relativeLevelList, with one entry per crest. Both arrays are built by
     * setCoefficientSet and are null before that call.
     */
    private float[] widthList;
    private float[] relativeLevelList;

    /**
     * Stays NaN in this class. The backwater subclass updates it so that it can tell whether a
     * tail level has arrived.
     */
    protected float previousTailLevel = Float.NaN; //input tailLevel before or within the current calculation period

    @Override
    public void init() throws WorkflowPluginException{
        // Reads the function complex type, so setFunctionComplexType must be called before init.
        if (getWeirType() == 1){
            calcType = 3;
        }
    }

    @Override
    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSet) throws Exception {

        this.coefficientSetComplexType = (StructureCrumpWeirCoefficientSetComplexType)coefficientSet;

        this.lowerLimit = coefficientSetComplexType.getLowerLimit();
        this.upperLimit = coefficientSetComplexType.getUpperLimit();
        this.pUpValue = coefficientSetComplexType.getPUpValue();
        this.width = coefficientSetComplexType.getWidth();
        this.sSlope = coefficientSetComplexType.getSSlope();
        dischargeCoefficient = coefficientSetComplexType.getDischargeCoefficient();
        energyHeadCorrection = coefficientSetComplexType.getEnergyHeadCorrection();

        // A crest choice is required, because crest1 is dereferenced below. crestLength is set
        // to 1 when a single crest is given.
        StructureCrumpWeirFirstCrestComplexType crest1 = null;
        StructureCrumpWeirNextCrestComplexType crest2 = null;
        StructureCrumpWeirNextCrestComplexType crest3 = null;
        StructureCrumpWeirCoefficientSetComplexTypeChoice crestChoice = coefficientSetComplexType.
                getStructureCrumpWeirCoefficientSetComplexTypeChoice();
        if (crestChoice!=null){
            if (crestChoice.getSingleCrest()!= null){
                crest1 = crestChoice.getSingleCrest().getCrest1();
                // For a double crest crestLength becomes 2, for example, and both arrays get two
                // slots.
                crestLength = 1;
            } else if (crestChoice.getDoubleCrest()!=null){
                crest1 = crestChoice.getDoubleCrest().getCrest1();
                crest2 = crestChoice.getDoubleCrest().getCrest2();
                crestLength = 2;
            } else if (crestChoice.getTripleCrest()!=null){
                crest1 = crestChoice.getTripleCrest().getCrest1();
                crest2 = crestChoice.getTripleCrest().getCrest2();
                crest3 = crestChoice.getTripleCrest().getCrest3();
                crestLength = 3;
            }
        }


        relativeLevelList = new float[crestLength];
        widthList = new float[crestLength];
        relativeLevelList[0] = crest1.getRelativeLevel();
        // The first crest's width is always 0 in the array. Its real width is passed separately as
        // the width field.
        widthList[0] = 0.0f;
        if(crest2 != null){
            relativeLevelList[1] = crest2.getRelativeLevel();
            widthList[1] = crest2.getWidth();
        }
        if(crest3 != null){
            relativeLevelList[2] = crest3.getRelativeLevel();
            widthList[2] = crest3.getWidth();
        }

    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        this.structureCrumpWeirComplexType = (StructureCrumpWeirComplexType)functionComplexType;
    }

    @Override
    protected void setPreviousTailLevel() {
        //do nothing
    }

    @Override
    protected int getWeirType(){
        return structureCrumpWeirComplexType.getType().getType();
    }

    @Override
    protected float getCalculatedWeirFlow(float tailLevel){
        // The tailLevel argument comes from getTailLevelValue, which is 0 unless a subclass
        // overrides it. The crest arrays must already exist, so setCoefficientSet has to run
        // first.
        return CrumpWeir.getFlow(headLevel.value, tailLevel,
                0.0f, 1, crestLength, pUpValue, width, 999f,
                sSlope, calcType, widthList, relativeLevelList, dischargeCoefficient, energyHeadCorrection);
    }
}
