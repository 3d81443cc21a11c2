/*
 * Holds an ordered list of module instance permission entries and exposes it to Castor. Castor
 * uses the array getter and the appending add through the handler in the next file, and callers
 * can also insert, replace, remove and enumerate entries by position. The list is created empty in
 * the constructor and is never replaced, so every method works on the same list. Marshalling,
 * unmarshalling and validation go through Castor's static Marshaller, Unmarshaller and a
 * Validator.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.ContentHandler;

public class ModuleInstancePermissionsComplexType implements Serializable{


    /**
     * Raw list whose elements all come in through ModuleInstancePermissionComplexType parameters,
     * which makes the casts in the getters hold.
     */
    private ArrayList _moduleInstanceList;

    public ModuleInstancePermissionsComplexType(){
        _moduleInstanceList = new ArrayList();
    }

    /**
     * Appends at the end. This is the method the descriptor's list handler calls for each
     * moduleInstance element while unmarshalling.
     */
    public void addModuleInstance(ModuleInstancePermissionComplexType vModuleInstance)
            throws IndexOutOfBoundsException{
        _moduleInstanceList.add(vModuleInstance);

    }

    /**
     * Inserts at index and shifts later entries. Valid indexes run from 0 to size; outside that
     * range ArrayList throws IndexOutOfBoundsException.
     */
    public void addModuleInstance(int index, ModuleInstancePermissionComplexType vModuleInstancePermissionComplexType)
            throws IndexOutOfBoundsException
    {
        _moduleInstanceList.add(index, vModuleInstancePermissionComplexType);
    }

    public void clearModuleInstance()
    {
        _moduleInstanceList.clear();
    }

    /**
     * Wraps a live iterator over the list. If the list is changed during enumeration, the
     * ArrayList iterator fails fast with ConcurrentModificationException.
     */
    public Enumeration enumerateModuleInstance()
    {
        return new IteratorEnumeration(_moduleInstanceList.iterator());
    }

    public ModuleInstancePermissionComplexType getModuleInstance(final int index)
            throws IndexOutOfBoundsException
    {
        // An index equal to size passes this check, and ArrayList.get then throws
        // IndexOutOfBoundsException itself. So any index outside 0 to size-1 ends in that
        // exception.
        if ((index < 0) || (index > _moduleInstanceList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (ModuleInstancePermissionComplexType)_moduleInstanceList.get(index);
    }

    /**
     * Copies the entries into a new array in list order; an empty list gives a zero-length array.
     * The entries themselves are shared with the list, not copied.
     */
    public ModuleInstancePermissionComplexType[] getModuleInstance()
    {
        int size = _moduleInstanceList.size();
        ModuleInstancePermissionComplexType[] mArray = new ModuleInstancePermissionComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = ((ModuleInstancePermissionComplexType)_moduleInstanceList.get(index));
        }
        return mArray;
    }

    public int getModuleInstanceCount()
    {
        return _moduleInstanceList.size();
    }

    public boolean isValid()
    {
        try
        {
            validate();
        }
        catch (ValidationException vex)
        {
            return false;
        }
        return true;
    }

    public void marshal(Writer out)
            throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler)
            throws IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes the first entry equal to the argument by equals() and reports whether one was found.
     */
    public boolean removeModuleInstance(ModuleInstancePermissionComplexType vModuleInstance)
    {
        boolean removed = _moduleInstanceList.remove(vModuleInstance);
        return removed;
    }

    public void setModuleInstance(int index, ModuleInstancePermissionComplexType vModuleInstance)
            throws IndexOutOfBoundsException
    {
        // As in getModuleInstance, index equal to size passes here but ArrayList.set then throws
        // IndexOutOfBoundsException.
        if ((index < 0) || (index > _moduleInstanceList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _moduleInstanceList.set(index, vModuleInstance);
    }

    /**
     * Replaces the whole list. Because clear runs first, a null array empties the list and then
     * throws NullPointerException at length.
     */
    public void setModuleInstance(ModuleInstancePermissionComplexType[] vModuleInstanceArray)
    {
        _moduleInstanceList.clear();
        for (int i = 0; i < vModuleInstanceArray.length; i++) {
            _moduleInstanceList.add(vModuleInstanceArray[i]);
        }
    }

    public static ModuleInstancePermissionsComplexType unmarshalModuleInstancePermissionsComplexType(Reader reader)
            throws MarshalException, ValidationException
    {
        return (ModuleInstancePermissionsComplexType)Unmarshaller.unmarshal(ModuleInstancePermissionsComplexType.class, reader);
    }

    /**
     * The descriptor requires at least one moduleInstance, so an empty list fails this check.
     */
    public void validate()
            throws ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
