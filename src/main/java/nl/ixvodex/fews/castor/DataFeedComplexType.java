package nl.ixvodex.fews.castor;

/**
 * Class DataFeedComplexType.
 */
public class DataFeedComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _timeSeriesSet;

    private java.lang.String _id;


      //----------------/
     //- Constructors -/
    //----------------/

    public DataFeedComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DataFeedComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'timeSeriesSet'.
     * 
     * @return the value of field 'TimeSeriesSet'.
     */
    public java.lang.String getTimeSeriesSet(
    ) {
        return this._timeSeriesSet;
    }

}
