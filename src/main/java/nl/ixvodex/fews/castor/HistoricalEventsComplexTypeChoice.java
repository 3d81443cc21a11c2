package nl.ixvodex.fews.castor;

/**
 * Class HistoricalEventsComplexTypeChoice.
 */
public class HistoricalEventsComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.HistoricalEventsComplexTypeChoiceItem _historicalEventsComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public HistoricalEventsComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.HistoricalEventsComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'historicalEventsComplexTypeChoiceItem'.
     * 
     * @return the value of field 'HistoricalEventsComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.HistoricalEventsComplexTypeChoiceItem getHistoricalEventsComplexTypeChoiceItem(
    ) {
        return this._historicalEventsComplexTypeChoiceItem;
    }

}
