/*
 * Holds an ordered, growable list of AttributeComplexType entries and converts it to and from XML
 * through Castor. Callers build the list with the add, set and remove methods, read it back by
 * index, as an array copy or as an Enumeration, and then call marshal or the static unmarshal
 * method. validate and isValid check the object through Castor's Validator. The list is created
 * once in the constructor and is never replaced, so every accessor works on the same instance.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class AttributesSequence implements java.io.Serializable {

    /**
     * Raw list, so reads cast each element back to AttributeComplexType; only the typed methods of
     * this class put elements in.
     */
    private java.util.ArrayList _attributeList;

    public AttributesSequence() {
        super();
        _attributeList = new java.util.ArrayList();
    }

    public void addAttribute(final AttributeComplexType vAttribute)
    throws java.lang.IndexOutOfBoundsException {
        _attributeList.add(vAttribute);
    }

    public void addAttribute(final int index, final AttributeComplexType vAttribute)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList shifts later elements one place to the right; an index below zero or above the
        // current size makes ArrayList throw IndexOutOfBoundsException.
        _attributeList.add(index, vAttribute);
    }

    public void clearAttribute() {
        _attributeList.clear();
    }

    public java.util.Enumeration enumerateAttribute() {
        // The Enumeration walks the live list, so changing the list while enumerating makes the
        // underlying ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_attributeList.iterator());
    }

    public AttributeComplexType getAttribute(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //check bounds for index
        if (index < 0 || index > _attributeList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (AttributeComplexType) _attributeList.get(index);
    }

    public AttributeComplexType[] getAttribute() {
        int size = _attributeList.size();
        // A new array is built on each call; writing into it leaves the list unchanged, though
        // both refer to the same element objects.
        AttributeComplexType[] mArray = new AttributeComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (AttributeComplexType) _attributeList.get(index);
        }

        return mArray;
    }

    public int getAttributeCount() {
        return _attributeList.size();
    }

    public boolean isValid() {
        try {
            // Only a ValidationException turns into false; any other runtime exception from
            // validation still propagates.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }

        return true;
    }

    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeAttribute(final AttributeComplexType vAttribute) {
        // Removes only the first element equal to the argument by equals, and returns whether one
        // was found.
        return _attributeList.remove(vAttribute);
    }

    public void setAttribute(final int index, final AttributeComplexType vAttribute)
    throws java.lang.IndexOutOfBoundsException {
        //check bounds for index
        if (index < 0 || index > _attributeList.size()) {
            throw new IndexOutOfBoundsException();
        }

        _attributeList.set(index, vAttribute);
    }

    public void setAttribute(final AttributeComplexType[] vAttributeArray) {
        //-- copy array
        _attributeList.clear();

        // The list is cleared before the array is read, so the array fully replaces the old
        // entries; a null array leaves the list empty and then throws NullPointerException.
        for (int i = 0; i < vAttributeArray.length; i++) {
            _attributeList.add(vAttributeArray[i]);
        }
    }

    public static AttributesSequence unmarshalAttributesSequence(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the instance from the reader's XML; the cast holds because this class is
        // passed as the target type.
        return (AttributesSequence) Unmarshaller.unmarshal(AttributesSequence.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
