/*
 * Keeps a version string and an ordered list of DisplayInstanceDescriptorComplexType entries, and
 * moves the whole object in and out of XML through Castor. The list is filled with the add and set
 * methods or replaced wholesale from an array, then checked by validate or isValid and written by
 * either marshal overload. The static unmarshal method builds a new instance from a Reader.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class DisplayInstanceDescriptorsComplexType implements java.io.Serializable {
    
    private String _version = "1.0";
    /**
     * Built once in the constructor and never reassigned, so every accessor reads and writes this
     * same list.
     */
    private java.util.ArrayList _displayInstanceDescriptorList;
    
    public DisplayInstanceDescriptorsComplexType() {
        super();
        setVersion("1.0");
        _displayInstanceDescriptorList = new ArrayList();
    }
    
    public void addDisplayInstanceDescriptor(DisplayInstanceDescriptorComplexType vDisplayInstanceDescriptor)
    throws IndexOutOfBoundsException {
        _displayInstanceDescriptorList.add(vDisplayInstanceDescriptor);
    }
    
    public void addDisplayInstanceDescriptor(int index, DisplayInstanceDescriptorComplexType vDisplayInstanceDescriptor)
    throws IndexOutOfBoundsException {
        // Valid positions run from 0 to the current size inclusive; anything else makes ArrayList
        // throw IndexOutOfBoundsException.
        _displayInstanceDescriptorList.add(index, vDisplayInstanceDescriptor);
    }
    
    public void clearDisplayInstanceDescriptor() {
        _displayInstanceDescriptorList.clear();
    }
    
    public java.util.Enumeration enumerateDisplayInstanceDescriptor() {
        return new org.exolab.castor.util.IteratorEnumeration(_displayInstanceDescriptorList.iterator());
    }
    
    public DisplayInstanceDescriptorComplexType getDisplayInstanceDescriptor(int index)
    throws IndexOutOfBoundsException {
        // The upper test uses greater-than, so index == size gets past it; ArrayList.get then
        // raises the same exception, meaning a list of 2 answers only 0 and 1.
        if ((index < 0) || (index > _displayInstanceDescriptorList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (DisplayInstanceDescriptorComplexType) _displayInstanceDescriptorList.get(index);
    }
    
    public DisplayInstanceDescriptorComplexType[] getDisplayInstanceDescriptor() {
        int size = _displayInstanceDescriptorList.size();
        DisplayInstanceDescriptorComplexType[] mArrayDisplayInstanceDescriptor = new DisplayInstanceDescriptorComplexType[size];
        for (int index = 0; index < size; index++) {
            mArrayDisplayInstanceDescriptor[index] = (DisplayInstanceDescriptorComplexType) _displayInstanceDescriptorList.get(index);
        }
        
        return mArrayDisplayInstanceDescriptor;
    }
    
    public int getDisplayInstanceDescriptorCount() {
        return _displayInstanceDescriptorList.size();
    }
    
    public String getVersion() {
        return this._version;
    }
    
    public boolean isValid() {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            // Turns a ValidationException into false; any other exception thrown during validation
            // is not caught here.
            return false;
        }
        
        return true;
    }
    
    public void marshal(java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Declares ValidationException as well as MarshalException, so callers may see validation
        // failures while writing.
        Marshaller.marshal(this, out);
    }
    
    public void marshal(org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }
    
    public boolean removeDisplayInstanceDescriptor(DisplayInstanceDescriptorComplexType vDisplayInstanceDescriptor) {
        boolean removed = _displayInstanceDescriptorList.remove(vDisplayInstanceDescriptor);
        return removed;
    }
    
    public void setDisplayInstanceDescriptor(int index, DisplayInstanceDescriptorComplexType vDisplayInstanceDescriptor)
    throws IndexOutOfBoundsException {
        // Replaces an existing entry; with index == size the check passes, but ArrayList.set
        // throws IndexOutOfBoundsException because set cannot append.
        if ((index < 0) || (index > _displayInstanceDescriptorList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _displayInstanceDescriptorList.set(index, vDisplayInstanceDescriptor);
    }
    
    public void setDisplayInstanceDescriptor(DisplayInstanceDescriptorComplexType[] vDisplayInstanceDescriptorArray) {
        // Emptying first means the array becomes the whole content; duplicates and null elements
        // in it are kept as given.
        _displayInstanceDescriptorList.clear();
        for (int i = 0; i < vDisplayInstanceDescriptorArray.length; i++) {
            _displayInstanceDescriptorList.add(vDisplayInstanceDescriptorArray[i]);
        }
    }
    
    public void setVersion(String version) {
        this._version = version;
    }
    
    public static DisplayInstanceDescriptorsComplexType unmarshalDisplayInstanceDescriptorsComplexType(java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (DisplayInstanceDescriptorsComplexType)
        Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DisplayInstanceDescriptorsComplexType.class, reader);
    }
    
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Creates a new Castor Validator on each call and throws ValidationException when this
        // object breaks a rule; isValid depends on that exception to report false.
        validator.validate(this);
    }
    
}
