package nl.ixvodex.fews.castor.archive;

import java.util.ArrayList;

/**
 * Class EventTypesComplexType.
 */
@SuppressWarnings("serial")
public class EventTypesComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/
    private java.util.ArrayList _eventTypeList;

    //----------------/
    //- Constructors -/
    //----------------/
    public EventTypesComplexType() {
        // The list is created here and never replaced, so the accessors never see a null list; a
        // new instance starts empty.
        _eventTypeList = new ArrayList();
    }

    //-----------/
    //- Methods -/
    //-----------/
    /**
     * @param vEventType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addEventType(final EventTypeComplexType vEventType) throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. ArrayList accepts null, so a null entry is stored as is.
        _eventTypeList.add(vEventType);
    }

    /**
     * @param index
     * @param vEventType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addEventType(final int index,final EventTypeComplexType vEventType) throws java.lang.IndexOutOfBoundsException {
        // The index may run from 0 to the current size; ArrayList throws IndexOutOfBoundsException
        // outside that range.
        _eventTypeList.add(index, vEventType);
    }

    /**
     */
    public void clearEventType(
    ) {
        _eventTypeList.clear();
    }

    /**
     * Method enumerateEventType.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateEventType(
    ) {
        // The enumeration wraps a live ArrayList iterator, so changing the list while enumerating
        // makes the iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_eventTypeList.iterator());
    }

    /**
     * Method getEventType.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the EventType at the given index
     */
    public EventTypeComplexType getEventType(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _eventTypeList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because the typed add and set methods only insert EventTypeComplexType.
        return (EventTypeComplexType) _eventTypeList.get(index);
    }

    /**
     * Method getEventType.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public EventTypeComplexType[] getEventType(
    ) {
        // A zero-length typed array lets toArray allocate a new array of the right type and size;
        // an empty list gives a length-0 array.
        EventTypeComplexType[] array = new EventTypeComplexType[0];
        // The returned array is separate from the list, so writing into it leaves the list
        // unchanged.
        return (EventTypeComplexType[]) _eventTypeList.toArray(array);
    }

    /**
     * Method getEventTypeCount.
     * 
     * @return the size of this collection
     */
    public int getEventTypeCount(
    ) {
        return _eventTypeList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException is turned into false; any other exception still propagates.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param writer
     * @throws org.exolab.castor.xml.MarshalException when
     * objects within the graph are not valid according to the
     * structure of the schema or if elements are missing or the
     * content of an element does not match the constraints defined
     * in the schema.
     * @throws org.exolab.castor.xml.ValidationException when
     * objects within the graph are not valid according to the
     * structure of the schema or if elements are missing or the
     * content of an element does not match the constraints defined
     * in the schema.
     */
    public void marshal(
            final java.io.Writer writer)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, writer);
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
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * @param vEventType
     * @return true if the object was removed from the collection.
     */
    public boolean removeEventType(final EventTypeComplexType vEventType) {
        // Removes only the first element that equals the argument and reports whether one was
        // found.
        return _eventTypeList.remove(vEventType);
    }

    /**
     * @param index
     * @param vEventType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setEventType(final int index,final EventTypeComplexType vEventType) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _eventTypeList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _eventTypeList.set(index, vEventType);
    }

    /**
     * 
     * 
     * @param vEventTypeArray
     */
    public void setEventType(final EventTypeComplexType[] vEventTypeArray) {
        //-- copy array
        _eventTypeList.clear();

        // The list is cleared before the array is read, so a null array leaves the list empty and
        // then throws NullPointerException. Elements are copied by reference.
        for (int i = 0; i < vEventTypeArray.length; i++) {
                _eventTypeList.add(vEventTypeArray[i]);
        }
    }

    /**
     * Method unmarshalEventTypesComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.archive.EventTypesComplexType
     */
    public static EventTypesComplexType unmarshalEventTypesComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The descriptor for EventTypesComplexType drives the unmarshal, so the result cast
        // matches the class passed in.
        return (EventTypesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(EventTypesComplexType.class, reader);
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
        // A new Validator checks this object against its descriptor, so an empty event type list
        // fails the minOccurs(1) rule.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
