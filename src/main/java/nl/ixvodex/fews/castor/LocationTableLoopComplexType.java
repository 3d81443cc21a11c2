package nl.ixvodex.fews.castor;

/**
 * Class LocationTableLoopComplexType.
 */
public class LocationTableLoopComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.LocationTableLoopComplexTypeChoice _locationTableLoopComplexTypeChoice;

    private java.lang.String _parameterId;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationTableLoopComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationTableLoopComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'locationTableLoopComplexTypeChoice'.
     * 
     * @return the value of field 'LocationTableLoopComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.LocationTableLoopComplexTypeChoice getLocationTableLoopComplexTypeChoice(
    ) {
        return this._locationTableLoopComplexTypeChoice;
    }

    /**
     * Returns the value of field 'parameterId'.
     * 
     * @return the value of field 'ParameterId'.
     */
    public java.lang.String getParameterId(
    ) {
        return this._parameterId;
    }

}
