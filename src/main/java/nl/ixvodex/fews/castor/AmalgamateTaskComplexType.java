/*
 * Holds one maximumCombinedBlobLength time span and an ordered, growing list of
 * TimeSeriesSetComplexType entries. The span is replaced whole through its setter and stays null
 * until set. The list starts empty, grows only through addTimeSeriesSet, and is read back as a
 * copied array, by index or as a count.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AmalgamateTaskComplexType.
 * 
 * Bound through AmalgamateTaskComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class AmalgamateTaskComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _maximumCombinedBlobLength.
     */
    private TimeSpanComplexType _maximumCombinedBlobLength;

    /**
     * Field _timeSeriesSetList.
     */
    private java.util.ArrayList _timeSeriesSetList;


      //----------------/
     //- Constructors -/
    //----------------/

    public AmalgamateTaskComplexType() {
        super();
        // Only the list is created here; the span stays null until setMaximumCombinedBlobLength
        // runs.
        this._timeSeriesSetList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addTimeSeriesSet(final TimeSeriesSetComplexType vTimeSeriesSet) throws java.lang.IndexOutOfBoundsException {
        // Appends at the end and keeps duplicates and nulls, so insertion order is index order.
        this._timeSeriesSetList.add(vTimeSeriesSet);
    }

    public TimeSpanComplexType getMaximumCombinedBlobLength() {
        return this._maximumCombinedBlobLength;
    }

    public TimeSeriesSetComplexType[] getTimeSeriesSet() {
        TimeSeriesSetComplexType[] array = new TimeSeriesSetComplexType[0];
        // Builds a new array on each call. With two sets it has length 2, and edits to it do not
        // reach the list.
        return (TimeSeriesSetComplexType[]) this._timeSeriesSetList.toArray(array);
    }

    public TimeSeriesSetComplexType getTimeSeriesSet(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._timeSeriesSetList.size()) {
            // The bounds check runs before get so the message names this method and the valid
            // range; with an empty list the range shows as [0..-1].
            throw new IndexOutOfBoundsException("getTimeSeriesSet: Index value '" + index + "' not in range [0.." + (this._timeSeriesSetList.size() - 1) + "]");
        }
        return (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
    }

    public int getTimeSeriesSetCount() {
        return this._timeSeriesSetList.size();
    }

    /**
     * Replaces the span reference whole; passing null clears it.
     */
    public void setMaximumCombinedBlobLength(final TimeSpanComplexType maximumCombinedBlobLength) {
        this._maximumCombinedBlobLength = maximumCombinedBlobLength;
    }

}
