package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Containers rules for the calculcation of the critical flow
 *  given the flow measurements.
 */
public class RulesComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * field for decision variable definitions
     */
    private java.util.ArrayList _variableList;

    /**
     * Set of variables that has a value set by the flow
     *  observations or rating curves.
     */
    private nl.ixvodex.fews.castor.CriticalConditionLookUpComplexType _criticalConditions;

    /**
     * other transition definition in addition to rating curves
     */
    private nl.ixvodex.fews.castor.TransitionRulesComplexType _transitionRules;


    //----------------/
    //- Constructors -/
    //----------------/

    public RulesComplexType() {
        super();
        // The variable list is created here and never replaced, so it is never null.
        // criticalConditions and transitionRules stay null until set.
        _variableList = new ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vDecisionVariableDefinitionComplexType
     */
    public void addVariable(final nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType vDecisionVariableDefinitionComplexType)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicates and null entries are accepted.
        _variableList.add(vDecisionVariableDefinitionComplexType);
    }

    /**
     * 
     * 
     * @param index
     * @param vDecisionVariableDefinitionComplexType
     */
    public void addVariable(final int index, final nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType vDecisionVariableDefinitionComplexType)
    throws java.lang.IndexOutOfBoundsException {
        // The index may run from 0 to the current size, with size meaning append. Outside that
        // range ArrayList throws IndexOutOfBoundsException.
        _variableList.add(index, vDecisionVariableDefinitionComplexType);
    }

    public void clearVariable() {
        // Clears only the variable list. criticalConditions and transitionRules are kept.
        _variableList.clear();
    }

    /**
     * Method enumerateVariable
     * 
     * 
     * @return an Enumeration over all elements of this collection
     */
    public java.util.Enumeration enumerateVariable() {
        // Wraps a live iterator. Changing the list during enumeration makes the next step throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_variableList.iterator());
    }

    /**
     * Returns the value of field 'criticalConditions'. The field
     * 'criticalConditions' has the following description: Set of
     * variables that has a value set by the flow observations or
     * rating curves.
     * 
     * @return the value of field 'CriticalConditions'.
     */
    public nl.ixvodex.fews.castor.CriticalConditionLookUpComplexType getCriticalConditions() {
        return this._criticalConditions;
    }

    /**
     * Returns the value of field 'transitionRules'. The field
     * 'transitionRules' has the following description: other
     * transition definition in addition to rating curves
     *  
     * 
     * @return the value of field 'TransitionRules'.
     */
    public nl.ixvodex.fews.castor.TransitionRulesComplexType getTransitionRules() {
        return this._transitionRules;
    }

    /**
     * 
     * 
     * @param index
     */
    public nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType getVariable(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _variableList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (DecisionVariableDefinitionComplexType) _variableList.get(index);
    }

    /**
     * Method getVariable
     * 
     * @return DecisionVariableDefinitionComplexType
     */
    public nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType[] getVariable() {
        // Copies the list into a fresh array, so an empty list gives a zero-length array rather
        // than null. The definitions themselves are shared, not copied.
        int size = _variableList.size();
        DecisionVariableDefinitionComplexType[] mArray = new DecisionVariableDefinitionComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (DecisionVariableDefinitionComplexType) _variableList.get(index);
        }
        return mArray;
    }

    /**
     * Method getVariableCount
     */
    public int getVariableCount() {
        return _variableList.size();
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            // Reports failure only for ValidationException. Other exceptions still propagate.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }

        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeVariable
     * 
     * @param vDecisionVariableDefinitionComplexType
     */
    public boolean removeVariable(final nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType vDecisionVariableDefinitionComplexType) {
        // Matches by equals and removes the first match only. Returns false when nothing matched.
        boolean removed = _variableList.remove(vDecisionVariableDefinitionComplexType);
        return removed;
    }

    /**
     * Sets the value of field 'criticalConditions'. The field
     * 'criticalConditions' has the following description: Set of
     * variables that has a value set by the flow observations or
     * rating curves.
     * 
     * @param criticalConditions the value of field
     * 'criticalConditions'.
     */
    public void setCriticalConditions(final nl.ixvodex.fews.castor.CriticalConditionLookUpComplexType criticalConditions) {
        this._criticalConditions = criticalConditions;
    }

    /**
     * Sets the value of field 'transitionRules'. The field
     * 'transitionRules' has the following description: other
     * transition definition in addition to rating curves
     *  
     * 
     * @param transitionRules the value of field 'transitionRules'.
     */
    public void setTransitionRules(final nl.ixvodex.fews.castor.TransitionRulesComplexType transitionRules) {
        this._transitionRules = transitionRules;
    }

    /**
     * 
     * 
     * @param index
     * @param vDecisionVariableDefinitionComplexType
     */
    public void setVariable(final int index, final nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType vDecisionVariableDefinitionComplexType)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _variableList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry at the index without changing the list size.
        _variableList.set(index, vDecisionVariableDefinitionComplexType);
    }

    /**
     * 
     * 
     * @param vDecisionVariableDefinitionComplexTypeArray
     */
    public void setVariable(final nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType[] vDecisionVariableDefinitionComplexTypeArray) {
        //-- copy array
        _variableList.clear();

        // Clearing comes first, so a null array leaves the list empty before NullPointerException
        // is thrown.
        for (int i = 0; i < vDecisionVariableDefinitionComplexTypeArray.length; i++) {
            _variableList.add(vDecisionVariableDefinitionComplexTypeArray[i]);
        }
    }

    /**
     * Method unmarshalRulesComplexType
     * 
     * @param reader
     */
    public static RulesComplexType unmarshalRulesComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Reads a complete instance from XML. Castor throws MarshalException or
        // ValidationException when the input does not fit the type.
        return (RulesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(RulesComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // Validation runs on a new Validator each time, and no state is kept between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
