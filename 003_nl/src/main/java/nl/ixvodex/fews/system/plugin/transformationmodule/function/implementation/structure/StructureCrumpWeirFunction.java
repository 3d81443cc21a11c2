/*
 * Computes a Crump weir flow by passing the head level, a tail level and coefficient-set values to
 * CrumpWeir.getFlow, while the surrounding flow logic lives in the StructureAbstractWeirFunction
 * base class. setCoefficientSet fills the inherited geometry fields, this class's discharge
 * coefficient and energy-head flag, and the per-crest arrays. setFunctionComplexType stores the
 * configuration whose type is read by init and getWeirType. Because init calls getWeirType, which
 * dereferences that stored configuration, setFunctionComplexType must run before init.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType;
import nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexTypeChoice;
import nl.ixvodex.fews.castor.StructureCrumpWeirComplexType;
import nl.ixvodex.fews.castor.StructureCrumpWeirFirstCrestComplexType;
import nl.ixvodex.fews.castor.StructureCrumpWeirNextCrestComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.old.CrumpWeir;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.timeseries.Variable;

public class StructureCrumpWeirFunction  extends StructureAbstractWeirFunction implements Initializable {
    @Input
    Variable tailLevel = null;

    private StructureCrumpWeirComplexType structureCrumpWeirComplexType = null;
    /**
     * Default only until setCoefficientSet overwrites it with the configured coefficient.
     */
    private float dischargeCoefficient = 1.982614f;
    private boolean energyHeadCorrection = true;
    /**
     * Number of crests, which is also the length of widthList and relativeLevelList; it stays 1
     * when the coefficient set has no crest choice or a single crest.
     */
    private int crestLength = 1;
    /**
     * Width per crest; setCoefficientSet always sets entry 0 to 0, so only the second and third
     * crests carry a configured width.
     */
    private float[] widthList;
    private float[] relativeLevelList;

    /**
     * Never written in this class, because setPreviousTailLevel below is empty.
     */
    protected float previousTailLevel = Float.NaN;

    @Override
    public void init() throws Exception {
        // Weir type 1 switches calcType to 3; any other type keeps the calcType the base class
        // already holds.
        if(getWeirType() == 1)
            calcType = 3;
    }

    @Override
    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSetComplexType) throws Exception {
        StructureCrumpWeirCoefficientSetComplexType coefficientSet = (StructureCrumpWeirCoefficientSetComplexType) coefficientSetComplexType;
        lowerLimit = coefficientSet.getLowerLimit();
        upperLimit = coefficientSet.getUpperLimit();
        pUpValue = coefficientSet.getPUpValue();
        width = coefficientSet.getWidth();
        sSlope = coefficientSet.getSSlope();
        dischargeCoefficient = coefficientSet.getDischargeCoefficient();
        energyHeadCorrection = coefficientSet.getEnergyHeadCorrection();

        StructureCrumpWeirFirstCrestComplexType crest1 = null;
        StructureCrumpWeirNextCrestComplexType crest2 = null;
        StructureCrumpWeirNextCrestComplexType crest3 = null;

        // One of single, double or triple crest is expected; when neither single nor double is
        // present, the triple branch runs without a null check.
        StructureCrumpWeirCoefficientSetComplexTypeChoice crests = coefficientSet.getStructureCrumpWeirCoefficientSetComplexTypeChoice();
        if (crests != null) {
            if (crests.getSingleCrest() != null) {
                crest1 = crests.getSingleCrest().getCrest1();
            } else if (crests.getDoubleCrest() != null) {
                crest1 = crests.getDoubleCrest().getCrest1();
                crest2 = crests.getDoubleCrest().getCrest2();
                crestLength = 2;
            } else {
                crest1 = crests.getTripleCrest().getCrest1();
                crest2 = crests.getTripleCrest().getCrest2();
                crest3 = crests.getTripleCrest().getCrest3();
                crestLength = 3;
            }
        }
        // The arrays are sized before the crest1 check, so with no crest choice they have length 1
        // and hold 0.
        relativeLevelList = new float[crestLength];
        widthList = new float[crestLength];
        if (crest1 == null) return;
        relativeLevelList[0] = crest1.getRelativeLevel();
        widthList[0] = 0f;
        // For a double crest the result is crestLength 2, relativeLevelList = [crest1 level,
        // crest2 level] and widthList = [0, crest2 width].
        if (crest2 != null) {
            relativeLevelList[1] = crest2.getRelativeLevel();
            widthList[1] = crest2.getWidth();
        }
        if (crest3 != null) {
            relativeLevelList[2] = crest3.getRelativeLevel();
            widthList[2] = crest3.getWidth();
        }
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        structureCrumpWeirComplexType = (StructureCrumpWeirComplexType) functionComplexType;
    }

    @Override
    protected void setPreviousTailLevel() {
    }

    @Override
    protected int getWeirType() {
        return structureCrumpWeirComplexType.getType().getType();
    }


    @Override
    protected float getCalculatedWeirFlow(float tailLevelValue) {
        // Passes the current head level, the given tail level, the crest arrays with crestLength,
        // the configured coefficients and the calcType chosen in init; the literal arguments are
        // the same on every call.
        return CrumpWeir.getFlow(headLevel.value, tailLevelValue, 0, 1, crestLength, pUpValue, width, 999, sSlope, calcType, widthList, relativeLevelList, dischargeCoefficient, energyHeadCorrection);
    }


}
