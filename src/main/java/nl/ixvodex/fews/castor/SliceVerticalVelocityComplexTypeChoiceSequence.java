package nl.ixvodex.fews.castor;

/**
 * Class SliceVerticalVelocityComplexTypeChoiceSequence.
 */
public class SliceVerticalVelocityComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _lowerFaceVelocityFieldTimeSeriesSet;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _upperFaceVelocityFieldTimeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public SliceVerticalVelocityComplexTypeChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.SliceVerticalVelocityComplexTypeChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'lowerFaceVelocityFieldTimeSeriesSet'.
     * 
     * @return the value of field 'LowerFaceVelocityFieldTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getLowerFaceVelocityFieldTimeSeriesSet(
    ) {
        return this._lowerFaceVelocityFieldTimeSeriesSet;
    }

    /**
     * Returns the value of field 'upperFaceVelocityFieldTimeSeriesSet'.
     * 
     * @return the value of field 'UpperFaceVelocityFieldTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getUpperFaceVelocityFieldTimeSeriesSet(
    ) {
        return this._upperFaceVelocityFieldTimeSeriesSet;
    }

    /**
     * Sets the value of field 'lowerFaceVelocityFieldTimeSeriesSet'.
     * 
     * @param lowerFaceVelocityFieldTimeSeriesSet the value of field 'lowerFaceVelocityFieldTimeSeriesSet'.
     */
    public void setLowerFaceVelocityFieldTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType lowerFaceVelocityFieldTimeSeriesSet) {
        this._lowerFaceVelocityFieldTimeSeriesSet = lowerFaceVelocityFieldTimeSeriesSet;
    }

    /**
     * Sets the value of field 'upperFaceVelocityFieldTimeSeriesSet'.
     * 
     * @param upperFaceVelocityFieldTimeSeriesSet the value of field 'upperFaceVelocityFieldTimeSeriesSet'.
     */
    public void setUpperFaceVelocityFieldTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType upperFaceVelocityFieldTimeSeriesSet) {
        this._upperFaceVelocityFieldTimeSeriesSet = upperFaceVelocityFieldTimeSeriesSet;
    }

}
