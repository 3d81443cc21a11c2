/*
 * Describes one rule with three free-text strings, two data-type enumeration values and an ordered
 * list of RuleCriteriasComplexTypeItem entries. It binds all of this to XML through Castor's
 * static Marshaller, Unmarshaller and Validator. The list methods work like those of
 * RuleCriteriaComplexType: every add, set, remove, get and enumerate call acts on the one _items
 * list. The value type and index type start as the enumeration values named "float" and "long" and
 * keep them until a setter replaces them. validate passes the whole object to a Castor Validator,
 * and isValid reports its ValidationException as false.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.types.DataTypeEnumStringType;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class RuleCriteriasComplexType implements Serializable
{
	private String _rule;
	private String _ruleIndex;
	private String _rulePreferredColor;
	/**
	 * The constructor assigns these same defaults again after the initializers have run, so a new
	 * object holds "float" and "long" either way.
	 */
	private DataTypeEnumStringType _valuetype = DataTypeEnumStringType.valueOf( "float" );
	private DataTypeEnumStringType _indextype = DataTypeEnumStringType.valueOf( "long" );

	/**
	 * Raw list; entries are cast back to RuleCriteriasComplexTypeItem on each read, and only the
	 * typed methods add to it, so it holds items or null, duplicates included.
	 */
	private ArrayList _items;


	public RuleCriteriasComplexType()
	{
		super();
		setValuetype( DataTypeEnumStringType.valueOf( "float" ) );
		setIndextype( DataTypeEnumStringType.valueOf( "long" ) );
		_items = new ArrayList();
	}


	public void addRuleCriteriasComplexTypeItem( RuleCriteriasComplexTypeItem vRuleCriteriasComplexTypeItem )
		throws IndexOutOfBoundsException
	{
		_items.add( vRuleCriteriasComplexTypeItem );
	}


	public void addRuleCriteriasComplexTypeItem( int index, RuleCriteriasComplexTypeItem vRuleCriteriasComplexTypeItem )
		throws IndexOutOfBoundsException
	{
		// ArrayList checks the index: it must lie in 0..size, so on an empty list only 0 is
		// accepted and anything else throws IndexOutOfBoundsException.
		_items.add( index, vRuleCriteriasComplexTypeItem );
	}


	public void clearRuleCriteriasComplexTypeItem()
	{
		_items.clear();
	}


	public Enumeration enumerateRuleCriteriasComplexTypeItem()
	{
		// Backed by the live iterator; modifying the list mid-walk makes the next read fail with
		// ConcurrentModificationException.
		return new IteratorEnumeration( _items.iterator() );
	}


	public DataTypeEnumStringType getIndextype()
	{
		return _indextype;
	}


	public String getRule()
	{
		return _rule;
	}


	public RuleCriteriasComplexTypeItem getRuleCriteriasComplexTypeItem( int index )
		throws IndexOutOfBoundsException
	{
		if ( index < 0 || index > _items.size() )
		{
			throw new IndexOutOfBoundsException();
		}

		return ( RuleCriteriasComplexTypeItem ) _items.get( index );
	}


	public RuleCriteriasComplexTypeItem[] getRuleCriteriasComplexTypeItem()
	{
		int size = _items.size();
		// New array of the same references: reordering it leaves _items untouched, but the item
		// objects are shared with the list.
		RuleCriteriasComplexTypeItem[] mArray = new RuleCriteriasComplexTypeItem[size];
		for ( int index = 0; index < size; index++ )
		{
			mArray[index] = ( RuleCriteriasComplexTypeItem ) _items.get( index );
		}
		return mArray;
	}


	public int getRuleCriteriasComplexTypeItemCount()
	{
		return _items.size();
	}


	public String getRuleIndex()
	{
		return _ruleIndex;
	}


	public String getRulePreferredColor()
	{
		return _rulePreferredColor;
	}


	public DataTypeEnumStringType getValuetype()
	{
		return _valuetype;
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


	public boolean removeRuleCriteriasComplexTypeItem( RuleCriteriasComplexTypeItem vRuleCriteriasComplexTypeItem )
	{
		// Removes the first equal entry only; false means nothing in the list matched.
		boolean removed = _items.remove( vRuleCriteriasComplexTypeItem );
		return removed;
	}


	public void setIndextype( DataTypeEnumStringType indextype )
	{
		// Null is stored as given and replaces the "long" default.
		_indextype = indextype;
	}


	public void setRule( String rule )
	{
		_rule = rule;
	}


	public void setRuleCriteriasComplexTypeItem( int index, RuleCriteriasComplexTypeItem vRuleCriteriasComplexTypeItem )
		throws IndexOutOfBoundsException
	{
		if ( index < 0 || index > _items.size() )
		{
			throw new IndexOutOfBoundsException();
		}

		_items.set( index, vRuleCriteriasComplexTypeItem );
	}


	public void setRuleCriteriasComplexTypeItem( RuleCriteriasComplexTypeItem[] ruleCriteriasComplexTypeItemArray )
	{
		// Cleared before the array is touched, so a null array empties the list and then throws
		// NullPointerException.
		_items.clear();

		for ( int i = 0; i < ruleCriteriasComplexTypeItemArray.length; i++ )
		{
			_items.add( ruleCriteriasComplexTypeItemArray[i] );
		}
	}


	public void setRuleIndex( String ruleIndex )
	{
		_ruleIndex = ruleIndex;
	}


	public void setRulePreferredColor( String rulePreferredColor )
	{
		_rulePreferredColor = rulePreferredColor;
	}


	public void setValuetype( DataTypeEnumStringType valuetype )
	{
		// Null is stored as given and replaces the "float" default.
		_valuetype = valuetype;
	}


	public static RuleCriteriasComplexType unmarshalRuleCriteriasComplexType( Reader reader )
		throws MarshalException, ValidationException
	{
		return ( RuleCriteriasComplexType ) Unmarshaller.unmarshal( RuleCriteriasComplexType.class, reader );
	}


	public void validate()
		throws ValidationException
	{
		Validator validator = new Validator();
		validator.validate( this );
	}
}
