/*
 * Holds a single default color scheme id next to an ordered list of
 * DefaultColorSchemeForGroupComplexType entries, each of which pairs a scheme id with user groups.
 * Castor marshals the whole set to and from XML, and validate or isValid check it through Castor's
 * Validator. The constructor creates the entry list, and every list method changes that list in
 * place, so it is never null. The plain id stays null until set. This class performs no lookup
 * between the id and the per-group entries; it only stores them.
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
 * Default color schemes
 * 
 */
public class DefaultColorSchemesComplexType implements Serializable
  {
  /**
   * Null until setDefaultColorSchemeId; stored as given and not compared with the ids inside the
   * per-group entries.
   */
  private java.lang.String _defaultColorSchemeId;

  /**
   * Per-group entries in insertion order; nothing here stops two entries from naming the same
   * group or scheme.
   */
  private java.util.ArrayList _defaultColorSchemeForGroupList ;

  public DefaultColorSchemesComplexType()
    {
    // Created here so the list methods never see null, even on an object that Castor fills later.
    _defaultColorSchemeForGroupList = new java.util.ArrayList();
    }

  public void addDefaultColorSchemeForGroup(final nl.ixvodex.fews.castor.DefaultColorSchemeForGroupComplexType vDefaultColorSchemeForGroup)
      throws IndexOutOfBoundsException
    {
    _defaultColorSchemeForGroupList.add(vDefaultColorSchemeForGroup);
    }

  public void addDefaultColorSchemeForGroup(final int index, final nl.ixvodex.fews.castor.DefaultColorSchemeForGroupComplexType vDefaultColorSchemeForGroup)
      throws IndexOutOfBoundsException
    {
    // Inserts and shifts later entries one place right; on [e1, e2], index 0 with e gives [e, e1,
    // e2].
    _defaultColorSchemeForGroupList.add(index, vDefaultColorSchemeForGroup);
    }

  public void clearDefaultColorSchemeForGroup()
    {
    _defaultColorSchemeForGroupList.clear();
    }

  public Enumeration enumerateDefaultColorSchemeForGroup()
    {
    // Wraps the live iterator, so the list must not change while the enumeration is in use or
    // ArrayList's iterator throws ConcurrentModificationException.
    return new org.exolab.castor.util.IteratorEnumeration(_defaultColorSchemeForGroupList.iterator());
    }

  public nl.ixvodex.fews.castor.DefaultColorSchemeForGroupComplexType getDefaultColorSchemeForGroup(final int index)
      throws IndexOutOfBoundsException
    {
    // Negative indexes and indexes above the size throw here; any other out-of-range index throws
    // from ArrayList.get.
    if (index < 0 || index > _defaultColorSchemeForGroupList.size()) throw new IndexOutOfBoundsException();
    return (nl.ixvodex.fews.castor.DefaultColorSchemeForGroupComplexType) _defaultColorSchemeForGroupList.get(index);
    }

  public nl.ixvodex.fews.castor.DefaultColorSchemeForGroupComplexType[] getDefaultColorSchemeForGroup()
    {
    int size = _defaultColorSchemeForGroupList.size();
    // The array is new but its entries are the same objects, so editing an entry's groups through
    // the array changes this object too.
    nl.ixvodex.fews.castor.DefaultColorSchemeForGroupComplexType[] mArray = new nl.ixvodex.fews.castor.DefaultColorSchemeForGroupComplexType[size];
    for (int index = 0; index < size; index++)
      mArray[index] = (nl.ixvodex.fews.castor.DefaultColorSchemeForGroupComplexType) _defaultColorSchemeForGroupList.get(index);
    return mArray;
    }

  public int getDefaultColorSchemeForGroupCount()
    {
    return _defaultColorSchemeForGroupList.size();
    }

  public java.lang.String getDefaultColorSchemeId()
    {
    return _defaultColorSchemeId;
    }

  public boolean isValid()
    {
    try
      {
      validate();
      }
    catch (org.exolab.castor.xml.ValidationException vex)
      {
      // Maps only ValidationException to false; any other exception from validate reaches the
      // caller.
      return false;
      }
    return true;
    }

  public void marshal(final java.io.Writer out)
      throws MarshalException, ValidationException
    {
    // Castor's static marshal writes this object and its nested entries as XML to the writer.
    Marshaller.marshal(this, out);
    }

  public void marshal(final org.xml.sax.ContentHandler handler)
      throws java.io.IOException, MarshalException, ValidationException
    {
    // Same output as the Writer form, delivered as SAX events to the handler.
    Marshaller.marshal(this, handler);
    }

  public boolean removeDefaultColorSchemeForGroup(final nl.ixvodex.fews.castor.DefaultColorSchemeForGroupComplexType vDefaultColorSchemeForGroup)
    {
    // Removes the first equal entry only and reports whether one matched.
    return _defaultColorSchemeForGroupList.remove(vDefaultColorSchemeForGroup);
    }

  public void setDefaultColorSchemeForGroup(final int index, final nl.ixvodex.fews.castor.DefaultColorSchemeForGroupComplexType vDefaultColorSchemeForGroup)
      throws IndexOutOfBoundsException
    {
    // check bounds for index
    if (index < 0 || index > _defaultColorSchemeForGroupList.size()) throw new IndexOutOfBoundsException();
    // Replaces the entry at an existing position, leaving the size unchanged.
    _defaultColorSchemeForGroupList.set(index, vDefaultColorSchemeForGroup);
    }

  public void setDefaultColorSchemeForGroup(final nl.ixvodex.fews.castor.DefaultColorSchemeForGroupComplexType[] vDefaultColorSchemeForGroupArray)
    {
    //-- copy array
    _defaultColorSchemeForGroupList.clear();
    // The list is cleared before the array is read, so a null array leaves it empty and then
    // throws NullPointerException; otherwise it ends up equal to the array.
    for (int i = 0; i < vDefaultColorSchemeForGroupArray.length; i++)
      _defaultColorSchemeForGroupList.add(vDefaultColorSchemeForGroupArray[i]);
    }

  public void setDefaultColorSchemeId(final java.lang.String vDefaultColorSchemeId)
    {
    _defaultColorSchemeId = vDefaultColorSchemeId;
    }

  public static DefaultColorSchemesComplexType unmarshalDefaultColorSchemesComplexType(final java.io.Reader reader)
      throws MarshalException, ValidationException
    {
    // Castor builds a new instance of this class from the reader's XML.
    return (DefaultColorSchemesComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DefaultColorSchemesComplexType.class, reader);
    }

  public void validate()
      throws ValidationException
    {
    // A new Validator is made on each call; problems are reported as ValidationException.
    Validator validator = new Validator();
    validator.validate(this);
    }

  }
