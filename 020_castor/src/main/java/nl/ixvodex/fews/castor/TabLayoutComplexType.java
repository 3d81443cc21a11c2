package nl.ixvodex.fews.castor;

/**
 * Class TabLayoutComplexType.
 */
public class TabLayoutComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationOrientation;

    private boolean _showOriginalValues;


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
     * Returns the value of field 'locationOrientation'.
     * 
     * @return the value of field 'LocationOrientation'.
     */
    public java.lang.String getLocationOrientation(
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

}
