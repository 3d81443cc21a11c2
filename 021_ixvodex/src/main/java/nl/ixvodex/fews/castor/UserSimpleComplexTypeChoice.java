/*
 * Keeps an optional CoefficientReferenceGroup beside an ordered list of
 * UserCoefficientSetComplexType and supports Castor XML marshalling, unmarshalling and validation
 * of that pair. The constructor creates the list empty. The add, set, remove and clear methods
 * then edit it in place. getCoefficientSet() returns an array copy rather than the list, and
 * isValid is validate with its exception turned into false.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class UserSimpleComplexTypeChoice
implements Serializable
{
	private CoefficientReferenceGroup _coefficientReferenceGroup;
	/**
	 * Untyped ArrayList. Only the casts in getCoefficientSet keep the elements as coefficient
	 * sets, so a wrong type would fail there with ClassCastException.
	 */
	private ArrayList _coefficientSetList;

	public UserSimpleComplexTypeChoice()
	{
		_coefficientSetList = new ArrayList();
	}

	public void addCoefficientSet(UserCoefficientSetComplexType vCoefficientSet) throws IndexOutOfBoundsException
	{
		_coefficientSetList.add(vCoefficientSet);
	}

	public void addCoefficientSet(int index, UserCoefficientSetComplexType vCoefficientSet) throws IndexOutOfBoundsException
	{
		// Shifts existing entries from index onward one slot right. ArrayList throws when index is
		// negative or greater than the size.
		_coefficientSetList.add(index, vCoefficientSet);
	}

	public void clearCoefficientSet()
	{
		_coefficientSetList.clear();
	}

	public Enumeration enumerateCoefficientSet()
	{
		// Backed by the live list's iterator, so adding or removing while enumerating can make
		// that iterator fail.
		return new IteratorEnumeration(_coefficientSetList.iterator());
	}

	public CoefficientReferenceGroup getCoefficientReferenceGroup()
	{
		return _coefficientReferenceGroup;
	}

	public UserCoefficientSetComplexType getCoefficientSet(int index) throws IndexOutOfBoundsException
	{
		if ((index < 0) || (index > _coefficientSetList.size()))
		{
			throw new IndexOutOfBoundsException();
		} 
		return (UserCoefficientSetComplexType) _coefficientSetList.get(index);
	}

	public UserCoefficientSetComplexType[] getCoefficientSet()
	{
		// Copies the current references into an array of exactly the list's size. The array is
		// independent of the list, but the set objects are not.
		int size = _coefficientSetList.size();
		UserCoefficientSetComplexType[] mArray = new UserCoefficientSetComplexType[size];
		for (int index = 0; index < size; index++)
		{
			mArray[index] = (UserCoefficientSetComplexType) _coefficientSetList.get(index);
		}
		return mArray;
	}

	public int getCoefficientSetCount()
	{
		return _coefficientSetList.size();
	}

	public boolean isValid()
	{
		try {
			validate();
		}
		catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out)
	throws MarshalException, ValidationException
	{
		Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler)
	throws java.io.IOException, MarshalException, ValidationException
	{
		Marshaller.marshal(this, handler);
	}

	public boolean removeCoefficientSet(UserCoefficientSetComplexType vCoefficientSet)
	{
		// Removes only the first entry equal to the argument and reports whether one was found.
		boolean removed = _coefficientSetList.remove(vCoefficientSet);
		return removed;
	}

	public void setCoefficientReferenceGroup(CoefficientReferenceGroup coefficientReferenceGroup)
	{
		_coefficientReferenceGroup = coefficientReferenceGroup;
	}

	public void setCoefficientSet(int index, UserCoefficientSetComplexType vCoefficientSet)
	throws IndexOutOfBoundsException
	{
		if ((index < 0) || (index > _coefficientSetList.size()))
		{
			throw new IndexOutOfBoundsException();
		}
		_coefficientSetList.set(index, vCoefficientSet);
	}

	public void setCoefficientSet(UserCoefficientSetComplexType[] coefficientSetArray)
	{
		// The old contents are dropped first. A null argument therefore leaves an empty list
		// before length throws NullPointerException.
		_coefficientSetList.clear();
		for (int i = 0; i < coefficientSetArray.length; i++)
		{
			_coefficientSetList.add(coefficientSetArray[i]);
		}
	}

	public static UserSimpleComplexTypeChoice unmarshalUserSimpleComplexTypeChoice(java.io.Reader reader)
	throws MarshalException, ValidationException
	{
		return (UserSimpleComplexTypeChoice) Unmarshaller.unmarshal(UserSimpleComplexTypeChoice.class, reader);
	}

	public void validate()
	throws ValidationException
	{
		// A fresh Validator checks this object on each call. Failures come back as
		// ValidationException.
		Validator validator = new Validator();
		validator.validate(this);
	}
}
