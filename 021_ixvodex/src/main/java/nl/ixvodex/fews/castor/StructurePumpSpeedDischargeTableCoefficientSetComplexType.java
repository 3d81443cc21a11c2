package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Castor-bound coefficient set that keeps its speed-discharge table records in an ordered list.
 * The list order is the order in which getSpeedDischargeTableRecord() hands the records to the
 * marshaller.
 */
public class StructurePumpSpeedDischargeTableCoefficientSetComplexType extends
		CoefficientSetBaseComplexType implements Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private java.util.ArrayList _speedDischargeTableRecordList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public StructurePumpSpeedDischargeTableCoefficientSetComplexType() {
		super();
		// The list is created once and never replaced, so the accessors never see null. After
		// unmarshalling, it holds one entry per XML element, added through the descriptor's
		// setValue.
		this._speedDischargeTableRecordList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	public void addSpeedDischargeTableRecord(
			final StructurePumpSpeedDischargeTableRecordComplexType vSpeedDischargeTableRecord)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. ArrayList accepts both null and duplicate records, so neither is
		// rejected here.
		this._speedDischargeTableRecordList.add(vSpeedDischargeTableRecord);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vSpeedDischargeTableRecord
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addSpeedDischargeTableRecord(
			final int index,
			final StructurePumpSpeedDischargeTableRecordComplexType vSpeedDischargeTableRecord)
			throws java.lang.IndexOutOfBoundsException {
		// Inserts before the given position and shifts later records up. An index equal to the
		// current size appends; ArrayList throws for index < 0 or index > size.
		this._speedDischargeTableRecordList.add(index,
				vSpeedDischargeTableRecord);
	}

	/**
	 * Method clearSpeedDischargeTableRecord
	 * 
	 */
	public void clearSpeedDischargeTableRecord() {
		this._speedDischargeTableRecordList.clear();
	}

	/**
	 * Method enumerateSpeedDischargeTableRecord
	 * 
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateSpeedDischargeTableRecord() {
		// The enumeration reads through the list's own iterator, so adding or removing records
		// while enumerating fails the way ArrayList iterators do.
		return new org.exolab.castor.util.IteratorEnumeration(
				this._speedDischargeTableRecordList.iterator());
	}

	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 * @return StructurePumpSpeedDischargeTableRecordComplexType
	 */
	public StructurePumpSpeedDischargeTableRecordComplexType getSpeedDischargeTableRecord(
			final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._speedDischargeTableRecordList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// The cast cannot fail, because the typed add and set methods are the only writers to this
		// private raw list.
		return (StructurePumpSpeedDischargeTableRecordComplexType) this._speedDischargeTableRecordList
				.get(index);
	}

	/**
	 * Method getSpeedDischargeTableRecord
	 * 
	 * 
	 * @return StructurePumpSpeedDischargeTableRecordComplexType[]
	 */
	public StructurePumpSpeedDischargeTableRecordComplexType[] getSpeedDischargeTableRecord() {
		// Returns a new array each call, and an empty list gives a zero-length array rather than
		// null. Changes to the array do not reach the list, but the record objects are shared.
		final int size = this._speedDischargeTableRecordList.size();
		final StructurePumpSpeedDischargeTableRecordComplexType[] mArray = new StructurePumpSpeedDischargeTableRecordComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (StructurePumpSpeedDischargeTableRecordComplexType) this._speedDischargeTableRecordList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getSpeedDischargeTableRecordCount
	 * 
	 * 
	 * @return int
	 */
	public int getSpeedDischargeTableRecordCount() {
		return this._speedDischargeTableRecordList.size();
	}

	/**
	 * Method isValid
	 * 
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isValid() {
		// Only a ValidationException is turned into false; runtime exceptions raised during
		// validation still propagate.
		try {
			this.validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	@Override
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * 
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
	@Override
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeSpeedDischargeTableRecord
	 * 
	 * 
	 * @param vSpeedDischargeTableRecord
	 * @return boolean
	 */
	public boolean removeSpeedDischargeTableRecord(
			final StructurePumpSpeedDischargeTableRecordComplexType vSpeedDischargeTableRecord) {
		// Removes only the first element equal to the argument under equals, and returns false
		// when none matches.
		final boolean removed = this._speedDischargeTableRecordList
				.remove(vSpeedDischargeTableRecord);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vSpeedDischargeTableRecord
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setSpeedDischargeTableRecord(
			final int index,
			final StructurePumpSpeedDischargeTableRecordComplexType vSpeedDischargeTableRecord)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._speedDischargeTableRecordList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._speedDischargeTableRecordList.set(index,
				vSpeedDischargeTableRecord);
	}

	/**
	 * 
	 * 
	 * @param speedDischargeTableRecordArray
	 */
	public void setSpeedDischargeTableRecord(
			final StructurePumpSpeedDischargeTableRecordComplexType[] speedDischargeTableRecordArray) {
		// -- copy array
		this._speedDischargeTableRecordList.clear();

		for (int i = 0; i < speedDischargeTableRecordArray.length; i++) {
			// The list is cleared before the loop, so a null array throws NullPointerException and
			// leaves this object with no records. The array's elements are referenced, not copied.
			this._speedDischargeTableRecordList.add(speedDischargeTableRecordArray[i]);
		}
	}

	/**
	 * Method unmarshalStructurePumpSpeedDischargeTableCoefficientSetComplexType
	 * 
	 * 
	 * @param reader
	 * @return StructurePumpSpeedDischargeTableCoefficientSetComplexType
	 */
	public static nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetComplexType unmarshalStructurePumpSpeedDischargeTableCoefficientSetComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast holds because the unmarshaller is asked for exactly this class.
		return (nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetComplexType.class,
						reader);
	}

	/**
	 * Method validate
	 * 
	 */
	@Override
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// The descriptor sets minOccurs 1 for the records, so validating a set with an empty list
		// throws ValidationException.
		validator.validate(this);
	}

}
