package nl.ixvodex.fews.castor.archive;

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

/**
 * user defined amalgamation
 */
public class ArchiveAmalgamateComplexType implements Serializable {

    /**
     * Defaults to false. _has_allowMerge separately records whether allowMerge was given, because
     * the default and an explicit false look the same.
     */
    private boolean _allowMerge = false;
    private boolean _has_allowMerge;
    /**
     * Areas in document order, stored untyped and cast to AmalgamateAreaComplexType on every read.
     */
    private ArrayList _areaList;

    public ArchiveAmalgamateComplexType() {
        super();
        this._areaList = new ArrayList();
    }

    /**
     * @param vArea
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addArea(final AmalgamateAreaComplexType vArea) throws java.lang.IndexOutOfBoundsException {
        // Appends to the end. Nothing checks uniqueness, so the same object or two areas with one
        // areaId can both be added.
        this._areaList.add(vArea);
    }

    /**
     * @param index
     * @param vArea
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addArea(final int index, final AmalgamateAreaComplexType vArea) throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and shifts later areas right. ArrayList throws
        // IndexOutOfBoundsException for an index below 0 or above the size.
        this._areaList.add(index, vArea);
    }

    /**
     * Method clearArea.
     */
    public void clearArea() {
        this._areaList.clear();
    }

    /**
     * Method deleteAllowMerge.
     */
    public void deleteAllowMerge() {
        // Clears only the flag; _allowMerge keeps its last value, so getAllowMerge can still
        // return true afterwards.
        this._has_allowMerge = false;
    }

    /**
     * Method enumerateArea.
     *
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public Enumeration enumerateArea() {
        // Backed by the live list iterator, so changing the list while enumerating can throw
        // ConcurrentModificationException.
        return new IteratorEnumeration(this._areaList.iterator());
    }

    /**
     * Returns the value of field 'allowMerge'.
     *
     * @return the value of field 'AllowMerge'.
     */
    public boolean getAllowMerge() {
        return this._allowMerge;
    }

    /**
     * @param index
     * @return the value of the Area at the given index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public AmalgamateAreaComplexType getArea(final int index) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._areaList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (AmalgamateAreaComplexType) _areaList.get(index);
    }

    /**
     * Method getArea.Returns the contents of the collection in an
     * Array.
     *
     * @return this collection as an Array
     */
    public AmalgamateAreaComplexType[] getArea() {
        int size = this._areaList.size();
        // A new array on each call, but the area objects are shared, so editing an element changes
        // the stored area.
        AmalgamateAreaComplexType[] mArray = new AmalgamateAreaComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (AmalgamateAreaComplexType) _areaList.get(index);
        }

        return mArray;
    }

    /**
     * Method getAreaCount.
     *
     * @return the size of this collection
     */
    public int getAreaCount() {
        return this._areaList.size();
    }

    /**
     * Method hasAllowMerge.
     *
     * @return true if AllowMerge has been set
     */
    public boolean hasAllowMerge() {
        return this._has_allowMerge;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            this.validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     */
    public void marshal(final Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     */
    public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * @param vArea
     * @return true if the object was removed from the collection.
     */
    public boolean removeArea(final AmalgamateAreaComplexType vArea) {
        // AmalgamateAreaComplexType does not override equals, so this removes the first entry that
        // is the same object, not one with equal content.
        boolean removed = _areaList.remove(vArea);
        return removed;
    }

    /**
     * Sets the value of field 'allowMerge'.
     *
     * @param allowMerge the value of field 'allowMerge'.
     */
    public void setAllowMerge(final boolean allowMerge) {
        this._allowMerge = allowMerge;
        // The value and its presence flag are set together; deleteAllowMerge is the only way to
        // clear the flag again.
        this._has_allowMerge = true;
    }

    /**
     * @param index
     * @param vArea
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setArea(final int index, final AmalgamateAreaComplexType vArea) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._areaList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._areaList.set(index, vArea);
    }

    /**
     * @param areaArray
     */
    public void setArea(final AmalgamateAreaComplexType[] areaArray) {
        //-- copy array
        _areaList.clear();

        // Replaces all areas with the array contents in order. A null array throws
        // NullPointerException after the list has already been cleared.
        for (int i = 0; i < areaArray.length; i++) {
            this._areaList.add(areaArray[i]);
        }
    }

    /**
     * Method unmarshalArchiveAmalgamateComplexType.
     *
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.archive.ArchiveAmalgamateComplexType
     */
    public static ArchiveAmalgamateComplexType unmarshalArchiveAmalgamateComplexType(final Reader reader) throws MarshalException, ValidationException {
        return (ArchiveAmalgamateComplexType) Unmarshaller.unmarshal(ArchiveAmalgamateComplexType.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        // Requires at least one area; allowMerge may be absent.
        validator.validate(this);
    }
}
