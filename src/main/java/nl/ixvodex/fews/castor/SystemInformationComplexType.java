package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * Class SystemInformationComplexType.
 *
 */
public class SystemInformationComplexType implements Serializable
{
  // ----------------/
  // - Variables ---/
  // --------------/

  /**
   * Field description.
   */
  private String _description;

  /**
   * Field systemCaption.
   */
  private String _systemCaption;

  /**
   * Field appendVersionInformationToSystemCaption.
   */
  private boolean _appendVersionInformationToSystemCaption = false;

  /**
   * keeps track of state for field: _appendVersionInformationToSystemCaption
   */
  private boolean _has_appendVersionInformationToSystemCaption;

  /**
   * Field systemInformationComplexTypeChoice.
   */
  private SystemInformationComplexTypeChoice _systemInformationComplexTypeChoice;

  /**
   * Field regionId.
   */
  private String _regionId;

  /**
   * Only clears the presence flag; the stored boolean keeps its last value. Afterwards
   * hasAppendVersionInformationToSystemCaption returns false while the getter may still return
   * true.
   */
  public void deleteAppendVersionInformationToSystemCaption()
  {
    this._has_appendVersionInformationToSystemCaption = false;
  }

  /**
   * Returns the value of field
   * 'appendVersionInformationToSystemCaption'.
   */
  public boolean getAppendVersionInformationToSystemCaption()
  {
    // Returns false both when the value was never set and when it was set to false. Use
    // hasAppendVersionInformationToSystemCaption to tell these apart.
    return this._appendVersionInformationToSystemCaption;
  }

  /**
   * Returns the value of field 'description'.
   */
  public String getDescription()
  {
    return this._description;
  }

  /**
   * Returns the value of field 'regionId'.
   */
  public String getRegionId()
  {
    return this._regionId;
  }

  /**
   * Returns the value of field 'systemCaption'.
   */
  public String getSystemCaption()
  {
    return this._systemCaption;
  }

  /**
   * Returns the value of field 'systemInformationComplexTypeChoice'.
   */
  public SystemInformationComplexTypeChoice getSystemInformationComplexTypeChoice()
  {
    return this._systemInformationComplexTypeChoice;
  }

  /**
   * Method hasAppendVersionInformationToSystemCaption
   */
  public boolean hasAppendVersionInformationToSystemCaption()
  {
    // True only after a setter call and before any delete call. A new instance starts at false.
    return this._has_appendVersionInformationToSystemCaption;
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
    // Validation runs before writing, so an invalid object throws instead of producing output.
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
   * Sets the value of field 'appendVersionInformationToSystemCaption'.
   *
   * @param appendVersionInformationToSystemCaption the value of field
   * 'appendVersionInformationToSystemCaption'.
   */
  public void setAppendVersionInformationToSystemCaption(boolean appendVersionInformationToSystemCaption)
  {
    // Setting false still marks the field as present, so an explicit false differs from an unset
    // value.
    this._appendVersionInformationToSystemCaption = appendVersionInformationToSystemCaption;
    this._has_appendVersionInformationToSystemCaption = true;
  }

  /**
   * Sets the value of field 'description'.
   *
   * @param description the value of field 'description'.
   */
  public void setDescription(String description)
  {
    this._description = description;
  }

  /**
   * Sets the value of field 'regionId'.
   *
   * @param regionId the value of field 'regionId'.
   */
  public void setRegionId(String regionId)
  {
    this._regionId = regionId;
  }

  /**
   * Sets the value of field 'systemCaption'.
   *
   * @param systemCaption the value of field 'systemCaption'.
   */
  public void setSystemCaption(String systemCaption)
  {
    this._systemCaption = systemCaption;
  }

  /**
   * Sets the value of field 'systemInformationComplexTypeChoice'.
   *
   * @param systemInformationComplexTypeChoice the value of field
   * 'systemInformationComplexTypeChoice'.
   */
  public void setSystemInformationComplexTypeChoice(SystemInformationComplexTypeChoice systemInformationComplexTypeChoice)
  {
    // Holds a single choice object rather than a list, so setting it replaces any previous choice.
    this._systemInformationComplexTypeChoice = systemInformationComplexTypeChoice;
  }

  /**
   * Method unmarshalSystemInformationComplexType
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
  public static nl.ixvodex.fews.castor.SystemInformationComplexType unmarshalSystemInformationComplexType(java.io.Reader reader)
          throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    // Castor reads the whole element from the reader and returns a new instance.
    return (nl.ixvodex.fews.castor.SystemInformationComplexType)org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SystemInformationComplexType.class, reader);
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
    // Checks the rules from this class's Castor descriptor.
    validator.validate(this);
  }
}
