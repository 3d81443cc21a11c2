package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Same shape as LeadTimePeriodsComplexType but holds LeadTimeComplexType entries. Its divider and
 * multiplier fields are declared at the bottom of the class.
 */
public class LeadTimesComplexType implements Serializable
{
	/**
	 * Field _unit
	 */
	private nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType _unit;

	/**
	 * Field _leadTimeList
	 */
	private java.util.ArrayList _leadTimeList;

	public LeadTimesComplexType()
	{
		super();
		// Field declaration order does not matter to the constructor. The fields below have no
		// initializers, so these 1s are what a new instance holds, with hasDivider() and
		// hasMultiplier() still false.
		this._divider = 1;
		this._multiplier = 1;
		// Created once and never replaced, so the lead time methods need no null check.
		this._leadTimeList = new ArrayList();
	}

	/**
	 * Method addLeadTime
	 * 
	 * @param vLeadTime
	 */
	public void addLeadTime( nl.ixvodex.fews.castor.LeadTimeComplexType vLeadTime )
		throws java.lang.IndexOutOfBoundsException
	{
		this._leadTimeList.add( vLeadTime );
	}

	/**
	 * Method addLeadTime
	 * 
	 * @param index
	 * @param vLeadTime
	 */
	public void addLeadTime( int index, nl.ixvodex.fews.castor.LeadTimeComplexType vLeadTime )
		throws java.lang.IndexOutOfBoundsException
	{
		this._leadTimeList.add( index, vLeadTime );
	}

	/**
	 * Method clearLeadTime
	 * 
	 */
	public void clearLeadTime()
	{
		this._leadTimeList.clear();
	}

	/**
	 * Method deleteDivider
	 * 
	 */
	public void deleteDivider()
	{
		// Only the flag is cleared. getDivider() keeps returning the last value set, not 1.
		this._has_divider = false;
	}

	/**
	 * Method deleteMultiplier
	 * 
	 */
	public void deleteMultiplier()
	{
		// Same rule as deleteDivider: after setMultiplier(2) and then deleteMultiplier(),
		// getMultiplier() still returns 2.
		this._has_multiplier = false;
	}

	/**
	 * Method enumerateLeadTime
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateLeadTime()
	{
		// Backed by the live list. Modifying it during enumeration makes the ArrayList iterator
		// throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration( this._leadTimeList.iterator() );
	}

	/**
	 * Returns the value of field 'divider'.
	 * 
	 * @return int
	 */
	public int getDivider()
	{
		return this._divider;
	}

	/**
	 * Returns the value of field 'leadTime'.
	 * 
	 * @param index
	 * @return LeadTimeComplexType
	 */
	public nl.ixvodex.fews.castor.LeadTimeComplexType getLeadTime( int index )
		throws java.lang.IndexOutOfBoundsException
	{
		// -- check bounds for index
		if( index < 0 || index > this._leadTimeList.size() )
		{
			throw new IndexOutOfBoundsException();
		}

		// Only LeadTimeComplexType values are stored through the methods here, so this cast holds.
		return (nl.ixvodex.fews.castor.LeadTimeComplexType) _leadTimeList.get( index );
	}

	/**
	 * Returns the value of field 'leadTime'.
	 * 
	 * @return LeadTimeComplexType[]
	 */
	public nl.ixvodex.fews.castor.LeadTimeComplexType[] getLeadTime()
	{
		int size = this._leadTimeList.size();
		// Returns a new array each call. The lead time objects inside it are shared with the list.
		nl.ixvodex.fews.castor.LeadTimeComplexType[] mArray = new nl.ixvodex.fews.castor.LeadTimeComplexType[size];
		for( int index = 0; index < size; index++ )
		{
			mArray[index] = (nl.ixvodex.fews.castor.LeadTimeComplexType) _leadTimeList.get( index );
		}
		return mArray;
	}

	/**
	 * Method getLeadTimeCount
	 * 
	 * @return int
	 */
	public int getLeadTimeCount()
	{
		return this._leadTimeList.size();
	}

	/**
	 * Returns the value of field 'multiplier'.
	 * 
	 * @return int
	 */
	public int getMultiplier()
	{
		return this._multiplier;
	}

	/**
	 * Returns the value of field 'unit'.
	 * 
	 * @return TimeStepUnitEnumStringType
	 */
	public nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType getUnit()
	{
		return this._unit;
	}

	/**
	 * Method hasDivider
	 * 
	 * @return boolean
	 */
	public boolean hasDivider()
	{
		return this._has_divider;
	}

	/**
	 * Method hasMultiplier
	 * 
	 * @return boolean
	 */
	public boolean hasMultiplier()
	{
		return this._has_multiplier;
	}

	/**
	 * Method isValid
	 * 
	 * @return boolean
	 */
	public boolean isValid()
	{
		try
		{
			// Only ValidationException maps to false. Other exceptions propagate.
			validate();
		} catch( org.exolab.castor.xml.ValidationException vex )
		{
			return false;
		}
		return true;
	}

	/**
	 * Method marshal
	 * 
	 * @param out
	 */
	public void marshal( java.io.Writer out ) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Marshaller.marshal( this, out );
	}

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal( org.xml.sax.ContentHandler handler ) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Marshaller.marshal( this, handler );
	}

	/**
	 * Method removeLeadTime
	 * 
	 * @param vLeadTime
	 * @return boolean
	 */
	public boolean removeLeadTime( nl.ixvodex.fews.castor.LeadTimeComplexType vLeadTime )
	{
		// Matches by equals and removes only the first equal entry.
		boolean removed = _leadTimeList.remove( vLeadTime );
		return removed;
	}

	/**
	 * Sets the value of field 'divider'.
	 * 
	 * @param divider
	 *            the value of field 'divider'.
	 */
	public void setDivider( int divider )
	{
		this._divider = divider;
		// The flag is set for any int, including 0 or a negative value.
		this._has_divider = true;
	}

	/**
	 * Sets the value of field 'leadTime'.
	 * 
	 * @param index
	 * @param vLeadTime
	 *            the value of field 'leadTime'.
	 */
	public void setLeadTime( int index, nl.ixvodex.fews.castor.LeadTimeComplexType vLeadTime )
		throws java.lang.IndexOutOfBoundsException
	{
		// -- check bounds for index
		if( index < 0 || index > this._leadTimeList.size() )
		{
			throw new IndexOutOfBoundsException();
		}
		this._leadTimeList.set( index, vLeadTime );
	}

	/**
	 * Sets the value of field 'leadTime'.
	 * 
	 * @param leadTimeArray
	 */
	public void setLeadTime( nl.ixvodex.fews.castor.LeadTimeComplexType[] leadTimeArray )
	{
		// -- copy array
		_leadTimeList.clear();

		// The list was cleared before this loop, so a null array leaves it empty and then throws
		// NullPointerException.
		for( int i = 0; i < leadTimeArray.length; i++ )
		{
			this._leadTimeList.add( leadTimeArray[i] );
		}
	}

	/**
	 * Sets the value of field 'multiplier'.
	 * 
	 * @param multiplier
	 *            the value of field 'multiplier'.
	 */
	public void setMultiplier( int multiplier )
	{
		this._multiplier = multiplier;
		this._has_multiplier = true;
	}

	/**
	 * Sets the value of field 'unit'.
	 * 
	 * @param unit
	 *            the value of field 'unit'.
	 */
	public void setUnit( nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType unit )
	{
		this._unit = unit;
	}

	public static nl.ixvodex.fews.castor.LeadTimesComplexType unmarshalLeadTimesComplexType(
			java.io.Reader reader ) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		return (nl.ixvodex.fews.castor.LeadTimesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.LeadTimesComplexType.class, reader );
	}

	/**
	 * Method validate
	 * 
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate( this );
	}

	/**
	 * Field _divider
	 */
	private int _divider;

	/**
	 * keeps track of state for field: _divider
	 */
	private boolean _has_divider;

	/**
	 * Field _multiplier
	 */
	private int _multiplier;

	/**
	 * keeps track of state for field: _multiplier
	 */
	private boolean _has_multiplier;

}
