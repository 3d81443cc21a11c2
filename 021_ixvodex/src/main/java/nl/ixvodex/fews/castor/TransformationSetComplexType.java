/*
 * Describes one transformation set through an identifier, a choice object holding the
 * transformation to apply, and two ordered lists of input and output variables. Both lists are
 * created at declaration and are usable on a new instance, while the identifier and the choice
 * start null until set. The lists follow matching add, indexed set, get, remove, clear, count and
 * enumerate methods that delegate to ArrayList. Castor's Marshaller, Unmarshaller and Validator
 * handle writing, reading and checking the XML form.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

public class TransformationSetComplexType implements java.io.Serializable {
	private String _transformationId;
	/**
	 * A single reference to the chosen transformation; setting it drops the previous one, and null
	 * is accepted.
	 */
	private TransformationSetComplexTypeChoice _transformationSetComplexTypeChoice;
	/**
	 * Initialised at declaration because the class declares no constructor; every list method
	 * depends on these being non-null.
	 */
	private ArrayList _inputVariableList = new ArrayList();
	private ArrayList _outputVariableList = new ArrayList();

	public void addInputVariable(VariableComplexType vInputVariable)
			throws java.lang.IndexOutOfBoundsException {
		_inputVariableList.add(vInputVariable);
	}

	public void addInputVariable(
			int index,
			VariableComplexType vInputVariable)
			throws java.lang.IndexOutOfBoundsException {
		// Inserts and shifts later variables right; ArrayList rejects an index below 0 or above
		// the current size.
		_inputVariableList.add(index, vInputVariable);
	}

	public void addOutputVariable(VariableComplexType vOutputVariable)
			throws java.lang.IndexOutOfBoundsException {
		_outputVariableList.add(vOutputVariable);
	}

	public void addOutputVariable(
			int index,
			VariableComplexType vOutputVariable)
			throws java.lang.IndexOutOfBoundsException {
		_outputVariableList.add(index, vOutputVariable);
	}

	public void clearInputVariable() {
		_inputVariableList.clear();
	}

	public void clearOutputVariable() {
		_outputVariableList.clear();
	}

	public java.util.Enumeration enumerateInputVariable() {
		// Backed by the list's live, fail-fast iterator, so adding or removing inputs during
		// enumeration throws ConcurrentModificationException on the next step.
		return new org.exolab.castor.util.IteratorEnumeration(
				_inputVariableList.iterator());
	}

	public java.util.Enumeration enumerateOutputVariable() {
		return new org.exolab.castor.util.IteratorEnumeration(
				_outputVariableList.iterator());
	}

	public VariableComplexType getInputVariable(
			int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _inputVariableList.size()) {
			// A negative index is rejected before the list is read.
			throw new IndexOutOfBoundsException();
		}

		return (VariableComplexType) _inputVariableList
				.get(index);
	}

	public VariableComplexType[] getInputVariable() {
		int size = _inputVariableList.size();
		// Builds a new array holding the same element references. Changes to the array do not
		// reach the list, but changes to the elements do.
		VariableComplexType[] mArray = new VariableComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (VariableComplexType) _inputVariableList
					.get(index);
		}
		return mArray;
	}

	public int getInputVariableCount() {
		return _inputVariableList.size();
	}

	public VariableComplexType getOutputVariable(
			int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _outputVariableList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (VariableComplexType) _outputVariableList
				.get(index);
	}

	public VariableComplexType[] getOutputVariable() {
		int size = _outputVariableList.size();
		VariableComplexType[] mArray = new VariableComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (VariableComplexType) _outputVariableList
					.get(index);
		}
		return mArray;
	}

	public int getOutputVariableCount() {
		return _outputVariableList.size();
	}

	public java.lang.String getTransformationId() {
		return this._transformationId;
	}

	public TransformationSetComplexTypeChoice getTransformationSetComplexTypeChoice() {
		return this._transformationSetComplexTypeChoice;
	}

	public boolean isValid() {
		try {
			// Only ValidationException is turned into false; other exceptions from validate
			// propagate to the caller.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor's static Marshaller serialises this object and everything it references into XML
		// on the writer.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public boolean removeInputVariable(VariableComplexType vInputVariable) {
		// Removes only the first input equal to the argument; a missing one leaves the list as it
		// was and returns false.
		boolean removed = _inputVariableList.remove(vInputVariable);
		return removed;
	}

	public boolean removeOutputVariable(
			VariableComplexType vOutputVariable) {
		boolean removed = _outputVariableList.remove(vOutputVariable);
		return removed;
	}

	public void setInputVariable(
			int index,
			VariableComplexType vInputVariable)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _inputVariableList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Overwrites the element at the index, so order and size of the inputs are kept.
		_inputVariableList.set(index, vInputVariable);
	}

	public void setInputVariable(
			VariableComplexType[] inputVariableArray) {
		// -- copy array
		_inputVariableList.clear();

		// Because the list was just cleared, the result holds exactly the array's elements in
		// order. An empty array leaves no inputs.
		for (int i = 0; i < inputVariableArray.length; i++) {
			_inputVariableList.add(inputVariableArray[i]);
		}
	}

	public void setOutputVariable(
			int index,
			VariableComplexType vOutputVariable)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _outputVariableList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_outputVariableList.set(index, vOutputVariable);
	}

	public void setOutputVariable(
			VariableComplexType[] outputVariableArray) {
		// -- copy array
		_outputVariableList.clear();

		for (int i = 0; i < outputVariableArray.length; i++) {
			_outputVariableList.add(outputVariableArray[i]);
		}
	}

	public void setTransformationId(
			java.lang.String transformationId) {
		this._transformationId = transformationId;
	}

	public void setTransformationSetComplexTypeChoice(
			TransformationSetComplexTypeChoice transformationSetComplexTypeChoice) {
		this._transformationSetComplexTypeChoice = transformationSetComplexTypeChoice;
	}

	public static TransformationSetComplexType unmarshalTransformationSetComplexType(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Reads XML from the reader into a new instance bound to this class and returns it cast to
		// this type.
		return (TransformationSetComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.TransformationSetComplexType.class,
						reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		// Each call uses its own Validator instance over the whole object.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
