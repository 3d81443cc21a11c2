package nl.ixvodex.fews.castor;

/**
 * Class SliceVerticalFluxComplexType.
 */
public class SliceVerticalFluxComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _outputTimeSeriesSet;

    private nl.ixvodex.fews.castor.SliceVerticalFluxComplexTypeChoice _sliceVerticalFluxComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public SliceVerticalFluxComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SliceVerticalFluxComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'outputTimeSeriesSet'.
     * 
     * @return the value of field 'OutputTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getOutputTimeSeriesSet(
    ) {
        return this._outputTimeSeriesSet;
    }

    /**
     * Returns the value of field 'sliceVerticalFluxComplexTypeChoice'.
     * 
     * @return the value of field 'SliceVerticalFluxComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.SliceVerticalFluxComplexTypeChoice getSliceVerticalFluxComplexTypeChoice(
    ) {
        return this._sliceVerticalFluxComplexTypeChoice;
    }

    /**
     * Sets the value of field 'outputTimeSeriesSet'.
     * 
     * @param outputTimeSeriesSet the value of field 'outputTimeSeriesSet'.
     */
    public void setOutputTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType outputTimeSeriesSet) {
        this._outputTimeSeriesSet = outputTimeSeriesSet;
    }

    /**
     * Sets the value of field 'sliceVerticalFluxComplexTypeChoice'.
     * 
     * @param sliceVerticalFluxComplexTypeChoice the value of field 'sliceVerticalFluxComplexTypeChoice'.
     */
    public void setSliceVerticalFluxComplexTypeChoice(
            final nl.ixvodex.fews.castor.SliceVerticalFluxComplexTypeChoice sliceVerticalFluxComplexTypeChoice) {
        this._sliceVerticalFluxComplexTypeChoice = sliceVerticalFluxComplexTypeChoice;
    }

}
