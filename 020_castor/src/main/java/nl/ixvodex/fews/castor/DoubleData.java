package nl.ixvodex.fews.castor;

/**
 * Class DoubleData.
 */
public class DoubleData implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private double _content;

    private boolean _allowAdjust;

    /**
     * keeps track of state for field: _allowAdjust
     */
    private boolean _hasAllowAdjust;

    private double _maxVal;

    /**
     * keeps track of state for field: _maxVal
     */
    private boolean _hasMaxVal;

    private double _minVal;

    /**
     * keeps track of state for field: _minVal
     */
    private boolean _hasMinVal;

    private double _stepSize;

    /**
     * keeps track of state for field: _stepSize
     */
    private boolean _hasStepSize;


      //----------------/
     //- Constructors -/
    //----------------/

    public DoubleData() {
        super();
    } //-- nl.ixvodex.fews.castor.DoubleData()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'allowAdjust'.
     * 
     * @return the value of field 'AllowAdjust'.
     */
    public boolean getAllowAdjust(
    ) {
        return this._allowAdjust;
    }

    /**
     * Returns the value of field 'content'.
     * 
     * @return the value of field 'Content'.
     */
    public double getContent(
    ) {
        return this._content;
    }

    /**
     * Returns the value of field 'maxVal'.
     * 
     * @return the value of field 'MaxVal'.
     */
    public double getMaxVal(
    ) {
        return this._maxVal;
    }

    /**
     * Returns the value of field 'minVal'.
     * 
     * @return the value of field 'MinVal'.
     */
    public double getMinVal(
    ) {
        return this._minVal;
    }

    /**
     * Returns the value of field 'stepSize'.
     * 
     * @return the value of field 'StepSize'.
     */
    public double getStepSize(
    ) {
        return this._stepSize;
    }

    /**
     * Method hasAllowAdjust.
     * 
     * @return true if at least one AllowAdjust has been added
     */
    public boolean hasAllowAdjust(
    ) {
        return this._hasAllowAdjust;
    }

    /**
     * Method hasMaxVal.
     * 
     * @return true if at least one MaxVal has been added
     */
    public boolean hasMaxVal(
    ) {
        return this._hasMaxVal;
    }

    /**
     * Method hasMinVal.
     * 
     * @return true if at least one MinVal has been added
     */
    public boolean hasMinVal(
    ) {
        return this._hasMinVal;
    }

    /**
     * Method hasStepSize.
     * 
     * @return true if at least one StepSize has been added
     */
    public boolean hasStepSize(
    ) {
        return this._hasStepSize;
    }

    /**
     * Sets the value of field 'allowAdjust'.
     * 
     * @param allowAdjust the value of field 'allowAdjust'.
     */
    public void setAllowAdjust(
            final boolean allowAdjust) {
        this._allowAdjust = allowAdjust;
        this._hasAllowAdjust = true;
    }

    /**
     * Sets the value of field 'content'.
     * 
     * @param content the value of field 'content'.
     */
    public void setContent(
            final double content) {
        this._content = content;
    }

    /**
     * Sets the value of field 'maxVal'.
     * 
     * @param maxVal the value of field 'maxVal'.
     */
    public void setMaxVal(
            final double maxVal) {
        this._maxVal = maxVal;
        this._hasMaxVal = true;
    }

    /**
     * Sets the value of field 'minVal'.
     * 
     * @param minVal the value of field 'minVal'.
     */
    public void setMinVal(
            final double minVal) {
        this._minVal = minVal;
        this._hasMinVal = true;
    }

    /**
     * Sets the value of field 'stepSize'.
     * 
     * @param stepSize the value of field 'stepSize'.
     */
    public void setStepSize(
            final double stepSize) {
        this._stepSize = stepSize;
        this._hasStepSize = true;
    }

}
