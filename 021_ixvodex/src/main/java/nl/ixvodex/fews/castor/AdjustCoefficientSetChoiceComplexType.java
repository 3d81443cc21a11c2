package nl.ixvodex.fews.castor;

/**
 * Enables selection of coefficient sets for AdjustQ,
 * AdjustQUsingInstantaneousDischarge and AdjustQUsingMeanDialyDischarge.
 * 
 */
public class AdjustCoefficientSetChoiceComplexType implements java.io.Serializable {

	// --------------------/
	// - Class/Member Variables -/
	// --------------------/

	/**
	 * Field _adjustQList
	 */
	private java.util.ArrayList _adjustQList;

	/**
	 * Field _adjustQUsingInstantaneousDischargeList
	 */
	private java.util.ArrayList _adjustQUsingInstantaneousDischargeList;

	/**
	 * Field _adjustQUsingMeanDialyDischargeList
	 */
	private java.util.ArrayList _adjustQUsingMeanDialyDischargeList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public AdjustCoefficientSetChoiceComplexType() {
		super();
		// All three lists are created here, so counts, array getters and enumerations work on an
		// empty list without null checks. A new instance reports count 0 for each.
		this._adjustQList = new java.util.ArrayList();
		this._adjustQUsingInstantaneousDischargeList = new java.util.ArrayList();
		this._adjustQUsingMeanDialyDischargeList = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addAdjustQ
	 * 
	 * @param vAdjustQ
	 */
	public void addAdjustQ(
			nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType vAdjustQ)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end and keeps insertion order. Null and duplicate entries are accepted,
		// and a plain append never raises the declared IndexOutOfBoundsException.
		this._adjustQList.add(vAdjustQ);
	}

	/**
	 * Method addAdjustQ
	 * 
	 * @param index
	 * @param vAdjustQ
	 */
	public void addAdjustQ(
			int index,
			nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType vAdjustQ)
			throws java.lang.IndexOutOfBoundsException {
		// Valid indexes run from 0 to size inclusive, and ArrayList.add throws
		// IndexOutOfBoundsException outside that range. Elements at and after index move one place
		// right, e.g. inserting at 1 into [a, b] gives [a, new, b].
		this._adjustQList.add(index, vAdjustQ);
	}

	/**
	 * Method addAdjustQUsingInstantaneousDischarge
	 * 
	 * @param vAdjustQUsingInstantaneousDischarge
	 */
	public void addAdjustQUsingInstantaneousDischarge(
			nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType vAdjustQUsingInstantaneousDischarge)
			throws java.lang.IndexOutOfBoundsException {
		// Same rules as addAdjustQ: appends, accepting null and duplicates.
		this._adjustQUsingInstantaneousDischargeList.add(vAdjustQUsingInstantaneousDischarge);
	}

	/**
	 * Method addAdjustQUsingInstantaneousDischarge
	 * 
	 * @param index
	 * @param vAdjustQUsingInstantaneousDischarge
	 */
	public void addAdjustQUsingInstantaneousDischarge(
			int index,
			nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType vAdjustQUsingInstantaneousDischarge)
			throws java.lang.IndexOutOfBoundsException {
		// Same index range as addAdjustQ(int, ...): 0 to size inclusive, with later elements
		// shifted right.
		this._adjustQUsingInstantaneousDischargeList.add(index, vAdjustQUsingInstantaneousDischarge);
	}

	/**
	 * Method addAdjustQUsingMeanDialyDischarge
	 * 
	 * @param vAdjustQUsingMeanDialyDischarge
	 */
	public void addAdjustQUsingMeanDialyDischarge(
			nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType vAdjustQUsingMeanDialyDischarge)
			throws java.lang.IndexOutOfBoundsException {
		// Same rules as addAdjustQ: appends, accepting null and duplicates.
		this._adjustQUsingMeanDialyDischargeList.add(vAdjustQUsingMeanDialyDischarge);
	}

	/**
	 * Method addAdjustQUsingMeanDialyDischarge
	 * 
	 * @param index
	 * @param vAdjustQUsingMeanDialyDischarge
	 */
	public void addAdjustQUsingMeanDialyDischarge(
			int index,
			nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType vAdjustQUsingMeanDialyDischarge)
			throws java.lang.IndexOutOfBoundsException {
		// Same index range as addAdjustQ(int, ...): 0 to size inclusive, with later elements
		// shifted right.
		this._adjustQUsingMeanDialyDischargeList.add(index, vAdjustQUsingMeanDialyDischarge);
	}

	/**
	 * Method clearAdjustQ
	 */
	public void clearAdjustQ() {
		// Clears only this list; the other two lists keep their elements.
		this._adjustQList.clear();
	}

	/**
	 * Method clearAdjustQUsingInstantaneousDischarge
	 */
	public void clearAdjustQUsingInstantaneousDischarge() {
		this._adjustQUsingInstantaneousDischargeList.clear();
	}

	/**
	 * Method clearAdjustQUsingMeanDialyDischarge
	 */
	public void clearAdjustQUsingMeanDialyDischarge() {
		this._adjustQUsingMeanDialyDischargeList.clear();
	}

	/**
	 * Method enumerateAdjustQ.
	 * 
	 * @return an Enumeration over all
	 *         nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType elements
	 */
	public java.util.Enumeration enumerateAdjustQ() {
		// The enumeration wraps the live list iterator, not a copy. Adding or removing AdjustQ
		// entries while enumerating makes the next read throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(this._adjustQList.iterator());
	}

	/**
	 * Method enumerateAdjustQUsingInstantaneousDischarge.
	 * 
	 * @return an Enumeration over all
	 *         nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType
	 *         elements
	 */
	public java.util.Enumeration enumerateAdjustQUsingInstantaneousDischarge() {
		// Backed by the live list like enumerateAdjustQ, so the list must not change during
		// enumeration.
		return new org.exolab.castor.util.IteratorEnumeration(this._adjustQUsingInstantaneousDischargeList
				.iterator());
	}

	/**
	 * Method enumerateAdjustQUsingMeanDialyDischarge.
	 * 
	 * @return an Enumeration over all
	 *         nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType
	 *         elements
	 */
	public java.util.Enumeration enumerateAdjustQUsingMeanDialyDischarge() {
		// Backed by the live list like enumerateAdjustQ, so the list must not change during
		// enumeration.
		return new org.exolab.castor.util.IteratorEnumeration(this._adjustQUsingMeanDialyDischargeList.iterator());
	}

	/**
	 * Method getAdjustQ
	 * 
	 * @param index
	 * @return the value of the
	 *         nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType at the
	 *         given index
	 */
	public nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType getAdjustQ(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._adjustQList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// The cast holds because the typed add and set methods are the only way entries reach this
		// list.
		return (nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType) _adjustQList.get(index);
	}

	/**
	 * Method getAdjustQ
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType[] getAdjustQ() {
		// Returns a new array sized to the list, never null. An empty list gives length 0 and
		// three entries give length 3. Writing to the array leaves the list alone, but the
		// elements are the same objects.
		int size = this._adjustQList.size();
		nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType[] mArray = new nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType) this._adjustQList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getAdjustQCount
	 * 
	 * @return the size of this collection
	 */
	public int getAdjustQCount() {
		return this._adjustQList.size();
	}

	/**
	 * Method getAdjustQUsingInstantaneousDischarge
	 * 
	 * @param index
	 * @return the value of the
	 *         nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType
	 *         at the given index
	 */
	public nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType getAdjustQUsingInstantaneousDischarge(
			int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._adjustQUsingInstantaneousDischargeList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType) _adjustQUsingInstantaneousDischargeList
				.get(index);
	}

	/**
	 * Method getAdjustQUsingInstantaneousDischarge
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType[] getAdjustQUsingInstantaneousDischarge() {
		// Same copy rules as getAdjustQ(): a new array of list size whose elements are shared with
		// the list.
		int size = this._adjustQUsingInstantaneousDischargeList.size();
		nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType[] mArray = new nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType) this._adjustQUsingInstantaneousDischargeList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getAdjustQUsingInstantaneousDischargeCount
	 * 
	 * @return the size of this collection
	 */
	public int getAdjustQUsingInstantaneousDischargeCount() {
		return this._adjustQUsingInstantaneousDischargeList.size();
	}

	/**
	 * Method getAdjustQUsingMeanDialyDischarge
	 * 
	 * @param index
	 * @return the value of the
	 *         nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType
	 *         at the given index
	 */
	public nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType getAdjustQUsingMeanDialyDischarge(
			int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._adjustQUsingMeanDialyDischargeList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType) _adjustQUsingMeanDialyDischargeList
				.get(index);
	}

	/**
	 * Method getAdjustQUsingMeanDialyDischarge
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType[] getAdjustQUsingMeanDialyDischarge() {
		// Same copy rules as getAdjustQ(): a new array of list size whose elements are shared with
		// the list.
		int size = this._adjustQUsingMeanDialyDischargeList.size();
		nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType[] mArray = new nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType) this._adjustQUsingMeanDialyDischargeList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getAdjustQUsingMeanDialyDischargeCount
	 * 
	 * @return the size of this collection
	 */
	public int getAdjustQUsingMeanDialyDischargeCount() {
		return this._adjustQUsingMeanDialyDischargeList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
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
	 */
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeAdjustQ
	 * 
	 * @param vAdjustQ
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeAdjustQ(
			nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType vAdjustQ) {
		// ArrayList.remove uses equals and drops only the first match. It returns false and
		// changes nothing when no element matches.
		boolean removed = _adjustQList.remove(vAdjustQ);
		return removed;
	}

	/**
	 * Method removeAdjustQUsingInstantaneousDischarge
	 * 
	 * @param vAdjustQUsingInstantaneousDischarge
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeAdjustQUsingInstantaneousDischarge(
			nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType vAdjustQUsingInstantaneousDischarge) {
		// Uses equals and removes only the first match, returning false when absent.
		boolean removed = _adjustQUsingInstantaneousDischargeList.remove(vAdjustQUsingInstantaneousDischarge);
		return removed;
	}

	/**
	 * Method removeAdjustQUsingMeanDialyDischarge
	 * 
	 * @param vAdjustQUsingMeanDialyDischarge
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeAdjustQUsingMeanDialyDischarge(
			nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType vAdjustQUsingMeanDialyDischarge) {
		// Uses equals and removes only the first match, returning false when absent.
		boolean removed = _adjustQUsingMeanDialyDischargeList.remove(vAdjustQUsingMeanDialyDischarge);
		return removed;
	}

	/**
	 * Method setAdjustQ
	 * 
	 * @param index
	 * @param vAdjustQ
	 */
	public void setAdjustQ(
			int index,
			nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType vAdjustQ)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._adjustQList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces in place, so the size and the positions of other elements do not change.
		this._adjustQList.set(index, vAdjustQ);
	}

	/**
	 * Method setAdjustQ
	 * 
	 * @param vAdjustQArray
	 */
	public void setAdjustQ(
			nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType[] vAdjustQArray) {
		// -- copy array
		_adjustQList.clear();

		// The list was emptied above, so the array replaces the contents rather than adding to
		// them. A null array throws NullPointerException here, after the clear has already
		// happened.
		for (int i = 0; i < vAdjustQArray.length; i++) {
			this._adjustQList.add(vAdjustQArray[i]);
		}
	}

	/**
	 * Method setAdjustQUsingInstantaneousDischarge
	 * 
	 * @param index
	 * @param vAdjustQUsingInstantaneousDischarge
	 */
	public void setAdjustQUsingInstantaneousDischarge(
			int index,
			nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType vAdjustQUsingInstantaneousDischarge)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._adjustQUsingInstantaneousDischargeList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._adjustQUsingInstantaneousDischargeList.set(index, vAdjustQUsingInstantaneousDischarge);
	}

	/**
	 * Method setAdjustQUsingInstantaneousDischarge
	 * 
	 * @param vAdjustQUsingInstantaneousDischargeArray
	 */
	public void setAdjustQUsingInstantaneousDischarge(
			nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType[] vAdjustQUsingInstantaneousDischargeArray) {
		// -- copy array
		_adjustQUsingInstantaneousDischargeList.clear();

		// Replaces the whole list as in setAdjustQ(array). A null array throws
		// NullPointerException after the clear.
		for (int i = 0; i < vAdjustQUsingInstantaneousDischargeArray.length; i++) {
			this._adjustQUsingInstantaneousDischargeList.add(vAdjustQUsingInstantaneousDischargeArray[i]);
		}
	}

	/**
	 * Method setAdjustQUsingMeanDialyDischarge
	 * 
	 * @param index
	 * @param vAdjustQUsingMeanDialyDischarge
	 */
	public void setAdjustQUsingMeanDialyDischarge(
			int index,
			nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType vAdjustQUsingMeanDialyDischarge)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._adjustQUsingMeanDialyDischargeList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._adjustQUsingMeanDialyDischargeList.set(index, vAdjustQUsingMeanDialyDischarge);
	}

	/**
	 * Method setAdjustQUsingMeanDialyDischarge
	 * 
	 * @param vAdjustQUsingMeanDialyDischargeArray
	 */
	public void setAdjustQUsingMeanDialyDischarge(
			nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType[] vAdjustQUsingMeanDialyDischargeArray) {
		// -- copy array
		_adjustQUsingMeanDialyDischargeList.clear();

		// Replaces the whole list as in setAdjustQ(array). A null array throws
		// NullPointerException after the clear.
		for (int i = 0; i < vAdjustQUsingMeanDialyDischargeArray.length; i++) {
			this._adjustQUsingMeanDialyDischargeList.add(vAdjustQUsingMeanDialyDischargeArray[i]);
		}
	}

	/**
	 * Method unmarshalAdjustCoefficientSetChoiceComplexType
	 * 
	 * @param reader
	 * @return the unmarshaled AdjustCoefficientSetChoiceComplexType
	 */
	public static nl.ixvodex.fews.castor.AdjustCoefficientSetChoiceComplexType unmarshalAdjustCoefficientSetChoiceComplexType(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast relies on Castor returning an instance of the class passed to unmarshal.
		return (nl.ixvodex.fews.castor.AdjustCoefficientSetChoiceComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.AdjustCoefficientSetChoiceComplexType.class, reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is created per call; failures arrive only as the thrown
		// ValidationException.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
