/*
 * Holds an ordered list of grid plot group id strings as a Castor-bound XML object, with add,
 * insert, get, set, remove, clear and enumerate operations on that list. The matching descriptor
 * writes the list through the array getter. It reads each gridPlotGroupId element back through the
 * single-string adder, and it demands at least one id of 1 to 64 characters. Only validate and
 * isValid enforce that demand. The add and set methods accept empty lists and strings of any
 * length.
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
 * Contains one or more GridPlotGroupId elements.
 */
@SuppressWarnings("unused")
public class AllowedGridPlotGroupIdsComplexType implements Serializable
{


  // --------------------------/
  // - Class/Member Variables -/
  // --------------------------/

  private ArrayList _gridPlotGroupIdList = new ArrayList();

  // -----------/
  // - Methods -/
  // -----------/

  public void addGridPlotGroupId(final String vGridPlotGroupId) throws IndexOutOfBoundsException
  {
    // No length check happens here. For example, "" is stored and only fails later, when validate
    // applies the minimum length of 1.
    _gridPlotGroupIdList.add(vGridPlotGroupId);
  }

  public void addGridPlotGroupId(final int index,final String vGridPlotGroupId) throws IndexOutOfBoundsException
  {
    // Valid indexes run from 0 to size inclusive. With one id, index 1 appends and index 2 throws
    // IndexOutOfBoundsException.
    _gridPlotGroupIdList.add(index, vGridPlotGroupId);
  }

  public void clearGridPlotGroupId()
  {
    _gridPlotGroupIdList.clear();
  }

  public Enumeration enumerateGridPlotGroupId()
  {
    // Enumerates the live list, not a snapshot. Concurrent changes make the ArrayList iterator
    // throw ConcurrentModificationException.
    return new IteratorEnumeration(_gridPlotGroupIdList.iterator());
  }

  public String getGridPlotGroupId(final int index) throws IndexOutOfBoundsException
  {
    // check bounds for index
    if (index < 0 || index > _gridPlotGroupIdList.size())
    {
      throw new IndexOutOfBoundsException();
    }

    return (String) _gridPlotGroupIdList.get(index);
  }

  public String[] getGridPlotGroupId()
  {
    // Builds a new array each call, so callers can change it freely without touching the list. The
    // descriptor's handler reads ids through this method when marshalling.
    final int size = _gridPlotGroupIdList.size();
    final String[] mArray = new String[size];

    for (int index = 0; index < size; index++)
    {
      mArray[index] = (String) _gridPlotGroupIdList.get(index);
    }

    return mArray;
  }

  public int getGridPlotGroupIdCount()
  {
    return _gridPlotGroupIdList.size();
  }

  public boolean isValid()
  {
    // Returns false for an empty list because minOccurs 1 fails. Other runtime exceptions are not
    // caught.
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

  public boolean removeGridPlotGroupId(final String vGridPlotGroupId)
  {
    // Only the first matching string is removed. The result tells whether any match was found.
    return _gridPlotGroupIdList.remove(vGridPlotGroupId);
  }

  public void setGridPlotGroupId(final int index,final String vGridPlotGroupId) throws IndexOutOfBoundsException
  {
    // check bounds for index
    if (index < 0 || index > _gridPlotGroupIdList.size())
    {
      throw new IndexOutOfBoundsException();
    }
    _gridPlotGroupIdList.set(index, vGridPlotGroupId);
  }

  public void setGridPlotGroupId(final String[] vGridPlotGroupIdArray)
  {
    // -- copy array
    _gridPlotGroupIdList.clear();

    // Clearing happens first, so a null array ends in NullPointerException with the list already
    // emptied. Null entries in the array are copied as they are.
    for (int i = 0; i < vGridPlotGroupIdArray.length; i++)
    {
      _gridPlotGroupIdList.add(vGridPlotGroupIdArray[i]);
    }
  }

  public static AllowedGridPlotGroupIdsComplexType unmarshalAllowedGridPlotGroupIdsComplexType(final Reader reader) throws MarshalException, ValidationException
  {
    // Castor passes each gridPlotGroupId element's text whole to addGridPlotGroupId, keeping
    // document order.
    return (AllowedGridPlotGroupIdsComplexType) Unmarshaller.unmarshal(AllowedGridPlotGroupIdsComplexType.class, reader);
  }

  public void validate() throws ValidationException
  {
    // Checks at least one id and a length of 1 to 64 for each. For example, a 64-character id
    // passes and a 65-character one fails.
    final Validator validator = new Validator();
    validator.validate(this);
  }

}
