/*
 * Holds a typical profile modifier: an archive time series set, an original system time and an
 * ordered list of TimeValueComplexType entries. The list is created empty with the object and is
 * reached only through the add, get, set and count methods.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type TypicalProfileTimeSeriesModifierComplexType: a typical profile time series modifier.
 */
public class TypicalProfileTimeSeriesModifierComplexType implements java.io.Serializable {

    private nl.ixvodex.fews.castor.pi.ArchiveTimeSeriesSetComplexType _timeSeriesSet;

    private nl.ixvodex.fews.castor.pi.DateTimeComplexType _orginalSystemTime;

    private java.util.ArrayList<nl.ixvodex.fews.castor.pi.TimeValueComplexType> _timeValueList = new java.util.ArrayList<nl.ixvodex.fews.castor.pi.TimeValueComplexType>();

    public TypicalProfileTimeSeriesModifierComplexType() {
        super();
    }

    public nl.ixvodex.fews.castor.pi.ArchiveTimeSeriesSetComplexType getTimeSeriesSet() {
        return this._timeSeriesSet;
    }

    public void setTimeSeriesSet(final nl.ixvodex.fews.castor.pi.ArchiveTimeSeriesSetComplexType timeSeriesSet) {
        this._timeSeriesSet = timeSeriesSet;
    }

    public nl.ixvodex.fews.castor.pi.DateTimeComplexType getOrginalSystemTime() {
        return this._orginalSystemTime;
    }

    public void setOrginalSystemTime(final nl.ixvodex.fews.castor.pi.DateTimeComplexType orginalSystemTime) {
        this._orginalSystemTime = orginalSystemTime;
    }

    public void addTimeValue(final nl.ixvodex.fews.castor.pi.TimeValueComplexType vTimeValue) {
        this._timeValueList.add(vTimeValue);
    }

    /**
     * Index must lie in 0 to getTimeValueCount() inclusive, else ArrayList throws
     * IndexOutOfBoundsException; later entries shift up by one.
     */
    public void addTimeValue(final int index, final nl.ixvodex.fews.castor.pi.TimeValueComplexType vTimeValue) {
        this._timeValueList.add(index, vTimeValue);
    }

    /**
     * Index must lie in 0 to getTimeValueCount() minus one, else ArrayList throws
     * IndexOutOfBoundsException.
     */
    public nl.ixvodex.fews.castor.pi.TimeValueComplexType getTimeValue(final int index) {
        return this._timeValueList.get(index);
    }

    public nl.ixvodex.fews.castor.pi.TimeValueComplexType[] getTimeValue() {
        // Returns a new array sized to the list, so changing the array leaves the list as it was;
        // an empty list gives a zero-length array.
        return this._timeValueList.toArray(new nl.ixvodex.fews.castor.pi.TimeValueComplexType[this._timeValueList.size()]);
    }

    public void setTimeValue(final nl.ixvodex.fews.castor.pi.TimeValueComplexType[] vTimeValueArray) {
        // Clears first, then copies each entry in array order. A null array throws
        // NullPointerException after the clear, leaving the list empty.
        this._timeValueList.clear();
        for (int i = 0; i < vTimeValueArray.length; i++) this._timeValueList.add(vTimeValueArray[i]);
    }

    public int getTimeValueCount() {
        return this._timeValueList.size();
    }

}
