package nl.ixvodex.fews.castor;

/**
 * Class ExternalUnit.
 */
public class ExternalUnit implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _parameterId;

    private java.lang.String _unit;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExternalUnit() {
        super();
    } //-- nl.ixvodex.fews.castor.ExternalUnit()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Returns the value of field 'unit'.
     * 
     * @return the value of field 'Unit'.
     */
    public java.lang.String getUnit(
    ) {
        return this._unit;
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

    /**
     * Sets the value of field 'unit'.
     * 
     * @param unit the value of field 'unit'.
     */
    public void setUnit(
            final java.lang.String unit) {
        this._unit = unit;
    }

}
