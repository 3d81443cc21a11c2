package nl.ixvodex.fews.castor;

/**
 * Class LocationIconComplexType.
 */
public class LocationIconComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _iconId;

    private nl.ixvodex.fews.castor.LocationIconComplexTypeChoice _locationIconComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationIconComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationIconComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'iconId'.
     * 
     * @return the value of field 'IconId'.
     */
    public java.lang.String getIconId(
    ) {
        return this._iconId;
    }

    /**
     * Returns the value of field 'locationIconComplexTypeChoice'.
     * 
     * @return the value of field 'LocationIconComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.LocationIconComplexTypeChoice getLocationIconComplexTypeChoice(
    ) {
        return this._locationIconComplexTypeChoice;
    }

}
