/*
 * Describes one minimum-number-of-reliable-or-doubtful-values check for secondary validation as a
 * Castor-bound bean: an id, an ordered list of variables, a relative check period, a minimum
 * count, a log event group and the implementation class name. Castor's Marshaller and Unmarshaller
 * move it to and from XML through its accessors, and its Validator checks it against this class's
 * constraints. The count sits in a primitive int whose companion _has_ flag is raised only by its
 * setter, so a count never given, which reads as 0, differs from one set to 0. The constructor
 * fixes the class name, which setClassName may later overwrite.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class MinimumNumberOfReliableOrDoubtfulValuesCheckComplexType extends SecondaryValidationBaseComplexType  implements java.io.Serializable {


	private java.lang.String _id;
	/**
	 * Ordered list of SecondaryValidationVariableComplexType elements, created in the constructor
	 * and changed in place by the variable methods; the same variable may be added twice.
	 */
	private java.util.ArrayList _variableList;
	private RelativePeriodComplexType _checkRelativePeriod;


	private int _minNumberOfValues;


	/**
	 * Stays false until setMinNumberOfValues is called, since the int default 0 alone cannot show
	 * whether a count was configured.
	 */
	private boolean _has_minNumberOfValues;


	private LogEventGroup _logEventGroup;


	/**
	 * Fully qualified implementation class name; the constructor assigns the same string again, so
	 * a change has to be made in both places to take effect.
	 */
	private java.lang.String _className = "nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.MinimumNumberOfReliableOrDoubtfulValuesCheck";


      //----------------/

	//- Constructors -/

      //----------------/

	public MinimumNumberOfReliableOrDoubtfulValuesCheckComplexType() {
		super();
		_variableList = new ArrayList();
		// Runs after the field initializers and so decides the class name a new instance starts
		// with.
		setClassName("nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.MinimumNumberOfReliableOrDoubtfulValuesCheck");
	}

      //-----------/

	//- Methods -/

      //-----------/


	public void addVariable(SecondaryValidationVariableComplexType vSecondaryValidationVariableComplexType) throws java.lang.IndexOutOfBoundsException {
		_variableList.add(vSecondaryValidationVariableComplexType);
	}


	/**
	 * Places the variable at the index and shifts the rest up; ArrayList rejects an index below
	 * zero or above the size with IndexOutOfBoundsException, and an index equal to the size
	 * appends.
	 */
	public void addVariable(int index, SecondaryValidationVariableComplexType vSecondaryValidationVariableComplexType) throws java.lang.IndexOutOfBoundsException {
		_variableList.add(index, vSecondaryValidationVariableComplexType);
	}


	public void clearVariable() {
		_variableList.clear();
	}


	/**
	 * Enumerates the live list, so an add or remove during enumeration makes the ArrayList
	 * iterator throw ConcurrentModificationException.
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
	 * Copies the references into a new array of the list's size; with 3 variables it returns a
	 * 3-slot array in list order, and with none a zero-length array.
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
	 * Turns a ValidationException from validate into false and success into true, dropping the
	 * failure detail.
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
	 * Removes only the first variable equal to the argument by equals and returns whether one was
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
	 * Stores the count and raises the presence flag, so hasMinNumberOfValues becomes true even for
	 * 0.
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
	 * NullPointerException after the list has been cleared.
	 */
	public void setVariable(SecondaryValidationVariableComplexType[] vVariableArray) {
		//-- copy array
		_variableList.clear();

		for (int i = 0; i < vVariableArray.length; i++) {
			_variableList.add(vVariableArray[i]);
		}
	}


	/**
	 * Creates a new instance from the XML on the reader using Castor's binding for this class; the
	 * cast needs the input to map to this type.
	 */
	public static MinimumNumberOfReliableOrDoubtfulValuesCheckComplexType unmarshalMinimumNumberOfReliableOrDoubtfulValuesCheckComplexType(java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (MinimumNumberOfReliableOrDoubtfulValuesCheckComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MinimumNumberOfReliableOrDoubtfulValuesCheckComplexType.class, reader);
	}


	/**
	 * A new Validator checks this object against the constraints Castor holds for its class and
	 * throws ValidationException when one fails.
	 */
	public void validate()
	throws org.exolab.castor.xml.ValidationException {
		Validator validator = new Validator();
		validator.validate(this);
	}

}
