package nl.ixvodex.fews.castor;

/**
 * Class ColumnDefinition.
 */
public class ColumnDefinition implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationId;

    private java.lang.String _parameterId;

    private int _column;


      //----------------/
     //- Constructors -/
    //----------------/

    public ColumnDefinition() {
        super();
    } //-- nl.ixvodex.fews.castor.ColumnDefinition()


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

    /**
     * Sets the value of field 'column'.
     * 
     * @param column the value of field 'column'.
     */
    public void setColumn(
            final int column) {
        this._column = column;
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
