package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * Class SystemMetricGeneralSectionComplexType.
 *
 */
public class SystemMetricGeneralSectionComplexType implements Serializable
{
  // ----------------/
  // - Variables ---/
  // --------------/

  /**
   * Field locationId.
   */
  private String _locationId;

  /**
   * Field synchLevel.
   */
  private String _synchLevel;

  /**
   * Field expiryTime.
   */
  private CalendarTimeSpanComplexType _expiryTime;

  // ------------/
  // - Methods --/
  // ----------/

  /**
   * Returns the value of field 'expiryTime'.
   *
   * @return the value of field 'expiryTime'.
   */
  public CalendarTimeSpanComplexType getExpiryTime()
  {
    return this._expiryTime;
  }

  /**
   * Returns the value of field 'locationId'.
   *
   * @return the value of field 'locationId'.
   */
  public String getLocationId()
  {
    return this._locationId;
  }

  /**
   * Returns the value of field 'synchLevel'.
   *
   * @return the value of field 'synchLevel'.
   */
  public String getSynchLevel()
  {
    return this._synchLevel;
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
    // Only ValidationException maps to false. Other runtime failures from the validator still
    // propagate.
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
    // Castor validates before writing, so an object that breaks its descriptor rules throws here
    // and produces no XML.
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
   * Sets the value of field 'expiryTime'.
   *
   * @param expiryTime the value of field 'expiryTime'.
   */
  public void setExpiryTime(CalendarTimeSpanComplexType expiryTime)
  {
    // The span object is stored by reference, so later changes made through the caller's reference
    // are visible here.
    this._expiryTime = expiryTime;
  }

  /**
   * Sets the value of field 'locationId'.
   *
   * @param locationId the value of field 'locationId'.
   */
  public void setLocationId(String locationId)
  {
    this._locationId = locationId;
  }

  /**
   * Sets the value of field 'synchLevel'.
   *
   * @param synchLevel the value of field 'synchLevel'.
   */
  public void setSynchLevel(String synchLevel)
  {
    // Any string is accepted here. Allowed values are checked only by validate or marshal.
    this._synchLevel = synchLevel;
  }

  /**
   * Method unmarshalSystemMetricGeneralSectionComplexType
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
  public static nl.ixvodex.fews.castor.SystemMetricGeneralSectionComplexType unmarshalSystemMetricGeneralSectionComplexType(java.io.Reader reader)
          throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    // Castor reads the whole element from the reader and returns a new instance.
    return (nl.ixvodex.fews.castor.SystemMetricGeneralSectionComplexType)org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SystemMetricGeneralSectionComplexType.class,
            reader);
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
    // Checks the rules from this class's Castor descriptor. A failing rule throws
    // ValidationException.
    validator.validate(this);
  }
}
