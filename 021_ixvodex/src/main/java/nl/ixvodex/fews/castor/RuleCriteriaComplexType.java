/*
 * Holds an ordered, growable list of RuleCriteriaComplexTypeItem objects and binds it to XML
 * through Castor's static Marshaller, Unmarshaller and Validator. Items go in through the add
 * methods and the array setter. They come out through the indexed getter, the array copy or the
 * enumeration, and all of these work on the single _items list. validate hands the whole object to
 * a Castor Validator, and isValid turns that validator's ValidationException into false.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class RuleCriteriaComplexType implements Serializable
{
	/**
	 * Raw list, so every read casts back to the item type; only the typed methods write to it, so
	 * entries are items or null, and duplicates are kept.
	 */
	private ArrayList _items;


	public RuleCriteriaComplexType()
	{
		super();
		_items = new ArrayList();
	}


	public void addRuleCriteriaComplexTypeItem( RuleCriteriaComplexTypeItem vRuleCriteriaComplexTypeItem )
		throws IndexOutOfBoundsException
	{
		_items.add( vRuleCriteriaComplexTypeItem );
	}


	public void addRuleCriteriaComplexTypeItem( int index, RuleCriteriaComplexTypeItem vRuleCriteriaComplexTypeItem )
		throws IndexOutOfBoundsException
	{
		// ArrayList checks the index itself: it must lie in 0..size, so with 2 items index 2
		// appends at the end and index 3 throws IndexOutOfBoundsException.
		_items.add( index, vRuleCriteriaComplexTypeItem );
	}


	public void clearRuleCriteriaComplexTypeItem()
	{
		_items.clear();
	}


	public Enumeration enumerateRuleCriteriaComplexTypeItem()
	{
		// Wraps the live list iterator, so changing the list while the enumeration is being walked
		// makes the next read fail with ConcurrentModificationException.
		return new IteratorEnumeration( _items.iterator() );
	}


	public RuleCriteriaComplexTypeItem getRuleCriteriaComplexTypeItem( int index )
		throws IndexOutOfBoundsException
	{
		if ( index < 0 || index > _items.size() )
		{
			throw new IndexOutOfBoundsException();
		}

		return ( RuleCriteriaComplexTypeItem ) _items.get( index );
	}


	public RuleCriteriaComplexTypeItem[] getRuleCriteriaComplexTypeItem()
	{
		int size = _items.size();
		// Fresh array of the same references: resizing or reordering it leaves _items alone, but
		// the item objects themselves are shared.
		RuleCriteriaComplexTypeItem[] mArray = new RuleCriteriaComplexTypeItem[size];
		for ( int index = 0; index < size; index++ )
		{
			mArray[index] = ( RuleCriteriaComplexTypeItem ) _items.get( index );
		}
		return mArray;
	}


	public int getRuleCriteriaComplexTypeItemCount()
	{
		return _items.size();
	}


	public boolean isValid()
	{
		try
		{
			validate();
		}
		catch ( ValidationException vex )
		{
			return false;
		}
		return true;
	}


	public void marshal( Writer out )
		throws MarshalException, ValidationException
	{
		Marshaller.marshal( this, out );
	}


	public void marshal( ContentHandler handler )
		throws IOException, MarshalException, ValidationException
	{
		Marshaller.marshal( this, handler );
	}


	public boolean removeRuleCriteriaComplexTypeItem( RuleCriteriaComplexTypeItem vRuleCriteriaComplexTypeItem )
	{
		// Removes only the first entry equal to the argument and returns false when none matched.
		boolean removed = _items.remove( vRuleCriteriaComplexTypeItem );
		return removed;
	}


	public void setRuleCriteriaComplexTypeItem( int index, RuleCriteriaComplexTypeItem vRuleCriteriaComplexTypeItem )
		throws IndexOutOfBoundsException
	{
		if ( index < 0 || index > _items.size() )
		{
			throw new IndexOutOfBoundsException();
		}

		_items.set( index, vRuleCriteriaComplexTypeItem );
	}


	public void setRuleCriteriaComplexTypeItem( RuleCriteriaComplexTypeItem[] ruleCriteriaComplexTypeItemArray )
	{
		// The list is emptied before the array is read, so a null array leaves the list empty and
		// then throws NullPointerException.
		_items.clear();

		for ( int i = 0; i < ruleCriteriaComplexTypeItemArray.length; i++ )
		{
			_items.add( ruleCriteriaComplexTypeItemArray[i] );
		}
	}


	public static RuleCriteriaComplexType unmarshalRuleCriteriaComplexType( Reader reader )
		throws MarshalException, ValidationException
	{
		return ( RuleCriteriaComplexType ) Unmarshaller.unmarshal( RuleCriteriaComplexType.class, reader );
	}


	public void validate()
		throws ValidationException
	{
		Validator validator = new Validator();
		validator.validate( this );
	}
}
