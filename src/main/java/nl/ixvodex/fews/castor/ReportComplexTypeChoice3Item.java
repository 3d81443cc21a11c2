package nl.ixvodex.fews.castor;

/**
 * Class ReportComplexTypeChoice3Item.
 */
public class ReportComplexTypeChoice3Item implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _thresholdLocationId;

    private java.lang.String _thresholdLocationSetId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportComplexTypeChoice3Item() {
        super();
    } //-- nl.ixvodex.fews.castor.ReportComplexTypeChoice3Item()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'thresholdLocationId'.
     * 
     * @return the value of field 'ThresholdLocationId'.
     */
    public java.lang.String getThresholdLocationId(
    ) {
        return this._thresholdLocationId;
    }

    /**
     * Returns the value of field 'thresholdLocationSetId'.
     * 
     * @return the value of field 'ThresholdLocationSetId'.
     */
    public java.lang.String getThresholdLocationSetId(
    ) {
        return this._thresholdLocationSetId;
    }

    /**
     * Sets the value of field 'thresholdLocationId'.
     * 
     * @param thresholdLocationId the value of field 'thresholdLocationId'.
     */
    public void setThresholdLocationId(
            final java.lang.String thresholdLocationId) {
        this._thresholdLocationId = thresholdLocationId;
    }

    /**
     * Sets the value of field 'thresholdLocationSetId'.
     * 
     * @param thresholdLocationSetId the value of field 'thresholdLocationSetId'.
     */
    public void setThresholdLocationSetId(
            final java.lang.String thresholdLocationSetId) {
        this._thresholdLocationSetId = thresholdLocationSetId;
    }

}
