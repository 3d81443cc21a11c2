/*
 * Describes one minimum-number-of-values check for secondary validation as a Castor-bound bean: an
 * id, an ordered list of variables, a relative check period, a minimum count, a log event group
 * and the implementation class name. Castor's Marshaller and Unmarshaller convert it to and from
 * XML through its accessors, and its Validator checks it against the constraints for this class.
 * The count is a primitive int with a _has_ flag set only by its setter, so a count never given,
 * which reads as 0, is distinct from one set to 0. The constructor fixes the class name, and
 * setClassName can replace it.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.ContentHandler;

public class MinimumNumberOfValuesCheckComplexType extends SecondaryValidationBaseComplexType  implements java.io.Serializable {


	private java.lang.String _id;
	/**
	 * Ordered list of SecondaryValidationVariableComplexType elements, created in the constructor
	 * and changed in place by the variable methods; duplicates are kept.
	 */
	private java.util.ArrayList _variableList;
	private RelativePeriodComplexType _checkRelativePeriod;


	private int _minNumberOfValues;


	/**
	 * Remains false until setMinNumberOfValues is called, because the int field alone reads 0
	 * whether or not a count was configured.
	 */
	private boolean _has_minNumberOfValues;


	private LogEventGroup _logEventGroup;


	/**
	 * Fully qualified implementation class name; the constructor assigns the same string after
	 * this initializer, so both places must change together.
	 */
	private java.lang.String _className = "nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.MinimumNumberOfValuesCheck";


      //----------------/

	//- Constructors -/

      //----------------/

	public MinimumNumberOfValuesCheckComplexType() {
		super();
		_variableList = new ArrayList();
		// Runs after the field initializers and so fixes the class name a new instance starts
		// with.
		setClassName("nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.MinimumNumberOfValuesCheck");
	}

      //-----------/

	//- Methods -/

      //-----------/


	public void addVariable(SecondaryValidationVariableComplexType vSecondaryValidationVariableComplexType) throws java.lang.IndexOutOfBoundsException {
		_variableList.add(vSecondaryValidationVariableComplexType);
	}


	/**
	 * Inserts at the index and shifts later elements up; ArrayList throws
	 * IndexOutOfBoundsException for an index below zero or above the size, and an index equal to
	 * the size appends.
	 */
	public void addVariable(int index, SecondaryValidationVariableComplexType vSecondaryValidationVariableComplexType) throws java.lang.IndexOutOfBoundsException {
		_variableList.add(index, vSecondaryValidationVariableComplexType);
	}


	public void clearVariable() {
		_variableList.clear();
	}


	/**
	 * Walks the live list, so changing it during enumeration makes the ArrayList iterator throw
	 * ConcurrentModificationException.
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
	 * Copies the references into a new array of the list's size in list order; with no variables
	 * the result is a zero-length array, and the array is independent of the list.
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
	 * Runs validate and answers false on a ValidationException, true otherwise, without passing on
	 * the failure detail.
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
	 * Drops only the first variable equal to the argument by equals and reports whether any was
	 * removed.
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
	 * Stores the count and raises the presence flag, so hasMinNumberOfValues is true afterwards
	 * even for 0.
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
	 * Replaces the list contents with the array's elements in order; a null array throws
	 * NullPointerException after the list is already cleared.
	 */
	public void setVariable(SecondaryValidationVariableComplexType[] vVariableArray) {
		//-- copy array
		_variableList.clear();

		for (int i = 0; i < vVariableArray.length; i++) {
			_variableList.add(vVariableArray[i]);
		}
	}


	/**
	 * Reads a new instance from the XML on the reader through Castor's binding for this class; the
	 * cast needs the input to map to this type.
	 */
	public static MinimumNumberOfValuesCheckComplexType unmarshalMinimumNumberOfValuesCheckComplexType(java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (MinimumNumberOfValuesCheckComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MinimumNumberOfValuesCheckComplexType.class, reader);
	}


	/**
	 * A new Castor Validator checks this object against its class's constraints and throws
	 * ValidationException when one is broken.
	 */
	public void validate()
	throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
