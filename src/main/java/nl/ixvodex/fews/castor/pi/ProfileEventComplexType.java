/*
 * Represents one profile event for Castor XML binding: a Castor Date and Time plus an ordered list
 * of ProfileXdataComplexType entries. The date and time start as null and are set only through
 * their setters or by unmarshalling, while the constructor creates the empty xdata list.
 * ProfileEventComplexTypeDescriptor is built on getDate, setDate, getTime, setTime, getXdata and
 * addXdata. Its rules require both attributes and at least one xdata entry, and these are the
 * checks that validate and isValid report on.
 */
package nl.ixvodex.fews.castor.pi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.types.Date;
import org.exolab.castor.types.Time;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class ProfileEventComplexType implements Serializable
{

  /**
   * Storage for Date
   */
  private Date _date;
  /**
   * Storage for Time
   */
  private Time _time;
  private ArrayList _xdataList;

  public ProfileEventComplexType()
  {
    super();
    _xdataList = new ArrayList();
  }

  public void addXdata(ProfileXdataComplexType vXdata)
  throws IndexOutOfBoundsException
  {
    // Appends an entry; the descriptor requires at least one xdata entry for the event to
    // validate.
    _xdataList.add(vXdata);
  }

  public void addXdata(int index, ProfileXdataComplexType vXdata)
  throws IndexOutOfBoundsException
  {
    // Valid indexes run from 0 to the current count. With an empty list only 0 works, and any
    // other index throws IndexOutOfBoundsException.
    _xdataList.add(index, vXdata);
  }

  public void clearXdata()
  {
    _xdataList.clear();
  }

  public Enumeration enumerateXdata()
  {
    // Backed by the live list, so structural changes during enumeration make the next step fail
    // with ConcurrentModificationException.
    return new org.exolab.castor.util.IteratorEnumeration(_xdataList.iterator());
  }

  public Date getDate()
  {
    // Null until set. Validation fails while date or time is null, because the descriptor marks
    // both attributes as required.
    return this._date;
  }

  public Time getTime()
  {
    return this._time;
  }

  public ProfileXdataComplexType getXdata(int index)
  throws IndexOutOfBoundsException
  {
    if ((index >= 0) && (index <= _xdataList.size()))
    {
      return (ProfileXdataComplexType) _xdataList.get(index);
    }
    else
    {
      throw new IndexOutOfBoundsException();
    }
  }

  public ProfileXdataComplexType[] getXdata()
  {
    int size = _xdataList.size();
    // New array of the current size. The entries themselves are shared with the list, not copied.
    ProfileXdataComplexType[] mArray = new ProfileXdataComplexType[size];
    for (int index = 0; index < size; index++)
    {
      mArray[index] = (ProfileXdataComplexType) _xdataList.get(index);
    }
    return mArray;
  }

  public int getXdataCount()
  {
    return _xdataList.size();
  }

  public boolean isValid()
  {
    try
    {
      validate();
    }
    catch (ValidationException vex)
    {
      // Only a ValidationException is turned into false; other runtime failures from the validator
      // propagate.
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

  public boolean removeXdata(ProfileXdataComplexType vXdata)
  {
    // Uses equals to find the first matching entry and returns false when none is present.
    boolean removed = _xdataList.remove(vXdata);
    return removed;
  }

  /**
   * Sets the value of field 'date'.
   * 
   * @param date the value of field 'date'.
   */
  public void setDate(Date date)
  {
    this._date = date;
  }

  /**
   * Sets the value of field 'time'.
   * 
   * @param time the value of field 'time'.
   */
  public void setTime(Time time)
  {
    this._time = time;
  }

  public void setXdata(int index, ProfileXdataComplexType vXdata)
  throws IndexOutOfBoundsException
  {
    if ((index >= 0) && (index <= _xdataList.size()))
    {
      _xdataList.set(index, vXdata);
    }
    else
    {
      throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Clears and then copies in order. An empty array leaves no entries, which then fails validation
   * because xdata needs at least one occurrence.
   */
  public void setXdata(ProfileXdataComplexType[] vXdataArray)
  {
    //-- copy array
    _xdataList.clear();
    for (int i = 0; i < vXdataArray.length; i++)
    {
      _xdataList.add(vXdataArray[i]);
    }
  }

  public static ProfileEventComplexType unmarshalProfileEventComplexType(java.io.Reader reader)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    return (ProfileEventComplexType) Unmarshaller.unmarshal(ProfileEventComplexType.class, reader);
  }

  public void validate()
  throws ValidationException
  {
    Validator validator = new Validator();
    validator.validate(this);
  }

}
