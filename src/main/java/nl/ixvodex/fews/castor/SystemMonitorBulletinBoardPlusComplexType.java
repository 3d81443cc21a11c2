package nl.ixvodex.fews.castor;

/**
 * This class adds a field for writing forecaster
 * notes.
 */
@SuppressWarnings("serial")
public class SystemMonitorBulletinBoardPlusComplexType extends nl.ixvodex.fews.castor.SystemMonitorBulletinBoardComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private ForecasterNotesElements _forecasterNotesElements;


      //----------------/
     //- Constructors -/
    //----------------/

    public SystemMonitorBulletinBoardPlusComplexType() {
        // The base constructor sets up the inherited bulletin board fields. The notes field stays
        // null until it is set.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'forecasterNotesElements'.
     * 
     * @return the value of field 'ForecasterNotesElements'.
     */
    public ForecasterNotesElements getForecasterNotesElements() {
        // Returns null until the notes are set or unmarshalled.
        return this._forecasterNotesElements;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // This runs the overriding validate below, so the required notes field is part of the
            // check.
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Marshalling uses this subclass's descriptor, so the notes are written along with the
        // inherited fields.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'forecasterNotesElements'.
     * 
     * @param forecasterNotesElements the value of field
     * 'forecasterNotesElements'.
     */
    public void setForecasterNotesElements(final ForecasterNotesElements forecasterNotesElements) {
        this._forecasterNotesElements = forecasterNotesElements;
    }

    /**
     * Method unmarshalSystemMonitorBulletinBoardPlusComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.SystemMonitorBulletinBoardPlusComplexType
     */
    public static nl.ixvodex.fews.castor.SystemMonitorBulletinBoardPlusComplexType unmarshalSystemMonitorBulletinBoardPlusComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The reader must hold this subtype's mapping; the result is cast to the subtype.
        return (nl.ixvodex.fews.castor.SystemMonitorBulletinBoardPlusComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SystemMonitorBulletinBoardPlusComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // Validation fails while forecasterNotesElements is null, because its descriptor marks it
        // required.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
