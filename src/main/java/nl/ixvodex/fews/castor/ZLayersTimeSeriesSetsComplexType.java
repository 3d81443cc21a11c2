/*
 * Holds an ordered list of time series set entries and one z parameter string, and binds them to
 * XML through Castor. The constructor creates the list, and every add, get, set, remove and clear
 * method works on it directly, so each object owns one mutable list. marshal writes the object
 * out, the static unmarshal method builds one from a reader, and validate or isValid check it
 * against the descriptor's rules: at least one time series set, and a z parameter of 1 to 64
 * characters.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ZLayersTimeSeriesSetsComplexType.
 */
@SuppressWarnings("serial")
public class ZLayersTimeSeriesSetsComplexType implements java.io.Serializable {


    /**
     * Raw list of TimeSeriesSetComplexType entries in document order; each read casts the entry
     * back to that type.
     */
    private java.util.ArrayList _timeSeriesSetList;

    private String _zParameter;


    public ZLayersTimeSeriesSetsComplexType() {
        super();
        // Created here so the list is never null when the add and read methods run.
        this._timeSeriesSetList = new java.util.ArrayList();
    }


    public void addTimeSeriesSet(nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet)
            throws java.lang.IndexOutOfBoundsException {
        this._timeSeriesSetList.add(vTimeSeriesSet);
    }


    public void addTimeSeriesSet(int index, nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet)
            throws java.lang.IndexOutOfBoundsException {
        // Inserting shifts later entries one place to the right; the list itself throws for an
        // index below 0 or above its size.
        this._timeSeriesSetList.add(index, vTimeSeriesSet);
    }


    public void clearTimeSeriesSet() {
        this._timeSeriesSetList.clear();
    }


    public java.util.Enumeration enumerateTimeSeriesSet() {
        // Wraps the live list iterator, so changing the list while enumerating can make the
        // iterator fail.
        return new org.exolab.castor.util.IteratorEnumeration(this._timeSeriesSetList.iterator());
    }


    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesSet(int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._timeSeriesSetList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
    }


    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getTimeSeriesSet() {
        int size = this._timeSeriesSetList.size();
        // Builds a new array on each call that holds the same element references; an empty list
        // gives a zero-length array.
        nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] mArray = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) this._timeSeriesSetList.get(index);
        }
        return mArray;
    }


    public int getTimeSeriesSetCount() {
        return this._timeSeriesSetList.size();
    }


    public String getZParameter() {
        return this._zParameter;
    }


    public boolean isValid() {
        try {
            // Only a ValidationException becomes false; any other exception still propagates to
            // the caller.
            this.validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }


    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }


    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }


    public boolean removeTimeSeriesSet(nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet) {
        // Removes only the first entry equal to the argument and reports whether one was found.
        boolean removed = _timeSeriesSetList.remove(vTimeSeriesSet);
        return removed;
    }


    public void setTimeSeriesSet(int index, nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._timeSeriesSetList.size())) {
            throw new IndexOutOfBoundsException();
        }
        this._timeSeriesSetList.set(index, vTimeSeriesSet);
    }


    public void setTimeSeriesSet(nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] vTimeSeriesSetArray) {
        // -- copy array
        _timeSeriesSetList.clear();

        // The list was cleared first, so a null array leaves it empty before the length access
        // throws.
        for (int i = 0; i < vTimeSeriesSetArray.length; i++) {
            this._timeSeriesSetList.add(vTimeSeriesSetArray[i]);
        }
    }


    public void setZParameter(String zParameter) {
        this._zParameter = zParameter;
    }


    public static nl.ixvodex.fews.castor.ZLayersTimeSeriesSetsComplexType unmarshalZLayersTimeSeriesSetsComplexType(
            java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.ZLayersTimeSeriesSetsComplexType) org.exolab.castor.xml.Unmarshaller
                .unmarshal(nl.ixvodex.fews.castor.ZLayersTimeSeriesSetsComplexType.class, reader);
    }


    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
