/*
 * Holds the settings for drag-based shape adjustment as a Castor-bound bean: one optional boolean
 * flag, one string and four ordered lists of child settings objects. Each list has the same set of
 * operations: add at the end or at an index, remove by equality, clear, read by index or as a
 * typed array copy, count and enumerate. The flag pairs a value field with a presence field, so an
 * explicit false can be told apart from an unset flag; the descriptor class is given both the
 * getter and the presence check. validate and isValid run Castor's Validator against the
 * constraints declared in that descriptor. marshal and the static unmarshal method convert the
 * whole object to and from XML.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class AdjustShapeByDraggingComplexType implements java.io.Serializable {
    /**
     * Value of the optional flag; it reads false both when unset and when explicitly set to false,
     * so check hasShowAstronomicalNumber before trusting it.
     */
    private boolean _showAstronomicalNumber;
    /**
     * Presence marker for the flag: only setShowAstronomicalNumber sets it to true, and only
     * deleteShowAstronomicalNumber clears it.
     */
    private boolean _has_showAstronomicalNumber;
    /**
     * Null until set; the descriptor limits the value to 1 to 64 characters when validated.
     */
    private java.lang.String _correctionTimeLocationAttribute;
    /**
     * Raw lists, so element types are enforced only by the typed add and set methods and by the
     * casts on read; each list starts empty and is never reassigned in this class, only cleared
     * and refilled.
     */
    private ArrayList _incrementYValueList = new ArrayList();
    private ArrayList _preSelectedAllTimeStepsList = new ArrayList();
    private ArrayList _preSelectIndependedPeaksAndLowsList = new ArrayList();
    private ArrayList _preSelectTimeStepsPeriodicallyList = new ArrayList();

    /**
     * Leaves the flag unset, the string null and all four lists empty.
     */
    public AdjustShapeByDraggingComplexType() {
        super();
    }

    /**
     * Appends at the end; this single-argument overload is the adder the descriptor hands to its
     * list handler.
     */
    public void addIncrementYValue(IncrementYValueComplexType vIncrementYValue)
            throws java.lang.IndexOutOfBoundsException {
        _incrementYValueList.add(vIncrementYValue);
    }

    /**
     * Inserts at index and shifts later entries right; ArrayList throws IndexOutOfBoundsException
     * when index is negative or above the current size, e.g. index 3 on a 2-element list, while
     * index 2 appends.
     */
    public void addIncrementYValue(int index, IncrementYValueComplexType vIncrementYValue)
            throws java.lang.IndexOutOfBoundsException {
        _incrementYValueList.add(index, vIncrementYValue);
    }

    /**
     * Same append and insert-at-index pair as for incrementYValue, applied to the peaks-and-lows
     * list.
     */
    public void addPreSelectIndependedPeaksAndLows(PreSelectIndependedPeaksAndLowsComplexType vPreSelectIndependedPeaksAndLows)
            throws java.lang.IndexOutOfBoundsException {
        _preSelectIndependedPeaksAndLowsList.add(vPreSelectIndependedPeaksAndLows);
    }

    public void addPreSelectIndependedPeaksAndLows(int index, PreSelectIndependedPeaksAndLowsComplexType vPreSelectIndependedPeaksAndLows)
            throws java.lang.IndexOutOfBoundsException {
        _preSelectIndependedPeaksAndLowsList.add(index, vPreSelectIndependedPeaksAndLows);
    }

    public void addPreSelectTimeStepsPeriodically(PreSelectTimeStepsPeriodicallyComplexType vPreSelectTimeStepsPeriodically)
            throws java.lang.IndexOutOfBoundsException {
        _preSelectTimeStepsPeriodicallyList.add(vPreSelectTimeStepsPeriodically);
    }

    public void addPreSelectTimeStepsPeriodically(int index, PreSelectTimeStepsPeriodicallyComplexType vPreSelectTimeStepsPeriodically)
            throws java.lang.IndexOutOfBoundsException {
        _preSelectTimeStepsPeriodicallyList.add(index, vPreSelectTimeStepsPeriodically);
    }

    public void addPreSelectedAllTimeSteps(PreSelectAllTimeStepsComplexType vPreSelectedAllTimeSteps)
            throws java.lang.IndexOutOfBoundsException {
        _preSelectedAllTimeStepsList.add(vPreSelectedAllTimeSteps);
    }

    public void addPreSelectedAllTimeSteps(int index, PreSelectAllTimeStepsComplexType vPreSelectedAllTimeSteps)
            throws java.lang.IndexOutOfBoundsException {
        _preSelectedAllTimeStepsList.add(index, vPreSelectedAllTimeSteps);
    }

    /**
     * Empties the list in place; arrays returned earlier by the array getter are separate copies
     * and keep their contents.
     */
    public void clearIncrementYValue() {
        _incrementYValueList.clear();
    }

    public void clearPreSelectIndependedPeaksAndLows() {
        _preSelectIndependedPeaksAndLowsList.clear();
    }

    public void clearPreSelectTimeStepsPeriodically() {
        _preSelectTimeStepsPeriodicallyList.clear();
    }

    public void clearPreSelectedAllTimeSteps() {
        _preSelectedAllTimeStepsList.clear();
    }

    /**
     * Marks the flag as absent without resetting the stored value, so getShowAstronomicalNumber
     * may still return the last value set.
     */
    public void deleteShowAstronomicalNumber() {
        this._has_showAstronomicalNumber = false;
    }

    /**
     * Wraps a live iterator over the list; adding or removing elements while the enumeration is in
     * use makes the ArrayList iterator throw ConcurrentModificationException.
     */
    public java.util.Enumeration enumerateIncrementYValue() {
        return new org.exolab.castor.util.IteratorEnumeration(_incrementYValueList.iterator());
    }

    public java.util.Enumeration enumeratePreSelectIndependedPeaksAndLows() {
        return new org.exolab.castor.util.IteratorEnumeration(_preSelectIndependedPeaksAndLowsList.iterator());
    }

    public java.util.Enumeration enumeratePreSelectTimeStepsPeriodically() {
        return new org.exolab.castor.util.IteratorEnumeration(_preSelectTimeStepsPeriodicallyList.iterator());
    }

    public java.util.Enumeration enumeratePreSelectedAllTimeSteps() {
        return new org.exolab.castor.util.IteratorEnumeration(_preSelectedAllTimeStepsList.iterator());
    }

    public java.lang.String getCorrectionTimeLocationAttribute() {
        return this._correctionTimeLocationAttribute;
    }

    public IncrementYValueComplexType getIncrementYValue(int index)
            throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _incrementYValueList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast relies on the list holding only IncrementYValueComplexType entries or nulls,
        // which the typed add and set methods ensure.
        return (IncrementYValueComplexType) _incrementYValueList.get(index);
    }

    /**
     * Builds a new array of the current size and copies each element into it, so callers can
     * change the array without changing this object; an empty list yields a zero-length array,
     * never null. The descriptor uses this as its list getter.
     */
    public IncrementYValueComplexType[] getIncrementYValue() {
        int size = _incrementYValueList.size();
        IncrementYValueComplexType[] mArray = new IncrementYValueComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (IncrementYValueComplexType) _incrementYValueList.get(index);
        }

        return mArray;
    }

    public int getIncrementYValueCount() {
        return _incrementYValueList.size();
    }

    public PreSelectIndependedPeaksAndLowsComplexType getPreSelectIndependedPeaksAndLows(int index)
            throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _preSelectIndependedPeaksAndLowsList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (PreSelectIndependedPeaksAndLowsComplexType) _preSelectIndependedPeaksAndLowsList.get(index);
    }

    public PreSelectIndependedPeaksAndLowsComplexType[] getPreSelectIndependedPeaksAndLows() {
        int size = _preSelectIndependedPeaksAndLowsList.size();
        PreSelectIndependedPeaksAndLowsComplexType[] mArray = new PreSelectIndependedPeaksAndLowsComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (PreSelectIndependedPeaksAndLowsComplexType) _preSelectIndependedPeaksAndLowsList.get(index);
        }

        return mArray;
    }

    public int getPreSelectIndependedPeaksAndLowsCount() {
        return _preSelectIndependedPeaksAndLowsList.size();
    }

    public PreSelectTimeStepsPeriodicallyComplexType getPreSelectTimeStepsPeriodically(int index)
            throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _preSelectTimeStepsPeriodicallyList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (PreSelectTimeStepsPeriodicallyComplexType) _preSelectTimeStepsPeriodicallyList.get(index);
    }

    public PreSelectTimeStepsPeriodicallyComplexType[] getPreSelectTimeStepsPeriodically() {
        int size = _preSelectTimeStepsPeriodicallyList.size();
        PreSelectTimeStepsPeriodicallyComplexType[] mArray = new PreSelectTimeStepsPeriodicallyComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (PreSelectTimeStepsPeriodicallyComplexType) _preSelectTimeStepsPeriodicallyList.get(index);
        }

        return mArray;
    }

    public int getPreSelectTimeStepsPeriodicallyCount() {
        return _preSelectTimeStepsPeriodicallyList.size();
    }

    public PreSelectAllTimeStepsComplexType getPreSelectedAllTimeSteps(int index)
            throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _preSelectedAllTimeStepsList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (PreSelectAllTimeStepsComplexType) _preSelectedAllTimeStepsList.get(index);
    }

    public PreSelectAllTimeStepsComplexType[] getPreSelectedAllTimeSteps() {
        int size = _preSelectedAllTimeStepsList.size();
        PreSelectAllTimeStepsComplexType[] mArray = new PreSelectAllTimeStepsComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (PreSelectAllTimeStepsComplexType) _preSelectedAllTimeStepsList.get(index);
        }

        return mArray;
    }

    public int getPreSelectedAllTimeStepsCount() {
        return _preSelectedAllTimeStepsList.size();
    }

    /**
     * Returns the stored value even when the flag is unset; pair it with
     * hasShowAstronomicalNumber.
     */
    public boolean getShowAstronomicalNumber() {
        return this._showAstronomicalNumber;
    }

    public boolean hasShowAstronomicalNumber() {
        return this._has_showAstronomicalNumber;
    }

    /**
     * Turns a ValidationException from validate into false; other runtime exceptions thrown during
     * validation still propagate.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }

        return true;
    }

    /**
     * Writes this object as XML to the writer through Castor's Marshaller; the declared
     * ValidationException covers content that fails the field constraints.
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Same as the writer overload, but emits SAX events to the handler instead of text.
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes the first element equal to the argument and reports whether one was found; later
     * elements shift one position left.
     */
    public boolean removeIncrementYValue(IncrementYValueComplexType vIncrementYValue) {
        boolean removed = _incrementYValueList.remove(vIncrementYValue);
        return removed;
    }

    public boolean removePreSelectIndependedPeaksAndLows(PreSelectIndependedPeaksAndLowsComplexType vPreSelectIndependedPeaksAndLows) {
        boolean removed = _preSelectIndependedPeaksAndLowsList.remove(vPreSelectIndependedPeaksAndLows);
        return removed;
    }

    public boolean removePreSelectTimeStepsPeriodically(PreSelectTimeStepsPeriodicallyComplexType vPreSelectTimeStepsPeriodically) {
        boolean removed = _preSelectTimeStepsPeriodicallyList.remove(vPreSelectTimeStepsPeriodically);
        return removed;
    }

    public boolean removePreSelectedAllTimeSteps(PreSelectAllTimeStepsComplexType vPreSelectedAllTimeSteps) {
        boolean removed = _preSelectedAllTimeStepsList.remove(vPreSelectedAllTimeSteps);
        return removed;
    }

    public void setCorrectionTimeLocationAttribute(java.lang.String correctionTimeLocationAttribute) {
        this._correctionTimeLocationAttribute = correctionTimeLocationAttribute;
    }

    /**
     * Replaces the element at an existing position; use the add overloads to grow the list.
     */
    public void setIncrementYValue(int index, IncrementYValueComplexType vIncrementYValue)
            throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _incrementYValueList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _incrementYValueList.set(index, vIncrementYValue);
    }

    /**
     * Replaces the whole list with the array's elements in array order. The list is cleared first,
     * so a null array empties the list before the NullPointerException from reading its length.
     */
    public void setIncrementYValue(IncrementYValueComplexType[] vIncrementYValueArray) {
        //-- copy array
        _incrementYValueList.clear();

        for (int i = 0; i < vIncrementYValueArray.length; i++) {
            _incrementYValueList.add(vIncrementYValueArray[i]);
        }
    }

    public void setPreSelectIndependedPeaksAndLows(int index, PreSelectIndependedPeaksAndLowsComplexType vPreSelectIndependedPeaksAndLows)
            throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _preSelectIndependedPeaksAndLowsList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _preSelectIndependedPeaksAndLowsList.set(index, vPreSelectIndependedPeaksAndLows);
    }

    public void setPreSelectIndependedPeaksAndLows(PreSelectIndependedPeaksAndLowsComplexType[] vPreSelectIndependedPeaksAndLowsArray) {
        //-- copy array
        _preSelectIndependedPeaksAndLowsList.clear();

        for (int i = 0; i < vPreSelectIndependedPeaksAndLowsArray.length; i++) {
            _preSelectIndependedPeaksAndLowsList.add(vPreSelectIndependedPeaksAndLowsArray[i]);
        }
    }

    public void setPreSelectTimeStepsPeriodically(int index, PreSelectTimeStepsPeriodicallyComplexType vPreSelectTimeStepsPeriodically)
            throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _preSelectTimeStepsPeriodicallyList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _preSelectTimeStepsPeriodicallyList.set(index, vPreSelectTimeStepsPeriodically);
    }

    public void setPreSelectTimeStepsPeriodically(PreSelectTimeStepsPeriodicallyComplexType[] vPreSelectTimeStepsPeriodicallyArray) {
        //-- copy array
        _preSelectTimeStepsPeriodicallyList.clear();

        for (int i = 0; i < vPreSelectTimeStepsPeriodicallyArray.length; i++) {
            _preSelectTimeStepsPeriodicallyList.add(vPreSelectTimeStepsPeriodicallyArray[i]);
        }
    }

    public void setPreSelectedAllTimeSteps(int index, PreSelectAllTimeStepsComplexType vPreSelectedAllTimeSteps)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _preSelectedAllTimeStepsList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _preSelectedAllTimeStepsList.set(index, vPreSelectedAllTimeSteps);
    }

    public void setPreSelectedAllTimeSteps(PreSelectAllTimeStepsComplexType[] vPreSelectedAllTimeStepsArray) {
        //-- copy array
        _preSelectedAllTimeStepsList.clear();

        for (int i = 0; i < vPreSelectedAllTimeStepsArray.length; i++) {
            _preSelectedAllTimeStepsList.add(vPreSelectedAllTimeStepsArray[i]);
        }
    }

    /**
     * Stores the value and marks it present; calling it with false still makes the flag count as
     * present.
     */
    public void setShowAstronomicalNumber(boolean showAstronomicalNumber) {
        this._showAstronomicalNumber = showAstronomicalNumber;
        this._has_showAstronomicalNumber = true;
    }

    /**
     * Parses XML from the reader into a new instance through Castor's Unmarshaller; the cast holds
     * because the target class is passed explicitly.
     */
    public static AdjustShapeByDraggingComplexType unmarshalAdjustShapeByDraggingComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (AdjustShapeByDraggingComplexType) Unmarshaller.unmarshal(AdjustShapeByDraggingComplexType.class, reader);
    }

    /**
     * Creates a fresh Validator on each call and checks this object against the descriptor's
     * constraints, such as the 1 to 64 character length of the correction string.
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
