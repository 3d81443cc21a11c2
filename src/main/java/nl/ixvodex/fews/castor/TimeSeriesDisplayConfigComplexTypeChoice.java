package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesDisplayConfigComplexTypeChoice.
 * 
 */
public class TimeSeriesDisplayConfigComplexTypeChoice implements java.io.Serializable
{
	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private RelativePeriodComplexType _scrollerDefaultViewPeriod;
	/**
	 * default=false
	 */
	private boolean _showAllScrollerData = false;

	/**
	 * keeps track of state for field: _showAllScrollerData
	 */
	private boolean _has_showAllScrollerData;

	//----------------/
	//- Constructors -/
	//----------------/

	public TimeSeriesDisplayConfigComplexTypeChoice()
	{
		// Both fields start unset: the period is null and the flag is false.
		super();
	}

	//-----------/
	//- Methods -/
	//-----------/

	public void deleteShowAllScrollerData( )
	{
		// This clears only the presence flag; getShowAllScrollerData still returns the last stored
		// value.
		_has_showAllScrollerData = false;
	} //-- void deleteShowAllScrollerData( )

	/**
	 * Returns the value of field 'scrollerDefaultViewPeriod'.
	 * 
	 * @return the value of field 'ScrollerDefaultViewPeriod'.
	 */
	public RelativePeriodComplexType getScrollerDefaultViewPeriod( )
	{
		return _scrollerDefaultViewPeriod;
	} //-- RelativePeriodComplexType getScrollerDefaultViewPeriod( )

	/**
	 * Returns the value of field 'showAllScrollerData'.
	 * 
	 * @return the value of field 'ShowAllScrollerData'.
	 */
	public boolean getShowAllScrollerData( )
	{
		return _showAllScrollerData;
	} //-- boolean getShowAllScrollerData( )

	/**
	 * Method hasShowAllScrollerData.
	 * 
	 * @return true if at least one ShowAllScrollerData has been
	 * added
	 */
	public boolean hasShowAllScrollerData( )
	{
		// This is true only between setShowAllScrollerData and a later deleteShowAllScrollerData.
		return _has_showAllScrollerData;
	} //-- boolean hasShowAllScrollerData( )

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid( )
	{
		try
		{
			// Only ValidationException maps to false; other exceptions propagate.
			validate();
		}
		catch( org.exolab.castor.xml.ValidationException vex )
		{
			return false;
		}

		return true;
	} //-- boolean isValid( )

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal( final java.io.Writer out )
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	} //-- void marshal( java.io.Writer )

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal( final org.xml.sax.ContentHandler handler )
		throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} //-- void marshal( org.xml.sax.ContentHandler )

	/**
	 * Sets the value of field 'scrollerDefaultViewPeriod'.
	 * 
	 * @param scrollerDefaultViewPeriod the value of field
	 * 'scrollerDefaultViewPeriod'.
	 */
	public void setScrollerDefaultViewPeriod( final RelativePeriodComplexType scrollerDefaultViewPeriod )
	{
		// The reference is stored as given; null removes the period.
		_scrollerDefaultViewPeriod = scrollerDefaultViewPeriod;
	} //-- void setScrollerDefaultViewPeriod( RelativePeriodComplexType )

	/**
	 * Sets the value of field 'showAllScrollerData'.
	 * 
	 * @param showAllScrollerData the value of field
	 * 'showAllScrollerData'.
	 */
	public void setShowAllScrollerData( final boolean showAllScrollerData )
	{
		_showAllScrollerData = showAllScrollerData;
		// The flag is set even for false, so hasShowAllScrollerData tells an explicit false apart
		// from an unset field.
		_has_showAllScrollerData = true;
	} //-- void setShowAllScrollerData( boolean )

	/**
	 * Method unmarshalTimeSeriesDisplayConfigComplexTypeChoice.
	 * 
	 * @param reader
	 */
	public static TimeSeriesDisplayConfigComplexTypeChoice unmarshalTimeSeriesDisplayConfigComplexTypeChoice( final java.io.Reader reader )
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// The cast matches the class handed to Castor.
		return (TimeSeriesDisplayConfigComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(TimeSeriesDisplayConfigComplexTypeChoice.class, reader);
	} //-- TimeSeriesDisplayConfigComplexTypeChoice unmarshalTimeSeriesDisplayConfigComplexTypeChoice( java.io.Reader )

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate( )
		throws org.exolab.castor.xml.ValidationException
	{
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// A new validator is made for each call.
		validator.validate(this);
	} //-- void validate( )

}
