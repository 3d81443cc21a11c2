/*
 * Wraps one ordered list of CustomColorKeyComplexType entries as an element that Castor can
 * marshal to and unmarshal from XML. There is no other field, so the list is the whole state. The
 * constructor creates it, and each add, get, set, remove, clear and enumerate method works on it
 * in place. validate and isValid check the object through Castor's Validator.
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
 * Default custom color configuration
 * 
 */
public class DefaultCustomColorKeysComplexType implements Serializable
  {
  /**
   * Holds only CustomColorKeyComplexType objects, since the adders and setters take that type and
   * the getters cast to it; insertion order is kept and duplicates are allowed.
   */
  private java.util.ArrayList _customColorKeyList ;

  public DefaultCustomColorKeysComplexType()
    {
    // Creating the list here keeps it non-null for every other method, including on an object
    // Castor fills later.
    _customColorKeyList = new java.util.ArrayList();
    }

  public void addCustomColorKey(final nl.ixvodex.fews.castor.CustomColorKeyComplexType vCustomColorKey)
      throws IndexOutOfBoundsException
    {
    _customColorKeyList.add(vCustomColorKey);
    }

  public void addCustomColorKey(final int index, final nl.ixvodex.fews.castor.CustomColorKeyComplexType vCustomColorKey)
      throws IndexOutOfBoundsException
    {
    // Inserts and shifts later keys right; positions 0 up to the size are accepted, so on [k1, k2]
    // index 2 appends.
    _customColorKeyList.add(index, vCustomColorKey);
    }

  public void clearCustomColorKey()
    {
    _customColorKeyList.clear();
    }

  public Enumeration enumerateCustomColorKey()
    {
    // Follows the live list, so changing it during enumeration makes ArrayList's iterator throw
    // ConcurrentModificationException.
    return new org.exolab.castor.util.IteratorEnumeration(_customColorKeyList.iterator());
    }

  public nl.ixvodex.fews.castor.CustomColorKeyComplexType getCustomColorKey(final int index)
      throws IndexOutOfBoundsException
    {
    // Negative indexes and indexes above the size throw here; any other out-of-range index throws
    // from ArrayList.get.
    if (index < 0 || index > _customColorKeyList.size()) throw new IndexOutOfBoundsException();
    return (nl.ixvodex.fews.castor.CustomColorKeyComplexType) _customColorKeyList.get(index);
    }

  public nl.ixvodex.fews.castor.CustomColorKeyComplexType[] getCustomColorKey()
    {
    int size = _customColorKeyList.size();
    // A fresh array of the current size; overwriting its slots leaves the list unchanged, though
    // the key objects are shared.
    nl.ixvodex.fews.castor.CustomColorKeyComplexType[] mArray = new nl.ixvodex.fews.castor.CustomColorKeyComplexType[size];
    for (int index = 0; index < size; index++)
      mArray[index] = (nl.ixvodex.fews.castor.CustomColorKeyComplexType) _customColorKeyList.get(index);
    return mArray;
    }

  public int getCustomColorKeyCount()
    {
    return _customColorKeyList.size();
    }

  public boolean isValid()
    {
    try
      {
      validate();
      }
    catch (org.exolab.castor.xml.ValidationException vex)
      {
      // Only ValidationException turns into false; anything else propagates.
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

  public boolean removeCustomColorKey(final nl.ixvodex.fews.castor.CustomColorKeyComplexType vCustomColorKey)
    {
    // Removes the first equal key only, returning false when none matches.
    return _customColorKeyList.remove(vCustomColorKey);
    }

  public void setCustomColorKey(final int index, final nl.ixvodex.fews.castor.CustomColorKeyComplexType vCustomColorKey)
      throws IndexOutOfBoundsException
    {
    // check bounds for index
    if (index < 0 || index > _customColorKeyList.size()) throw new IndexOutOfBoundsException();
    // Replaces an existing key without changing the size.
    _customColorKeyList.set(index, vCustomColorKey);
    }

  public void setCustomColorKey(final nl.ixvodex.fews.castor.CustomColorKeyComplexType[] vCustomColorKeyArray)
    {
    //-- copy array
    _customColorKeyList.clear();
    // The list is already cleared when the array is read, so a null array empties it and then
    // throws NullPointerException.
    for (int i = 0; i < vCustomColorKeyArray.length; i++)
      _customColorKeyList.add(vCustomColorKeyArray[i]);
    }

  public static DefaultCustomColorKeysComplexType unmarshalDefaultCustomColorKeysComplexType(final java.io.Reader reader)
      throws MarshalException, ValidationException
    {
    // Reads the reader's XML into a new instance of this class.
    return (DefaultCustomColorKeysComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DefaultCustomColorKeysComplexType.class, reader);
    }

  public void validate()
      throws ValidationException
    {
    // A new Validator per call, so no state carries over between checks.
    Validator validator = new Validator();
    validator.validate(this);
    }

  }
