package nl.ixvodex.fews.castor;

/**
 * Class SliceVerticalFluxComplexTypeChoiceSequence.
 */
public class SliceVerticalFluxComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _lowerFaceFluxFieldTimeSeriesSet;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _upperFaceFluxFieldTimeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public SliceVerticalFluxComplexTypeChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.SliceVerticalFluxComplexTypeChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'lowerFaceFluxFieldTimeSeriesSet'.
     * 
     * @return the value of field 'LowerFaceFluxFieldTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getLowerFaceFluxFieldTimeSeriesSet(
    ) {
        return this._lowerFaceFluxFieldTimeSeriesSet;
    }

    /**
     * Returns the value of field 'upperFaceFluxFieldTimeSeriesSet'.
     * 
     * @return the value of field 'UpperFaceFluxFieldTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getUpperFaceFluxFieldTimeSeriesSet(
    ) {
        return this._upperFaceFluxFieldTimeSeriesSet;
    }

    /**
     * Sets the value of field 'lowerFaceFluxFieldTimeSeriesSet'.
     * 
     * @param lowerFaceFluxFieldTimeSeriesSet the value of field 'lowerFaceFluxFieldTimeSeriesSet'.
     */
    public void setLowerFaceFluxFieldTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType lowerFaceFluxFieldTimeSeriesSet) {
        this._lowerFaceFluxFieldTimeSeriesSet = lowerFaceFluxFieldTimeSeriesSet;
    }

    /**
     * Sets the value of field 'upperFaceFluxFieldTimeSeriesSet'.
     * 
     * @param upperFaceFluxFieldTimeSeriesSet the value of field 'upperFaceFluxFieldTimeSeriesSet'.
     */
    public void setUpperFaceFluxFieldTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType upperFaceFluxFieldTimeSeriesSet) {
        this._upperFaceFluxFieldTimeSeriesSet = upperFaceFluxFieldTimeSeriesSet;
    }

}
