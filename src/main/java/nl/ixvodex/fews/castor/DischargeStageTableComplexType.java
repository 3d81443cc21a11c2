/*
 * Holds a discharge-to-stage table function: a discharge input, a stage output and a
 * coefficient-set choice of the stage-discharge table choice type. It extends the coefficient-set
 * function base, and its constructor fixes the implementation class name. Every field is a plain
 * reference filled through its setter.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DischargeStageTableComplexType: Discharge to stage by a table given as coefficient set (the coefficient set type of the stage discharge table).
 */
public class DischargeStageTableComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _discharge;

    /**
     * The field and accessor names say dischargeStageTable while the type is
     * StageDischargeTableComplexTypeChoice. The descriptor refers to the accessors by method
     * reference and to the field by this name.
     */
    private nl.ixvodex.fews.castor.StageDischargeTableComplexTypeChoice _dischargeStageTableComplexTypeChoice;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _stage;


      //----------------/
     //- Constructors -/
    //----------------/

    public DischargeStageTableComplexType() {
        super();
        // Runs after super(), so a new object already has this class name, and the descriptor
        // leaves className optional in the XML.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.dischargestage.DischargeStageTableFunction");
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.InputVariableComplexType getDischarge() {
        return this._discharge;
    }

    public void setDischarge(final nl.ixvodex.fews.castor.InputVariableComplexType discharge) {
        this._discharge = discharge;
    }

    public nl.ixvodex.fews.castor.StageDischargeTableComplexTypeChoice getDischargeStageTableComplexTypeChoice() {
        return this._dischargeStageTableComplexTypeChoice;
    }

    public void setDischargeStageTableComplexTypeChoice(final nl.ixvodex.fews.castor.StageDischargeTableComplexTypeChoice dischargeStageTableComplexTypeChoice) {
        this._dischargeStageTableComplexTypeChoice = dischargeStageTableComplexTypeChoice;
    }

    public nl.ixvodex.fews.castor.OutputVariableComplexType getStage() {
        return this._stage;
    }

    public void setStage(final nl.ixvodex.fews.castor.OutputVariableComplexType stage) {
        this._stage = stage;
    }

}
