package nl.ixvodex.fews.castor;

/**
 * Class FilterTimeSeriesSetsComplexType.
 */
public class FilterTimeSeriesSetsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _timeSeriesSetList;

    private java.lang.String _id;


      //----------------/
     //- Constructors -/
    //----------------/

    public FilterTimeSeriesSetsComplexType() {
        super();
        this._timeSeriesSetList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.FilterTimeSeriesSetsComplexType()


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
     * Method getTimeSeriesSet.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getTimeSeriesSet(
    ) {
        nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[0];
        return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType[]) this._timeSeriesSetList.toArray(array);
    }

}
