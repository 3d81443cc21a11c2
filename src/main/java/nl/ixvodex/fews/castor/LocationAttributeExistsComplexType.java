package nl.ixvodex.fews.castor;

/**
 * Class LocationAttributeExistsComplexType.
 */
public class LocationAttributeExistsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationAttributeExistsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationAttributeExistsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

}
