package nl.ixvodex.fews.castor;

/**
 * Class FloatRangeComplexType.
 */
public class FloatRangeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _end;

    private float _start;


      //----------------/
     //- Constructors -/
    //----------------/

    public FloatRangeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.FloatRangeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'end'.
     * 
     * @return the value of field 'End'.
     */
    public float getEnd(
    ) {
        return this._end;
    }

    /**
     * Returns the value of field 'start'.
     * 
     * @return the value of field 'Start'.
     */
    public float getStart(
    ) {
        return this._start;
    }

}
