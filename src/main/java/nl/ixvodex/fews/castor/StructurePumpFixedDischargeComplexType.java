/*
 * Holds the unmarshalled settings of a fixed-capacity pump function: a status input variable, a
 * choice object carrying embedded coefficient sets or a coefficient reference, a discharge output
 * variable and the implementation class name. Its descriptor fills each field through the setters
 * while reading XML and reads them back through the getters when writing it.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructurePumpFixedDischargeComplexType.
 * 
 * The pump of fixed capacity: its status input, the coefficient sets (the capacity) and the discharge output.
 */
public class StructurePumpFixedDischargeComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _status;

    /**
     * Null until set. The descriptor marks it required and maps it as a container, so its
     * coefficient elements sit directly inside this type's element with no wrapper of their own.
     */
    private nl.ixvodex.fews.castor.StructurePumpFixedDischargeComplexTypeChoice _structurePumpFixedDischargeComplexTypeChoice;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _discharge;

    /**
     * Defaults to the fully qualified name of the structure pump function implementation and is
     * returned by getClassName; setClassName can replace it.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure.StructurePumpFixedDischargeFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public StructurePumpFixedDischargeComplexType() {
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

    public nl.ixvodex.fews.castor.InputVariableComplexType getStatus() {
        return this._status;
    }

    public nl.ixvodex.fews.castor.StructurePumpFixedDischargeComplexTypeChoice getStructurePumpFixedDischargeComplexTypeChoice() {
        return this._structurePumpFixedDischargeComplexTypeChoice;
    }

    @Override
    public void setClassName(final String className) {
        this._className = className;
    }

    public void setDischarge(final nl.ixvodex.fews.castor.OutputVariableComplexType discharge) {
        this._discharge = discharge;
    }

    public void setStatus(final nl.ixvodex.fews.castor.InputVariableComplexType status) {
        this._status = status;
    }

    public void setStructurePumpFixedDischargeComplexTypeChoice(final nl.ixvodex.fews.castor.StructurePumpFixedDischargeComplexTypeChoice structurePumpFixedDischargeComplexTypeChoice) {
        this._structurePumpFixedDischargeComplexTypeChoice = structurePumpFixedDischargeComplexTypeChoice;
    }

}
