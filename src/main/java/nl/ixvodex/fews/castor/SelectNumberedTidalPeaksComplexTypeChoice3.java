/*
 * Holds an int period in minutes and a string attribute id for one alternative of an XML choice,
 * and converts itself to and from XML with Castor.
 * SelectNumberedTidalPeaksComplexTypeChoice3Descriptor declares both as required elements and
 * calls the getters, setters and has-method here. validate and isValid check the current values
 * against that descriptor's rules, and marshal writes them out.
 */
package nl.ixvodex.fews.castor;

public class SelectNumberedTidalPeaksComplexTypeChoice3 implements java.io.Serializable {
    private int _regressionPeriodInMinutes;
    /**
     * Raised only by setRegressionPeriodInMinutes and never cleared; it separates "never set" from
     * a real 0, which the getter cannot show.
     */
    private boolean _has_regressionPeriodInMinutes;
    private String _regressionPeriodInMinutesAttributeId;

    public int getRegressionPeriodInMinutes() {
        return _regressionPeriodInMinutes;
    }

    public String getRegressionPeriodInMinutesAttributeId() {
        return _regressionPeriodInMinutesAttributeId;
    }

    public boolean hasRegressionPeriodInMinutes() {
        return _has_regressionPeriodInMinutes;
    }

    /**
     * A ValidationException, for example an attribute id longer than 64 characters, yields false;
     * other exceptions are not caught.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException e) {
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

    /**
     * Setting any value, 0 included, counts as present for the descriptor's required check.
     */
    public void setRegressionPeriodInMinutes(int regressionPeriodInMinutes) {
        this._regressionPeriodInMinutes = regressionPeriodInMinutes;
        _has_regressionPeriodInMinutes = true;
    }

    public void setRegressionPeriodInMinutesAttributeId(String regressionPeriodInMinutesAttributeId) {
        _regressionPeriodInMinutesAttributeId = regressionPeriodInMinutesAttributeId;
    }

    /**
     * The cast is sound because the class itself is given to Castor as the type to create.
     */
    public static SelectNumberedTidalPeaksComplexTypeChoice3 unmarshalSelectNumberedTidalPeaksComplexTypeChoice3(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (SelectNumberedTidalPeaksComplexTypeChoice3) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice3.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
