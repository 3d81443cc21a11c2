package nl.ixvodex.fews.castor;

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
 * CHECKSTYLE:OFF
 */
public class TimeSeriesConfigComplexType implements Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private String _description;

    private String _id;

    /**
     * field that indicates if file should be written in a binary
     * format along with xml file.
     */
    private boolean _exportBinFile = false;

    /**
     * keeps track of state for field: _exportBinFile
     */
    private boolean _has_exportBinFile;

    /**
     * Null until set; the constructor creates only _externalUnitList.
     */
    private TimeSeriesConfigComplexTypeChoice _timeSeriesConfigComplexTypeChoice;

    /**
     * Each primitive below pairs with a _has_ flag because a boolean or float cannot be null. The
     * flag, not the value, says whether the setting was given. For example, an unset missingValue
     * reads as 0.0 from getMissingValue while hasMissingValue is false.
     */
    private boolean _omitMissingValues;

    /**
     * keeps track of state for field: _omitMissingValues
     */
    private boolean _has_omitMissingValues;

    private float _missingValue;

    /**
     * keeps track of state for field: _missingValue
     */
    private boolean _has_missingValue;

    private boolean _convertDatum;

    /**
     * keeps track of state for field: _convertDatum
     */
    private boolean _has_convertDatum;

    /**
     * The raw list holds ExternalUnit elements when filled through the typed methods. It is
     * created once in the constructor and never replaced, so it is never null.
     */
    private ArrayList _externalUnitList;


    //----------------/
    //- Constructors -/
    //----------------/

    public TimeSeriesConfigComplexType() {
        super();
        _externalUnitList = new ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * @param _externalUnit
     */
    public void addExternalUnit(ExternalUnit _externalUnit) throws IndexOutOfBoundsException {
        // Appends at the end. Duplicates and null elements are kept.
        _externalUnitList.add(_externalUnit);
    }

    /**
     * @param index
     * @param _externalUnit
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addExternalUnit(int index, ExternalUnit _externalUnit) throws IndexOutOfBoundsException {
        // The index may equal the current size to append. Beyond that, ArrayList throws
        // IndexOutOfBoundsException.
        _externalUnitList.add(index, _externalUnit);
    }

    public void clearExternalUnit() {
        _externalUnitList.clear();
    }

    /**
     * Each delete method clears only its flag, and the field keeps its last value. After
     * setMissingValue(5.5f) and deleteMissingValue(), hasMissingValue() is false but
     * getMissingValue() still returns 5.5.
     */
    public void deleteConvertDatum() {
        this._has_convertDatum = false;
    }

    public void deleteExportBinFile() {
        this._has_exportBinFile = false;
    }

    public void deleteMissingValue() {
        this._has_missingValue = false;
    }

    public void deleteOmitMissingValues() {
        this._has_omitMissingValues = false;
    }

    /**
     * Method enumerateExternalUnit.
     *
     * @return Enumeration
     */
    public Enumeration enumerateExternalUnit() {
        // Iterates the live list. Changing the list while enumerating makes the next step throw
        // ConcurrentModificationException.
        return new IteratorEnumeration(_externalUnitList.iterator());
    }

    /**
     * Returns the value of field 'convertDatum'.
     *
     * @return the value of field 'ConvertDatum'.
     */
    public boolean getConvertDatum() {
        return this._convertDatum;
    }

    /**
     * Returns the value of field 'description'.
     *
     * @return the value of field 'Description'.
     */
    public String getDescription() {
        return this._description;
    }

    /**
     * Returns the value of field 'exportBinFile'. The field
     * 'exportBinFile' has the following description: field that
     * indicates if file should be written in a binary format along
     * with xml file.
     *
     * @return the value of field 'ExportBinFile'.
     */
    public boolean getExportBinFile() {
        // Returns false both when exportBinFile was given as false and when it was never given.
        // Use hasExportBinFile to tell them apart.
        return this._exportBinFile;
    }

    /**
     * @param index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public ExternalUnit getExternalUnit(int index) throws IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _externalUnitList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (ExternalUnit) _externalUnitList.get(index);
    }

    /**
     * Method getExternalUnit.
     *
     * @return ExternalUnit
     */
    public ExternalUnit[] getExternalUnit() {
        // Builds a new array on each call. The ExternalUnit objects are shared with the list, not
        // copied.
        int size = _externalUnitList.size();
        ExternalUnit[] mArray = new ExternalUnit[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ExternalUnit) _externalUnitList.get(index);
        }
        return mArray;
    }

    /**
     * Method getExternalUnitCount.
     *
     * @return int
     */
    public int getExternalUnitCount() {
        return _externalUnitList.size();
    }

    /**
     * Returns the value of field 'id'.
     *
     * @return the value of field 'Id'.
     */
    public String getId() {
        return this._id;
    }

    /**
     * Returns the value of field 'missingValue'.
     *
     * @return the value of field 'MissingValue'.
     */
    public float getMissingValue() {
        return this._missingValue;
    }

    /**
     * Returns the value of field 'omitMissingValues'.
     *
     * @return the value of field 'OmitMissingValues'.
     */
    public boolean getOmitMissingValues() {
        return this._omitMissingValues;
    }

    /**
     * Returns the value of field
     * 'timeSeriesConfigComplexTypeChoice'. The field
     * 'timeSeriesConfigComplexTypeChoice' has the following
     * description: internal content storage
     *
     * @return the value of field 'TimeSeriesConfigComplexTypeChoice'.
     */
    public TimeSeriesConfigComplexTypeChoice getTimeSeriesConfigComplexTypeChoice() {
        return this._timeSeriesConfigComplexTypeChoice;
    }

    /**
     * Method hasConvertDatum.
     *
     * @return boolean
     */
    public boolean hasConvertDatum() {
        return this._has_convertDatum;
    }

    /**
     * Method hasExportBinFile.
     *
     * @return boolean
     */
    public boolean hasExportBinFile() {
        return this._has_exportBinFile;
    }

    /**
     * Method hasMissingValue.
     *
     * @return boolean
     */
    public boolean hasMissingValue() {
        return this._has_missingValue;
    }

    /**
     * Method hasOmitMissingValues.
     *
     * @return boolean
     */
    public boolean hasOmitMissingValues() {
        return this._has_omitMissingValues;
    }

    /**
     * Method isValid.
     *
     * @return boolean
     */
    public boolean isValid() {
        // Returns false on any ValidationException and drops its message.
        try {
            validate();
        }
        catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     * if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(Writer out) throws MarshalException, ValidationException {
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
    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeExternalUnit.
     *
     * @param _externalUnit
     * @return boolean
     */
    public boolean removeExternalUnit(ExternalUnit _externalUnit) {
        // Removes only the first element equal by equals(), and returns false if none matched.
        boolean removed = _externalUnitList.remove(_externalUnit);
        return removed;
    }

    /**
     * Sets the value of field 'convertDatum'.
     *
     * @param convertDatum the value of field 'convertDatum'.
     */
    public void setConvertDatum(boolean convertDatum) {
        this._convertDatum = convertDatum;
        // Giving any value, false included, marks convertDatum as present. Only deleteConvertDatum
        // clears the flag.
        this._has_convertDatum = true;
    }

    /**
     * Sets the value of field 'description'.
     *
     * @param description the value of field 'description'.
     */
    public void setDescription(String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'exportBinFile'. The field
     * 'exportBinFile' has the following description: field that
     * indicates if file should be written in a binary format along
     * with xml file.
     *
     * @param exportBinFile the value of field 'exportBinFile'.
     */
    public void setExportBinFile(boolean exportBinFile) {
        this._exportBinFile = exportBinFile;
        this._has_exportBinFile = true;
    }

    /**
     * @param index
     * @param _externalUnit
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setExternalUnit(int index, ExternalUnit _externalUnit) throws IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _externalUnitList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _externalUnitList.set(index, _externalUnit);
    }

    /**
     * @param externalUnitArray
     */
    public void setExternalUnit(ExternalUnit[] externalUnitArray) {
        //-- copy array
        _externalUnitList.clear();

        // The list is cleared before the array is read, so a null array empties the list and then
        // throws NullPointerException. The elements are added by reference.
        for (int i = 0; i < externalUnitArray.length; i++) {
            _externalUnitList.add(externalUnitArray[i]);
        }
    }

    /**
     * Sets the value of field 'id'.
     *
     * @param id the value of field 'id'.
     */
    public void setId(String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'missingValue'.
     *
     * @param missingValue the value of field 'missingValue'.
     */
    public void setMissingValue(float missingValue) {
        this._missingValue = missingValue;
        // Any value, 0 included, marks missingValue as present. Only deleteMissingValue clears the
        // flag.
        this._has_missingValue = true;
    }

    /**
     * Sets the value of field 'omitMissingValues'.
     *
     * @param omitMissingValues the value of field
     * 'omitMissingValues'.
     */
    public void setOmitMissingValues(boolean omitMissingValues) {
        this._omitMissingValues = omitMissingValues;
        this._has_omitMissingValues = true;
    }

    /**
     * Sets the value of field 'timeSeriesConfigComplexTypeChoice'.
     * The field 'timeSeriesConfigComplexTypeChoice' has the
     * following description: internal content storage
     *
     * @param timeSeriesConfigComplexTypeChoice the value of field
     * 'timeSeriesConfigComplexTypeChoice'.
     */
    public void setTimeSeriesConfigComplexTypeChoice(TimeSeriesConfigComplexTypeChoice timeSeriesConfigComplexTypeChoice) {
        this._timeSeriesConfigComplexTypeChoice = timeSeriesConfigComplexTypeChoice;
    }

    /**
     * Method unmarshalTimeSeriesConfigComplexType.
     *
     * @param reader
     * @return TimeSeriesConfigComplexType
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public static TimeSeriesConfigComplexType unmarshalTimeSeriesConfigComplexType(Reader reader)
            throws MarshalException, ValidationException {
        // The result is cast to this class, so the document's root must map to
        // TimeSeriesConfigComplexType.
        return (TimeSeriesConfigComplexType) Unmarshaller.unmarshal(TimeSeriesConfigComplexType.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate() throws ValidationException {
        // A new Validator is made on each call and checks this object against its Castor
        // descriptor.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
