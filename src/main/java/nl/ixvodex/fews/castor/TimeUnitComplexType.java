package nl.ixvodex.fews.castor;

/**
 * Class TimeUnitComplexType.
 */
public class TimeUnitComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _milliseconds;

    private java.lang.String _unit;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeUnitComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeUnitComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'milliseconds'.
     * 
     * @return the value of field 'Milliseconds'.
     */
    public boolean getMilliseconds(
    ) {
        return this._milliseconds;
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
     * Sets the value of field 'milliseconds'.
     * 
     * @param milliseconds the value of field 'milliseconds'.
     */
    public void setMilliseconds(
            final boolean milliseconds) {
        this._milliseconds = milliseconds;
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
