/*
 * Holds a version string and an ordered, mutable list of DisplayDescriptorComplexType entries, and
 * converts the whole object to and from XML with Castor. Callers fill the list through the add,
 * set and remove methods, check it with validate or isValid, then write it with marshal; the
 * static unmarshal method reads a Reader into a new instance. All list methods share one
 * ArrayList, so each read sees every earlier change.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class DisplayDescriptorsComplexType implements java.io.Serializable {
    
    private String _version = "1.0";
    private java.util.ArrayList _displayDescriptorList;
    
    public DisplayDescriptorsComplexType() {
        super();
        setVersion("1.0");
        _displayDescriptorList = new ArrayList();
    }
    
    public void addDisplayDescriptor(DisplayDescriptorComplexType vDisplayDescriptor)
    throws IndexOutOfBoundsException {
        _displayDescriptorList.add(vDisplayDescriptor);
    }
    
    public void addDisplayDescriptor(int index, DisplayDescriptorComplexType vDisplayDescriptor)
    throws IndexOutOfBoundsException {
        // Accepts any index from 0 to the current size; at the size it appends, otherwise the
        // later entries shift right by one.
        _displayDescriptorList.add(index, vDisplayDescriptor);
    }
    
    public void clearDisplayDescriptor() {
        _displayDescriptorList.clear();
    }
    
    public java.util.Enumeration enumerateDisplayDescriptor() {
        // Walks the live list rather than a copy, so changing the list while enumerating can make
        // the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_displayDescriptorList.iterator());
    }
    
    public DisplayDescriptorComplexType getDisplayDescriptor(int index)
    throws IndexOutOfBoundsException {
        // Rejects negative indexes; an index equal to the size passes this check and ArrayList.get
        // then throws IndexOutOfBoundsException itself, so with 3 entries only 0 to 2 return a
        // value.
        if ((index < 0) || (index > _displayDescriptorList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (DisplayDescriptorComplexType) _displayDescriptorList.get(index);
    }
    
    public DisplayDescriptorComplexType[] getDisplayDescriptor() {
        int size = _displayDescriptorList.size();
        // Copies into a fresh array, so resizing or reordering the returned array leaves the list
        // unchanged, though the elements themselves are shared.
        DisplayDescriptorComplexType[] mArrayDisplayDescriptor = new DisplayDescriptorComplexType[size];
        for (int index = 0; index < size; index++) {
            mArrayDisplayDescriptor[index] = (DisplayDescriptorComplexType) _displayDescriptorList.get(index);
        }
        
        return mArrayDisplayDescriptor;
    }
    
    public int getDisplayDescriptorCount() {
        return _displayDescriptorList.size();
    }
    
    public String getVersion() {
        return this._version;
    }
    
    public boolean isValid() {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        
        return true;
    }
    public void marshal(java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }
    
    public void marshal(org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }
    
    public boolean removeDisplayDescriptor(DisplayDescriptorComplexType vDisplayDescriptor) {
        // Removes only the first entry equal to the argument and returns false when none matches.
        boolean removed = _displayDescriptorList.remove(vDisplayDescriptor);
        return removed;
    }
    
    public void setDisplayDescriptor(int index, DisplayDescriptorComplexType vDisplayDescriptor)
    throws IndexOutOfBoundsException {
        if ((index < 0) || (index > _displayDescriptorList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _displayDescriptorList.set(index, vDisplayDescriptor);
    }
    
    
    public void setDisplayDescriptor(DisplayDescriptorComplexType[] vDisplayDescriptorArray) {
        // Clearing first makes the array replace the old contents entirely; a null array throws
        // NullPointerException after the list is already empty.
        _displayDescriptorList.clear();
        for (int i = 0; i < vDisplayDescriptorArray.length; i++) {
            _displayDescriptorList.add(vDisplayDescriptorArray[i]);
        }
    }
    
    public void setVersion(String version) {
        this._version = version;
    }
    
    public static DisplayDescriptorsComplexType unmarshalDisplayDescriptorsComplexType(java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (DisplayDescriptorsComplexType)
        Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DisplayDescriptorsComplexType.class, reader);
    }
    
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
    
}
