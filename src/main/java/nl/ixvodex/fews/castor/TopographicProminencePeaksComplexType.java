package nl.ixvodex.fews.castor;

/**
 * Class TopographicProminencePeaksComplexType.
 */
public class TopographicProminencePeaksComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _minimumPeakValueFunction;

    private java.lang.String _minimumProminenceFunction;


      //----------------/
     //- Constructors -/
    //----------------/

    public TopographicProminencePeaksComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TopographicProminencePeaksComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'minimumPeakValueFunction'.
     * 
     * @return the value of field 'MinimumPeakValueFunction'.
     */
    public java.lang.String getMinimumPeakValueFunction(
    ) {
        return this._minimumPeakValueFunction;
    }

    /**
     * Returns the value of field 'minimumProminenceFunction'.
     * 
     * @return the value of field 'MinimumProminenceFunction'.
     */
    public java.lang.String getMinimumProminenceFunction(
    ) {
        return this._minimumProminenceFunction;
    }

    /**
     * Sets the value of field 'minimumPeakValueFunction'.
     * 
     * @param minimumPeakValueFunction the value of field 'minimumPeakValueFunction'.
     */
    public void setMinimumPeakValueFunction(
            final java.lang.String minimumPeakValueFunction) {
        this._minimumPeakValueFunction = minimumPeakValueFunction;
    }

    /**
     * Sets the value of field 'minimumProminenceFunction'.
     * 
     * @param minimumProminenceFunction the value of field 'minimumProminenceFunction'.
     */
    public void setMinimumProminenceFunction(
            final java.lang.String minimumProminenceFunction) {
        this._minimumProminenceFunction = minimumProminenceFunction;
    }

}
