package nl.ixvodex.fews.castor;

/**
 * Class TabLayoutComplexType.
 */
public class TabLayoutComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.LocationOrientationSimpleType _locationOrientation;

    private boolean _showOriginalValues;

    /**
     * keeps track of state for field: _showOriginalValues
     */
    private boolean _has_showOriginalValues;


      //----------------/
     //- Constructors -/
    //----------------/

    public TabLayoutComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TabLayoutComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteShowOriginalValues(
    ) {
        this._has_showOriginalValues= false;
    }

    /**
     * Returns the value of field 'locationOrientation'.
     * 
     * @return the value of field 'LocationOrientation'.
     */
    public nl.ixvodex.fews.castor.types.LocationOrientationSimpleType getLocationOrientation(
    ) {
        return this._locationOrientation;
    }

    /**
     * Returns the value of field 'showOriginalValues'.
     * 
     * @return the value of field 'ShowOriginalValues'.
     */
    public boolean getShowOriginalValues(
    ) {
        return this._showOriginalValues;
    }

    /**
     * Method hasShowOriginalValues.
     * 
     * @return true if at least one ShowOriginalValues has been added
     */
    public boolean hasShowOriginalValues(
    ) {
        return this._has_showOriginalValues;
    }

    /**
     * Sets the value of field 'locationOrientation'.
     * 
     * @param locationOrientation the value of field 'locationOrientation'.
     */
    public void setLocationOrientation(
            final nl.ixvodex.fews.castor.types.LocationOrientationSimpleType locationOrientation) {
        this._locationOrientation = locationOrientation;
    }

    /**
     * Sets the value of field 'showOriginalValues'.
     * 
     * @param showOriginalValues the value of field 'showOriginalValues'.
     */
    public void setShowOriginalValues(
            final boolean showOriginalValues) {
        this._showOriginalValues = showOriginalValues;
        this._has_showOriginalValues = true;
    }

}
