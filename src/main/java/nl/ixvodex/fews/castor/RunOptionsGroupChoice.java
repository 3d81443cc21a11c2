package nl.ixvodex.fews.castor;

/**
 * Class RunOptionsGroupChoice.
 */
public class RunOptionsGroupChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RelativePeriodSequence _relativePeriodSequence;

    private nl.ixvodex.fews.castor.StateSelectionForecastLengthSequenceGroup _stateSelectionForecastLengthSequenceGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public RunOptionsGroupChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.RunOptionsGroupChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'relativePeriodSequence'.
     * 
     * @return the value of field 'RelativePeriodSequence'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodSequence getRelativePeriodSequence(
    ) {
        return this._relativePeriodSequence;
    }

    /**
     * Returns the value of field 'stateSelectionForecastLengthSequenceGroup'.
     * 
     * @return the value of field 'StateSelectionForecastLengthSequenceGroup'.
     */
    public nl.ixvodex.fews.castor.StateSelectionForecastLengthSequenceGroup getStateSelectionForecastLengthSequenceGroup(
    ) {
        return this._stateSelectionForecastLengthSequenceGroup;
    }

    /**
     * Sets the value of field 'relativePeriodSequence'.
     * 
     * @param relativePeriodSequence the value of field 'relativePeriodSequence'.
     */
    public void setRelativePeriodSequence(
            final nl.ixvodex.fews.castor.RelativePeriodSequence relativePeriodSequence) {
        this._relativePeriodSequence = relativePeriodSequence;
    }

    /**
     * Sets the value of field 'stateSelectionForecastLengthSequenceGroup'.
     * 
     * @param stateSelectionForecastLengthSequenceGroup the value of field 'stateSelectionForecastLengthSequenceGroup'.
     */
    public void setStateSelectionForecastLengthSequenceGroup(
            final nl.ixvodex.fews.castor.StateSelectionForecastLengthSequenceGroup stateSelectionForecastLengthSequenceGroup) {
        this._stateSelectionForecastLengthSequenceGroup = stateSelectionForecastLengthSequenceGroup;
    }

}
