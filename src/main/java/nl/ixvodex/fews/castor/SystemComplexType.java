package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * Class SystemComplexType.
 *
 */
public class SystemComplexType implements Serializable
{
  // ----------------/
  // - Variables ---/
  // --------------/

  /**
   * Field database.
   */
  private DatabaseComplexType _database;

  /**
   * Field mc.
   */
  private MCComplexType _mc;

  // ------------/
  // - Methods --/
  // ----------/

  /**
   * Returns the value of field 'database'.
   *
   * @return the value of field 'database'.
   */
  public DatabaseComplexType getDatabase()
  {
    return this._database;
  }

  /**
   * Returns the value of field 'mc'.
   *
   * @return the value of field 'mc'.
   */
  public MCComplexType getMc()
  {
    return this._mc;
  }

  /**
   * Method isValid
   *
   *
   *
   * @return true if this object is valid according to the schema
   */
  public boolean isValid()
  {
    // Only ValidationException maps to false, so a missing database or mc returns false. Other
    // runtime failures still propagate.
    try
    {
      validate();
    }
    catch (org.exolab.castor.xml.ValidationException vex)
    {
      return false;
    }
    return true;
  }

  /**
   * Method marshal
   *
   *
   *
   * @param out
   * @throws org.exolab.castor.xml.MarshalException when objects contains
   * invalid primitive
   * @throws org.exolab.castor.xml.ValidationException if this object is an
   * invalid instance according to the schema
   */
  public void marshal(java.io.Writer out)
          throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    // Validation runs as part of marshalling, so an object missing either child throws instead of
    // writing partial XML.
    org.exolab.castor.xml.Marshaller.marshal(this, out);
  }

  /**
   * Method marshal
   *
   *
   *
   * @param handler
   * @throws java.io.IOException if an IOException occurs during marshalling
   * @throws org.exolab.castor.xml.ValidationException if this object is an
   * invalid instance according to the schema
   * @throws org.exolab.castor.xml.MarshalException when objects contains
   * invalid primitive
   */
  public void marshal(org.xml.sax.ContentHandler handler)
          throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    org.exolab.castor.xml.Marshaller.marshal(this, handler);
  }

  /**
   * Sets the value of field 'database'.
   *
   * @param database the value of field 'database'.
   */
  public void setDatabase(DatabaseComplexType database)
  {
    this._database = database;
  }

  /**
   * Sets the value of field 'mc'.
   *
   * @param mc the value of field 'mc'.
   */
  public void setMc(MCComplexType mc)
  {
    this._mc = mc;
  }

  /**
   * Method unmarshalSystemComplexType
   *
   *
   *
   * @param reader
   * @throws org.exolab.castor.xml.MarshalException if object is null or if any
   * SAXException is thrown during marshaling
   * @throws org.exolab.castor.xml.ValidationException if this object is an
   * invalid instance according to the schema
   * @return Object
   */
  public static nl.ixvodex.fews.castor.SystemComplexType unmarshalSystemComplexType(java.io.Reader reader)
          throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    // Element order in the input must follow the descriptor sequence: database, then mc.
    return (nl.ixvodex.fews.castor.SystemComplexType)org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SystemComplexType.class, reader);
  }

  /**
   * 
   * @throws org.exolab.castor.xml.ValidationException if this object is an
   * invalid instance according to the schema
   */
  public void validate()
          throws org.exolab.castor.xml.ValidationException
  {
    org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    // Fails unless both database and mc are set, since both have minOccurs 1.
    validator.validate(this);
  }
}
