package nl.ixvodex.fews.castor;

/**
 * Class LocationConditionComplexType.
 */
public class LocationConditionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationId;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationConditionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationConditionComplexType()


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

}
