package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ModifierListComplexType.
 */
public class ModifierListComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private java.util.ArrayList _modifierList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ModifierListComplexType() {
		super();
		// The list starts empty rather than null. It is raw, so the ModifierComplexType casts
		// below hold only while elements come in through the typed add and set methods.
		_modifierList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/
	/**
	 * 
	 * 
	 * @param vModifier
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addModifier(
			nl.ixvodex.fews.castor.ModifierComplexType vModifier)
			throws java.lang.IndexOutOfBoundsException {
		// Duplicates and null are accepted. The object is stored by reference, not copied.
		_modifierList.add(vModifier);
	} // -- void addModifier(nl.ixvodex.fews.castor.ModifierComplexType)

	/**
	 * 
	 * 
	 * @param index
	 * @param vModifier
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addModifier(int index,
			nl.ixvodex.fews.castor.ModifierComplexType vModifier)
			throws java.lang.IndexOutOfBoundsException {
		// The index may run from 0 to the current size, otherwise the list throws
		// IndexOutOfBoundsException. Later modifiers shift up by one.
		_modifierList.add(index, vModifier);
	} // -- void addModifier(int,
		// nl.ixvodex.fews.castor.ModifierComplexType)

	public void clearModifier() {
		_modifierList.clear();
	} // -- void clearModifier()

	/**
	 * Method enumerateModifier.
	 * 
	 * @return an Enumeration over all
	 *         nl.ixvodex.fews.castor.ModifierComplexType elements
	 */
	public java.util.Enumeration enumerateModifier() {
		// This wraps the list's live iterator. Adding or removing modifiers while enumerating
		// makes it fail on its next step.
		return new org.exolab.castor.util.IteratorEnumeration(_modifierList
				.iterator());
	} // -- java.util.Enumeration enumerateModifier()

	/**
	 * Returns the value of field 'modifier'.
	 * 
	 * @param index
	 * @return the value of field 'modifier'.
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public nl.ixvodex.fews.castor.ModifierComplexType getModifier(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _modifierList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// An index equal to the size passes the check above, and the list's get then throws
		// IndexOutOfBoundsException, so only 0 to size-1 returns a modifier.
		return (ModifierComplexType) _modifierList.get(index);
	} // -- nl.ixvodex.fews.castor.ModifierComplexType getModifier(int)

	/**
	 * Returns the value of field 'modifier'.
	 * 
	 * @return the value of field 'modifier'.
	 */
	public nl.ixvodex.fews.castor.ModifierComplexType[] getModifier() {
		int size = _modifierList.size();
		// The array is new on each call, but it holds the same modifier objects as the list. Edits
		// to an element show up here too.
		nl.ixvodex.fews.castor.ModifierComplexType[] mArray = new nl.ixvodex.fews.castor.ModifierComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (ModifierComplexType) _modifierList.get(index);
		}

		return mArray;
	} // -- nl.ixvodex.fews.castor.ModifierComplexType[] getModifier()

	/**
	 * Method getModifierCount.
	 * 
	 * @return the size of this collection
	 */
	public int getModifierCount() {
		return _modifierList.size();
	} // -- int getModifierCount()

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			// Failure detail is dropped. Use validate to see which rule failed.
			return false;
		}
		return true;
	} // -- boolean isValid()

	/**
	 * Method marshal.
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	} // -- void marshal(java.io.Writer)

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	} // -- void marshal(org.xml.sax.ContentHandler)

	/**
	 * Method removeModifier.
	 * 
	 * @param vModifier
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeModifier(
			nl.ixvodex.fews.castor.ModifierComplexType vModifier) {
		// Matching uses equals and only the first match is removed. False means no element
		// matched.
		boolean removed = _modifierList.remove(vModifier);
		return removed;
	} // -- boolean removeModifier(nl.ixvodex.fews.castor.ModifierComplexType)

	/**
	 * 
	 * 
	 * @param index
	 * @param vModifier
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void setModifier(int index,
			nl.ixvodex.fews.castor.ModifierComplexType vModifier)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _modifierList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// An index equal to the size reaches the list, whose set throws IndexOutOfBoundsException.
		_modifierList.set(index, vModifier);
	} // -- void setModifier(int,
		// nl.ixvodex.fews.castor.ModifierComplexType)

	/**
	 * 
	 * 
	 * @param modifierArray
	 */
	public void setModifier(
			nl.ixvodex.fews.castor.ModifierComplexType[] modifierArray) {
		// -- copy array
		_modifierList.clear();

		// The list is already cleared, so a null array leaves it empty and then throws
		// NullPointerException. Only references are copied.
		for (int i = 0; i < modifierArray.length; i++) {
			_modifierList.add(modifierArray[i]);
		}
	} // -- void setModifier(nl.ixvodex.fews.castor.ModifierComplexType[])

	/**
	 * Method unmarshalModifierListComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.ModifierListComplexType
	 */
	public static nl.ixvodex.fews.castor.ModifierListComplexType unmarshalModifierListComplexType(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast holds because this class is the type the unmarshaller is asked to build.
		return (nl.ixvodex.fews.castor.ModifierListComplexType) Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.ModifierListComplexType.class,
						reader);
	} // -- nl.ixvodex.fews.castor.ModifierListComplexType
	// unmarshalModifierListComplexType(java.io.Reader)

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} // -- void validate()

}
