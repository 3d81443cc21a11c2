/*
 * Holds a task run id and an ordered list of module instance id strings that Castor converts to
 * and from XML. The add, set, remove and clear methods all change one ArrayList, and the indexed
 * getter, the array getter, the count and the enumeration all read it in insertion order. marshal
 * writes the object, the static unmarshal method parses a new one from a Reader, and validate and
 * isValid check it with Castor's Validator.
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

public class ModuleInstanceRunKeyComplexType implements Serializable {

    private String _taskRunId;

    /**
     * Raw ArrayList that holds only String ids; the getters cast each element back to String.
     */
    private ArrayList _moduleInstanceIdList;

    public ModuleInstanceRunKeyComplexType() {
        super();
        _moduleInstanceIdList = new ArrayList();
    }

    /**
     * Appends to the end of the list; no check on duplicates is made here, so the same id can
     * appear more than once.
     */
    public void addModuleInstanceId(final java.lang.String vModuleInstanceId)
            throws IndexOutOfBoundsException {
        _moduleInstanceIdList.add(vModuleInstanceId);
    }

    public void addModuleInstanceId(final int index, final java.lang.String vModuleInstanceId)
            throws IndexOutOfBoundsException {
        _moduleInstanceIdList.add(index, vModuleInstanceId);
    }

    public void clearModuleInstanceId() {
        _moduleInstanceIdList.clear();
    }

    public Enumeration enumerateModuleInstanceId() {
        return new IteratorEnumeration(_moduleInstanceIdList.iterator());
    }

    /**
     * A negative index throws here before the list is read.
     */
    public java.lang.String getModuleInstanceId(final int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > _moduleInstanceIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _moduleInstanceIdList.get(index);
    }

    /**
     * Returns a new array sized to the list, for example three ids give a String[3] in insertion
     * order; changes to that array do not reach the list.
     */
    public java.lang.String[] getModuleInstanceId() {
        int size = _moduleInstanceIdList.size();
        java.lang.String[] mArray = new java.lang.String[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _moduleInstanceIdList.get(index);
        }

        return mArray;
    }

    public int getModuleInstanceIdCount() {
        return _moduleInstanceIdList.size();
    }

    public String getTaskRunId() {
        return _taskRunId;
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
     * String equality decides the match, and only the first equal id is removed, so with
     * ["a","b","a"] one call leaves ["b","a"] and returns true.
     */
    public boolean removeModuleInstanceId(final java.lang.String vModuleInstanceId) {
        boolean removed = _moduleInstanceIdList.remove(vModuleInstanceId);
        return removed;
    }

    public void setModuleInstanceId(final int index, final java.lang.String vModuleInstanceId)
            throws IndexOutOfBoundsException {
        if (index < 0 || index > _moduleInstanceIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _moduleInstanceIdList.set(index, vModuleInstanceId);
    }

    /**
     * Clears the list first and then copies the array in order, so each call replaces the earlier
     * contents instead of adding to them.
     */
    public void setModuleInstanceId(final java.lang.String[] vModuleInstanceIdArray) {
        // -- copy array
        _moduleInstanceIdList.clear();

        for (int i = 0; i < vModuleInstanceIdArray.length; i++) {
            _moduleInstanceIdList.add(vModuleInstanceIdArray[i]);
        }
    }

    public void setTaskRunId(final String taskRunId) {
        this._taskRunId = taskRunId;
    }

    /**
     * Builds a new instance from XML read from the reader and passes on any marshal or validation
     * failure to the caller.
     */
    public static ModuleInstanceRunKeyComplexType unmarshalModuleInstanceRunKeyComplexType(
            final Reader reader) throws MarshalException, ValidationException {
        return (ModuleInstanceRunKeyComplexType) Unmarshaller.unmarshal(
                nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
