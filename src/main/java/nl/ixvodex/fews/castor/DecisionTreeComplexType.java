/*
 * Pairs one barrier id with an ordered list of DecisionComplexType entries, and converts the pair
 * to and from XML with Castor. The constructor creates the decision list so the list methods never
 * see null. The barrier id is null until set. Every list method acts on that one list in place.
 * getDecision returns a copied array while enumerateDecision gives a live view, and validate or
 * isValid check the whole object through Castor's Validator.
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
 * Class DecisionTreeComplexType.
 * 
 */
public class DecisionTreeComplexType implements Serializable
  {
  /**
   * Null until setBarrierId; no method here checks or derives it.
   */
  private java.lang.String _barrierId;

  /**
   * Order comes from add, indexed add and the array setter, and the indexed methods address
   * entries by it.
   */
  private java.util.ArrayList _decisionList ;

  public DecisionTreeComplexType()
    {
    _decisionList = new java.util.ArrayList();
    }

  public void addDecision(final nl.ixvodex.fews.castor.DecisionComplexType vDecision)
      throws IndexOutOfBoundsException
    {
    _decisionList.add(vDecision);
    }

  public void addDecision(final int index, final nl.ixvodex.fews.castor.DecisionComplexType vDecision)
      throws IndexOutOfBoundsException
    {
    // Inserts and shifts later decisions right; on [d1, d2], index 1 with d gives [d1, d, d2].
    _decisionList.add(index, vDecision);
    }

  public void clearDecision()
    {
    _decisionList.clear();
    }

  public Enumeration enumerateDecision()
    {
    // A live view of the list, so changing the list mid-enumeration makes ArrayList's iterator
    // throw ConcurrentModificationException.
    return new org.exolab.castor.util.IteratorEnumeration(_decisionList.iterator());
    }

  public java.lang.String getBarrierId()
    {
    return _barrierId;
    }

  public nl.ixvodex.fews.castor.DecisionComplexType getDecision(final int index)
      throws IndexOutOfBoundsException
    {
    // Negative indexes and indexes above the size throw here; any other out-of-range index throws
    // from ArrayList.get.
    if (index < 0 || index > _decisionList.size()) throw new IndexOutOfBoundsException();
    return (nl.ixvodex.fews.castor.DecisionComplexType) _decisionList.get(index);
    }

  public nl.ixvodex.fews.castor.DecisionComplexType[] getDecision()
    {
    int size = _decisionList.size();
    // A new array holds the same decision objects, so resizing or overwriting the array leaves the
    // list intact.
    nl.ixvodex.fews.castor.DecisionComplexType[] mArray = new nl.ixvodex.fews.castor.DecisionComplexType[size];
    for (int index = 0; index < size; index++)
      mArray[index] = (nl.ixvodex.fews.castor.DecisionComplexType) _decisionList.get(index);
    return mArray;
    }

  public int getDecisionCount()
    {
    return _decisionList.size();
    }

  public boolean isValid()
    {
    try
      {
      validate();
      }
    catch (org.exolab.castor.xml.ValidationException vex)
      {
      // A ValidationException becomes false; other exceptions are not caught.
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

  public boolean removeDecision(final nl.ixvodex.fews.castor.DecisionComplexType vDecision)
    {
    // Removes the first equal decision only and reports whether any matched.
    return _decisionList.remove(vDecision);
    }

  public void setBarrierId(final java.lang.String vBarrierId)
    {
    _barrierId = vBarrierId;
    }

  public void setDecision(final int index, final nl.ixvodex.fews.castor.DecisionComplexType vDecision)
      throws IndexOutOfBoundsException
    {
    // check bounds for index
    if (index < 0 || index > _decisionList.size()) throw new IndexOutOfBoundsException();
    // Replaces in place, so only positions that already hold a decision can be set.
    _decisionList.set(index, vDecision);
    }

  public void setDecision(final nl.ixvodex.fews.castor.DecisionComplexType[] vDecisionArray)
    {
    //-- copy array
    _decisionList.clear();
    // Clearing happens first, so a null array leaves the list empty and then throws
    // NullPointerException.
    for (int i = 0; i < vDecisionArray.length; i++)
      _decisionList.add(vDecisionArray[i]);
    }

  public static DecisionTreeComplexType unmarshalDecisionTreeComplexType(final java.io.Reader reader)
      throws MarshalException, ValidationException
    {
    // Reads XML from the reader into a new instance of this class.
    return (DecisionTreeComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DecisionTreeComplexType.class, reader);
    }

  public void validate()
      throws ValidationException
    {
    Validator validator = new Validator();
    validator.validate(this);
    }

  }
