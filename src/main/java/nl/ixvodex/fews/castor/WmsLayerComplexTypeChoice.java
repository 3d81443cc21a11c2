package nl.ixvodex.fews.castor;

/**
 * Class WmsLayerComplexTypeChoice.
 */
public class WmsLayerComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.WmsLayerComplexTypeChoiceSequence _wmsLayerComplexTypeChoiceSequence;

    private nl.ixvodex.fews.castor.WmsLayerComplexTypeChoiceSequence2 _wmsLayerComplexTypeChoiceSequence2;


      //----------------/
     //- Constructors -/
    //----------------/

    public WmsLayerComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.WmsLayerComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'wmsLayerComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'WmsLayerComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.WmsLayerComplexTypeChoiceSequence getWmsLayerComplexTypeChoiceSequence(
    ) {
        return this._wmsLayerComplexTypeChoiceSequence;
    }

    /**
     * Returns the value of field 'wmsLayerComplexTypeChoiceSequence2'.
     * 
     * @return the value of field 'WmsLayerComplexTypeChoiceSequence2'.
     */
    public nl.ixvodex.fews.castor.WmsLayerComplexTypeChoiceSequence2 getWmsLayerComplexTypeChoiceSequence2(
    ) {
        return this._wmsLayerComplexTypeChoiceSequence2;
    }

    /**
     * Sets the value of field 'wmsLayerComplexTypeChoiceSequence'.
     * 
     * @param wmsLayerComplexTypeChoiceSequence the value of field 'wmsLayerComplexTypeChoiceSequence'.
     */
    public void setWmsLayerComplexTypeChoiceSequence(
            final nl.ixvodex.fews.castor.WmsLayerComplexTypeChoiceSequence wmsLayerComplexTypeChoiceSequence) {
        this._wmsLayerComplexTypeChoiceSequence = wmsLayerComplexTypeChoiceSequence;
    }

    /**
     * Sets the value of field 'wmsLayerComplexTypeChoiceSequence2'.
     * 
     * @param wmsLayerComplexTypeChoiceSequence2 the value of field 'wmsLayerComplexTypeChoiceSequence2'.
     */
    public void setWmsLayerComplexTypeChoiceSequence2(
            final nl.ixvodex.fews.castor.WmsLayerComplexTypeChoiceSequence2 wmsLayerComplexTypeChoiceSequence2) {
        this._wmsLayerComplexTypeChoiceSequence2 = wmsLayerComplexTypeChoiceSequence2;
    }

}
