/*
 * TimeSeriesParameterComplexType holds one time-series parameter: text values (id, group, names,
 * units), a ParameterTypeEnum, and an optional boolean usesDatum.
 * TimeSeriesParameterComplexTypeDescriptor maps these fields to XML through its getter and setter
 * references. The marshal, unmarshal and validate methods pass the object to Castor's Marshaller,
 * Unmarshaller and Validator. usesDatum is a primitive, so it carries a separate presence flag
 * that the setter and delete method keep up to date.
 */
package nl.ixvodex.fews.castor.pi;

import java.io.Serializable;

import nl.ixvodex.fews.castor.pi.types.ParameterTypeEnum;

@SuppressWarnings({"RedundantIfStatement", "ConstantConditions"})
public class TimeSeriesParameterComplexType implements Serializable {
  private String _id;

  private String _parameterGroup;

  private String _name;

  private String _shortName;

  private ParameterTypeEnum _parameterType;

  private String _unit;

  private String _displayUnit;

  // A primitive cannot be null, so this value alone cannot show whether usesDatum was ever given.
  // It reads false until set.
  private boolean _usesDatum = false;

  // Presence flag for _usesDatum. Only setUsesDatum makes it true and only deleteUsesDatum makes
  // it false.
  private boolean _has_usesDatum;


  public TimeSeriesParameterComplexType() {
      super();
  }


  // Clears only the presence flag. _usesDatum keeps its last value, so getUsesDatum still returns
  // it afterwards.
  public void deleteUsesDatum()
  {
      this._has_usesDatum= false;
  } //-- void deleteUsesDatum() 

  public java.lang.String getDisplayUnit()
  {
      return this._displayUnit;
  } //-- java.lang.String getDisplayUnit() 

  public java.lang.String getId()
  {
      return this._id;
  } //-- java.lang.String getId() 

  public java.lang.String getName()
  {
      return this._name;
  } //-- java.lang.String getName() 

  public java.lang.String getParameterGroup()
  {
      return this._parameterGroup;
  } //-- java.lang.String getParameterGroup() 

  public ParameterTypeEnum getParameterType()
  {
      return this._parameterType;
  } //-- nl.ixvodex.fews.castor.pi.types.ParameterTypeEnum getParameterType() 

  public java.lang.String getShortName()
  {
      return this._shortName;
  } //-- java.lang.String getShortName() 

    public java.lang.String getUnit()
  {
      return this._unit;
  } //-- java.lang.String getUnit() 

  // Returns false both when the value was never set and when it was set to false. Call
  // hasUsesDatum to tell the two apart.
  public boolean getUsesDatum()
  {
      return this._usesDatum;
  } //-- boolean getUsesDatum() 

  public boolean hasUsesDatum()
  {
      return this._has_usesDatum;
  } //-- boolean hasUsesDatum() 

  // Turns a ValidationException from validate into false. Any other exception still propagates to
  // the caller.
  public boolean isValid()
  {
      try {
          this.validate();
      }
      catch (org.exolab.castor.xml.ValidationException vex) {
          return false;
      }
      return true;
  } //-- boolean isValid() 

  // Writes this object as XML through Castor's static Marshaller, which can also raise
  // ValidationException.
  public void marshal(java.io.Writer out)
          throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
      org.exolab.castor.xml.Marshaller.marshal(this, out);
  } //-- void marshal(java.io.Writer) 

  public void marshal(org.xml.sax.ContentHandler handler)
          throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
      org.exolab.castor.xml.Marshaller.marshal(this, handler);
  } //-- void marshal(org.xml.sax.ContentHandler) 

  public void setDisplayUnit(java.lang.String displayUnit)
  {
      this._displayUnit = displayUnit;
  } //-- void setDisplayUnit(java.lang.String) 

  public void setId(java.lang.String id)
  {
      this._id = id;
  } //-- void setId(java.lang.String) 

  public void setName(java.lang.String name)
  {
      this._name = name;
  } //-- void setName(java.lang.String) 

  public void setParameterGroup(java.lang.String parameterGroup)
  {
      this._parameterGroup = parameterGroup;
  } //-- void setParameterGroup(java.lang.String) 

  public void setParameterType(ParameterTypeEnum parameterType)
  {
      this._parameterType = parameterType;
  } //-- void setParameterType(nl.ixvodex.fews.castor.pi.types.ParameterTypeEnum) 

  public void setShortName(java.lang.String shortName)
  {
      this._shortName = shortName;
  } //-- void setShortName(java.lang.String) 

  public void setUnit(java.lang.String unit)
  {
      this._unit = unit;
  } //-- void setUnit(java.lang.String) 

  // Sets the presence flag even when the value is false. setUsesDatum(false) therefore counts as
  // present.
  public void setUsesDatum(boolean usesDatum)
  {
      this._usesDatum = usesDatum;
      this._has_usesDatum = true;
  } //-- void setUsesDatum(boolean) 

  public static nl.ixvodex.fews.castor.pi.TimeSeriesParameterComplexType unmarshalTimeSeriesParameterComplexType(java.io.Reader reader)
          throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
      // The cast holds because the target class is passed to Unmarshaller.unmarshal.
      return (nl.ixvodex.fews.castor.pi.TimeSeriesParameterComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.pi.TimeSeriesParameterComplexType.class, reader);
  } //-- nl.ixvodex.fews.castor.pi.TimeSeriesParameterComplexType unmarshalTimeSeriesParameterComplexType(java.io.Reader) 

  public void validate()
          throws org.exolab.castor.xml.ValidationException
  {
      // A new Validator is created on each call, so no validation state carries over between
      // calls.
      org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
      validator.validate(this);
  } //-- void validate() 
}
