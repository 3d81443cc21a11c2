package nl.ixvodex.fews.castor;

/**
 * Class ImportNetcdfActivityComplexTypeChoice.
 */
public class ImportNetcdfActivityComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _maximumVerticalSnapDistance;

    private boolean _mapLocationsByLayerSigmaCoordinate;


      //----------------/
     //- Constructors -/
    //----------------/

    public ImportNetcdfActivityComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ImportNetcdfActivityComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'mapLocationsByLayerSigmaCoordinate'.
     * 
     * @return the value of field 'MapLocationsByLayerSigmaCoordinate'.
     */
    public boolean getMapLocationsByLayerSigmaCoordinate(
    ) {
        return this._mapLocationsByLayerSigmaCoordinate;
    }

    /**
     * Returns the value of field 'maximumVerticalSnapDistance'.
     * 
     * @return the value of field 'MaximumVerticalSnapDistance'.
     */
    public java.lang.String getMaximumVerticalSnapDistance(
    ) {
        return this._maximumVerticalSnapDistance;
    }

}
