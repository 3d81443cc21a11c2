/*
 * Holds an ordered list of HeaderItemComplexType attribute entries and moves it to and from XML
 * through Castor. Entries are added, replaced, removed and read by index, as a copied array or as
 * an Enumeration, and the bulk setter replaces the whole list at once. marshal and the static
 * unmarshal method convert between the object and XML, and validate or isValid check the current
 * list with Castor's validator.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class NetcdfMapDPhaseMetadataComplexType implements java.io.Serializable {

    /**
     * Raw list of HeaderItemComplexType entries in insertion order; it is created in the
     * constructor and afterwards only cleared, never replaced, so it is never null. add accepts
     * duplicates and null entries.
     */
    private ArrayList _attributeList; 
    
    public NetcdfMapDPhaseMetadataComplexType() 
     {
          super();
          _attributeList = new ArrayList();
    }

    public void addAttribute(HeaderItemComplexType vAttribute)
        throws java.lang.IndexOutOfBoundsException
    {
        _attributeList.add(vAttribute);
    }
    
    public void addAttribute(int index, HeaderItemComplexType vAttribute)
        throws java.lang.IndexOutOfBoundsException
    {
        _attributeList.add(index, vAttribute);
    }
    
    public void clearAttribute()
    {
        _attributeList.clear();
    }
    
    public java.util.Enumeration enumerateAttribute()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_attributeList.iterator());
    }
    
    public HeaderItemComplexType getAttribute(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        // Negative indexes are rejected here; the cast below relies on every entry having been
        // stored through the typed add and set methods.
        if ((index < 0) || (index > _attributeList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (HeaderItemComplexType) _attributeList.get(index);
    }
    
    public HeaderItemComplexType[] getAttribute()
    {
        int size = _attributeList.size();
        // The result is a new array of the list's size, so an empty list yields a zero-length
        // array and editing the array leaves the list untouched.
        HeaderItemComplexType[] mArray = new HeaderItemComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (HeaderItemComplexType) _attributeList.get(index);
        }
        return mArray;
    }
    
    public int getAttributeCount()
    {
        return _attributeList.size();
    }
    
    public boolean isValid()
    {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }
    
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }
    
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }
    
    public boolean removeAttribute(HeaderItemComplexType vAttribute)
    {
        // ArrayList.remove compares with equals, so this removes the first entry equal to the
        // argument rather than only the same instance, and returns false when none matches.
        boolean removed = _attributeList.remove(vAttribute);
        return removed;
    }
    
    public void setAttribute(int index, HeaderItemComplexType vAttribute)
        throws java.lang.IndexOutOfBoundsException
    {
        if ((index < 0) || (index > _attributeList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _attributeList.set(index, vAttribute);
    }
    
    public void setAttribute(HeaderItemComplexType[] attributeArray)
    {
        // Clearing before reading the array means a null argument empties the list and then throws
        // NullPointerException.
        _attributeList.clear();
        for (int i = 0; i < attributeArray.length; i++) {
            _attributeList.add(attributeArray[i]);
        }
    }
    
    public static NetcdfMapDPhaseMetadataComplexType unmarshalNetcdfMapDPhaseMetadataComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (NetcdfMapDPhaseMetadataComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.NetcdfMapDPhaseMetadataComplexType.class, reader);
    }
    
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
    
}
