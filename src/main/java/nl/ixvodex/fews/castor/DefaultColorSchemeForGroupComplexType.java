/*
 * Links one color scheme id to an ordered list of UserGroupId values, as one element Castor can
 * write to or read from XML. The constructor creates the group list, so its add, get, set, remove,
 * clear and enumerate methods all work on one non-null list. The scheme id stays null until set.
 * Nothing here checks that the id or the groups are present; that is left to validate through
 * Castor's Validator.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.Enumeration;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Default color scheme for specified user groups
 * 
 */
public class DefaultColorSchemeForGroupComplexType implements Serializable
  {
  /**
   * Null until setColorSchemeId; held as given, with no lookup or check here.
   */
  private java.lang.String _colorSchemeId;

  /**
   * Holds only UserGroupId objects, because every adder and setter takes that type and the getters
   * cast to it; duplicates are allowed.
   */
  private java.util.ArrayList _userGroupList ;

  public DefaultColorSchemeForGroupComplexType()
    {
    _userGroupList = new java.util.ArrayList();
    }

  public void addUserGroup(final nl.ixvodex.fews.castor.UserGroupId vUserGroup)
      throws IndexOutOfBoundsException
    {
    _userGroupList.add(vUserGroup);
    }

  public void addUserGroup(final int index, final nl.ixvodex.fews.castor.UserGroupId vUserGroup)
      throws IndexOutOfBoundsException
    {
    // Inserts and shifts later groups right; positions 0 up to the current size are accepted, so
    // on [g1] index 1 appends.
    _userGroupList.add(index, vUserGroup);
    }

  public void clearUserGroup()
    {
    _userGroupList.clear();
    }

  public Enumeration enumerateUserGroup()
    {
    // Follows the live list, so changing it during enumeration makes ArrayList's iterator throw
    // ConcurrentModificationException.
    return new org.exolab.castor.util.IteratorEnumeration(_userGroupList.iterator());
    }

  public java.lang.String getColorSchemeId()
    {
    return _colorSchemeId;
    }

  public nl.ixvodex.fews.castor.UserGroupId getUserGroup(final int index)
      throws IndexOutOfBoundsException
    {
    // Negative indexes and indexes above the size throw here; any other out-of-range index throws
    // from ArrayList.get.
    if (index < 0 || index > _userGroupList.size()) throw new IndexOutOfBoundsException();
    return (nl.ixvodex.fews.castor.UserGroupId) _userGroupList.get(index);
    }

  public nl.ixvodex.fews.castor.UserGroupId[] getUserGroup()
    {
    int size = _userGroupList.size();
    // Fresh array of the current size; writing into it does not touch the list, but the
    // UserGroupId objects are shared.
    nl.ixvodex.fews.castor.UserGroupId[] mArray = new nl.ixvodex.fews.castor.UserGroupId[size];
    for (int index = 0; index < size; index++)
      mArray[index] = (nl.ixvodex.fews.castor.UserGroupId) _userGroupList.get(index);
    return mArray;
    }

  public int getUserGroupCount()
    {
    return _userGroupList.size();
    }

  public boolean isValid()
    {
    try
      {
      validate();
      }
    catch (org.exolab.castor.xml.ValidationException vex)
      {
      // Only ValidationException becomes false; other exceptions pass through.
      return false;
      }
    return true;
    }

  public void marshal(final java.io.Writer out)
      throws MarshalException, ValidationException
    {
    Marshaller.marshal(this, out);
    }

  public void marshal(final org.xml.sax.ContentHandler handler)
      throws java.io.IOException, MarshalException, ValidationException
    {
    Marshaller.marshal(this, handler);
    }

  public boolean removeUserGroup(final nl.ixvodex.fews.castor.UserGroupId vUserGroup)
    {
    // Drops the first equal group only; returns false when none matched.
    return _userGroupList.remove(vUserGroup);
    }

  public void setColorSchemeId(final java.lang.String vColorSchemeId)
    {
    _colorSchemeId = vColorSchemeId;
    }

  public void setUserGroup(final int index, final nl.ixvodex.fews.castor.UserGroupId vUserGroup)
      throws IndexOutOfBoundsException
    {
    // check bounds for index
    if (index < 0 || index > _userGroupList.size()) throw new IndexOutOfBoundsException();
    // Replaces an existing entry, keeping the size unchanged.
    _userGroupList.set(index, vUserGroup);
    }

  public void setUserGroup(final nl.ixvodex.fews.castor.UserGroupId[] vUserGroupArray)
    {
    //-- copy array
    _userGroupList.clear();
    // The list is emptied before the array is read, so a null array leaves no groups and then
    // throws NullPointerException.
    for (int i = 0; i < vUserGroupArray.length; i++)
      _userGroupList.add(vUserGroupArray[i]);
    }

  public static DefaultColorSchemeForGroupComplexType unmarshalDefaultColorSchemeForGroupComplexType(final java.io.Reader reader)
      throws MarshalException, ValidationException
    {
    // Castor creates and fills a new instance of this class from the reader.
    return (DefaultColorSchemeForGroupComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DefaultColorSchemeForGroupComplexType.class, reader);
    }

  public void validate()
      throws ValidationException
    {
    // A new Validator each call, so no state carries between checks.
    Validator validator = new Validator();
    validator.validate(this);
    }

  }
