/*
 * Holds an ordered list of display group id strings as a Castor-bound XML object, with add,
 * insert, get, set, remove, clear and enumerate operations on that one list.
 * AllowedDisplayGroupIdsComplexTypeDescriptor marshals the list through the array getter. It
 * unmarshals each displayGroupId element by calling the single-string adder, and it requires at
 * least one id of 1 to 64 characters. validate and isValid check that rule; the add and set
 * methods do not. Between edits the list may be empty or hold strings of any length.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Contains one or more DisplayGroupId elements.
 */
@SuppressWarnings("unused")
public class AllowedDisplayGroupIdsComplexType implements Serializable
{


  // --------------------------/
  // - Class/Member Variables -/
  // --------------------------/

  private ArrayList _displayGroupIdList = new ArrayList();

  // -----------/
  // - Methods -/
  // -----------/

  public void addDisplayGroupId(final String vDisplayGroupId) throws IndexOutOfBoundsException
  {
    // Appends without checking length. An empty string or a 65-character id is accepted here and
    // only rejected when validate runs the descriptor's StringValidator.
    _displayGroupIdList.add(vDisplayGroupId);
  }

  public void addDisplayGroupId(final int index,final String vDisplayGroupId) throws IndexOutOfBoundsException
  {
    // ArrayList accepts 0 through size. With three ids, index 3 appends and index 4 throws
    // IndexOutOfBoundsException.
    _displayGroupIdList.add(index, vDisplayGroupId);
  }

  public void clearDisplayGroupId()
  {
    _displayGroupIdList.clear();
  }

  public Enumeration enumerateDisplayGroupId()
  {
    // Reads the live list through its iterator. Changing the list while enumerating makes that
    // iterator throw ConcurrentModificationException.
    return new IteratorEnumeration(_displayGroupIdList.iterator());
  }

  public String getDisplayGroupId(final int index) throws IndexOutOfBoundsException
  {
    // check bounds for index
    if (index < 0 || index > _displayGroupIdList.size())
    {
      throw new IndexOutOfBoundsException();
    }

    return (String) _displayGroupIdList.get(index);
  }

  public String[] getDisplayGroupId()
  {
    // Returns a new String[] copy, zero-length for an empty list. The descriptor's handler reads
    // through this method when writing displayGroupId elements.
    final int size = _displayGroupIdList.size();
    final String[] mArray = new String[size];

    for (int index = 0; index < size; index++)
    {
      mArray[index] = (String) _displayGroupIdList.get(index);
    }

    return mArray;
  }

  public int getDisplayGroupIdCount()
  {
    return _displayGroupIdList.size();
  }

  public boolean isValid()
  {
    // A fresh object has no ids, which breaks minOccurs 1, so it reports false until an id is
    // added.
    try
    {
      validate();
    }
    catch (final ValidationException vex)
    {
      return false;
    }
    return true;
  }

  public void marshal(final Writer out) throws MarshalException, ValidationException
  {
    Marshaller.marshal(this, out);
  }

  public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException
  {
    Marshaller.marshal(this, handler);
  }

  public boolean removeDisplayGroupId(final String vDisplayGroupId)
  {
    // Removes the first equal string only and returns false if none matches.
    return _displayGroupIdList.remove(vDisplayGroupId);
  }

  public void setDisplayGroupId(final int index,final String vDisplayGroupId) throws IndexOutOfBoundsException
  {
    // check bounds for index
    if (index < 0 || index > _displayGroupIdList.size())
    {
      throw new IndexOutOfBoundsException();
    }
    _displayGroupIdList.set(index, vDisplayGroupId);
  }

  public void setDisplayGroupId(final String[] vDisplayGroupIdArray)
  {
    // -- copy array
    _displayGroupIdList.clear();

    // The list was already cleared, so a null array throws NullPointerException here and leaves
    // the list empty.
    for (int i = 0; i < vDisplayGroupIdArray.length; i++)
    {
      _displayGroupIdList.add(vDisplayGroupIdArray[i]);
    }
  }

  public static AllowedDisplayGroupIdsComplexType unmarshalAllowedDisplayGroupIdsComplexType(final Reader reader) throws MarshalException, ValidationException
  {
    // Each displayGroupId element's text is handed to addDisplayGroupId as a whole String, in
    // document order.
    return (AllowedDisplayGroupIdsComplexType) Unmarshaller.unmarshal(AllowedDisplayGroupIdsComplexType.class, reader);
  }

  public void validate() throws ValidationException
  {
    // Applies the descriptor's minOccurs 1 and 1-to-64 length rules. For example, {"A"} passes,
    // while {} and {""} both fail.
    final Validator validator = new Validator();
    validator.validate(this);
  }

}
