package nl.ixvodex.fews.castor;

/**
 * Class SingleTaskComplexType.
 */
public class SingleTaskComplexType implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _time0.
     */
    private java.util.Date _time0;


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'time0'.
     * 
     * @return the value of field 'Time0'.
     */
    public java.util.Date getTime0() {
        return this._time0;
    }

    /**
     * Sets the value of field 'time0'.
     * 
     * @param time0 the value of field 'time0'.
     */
    public void setTime0(final java.util.Date time0) {
        this._time0 = time0;
    }

}
