/*
 * Holds one named module-instance set: an id, a name, a description and an ordered list of choice
 * entries, all of which Castor reads from and writes to XML. Callers fill the object through the
 * setters and the list methods, then call marshal to write it out; the static unmarshal method
 * builds a new instance from a Reader. The list methods all act on the same backing ArrayList, so
 * the order in which entries are added is the order that the indexed getters, the array getter and
 * the enumeration return. validate and isValid both run Castor's Validator against the object.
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

public class ModuleInstanceSetComplexType implements Serializable {

    private String _id;

    private String _name;

    private String _description;

    /**
     * Raw ArrayList that holds only ModuleInstanceSetComplexTypeChoice objects; the getters cast
     * each element back to that type.
     */
    private ArrayList _moduleInstanceSetComplexTypeChoiceList;

    /**
     * The list is created here, so the list methods never see a null list, even on an instance
     * built by the unmarshaller.
     */
    public ModuleInstanceSetComplexType() {
        super();
        _moduleInstanceSetComplexTypeChoiceList = new ArrayList();
    }

    public void addModuleInstanceSetComplexTypeChoice(
            final ModuleInstanceSetComplexTypeChoice vModuleInstanceSetComplexTypeChoice)
            throws IndexOutOfBoundsException {
        _moduleInstanceSetComplexTypeChoiceList.add(vModuleInstanceSetComplexTypeChoice);
    }

    /**
     * Inserting at an index shifts the entry at that position and every later entry one place to
     * the right.
     */
    public void addModuleInstanceSetComplexTypeChoice(final int index,
            final ModuleInstanceSetComplexTypeChoice vModuleInstanceSetComplexTypeChoice)
            throws IndexOutOfBoundsException {
        _moduleInstanceSetComplexTypeChoiceList.add(index, vModuleInstanceSetComplexTypeChoice);
    }

    public void clearModuleInstanceSetComplexTypeChoice() {
        _moduleInstanceSetComplexTypeChoiceList.clear();
    }

    /**
     * The enumeration wraps a live iterator over the list, so adding or removing entries while it
     * is still in use makes ArrayList's iterator fail.
     */
    public Enumeration enumerateModuleInstanceSetComplexTypeChoice() {
        return new IteratorEnumeration(_moduleInstanceSetComplexTypeChoiceList.iterator());
    }

    public String getDescription() {
        return _description;
    }

    public String getId() {
        return _id;
    }

    /**
     * Negative indexes are rejected here before the list is read.
     */
    public ModuleInstanceSetComplexTypeChoice getModuleInstanceSetComplexTypeChoice(final int index)
            throws IndexOutOfBoundsException {
        if (index < 0 || index > _moduleInstanceSetComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (ModuleInstanceSetComplexTypeChoice) _moduleInstanceSetComplexTypeChoiceList
                .get(index);
    }

    /**
     * Copies the entries into a new array of exactly the list's size, so resizing or replacing
     * slots in the returned array leaves the list unchanged.
     */
    public ModuleInstanceSetComplexTypeChoice[] getModuleInstanceSetComplexTypeChoice() {
        int size = _moduleInstanceSetComplexTypeChoiceList.size();
        ModuleInstanceSetComplexTypeChoice[] mArray = new ModuleInstanceSetComplexTypeChoice[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (ModuleInstanceSetComplexTypeChoice) _moduleInstanceSetComplexTypeChoiceList
                    .get(index);
        }

        return mArray;
    }

    public int getModuleInstanceSetComplexTypeChoiceCount() {
        return _moduleInstanceSetComplexTypeChoiceList.size();
    }

    public String getName() {
        return _name;
    }

    /**
     * Turns a ValidationException from validate into false, so the caller cannot see why
     * validation failed.
     */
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
     * ArrayList.remove uses equals and drops only the first matching entry; it returns false, with
     * the list unchanged, when there is no match.
     */
    public boolean removeModuleInstanceSetComplexTypeChoice(
            final ModuleInstanceSetComplexTypeChoice vModuleInstanceSetComplexTypeChoice) {
        boolean removed = _moduleInstanceSetComplexTypeChoiceList
                .remove(vModuleInstanceSetComplexTypeChoice);
        return removed;
    }

    public void setDescription(final String description) {
        this._description = description;
    }

    public void setId(final String id) {
        this._id = id;
    }

    public void setModuleInstanceSetComplexTypeChoice(final int index,
            final ModuleInstanceSetComplexTypeChoice vModuleInstanceSetComplexTypeChoice)
            throws IndexOutOfBoundsException {
        if (index < 0 || index > _moduleInstanceSetComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _moduleInstanceSetComplexTypeChoiceList.set(index, vModuleInstanceSetComplexTypeChoice);
    }

    /**
     * Replaces the whole list with the array's entries in array order; the list is cleared before
     * the array is read, so a null array leaves it empty.
     */
    public void setModuleInstanceSetComplexTypeChoice(
            final ModuleInstanceSetComplexTypeChoice[] vModuleInstanceSetComplexTypeChoiceArray) {
        // -- copy array
        _moduleInstanceSetComplexTypeChoiceList.clear();

        for (int i = 0; i < vModuleInstanceSetComplexTypeChoiceArray.length; i++) {
            _moduleInstanceSetComplexTypeChoiceList.add(vModuleInstanceSetComplexTypeChoiceArray[i]);
        }
    }

    public void setName(final String name) {
        this._name = name;
    }

    /**
     * Static factory that parses XML from the reader into a new instance, passing on Castor's
     * marshal or validation errors.
     */
    public static ModuleInstanceSetComplexType unmarshalModuleInstanceSetComplexType(
            final Reader reader) throws MarshalException, ValidationException {
        return (ModuleInstanceSetComplexType) Unmarshaller.unmarshal(
                nl.ixvodex.fews.castor.ModuleInstanceSetComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
