/*
 * Function base type that adds one optional limit variable to FunctionBaseComplexType. The
 * marshal, unmarshal and validate methods are overridden so that Castor works with this subclass
 * and the descriptor defined for it, FunctionWithCoefficientSetBaseComplexTypeDescriptor.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;

import org.xml.sax.ContentHandler;

public class FunctionWithCoefficientSetBaseComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {
    /**
     * Maps to the limitVariable element. It is null until it is set, and its descriptor creates it
     * through InputVariableComplexType::new when it is read.
     */
    private InputVariableComplexType _limitVariable;

    public FunctionWithCoefficientSetBaseComplexType() {
        super();
    }

    public InputVariableComplexType getLimitVariable() {
        return this._limitVariable;
    }

    /**
     * Calls the overridden validate; only ValidationException is turned into false.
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
     * Writes the inherited function fields and then limitVariable, in the sequence order the
     * descriptor sets.
     */
    @Override
   public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    @Override
   public void marshal(ContentHandler handler) throws IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public void setLimitVariable(InputVariableComplexType _limitVariable) {
        this._limitVariable = _limitVariable;
    }

    /**
     * Reads XML into a new FunctionWithCoefficientSetBaseComplexType and casts the Castor result
     * to this class.
     */
    public static FunctionWithCoefficientSetBaseComplexType unmarshalFunctionWithCoefficientSetBaseComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (FunctionWithCoefficientSetBaseComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(FunctionWithCoefficientSetBaseComplexType.class, reader);
    }

    /**
     * The descriptor attaches a plain FieldValidator to limitVariable, so a new Validator here
     * checks it together with the inherited fields.
     */
    @Override
   public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
