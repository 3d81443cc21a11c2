package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.WmsVersionEnumStringType;

/**
 * Class WmsVersionAndGeoDatumSequence.
 *
 */
public class WmsVersionAndGeoDatumSequence implements java.io.Serializable {

    /**
     * Both fields stay null until set or unmarshalled. The descriptor maps them to the elements
     * wmsVersion and geoDatum, in that order.
     */
    private WmsVersionEnumStringType _wmsVersion;

    private String _geoDatum;


    public WmsVersionAndGeoDatumSequence() {
        super();
    }

    /**
     * Returns the value of field _geoDatum.
     *
     * @return the value of filed 'geoDatum'.
     */
    public String getGeoDatum() {
        return _geoDatum;
    }

    /**
     * Returns the value of field _wmsVersion.
     *
     * @return the value of filed 'wmsVersion'.
     */
    public WmsVersionEnumStringType getWmsVersion() {
        return _wmsVersion;
    }


    public boolean isValid() {
        try {
            // Returns false on any schema violation, such as a value the descriptor rejects. The
            // cause is not kept.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     * @throws org.exolab.castor.xml.MarshalException        if object is null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException     if this object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor finds how to write this object through WmsVersionAndGeoDatumSequenceDescriptor.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     * @throws java.io.IOException                           if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException     if this object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException        if object is null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'geoDatum'.
     *
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(final String geoDatum) {
        // Stored as given, and null is accepted. Validation keeps the whitespace of this value.
        this._geoDatum = geoDatum;
    }

    /**
     * Sets the value of field 'wmsVersion'.
     *
     * @param wmsVersion the value of field 'wmsVersion'.
     */
    public void setWmsVersion(final WmsVersionEnumStringType wmsVersion) {
        this._wmsVersion = wmsVersion;
    }

    public static nl.ixvodex.fews.castor.WmsVersionAndGeoDatumSequence unmarshalWmsVersionAndGeoDatumSequence(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast relies on Castor returning the requested class for the element read.
        return (nl.ixvodex.fews.castor.WmsVersionAndGeoDatumSequence) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WmsVersionAndGeoDatumSequence.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException     if this object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
