/*
 * Holds the content of one choice group inside a MergeWeightedComplexType: a module parameter file
 * name, a coefficient reference group and an ordered list of coefficient sets.
 * MergeWeightedComplexTypeDescriptor maps it as a container, so it has no XML element of its own.
 * Callers fill the fields through the setters or list methods, then marshal to a Writer or SAX
 * handler, or build an instance from a Reader with the static unmarshal method. validate checks
 * the instance against its class descriptor's rules, and isValid turns a ValidationException into
 * false. The coefficient-set list starts empty.
 */
package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.ContentHandler;

/**
 * Class MergeWeightedComplexTypeChoice.
 */
public class MergeWeightedComplexTypeChoice implements java.io.Serializable
{
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private String _moduleParameterFile;

	private CoefficientReferenceGroup _coefficientReferenceGroup;

	private java.util.ArrayList _coefficientSetList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public MergeWeightedComplexTypeChoice()
	{
		super();
		// The list is created here so every list method can use it without a null check;
		// clearCoefficientSet and setCoefficientSet(array) empty this same list rather than
		// replace it.
		_coefficientSetList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	public void addCoefficientSet(MergeWeightedCoefficientSetComplexType vCoefficientSet) throws IndexOutOfBoundsException
	{
		// Appends to the end; duplicates and null are stored as given, since ArrayList accepts
		// both.
		_coefficientSetList.add(vCoefficientSet);
	}

	public void addCoefficientSet(int index, MergeWeightedCoefficientSetComplexType vCoefficientSet)
			throws IndexOutOfBoundsException
	{
		// Inserts at index and shifts later entries right; ArrayList throws
		// IndexOutOfBoundsException for an index below 0 or above the current size, so an index
		// equal to the size appends.
		_coefficientSetList.add(index, vCoefficientSet);
	}

	public void clearCoefficientSet()
	{
		_coefficientSetList.clear();
	}

	public Enumeration enumerateCoefficientSet()
	{
		// Wraps a live iterator over the list, so changing the list while enumerating makes the
		// iterator fail on its next step.
		return new org.exolab.castor.util.IteratorEnumeration(_coefficientSetList.iterator());
	}

	public CoefficientReferenceGroup getCoefficientReferenceGroup()
	{
		return _coefficientReferenceGroup;
	}

	public MergeWeightedCoefficientSetComplexType getCoefficientSet(int index) throws IndexOutOfBoundsException
	{
		// check bounds for index
		if (index < 0 || index > _coefficientSetList.size())
		{
			throw new IndexOutOfBoundsException();
		}

		// The cast holds as long as only coefficient sets reach the list, which the typed add and
		// set methods ensure.
		return (MergeWeightedCoefficientSetComplexType) _coefficientSetList.get(index);
	}

	public MergeWeightedCoefficientSetComplexType[] getCoefficientSet()
	{
		int size = _coefficientSetList.size();
		// Copies the entries into a new array of the same length, so changing the array later
		// leaves the list unchanged; an empty list yields a zero-length array, not null.
		MergeWeightedCoefficientSetComplexType[] mArray = new MergeWeightedCoefficientSetComplexType[size];
		for (int index = 0; index < size; index++)
		{
			mArray[index] = (MergeWeightedCoefficientSetComplexType) _coefficientSetList.get(index);
		}
		return mArray;
	}

	public int getCoefficientSetCount()
	{
		return _coefficientSetList.size();
	}

	public String getModuleParameterFile()
	{
		return _moduleParameterFile;
	}

	public boolean isValid()
	{
		try
		{
			// Only ValidationException is turned into false; any other runtime exception from
			// validation propagates to the caller.
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex)
		{
			return false;
		}
		return true;
	}

	public void marshal(Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, out);
	}

	public void marshal(ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, handler);
	}

	public boolean removeCoefficientSet(MergeWeightedCoefficientSetComplexType vCoefficientSet)
	{
		// Removes only the first entry equal to the argument by equals, and returns false when
		// none matched.
		boolean removed = _coefficientSetList.remove(vCoefficientSet);
		return removed;
	}

	public void setCoefficientReferenceGroup(CoefficientReferenceGroup coefficientReferenceGroup)
	{
		_coefficientReferenceGroup = coefficientReferenceGroup;
	}

	public void setCoefficientSet(int index, MergeWeightedCoefficientSetComplexType vCoefficientSet)
			throws IndexOutOfBoundsException
	{
		// check bounds for index
		if (index < 0 || index > _coefficientSetList.size())
		{
			throw new IndexOutOfBoundsException();
		}
		// set replaces the entry at index in place without shifting the others or growing the
		// list.
		_coefficientSetList.set(index, vCoefficientSet);
	}

	public void setCoefficientSet(MergeWeightedCoefficientSetComplexType[] vCoefficientSetArray)
	{
		// -- copy array
		_coefficientSetList.clear();

		// Clearing first makes the array replace the whole list instead of adding to it; a null
		// array throws NullPointerException here, after the list has already been emptied.
		for (int i = 0; i < vCoefficientSetArray.length; i++)
		{
			_coefficientSetList.add(vCoefficientSetArray[i]);
		}
	}

	public void setModuleParameterFile(String moduleParameterFile)
	{
		_moduleParameterFile = moduleParameterFile;
	}

	public static MergeWeightedComplexTypeChoice unmarshalMergeWeightedComplexTypeChoice(Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Castor builds the instance from the reader through its class descriptor and the result
		// is cast; malformed XML or failed validation surfaces as the declared exceptions.
		return (MergeWeightedComplexTypeChoice) Unmarshaller.unmarshal(MergeWeightedComplexTypeChoice.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// A new Validator on each call keeps no state between validations.
		validator.validate(this);
	}
}
