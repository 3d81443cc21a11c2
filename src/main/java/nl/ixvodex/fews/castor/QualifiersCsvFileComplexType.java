package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Writer;

import nl.ixvodex.fews.castor.types.CharsetEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class QualifiersCsvFileComplexType.
 * 
 */
public class QualifiersCsvFileComplexType implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * Field _file.
     */
    private String _file;

    /**
     * Field _charset.
     */
    private CharsetEnumStringType _charset = CharsetEnumStringType.valueOf("ISO-8859-1");

    /**
     * Field _qualifiersResourceSequence.
     */
    private QualifiersResourceSequence _qualifiersResourceSequence;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public QualifiersCsvFileComplexType() {
        super();
        // Charset defaults to ISO-8859-1. A csvFile element without a charset keeps that value
        // after unmarshalling, and the field initializer sets the same value.
        setCharset(CharsetEnumStringType.valueOf("ISO-8859-1"));
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Returns the value of field 'charset'.
     * 
     * @return the value of field 'Charset'.
     */
    public CharsetEnumStringType getCharset() {
        return this._charset;
    }

    /**
     * Returns the value of field 'file'.
     * 
     * @return the value of field 'File'.
     */
    public String getFile() {
        return this._file;
    }

    /**
     * Returns the value of field 'qualifiersResourceSequence'.
     * 
     * @return the value of field 'QualifiersResourceSequence'.
     */
    public QualifiersResourceSequence getQualifiersResourceSequence() {
        return this._qualifiersResourceSequence;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Any ValidationException is swallowed here. Callers only learn true or false, not
            // which rule failed.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object is an
     * invalid instance according to the schema
     */
    public void marshal(Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor marshals through this class's descriptor. It may throw ValidationException when
        // the object breaks the schema rules.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object is an
     * invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     */
    public void marshal(ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'charset'.
     * 
     * @param charset the value of field 'charset'.
     */
    public void setCharset(CharsetEnumStringType charset) {
        // Null is accepted and replaces the ISO-8859-1 default.
        this._charset = charset;
    }

    /**
     * Sets the value of field 'file'.
     * 
     * @param file the value of field 'file'.
     */
    public void setFile(String file) {
        this._file = file;
    }

    /**
     * Sets the value of field 'qualifiersResourceSequence'.
     * 
     * @param qualifiersResourceSequence the value of field
     * 'qualifiersResourceSequence'.
     */
    public void setQualifiersResourceSequence(QualifiersResourceSequence qualifiersResourceSequence) {
        this._qualifiersResourceSequence = qualifiersResourceSequence;
    }

    /**
     * Method unmarshalQualifiersCsvFileComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object is an
     * invalid instance according to the schema
     * @return the unmarshaled QualifiersCsvFileComplexType
     */
    public static QualifiersCsvFileComplexType unmarshalQualifiersCsvFileComplexType(Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the class passed to the unmarshaller is this one.
        return (QualifiersCsvFileComplexType) Unmarshaller.unmarshal(QualifiersCsvFileComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this object is an
     * invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // Creates a new Validator on every call. It checks this object against the rules in its
        // descriptor.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
