package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Holds a primary server URL, an ordered list of backup server URLs, two file name patterns and an
 * optional connection timeout. Castor reads and writes it as XML.
 */
@SuppressWarnings("unused")
public class TimeSeriesImportGeneralComplexTypeChoice2Sequence3 implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private String _serverUrl;

    /**
     * This is a raw list, and every read casts its elements to String, so only strings may be
     * added. It starts empty, and no method here sets it to null.
     */
    private java.util.ArrayList _backupServerUrlList = new ArrayList();

    private String _fileNamePatternFilter;

    private String _fileNameObservationDateTimePattern;

    /**
     * An int defaults to 0 and cannot show absence. The _has_ flag below tells "set to 0" apart
     * from "never set".
     */
    private int _connectionTimeOutMillis;

    /**
     * keeps track of state for field: _connectionTimeOutMillis
     */
    private boolean _has_connectionTimeOutMillis;

    //----------------/
    //- Constructors -/
    //----------------/

    public TimeSeriesImportGeneralComplexTypeChoice2Sequence3() {
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * @param vBackupServerUrl
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addBackupServerUrl(final String vBackupServerUrl)
            throws IndexOutOfBoundsException {
        // Appends at the end. ArrayList accepts duplicates and null, so neither is rejected here.
        _backupServerUrlList.add(vBackupServerUrl);
    }

    /**
     * @param index
     * @param vBackupServerUrl
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addBackupServerUrl(
            final int index,
            final String vBackupServerUrl)
            throws IndexOutOfBoundsException {
        // Inserts at index and shifts later entries right. An index equal to the current size
        // appends. ArrayList throws for an index below 0 or above the size.
        _backupServerUrlList.add(index, vBackupServerUrl);
    }

    /**
     * After this the count is 0, and the array getter returns a zero-length array.
     */
    public void clearBackupServerUrl() {
        _backupServerUrlList.clear();
    }

    public void deleteConnectionTimeOutMillis() {
        // Clears only the flag. The stored int keeps its last value, so getConnectionTimeOutMillis
        // still returns it, and callers should check hasConnectionTimeOutMillis first.
        this._has_connectionTimeOutMillis = false;
    }

    /**
     * Method enumerateBackupServerUrl.
     *
     * @return an Enumeration over all
     * String elements
     */
    public java.util.Enumeration enumerateBackupServerUrl() {
        // Wraps the live list iterator. If the list is changed during enumeration, the fail-fast
        // ArrayList iterator throws ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_backupServerUrlList.iterator());
    }

    /**
     * @param index
     * @return the value of the String at the given index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public String getBackupServerUrl(final int index) throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _backupServerUrlList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (String) _backupServerUrlList.get(index);
    }

    /**
     * @return this collection as an Array
     */
    public String[] getBackupServerUrl() {
        // Returns a fresh array of the current size. Writes to it do not reach the list. An empty
        // list gives a zero-length array, never null.
        final int size = _backupServerUrlList.size();
        final String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _backupServerUrlList.get(index);
        }
        return mArray;
    }

    /**
     * @return the size of this collection
     */
    public int getBackupServerUrlCount() {
        return _backupServerUrlList.size();
    }

    /**
     * Returns the value of field 'connectionTimeOutMillis'.
     *
     * @return the value of field 'ConnectionTimeOutMillis'.
     */
    public int getConnectionTimeOutMillis() {
        return this._connectionTimeOutMillis;
    }

    /**
     * Returns the value of field 'fileNameObservationDateTimePattern'.
     *
     * @return the value of field 'FileNameObservationDateTimePattern'.
     */
    public String getFileNameObservationDateTimePattern() {
        return this._fileNameObservationDateTimePattern;
    }

    /**
     * Returns the value of field 'fileNamePatternFilter'.
     *
     * @return the value of field 'FileNamePatternFilter'.
     */
    public String getFileNamePatternFilter() {
        return this._fileNamePatternFilter;
    }

    /**
     * Returns the value of field 'serverUrl'.
     *
     * @return the value of field 'ServerUrl'.
     */
    public String getServerUrl() {
        return this._serverUrl;
    }

    /**
     * Method hasConnectionTimeOutMillis.
     *
     * @return true if ConnectionTimeOutMillis has been set
     */
    public boolean hasConnectionTimeOutMillis() {
        return this._has_connectionTimeOutMillis;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Any validation failure becomes false and its message is dropped. Call validate()
            // directly to see the cause.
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
     * @param vBackupServerUrl
     */
    public boolean removeBackupServerUrl(final String vBackupServerUrl) {
        // Removes only the first entry equal to the argument. Returns false and leaves the list
        // unchanged when there is no match.
        return _backupServerUrlList.remove(vBackupServerUrl);
    }

    /**
     * @param index
     * @param vBackupServerUrl
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setBackupServerUrl(
            final int index,
            final String vBackupServerUrl)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _backupServerUrlList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces an entry in place, so the list size stays the same.
        _backupServerUrlList.set(index, vBackupServerUrl);
    }

    /**
     * @param vBackupServerUrlArray
     */
    public void setBackupServerUrl(final String[] vBackupServerUrlArray) {
        // -- copy array
        _backupServerUrlList.clear();

        // The list is cleared first, so the array replaces the contents rather than extending
        // them. A null array throws here after the clear and leaves the list empty. Later changes
        // to the array do not affect the list.
        for (int i = 0; i < vBackupServerUrlArray.length; i++) {
            _backupServerUrlList.add(vBackupServerUrlArray[i]);
        }
    }

    /**
     * Sets the value of field 'connectionTimeOutMillis'.
     *
     * @param connectionTimeOutMillis the value of field
     * 'connectionTimeOutMillis'.
     */
    public void setConnectionTimeOutMillis(final int connectionTimeOutMillis) {
        this._connectionTimeOutMillis = connectionTimeOutMillis;
        // The flag is set for every value, including 0, so 0 counts as an explicit setting.
        this._has_connectionTimeOutMillis = true;
    }

    /**
     * Sets the value of field 'fileNameObservationDateTimePattern'
     *
     * @param fileNameObservationDateTimePattern the value of field 'fileNameObservationDateTimePattern'.
     */
    public void setFileNameObservationDateTimePattern(final String fileNameObservationDateTimePattern) {
        this._fileNameObservationDateTimePattern = fileNameObservationDateTimePattern;
    }

    /**
     * Sets the value of field 'fileNamePatternFilter'.
     *
     * @param fileNamePatternFilter the value of field
     * 'fileNamePatternFilter'.
     */
    public void setFileNamePatternFilter(final String fileNamePatternFilter) {
        this._fileNamePatternFilter = fileNamePatternFilter;
    }

    /**
     * Sets the value of field 'serverUrl'.
     *
     * @param serverUrl the value of field 'serverUrl'.
     */
    public void setServerUrl(final String serverUrl) {
        this._serverUrl = serverUrl;
    }

    /**
     * Method unmarshalTimeSeriesImportGeneralComplexTypeChoice2Sequence3.
     *
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence3
     */
    public static nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence3 unmarshalTimeSeriesImportGeneralComplexTypeChoice2Sequence3(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor is asked for exactly this class, so the cast matches what it builds from the
        // reader.
        return (nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence3) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence3.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        final Validator validator = new Validator();
        // A new Validator is made on each call, so no state carries over between validations.
        validator.validate(this);
    }

}
