package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ChartComplexTypeChoice.
 */
public class ChartComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _leftAxisTickUnit
     */
    private double _leftAxisTickUnit;

    /**
     * keeps track of state for field: _leftAxisTickUnit
     */
    private boolean _has_leftAxisTickUnit;

    /**
     * Field _leftAxisTickList
     */
    private java.util.ArrayList _leftAxisTickList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ChartComplexTypeChoice() {
        // The tick list is created once here and never reassigned, so the list methods never see
        // null. An empty instance has no ticks, and its tick unit is unset at 0.0.
        super();
        _leftAxisTickList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addLeftAxisTick(
            final nl.ixvodex.fews.castor.ChartAxisTickComplexType vLeftAxisTick)
    throws java.lang.IndexOutOfBoundsException {
        _leftAxisTickList.add(vLeftAxisTick);
    }

    public void addLeftAxisTick(
            final int index,
            final nl.ixvodex.fews.castor.ChartAxisTickComplexType vLeftAxisTick)
    throws java.lang.IndexOutOfBoundsException {
        // Indexes from 0 up to the current size are accepted, and the size itself appends. Any
        // other index throws and leaves the list unchanged.
        _leftAxisTickList.add(index, vLeftAxisTick);
    }

    public void clearLeftAxisTick(
    ) {
        _leftAxisTickList.clear();
    }

    public void deleteLeftAxisTickUnit(
    ) {
        // Only the flag is cleared. getLeftAxisTickUnit still returns the last value set, or 0.0
        // if none was.
        this._has_leftAxisTickUnit= false;
    }

    /**
     * Method enumerateLeftAxisTick.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateLeftAxisTick(
    ) {
        // This wraps a live iterator, so changing the tick list while enumerating throws
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_leftAxisTickList.iterator());
    }

    /**
     * Method getLeftAxisTick.
     * 
     * @param index
     * @return the value of the ChartAxisTickComplexType at the
     * given index
     */
    public nl.ixvodex.fews.castor.ChartAxisTickComplexType getLeftAxisTick(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _leftAxisTickList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because every method that puts ticks into the list takes a
        // ChartAxisTickComplexType.
        return (ChartAxisTickComplexType) _leftAxisTickList.get(index);
    }

    /**
     * Method getLeftAxisTick. Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ChartAxisTickComplexType[] getLeftAxisTick(
    ) {
        int size = this._leftAxisTickList.size();
        // Each call returns a new array, which is empty rather than null when there are no ticks.
        // The tick objects themselves are shared with the list.
        nl.ixvodex.fews.castor.ChartAxisTickComplexType[] array = new nl.ixvodex.fews.castor.ChartAxisTickComplexType[size];
        for (int index = 0; index < size; index++) {
            array[index] = (nl.ixvodex.fews.castor.ChartAxisTickComplexType) this._leftAxisTickList.get(index);
        }
        return array;
    }

    /**
     * Method getLeftAxisTickCount.
     * 
     * @return the size of this collection
     */
    public int getLeftAxisTickCount(
    ) {
        return this._leftAxisTickList.size();
    }

    /**
     * Returns the value of field 'leftAxisTickUnit'.
     * 
     * @return the value of field 'leftAxisTickUnit'.
     */
    public double getLeftAxisTickUnit(
    ) {
        // Returns 0.0 when unset. Use hasLeftAxisTickUnit to tell that apart from an explicit 0.0.
        return this._leftAxisTickUnit;
    }

    /**
     * Method hasLeftAxisTickUnit.
     * 
     * @return true if LeftAxisTickUnit has been set
     */
    public boolean hasLeftAxisTickUnit(
    ) {
        return this._has_leftAxisTickUnit;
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
     * Method removeLeftAxisTick.
     * 
     * @param vLeftAxisTick
     * @return true if the object was removed from the collection.
     */
    public boolean removeLeftAxisTick(
            final nl.ixvodex.fews.castor.ChartAxisTickComplexType vLeftAxisTick) {
        // Only the first tick that matches by equals is removed. A false result leaves the list
        // unchanged.
        boolean removed = _leftAxisTickList.remove(vLeftAxisTick);
        return removed;
    }

    public void setLeftAxisTick(
            final int index,
            final nl.ixvodex.fews.castor.ChartAxisTickComplexType vLeftAxisTick)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _leftAxisTickList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // set replaces an element in place and never grows the list.
        _leftAxisTickList.set(index, vLeftAxisTick);
    }

    public void setLeftAxisTick(
            final nl.ixvodex.fews.castor.ChartAxisTickComplexType[] leftAxisTickArray) {
        //-- copy array
        _leftAxisTickList.clear();

        // The old ticks are cleared before the array is read, so a null array throws
        // NullPointerException after the list is already empty. Ticks are copied by reference in
        // order.
        for (int i = 0; i < leftAxisTickArray.length; i++) {
            _leftAxisTickList.add(leftAxisTickArray[i]);
        }
    }

    /**
     * Sets the value of field 'leftAxisTickUnit'.
     * 
     * @param leftAxisTickUnit the value of field 'leftAxisTickUnit'
     */
    public void setLeftAxisTickUnit(
            final double leftAxisTickUnit) {
        this._leftAxisTickUnit = leftAxisTickUnit;
        // Setting the flag lets hasLeftAxisTickUnit report an explicit 0.0 as present.
        this._has_leftAxisTickUnit = true;
    }

    /**
     * Method unmarshalChartComplexTypeChoice.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ChartComplexTypeChoice
     */
    public static nl.ixvodex.fews.castor.ChartComplexTypeChoice unmarshalChartComplexTypeChoice(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.ChartComplexTypeChoice) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ChartComplexTypeChoice.class, reader);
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
