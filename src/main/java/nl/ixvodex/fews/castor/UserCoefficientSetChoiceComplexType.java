/*
 * Keeps two independent ordered lists of UserCoefficientSetComplexType entries, one reached
 * through the Periodic methods and one through the Simple methods, and binds them to XML through
 * Castor. Each list is made empty in the constructor and never replaced. The add, set, remove,
 * clear and enumerate methods of one kind touch only that kind's list. The class itself lets both
 * lists hold entries at once, and the same set object may sit in both. marshal writes both lists
 * out, and unmarshalUserCoefficientSetChoiceComplexType builds a new instance from a Reader.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class UserCoefficientSetChoiceComplexType.
 */
public class UserCoefficientSetChoiceComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _periodicList
	 */
	private java.util.ArrayList _periodicList;

	/**
	 * Field _simpleList
	 */
	private java.util.ArrayList _simpleList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public UserCoefficientSetChoiceComplexType() {
		super();
		_periodicList = new ArrayList();
		// Both lists start empty, so both array getters return zero-length arrays and both counts
		// are 0 on a new instance.
		_simpleList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addPeriodic
	 * 
	 * @param vPeriodic
	 */
	public void addPeriodic(final nl.ixvodex.fews.castor.UserCoefficientSetComplexType vPeriodic) throws java.lang.IndexOutOfBoundsException {
		// Appends to the periodic list only; null and duplicates are stored as given.
		_periodicList.add(vPeriodic);
	}

	/**
	 * Method addPeriodic
	 * 
	 * @param index
	 * @param vPeriodic
	 */
	public void addPeriodic(final int index, final nl.ixvodex.fews.castor.UserCoefficientSetComplexType vPeriodic) throws java.lang.IndexOutOfBoundsException {
		// ArrayList accepts an index from 0 to size here, so with 3 periodic entries index 3
		// appends and index 4 throws IndexOutOfBoundsException.
		_periodicList.add(index, vPeriodic);
	}

	/**
	 * Method addSimple
	 * 
	 * @param vSimple
	 */
	public void addSimple(final nl.ixvodex.fews.castor.UserCoefficientSetComplexType vSimple) throws java.lang.IndexOutOfBoundsException {
		// Appends to the simple list only, leaving the periodic list as it is.
		_simpleList.add(vSimple);
	}

	/**
	 * Method addSimple
	 * 
	 * @param index
	 * @param vSimple
	 */
	public void addSimple(final int index, final nl.ixvodex.fews.castor.UserCoefficientSetComplexType vSimple) throws java.lang.IndexOutOfBoundsException {
		// Same insertion rule as the indexed addPeriodic, counted against the simple list's own
		// size.
		_simpleList.add(index, vSimple);
	}

	/**
	 * Method clearPeriodic
	 */
	public void clearPeriodic() {
		// Empties only the periodic list; simple entries stay.
		_periodicList.clear();
	}

	/**
	 * Method clearSimple
	 */
	public void clearSimple() {
		_simpleList.clear();
	}

	/**
	 * Method enumeratePeriodic
	 */
	public java.util.Enumeration enumeratePeriodic() {
		// Backed by the live periodic list, so changing that list while enumerating makes
		// ArrayList's fail-fast iterator throw ConcurrentModificationException.
		return new IteratorEnumeration(_periodicList.iterator());
	}

	/**
	 * Method enumerateSimple
	 */
	public java.util.Enumeration enumerateSimple() {
		// Same live-view behaviour as enumeratePeriodic, over the simple list.
		return new IteratorEnumeration(_simpleList.iterator());
	}

	/**
	 * Method getPeriodic
	 * 
	 * @param index
	 */
	public nl.ixvodex.fews.castor.UserCoefficientSetComplexType getPeriodic(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _periodicList.size()))
			throw new IndexOutOfBoundsException();

		return (nl.ixvodex.fews.castor.UserCoefficientSetComplexType) _periodicList.get(index);
	}

	/**
	 * Method getPeriodic
	 */
	public nl.ixvodex.fews.castor.UserCoefficientSetComplexType[] getPeriodic() {
		int size = _periodicList.size();
		// A new array on each call: writing into it leaves the list unchanged, while the set
		// objects in it are the same ones the list holds.
		nl.ixvodex.fews.castor.UserCoefficientSetComplexType[] mArray = new nl.ixvodex.fews.castor.UserCoefficientSetComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.UserCoefficientSetComplexType) _periodicList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getPeriodicCount
	 */
	public int getPeriodicCount() {
		return _periodicList.size();
	}

	/**
	 * Method getSimple
	 * 
	 * @param index
	 */
	public nl.ixvodex.fews.castor.UserCoefficientSetComplexType getSimple(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _simpleList.size()))
			throw new IndexOutOfBoundsException();

		return (nl.ixvodex.fews.castor.UserCoefficientSetComplexType) _simpleList.get(index);
	}

	/**
	 * Method getSimple
	 */
	public nl.ixvodex.fews.castor.UserCoefficientSetComplexType[] getSimple() {
		int size = _simpleList.size();
		// Same snapshot rule as getPeriodic(), taken from the simple list.
		nl.ixvodex.fews.castor.UserCoefficientSetComplexType[] mArray = new nl.ixvodex.fews.castor.UserCoefficientSetComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.UserCoefficientSetComplexType) _simpleList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getSimpleCount
	 */
	public int getSimpleCount() {
		return _simpleList.size();
	}

	/**
	 * Method isValid
	 */
	public boolean isValid() {
		try {
			// Only ValidationException is turned into false; other exceptions raised during
			// validation escape to the caller.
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
		// Gives the same content as the Writer overload, delivered to handler as SAX events
		// instead of text.
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removePeriodic
	 * 
	 * @param vPeriodic
	 */
	public boolean removePeriodic(final nl.ixvodex.fews.castor.UserCoefficientSetComplexType vPeriodic) {
		// Matches by equals and removes just the first match; returns false and changes nothing if
		// the periodic list has no equal entry.
		boolean removed = _periodicList.remove(vPeriodic);
		return removed;
	}

	/**
	 * Method removeSimple
	 * 
	 * @param vSimple
	 */
	public boolean removeSimple(final nl.ixvodex.fews.castor.UserCoefficientSetComplexType vSimple) {
		// Same rule as removePeriodic, applied to the simple list.
		boolean removed = _simpleList.remove(vSimple);
		return removed;
	}

	/**
	 * Method setPeriodic
	 * 
	 * @param index
	 * @param vPeriodic
	 */
	public void setPeriodic(final int index, final nl.ixvodex.fews.castor.UserCoefficientSetComplexType vPeriodic) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _periodicList.size()))
			throw new IndexOutOfBoundsException();
		_periodicList.set(index, vPeriodic);
	}

	/**
	 * Method setPeriodic
	 * 
	 * @param periodicArray
	 */
	public void setPeriodic(final nl.ixvodex.fews.castor.UserCoefficientSetComplexType[] periodicArray) {
		// -- copy array
		_periodicList.clear();

		// A null periodicArray throws NullPointerException here, after the periodic list has
		// already been cleared.
		for (int i = 0; i < periodicArray.length; i++) {
			_periodicList.add(periodicArray[i]);
		}
	}

	/**
	 * Method setSimple
	 * 
	 * @param index
	 * @param vSimple
	 */
	public void setSimple(final int index, final nl.ixvodex.fews.castor.UserCoefficientSetComplexType vSimple) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _simpleList.size()))
			throw new IndexOutOfBoundsException();
		_simpleList.set(index, vSimple);
	}

	/**
	 * Method setSimple
	 * 
	 * @param simpleArray
	 */
	public void setSimple(final nl.ixvodex.fews.castor.UserCoefficientSetComplexType[] simpleArray) {
		// -- copy array
		_simpleList.clear();

		// A null simpleArray throws NullPointerException here, after the simple list has already
		// been cleared.
		for (int i = 0; i < simpleArray.length; i++) {
			_simpleList.add(simpleArray[i]);
		}
	}

	/**
	 * Method unmarshalUserCoefficientSetChoiceComplexType
	 * 
	 * @param reader
	 */
	public static nl.ixvodex.fews.castor.UserCoefficientSetChoiceComplexType unmarshalUserCoefficientSetChoiceComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Builds and returns a new instance from reader; MarshalException or ValidationException
		// propagate when the XML cannot be read into this type.
		return (nl.ixvodex.fews.castor.UserCoefficientSetChoiceComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.UserCoefficientSetChoiceComplexType.class, reader);
	}

	/**
	 * Method validate
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		Validator validator = new Validator();
		// A fresh Validator per call checks both lists against the constraints the class
		// descriptor declares.
		validator.validate(this);
	}

}
