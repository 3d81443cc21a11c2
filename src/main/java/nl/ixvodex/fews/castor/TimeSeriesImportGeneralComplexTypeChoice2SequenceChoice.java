package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * select for the split date time format either inside zip file (FileNameForecastCreationDateTimePatternFromZip) or for
 * a file outside zip file (FileNameForecastCreationDateTimePattern). Only
 * one of both patterns to be filled.
 */
@SuppressWarnings("unused")
public class TimeSeriesImportGeneralComplexTypeChoice2SequenceChoice implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private String _fileNameForecastCreationDateTimePattern;

    /**
     * Per the class comment, only one of the two patterns should be filled. The setters do not
     * enforce this, and setting one never clears the other.
     */
    private String _fileNameForecastCreationDateTimePatternFromZip;


    //----------------/
    //- Constructors -/
    //----------------/

    public TimeSeriesImportGeneralComplexTypeChoice2SequenceChoice() {
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'fileNameForecastCreationDateTimePattern'.
     *
     * @return the value of field 'FileNameForecastCreationDateTimePattern'.
     */
    public String getFileNameForecastCreationDateTimePattern() {
        // Null when the pattern for a file outside a zip was never set.
        return this._fileNameForecastCreationDateTimePattern;
    }

    /**
     * Returns the value of field 'fileNameForecastCreationDateTimePatternFromZip'.
     *
     * @return the value of field 'FileNameForecastCreationDateTimePatternFromZip'.
     */
    public String getFileNameForecastCreationDateTimePatternFromZip() {
        // Null when the zip-internal pattern was never set.
        return this._fileNameForecastCreationDateTimePatternFromZip;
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
            // Failure is reported as false only, and the exception text is discarded.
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
     * Sets the value of field 'fileNameForecastCreationDateTimePattern'.
     *
     * @param fileNameForecastCreationDateTimePattern the value of field 'fileNameForecastCreationDateTimePattern'.
     */
    public void setFileNameForecastCreationDateTimePattern(final String fileNameForecastCreationDateTimePattern) {
        // Leaves the zip pattern untouched. To switch from one pattern to the other, set the other
        // one to null as well.
        this._fileNameForecastCreationDateTimePattern = fileNameForecastCreationDateTimePattern;
    }

    /**
     * Sets the value of field 'fileNameForecastCreationDateTimePatternFromZip'.
     *
     * @param fileNameForecastCreationDateTimePatternFromZip
     * the value of field 'fileNameForecastCreationDateTimePatternFromZip
     * '.
     */
    public void setFileNameForecastCreationDateTimePatternFromZip(final String fileNameForecastCreationDateTimePatternFromZip) {
        // Leaves the non-zip pattern untouched. Pass null to the other setter so that only one
        // pattern stays filled.
        this._fileNameForecastCreationDateTimePatternFromZip = fileNameForecastCreationDateTimePatternFromZip;
    }

    /**
     * Method unmarshalTimeSeriesImportGeneralComplexTypeChoice2SequenceChoice.
     *
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2SequenceChoice
     */
    public static nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2SequenceChoice unmarshalTimeSeriesImportGeneralComplexTypeChoice2SequenceChoice(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The requested class and the cast are the same type, so the cast matches the object
        // built.
        return (nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2SequenceChoice) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2SequenceChoice.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        final Validator validator = new Validator();
        // Checks the fields against the rules set in this type's descriptor.
        validator.validate(this);
    }

}
