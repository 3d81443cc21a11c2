package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Enumeration
 *
 */

@SuppressWarnings({ "rawtypes" })
public class WhatIfTemplateEnumerationComplexType implements java.io.Serializable {

    // Holds one enumeration parameter: its id, an optional default, and an ordered list of value
    // entries. The list is raw, so entries are cast back on retrieval.
    private String _id;

    private String _default;


    // The list is created eagerly and is never null, so a fresh instance reports a count of zero
    // and an empty array.
    private ArrayList _valueList = new ArrayList();

    /**
     *
     *
     *
     * @param vWhatIfTemplateEnumerationValueComplexType
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addValue(
            final WhatIfTemplateEnumerationValueComplexType vWhatIfTemplateEnumerationValueComplexType)
        throws IndexOutOfBoundsException
    {
        // Appends to the end of the list. Duplicates and null entries are accepted without any
        // check.
        _valueList.add(vWhatIfTemplateEnumerationValueComplexType);
    }

    /**
     *
     *
     *
     * @param index
     * @param vWhatIfTemplateEnumerationValueComplexType
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addValue(
            final int index,
            final WhatIfTemplateEnumerationValueComplexType vWhatIfTemplateEnumerationValueComplexType)
        throws IndexOutOfBoundsException
    {
        // The index may range from 0 to size inclusive. Entries at and after the index shift one
        // place right, and any other index makes ArrayList throw IndexOutOfBoundsException.
        _valueList.add(index, vWhatIfTemplateEnumerationValueComplexType);
    }

    /**
     * Method clearValue.
     */
    public void clearValue()
    {
    	_valueList.clear();
    }

    /**
     * Method enumerateValue.
     *
     * @return Enumeration
     */
    public Enumeration enumerateValue()
    {
        // Wraps a live iterator over the list. Adding or removing entries while the enumeration is
        // in use makes ArrayList throw ConcurrentModificationException.
        return new IteratorEnumeration(_valueList.iterator());
    }


    /**
     *
     *
     *
     * @return the value of field 'Default'.
     */
    public String getDefault()
    {
        return _default;
    }

    /**
     *
     *
     *
     * @return the value of field 'Id'.
     */
    public String getId()
    {
        return _id;
    }

    /**
     *
     *
     *
     * @param index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the WhatIfTemplateEnumerationValueComplexType
     * at the given index
     */
    public WhatIfTemplateEnumerationValueComplexType getValue(
            final int index)
        throws IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _valueList.size()) {
            // Readable indexes run from 0 to size minus 1. Any other index ends in
            // IndexOutOfBoundsException, thrown either here or by the list itself.
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because entries only enter the list through the typed add and set
        // methods.
        return (WhatIfTemplateEnumerationValueComplexType) _valueList.get(index);
    }

    /**
     *
     *
     *
     * @return the value of field 'Value'.
     */
    public WhatIfTemplateEnumerationValueComplexType[] getValue()
    {
        // Builds a new array on each call. Changing the array leaves the list alone, but the
        // entries themselves are shared, not copied.
        final int size = _valueList.size();
        final WhatIfTemplateEnumerationValueComplexType[] mArray = new WhatIfTemplateEnumerationValueComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (WhatIfTemplateEnumerationValueComplexType) _valueList.get(index);
        }

        return mArray;
    }

    /**
     * Method getValueCount.
     *
     * @return int
     */
    public int getValueCount()
    {
        return this._valueList.size();
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // The ValidationException is swallowed, so its message is lost. Call validate directly to
        // find out why an instance is rejected.
        try {
            validate();
        } catch (final ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     * @throws MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final Writer out)
        throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     * @throws IOException if an IOException occurs during
     * marshaling
     * @throws ValidationException if this
     * object is an invalid instance according to the schema
     * @throws MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeValue.
     *
     * @param vWhatIfTemplateEnumerationValueComplexType
     * @return true if the object was removed from the collection.
     */
    public boolean removeValue(
            final WhatIfTemplateEnumerationValueComplexType vWhatIfTemplateEnumerationValueComplexType)
    {
        // ArrayList.remove compares with equals, and the value type does not override equals, so
        // only the same instance matches. Only the first occurrence is removed.
        final boolean removed = _valueList.remove(vWhatIfTemplateEnumerationValueComplexType);
        return removed;
    }

    /**
     *
     *
     *
     * @param _default the value of field 'Default'.
     */
    public void setDefault(final String _default)
    {
        this._default = _default;
    }

    /**
     *
     *
     *
     * @param _id the value of field 'Id'.
     */
    public void setId(final String _id)
    {
        this._id = _id;
    }

    /**
     *
     *
     *
     * @param index
     * @param vWhatIfTemplateEnumerationValueComplexType
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setValue(
            final int index,
            final WhatIfTemplateEnumerationValueComplexType vWhatIfTemplateEnumerationValueComplexType)
        throws IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _valueList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry at that position in place. The list size does not change.
        _valueList.set(index, vWhatIfTemplateEnumerationValueComplexType);
    }

    /**
     *
     *
     *
     * @param vValueArray
     */
    public void setValue(
    		final WhatIfTemplateEnumerationValueComplexType[] vValueArray)
    {
        //-- copy array
    	_valueList.clear();

        // The list is cleared before copying, so a null array throws NullPointerException after
        // the old entries are already gone. Entries are copied by reference.
        for (int i = 0; i < vValueArray.length; i++) {
                this._valueList.add(vValueArray[i]);
        }
    }

    /**
     * Method unmarshal.
     *
     * @param reader
     * @throws MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * WhatIfTemplateEnumerationComplexType
     */
    public static  WhatIfTemplateEnumerationComplexType unmarshalWhatIfTemplateEnumerationComplexType(
            final Reader reader)
        throws MarshalException, ValidationException
    {
        return (WhatIfTemplateEnumerationComplexType) Unmarshaller.unmarshal(
                WhatIfTemplateEnumerationComplexType.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
        throws ValidationException
    {
        // Checks the rules from the matching descriptor: id must be 1 to 64 characters, and at
        // least one value entry must be present.
        final Validator validator = new Validator();
        validator.validate(this);
    }

}
