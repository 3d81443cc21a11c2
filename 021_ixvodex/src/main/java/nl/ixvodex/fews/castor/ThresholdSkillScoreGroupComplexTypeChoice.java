package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ThresholdSkillScoreGroupComplexTypeChoice.
 */
@SuppressWarnings({"UnnecessaryUnboxing","UnnecessaryBoxing"})
public class ThresholdSkillScoreGroupComplexTypeChoice implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoiceSequence _thresholdSkillScoreGroupComplexTypeChoiceSequence;

	/**
	 * A group of thresholds in a ThresholdSkillScore group.
	 */
	private java.util.ArrayList _childList;


	// ----------------/
	// - Constructors -/
	// ----------------/

	public ThresholdSkillScoreGroupComplexTypeChoice() {
		// The child list is non-null from construction. The sequence field starts null and stays
		// null until set.
		super();
		_childList = new java.util.ArrayList<Object>();
	}


	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addChild.
	 * 
	 * @param vChild
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addChild(final nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType vChild) throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. Null and repeated children are stored as given.
		_childList.add(vChild);
	}

	/**
	 * Method addChild.
	 * 
	 * @param index
	 * @param vChild
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addChild(final int index, final nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType vChild) throws java.lang.IndexOutOfBoundsException {
		// Any index from 0 to size inclusive is accepted, and size appends. Later children shift
		// right, and other indexes throw IndexOutOfBoundsException.
		_childList.add(index, vChild);
	}

	public void clearChild() {
		// Empties the list in place. Arrays already returned by getChild() are unaffected.
		_childList.clear();
	}

	/**
	 * Method enumerateChild.
	 * 
	 * @return an Enumeration over all
	 * nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType elements
	 */
	public java.util.Enumeration enumerateChild() {
		// The enumeration reads the live list. Adding or removing children before it finishes
		// causes ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_childList.iterator());
	}

	/**
	 * Method getChild.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return the value of the
	 * nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType at the
	 * given index
	 */
	public nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType getChild(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _childList.size()) {
			// With the list's own check in get, any index outside 0 to size-1 ends in
			// IndexOutOfBoundsException.
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType) _childList.get(index);
	}

	/**
	 * Method getChild.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType[] getChild() {
		int size = _childList.size();
		// Each call returns a new array holding the same child objects. Replacing array slots does
		// not touch the list.
		nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType[] mArray = new nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType) _childList.get(index);
		}

		return mArray;
	}

	/**
	 * Method getChildCount.
	 * 
	 * @return the size of this collection
	 */
	public int getChildCount() {
		return _childList.size();
	}

	public nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoiceSequence getThresholdSkillScoreGroupComplexTypeChoiceSequence() {
		// Returns null until a sequence has been set or unmarshalled.
		return this._thresholdSkillScoreGroupComplexTypeChoiceSequence;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Only ValidationException becomes false. Other exceptions propagate.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during
	 * marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeChild.
	 * 
	 * @param vChild
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeChild(final nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType vChild) {
		// ArrayList matches with equals, so which child is removed depends on how the child type
		// defines equality. Only the first match goes.
		boolean removed = _childList.remove(vChild);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vChild
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setChild(final int index, final nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType vChild) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _childList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces in place. Valid indexes run from 0 to size-1, and the list never grows here.
		_childList.set(index, vChild);
	}

	/**
	 * 
	 * 
	 * @param childArray
	 */
	public void setChild(final nl.ixvodex.fews.castor.ThresholdSkillScoreGroupChildComplexType[] childArray) {
		//-- copy array
		_childList.clear();

		// The list is cleared before the array is read. A null array leaves no children and then
		// throws NullPointerException.
		for (int i = 0; i < childArray.length; i++) {
			_childList.add(childArray[i]);
		}
	}

	/**
	 * Sets the value of field 'thresholdSkillScoreGroupComplexTypeChoiceSequence'.
	 * 
	 * @param thresholdSkillScoreGroupComplexTypeChoiceSequence the value of field
	 * 'thresholdSkillScoreGroupComplexTypeChoiceSequence'.
	 */
	public void setThresholdSkillScoreGroupComplexTypeChoiceSequence(final nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoiceSequence thresholdSkillScoreGroupComplexTypeChoiceSequence) {
		this._thresholdSkillScoreGroupComplexTypeChoiceSequence = thresholdSkillScoreGroupComplexTypeChoiceSequence;
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoice
	 */
	public static nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoice unmarshalThresholdSkillScoreGroupComplexTypeChoice(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// The cast holds because this class is passed to Unmarshaller as the target.
		return (nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoice) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoice.class, reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		Validator validator = new Validator();
		validator.validate(this);
	}

}
