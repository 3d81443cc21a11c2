/*
 * Describes one minimum-number-of-non-missing-values check for secondary validation as a
 * Castor-bound bean: an id, an ordered list of variables, a relative check period, a minimum
 * count, a log event group and the name of the implementation class for the check. Castor marshals
 * and unmarshals it through the getters and setters and checks it with its Validator. The minimum
 * count is a primitive int paired with a _has_ flag, so an unset count, which reads as 0, can be
 * told apart from an explicit 0. The class name starts as a fixed fully qualified name, and
 * setClassName can replace it.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.ContentHandler;

public class MinimumNumberOfNonMissingValuesCheckComplexType extends SecondaryValidationBaseComplexType  implements java.io.Serializable {


	private java.lang.String _id;
	/**
	 * Raw list of SecondaryValidationVariableComplexType elements in insertion order, created in
	 * the constructor; duplicates are kept.
	 */
	private java.util.ArrayList _variableList;
	private RelativePeriodComplexType _checkRelativePeriod;


	private int _minNumberOfValues;


	/**
	 * False until setMinNumberOfValues runs; getMinNumberOfValues then still returns 0, so
	 * hasMinNumberOfValues is the only way to see whether a count was given.
	 */
	private boolean _has_minNumberOfValues;


	private LogEventGroup _logEventGroup;


	/**
	 * Fully qualified name of the implementation class for this check; the constructor writes the
	 * same value again after this initializer, so changing it here alone has no effect on new
	 * instances.
	 */
	private java.lang.String _className = "nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.MinimumNumberOfNonMissingValuesCheck";


      //----------------/

	//- Constructors -/

      //----------------/

	public MinimumNumberOfNonMissingValuesCheckComplexType() {
		super();
		_variableList = new ArrayList();
		// Runs after the field initializers, so this is the class name every new instance starts
		// with until setClassName is called.
		setClassName("nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.MinimumNumberOfNonMissingValuesCheck");
	}

      //-----------/

	//- Methods -/

      //-----------/


	public void addVariable(SecondaryValidationVariableComplexType vSecondaryValidationVariableComplexType) throws java.lang.IndexOutOfBoundsException {
		_variableList.add(vSecondaryValidationVariableComplexType);
	}


	/**
	 * Inserts at the position and shifts later variables up; ArrayList throws
	 * IndexOutOfBoundsException for an index below zero or above the size, while an index equal to
	 * the size appends.
	 */
	public void addVariable(int index, SecondaryValidationVariableComplexType vSecondaryValidationVariableComplexType) throws java.lang.IndexOutOfBoundsException {
		_variableList.add(index, vSecondaryValidationVariableComplexType);
	}


	public void clearVariable() {
		_variableList.clear();
	}


	/**
	 * The enumeration walks the live list, so changing the list while it is in use makes the
	 * ArrayList iterator throw ConcurrentModificationException.
	 */
	public java.util.Enumeration enumerateVariable() {
		return new org.exolab.castor.util.IteratorEnumeration(_variableList.iterator());
	}


	public RelativePeriodComplexType getCheckRelativePeriod() {
		return this._checkRelativePeriod;
	}


	public java.lang.String getClassName() {
		return this._className;
	}


	public java.lang.String getId() {
		return this._id;
	}


	public LogEventGroup getLogEventGroup() {
		return this._logEventGroup;
	}


	public int getMinNumberOfValues() {
		return this._minNumberOfValues;
	}


	public SecondaryValidationVariableComplexType getVariable(int index) throws java.lang.IndexOutOfBoundsException {
		if (index < 0 || index > _variableList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (SecondaryValidationVariableComplexType) _variableList.get(index);
	}


	/**
	 * Returns a new array holding the same variable references in list order; an empty list yields
	 * a zero-length array, and editing the array does not touch the list.
	 */
	public SecondaryValidationVariableComplexType[] getVariable() {
		int size = _variableList.size();
		SecondaryValidationVariableComplexType[] mArray = new SecondaryValidationVariableComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (SecondaryValidationVariableComplexType) _variableList.get(index);
		}
		return mArray;
	}


	public int getVariableCount() {
		return _variableList.size();
	}


	public boolean hasMinNumberOfValues() {
		return this._has_minNumberOfValues;
	}


	/**
	 * Reports the outcome of validate as a boolean, swallowing the ValidationException and its
	 * message.
	 */
	public boolean isValid() {
		try {
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}


	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}


	public void marshal(ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}


	/**
	 * Uses equals to find and drop only the first matching variable; the result tells whether
	 * anything was removed.
	 */
	public boolean removeVariable(SecondaryValidationVariableComplexType vSecondaryValidationVariableComplexType) {
		boolean removed = _variableList.remove(vSecondaryValidationVariableComplexType);
		return removed;
	}


	public void setCheckRelativePeriod(RelativePeriodComplexType checkRelativePeriod) {
		this._checkRelativePeriod = checkRelativePeriod;
	}


	public void setClassName(java.lang.String className) {
		this._className = className;
	}


	public void setId(java.lang.String id) {
		this._id = id;
	}


	public void setLogEventGroup(LogEventGroup logEventGroup) {
		this._logEventGroup = logEventGroup;
	}


	/**
	 * Stores the count and raises the presence flag, so an explicit 0 is reported as given by
	 * hasMinNumberOfValues.
	 */
	public void setMinNumberOfValues(int minNumberOfValues) {
		this._minNumberOfValues = minNumberOfValues;
		this._has_minNumberOfValues = true;
	}


	public void setVariable(int index, SecondaryValidationVariableComplexType vSecondaryValidationVariableComplexType) throws java.lang.IndexOutOfBoundsException {
		if (index < 0 || index > _variableList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_variableList.set(index, vSecondaryValidationVariableComplexType);
	}


	/**
	 * Empties the list and then adds the array's elements in order; a null array throws
	 * NullPointerException once the list is already empty.
	 */
	public void setVariable(SecondaryValidationVariableComplexType[] vVariableArray) {
		//-- copy array
		_variableList.clear();

		for (int i = 0; i < vVariableArray.length; i++) {
			_variableList.add(vVariableArray[i]);
		}
	}


	/**
	 * Reads XML from the reader into a new instance through Castor's binding for this class,
	 * throwing MarshalException or ValidationException if the input cannot be read or does not
	 * validate.
	 */
	public static MinimumNumberOfNonMissingValuesCheckComplexType unmarshalMinimumNumberOfNonMissingValuesCheckComplexType(java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (MinimumNumberOfNonMissingValuesCheckComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MinimumNumberOfNonMissingValuesCheckComplexType.class, reader);
	}


	/**
	 * Checks this object with a new Castor Validator, which throws ValidationException when a
	 * constraint from the class's descriptor is broken.
	 */
	public void validate()
	throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
