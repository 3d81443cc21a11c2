/*
 * A passive holder for one parsed mean daily adjust-Q function. Castor fills and reads it through
 * the method references in its descriptor. No setter checks its argument, so any field may be null
 * until descriptor validation runs. Only the class name has a preset value.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AdjustQUsingMeanDailyDischargeComplexType.
 * 
 * The mean daily pass of adjustQ on its own: the observed mean daily discharge and simulated discharge inputs, the
 * coefficient sets (error tolerance, maximum number of iterations) and the adjusted simulated discharge output.
 */
public class AdjustQUsingMeanDailyDischargeComplexType extends FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _observedMeanDailyDischarge;

    private nl.ixvodex.fews.castor.InputVariableComplexType _simulatedDischarge;

    /**
     * Holds either embedded coefficient sets or a coefficient reference. Its content is written
     * inline between simulatedDischarge and adjustedSimulatedDischarge. The descriptor marks this
     * field required.
     */
    private nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeComplexTypeChoice _adjustQUsingMeanDailyDischargeComplexTypeChoice;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _adjustedSimulatedDischarge;

    /**
     * Preset at construction, so a configuration without a className element still yields this
     * implementation name. setClassName replaces it when the element is present.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.adjust.AdjustQUsingMeanDailyDischargeFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public AdjustQUsingMeanDailyDischargeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeComplexTypeChoice getAdjustQUsingMeanDailyDischargeComplexTypeChoice() {
        return this._adjustQUsingMeanDailyDischargeComplexTypeChoice;
    }

    public nl.ixvodex.fews.castor.OutputVariableComplexType getAdjustedSimulatedDischarge() {
        return this._adjustedSimulatedDischarge;
    }

    @Override
    public String getClassName() {
        return this._className;
    }

    public nl.ixvodex.fews.castor.InputVariableComplexType getObservedMeanDailyDischarge() {
        return this._observedMeanDailyDischarge;
    }

    public nl.ixvodex.fews.castor.InputVariableComplexType getSimulatedDischarge() {
        return this._simulatedDischarge;
    }

    /**
     * No null check is made. Setting null removes the coefficients, which the descriptor requires,
     * so validation of such an instance fails.
     */
    public void setAdjustQUsingMeanDailyDischargeComplexTypeChoice(final nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeComplexTypeChoice adjustQUsingMeanDailyDischargeComplexTypeChoice) {
        this._adjustQUsingMeanDailyDischargeComplexTypeChoice = adjustQUsingMeanDailyDischargeComplexTypeChoice;
    }

    public void setAdjustedSimulatedDischarge(final nl.ixvodex.fews.castor.OutputVariableComplexType adjustedSimulatedDischarge) {
        this._adjustedSimulatedDischarge = adjustedSimulatedDischarge;
    }

    @Override
    public void setClassName(final String className) {
        // Replaces the preset implementation name with whatever the className element held,
        // without any check.
        this._className = className;
    }

    public void setObservedMeanDailyDischarge(final nl.ixvodex.fews.castor.InputVariableComplexType observedMeanDailyDischarge) {
        this._observedMeanDailyDischarge = observedMeanDailyDischarge;
    }

    public void setSimulatedDischarge(final nl.ixvodex.fews.castor.InputVariableComplexType simulatedDischarge) {
        this._simulatedDischarge = simulatedDischarge;
    }

}
