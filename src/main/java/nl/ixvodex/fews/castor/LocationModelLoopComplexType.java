package nl.ixvodex.fews.castor;

/**
 * Class LocationModelLoopComplexType.
 */
public class LocationModelLoopComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _model;

    private nl.ixvodex.fews.castor.LocationModelLoopComplexTypeChoice _locationModelLoopComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationModelLoopComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationModelLoopComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'locationModelLoopComplexTypeChoice'.
     * 
     * @return the value of field 'LocationModelLoopComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.LocationModelLoopComplexTypeChoice getLocationModelLoopComplexTypeChoice(
    ) {
        return this._locationModelLoopComplexTypeChoice;
    }

    /**
     * Returns the value of field 'model'.
     * 
     * @return the value of field 'Model'.
     */
    public java.lang.String getModel(
    ) {
        return this._model;
    }

}
