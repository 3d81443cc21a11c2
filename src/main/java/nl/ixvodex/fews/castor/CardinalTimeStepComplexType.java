package nl.ixvodex.fews.castor;

/**
 * Class CardinalTimeStepComplexType.
 */
public class CardinalTimeStepComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSpanComplexType _intervalTimeSpan;

    private nl.ixvodex.fews.castor.DateTimeComplexType _referenceTime;


      //----------------/
     //- Constructors -/
    //----------------/

    public CardinalTimeStepComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.CardinalTimeStepComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'intervalTimeSpan'.
     * 
     * @return the value of field 'IntervalTimeSpan'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getIntervalTimeSpan(
    ) {
        return this._intervalTimeSpan;
    }

    /**
     * Returns the value of field 'referenceTime'.
     * 
     * @return the value of field 'ReferenceTime'.
     */
    public nl.ixvodex.fews.castor.DateTimeComplexType getReferenceTime(
    ) {
        return this._referenceTime;
    }

    /**
     * Sets the value of field 'intervalTimeSpan'.
     * 
     * @param intervalTimeSpan the value of field 'intervalTimeSpan'.
     */
    public void setIntervalTimeSpan(
            final nl.ixvodex.fews.castor.TimeSpanComplexType intervalTimeSpan) {
        this._intervalTimeSpan = intervalTimeSpan;
    }

    /**
     * Sets the value of field 'referenceTime'.
     * 
     * @param referenceTime the value of field 'referenceTime'.
     */
    public void setReferenceTime(
            final nl.ixvodex.fews.castor.DateTimeComplexType referenceTime) {
        this._referenceTime = referenceTime;
    }

}
