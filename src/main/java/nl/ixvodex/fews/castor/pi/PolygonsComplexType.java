/*
 * Holds a polygon collection document for Castor XML binding: a version, a geoDatum, an optional
 * TimeZoneChoice and an ordered list of PolygonComplexType entries. The constructor sets version
 * 1.2 and geoDatum LOCAL and creates the empty list, so every list method can assume the list
 * exists. Callers fill the object through the add and set methods and write it with marshal, or
 * build one from XML with unmarshalPolygonsComplexType. validate and isValid check it with
 * Castor's Validator. The time zone accessors read through the TimeZoneChoice and create it on
 * demand.
 */
package nl.ixvodex.fews.castor.pi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.pi.types.VersionString;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class PolygonsComplexType implements Serializable
{

  private VersionString _version = VersionString.valueOf("1.2");
  private String _geoDatum = "LOCAL";
  private TimeZoneChoice _timeZoneChoice;
  /**
   * Untyped list. Every method that adds to it takes a PolygonComplexType, which is what lets the
   * getters cast without checking.
   */
  private ArrayList _polygonList;

  public PolygonsComplexType()
  {
    super();
    // Repeats the field defaults, so a new instance reports version 1.2 and geoDatum LOCAL until a
    // setter or the unmarshaller replaces them.
    setVersion (VersionString.valueOf("1.2" ));
    setGeoDatum ( "LOCAL" );
    _polygonList = new ArrayList();
  }

  public void addPolygon(PolygonComplexType vPolygon)
  throws IndexOutOfBoundsException
  {
    _polygonList.add(vPolygon);
  }

  /**
   * ArrayList accepts indexes 0 through the current count. With two polygons, index 2 appends and
   * index 3 throws IndexOutOfBoundsException.
   */
  public void addPolygon(int index, PolygonComplexType vPolygon)
  throws IndexOutOfBoundsException
  {
    _polygonList.add(index, vPolygon);
  }

  public void clearPolygon()
  {
    _polygonList.clear();
  }

  public Enumeration enumeratePolygon()
  {
    // Wraps the list's live iterator. Adding or removing polygons while the enumeration is in use
    // makes its next step throw ConcurrentModificationException.
    return new org.exolab.castor.util.IteratorEnumeration(_polygonList.iterator());
  }

  public String getGeoDatum()
  {
    return this._geoDatum;
  }

  public PolygonComplexType getPolygon(int index)
  throws IndexOutOfBoundsException
  {
    if ((index >= 0) && (index <= _polygonList.size()))
    {
      return (PolygonComplexType) _polygonList.get(index);
    }
    else
    {
      throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Returns a fresh array, so resizing or reordering it leaves the list alone, but its elements
   * are the same objects the list holds.
   */
  public PolygonComplexType[] getPolygon()
  {
    int size = _polygonList.size();
    PolygonComplexType[] mArray = new PolygonComplexType[size];
    for (int index = 0; index < size; index++)
    {
      mArray[index] = (PolygonComplexType) _polygonList.get(index);
    }
    return mArray;
  }

  public int getPolygonCount()
  {
    return _polygonList.size();
  }

  /**
   * The timeZone element of the time zone choice; false when the document has none.
   */
  public boolean hasTimeZone()
  {
    return _timeZoneChoice != null && _timeZoneChoice.hasTimeZone();
  }

  public double getTimeZone()
  {
    // Yields 0 when no choice has been set, which looks the same as a real offset of 0, so call
    // hasTimeZone first.
    return _timeZoneChoice == null ? 0 : _timeZoneChoice.getTimeZone();
  }

  public TimeZoneChoice getTimeZoneChoice()
  {
    return this._timeZoneChoice;
  }

  public void setTimeZone(double timeZone)
  {
    // Creates the choice on first use, so setTimeZone works on a fresh instance; later calls
    // change the same choice object.
    if (_timeZoneChoice == null) _timeZoneChoice = new TimeZoneChoice();
    _timeZoneChoice.setTimeZone(timeZone);
  }
  public VersionString getVersion()
  {
    return this._version;
  }

  public boolean isValid()
  {
    try
    {
      validate();
    }
    catch (ValidationException vex)
    {
      return false;
    }
    return true;
  }

  public void marshal(java.io.Writer out)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    Marshaller.marshal(this, out);
  }

  public void marshal(org.xml.sax.ContentHandler handler)
  throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    Marshaller.marshal(this, handler);
  }

  public boolean removePolygon(PolygonComplexType vPolygon)
  {
    boolean removed = _polygonList.remove(vPolygon);
    return removed;
  }

  public void setGeoDatum(String geoDatum)
  {
    this._geoDatum = geoDatum;
  }

  public void setPolygon(int index, PolygonComplexType vPolygon)
  throws IndexOutOfBoundsException
  {
    if ((index >= 0) && (index <= _polygonList.size()))
    {
      _polygonList.set(index, vPolygon);
    }
    else
    {
      throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Replaces the whole list with the array's contents in order, null elements included. A null
   * array throws NullPointerException after the list has already been emptied.
   */
  public void setPolygon(PolygonComplexType[] vPolygonArray)
  {
    //-- copy array
    _polygonList.clear();
    for (int i = 0; i < vPolygonArray.length; i++)
    {
      _polygonList.add(vPolygonArray[i]);
    }
  }

  public void setTimeZoneChoice(TimeZoneChoice timeZoneChoice)
  {
    // Replaces the whole choice; passing null makes hasTimeZone false and getTimeZone return 0
    // again.
    this._timeZoneChoice = timeZoneChoice;
  }

  public void setVersion(VersionString version)
  {
    this._version = version;
  }

  public static PolygonsComplexType unmarshalPolygonsComplexType(java.io.Reader reader)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    return (PolygonsComplexType) Unmarshaller.unmarshal(PolygonsComplexType.class, reader);
  }

  public void validate()
  throws ValidationException
  {
    Validator validator = new Validator();
    validator.validate(this);
  }

}
