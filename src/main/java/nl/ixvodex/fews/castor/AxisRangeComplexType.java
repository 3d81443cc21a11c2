package nl.ixvodex.fews.castor;

/**
 * Class AxisRangeComplexType.
 */
public class AxisRangeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private double _min;

    /**
     * keeps track of state for field: _min
     */
    private boolean _has_min;

    private double _max;

    /**
     * keeps track of state for field: _max
     */
    private boolean _has_max;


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
    public double getMax(
    ) {
        return this._max;
    }

    /**
     * Returns the value of field 'min'.
     * 
     * @return the value of field 'Min'.
     */
    public double getMin(
    ) {
        return this._min;
    }

    /**
     * Sets the value of field 'max'.
     * 
     * @param max the value of field 'max'.
     */
    public void setMax(
            final double max) {
        this._max = max;
        this._has_max = true;
    }

    public boolean hasMax(
    ) {
        return this._has_max;
    }

    public void deleteMax(
    ) {
        this._has_max = false;
    }

    /**
     * Sets the value of field 'min'.
     * 
     * @param min the value of field 'min'.
     */
    public void setMin(
            final double min) {
        this._min = min;
        this._has_min = true;
    }

    public boolean hasMin(
    ) {
        return this._has_min;
    }

    public void deleteMin(
    ) {
        this._has_min = false;
    }

}
