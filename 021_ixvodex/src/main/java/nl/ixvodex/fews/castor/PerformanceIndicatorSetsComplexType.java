/*
 * Holds an ordered list of indicator sets plus three settings: a version string, an integer debug
 * level with a separate presence flag, and a log level, each given a default at construction. The
 * list supports append, insert, indexed and array get and set, count, remove by equality and
 * enumeration. These follow the same rules as the choice lists in this package. marshal, the
 * static unmarshal factory and validate pass the whole object to Castor's Marshaller, Unmarshaller
 * and Validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Holds a list of performance indicator sets together with version and
 * logging settings.
 */
public class PerformanceIndicatorSetsComplexType
implements java.io.Serializable
{


	private java.lang.String _version = "1.1";
	/**
	 * This value is kept even after deleteDebugLevel clears the flag, so getDebugLevel still
	 * returns the last stored number. Callers must check hasDebugLevel to tell whether it has been
	 * deleted.
	 */
	private int _debugLevel = 0;
	/**
	 * keeps track of state for field: _debugLevel
	 */
	private boolean _has_debugLevel;
	/**
	 * The constructor assigns this same default again through setLogLevel.
	 */
	private nl.ixvodex.fews.castor.types.LogLevelEnumStringType _logLevel = nl.ixvodex.fews.castor.types.LogLevelEnumStringType.valueOf("INFO");;
	private java.util.ArrayList _performanceIndicatorSetList;


	public PerformanceIndicatorSetsComplexType() {
		super();
		// Repeats the field initializers for version and log level, so both defaults are also set
		// by a call through the setters.
		setVersion("1.1");
		setLogLevel(nl.ixvodex.fews.castor.types.LogLevelEnumStringType.valueOf("INFO"));
		// Marks the default debug level 0 as present, so hasDebugLevel returns true until
		// deleteDebugLevel is called.
		_has_debugLevel = true;
		_performanceIndicatorSetList = new java.util.ArrayList();
	}


	public void addPerformanceIndicatorSet(
			nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexType vPerformanceIndicatorSet)
			throws IndexOutOfBoundsException {
		_performanceIndicatorSetList.add(vPerformanceIndicatorSet);
	}


	public void addPerformanceIndicatorSet(
			int index,
			nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexType vPerformanceIndicatorSet)
			throws IndexOutOfBoundsException {
		_performanceIndicatorSetList.add(index, vPerformanceIndicatorSet);
	}


	public void clearPerformanceIndicatorSet() {
		_performanceIndicatorSetList.clear();
	}

	/**
	 * Method deleteDebugLevel
	 */
	public void deleteDebugLevel()
	{
		// Only lowers the flag; _debugLevel keeps its value, and any later setDebugLevel raises
		// the flag again.
		_has_debugLevel= false;
	}


	public java.util.Enumeration enumeratePerformanceIndicatorSet() {
		return new org.exolab.castor.util.IteratorEnumeration(_performanceIndicatorSetList.iterator());
	}

	/**
	 * Returns the value of field 'debugLevel'.
	 * 
	 * @return the value of field 'debugLevel'.
	 */
	public int getDebugLevel()
	{
		return this._debugLevel;
	}

	/**
	 * Returns the value of field 'logLevel'.
	 * 
	 * @return the value of field 'logLevel'.
	 */
	public nl.ixvodex.fews.castor.types.LogLevelEnumStringType getLogLevel()
	{
		return this._logLevel;
	}


	public nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexType getPerformanceIndicatorSet(
			int index)
			throws IndexOutOfBoundsException {
		// An index equal to the count passes this guard and is then rejected by ArrayList.get, so
		// only 0 to count minus 1 returns a set.
		if (index < 0 || index > _performanceIndicatorSetList.size())
			throw new IndexOutOfBoundsException();
		return (nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexType) _performanceIndicatorSetList
				.get(index);
	}


	/**
	 * Returns a new array sized to the current count, zero-length when empty. Later list changes
	 * do not reach it, but the set objects themselves are shared.
	 */
	public nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexType[] getPerformanceIndicatorSet() {
		int size = _performanceIndicatorSetList.size();
		nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexType[] mArray = new nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexType) _performanceIndicatorSetList
					.get(index);
		}
		return mArray;
	}


	public int getPerformanceIndicatorSetCount() {
		return _performanceIndicatorSetList.size();
	}

	/**
	 * Returns the value of field 'version'.
	 * 
	 * @return the value of field 'version'.
	 */
	public java.lang.String getVersion()
	{
		return this._version;
	}

	/**
	 * Method hasDebugLevel
	 */
	public boolean hasDebugLevel()
	{
		return this._has_debugLevel;
	}


	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}


	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
					org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}


	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
					org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}


	public boolean removePerformanceIndicatorSet(
			nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexType vPerformanceIndicatorSet) {
		boolean removed = _performanceIndicatorSetList
				.remove(vPerformanceIndicatorSet);
		return removed;
	}

	/**
	 * Sets the value of field 'debugLevel'.
	 * 
	 * @param debugLevel the value of field 'debugLevel'.
	 */
	public void setDebugLevel(int debugLevel)
	{
		this._debugLevel = debugLevel;
		// Every call, including one with 0, marks the value as present again, undoing an earlier
		// deleteDebugLevel.
		this._has_debugLevel = true;
	}

	/**
	 * Sets the value of field 'logLevel'.
	 * 
	 * @param logLevel the value of field 'logLevel'.
	 */
	public void setLogLevel(
			nl.ixvodex.fews.castor.types.LogLevelEnumStringType logLevel)
	{
		// There is no null check, so a null log level is stored and later returned as is.
		this._logLevel = logLevel;
	}


	public void setPerformanceIndicatorSet(
			int index,
			nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexType vPerformanceIndicatorSet)
			throws IndexOutOfBoundsException {
		if (index < 0 || index > _performanceIndicatorSetList.size())
			throw new IndexOutOfBoundsException();
		_performanceIndicatorSetList.set(index, vPerformanceIndicatorSet);
	}


	/**
	 * Clears the list before reading the array, so a null array leaves the list empty and then
	 * throws NullPointerException.
	 */
	public void setPerformanceIndicatorSet(
			nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexType[] performanceIndicatorSetArray) {
		// -- copy array
		_performanceIndicatorSetList.clear();
		for (int i = 0; i < performanceIndicatorSetArray.length; i++) {
			_performanceIndicatorSetList.add(performanceIndicatorSetArray[i]);
		}
	}

	/**
	 * Sets the value of field 'version'.
	 * 
	 * @param version the value of field 'version'.
	 */
	public void setVersion(java.lang.String version)
	{
		// Overwrites the "1.1" default with no format check; null is stored as is.
		this._version = version;
	}

	/**
	 * Method unmarshalPerformanceIndicatorSetsComplexType
	 * 
	 * @param reader
	 */
	public static nl.ixvodex.fews.castor.PerformanceIndicatorSetsComplexType unmarshalPerformanceIndicatorSetsComplexType(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
					org.exolab.castor.xml.ValidationException {
		// Builds a new instance from the XML read from reader, using Castor's Unmarshaller, and
		// casts it to this class.
		return (nl.ixvodex.fews.castor.PerformanceIndicatorSetsComplexType) Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.PerformanceIndicatorSetsComplexType.class,
						reader);
	}


	/**
	 * Reports any rule break by throwing ValidationException, which isValid turns into false.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
