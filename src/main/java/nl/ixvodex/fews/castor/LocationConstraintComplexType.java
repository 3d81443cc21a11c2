package nl.ixvodex.fews.castor;

/**
 * Class LocationConstraintComplexType.
 */
public class LocationConstraintComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.LocationConstraintChoice _locationConstraintChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationConstraintComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationConstraintComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'locationConstraintChoice'.
     * 
     * @return the value of field 'LocationConstraintChoice'.
     */
    public nl.ixvodex.fews.castor.LocationConstraintChoice getLocationConstraintChoice(
    ) {
        return this._locationConstraintChoice;
    }

}
