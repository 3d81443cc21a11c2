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
 * Class DisplayComplexTypeChoice4Sequence.
 *  */

public class DisplayComplexTypeChoice4Sequence implements Serializable
{

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _legendFontSize
	 */
	private int _legendFontSize = 11;

	/**
	 * keeps track of state for field: _legendFontSize
	 */
	private boolean _has_legendFontSize;

	/**
	 * Field _axisTitleFontSize
	 */
	private int _axisTitleFontSize = 10;

	/**
	 * keeps track of state for field: _axisTitleFontSize
	 */
	private boolean _has_axisTitleFontSize;

	/**
	 * Field _tickLabelFontSize
	 */
	private int _tickLabelFontSize = 9;

	/**
	 * keeps track of state for field: _tickLabelFontSize
	 */
	private boolean _has_tickLabelFontSize;

	/**
	 * Field _subplotList
	 */
	private ArrayList _subplotList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public DisplayComplexTypeChoice4Sequence()
	{
		// The font sizes start at 11, 10 and 9 with their presence flags false. The subplot list
		// is created here so it is never null.
		super();
		_subplotList = new ArrayList();
	}//-- nl.ixvodex.fews.castor.DisplayComplexTypeChoice4Sequence()

	// -----------/
	// - Methods -/
	// -----------/

	public void addSubplot(
			final SubPlotComplexType vSubplot)
					throws IndexOutOfBoundsException
	{
		this._subplotList.add(vSubplot);
	}//-- void addSubplot(SubPlotComplexType) 

	public void addSubplot(
			final int index,
			final SubPlotComplexType vSubplot)
					throws IndexOutOfBoundsException
	{
		this._subplotList.add(index, vSubplot);
	}//-- void addSubplot(int, SubPlotComplexType) 

	public void clearSubplot(
	)
	{
		this._subplotList.clear();
	}//-- void clearSubplot() 

	public void deleteAxisTitleFontSize(
	)
	{
		// Only the flag is cleared, and the stored size is not reset to its initial value. After
		// setAxisTitleFontSize(14) and this call, getAxisTitleFontSize returns 14 and
		// hasAxisTitleFontSize returns false.
		this._has_axisTitleFontSize= false;
	}//-- void deleteAxisTitleFontSize() 

	public void deleteLegendFontSize(
	)
	{
		// The same rule holds here: the flag goes false and the last set value stays.
		this._has_legendFontSize= false;
	}//-- void deleteLegendFontSize() 

	public void deleteTickLabelFontSize(
	)
	{
		this._has_tickLabelFontSize= false;
	}//-- void deleteTickLabelFontSize() 

	public Enumeration enumerateSubplot(
	)
	{
		// The enumeration runs over the live list. Changing the list while enumerating makes the
		// ArrayList iterator throw ConcurrentModificationException.
		return new IteratorEnumeration(_subplotList.iterator());
	}//-- java.util.Enumeration enumerateSubplot() 

	/**
	 * Returns the value of field 'axisTitleFontSize'.
	 * 
	 * @return the value of field 'AxisTitleFontSize'.
	 */
	public int getAxisTitleFontSize(
	)
	{
		// Returns 10 until a setter runs. hasAxisTitleFontSize is the only way to tell an
		// explicitly set 10 from the initial 10.
		return this._axisTitleFontSize;
	}//-- int getAxisTitleFontSize() 

	/**
	 * Returns the value of field 'legendFontSize'.
	 * 
	 * @return the value of field 'LegendFontSize'.
	 */
	public int getLegendFontSize(
	)
	{
		return this._legendFontSize;
	}//-- int getLegendFontSize() 

	public SubPlotComplexType getSubplot(
			final int index)
					throws IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index > _subplotList.size()))
		{
			throw new IndexOutOfBoundsException();
		}

		return (SubPlotComplexType) _subplotList.get(index);
	}//-- nl.ixvodex.fews.castor.SubPlotComplexType getSubplot(int) 

	public SubPlotComplexType[] getSubplot(
	)
	{
		// Each call builds a new array, and an empty list yields a zero-length array. The
		// SubPlotComplexType elements are shared with the list, not copied.
		final SubPlotComplexType[] mArray =
				new SubPlotComplexType[_subplotList.size()];
		for (int index=0; index < mArray.length; index++)
		{
			mArray[index] = (SubPlotComplexType) _subplotList.get(index);
		}
		return mArray;
	}//-- nl.ixvodex.fews.castor.SubPlotComplexType[] getSubplot() 

	public int getSubplotCount(
	)
	{
		return this._subplotList.size();
	}//-- int getSubplotCount() 

	/**
	 * Returns the value of field 'tickLabelFontSize'.
	 * 
	 * @return the value of field 'TickLabelFontSize'.
	 */
	public int getTickLabelFontSize(
	)
	{
		return this._tickLabelFontSize;
	}//-- int getTickLabelFontSize() 

	/**
	 * Method hasAxisTitleFontSize
	 * 
	 */
	public boolean hasAxisTitleFontSize(
	)
	{
		return this._has_axisTitleFontSize;
	}//-- boolean hasAxisTitleFontSize() 

	/**
	 * Method hasLegendFontSize
	 * 
	 */
	public boolean hasLegendFontSize(
	)
	{
		return this._has_legendFontSize;
	}//-- boolean hasLegendFontSize() 

	/**
	 * Method hasTickLabelFontSize
	 * 
	 */
	public boolean hasTickLabelFontSize(
	)
	{
		return this._has_tickLabelFontSize;
	}//-- boolean hasTickLabelFontSize() 

	/**
	 * Method isValid
	 * 
	 */
	public boolean isValid(
	)
	{
		// Only ValidationException becomes false. Other exceptions reach the caller.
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

	public boolean removeSubplot(
			final SubPlotComplexType vSubplot)
	{
		// Removes only the first subplot equal to the argument and returns false when none
		// matches.
		final boolean removed = _subplotList.remove(vSubplot);
		return removed;
	}//-- boolean removeSubplot(SubPlotComplexType) 

	/**
	 * Sets the value of field 'axisTitleFontSize'.
	 * 
	 * @param axisTitleFontSize the value of field
	 * 'axisTitleFontSize'.
	 */
	public void setAxisTitleFontSize(
			final int axisTitleFontSize)
	{
		this._axisTitleFontSize = axisTitleFontSize;
		this._has_axisTitleFontSize = true;
	}//-- void setAxisTitleFontSize(int) 

	/**
	 * Sets the value of field 'legendFontSize'.
	 * 
	 * @param legendFontSize the value of field 'legendFontSize'.
	 */
	public void setLegendFontSize(
			final int legendFontSize)
	{
		this._legendFontSize = legendFontSize;
		// Any int is accepted, including zero or negative values, and the flag goes true either
		// way.
		this._has_legendFontSize = true;
	}//-- void setLegendFontSize(int) 

	public void setSubplot(
			final int index,
			final SubPlotComplexType vSubplot)
					throws IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index > _subplotList.size()))
		{
			throw new IndexOutOfBoundsException();
		}
		_subplotList.set(index, vSubplot);
	}//-- void setSubplot(int, SubPlotComplexType) 

	public void setSubplot(
			final SubPlotComplexType[] subplotArray)
	{
		//-- copy array
		_subplotList.clear();

		// The list was emptied first, so afterwards it matches the array exactly and in order.
		for (int i = 0; i < subplotArray.length; i++)
		{
			this._subplotList.add(subplotArray[i]);
		}
	}//-- void setSubplot(SubPlotComplexType[]) 

	/**
	 * Sets the value of field 'tickLabelFontSize'.
	 * 
	 * @param tickLabelFontSize the value of field
	 * 'tickLabelFontSize'.
	 */
	public void setTickLabelFontSize(
			final int tickLabelFontSize)
	{
		this._tickLabelFontSize = tickLabelFontSize;
		this._has_tickLabelFontSize = true;
	}//-- void setTickLabelFontSize(int) 

	/**
	 * Method unmarshalDisplayComplexTypeChoice4Sequence
	 * 
	 * @param reader
	 */
	public static nl.ixvodex.fews.castor.DisplayComplexTypeChoice4Sequence unmarshalDisplayComplexTypeChoice4Sequence(
			final Reader reader)
	throws MarshalException, ValidationException
	{
		return (nl.ixvodex.fews.castor.DisplayComplexTypeChoice4Sequence) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DisplayComplexTypeChoice4Sequence.class, reader);
	}//-- nl.ixvodex.fews.castor.DisplayComplexTypeChoice4Sequence unmarshalDisplayComplexTypeChoice4Sequence(Reader) 

	/**
	 * Method validate
	 * 
	 */
	public void validate(
	)
	throws ValidationException
	{
		final Validator validator = new Validator();
		validator.validate(this);
	}//-- void validate() 

}
