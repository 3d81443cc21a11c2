package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Definition of the time dependent coefficients.
 * 
 */
public class PeriodDependentCoefficientSetComplexType implements java.io
		 .Serializable
{


	// -------------------------/
	// - Class/Member Variables -
	// -------------------------/
	private java.util.ArrayList _periodList;

	private CoefficientSetChoiceGroup _coefficientSetChoiceGroup;

	// ----------------/
	// - Constructors -
	// ----------------/

	public PeriodDependentCoefficientSetComplexType()
	{
		super();
		// The list is created here and the shown code never reassigns it, so the period methods
		// can use it without a null check. A new instance starts with no periods.
		_periodList = new ArrayList();
	}

	// -----------/
	// - Methods -
	// -----------/


	public void addPeriod(final PeriodConditionComplexType vPeriod)
			throws java.lang.IndexOutOfBoundsException
	{
		// Appends to the end. ArrayList stores null and duplicate periods as given.
		_periodList.add(vPeriod);
	}

	public void addPeriod(final int index, final PeriodConditionComplexType vPeriod)
			throws java.lang.IndexOutOfBoundsException
	{
		// Inserts before the element now at index and shifts later periods one place right.
		// ArrayList throws IndexOutOfBoundsException unless 0 <= index <= size.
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
		// The enumeration walks the live list. Adding or removing periods while it is in use makes
		// the underlying iterator fail on its next step.
		return new org.exolab.castor.util.IteratorEnumeration(_periodList
				.iterator());
	}

	/**
	 * Returns the value of field 'coefficientSetChoiceGroup'.
	 * 
	 * @return the value of field 'CoefficientSetChoiceGroup'.
	 */
	public CoefficientSetChoiceGroup getCoefficientSetChoiceGroup()
	{
		return _coefficientSetChoiceGroup;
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
		// The array is new, so callers can change it without changing the list. The period objects
		// in it are the same instances the list holds.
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
			// Any validation failure becomes false and the exception is dropped. Call validate()
			// directly to see which rule failed.
			return false;
		}
		return true;
	}

	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public boolean removePeriod(final PeriodConditionComplexType vPeriod)
	{
		// Removes only the first period equal to vPeriod. Returns false when none matches.
		return _periodList.remove(vPeriod);
	}

	/**
	 * Sets the value of field 'coefficientSetChoiceGroup'.
	 * 
	 * @param coefficientSetChoiceGroup the value of field
	 * 'coefficientSetChoiceGroup'.
	 */
	public void setCoefficientSetChoiceGroup(
			final CoefficientSetChoiceGroup coefficientSetChoiceGroup)
	{
		this._coefficientSetChoiceGroup = coefficientSetChoiceGroup;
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
		// Replaces the whole collection, so an empty array leaves no periods. A null array throws
		// NullPointerException after the list has been cleared.
		_periodList.clear();

		for (int i = 0; i < vPeriodArray.length; i++)
		{
			_periodList.add(vPeriodArray[i]);
		}
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.PeriodDependentCoefficientSetComplexType
	 */
	public static nl.ixvodex.fews.castor.PeriodDependentCoefficientSetComplexType unmarshalPeriodDependentCoefficientSetComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		return (nl.ixvodex.fews.castor.PeriodDependentCoefficientSetComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.PeriodDependentCoefficientSetComplexType.class,
						reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// Checks this object against the rules held in its Castor class descriptor, such as
		// required fields and minimum occurrences.
		validator.validate(this);
	}

}
