package nl.ixvodex.fews.castor;

/**
 * Class ThreeDimensionalLookupComplexType.
 */
public class ThreeDimensionalLookupComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _maxCircValueInput1;

    /**
     * keeps track of state for field: _maxCircValueInput1
     */
    private boolean _has_maxCircValueInput1;

    private float _maxCircValueInput2;

    /**
     * keeps track of state for field: _maxCircValueInput2
     */
    private boolean _has_maxCircValueInput2;

    private float _maxCircValueInput3;

    /**
     * keeps track of state for field: _maxCircValueInput3
     */
    private boolean _has_maxCircValueInput3;

    private float _maxCircValueOutput;

    /**
     * keeps track of state for field: _maxCircValueOutput
     */
    private boolean _has_maxCircValueOutput;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThreeDimensionalLookupComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ThreeDimensionalLookupComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'maxCircValueInput1'.
     * 
     * @return the value of field 'MaxCircValueInput1'.
     */
    public float getMaxCircValueInput1(
    ) {
        return this._maxCircValueInput1;
    }

    /**
     * Returns the value of field 'maxCircValueInput2'.
     * 
     * @return the value of field 'MaxCircValueInput2'.
     */
    public float getMaxCircValueInput2(
    ) {
        return this._maxCircValueInput2;
    }

    /**
     * Returns the value of field 'maxCircValueInput3'.
     * 
     * @return the value of field 'MaxCircValueInput3'.
     */
    public float getMaxCircValueInput3(
    ) {
        return this._maxCircValueInput3;
    }

    /**
     * Returns the value of field 'maxCircValueOutput'.
     * 
     * @return the value of field 'MaxCircValueOutput'.
     */
    public float getMaxCircValueOutput(
    ) {
        return this._maxCircValueOutput;
    }

    /**
     * Method hasMaxCircValueInput1.
     * 
     * @return true if at least one MaxCircValueInput1 has been added
     */
    public boolean hasMaxCircValueInput1(
    ) {
        return this._has_maxCircValueInput1;
    }

    /**
     * Method hasMaxCircValueInput2.
     * 
     * @return true if at least one MaxCircValueInput2 has been added
     */
    public boolean hasMaxCircValueInput2(
    ) {
        return this._has_maxCircValueInput2;
    }

    /**
     * Method hasMaxCircValueInput3.
     * 
     * @return true if at least one MaxCircValueInput3 has been added
     */
    public boolean hasMaxCircValueInput3(
    ) {
        return this._has_maxCircValueInput3;
    }

    /**
     * Method hasMaxCircValueOutput.
     * 
     * @return true if at least one MaxCircValueOutput has been added
     */
    public boolean hasMaxCircValueOutput(
    ) {
        return this._has_maxCircValueOutput;
    }

    /**
     * Sets the value of field 'maxCircValueInput1'.
     * 
     * @param maxCircValueInput1 the value of field 'maxCircValueInput1'.
     */
    public void setMaxCircValueInput1(
            final float maxCircValueInput1) {
        this._maxCircValueInput1 = maxCircValueInput1;
        this._has_maxCircValueInput1 = true;
    }

    /**
     * Sets the value of field 'maxCircValueInput2'.
     * 
     * @param maxCircValueInput2 the value of field 'maxCircValueInput2'.
     */
    public void setMaxCircValueInput2(
            final float maxCircValueInput2) {
        this._maxCircValueInput2 = maxCircValueInput2;
        this._has_maxCircValueInput2 = true;
    }

    /**
     * Sets the value of field 'maxCircValueInput3'.
     * 
     * @param maxCircValueInput3 the value of field 'maxCircValueInput3'.
     */
    public void setMaxCircValueInput3(
            final float maxCircValueInput3) {
        this._maxCircValueInput3 = maxCircValueInput3;
        this._has_maxCircValueInput3 = true;
    }

    /**
     * Sets the value of field 'maxCircValueOutput'.
     * 
     * @param maxCircValueOutput the value of field 'maxCircValueOutput'.
     */
    public void setMaxCircValueOutput(
            final float maxCircValueOutput) {
        this._maxCircValueOutput = maxCircValueOutput;
        this._has_maxCircValueOutput = true;
    }

}
