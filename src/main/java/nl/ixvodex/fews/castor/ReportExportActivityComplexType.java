/*
 * Holds the two string values of a report export activity, subFolder and moduleInstanceId, and
 * converts itself to and from XML through Castor's static Marshaller and Unmarshaller. This class
 * holds no validation rules; validate hands the object to a Castor Validator, which applies the
 * rules declared by the descriptor for this type.
 */
package nl.ixvodex.fews.castor;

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

public class ReportExportActivityComplexType implements Serializable {
    private String _subFolder;
    private String _moduleInstanceId;

    public ReportExportActivityComplexType() {
    }

    public String getModuleInstanceId() {
        return this._moduleInstanceId;
    }

    public String getSubFolder() {
        return this._subFolder;
    }

    /**
     * Turns a ValidationException into false; any other exception thrown by validate still
     * propagates.
     */
    public boolean isValid() {
        try {
            this.validate();
            return true;
        } catch (ValidationException e) {
            return false;
        }
    }

    /**
     * Writes this object as XML to the writer; the two overloads differ only in where the output
     * goes.
     */
    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setModuleInstanceId(String moduleInstanceId) {
        this._moduleInstanceId = moduleInstanceId;
    }

    public void setSubFolder(String subFolder) {
        this._subFolder = subFolder;
    }

    /**
     * Reads a document from the reader and casts the result to this type.
     */
    public static ReportExportActivityComplexType unmarshalReportExportActivityComplexType(Reader reader) throws MarshalException, ValidationException {
        return (ReportExportActivityComplexType)Unmarshaller.unmarshal(ReportExportActivityComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        (new Validator()).validate(this);
    }
}
