/*
 * Models a location set: id, name, description, an optional editable flag, an optional
 * sort-by-name flag, constraints, and an ordered list of LocationSetComplexTypeChoice entries.
 * Each boolean has a companion _has_ flag. Its setter raises that flag and its delete method
 * lowers it, so callers can tell an unset value from an explicit false. The choice list is created
 * once in the constructor and changed only in place, through add, set, remove and clear. Castor
 * marshals and unmarshals the object and validates it on request.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class LocationSetComplexType implements Serializable {
    private String _id;

    private String _name;

    /**
     * A primitive cannot be null, so _has_editable records whether a value was given. Without it,
     * an unset flag and an explicit false both read as false.
     */
    private boolean _editable;

    private boolean _has_editable;

    private String _description;

    /**
     * Explicitly false, which matches the Java default. hasSortByName tells whether the value was
     * really set.
     */
    private boolean _sortByName = false;

    private boolean _has_sortByName;

    /**
     * Raw list whose elements the getters cast back to LocationSetComplexTypeChoice. This holds
     * because only that type is accepted by the add and set methods.
     */
    private java.util.ArrayList _locationSetComplexTypeChoiceList;

    private LocationConstraintsComplexType _constraints;

    public LocationSetComplexType() {
        super();
        _locationSetComplexTypeChoiceList = new java.util.ArrayList();
    }

    public void addLocationSetComplexTypeChoice(
            final LocationSetComplexTypeChoice vLocationSetComplexTypeChoice)
            throws java.lang.IndexOutOfBoundsException {
        _locationSetComplexTypeChoiceList.add(vLocationSetComplexTypeChoice);
    }

    public void addLocationSetComplexTypeChoice(final int index,
            final LocationSetComplexTypeChoice vLocationSetComplexTypeChoice)
            throws java.lang.IndexOutOfBoundsException {
        // ArrayList.add at an index accepts 0 through size and shifts later choices right. Any
        // other index throws IndexOutOfBoundsException.
        _locationSetComplexTypeChoiceList.add(index, vLocationSetComplexTypeChoice);
    }

    public void clearLocationSetComplexTypeChoice() {
        _locationSetComplexTypeChoiceList.clear();
    }

    public void deleteEditable() {
        // Only the presence flag is cleared. _editable keeps its last value, so getEditable can
        // still return true afterwards, and callers should check hasEditable first.
        this._has_editable = false;
    }

    public void deleteSortByName() {
        // Like deleteEditable, this leaves _sortByName as it was and clears only the flag.
        this._has_sortByName = false;
    }

    public java.util.Enumeration enumerateLocationSetComplexTypeChoice() {
        // Enumerates the live list. Changing the list meanwhile makes the ArrayList iterator throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(
                _locationSetComplexTypeChoiceList.iterator());
    }

    public LocationConstraintsComplexType getConstraints() {
        return this._constraints;
    }

    public String getDescription() {
        return this._description;
    }

    public boolean getEditable() {
        return this._editable;
    }

    public String getId() {
        return this._id;
    }

    public LocationSetComplexTypeChoice getLocationSetComplexTypeChoice(final int index)
            throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _locationSetComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (LocationSetComplexTypeChoice) _locationSetComplexTypeChoiceList.get(index);
    }

    public LocationSetComplexTypeChoice[] getLocationSetComplexTypeChoice() {
        final int size = _locationSetComplexTypeChoiceList.size();
        // New array holding the same element references. Editing the array does not touch the
        // list.
        final LocationSetComplexTypeChoice[] mArray = new LocationSetComplexTypeChoice[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (LocationSetComplexTypeChoice) _locationSetComplexTypeChoiceList
                    .get(index);
        }
        return mArray;
    }

    public int getLocationSetComplexTypeChoiceCount() {
        return _locationSetComplexTypeChoiceList.size();
    }

    public String getName() {
        return this._name;
    }

    public boolean getSortByName() {
        return this._sortByName;
    }

    public boolean hasEditable() {
        return this._has_editable;
    }

    public boolean hasSortByName() {
        return this._has_sortByName;
    }

    public boolean isValid() {
        try {
            // A ValidationException becomes false. Other exceptions are not caught.
            this.validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes the object, its choices and constraints as XML. ValidationException can be
        // thrown for an object Castor rejects.
        Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeLocationSetComplexTypeChoice(
            final LocationSetComplexTypeChoice vLocationSetComplexTypeChoice) {
        // Removes the first choice equal to the argument, and returns false if none matches.
        final boolean removed = _locationSetComplexTypeChoiceList
                .remove(vLocationSetComplexTypeChoice);
        return removed;
    }

    public void setConstraints(final LocationConstraintsComplexType constraints) {
        this._constraints = constraints;
    }

    public void setDescription(final String description) {
        this._description = description;
    }

    public void setEditable(final boolean editable) {
        this._editable = editable;
        // Sets both the value and the presence flag. For example, setEditable(false) makes
        // hasEditable true and getEditable false.
        this._has_editable = true;
    }

    public void setId(final String id) {
        this._id = id;
    }

    public void setLocationSetComplexTypeChoice(final int index,
            final LocationSetComplexTypeChoice vLocationSetComplexTypeChoice)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _locationSetComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _locationSetComplexTypeChoiceList.set(index, vLocationSetComplexTypeChoice);
    }

    public void setLocationSetComplexTypeChoice(
            final LocationSetComplexTypeChoice[] locationSetComplexTypeChoiceArray) {
        // -- copy array
        _locationSetComplexTypeChoiceList.clear();

        // A null array throws NullPointerException here, after the existing choices have already
        // been cleared.
        for (int i = 0; i < locationSetComplexTypeChoiceArray.length; i++) {
            _locationSetComplexTypeChoiceList.add(locationSetComplexTypeChoiceArray[i]);
        }
    }

    public void setName(final String name) {
        this._name = name;
    }

    public void setSortByName(final boolean sortByName) {
        this._sortByName = sortByName;
        // Same pattern as setEditable: the value is stored and hasSortByName becomes true.
        this._has_sortByName = true;
    }

    public static LocationSetComplexType unmarshalLocationSetComplexType(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds a new instance from the reader. The cast holds because this class is the
        // one requested.
        return (LocationSetComplexType) Unmarshaller.unmarshal(LocationSetComplexType.class,
                reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator per call, so validation keeps no state between calls.
        final Validator validator = new Validator();
        validator.validate(this);
    }

}
