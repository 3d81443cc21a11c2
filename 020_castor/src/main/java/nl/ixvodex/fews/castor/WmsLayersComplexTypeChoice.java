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

}
