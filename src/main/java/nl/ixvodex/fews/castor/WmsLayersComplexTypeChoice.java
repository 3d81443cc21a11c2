package nl.ixvodex.fews.castor;

/**
 * Class WmsLayersComplexTypeChoice.
 */
public class WmsLayersComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.WmsLayersComplexTypeChoiceSequence _wmsLayersComplexTypeChoiceSequence;

    private nl.ixvodex.fews.castor.WmsLayersComplexTypeChoiceSequence2 _wmsLayersComplexTypeChoiceSequence2;


      //----------------/
     //- Constructors -/
    //----------------/

    public WmsLayersComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.WmsLayersComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'wmsLayersComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'WmsLayersComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.WmsLayersComplexTypeChoiceSequence getWmsLayersComplexTypeChoiceSequence(
    ) {
        return this._wmsLayersComplexTypeChoiceSequence;
    }

    /**
     * Returns the value of field 'wmsLayersComplexTypeChoiceSequence2'.
     * 
     * @return the value of field 'WmsLayersComplexTypeChoiceSequence2'.
     */
    public nl.ixvodex.fews.castor.WmsLayersComplexTypeChoiceSequence2 getWmsLayersComplexTypeChoiceSequence2(
    ) {
        return this._wmsLayersComplexTypeChoiceSequence2;
    }

    /**
     * Sets the value of field 'wmsLayersComplexTypeChoiceSequence'.
     * 
     * @param wmsLayersComplexTypeChoiceSequence the value of field 'wmsLayersComplexTypeChoiceSequence'.
     */
    public void setWmsLayersComplexTypeChoiceSequence(
            final nl.ixvodex.fews.castor.WmsLayersComplexTypeChoiceSequence wmsLayersComplexTypeChoiceSequence) {
        this._wmsLayersComplexTypeChoiceSequence = wmsLayersComplexTypeChoiceSequence;
    }

    /**
     * Sets the value of field 'wmsLayersComplexTypeChoiceSequence2'.
     * 
     * @param wmsLayersComplexTypeChoiceSequence2 the value of field 'wmsLayersComplexTypeChoiceSequence2'.
     */
    public void setWmsLayersComplexTypeChoiceSequence2(
            final nl.ixvodex.fews.castor.WmsLayersComplexTypeChoiceSequence2 wmsLayersComplexTypeChoiceSequence2) {
        this._wmsLayersComplexTypeChoiceSequence2 = wmsLayersComplexTypeChoiceSequence2;
    }

}
