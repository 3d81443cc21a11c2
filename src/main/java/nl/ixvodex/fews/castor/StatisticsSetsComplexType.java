/*
 * Holds an ordered list of StatisticsSetComplexType entries with no size cap, each pairing an
 * input variable, statistical functions and output variables. It is filled through add and set
 * methods or the static unmarshal method, and written or checked through Castor's Marshaller and
 * Validator.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

@SuppressWarnings("unused")
public class StatisticsSetsComplexType implements Serializable {

	/**
	 * Raw list; the accessors cast each element to StatisticsSetComplexType.
	 */
	private java.util.ArrayList _statisticsSetList = new java.util.ArrayList();

	public void addStatisticsSet(StatisticsSetComplexType vStatisticsSet) throws IndexOutOfBoundsException {
		_statisticsSetList.add(vStatisticsSet);
	}

	public void addStatisticsSet(int index, StatisticsSetComplexType vStatisticsSet) throws IndexOutOfBoundsException {
		// Inserting at an index equal to the count appends; indexes outside zero to the count
		// throw from ArrayList.
		_statisticsSetList.add(index, vStatisticsSet);
	}

	public void clearStatisticsSet() {
		_statisticsSetList.clear();
	}

	public java.util.Enumeration enumerateStatisticsSet() {
		return new org.exolab.castor.util.IteratorEnumeration(_statisticsSetList.iterator());
	}

	public StatisticsSetComplexType getStatisticsSet(int index) throws IndexOutOfBoundsException {
		// An index equal to the count passes this check and then fails in ArrayList.get, so any
		// index outside zero to count minus one throws.
		if (index < 0 || index > _statisticsSetList.size()) throw new IndexOutOfBoundsException();
		return (StatisticsSetComplexType) _statisticsSetList.get(index);
	}

	public StatisticsSetComplexType[] getStatisticsSet() {
		int size = _statisticsSetList.size();
		// A fresh array is made on each call; replacing its slots does not change the list, though
		// the sets inside are shared.
		StatisticsSetComplexType[] mArray = new StatisticsSetComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (StatisticsSetComplexType) _statisticsSetList.get(index);
		}
		return mArray;
	}

	public int getStatisticsSetCount() {
		return _statisticsSetList.size();
	}

	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			// Only a ValidationException is turned into false.
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public boolean removeStatisticsSet(StatisticsSetComplexType vStatisticsSet) {
		return _statisticsSetList.remove(vStatisticsSet);
	}

	public void setStatisticsSet(int index, StatisticsSetComplexType vStatisticsSet) throws IndexOutOfBoundsException {
		if (index < 0 || index > _statisticsSetList.size()) throw new IndexOutOfBoundsException();
		// With two sets, index 2 passes here and ArrayList.set then throws, as set never grows the
		// list.
		_statisticsSetList.set(index, vStatisticsSet);
	}

	public void setStatisticsSet(StatisticsSetComplexType[] vStatisticsSetArray) {
		//-- copy array
		_statisticsSetList.clear();
		// Replaces the list with the array's sets in order; a null array throws after the list is
		// cleared.
		for (int i = 0; i < vStatisticsSetArray.length; i++) {
			_statisticsSetList.add(vStatisticsSetArray[i]);
		}
	}

	public static StatisticsSetsComplexType unmarshalStatisticsSetsComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Castor builds a new instance from the reader; the cast holds because this class is the
		// one passed in.
		return (StatisticsSetsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(StatisticsSetsComplexType.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
