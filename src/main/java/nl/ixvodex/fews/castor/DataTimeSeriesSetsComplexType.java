/*
 * Collects time series sets in an ordered list. Callers append with addTimeSeriesSet, then read
 * the list back either as an Enumeration or as a typed array.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DataTimeSeriesSetsComplexType.
 * 
 * Bound through DataTimeSeriesSetsComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class DataTimeSeriesSetsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _timeSeriesSetList.
     */
    private java.util.ArrayList _timeSeriesSetList;


      //----------------/
     //- Constructors -/
    //----------------/

    public DataTimeSeriesSetsComplexType() {
        super();
        // Created here so that the add, enumerate and get methods never meet a null list.
        this._timeSeriesSetList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addTimeSeriesSet(final TimeSeriesSetComplexType vTimeSeriesSet) throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, so insertion order is kept; duplicates and null entries are stored
        // as given.
        this._timeSeriesSetList.add(vTimeSeriesSet);
    }

    public java.util.Enumeration enumerateTimeSeriesSet() {
        // The Enumeration reads the live list, so adding sets while enumerating can throw
        // ConcurrentModificationException.
        return java.util.Collections.enumeration(this._timeSeriesSetList);
    }

    public TimeSeriesSetComplexType[] getTimeSeriesSet() {
        // The zero-length array only fixes the element type; toArray then allocates a new array of
        // the right size, and an empty list yields an empty array, not null.
        TimeSeriesSetComplexType[] array = new TimeSeriesSetComplexType[0];
        return (TimeSeriesSetComplexType[]) this._timeSeriesSetList.toArray(array);
    }

}
