package nl.ixvodex.fews.castor;

/**
 * Class AdapterMappingComplexType.
 */
public class AdapterMappingComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _column;

    /**
     * keeps track of state for field: _column
     */
    private boolean _hasColumn;

    private java.lang.String _parameterId;

    private java.lang.String _locationId;


      //----------------/
     //- Constructors -/
    //----------------/

    public AdapterMappingComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AdapterMappingComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteColumn(
    ) {
        this._hasColumn= false;
    }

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

    /**
     * Method hasColumn.
     * 
     * @return true if at least one Column has been added
     */
    public boolean hasColumn(
    ) {
        return this._hasColumn;
    }

    /**
     * Sets the value of field 'column'.
     * 
     * @param column the value of field 'column'.
     */
    public void setColumn(
            final int column) {
        this._column = column;
        this._hasColumn = true;
    }

    /**
     * Sets the value of field 'locationId'.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(
            final java.lang.String locationId) {
        this._locationId = locationId;
    }

    /**
     * Sets the value of field 'parameterId'.
     * 
     * @param parameterId the value of field 'parameterId'.
     */
    public void setParameterId(
            final java.lang.String parameterId) {
        this._parameterId = parameterId;
    }

}
