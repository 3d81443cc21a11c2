package nl.ixvodex.fews.castor;

/**
 * Class LocationIdContainsComplexType.
 */
public class LocationIdContainsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _contains;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationIdContainsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationIdContainsComplexType()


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

}
