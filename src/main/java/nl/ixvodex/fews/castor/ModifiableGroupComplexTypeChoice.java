package nl.ixvodex.fews.castor;

/**
 * Class ModifiableGroupComplexTypeChoice.
 */
public class ModifiableGroupComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ModifiableGroupComplexTypeChoiceChoice _modifiableGroupComplexTypeChoiceChoice;

    private nl.ixvodex.fews.castor.TimeSeriesFilterComplexType _timeSeries;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModifiableGroupComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ModifiableGroupComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'modifiableGroupComplexTypeChoiceChoice'.
     * 
     * @return the value of field 'ModifiableGroupComplexTypeChoiceChoice'.
     */
    public nl.ixvodex.fews.castor.ModifiableGroupComplexTypeChoiceChoice getModifiableGroupComplexTypeChoiceChoice(
    ) {
        return this._modifiableGroupComplexTypeChoiceChoice;
    }

    /**
     * Returns the value of field 'timeSeries'.
     * 
     * @return the value of field 'TimeSeries'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType getTimeSeries(
    ) {
        return this._timeSeries;
    }

    /**
     * Sets the value of field 'modifiableGroupComplexTypeChoiceChoice'.
     * 
     * @param modifiableGroupComplexTypeChoiceChoice the value of field 'modifiableGroupComplexTypeChoiceChoice'.
     */
    public void setModifiableGroupComplexTypeChoiceChoice(
            final nl.ixvodex.fews.castor.ModifiableGroupComplexTypeChoiceChoice modifiableGroupComplexTypeChoiceChoice) {
        this._modifiableGroupComplexTypeChoiceChoice = modifiableGroupComplexTypeChoiceChoice;
    }

    /**
     * Sets the value of field 'timeSeries'.
     * 
     * @param timeSeries the value of field 'timeSeries'.
     */
    public void setTimeSeries(
            final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType timeSeries) {
        this._timeSeries = timeSeries;
    }

}
