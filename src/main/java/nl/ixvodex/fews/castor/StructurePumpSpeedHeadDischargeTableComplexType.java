/*
 * Holds the configuration of a speed-head-discharge pump function as read from XML. The three
 * inputs and the output are object references, and the coefficient part lives in a separate choice
 * holder. Each field starts null except the class name, which starts with a fully qualified
 * implementation class name. The descriptor fills the fields through the setters while reading and
 * reads them through the getters while writing. None of the accessors check or copy their values.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructurePumpSpeedHeadDischargeTableComplexType.
 * 
 * The pump of a speed-head-discharge table: its status, speed and head inputs, the coefficient sets (the table) and the discharge output.
 */
public class StructurePumpSpeedHeadDischargeTableComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _status;

    private nl.ixvodex.fews.castor.InputVariableComplexType _speed;

    private nl.ixvodex.fews.castor.InputVariableComplexType _head;

    /**
     * Holds whichever coefficient alternative the document used; it stays null until the
     * descriptor's container handler sets it.
     */
    private nl.ixvodex.fews.castor.StructurePumpSpeedHeadDischargeTableComplexTypeChoice _structurePumpSpeedHeadDischargeTableComplexTypeChoice;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _discharge;

    /**
     * Starts with the default class name so a new object carries it even when no `className`
     * element is read; a read value replaces it through the setter.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure.StructurePumpSpeedHeadDischargeTableFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public StructurePumpSpeedHeadDischargeTableComplexType() {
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

    public nl.ixvodex.fews.castor.InputVariableComplexType getSpeed() {
        return this._speed;
    }

    public nl.ixvodex.fews.castor.InputVariableComplexType getStatus() {
        return this._status;
    }

    public nl.ixvodex.fews.castor.StructurePumpSpeedHeadDischargeTableComplexTypeChoice getStructurePumpSpeedHeadDischargeTableComplexTypeChoice() {
        return this._structurePumpSpeedHeadDischargeTableComplexTypeChoice;
    }

    /**
     * Overrides the base class's setter; the descriptor calls it when a `className` element is
     * present.
     */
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

    public void setSpeed(final nl.ixvodex.fews.castor.InputVariableComplexType speed) {
        this._speed = speed;
    }

    public void setStatus(final nl.ixvodex.fews.castor.InputVariableComplexType status) {
        this._status = status;
    }

    /**
     * Stores the given holder as is, with no null check, so passing null removes the coefficient
     * part.
     */
    public void setStructurePumpSpeedHeadDischargeTableComplexTypeChoice(final nl.ixvodex.fews.castor.StructurePumpSpeedHeadDischargeTableComplexTypeChoice structurePumpSpeedHeadDischargeTableComplexTypeChoice) {
        this._structurePumpSpeedHeadDischargeTableComplexTypeChoice = structurePumpSpeedHeadDischargeTableComplexTypeChoice;
    }

}
