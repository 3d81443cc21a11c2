/*
 * Keeps five separate ordered lists of indicator objects, one for each indicator kind, each in its
 * own raw ArrayList that the constructor creates. Every kind gets the same set of operations:
 * append or insert, clear, enumerate, indexed and whole-array get and set, count, and remove by
 * equality. Each of these operations touches only that kind's list. The marshal methods, the
 * static unmarshal factory and validate hand the whole object to Castor's Marshaller, Unmarshaller
 * and Validator, and isValid reports the result of validate as a boolean. Nothing in these methods
 * stops more than one list from holding entries at the same time.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Choice group holding the lists of performance indicators of a set.
 */
public class PerformanceIndicatorSetComplexTypeChoice implements java.io.Serializable {


	/**
	 * Each raw list holds elements of a single indicator type only as long as they arrive through
	 * this class's typed add and set methods. That is why the typed getters can cast without
	 * checking.
	 */
	private java.util.ArrayList _modulePerformanceIndicatorList;
	private java.util.ArrayList _leadTimeAccuracyIndicatorList;
	private java.util.ArrayList _thresholdTimingIndicatorList;
	private java.util.ArrayList _precipitationPerformanceIndicatorList;
	private java.util.ArrayList _peaksAccuracyIndicatorList;


	/**
	 * All five lists are created here, so the accessors never meet a null list, and every count
	 * starts at 0.
	 */
	public PerformanceIndicatorSetComplexTypeChoice() {
		super();
		_modulePerformanceIndicatorList = new java.util.ArrayList();
		_leadTimeAccuracyIndicatorList = new java.util.ArrayList();
		_thresholdTimingIndicatorList = new java.util.ArrayList();
		_precipitationPerformanceIndicatorList = new java.util.ArrayList();
		_peaksAccuracyIndicatorList = new java.util.ArrayList();
	}


	/**
	 * Appends to the end of the list. Null and duplicate entries are stored as is, and this form
	 * never throws IndexOutOfBoundsException even though it declares it.
	 */
	public void addLeadTimeAccuracyIndicator(
			nl.ixvodex.fews.castor.LeadTimeAccuracyComplexType vLeadTimeAccuracyIndicator)
			throws IndexOutOfBoundsException {
		_leadTimeAccuracyIndicatorList.add(vLeadTimeAccuracyIndicator);
	}


	/**
	 * Inserts at index and shifts later entries up by one. The index may run from 0 to the current
	 * count: on a list of 3, index 3 appends, and index 4 makes ArrayList throw
	 * IndexOutOfBoundsException.
	 */
	public void addLeadTimeAccuracyIndicator(
			int index,
			nl.ixvodex.fews.castor.LeadTimeAccuracyComplexType vLeadTimeAccuracyIndicator)
			throws IndexOutOfBoundsException {
		_leadTimeAccuracyIndicatorList.add(index, vLeadTimeAccuracyIndicator);
	}


	public void addModulePerformanceIndicator(
			nl.ixvodex.fews.castor.ModulePerformanceComplexType vModulePerformanceIndicator)
			throws IndexOutOfBoundsException {
		_modulePerformanceIndicatorList.add(vModulePerformanceIndicator);
	}


	/**
	 * Follows the same insert rule as the lead-time form: 0 to the count is accepted, and anything
	 * else throws from ArrayList.
	 */
	public void addModulePerformanceIndicator(
			int index,
			nl.ixvodex.fews.castor.ModulePerformanceComplexType vModulePerformanceIndicator)
			throws IndexOutOfBoundsException {
		_modulePerformanceIndicatorList.add(index, vModulePerformanceIndicator);
	}


	public void addPeaksAccuracyIndicator(
			nl.ixvodex.fews.castor.PeaksAccuracyComplexType vPeaksAccuracyIndicator)
			throws IndexOutOfBoundsException {
		_peaksAccuracyIndicatorList.add(vPeaksAccuracyIndicator);
	}


	public void addPeaksAccuracyIndicator(
			int index,
			nl.ixvodex.fews.castor.PeaksAccuracyComplexType vPeaksAccuracyIndicator)
			throws IndexOutOfBoundsException {
		_peaksAccuracyIndicatorList.add(index, vPeaksAccuracyIndicator);
	}


	public void addPrecipitationPerformanceIndicator(
			nl.ixvodex.fews.castor.PrecipitationPerformanceComplexType vPrecipitationPerformanceIndicator)
			throws IndexOutOfBoundsException {
		_precipitationPerformanceIndicatorList.add(vPrecipitationPerformanceIndicator);
	}


	public void addPrecipitationPerformanceIndicator(
			int index,
			nl.ixvodex.fews.castor.PrecipitationPerformanceComplexType vPrecipitationPerformanceIndicator)
			throws IndexOutOfBoundsException {
		_precipitationPerformanceIndicatorList.add(index, vPrecipitationPerformanceIndicator);
	}


	/**
	 * Appends a threshold-timing entry to its own list only; the other four lists keep their
	 * sizes.
	 */
	public void addThresholdTimingIndicator(
			nl.ixvodex.fews.castor.ThresholdTimingAccuracyComplexType vThresholdTimingIndicator)
			throws IndexOutOfBoundsException {
		_thresholdTimingIndicatorList.add(vThresholdTimingIndicator);
	}


	public void addThresholdTimingIndicator(
			int index,
			nl.ixvodex.fews.castor.ThresholdTimingAccuracyComplexType vThresholdTimingIndicator)
			throws IndexOutOfBoundsException {
		_thresholdTimingIndicatorList.add(index, vThresholdTimingIndicator);
	}


	/**
	 * Empties only the lead-time list. Arrays returned earlier by the array getter keep their
	 * elements, because they are separate copies.
	 */
	public void clearLeadTimeAccuracyIndicator() {
		_leadTimeAccuracyIndicatorList.clear();
	}


	public void clearModulePerformanceIndicator() {
		_modulePerformanceIndicatorList.clear();
	}


	public void clearPeaksAccuracyIndicator() {
		_peaksAccuracyIndicatorList.clear();
	}


	public void clearPrecipitationPerformanceIndicator() {
		_precipitationPerformanceIndicatorList.clear();
	}


	public void clearThresholdTimingIndicator() {
		_thresholdTimingIndicatorList.clear();
	}


	/**
	 * Wraps the list's live iterator rather than a copy. Adding, inserting or removing on this
	 * list while the enumeration is in use makes ArrayList's fail-fast iterator throw
	 * ConcurrentModificationException. Replacing an entry with set(index, ...) is not such a
	 * change.
	 */
	public java.util.Enumeration enumerateLeadTimeAccuracyIndicator() {
		return new org.exolab.castor.util.IteratorEnumeration(_leadTimeAccuracyIndicatorList.iterator());
	}


	public java.util.Enumeration enumerateModulePerformanceIndicator() {
		return new org.exolab.castor.util.IteratorEnumeration(_modulePerformanceIndicatorList.iterator());
	}


	public java.util.Enumeration enumeratePeaksAccuracyIndicator() {
		return new org.exolab.castor.util.IteratorEnumeration(_peaksAccuracyIndicatorList.iterator());
	}


	public java.util.Enumeration enumeratePrecipitationPerformanceIndicator() {
		return new org.exolab.castor.util.IteratorEnumeration(_precipitationPerformanceIndicatorList.iterator());
	}


	public java.util.Enumeration enumerateThresholdTimingIndicator() {
		return new org.exolab.castor.util.IteratorEnumeration(_thresholdTimingIndicatorList.iterator());
	}


	public nl.ixvodex.fews.castor.LeadTimeAccuracyComplexType getLeadTimeAccuracyIndicator(
			int index)
			throws IndexOutOfBoundsException {
		// The guard lets an index equal to the count through, for example index 2 on a list of 2.
		// ArrayList.get then throws IndexOutOfBoundsException itself, so any index outside 0 to
		// count minus 1 still fails.
		if (index < 0 || index > _leadTimeAccuracyIndicatorList.size())
			throw new IndexOutOfBoundsException();
		// The cast succeeds for every entry that came in through this class's typed add and set
		// methods.
		return (nl.ixvodex.fews.castor.LeadTimeAccuracyComplexType) _leadTimeAccuracyIndicatorList
				.get(index);
	}


	/**
	 * Copies the entries into a new array of exactly the current count. Resizing the returned
	 * array or replacing its slots leaves the list alone, but the indicator objects themselves are
	 * shared. An empty list gives a zero-length array, never null.
	 */
	public nl.ixvodex.fews.castor.LeadTimeAccuracyComplexType[] getLeadTimeAccuracyIndicator() {
		int size = _leadTimeAccuracyIndicatorList.size();
		nl.ixvodex.fews.castor.LeadTimeAccuracyComplexType[] mArray = new nl.ixvodex.fews.castor.LeadTimeAccuracyComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.LeadTimeAccuracyComplexType) _leadTimeAccuracyIndicatorList
					.get(index);
		}
		return mArray;
	}


	/**
	 * Valid indexes for the indexed get and set run from 0 to this value minus 1.
	 */
	public int getLeadTimeAccuracyIndicatorCount() {
		return _leadTimeAccuracyIndicatorList.size();
	}


	public nl.ixvodex.fews.castor.ModulePerformanceComplexType getModulePerformanceIndicator(
			int index)
			throws IndexOutOfBoundsException {
		// Uses the same bound as the lead-time getter: the count itself passes this guard and is
		// then rejected by ArrayList.get.
		if (index < 0 || index > _modulePerformanceIndicatorList.size())
			throw new IndexOutOfBoundsException();
		return (nl.ixvodex.fews.castor.ModulePerformanceComplexType) _modulePerformanceIndicatorList
				.get(index);
	}


	public nl.ixvodex.fews.castor.ModulePerformanceComplexType[] getModulePerformanceIndicator() {
		int size = _modulePerformanceIndicatorList.size();
		nl.ixvodex.fews.castor.ModulePerformanceComplexType[] mArray = new nl.ixvodex.fews.castor.ModulePerformanceComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.ModulePerformanceComplexType) _modulePerformanceIndicatorList
					.get(index);
		}
		return mArray;
	}


	public int getModulePerformanceIndicatorCount() {
		return _modulePerformanceIndicatorList.size();
	}


	public nl.ixvodex.fews.castor.PeaksAccuracyComplexType getPeaksAccuracyIndicator(
			int index)
			throws IndexOutOfBoundsException {
		if (index < 0 || index > _peaksAccuracyIndicatorList.size())
			throw new IndexOutOfBoundsException();
		return (nl.ixvodex.fews.castor.PeaksAccuracyComplexType) _peaksAccuracyIndicatorList
				.get(index);
	}


	/**
	 * Returns a snapshot: entries added after this call do not appear in the returned array.
	 */
	public nl.ixvodex.fews.castor.PeaksAccuracyComplexType[] getPeaksAccuracyIndicator() {
		int size = _peaksAccuracyIndicatorList.size();
		nl.ixvodex.fews.castor.PeaksAccuracyComplexType[] mArray = new nl.ixvodex.fews.castor.PeaksAccuracyComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.PeaksAccuracyComplexType) _peaksAccuracyIndicatorList
					.get(index);
		}
		return mArray;
	}


	public int getPeaksAccuracyIndicatorCount() {
		return _peaksAccuracyIndicatorList.size();
	}


	public nl.ixvodex.fews.castor.PrecipitationPerformanceComplexType getPrecipitationPerformanceIndicator(
			int index)
			throws IndexOutOfBoundsException {
		if (index < 0 || index > _precipitationPerformanceIndicatorList.size())
			throw new IndexOutOfBoundsException();
		return (nl.ixvodex.fews.castor.PrecipitationPerformanceComplexType) _precipitationPerformanceIndicatorList
				.get(index);
	}


	public nl.ixvodex.fews.castor.PrecipitationPerformanceComplexType[] getPrecipitationPerformanceIndicator() {
		int size = _precipitationPerformanceIndicatorList.size();
		nl.ixvodex.fews.castor.PrecipitationPerformanceComplexType[] mArray = new nl.ixvodex.fews.castor.PrecipitationPerformanceComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.PrecipitationPerformanceComplexType) _precipitationPerformanceIndicatorList
					.get(index);
		}
		return mArray;
	}


	public int getPrecipitationPerformanceIndicatorCount() {
		return _precipitationPerformanceIndicatorList.size();
	}


	public nl.ixvodex.fews.castor.ThresholdTimingAccuracyComplexType getThresholdTimingIndicator(
			int index)
			throws IndexOutOfBoundsException {
		// Uses the same bound as the other indexed getters; only 0 to count minus 1 ends in a
		// returned entry.
		if (index < 0 || index > _thresholdTimingIndicatorList.size())
			throw new IndexOutOfBoundsException();
		return (nl.ixvodex.fews.castor.ThresholdTimingAccuracyComplexType) _thresholdTimingIndicatorList
				.get(index);
	}


	public nl.ixvodex.fews.castor.ThresholdTimingAccuracyComplexType[] getThresholdTimingIndicator() {
		int size = _thresholdTimingIndicatorList.size();
		nl.ixvodex.fews.castor.ThresholdTimingAccuracyComplexType[] mArray = new nl.ixvodex.fews.castor.ThresholdTimingAccuracyComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.ThresholdTimingAccuracyComplexType) _thresholdTimingIndicatorList
					.get(index);
		}
		return mArray;
	}


	public int getThresholdTimingIndicatorCount() {
		return _thresholdTimingIndicatorList.size();
	}


	/**
	 * Turns a ValidationException from validate into false. Any other exception still propagates
	 * to the caller.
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
	 * Serializes the whole object, all five lists included, through Castor's static Marshaller. A
	 * ValidationException can come out of this call as well as a MarshalException.
	 */
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
					org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}


	/**
	 * Sends the same object to a SAX ContentHandler instead of a Writer, so the caller receives
	 * events rather than text. It adds IOException to the exceptions it can throw.
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
					org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}


	/**
	 * Removes only the first entry that equals the argument and shifts later entries down. If
	 * nothing matches, it returns false and leaves the list unchanged. A null argument removes the
	 * first null entry.
	 */
	public boolean removeLeadTimeAccuracyIndicator(
			nl.ixvodex.fews.castor.LeadTimeAccuracyComplexType vLeadTimeAccuracyIndicator) {
		boolean removed = _leadTimeAccuracyIndicatorList
				.remove(vLeadTimeAccuracyIndicator);
		return removed;
	}


	public boolean removeModulePerformanceIndicator(
			nl.ixvodex.fews.castor.ModulePerformanceComplexType vModulePerformanceIndicator) {
		boolean removed = _modulePerformanceIndicatorList
				.remove(vModulePerformanceIndicator);
		return removed;
	}


	public boolean removePeaksAccuracyIndicator(
			nl.ixvodex.fews.castor.PeaksAccuracyComplexType vPeaksAccuracyIndicator) {
		boolean removed = _peaksAccuracyIndicatorList
				.remove(vPeaksAccuracyIndicator);
		return removed;
	}


	public boolean removePrecipitationPerformanceIndicator(
			nl.ixvodex.fews.castor.PrecipitationPerformanceComplexType vPrecipitationPerformanceIndicator) {
		boolean removed = _precipitationPerformanceIndicatorList
				.remove(vPrecipitationPerformanceIndicator);
		return removed;
	}


	public boolean removeThresholdTimingIndicator(
			nl.ixvodex.fews.castor.ThresholdTimingAccuracyComplexType vThresholdTimingIndicator) {
		boolean removed = _thresholdTimingIndicatorList
				.remove(vThresholdTimingIndicator);
		return removed;
	}


	public void setLeadTimeAccuracyIndicator(
			int index,
			nl.ixvodex.fews.castor.LeadTimeAccuracyComplexType vLeadTimeAccuracyIndicator)
			throws IndexOutOfBoundsException {
		// An index equal to the count passes this guard, but ArrayList.set then throws. So this
		// method can only replace an existing entry and never append; use add to append.
		if (index < 0 || index > _leadTimeAccuracyIndicatorList.size())
			throw new IndexOutOfBoundsException();
		_leadTimeAccuracyIndicatorList.set(index, vLeadTimeAccuracyIndicator);
	}


	/**
	 * Replaces the whole list with the array's contents, in the same order. The list is cleared
	 * before the array is read, so a null array empties the list and then throws
	 * NullPointerException at length. Later changes to the array are not seen by the list.
	 */
	public void setLeadTimeAccuracyIndicator(
			nl.ixvodex.fews.castor.LeadTimeAccuracyComplexType[] leadTimeAccuracyIndicatorArray) {
		// -- copy array
		_leadTimeAccuracyIndicatorList.clear();
		for (int i = 0; i < leadTimeAccuracyIndicatorArray.length; i++) {
			_leadTimeAccuracyIndicatorList.add(leadTimeAccuracyIndicatorArray[i]);
		}
	}


	public void setModulePerformanceIndicator(
			int index,
			nl.ixvodex.fews.castor.ModulePerformanceComplexType vModulePerformanceIndicator)
			throws IndexOutOfBoundsException {
		if (index < 0 || index > _modulePerformanceIndicatorList.size())
			throw new IndexOutOfBoundsException();
		_modulePerformanceIndicatorList.set(index, vModulePerformanceIndicator);
	}


	/**
	 * Follows the same replace-all rule: clear first, then one add per array slot, with null slots
	 * kept as null entries.
	 */
	public void setModulePerformanceIndicator(
			nl.ixvodex.fews.castor.ModulePerformanceComplexType[] modulePerformanceIndicatorArray) {
		// -- copy array
		_modulePerformanceIndicatorList.clear();
		for (int i = 0; i < modulePerformanceIndicatorArray.length; i++) {
			_modulePerformanceIndicatorList.add(modulePerformanceIndicatorArray[i]);
		}
	}


	public void setPeaksAccuracyIndicator(
			int index,
			nl.ixvodex.fews.castor.PeaksAccuracyComplexType vPeaksAccuracyIndicator)
			throws IndexOutOfBoundsException {
		if (index < 0 || index > _peaksAccuracyIndicatorList.size())
			throw new IndexOutOfBoundsException();
		_peaksAccuracyIndicatorList.set(index, vPeaksAccuracyIndicator);
	}


	public void setPeaksAccuracyIndicator(
			nl.ixvodex.fews.castor.PeaksAccuracyComplexType[] peaksAccuracyIndicatorArray) {
		// -- copy array
		_peaksAccuracyIndicatorList.clear();
		for (int i = 0; i < peaksAccuracyIndicatorArray.length; i++) {
			_peaksAccuracyIndicatorList.add(peaksAccuracyIndicatorArray[i]);
		}
	}


	public void setPrecipitationPerformanceIndicator(
			int index,
			nl.ixvodex.fews.castor.PrecipitationPerformanceComplexType vPrecipitationPerformanceIndicator)
			throws IndexOutOfBoundsException {
		if (index < 0 || index > _precipitationPerformanceIndicatorList.size())
			throw new IndexOutOfBoundsException();
		_precipitationPerformanceIndicatorList.set(index, vPrecipitationPerformanceIndicator);
	}


	public void setPrecipitationPerformanceIndicator(
			nl.ixvodex.fews.castor.PrecipitationPerformanceComplexType[] precipitationPerformanceIndicatorArray) {
		// -- copy array
		_precipitationPerformanceIndicatorList.clear();
		for (int i = 0; i < precipitationPerformanceIndicatorArray.length; i++) {
			_precipitationPerformanceIndicatorList.add(precipitationPerformanceIndicatorArray[i]);
		}
	}


	public void setThresholdTimingIndicator(
			int index,
			nl.ixvodex.fews.castor.ThresholdTimingAccuracyComplexType vThresholdTimingIndicator)
			throws IndexOutOfBoundsException {
		// Only replaces an existing threshold-timing entry; the list size never changes here.
		if (index < 0 || index > _thresholdTimingIndicatorList.size())
			throw new IndexOutOfBoundsException();
		_thresholdTimingIndicatorList.set(index, vThresholdTimingIndicator);
	}


	public void setThresholdTimingIndicator(
			nl.ixvodex.fews.castor.ThresholdTimingAccuracyComplexType[] thresholdTimingIndicatorArray) {
		// -- copy array
		_thresholdTimingIndicatorList.clear();
		for (int i = 0; i < thresholdTimingIndicatorArray.length; i++) {
			_thresholdTimingIndicatorList.add(thresholdTimingIndicatorArray[i]);
		}
	}

	/**
	 * Method unmarshalPerformanceIndicatorSetComplexTypeChoice
	 * 
	 * @param reader
	 */
	public static nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexTypeChoice unmarshalPerformanceIndicatorSetComplexTypeChoice(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
					org.exolab.castor.xml.ValidationException {
		// Builds a new instance from the XML read from reader, using Castor's Unmarshaller. The
		// cast matches the class passed in as the target type.
		return (nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexTypeChoice) Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexTypeChoice.class,
						reader);
	}


	/**
	 * Runs Castor's Validator over this object and reports a rule break only by throwing
	 * ValidationException. isValid relies on that exception to return false.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
