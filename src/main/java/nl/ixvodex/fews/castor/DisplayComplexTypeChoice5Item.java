package nl.ixvodex.fews.castor;

/**
 * Class DisplayComplexTypeChoice5Item.
 *
 */
public class DisplayComplexTypeChoice5Item implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Location ID or parent location ID or location set ID of the time series that contain
     * threshold values asociated by relative threshold filter in the display parameter
     * declaration.
     */
    private java.lang.String _thresholdLocationId;

    /**
     * Location set ID of the time series that contain threshold values asociated by relative
     * threshold filter in the display parameter declaration.
     */
    private java.lang.String _thresholdLocationSetId;


    //----------------/
    //- Constructors -/
    //----------------/

    public DisplayComplexTypeChoice5Item() {
        // Both fields start as null. This class does not keep them exclusive, so
        // thresholdLocationId and thresholdLocationSetId may both be set or both be null.
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'thresholdLocationId'. The field
     * 'thresholdLocationId' has the following description:
     * Location ID or parent location ID or location set ID of the
     * time series that contain threshold values asociated by
     * relative threshold filter in the display parameter
     * declaration.
     * 
     * @return the value of field 'ThresholdLocationId'.
     */
    public java.lang.String getThresholdLocationId(
    ) {
        // This returns null until setThresholdLocationId is called with a value.
        return this._thresholdLocationId;
    }

    /**
     * Returns the value of field 'thresholdLocationSetId'. The
     * field 'thresholdLocationSetId' has the following
     * description: Location set ID of the time series that contain
     * threshold values asociated by relative threshold filter in
     * the display parameter declaration.
     * 
     * @return the value of field 'ThresholdLocationSetId'.
     */
    public java.lang.String getThresholdLocationSetId(
    ) {
        return this._thresholdLocationSetId;
    }

    /**
     * Sets the value of field 'thresholdLocationId'. The field
     * 'thresholdLocationId' has the following description:
     * Location ID or parent location ID or location set ID of the
     * time series that contain threshold values asociated by
     * relative threshold filter in the display parameter
     * declaration.
     * 
     * @param thresholdLocationId the value of field
     * 'thresholdLocationId'.
     */
    public void setThresholdLocationId(
            final java.lang.String thresholdLocationId) {
        // The reference is stored as given. Null clears the field, and thresholdLocationSetId is
        // left untouched.
        this._thresholdLocationId = thresholdLocationId;
    }

    /**
     * Sets the value of field 'thresholdLocationSetId'. The field
     * 'thresholdLocationSetId' has the following description:
     * Location set ID of the time series that contain threshold
     * values asociated by relative threshold filter in the display
     * parameter declaration.
     * 
     * @param thresholdLocationSetId the value of field
     * 'thresholdLocationSetId'.
     */
    public void setThresholdLocationSetId(
            final java.lang.String thresholdLocationSetId) {
        // Setting this does not clear thresholdLocationId, because each field is stored
        // independently.
        this._thresholdLocationSetId = thresholdLocationSetId;
    }

}
