package nl.ixvodex.fews.castor;

/**
 * Class PiServicePortRangeComplexType.
 */
public class PiServicePortRangeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _end;

    private int _start;


      //----------------/
     //- Constructors -/
    //----------------/

    public PiServicePortRangeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.PiServicePortRangeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Sets the value of field 'end'.
     * 
     * @param end the value of field 'end'.
     */
    public void setEnd(
            final int end) {
        this._end = end;
    }

    /**
     * Sets the value of field 'start'.
     * 
     * @param start the value of field 'start'.
     */
    public void setStart(
            final int start) {
        this._start = start;
    }

}
