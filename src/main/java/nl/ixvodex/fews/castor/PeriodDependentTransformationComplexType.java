package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.FlagEnumStringType;

/**
 * Definition of the time dependent transformations.
 * 
 */
public class PeriodDependentTransformationComplexType
		 implements java.io.Serializable
{


	// -------------------------/
	// - Class/Member Variables -
	// -------------------------/
	/**
	 * Used to define for which period the transformation is valid.
	 *                         
	 */
	private java.util.ArrayList _periodList;

	/**
	 * Specifies how to treat the outputvalues of periods that cross
	 *                             timeseries time intervals (internal timeseries aggregation in
	 *                             application ShowTimeSeries).
	 *                             The output value for timeseries will be determined from the values
	 *                             of the input timeseries according to the outputValueFlag:
	 *                             - SUM: output = sum of input values within the common period
	 *                             - MEAN: output = time weighted mean of input values within the
	 *                             common period
	 *                             - START: output = input value at beginning of the common
	 *                             period
	 *                             - END: output = input value at end of the common period
	 *                         
	 */
	private FlagEnumStringType _outputValueFlag;

	/**
	 * Choice group for PeriodDependentTransformationComplexType  
	 * 
	 */
	private PeriodDependentTransformationComplexTypeChoice _periodDependentTransformationComplexTypeChoice;

	// ----------------/
	// - Constructors -
	// ----------------/

	public PeriodDependentTransformationComplexType()
	{
		super();
		// Starts with an empty period list, while _outputValueFlag and the choice group start null
		// until set or unmarshalled.
		_periodList = new ArrayList();
	}

	// -----------/
	// - Methods -
	// -----------/


	public void addPeriod(final PeriodConditionComplexType vPeriod)
			throws java.lang.IndexOutOfBoundsException
	{
		// Appends to the end. ArrayList keeps null and duplicate periods, so one period object can
		// appear twice.
		_periodList.add(vPeriod);
	}

	public void addPeriod(final int index, final PeriodConditionComplexType vPeriod)
			throws java.lang.IndexOutOfBoundsException
	{
		// Shifts the period at index and all later ones one place right. ArrayList throws
		// IndexOutOfBoundsException unless 0 <= index <= size.
		_periodList.add(index, vPeriod);
	}

	/**
	 * Removes all periods from this collection.
	 */
	public void clearPeriod()
	{
		_periodList.clear();
	}

	/**
	 * Method enumeratePeriod.
	 * 
	 * @return an Enumeration over all elements of this collection
	 */
	public java.util.Enumeration enumeratePeriod()
	{
		// Backed by the live list iterator. Changing the periods while enumerating makes the next
		// step fail with ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_periodList
				.iterator());
	}

	/**
	 * Returns the value of field 'outputValueFlag'. The field 'outputValueFlag' has the following 
	 * description: Specifies how to treat the outputvalues of periods that cross
	 *                             timeseries time intervals (internal timeseries aggregation in
	 *                             application ShowTimeSeries).
	 *                             The output value for timeseries will be determined from the values
	 *                             of the input timeseries according to the outputValueFlag:
	 *                             - SUM: output = sum of input values within the common period
	 *                             - MEAN: output = time weighted mean of input values within the
	 *                             common period
	 *                             - START: output = input value at beginning of the common
	 *                             period
	 *                             - END: output = input value at end of the common period
	 *                         
	 * 
	 * @return the value of field 'OutputValueFlag'.
	 */
	public FlagEnumStringType getOutputValueFlag()
	{
		// Null when no outputValueFlag was set or read from XML. The shown code assigns no
		// default.
		return _outputValueFlag;
	}

	public PeriodConditionComplexType getPeriod(final int index)
			throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if (index < 0 || index > _periodList.size())
		{
			throw new IndexOutOfBoundsException();
		}

		return (PeriodConditionComplexType) _periodList.get(index);
	}

	/**
	 * Method getPeriod.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public PeriodConditionComplexType[] getPeriod()
	{
		int size = _periodList.size();
		PeriodConditionComplexType[] mArray = new PeriodConditionComplexType[size];
		// Builds a fresh array of exactly getPeriodCount() elements. An empty list gives a
		// zero-length array, not null.
		for (int index = 0; index < size; index++)
		{
			mArray[index] = (PeriodConditionComplexType) _periodList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getPeriodCount.
	 * 
	 * @return the size of this collection
	 */
	public int getPeriodCount()
	{
		return _periodList.size();
	}

	/**
	 * Returns the value of field 'periodDependentTransformationComplexTypeChoice
	 * '. The field
	 * 'periodDependentTransformationComplexTypeChoice' has the following 
	 * description: Choice group for PeriodDependentTransformationComplexType 
	 * 
	 * @return the value of field
	 * 'PeriodDependentTransformationComplexTypeChoice'.
	 */
	public PeriodDependentTransformationComplexTypeChoice getPeriodDependentTransformationComplexTypeChoice()
	{
		// Null until the choice group is set or unmarshalled.
		return _periodDependentTransformationComplexTypeChoice;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid()
	{
		try
		{
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex)
		{
			// Swallows the ValidationException and reports only true or false.
			return false;
		}
		return true;
	}

	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		// Castor looks up the class descriptor for this type and writes the XML to out. It may
		// throw ValidationException when the object breaks the schema rules.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		// Same as the Writer form but sends SAX events to handler instead of text.
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public boolean removePeriod(final PeriodConditionComplexType vPeriod)
	{
		// Uses equals, removes at most one matching period, and returns whether anything was
		// removed.
		return _periodList.remove(vPeriod);
	}

	/**
	 * Sets the value of field 'outputValueFlag'. The field 'outputValueFlag' has 
	 * the following description: Specifies how to treat the outputvalues of periods that cross
	 *                             timeseries time intervals (internal timeseries aggregation in
	 *                             application ShowTimeSeries).
	 *                             The output value for timeseries will be determined from the values
	 *                             of the input timeseries according to the outputValueFlag:
	 *                             - SUM: output = sum of input values within the common period
	 *                             - MEAN: output = time weighted mean of input values within the
	 *                             common period
	 *                             - START: output = input value at beginning of the common
	 *                             period
	 *                             - END: output = input value at end of the common period
	 *                         
	 * 
	 * @param outputValueFlag the value of field 'outputValueFlag'.
	 */
	public void setOutputValueFlag(final FlagEnumStringType outputValueFlag)
	{
		this._outputValueFlag = outputValueFlag;
	}

	public void setPeriod(final int index, final PeriodConditionComplexType vPeriod)
			throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if (index < 0 || index > _periodList.size())
		{
			throw new IndexOutOfBoundsException();
		}
		_periodList.set(index, vPeriod);
	}

	public void setPeriod(final PeriodConditionComplexType[] vPeriodArray)
	{
		// Old periods are discarded before copying, so the result holds exactly the array's
		// entries in array order. A null array throws NullPointerException once the list is
		// already empty.
		_periodList.clear();

		for (int i = 0; i < vPeriodArray.length; i++)
		{
			_periodList.add(vPeriodArray[i]);
		}
	}

	/**
	 * Sets the value of field 'periodDependentTransformationComplexTypeChoice'.
	 * The field 'periodDependentTransformationComplexTypeChoice' has the 
	 * following description: Choice group for PeriodDependentTransformationComplexType 
	 * 
	 * @param periodDependentTransformationComplexTypeChoice the
	 * value of field 'periodDependentTransformationComplexTypeChoice'
	 * .
	 */
	public void setPeriodDependentTransformationComplexTypeChoice(
			final PeriodDependentTransformationComplexTypeChoice 
				periodDependentTransformationComplexTypeChoice)
	{
		this._periodDependentTransformationComplexTypeChoice = 
				periodDependentTransformationComplexTypeChoice;
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.PeriodDependentTransformationComplexType
	 */
	public static nl.ixvodex.fews.castor.PeriodDependentTransformationComplexType unmarshalPeriodDependentTransformationComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		// Castor builds a new instance from the XML in reader. The cast holds because the class is
		// passed to the unmarshaller explicitly.
		return (nl.ixvodex.fews.castor.PeriodDependentTransformationComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.PeriodDependentTransformationComplexType.class,
						reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// Creates a fresh Castor Validator on each call, so no validation state is kept between
		// calls.
		validator.validate(this);
	}

}
