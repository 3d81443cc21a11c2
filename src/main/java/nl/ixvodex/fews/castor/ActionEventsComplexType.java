package nl.ixvodex.fews.castor;

/**
 * Class ActionEventsComplexType.
 */
public class ActionEventsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeStepComplexType _maxDuration;


      //----------------/
     //- Constructors -/
    //----------------/

    public ActionEventsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ActionEventsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'maxDuration'.
     * 
     * @return the value of field 'MaxDuration'.
     */
    public nl.ixvodex.fews.castor.TimeStepComplexType getMaxDuration(
    ) {
        return this._maxDuration;
    }

    /**
     * Sets the value of field 'maxDuration'.
     * 
     * @param maxDuration the value of field 'maxDuration'.
     */
    public void setMaxDuration(
            final nl.ixvodex.fews.castor.TimeStepComplexType maxDuration) {
        this._maxDuration = maxDuration;
    }

}
