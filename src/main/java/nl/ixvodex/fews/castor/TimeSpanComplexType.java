package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.ValidationException;

/**
 * Three attribute values are held as raw strings. Nothing here parses them as numbers. divider and
 * multiplier have no default and stay null when not set. TimeSpanFunctionsComplexType uses "1"
 * instead.
 */
public class TimeSpanComplexType implements java.io.Serializable {

    private String _unit;

    private String _divider;

    private String _multiplier;


    //----------------/
    //- Constructors -/
    //----------------/

    public TimeSpanComplexType() {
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
        return this._unit;
    }

    /**
     Method isValid.

     @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // ValidationException is swallowed here. Call validate() to see which rule failed, for
        // example a missing unit.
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
        // As documented above, an invalid instance is rejected during marshalling, for example one
        // with a null unit.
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
        // No format check is made. Any string, including an empty or non-numeric one, is stored as
        // given.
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
     Method unmarshalTimeSpanComplexType.

     @param reader

     @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is thrown during marshaling
     @throws org.exolab.castor.xml.ValidationException
     if this object is an invalid instance according to the schema
     @return the unmarshaled nl.ixvodex.fews.castor.TimeSpanComplexType
     */
    public static nl.ixvodex.fews.castor.TimeSpanComplexType unmarshalTimeSpanComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast is needed because Unmarshaller.unmarshal returns Object.
        return (nl.ixvodex.fews.castor.TimeSpanComplexType)
                org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSpanComplexType.class, reader);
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
