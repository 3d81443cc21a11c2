package nl.ixvodex.fews.castor;

/**
 * Class LocationAttributeTextEndsWithComplexType.
 */
public class LocationAttributeTextEndsWithComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _postfix;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationAttributeTextEndsWithComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationAttributeTextEndsWithComplexType()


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

    /**
     * Returns the value of field 'postfix'.
     * 
     * @return the value of field 'Postfix'.
     */
    public java.lang.String getPostfix(
    ) {
        return this._postfix;
    }

}
