package nl.ixvodex.fews.castor;

/**
 * Class ReportComplexTypeChoiceItem.
 */
public class ReportComplexTypeChoiceItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationId;

    private java.lang.String _locationSetId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportComplexTypeChoiceItem() {
        super();
    } //-- nl.ixvodex.fews.castor.ReportComplexTypeChoiceItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'locationId'.
     * 
     * @return the value of field 'LocationId'.
     */
    public java.lang.String getLocationId(
    ) {
        return this._locationId;
    }

    /**
     * Returns the value of field 'locationSetId'.
     * 
     * @return the value of field 'LocationSetId'.
     */
    public java.lang.String getLocationSetId(
    ) {
        return this._locationSetId;
    }

    /**
     * Sets the value of field 'locationId'.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(
            final java.lang.String locationId) {
        this._locationId = locationId;
    }

    /**
     * Sets the value of field 'locationSetId'.
     * 
     * @param locationSetId the value of field 'locationSetId'.
     */
    public void setLocationSetId(
            final java.lang.String locationSetId) {
        this._locationSetId = locationSetId;
    }

}
