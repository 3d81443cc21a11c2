/*
 * Root of a profiles document for Castor XML binding, holding a version, a geoDatum, an optional
 * TimeZoneChoice and an ordered list of ProfileComplexType entries. New instances start with
 * version 1.2, geoDatum LOCAL, an empty list and no time zone choice. The list methods add,
 * insert, replace, remove and read profiles. The time zone methods delegate to the choice and
 * create it when a time zone is set. marshal writes the tree as XML, unmarshalProfilesComplexType
 * builds one from a reader, and validate or isValid check it with Castor's Validator.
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

public class ProfilesComplexType implements Serializable
{

  private VersionString _version = VersionString.valueOf("1.2");
  private String _geoDatum = "LOCAL";
  private TimeZoneChoice _timeZoneChoice;
  private ArrayList _profileList;

  public ProfilesComplexType()
  {
    super();
    setVersion (VersionString.valueOf("1.2" ));
    setGeoDatum ( "LOCAL" );
    _profileList = new ArrayList();
  }

  public void addProfile(ProfileComplexType vProfile)
  throws IndexOutOfBoundsException
  {
    // Appends without checking for duplicates or null, preserving insertion order.
    _profileList.add(vProfile);
  }

  public void addProfile(int index, ProfileComplexType vProfile)
  throws IndexOutOfBoundsException
  {
    _profileList.add(index, vProfile);
  }

  public void clearProfile()
  {
    _profileList.clear();
  }

  public Enumeration enumerateProfile()
  {
    // Backed by the live list. The enumeration fails fast if profiles are added or removed while
    // it is being iterated.
    return new org.exolab.castor.util.IteratorEnumeration(_profileList.iterator());
  }

  public String getGeoDatum()
  {
    return this._geoDatum;
  }

  public ProfileComplexType getProfile(int index)
  throws IndexOutOfBoundsException
  {
    if ((index >= 0) && (index <= _profileList.size()))
    {
      return (ProfileComplexType) _profileList.get(index);
    }
    else
    {
      throw new IndexOutOfBoundsException();
    }
  }

  public ProfileComplexType[] getProfile()
  {
    int size = _profileList.size();
    // Copies into a new array of the current size; the array can be changed freely, but the
    // profiles in it are the same objects the list holds.
    ProfileComplexType[] mArray = new ProfileComplexType[size];
    for (int index = 0; index < size; index++)
    {
      mArray[index] = (ProfileComplexType) _profileList.get(index);
    }
    return mArray;
  }

  public int getProfileCount()
  {
    return _profileList.size();
  }

  public TimeZoneChoice getTimeZoneChoice()
  {
    return this._timeZoneChoice;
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
    // With no choice set this returns 0, the same as an explicit offset of zero; hasTimeZone tells
    // the two apart.
    return _timeZoneChoice == null ? 0 : _timeZoneChoice.getTimeZone();
  }
  public VersionString getVersion()
  {
    return this._version;
  }

  public boolean isValid()
  {
    try
    {
      // Turns a failed validation into false. A caller that needs the reason should call validate
      // and catch ValidationException instead.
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
    // Writes this object as XML to the writer through Castor's static Marshaller; its exceptions
    // reach the caller unchanged.
    Marshaller.marshal(this, out);
  }

  public void marshal(org.xml.sax.ContentHandler handler)
  throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    Marshaller.marshal(this, handler);
  }

  public boolean removeProfile(ProfileComplexType vProfile)
  {
    // Removes only the first profile equal to the argument by equals; the result is false when the
    // list held no such profile.
    boolean removed = _profileList.remove(vProfile);
    return removed;
  }

  public void setGeoDatum(String geoDatum)
  {
    this._geoDatum = geoDatum;
  }

  public void setProfile(int index, ProfileComplexType vProfile)
  throws IndexOutOfBoundsException
  {
    if ((index >= 0) && (index <= _profileList.size()))
    {
      _profileList.set(index, vProfile);
    }
    else
    {
      throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Copies element by element into the existing list rather than keeping the array, so passing
   * back the copy from getProfile() is fine. A null array leaves the list empty and throws
   * NullPointerException.
   */
  public void setProfile(ProfileComplexType[] vProfileArray)
  {
    //-- copy array
    _profileList.clear();
    for (int i = 0; i < vProfileArray.length; i++)
    {
      _profileList.add(vProfileArray[i]);
    }
  }

  public void setTimeZoneChoice(TimeZoneChoice timeZoneChoice)
  {
    // Replaces the whole choice. Null makes hasTimeZone false and getTimeZone return 0.
    this._timeZoneChoice = timeZoneChoice;
  }

  public void setTimeZone(double timeZone)
  {
    // Creates a TimeZoneChoice only when none exists. For example, setTimeZone(1.0) on a fresh
    // instance builds the choice, and hasTimeZone and getTimeZone then delegate to it.
    if (_timeZoneChoice == null) _timeZoneChoice = new TimeZoneChoice();
    _timeZoneChoice.setTimeZone(timeZone);
  }

  public void setVersion(VersionString version)
  {
    this._version = version;
  }

  public static ProfilesComplexType unmarshalProfilesComplexType(java.io.Reader reader)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    // Returns a new instance read from the reader; the cast matches the class passed to the
    // Unmarshaller.
    return (ProfilesComplexType) Unmarshaller.unmarshal(ProfilesComplexType.class, reader);
  }

  public void validate()
  throws ValidationException
  {
    Validator validator = new Validator();
    validator.validate(this);
  }

}
