/*
 * Keeps an ordered, growable list of attribute id strings and converts itself to and from XML with
 * Castor. Single-item methods add, replace, read and remove entries by position or by value. The
 * array forms copy the whole list out or replace it wholesale. validate and isValid check the
 * object through Castor's Validator.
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

public class LocationAttributesComplexType implements Serializable {
    /**
     * Raw list of String ids kept in insertion order; duplicates and null are accepted, since the
     * add methods do no checks.
     */
    private ArrayList _attributeIdList = new ArrayList();

    public void addAttributeId(String attributeId) throws IndexOutOfBoundsException {
        this._attributeIdList.add(attributeId);
    }

    /**
     * Inserts at index and shifts later entries right; index may run from 0 to size, so on a list
     * of 3 ids index 3 appends.
     */
    public void addAttributeId(int index, String attributeId) throws IndexOutOfBoundsException {
        this._attributeIdList.add(index, attributeId);
    }

    public void clearAttributeId() {
        this._attributeIdList.clear();
    }

    /**
     * The enumeration walks the live list, so adding or removing ids while enumerating makes the
     * iterator fail.
     */
    public Enumeration enumerateAttributeId() {
        return new IteratorEnumeration(this._attributeIdList.iterator());
    }

    /**
     * Returns the id at the position; an index outside the list ends in IndexOutOfBoundsException.
     */
    public String getAttributeId(int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= this._attributeIdList.size()) {
            return (String) this._attributeIdList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Copies into a new array sized to the list, so edits to the array do not reach the list; an
     * empty list yields a zero-length array.
     */
    public String[] getAttributeId() {
        int size = this._attributeIdList.size();
        String[] mArray = new String[size];

        for (int index = 0; index < size; ++index) {
            mArray[index] = (String) this._attributeIdList.get(index);
        }

        return mArray;
    }

    public int getAttributeIdCount() {
        return this._attributeIdList.size();
    }

    public boolean isValid() {
        try {
            this.validate();
        } catch (ValidationException e) {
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

    /**
     * Removes the first entry equal to the argument by equals and reports whether one was found.
     */
    public boolean removeAttributeId(String attributeId) {
        return this._attributeIdList.remove(attributeId);
    }

    /**
     * Replaces the entry in place, so the list size does not change.
     */
    public void setAttributeId(int index, String attributeId) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= this._attributeIdList.size()) {
            this._attributeIdList.set(index, attributeId);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Clears first and then copies in order; a null array throws NullPointerException after the
     * list has already been emptied.
     */
    public void setAttributeId(String[] attributeIdArray) {
        this._attributeIdList.clear();

        for (int index = 0; index < attributeIdArray.length; ++index) {
            this._attributeIdList.add(attributeIdArray[index]);
        }

    }

    public static LocationAttributesComplexType unmarshalLocationAttributesComplexType(Reader reader)
            throws MarshalException, ValidationException {
        return (LocationAttributesComplexType) Unmarshaller.unmarshal(LocationAttributesComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        (new Validator()).validate(this);
    }
}
