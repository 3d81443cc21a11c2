/*
 * Holds two ordered lists for a secondary validation element, variable definitions and choice
 * entries, and moves them to and from XML with Castor. Each list supports the same operations: add
 * at the end or at a position, get one entry or a copied array, count, set one entry or replace
 * all, remove by equality, clear and enumerate. The constructor creates both lists, so every
 * method may assume they exist. The static unmarshal method builds an instance from a Reader,
 * marshal writes one out, and validate or isValid check it against the rules Castor holds for this
 * class.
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

public class SecondaryValidationComplexType implements Serializable {

	private ArrayList _variableDefinitionList;

	private ArrayList _secondaryValidationComplexTypeChoiceList;

	public SecondaryValidationComplexType()
	{
		super();
		// Both lists are created here and never reassigned, so no method needs a null check on
		// them.
		_variableDefinitionList = new ArrayList();
		_secondaryValidationComplexTypeChoiceList = new ArrayList();
	}

	public void addSecondaryValidationComplexTypeChoice(SecondaryValidationComplexTypeChoice vSecondaryValidationComplexTypeChoice)
	throws IndexOutOfBoundsException
	{
		_secondaryValidationComplexTypeChoiceList.add(vSecondaryValidationComplexTypeChoice);
	}

	/**
	 * Inserts at index and shifts later entries right; ArrayList accepts 0 through size, so for a
	 * list of 3, index 3 appends and index 4 throws IndexOutOfBoundsException.
	 */
	public void addSecondaryValidationComplexTypeChoice(int index, SecondaryValidationComplexTypeChoice vSecondaryValidationComplexTypeChoice)
	throws IndexOutOfBoundsException
	{
		_secondaryValidationComplexTypeChoiceList.add(index, vSecondaryValidationComplexTypeChoice);
	}

	public void addVariableDefinition(SecondaryValidationVariableDefinitionComplexType vSecondaryValidationVariableDefinitionComplexType)
	throws IndexOutOfBoundsException
	{
		_variableDefinitionList.add(vSecondaryValidationVariableDefinitionComplexType);
	}

	public void addVariableDefinition(int index, SecondaryValidationVariableDefinitionComplexType vSecondaryValidationVariableDefinitionComplexType)
	throws IndexOutOfBoundsException
	{
		_variableDefinitionList.add(index, vSecondaryValidationVariableDefinitionComplexType);
	}

	public void clearSecondaryValidationComplexTypeChoice()
	{
		_secondaryValidationComplexTypeChoiceList.clear();
	}

	public void clearVariableDefinition()
	{
		_variableDefinitionList.clear();
	}

	/**
	 * Enumerates the live list through its iterator, so changing the list while enumerating makes
	 * the iterator throw ConcurrentModificationException on its next step.
	 */
	public Enumeration enumerateSecondaryValidationComplexTypeChoice()
	{
		return new IteratorEnumeration(_secondaryValidationComplexTypeChoiceList.iterator());
	}

	public Enumeration enumerateVariableDefinition()
	{
		return new IteratorEnumeration(_variableDefinitionList.iterator());
	}

	public SecondaryValidationComplexTypeChoice getSecondaryValidationComplexTypeChoice(int index)
	throws IndexOutOfBoundsException
	{
		if ((index < 0) || (index > _secondaryValidationComplexTypeChoiceList.size()))
		{
			throw new IndexOutOfBoundsException();
		}

		return (SecondaryValidationComplexTypeChoice) _secondaryValidationComplexTypeChoiceList.get(index);
	}

	/**
	 * Copies into a new array of the current size, so changing the array leaves the list alone,
	 * though the elements themselves are shared; an empty list gives an array of length 0.
	 */
	public SecondaryValidationComplexTypeChoice[] getSecondaryValidationComplexTypeChoice()
	{
		int size = _secondaryValidationComplexTypeChoiceList.size();
		SecondaryValidationComplexTypeChoice[] mArray = new SecondaryValidationComplexTypeChoice[size];
		for (int index = 0; index < size; index++)
		{
			mArray[index] = (SecondaryValidationComplexTypeChoice) _secondaryValidationComplexTypeChoiceList.get(index);
		}
		return mArray;
	}

	public int getSecondaryValidationComplexTypeChoiceCount()
	{
		return _secondaryValidationComplexTypeChoiceList.size();
	}

	public SecondaryValidationVariableDefinitionComplexType getVariableDefinition(int index)
	throws IndexOutOfBoundsException
	{
		if ((index < 0) || (index > _variableDefinitionList.size()))
		{
			throw new IndexOutOfBoundsException();
		}

		return (SecondaryValidationVariableDefinitionComplexType) _variableDefinitionList.get(index);
	}

	public SecondaryValidationVariableDefinitionComplexType[] getVariableDefinition()
	{
		int size = _variableDefinitionList.size();
		SecondaryValidationVariableDefinitionComplexType[] mArray = new SecondaryValidationVariableDefinitionComplexType[size];
		for (int index = 0; index < size; index++)
		{
			mArray[index] = (SecondaryValidationVariableDefinitionComplexType) _variableDefinitionList.get(index);
		}
		return mArray;
	}

	public int getVariableDefinitionCount()
	{
		return _variableDefinitionList.size();
	}

	/**
	 * Turns a ValidationException from validate into false; any other exception still propagates
	 * to the caller.
	 */
	public boolean isValid()
	{
		try
		{
			validate();
		}
		catch (ValidationException vex)
		{
			return false;
		}
		return true;
	}

	/**
	 * Static Castor marshalling of this object to the writer; the declared ValidationException
	 * means an invalid object can fail here instead of producing output.
	 */
	public void marshal(Writer out)
	throws MarshalException, ValidationException
	{
		Marshaller.marshal(this, out);
	}

	public void marshal(ContentHandler handler)
	throws IOException, MarshalException, ValidationException
	{
		Marshaller.marshal(this, handler);
	}

	/**
	 * Removes the first entry equal to the argument and reports whether one was found; any later
	 * duplicates stay in the list.
	 */
	public boolean removeSecondaryValidationComplexTypeChoice(SecondaryValidationComplexTypeChoice vSecondaryValidationComplexTypeChoice)
	{
		boolean removed = _secondaryValidationComplexTypeChoiceList.remove(vSecondaryValidationComplexTypeChoice);
		return removed;
	}

	public boolean removeVariableDefinition(SecondaryValidationVariableDefinitionComplexType vSecondaryValidationVariableDefinitionComplexType)
	{
		boolean removed = _variableDefinitionList.remove(vSecondaryValidationVariableDefinitionComplexType);
		return removed;
	}

	public void setSecondaryValidationComplexTypeChoice(int index, SecondaryValidationComplexTypeChoice vSecondaryValidationComplexTypeChoice)
	throws IndexOutOfBoundsException
	{
		if ((index < 0) || (index > _secondaryValidationComplexTypeChoiceList.size()))
		{
			throw new IndexOutOfBoundsException();
		}
		_secondaryValidationComplexTypeChoiceList.set(index, vSecondaryValidationComplexTypeChoice);
	}

	/**
	 * Clears first, so the list ends up holding exactly the array's entries in array order; for
	 * example [x] replaced by [a, b] becomes [a, b], and an empty array leaves it empty.
	 */
	public void setSecondaryValidationComplexTypeChoice(SecondaryValidationComplexTypeChoice[] vSecondaryValidationComplexTypeChoiceArray)
	{
		_secondaryValidationComplexTypeChoiceList.clear();

		for (int i = 0; i < vSecondaryValidationComplexTypeChoiceArray.length; i++)
		{
			_secondaryValidationComplexTypeChoiceList.add(vSecondaryValidationComplexTypeChoiceArray[i]);
		}
	}

	public void setVariableDefinition(int index, SecondaryValidationVariableDefinitionComplexType vSecondaryValidationVariableDefinitionComplexType)
	throws IndexOutOfBoundsException
	{
		if ((index < 0) || (index > _variableDefinitionList.size()))
		{
			throw new IndexOutOfBoundsException();
		}
		_variableDefinitionList.set(index, vSecondaryValidationVariableDefinitionComplexType);
	}

	public void setVariableDefinition(SecondaryValidationVariableDefinitionComplexType[] vSecondaryValidationVariableDefinitionComplexTypeArray)
	{
		_variableDefinitionList.clear();

		for (int i = 0; i < vSecondaryValidationVariableDefinitionComplexTypeArray.length; i++)
		{
			_variableDefinitionList.add(vSecondaryValidationVariableDefinitionComplexTypeArray[i]);
		}
	}

	/**
	 * Castor builds a new instance from the XML in reader; the cast holds because this class is
	 * the one requested.
	 */
	public static nl.ixvodex.fews.castor.SecondaryValidationComplexType unmarshalSecondaryValidationComplexType(Reader reader)
	throws MarshalException, ValidationException
	{
		return (nl.ixvodex.fews.castor.SecondaryValidationComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SecondaryValidationComplexType.class, reader);
	}

	/**
	 * No checks of its own: Castor's Validator checks this object against the validation rules
	 * Castor has for its class.
	 */
	public void validate()
	throws ValidationException
	{
		Validator validator = new Validator();
		validator.validate(this);
	}
}
