package nl.ixvodex.fews.castor;

/**
 * Class SliceVerticalVelocityComplexType.
 */
public class SliceVerticalVelocityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _outputTimeSeriesSet;

    private nl.ixvodex.fews.castor.SliceVerticalVelocityComplexTypeChoice _sliceVerticalVelocityComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public SliceVerticalVelocityComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SliceVerticalVelocityComplexType()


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
     * Returns the value of field 'sliceVerticalVelocityComplexTypeChoice'.
     * 
     * @return the value of field 'SliceVerticalVelocityComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.SliceVerticalVelocityComplexTypeChoice getSliceVerticalVelocityComplexTypeChoice(
    ) {
        return this._sliceVerticalVelocityComplexTypeChoice;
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
     * Sets the value of field 'sliceVerticalVelocityComplexTypeChoice'.
     * 
     * @param sliceVerticalVelocityComplexTypeChoice the value of field 'sliceVerticalVelocityComplexTypeChoice'.
     */
    public void setSliceVerticalVelocityComplexTypeChoice(
            final nl.ixvodex.fews.castor.SliceVerticalVelocityComplexTypeChoice sliceVerticalVelocityComplexTypeChoice) {
        this._sliceVerticalVelocityComplexTypeChoice = sliceVerticalVelocityComplexTypeChoice;
    }

}
