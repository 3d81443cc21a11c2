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

}
