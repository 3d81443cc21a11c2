package nl.ixvodex.fews.castor;

/**
 * Class StateSearchPeriod.
 */
public class StateSearchPeriod implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _end;

    /**
     * keeps track of state for field: _end
     */
    private boolean _has_end;

    private java.lang.String _start;

    /**
     * keeps track of state for field: _start
     */
    private boolean _has_start;

    private java.lang.String _unit;


      //----------------/
     //- Constructors -/
    //----------------/

    public StateSearchPeriod() {
        super();
    } //-- nl.ixvodex.fews.castor.StateSearchPeriod()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'end'.
     * 
     * @return the value of field 'End'.
     */
    public java.lang.String getEnd(
    ) {
        return this._end;
    }

    /**
     * Returns the value of field 'start'.
     * 
     * @return the value of field 'Start'.
     */
    public java.lang.String getStart(
    ) {
        return this._start;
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
     * Method hasEnd.
     * 
     * @return true if at least one End has been added
     */
    public boolean hasEnd(
    ) {
        return this._has_end;
    }

    /**
     * Method hasStart.
     * 
     * @return true if at least one Start has been added
     */
    public boolean hasStart(
    ) {
        return this._has_start;
    }

    /**
     * Sets the value of field 'end'.
     * 
     * @param end the value of field 'end'.
     */
    public void setEnd(
            final java.lang.String end) {
        this._end = end;
        this._has_end = true;
    }

    /**
     * Sets the value of field 'start'.
     * 
     * @param start the value of field 'start'.
     */
    public void setStart(
            final java.lang.String start) {
        this._start = start;
        this._has_start = true;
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
