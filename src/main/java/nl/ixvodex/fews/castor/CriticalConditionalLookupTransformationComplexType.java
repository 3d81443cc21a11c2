/*
 * Describes a critical-conditional lookup transformation for Castor XML binding. It holds a list
 * of input variable definitions, a critical-condition lookup, a default rule-criteria value, an
 * output variable, a reportAllConditions flag and the name of the function class that runs it. It
 * extends FunctionBaseComplexType and overrides the class-name accessors, marshal, isValid and
 * validate so they act on this subclass. The boolean flag is paired with a has-flag so an unset
 * value can be told apart from false. The matching descriptor class maps these getters and setters
 * to XML elements.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class CriticalConditionalLookupTransformationComplexType extends FunctionBaseComplexType implements Serializable {

	private ArrayList _inputVariableDefinitionList;
	private CriticalConditionLookUpComplexType _criticalConditionLookup;
	private RuleCriteriasComplexType _defaultValue;
	private OutputVariableComplexType _outputVariable;
	private boolean _reportAllConditions;
	/**
	 * setReportAllConditions raises this flag and deleteReportAllConditions lowers it without
	 * resetting the value, so getReportAllConditions can still return an earlier true after a
	 * delete.
	 */
	private boolean _has_reportAllConditions;
	/**
	 * Defaults to a fixed function class name, and the constructor assigns the same string again
	 * through setClassName, which this class overrides to write this field.
	 */
	private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup.CriticalConditionalLookupFunction";


	public CriticalConditionalLookupTransformationComplexType(
	) {
		super();
		// Created once here and never replaced, so every input-variable method works on this one
		// list.
		_inputVariableDefinitionList = new ArrayList();
		setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup.CriticalConditionalLookupFunction");
	}

	//-----------/
	//- Methods -/
	//-----------/
	public void addInputVariableDefinition(
			final InputVariableExpressionBasedFunctionComplexType vInputVariableDefinition)
					throws IndexOutOfBoundsException {
		this._inputVariableDefinitionList.add(vInputVariableDefinition);
	}

	public void addInputVariableDefinition(
			final int index,
			final InputVariableExpressionBasedFunctionComplexType vInputVariableDefinition)
					throws IndexOutOfBoundsException {
		this._inputVariableDefinitionList.add(index, vInputVariableDefinition);
	}

	public void clearInputVariableDefinition(
	) {
		this._inputVariableDefinitionList.clear();
	}

	/**
	 * Clears only the has-flag; the stored boolean keeps whatever value it had.
	 */
	public void deleteReportAllConditions(
	) {
		this._has_reportAllConditions = false;
	}

	public Enumeration enumerateInputVariableDefinition(
	) {
		return new org.exolab.castor.util.IteratorEnumeration(this._inputVariableDefinitionList.iterator());
	}

	/**
	 * Reads this class's own _className field, which setClassName below writes.
	 */
	@Override
	public String getClassName(
	) {
		return this._className;
	}

	public CriticalConditionLookUpComplexType getCriticalConditionLookup(
	) {
		return this._criticalConditionLookup;
	}

	public RuleCriteriasComplexType getDefaultValue(
	) {
		return this._defaultValue;
	}

	public InputVariableExpressionBasedFunctionComplexType getInputVariableDefinition(
			final int index)
					throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > this._inputVariableDefinitionList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (InputVariableExpressionBasedFunctionComplexType) _inputVariableDefinitionList.get(index);
	}

	public InputVariableExpressionBasedFunctionComplexType[] getInputVariableDefinition(
	) {
		final InputVariableExpressionBasedFunctionComplexType[] array = new InputVariableExpressionBasedFunctionComplexType[0];
		// A zero-length array makes toArray return a new array of the element type, empty for an
		// empty list, and separate from the list.
		return (InputVariableExpressionBasedFunctionComplexType[]) this._inputVariableDefinitionList.toArray(array);
	}

	public int getInputVariableDefinitionCount(
	) {
		return this._inputVariableDefinitionList.size();
	}

	public OutputVariableComplexType getOutputVariable(
	) {
		return this._outputVariable;
	}

	/**
	 * Returns false both when the flag was never set and when it was set to false;
	 * hasReportAllConditions separates the two.
	 */
	public boolean getReportAllConditions(
	) {
		return this._reportAllConditions;
	}

	public boolean hasReportAllConditions(
	) {
		return this._has_reportAllConditions;
	}

	@Override
	public boolean isValid(
	) {
		try {
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	@Override
	public void marshal(
			final java.io.Writer out)
					throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	@Override
	public void marshal(
			final org.xml.sax.ContentHandler handler)
					throws java.io.IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Removes the first entry equal to the argument by equals, returning false when there is none.
	 */
	public boolean removeInputVariableDefinition(
			final InputVariableExpressionBasedFunctionComplexType vInputVariableDefinition) {
		return _inputVariableDefinitionList.remove(vInputVariableDefinition);
	}

	@Override
	public void setClassName(
			final String className) {
		this._className = className;
	}

	public void setCriticalConditionLookup(
			final CriticalConditionLookUpComplexType criticalConditionLookup) {
		this._criticalConditionLookup = criticalConditionLookup;
	}

	public void setDefaultValue(
			final RuleCriteriasComplexType defaultValue) {
		this._defaultValue = defaultValue;
	}

	public void setInputVariableDefinition(
			final int index,
			final InputVariableExpressionBasedFunctionComplexType vInputVariableDefinition)
					throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > this._inputVariableDefinitionList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_inputVariableDefinitionList.set(index, vInputVariableDefinition);
	}

	/**
	 * Clears the list first and then copies the entries in order, so a null array throws after the
	 * old entries are gone.
	 */
	public void setInputVariableDefinition(
			final InputVariableExpressionBasedFunctionComplexType[] inputVariableDefinitionArray) {
		//-- copy array
		_inputVariableDefinitionList.clear();

		for (int i = 0; i < inputVariableDefinitionArray.length; i++) {
			this._inputVariableDefinitionList.add(inputVariableDefinitionArray[i]);
		}
	}

	public void setOutputVariable(
			final OutputVariableComplexType outputVariable) {
		this._outputVariable = outputVariable;
	}

	/**
	 * Sets the value and the has-flag together, so hasReportAllConditions reports true even after
	 * setReportAllConditions(false).
	 */
	public void setReportAllConditions(
			final boolean reportAllConditions) {
		this._reportAllConditions = reportAllConditions;
		this._has_reportAllConditions = true;
	}

	public static CriticalConditionalLookupTransformationComplexType unmarshalCriticalConditionalLookupTransformationComplexType(
			final java.io.Reader reader)
					throws MarshalException, ValidationException {
		return (CriticalConditionalLookupTransformationComplexType) Unmarshaller.unmarshal(CriticalConditionalLookupTransformationComplexType.class, reader);
	}

	/**
	 * Castor's Validator checks the fields against this class's descriptor; a null
	 * criticalConditionLookup, for example, fails its minOccurs of 1.
	 */
	@Override
	public void validate(
	)
			throws ValidationException {
		final Validator validator = new Validator();
		validator.validate(this);
	}

}
