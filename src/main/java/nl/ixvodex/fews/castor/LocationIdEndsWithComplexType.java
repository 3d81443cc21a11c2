package nl.ixvodex.fews.castor;

/**
 * Class LocationIdEndsWithComplexType.
 */
public class LocationIdEndsWithComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _postfix;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationIdEndsWithComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationIdEndsWithComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
