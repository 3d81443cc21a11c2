package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class MergeWeightedModifiersComplexType.
 */
public class MergeWeightedModifiersComplexType implements java.io.Serializable
{
    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private java.util.ArrayList _changeWeightTimesModifierList;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public MergeWeightedModifiersComplexType() {
        // This wrapper holds only a list of changeWeightTimesModifier elements, kept in insertion
        // order, which is the order they are marshalled in.
        super();
        // The list is created once and never replaced, so it is never null. It starts empty.
        _changeWeightTimesModifierList = new ArrayList();
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * 
     * 
     * @param vChangeWeightTimesModifier
    **/
    public void addChangeWeightTimesModifier(nl.ixvodex.fews.castor.ChangeWeightTimesModifierComplexType vChangeWeightTimesModifier)
        throws IndexOutOfBoundsException
    {
        // Appends at the end. Null and duplicate entries are stored as given, with no check here.
        _changeWeightTimesModifierList.add(vChangeWeightTimesModifier);
    }

    /**
     * 
     * 
     * @param index
     * @param vChangeWeightTimesModifier
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
    **/
    public void addChangeWeightTimesModifier(int index, nl.ixvodex.fews.castor.ChangeWeightTimesModifierComplexType vChangeWeightTimesModifier)
        throws IndexOutOfBoundsException
    {
        // The index may run from 0 to the current count inclusive. ArrayList throws
        // IndexOutOfBoundsException outside that range and shifts later entries up by one.
        _changeWeightTimesModifierList.add(index, vChangeWeightTimesModifier);
    }

    public void clearChangeWeightTimesModifier()
    {
        _changeWeightTimesModifierList.clear();
    }

    public java.util.Enumeration enumerateChangeWeightTimesModifier()
    {
        // Iterates the live list, so changing it during enumeration makes the iterator throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_changeWeightTimesModifierList.iterator());
    }

    /**
     * Method getChangeWeightTimesModifier.
     * 
     * @param index
     * @return ChangeWeightTimesModifierComplexType
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
    **/
    public nl.ixvodex.fews.castor.ChangeWeightTimesModifierComplexType getChangeWeightTimesModifier(int index)
        throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _changeWeightTimesModifierList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // The cast is needed because the list is untyped. It is filled through the typed add and
        // set methods.
        return (nl.ixvodex.fews.castor.ChangeWeightTimesModifierComplexType) _changeWeightTimesModifierList.get(index);
    }

    /**
     * Method getChangeWeightTimesModifier.Returns the contents of the collection
     * in an Array.
     * 
     * @return ChangeWeightTimesModifierComplexType[]
    **/
    public nl.ixvodex.fews.castor.ChangeWeightTimesModifierComplexType[] getChangeWeightTimesModifier()
    {
        int size = _changeWeightTimesModifierList.size();
        // Each call builds a new array of the current size, which has length 0 for an empty list.
        // The elements are shared with this object, not copied.
        nl.ixvodex.fews.castor.ChangeWeightTimesModifierComplexType[] mArray = new nl.ixvodex.fews.castor.ChangeWeightTimesModifierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ChangeWeightTimesModifierComplexType) _changeWeightTimesModifierList.get(index);
        }
        return mArray;
    }

    /**
     * Method getChangeWeightTimesModifierCount.
     * 
     * @return int
    **/
    public int getChangeWeightTimesModifierCount()
    {
        return _changeWeightTimesModifierList.size();
    }

    /**
     * Method isValid.
     * 
     * @return boolean
    **/
    public boolean isValid()
    {
        try {
            // Returns false only for ValidationException. Other runtime exceptions from validate
            // are not caught.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if
     * object is null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
    **/
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs
     * during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if
     * object is null or if any SAXException is thrown during marshaling
    **/
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vChangeWeightTimesModifier
     * @return boolean
    **/
    public boolean removeChangeWeightTimesModifier(nl.ixvodex.fews.castor.ChangeWeightTimesModifierComplexType vChangeWeightTimesModifier)
    {
        // Finds the entry by equals and removes only the first match. A false result means nothing
        // was removed.
        boolean removed = _changeWeightTimesModifierList.remove(vChangeWeightTimesModifier);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vChangeWeightTimesModifier
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
    **/
    public void setChangeWeightTimesModifier(int index, nl.ixvodex.fews.castor.ChangeWeightTimesModifierComplexType vChangeWeightTimesModifier)
        throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _changeWeightTimesModifierList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place, leaving the count unchanged.
        _changeWeightTimesModifierList.set(index, vChangeWeightTimesModifier);
    }

    /**
     * 
     * 
     * @param vChangeWeightTimesModifierArray
    **/
    public void setChangeWeightTimesModifier(nl.ixvodex.fews.castor.ChangeWeightTimesModifierComplexType[] vChangeWeightTimesModifierArray)
    {
        //-- copy array
        _changeWeightTimesModifierList.clear();
        
        // The old entries are dropped before copying, so a null array empties the list and then
        // throws NullPointerException.
        for (int i = 0; i < vChangeWeightTimesModifierArray.length; i++) {
                _changeWeightTimesModifierList.add(vChangeWeightTimesModifierArray[i]);
        }
    }

    /**
     * Method unmarshalMergeWeightedModifiersComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return MergeWeightedModifiersComplexType
    **/
    public static nl.ixvodex.fews.castor.MergeWeightedModifiersComplexType unmarshalMergeWeightedModifiersComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor resolves the class descriptor from the class passed here. The result is cast back
        // because unmarshal returns Object.
        return (nl.ixvodex.fews.castor.MergeWeightedModifiersComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MergeWeightedModifiersComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
    **/
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is created on each call, so validation keeps no state between calls.
        validator.validate(this);
    }

}
