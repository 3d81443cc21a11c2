/*
 * Data holder for one table record: a float input and a float output, each paired with a flag
 * recording whether it was ever set. Castor fills it through the setters when unmarshalling. The
 * marshal, unmarshal and validate methods pass the whole object to Castor's static Marshaller and
 * Unmarshaller and to a new Validator.
 */
package nl.ixvodex.fews.castor;

public class TransformationTableRecordComplexType implements java.io.Serializable {


    private float _input;

    /**
     * A primitive float cannot be null, so this flag tells an explicit 0.0 from an unset value: a
     * new record reports getInput() as 0.0 and hasInput() as false, and after setInput(0f)
     * hasInput() is true.
     */
    private boolean _has_input;

    private float _output;

    private boolean _has_output;

    public TransformationTableRecordComplexType() {
        super();
    }

    public float getInput() {
        return this._input;
    }

    public float getOutput() {
        return this._output;
    }

    public boolean hasInput() {
        return this._has_input;
    }

    public boolean hasOutput() {
        return this._has_output;
    }

    /**
     * Turns a ValidationException from validate into false instead of letting it propagate.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public void setInput(float input) {
        this._input = input;
        this._has_input = true;
    }

    public void setOutput(float output) {
        this._output = output;
        this._has_output = true;
    }

    /**
     * The target class is passed explicitly so the root element maps to this type, which makes the
     * cast on the result valid.
     */
    public static nl.ixvodex.fews.castor.TransformationTableRecordComplexType unmarshalTransformationTableRecordComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.TransformationTableRecordComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TransformationTableRecordComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on each call, so no validation state is kept between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
