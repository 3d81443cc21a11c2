package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * list of segments
 */
public class SegmentsComplexType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    //---- id of the limit variable
    private java.lang.String _limitVariableId;

    //---- list of segments
    private java.util.ArrayList _segmentList;


      //----------------/
     //- Constructors -/
    //----------------/

    public SegmentsComplexType() {
        super();
        // The segment list is created once here and never replaced, so it is never null.
        _segmentList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vSegment
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSegment(
            final SegmentComplexType vSegment)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; segments keep the order they were added in, and a null segment is
        // stored as it is.
        _segmentList.add(vSegment);
    }

    /**
     * 
     * 
     * @param index
     * @param vSegment
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSegment(
            final int index,
            final SegmentComplexType vSegment)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and shifts later segments up; ArrayList accepts 0 through the current
        // count.
        _segmentList.add(index, vSegment);
    }

    /**
     * Method clearSegment
     * 
     * 
     */
    public void clearSegment(
    ) {
        // Empties the list in place; arrays already returned by getSegment() are copies and are
        // not affected.
        _segmentList.clear();
    }

    /**
     * Method enumerateSegment
     * 
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateSegment(
    ) {
        // Walks the live list; adding or removing segments while enumerating makes the iterator
        // throw ConcurrentModificationException.
        return new IteratorEnumeration(_segmentList.iterator());
    }

    /**
     * Returns the value of field 'limitVariableId'.
     * 
     * @return String
     */
    public java.lang.String getLimitVariableId(
    ) {
        return this._limitVariableId;
    }

    /**
     * Returns the value of field 'segment'.
     * 
     * @param index
     * @return SegmentComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public SegmentComplexType getSegment(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _segmentList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (SegmentComplexType) _segmentList.get(index);
    }

    /**
     * Returns the value of field 'segment'.
     * 
     * @return SegmentComplexType
     */
    public SegmentComplexType[] getSegment(
    ) {
        // The zero-length typed array gives a new copy of the right runtime type; an empty list
        // gives an empty array, never null.
        SegmentComplexType[] array = new SegmentComplexType[0];
        return (SegmentComplexType[]) this._segmentList.toArray(array);
    }

    /**
     * Method getSegmentCount
     * 
     * 
     * @return int
     */
    public int getSegmentCount(
    ) {
        return this._segmentList.size();
    }

    /**
     * Method isValid
     * 
     * 
     * @return boolean
     */
    public boolean isValid(
    ) {
        // Only ValidationException becomes false; other exceptions from validate() propagate.
        try {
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
     * @throws org.exolab.castor.xml.MarshalException when
     * objects within the object graph are not valid or if the object
     * causes a class cast exception during marshaling.
     * @throws org.exolab.castor.xml.ValidationException when object
     * to be marshaled isn't valid according to the Schema
     */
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
     * @throws org.exolab.castor.xml.ValidationException when object
     * to be marshaled isn't valid according to the Schema
     * @throws org.exolab.castor.xml.MarshalException when
     * objects within the object graph are not valid or if the object
     * causes a class cast exception during marshaling.
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeSegment
     * 
     * 
     * @param vSegment
     * @return boolean true if the object was removed from the
     * collection.
     */
    public boolean removeSegment(
            final SegmentComplexType vSegment) {
        // Removes only the first segment that equals() the argument; returns false when none
        // matches.
        boolean removed = _segmentList.remove(vSegment);
        return removed;
    }

    /**
     * Sets the value of field 'limitVariableId'.
     * 
     * @param limitVariableId the value of field 'limitVariableId'
     */
    public void setLimitVariableId(
            final java.lang.String limitVariableId) {
        this._limitVariableId = limitVariableId;
    }

    /**
     * 
     * 
     * @param index
     * @param vSegment
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setSegment(
            final int index,
            final SegmentComplexType vSegment)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _segmentList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _segmentList.set(index, vSegment);
    }

    /**
     * 
     * 
     * @param vSegmentArray
     */
    public void setSegment(
            final SegmentComplexType[] vSegmentArray) {
        //-- copy array
        _segmentList.clear();

        // The list is cleared first, so a null array throws NullPointerException after the old
        // segments are gone.
        for (int i = 0; i < vSegmentArray.length; i++) {
                _segmentList.add(vSegmentArray[i]);
        }
    }

    /**
     * Method unmarshalSegmentsComplexType
     * 
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled SegmentsComplexType
     */
    public static SegmentsComplexType unmarshalSegmentsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because SegmentsComplexType.class is passed as the target type.
        return (SegmentsComplexType) Unmarshaller.unmarshal(SegmentsComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is built on every call, so one call does not affect the next.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
