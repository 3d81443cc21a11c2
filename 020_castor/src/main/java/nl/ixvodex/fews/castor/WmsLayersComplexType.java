package nl.ixvodex.fews.castor;

/**
 * Class WmsLayersComplexType.
 */
public class WmsLayersComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ScaleRange _scaleRange;

    private nl.ixvodex.fews.castor.WmsLayersComplexTypeChoice _wmsLayersComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public WmsLayersComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WmsLayersComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'scaleRange'.
     * 
     * @return the value of field 'ScaleRange'.
     */
    public nl.ixvodex.fews.castor.ScaleRange getScaleRange(
    ) {
        return this._scaleRange;
    }

    /**
     * Returns the value of field 'wmsLayersComplexTypeChoice'.
     * 
     * @return the value of field 'WmsLayersComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.WmsLayersComplexTypeChoice getWmsLayersComplexTypeChoice(
    ) {
        return this._wmsLayersComplexTypeChoice;
    }

}
