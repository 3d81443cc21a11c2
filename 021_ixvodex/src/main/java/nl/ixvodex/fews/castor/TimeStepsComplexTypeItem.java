/*
 * Holds one entry of the time-steps list: a reference to a regular time step and one to a yearly
 * time step, each null until set. The two setters are independent, so both may be present at once.
 * Unlike the types around it, it has no marshal, unmarshal or validate methods.
 */
package nl.ixvodex.fews.castor;

public class TimeStepsComplexTypeItem implements java.io.Serializable {
    private nl.ixvodex.fews.castor.TimeStepComplexType _timeStep;
    private nl.ixvodex.fews.castor.YearlyTimeStepComplexType _yearlyTimeStep;

    public TimeStepsComplexTypeItem() {
        super();
    }

    public nl.ixvodex.fews.castor.TimeStepComplexType getTimeStep()
    {
        return this._timeStep;
    } //-- nl.ixvodex.fews.castor.TimeStepComplexType getTimeStep() 

    public nl.ixvodex.fews.castor.YearlyTimeStepComplexType getYearlyTimeStep()
    {
        return this._yearlyTimeStep;
    } //-- nl.ixvodex.fews.castor.YearlyTimeStepComplexType getYearlyTimeStep() 

    public void setTimeStep(nl.ixvodex.fews.castor.TimeStepComplexType timeStep)
    {
        this._timeStep = timeStep;
    } //-- void setTimeStep(nl.ixvodex.fews.castor.TimeStepComplexType) 

    public void setYearlyTimeStep(nl.ixvodex.fews.castor.YearlyTimeStepComplexType yearlyTimeStep)
    {
        this._yearlyTimeStep = yearlyTimeStep;
    } //-- void setYearlyTimeStep(nl.ixvodex.fews.castor.YearlyTimeStepComplexType) 

}
