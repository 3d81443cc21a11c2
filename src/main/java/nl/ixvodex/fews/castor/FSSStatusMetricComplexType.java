package nl.ixvodex.fews.castor;

/**
 * Class FSSStatusMetricComplexType.
 */
public class FSSStatusMetricComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _queueLengthParameterId;

    private java.lang.String _downParameterId;

    private java.lang.String _buildVersionParameterId;


      //----------------/
     //- Constructors -/
    //----------------/

    public FSSStatusMetricComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.FSSStatusMetricComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'buildVersionParameterId'.
     * 
     * @return the value of field 'BuildVersionParameterId'.
     */
    public java.lang.String getBuildVersionParameterId(
    ) {
        return this._buildVersionParameterId;
    }

    /**
     * Returns the value of field 'downParameterId'.
     * 
     * @return the value of field 'DownParameterId'.
     */
    public java.lang.String getDownParameterId(
    ) {
        return this._downParameterId;
    }

    /**
     * Returns the value of field 'queueLengthParameterId'.
     * 
     * @return the value of field 'QueueLengthParameterId'.
     */
    public java.lang.String getQueueLengthParameterId(
    ) {
        return this._queueLengthParameterId;
    }

    /**
     * Sets the value of field 'buildVersionParameterId'.
     * 
     * @param buildVersionParameterId the value of field 'buildVersionParameterId'.
     */
    public void setBuildVersionParameterId(
            final java.lang.String buildVersionParameterId) {
        this._buildVersionParameterId = buildVersionParameterId;
    }

    /**
     * Sets the value of field 'downParameterId'.
     * 
     * @param downParameterId the value of field 'downParameterId'.
     */
    public void setDownParameterId(
            final java.lang.String downParameterId) {
        this._downParameterId = downParameterId;
    }

    /**
     * Sets the value of field 'queueLengthParameterId'.
     * 
     * @param queueLengthParameterId the value of field 'queueLengthParameterId'.
     */
    public void setQueueLengthParameterId(
            final java.lang.String queueLengthParameterId) {
        this._queueLengthParameterId = queueLengthParameterId;
    }

}
