/*
 * Holds an ordered list of ConfigFileComplexType entries and binds it to XML through Castor.
 * Callers fill the list with the add, set and remove methods. They read it back by index, as a
 * copied array or as an Enumeration. The object then goes to Castor's Marshaller to be written, or
 * Unmarshaller builds one from a reader. validate runs Castor's Validator over the whole object,
 * and isValid turns that result into a boolean.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class RegionConfigFileComplexType implements Serializable {
    /**
     * Raw ArrayList in insertion order, so each element is cast back to ConfigFileComplexType on
     * read; nulls and duplicates are accepted here because add does no checking.
     */
    private ArrayList _regionConfigFileList = new ArrayList();

    public RegionConfigFileComplexType() {
        super();
    }

    public void addRegionConfigFile(final ConfigFileComplexType vRegionConfigFile)
            throws IndexOutOfBoundsException {
        this._regionConfigFileList.add(vRegionConfigFile);
    }

    /**
     * Inserts before the given position and shifts later entries right; ArrayList throws
     * IndexOutOfBoundsException for an index below 0 or above the current size, and an index equal
     * to size appends.
     */
    public void addRegionConfigFile(final int index, final ConfigFileComplexType vRegionConfigFile)
            throws IndexOutOfBoundsException {
        this._regionConfigFileList.add(index, vRegionConfigFile);
    }

    public void clearRegionConfigFile() {
        this._regionConfigFileList.clear();
    }

    /**
     * The Enumeration wraps a live, fail-fast iterator over the list, so changing the list while
     * enumerating can make the iteration fail.
     */
    public Enumeration enumerateRegionConfigFile() {
        return new org.exolab.castor.util.IteratorEnumeration(this._regionConfigFileList.iterator());
    }

    public ConfigFileComplexType getRegionConfigFile(final int index)
            throws IndexOutOfBoundsException {
        if (index >= 0 && index <= this._regionConfigFileList.size()) {
            return (ConfigFileComplexType) this._regionConfigFileList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Copies the list into a fresh array of the same length, so writes to the array do not change
     * this object; an empty list gives a zero-length array.
     */
    public ConfigFileComplexType[] getRegionConfigFile() {
        final int size = this._regionConfigFileList.size();
        final ConfigFileComplexType[] mArray = new ConfigFileComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (ConfigFileComplexType) this._regionConfigFileList.get(index);
        }
        return mArray;
    }

    public int getRegionConfigFileCount() {
        return this._regionConfigFileList.size();
    }

    /**
     * Swallows the ValidationException and reports only pass or fail; call validate directly to
     * see why an object fails.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
            MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes only the first entry equal to the argument and returns whether one was found; any
     * later duplicates stay in the list.
     */
    public boolean removeRegionConfigFile(final ConfigFileComplexType vRegionConfigFile) {
        return this._regionConfigFileList.remove(vRegionConfigFile);
    }

    public void setRegionConfigFile(final int index, final ConfigFileComplexType vRegionConfigFile)
            throws IndexOutOfBoundsException {
        if (index >= 0 && index <= this._regionConfigFileList.size()) {
            this._regionConfigFileList.set(index, vRegionConfigFile);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Replaces the whole list by clearing it and then appending each element in array order; an
     * empty array leaves the list empty, and a null array throws NullPointerException after the
     * list is already cleared.
     */
    public void setRegionConfigFile(final ConfigFileComplexType[] vRegionConfigFileArray) {
        // -- copy array
        this._regionConfigFileList.clear();

        for (int i = 0; i < vRegionConfigFileArray.length; i++) {
            this._regionConfigFileList.add(vRegionConfigFileArray[i]);
        }
    }

    /**
     * Static factory: Castor parses the XML from the reader into a new object, and the result is
     * cast to this class.
     */
    public static RegionConfigFileComplexType unmarshalRegionConfigFileComplexType(final java.io.Reader reader)
            throws MarshalException, ValidationException {
        return (RegionConfigFileComplexType) Unmarshaller.unmarshal(RegionConfigFileComplexType.class,
                reader);
    }

    public void validate() throws ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
