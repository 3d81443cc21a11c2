package nl.ixvodex.fews.castor;

/**
 * Class AxisRangeComplexType.
 */
public class AxisRangeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _min;

    private java.lang.String _max;


      //----------------/
     //- Constructors -/
    //----------------/

    public AxisRangeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AxisRangeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'max'.
     * 
     * @return the value of field 'Max'.
     */
    public java.lang.String getMax(
    ) {
        return this._max;
    }

    /**
     * Returns the value of field 'min'.
     * 
     * @return the value of field 'Min'.
     */
    public java.lang.String getMin(
    ) {
        return this._min;
    }

    /**
     * Sets the value of field 'max'.
     * 
     * @param max the value of field 'max'.
     */
    public void setMax(
            final java.lang.String max) {
        this._max = max;
    }

    /**
     * Sets the value of field 'min'.
     * 
     * @param min the value of field 'min'.
     */
    public void setMin(
            final java.lang.String min) {
        this._min = min;
    }

}
