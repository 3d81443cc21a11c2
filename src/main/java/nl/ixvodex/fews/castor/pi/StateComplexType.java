package nl.ixvodex.fews.castor.pi;

import java.util.ArrayList;

/**
 * Reference to a single state.
 */
public class StateComplexType
        implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.pi.types.VersionString _version = nl.ixvodex.fews.castor.pi.types.VersionString.valueOf("1.2");

    /**
     * Unique id for the state; unique within the event broker
     * context.
     */
    private java.lang.String _stateId;

    /**
     * State name. This may or may not be unique within the event
     * broker context.
     */
    private java.lang.String _stateName;

    /**
     * The time zone of this object. Either a local
     * timeZoneOffsetToGMT or a IANA timezoneId can be filled. Note
     * that if both are filled both must indicate the sae
     * offsetToGMT.
     */
    private nl.ixvodex.fews.castor.pi.TimeZoneChoice _timeZoneChoice;

    /**
     * Date and Time.
     */
    private nl.ixvodex.fews.castor.pi.DateTimeComplexType _dateTime;

    /**
     * Location of a state.
     */
    private java.util.ArrayList _stateLocList;

    /**
     * Free format comment that applies to the action element
     */
    private java.lang.String _comment;


    //----------------/
    //- Constructors -/
    //----------------/

    public StateComplexType() {
        super();
        // Every new instance starts at version "1.2"; an object built in code keeps that value
        // until setVersion is called.
        setVersion(nl.ixvodex.fews.castor.pi.types.VersionString.valueOf("1.2"));
        // The list is made once here and afterwards only cleared or filled, so list methods never
        // see null.
        _stateLocList = new ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method addStateLoc
     * 
     * @param vStateLoc
     */
    public void addStateLoc(nl.ixvodex.fews.castor.pi.StateReadWriteDirectoryComplexType vStateLoc)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; ArrayList accepts null, so a null location is stored like any other
        // entry.
        _stateLocList.add(vStateLoc);
    } //-- void addStateLoc(nl.ixvodex.fews.castor.pi.StateReadWriteDirectoryComplexType) 

    /**
     * Method addStateLoc
     * 
     * @param index
     * @param vStateLoc
     */
    public void addStateLoc(int index, nl.ixvodex.fews.castor.pi.StateReadWriteDirectoryComplexType vStateLoc)
            throws java.lang.IndexOutOfBoundsException {
        // Index may run from 0 to the current size; size appends, anything else makes ArrayList
        // throw IndexOutOfBoundsException.
        _stateLocList.add(index, vStateLoc);
    } //-- void addStateLoc(int, nl.ixvodex.fews.castor.pi.StateReadWriteDirectoryComplexType) 

    /**
     * Method clearStateLoc
     */
    public void clearStateLoc() {
        _stateLocList.clear();
    } //-- void clearStateLoc() 

    /**
     * Method enumerateStateLoc
     */
    public java.util.Enumeration enumerateStateLoc() {
        // The enumeration wraps a live iterator; adding or removing locations while it is in use
        // makes the next step throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_stateLocList.iterator());
    } //-- java.util.Enumeration enumerateStateLoc() 

    /**
     * Returns the value of field 'comment'. The field 'comment' has
     * the following description: Free format comment that applies
     * to the action element
     * 
     * @return the value of field 'Comment'.
     */
    public java.lang.String getComment() {
        return this._comment;
    } //-- java.lang.String getComment() 

    /**
     * Returns the value of field 'dateTime'. The field 'dateTime'
     * has the following description: Date and Time.
     * 
     * @return the value of field 'DateTime'.
     */
    public nl.ixvodex.fews.castor.pi.DateTimeComplexType getDateTime() {
        return this._dateTime;
    } //-- nl.ixvodex.fews.castor.pi.DateTimeComplexType getDateTime() 

    /**
     * Returns the value of field 'stateId'. The field 'stateId' has
     * the following description: Unique id for the state; unique
     * within the event broker context.
     * 
     * @return the value of field 'StateId'.
     */
    public java.lang.String getStateId() {
        return this._stateId;
    } //-- java.lang.String getStateId() 

    /**
     * Method getStateLoc
     * 
     * @param index
     */
    public nl.ixvodex.fews.castor.pi.StateReadWriteDirectoryComplexType getStateLoc(int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _stateLocList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The check above lets an index equal to the size through, and ArrayList.get then throws
        // IndexOutOfBoundsException itself, so any index outside 0..size-1 ends in that exception.
        // The cast holds because only the typed add and set methods fill the list.
        return (nl.ixvodex.fews.castor.pi.StateReadWriteDirectoryComplexType) _stateLocList.get(index);
    } //-- nl.ixvodex.fews.castor.pi.StateReadWriteDirectoryComplexType getStateLoc(int) 

    /**
     * Method getStateLoc
     */
    public nl.ixvodex.fews.castor.pi.StateReadWriteDirectoryComplexType[] getStateLoc() {
        int size = _stateLocList.size();
        // A fresh array on every call: with 3 locations the result has length 3. Writing into the
        // array leaves the list alone, but the elements are the same objects, so changes to them
        // are seen here.
        nl.ixvodex.fews.castor.pi.StateReadWriteDirectoryComplexType[] mArray = new nl.ixvodex.fews.castor.pi.StateReadWriteDirectoryComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.pi.StateReadWriteDirectoryComplexType) _stateLocList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.pi.StateReadWriteDirectoryComplexType[] getStateLoc() 

    /**
     * Method getStateLocCount
     */
    public int getStateLocCount() {
        return _stateLocList.size();
    } //-- int getStateLocCount() 

    /**
     * Returns the value of field 'stateName'. The field
     * 'stateName' has the following description: State name. This
     * may or may not be unique within the event broker context.
     * 
     * @return the value of field 'StateName'.
     */
    public java.lang.String getStateName() {
        return this._stateName;
    } //-- java.lang.String getStateName() 

    /**
     * Returns the value of field 'timeZoneChoice'. The field
     * 'timeZoneChoice' has the following description: The time zone
     * of this object. Either a local timeZoneOffsetToGMT or a IANA
     * timezoneId can be filled. Note that if both are filled both
     * must indicate the sae offsetToGMT.
     * 
     * @return the value of field 'TimeZoneChoice'.
     */
    public nl.ixvodex.fews.castor.pi.TimeZoneChoice getTimeZoneChoice() {
        return this._timeZoneChoice;
    } //-- nl.ixvodex.fews.castor.pi.TimeZoneChoice getTimeZoneChoice() 

    /**
     * Returns the value of field 'version'.
     * 
     * @return the value of field 'Version'.
     */
    /**
     * The timeZone element of the time zone choice; false when the document has none.
     */
    public boolean hasTimeZone() {
        return _timeZoneChoice != null && _timeZoneChoice.hasTimeZone();
    }

    public double getTimeZone() {
        return _timeZoneChoice == null ? 0 : _timeZoneChoice.getTimeZone();
    }

    public void setTimeZone(double timeZone) {
        if (_timeZoneChoice == null) _timeZoneChoice = new TimeZoneChoice();
        _timeZoneChoice.setTimeZone(timeZone);
    }

    public nl.ixvodex.fews.castor.pi.types.VersionString getVersion() {
        return this._version;
    } //-- nl.ixvodex.fews.castor.pi.types.VersionString getVersion() 

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeStateLoc
     * 
     * @param vStateLoc
     */
    public boolean removeStateLoc(nl.ixvodex.fews.castor.pi.StateReadWriteDirectoryComplexType vStateLoc) {
        // Removes only the first entry equal to the argument and keeps the order of the rest;
        // returns false and changes nothing when no entry matches.
        return _stateLocList.remove(vStateLoc);
    } //-- boolean removeStateLoc(nl.ixvodex.fews.castor.pi.StateReadWriteDirectoryComplexType) 

    /**
     * Sets the value of field 'comment'. The field 'comment' has
     * the following description: Free format comment that applies
     * to the action element
     * 
     * @param comment the value of field 'comment'.
     */
    public void setComment(java.lang.String comment) {
        this._comment = comment;
    } //-- void setComment(java.lang.String) 

    /**
     * Sets the value of field 'dateTime'. The field 'dateTime' has
     * the following description: Date and Time.
     * 
     * @param dateTime the value of field 'dateTime'.
     */
    public void setDateTime(nl.ixvodex.fews.castor.pi.DateTimeComplexType dateTime) {
        this._dateTime = dateTime;
    } //-- void setDateTime(nl.ixvodex.fews.castor.pi.DateTimeComplexType) 

    /**
     * Sets the value of field 'stateId'. The field 'stateId' has
     * the following description: Unique id for the state; unique
     * within the event broker context.
     * 
     * @param stateId the value of field 'stateId'.
     */
    public void setStateId(java.lang.String stateId) {
        this._stateId = stateId;
    } //-- void setStateId(java.lang.String) 

    /**
     * Method setStateLoc
     * 
     * @param index
     * @param vStateLoc
     */
    public void setStateLoc(int index, nl.ixvodex.fews.castor.pi.StateReadWriteDirectoryComplexType vStateLoc)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _stateLocList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place, so the count stays the same; as in getStateLoc, an index equal to the
        // size ends in IndexOutOfBoundsException from ArrayList.
        _stateLocList.set(index, vStateLoc);
    } //-- void setStateLoc(int, nl.ixvodex.fews.castor.pi.StateReadWriteDirectoryComplexType) 

    /**
     * Method setStateLoc
     * 
     * @param stateLocArray
     */
    public void setStateLoc(nl.ixvodex.fews.castor.pi.StateReadWriteDirectoryComplexType[] stateLocArray) {
        //-- copy array
        _stateLocList.clear();
        // The list is cleared before the array is read, so a null array throws
        // NullPointerException and leaves the list empty. Null entries are copied as they are, and
        // later writes to the array do not reach the list.
        for (int i = 0; i < stateLocArray.length; i++) {
            _stateLocList.add(stateLocArray[i]);
        }
    } //-- void setStateLoc(nl.ixvodex.fews.castor.pi.StateReadWriteDirectoryComplexType[]) 

    /**
     * Sets the value of field 'stateName'. The field 'stateName'
     * has the following description: State name. This may or may
     * not be unique within the event broker context.
     * 
     * @param stateName the value of field 'stateName'.
     */
    public void setStateName(java.lang.String stateName) {
        this._stateName = stateName;
    } //-- void setStateName(java.lang.String) 

    /**
     * Sets the value of field 'timeZoneChoice'. The field
     * 'timeZoneChoice' has the following description: The time zone
     * of this object. Either a local timeZoneOffsetToGMT or a IANA
     * timezoneId can be filled. Note that if both are filled both
     * must indicate the sae offsetToGMT.
     * 
     * @param timeZoneChoice the value of field 'timeZoneChoice'.
     */
    public void setTimeZoneChoice(nl.ixvodex.fews.castor.pi.TimeZoneChoice timeZoneChoice) {
        this._timeZoneChoice = timeZoneChoice;
    } //-- void setTimeZoneChoice(nl.ixvodex.fews.castor.pi.TimeZoneChoice) 

    /**
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(nl.ixvodex.fews.castor.pi.types.VersionString version) {
        // Overwrites the "1.2" default; null is stored as given.
        this._version = version;
    } //-- void setVersion(nl.ixvodex.fews.castor.pi.types.VersionString) 

    /**
     * Method unmarshalStateComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.pi.StateComplexType unmarshalStateComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.pi.StateComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.pi.StateComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.pi.StateComplexType unmarshalStateComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
