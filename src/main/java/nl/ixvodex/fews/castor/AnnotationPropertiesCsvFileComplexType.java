/*
 * Holds a reference to a CSV file: its file name, its charset and a nested resource sequence, plus
 * helpers that write it as XML, read it from a Reader and check it. Marshalling and validation go
 * through Castor, which applies the rules in AnnotationPropertiesCsvFileComplexTypeDescriptor.
 * Those rules make the file name and the resource sequence required and leave the charset
 * optional.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.types.CharsetEnumStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class AnnotationPropertiesCsvFileComplexType implements Serializable {
    private String _file;
    /**
     * The charset defaults to ISO-8859-1 here and again in the constructor, so an instance read
     * from XML that omits charset keeps this value.
     */
    private CharsetEnumStringType _charset = CharsetEnumStringType.valueOf("ISO-8859-1");
    private AnnotationPropertiesResourceSequence _annotationPropertiesResourceSequence;

    public AnnotationPropertiesCsvFileComplexType() {
        super();
        setCharset(CharsetEnumStringType.valueOf("ISO-8859-1"));
    }

    public AnnotationPropertiesResourceSequence getAnnotationPropertiesResourceSequence() {
        return _annotationPropertiesResourceSequence;
    }

    public CharsetEnumStringType getCharset() {
        return _charset;
    }

    public String getFile() {
        return _file;
    }

    /**
     * Only a ValidationException is turned into false; any other exception thrown during
     * validation still propagates to the caller.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        // ValidationException is declared because the Castor marshaller can validate the object
        // while writing it.
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setAnnotationPropertiesResourceSequence(
            AnnotationPropertiesResourceSequence _annotationPropertiesResourceSequence) {
        this._annotationPropertiesResourceSequence = _annotationPropertiesResourceSequence;
    }

    /**
     * No null check is made, so passing null replaces the ISO-8859-1 default.
     */
    public void setCharset(CharsetEnumStringType _charset) {
        this._charset = _charset;
    }

    public void setFile(String _file) {
        this._file = _file;
    }

    public static nl.ixvodex.fews.castor.AnnotationPropertiesCsvFileComplexType unmarshalAnnotationPropertiesCsvFileComplexType(
            Reader reader) throws MarshalException, ValidationException {
        // The class argument tells Castor which root type to build, which is why the result can be
        // cast to this type.
        return ((nl.ixvodex.fews.castor.AnnotationPropertiesCsvFileComplexType) Unmarshaller.unmarshal(AnnotationPropertiesCsvFileComplexType.class, reader));
    }

    public void validate() throws ValidationException {
        // A new Validator is built on each call, and any broken rule is reported as a
        // ValidationException.
        Validator validator = new Validator();
        validator.validate(this);
    }
}
