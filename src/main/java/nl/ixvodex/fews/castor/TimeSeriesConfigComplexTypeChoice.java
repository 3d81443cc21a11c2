/*
 * Holds two untyped selections and a list of time series sets. The list is created empty in the
 * constructor and read back as a fresh array, so callers of these getters never get the list
 * itself.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesConfigComplexTypeChoice.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class TimeSeriesConfigComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _selectedSegmentTimeSeries.
     */
    private java.lang.Object _selectedSegmentTimeSeries;

    /**
     * Field _selectedTimeSeries.
     */
    private java.lang.Object _selectedTimeSeries;

    /**
     * Field _timeSeriesSetList.
     */
    private java.util.ArrayList _timeSeriesSetList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesConfigComplexTypeChoice() {
        super();
        // Created here so getTimeSeriesSet never dereferences null; with no elements it returns a
        // zero-length array.
        this._timeSeriesSetList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Object getSelectedSegmentTimeSeries() {
        return this._selectedSegmentTimeSeries;
    }

    public java.lang.Object getSelectedTimeSeries() {
        return this._selectedTimeSeries;
    }

    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getTimeSeriesSet() {
        nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[0];
        // Passing a zero-length array makes toArray allocate a new one of exact size. For example,
        // three sets give a length-3 array that later list changes do not affect.
        return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType[]) this._timeSeriesSetList.toArray(array);
    }

}
