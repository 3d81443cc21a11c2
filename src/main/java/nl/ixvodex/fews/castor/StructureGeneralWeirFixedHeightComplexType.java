/*
 * Holds the settings of one weir function whose crest height is fixed. It has head and tail level
 * input variables, an object carrying either embedded coefficient sets or a coefficient reference,
 * and the output variable that receives the discharge. Castor fills and writes it through
 * StructureGeneralWeirFixedHeightComplexTypeDescriptor, which calls these getters and setters in
 * the element order headLevel, tailLevel, coefficients, discharge, className. Every field starts
 * null except the class name.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructureGeneralWeirFixedHeightComplexType.
 * 
 * The general weir over a crest of fixed height (a coefficient): its head and tail level inputs, the coefficient sets and the discharge output.
 */
public class StructureGeneralWeirFixedHeightComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _headLevel;

    private nl.ixvodex.fews.castor.InputVariableComplexType _tailLevel;

    /**
     * Null until set. The descriptor marks this field as the required one, so the coefficient
     * content may not be left out of a document.
     */
    private nl.ixvodex.fews.castor.StructureGeneralWeirFixedHeightComplexTypeChoice _structureGeneralWeirFixedHeightComplexTypeChoice;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _discharge;

    /**
     * Preset to the fully qualified name of the fixed-height function implementation, so an
     * instance made by the no-argument constructor already carries it before any XML is read.
     * setClassName replaces it, for example when a className element is unmarshalled.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure.StructureGeneralWeirFixedHeightFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public StructureGeneralWeirFixedHeightComplexType() {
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

    public nl.ixvodex.fews.castor.StructureGeneralWeirFixedHeightComplexTypeChoice getStructureGeneralWeirFixedHeightComplexTypeChoice() {
        return this._structureGeneralWeirFixedHeightComplexTypeChoice;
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

    public void setStructureGeneralWeirFixedHeightComplexTypeChoice(final nl.ixvodex.fews.castor.StructureGeneralWeirFixedHeightComplexTypeChoice structureGeneralWeirFixedHeightComplexTypeChoice) {
        this._structureGeneralWeirFixedHeightComplexTypeChoice = structureGeneralWeirFixedHeightComplexTypeChoice;
    }

}
