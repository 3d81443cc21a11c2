/*
 * Holds a property group for Castor XML binding: an optional description and an ordered list of
 * PropertiesComplexTypeChoice entries. The constructor creates the empty list and leaves the
 * description null. Entries are managed through the add, insert, replace, remove and clear
 * methods, and read back by index, as a copied array, as a count or as an enumeration. The group
 * is written with marshal, built from a reader with unmarshalPropertiesComplexType and checked
 * through validate or isValid, both of which run Castor's Validator on the object.
 */
package nl.ixvodex.fews.castor.pi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * A collection of properties.
 */
public class PropertiesComplexType implements Serializable
{

  private String _description;
  /**
   * Untyped list whose entries are added only through methods typed to
   * PropertiesComplexTypeChoice, so the casts on read do not fail.
   */
  private ArrayList _propertiesComplexTypeChoiceList;

  public PropertiesComplexType()
  {
    super();
    // Only the list is initialized; getDescription returns null until a description is set.
    _propertiesComplexTypeChoiceList = new ArrayList();
  }

  public void addPropertiesComplexTypeChoice(PropertiesComplexTypeChoice vPropertiesComplexTypeChoice)
  throws IndexOutOfBoundsException
  {
    // Appends at the end; null and duplicate entries are kept as given.
    _propertiesComplexTypeChoiceList.add(vPropertiesComplexTypeChoice);
  }

  public void addPropertiesComplexTypeChoice(int index, PropertiesComplexTypeChoice vPropertiesComplexTypeChoice)
  throws IndexOutOfBoundsException
  {
    // With an empty list only index 0 is accepted; any other index makes ArrayList throw
    // IndexOutOfBoundsException.
    _propertiesComplexTypeChoiceList.add(index, vPropertiesComplexTypeChoice);
  }

  public void clearPropertiesComplexTypeChoice()
  {
    _propertiesComplexTypeChoiceList.clear();
  }

  public Enumeration enumeratePropertiesComplexTypeChoice()
  {
    // Wraps the list's own iterator, so the enumeration sees the live list and fails fast after a
    // structural change.
    return new org.exolab.castor.util.IteratorEnumeration(_propertiesComplexTypeChoiceList.iterator());
  }

  /**
   * @return  Optional description of the property group.
   */
  public String getDescription()
  {
    return this._description;
  }

  public PropertiesComplexTypeChoice getPropertiesComplexTypeChoice(int index)
  throws IndexOutOfBoundsException
  {
    if ((index >= 0) && (index <= _propertiesComplexTypeChoiceList.size()))
    {
      return (PropertiesComplexTypeChoice) _propertiesComplexTypeChoiceList.get(index);
    }
    else
    {
      throw new IndexOutOfBoundsException();
    }
  }

  public PropertiesComplexTypeChoice[] getPropertiesComplexTypeChoice()
  {
    int size = _propertiesComplexTypeChoiceList.size();
    // The array length comes from the size read just before, so the loop fills every slot with the
    // current entries.
    PropertiesComplexTypeChoice[] mArray = new PropertiesComplexTypeChoice[size];
    for (int index = 0; index < size; index++)
    {
      mArray[index] = (PropertiesComplexTypeChoice) _propertiesComplexTypeChoiceList.get(index);
    }
    return mArray;
  }

  public int getPropertiesComplexTypeChoiceCount()
  {
    return _propertiesComplexTypeChoiceList.size();
  }

  public boolean isValid()
  {
    try
    {
      validate();
    }
    catch (ValidationException vex)
    {
      // Swallows only ValidationException and reports it as false; use validate to learn what
      // failed.
      return false;
    }
    return true;
  }

  public void marshal(java.io.Writer out)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    // Castor's static Marshaller writes this group as XML to the writer.
    Marshaller.marshal(this, out);
  }

  public void marshal(org.xml.sax.ContentHandler handler)
  throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    Marshaller.marshal(this, handler);
  }

  public boolean removePropertiesComplexTypeChoice(PropertiesComplexTypeChoice vPropertiesComplexTypeChoice)
  {
    // Removes the first entry equal to the argument and returns whether one was found.
    boolean removed = _propertiesComplexTypeChoiceList.remove(vPropertiesComplexTypeChoice);
    return removed;
  }

  /**
   * @param description  Optional description of the property group.
   */
  public void setDescription(String description)
  {
    this._description = description;
  }

  public void setPropertiesComplexTypeChoice(int index, PropertiesComplexTypeChoice vPropertiesComplexTypeChoice)
  throws IndexOutOfBoundsException
  {
    if ((index >= 0) && (index <= _propertiesComplexTypeChoiceList.size()))
    {
      // Overwrites the entry in place; the list length stays the same.
      _propertiesComplexTypeChoiceList.set(index, vPropertiesComplexTypeChoice);
    }
    else
    {
      throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Clears before copying, so an empty array leaves the group with no entries, and a null array
   * throws NullPointerException after the clear.
   */
  public void setPropertiesComplexTypeChoice(PropertiesComplexTypeChoice[] vPropertiesComplexTypeChoiceArray)
  {
    //-- copy array
    _propertiesComplexTypeChoiceList.clear();
    for (int i = 0; i < vPropertiesComplexTypeChoiceArray.length; i++)
    {
      _propertiesComplexTypeChoiceList.add(vPropertiesComplexTypeChoiceArray[i]);
    }
  }

  public static PropertiesComplexType unmarshalPropertiesComplexType(java.io.Reader reader)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
  {
    // Builds and returns a new instance from the reader's XML through Castor's Unmarshaller.
    return (PropertiesComplexType) Unmarshaller.unmarshal(PropertiesComplexType.class, reader);
  }

  public void validate()
  throws ValidationException
  {
    // A fresh Validator is created on every call and checks this object as it is at that moment.
    Validator validator = new Validator();
    validator.validate(this);
  }

}
