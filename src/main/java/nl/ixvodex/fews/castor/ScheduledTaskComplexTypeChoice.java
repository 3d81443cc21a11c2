package nl.ixvodex.fews.castor;

/**
 * Class ScheduledTaskComplexTypeChoice.
 */
public class ScheduledTaskComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SchedulingComplexType _scheduling;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _schedulingInterval;

    private nl.ixvodex.fews.castor.YearlySchedulingComplexType _yearlyScheduling;


      //----------------/
     //- Constructors -/
    //----------------/

    public ScheduledTaskComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ScheduledTaskComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'scheduling'.
     * 
     * @return the value of field 'Scheduling'.
     */
    public nl.ixvodex.fews.castor.SchedulingComplexType getScheduling(
    ) {
        return this._scheduling;
    }

    /**
     * Returns the value of field 'schedulingInterval'.
     * 
     * @return the value of field 'SchedulingInterval'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getSchedulingInterval(
    ) {
        return this._schedulingInterval;
    }

    /**
     * Returns the value of field 'yearlyScheduling'.
     * 
     * @return the value of field 'YearlyScheduling'.
     */
    public nl.ixvodex.fews.castor.YearlySchedulingComplexType getYearlyScheduling(
    ) {
        return this._yearlyScheduling;
    }

    /**
     * Sets the value of field 'scheduling'.
     * 
     * @param scheduling the value of field 'scheduling'.
     */
    public void setScheduling(
            final nl.ixvodex.fews.castor.SchedulingComplexType scheduling) {
        this._scheduling = scheduling;
    }

    /**
     * Sets the value of field 'schedulingInterval'.
     * 
     * @param schedulingInterval the value of field 'schedulingInterval'.
     */
    public void setSchedulingInterval(
            final nl.ixvodex.fews.castor.TimeSpanComplexType schedulingInterval) {
        this._schedulingInterval = schedulingInterval;
    }

    /**
     * Sets the value of field 'yearlyScheduling'.
     * 
     * @param yearlyScheduling the value of field 'yearlyScheduling'.
     */
    public void setYearlyScheduling(
            final nl.ixvodex.fews.castor.YearlySchedulingComplexType yearlyScheduling) {
        this._yearlyScheduling = yearlyScheduling;
    }

}
