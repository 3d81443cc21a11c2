/*
 * Holds one workflow id and an ordered list of variable id strings, and reads or writes them as
 * XML through Castor's Marshaller, Unmarshaller and Validator. The constructor creates the list,
 * and every list method then changes it in place, so it is never null. The workflow id stays null
 * until set. isValid wraps validate, so the object can be filled in any order and checked once it
 * is complete.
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
 * Class DecisionInitialConditionalWorkflowComplexType.
 * 
 */
public class DecisionInitialConditionalWorkflowComplexType implements Serializable
  {
  /**
   * Holds only Strings, since every adder takes a String and the getters cast back; duplicates are
   * kept in insertion order.
   */
  private java.util.ArrayList _variableIdList ;

  private java.lang.String _workflowId;

  public DecisionInitialConditionalWorkflowComplexType()
    {
    _variableIdList = new java.util.ArrayList();
    }

  public void addVariableId(final String vVariableId)
      throws IndexOutOfBoundsException
    {
    _variableIdList.add(vVariableId);
    }

  public void addVariableId(final int index, final String vVariableId)
      throws IndexOutOfBoundsException
    {
    // Inserts and shifts later entries one place right; on [a, b], index 1 with c gives [a, c, b].
    _variableIdList.add(index, vVariableId);
    }

  public void clearVariableId()
    {
    _variableIdList.clear();
    }

  public Enumeration enumerateVariableId()
    {
    return new org.exolab.castor.util.IteratorEnumeration(_variableIdList.iterator());
    }

  public String getVariableId(final int index)
      throws IndexOutOfBoundsException
    {
    // Negative indexes and indexes above the size throw here; any other out-of-range index throws
    // from ArrayList.get instead.
    if (index < 0 || index > _variableIdList.size()) throw new IndexOutOfBoundsException();
    return (String) _variableIdList.get(index);
    }

  public String[] getVariableId()
    {
    int size = _variableIdList.size();
    // A new array, so writing into it leaves the list untouched.
    String[] mArray = new String[size];
    for (int index = 0; index < size; index++)
      mArray[index] = (String) _variableIdList.get(index);
    return mArray;
    }

  public int getVariableIdCount()
    {
    return _variableIdList.size();
    }

  public java.lang.String getWorkflowId()
    {
    return _workflowId;
    }

  public boolean isValid()
    {
    try
      {
      validate();
      }
    catch (org.exolab.castor.xml.ValidationException vex)
      {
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

  public boolean removeVariableId(final String vVariableId)
    {
    // Removes only the first equal entry and returns whether one was found.
    return _variableIdList.remove(vVariableId);
    }

  public void setVariableId(final int index, final String vVariableId)
      throws IndexOutOfBoundsException
    {
    // check bounds for index
    if (index < 0 || index > _variableIdList.size()) throw new IndexOutOfBoundsException();
    _variableIdList.set(index, vVariableId);
    }

  public void setVariableId(final String[] vVariableIdArray)
    {
    //-- copy array
    _variableIdList.clear();
    // The list is already cleared when the array is read, so a null array leaves it empty before
    // NullPointerException is thrown.
    for (int i = 0; i < vVariableIdArray.length; i++)
      _variableIdList.add(vVariableIdArray[i]);
    }

  public void setWorkflowId(final java.lang.String vWorkflowId)
    {
    _workflowId = vWorkflowId;
    }

  public static DecisionInitialConditionalWorkflowComplexType unmarshalDecisionInitialConditionalWorkflowComplexType(final java.io.Reader reader)
      throws MarshalException, ValidationException
    {
    return (DecisionInitialConditionalWorkflowComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DecisionInitialConditionalWorkflowComplexType.class, reader);
    }

  public void validate()
      throws ValidationException
    {
    Validator validator = new Validator();
    validator.validate(this);
    }

  }
