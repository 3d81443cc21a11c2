/*
 * Report column type that adds a function text and an optional color function choice to the fields
 * inherited from ReportColumnComplexType. It also overrides the Castor marshal, unmarshal and
 * validate methods so that they act on this subclass and its own descriptor.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;

import org.xml.sax.ContentHandler;

public class FunctionColumnComplexType extends ReportColumnComplexType implements java.io.Serializable {
    private ColorFunctionChoice _colorFunctionChoice;
    /**
     * Stored exactly as given by setFunction; this class does not check the text.
     */
    private String _function;

    public FunctionColumnComplexType() {
        super();
    }

    public ColorFunctionChoice getColorFunctionChoice() {
        return this._colorFunctionChoice;
    }

    public String getFunction() {
        return this._function;
    }

    /**
     * Wraps validate, so the check covers this subclass's descriptor; only ValidationException
     * becomes false.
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
     * Passing this object gives Castor the runtime class, so the function and color fields are
     * written together with the inherited column fields.
     */
    @Override
   public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    @Override
   public void marshal(ContentHandler handler) throws IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public void setColorFunctionChoice(ColorFunctionChoice _colorFunctionChoice) {
        this._colorFunctionChoice = _colorFunctionChoice;
    }

    public void setFunction(String _function) {
        this._function = _function;
    }

    /**
     * Builds a FunctionColumnComplexType from XML through Castor and casts the result to this
     * class.
     */
    public static nl.ixvodex.fews.castor.FunctionColumnComplexType unmarshalFunctionColumnComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.FunctionColumnComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.FunctionColumnComplexType.class, reader);
    }

    /**
     * Validates the whole object, inherited fields included, with a new Validator on each call.
     */
    @Override
   public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
