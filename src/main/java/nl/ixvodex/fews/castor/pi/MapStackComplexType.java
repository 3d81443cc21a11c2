package nl.ixvodex.fews.castor.pi;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class MapStackComplexType.
 */
public class MapStackComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private String _locationId;

    /**
     * The parameter Id
     */
    private String _parameterId;

    /**
     * The time step for the whole series
     */
    private TimeStepComplexType _timeStep;

    /**
     * The start date of the series
     */
    private DateTimeComplexType _startDate;

    /**
     * The end date of the series
     */
    private DateTimeComplexType _endDate;

    /**
     * No default value: like the id, date and time step fields, it stays null until it is set.
     */
    private FileComplexType _file;

    /**
     * Internal field to keep track of the element order in the
     * complex type.
     */
    private java.util.ArrayList _eventList;

    /**
     * Optional comment for this map stack
     */
    private String _comment;

    //----------------/
    //- Constructors -/
    //----------------/

    public MapStackComplexType() {
        super();
        // Only the event list is created here, and every single-valued field starts as null.
        // Callers must check values such as getTimeStep or getFile before using them.
        this._eventList = new ArrayList();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vEvent
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addEvent(final nl.ixvodex.fews.castor.pi.DateTimeComplexType vEvent)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, and list order is event element order. No null check is made.
        this._eventList.add(vEvent);
    }

    /**
     * 
     * 
     * @param index
     * @param vEvent
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addEvent(final int index, final nl.ixvodex.fews.castor.pi.DateTimeComplexType vEvent)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and shifts later events right. With 2 events, index 2 appends and index
        // 3 makes the ArrayList throw IndexOutOfBoundsException.
        this._eventList.add(index, vEvent);
    }

    /**
     * Method clearEvent.
     */
    public void clearEvent() {
        // Removes all events but keeps the list usable. The dates, ids and file reference are not
        // touched.
        this._eventList.clear();
    }

    /**
     * Method enumerateEvent.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.pi.DateTimeComplexType elements
     */
    public java.util.Enumeration enumerateEvent() {
        // Walks the live list. Changing the event list during the walk makes the iterator fail
        // with ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._eventList.iterator());
    }

    /**
     * Returns the value of field 'comment'. The field 'comment'
     * has the following description: Optional comment for this map
     * stack
     * 
     * @return the value of field 'comment'.
     */
    public String getComment() {
        return this._comment;
    }

    /**
     * Returns the value of field 'endDate'. The field 'endDate'
     * has the following description: The end date of the series
     * 
     * @return the value of field 'endDate'.
     */
    public DateTimeComplexType getEndDate() {
        return this._endDate;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.pi.DateTimeComplexType at the given
     * index
     */
    public nl.ixvodex.fews.castor.pi.DateTimeComplexType getEvent(final int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._eventList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // The cast holds because events only enter this private list through the typed methods
        // below.
        return (DateTimeComplexType) this._eventList.get(index);
    }

    /**
     * Method getEvent.Returns the contents of the collection in an
     * Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.pi.DateTimeComplexType[] getEvent() {
        // Each call returns a new array that holds the same event objects. An empty list gives a
        // zero-length array, never null.
        int size = this._eventList.size();
        nl.ixvodex.fews.castor.pi.DateTimeComplexType[] mArray = new nl.ixvodex.fews.castor.pi.DateTimeComplexType[size];
        for (int i = 0; i < size; i++) {
            mArray[i] = (DateTimeComplexType) this._eventList.get(i);
        }
        return mArray;
    }

    /**
     * Method getEventCount.
     * 
     * @return the size of this collection
     */
    public int getEventCount() {
        // The count of events currently held; it is 0 right after construction.
        return this._eventList.size();
    }

    /**
     * Returns the value of field 'file'.
     * 
     * @return the value of field 'file'.
     */
    public FileComplexType getFile() {
        return this._file;
    }

    /**
     * Returns the value of field 'locationId'.
     * 
     * @return the value of field 'locationId'.
     */
    public String getLocationId() {
        return this._locationId;
    }

    /**
     * Returns the value of field 'parameterId'. The field
     * 'parameterId' has the following description: The parameter
     * Id
     * 
     * @return the value of field 'parameterId'.
     */
    public String getParameterId() {
        return this._parameterId;
    }

    /**
     * Returns the value of field 'startDate'. The field
     * 'startDate' has the following description: The start date of
     * the series
     * 
     * @return the value of field 'startDate'.
     */
    public DateTimeComplexType getStartDate() {
        return this._startDate;
    }

    /**
     * Returns the value of field 'timeStep'. The field 'timeStep'
     * has the following description: The time step for the whole
     * series
     * 
     * @return the value of field 'timeStep'.
     */
    public TimeStepComplexType getTimeStep() {
        return this._timeStep;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // A ValidationException becomes false. Other exceptions from validation are not caught
            // here.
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
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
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
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
            org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeEvent.
     * 
     * @param vEvent
     * @return true if the object was removed from the collection.
     */
    public boolean removeEvent(final nl.ixvodex.fews.castor.pi.DateTimeComplexType vEvent) {
        // Removes only the first event that is equal under equals. Returns false and leaves the
        // list unchanged when none matches.
        boolean removed = _eventList.remove(vEvent);
        return removed;
    }

    /**
     * Sets the value of field 'comment'. The field 'comment' has
     * the following description: Optional comment for this map
     * stack
     * 
     * @param comment the value of field 'comment'.
     */
    public void setComment(final String comment) {
        // Null means the optional comment is absent.
        this._comment = comment;
    }

    /**
     * Sets the value of field 'endDate'. The field 'endDate' has
     * the following description: The end date of the series
     * 
     * @param endDate the value of field 'endDate'.
     */
    public void setEndDate(final DateTimeComplexType endDate) {
        // The start and end dates are stored independently. This class makes no check that the end
        // lies after the start.
        this._endDate = endDate;
    }

    /**
     * 
     * 
     * @param index
     * @param vEvent
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setEvent(final int index, final nl.ixvodex.fews.castor.pi.DateTimeComplexType vEvent)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._eventList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces an event in place, so the count does not change.
        this._eventList.set(index, vEvent);
    }

    /**
     * 
     * 
     * @param vEventArray
     */
    public void setEvent(final nl.ixvodex.fews.castor.pi.DateTimeComplexType[] vEventArray) {
        //-- copy array
        _eventList.clear();
        // The list was cleared before copying, so the old events are gone even if the copy fails.
        // A null array throws NullPointerException and leaves the list empty.
        for (int i = 0; i < vEventArray.length; i++) {
            this._eventList.add(vEventArray[i]);
        }
    }

    /**
     * Sets the value of field 'file'.
     * 
     * @param file the value of field 'file'.
     */
    public void setFile(final FileComplexType file) {
        this._file = file;
    }

    /**
     * Sets the value of field 'locationId'.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(final String locationId) {
        this._locationId = locationId;
    }

    /**
     * Sets the value of field 'parameterId'. The field
     * 'parameterId' has the following description: The parameter
     * Id
     * 
     * @param parameterId the value of field 'parameterId'.
     */
    public void setParameterId(final String parameterId) {
        this._parameterId = parameterId;
    }

    /**
     * Sets the value of field 'startDate'. The field 'startDate'
     * has the following description: The start date of the series
     * 
     * @param startDate the value of field 'startDate'.
     */
    public void setStartDate(final DateTimeComplexType startDate) {
        this._startDate = startDate;
    }

    /**
     * Sets the value of field 'timeStep'. The field 'timeStep' has
     * the following description: The time step for the whole
     * series
     * 
     * @param timeStep the value of field 'timeStep'.
     */
    public void setTimeStep(final TimeStepComplexType timeStep) {
        // Stored as given. Nothing here compares the time step with the dates or the event
        // spacing.
        this._timeStep = timeStep;
    }

    /**
     * Method unmarshalMapStackComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.pi.MapStackComplexType
     */
    public static nl.ixvodex.fews.castor.pi.MapStackComplexType unmarshalMapStackComplexType(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Unmarshal builds an instance of the given class, so this cast holds.
        return (nl.ixvodex.fews.castor.pi.MapStackComplexType) Unmarshaller.unmarshal(
                nl.ixvodex.fews.castor.pi.MapStackComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator per call keeps validation free of earlier state.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
