package nl.ixvodex.fews.castor;

/**
 * Class SliceVerticalVelocityComplexTypeChoice.
 */
public class SliceVerticalVelocityComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _netVertVelocityFieldTimeSeriesSet;

    private nl.ixvodex.fews.castor.SliceVerticalVelocityComplexTypeChoiceSequence _sliceVerticalVelocityComplexTypeChoiceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public SliceVerticalVelocityComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.SliceVerticalVelocityComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'netVertVelocityFieldTimeSeriesSet'.
     * 
     * @return the value of field 'NetVertVelocityFieldTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getNetVertVelocityFieldTimeSeriesSet(
    ) {
        return this._netVertVelocityFieldTimeSeriesSet;
    }

    /**
     * Returns the value of field 'sliceVerticalVelocityComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'SliceVerticalVelocityComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.SliceVerticalVelocityComplexTypeChoiceSequence getSliceVerticalVelocityComplexTypeChoiceSequence(
    ) {
        return this._sliceVerticalVelocityComplexTypeChoiceSequence;
    }

    /**
     * Sets the value of field 'netVertVelocityFieldTimeSeriesSet'.
     * 
     * @param netVertVelocityFieldTimeSeriesSet the value of field 'netVertVelocityFieldTimeSeriesSet'.
     */
    public void setNetVertVelocityFieldTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType netVertVelocityFieldTimeSeriesSet) {
        this._netVertVelocityFieldTimeSeriesSet = netVertVelocityFieldTimeSeriesSet;
    }

    /**
     * Sets the value of field 'sliceVerticalVelocityComplexTypeChoiceSequence'.
     * 
     * @param sliceVerticalVelocityComplexTypeChoiceSequence the value of field 'sliceVerticalVelocityComplexTypeChoiceSequence'.
     */
    public void setSliceVerticalVelocityComplexTypeChoiceSequence(
            final nl.ixvodex.fews.castor.SliceVerticalVelocityComplexTypeChoiceSequence sliceVerticalVelocityComplexTypeChoiceSequence) {
        this._sliceVerticalVelocityComplexTypeChoiceSequence = sliceVerticalVelocityComplexTypeChoiceSequence;
    }

}
