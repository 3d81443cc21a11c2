/*
 * Holds an ordered list of configuration update commands and a version string that defaults to
 * "1.2". The add, insert, set, remove, clear and bulk-set methods change the list, while the get
 * methods read it either as single items or as a copied array. Castor moves the whole object to
 * and from XML through the marshal and unmarshal methods.
 */
package nl.ixvodex.fews.castor.pi;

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

public class ConfigUpdateCommandsComplexType implements Serializable {

    /**
     * The constructor sets this value again through setVersion, so both give "1.2".
     */
    private String _version = "1.2";

    /**
     * A raw list that holds ConfigUpdateCommandComplexType objects, which are cast back to that
     * type when read.
     */
    private ArrayList _updateCommandList;


    public ConfigUpdateCommandsComplexType() {
        super();
        setVersion("1.2");
        this._updateCommandList = new ArrayList();
    }


    /**
     * Appends to the end of the list, and null is accepted because ArrayList allows it.
     */
    public void addUpdateCommand(ConfigUpdateCommandComplexType vUpdateCommand) throws IndexOutOfBoundsException {
        this._updateCommandList.add(vUpdateCommand);
    }

    /**
     * Indexes from 0 to size are accepted, and later items shift up by one.
     */
    public void addUpdateCommand(int index, ConfigUpdateCommandComplexType vUpdateCommand) throws IndexOutOfBoundsException {
        this._updateCommandList.add(index, vUpdateCommand);
    }

    public void clearUpdateCommand() {
        this._updateCommandList.clear();
    }

    public Enumeration enumerateUpdateCommand() {
        // Wraps the live iterator, so changing the list while enumerating makes ArrayList raise
        // ConcurrentModificationException.
        return new IteratorEnumeration(this._updateCommandList.iterator());
    }

    public ConfigUpdateCommandComplexType getUpdateCommand(int index) throws IndexOutOfBoundsException {
        // For any index outside 0 to size-1, either this check or ArrayList.get throws
        // IndexOutOfBoundsException. With 3 items, index 3 passes the check and get(3) throws.
        if (index < 0 || index > _updateCommandList.size())
            throw new IndexOutOfBoundsException();

        return (ConfigUpdateCommandComplexType) _updateCommandList.get(index);
    }

    /**
     * Returns a fresh array, so changing the array leaves the list as it was, but the elements are
     * the same objects.
     */
    public ConfigUpdateCommandComplexType[] getUpdateCommand() {
        int size = this._updateCommandList.size();
        ConfigUpdateCommandComplexType[] mArray = new ConfigUpdateCommandComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ConfigUpdateCommandComplexType) _updateCommandList.get(index);
        }
        return mArray;
    }

    public int getUpdateCommandCount() {
        return this._updateCommandList.size();
    }

    public String getVersion() {
        return this._version;
    }

    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeUpdateCommand(ConfigUpdateCommandComplexType vUpdateCommand) {
        // Removes the first match found by equals and returns false when none is found.
        return _updateCommandList.remove(vUpdateCommand);
    }

    public void setUpdateCommand(int index, ConfigUpdateCommandComplexType vUpdateCommand) throws IndexOutOfBoundsException {
        // As in the getter, index == size passes this check but fails in ArrayList.set.
        if (index < 0 || index > this._updateCommandList.size())
            throw new IndexOutOfBoundsException();
        this._updateCommandList.set(index, vUpdateCommand);
    }

    public void setUpdateCommand(ConfigUpdateCommandComplexType[] updateCommandArray) {
        //-- copy array
        _updateCommandList.clear();

        for (int i = 0; i < updateCommandArray.length; i++) {
            this._updateCommandList.add(updateCommandArray[i]);
        }
    }

    public void setVersion(String version) {
        this._version = version;
    }

    public static ConfigUpdateCommandsComplexType unmarshalConfigUpdateCommandsComplexType(Reader reader) throws MarshalException, ValidationException {
        return (ConfigUpdateCommandsComplexType) Unmarshaller.unmarshal(ConfigUpdateCommandsComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
