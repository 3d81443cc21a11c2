package nl.ixvodex.fews.castor.archive;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * filepath of applied whatif config
 */
public class AppliedWhatIfComplexType implements Serializable {

    /**
     * Null until set. The descriptor requires this element, so validate() fails while it is
     * missing.
     */
    private String _relativeFilePath;

    public AppliedWhatIfComplexType() {
        super();
    }

    /**
     * Returns the value of field 'relativeFilePath'.
     *
     * @return the value of field 'RelativeFilePath'.
     */
    public String getRelativeFilePath() {
        return this._relativeFilePath;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Any ValidationException becomes false and its message is dropped.
        try {
            this.validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     */
    public void marshal(final Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     */
    public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'relativeFilePath'.
     *
     * @param relativeFilePath the value of field 'relativeFilePath'.
     */
    public void setRelativeFilePath(final String relativeFilePath) {
        // Nothing is checked here. Length and whitespace rules apply only in validate() and in
        // marshal, which declares ValidationException.
        this._relativeFilePath = relativeFilePath;
    }

    /**
     * Method unmarshalAppliedWhatIfComplexType.
     *
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.archive.AppliedWhatIfComplexType
     */
    public static AppliedWhatIfComplexType unmarshalAppliedWhatIfComplexType(final Reader reader) throws MarshalException, ValidationException {
        return (AppliedWhatIfComplexType) Unmarshaller.unmarshal(AppliedWhatIfComplexType.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        // Applies the descriptor rules: a path is present, at most 255 characters, with no
        // whitespace at the start or end.
        validator.validate(this);
    }
}
