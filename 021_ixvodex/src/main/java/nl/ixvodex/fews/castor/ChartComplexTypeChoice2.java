package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ChartComplexTypeChoice2.
 */
public class ChartComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _rightAxisTickUnit
     */
    private double _rightAxisTickUnit;

    /**
     * keeps track of state for field: _rightAxisTickUnit
     */
    private boolean _has_rightAxisTickUnit;

    /**
     * Field _rightAxisTickList
     */
    private java.util.ArrayList _rightAxisTickList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ChartComplexTypeChoice2() {
        // The tick list is created once here and never reassigned, so the list methods never see
        // null. An empty instance has no ticks, and its tick unit is unset at 0.0.
        super();
        _rightAxisTickList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addRightAxisTick(
            final nl.ixvodex.fews.castor.ChartAxisTickComplexType vRightAxisTick)
    throws java.lang.IndexOutOfBoundsException {
        _rightAxisTickList.add(vRightAxisTick);
    }

    public void addRightAxisTick(
            final int index,
            final nl.ixvodex.fews.castor.ChartAxisTickComplexType vRightAxisTick)
    throws java.lang.IndexOutOfBoundsException {
        // Indexes from 0 up to the current size are accepted, and the size itself appends. Any
        // other index throws and leaves the list unchanged.
        _rightAxisTickList.add(index, vRightAxisTick);
    }

    public void clearRightAxisTick(
    ) {
        _rightAxisTickList.clear();
    }

    public void deleteRightAxisTickUnit(
    ) {
        // Only the flag is cleared. getRightAxisTickUnit still returns the last value set, or 0.0
        // if none was.
        this._has_rightAxisTickUnit= false;
    }

    /**
     * Method enumerateRightAxisTick.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateRightAxisTick(
    ) {
        // This wraps a live iterator, so changing the tick list while enumerating throws
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_rightAxisTickList.iterator());
    }

    /**
     * Method getRightAxisTick.
     * 
     * @param index
     * @return the value of the ChartAxisTickComplexType at the
     * given index
     */
    public nl.ixvodex.fews.castor.ChartAxisTickComplexType getRightAxisTick(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _rightAxisTickList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because every method that puts ticks into the list takes a
        // ChartAxisTickComplexType.
        return (ChartAxisTickComplexType) _rightAxisTickList.get(index);
    }

    /**
     * Method getRightAxisTick. Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ChartAxisTickComplexType[] getRightAxisTick(
    ) {
        int size = this._rightAxisTickList.size();
        // Each call returns a new array, which is empty rather than null when there are no ticks.
        // The tick objects themselves are shared with the list.
        nl.ixvodex.fews.castor.ChartAxisTickComplexType[] array = new nl.ixvodex.fews.castor.ChartAxisTickComplexType[size];
        for (int index = 0; index < size; index++) {
            array[index] = (nl.ixvodex.fews.castor.ChartAxisTickComplexType) this._rightAxisTickList.get(index);
        }
        return array;
    }

    /**
     * Method getRightAxisTickCount.
     * 
     * @return the size of this collection
     */
    public int getRightAxisTickCount(
    ) {
        return this._rightAxisTickList.size();
    }

    /**
     * Returns the value of field 'rightAxisTickUnit'.
     * 
     * @return the value of field 'rightAxisTickUnit'.
     */
    public double getRightAxisTickUnit(
    ) {
        // Returns 0.0 when unset. Use hasRightAxisTickUnit to tell that apart from an explicit
        // 0.0.
        return this._rightAxisTickUnit;
    }

    /**
     * Method hasRightAxisTickUnit.
     * 
     * @return true if RightAxisTickUnit has been set
     */
    public boolean hasRightAxisTickUnit(
    ) {
        return this._has_rightAxisTickUnit;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // The ValidationException is swallowed, so the reason for the failure is lost.
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeRightAxisTick.
     * 
     * @param vRightAxisTick
     * @return true if the object was removed from the collection.
     */
    public boolean removeRightAxisTick(
            final nl.ixvodex.fews.castor.ChartAxisTickComplexType vRightAxisTick) {
        // Only the first tick that matches by equals is removed. A false result leaves the list
        // unchanged.
        boolean removed = _rightAxisTickList.remove(vRightAxisTick);
        return removed;
    }

    public void setRightAxisTick(
            final int index,
            final nl.ixvodex.fews.castor.ChartAxisTickComplexType vRightAxisTick)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _rightAxisTickList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // set replaces an element in place and never grows the list.
        _rightAxisTickList.set(index, vRightAxisTick);
    }

    public void setRightAxisTick(
            final nl.ixvodex.fews.castor.ChartAxisTickComplexType[] rightAxisTickArray) {
        //-- copy array
        _rightAxisTickList.clear();

        // The old ticks are cleared before the array is read, so a null array throws
        // NullPointerException after the list is already empty. Ticks are copied by reference in
        // order.
        for (int i = 0; i < rightAxisTickArray.length; i++) {
            _rightAxisTickList.add(rightAxisTickArray[i]);
        }
    }

    /**
     * Sets the value of field 'rightAxisTickUnit'.
     * 
     * @param rightAxisTickUnit the value of field
     * 'rightAxisTickUnit'.
     */
    public void setRightAxisTickUnit(
            final double rightAxisTickUnit) {
        this._rightAxisTickUnit = rightAxisTickUnit;
        // Setting the flag lets hasRightAxisTickUnit report an explicit 0.0 as present.
        this._has_rightAxisTickUnit = true;
    }

    /**
     * Method unmarshalChartComplexTypeChoice2.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ChartComplexTypeChoice2
     */
    public static nl.ixvodex.fews.castor.ChartComplexTypeChoice2 unmarshalChartComplexTypeChoice2(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.ChartComplexTypeChoice2) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ChartComplexTypeChoice2.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
