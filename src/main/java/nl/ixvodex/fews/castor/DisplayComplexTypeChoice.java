package nl.ixvodex.fews.castor;

/**
 * Class DisplayComplexTypeChoice.
 */
public class DisplayComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _relativeViewPeriod;

    private nl.ixvodex.fews.castor.SeasonGroup _seasonGroup;

    private nl.ixvodex.fews.castor.DisplayComplexTypeChoiceItem _displayComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public DisplayComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.DisplayComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'displayComplexTypeChoiceItem'.
     * 
     * @return the value of field 'DisplayComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.DisplayComplexTypeChoiceItem getDisplayComplexTypeChoiceItem(
    ) {
        return this._displayComplexTypeChoiceItem;
    }

    /**
     * Returns the value of field 'relativeViewPeriod'.
     * 
     * @return the value of field 'RelativeViewPeriod'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getRelativeViewPeriod(
    ) {
        return this._relativeViewPeriod;
    }

    /**
     * Returns the value of field 'seasonGroup'.
     * 
     * @return the value of field 'SeasonGroup'.
     */
    public nl.ixvodex.fews.castor.SeasonGroup getSeasonGroup(
    ) {
        return this._seasonGroup;
    }

}
