/*
 * Root container that holds a version string and an ordered list of ModuleInstanceSetComplexType
 * objects, which Castor converts to and from XML. The constructor sets the version to "1.1", and
 * the list methods let callers add, insert, replace, remove and read sets through the same backing
 * ArrayList. marshal writes the whole tree, and unmarshalModuleInstanceSetsComplexType parses one
 * from a Reader. validate and isValid run Castor's Validator over the object.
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
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class ModuleInstanceSetsComplexType implements Serializable {

    private String _version;
    /**
     * Raw ArrayList that holds only ModuleInstanceSetComplexType objects in document order.
     */
    private ArrayList _moduleInstanceSetList;

    public ModuleInstanceSetsComplexType() {
        super();
        // Every new instance starts with version "1.1", so it has a version even if setVersion is
        // never called.
        setVersion("1.1");
        _moduleInstanceSetList = new ArrayList();
    }

    /**
     * Appends the set, keeping the reference and not a copy, so later changes to that set show up
     * when this container is marshalled.
     */
    public void addModuleInstanceSet(final ModuleInstanceSetComplexType vModuleInstanceSet)
            throws IndexOutOfBoundsException {
        _moduleInstanceSetList.add(vModuleInstanceSet);
    }

    public void addModuleInstanceSet(final int index,
            final ModuleInstanceSetComplexType vModuleInstanceSet) throws IndexOutOfBoundsException {
        _moduleInstanceSetList.add(index, vModuleInstanceSet);
    }

    public void clearModuleInstanceSet() {
        _moduleInstanceSetList.clear();
    }

    public Enumeration enumerateModuleInstanceSet() {
        return new IteratorEnumeration(_moduleInstanceSetList.iterator());
    }

    /**
     * A negative index is rejected here; otherwise the list lookup does the work.
     */
    public ModuleInstanceSetComplexType getModuleInstanceSet(final int index)
            throws IndexOutOfBoundsException {
        if (index < 0 || index > _moduleInstanceSetList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (ModuleInstanceSetComplexType) _moduleInstanceSetList.get(index);
    }

    /**
     * Copies the list into a new array, so callers can change the array's slots without touching
     * the list.
     */
    public ModuleInstanceSetComplexType[] getModuleInstanceSet() {
        int size = _moduleInstanceSetList.size();
        ModuleInstanceSetComplexType[] mArray = new ModuleInstanceSetComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (ModuleInstanceSetComplexType) _moduleInstanceSetList.get(index);
        }

        return mArray;
    }

    public int getModuleInstanceSetCount() {
        return _moduleInstanceSetList.size();
    }

    public String getVersion() {
        return _version;
    }

    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(final ContentHandler handler) throws IOException,
            MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Matches with equals and removes only the first equal set; returns false and changes nothing
     * when there is no match.
     */
    public boolean removeModuleInstanceSet(final ModuleInstanceSetComplexType vModuleInstanceSet) {
        boolean removed = _moduleInstanceSetList.remove(vModuleInstanceSet);
        return removed;
    }

    public void setModuleInstanceSet(final int index,
            final ModuleInstanceSetComplexType vModuleInstanceSet) throws IndexOutOfBoundsException {
        if (index < 0 || index > _moduleInstanceSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _moduleInstanceSetList.set(index, vModuleInstanceSet);
    }

    /**
     * The clear runs before the array is read, so the list ends up holding exactly the array's
     * sets in array order.
     */
    public void setModuleInstanceSet(
            final ModuleInstanceSetComplexType[] vModuleInstanceSetArray) {
        // -- copy array
        _moduleInstanceSetList.clear();

        for (int i = 0; i < vModuleInstanceSetArray.length; i++) {
            _moduleInstanceSetList.add(vModuleInstanceSetArray[i]);
        }
    }

    public void setVersion(final String version) {
        this._version = version;
    }

    /**
     * Static entry point for reading a complete document from the reader into a new object.
     */
    public static ModuleInstanceSetsComplexType unmarshalModuleInstanceSetsComplexType(
            final Reader reader) throws MarshalException, ValidationException {
        return (ModuleInstanceSetsComplexType) Unmarshaller.unmarshal(
                nl.ixvodex.fews.castor.ModuleInstanceSetsComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
