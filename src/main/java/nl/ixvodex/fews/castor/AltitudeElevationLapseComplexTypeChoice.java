/*
 * Holds the coefficients for an elevation lapse transformation: a coefficient reference group and
 * a list of coefficient sets, which the parent descriptor maps together as one container field.
 * The list is an ArrayList created in the constructor and never replaced, so it is never null; it
 * accepts duplicates and null entries. Callers can read it as a copied array, by index, or through
 * a live enumeration.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Choice of coefficient specifications for Elevation Lapse rate transformation.
 * 
 */
public class AltitudeElevationLapseComplexTypeChoice implements java.io.Serializable
{
	private CoefficientReferenceGroup _coefficientReferenceGroup;
	private ArrayList _coefficientSetList;

	public AltitudeElevationLapseComplexTypeChoice()
	{
		super();
		_coefficientSetList = new ArrayList();
	}

	public void addCoefficientSet(nl.ixvodex.fews.castor.AltitudeElevationLapseCoefficientSetComplexType vCoefficientSet) throws IndexOutOfBoundsException
	{
		_coefficientSetList.add(vCoefficientSet);
	}

	/**
	 * ArrayList.add throws IndexOutOfBoundsException for an index below zero or above the current
	 * size; an index equal to size appends.
	 */
	public void addCoefficientSet(int index, nl.ixvodex.fews.castor.AltitudeElevationLapseCoefficientSetComplexType vCoefficientSet) throws IndexOutOfBoundsException
	{
		_coefficientSetList.add(index, vCoefficientSet);
	}

	public void clearCoefficientSet()
	{
		_coefficientSetList.clear();
	}

	public Enumeration enumerateCoefficientSet()
	{
		// The enumeration wraps the list's own iterator, so changing the list while enumerating
		// makes the next step throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_coefficientSetList.iterator());
	}

	public CoefficientReferenceGroup getCoefficientReferenceGroup()
	{
		return _coefficientReferenceGroup;
	}

	public nl.ixvodex.fews.castor.AltitudeElevationLapseCoefficientSetComplexType getCoefficientSet(int index) throws IndexOutOfBoundsException
	{
		// An index equal to size passes this check, but the list's get then throws
		// IndexOutOfBoundsException, so with 3 sets only indexes 0 to 2 return an element.
		if (index >= 0 && index <= _coefficientSetList.size())
		{
			return (nl.ixvodex.fews.castor.AltitudeElevationLapseCoefficientSetComplexType) _coefficientSetList.get(index);
		}
		throw new IndexOutOfBoundsException();
	}

	public nl.ixvodex.fews.castor.AltitudeElevationLapseCoefficientSetComplexType[] getCoefficientSet()
	{
		int size = _coefficientSetList.size();
		// Copies the element references into a new array: replacing array slots leaves the list
		// unchanged, but the elements are the same objects.
		nl.ixvodex.fews.castor.AltitudeElevationLapseCoefficientSetComplexType[] mArray = new nl.ixvodex.fews.castor.AltitudeElevationLapseCoefficientSetComplexType[size];
		for (int index = 0; index < size; index++)
		{
			mArray[index] = (nl.ixvodex.fews.castor.AltitudeElevationLapseCoefficientSetComplexType) _coefficientSetList.get(index);
		}
		return mArray;
	}

	public int getCoefficientSetCount()
	{
		return _coefficientSetList.size();
	}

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

	public void marshal(java.io.Writer out) throws MarshalException, ValidationException
	{
		Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException
	{
		Marshaller.marshal(this, handler);
	}

	public boolean removeCoefficientSet(nl.ixvodex.fews.castor.AltitudeElevationLapseCoefficientSetComplexType vCoefficientSet)
	{
		// Removes the first element equal to the argument; returns false when none matches.
		boolean removed = _coefficientSetList.remove(vCoefficientSet);
		return removed;
	}

	public void setCoefficientReferenceGroup(CoefficientReferenceGroup coefficientReferenceGroup)
	{
		_coefficientReferenceGroup = coefficientReferenceGroup;
	}

	public void setCoefficientSet(int index, nl.ixvodex.fews.castor.AltitudeElevationLapseCoefficientSetComplexType vCoefficientSet) throws IndexOutOfBoundsException
	{
		// ArrayList.set only replaces an existing slot, so this never grows the list: with 2 sets,
		// index 2 passes the check and then throws IndexOutOfBoundsException.
		if (index >= 0 && index <= _coefficientSetList.size())
		{
			_coefficientSetList.set(index, vCoefficientSet);
		}
		else
		{
			throw new IndexOutOfBoundsException();
		}
	}

	public void setCoefficientSet(nl.ixvodex.fews.castor.AltitudeElevationLapseCoefficientSetComplexType[] coefficientSetArray)
	{
		// The list is cleared before the array is read, so a null array leaves the list empty and
		// then throws NullPointerException.
		_coefficientSetList.clear();
		for (int i = 0; i < coefficientSetArray.length; i++)
		{
			_coefficientSetList.add(coefficientSetArray[i]);
		}
	}

	public static nl.ixvodex.fews.castor.AltitudeElevationLapseComplexTypeChoice unmarshalAltitudeElevationLapseComplexTypeChoice(java.io.Reader reader) throws MarshalException, ValidationException
	{
		return (nl.ixvodex.fews.castor.AltitudeElevationLapseComplexTypeChoice) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AltitudeElevationLapseComplexTypeChoice.class, reader);
	}

	public void validate() throws ValidationException
	{
		Validator validator = new Validator();
		validator.validate(this);
	}

}
