package nl.ixvodex.fews.castor.kisters;

/**
 * Castor binding of the Kisters rating curve element Valid.
 */
public class Valid implements java.io.Serializable {

    /**
     * Field _start: the start of the validity.
     */
    private java.util.Date _start;

    /**
     * Returns the value of field 'start'.
     * 
     * @return the value of field 'Start'.
     */
    public java.util.Date getStart() {
        return this._start;
    }

    /**
     * Sets the value of field 'start'.
     * 
     * @param start the value of field 'start'.
     */
    public void setStart(final java.util.Date start) {
        this._start = start;
    }

}
