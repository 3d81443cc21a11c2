package nl.ixvodex.fews.castor;

/**
 * Class CommonAdapterMappingComplexType.
 */
public class CommonAdapterMappingComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _column;

    private java.lang.String _parameterId;

    private java.lang.String _locationId;


      //----------------/
     //- Constructors -/
    //----------------/

    public CommonAdapterMappingComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.CommonAdapterMappingComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'column'.
     * 
     * @return the value of field 'Column'.
     */
    public int getColumn(
    ) {
        return this._column;
    }

    /**
     * Returns the value of field 'locationId'.
     * 
     * @return the value of field 'LocationId'.
     */
    public java.lang.String getLocationId(
    ) {
        return this._locationId;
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
