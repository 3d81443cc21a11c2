/*
 * Groups the parts of a decision setup into one object that Castor marshals to and unmarshals from
 * XML. It holds three ordered lists (barrier configuration strings, variable definitions and
 * decision trees) plus a single rules object and a single decision evaluation object. Each list
 * has its own add, get, set, remove, clear and enumerate methods, all working directly on a list
 * the constructor creates, so no list is ever null. The two single references stay null until set.
 * validate and isValid check the whole object through Castor's Validator, and marshal writes it to
 * a Writer or a SAX ContentHandler.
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
 * Class DecisionModuleComplexType.
 * 
 */
public class DecisionModuleComplexType implements Serializable
  {
  /**
   * Barrier configuration entries as plain Strings, kept in insertion order with duplicates
   * allowed.
   */
  private java.util.ArrayList _barrierConfigurationList ;

  /**
   * Holds only DecisionVariableDefinitionComplexType objects, because the adders and setters
   * accept nothing else and getVariable casts to that type.
   */
  private java.util.ArrayList _variableList ;

  /**
   * Null until setRules, which replaces the reference outright rather than merging anything.
   */
  private nl.ixvodex.fews.castor.RulesComplexType _rules;

  /**
   * Decision trees in list order; the indexed getters and setters address entries by this
   * position.
   */
  private java.util.ArrayList _decisionTreeList ;

  /**
   * Null until setDecisionEvaluation is called; nothing here derives it from the other fields.
   */
  private nl.ixvodex.fews.castor.DecisionEvaluationComplexType _decisionEvaluation;

  public DecisionModuleComplexType()
    {
    // All three lists are created here so every list method can run on a new object without null
    // checks.
    _barrierConfigurationList = new java.util.ArrayList();
    _variableList = new java.util.ArrayList();
    _decisionTreeList = new java.util.ArrayList();
    }

  public void addBarrierConfiguration(final String vBarrierConfiguration)
      throws IndexOutOfBoundsException
    {
    _barrierConfigurationList.add(vBarrierConfiguration);
    }

  public void addBarrierConfiguration(final int index, final String vBarrierConfiguration)
      throws IndexOutOfBoundsException
    {
    // Indexed insert accepts positions 0 up to the current size; the size itself appends, and
    // anything else throws from ArrayList.add.
    _barrierConfigurationList.add(index, vBarrierConfiguration);
    }

  public void addDecisionTree(final nl.ixvodex.fews.castor.DecisionTreeComplexType vDecisionTree)
      throws IndexOutOfBoundsException
    {
    _decisionTreeList.add(vDecisionTree);
    }

  public void addDecisionTree(final int index, final nl.ixvodex.fews.castor.DecisionTreeComplexType vDecisionTree)
      throws IndexOutOfBoundsException
    {
    // Shifts the tree at index and all later ones one place right; inserting at 0 on [t1, t2]
    // gives [new, t1, t2].
    _decisionTreeList.add(index, vDecisionTree);
    }

  public void addVariable(final nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType vVariable)
      throws IndexOutOfBoundsException
    {
    _variableList.add(vVariable);
    }

  public void addVariable(final int index, final nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType vVariable)
      throws IndexOutOfBoundsException
    {
    _variableList.add(index, vVariable);
    }

  public void clearBarrierConfiguration()
    {
    _barrierConfigurationList.clear();
    }

  public void clearDecisionTree()
    {
    _decisionTreeList.clear();
    }

  public void clearVariable()
    {
    _variableList.clear();
    }

  public Enumeration enumerateBarrierConfiguration()
    {
    // Wraps the live list iterator, so adding or removing entries while the enumeration is in use
    // makes ArrayList's iterator throw ConcurrentModificationException.
    return new org.exolab.castor.util.IteratorEnumeration(_barrierConfigurationList.iterator());
    }

  public Enumeration enumerateDecisionTree()
    {
    return new org.exolab.castor.util.IteratorEnumeration(_decisionTreeList.iterator());
    }

  public Enumeration enumerateVariable()
    {
    return new org.exolab.castor.util.IteratorEnumeration(_variableList.iterator());
    }

  public String getBarrierConfiguration(final int index)
      throws IndexOutOfBoundsException
    {
    // Negative indexes and indexes above the size throw here; any other out-of-range index throws
    // from ArrayList.get.
    if (index < 0 || index > _barrierConfigurationList.size()) throw new IndexOutOfBoundsException();
    return (String) _barrierConfigurationList.get(index);
    }

  public String[] getBarrierConfiguration()
    {
    int size = _barrierConfigurationList.size();
    // A fresh array of the current size, so the caller can overwrite its slots without affecting
    // the list.
    String[] mArray = new String[size];
    for (int index = 0; index < size; index++)
      mArray[index] = (String) _barrierConfigurationList.get(index);
    return mArray;
    }

  public int getBarrierConfigurationCount()
    {
    return _barrierConfigurationList.size();
    }

  public nl.ixvodex.fews.castor.DecisionEvaluationComplexType getDecisionEvaluation()
    {
    return _decisionEvaluation;
    }

  public nl.ixvodex.fews.castor.DecisionTreeComplexType getDecisionTree(final int index)
      throws IndexOutOfBoundsException
    {
    if (index < 0 || index > _decisionTreeList.size()) throw new IndexOutOfBoundsException();
    return (nl.ixvodex.fews.castor.DecisionTreeComplexType) _decisionTreeList.get(index);
    }

  public nl.ixvodex.fews.castor.DecisionTreeComplexType[] getDecisionTree()
    {
    int size = _decisionTreeList.size();
    // Only the array is new; the tree objects are shared, so changing a tree taken from the array
    // changes the one held here too.
    nl.ixvodex.fews.castor.DecisionTreeComplexType[] mArray = new nl.ixvodex.fews.castor.DecisionTreeComplexType[size];
    for (int index = 0; index < size; index++)
      mArray[index] = (nl.ixvodex.fews.castor.DecisionTreeComplexType) _decisionTreeList.get(index);
    return mArray;
    }

  public int getDecisionTreeCount()
    {
    return _decisionTreeList.size();
    }

  public nl.ixvodex.fews.castor.RulesComplexType getRules()
    {
    return _rules;
    }

  public nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType getVariable(final int index)
      throws IndexOutOfBoundsException
    {
    if (index < 0 || index > _variableList.size()) throw new IndexOutOfBoundsException();
    return (nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType) _variableList.get(index);
    }

  public nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType[] getVariable()
    {
    int size = _variableList.size();
    nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType[] mArray = new nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType[size];
    for (int index = 0; index < size; index++)
      mArray[index] = (nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType) _variableList.get(index);
    return mArray;
    }

  public int getVariableCount()
    {
    return _variableList.size();
    }

  public boolean isValid()
    {
    try
      {
      validate();
      }
    catch (org.exolab.castor.xml.ValidationException vex)
      {
      // Only ValidationException maps to false; any other exception from validate still propagates
      // to the caller.
      return false;
      }
    return true;
    }

  public void marshal(final java.io.Writer out)
      throws MarshalException, ValidationException
    {
    // Castor's static marshal writes this object as XML to the writer; failures arrive as
    // MarshalException or ValidationException.
    Marshaller.marshal(this, out);
    }

  public void marshal(final org.xml.sax.ContentHandler handler)
      throws java.io.IOException, MarshalException, ValidationException
    {
    // Same output as the Writer form, but delivered as SAX events to the handler instead of text.
    Marshaller.marshal(this, handler);
    }

  public boolean removeBarrierConfiguration(final String vBarrierConfiguration)
    {
    return _barrierConfigurationList.remove(vBarrierConfiguration);
    }

  public boolean removeDecisionTree(final nl.ixvodex.fews.castor.DecisionTreeComplexType vDecisionTree)
    {
    // Removes the first tree equal to the argument, returning false and leaving the list unchanged
    // when none matches.
    return _decisionTreeList.remove(vDecisionTree);
    }

  public boolean removeVariable(final nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType vVariable)
    {
    return _variableList.remove(vVariable);
    }

  public void setBarrierConfiguration(final int index, final String vBarrierConfiguration)
      throws IndexOutOfBoundsException
    {
    // check bounds for index
    if (index < 0 || index > _barrierConfigurationList.size()) throw new IndexOutOfBoundsException();
    // Replaces an entry without changing the size, so only existing positions 0 to size minus one
    // can be set.
    _barrierConfigurationList.set(index, vBarrierConfiguration);
    }

  public void setBarrierConfiguration(final String[] vBarrierConfigurationArray)
    {
    //-- copy array
    _barrierConfigurationList.clear();
    // Copies in array order, so {a, b} replaces any earlier [x, y, z] with exactly [a, b].
    for (int i = 0; i < vBarrierConfigurationArray.length; i++)
      _barrierConfigurationList.add(vBarrierConfigurationArray[i]);
    }

  public void setDecisionEvaluation(final nl.ixvodex.fews.castor.DecisionEvaluationComplexType vDecisionEvaluation)
    {
    _decisionEvaluation = vDecisionEvaluation;
    }

  public void setDecisionTree(final int index, final nl.ixvodex.fews.castor.DecisionTreeComplexType vDecisionTree)
      throws IndexOutOfBoundsException
    {
    // check bounds for index
    if (index < 0 || index > _decisionTreeList.size()) throw new IndexOutOfBoundsException();
    _decisionTreeList.set(index, vDecisionTree);
    }

  public void setDecisionTree(final nl.ixvodex.fews.castor.DecisionTreeComplexType[] vDecisionTreeArray)
    {
    //-- copy array
    _decisionTreeList.clear();
    // The list is cleared before the array is read, so a null array empties the list and then
    // throws NullPointerException.
    for (int i = 0; i < vDecisionTreeArray.length; i++)
      _decisionTreeList.add(vDecisionTreeArray[i]);
    }

  public void setRules(final nl.ixvodex.fews.castor.RulesComplexType vRules)
    {
    _rules = vRules;
    }

  public void setVariable(final int index, final nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType vVariable)
      throws IndexOutOfBoundsException
    {
    // check bounds for index
    if (index < 0 || index > _variableList.size()) throw new IndexOutOfBoundsException();
    // Overwrites the variable at an existing position; the displaced object is no longer held by
    // this list.
    _variableList.set(index, vVariable);
    }

  public void setVariable(final nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType[] vVariableArray)
    {
    //-- copy array
    _variableList.clear();
    for (int i = 0; i < vVariableArray.length; i++)
      _variableList.add(vVariableArray[i]);
    }

  public static DecisionModuleComplexType unmarshalDecisionModuleComplexType(final java.io.Reader reader)
      throws MarshalException, ValidationException
    {
    // Castor builds a new instance of this class from the reader's XML, so the cast matches the
    // class passed in.
    return (DecisionModuleComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DecisionModuleComplexType.class, reader);
    }

  public void validate()
      throws ValidationException
    {
    // A new Validator is made on each call, so nothing carries over between checks; a failure
    // surfaces as ValidationException.
    Validator validator = new Validator();
    validator.validate(this);
    }

  }
