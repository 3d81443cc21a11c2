package nl.ixvodex.fews.castor;

/**
 * Class LocationIdStartsWithComplexType.
 */
public class LocationIdStartsWithComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _prefix;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationIdStartsWithComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationIdStartsWithComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
