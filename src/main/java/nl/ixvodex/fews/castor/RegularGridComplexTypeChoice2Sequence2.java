package nl.ixvodex.fews.castor;

/**
 * Class RegularGridComplexTypeChoice2Sequence2.
 */
public class RegularGridComplexTypeChoice2Sequence2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _zBottomMapLayerName;

    private java.lang.String _zMapLayerName;

    private java.lang.String _zTopMapLayerName;


      //----------------/
     //- Constructors -/
    //----------------/

    public RegularGridComplexTypeChoice2Sequence2() {
        super();
    } //-- nl.ixvodex.fews.castor.RegularGridComplexTypeChoice2Sequence2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'zBottomMapLayerName'.
     * 
     * @return the value of field 'ZBottomMapLayerName'.
     */
    public java.lang.String getZBottomMapLayerName(
    ) {
        return this._zBottomMapLayerName;
    }

    /**
     * Returns the value of field 'zMapLayerName'.
     * 
     * @return the value of field 'ZMapLayerName'.
     */
    public java.lang.String getZMapLayerName(
    ) {
        return this._zMapLayerName;
    }

    /**
     * Returns the value of field 'zTopMapLayerName'.
     * 
     * @return the value of field 'ZTopMapLayerName'.
     */
    public java.lang.String getZTopMapLayerName(
    ) {
        return this._zTopMapLayerName;
    }

    /**
     * Sets the value of field 'zBottomMapLayerName'.
     * 
     * @param zBottomMapLayerName the value of field 'zBottomMapLayerName'.
     */
    public void setZBottomMapLayerName(
            final java.lang.String zBottomMapLayerName) {
        this._zBottomMapLayerName = zBottomMapLayerName;
    }

    /**
     * Sets the value of field 'zMapLayerName'.
     * 
     * @param zMapLayerName the value of field 'zMapLayerName'.
     */
    public void setZMapLayerName(
            final java.lang.String zMapLayerName) {
        this._zMapLayerName = zMapLayerName;
    }

    /**
     * Sets the value of field 'zTopMapLayerName'.
     * 
     * @param zTopMapLayerName the value of field 'zTopMapLayerName'.
     */
    public void setZTopMapLayerName(
            final java.lang.String zTopMapLayerName) {
        this._zTopMapLayerName = zTopMapLayerName;
    }

}
