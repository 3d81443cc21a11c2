package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialPercentileComplexType.
 */
public class InterpolationSpatialPercentileComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _minimumInputValue;

    /**
     * keeps track of state for field: _minimumInputValue
     */
    private boolean _hasMinimumInputValue;

    private int _maximumInputValue;

    /**
     * keeps track of state for field: _maximumInputValue
     */
    private boolean _hasMaximumInputValue;

    private int _percentile;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialPercentileComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.InterpolationSpatialPercentileComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'maximumInputValue'.
     * 
     * @return the value of field 'MaximumInputValue'.
     */
    public int getMaximumInputValue(
    ) {
        return this._maximumInputValue;
    }

    /**
     * Returns the value of field 'minimumInputValue'.
     * 
     * @return the value of field 'MinimumInputValue'.
     */
    public int getMinimumInputValue(
    ) {
        return this._minimumInputValue;
    }

    /**
     * Returns the value of field 'percentile'.
     * 
     * @return the value of field 'Percentile'.
     */
    public int getPercentile(
    ) {
        return this._percentile;
    }

    /**
     * Method hasMaximumInputValue.
     * 
     * @return true if at least one MaximumInputValue has been added
     */
    public boolean hasMaximumInputValue(
    ) {
        return this._hasMaximumInputValue;
    }

    /**
     * Method hasMinimumInputValue.
     * 
     * @return true if at least one MinimumInputValue has been added
     */
    public boolean hasMinimumInputValue(
    ) {
        return this._hasMinimumInputValue;
    }

}
