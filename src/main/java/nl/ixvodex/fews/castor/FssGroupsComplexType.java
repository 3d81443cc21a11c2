/*
 * Holds an ordered, growable list of FssGroupComplexType entries and converts the whole collection
 * to and from XML through Castor. Callers can add, insert, replace, remove or clear entries, read
 * them by index or as a copied array, or walk them through an Enumeration over the live list.
 * marshal, unmarshalFssGroupsComplexType, validate and isValid each pass the whole object to
 * Castor's static Marshaller, Unmarshaller or Validator.
 */
package nl.ixvodex.fews.castor;

public class FssGroupsComplexType implements java.io.Serializable {
	/**
	 * A raw ArrayList, so each read casts back to FssGroupComplexType. It is created in the
	 * constructor and is never null afterwards.
	 */
	private java.util.ArrayList _fssGroupList;

	public FssGroupsComplexType() {
		super();
		this._fssGroupList = new java.util.ArrayList();
	}

	public void addFssGroup(final FssGroupComplexType vFssGroup) throws java.lang.IndexOutOfBoundsException {
		this._fssGroupList.add(vFssGroup);
	}

	/**
	 * ArrayList.add(index, ...) throws IndexOutOfBoundsException when the index is below 0 or
	 * above the size. An index equal to the size appends, so for 3 entries, index 3 adds a fourth.
	 */
	public void addFssGroup(final int index, final FssGroupComplexType vFssGroup) throws java.lang.IndexOutOfBoundsException {
		this._fssGroupList.add(index, vFssGroup);
	}

	public void clearFssGroup() {
		this._fssGroupList.clear();
	}

	public java.util.Enumeration enumerateFssGroup() {
		// Backed by the live iterator, so changing the list during enumeration makes the next step
		// throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(this._fssGroupList.iterator());
	}

	public FssGroupComplexType getFssGroup(final int index) throws java.lang.IndexOutOfBoundsException {
		if (index < 0 || index > this._fssGroupList.size()) {
			throw new IndexOutOfBoundsException();
		}
		return (FssGroupComplexType) this._fssGroupList.get(index);
	}

	/**
	 * Copies the references into a new array sized to the current count. Changing the array's
	 * slots leaves the list untouched, but the group objects themselves are shared.
	 */
	public FssGroupComplexType[] getFssGroup() {
		int size = this._fssGroupList.size();
		FssGroupComplexType[] mArray = new FssGroupComplexType[size];
		for (int index= 0; index < size; index++) {
			mArray[index] = (FssGroupComplexType) this._fssGroupList.get(index);
		}
		return mArray;
	}

	public int getFssGroupCount() {
		return this._fssGroupList.size();
	}

	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(final java.io.Writer out)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler)
	throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Removes only the first match and returns false if there is none. FssGroupComplexType shows
	 * no equals override, so matching is by object identity.
	 */
	public boolean removeFssGroup(final FssGroupComplexType vFssGroup) {
		return this._fssGroupList.remove(vFssGroup);
	}

	public void setFssGroup(final int index, final FssGroupComplexType vFssGroup) throws java.lang.IndexOutOfBoundsException {
		if (index < 0 || index > this._fssGroupList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._fssGroupList.set(index, vFssGroup);
	}

	/**
	 * Replaces the whole contents in array order; duplicates and null entries are kept as given.
	 */
	public void setFssGroup(final FssGroupComplexType[] fssGroupArray) {
		this._fssGroupList.clear();
		for (int i = 0; i < fssGroupArray.length; i++) {
			this._fssGroupList.add(fssGroupArray[i]);
		}
	}

	public static FssGroupsComplexType unmarshalFssGroupsComplexType(final java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (FssGroupsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(FssGroupsComplexType.class, reader);
	}

	/**
	 * A fresh Validator is created on each call and checks the whole object, throwing
	 * ValidationException when a rule fails.
	 */
	public void validate()
	throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}
