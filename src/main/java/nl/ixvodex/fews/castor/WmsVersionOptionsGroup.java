package nl.ixvodex.fews.castor;

/**
 * Class WmsVersionOptionsGroup.
 */
public class WmsVersionOptionsGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _wmsVersion;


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
    public java.lang.String getWmsVersion(
    ) {
        return this._wmsVersion;
    }

    /**
     * Sets the value of field 'wmsVersion'.
     * 
     * @param wmsVersion the value of field 'wmsVersion'.
     */
    public void setWmsVersion(
            final java.lang.String wmsVersion) {
        this._wmsVersion = wmsVersion;
    }

}
