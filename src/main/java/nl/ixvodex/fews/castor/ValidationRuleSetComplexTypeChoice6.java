package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class ValidationRuleSetComplexTypeChoice6 implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/
    
    private java.util.ArrayList _timeSeriesList;
    
    /**
     * Raw list, read back with a cast to TimeSeriesSetComplexType. In this class, only the typed
     * add and set methods write to it.
     */
    private java.util.ArrayList _timeSeriesSetList;
    
    
    //----------------/
    //- Constructors -/
    //----------------/
    
    public ValidationRuleSetComplexTypeChoice6() {
        super();
        // Both lists are created here, so no accessor ever meets a null list.
        _timeSeriesList = new ArrayList();
        _timeSeriesSetList = new ArrayList();
    }
    
    
    //-----------/
    //- Methods -/
    //-----------/
    
    public void addTimeSeries(nl.ixvodex.fews.castor.TimeSeriesFilterComplexType vTimeSeries)
            throws java.lang.IndexOutOfBoundsException {
        _timeSeriesList.add(vTimeSeries);
    }
    
    public void addTimeSeries(int index, nl.ixvodex.fews.castor.TimeSeriesFilterComplexType vTimeSeries)
            throws java.lang.IndexOutOfBoundsException {
        // Elements at and after index move up by one. An index of 0 to size is accepted by
        // ArrayList, and any other index throws IndexOutOfBoundsException.
        _timeSeriesList.add(index, vTimeSeries);
    }
    
    public void addTimeSeriesSet(nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet)
            throws java.lang.IndexOutOfBoundsException {
        _timeSeriesSetList.add(vTimeSeriesSet);
    }
    
    public void addTimeSeriesSet(int index, nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet)
            throws java.lang.IndexOutOfBoundsException {
        _timeSeriesSetList.add(index, vTimeSeriesSet);
    }
    
    public void clearTimeSeries() {
        _timeSeriesList.clear();
    }
    
    public void clearTimeSeriesSet() {
        _timeSeriesSetList.clear();
    }
    
    public java.util.Enumeration enumerateTimeSeries() {
        // Wraps the live iterator, so the enumeration reflects the list itself. A structural
        // change during enumeration throws ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_timeSeriesList.iterator());
    }
    
    public java.util.Enumeration enumerateTimeSeriesSet() {
        return new org.exolab.castor.util.IteratorEnumeration(_timeSeriesSetList.iterator());
    }
    
    public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType getTimeSeries(int index)
            throws java.lang.IndexOutOfBoundsException {
        // Any index outside 0 to size minus one throws IndexOutOfBoundsException, either from this
        // check or from ArrayList.get. For example, with 3 items, indices 3 and -1 both fail.
        if (index < 0 || index > _timeSeriesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (TimeSeriesFilterComplexType) _timeSeriesList.get(index);
    }
    
    public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[] getTimeSeries() {
        int size = _timeSeriesList.size();
        // A new array of the current size receives the same element references. Editing the array
        // leaves the list alone, and an empty list yields a zero-length array.
        TimeSeriesFilterComplexType[] mArray = new TimeSeriesFilterComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TimeSeriesFilterComplexType) _timeSeriesList.get(index);
        }
        return mArray;
    }
    
    public int getTimeSeriesCount() {
        return _timeSeriesList.size();
    }
    
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesSet(int index)
            throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _timeSeriesSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
    }
    
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getTimeSeriesSet() {
        int size = _timeSeriesSetList.size();
        TimeSeriesSetComplexType[] mArray = new TimeSeriesSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
        }
        return mArray;
    }
    
    public int getTimeSeriesSetCount() {
        return _timeSeriesSetList.size();
    }
    
    /**
     * Reports only ValidationException as false. Other runtime exceptions from validation are not
     * caught.
     */
    public boolean isValid() {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }
    
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor serialises both lists using the field layout from
        // ValidationRuleSetComplexTypeChoice6Descriptor.
        Marshaller.marshal(this, out);
    }
    
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }
    
    public boolean removeTimeSeries(nl.ixvodex.fews.castor.TimeSeriesFilterComplexType vTimeSeries) {
        // Uses equals and removes at most the first matching element. The return value says
        // whether anything was removed.
        boolean removed = _timeSeriesList.remove(vTimeSeries);
        return removed;
    }
    
    public boolean removeTimeSeriesSet(nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet) {
        boolean removed = _timeSeriesSetList.remove(vTimeSeriesSet);
        return removed;
    }
    
    public void setTimeSeries(int index, nl.ixvodex.fews.castor.TimeSeriesFilterComplexType vTimeSeries)
            throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _timeSeriesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Overwrites one slot without changing the list size.
        _timeSeriesList.set(index, vTimeSeries);
    }
    
    public void setTimeSeries(nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[] vTimeSeriesArray) {
        //-- copy array
        _timeSeriesList.clear();
        
        // The list was already cleared before this loop. A null array therefore throws
        // NullPointerException with the list left empty, and null entries are copied as they are.
        for (int i = 0; i < vTimeSeriesArray.length; i++) {
                _timeSeriesList.add(vTimeSeriesArray[i]);
        }
    }
    
    public void setTimeSeriesSet(int index, nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet)
            throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _timeSeriesSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        _timeSeriesSetList.set(index, vTimeSeriesSet);
    }
    
    public void setTimeSeriesSet(nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] vTimeSeriesSetArray) {
        //-- copy array
        _timeSeriesSetList.clear();
        
        for (int i = 0; i < vTimeSeriesSetArray.length; i++) {
                _timeSeriesSetList.add(vTimeSeriesSetArray[i]);
        }
    }
    
    public static nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice6 unmarshalValidationRuleSetComplexTypeChoice6(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The result is a newly created instance. The cast is valid because this class is passed
        // as the unmarshal target.
        return (nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice6) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice6.class, reader);
    }
    
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // Validates this object against the descriptor's field validators, including minOccurs 1
        // for both element lists.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
    
}
