/*
 * Castor-bound data object for a change-ordinates modifier that adds an optional period dates
 * group and two boolean options to the modifier base type. Each boolean has a companion _has_
 * flag, so the XML layer can tell an option that was never set from one set to false. marshal,
 * unmarshal and validate all pass the work to Castor, which maps and checks the fields through the
 * matching descriptor class.
 */
package nl.ixvodex.fews.castor;

public class ChangeOrdinatesModifierComplexType extends ModifierBaseComplexType implements java.io.Serializable {

    private PeriodModifierDatesGroup _periodModifierDatesGroup;
    /**
     * Defaults to false; the has-flag stays false until the setter runs, so the getter alone
     * cannot tell an explicit false from an absent element.
     */
    private boolean _overwriteParameterValues = false;
    private boolean _has_overwriteParameterValues;
    private boolean _useAttributeModifiers = false;
    private boolean _has_useAttributeModifiers;

    public ChangeOrdinatesModifierComplexType() {
        super();
    }

    /**
     * Only clears the has-flag; the stored value is kept and the getter still returns it.
     */
    public void deleteOverwriteParameterValues() {
        this._has_overwriteParameterValues = false;
    }

    public void deleteUseAttributeModifiers() {
        this._has_useAttributeModifiers = false;
    }

    public boolean getOverwriteParameterValues() {
        return this._overwriteParameterValues;
    }

    public PeriodModifierDatesGroup getPeriodModifierDatesGroup() {
        return this._periodModifierDatesGroup;
    }

    public boolean getUseAttributeModifiers() {
        return this._useAttributeModifiers;
    }

    public boolean hasOverwriteParameterValues() {
        return this._has_overwriteParameterValues;
    }

    public boolean hasUseAttributeModifiers() {
        return this._has_useAttributeModifiers;
    }

    /**
     * Turns a ValidationException from validate into false; any other exception still propagates.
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

    public void setOverwriteParameterValues(boolean overwriteParameterValues) {
        this._overwriteParameterValues = overwriteParameterValues;
        this._has_overwriteParameterValues = true;
    }

    public void setPeriodModifierDatesGroup(final PeriodModifierDatesGroup PeriodModifierDatesGroup) {
        this._periodModifierDatesGroup = PeriodModifierDatesGroup;
    }

    public void setUseAttributeModifiers(boolean useAttributeModifiers) {
        this._useAttributeModifiers = useAttributeModifiers;
        this._has_useAttributeModifiers = true;
    }

    /**
     * Builds a new instance from the XML read through the given reader and casts Castor's result
     * to this type.
     */
    public static ChangeOrdinatesModifierComplexType unmarshalChangeOrdinatesModifierComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (ChangeOrdinatesModifierComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(ChangeOrdinatesModifierComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        new org.exolab.castor.xml.Validator().validate(this);
    }

}
