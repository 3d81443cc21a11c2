package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class TransformationTableComplexType.
**/
public class TransformationTableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _tableRecordList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TransformationTableComplexType() {
        super();
        // The only assignment of this field, so the list stays non-null and is only cleared or
        // refilled later.
        _tableRecordList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vTableRecord
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
    **/
    public void addTableRecord(
            final nl.ixvodex.fews.castor.TransformationTableRecordComplexType vTableRecord)
    throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end; null and duplicate records are accepted and keep their insertion
        // order.
        _tableRecordList.add(vTableRecord);
    }

    /**
     * 
     * 
     * @param index
     * @param vTableRecord
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
    **/
    public void addTableRecord(
            final int index,
            final nl.ixvodex.fews.castor.TransformationTableRecordComplexType vTableRecord)
    throws java.lang.IndexOutOfBoundsException
    {
        // Valid indexes are 0 to size inclusive. With 5 records, index 5 appends and index 6 makes
        // ArrayList throw IndexOutOfBoundsException. Lower indexes shift later records up.
        _tableRecordList.add(index, vTableRecord);
    }

    /**
     * Method clearTableRecord.
    **/
    public void clearTableRecord(
    ) {
        _tableRecordList.clear();
    }

    /**
     * Method enumerateTableRecord.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.TransformationTableRecordComplexType
     * elements
    **/
    public java.util.Enumeration enumerateTableRecord(
    ) {
        // Iterates the live list. Adding or removing records during the walk makes the iterator
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_tableRecordList.iterator());
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.TransformationTableRecordComplexType
     * at the given index
    **/
    public nl.ixvodex.fews.castor.TransformationTableRecordComplexType getTableRecord(
            final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _tableRecordList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The typed add and set methods are the only way in, so the cast holds.
        return (nl.ixvodex.fews.castor.TransformationTableRecordComplexType) _tableRecordList.get(index);
    }

    /**
     * Method getTableRecord.Returns the contents of the
     * collection in an Array.  <p>Note:  Just in case the
     * collection contents are changing in another thread, we pass
     * a 0-length Array of the correct type into the API call. 
     * This way we <i>know</i> that the Array returned is of
     * exactly the correct length.
     * 
     * @return this collection as an Array
    **/
    public nl.ixvodex.fews.castor.TransformationTableRecordComplexType[] getTableRecord(
    ) {
        nl.ixvodex.fews.castor.TransformationTableRecordComplexType[] array = new nl.ixvodex.fews.castor.TransformationTableRecordComplexType[0];
        // Zero records give a zero-length array, not null. The record objects in the array are the
        // ones in the list.
        return (nl.ixvodex.fews.castor.TransformationTableRecordComplexType[]) this._tableRecordList.toArray(array);
    }

    /**
     * Method getTableRecordCount.
     * 
     * @return the size of this collection
    **/
    public int getTableRecordCount(
    ) {
        return _tableRecordList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
    **/
    public boolean isValid(
    ) {
        try {
            // The failure reason is dropped; call validate for the exception.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
    **/
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
    **/
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeTableRecord(
            final nl.ixvodex.fews.castor.TransformationTableRecordComplexType vTableRecord) {
        // Removes the first equal record only. Returns false if there is none.
        boolean removed = _tableRecordList.remove(vTableRecord);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vTableRecord
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
    **/
    public void setTableRecord(
            final int index,
            final nl.ixvodex.fews.castor.TransformationTableRecordComplexType vTableRecord)
    throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _tableRecordList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Overwrites one record; record order and count stay the same.
        _tableRecordList.set(index, vTableRecord);
    }

    public void setTableRecord(
            final nl.ixvodex.fews.castor.TransformationTableRecordComplexType[] vTableRecordArray) {
        //-- copy array
        _tableRecordList.clear();

        // Clearing comes first, so a null array throws NullPointerException after the list is
        // already empty. Records are copied in order, and the array is not kept.
        for (int i = 0; i < vTableRecordArray.length; i++) {
                _tableRecordList.add(vTableRecordArray[i]);
        }
    }

    /**
     * Method unmarshalTransformationTableComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TransformationTableComplexType
    **/
    public static nl.ixvodex.fews.castor.TransformationTableComplexType unmarshalTransformationTableComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The class passed to Castor fixes the built type, so the cast matches.
        return (nl.ixvodex.fews.castor.TransformationTableComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TransformationTableComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
    **/
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is made on every call.
        validator.validate(this);
    }

}
