package nl.ixvodex.fews.castor;

/**
 * Class SingleThresholdComplexType.
 */
public class SingleThresholdComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ClassBreaksComplexType _classBreaks;

    private nl.ixvodex.fews.castor.ClassBreaksChoice _classBreaksChoice;

    private java.lang.String _thresholdId;


      //----------------/
     //- Constructors -/
    //----------------/

    public SingleThresholdComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SingleThresholdComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'classBreaks'.
     * 
     * @return the value of field 'ClassBreaks'.
     */
    public nl.ixvodex.fews.castor.ClassBreaksComplexType getClassBreaks(
    ) {
        return this._classBreaks;
    }

    /**
     * Returns the value of field 'classBreaksChoice'.
     * 
     * @return the value of field 'ClassBreaksChoice'.
     */
    public nl.ixvodex.fews.castor.ClassBreaksChoice getClassBreaksChoice(
    ) {
        return this._classBreaksChoice;
    }

    /**
     * Returns the value of field 'thresholdId'.
     * 
     * @return the value of field 'ThresholdId'.
     */
    public java.lang.String getThresholdId(
    ) {
        return this._thresholdId;
    }

    /**
     * Sets the value of field 'classBreaks'.
     * 
     * @param classBreaks the value of field 'classBreaks'.
     */
    public void setClassBreaks(
            final nl.ixvodex.fews.castor.ClassBreaksComplexType classBreaks) {
        this._classBreaks = classBreaks;
    }

    /**
     * Sets the value of field 'classBreaksChoice'.
     * 
     * @param classBreaksChoice the value of field 'classBreaksChoice'.
     */
    public void setClassBreaksChoice(
            final nl.ixvodex.fews.castor.ClassBreaksChoice classBreaksChoice) {
        this._classBreaksChoice = classBreaksChoice;
    }

    /**
     * Sets the value of field 'thresholdId'.
     * 
     * @param thresholdId the value of field 'thresholdId'.
     */
    public void setThresholdId(
            final java.lang.String thresholdId) {
        this._thresholdId = thresholdId;
    }

}
