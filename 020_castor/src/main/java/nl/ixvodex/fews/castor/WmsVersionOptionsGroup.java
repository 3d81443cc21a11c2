package nl.ixvodex.fews.castor;

/**
 * Class WmsVersionOptionsGroup.
 */
public class WmsVersionOptionsGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.WmsVersionEnumStringType _wmsVersion;


      //----------------/
     //- Constructors -/
    //----------------/

    public WmsVersionOptionsGroup() {
        super();
    } //-- nl.ixvodex.fews.castor.WmsVersionOptionsGroup()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'wmsVersion'.
     * 
     * @return the value of field 'WmsVersion'.
     */
    public nl.ixvodex.fews.castor.types.WmsVersionEnumStringType getWmsVersion(
    ) {
        return this._wmsVersion;
    }

}
