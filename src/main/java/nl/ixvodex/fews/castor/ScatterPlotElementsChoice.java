package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Holds the two element lists that ScatterPlotElementsChoiceDescriptor declares as a choice
 * compositor.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ScatterPlotElementsChoice implements java.io.Serializable {
	
	// Both lists start empty and are never reassigned, so every getter works without a null check.
	private java.util.ArrayList _referencePointsList = new java.util.ArrayList();
	
	private java.util.ArrayList _interactionLineList = new java.util.ArrayList();
	
	
	// -----------/
	// - Methods -/
	// -----------/
	
	public void addInteractionLine(nl.ixvodex.fews.castor.InteractionLineComplexType vInteractionLine) throws java.lang.IndexOutOfBoundsException
	{
		// Used as the adder by the descriptor's list handler while unmarshalling, so XML elements
		// arrive in document order.
		_interactionLineList.add(vInteractionLine);
	}
	
	public void addInteractionLine(int index, nl.ixvodex.fews.castor.InteractionLineComplexType vInteractionLine) throws java.lang.IndexOutOfBoundsException
	{
		// ArrayList.add accepts 0 through size inclusive. Outside that range it throws
		// IndexOutOfBoundsException.
		_interactionLineList.add(index, vInteractionLine);
	}
	
	public void addReferencePoints(nl.ixvodex.fews.castor.ReferencePointsComplexType vReferencePoints) throws java.lang.IndexOutOfBoundsException
	{
		_referencePointsList.add(vReferencePoints);
	}
	
	public void addReferencePoints(int index, nl.ixvodex.fews.castor.ReferencePointsComplexType vReferencePoints) throws java.lang.IndexOutOfBoundsException
	{
		_referencePointsList.add(index, vReferencePoints);
	}
	
	public void clearInteractionLine()
	{
		_interactionLineList.clear();
	}
	
	public void clearReferencePoints()
	{
		_referencePointsList.clear();
	}
	
	/**
	 * Method enumerateInteractionLine.
	 * 
	 * @return an Enumeration over all
	 * nl.ixvodex.fews.castor.InteractionLineComplexType elements
	 */
	public java.util.Enumeration enumerateInteractionLine()
	{
		// Live view over the list. Changing the list while enumerating throws
		// ConcurrentModificationException on the next step.
		return new org.exolab.castor.util.IteratorEnumeration(_interactionLineList.iterator());
	}
	
	/**
	 * Method enumerateReferencePoints.
	 * 
	 * @return an Enumeration over all
	 * nl.ixvodex.fews.castor.ReferencePointsComplexType elements
	 */
	public java.util.Enumeration enumerateReferencePoints()
	{
		return new org.exolab.castor.util.IteratorEnumeration(_referencePointsList.iterator());
	}
	
	/**
	 * Returns the value of field 'InteractionLine'.
	 * 
	 * @param index
	 * @return the value of field 'InteractionLine'.
	 */
	public nl.ixvodex.fews.castor.InteractionLineComplexType getInteractionLine(int index) throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if (index < 0 || index > _interactionLineList.size())
		{
			throw new IndexOutOfBoundsException();
		}
		
		return (nl.ixvodex.fews.castor.InteractionLineComplexType) _interactionLineList.get(index);
	}
	
	/**
	 * Method getInteractionLine.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.InteractionLineComplexType[] getInteractionLine()
	{
		// The descriptor uses this array copy as the getter for marshalling. Changes to the
		// returned array are not written back.
		int size = _interactionLineList.size();
		nl.ixvodex.fews.castor.InteractionLineComplexType[] mArray = new nl.ixvodex.fews.castor.InteractionLineComplexType[size];
		for (int index = 0; index < size; index++)
		{
			mArray[index] = (nl.ixvodex.fews.castor.InteractionLineComplexType) _interactionLineList.get(index);
		}
		return mArray;
	}
	
	/**
	 * Method getInteractionLineCount.
	 * 
	 * @return the size of this collection
	 */
	public int getInteractionLineCount()
	{
		return _interactionLineList.size();
	}
	
	/**
	 * Returns the value of field 'ReferencePoints'.
	 * 
	 * @param index
	 * @return the value of field 'ReferencePoints'.
	 */
	public nl.ixvodex.fews.castor.ReferencePointsComplexType getReferencePoints(int index) throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if (index < 0 || index > _referencePointsList.size())
		{
			throw new IndexOutOfBoundsException();
		}
		
		return (nl.ixvodex.fews.castor.ReferencePointsComplexType) _referencePointsList.get(index);
	}
	
	/**
	 * Method getReferencePoints.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.ReferencePointsComplexType[] getReferencePoints()
	{
		int size = _referencePointsList.size();
		nl.ixvodex.fews.castor.ReferencePointsComplexType[] mArray = new nl.ixvodex.fews.castor.ReferencePointsComplexType[size];
		for (int index = 0; index < size; index++)
		{
			mArray[index] = (nl.ixvodex.fews.castor.ReferencePointsComplexType) _referencePointsList.get(index);
		}
		return mArray;
	}
	
	/**
	 * Method getReferencePointsCount.
	 * 
	 * @return the size of this collection
	 */
	public int getReferencePointsCount()
	{
		return _referencePointsList.size();
	}
	
	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the
	 * schema
	 */
	public boolean isValid()
	{
		try
		{
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, out);
	}
	
	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, handler);
	}
	
	public boolean removeInteractionLine(nl.ixvodex.fews.castor.InteractionLineComplexType vInteractionLine)
	{
		// Removes the first element equal by equals. It returns false if none matched and leaves
		// the list unchanged.
		boolean removed = _interactionLineList.remove(vInteractionLine);
		return removed;
	}
	
	public boolean removeReferencePoints(nl.ixvodex.fews.castor.ReferencePointsComplexType vReferencePoints)
	{
		boolean removed = _referencePointsList.remove(vReferencePoints);
		return removed;
	}
	
	/**
	 * 
	 * 
	 * @param index
	 * @param vInteractionLine
	 */
	public void setInteractionLine(int index, nl.ixvodex.fews.castor.InteractionLineComplexType vInteractionLine) throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if (index < 0 || index > _interactionLineList.size())
		{
			throw new IndexOutOfBoundsException();
		}
		_interactionLineList.set(index, vInteractionLine);
	}
	
	/**
	 * 
	 * 
	 * @param vInteractionLineArray
	 */
	public void setInteractionLine(nl.ixvodex.fews.castor.InteractionLineComplexType[] vInteractionLineArray)
	{
		//-- copy array
		_interactionLineList.clear();
		// Replaces the whole list with the array's contents. A null array throws
		// NullPointerException after the list has already been cleared.
		for (int i = 0; i < vInteractionLineArray.length; i++)
		{
			_interactionLineList.add(vInteractionLineArray[i]);
		}
	}
	
	/**
	 * 
	 * 
	 * @param index
	 * @param vReferencePoints
	 */
	public void setReferencePoints(int index, nl.ixvodex.fews.castor.ReferencePointsComplexType vReferencePoints) throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if (index < 0 || index > _referencePointsList.size())
		{
			throw new IndexOutOfBoundsException();
		}
		_referencePointsList.set(index, vReferencePoints);
	}
	
	/**
	 * 
	 * 
	 * @param vReferencePointsArray
	 */
	public void setReferencePoints(nl.ixvodex.fews.castor.ReferencePointsComplexType[] vReferencePointsArray)
	{
		//-- copy array
		_referencePointsList.clear();
		for (int i = 0; i < vReferencePointsArray.length; i++)
		{
			_referencePointsList.add(vReferencePointsArray[i]);
		}
	}
	
	/**
	 * Method unmarshalScatterPlotElementsChoice.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.ScatterPlotElementsChoice
	 */
	public static ScatterPlotElementsChoice unmarshalScatterPlotElementsChoice(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Reads one element of this type from the reader through
		// ScatterPlotElementsChoiceDescriptor.
		return (ScatterPlotElementsChoice) Unmarshaller.unmarshal(ScatterPlotElementsChoice.class, reader);
	}
	
	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException
	{
		// Validation runs the field validators from the descriptor, including the minOccurs
		// settings on both lists.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
	
}
