/*
 * Holds a chart's left axis tick settings: an optional double tick unit with a presence flag, and
 * an ordered list of ChartAxisTickComplexType ticks. The unit follows the same pattern as the
 * chart's primitives, where the setter raises the flag and the delete method only lowers it. The
 * list methods add, insert, replace, remove, copy out and enumerate the ticks, while Castor's
 * static marshaller, unmarshaller and validator handle XML writing, reading and checking.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.util.IteratorEnumeration;

public class ChartComplexTypeChoice implements java.io.Serializable {

    private double _leftAxisTickUnit;

    /**
     * False until setLeftAxisTickUnit is called; deleteLeftAxisTickUnit lowers it but leaves the
     * double at its last value, or 0.0 if it was never set.
     */
    private boolean _has_leftAxisTickUnit;

    /**
     * Created once in the constructor and never reassigned, so the list methods need no null
     * check; reads cast each entry to ChartAxisTickComplexType.
     */
    private ArrayList _leftAxisTickList;


    public ChartComplexTypeChoice() {
        super();
        _leftAxisTickList = new ArrayList();
    }

    public void addLeftAxisTick(ChartAxisTickComplexType vLeftAxisTick) throws java.lang.IndexOutOfBoundsException {
        _leftAxisTickList.add(vLeftAxisTick);
    }

    /**
     * Inserts before the element at index; ArrayList throws IndexOutOfBoundsException below 0 or
     * above the count, and an index equal to the count appends.
     */
    public void addLeftAxisTick(int index, ChartAxisTickComplexType vLeftAxisTick) throws java.lang.IndexOutOfBoundsException {
        _leftAxisTickList.add(index, vLeftAxisTick);
    }

    public void clearLeftAxisTick() {
        _leftAxisTickList.clear();
    }

    public void deleteLeftAxisTickUnit() {
        this._has_leftAxisTickUnit = false;
    }

    /**
     * Wraps a live iterator, so changing the tick list while the enumeration is walked makes
     * ArrayList throw ConcurrentModificationException.
     */
    public java.util.Enumeration enumerateLeftAxisTick() {
        return new IteratorEnumeration(_leftAxisTickList.iterator());
    }

    /**
     * Negative indices fail here and indices at or past the count fail in ArrayList.get, both with
     * IndexOutOfBoundsException.
     */
    public ChartAxisTickComplexType getLeftAxisTick(int index) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _leftAxisTickList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (ChartAxisTickComplexType) _leftAxisTickList.get(index);
    }

    /**
     * Returns a new array of the same tick references in list order, of length 0 when the list is
     * empty.
     */
    public ChartAxisTickComplexType[] getLeftAxisTick() {
        int size = _leftAxisTickList.size();
        ChartAxisTickComplexType[] mArray = new ChartAxisTickComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ChartAxisTickComplexType) _leftAxisTickList.get(index);
        }
        return mArray;
    }

    public int getLeftAxisTickCount() {
        return _leftAxisTickList.size();
    }

    public double getLeftAxisTickUnit() {
        return this._leftAxisTickUnit;
    }

    public boolean hasLeftAxisTickUnit() {
        return this._has_leftAxisTickUnit;
    }

    /**
     * Reports a ValidationException as false; other runtime exceptions are not caught.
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

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Removes only the first tick equal to the argument under equals and returns whether one was
     * found.
     */
    public boolean removeLeftAxisTick(ChartAxisTickComplexType vLeftAxisTick) {
        return _leftAxisTickList.remove(vLeftAxisTick);
    }

    public void setLeftAxisTick(int index, ChartAxisTickComplexType vLeftAxisTick) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _leftAxisTickList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _leftAxisTickList.set(index, vLeftAxisTick);
    }

    /**
     * Clears the list before copying, so a null array throws NullPointerException after the ticks
     * are already gone.
     */
    public void setLeftAxisTick(ChartAxisTickComplexType[] leftAxisTickArray) {
        _leftAxisTickList.clear();
        for (int i = 0; i < leftAxisTickArray.length; i++) {
            _leftAxisTickList.add(leftAxisTickArray[i]);
        }
    }

    public void setLeftAxisTickUnit(double _leftAxisTickUnit) {
        this._leftAxisTickUnit = _leftAxisTickUnit;
        this._has_leftAxisTickUnit = true;
    }

    /**
     * Static factory that lets Castor's Unmarshaller build an instance from the reader and casts
     * the result back to this class.
     */
    public static nl.ixvodex.fews.castor.ChartComplexTypeChoice unmarshalChartComplexTypeChoice(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.ChartComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ChartComplexTypeChoice.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
