package nl.ixvodex.fews.castor;

/**
 * Class LocationAttributeTextContainsComplexType.
 */
public class LocationAttributeTextContainsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _contains;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationAttributeTextContainsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationAttributeTextContainsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'contains'.
     * 
     * @return the value of field 'Contains'.
     */
    public java.lang.String getContains(
    ) {
        return this._contains;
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
