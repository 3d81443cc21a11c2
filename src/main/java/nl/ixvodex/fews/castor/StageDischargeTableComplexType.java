/*
 * Holds the configuration of a function that turns a stage input into a discharge output through a
 * table. It keeps the stage input variable, a holder for the table coefficient sets and the
 * discharge output variable. Castor fills and writes these fields through
 * StageDischargeTableComplexTypeDescriptor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StageDischargeTableComplexType: Stage to discharge by a table given as coefficient set.
 */
public class StageDischargeTableComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _stage;

    /**
     * The coefficient sets are kept inside this holder object; the descriptor maps it as a
     * container, so it has no XML element of its own.
     */
    private nl.ixvodex.fews.castor.StageDischargeTableComplexTypeChoice _stageDischargeTableComplexTypeChoice;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _discharge;


      //----------------/
     //- Constructors -/
    //----------------/

    public StageDischargeTableComplexType() {
        super();
        // The implementation class name is preset here, so an object read from XML without a
        // className element still carries it. A className element that is present replaces it
        // through setClassName.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.stagedischarge.StageDischargeTableFunction");
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.InputVariableComplexType getStage() {
        return this._stage;
    }

    public void setStage(final nl.ixvodex.fews.castor.InputVariableComplexType stage) {
        this._stage = stage;
    }

    public nl.ixvodex.fews.castor.StageDischargeTableComplexTypeChoice getStageDischargeTableComplexTypeChoice() {
        return this._stageDischargeTableComplexTypeChoice;
    }

    public void setStageDischargeTableComplexTypeChoice(final nl.ixvodex.fews.castor.StageDischargeTableComplexTypeChoice stageDischargeTableComplexTypeChoice) {
        this._stageDischargeTableComplexTypeChoice = stageDischargeTableComplexTypeChoice;
    }

    public nl.ixvodex.fews.castor.OutputVariableComplexType getDischarge() {
        return this._discharge;
    }

    public void setDischarge(final nl.ixvodex.fews.castor.OutputVariableComplexType discharge) {
        this._discharge = discharge;
    }

}
