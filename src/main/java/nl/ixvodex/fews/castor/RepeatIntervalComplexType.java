package nl.ixvodex.fews.castor;

/**
 * Class RepeatIntervalComplexType.
 */
public class RepeatIntervalComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSpanComplexType _timeSpan;


      //----------------/
     //- Constructors -/
    //----------------/

    public RepeatIntervalComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.RepeatIntervalComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'timeSpan'.
     * 
     * @return the value of field 'TimeSpan'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getTimeSpan(
    ) {
        return this._timeSpan;
    }

    /**
     * Sets the value of field 'timeSpan'.
     * 
     * @param timeSpan the value of field 'timeSpan'.
     */
    public void setTimeSpan(
            final nl.ixvodex.fews.castor.TimeSpanComplexType timeSpan) {
        this._timeSpan = timeSpan;
    }

}
