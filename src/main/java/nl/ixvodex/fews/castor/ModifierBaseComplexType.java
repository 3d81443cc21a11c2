package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.types.WhatIfModifierType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ModifierBaseComplexType.
 */
@SuppressWarnings("serial")
public class ModifierBaseComplexType implements java.io.Serializable {

    /**
     * Field _id.
     */
    private String _id;

    /**
     * Field _name.
     */
    private String _name;

    /**
     * Field _modifierTypeDescription.
     */
    private String _modifierTypeDescription;

    /**
     * Field _expiryTime.
     */
    private TimeSpanComplexType _expiryTime;

    /**
     * Field _expiryTimeDeletedModifiers.
     */
    private TimeSpanComplexType _expiryTimeDeletedModifiers;

    /**
     * Field _userDefinedDescriptionFieldList.
     */
    private ArrayList _userDefinedDescriptionFieldList;

    /**
     * Held as the enum itself. The descriptor converts it to and from element text through
     * EnumFieldHandler.
     */
    private WhatIfModifierType _whatIfModifierType;

    public ModifierBaseComplexType() {
        super();
        // The list is created once here and never replaced, so it is never null. A fresh object
        // has a count of 0 and an empty array.
        _userDefinedDescriptionFieldList = new ArrayList();
    }

    public void addUserDefinedDescriptionField(
            final nl.ixvodex.fews.castor.ModifierUserDefinedDescriptionFieldComplexType vUserDefinedDescriptionField)
            throws IndexOutOfBoundsException {
        // At most five entries, matching the maxOccurs of 5 registered in
        // ModifierBaseComplexTypeDescriptor. The check runs before the add, so a sixth call throws
        // and the list stays at five. Unmarshalling adds each userDefinedDescriptionField element
        // through this method, so a document with six of them fails here.
        if (_userDefinedDescriptionFieldList.size() >= 5) {
            throw new IndexOutOfBoundsException();
        }

        _userDefinedDescriptionFieldList.add(vUserDefinedDescriptionField);
    }

    public void addUserDefinedDescriptionField(
            final int index,
            final nl.ixvodex.fews.castor.ModifierUserDefinedDescriptionFieldComplexType vUserDefinedDescriptionField)
            throws IndexOutOfBoundsException {
        // Same five-entry cap as the single-argument add. The index is checked afterwards by
        // ArrayList.add, which throws IndexOutOfBoundsException for a negative index or one above
        // the current size. Inserting shifts later entries up by one.
        if (_userDefinedDescriptionFieldList.size() >= 5) {
            throw new IndexOutOfBoundsException();
        }

        _userDefinedDescriptionFieldList.add(index, vUserDefinedDescriptionField);
    }

    public void clearUserDefinedDescriptionField() {
        _userDefinedDescriptionFieldList.clear();
    }

    public Enumeration enumerateUserDefinedDescriptionField() {
        // Wraps a live iterator over the list. Adding or removing entries while the enumeration is
        // in use makes the next step throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_userDefinedDescriptionFieldList.iterator());
    }

    /**
     * Returns the value of field 'expiryTime'.
     * 
     * @return the value of field 'ExpiryTime'.
     */
    public TimeSpanComplexType getExpiryTime() {
        return this._expiryTime;
    }

    /**
     * Returns the value of field 'expiryTimeDeletedModifiers'.
     * 
     * @return the value of field 'ExpiryTimeDeletedModifiers'.
     */
    public TimeSpanComplexType getExpiryTimeDeletedModifiers() {
        return this._expiryTimeDeletedModifiers;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public String getId() {
        return this._id;
    }

    /**
     * Returns the value of field 'modifierTypeDescription'.
     * 
     * @return the value of field 'ModifierTypeDescription'.
     */
    public String getModifierTypeDescription() {
        return this._modifierTypeDescription;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public String getName() {
        return this._name;
    }

    /**
     * Method getUserDefinedDescriptionField.
     * 
     * @param index
     * @return the value of the nl.ixvodex.fews.castor.
     *         ModifierUserDefinedDescriptionFieldComplexType at the given
     *         index
     * @throws IndexOutOfBoundsException
     *             if the index given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.ModifierUserDefinedDescriptionFieldComplexType getUserDefinedDescriptionField(
            final int index) throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _userDefinedDescriptionFieldList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // An index equal to the size passes the check above; ArrayList.get then throws
        // IndexOutOfBoundsException itself.
        return (ModifierUserDefinedDescriptionFieldComplexType) _userDefinedDescriptionFieldList.get(index);
    }

    /**
     * Method getUserDefinedDescriptionField.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ModifierUserDefinedDescriptionFieldComplexType[] getUserDefinedDescriptionField() {
        int size = _userDefinedDescriptionFieldList.size();
        // Builds a new array, so writing into the result does not change this object, and an empty
        // list gives a zero-length array. The descriptor's getValue returns this array when
        // marshalling.
        nl.ixvodex.fews.castor.ModifierUserDefinedDescriptionFieldComplexType[] mArray = new nl.ixvodex.fews.castor.ModifierUserDefinedDescriptionFieldComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ModifierUserDefinedDescriptionFieldComplexType) _userDefinedDescriptionFieldList
                    .get(index);
        }
        return mArray;
    }

    /**
     * Method getUserDefinedDescriptionFieldCount.
     * 
     * @return the size of this collection
     */
    public int getUserDefinedDescriptionFieldCount() {
        return _userDefinedDescriptionFieldList.size();
    }

    /**
     * Returns the value of field 'whatIfModifierType'.
     * 
     * @return value of the whatIfModifierType property
     */
    public WhatIfModifierType getWhatIfModifierType() {
        return _whatIfModifierType;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only ValidationException is turned into false; any other exception from validate()
        // propagates.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeUserDefinedDescriptionField(
            final nl.ixvodex.fews.castor.ModifierUserDefinedDescriptionFieldComplexType vUserDefinedDescriptionField) {
        // Removes only the first entry equal to the argument and returns false when none matches.
        // Later entries shift down by one.
        return _userDefinedDescriptionFieldList.remove(vUserDefinedDescriptionField);
    }

    /**
     * Sets the value of field 'expiryTime'.
     * 
     * @param expiryTime
     *            the value of field 'expiryTime'.
     */
    public void setExpiryTime(final TimeSpanComplexType expiryTime) {
        this._expiryTime = expiryTime;
    }

    /**
     * Sets the value of field 'expiryTimeDeletedModifiers'.
     * 
     * @param expiryTimeDeletedModifiers
     *            the value of field 'expiryTimeDeletedModifiers'.
     */
    public void setExpiryTimeDeletedModifiers(final TimeSpanComplexType expiryTimeDeletedModifiers) {
        this._expiryTimeDeletedModifiers = expiryTimeDeletedModifiers;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id
     *            the value of field 'id'.
     */
    public void setId(final String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'modifierTypeDescription'.
     * 
     * @param modifierTypeDescription
     *            the value of field 'modifierTypeDescription'.
     */
    public void setModifierTypeDescription(final String modifierTypeDescription) {
        this._modifierTypeDescription = modifierTypeDescription;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name
     *            the value of field 'name'.
     */
    public void setName(final String name) {
        this._name = name;
    }

    /**
     * 
     * 
     * @param index
     * @param vUserDefinedDescriptionField
     * @throws IndexOutOfBoundsException
     *             if the index given is outside the bounds of the collection
     */
    public void setUserDefinedDescriptionField(
            final int index,
            final nl.ixvodex.fews.castor.ModifierUserDefinedDescriptionFieldComplexType vUserDefinedDescriptionField)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _userDefinedDescriptionFieldList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Indexes 5 and above are rejected even when the list holds more entries than that.
        if (index >= 5) {
            throw new IndexOutOfBoundsException();
        }

        // set replaces in place, so the count does not change. An index equal to the size passes
        // both checks above, and ArrayList.set then throws IndexOutOfBoundsException itself.
        _userDefinedDescriptionFieldList.set(index, vUserDefinedDescriptionField);
    }

    /**
     * 
     * 
     * @param vUserDefinedDescriptionFieldArray
     */
    public void setUserDefinedDescriptionField(
            final nl.ixvodex.fews.castor.ModifierUserDefinedDescriptionFieldComplexType[] vUserDefinedDescriptionFieldArray) {
        // -- copy array
        _userDefinedDescriptionFieldList.clear();

        // Replaces the whole contents in array order. The five-entry cap of the add methods is not
        // applied here, so a longer array is kept and is reported by validate(). A null array
        // throws NullPointerException after the list has already been cleared.
        for (int i = 0; i < vUserDefinedDescriptionFieldArray.length; i++) {
            this._userDefinedDescriptionFieldList.add(vUserDefinedDescriptionFieldArray[i]);
        }
    }

    /**
     * Sets the value of field 'whatIfModifierType'.
     * 
     * @param whatIfModifierType
     *            the value of field 'whatIfModifierType'.
     */
    public void setWhatIfModifierType(final WhatIfModifierType whatIfModifierType) {
        this._whatIfModifierType = whatIfModifierType;
    }

    /**
     * Method unmarshalModifierBaseComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     *         nl.ixvodex.fews.castor.ModifierBaseComplexType
     */
    public static nl.ixvodex.fews.castor.ModifierBaseComplexType unmarshalModifierBaseComplexType(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.ModifierBaseComplexType) Unmarshaller.unmarshal(
                nl.ixvodex.fews.castor.ModifierBaseComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Validation follows the rules in ModifierBaseComplexTypeDescriptor. The id and name are
        // required with 1 to 64 characters, and there may be at most five
        // userDefinedDescriptionField entries.
        validator.validate(this);
    }
}
