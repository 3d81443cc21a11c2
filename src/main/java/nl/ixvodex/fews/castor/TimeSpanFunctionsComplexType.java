package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.ValidationException;

/**
 * Same three attributes as TimeSpanComplexType, except that divider and multiplier start as "1".
 * For example, an element carrying only unit reads back getDivider() and getMultiplier() as "1".
 */
public class TimeSpanFunctionsComplexType implements java.io.Serializable {

    private String _unit;

    /**
     * The default "1" is set both here and in the constructor, so change both places together.
     */
    private String _divider = "1";

    private String _multiplier = "1";


    //----------------/
    //- Constructors -/
    //----------------/

    public TimeSpanFunctionsComplexType() {
        // The setters run after the field initialisers and write the same "1". This means the
        // result matches even if only one of the two places is edited.
        super();
        setDivider("1");
        setMultiplier("1");
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**

     @return the value of field 'divider'.
     */
    public String getDivider() {
        return this._divider;
    }

    /**

     @return the value of field 'multiplier'.
     */
    public String getMultiplier() {
        return this._multiplier;
    }

    /**

     @return the value of field 'unit'.
     */
    public String getUnit() {
        // unit has no default and stays null until set. A null unit fails validation because the
        // descriptor marks it required.
        return this._unit;
    }

    /**
     Method isValid.

     @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     Method marshal.

     @param out

     @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is thrown during marshaling
     @throws org.exolab.castor.xml.ValidationException
     if this object is an invalid instance according to the schema
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     Method marshal.

     @param handler

     @throws java.io.IOException  if an IOException occurs during marshaling
     @throws org.exolab.castor.xml.ValidationException
     if this object is an invalid instance according to the schema
     @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is thrown during marshaling
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**

     @param divider the value of field 'divider'.
     */
    public void setDivider(final String divider) {
        // Any value, including null, replaces the "1" default. No numeric check is made.
        this._divider = divider;
    }

    /**

     @param multiplier the value of field 'multiplier'.
     */
    public void setMultiplier(final String multiplier) {
        this._multiplier = multiplier;
    }

    /**

     @param unit the value of field 'unit'.
     */
    public void setUnit(final String unit) {
        this._unit = unit;
    }

    /**
     Method unmarshalTimeSpanFunctionsComplexType.

     @param reader

     @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is thrown during marshaling
     @throws org.exolab.castor.xml.ValidationException
     if this object is an invalid instance according to the schema
     @return the unmarshaled nl.ixvodex.fews.castor.TimeSpanFunctionsComplexType
     */
    public static nl.ixvodex.fews.castor.TimeSpanFunctionsComplexType unmarshalTimeSpanFunctionsComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast is needed because Unmarshaller.unmarshal returns Object.
        return (nl.ixvodex.fews.castor.TimeSpanFunctionsComplexType)
                org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSpanFunctionsComplexType.class, reader);
    }

    /**
     Method validate.

     @throws org.exolab.castor.xml.ValidationException
     if this object is an invalid instance according to the schema
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on each call.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
