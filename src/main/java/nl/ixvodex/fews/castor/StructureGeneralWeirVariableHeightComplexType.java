/*
 * Holds the settings of one weir function whose crest height comes from an input variable. It has
 * head level, tail level and height inputs, an object carrying either embedded coefficient sets or
 * a coefficient reference, and the output variable for the discharge.
 * StructureGeneralWeirVariableHeightComplexTypeDescriptor reads and writes it through these
 * getters and setters in the order headLevel, tailLevel, height, coefficients, discharge,
 * className. Compared with the fixed-height type it adds the height input, uses its own choice
 * type and presets a different class name.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructureGeneralWeirVariableHeightComplexType.
 * 
 * The general weir over a crest whose height is an input: its head level, tail level and crest height inputs, the coefficient sets and the discharge output.
 */
public class StructureGeneralWeirVariableHeightComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _headLevel;

    private nl.ixvodex.fews.castor.InputVariableComplexType _tailLevel;

    /**
     * The crest height is supplied through this input variable; the variable-height coefficient
     * set carries width and coefficients but no height.
     */
    private nl.ixvodex.fews.castor.InputVariableComplexType _height;

    /**
     * Null until set. The descriptor marks this field required and expects its coefficient sets to
     * be of the variable-height set type.
     */
    private nl.ixvodex.fews.castor.StructureGeneralWeirVariableHeightComplexTypeChoice _structureGeneralWeirVariableHeightComplexTypeChoice;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _discharge;

    /**
     * Preset to the fully qualified name of the variable-height function implementation, so a
     * freshly constructed instance carries it even when no className element is read.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure.StructureGeneralWeirVariableHeightFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public StructureGeneralWeirVariableHeightComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    @Override
    public String getClassName() {
        return this._className;
    }

    public nl.ixvodex.fews.castor.OutputVariableComplexType getDischarge() {
        return this._discharge;
    }

    public nl.ixvodex.fews.castor.InputVariableComplexType getHeadLevel() {
        return this._headLevel;
    }

    public nl.ixvodex.fews.castor.InputVariableComplexType getTailLevel() {
        return this._tailLevel;
    }

    public nl.ixvodex.fews.castor.InputVariableComplexType getHeight() {
        return this._height;
    }

    public nl.ixvodex.fews.castor.StructureGeneralWeirVariableHeightComplexTypeChoice getStructureGeneralWeirVariableHeightComplexTypeChoice() {
        return this._structureGeneralWeirVariableHeightComplexTypeChoice;
    }

    @Override
    public void setClassName(final String className) {
        this._className = className;
    }

    public void setDischarge(final nl.ixvodex.fews.castor.OutputVariableComplexType discharge) {
        this._discharge = discharge;
    }

    public void setHeadLevel(final nl.ixvodex.fews.castor.InputVariableComplexType headLevel) {
        this._headLevel = headLevel;
    }

    public void setTailLevel(final nl.ixvodex.fews.castor.InputVariableComplexType tailLevel) {
        this._tailLevel = tailLevel;
    }

    public void setHeight(final nl.ixvodex.fews.castor.InputVariableComplexType height) {
        this._height = height;
    }

    public void setStructureGeneralWeirVariableHeightComplexTypeChoice(final nl.ixvodex.fews.castor.StructureGeneralWeirVariableHeightComplexTypeChoice structureGeneralWeirVariableHeightComplexTypeChoice) {
        this._structureGeneralWeirVariableHeightComplexTypeChoice = structureGeneralWeirVariableHeightComplexTypeChoice;
    }

}
