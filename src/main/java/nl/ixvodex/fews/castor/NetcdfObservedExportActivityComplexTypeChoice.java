/*
 * Holds two optional strings, a file name and a file name prefix, and binds them to XML through
 * Castor's marshal, unmarshal and validate calls. The setters store values without any check, so
 * both, one or neither may be set, and passing null clears a value; any rule between the two is
 * not expressed in this class.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class NetcdfObservedExportActivityComplexTypeChoice implements java.io.Serializable {


    private String _fileName;
    private String _fileNamePrefix;

    public NetcdfObservedExportActivityComplexTypeChoice() {
        super();
    }

    public java.lang.String getFileName() {
        return this._fileName;
    }

    public java.lang.String getFileNamePrefix() {
        return this._fileNamePrefix;
    }

    public boolean isValid() {
        // Only a ValidationException is turned into false; other exceptions from validate() still
        // propagate.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }

        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setFileName(java.lang.String fileName) {
        this._fileName = fileName;
    }

    public void setFileNamePrefix(java.lang.String fileNamePrefix) {
        this._fileNamePrefix = fileNamePrefix;
    }

    public static NetcdfObservedExportActivityComplexTypeChoice unmarshalNetcdfObservedExportActivityComplexTypeChoice(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor creates the instance from the reader's XML; the cast is sound because this class
        // is passed as the target type.
        return (NetcdfObservedExportActivityComplexTypeChoice) Unmarshaller.unmarshal(NetcdfObservedExportActivityComplexTypeChoice.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
