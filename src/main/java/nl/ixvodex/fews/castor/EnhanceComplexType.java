package nl.ixvodex.fews.castor;

/**
 * Class EnhanceComplexType.
 */
public class EnhanceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.VoidComplexType _resume;

    private nl.ixvodex.fews.castor.VoidComplexType _suspend;

    private nl.ixvodex.fews.castor.RepeatIntervalComplexType _repeatInterval;


      //----------------/
     //- Constructors -/
    //----------------/

    public EnhanceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.EnhanceComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'repeatInterval'.
     * 
     * @return the value of field 'RepeatInterval'.
     */
    public nl.ixvodex.fews.castor.RepeatIntervalComplexType getRepeatInterval(
    ) {
        return this._repeatInterval;
    }

    /**
     * Returns the value of field 'resume'.
     * 
     * @return the value of field 'Resume'.
     */
    public nl.ixvodex.fews.castor.VoidComplexType getResume(
    ) {
        return this._resume;
    }

    /**
     * Returns the value of field 'suspend'.
     * 
     * @return the value of field 'Suspend'.
     */
    public nl.ixvodex.fews.castor.VoidComplexType getSuspend(
    ) {
        return this._suspend;
    }

    /**
     * Sets the value of field 'repeatInterval'.
     * 
     * @param repeatInterval the value of field 'repeatInterval'.
     */
    public void setRepeatInterval(
            final nl.ixvodex.fews.castor.RepeatIntervalComplexType repeatInterval) {
        this._repeatInterval = repeatInterval;
    }

    /**
     * Sets the value of field 'resume'.
     * 
     * @param resume the value of field 'resume'.
     */
    public void setResume(
            final nl.ixvodex.fews.castor.VoidComplexType resume) {
        this._resume = resume;
    }

    /**
     * Sets the value of field 'suspend'.
     * 
     * @param suspend the value of field 'suspend'.
     */
    public void setSuspend(
            final nl.ixvodex.fews.castor.VoidComplexType suspend) {
        this._suspend = suspend;
    }

}
