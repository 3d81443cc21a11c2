package nl.ixvodex.fews.castor;

/**
 * Class Schedule.
 */
public class Schedule implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.Continuous _continuous;

    private nl.ixvodex.fews.castor.Single _single;


      //----------------/
     //- Constructors -/
    //----------------/

    public Schedule() {
        super();
    } //-- nl.ixvodex.fews.castor.Schedule()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'continuous'.
     * 
     * @return the value of field 'Continuous'.
     */
    public nl.ixvodex.fews.castor.Continuous getContinuous(
    ) {
        return this._continuous;
    }

    /**
     * Returns the value of field 'single'.
     * 
     * @return the value of field 'Single'.
     */
    public nl.ixvodex.fews.castor.Single getSingle(
    ) {
        return this._single;
    }

    /**
     * Sets the value of field 'continuous'.
     * 
     * @param continuous the value of field 'continuous'.
     */
    public void setContinuous(
            final nl.ixvodex.fews.castor.Continuous continuous) {
        this._continuous = continuous;
    }

    /**
     * Sets the value of field 'single'.
     * 
     * @param single the value of field 'single'.
     */
    public void setSingle(
            final nl.ixvodex.fews.castor.Single single) {
        this._single = single;
    }

}
