/*
 * Mutable Castor XML binding for a root element with a version string (default "1.0"), an optional
 * PersistentIdsCsvFilesGroup and an ordered list of choice entries. The list is created empty in
 * the constructor and changed only through the add, set, remove and clear methods. Marshal,
 * unmarshal and validate each hand this object to the static Castor Marshaller, Unmarshaller or a
 * new Validator, which read and write it through its getters and setters. isValid wraps validate
 * so callers can test a tree without handling ValidationException.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

@SuppressWarnings("serial")
public class ModuleInstanceDescriptorsComplexType implements java.io.Serializable {
    /**
     * Starts as "1.0", and the constructor sets it to the same value again, so a new instance
     * reports "1.0" until setVersion is called.
     */
    private String _version = "1.0";

    /**
     * Held as given: the getter and setter pass the reference straight through, with no check and
     * no copy.
     */
    private PersistentIdsCsvFilesGroup _persistentIdsCsvFilesGroup;

    /**
     * Raw list of ModuleInstanceDescriptorsComplexTypeChoice objects in insertion order. Every
     * indexed accessor below works on this order, and the getters cast elements back out of it.
     */
    private java.util.ArrayList _moduleInstanceDescriptorsComplexTypeChoiceList;

    public ModuleInstanceDescriptorsComplexType() {
        super();
        setVersion("1.0");
        this._moduleInstanceDescriptorsComplexTypeChoiceList = new java.util.ArrayList<>();
    }

    /**
     * Appends at the end and accepts null or duplicate elements. ArrayList.add(E) never throws
     * IndexOutOfBoundsException, so that throws clause has no effect here.
     */
    public void addModuleInstanceDescriptorsComplexTypeChoice(ModuleInstanceDescriptorsComplexTypeChoice vModuleInstanceDescriptorsComplexTypeChoice)
            throws IndexOutOfBoundsException {
        this._moduleInstanceDescriptorsComplexTypeChoiceList.add(vModuleInstanceDescriptorsComplexTypeChoice);
    }

    /**
     * Inserts before the element now at index and shifts later ones right. With size 2, index 2
     * appends, while index 3 or -1 makes ArrayList throw IndexOutOfBoundsException.
     */
    public void addModuleInstanceDescriptorsComplexTypeChoice(int index, ModuleInstanceDescriptorsComplexTypeChoice vModuleInstanceDescriptorsComplexTypeChoice)
            throws IndexOutOfBoundsException {
        this._moduleInstanceDescriptorsComplexTypeChoiceList.add(index, vModuleInstanceDescriptorsComplexTypeChoice);
    }

    public void clearModuleInstanceDescriptorsComplexTypeChoice() {
        _moduleInstanceDescriptorsComplexTypeChoiceList.clear();
    }

    /**
     * Wraps a live iterator over the list rather than a snapshot. Adding or removing entries while
     * enumerating makes the ArrayList iterator throw ConcurrentModificationException.
     */
    public java.util.Enumeration enumerateModuleInstanceDescriptorsComplexTypeChoice() {
        return new org.exolab.castor.util.IteratorEnumeration(_moduleInstanceDescriptorsComplexTypeChoiceList.iterator());
    }

    public ModuleInstanceDescriptorsComplexTypeChoice getModuleInstanceDescriptorsComplexTypeChoice(int index)
            throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _moduleInstanceDescriptorsComplexTypeChoiceList.size()) {
            return (ModuleInstanceDescriptorsComplexTypeChoice) _moduleInstanceDescriptorsComplexTypeChoiceList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Fills a new array of the current size. An empty list gives a zero-length array, never null,
     * and the elements themselves are shared, not copied.
     */
    public ModuleInstanceDescriptorsComplexTypeChoice[] getModuleInstanceDescriptorsComplexTypeChoice() {
        int size = _moduleInstanceDescriptorsComplexTypeChoiceList.size();
        ModuleInstanceDescriptorsComplexTypeChoice[] mArray = new ModuleInstanceDescriptorsComplexTypeChoice[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ModuleInstanceDescriptorsComplexTypeChoice) _moduleInstanceDescriptorsComplexTypeChoiceList.get(index);
        }
        return mArray;
    }

    public int getModuleInstanceDescriptorsComplexTypeChoiceCount() {
        return this._moduleInstanceDescriptorsComplexTypeChoiceList.size();
    }

    public PersistentIdsCsvFilesGroup getPersistentIdsCsvFilesGroup() {
        return _persistentIdsCsvFilesGroup;
    }

    public String getVersion() {
        return this._version;
    }

    /**
     * Only a ValidationException becomes false; any runtime exception thrown during validation
     * still propagates to the caller.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out)
            throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Uses equals on the list and removes only the first matching entry. It returns false, leaving
     * the list unchanged, when there is no match.
     */
    public boolean removeModuleInstanceDescriptorsComplexTypeChoice(ModuleInstanceDescriptorsComplexTypeChoice vModuleInstanceDescriptorsComplexTypeChoice) {
        boolean removed = _moduleInstanceDescriptorsComplexTypeChoiceList.remove(vModuleInstanceDescriptorsComplexTypeChoice);
        return removed;
    }

    public void setModuleInstanceDescriptorsComplexTypeChoice(int index, ModuleInstanceDescriptorsComplexTypeChoice vModuleInstanceDescriptorsComplexTypeChoice)
            throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _moduleInstanceDescriptorsComplexTypeChoiceList.size()) {
            _moduleInstanceDescriptorsComplexTypeChoiceList.set(index, vModuleInstanceDescriptorsComplexTypeChoice);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Replaces the whole list with the array contents in array order. The list is cleared before
     * the array is read, so a null array throws NullPointerException and leaves the list empty.
     */
    public void setModuleInstanceDescriptorsComplexTypeChoice(ModuleInstanceDescriptorsComplexTypeChoice[] vModuleInstanceDescriptorsComplexTypeChoiceArray) {
        //-- copy array
        _moduleInstanceDescriptorsComplexTypeChoiceList.clear();
        for (int i = 0; i < vModuleInstanceDescriptorsComplexTypeChoiceArray.length; i++) {
            this._moduleInstanceDescriptorsComplexTypeChoiceList.add(vModuleInstanceDescriptorsComplexTypeChoiceArray[i]);
        }
    }

    public void setPersistentIdsCsvFilesGroup(PersistentIdsCsvFilesGroup persistentIdsCsvFilesGroup) {
        _persistentIdsCsvFilesGroup = persistentIdsCsvFilesGroup;
    }

    /**
     @param version The version to set.
     */
    public void setVersion(String version) {
        this._version = version;
    }

    /**
     * Static factory that builds a new instance from the XML text in reader, using Castor's
     * class-based Unmarshaller.
     */
    public static ModuleInstanceDescriptorsComplexType unmarshalModuleInstanceDescriptorsComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (ModuleInstanceDescriptorsComplexType)
                org.exolab.castor.xml.Unmarshaller.unmarshal(ModuleInstanceDescriptorsComplexType.class, reader);
    }

    /**
     * Creates a new Validator on each call, so no validation state is kept between calls.
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
