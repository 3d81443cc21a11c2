/*
 * Describes one minimum-number-of-reliable-values check for secondary validation as a Castor-bound
 * bean: an id, an ordered list of variables, a relative check period, a minimum count, a log event
 * group and the implementation class name. Castor reads and writes it as XML through its getters
 * and setters and checks it with its Validator. The minimum count is a primitive int whose _has_
 * flag is raised only by its setter, so an unset count, which reads as 0, is told apart from an
 * explicit 0. The class name is fixed at construction and may be changed with setClassName.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class MinimumNumberOfReliableValuesCheckComplexType extends SecondaryValidationBaseComplexType  implements java.io.Serializable {


	private java.lang.String _id;
	/**
	 * Ordered list of SecondaryValidationVariableComplexType elements, created in the constructor;
	 * all variable methods read or change it in place, and duplicates are allowed.
	 */
	private java.util.ArrayList _variableList;
	private RelativePeriodComplexType _checkRelativePeriod;

	private int _minNumberOfValues;

	/**
	 * False until setMinNumberOfValues runs; hasMinNumberOfValues returns it so callers can see
	 * whether the count returned by the getter was ever given.
	 */
	private boolean _has_minNumberOfValues;


	private LogEventGroup _logEventGroup;


	/**
	 * Fully qualified name of the implementation class; the constructor sets the same string after
	 * this initializer, so editing only this line changes nothing for new instances.
	 */
	private java.lang.String _className = "nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.MinimumNumberOfReliableValuesCheck";


      //----------------/

	//- Constructors -/

      //----------------/

	public MinimumNumberOfReliableValuesCheckComplexType() {
		super();
		_variableList = new ArrayList();
		// Runs after the field initializers, making this the starting class name of every new
		// instance.
		setClassName("nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.MinimumNumberOfReliableValuesCheck");
	}


      //-----------/

	//- Methods -/

      //-----------/


	public void addVariable(SecondaryValidationVariableComplexType vSecondaryValidationVariableComplexType) throws java.lang.IndexOutOfBoundsException {
		_variableList.add(vSecondaryValidationVariableComplexType);
	}


	/**
	 * Inserts and shifts later variables up; ArrayList throws IndexOutOfBoundsException when the
	 * index is below zero or above the size, and an index equal to the size appends.
	 */
	public void addVariable(int index, SecondaryValidationVariableComplexType vSecondaryValidationVariableComplexType) throws java.lang.IndexOutOfBoundsException{
		_variableList.add(index, vSecondaryValidationVariableComplexType);
	}


	public void clearVariable() {
		_variableList.clear();
	}


	/**
	 * The enumeration is backed by the live list, so changing the list during enumeration makes
	 * the ArrayList iterator throw ConcurrentModificationException.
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
	 * Builds a new array with the same variable references in list order; an empty list gives a
	 * zero-length array and writes to the array do not reach the list.
	 */
	public SecondaryValidationVariableComplexType[] getVariable() {
		int size = _variableList.size();
		SecondaryValidationVariableComplexType[] mArray = new SecondaryValidationVariableComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (SecondaryValidationVariableComplexType) _variableList
					.get(index);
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
	 * Calls validate and maps a ValidationException to false, so the reason for failure is not
	 * passed on.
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
	 * Removes the first variable equal to the argument by equals, leaving any later duplicates,
	 * and returns whether a match was found.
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
	 * Stores the count and marks it as given, so an explicit 0 is distinguished from an unset
	 * count.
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
	 * Clears the list and then copies in the array's elements in order; a null array throws
	 * NullPointerException with the list already empty.
	 */
	public void setVariable(SecondaryValidationVariableComplexType[] vVariableArray) {
		//-- copy array
		_variableList.clear();

		for (int i = 0; i < vVariableArray.length; i++) {
			_variableList.add(vVariableArray[i]);
		}
	}


	/**
	 * Unmarshals XML from the reader into a new instance through Castor's binding for this class,
	 * throwing MarshalException or ValidationException on bad input.
	 */
	public static MinimumNumberOfReliableValuesCheckComplexType unmarshalMinimumNumberOfReliableValuesCheckComplexType(java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (MinimumNumberOfReliableValuesCheckComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MinimumNumberOfReliableValuesCheckComplexType.class, reader);
	}


	/**
	 * Checks this object with a new Castor Validator, which throws ValidationException when a
	 * constraint from the class's descriptor is not met.
	 */
	public void validate()
	throws org.exolab.castor.xml.ValidationException {
		Validator validator = new Validator();
		validator.validate(this);
	}

}
