package nl.ixvodex.fews.castor;

/**
 * Class ThresholdOverviewAttributeComplexType.
 */
public class ThresholdOverviewAttributeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ThresholdOverviewAttributeComplexTypeSequence _thresholdOverviewAttributeComplexTypeSequence;

    private nl.ixvodex.fews.castor.ThresholdOverviewAttributeComplexTypeSequence2 _thresholdOverviewAttributeComplexTypeSequence2;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdOverviewAttributeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ThresholdOverviewAttributeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'thresholdOverviewAttributeComplexTypeSequence'.
     * 
     * @return the value of field 'ThresholdOverviewAttributeComplexTypeSequence'.
     */
    public nl.ixvodex.fews.castor.ThresholdOverviewAttributeComplexTypeSequence getThresholdOverviewAttributeComplexTypeSequence(
    ) {
        return this._thresholdOverviewAttributeComplexTypeSequence;
    }

    /**
     * Returns the value of field 'thresholdOverviewAttributeComplexTypeSequence2'.
     * 
     * @return the value of field 'ThresholdOverviewAttributeComplexTypeSequence2'.
     */
    public nl.ixvodex.fews.castor.ThresholdOverviewAttributeComplexTypeSequence2 getThresholdOverviewAttributeComplexTypeSequence2(
    ) {
        return this._thresholdOverviewAttributeComplexTypeSequence2;
    }

    /**
     * Sets the value of field 'thresholdOverviewAttributeComplexTypeSequence'.
     * 
     * @param thresholdOverviewAttributeComplexTypeSequence the value of field 'thresholdOverviewAttributeComplexTypeSequence'.
     */
    public void setThresholdOverviewAttributeComplexTypeSequence(
            final nl.ixvodex.fews.castor.ThresholdOverviewAttributeComplexTypeSequence thresholdOverviewAttributeComplexTypeSequence) {
        this._thresholdOverviewAttributeComplexTypeSequence = thresholdOverviewAttributeComplexTypeSequence;
    }

    /**
     * Sets the value of field 'thresholdOverviewAttributeComplexTypeSequence2'.
     * 
     * @param thresholdOverviewAttributeComplexTypeSequence2 the value of field 'thresholdOverviewAttributeComplexTypeSequence2'.
     */
    public void setThresholdOverviewAttributeComplexTypeSequence2(
            final nl.ixvodex.fews.castor.ThresholdOverviewAttributeComplexTypeSequence2 thresholdOverviewAttributeComplexTypeSequence2) {
        this._thresholdOverviewAttributeComplexTypeSequence2 = thresholdOverviewAttributeComplexTypeSequence2;
    }

}
