/*
 * Holds the unmarshalled settings of a pump driven by a head-discharge table: status and head
 * input variables, a choice object with the table coefficient sets or a coefficient reference, and
 * a discharge output variable. The implementation class name is kept in _className, which backs
 * the overridden base accessors. Its descriptor fills the fields through the setters when reading
 * XML and reads them through the getters when writing.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructurePumpHeadDischargeTableComplexType.
 * 
 * The pump of a head-discharge table: its status and head inputs, the coefficient sets (the table) and the discharge output.
 */
public class StructurePumpHeadDischargeTableComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _status;

    /**
     * The head input, read as the second element of the sequence, between status and the
     * coefficient choice.
     */
    private nl.ixvodex.fews.castor.InputVariableComplexType _head;

    /**
     * Null until set. The descriptor requires it and maps it without an element of its own, so its
     * coefficient sets or reference appear directly inside this type's element.
     */
    private nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableComplexTypeChoice _structurePumpHeadDischargeTableComplexTypeChoice;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _discharge;

    /**
     * Defaults to the fully qualified name of the head-discharge table pump implementation;
     * setClassName may replace it.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure.StructurePumpHeadDischargeTableFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public StructurePumpHeadDischargeTableComplexType() {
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

    public nl.ixvodex.fews.castor.InputVariableComplexType getHead() {
        return this._head;
    }

    public nl.ixvodex.fews.castor.InputVariableComplexType getStatus() {
        return this._status;
    }

    public nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableComplexTypeChoice getStructurePumpHeadDischargeTableComplexTypeChoice() {
        return this._structurePumpHeadDischargeTableComplexTypeChoice;
    }

    @Override
    public void setClassName(final String className) {
        this._className = className;
    }

    public void setDischarge(final nl.ixvodex.fews.castor.OutputVariableComplexType discharge) {
        this._discharge = discharge;
    }

    public void setHead(final nl.ixvodex.fews.castor.InputVariableComplexType head) {
        this._head = head;
    }

    public void setStatus(final nl.ixvodex.fews.castor.InputVariableComplexType status) {
        this._status = status;
    }

    public void setStructurePumpHeadDischargeTableComplexTypeChoice(final nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableComplexTypeChoice structurePumpHeadDischargeTableComplexTypeChoice) {
        this._structurePumpHeadDischargeTableComplexTypeChoice = structurePumpHeadDischargeTableComplexTypeChoice;
    }

}
