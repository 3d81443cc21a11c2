/*
 * Holds a chart's right axis tick settings: an optional double tick unit with a presence flag, and
 * an ordered list of ChartAxisTickComplexType ticks. ChartComplexTypeChoice2Descriptor maps the
 * unit and the tick list as alternatives of an XML choice and declares at least one rightAxisTick
 * for the list. It passes this class's get, has, set and delete methods for the unit, and the
 * array getter and adder for the list, to its handlers. XML writing, reading and checking go
 * through Castor's static marshaller, unmarshaller and validator.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.util.IteratorEnumeration;

public class ChartComplexTypeChoice2 implements java.io.Serializable {

    private double _rightAxisTickUnit;

    /**
     * False until setRightAxisTickUnit is called; deleteRightAxisTickUnit lowers it and leaves the
     * double at its last value, or 0.0 if it was never set.
     */
    private boolean _has_rightAxisTickUnit;

    /**
     * Created in the constructor and never reassigned; during unmarshalling the descriptor fills
     * it through addRightAxisTick and reads it back through getRightAxisTick().
     */
    private ArrayList _rightAxisTickList;


    public ChartComplexTypeChoice2() {
        super();
        _rightAxisTickList = new ArrayList();
    }

    public void addRightAxisTick(ChartAxisTickComplexType vRightAxisTick) throws java.lang.IndexOutOfBoundsException {
        _rightAxisTickList.add(vRightAxisTick);
    }

    /**
     * Inserts before index; ArrayList throws IndexOutOfBoundsException below 0 or above the count,
     * and an index equal to the count appends.
     */
    public void addRightAxisTick(int index, ChartAxisTickComplexType vRightAxisTick) throws java.lang.IndexOutOfBoundsException {
        _rightAxisTickList.add(index, vRightAxisTick);
    }

    public void clearRightAxisTick() {
        _rightAxisTickList.clear();
    }

    public void deleteRightAxisTickUnit() {
        this._has_rightAxisTickUnit = false;
    }

    /**
     * The enumeration walks a live iterator, so changing the list while it is in use makes
     * ArrayList throw ConcurrentModificationException.
     */
    public java.util.Enumeration enumerateRightAxisTick() {
        return new IteratorEnumeration(_rightAxisTickList.iterator());
    }

    /**
     * Negative indices fail here and indices at or past the count fail in ArrayList.get, both with
     * IndexOutOfBoundsException.
     */
    public ChartAxisTickComplexType getRightAxisTick(int index) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _rightAxisTickList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (ChartAxisTickComplexType) _rightAxisTickList.get(index);
    }

    /**
     * Returns a new array of the shared tick references in list order, of length 0 when the list
     * is empty.
     */
    public ChartAxisTickComplexType[] getRightAxisTick() {
        int size = _rightAxisTickList.size();
        ChartAxisTickComplexType[] mArray = new ChartAxisTickComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ChartAxisTickComplexType) _rightAxisTickList.get(index);
        }
        return mArray;
    }

    public int getRightAxisTickCount() {
        return _rightAxisTickList.size();
    }

    public double getRightAxisTickUnit() {
        return this._rightAxisTickUnit;
    }

    public boolean hasRightAxisTickUnit() {
        return this._has_rightAxisTickUnit;
    }

    /**
     * Reports a ValidationException as false; other runtime exceptions propagate.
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
    public boolean removeRightAxisTick(ChartAxisTickComplexType vRightAxisTick) {
        return _rightAxisTickList.remove(vRightAxisTick);
    }

    public void setRightAxisTick(int index, ChartAxisTickComplexType vRightAxisTick) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _rightAxisTickList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _rightAxisTickList.set(index, vRightAxisTick);
    }

    /**
     * Clears the list before copying, so a null array throws NullPointerException after the ticks
     * are already gone.
     */
    public void setRightAxisTick(ChartAxisTickComplexType[] rightAxisTickArray) {
        _rightAxisTickList.clear();
        for (int i = 0; i < rightAxisTickArray.length; i++) {
            _rightAxisTickList.add(rightAxisTickArray[i]);
        }
    }

    /**
     * Raises the flag that the descriptor's handler checks through hasRightAxisTickUnit.
     */
    public void setRightAxisTickUnit(double _rightAxisTickUnit) {
        this._rightAxisTickUnit = _rightAxisTickUnit;
        this._has_rightAxisTickUnit = true;
    }

    public static nl.ixvodex.fews.castor.ChartComplexTypeChoice2 unmarshalChartComplexTypeChoice2(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.ChartComplexTypeChoice2) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ChartComplexTypeChoice2.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
