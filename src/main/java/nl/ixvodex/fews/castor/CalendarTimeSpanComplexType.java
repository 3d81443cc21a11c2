/*
 * Holds the three string attributes of a calendar time span, on top of what its parent type holds,
 * and moves them to and from XML through Castor. Castor reads and writes each field through the
 * getters and setters that the matching descriptor names. marshal and
 * unmarshalCalendarTimeSpanComplexType pass the whole object or reader to Castor. validate runs
 * the descriptor's field rules, and isValid reports their outcome as a boolean.
 */
package nl.ixvodex.fews.castor;

public class CalendarTimeSpanComplexType extends nl.ixvodex.fews.castor.TimeSpanComplexType implements java.io.Serializable {

    private java.lang.String _unit;
    private java.lang.String _divider;
    private java.lang.String _multiplier;

    public java.lang.String getDivider() {
        return this._divider;
    }

    public java.lang.String getMultiplier() {
        return this._multiplier;
    }

    public java.lang.String getUnit() {
        return this._unit;
    }

    /**
     * Turns the ValidationException from validate into false. For example, with unit left null the
     * required-attribute rule fails and this returns false. Other exceptions still propagate.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public void setDivider(java.lang.String divider) {
        this._divider = divider;
    }

    public void setMultiplier(java.lang.String multiplier) {
        this._multiplier = multiplier;
    }

    public void setUnit(java.lang.String unit) {
        this._unit = unit;
    }

    public static nl.ixvodex.fews.castor.CalendarTimeSpanComplexType unmarshalCalendarTimeSpanComplexType(
            java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.CalendarTimeSpanComplexType)org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.CalendarTimeSpanComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
