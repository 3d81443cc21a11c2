/*
 * Holds the content of a display descriptor as one
 * ThresholdOverviewDisplayDescriptorComplexTypeChoice object, so which branch of the choice is
 * filled is recorded in that object rather than here.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ThresholdOverviewDisplayDescriptorComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class ThresholdOverviewDisplayDescriptorComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _thresholdOverviewDisplayDescriptorComplexTypeChoice.
     */
    private nl.ixvodex.fews.castor.ThresholdOverviewDisplayDescriptorComplexTypeChoice _thresholdOverviewDisplayDescriptorComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdOverviewDisplayDescriptorComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.ThresholdOverviewDisplayDescriptorComplexTypeChoice getThresholdOverviewDisplayDescriptorComplexTypeChoice() {
        // Returns the stored reference, which is null until the setter has been called.
        return this._thresholdOverviewDisplayDescriptorComplexTypeChoice;
    }

    public void setThresholdOverviewDisplayDescriptorComplexTypeChoice(final nl.ixvodex.fews.castor.ThresholdOverviewDisplayDescriptorComplexTypeChoice thresholdOverviewDisplayDescriptorComplexTypeChoice) {
        // Stores the reference as given, with no null check; passing null clears the choice.
        this._thresholdOverviewDisplayDescriptorComplexTypeChoice = thresholdOverviewDisplayDescriptorComplexTypeChoice;
    }

}
