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

/**
 * Class DisplayComplexType.
 *  */

public class DisplayComplexType implements Serializable
{

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _name
	 */
	private String _name;

	/**
	 * Field _description
	 */
	private String _description;

	/**
	 * Field _viewPermission
	 */
	private String _viewPermission;

	/**
	 * Field _editPermission
	 */
	private String _editPermission;

	/**
	 * Field _relativeViewPeriod
	 */
	private TimeSeriesSetRelativePeriodComplexType _relativeViewPeriod;

	/**
	 * Field _nrOfRecentForecasts
	 */
	private int _nrOfRecentForecasts = 0;

	/**
	 * keeps track of state for field: _nrOfRecentForecasts
	 */
	private boolean _has_nrOfRecentForecasts;

	/**
	 * Field _explorerLocationId
	 */
	private String _explorerLocationId;

	/**
	 * This is the list of DisplayComplexTypeChoice
	 */
	private ArrayList _displayComplexTypeChoiceList;

	/**
	 * This is the list of DisplayComplexTypeChoice2
	 */
	private ArrayList _displayComplexTypeChoice2List;

	/**
	 * Field _locationConstraints
	 */
	private LocationConstraintsComplexType _locationConstraints;

	/**
	 * This is the list of DisplayComplexTypeChoice3
	 */
	private ArrayList _displayComplexTypeChoice3List;

	/**
	 * Field _displayComplexTypeChoice4
	 */
	private DisplayComplexTypeChoice4 _displayComplexTypeChoice4;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public DisplayComplexType()
	{
		// Each instance owns three element lists created here, so the list accessors never meet a
		// null list. The single-valued fields start as null. nrOfRecentForecasts starts at 0 with
		// its presence flag false.
		super();
		_displayComplexTypeChoiceList = new ArrayList();
		_displayComplexTypeChoice2List = new ArrayList();
		_displayComplexTypeChoice3List = new ArrayList();
	}//-- nl.ixvodex.fews.castor.DisplayComplexType()

	// -----------/
	// - Methods -/
	// -----------/

	public void addDisplayComplexTypeChoice(
			final DisplayComplexTypeChoice vDisplayComplexTypeChoice)
					throws IndexOutOfBoundsException
	{
		// Appends at the end. ArrayList accepts null and duplicate elements, so both are stored as
		// given.
		this._displayComplexTypeChoiceList.add(vDisplayComplexTypeChoice);
	}//-- void addDisplayComplexTypeChoice(DisplayComplexTypeChoice) 

	/**
	 * Inserts before the element now at index and shifts later ones right. ArrayList throws
	 * IndexOutOfBoundsException for an index below 0 or above the current size. An index equal to
	 * the size appends.
	 */
	public void addDisplayComplexTypeChoice(
			final int index,
			final DisplayComplexTypeChoice vDisplayComplexTypeChoice)
					throws IndexOutOfBoundsException
	{
		this._displayComplexTypeChoiceList.add(index, vDisplayComplexTypeChoice);
	}//-- void addDisplayComplexTypeChoice(int, DisplayComplexTypeChoice) 

	/**
	 * The second and third choice lists follow the same add, set, remove and clear rules as the
	 * first.
	 */
	public void addDisplayComplexTypeChoice2(
			final DisplayComplexTypeChoice2 vDisplayComplexTypeChoice2)
					throws IndexOutOfBoundsException
	{
		this._displayComplexTypeChoice2List.add(vDisplayComplexTypeChoice2);
	}//-- void addDisplayComplexTypeChoice2(DisplayComplexTypeChoice2) 

	public void addDisplayComplexTypeChoice2(
			final int index,
			final DisplayComplexTypeChoice2 vDisplayComplexTypeChoice2)
					throws IndexOutOfBoundsException
	{
		this._displayComplexTypeChoice2List.add(index, vDisplayComplexTypeChoice2);
	}//-- void addDisplayComplexTypeChoice2(int, DisplayComplexTypeChoice2) 

	public void addDisplayComplexTypeChoice3(
			final DisplayComplexTypeChoice3 vDisplayComplexTypeChoice3)
					throws IndexOutOfBoundsException
	{
		this._displayComplexTypeChoice3List.add(vDisplayComplexTypeChoice3);
	}//-- void addDisplayComplexTypeChoice3(DisplayComplexTypeChoice3) 

	public void addDisplayComplexTypeChoice3(
			final int index,
			final DisplayComplexTypeChoice3 vDisplayComplexTypeChoice3)
					throws IndexOutOfBoundsException
	{
		this._displayComplexTypeChoice3List.add(index, vDisplayComplexTypeChoice3);
	}//-- void addDisplayComplexTypeChoice3(int, DisplayComplexTypeChoice3) 

	/**
	 * Empties the list in place. Arrays returned earlier by the array getter keep their elements.
	 */
	public void clearDisplayComplexTypeChoice(
	)
	{
		this._displayComplexTypeChoiceList.clear();
	}//-- void clearDisplayComplexTypeChoice() 

	public void clearDisplayComplexTypeChoice2(
	)
	{
		this._displayComplexTypeChoice2List.clear();
	}//-- void clearDisplayComplexTypeChoice2() 

	public void clearDisplayComplexTypeChoice3(
	)
	{
		this._displayComplexTypeChoice3List.clear();
	}//-- void clearDisplayComplexTypeChoice3() 

	public void deleteNrOfRecentForecasts(
	)
	{
		// Only the presence flag is reset and the stored number stays. After
		// setNrOfRecentForecasts(5) and this call, getNrOfRecentForecasts returns 5 and
		// hasNrOfRecentForecasts returns false.
		this._has_nrOfRecentForecasts= false;
	}//-- void deleteNrOfRecentForecasts() 

	public Enumeration enumerateDisplayComplexTypeChoice(
	)
	{
		// The enumeration walks the live list through its iterator. Adding or removing elements
		// while it is in use makes the ArrayList iterator throw ConcurrentModificationException.
		return new IteratorEnumeration(_displayComplexTypeChoiceList.iterator());
	}//-- java.util.Enumeration enumerateDisplayComplexTypeChoice() 

	public Enumeration enumerateDisplayComplexTypeChoice2(
	)
	{
		return new IteratorEnumeration(_displayComplexTypeChoice2List.iterator());
	}//-- java.util.Enumeration enumerateDisplayComplexTypeChoice2() 

	public Enumeration enumerateDisplayComplexTypeChoice3(
	)
	{
		return new IteratorEnumeration(_displayComplexTypeChoice3List.iterator());
	}//-- java.util.Enumeration enumerateDisplayComplexTypeChoice3() 

	/**
	 * Returns the value of field 'description'.
	 * 
	 * @return the value of field 'Description'.
	 */
	public String getDescription(
	)
	{
		return this._description;
	}//-- java.lang.String getDescription() 

	public DisplayComplexTypeChoice getDisplayComplexTypeChoice(
			final int index)
					throws IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index > _displayComplexTypeChoiceList.size()))
		{
			throw new IndexOutOfBoundsException();
		}

		return (DisplayComplexTypeChoice) _displayComplexTypeChoiceList.get(index);
	}//-- nl.ixvodex.fews.castor.DisplayComplexTypeChoice getDisplayComplexTypeChoice(int) 

	public DisplayComplexTypeChoice[] getDisplayComplexTypeChoice(
	)
	{
		// Copies into a new array sized to the list, so an empty list gives a zero-length array.
		// Writing to the returned array leaves the list unchanged. The element objects themselves
		// are shared with the list.
		final DisplayComplexTypeChoice[] mArray=
				new DisplayComplexTypeChoice[_displayComplexTypeChoiceList.size()];
		for (int index=0; index < mArray.length; index++)
		{
			mArray[index] = (DisplayComplexTypeChoice) _displayComplexTypeChoiceList.get(index);
		}
		return mArray;
	}//-- nl.ixvodex.fews.castor.DisplayComplexTypeChoice[] getDisplayComplexTypeChoice() 

	public DisplayComplexTypeChoice2 getDisplayComplexTypeChoice2(
			final int index)
					throws IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index > _displayComplexTypeChoice2List.size()))
		{
			throw new IndexOutOfBoundsException();
		}

		return (DisplayComplexTypeChoice2) _displayComplexTypeChoice2List.get(index);
	}//-- nl.ixvodex.fews.castor.DisplayComplexTypeChoice2 getDisplayComplexTypeChoice2(int) 

	public DisplayComplexTypeChoice2[] getDisplayComplexTypeChoice2(
	)
	{
		final DisplayComplexTypeChoice2[] mArray =
				new DisplayComplexTypeChoice2[_displayComplexTypeChoice2List.size()];
		for (int index=0; index < mArray.length; index++)
		{
			mArray[index] = (DisplayComplexTypeChoice2) _displayComplexTypeChoice2List.get(index);
		}
		return mArray;
	}//-- nl.ixvodex.fews.castor.DisplayComplexTypeChoice2[] getDisplayComplexTypeChoice2() 

	public int getDisplayComplexTypeChoice2Count(
	)
	{
		return this._displayComplexTypeChoice2List.size();
	}//-- int getDisplayComplexTypeChoice2Count() 

	public DisplayComplexTypeChoice3 getDisplayComplexTypeChoice3(
			final int index)
					throws IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index > _displayComplexTypeChoice3List.size()))
		{
			throw new IndexOutOfBoundsException();
		}

		return (DisplayComplexTypeChoice3) _displayComplexTypeChoice3List.get(index);
	}//-- nl.ixvodex.fews.castor.DisplayComplexTypeChoice3 getDisplayComplexTypeChoice3(int) 

	public DisplayComplexTypeChoice3[] getDisplayComplexTypeChoice3(
	)
	{
		final DisplayComplexTypeChoice3[] mArray =
				new DisplayComplexTypeChoice3[_displayComplexTypeChoice3List.size()];
		for (int index=0; index < mArray.length; index++)
		{
			mArray[index] = (DisplayComplexTypeChoice3) _displayComplexTypeChoice3List.get(index);
		}
		return mArray;
	}//-- nl.ixvodex.fews.castor.DisplayComplexTypeChoice3[] getDisplayComplexTypeChoice3() 

	public int getDisplayComplexTypeChoice3Count(
	)
	{
		return this._displayComplexTypeChoice3List.size();
	}//-- int getDisplayComplexTypeChoice3Count() 

	/**
	 * Returns the value of field 'displayComplexTypeChoice4'.
	 * 
	 * @return the value of field 'DisplayComplexTypeChoice4'.
	 */
	public DisplayComplexTypeChoice4 getDisplayComplexTypeChoice4(
	)
	{
		return this._displayComplexTypeChoice4;
	}//-- nl.ixvodex.fews.castor.DisplayComplexTypeChoice4 getDisplayComplexTypeChoice4() 

	public int getDisplayComplexTypeChoiceCount(
	)
	{
		return this._displayComplexTypeChoiceList.size();
	}//-- int getDisplayComplexTypeChoiceCount() 

	/**
	 * Returns the value of field 'editPermission'.
	 * 
	 * @return the value of field 'EditPermission'.
	 */
	public String getEditPermission(
	)
	{
		return this._editPermission;
	}//-- java.lang.String getEditPermission() 

	/**
	 * Returns the value of field 'explorerLocationId'.
	 * 
	 * @return the value of field 'ExplorerLocationId'.
	 */
	public String getExplorerLocationId(
	)
	{
		return this._explorerLocationId;
	}//-- java.lang.String getExplorerLocationId() 

	/**
	 * Returns the value of field 'locationConstraints'.
	 * 
	 * @return the value of field 'LocationConstraints'.
	 */
	public LocationConstraintsComplexType getLocationConstraints(
	)
	{
		return this._locationConstraints;
	}//-- nl.ixvodex.fews.castor.LocationConstraintsComplexType getLocationConstraints() 

	/**
	 * Returns the value of field 'name'.
	 * 
	 * @return the value of field 'Name'.
	 */
	public String getName(
	)
	{
		return this._name;
	}//-- java.lang.String getName() 

	/**
	 * Returns the value of field 'nrOfRecentForecasts'.
	 * 
	 * @return the value of field 'NrOfRecentForecasts'.
	 */
	public int getNrOfRecentForecasts(
	)
	{
		// Returned whether or not it was ever set. Callers use hasNrOfRecentForecasts to tell an
		// explicit 0 from the initial 0.
		return this._nrOfRecentForecasts;
	}//-- int getNrOfRecentForecasts() 

	/**
	 * Returns the value of field 'relativeViewPeriod'.
	 * 
	 * @return the value of field 'RelativeViewPeriod'.
	 */
	public TimeSeriesSetRelativePeriodComplexType getRelativeViewPeriod(
	)
	{
		return this._relativeViewPeriod;
	}//-- nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType getRelativeViewPeriod() 

	/**
	 * Returns the value of field 'viewPermission'.
	 * 
	 * @return the value of field 'ViewPermission'.
	 */
	public String getViewPermission(
	)
	{
		return this._viewPermission;
	}//-- java.lang.String getViewPermission() 

	/**
	 * Method hasNrOfRecentForecasts
	 * 
	 */
	public boolean hasNrOfRecentForecasts(
	)
	{
		return this._has_nrOfRecentForecasts;
	}//-- boolean hasNrOfRecentForecasts() 

	/**
	 * Method isValid
	 * 
	 */
	public boolean isValid(
	)
	{
		// Only ValidationException is turned into false. Any other exception raised during
		// validation passes through to the caller.
		try
		{
			validate();
		}
		catch (final ValidationException vex)
		{
			return false;
		}
		return true;
	}//-- boolean isValid() 

	/**
	 * Method marshal
	 * 
	 * @param out
	 */
	public void marshal(
			final Writer out)
	throws MarshalException, ValidationException
	{
		// Castor writes this object to the writer. The declared ValidationException means
		// marshalling can fail on the object's content as well as on output.
		Marshaller.marshal(this, out);
	}//-- void marshal(Writer) 

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal(
			final ContentHandler handler)
	throws IOException, MarshalException, ValidationException
	{
		Marshaller.marshal(this, handler);
	}//-- void marshal(ContentHandler) 

	public boolean removeDisplayComplexTypeChoice(
			final DisplayComplexTypeChoice vDisplayComplexTypeChoice)
	{
		// ArrayList.remove(Object) drops only the first element equal to the argument by equals.
		// It returns false when none matches, and later duplicates stay in the list.
		final boolean removed = _displayComplexTypeChoiceList.remove(vDisplayComplexTypeChoice);
		return removed;
	}//-- boolean removeDisplayComplexTypeChoice(DisplayComplexTypeChoice) 

	public boolean removeDisplayComplexTypeChoice2(
			final DisplayComplexTypeChoice2 vDisplayComplexTypeChoice2)
	{
		final boolean removed = _displayComplexTypeChoice2List.remove(vDisplayComplexTypeChoice2);
		return removed;
	}//-- boolean removeDisplayComplexTypeChoice2(DisplayComplexTypeChoice2) 

	public boolean removeDisplayComplexTypeChoice3(
			final DisplayComplexTypeChoice3 vDisplayComplexTypeChoice3)
	{
		final boolean removed = _displayComplexTypeChoice3List.remove(vDisplayComplexTypeChoice3);
		return removed;
	}//-- boolean removeDisplayComplexTypeChoice3(DisplayComplexTypeChoice3) 

	/**
	 * Sets the value of field 'description'.
	 * 
	 * @param description the value of field 'description'.
	 */
	public void setDescription(
			final String description)
	{
		this._description = description;
	}//-- void setDescription(java.lang.String) 

	public void setDisplayComplexTypeChoice(
			final int index,
			final DisplayComplexTypeChoice vDisplayComplexTypeChoice)
					throws IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index > _displayComplexTypeChoiceList.size()))
		{
			throw new IndexOutOfBoundsException();
		}
		// ArrayList.set replaces the element at index and never grows the list.
		_displayComplexTypeChoiceList.set(index, vDisplayComplexTypeChoice);
	}//-- void setDisplayComplexTypeChoice(int, DisplayComplexTypeChoice) 

	public void setDisplayComplexTypeChoice(
			final DisplayComplexTypeChoice[] displayComplexTypeChoiceArray)
	{
		//-- copy array
		_displayComplexTypeChoiceList.clear();

		// The list was cleared first, so afterwards it holds exactly the array's elements in array
		// order, null entries included.
		for (int i = 0; i < displayComplexTypeChoiceArray.length; i++)
		{
			this._displayComplexTypeChoiceList.add(displayComplexTypeChoiceArray[i]);
		}
	}//-- void setDisplayComplexTypeChoice(DisplayComplexTypeChoice[]) 

	public void setDisplayComplexTypeChoice2(
			final int index,
			final DisplayComplexTypeChoice2 vDisplayComplexTypeChoice2)
					throws IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index > _displayComplexTypeChoice2List.size()))
		{
			throw new IndexOutOfBoundsException();
		}
		_displayComplexTypeChoice2List.set(index, vDisplayComplexTypeChoice2);
	}//-- void setDisplayComplexTypeChoice2(int, DisplayComplexTypeChoice2) 

	public void setDisplayComplexTypeChoice2(
			final DisplayComplexTypeChoice2[] displayComplexTypeChoice2Array)
	{
		//-- copy array
		_displayComplexTypeChoice2List.clear();

		for (int i = 0; i < displayComplexTypeChoice2Array.length; i++)
		{
			this._displayComplexTypeChoice2List.add(displayComplexTypeChoice2Array[i]);
		}
	}//-- void setDisplayComplexTypeChoice2(DisplayComplexTypeChoice2[]) 

	public void setDisplayComplexTypeChoice3(
			final int index,
			final DisplayComplexTypeChoice3 vDisplayComplexTypeChoice3)
					throws IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index > _displayComplexTypeChoice3List.size()))
		{
			throw new IndexOutOfBoundsException();
		}
		_displayComplexTypeChoice3List.set(index, vDisplayComplexTypeChoice3);
	}//-- void setDisplayComplexTypeChoice3(int, DisplayComplexTypeChoice3) 

	public void setDisplayComplexTypeChoice3(
			final DisplayComplexTypeChoice3[] displayComplexTypeChoice3Array)
	{
		//-- copy array
		_displayComplexTypeChoice3List.clear();

		for (int i = 0; i < displayComplexTypeChoice3Array.length; i++)
		{
			this._displayComplexTypeChoice3List.add(displayComplexTypeChoice3Array[i]);
		}
	}//-- void setDisplayComplexTypeChoice3(DisplayComplexTypeChoice3[]) 

	/**
	 * Sets the value of field 'displayComplexTypeChoice4'.
	 * 
	 * @param displayComplexTypeChoice4 the value of field
	 * 'displayComplexTypeChoice4'.
	 */
	public void setDisplayComplexTypeChoice4(
			final DisplayComplexTypeChoice4 displayComplexTypeChoice4)
	{
		// Unlike the three lists, this choice is a single reference and may be null.
		this._displayComplexTypeChoice4 = displayComplexTypeChoice4;
	}//-- void setDisplayComplexTypeChoice4(nl.ixvodex.fews.castor.DisplayComplexTypeChoice4) 

	/**
	 * Sets the value of field 'editPermission'.
	 * 
	 * @param editPermission the value of field 'editPermission'.
	 */
	public void setEditPermission(
			final String editPermission)
	{
		this._editPermission = editPermission;
	}//-- void setEditPermission(java.lang.String) 

	/**
	 * Sets the value of field 'explorerLocationId'.
	 * 
	 * @param explorerLocationId the value of field
	 * 'explorerLocationId'.
	 */
	public void setExplorerLocationId(
			final String explorerLocationId)
	{
		this._explorerLocationId = explorerLocationId;
	}//-- void setExplorerLocationId(java.lang.String) 

	/**
	 * Sets the value of field 'locationConstraints'.
	 * 
	 * @param locationConstraints the value of field
	 * 'locationConstraints'.
	 */
	public void setLocationConstraints(
			final LocationConstraintsComplexType locationConstraints)
	{
		this._locationConstraints = locationConstraints;
	}//-- void setLocationConstraints(nl.ixvodex.fews.castor.LocationConstraintsComplexType) 

	/**
	 * Sets the value of field 'name'.
	 * 
	 * @param name the value of field 'name'.
	 */
	public void setName(
			final String name)
	{
		this._name = name;
	}//-- void setName(java.lang.String) 

	/**
	 * Sets the value of field 'nrOfRecentForecasts'.
	 * 
	 * @param nrOfRecentForecasts the value of field
	 * 'nrOfRecentForecasts'.
	 */
	public void setNrOfRecentForecasts(
			final int nrOfRecentForecasts)
	{
		this._nrOfRecentForecasts = nrOfRecentForecasts;
		// Setting also marks the field present, even for 0, which lets an explicit 0 be told apart
		// from the initial value.
		this._has_nrOfRecentForecasts = true;
	}//-- void setNrOfRecentForecasts(int) 

	/**
	 * Sets the value of field 'relativeViewPeriod'.
	 * 
	 * @param relativeViewPeriod the value of field
	 * 'relativeViewPeriod'.
	 */
	public void setRelativeViewPeriod(
			final TimeSeriesSetRelativePeriodComplexType relativeViewPeriod)
	{
		this._relativeViewPeriod = relativeViewPeriod;
	}//-- void setRelativeViewPeriod(nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType) 

	/**
	 * Sets the value of field 'viewPermission'.
	 * 
	 * @param viewPermission the value of field 'viewPermission'.
	 */
	public void setViewPermission(
			final String viewPermission)
	{
		this._viewPermission = viewPermission;
	}//-- void setViewPermission(java.lang.String) 

	/**
	 * Method unmarshalDisplayComplexType
	 * 
	 * @param reader
	 */
	public static nl.ixvodex.fews.castor.DisplayComplexType unmarshalDisplayComplexType(
			final Reader reader)
	throws MarshalException, ValidationException
	{
		// Castor builds a new instance from the reader's XML. The cast holds because the class
		// passed in is this one.
		return (nl.ixvodex.fews.castor.DisplayComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DisplayComplexType.class, reader);
	}//-- nl.ixvodex.fews.castor.DisplayComplexType unmarshalDisplayComplexType(Reader) 

	/**
	 * Method validate
	 * 
	 */
	public void validate(
	)
	throws ValidationException
	{
		// A new Validator is made on each call, so nothing carries over between validations.
		final Validator validator = new Validator();
		validator.validate(this);
	}//-- void validate() 

}
