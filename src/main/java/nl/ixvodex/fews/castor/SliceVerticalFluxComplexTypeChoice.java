package nl.ixvodex.fews.castor;

/**
 * Class SliceVerticalFluxComplexTypeChoice.
 */
public class SliceVerticalFluxComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _netVertFluxFieldTimeSeriesSet;

    private nl.ixvodex.fews.castor.SliceVerticalFluxComplexTypeChoiceSequence _sliceVerticalFluxComplexTypeChoiceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public SliceVerticalFluxComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.SliceVerticalFluxComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'netVertFluxFieldTimeSeriesSet'.
     * 
     * @return the value of field 'NetVertFluxFieldTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getNetVertFluxFieldTimeSeriesSet(
    ) {
        return this._netVertFluxFieldTimeSeriesSet;
    }

    /**
     * Returns the value of field 'sliceVerticalFluxComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'SliceVerticalFluxComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.SliceVerticalFluxComplexTypeChoiceSequence getSliceVerticalFluxComplexTypeChoiceSequence(
    ) {
        return this._sliceVerticalFluxComplexTypeChoiceSequence;
    }

    /**
     * Sets the value of field 'netVertFluxFieldTimeSeriesSet'.
     * 
     * @param netVertFluxFieldTimeSeriesSet the value of field 'netVertFluxFieldTimeSeriesSet'.
     */
    public void setNetVertFluxFieldTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType netVertFluxFieldTimeSeriesSet) {
        this._netVertFluxFieldTimeSeriesSet = netVertFluxFieldTimeSeriesSet;
    }

    /**
     * Sets the value of field 'sliceVerticalFluxComplexTypeChoiceSequence'.
     * 
     * @param sliceVerticalFluxComplexTypeChoiceSequence the value of field 'sliceVerticalFluxComplexTypeChoiceSequence'.
     */
    public void setSliceVerticalFluxComplexTypeChoiceSequence(
            final nl.ixvodex.fews.castor.SliceVerticalFluxComplexTypeChoiceSequence sliceVerticalFluxComplexTypeChoiceSequence) {
        this._sliceVerticalFluxComplexTypeChoiceSequence = sliceVerticalFluxComplexTypeChoiceSequence;
    }

}
