/*
 * Bean for a chart datum axis that holds a single caption string, with Castor entry points to
 * write it as XML, read it back and check it. Castor finds ChartDatumAxisComplexTypeDescriptor by
 * the class name, and that descriptor's validator rejects an empty caption.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class ChartDatumAxisComplexType implements java.io.Serializable {
    private String _caption;

    public ChartDatumAxisComplexType() {
        super();
    }

    public String getCaption() {
        return _caption;
    }

    /**
     * Maps only a ValidationException to false; any other exception thrown during validation still
     * propagates to the caller.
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
        // Castor's static Marshaller writes this object as XML to the writer and can raise
        // ValidationException when the content fails its checks.
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setCaption(String caption) {
        this._caption = caption;
    }

    public static nl.ixvodex.fews.castor.ChartDatumAxisComplexType unmarshalChartDatumAxisComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor returns an untyped Object, so the result is cast to this class.
        return (nl.ixvodex.fews.castor.ChartDatumAxisComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ChartDatumAxisComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on each call and checks this object against its descriptor's
        // field validators.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
