package nl.ixvodex.fews.castor;

/**
 * Class LocationAttributeTextEqualsComplexType.
 */
public class LocationAttributeTextEqualsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _equals;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationAttributeTextEqualsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationAttributeTextEqualsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'equals'.
     * 
     * @return the value of field 'Equals'.
     */
    public java.lang.String getEquals(
    ) {
        return this._equals;
    }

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
