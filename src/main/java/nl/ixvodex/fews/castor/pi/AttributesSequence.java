package nl.ixvodex.fews.castor.pi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Holds an ordered, possibly empty list of AttributeComplexType items.
 * AttributesSequenceDescriptor maps it to the "AttributesSequence" element, with one "attribute"
 * child per item.
 */
public class AttributesSequence implements Serializable {

    //--------------------------/
      //- Class/Member Variables -/
      //--------------------------/

    private ArrayList _attributeList;

      //----------------/
      //- Constructors -/
      //----------------/

    public AttributesSequence() {
        super();
        // The list is created here and never reassigned, so it is never null. An empty list means
        // there are no attribute elements.
        _attributeList = new ArrayList();
    }

      //-----------/
      //- Methods -/
      //-----------/

    /**
     * 
     * 
     * @param vAttribute
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void addAttribute(AttributeComplexType vAttribute)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end of the list. A null argument is stored as an entry like any other.
        _attributeList.add(vAttribute);
    }

    /**
     * 
     * 
     * @param index
     * @param vAttribute
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void addAttribute(int index, AttributeComplexType vAttribute)
        throws java.lang.IndexOutOfBoundsException
    {
        // The index may run from 0 to the current count. For a list of 3, index 3 appends and
        // index 4 throws IndexOutOfBoundsException.
        _attributeList.add(index, vAttribute);
    }

    /**
     * Method clearAttribute.
     */
    public void clearAttribute()
    {
        _attributeList.clear();
    }

    /**
     * Method enumerateAttribute.Returns an enumeration of all
     * the AttributeComplexType elements
     * 
     * @return an Enumeration.
     */
    public Enumeration enumerateAttribute()
    {
        // The enumeration walks the live list. Adding or removing items while it is in use makes
        // the ArrayList iterator throw ConcurrentModificationException.
        return new IteratorEnumeration(_attributeList.iterator());
    }

    /**
     * Method getAttribute.Returns the value of the AttributeComplexType
     * at the given index.
     * 
     * @param index
     * @return the value of the AttributeComplexType at the
     * given index.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public AttributeComplexType getAttribute(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _attributeList.size())) {
            // Negative indexes are rejected here, before the list is read.
            throw new IndexOutOfBoundsException();
        }
        
        return (AttributeComplexType) _attributeList.get(index);
    }

    /**
     * Method getAttribute.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public AttributeComplexType[] getAttribute()
    {
        // Builds a fresh array on every call. An empty list yields a zero-length array, never
        // null. Changing the array does not change the list, but the items themselves are shared.
        int size = _attributeList.size();
        AttributeComplexType[] mArray = new AttributeComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (AttributeComplexType) _attributeList.get(index);
        }
        return mArray;
    }

    /**
     * Method getAttributeCount.
     * 
     * @return the size of this collection
     */
    public int getAttributeCount()
    {
        return _attributeList.size();
    }

    /**
     * 
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        // Any ValidationException is swallowed, so the reason is lost; call validate to get it.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeAttribute.
     * 
     * @param vAttribute
     * @return true if the object was removed from the collection.
     */
    public boolean removeAttribute(AttributeComplexType vAttribute)
    {
        // Removes only the first entry equal to vAttribute by equals, and reports whether one was
        // found. Later duplicates remain.
        boolean removed = _attributeList.remove(vAttribute);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vAttribute
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void setAttribute(int index, AttributeComplexType vAttribute)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _attributeList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _attributeList.set(index, vAttribute);
    }

    /**
     * Replaces the whole list with the array's items in array order, sharing the item objects. A
     * null array throws NullPointerException after the list has already been cleared.
     */
    public void setAttribute(AttributeComplexType[] vAttributeArray)
    {
        //-- copy array
        _attributeList.clear();
        
        for (int i = 0; i < vAttributeArray.length; i++) {
                _attributeList.add(vAttributeArray[i]);
        }
    }

    /**
     * Method unmarshalAttributesSequence.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.pi.AttributesSequence
     */
    public static nl.ixvodex.fews.castor.pi.AttributesSequence unmarshalAttributesSequence(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast is needed because Unmarshaller.unmarshal returns Object.
        return (nl.ixvodex.fews.castor.pi.AttributesSequence) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.pi.AttributesSequence.class, reader);
    }

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is created for each call, so nothing is shared between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
