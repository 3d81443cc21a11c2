package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Bean for the admin interface configuration. Single-valued fields are null until set, and
 * timeZone is a list that starts empty.
 */
public class AdminInterfaceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _title;

    private nl.ixvodex.fews.castor.DateFormatComplexType _dateFormat;

    /**
     * Raw ArrayList: element types are not checked, and null entries are accepted.
     */
    private java.util.ArrayList _timeZoneList = new ArrayList();

    private nl.ixvodex.fews.castor.TimeSpanComplexType _autoRefreshDelay;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _heartbeatMaxAge;

    /**
     * A primitive int cannot be null, so the flag below records whether a value was set. A value
     * of 0 alone does not mean absent.
     */
    private int _logEntriesMaxDisplayCount;

    /**
     * keeps track of state for field: _logEntriesMaxDisplayCount
     */
    private boolean _has_logEntriesMaxDisplayCount;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _activeSessionMaxAge;

    private nl.ixvodex.fews.castor.CalendarTimeSpanComplexType _taskFormDefaultRunExpiryTime;

    private nl.ixvodex.fews.castor.FoldersComplexType _folders;

    private nl.ixvodex.fews.castor.BookmarksComplexType _bookmarks;


      //----------------/
     //- Constructors -/
    //----------------/

    public AdminInterfaceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AdminInterfaceComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vTimeZone
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeZone(
            final nl.ixvodex.fews.castor.TimeZoneComplexType vTimeZone)
    throws java.lang.IndexOutOfBoundsException {
        // Appends to the end; this overload never throws the declared IndexOutOfBoundsException.
        _timeZoneList.add(vTimeZone);
    } //-- void addTimeZone(nl.ixvodex.fews.castor.TimeZoneComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vTimeZone
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeZone(
            final int index,
            final nl.ixvodex.fews.castor.TimeZoneComplexType vTimeZone)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later entries right. index must be between 0 and the current size,
        // inclusive.
        _timeZoneList.add(index, vTimeZone);
    } //-- void addTimeZone(int, nl.ixvodex.fews.castor.TimeZoneComplexType) 

    /**
     * Method clearTimeZone.
     */
    public void clearTimeZone(
    ) {
        _timeZoneList.clear();
    } //-- void clearTimeZone() 

    /**
     * Method deleteLogEntriesMaxDisplayCount.
     */
    public void deleteLogEntriesMaxDisplayCount(
    ) {
        // Only the flag is cleared. The stored int is kept, so getLogEntriesMaxDisplayCount still
        // returns the old value.
        this._has_logEntriesMaxDisplayCount= false;
    } //-- void deleteLogEntriesMaxDisplayCount() 

    /**
     * Method enumerateTimeZone.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.TimeZoneComplexType elements
     */
    public java.util.Enumeration enumerateTimeZone(
    ) {
        // Wraps a live iterator. Changing the list while enumerating makes ArrayList's iterator
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_timeZoneList.iterator());
    } //-- java.util.Enumeration enumerateTimeZone() 

    /**
     * Returns the value of field 'activeSessionMaxAge'.
     * 
     * @return the value of field 'ActiveSessionMaxAge'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getActiveSessionMaxAge(
    ) {
        return this._activeSessionMaxAge;
    } //-- nl.ixvodex.fews.castor.TimeSpanComplexType getActiveSessionMaxAge() 

    /**
     * Returns the value of field 'autoRefreshDelay'.
     * 
     * @return the value of field 'AutoRefreshDelay'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getAutoRefreshDelay(
    ) {
        return this._autoRefreshDelay;
    } //-- nl.ixvodex.fews.castor.TimeSpanComplexType getAutoRefreshDelay() 

    /**
     * Returns the value of field 'bookmarks'.
     * 
     * @return the value of field 'Bookmarks'.
     */
    public nl.ixvodex.fews.castor.BookmarksComplexType getBookmarks(
    ) {
        return this._bookmarks;
    } //-- nl.ixvodex.fews.castor.BookmarksComplexType getBookmarks() 

    /**
     * Returns the value of field 'dateFormat'.
     * 
     * @return the value of field 'DateFormat'.
     */
    public nl.ixvodex.fews.castor.DateFormatComplexType getDateFormat(
    ) {
        return this._dateFormat;
    } //-- nl.ixvodex.fews.castor.DateFormatComplexType getDateFormat() 

    /**
     * Returns the value of field 'folders'.
     * 
     * @return the value of field 'Folders'.
     */
    public nl.ixvodex.fews.castor.FoldersComplexType getFolders(
    ) {
        return this._folders;
    } //-- nl.ixvodex.fews.castor.FoldersComplexType getFolders() 

    /**
     * Returns the value of field 'heartbeatMaxAge'.
     * 
     * @return the value of field 'HeartbeatMaxAge'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getHeartbeatMaxAge(
    ) {
        return this._heartbeatMaxAge;
    } //-- nl.ixvodex.fews.castor.TimeSpanComplexType getHeartbeatMaxAge() 

    /**
     * Returns the value of field 'logEntriesMaxDisplayCount'.
     * 
     * @return the value of field 'LogEntriesMaxDisplayCount'.
     */
    public int getLogEntriesMaxDisplayCount(
    ) {
        // Returns 0 when never set; check hasLogEntriesMaxDisplayCount first.
        return this._logEntriesMaxDisplayCount;
    } //-- int getLogEntriesMaxDisplayCount() 

    /**
     * Returns the value of field 'taskFormDefaultRunExpiryTime'.
     * 
     * @return the value of field 'TaskFormDefaultRunExpiryTime'.
     */
    public nl.ixvodex.fews.castor.CalendarTimeSpanComplexType getTaskFormDefaultRunExpiryTime(
    ) {
        return this._taskFormDefaultRunExpiryTime;
    } //-- nl.ixvodex.fews.castor.CalendarTimeSpanComplexType getTaskFormDefaultRunExpiryTime() 

    /**
     * Method getTimeZone.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.TimeZoneComplexType at the given
     * index
     */
    public nl.ixvodex.fews.castor.TimeZoneComplexType getTimeZone(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _timeZoneList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.TimeZoneComplexType) _timeZoneList.get(index);
    } //-- nl.ixvodex.fews.castor.TimeZoneComplexType getTimeZone(int) 

    /**
     * Method getTimeZone.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeZoneComplexType[] getTimeZone(
    ) {
        // The zero-length array only supplies the element type. toArray allocates a new array of
        // the right size, so changes to the result do not reach the list.
        nl.ixvodex.fews.castor.TimeZoneComplexType[] array = new nl.ixvodex.fews.castor.TimeZoneComplexType[0];
        return (nl.ixvodex.fews.castor.TimeZoneComplexType[]) this._timeZoneList.toArray(array);
    } //-- nl.ixvodex.fews.castor.TimeZoneComplexType[] getTimeZone() 

    /**
     * Method getTimeZoneCount.
     * 
     * @return the size of this collection
     */
    public int getTimeZoneCount(
    ) {
        return this._timeZoneList.size();
    } //-- int getTimeZoneCount() 

    /**
     * Returns the value of field 'title'.
     * 
     * @return the value of field 'Title'.
     */
    public java.lang.String getTitle(
    ) {
        return this._title;
    } //-- java.lang.String getTitle() 

    /**
     * Method hasLogEntriesMaxDisplayCount.
     * 
     * @return true if the field 'logEntriesMaxDisplayCount' has
     * been set
     */
    public boolean hasLogEntriesMaxDisplayCount(
    ) {
        return this._has_logEntriesMaxDisplayCount;
    } //-- boolean hasLogEntriesMaxDisplayCount() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // The ValidationException is swallowed; call validate() to see why the object is
            // invalid.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeTimeZone.
     * 
     * @param vTimeZone
     * @return true if the object was removed from the collection.
     */
    public boolean removeTimeZone(
            final nl.ixvodex.fews.castor.TimeZoneComplexType vTimeZone) {
        // Removes the first entry equal to vTimeZone by equals. Returns false when none matches,
        // and the list is left unchanged.
        boolean removed = _timeZoneList.remove(vTimeZone);
        return removed;
    } //-- boolean removeTimeZone(nl.ixvodex.fews.castor.TimeZoneComplexType) 

    /**
     * Sets the value of field 'activeSessionMaxAge'.
     * 
     * @param activeSessionMaxAge the value of field
     * 'activeSessionMaxAge'.
     */
    public void setActiveSessionMaxAge(
            final nl.ixvodex.fews.castor.TimeSpanComplexType activeSessionMaxAge) {
        this._activeSessionMaxAge = activeSessionMaxAge;
    } //-- void setActiveSessionMaxAge(nl.ixvodex.fews.castor.TimeSpanComplexType) 

    /**
     * Sets the value of field 'autoRefreshDelay'.
     * 
     * @param autoRefreshDelay the value of field 'autoRefreshDelay'
     */
    public void setAutoRefreshDelay(
            final nl.ixvodex.fews.castor.TimeSpanComplexType autoRefreshDelay) {
        this._autoRefreshDelay = autoRefreshDelay;
    } //-- void setAutoRefreshDelay(nl.ixvodex.fews.castor.TimeSpanComplexType) 

    /**
     * Sets the value of field 'bookmarks'.
     * 
     * @param bookmarks the value of field 'bookmarks'.
     */
    public void setBookmarks(
            final nl.ixvodex.fews.castor.BookmarksComplexType bookmarks) {
        this._bookmarks = bookmarks;
    } //-- void setBookmarks(nl.ixvodex.fews.castor.BookmarksComplexType) 

    /**
     * Sets the value of field 'dateFormat'.
     * 
     * @param dateFormat the value of field 'dateFormat'.
     */
    public void setDateFormat(
            final nl.ixvodex.fews.castor.DateFormatComplexType dateFormat) {
        this._dateFormat = dateFormat;
    } //-- void setDateFormat(nl.ixvodex.fews.castor.DateFormatComplexType) 

    /**
     * Sets the value of field 'folders'.
     * 
     * @param folders the value of field 'folders'.
     */
    public void setFolders(
            final nl.ixvodex.fews.castor.FoldersComplexType folders) {
        this._folders = folders;
    } //-- void setFolders(nl.ixvodex.fews.castor.FoldersComplexType) 

    /**
     * Sets the value of field 'heartbeatMaxAge'.
     * 
     * @param heartbeatMaxAge the value of field 'heartbeatMaxAge'.
     */
    public void setHeartbeatMaxAge(
            final nl.ixvodex.fews.castor.TimeSpanComplexType heartbeatMaxAge) {
        this._heartbeatMaxAge = heartbeatMaxAge;
    } //-- void setHeartbeatMaxAge(nl.ixvodex.fews.castor.TimeSpanComplexType) 

    /**
     * Sets the value of field 'logEntriesMaxDisplayCount'.
     * 
     * @param logEntriesMaxDisplayCount the value of field
     * 'logEntriesMaxDisplayCount'.
     */
    public void setLogEntriesMaxDisplayCount(
            final int logEntriesMaxDisplayCount) {
        this._logEntriesMaxDisplayCount = logEntriesMaxDisplayCount;
        // Any value, including 0, marks the field as present.
        this._has_logEntriesMaxDisplayCount = true;
    } //-- void setLogEntriesMaxDisplayCount(int) 

    /**
     * Sets the value of field 'taskFormDefaultRunExpiryTime'.
     * 
     * @param taskFormDefaultRunExpiryTime the value of field
     * 'taskFormDefaultRunExpiryTime'.
     */
    public void setTaskFormDefaultRunExpiryTime(
            final nl.ixvodex.fews.castor.CalendarTimeSpanComplexType taskFormDefaultRunExpiryTime) {
        this._taskFormDefaultRunExpiryTime = taskFormDefaultRunExpiryTime;
    } //-- void setTaskFormDefaultRunExpiryTime(nl.ixvodex.fews.castor.CalendarTimeSpanComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vTimeZone
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTimeZone(
            final int index,
            final nl.ixvodex.fews.castor.TimeZoneComplexType vTimeZone)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _timeZoneList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // ArrayList.set replaces an existing entry, so index must be below the current size.
        _timeZoneList.set(index, vTimeZone);
    } //-- void setTimeZone(int, nl.ixvodex.fews.castor.TimeZoneComplexType) 

    /**
     * 
     * 
     * @param vTimeZoneArray
     */
    public void setTimeZone(
            final nl.ixvodex.fews.castor.TimeZoneComplexType[] vTimeZoneArray) {
        //-- copy array
        _timeZoneList.clear();

        // The list is cleared before the loop, so a null array leaves it empty and then throws
        // NullPointerException. Array order is kept, and null elements are copied as they are.
        for (int i = 0; i < vTimeZoneArray.length; i++) {
                this._timeZoneList.add(vTimeZoneArray[i]);
        }
    } //-- void setTimeZone(nl.ixvodex.fews.castor.TimeZoneComplexType[]) 

    /**
     * Sets the value of field 'title'.
     * 
     * @param title the value of field 'title'.
     */
    public void setTitle(
            final java.lang.String title) {
        this._title = title;
    } //-- void setTitle(java.lang.String) 

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.AdminInterfaceComplexType
     */
    public static nl.ixvodex.fews.castor.AdminInterfaceComplexType unmarshalAdminInterfaceComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Unmarshaller.unmarshal returns Object; the cast relies on the class argument naming this
        // type.
        return (nl.ixvodex.fews.castor.AdminInterfaceComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AdminInterfaceComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.AdminInterfaceComplexType unmarshalAdminInterfaceComplexType(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
