/*
 * Models one profile for Castor XML binding: a location id and parameter id, an optional time
 * step, start, end and forecast dates, an optional comment and an ordered list of
 * ProfileEventComplexType events. Apart from the event list, which the constructor creates empty,
 * every field starts as null and is set only through its setter or by the unmarshaller. Events are
 * appended, inserted, replaced or removed through the list methods and read back by index, as an
 * array copy or as an enumeration. The whole object is written with marshal, read with
 * unmarshalProfileComplexType and checked with validate or isValid.
 */
package nl.ixvodex.fews.castor.pi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class ProfileComplexType implements Serializable
{

  private String _locationId;
  private String _parameterId;
  private TimeStepComplexType _timeStep;
  private DateTimeComplexType _startDate;
  private DateTimeComplexType _endDate;
  private DateTimeComplexType _forecastDate;
  /**
   * Untyped list of events. All insertion paths take a ProfileEventComplexType, which the casts in
   * getEvent rely on.
   */
  private ArrayList _eventList;
  /**
   * An optional comment for the profile
   */
  private String _comment;

  public ProfileComplexType()
  {
    super();
    // Only the event list is created here, so code reading the dates, time step or ids must allow
    // for null until they are set.
    _eventList = new ArrayList();
  }

  public void addEvent(ProfileEventComplexType vEvent)
  throws IndexOutOfBoundsException
  {
    // Appends at the end, so events keep the order in which they were added; duplicates and null
    // are accepted as they are.
    _eventList.add(vEvent);
  }

  public void addEvent(int index, ProfileEventComplexType vEvent)
  throws IndexOutOfBoundsException
  {
    // Shifts the event at index and every later one place to the right. With three events, index 0
    // makes the new event first and index 4 throws IndexOutOfBoundsException.
    _eventList.add(index, vEvent);
  }

  public void clearEvent()
  {
    _eventList.clear();
  }

  public Enumeration enumerateEvent()
  {
    return new org.exolab.castor.util.IteratorEnumeration(_eventList.iterator());
  }

  /**
   * @return An optional comment for the profile
   */
  public String getComment()
  {
    return this._comment;
  }

  public DateTimeComplexType getEndDate()
  {
    return this._endDate;
  }

  public ProfileEventComplexType getEvent(int index)
  throws IndexOutOfBoundsException
  {
    if ((index >= 0) && (index <= _eventList.size()))
    {
      return (ProfileEventComplexType) _eventList.get(index);
    }
    else
    {
      throw new IndexOutOfBoundsException();
    }
  }

  public ProfileEventComplexType[] getEvent()
  {
    int size = _eventList.size();
    // Sized from the count read just before, so the loop copies exactly the current events into
    // the new array.
    ProfileEventComplexType[] mArray = new ProfileEventComplexType[size];
    for (int index = 0; index < size; index++)
    {
      mArray[index] = (ProfileEventComplexType) _eventList.get(index);
    }
    return mArray;
  }

  public int getEventCount()
  {
    return _eventList.size();
  }

  public DateTimeComplexType getForecastDate()
  {
    return this._forecastDate;
  }

  public String getLocationId()
  {
    return this._locationId;
  }

  public String getParameterId()
  {
    return this._parameterId;
  }

  public DateTimeComplexType getStartDate()
  {
    return this._startDate;
  }

  public TimeStepComplexType getTimeStep()
  {
    return this._timeStep;
  }

  public boolean isValid()
  {
    try
    {
      // Runs the same checks as validate but reports a failure as false instead of throwing.
      // Exceptions other than ValidationException still escape.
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
    // Castor's static Marshaller writes this object as XML to the writer. MarshalException and
    // ValidationException reach the caller unchanged.
    Marshaller.marshal(this, out);
  }

  public void marshal(org.xml.sax.ContentHandler handler)
  throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    // Feeds the same XML as SAX events to the given handler rather than as text to a writer.
    Marshaller.marshal(this, handler);
  }

  public boolean removeEvent(ProfileEventComplexType vEvent)
  {
    // ArrayList removes only the first event equal to the argument by equals, and returns false
    // when none matches.
    boolean removed = _eventList.remove(vEvent);
    return removed;
  }

  /**
   * @param comment An optional comment for the profile
   */
  public void setComment(String comment)
  {
    this._comment = comment;
  }

  public void setEndDate(DateTimeComplexType endDate)
  {
    this._endDate = endDate;
  }

  public void setEvent(int index, ProfileEventComplexType vEvent)
  throws IndexOutOfBoundsException
  {
    if ((index >= 0) && (index <= _eventList.size()))
    {
      // set overwrites an existing slot and never grows the list.
      _eventList.set(index, vEvent);
    }
    else
    {
      throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Drops all current events before copying the array in order. The list keeps its own references,
   * so later changes to the array do not affect it; a null array leaves the list empty and then
   * throws NullPointerException.
   */
  public void setEvent(ProfileEventComplexType[] vEventArray)
  {
    //-- copy array
    _eventList.clear();
    for (int i = 0; i < vEventArray.length; i++)
    {
      _eventList.add(vEventArray[i]);
    }
  }

  /**
   * @param forecastDate A forecast date can be set when a profiles contains a
   *     forecast
   */
  public void setForecastDate(DateTimeComplexType forecastDate)
  {
    this._forecastDate = forecastDate;
  }

  /**
   * @param locationId Location to which the profile event pertains
   */
  public void setLocationId(String locationId)
  {
    this._locationId = locationId;
  }

  /**
   * @param parameterId Parameter to which the profile pertains
   */
  public void setParameterId(String parameterId)
  {
    this._parameterId = parameterId;
  }

  public void setStartDate(DateTimeComplexType startDate)
  {
    this._startDate = startDate;
  }

  /**
   * @param timeStep Optional time step of the profile
   */
  public void setTimeStep(TimeStepComplexType timeStep)
  {
    this._timeStep = timeStep;
  }

  public static ProfileComplexType unmarshalProfileComplexType(java.io.Reader reader)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    // Returns a new instance built from the reader's XML; the cast holds because this class is the
    // one handed to Castor.
    return (ProfileComplexType) Unmarshaller.unmarshal(ProfileComplexType.class, reader);
  }

  public void validate()
  throws ValidationException
  {
    Validator validator = new Validator();
    // A new Validator is made per call, so no validation state carries over between calls.
    validator.validate(this);
  }

}
