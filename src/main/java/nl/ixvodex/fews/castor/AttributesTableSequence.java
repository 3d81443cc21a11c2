/*
 * Models an attributes table entry: start and end date-times kept as strings, three
 * ColumnDisplayNameAnnotatedIdType columns (short name, parent location id and z), an optional
 * continuous-period flag, a nested AttributesSequence and an ordered list of
 * AttributesTableSequenceChoice entries. The choice list follows the same add, set, get, remove
 * and clear pattern as the lists elsewhere in this package, while the other properties are plain
 * fields with getters and setters. marshal, the static unmarshal method and validate pass the
 * whole object to Castor for XML conversion and checking.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.ContentHandler;

public class AttributesTableSequence implements Serializable {

    private java.lang.String _startDateTime;
    private java.lang.String _endDateTime;
    private ColumnDisplayNameAnnotatedIdType _shortName;
    private ColumnDisplayNameAnnotatedIdType _parentLocationId;
    private ColumnDisplayNameAnnotatedIdType _z;
    /**
     * Defaults to true; callers can tell an explicit value from this default only through
     * _has_checkForContinuousPeriod.
     */
    private boolean _checkForContinuousPeriod = true;
    /**
     * Presence flag for the primitive boolean, which cannot be null: false on a new instance and
     * after deleteCheckForContinuousPeriod, true after setCheckForContinuousPeriod.
     */
    private boolean _has_checkForContinuousPeriod;
    /**
     * Raw list of AttributesTableSequenceChoice elements, created in the constructor and never
     * replaced.
     */
    private ArrayList _attributesTableSequenceChoiceList;
    /**
     * Null until setAttributesSequence is called; the constructor does not create one.
     */
    private AttributesSequence _attributesSequence;

    public AttributesTableSequence() {
        super();
        _attributesTableSequenceChoiceList = new ArrayList();
    }

    public void addAttributesTableSequenceChoice(final AttributesTableSequenceChoice vAttributesTableSequenceChoice)
            throws IndexOutOfBoundsException {
        _attributesTableSequenceChoiceList.add(vAttributesTableSequenceChoice);
    }

    public void addAttributesTableSequenceChoice(final int index, final AttributesTableSequenceChoice vAttributesTableSequenceChoice)
            throws IndexOutOfBoundsException {
        // Shifts later entries right; the index must lie between 0 and the current size inclusive,
        // or ArrayList throws IndexOutOfBoundsException.
        _attributesTableSequenceChoiceList.add(index, vAttributesTableSequenceChoice);
    }

    public void clearAttributesTableSequenceChoice() {
        _attributesTableSequenceChoiceList.clear();
    }

    public void deleteCheckForContinuousPeriod() {
        // Clears only the presence flag; the stored value stays, so after
        // setCheckForContinuousPeriod(false) and then this call, getCheckForContinuousPeriod still
        // returns false.
        _has_checkForContinuousPeriod = false;
    }

    public Enumeration enumerateAttributesTableSequenceChoice() {
        // Iterates the live list; modifying it during the walk causes
        // ConcurrentModificationException from the ArrayList iterator.
        return new org.exolab.castor.util.IteratorEnumeration(_attributesTableSequenceChoiceList.iterator());
    }

    public AttributesSequence getAttributesSequence() {
        return this._attributesSequence;
    }

    public AttributesTableSequenceChoice getAttributesTableSequenceChoice(final int index)
            throws IndexOutOfBoundsException {
        //check bounds for index
        if (index < 0 || index > _attributesTableSequenceChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (AttributesTableSequenceChoice) _attributesTableSequenceChoiceList.get(index);
    }

    public AttributesTableSequenceChoice[] getAttributesTableSequenceChoice() {
        int size = _attributesTableSequenceChoiceList.size();
        // Returns a fresh array with the list's references in order; an empty list gives a
        // zero-length array.
        AttributesTableSequenceChoice[] mArray = new AttributesTableSequenceChoice[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (AttributesTableSequenceChoice) _attributesTableSequenceChoiceList.get(index);
        }

        return mArray;
    }

    public int getAttributesTableSequenceChoiceCount() {
        return _attributesTableSequenceChoiceList.size();
    }

    public boolean getCheckForContinuousPeriod() {
        // Returns true on a new instance even though hasCheckForContinuousPeriod is false, so code
        // that must know whether the value was set explicitly has to check the flag.
        return this._checkForContinuousPeriod;
    }

    public java.lang.String getEndDateTime() {
        return this._endDateTime;
    }

    public ColumnDisplayNameAnnotatedIdType getParentLocationId() {
        return this._parentLocationId;
    }

    public ColumnDisplayNameAnnotatedIdType getShortName() {
        return this._shortName;
    }

    public java.lang.String getStartDateTime() {
        return this._startDateTime;
    }

    public ColumnDisplayNameAnnotatedIdType getZ() {
        return this._z;
    }

    public boolean hasCheckForContinuousPeriod() {
        return this._has_checkForContinuousPeriod;
    }

    public boolean isValid() {
        try {
            // Turns a ValidationException into false; other exceptions still propagate.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }

        return true;
    }

    public void marshal(final Writer out)
            throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(final ContentHandler handler)
            throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeAttributesTableSequenceChoice(final AttributesTableSequenceChoice vAttributesTableSequenceChoice) {
        // Removes the first entry equal by equals and returns false when none matches.
        return _attributesTableSequenceChoiceList.remove(vAttributesTableSequenceChoice);
    }

    public void setAttributesSequence(final AttributesSequence attributesSequence) {
        this._attributesSequence = attributesSequence;
    }

    public void setAttributesTableSequenceChoice(final int index, final AttributesTableSequenceChoice vAttributesTableSequenceChoice)
            throws IndexOutOfBoundsException {
        //check bounds for index
        if (index < 0 || index > _attributesTableSequenceChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Replaces the entry in place without changing the list's size.
        _attributesTableSequenceChoiceList.set(index, vAttributesTableSequenceChoice);
    }

    public void setAttributesTableSequenceChoice(final AttributesTableSequenceChoice[] vAttributesTableSequenceChoiceArray) {
        //-- copy array
        _attributesTableSequenceChoiceList.clear();

        // The list is cleared first, so the array's contents fully replace the old entries; a null
        // array leaves the list empty before the NullPointerException.
        for (int i = 0; i < vAttributesTableSequenceChoiceArray.length; i++) {
            _attributesTableSequenceChoiceList.add(vAttributesTableSequenceChoiceArray[i]);
        }
    }

    public void setCheckForContinuousPeriod(final boolean checkForContinuousPeriod) {
        this._checkForContinuousPeriod = checkForContinuousPeriod;
        // Setting the flag here is what makes hasCheckForContinuousPeriod report true, even when
        // the value equals the default: calling this with true on a new instance changes the flag
        // from false to true while the getter keeps returning true.
        this._has_checkForContinuousPeriod = true;
    }

    public void setEndDateTime(final java.lang.String endDateTime) {
        this._endDateTime = endDateTime;
    }

    public void setParentLocationId(final ColumnDisplayNameAnnotatedIdType parentLocationId) {
        this._parentLocationId = parentLocationId;
    }

    public void setShortName(final ColumnDisplayNameAnnotatedIdType shortName) {
        this._shortName = shortName;
    }

    public void setStartDateTime(final java.lang.String startDateTime) {
        this._startDateTime = startDateTime;
    }

    public void setZ(final ColumnDisplayNameAnnotatedIdType z) {
        this._z = z;
    }

    public static AttributesTableSequence unmarshalAttributesTableSequence(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor reads XML from the reader and builds a new AttributesTableSequence from it.
        return (AttributesTableSequence) Unmarshaller.unmarshal(AttributesTableSequence.class, reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Castor's Validator checks this object and throws ValidationException when a rule fails.
        validator.validate(this);
    }

}
