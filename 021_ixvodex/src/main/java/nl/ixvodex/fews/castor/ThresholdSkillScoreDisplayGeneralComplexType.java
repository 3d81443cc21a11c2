package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ThresholdSkillScoreDisplayGeneralComplexType.
 */
@SuppressWarnings({"UnnecessaryUnboxing","UnnecessaryBoxing"})
public class ThresholdSkillScoreDisplayGeneralComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Description
	 */
	private java.lang.String _description;

	/**
	 * Display Name
	 */
	private java.lang.String _displayName;

	/**
	 * Level Threshold Id
	 */
	private java.util.ArrayList _levelThresholdIdList = new ArrayList<Object>();

	/**
	 * Rate Threshold Id
	 */
	private java.util.ArrayList _rateThresholdIdList = new ArrayList<Object>();

	/**
	 * Max Threshold Id
	 */
	private java.util.ArrayList _maxThresholdIdList = new ArrayList<Object>();

	/**
	 * Attributes that are controlling how matching events are calculated
	 */
	private ThresholdSkillScoreAttributeComplexType _attributeMatching;

	/**
	 * Attributes that are controlling how missing observed events are calculated
	 */
	private ThresholdSkillScoreAttributeComplexType _attributeMissingObserved;

	/**
	 * Attributes that are controlling how missing forecast events are calculated
	 */
	private ThresholdSkillScoreAttributeComplexType _attributeMissingForecast;

	/**
	 * Group of Event Matching Criteria parameters
	 */
	private nl.ixvodex.fews.castor.EventMatchingCriteriaGroup _eventMatchingCriteriaGroup;

	/**
	 * Parameter pair for which the contingency statistics values for different
	 * thresholds are computed
	 */
	private java.util.ArrayList _parameterPairsList;


	// ----------------/
	// - Constructors -/
	// ----------------/

	public ThresholdSkillScoreDisplayGeneralComplexType() {
		// Every list is non-null once construction finishes: three come from their declarations
		// and this one is created here. Counts on a fresh instance are therefore 0 and the array
		// getters return empty arrays rather than failing.
		super();
		_parameterPairsList = new java.util.ArrayList<Object>();
	}


	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addLevelThresholdId.
	 * 
	 * @param vLevelThresholdId
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addLevelThresholdId(final java.lang.String vLevelThresholdId) throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. Nothing here rejects null or duplicate ids, so both are stored as
		// given.
		_levelThresholdIdList.add(vLevelThresholdId);
	}

	/**
	 * Method addLevelThresholdId.
	 * 
	 * @param index
	 * @param vLevelThresholdId
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addLevelThresholdId(final int index, final java.lang.String vLevelThresholdId) throws java.lang.IndexOutOfBoundsException {
		// ArrayList accepts any index from 0 to size inclusive. An index equal to size appends,
		// later elements shift right by one, and any other index throws IndexOutOfBoundsException.
		_levelThresholdIdList.add(index, vLevelThresholdId);
	}

	/**
	 * Method addMaxThresholdId.
	 * 
	 * @param vMaxThresholdId
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addMaxThresholdId(final java.lang.String vMaxThresholdId) throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. Null and duplicate ids are kept, as with the level ids.
		_maxThresholdIdList.add(vMaxThresholdId);
	}

	/**
	 * Method addMaxThresholdId.
	 * 
	 * @param index
	 * @param vMaxThresholdId
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addMaxThresholdId(final int index, final java.lang.String vMaxThresholdId) throws java.lang.IndexOutOfBoundsException {
		// Same index rule as addLevelThresholdId(int, String): 0 to size inclusive, with size
		// meaning append.
		_maxThresholdIdList.add(index, vMaxThresholdId);
	}

	/**
	 * Method addParameterPairs.
	 * 
	 * @param vParameterPairs
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addParameterPairs(final nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType vParameterPairs) throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. Null is stored as given, because only the element type is enforced
		// here.
		_parameterPairsList.add(vParameterPairs);
	}

	/**
	 * Method addParameterPairs.
	 * 
	 * @param index
	 * @param vParameterPairs
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addParameterPairs(final int index, final nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType vParameterPairs) throws java.lang.IndexOutOfBoundsException {
		// Index 0 to size inclusive is accepted, and later pairs shift right. With 2 pairs, index
		// 2 appends and index 3 throws.
		_parameterPairsList.add(index, vParameterPairs);
	}

	/**
	 * Method addRateThresholdId.
	 * 
	 * @param vRateThresholdId
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addRateThresholdId(final java.lang.String vRateThresholdId) throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. Null and duplicate ids are kept.
		_rateThresholdIdList.add(vRateThresholdId);
	}

	/**
	 * Method addRateThresholdId.
	 * 
	 * @param index
	 * @param vRateThresholdId
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addRateThresholdId(final int index, final java.lang.String vRateThresholdId) throws java.lang.IndexOutOfBoundsException {
		// Same index rule as the other indexed adds: 0 to size inclusive.
		_rateThresholdIdList.add(index, vRateThresholdId);
	}

	public void clearLevelThresholdId() {
		// Empties the list in place. Arrays already returned by getLevelThresholdId() keep their
		// own elements.
		_levelThresholdIdList.clear();
	}

	public void clearMaxThresholdId() {
		_maxThresholdIdList.clear();
	}

	public void clearParameterPairs() {
		_parameterPairsList.clear();
	}

	public void clearRateThresholdId() {
		_rateThresholdIdList.clear();
	}

	/**
	 * Method enumerateLevelThresholdId.
	 * 
	 * @return an Enumeration over all java.lang.String elements
	 */
	public java.util.Enumeration enumerateLevelThresholdId() {
		// The Enumeration walks the live list through its iterator. Adding or removing ids before
		// it is exhausted makes the next step throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_levelThresholdIdList.iterator());
	}

	/**
	 * Method enumerateMaxThresholdId.
	 * 
	 * @return an Enumeration over all java.lang.String elements
	 */
	public java.util.Enumeration enumerateMaxThresholdId() {
		// Backed by the live list, so it must not be mixed with adds or removes on the max ids
		// while in use.
		return new org.exolab.castor.util.IteratorEnumeration(_maxThresholdIdList.iterator());
	}

	/**
	 * Method enumerateParameterPairs.
	 * 
	 * @return an Enumeration over all
	 * nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType elements
	 */
	public java.util.Enumeration enumerateParameterPairs() {
		// Backed by the live list. Changing the parameter pairs during enumeration breaks the
		// iterator.
		return new org.exolab.castor.util.IteratorEnumeration(_parameterPairsList.iterator());
	}

	/**
	 * Method enumerateRateThresholdId.
	 * 
	 * @return an Enumeration over all java.lang.String elements
	 */
	public java.util.Enumeration enumerateRateThresholdId() {
		// Backed by the live list, with the same rule as the other enumerations.
		return new org.exolab.castor.util.IteratorEnumeration(_rateThresholdIdList.iterator());
	}

	/**
	 * Returns the value of field 'attributeMatching'. The field
	 * 'attributeMatching' has the following description: Attributes that are
	 * controlling how matching events are calculated
	 * 
	 * @return the value of field 'AttributeMatching'.
	 */
	public nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexType getAttributeMatching() {
		// Null until set or unmarshalled. The constructor assigns none of the single-valued
		// fields.
		return this._attributeMatching;
	}

	/**
	 * Returns the value of field 'attributeMissingForecast'. The field
	 * 'attributeMissingForecast' has the following description: Attributes that
	 * are controlling how missing forecast events are calculated
	 * 
	 * @return the value of field 'AttributeMissingForecast'.
	 */
	public nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexType getAttributeMissingForecast() {
		return this._attributeMissingForecast;
	}

	/**
	 * Returns the value of field 'attributeMissingObserved'. The field
	 * 'attributeMissingObserved' has the following description: Attributes that
	 * are controlling how missing observed events are calculated
	 * 
	 * @return the value of field 'AttributeMissingObserved'.
	 */
	public nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexType getAttributeMissingObserved() {
		return this._attributeMissingObserved;
	}

	/**
	 * Returns the value of field 'description'. The field 'description' has the
	 * following description: Description
	 * 
	 * @return the value of field 'Description'.
	 */
	public java.lang.String getDescription() {
		return this._description;
	}

	/**
	 * Returns the value of field 'displayName'. The field 'displayName' has the
	 * following description: Display Name
	 * 
	 * @return the value of field 'DisplayName'.
	 */
	public java.lang.String getDisplayName() {
		return this._displayName;
	}

	/**
	 * Returns the value of field 'eventMatchingCriteriaGroup'.
	 * 
	 * @return the value of field 'EventMatchingCriteriaGroup'.
	 */
	public nl.ixvodex.fews.castor.EventMatchingCriteriaGroup getEventMatchingCriteriaGroup() {
		// Null until set. The object is returned by reference, so changes made through it show up
		// here.
		return this._eventMatchingCriteriaGroup;
	}

	/**
	 * Method getLevelThresholdId.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return the value of the java.lang.String at the given index
	 */
	public java.lang.String getLevelThresholdId(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _levelThresholdIdList.size()) {
			// Together with the list's own check in get, every index outside 0 to size-1 ends in
			// IndexOutOfBoundsException.
			throw new IndexOutOfBoundsException();
		}

		// The cast holds because only the String-typed add and set methods put elements into this
		// list.
		return (java.lang.String) _levelThresholdIdList.get(index);
	}

	/**
	 * Method getLevelThresholdId.Returns the contents of the collection in an
	 * Array.
	 * 
	 * @return this collection as an Array
	 */
	public java.lang.String[] getLevelThresholdId() {
		// Builds a fresh array on each call. Writing into its slots leaves the list unchanged;
		// with ids "a" and "b" the result has length 2 in insertion order.
		int size = _levelThresholdIdList.size();
		java.lang.String[] mArray = new java.lang.String[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) _levelThresholdIdList.get(index);
		}

		return mArray;
	}

	/**
	 * Method getLevelThresholdIdCount.
	 * 
	 * @return the size of this collection
	 */
	public int getLevelThresholdIdCount() {
		return _levelThresholdIdList.size();
	}

	/**
	 * Method getMaxThresholdId.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return the value of the java.lang.String at the given index
	 */
	public java.lang.String getMaxThresholdId(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _maxThresholdIdList.size()) {
			// Any index outside 0 to size-1 ends in IndexOutOfBoundsException, from this check or
			// from get.
			throw new IndexOutOfBoundsException();
		}

		return (java.lang.String) _maxThresholdIdList.get(index);
	}

	/**
	 * Method getMaxThresholdId.Returns the contents of the collection in an
	 * Array.
	 * 
	 * @return this collection as an Array
	 */
	public java.lang.String[] getMaxThresholdId() {
		int size = _maxThresholdIdList.size();
		// A new array sized to the current count. An empty list gives a zero-length array, never
		// null.
		java.lang.String[] mArray = new java.lang.String[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) _maxThresholdIdList.get(index);
		}

		return mArray;
	}

	/**
	 * Method getMaxThresholdIdCount.
	 * 
	 * @return the size of this collection
	 */
	public int getMaxThresholdIdCount() {
		return _maxThresholdIdList.size();
	}

	/**
	 * Method getParameterPairs.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return the value of the
	 * nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType at the
	 * given index
	 */
	public nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType getParameterPairs(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _parameterPairsList.size()) {
			// Valid indexes run from 0 to size-1. Every other index ends in
			// IndexOutOfBoundsException.
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType) _parameterPairsList.get(index);
	}

	/**
	 * Method getParameterPairs.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType[] getParameterPairs() {
		int size = _parameterPairsList.size();
		// The array is new, but its elements are the same pair objects held in the list, so
		// changing a pair through it changes the stored one.
		nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType[] mArray = new nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType) _parameterPairsList.get(index);
		}

		return mArray;
	}

	/**
	 * Method getParameterPairsCount.
	 * 
	 * @return the size of this collection
	 */
	public int getParameterPairsCount() {
		return _parameterPairsList.size();
	}

	/**
	 * Method getRateThresholdId.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return the value of the java.lang.String at the given index
	 */
	public java.lang.String getRateThresholdId(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _rateThresholdIdList.size()) {
			// Valid indexes run from 0 to size-1. Every other index ends in
			// IndexOutOfBoundsException.
			throw new IndexOutOfBoundsException();
		}

		return (java.lang.String) _rateThresholdIdList.get(index);
	}

	/**
	 * Method getRateThresholdId.Returns the contents of the collection in an
	 * Array.
	 * 
	 * @return this collection as an Array
	 */
	public java.lang.String[] getRateThresholdId() {
		int size = _rateThresholdIdList.size();
		// A fresh copy per call. Changes to the list afterwards do not appear in an array already
		// returned.
		java.lang.String[] mArray = new java.lang.String[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) _rateThresholdIdList.get(index);
		}

		return mArray;
	}

	/**
	 * Method getRateThresholdIdCount.
	 * 
	 * @return the size of this collection
	 */
	public int getRateThresholdIdCount() {
		return _rateThresholdIdList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Only ValidationException is turned into false. Any other exception thrown while
			// validating still reaches the caller.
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
		// ValidationException is declared, so an invalid instance can be rejected here instead of
		// written. isValid() checks the same thing without throwing.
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
	 * Method removeLevelThresholdId.
	 * 
	 * @param vLevelThresholdId
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeLevelThresholdId(final java.lang.String vLevelThresholdId) {
		// Removes only the first element equal to the argument. With duplicate ids, later copies
		// stay in the list and the call still returns true.
		boolean removed = _levelThresholdIdList.remove(vLevelThresholdId);
		return removed;
	}

	/**
	 * Method removeMaxThresholdId.
	 * 
	 * @param vMaxThresholdId
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeMaxThresholdId(final java.lang.String vMaxThresholdId) {
		boolean removed = _maxThresholdIdList.remove(vMaxThresholdId);
		return removed;
	}

	/**
	 * Method removeParameterPairs.
	 * 
	 * @param vParameterPairs
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeParameterPairs(final nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType vParameterPairs) {
		// Matching uses equals on the pair type, and only the first match is removed.
		boolean removed = _parameterPairsList.remove(vParameterPairs);
		return removed;
	}

	/**
	 * Method removeRateThresholdId.
	 * 
	 * @param vRateThresholdId
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeRateThresholdId(final java.lang.String vRateThresholdId) {
		boolean removed = _rateThresholdIdList.remove(vRateThresholdId);
		return removed;
	}

	/**
	 * Sets the value of field 'attributeMatching'. The field 'attributeMatching'
	 * has the following description: Attributes that are controlling how matching
	 * events are calculated
	 * 
	 * @param attributeMatching the value of field 'attributeMatching'.
	 */
	public void setAttributeMatching(final nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexType attributeMatching) {
		// Stores the reference as given. Null clears the value.
		this._attributeMatching = attributeMatching;
	}

	/**
	 * Sets the value of field 'attributeMissingForecast'. The field
	 * 'attributeMissingForecast' has the following description: Attributes that
	 * are controlling how missing forecast events are calculated
	 * 
	 * @param attributeMissingForecast the value of field
	 * 'attributeMissingForecast'.
	 */
	public void setAttributeMissingForecast(final nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexType attributeMissingForecast) {
		this._attributeMissingForecast = attributeMissingForecast;
	}

	/**
	 * Sets the value of field 'attributeMissingObserved'. The field
	 * 'attributeMissingObserved' has the following description: Attributes that
	 * are controlling how missing observed events are calculated
	 * 
	 * @param attributeMissingObserved the value of field
	 * 'attributeMissingObserved'.
	 */
	public void setAttributeMissingObserved(final nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexType attributeMissingObserved) {
		this._attributeMissingObserved = attributeMissingObserved;
	}

	/**
	 * Sets the value of field 'description'. The field 'description' has the
	 * following description: Description
	 * 
	 * @param description the value of field 'description'.
	 */
	public void setDescription(final java.lang.String description) {
		this._description = description;
	}

	/**
	 * Sets the value of field 'displayName'. The field 'displayName' has the
	 * following description: Display Name
	 * 
	 * @param displayName the value of field 'displayName'.
	 */
	public void setDisplayName(final java.lang.String displayName) {
		this._displayName = displayName;
	}

	/**
	 * Sets the value of field 'eventMatchingCriteriaGroup'.
	 * 
	 * @param eventMatchingCriteriaGroup the value of field
	 * 'eventMatchingCriteriaGroup'.
	 */
	public void setEventMatchingCriteriaGroup(final nl.ixvodex.fews.castor.EventMatchingCriteriaGroup eventMatchingCriteriaGroup) {
		this._eventMatchingCriteriaGroup = eventMatchingCriteriaGroup;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vLevelThresholdId
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setLevelThresholdId(final int index, final java.lang.String vLevelThresholdId) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _levelThresholdIdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces in place without shifting. Indexes outside 0 to size-1 throw, either here or
		// from the list itself.
		_levelThresholdIdList.set(index, vLevelThresholdId);
	}

	/**
	 * 
	 * 
	 * @param levelThresholdIdArray
	 */
	public void setLevelThresholdId(final java.lang.String[] levelThresholdIdArray) {
		//-- copy array
		_levelThresholdIdList.clear();

		// The list is cleared before the loop reads the array's length. A null array therefore
		// leaves the list empty and then throws NullPointerException. Elements are copied in array
		// order, and later changes to the array do not reach the list.
		for (int i = 0; i < levelThresholdIdArray.length; i++) {
			_levelThresholdIdList.add(levelThresholdIdArray[i]);
		}
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vMaxThresholdId
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setMaxThresholdId(final int index, final java.lang.String vMaxThresholdId) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _maxThresholdIdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces one element in place. Valid indexes run from 0 to size-1, so this cannot grow
		// the list.
		_maxThresholdIdList.set(index, vMaxThresholdId);
	}

	/**
	 * 
	 * 
	 * @param maxThresholdIdArray
	 */
	public void setMaxThresholdId(final java.lang.String[] maxThresholdIdArray) {
		//-- copy array
		_maxThresholdIdList.clear();

		// Clearing happens first, so a null array leaves the max ids empty before the
		// NullPointerException. Null entries inside the array are copied as they are.
		for (int i = 0; i < maxThresholdIdArray.length; i++) {
			_maxThresholdIdList.add(maxThresholdIdArray[i]);
		}
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vParameterPairs
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setParameterPairs(final int index, final nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType vParameterPairs) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _parameterPairsList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces without shifting. The previous pair at that index is dropped from the list.
		_parameterPairsList.set(index, vParameterPairs);
	}

	/**
	 * 
	 * 
	 * @param parameterPairsArray
	 */
	public void setParameterPairs(final nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType[] parameterPairsArray) {
		//-- copy array
		_parameterPairsList.clear();

		// Only the references are copied. The list holds the same pair objects as the array.
		for (int i = 0; i < parameterPairsArray.length; i++) {
			_parameterPairsList.add(parameterPairsArray[i]);
		}
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vRateThresholdId
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setRateThresholdId(final int index, final java.lang.String vRateThresholdId) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _rateThresholdIdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces in place. Valid indexes run from 0 to size-1.
		_rateThresholdIdList.set(index, vRateThresholdId);
	}

	/**
	 * 
	 * 
	 * @param rateThresholdIdArray
	 */
	public void setRateThresholdId(final java.lang.String[] rateThresholdIdArray) {
		//-- copy array
		_rateThresholdIdList.clear();

		// A null array empties the list and then throws. An empty array simply leaves it empty.
		for (int i = 0; i < rateThresholdIdArray.length; i++) {
			_rateThresholdIdList.add(rateThresholdIdArray[i]);
		}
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
	 * nl.ixvodex.fews.castor.ThresholdSkillScoreDisplayGeneralComplexType
	 */
	public static nl.ixvodex.fews.castor.ThresholdSkillScoreDisplayGeneralComplexType unmarshalThresholdSkillScoreDisplayGeneralComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// The cast holds because Unmarshaller is given this class as the target type.
		return (nl.ixvodex.fews.castor.ThresholdSkillScoreDisplayGeneralComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ThresholdSkillScoreDisplayGeneralComplexType.class, reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is made on every call, so no state carries over between validations.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
