package nl.ixvodex.fews.castor;

/**
 * Class StructureFlatVWeirComplexType.
 * 
 * The flat V weir without backwater: its head level input, the coefficient sets (those of the flat V weir with
 * backwater), the weir type and the discharge output.
 */
public class StructureFlatVWeirComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _headLevel;

    private nl.ixvodex.fews.castor.StructureFlatVWeirBackwaterComplexTypeChoice _structureFlatVWeirComplexTypeChoice;

    private java.lang.String _type;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _discharge;

    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure.StructureFlatVWeirFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public StructureFlatVWeirComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StructureFlatVWeirComplexType()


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

    public nl.ixvodex.fews.castor.StructureFlatVWeirBackwaterComplexTypeChoice getStructureFlatVWeirComplexTypeChoice() {
        return this._structureFlatVWeirComplexTypeChoice;
    }

    /**
     * Returns the value of field 'type'.
     * 
     * @return the value of field 'Type'.
     */
    public java.lang.String getType(
    ) {
        return this._type;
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

    public void setStructureFlatVWeirComplexTypeChoice(final nl.ixvodex.fews.castor.StructureFlatVWeirBackwaterComplexTypeChoice structureFlatVWeirComplexTypeChoice) {
        this._structureFlatVWeirComplexTypeChoice = structureFlatVWeirComplexTypeChoice;
    }

    /**
     * Sets the value of field 'type'.
     * 
     * @param type the value of field 'type'.
     */
    public void setType(
            final java.lang.String type) {
        this._type = type;
    }

}
