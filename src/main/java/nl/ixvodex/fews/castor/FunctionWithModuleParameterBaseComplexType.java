/*
 * Function base type that adds one module parameter file name to FunctionBaseComplexType. Castor
 * reads, writes and validates it through overridden methods.
 * FunctionWithModuleParameterBaseComplexTypeDescriptor gives it the moduleParameterFile element
 * and a rule that the value is at least one character long.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;

import org.xml.sax.ContentHandler;

public class FunctionWithModuleParameterBaseComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {
    /**
     * Text of the moduleParameterFile element. It is null until set, and its descriptor rejects an
     * empty string during validation.
     */
    private String _moduleParameterFile;

    public FunctionWithModuleParameterBaseComplexType() {
        super();
    }

    public String getModuleParameterFile() {
        return this._moduleParameterFile;
    }

    /**
     * Only ValidationException becomes false. For example, with moduleParameterFile set to "",
     * validate throws and this returns false.
     */
    @Override
   public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Writes the inherited function fields followed by moduleParameterFile.
     */
    @Override
   public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    @Override
   public void marshal(ContentHandler handler) throws IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Accepts any string, including "" and null; the minimum-length rule is applied only when
     * validate, isValid or Castor runs the descriptor.
     */
    public void setModuleParameterFile(String _moduleParameterFile) {
        this._moduleParameterFile = _moduleParameterFile;
    }

    /**
     * Reads XML into a new instance and casts Castor's result to this class.
     */
    public static nl.ixvodex.fews.castor.FunctionWithModuleParameterBaseComplexType unmarshalFunctionWithModuleParameterBaseComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.FunctionWithModuleParameterBaseComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.FunctionWithModuleParameterBaseComplexType.class, reader);
    }

    /**
     * A new Validator checks the object against its descriptor, including the minimum-length rule
     * on moduleParameterFile.
     */
    @Override
   public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
