package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type RemoveLocationSetItemComplexType.
 */
public class RemoveLocationSetItemComplexType implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationId;

    private java.lang.String _locationSetId;


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getLocationId() {
        return this._locationId;
    } //-- java.lang.String getLocationId() 

    public void setLocationId(final java.lang.String locationId) {
        this._locationId = locationId;
    } //-- void setLocationId(java.lang.String) 

    public java.lang.String getLocationSetId() {
        return this._locationSetId;
    } //-- java.lang.String getLocationSetId() 

    public void setLocationSetId(final java.lang.String locationSetId) {
        this._locationSetId = locationSetId;
    } //-- void setLocationSetId(java.lang.String) 

}
