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

    /**
     * Sets the value of field 'scaleRange'.
     * 
     * @param scaleRange the value of field 'scaleRange'.
     */
    public void setScaleRange(
            final nl.ixvodex.fews.castor.ScaleRange scaleRange) {
        this._scaleRange = scaleRange;
    }

    /**
     * Sets the value of field 'wmsLayersComplexTypeChoice'.
     * 
     * @param wmsLayersComplexTypeChoice the value of field 'wmsLayersComplexTypeChoice'.
     */
    public void setWmsLayersComplexTypeChoice(
            final nl.ixvodex.fews.castor.WmsLayersComplexTypeChoice wmsLayersComplexTypeChoice) {
        this._wmsLayersComplexTypeChoice = wmsLayersComplexTypeChoice;
    }

}
