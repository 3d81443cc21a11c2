/*
 * Adds an ordered list of UserCoefficientComplexType entries to the fields inherited from
 * CoefficientSetBaseComplexType, and binds the whole object to XML through Castor. The list is
 * created empty in the constructor, after super(), and never replaced.
 * UserCoefficientSetComplexTypeDescriptor reads the list through getCoefficient() when writing. It
 * fills the list one entry at a time through addCoefficient(...) when reading. That descriptor
 * requires at least one coefficient, so a new instance fails validate and isValid until one is
 * added.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class UserCoefficientSetComplexType.
 */
public class UserCoefficientSetComplexType extends CoefficientSetBaseComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _coefficientList
	 */
	private java.util.ArrayList _coefficientList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public UserCoefficientSetComplexType() {
		super();
		// Set up after super() so the inherited part is initialised first; the list begins with 0
		// entries, which the descriptor's minimum of 1 rejects at validation.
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
	public void addCoefficient(final nl.ixvodex.fews.castor.UserCoefficientComplexType vCoefficient) throws java.lang.IndexOutOfBoundsException {
		// This is also the path the descriptor's field handler uses during unmarshalling, so each
		// coefficient element read is appended here in document order.
		_coefficientList.add(vCoefficient);
	}

	/**
	 * Method addCoefficient
	 * 
	 * @param index
	 * @param vCoefficient
	 */
	public void addCoefficient(final int index, final nl.ixvodex.fews.castor.UserCoefficientComplexType vCoefficient) throws java.lang.IndexOutOfBoundsException {
		// The index may run from 0 to the current size; with 1 coefficient, index 0 puts the new
		// one first and index 2 throws IndexOutOfBoundsException.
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
		// Wraps the live list's iterator, so changing the list while enumerating makes ArrayList's
		// fail-fast iterator throw ConcurrentModificationException.
		return new IteratorEnumeration(_coefficientList.iterator());
	}

	/**
	 * Method getCoefficient
	 * 
	 * @param index
	 */
	public nl.ixvodex.fews.castor.UserCoefficientComplexType getCoefficient(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _coefficientList.size()))
			throw new IndexOutOfBoundsException();

		return (nl.ixvodex.fews.castor.UserCoefficientComplexType) _coefficientList.get(index);
	}

	/**
	 * Method getCoefficient
	 */
	public nl.ixvodex.fews.castor.UserCoefficientComplexType[] getCoefficient() {
		int size = _coefficientList.size();
		// The descriptor's getValue returns this fresh array when marshalling; it holds the same
		// coefficient objects as the list.
		nl.ixvodex.fews.castor.UserCoefficientComplexType[] mArray = new nl.ixvodex.fews.castor.UserCoefficientComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.UserCoefficientComplexType) _coefficientList.get(index);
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
	 * Method isValid
	 */
	public boolean isValid() {
		try {
			// Yields false at least whenever the list is empty, because the descriptor demands one
			// or more coefficients.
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
	public boolean removeCoefficient(final nl.ixvodex.fews.castor.UserCoefficientComplexType vCoefficient) {
		// Removes only the first entry equal to the argument by equals; returns false when none
		// matches.
		boolean removed = _coefficientList.remove(vCoefficient);
		return removed;
	}

	/**
	 * Method setCoefficient
	 * 
	 * @param index
	 * @param vCoefficient
	 */
	public void setCoefficient(final int index, final nl.ixvodex.fews.castor.UserCoefficientComplexType vCoefficient) throws java.lang.IndexOutOfBoundsException {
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
	public void setCoefficient(final nl.ixvodex.fews.castor.UserCoefficientComplexType[] coefficientArray) {
		// -- copy array
		_coefficientList.clear();

		// A null array throws NullPointerException here, after the clear; an empty array leaves
		// the list empty, which then fails validation.
		for (int i = 0; i < coefficientArray.length; i++) {
			_coefficientList.add(coefficientArray[i]);
		}
	}

	/**
	 * Method unmarshalUserCoefficientSetComplexType
	 * 
	 * @param reader
	 */
	public static nl.ixvodex.fews.castor.UserCoefficientSetComplexType unmarshalUserCoefficientSetComplexType(final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Returns a new instance built from reader, with coefficients appended through the
		// descriptor's handler as they are read.
		return (nl.ixvodex.fews.castor.UserCoefficientSetComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.UserCoefficientSetComplexType.class, reader);
	}

	/**
	 * Method validate
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		Validator validator = new Validator();
		// A fresh Validator per call checks the coefficient minimum, together with whatever the
		// inherited part declares.
		validator.validate(this);
	}

}
