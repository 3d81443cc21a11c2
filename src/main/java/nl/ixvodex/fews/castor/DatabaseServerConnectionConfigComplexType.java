package nl.ixvodex.fews.castor;

/**
 * Class DatabaseServerConnectionConfigComplexType.
 */
@SuppressWarnings("serial")
public class DatabaseServerConnectionConfigComplexType implements java.io.Serializable {

  // --------------------------/
  // - Class/Member Variables -/
  // --------------------------/

  /**
   * Field _databaseServerSequence.
   */
  private DatabaseServerSequence _databaseServerSequence;

  // ----------------/
  // - Constructors -/
  // ----------------/

  public DatabaseServerConnectionConfigComplexType() {
    // Holds a single DatabaseServerSequence, which starts as null. Because its descriptor marks
    // the field as required, a new instance is invalid until setDatabaseServerSequence receives a
    // non-null value.
    super();
  }

  // -----------/
  // - Methods -/
  // -----------/

  /**
   * Returns the value of field 'databaseServerSequence'.
   *
   * @return the value of field 'DatabaseServerSequence'.
   */
  public DatabaseServerSequence getDatabaseServerSequence() {
    // Returns the held object itself, so changes made to it are visible through this instance.
    return this._databaseServerSequence;
  }

  /**
   * Method isValid.
   * 
   * @return true if this object is valid according to the schema 
   */
  public boolean isValid() {
    // Returns false while the sequence is still null, because the descriptor requires it.
    try {
      validate();
    } catch (org.exolab.castor.xml.ValidationException vex) {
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
  public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    // Throws ValidationException when the sequence is null, so check isValid first if that
    // matters.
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
  public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Marshaller.marshal(this, handler);
  }

  /**
   * Sets the value of field 'databaseServerSequence'.
   *
   * @param databaseServerSequence the value of field 'databaseServerSequence'.
   */
  public void setDatabaseServerSequence(DatabaseServerSequence databaseServerSequence) {
    // null is accepted here and reported only by validate, isValid or marshal.
    this._databaseServerSequence = databaseServerSequence;
  }

  /**
   * Method unmarshalDatabaseServerConnectionConfigComplexType.
   * 
   * @param reader
   * @throws org.exolab.castor.xml.MarshalException if object is
   * null or if any SAXException is thrown during marshaling
   * @throws org.exolab.castor.xml.ValidationException if this
   * object is an invalid instance according to the schema
   * @return the unmarshaled
   * nl.ixvodex.fews.castor.DatabaseServerConnectionConfigComplexType
   */
  public static nl.ixvodex.fews.castor.DatabaseServerConnectionConfigComplexType unmarshalDatabaseServerConnectionConfigComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    // A document that lacks the sequence content fails here with ValidationException.
    return (nl.ixvodex.fews.castor.DatabaseServerConnectionConfigComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DatabaseServerConnectionConfigComplexType.class, reader);
  }

  /**
   * 
   * 
   * @throws org.exolab.castor.xml.ValidationException if this
   * object is an invalid instance according to the schema
   */
  public void validate() throws org.exolab.castor.xml.ValidationException {
    // Validation also covers the nested DatabaseServerSequence, using its own descriptor.
    org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    validator.validate(this);
  }

}
