package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * Castor data object for a switch option modifier. It holds one or more choice entries in document
 * order, plus a start time and an optional effective-date flag element. Base-type fields live in
 * TimeSeriesModifierBaseComplexType.
 */
public class SwitchOptionModifierComplexType extends TimeSeriesModifierBaseComplexType implements Serializable
{

  /**
   * This list is never null: the constructor creates it and the other methods only clear it or
   * change its contents. It may hold duplicates and null entries.
   */
  private java.util.ArrayList _switchOptionModifierComplexTypeChoiceList;

  private nl.ixvodex.fews.castor.types.DefaultStartTimeEnumStringType _startTime;

  private EmptyElement _effectiveDate;

  public SwitchOptionModifierComplexType()
  {
    super();
    this._switchOptionModifierComplexTypeChoiceList = new java.util.ArrayList();
  }

  public void addSwitchOptionModifierComplexTypeChoice(SwitchOptionModifierComplexTypeChoice vSwitchOptionModifierComplexTypeChoice)
          throws IndexOutOfBoundsException
  {
    this._switchOptionModifierComplexTypeChoiceList.add(vSwitchOptionModifierComplexTypeChoice);
  }

  /**
   * ArrayList.add throws IndexOutOfBoundsException when index is below 0 or above the current
   * size. Inserting at size appends.
   */
  public void addSwitchOptionModifierComplexTypeChoice(int index, SwitchOptionModifierComplexTypeChoice vSwitchOptionModifierComplexTypeChoice)
          throws IndexOutOfBoundsException
  {
    this._switchOptionModifierComplexTypeChoiceList.add(index, vSwitchOptionModifierComplexTypeChoice);
  }

  public void clearSwitchOptionModifierComplexTypeChoice()
  {
    this._switchOptionModifierComplexTypeChoiceList.clear();
  }

  public java.util.Enumeration enumerateSwitchOptionModifierComplexTypeChoice()
  {
    // The enumeration wraps a live ArrayList iterator. Adding or removing entries while it is in
    // use makes the next read throw ConcurrentModificationException.
    return new org.exolab.castor.util.IteratorEnumeration(this._switchOptionModifierComplexTypeChoiceList.iterator());
  }

  /**
   * Returns the value of field 'effectiveDate'.
   */
  public EmptyElement getEffectiveDate()
  {
    return this._effectiveDate;
  }

  /**
   * Returns the value of field 'startTime'.
   */
  public nl.ixvodex.fews.castor.types.DefaultStartTimeEnumStringType getStartTime()
  {
    return this._startTime;
  }

  public SwitchOptionModifierComplexTypeChoice getSwitchOptionModifierComplexTypeChoice(int index)
          throws IndexOutOfBoundsException
  {
    //-- check bounds for index
    if ((index < 0) || (index > this._switchOptionModifierComplexTypeChoiceList.size()))
    {
      throw new IndexOutOfBoundsException();
    }

    return (SwitchOptionModifierComplexTypeChoice)_switchOptionModifierComplexTypeChoiceList.get(index);
  }

  /**
   * Returns a new array on each call, so resizing it leaves the list unchanged. The elements
   * themselves are shared, not copied.
   */
  public SwitchOptionModifierComplexTypeChoice[] getSwitchOptionModifierComplexTypeChoice()
  {
    int size = this._switchOptionModifierComplexTypeChoiceList.size();
    SwitchOptionModifierComplexTypeChoice[] mArray = new SwitchOptionModifierComplexTypeChoice[size];
    for (int index = 0; index < size; index++)
    {
      mArray[index] = (SwitchOptionModifierComplexTypeChoice)this._switchOptionModifierComplexTypeChoiceList.get(index);
    }
    return mArray;
  }

  public int getSwitchOptionModifierComplexTypeChoiceCount()
  {
    return this._switchOptionModifierComplexTypeChoiceList.size();
  }

  /**
   * Method isValid
   *
   *
   *
   * @return true if this object is valid according to the schema
   */
  @Override
  public boolean isValid()
  {
    // Only ValidationException is turned into false. Any other runtime failure from the validator
    // still propagates.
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
  @Override
  public void marshal(java.io.Writer out)
          throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    // Castor validates during marshalling, so an empty choice list or a missing startTime fails
    // here rather than producing XML.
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
  @Override
  public void marshal(org.xml.sax.ContentHandler handler)
          throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    org.exolab.castor.xml.Marshaller.marshal(this, handler);
  }

  /**
   * ArrayList.remove matches by equals and removes only the first match. It returns false when
   * nothing matched.
   */
  public boolean removeSwitchOptionModifierComplexTypeChoice(SwitchOptionModifierComplexTypeChoice vSwitchOptionModifierComplexTypeChoice)
  {
    boolean removed = _switchOptionModifierComplexTypeChoiceList.remove(vSwitchOptionModifierComplexTypeChoice);
    return removed;
  }

  /**
   * Sets the value of field 'effectiveDate'.
   *
   * @param effectiveDate the value of field 'effectiveDate'.
   */
  public void setEffectiveDate(EmptyElement effectiveDate)
  {
    this._effectiveDate = effectiveDate;
  }

  /**
   * Sets the value of field 'startTime'.
   *
   * @param startTime the value of field 'startTime'.
   */
  public void setStartTime(nl.ixvodex.fews.castor.types.DefaultStartTimeEnumStringType startTime)
  {
    this._startTime = startTime;
  }

  public void setSwitchOptionModifierComplexTypeChoice(int index, SwitchOptionModifierComplexTypeChoice vSwitchOptionModifierComplexTypeChoice)
          throws IndexOutOfBoundsException
  {
    //-- check bounds for index
    if ((index < 0) || (index > this._switchOptionModifierComplexTypeChoiceList.size()))
    {
      throw new IndexOutOfBoundsException();
    }
    this._switchOptionModifierComplexTypeChoiceList.set(index, vSwitchOptionModifierComplexTypeChoice);
  }

  /**
   * Replaces the whole list in array order. A null array throws NullPointerException after the
   * list has already been cleared, so the old entries are lost.
   */
  public void setSwitchOptionModifierComplexTypeChoice(SwitchOptionModifierComplexTypeChoice[] switchOptionModifierComplexTypeChoiceArray)
  {
    //-- copy array
    _switchOptionModifierComplexTypeChoiceList.clear();

    for (int i = 0; i < switchOptionModifierComplexTypeChoiceArray.length; i++)
    {
      this._switchOptionModifierComplexTypeChoiceList.add(switchOptionModifierComplexTypeChoiceArray[i]);
    }
  }

  /**
   * Method unmarshalSwitchOptionModifierComplexType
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
  public static nl.ixvodex.fews.castor.SwitchOptionModifierComplexType unmarshalSwitchOptionModifierComplexType(java.io.Reader reader)
          throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    // Reads a complete SwitchOptionModifierComplexType element from the reader. It relies on
    // SwitchOptionModifierComplexTypeDescriptor to map the child elements.
    return (nl.ixvodex.fews.castor.SwitchOptionModifierComplexType)org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SwitchOptionModifierComplexType.class, reader);
  }

  /**
   * 
   * @throws org.exolab.castor.xml.ValidationException if this object is an
   * invalid instance according to the schema
   */
  @Override
  public void validate()
          throws org.exolab.castor.xml.ValidationException
  {
    org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    // Checks the descriptor rules: at least one choice entry and exactly one startTime.
    validator.validate(this);
  }

}
