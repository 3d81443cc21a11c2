package nl.ixvodex.fews.castor;

/**
 * Class GribRecordTimeIgnore.
 */
public class GribRecordTimeIgnore implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _parameterId;

    private java.lang.String _locationId;

    private java.lang.Boolean _ignore;


      //----------------/
     //- Constructors -/
    //----------------/

    public GribRecordTimeIgnore() {
        super();
    } //-- nl.ixvodex.fews.castor.GribRecordTimeIgnore()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'ignore'.
     * 
     * @return the value of field 'Ignore'.
     */
    public java.lang.Boolean getIgnore(
    ) {
        return this._ignore;
    }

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
     * Returns the value of field 'parameterId'.
     * 
     * @return the value of field 'ParameterId'.
     */
    public java.lang.String getParameterId(
    ) {
        return this._parameterId;
    }

    /**
     * Sets the value of field 'ignore'.
     * 
     * @param ignore the value of field 'ignore'.
     */
    public void setIgnore(
            final java.lang.Boolean ignore) {
        this._ignore = ignore;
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
     * Sets the value of field 'parameterId'.
     * 
     * @param parameterId the value of field 'parameterId'.
     */
    public void setParameterId(
            final java.lang.String parameterId) {
        this._parameterId = parameterId;
    }

}
