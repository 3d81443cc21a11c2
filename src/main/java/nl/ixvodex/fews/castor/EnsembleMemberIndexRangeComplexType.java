package nl.ixvodex.fews.castor;

/**
 * Class EnsembleMemberIndexRangeComplexType.
 */
public class EnsembleMemberIndexRangeComplexType implements java.io.Serializable {
    private int _end;
    private boolean _hasEnd;
    private boolean _hasStart;
    private int _start;


    /**
     */
    public void deleteEnd(
    ) {
        this._hasEnd= false;
    }

    /**
     */
    public void deleteStart(
    ) {
        this._hasStart= false;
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
        return this._hasEnd;
    }

    /**
     * Method hasStart.
     * 
     * @return true if at least one Start has been added
     */
    public boolean hasStart(
    ) {
        return this._hasStart;
    }

    /**
     * Sets the value of field 'end'.
     * 
     * @param end the value of field 'end'.
     */
    public void setEnd(
            final int end) {
        this._end = end;
        this._hasEnd = true;
    }

    /**
     * Sets the value of field 'start'.
     * 
     * @param start the value of field 'start'.
     */
    public void setStart(
            final int start) {
        this._start = start;
        this._hasStart = true;
    }

}
