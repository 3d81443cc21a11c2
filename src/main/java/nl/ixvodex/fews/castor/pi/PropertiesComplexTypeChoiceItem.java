/*
 * Holds six optional property slots, one each for the string, int, float, double, bool and
 * dateTime property types, with a getter and setter per slot. All slots start null. Each setter
 * assigns only its own field and leaves the others as they are, so any number of slots can be set
 * at the same time.
 */
package nl.ixvodex.fews.castor.pi;

import java.io.Serializable;

public class PropertiesComplexTypeChoiceItem implements Serializable
{


  private StringPropertyComplexType _string;
  private IntPropertyComplexType _int;
  private FloatPropertyComplexType _float;
  private DoublePropertyComplexType _double;
  private BoolPropertyComplexType _bool;
  private DateTimePropertyComplexType _dateTime;

  public PropertiesComplexTypeChoiceItem()
  {
    super();
  }


  public BoolPropertyComplexType getBool()
  {
    return this._bool;
  }

  public DateTimePropertyComplexType getDateTime()
  {
    return this._dateTime;
  }

  public DoublePropertyComplexType getDouble()
  {
    return this._double;
  }

  public FloatPropertyComplexType getFloat()
  {
    return this._float;
  }

  public IntPropertyComplexType getInt()
  {
    return this._int;
  }

  public StringPropertyComplexType getString()
  {
    return this._string;
  }

  public void setBool(BoolPropertyComplexType bool)
  {
    this._bool = bool;
  }

  public void setDateTime(DateTimePropertyComplexType dateTime)
  {
    this._dateTime = dateTime;
  }

  /**
   * The parameters _double, _float and _int have the same names as their fields and shadow them,
   * so the this. prefix is what makes each assignment reach the field.
   */
  public void setDouble(DoublePropertyComplexType _double)
  {
    this._double = _double;
  }

  public void setFloat(FloatPropertyComplexType _float)
  {
    this._float = _float;
  }

  public void setInt(IntPropertyComplexType _int)
  {
    this._int = _int;
  }

  public void setString(StringPropertyComplexType string)
  {
    this._string = string;
  }

}
