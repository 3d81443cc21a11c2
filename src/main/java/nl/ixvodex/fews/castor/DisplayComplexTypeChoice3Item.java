package nl.ixvodex.fews.castor;

/**
 * Class DisplayComplexTypeChoice3Item.
 *
 */
public class DisplayComplexTypeChoice3Item implements java.io.Serializable {
	private String _thresholdLocationId;
	private String _thresholdLocationSetId;



    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Specified location ID or parent location ID or location set ID should be included in
     * display tabs. Note that for Selections you must use LocationId instead of ParentLocationId
     * unless you specify selectionIsParentLocation=true.
     */
    private java.lang.String _locationId;

    /**
     * Specified location set ID should be included in the display tabs.
     */
    private java.lang.String _locationSetId;


    //----------------/
    //- Constructors -/
    //----------------/

    public DisplayComplexTypeChoice3Item() {
        // Both fields start as null. This class does not keep them exclusive, so both may be set
        // at once or both left null.
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'locationId'. The field
     * 'locationId' has the following description: Specified
     * location ID or parent location ID or location set ID should
     * be included in display tabs. Note that for Selections you
     * must use LocationId instead of ParentLocationId unless you
     * specify selectionIsParentLocation=true.
     * 
     * @return the value of field 'LocationId'.
     */
    public java.lang.String getLocationId(
    ) {
        // This returns null until setLocationId is called with a value.
        return this._locationId;
    }

    /**
     * Returns the value of field 'locationSetId'. The field
     * 'locationSetId' has the following description: Specified
     * location set ID should be included in the display tabs.
     * 
     * @return the value of field 'LocationSetId'.
     */
    public java.lang.String getLocationSetId(
    ) {
        return this._locationSetId;
    }

    /**
     * Sets the value of field 'locationId'. The field 'locationId'
     * has the following description: Specified location ID or
     * parent location ID or location set ID should be included in
     * display tabs. Note that for Selections you must use
     * LocationId instead of ParentLocationId unless you specify
     * selectionIsParentLocation=true.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(
            final java.lang.String locationId) {
        // The reference is stored as given. Null clears this field, and locationSetId is left
        // untouched.
        this._locationId = locationId;
    }

    /**
     * Sets the value of field 'locationSetId'. The field
     * 'locationSetId' has the following description: Specified
     * location set ID should be included in the display tabs.
     * 
     * @param locationSetId the value of field 'locationSetId'.
     */
    public void setLocationSetId(
            final java.lang.String locationSetId) {
        // Setting this does not clear locationId, because each field is independent in this class.
        this._locationSetId = locationSetId;
    }

	/**
	 * Returns the value of field 'thresholdLocationId'.
	 * 
	 * @return the value of field 'ThresholdLocationId'.
	 */
	public String getThresholdLocationId(
	)
	{
		return this._thresholdLocationId;
	}

	/**
	 * Returns the value of field 'thresholdLocationSetId'.
	 * 
	 * @return the value of field 'ThresholdLocationSetId'.
	 */
	public String getThresholdLocationSetId(
	)
	{
		return this._thresholdLocationSetId;
	}

}
