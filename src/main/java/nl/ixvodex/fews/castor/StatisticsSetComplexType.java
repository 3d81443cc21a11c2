/*
 * Holds one statistics set: an input variable, a StatisticalFunctionsComplexType whose descriptor
 * maps it to a sequence of standard, higherMoment and movingAverage elements, and an ordered list
 * of output variables. It is filled through setters, add methods or the static unmarshal method,
 * and read out through Castor's Marshaller and Validator.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

@SuppressWarnings("unused")
public class StatisticsSetComplexType implements Serializable {

	private VariableComplexType _inputVariable;

	private StatisticalFunctionsComplexType _statisticalFunctions;

	/**
	 * Raw list of VariableComplexType with no size cap; the getters cast each element back.
	 */
	private java.util.ArrayList _outputVariableList = new java.util.ArrayList();

	public void addOutputVariable(VariableComplexType vOutputVariable) throws IndexOutOfBoundsException {
		_outputVariableList.add(vOutputVariable);
	}

	public void addOutputVariable(int index, VariableComplexType vOutputVariable) throws IndexOutOfBoundsException {
		// ArrayList.add throws for an index below zero or above the count, so an index equal to
		// the count appends.
		_outputVariableList.add(index, vOutputVariable);
	}

	public void clearOutputVariable() {
		_outputVariableList.clear();
	}

	public java.util.Enumeration enumerateOutputVariable() {
		// The enumeration walks the live list; changing the list meanwhile makes the iterator
		// throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_outputVariableList.iterator());
	}

	public VariableComplexType getInputVariable() {
		return _inputVariable;
	}

	public VariableComplexType getOutputVariable(int index) throws IndexOutOfBoundsException {
		// With three outputs, index 3 passes this check and then fails in ArrayList.get, still as
		// IndexOutOfBoundsException.
		if (index < 0 || index > _outputVariableList.size()) throw new IndexOutOfBoundsException();
		return (VariableComplexType) _outputVariableList.get(index);
	}

	public VariableComplexType[] getOutputVariable() {
		int size = _outputVariableList.size();
		VariableComplexType[] mArray = new VariableComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (VariableComplexType) _outputVariableList.get(index);
		}
		return mArray;
	}

	public int getOutputVariableCount() {
		return _outputVariableList.size();
	}

	public StatisticalFunctionsComplexType getStatisticalFunctions() {
		return _statisticalFunctions;
	}

	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public boolean removeOutputVariable(VariableComplexType vOutputVariable) {
		// Matches by equals and removes only the first hit; returns false if none matches.
		return _outputVariableList.remove(vOutputVariable);
	}

	public void setInputVariable(VariableComplexType inputVariable) {
		_inputVariable = inputVariable;
	}

	public void setOutputVariable(int index, VariableComplexType vOutputVariable) throws IndexOutOfBoundsException {
		if (index < 0 || index > _outputVariableList.size()) throw new IndexOutOfBoundsException();
		_outputVariableList.set(index, vOutputVariable);
	}

	public void setOutputVariable(VariableComplexType[] vOutputVariableArray) {
		//-- copy array
		_outputVariableList.clear();
		// Clears and refills in array order, so passing an empty array leaves no output variables.
		for (int i = 0; i < vOutputVariableArray.length; i++) {
			_outputVariableList.add(vOutputVariableArray[i]);
		}
	}

	public void setStatisticalFunctions(StatisticalFunctionsComplexType statisticalFunctions) {
		_statisticalFunctions = statisticalFunctions;
	}

	public static StatisticsSetComplexType unmarshalStatisticsSetComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (StatisticsSetComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(StatisticsSetComplexType.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// Validation errors surface here as ValidationException and from isValid as false.
		validator.validate(this);
	}

}
