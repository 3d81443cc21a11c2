package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSetComplexTypeChoiceItem.
 */
public class InterpolationSetComplexTypeChoiceItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SerialInterpolationComplexType _serialInterpolation;

    private nl.ixvodex.fews.castor.SpatialInterpolationComplexType _spatialInterpolation;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSetComplexTypeChoiceItem() {
        super();
    } //-- nl.ixvodex.fews.castor.InterpolationSetComplexTypeChoiceItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'serialInterpolation'.
     * 
     * @return the value of field 'SerialInterpolation'.
     */
    public nl.ixvodex.fews.castor.SerialInterpolationComplexType getSerialInterpolation(
    ) {
        return this._serialInterpolation;
    }

    /**
     * Returns the value of field 'spatialInterpolation'.
     * 
     * @return the value of field 'SpatialInterpolation'.
     */
    public nl.ixvodex.fews.castor.SpatialInterpolationComplexType getSpatialInterpolation(
    ) {
        return this._spatialInterpolation;
    }


    public void setSerialInterpolation(nl.ixvodex.fews.castor.SerialInterpolationComplexType serialInterpolation) {
        this._serialInterpolation = serialInterpolation;
    }

    public void setSpatialInterpolation(nl.ixvodex.fews.castor.SpatialInterpolationComplexType spatialInterpolation) {
        this._spatialInterpolation = spatialInterpolation;
    }
}
