package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class UserDefinedEquationComplexType.
 */
public class UserDefinedEquationComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _userDefinedEquation
	 */
	private java.lang.String _userDefinedEquation;

	/**
	 * Field _inputVariable
	 */
	private java.lang.String _inputVariable;

	/**
	 * Field _coefficientList
	 */
	private java.util.ArrayList _coefficientList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public UserDefinedEquationComplexType() {
		super();
		// Only the coefficient list is created here. The equation and input variable stay null
		// until set.
		_coefficientList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addCoefficient
	 * 
	 * @param vCoefficient
	 */
	public void addCoefficient(final nl.ixvodex.fews.castor.RatingCurveEquationCoefficientComplexType vCoefficient)
			throws java.lang.IndexOutOfBoundsException {
		_coefficientList.add(vCoefficient);
	}

	/**
	 * Method addCoefficient
	 * 
	 * @param index
	 * @param vCoefficient
	 */
	public void addCoefficient(final int index, final nl.ixvodex.fews.castor.RatingCurveEquationCoefficientComplexType vCoefficient)
			throws java.lang.IndexOutOfBoundsException {
		// Inserts before the element at index. The index may be 0 to the current size, where size
		// appends.
		_coefficientList.add(index, vCoefficient);
	}

	/**
	 * Method clearCoefficient
	 */
	public void clearCoefficient() {
		_coefficientList.clear();
	}

	/**
	 * Method enumerateCoefficient
	 */
	public java.util.Enumeration enumerateCoefficient() {
		// Enumerates the live list. Changing it meanwhile makes the iterator throw
		// ConcurrentModificationException.
		return new IteratorEnumeration(_coefficientList.iterator());
	}

	/**
	 * Method getCoefficient
	 * 
	 * @param index
	 */
	public nl.ixvodex.fews.castor.RatingCurveEquationCoefficientComplexType getCoefficient(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _coefficientList.size()))
			throw new IndexOutOfBoundsException();

		return (nl.ixvodex.fews.castor.RatingCurveEquationCoefficientComplexType) _coefficientList.get(index);
	}

	/**
	 * Method getCoefficient
	 */
	public nl.ixvodex.fews.castor.RatingCurveEquationCoefficientComplexType[] getCoefficient() {
		// Each call returns a new array, so edits to it do not reach the list, while the
		// coefficient objects are shared. An empty list gives a zero-length array.
		int size = _coefficientList.size();
		nl.ixvodex.fews.castor.RatingCurveEquationCoefficientComplexType[] mArray = new nl.ixvodex.fews.castor.RatingCurveEquationCoefficientComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.RatingCurveEquationCoefficientComplexType) _coefficientList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getCoefficientCount
	 */
	public int getCoefficientCount() {
		return _coefficientList.size();
	}

	/**
	 * Returns the value of field 'inputVariable'.
	 * 
	 * @return the value of field 'InputVariable'.
	 */
	public java.lang.String getInputVariable() {
		return _inputVariable;
	}

	/**
	 * Returns the value of field 'userDefinedEquation'.
	 * 
	 * @return the value of field 'UserDefinedEquation'.
	 */
	public java.lang.String getUserDefinedEquation() {
		return _userDefinedEquation;
	}

	/**
	 * Method isValid
	 */
	public boolean isValid() {
		// ValidationException becomes false; other exceptions propagate.
		try {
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
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeCoefficient
	 * 
	 * @param vCoefficient
	 */
	public boolean removeCoefficient(final nl.ixvodex.fews.castor.RatingCurveEquationCoefficientComplexType vCoefficient) {
		// Removes the first equal coefficient only and returns false if none matches.
		boolean removed = _coefficientList.remove(vCoefficient);
		return removed;
	}

	/**
	 * Method setCoefficient
	 * 
	 * @param index
	 * @param vCoefficient
	 */
	public void setCoefficient(final int index, final nl.ixvodex.fews.castor.RatingCurveEquationCoefficientComplexType vCoefficient)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _coefficientList.size()))
			throw new IndexOutOfBoundsException();
		_coefficientList.set(index, vCoefficient);
	}

	/**
	 * Method setCoefficient
	 * 
	 * @param coefficientArray
	 */
	public void setCoefficient(final nl.ixvodex.fews.castor.RatingCurveEquationCoefficientComplexType[] coefficientArray) {
		// -- copy array
		_coefficientList.clear();

		// The list is cleared before the array is read. A null array throws NullPointerException
		// and leaves no coefficients. Null entries are kept.
		for (int i = 0; i < coefficientArray.length; i++) {
			_coefficientList.add(coefficientArray[i]);
		}
	}

	/**
	 * Sets the value of field 'inputVariable'.
	 * 
	 * @param inputVariable the value of field 'inputVariable'.
	 */
	public void setInputVariable(final java.lang.String inputVariable) {
		// Stored as given with no checks. Null clears it.
		this._inputVariable = inputVariable;
	}

	/**
	 * Sets the value of field 'userDefinedEquation'.
	 * 
	 * @param userDefinedEquation the value of field 'userDefinedEquation'.
	 */
	public void setUserDefinedEquation(final java.lang.String userDefinedEquation) {
		// Stored as given, without parsing or checking. Null clears the value.
		this._userDefinedEquation = userDefinedEquation;
	}

	/**
	 * Method unmarshalUserDefinedEquationComplexType
	 * 
	 * @param reader
	 */
	public static nl.ixvodex.fews.castor.UserDefinedEquationComplexType unmarshalUserDefinedEquationComplexType(final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.UserDefinedEquationComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.UserDefinedEquationComplexType.class, reader);
	}

	/**
	 * Method validate
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		Validator validator = new Validator();
		validator.validate(this);
	}

}
