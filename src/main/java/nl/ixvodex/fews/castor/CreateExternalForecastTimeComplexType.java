package nl.ixvodex.fews.castor;

/**
 * Class CreateExternalForecastTimeComplexType.
 */
public class CreateExternalForecastTimeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _externalForecastTimeId;

    private java.util.ArrayList _dataFeedList;

    private java.lang.String _eventCodeOnNoChange;

    private java.lang.String _eventCodeOnChange;


      //----------------/
     //- Constructors -/
    //----------------/

    public CreateExternalForecastTimeComplexType() {
        super();
        this._dataFeedList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.CreateExternalForecastTimeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getDataFeed.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.DataFeedComplexType[] getDataFeed(
    ) {
        nl.ixvodex.fews.castor.DataFeedComplexType[] array = new nl.ixvodex.fews.castor.DataFeedComplexType[0];
        return (nl.ixvodex.fews.castor.DataFeedComplexType[]) this._dataFeedList.toArray(array);
    }

    /**
     * Returns the value of field 'eventCodeOnChange'.
     * 
     * @return the value of field 'EventCodeOnChange'.
     */
    public java.lang.String getEventCodeOnChange(
    ) {
        return this._eventCodeOnChange;
    }

    /**
     * Returns the value of field 'eventCodeOnNoChange'.
     * 
     * @return the value of field 'EventCodeOnNoChange'.
     */
    public java.lang.String getEventCodeOnNoChange(
    ) {
        return this._eventCodeOnNoChange;
    }

    /**
     * Returns the value of field 'externalForecastTimeId'.
     * 
     * @return the value of field 'ExternalForecastTimeId'.
     */
    public java.lang.String getExternalForecastTimeId(
    ) {
        return this._externalForecastTimeId;
    }

}
