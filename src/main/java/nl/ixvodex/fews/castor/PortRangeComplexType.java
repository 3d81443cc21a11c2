package nl.ixvodex.fews.castor;

/**
 * Class PortRangeComplexType.
 */
public class PortRangeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _end;

    /**
     * keeps track of state for field: _end
     */
    private boolean _has_end;

    private int _start;

    /**
     * keeps track of state for field: _start
     */
    private boolean _has_start;


      //----------------/
     //- Constructors -/
    //----------------/

    public PortRangeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.PortRangeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteEnd(
    ) {
        this._has_end= false;
    }

    /**
     */
    public void deleteStart(
    ) {
        this._has_start= false;
    }

    /**
     * Returns the value of field 'end'.
     * 
     * @return the value of field 'End'.
     */
    public int getEnd(
    ) {
        return this._end;
    }

    /**
     * Returns the value of field 'start'.
     * 
     * @return the value of field 'Start'.
     */
    public int getStart(
    ) {
        return this._start;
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
            final int end) {
        this._end = end;
        this._has_end = true;
    }

    /**
     * Sets the value of field 'start'.
     * 
     * @param start the value of field 'start'.
     */
    public void setStart(
            final int start) {
        this._start = start;
        this._has_start = true;
    }

}
