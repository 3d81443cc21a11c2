package nl.ixvodex.fews.castor;

/**
 * One item of the historical events choice: either a historical event
 * or a historical event set.
 */
public class HistoricalEventsComplexTypeChoiceItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.HistoricalEventComplexType _historicalEvent;

    /**
     * Nothing here enforces that only one of the two fields is set. Setting one never clears the
     * other.
     */
    private nl.ixvodex.fews.castor.HistoricalEventSetComplexType _historicalEventSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public HistoricalEventsComplexTypeChoiceItem() 
     {
        // Both fields start as null.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'historicalEvent'.
     * 
     * @return the value of field 'HistoricalEvent'.
     */
    public nl.ixvodex.fews.castor.HistoricalEventComplexType getHistoricalEvent()
    {
        return this._historicalEvent;
    }

    /**
     * Returns the value of field 'historicalEventSet'.
     * 
     * @return the value of field 'HistoricalEventSet'.
     */
    public nl.ixvodex.fews.castor.HistoricalEventSetComplexType getHistoricalEventSet()
    {
        return this._historicalEventSet;
    }

    /**
     * Sets the value of field 'historicalEvent'.
     * 
     * @param historicalEvent the value of field 'historicalEvent'.
     */
    public void setHistoricalEvent(nl.ixvodex.fews.castor.HistoricalEventComplexType historicalEvent)
    {
        // Leaves _historicalEventSet as it was.
        this._historicalEvent = historicalEvent;
    }

    /**
     * Sets the value of field 'historicalEventSet'.
     * 
     * @param historicalEventSet the value of field
     * 'historicalEventSet'.
     */
    public void setHistoricalEventSet(nl.ixvodex.fews.castor.HistoricalEventSetComplexType historicalEventSet)
    {
        this._historicalEventSet = historicalEventSet;
    }

}
