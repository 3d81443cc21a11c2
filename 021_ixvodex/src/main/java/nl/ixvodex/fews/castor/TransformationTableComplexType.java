/*
 * Keeps an ordered, editable list of TransformationTableRecordComplexType elements and moves it to
 * and from XML with Castor. Callers fill or edit the list with the add, set, remove and clear
 * methods. They read it back by index, as a copied array or as an enumeration. Then they call
 * marshal to write it out, or the static unmarshal method to build a new instance from a Reader.
 * validate and isValid check the object with a Castor Validator, and all list methods share the
 * one private list created in the constructor.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class TransformationTableComplexType
 */
public class TransformationTableComplexType implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //---------------

    public TransformationTableComplexType() {
        super();
        // The list starts empty rather than null and no method reassigns it, so the other methods
        // use it without a null check.
        this._tableRecordList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //----------

    public void addTableRecord(
            final TransformationTableRecordComplexType vTableRecord)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. ArrayList accepts nulls and duplicates, so neither is filtered out
        // here.
        this._tableRecordList.add(vTableRecord);
    }

    /**
     * 
     * 
     * @param index
     * @param vTableRecord
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTableRecord(
            final int index,
            final TransformationTableRecordComplexType vTableRecord)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts before the element now at index and shifts later ones up by one. ArrayList
        // allows indexes 0 to size, so with 3 records index 3 appends and index 4 throws
        // IndexOutOfBoundsException.
        this._tableRecordList.add(index, vTableRecord);
    }

    /**
     * Method clearTableRecord
     */
    public void clearTableRecord() {
        this._tableRecordList.clear();
    }

    /**
     * Method enumerateTableRecord
     */
    public java.util.Enumeration enumerateTableRecord() {
        // Built on the list's own iterator, so it walks the live list rather than a snapshot.
        return new org.exolab.castor.util.
        IteratorEnumeration(this._tableRecordList.iterator());
    }

    /**
     * Method getTableRecord
     * 
     * @param index
     */
    public TransformationTableRecordComplexType getTableRecord(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._tableRecordList.size()) {
            // This test admits indexes 0 to size inclusive. An index equal to the size, such as 2
            // with two records, passes here and is then rejected by ArrayList.get with its own
            // IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException();
        }

        // The cast is needed because the list is a raw ArrayList. It also succeeds for null
        // entries.
        return (TransformationTableRecordComplexType) _tableRecordList.get(index);
    }

    /**
     * Method getTableRecord
     */
    public TransformationTableRecordComplexType[] getTableRecord() {
        final int size = this._tableRecordList.size();
        // A fresh array sized to the current count is filled element by element. Callers may
        // reorder or overwrite it without touching the list, but the record objects themselves are
        // shared.
        final TransformationTableRecordComplexType[] mArray = new TransformationTableRecordComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TransformationTableRecordComplexType) this._tableRecordList.get(index);
        }
        return mArray;
    }

    /**
     * Method getTableRecordCount
     */
    public int getTableRecordCount() {
        return this._tableRecordList.size();
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            // Only ValidationException is turned into false; any other exception from validate
            // still reaches the caller.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes this object and what it refers to as XML text. Failures come out as
        // MarshalException or ValidationException.
        Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same as the Writer form, but sends SAX events to the handler instead of text.
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeTableRecord
     * 
     * @param vTableRecord
     */
    public boolean removeTableRecord(
            final TransformationTableRecordComplexType vTableRecord) {
        // ArrayList removes only the first element that equals matches, so other duplicates stay.
        // It returns false and leaves the list unchanged when nothing matches.
        boolean removed = _tableRecordList.remove(vTableRecord);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vTableRecord
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTableRecord(
            final int index,
            final TransformationTableRecordComplexType vTableRecord)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._tableRecordList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place and keeps the size, unlike the indexed add, which shifts elements.
        this._tableRecordList.set(index, vTableRecord);
    }

    public void setTableRecord(
            final TransformationTableRecordComplexType[] tableRecordArray) {
        //-- copy array
        _tableRecordList.clear();

        // The clear has already run, so a null array throws NullPointerException after the old
        // records are gone. An empty array leaves the list empty.
        for (int i = 0; i < tableRecordArray.length; i++) {
                this._tableRecordList.add(tableRecordArray[i]);
        }
    }

    /**
     * Method unmarshalTransformationTableComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.TransformationTableComplexType unmarshalTransformationTableComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.TransformationTableComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TransformationTableComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on every call, so no validation state carries over between
        // calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

    private java.util.ArrayList _tableRecordList;
}
