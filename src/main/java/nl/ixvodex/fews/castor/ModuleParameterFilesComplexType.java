/*
 * Holds an ordered list of ConfigFileComplexType entries, each a module parameter file, which
 * Castor converts to and from XML. Every add, set, remove and clear call changes one ArrayList,
 * and the indexed getter, array getter, count and enumeration read it back in insertion order.
 * marshal writes the list, the static unmarshal method reads one from a Reader, and validate and
 * isValid check the object with Castor's Validator.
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

public class ModuleParameterFilesComplexType implements Serializable {

    /**
     * Raw ArrayList that holds only ConfigFileComplexType objects; the getters cast each element
     * on the way out.
     */
    private ArrayList _moduleParameterFileList;

    public ModuleParameterFilesComplexType() {
        super();
        _moduleParameterFileList = new ArrayList();
    }

    public void addModuleParameterFile(final ConfigFileComplexType vModuleParameterFile)
            throws IndexOutOfBoundsException {
        _moduleParameterFileList.add(vModuleParameterFile);
    }

    /**
     * Inserting at index 0 into [a,b] gives [new,a,b], and ArrayList throws when the index is
     * beyond the current size.
     */
    public void addModuleParameterFile(final int index,
            final ConfigFileComplexType vModuleParameterFile) throws IndexOutOfBoundsException {
        _moduleParameterFileList.add(index, vModuleParameterFile);
    }

    public void clearModuleParameterFile() {
        _moduleParameterFileList.clear();
    }

    public Enumeration enumerateModuleParameterFile() {
        return new IteratorEnumeration(_moduleParameterFileList.iterator());
    }

    /**
     * Negative indexes are rejected here before the list lookup.
     */
    public ConfigFileComplexType getModuleParameterFile(final int index)
            throws IndexOutOfBoundsException {
        if (index < 0 || index > _moduleParameterFileList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (ConfigFileComplexType) _moduleParameterFileList.get(index);
    }

    /**
     * Returns a new array of exactly the list's size, so an empty list gives a zero-length array
     * and never null.
     */
    public ConfigFileComplexType[] getModuleParameterFile() {
        int size = _moduleParameterFileList.size();
        ConfigFileComplexType[] mArray = new ConfigFileComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (ConfigFileComplexType) _moduleParameterFileList.get(index);
        }

        return mArray;
    }

    public int getModuleParameterFileCount() {
        return _moduleParameterFileList.size();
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
     * Uses equals to find the entry, removes only its first occurrence, and returns whether the
     * list changed.
     */
    public boolean removeModuleParameterFile(final ConfigFileComplexType vModuleParameterFile) {
        boolean removed = _moduleParameterFileList.remove(vModuleParameterFile);
        return removed;
    }

    public void setModuleParameterFile(final int index,
            final ConfigFileComplexType vModuleParameterFile) throws IndexOutOfBoundsException {
        if (index < 0 || index > _moduleParameterFileList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _moduleParameterFileList.set(index, vModuleParameterFile);
    }

    /**
     * Replaces the list's contents with the array's entries in array order; calling it with an
     * empty array leaves the list empty.
     */
    public void setModuleParameterFile(final ConfigFileComplexType[] vModuleParameterFileArray) {
        // -- copy array
        _moduleParameterFileList.clear();

        for (int i = 0; i < vModuleParameterFileArray.length; i++) {
            _moduleParameterFileList.add(vModuleParameterFileArray[i]);
        }
    }

    /**
     * Reads a complete ModuleParameterFilesComplexType from the reader, passing on Castor's
     * marshal and validation exceptions.
     */
    public static ModuleParameterFilesComplexType unmarshalModuleParameterFilesComplexType(
            final Reader reader) throws MarshalException, ValidationException {
        return (ModuleParameterFilesComplexType) Unmarshaller.unmarshal(
                nl.ixvodex.fews.castor.ModuleParameterFilesComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
