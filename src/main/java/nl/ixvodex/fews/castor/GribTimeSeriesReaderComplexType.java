package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class GribTimeSeriesReaderComplexType.
 */
public class GribTimeSeriesReaderComplexType implements Serializable {


      //----------------/
     //- Constructors -/
    //----------------/

    public GribTimeSeriesReaderComplexType() {
        super();
        // Creating the list up front means an object with no record definitions reports a count of
        // 0 and an empty array rather than failing.
        this._recordDefinitionList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addRecordDefinition(final RecordDefinition vRecordDefinition)
    throws IndexOutOfBoundsException {
        // Adds to the end, so record definitions keep the order in which they were added. Nulls
        // and repeats are accepted.
        this._recordDefinitionList.add(vRecordDefinition);
    }

    /**
     * 
     * 
     * @param index
     * @param vRecordDefinition
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRecordDefinition(final int index, final RecordDefinition vRecordDefinition)
    throws IndexOutOfBoundsException {
        // The index may equal the current size, which appends. Existing entries from that index
        // onward move up by one, so [r0, r1] with an insert at 0 becomes [new, r0, r1].
        this._recordDefinitionList.add(index, vRecordDefinition);
    }

    /**
     * Method clearRecordDefinition.
     */
    public void clearRecordDefinition() {
        this._recordDefinitionList.clear();
    }

    /**
     * Method enumerateRecordDefinition.
     * 
     * @return an Enumeration over all possible elements of
     * this collection
     */
    public Enumeration enumerateRecordDefinition() {
        // The enumeration is backed by the list itself. Changing the list before it is exhausted
        // makes the iterator throw ConcurrentModificationException.
        return new IteratorEnumeration(this._recordDefinitionList.iterator());
    }

    /**
     * Returns the value at the given index
     * 
     * @param index
     * @return the value at the given index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public RecordDefinition getRecordDefinition(final int index)
    throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._recordDefinitionList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (RecordDefinition) _recordDefinitionList.get(index);
    }

    /**
     * Method getRecordDefinition.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public RecordDefinition[] getRecordDefinition() {
        final int size = this._recordDefinitionList.size();
        // The array is new but its elements are the same RecordDefinition objects held in the
        // list. Changing one of them changes this object's content.
        final RecordDefinition[] mArray = new RecordDefinition[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (RecordDefinition) this._recordDefinitionList.get(index);
        }
        return mArray;
    }

    /**
     * Method getRecordDefinitionCount.
     * 
     * @return the size of this collection
     */
    public int getRecordDefinitionCount() {
        return this._recordDefinitionList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Returns false instead of throwing, so the reason for the failure is lost. Use validate()
        // when the message matters.
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vRecordDefinition
     * @return true if the object was removed from the collection.
     */
    public boolean removeRecordDefinition(final RecordDefinition vRecordDefinition) {
        // Matching uses RecordDefinition.equals, and at most one entry is removed per call.
        boolean removed = _recordDefinitionList.remove(vRecordDefinition);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vRecordDefinition
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setRecordDefinition(final int index, final RecordDefinition vRecordDefinition)
    throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._recordDefinitionList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._recordDefinitionList.set(index, vRecordDefinition);
    }

    /**
     * The list is emptied first and then refilled in array order. A null array therefore leaves no
     * definitions behind before the NullPointerException.
     */
    public void setRecordDefinition(final RecordDefinition[] recordDefinitionArray) {
        //-- copy array
        _recordDefinitionList.clear();
        
        for (int i = 0; i < recordDefinitionArray.length; i++) {
                this._recordDefinitionList.add(recordDefinitionArray[i]);
        }
    }

    /**
     * Method unmarshalGribTimeSeriesReaderComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.GribTimeSeriesReaderComplexType
     */
    public static nl.ixvodex.fews.castor.GribTimeSeriesReaderComplexType unmarshalGribTimeSeriesReaderComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Static factory: Castor reads the whole reader and returns a new instance. This class is
        // the requested type, so the cast holds.
        return (nl.ixvodex.fews.castor.GribTimeSeriesReaderComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GribTimeSeriesReaderComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        // Each call validates with a fresh Validator, which throws ValidationException on a schema
        // violation.
        validator.validate(this);
    }

    
      //-----------/
     //- Members -/
    //-----------/

    /**
     * Field _recordDefinitionList
     */
    private ArrayList _recordDefinitionList;
}
