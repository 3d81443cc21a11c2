package nl.ixvodex.fews.castor;

/**
 * Class LocationAttributeTextStartsWithComplexType.
 */
public class LocationAttributeTextStartsWithComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _prefix;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationAttributeTextStartsWithComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationAttributeTextStartsWithComplexType()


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
     * Returns the value of field 'prefix'.
     * 
     * @return the value of field 'Prefix'.
     */
    public java.lang.String getPrefix(
    ) {
        return this._prefix;
    }

}
